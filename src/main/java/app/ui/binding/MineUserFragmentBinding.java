package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Holds the views of fragment_mine_user. All fields are non-null: bind either finds every listed
 * id or throws.
 */
public final class MineUserFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintBindPhone;

    @NonNull
    public final AppCompatImageView ivBack;

    @NonNull
    public final AppCompatImageView ivCopyId;

    @NonNull
    public final AppCompatImageView ivMineAvatar;

    @NonNull
    public final LinearLayout linearAvatar;

    @NonNull
    public final LinearLayout linearBindGoogle;

    @NonNull
    public final LinearLayout linearBindMobile;

    @NonNull
    public final LinearLayout linearBindQq;

    @NonNull
    public final LinearLayout linearBindWechat;

    @NonNull
    public final LinearLayout linearBindWeibo;

    @NonNull
    public final LinearLayout linearManagerDevice;

    @NonNull
    public final LinearLayout linearNickname;

    @NonNull
    public final LinearLayout linearPassword;

    @NonNull
    public final LinearLayout linearTitle;

    @NonNull
    public final TextView tvBindGoogle;

    @NonNull
    public final TextView tvBindMobile;

    @NonNull
    public final TextView tvBindQq;

    @NonNull
    public final TextView tvBindWechat;

    @NonNull
    public final TextView tvBindWeibo;

    @NonNull
    public final TextView tvCancelAccount;

    @NonNull
    public final TextView tvCurrBindMobile;

    @NonNull
    public final TextView tvCurrBindMobileCode;

    @NonNull
    public final TextView tvCurrBindMobileDesc;

    @NonNull
    public final TextView tvExchangeAccount;

    @NonNull
    public final TextView tvExitAccount;

    @NonNull
    public final TextView tvInfoTitle;

    @NonNull
    public final TextView tvMineAvatar;

    @NonNull
    public final TextView tvNickname;

    @NonNull
    public final TextView tvPassword;

    @NonNull
    public final TextView tvUserid;

    /**
     * Parameter order must match the call in bind. Most neighbours are LinearLayout or TextView,
     * so a swapped pair compiles and silently binds the wrong views.
     */
    public MineUserFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView cardState, @NonNull ConstraintLayout constraintBindPhone,
            @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivCopyId,
            @NonNull AppCompatImageView ivMineAvatar, @NonNull LinearLayout linearAvatar,
            @NonNull LinearLayout linearBindGoogle, @NonNull LinearLayout linearBindMobile,
            @NonNull LinearLayout linearBindQq, @NonNull LinearLayout linearBindWechat,
            @NonNull LinearLayout linearBindWeibo, @NonNull LinearLayout linearManagerDevice,
            @NonNull LinearLayout linearNickname, @NonNull LinearLayout linearPassword,
            @NonNull LinearLayout linearTitle, @NonNull LinearLayout linearUserid,
            @NonNull TextView tvBindGoogle, @NonNull TextView tvBindMobile,
            @NonNull TextView tvBindQq, @NonNull TextView tvBindWechat,
            @NonNull TextView tvBindWeibo, @NonNull TextView tvCancelAccount,
            @NonNull TextView tvCurrBindMobile, @NonNull TextView tvCurrBindMobileCode,
            @NonNull TextView tvCurrBindMobileDesc, @NonNull TextView tvExchangeAccount,
            @NonNull TextView tvExitAccount, @NonNull TextView tvInfoTitle,
            @NonNull TextView tvMineAvatar, @NonNull TextView tvNickname,
            @NonNull TextView tvPassword, @NonNull TextView tvUserid) {
        this.rootView = rootView;
        this.constraintBindPhone = constraintBindPhone;
        this.ivBack = ivBack;
        this.ivCopyId = ivCopyId;
        this.ivMineAvatar = ivMineAvatar;
        this.linearAvatar = linearAvatar;
        this.linearBindGoogle = linearBindGoogle;
        this.linearBindMobile = linearBindMobile;
        this.linearBindQq = linearBindQq;
        this.linearBindWechat = linearBindWechat;
        this.linearBindWeibo = linearBindWeibo;
        this.linearManagerDevice = linearManagerDevice;
        this.linearNickname = linearNickname;
        this.linearPassword = linearPassword;
        this.linearTitle = linearTitle;
        this.tvBindGoogle = tvBindGoogle;
        this.tvBindMobile = tvBindMobile;
        this.tvBindQq = tvBindQq;
        this.tvBindWechat = tvBindWechat;
        this.tvBindWeibo = tvBindWeibo;
        this.tvCancelAccount = tvCancelAccount;
        this.tvCurrBindMobile = tvCurrBindMobile;
        this.tvCurrBindMobileCode = tvCurrBindMobileCode;
        this.tvCurrBindMobileDesc = tvCurrBindMobileDesc;
        this.tvExchangeAccount = tvExchangeAccount;
        this.tvExitAccount = tvExitAccount;
        this.tvInfoTitle = tvInfoTitle;
        this.tvMineAvatar = tvMineAvatar;
        this.tvNickname = tvNickname;
        this.tvPassword = tvPassword;
        this.tvUserid = tvUserid;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MineUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root, and the parent only supplies
        // layout params. Passing true would make bind search from the parent instead.
        View root = inflater.inflate(R.layout.fragment_mine_user, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs 32 lookups, each a tree search from rootView, so the cost grows with the layout. Call
     * it once per inflated view and keep the instance.
     */
    @NonNull
    public static MineUserFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookup order decides which id is reported. If card_state and tv_userid are both
            // absent, only card_state is named.
            id = R.id.card_state;
            CardView cardState = rootView.findViewById(id);
            if (cardState == null) {
                break missingId;
            }

            // The id is constraint_bind_phone_state but the field is constraintBindPhone. Renaming
            // the id in the layout means changing it here, where the lookup uses the id, not the
            // field name.
            id = R.id.constraint_bind_phone_state;
            ConstraintLayout constraintBindPhone = rootView.findViewById(id);
            if (constraintBindPhone == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_copy_id;
            AppCompatImageView ivCopyId = rootView.findViewById(id);
            if (ivCopyId == null) {
                break missingId;
            }

            // iv_mine_avatar and tv_mine_avatar are distinct ids of different types. Each must
            // keep its declared type, or the assignment throws ClassCastException instead of
            // taking the missing-view path.
            id = R.id.iv_mine_avatar;
            AppCompatImageView ivMineAvatar = rootView.findViewById(id);
            if (ivMineAvatar == null) {
                break missingId;
            }

            id = R.id.linear_avatar;
            LinearLayout linearAvatar = rootView.findViewById(id);
            if (linearAvatar == null) {
                break missingId;
            }

            id = R.id.linear_bind_google;
            LinearLayout linearBindGoogle = rootView.findViewById(id);
            if (linearBindGoogle == null) {
                break missingId;
            }

            id = R.id.linear_bind_mobile;
            LinearLayout linearBindMobile = rootView.findViewById(id);
            if (linearBindMobile == null) {
                break missingId;
            }

            id = R.id.linear_bind_qq;
            LinearLayout linearBindQq = rootView.findViewById(id);
            if (linearBindQq == null) {
                break missingId;
            }

            id = R.id.linear_bind_wechat;
            LinearLayout linearBindWechat = rootView.findViewById(id);
            if (linearBindWechat == null) {
                break missingId;
            }

            id = R.id.linear_bind_weibo;
            LinearLayout linearBindWeibo = rootView.findViewById(id);
            if (linearBindWeibo == null) {
                break missingId;
            }

            id = R.id.linear_manager_device;
            LinearLayout linearManagerDevice = rootView.findViewById(id);
            if (linearManagerDevice == null) {
                break missingId;
            }

            id = R.id.linear_nickname;
            LinearLayout linearNickname = rootView.findViewById(id);
            if (linearNickname == null) {
                break missingId;
            }

            id = R.id.linear_password;
            LinearLayout linearPassword = rootView.findViewById(id);
            if (linearPassword == null) {
                break missingId;
            }

            id = R.id.linear_title;
            LinearLayout linearTitle = rootView.findViewById(id);
            if (linearTitle == null) {
                break missingId;
            }

            id = R.id.linear_userid;
            LinearLayout linearUserid = rootView.findViewById(id);
            if (linearUserid == null) {
                break missingId;
            }

            id = R.id.tv_bind_google;
            TextView tvBindGoogle = rootView.findViewById(id);
            if (tvBindGoogle == null) {
                break missingId;
            }

            id = R.id.tv_bind_mobile;
            TextView tvBindMobile = rootView.findViewById(id);
            if (tvBindMobile == null) {
                break missingId;
            }

            id = R.id.tv_bind_qq;
            TextView tvBindQq = rootView.findViewById(id);
            if (tvBindQq == null) {
                break missingId;
            }

            id = R.id.tv_bind_wechat;
            TextView tvBindWechat = rootView.findViewById(id);
            if (tvBindWechat == null) {
                break missingId;
            }

            id = R.id.tv_bind_weibo;
            TextView tvBindWeibo = rootView.findViewById(id);
            if (tvBindWeibo == null) {
                break missingId;
            }

            id = R.id.tv_cancel_account;
            TextView tvCancelAccount = rootView.findViewById(id);
            if (tvCancelAccount == null) {
                break missingId;
            }

            // tv_curr_bind_mobile, tv_curr_bind_mobile_code and tv_curr_bind_mobile_desc are three
            // separate required views. Removing any one from the layout makes bind throw.
            id = R.id.tv_curr_bind_mobile;
            TextView tvCurrBindMobile = rootView.findViewById(id);
            if (tvCurrBindMobile == null) {
                break missingId;
            }

            id = R.id.tv_curr_bind_mobile_code;
            TextView tvCurrBindMobileCode = rootView.findViewById(id);
            if (tvCurrBindMobileCode == null) {
                break missingId;
            }

            id = R.id.tv_curr_bind_mobile_desc;
            TextView tvCurrBindMobileDesc = rootView.findViewById(id);
            if (tvCurrBindMobileDesc == null) {
                break missingId;
            }

            id = R.id.tv_exchange_account;
            TextView tvExchangeAccount = rootView.findViewById(id);
            if (tvExchangeAccount == null) {
                break missingId;
            }

            id = R.id.tv_exit_account;
            TextView tvExitAccount = rootView.findViewById(id);
            if (tvExitAccount == null) {
                break missingId;
            }

            id = R.id.tv_info_title;
            TextView tvInfoTitle = rootView.findViewById(id);
            if (tvInfoTitle == null) {
                break missingId;
            }

            id = R.id.tv_mine_avatar;
            TextView tvMineAvatar = rootView.findViewById(id);
            if (tvMineAvatar == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView tvNickname = rootView.findViewById(id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tv_password;
            TextView tvPassword = rootView.findViewById(id);
            if (tvPassword == null) {
                break missingId;
            }

            id = R.id.tv_userid;
            TextView tvUserid = rootView.findViewById(id);
            if (tvUserid == null) {
                break missingId;
            }

            // The root cast runs only after all 32 views are found. A root that is not a
            // ConstraintLayout therefore gives ClassCastException, not the missing-view message.
            return new MineUserFragmentBinding((ConstraintLayout) rootView, cardState,
                    constraintBindPhone, ivBack, ivCopyId, ivMineAvatar, linearAvatar,
                    linearBindGoogle, linearBindMobile, linearBindQq, linearBindWechat,
                    linearBindWeibo, linearManagerDevice, linearNickname, linearPassword,
                    linearTitle, linearUserid, tvBindGoogle, tvBindMobile, tvBindQq, tvBindWechat,
                    tvBindWeibo, tvCancelAccount, tvCurrBindMobile, tvCurrBindMobileCode,
                    tvCurrBindMobileDesc, tvExchangeAccount, tvExitAccount, tvInfoTitle,
                    tvMineAvatar, tvNickname, tvPassword, tvUserid);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a layout without tv_userid makes the message end in "id/tv_userid".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
