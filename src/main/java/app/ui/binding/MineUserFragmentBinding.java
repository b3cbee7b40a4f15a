/*
 * Holds the account screen's views from R.layout.fragment_mine_user. inflate builds the tree and
 * hands its root to bind, which resolves thirty-two ids under that root in a fixed sequence and
 * passes the found views to the constructor. Thirty of them, plus the root, become final public
 * fields: the title bar, back and copy-id images, avatar, nickname, password and user-id rows, the
 * phone and social-account binding rows, device management and the account action texts. Lookups
 * stop at the first absent id, so the exception names only that id even when later ones are
 * missing too.
 */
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

public final class MineUserFragmentBinding {
    /**
     * The view bind received, cast to ConstraintLayout; getRoot returns this same object, so the
     * caller attaches or returns the very tree the other fields point into.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout cardBindPhoneLayout;

    @NonNull
    public final AppCompatImageView backImage;

    @NonNull
    public final AppCompatImageView copyIdImage;

    @NonNull
    public final AppCompatImageView mineAvatarImage;

    /**
     * The linear_* ids back the row fields: avatarLayout comes from linear_avatar, bindQqLayout
     * from linear_bind_qq and titleLayout from linear_title, while each row's text comes from the
     * matching tv_* id, as bindQqText does from tv_bind_qq.
     */
    @NonNull
    public final LinearLayout avatarLayout;

    @NonNull
    public final LinearLayout bindGoogleLayout;

    @NonNull
    public final LinearLayout bindMobileLayout;

    @NonNull
    public final LinearLayout bindQqLayout;

    @NonNull
    public final LinearLayout bindWechatLayout;

    @NonNull
    public final LinearLayout bindWeiboLayout;

    @NonNull
    public final LinearLayout managerDeviceLayout;

    @NonNull
    public final LinearLayout nicknameLayout;

    @NonNull
    public final LinearLayout passwordLayout;

    @NonNull
    public final LinearLayout titleLayout;

    @NonNull
    public final TextView tvBindGoogle;

    @NonNull
    public final TextView bindMobileText;

    @NonNull
    public final TextView bindQqText;

    @NonNull
    public final TextView bindWechatText;

    @NonNull
    public final TextView bindWeiboText;

    @NonNull
    public final TextView cancelAccountText;

    /**
     * currBindMobileText, currBindMobileCodeText and tvCurrBindMobileDesc come from three separate
     * ids, tv_curr_bind_mobile and the same name with _code and _desc, and bind requires all
     * three.
     */
    @NonNull
    public final TextView currBindMobileText;

    @NonNull
    public final TextView currBindMobileCodeText;

    @NonNull
    public final TextView tvCurrBindMobileDesc;

    @NonNull
    public final TextView exchangeAccountText;

    @NonNull
    public final TextView exitAccountText;

    @NonNull
    public final TextView tvInfoTitle;

    /**
     * mineAvatarText is the TextView under tv_mine_avatar, distinct from mineAvatarImage, which
     * bind reads from iv_mine_avatar.
     */
    @NonNull
    public final TextView mineAvatarText;

    @NonNull
    public final TextView nicknameText;

    @NonNull
    public final TextView passwordText;

    @NonNull
    public final TextView useridText;

    /**
     * Parameters are positional and must follow the order bind passes them; many neighbours share
     * LinearLayout or TextView, so reordering one side alone still compiles but wires views to the
     * wrong fields.
     */
    public MineUserFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView cardState, @NonNull ConstraintLayout cardBindPhoneLayout,
            @NonNull AppCompatImageView backImage, @NonNull AppCompatImageView copyIdImage,
            @NonNull AppCompatImageView mineAvatarImage, @NonNull LinearLayout avatarLayout,
            @NonNull LinearLayout bindGoogleLayout, @NonNull LinearLayout bindMobileLayout,
            @NonNull LinearLayout bindQqLayout, @NonNull LinearLayout bindWechatLayout,
            @NonNull LinearLayout bindWeiboLayout, @NonNull LinearLayout managerDeviceLayout,
            @NonNull LinearLayout nicknameLayout, @NonNull LinearLayout passwordLayout,
            @NonNull LinearLayout titleLayout, @NonNull LinearLayout linearUserid,
            @NonNull TextView tvBindGoogle, @NonNull TextView bindMobileText,
            @NonNull TextView bindQqText, @NonNull TextView bindWechatText,
            @NonNull TextView bindWeiboText, @NonNull TextView cancelAccountText,
            @NonNull TextView currBindMobileText, @NonNull TextView currBindMobileCodeText,
            @NonNull TextView tvCurrBindMobileDesc, @NonNull TextView exchangeAccountText,
            @NonNull TextView exitAccountText, @NonNull TextView tvInfoTitle,
            @NonNull TextView mineAvatarText, @NonNull TextView nicknameText,
            @NonNull TextView passwordText, @NonNull TextView useridText) {
        this.rootView = rootView;
        this.cardBindPhoneLayout = cardBindPhoneLayout;
        this.backImage = backImage;
        this.copyIdImage = copyIdImage;
        this.mineAvatarImage = mineAvatarImage;
        this.avatarLayout = avatarLayout;
        this.bindGoogleLayout = bindGoogleLayout;
        this.bindMobileLayout = bindMobileLayout;
        this.bindQqLayout = bindQqLayout;
        this.bindWechatLayout = bindWechatLayout;
        this.bindWeiboLayout = bindWeiboLayout;
        this.managerDeviceLayout = managerDeviceLayout;
        this.nicknameLayout = nicknameLayout;
        this.passwordLayout = passwordLayout;
        this.titleLayout = titleLayout;
        this.tvBindGoogle = tvBindGoogle;
        this.bindMobileText = bindMobileText;
        this.bindQqText = bindQqText;
        this.bindWechatText = bindWechatText;
        this.bindWeiboText = bindWeiboText;
        this.cancelAccountText = cancelAccountText;
        this.currBindMobileText = currBindMobileText;
        this.currBindMobileCodeText = currBindMobileCodeText;
        this.tvCurrBindMobileDesc = tvCurrBindMobileDesc;
        this.exchangeAccountText = exchangeAccountText;
        this.exitAccountText = exitAccountText;
        this.tvInfoTitle = tvInfoTitle;
        this.mineAvatarText = mineAvatarText;
        this.nicknameText = nicknameText;
        this.passwordText = passwordText;
        this.useridText = useridText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MineUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's root rather than parent, which is
        // what bind needs; a non-null parent still supplies the layout params the root keeps when
        // addView attaches it below.
        View root = inflater.inflate(R.layout.fragment_mine_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if an id is missing, the exception is thrown with the
        // root already added to parent.
        return bind(root);
    }

    @NonNull
    public static MineUserFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The sequence fixes which id is reported: a view lacking card_state fails on this
            // first lookup before any other id is tried.
            id = R.id.card_state;
            CardView cardState = rootView.findViewById(id);
            if (cardState == null) {
                break missingId;
            }

            // The id is constraint_bind_phone_state but the field is cardBindPhoneLayout. Renaming
            // the id in the layout means changing it here, where the lookup uses the id, not the
            // field name.
            id = R.id.constraint_bind_phone_state;
            ConstraintLayout cardBindPhoneLayout = rootView.findViewById(id);
            if (cardBindPhoneLayout == null) {
                break missingId;
            }

            // The assignment casts findViewById's generic result to AppCompatImageView, so a view
            // of another class under iv_back throws ClassCastException rather than reaching the
            // missing-id throw; the same holds for each typed lookup below.
            id = R.id.iv_back;
            AppCompatImageView backImage = rootView.findViewById(id);
            if (backImage == null) {
                break missingId;
            }

            id = R.id.iv_copy_id;
            AppCompatImageView copyIdImage = rootView.findViewById(id);
            if (copyIdImage == null) {
                break missingId;
            }

            id = R.id.iv_mine_avatar;
            AppCompatImageView mineAvatarImage = rootView.findViewById(id);
            if (mineAvatarImage == null) {
                break missingId;
            }

            // Eleven LinearLayout rows follow, linear_avatar through linear_userid, checked in
            // this order.
            id = R.id.linear_avatar;
            LinearLayout avatarLayout = rootView.findViewById(id);
            if (avatarLayout == null) {
                break missingId;
            }

            id = R.id.linear_bind_google;
            LinearLayout bindGoogleLayout = rootView.findViewById(id);
            if (bindGoogleLayout == null) {
                break missingId;
            }

            id = R.id.linear_bind_mobile;
            LinearLayout bindMobileLayout = rootView.findViewById(id);
            if (bindMobileLayout == null) {
                break missingId;
            }

            id = R.id.linear_bind_qq;
            LinearLayout bindQqLayout = rootView.findViewById(id);
            if (bindQqLayout == null) {
                break missingId;
            }

            id = R.id.linear_bind_wechat;
            LinearLayout bindWechatLayout = rootView.findViewById(id);
            if (bindWechatLayout == null) {
                break missingId;
            }

            id = R.id.linear_bind_weibo;
            LinearLayout bindWeiboLayout = rootView.findViewById(id);
            if (bindWeiboLayout == null) {
                break missingId;
            }

            id = R.id.linear_manager_device;
            LinearLayout managerDeviceLayout = rootView.findViewById(id);
            if (managerDeviceLayout == null) {
                break missingId;
            }

            id = R.id.linear_nickname;
            LinearLayout nicknameLayout = rootView.findViewById(id);
            if (nicknameLayout == null) {
                break missingId;
            }

            id = R.id.linear_password;
            LinearLayout passwordLayout = rootView.findViewById(id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.linear_title;
            LinearLayout titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }

            // linear_userid is required like the rest: without it bind throws naming this id, and
            // its view is passed to the constructor as linearUserid.
            id = R.id.linear_userid;
            LinearLayout linearUserid = rootView.findViewById(id);
            if (linearUserid == null) {
                break missingId;
            }

            // Sixteen TextView lookups start here. The field for tv_bind_google keeps the prefix
            // as tvBindGoogle, while tv_bind_mobile and the other tv_bind_* ids map to fields
            // ending in Text.
            id = R.id.tv_bind_google;
            TextView tvBindGoogle = rootView.findViewById(id);
            if (tvBindGoogle == null) {
                break missingId;
            }

            id = R.id.tv_bind_mobile;
            TextView bindMobileText = rootView.findViewById(id);
            if (bindMobileText == null) {
                break missingId;
            }

            id = R.id.tv_bind_qq;
            TextView bindQqText = rootView.findViewById(id);
            if (bindQqText == null) {
                break missingId;
            }

            id = R.id.tv_bind_wechat;
            TextView bindWechatText = rootView.findViewById(id);
            if (bindWechatText == null) {
                break missingId;
            }

            id = R.id.tv_bind_weibo;
            TextView bindWeiboText = rootView.findViewById(id);
            if (bindWeiboText == null) {
                break missingId;
            }

            // tv_cancel_account, tv_exchange_account and tv_exit_account back the three account
            // action texts kept as cancelAccountText, exchangeAccountText and exitAccountText.
            id = R.id.tv_cancel_account;
            TextView cancelAccountText = rootView.findViewById(id);
            if (cancelAccountText == null) {
                break missingId;
            }

            id = R.id.tv_curr_bind_mobile;
            TextView currBindMobileText = rootView.findViewById(id);
            if (currBindMobileText == null) {
                break missingId;
            }

            id = R.id.tv_curr_bind_mobile_code;
            TextView currBindMobileCodeText = rootView.findViewById(id);
            if (currBindMobileCodeText == null) {
                break missingId;
            }

            id = R.id.tv_curr_bind_mobile_desc;
            TextView tvCurrBindMobileDesc = rootView.findViewById(id);
            if (tvCurrBindMobileDesc == null) {
                break missingId;
            }

            id = R.id.tv_exchange_account;
            TextView exchangeAccountText = rootView.findViewById(id);
            if (exchangeAccountText == null) {
                break missingId;
            }

            id = R.id.tv_exit_account;
            TextView exitAccountText = rootView.findViewById(id);
            if (exitAccountText == null) {
                break missingId;
            }

            id = R.id.tv_info_title;
            TextView tvInfoTitle = rootView.findViewById(id);
            if (tvInfoTitle == null) {
                break missingId;
            }

            id = R.id.tv_mine_avatar;
            TextView mineAvatarText = rootView.findViewById(id);
            if (mineAvatarText == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView nicknameText = rootView.findViewById(id);
            if (nicknameText == null) {
                break missingId;
            }

            id = R.id.tv_password;
            TextView passwordText = rootView.findViewById(id);
            if (passwordText == null) {
                break missingId;
            }

            // tv_userid is the last lookup; if only it is absent, id still holds R.id.tv_userid
            // when the block is left, and that name goes into the message.
            id = R.id.tv_userid;
            TextView useridText = rootView.findViewById(id);
            if (useridText == null) {
                break missingId;
            }

            // Passes the cast root and the thirty-two found views in constructor order; a root
            // that is not a ConstraintLayout throws ClassCastException here, after every lookup
            // has passed.
            return new MineUserFragmentBinding((ConstraintLayout) rootView, cardState,
                    cardBindPhoneLayout, backImage, copyIdImage, mineAvatarImage, avatarLayout,
                    bindGoogleLayout, bindMobileLayout, bindQqLayout, bindWechatLayout,
                    bindWeiboLayout, managerDeviceLayout, nicknameLayout, passwordLayout,
                    titleLayout, linearUserid, tvBindGoogle, bindMobileText, bindQqText, bindWechatText,
                    bindWeiboText, cancelAccountText, currBindMobileText, currBindMobileCodeText,
                    tvCurrBindMobileDesc, exchangeAccountText, exitAccountText, tvInfoTitle,
                    mineAvatarText, nicknameText, passwordText, useridText);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName gives the package:type/entry form of the id, e.g. a missing tv_nickname
        // yields a message ending in id/tv_nickname; the failure surfaces as NullPointerException,
        // not as a resource or cast error.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
