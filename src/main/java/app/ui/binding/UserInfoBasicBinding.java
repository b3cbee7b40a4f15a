package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Holds the views of activity_user_info_basic, all found once in bind. Every field is non-null
 * because bind throws rather than build an instance when any listed id is absent.
 */
public final class UserInfoBasicBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarMainpage;

    @NonNull
    public final AppCompatImageView ivMainpageHead;

    @NonNull
    public final AppCompatImageView ivUserinfo;

    @NonNull
    public final AppCompatImageView ivUserinfoBack;

    @NonNull
    public final TextView ivUserinfoTitle;

    @NonNull
    public final LinearLayout llUserBaseId;

    @NonNull
    public final LinearLayout llUserBaseIntro;

    @NonNull
    public final LinearLayout llUserBaseNickName;

    @NonNull
    public final TextView tvCancelAccount;

    @NonNull
    public final TextView tvMineAvatar;

    @NonNull
    public final TextView tvUserBasicId;

    @NonNull
    public final TextView tvUserBasicIntro;

    @NonNull
    public final TextView tvUserBasicNickname;

    /**
     * Argument order must match the call in bind, which passes views in lookup order. Many
     * neighbouring parameters share a type, so a swapped pair still compiles and binds the wrong
     * views.
     */
    public UserInfoBasicBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBarMainpage, @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
            @NonNull ConstraintLayout constraintCommunityTitle, @NonNull AppCompatImageView ivCommunityBg,
            @NonNull AppCompatImageView ivMainpageHead, @NonNull AppCompatImageView ivMineHeadVip,
            @NonNull AppCompatImageView ivUserinfo, @NonNull AppCompatImageView ivUserinfoBack,
            @NonNull TextView ivUserinfoTitle, @NonNull LinearLayout llUserBaseId,
            @NonNull LinearLayout llUserBaseIntro, @NonNull LinearLayout llUserBaseNickName,
            @NonNull NestedScrollView nextedscrollviewMainpage, @NonNull Toolbar toolbar,
            @NonNull TextView tvCancelAccount, @NonNull TextView tvMineAvatar,
            @NonNull TextView tvUserBasicId, @NonNull TextView tvUserBasicIntro,
            @NonNull TextView tvUserBasicNickname) {
        this.rootView = rootView;
        this.appBarMainpage = appBarMainpage;
        this.ivMainpageHead = ivMainpageHead;
        this.ivUserinfo = ivUserinfo;
        this.ivUserinfoBack = ivUserinfoBack;
        this.ivUserinfoTitle = ivUserinfoTitle;
        this.llUserBaseId = llUserBaseId;
        this.llUserBaseIntro = llUserBaseIntro;
        this.llUserBaseNickName = llUserBaseNickName;
        this.tvCancelAccount = tvCancelAccount;
        this.tvMineAvatar = tvMineAvatar;
        this.tvUserBasicId = tvUserBasicId;
        this.tvUserBasicIntro = tvUserBasicIntro;
        this.tvUserBasicNickname = tvUserBasicNickname;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not attached
     * anywhere.
     */
    @NonNull
    public static UserInfoBasicBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false, because inflate with true returns the parent instead of the
     * layout root, and bind must search from the layout root. The parent is still passed so the
     * root gets layout params that fit it.
     */
    @NonNull
    public static UserInfoBasicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_user_info_basic, parent, false);
        // attachToParent true requires a non-null parent. The view is added as the parent's last
        // child.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required id under rootView. The first absent one aborts with a
     * NullPointerException that names it, so a partly built binding is never returned.
     */
    @NonNull
    public static UserInfoBasicBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this fixed order, which decides which id is reported when several are
            // missing. findViewById also matches rootView itself, and with duplicate ids it
            // returns the first match.
            id = R.id.app_bar_mainpage;
            AppBarLayout appBarMainpage = rootView.findViewById(id);
            if (appBarMainpage == null) {
                break missingId;
            }
            id = R.id.collapsingToolbarLayout;
            CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(id);
            if (collapsingToolbarLayout == null) {
                break missingId;
            }
            id = R.id.constraint_community_title;
            ConstraintLayout constraintCommunityTitle = rootView.findViewById(id);
            if (constraintCommunityTitle == null) {
                break missingId;
            }
            id = R.id.iv_community_bg;
            AppCompatImageView ivCommunityBg = rootView.findViewById(id);
            if (ivCommunityBg == null) {
                break missingId;
            }
            id = R.id.iv_mainpage_head;
            AppCompatImageView ivMainpageHead = rootView.findViewById(id);
            if (ivMainpageHead == null) {
                break missingId;
            }
            id = R.id.iv_mine_head_vip;
            AppCompatImageView ivMineHeadVip = rootView.findViewById(id);
            if (ivMineHeadVip == null) {
                break missingId;
            }
            id = R.id.iv_userinfo;
            AppCompatImageView ivUserinfo = rootView.findViewById(id);
            if (ivUserinfo == null) {
                break missingId;
            }
            id = R.id.iv_userinfo_back;
            AppCompatImageView ivUserinfoBack = rootView.findViewById(id);
            if (ivUserinfoBack == null) {
                break missingId;
            }
            id = R.id.iv_userinfo_title;
            // The view with this id must be a TextView. A mismatched type throws
            // ClassCastException at the assignment instead of taking the missing-view path.
            TextView ivUserinfoTitle = rootView.findViewById(id);
            if (ivUserinfoTitle == null) {
                break missingId;
            }
            id = R.id.ll_user_base_id;
            LinearLayout llUserBaseId = rootView.findViewById(id);
            if (llUserBaseId == null) {
                break missingId;
            }
            id = R.id.ll_user_base_intro;
            LinearLayout llUserBaseIntro = rootView.findViewById(id);
            if (llUserBaseIntro == null) {
                break missingId;
            }
            id = R.id.ll_user_base_nick_name;
            LinearLayout llUserBaseNickName = rootView.findViewById(id);
            if (llUserBaseNickName == null) {
                break missingId;
            }
            id = R.id.nextedscrollview_mainpage;
            NestedScrollView nextedscrollviewMainpage = rootView.findViewById(id);
            if (nextedscrollviewMainpage == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.tv_cancel_account;
            TextView tvCancelAccount = rootView.findViewById(id);
            if (tvCancelAccount == null) {
                break missingId;
            }
            id = R.id.tv_mine_avatar;
            TextView tvMineAvatar = rootView.findViewById(id);
            if (tvMineAvatar == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_id;
            TextView tvUserBasicId = rootView.findViewById(id);
            if (tvUserBasicId == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_intro;
            TextView tvUserBasicIntro = rootView.findViewById(id);
            if (tvUserBasicIntro == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_nickname;
            TextView tvUserBasicNickname = rootView.findViewById(id);
            if (tvUserBasicNickname == null) {
                break missingId;
            }
            // The root is cast only after every lookup has succeeded. A root that is not a
            // CoordinatorLayout therefore throws ClassCastException, not the missing-view message.
            return new UserInfoBasicBinding((CoordinatorLayout) rootView, appBarMainpage,
                    collapsingToolbarLayout, constraintCommunityTitle, ivCommunityBg,
                    ivMainpageHead, ivMineHeadVip, ivUserinfo, ivUserinfoBack, ivUserinfoTitle,
                    llUserBaseId, llUserBaseIntro, llUserBaseNickName, nextedscrollviewMainpage,
                    toolbar, tvCancelAccount, tvMineAvatar, tvUserBasicId, tvUserBasicIntro,
                    tvUserBasicNickname);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName returns package:type/entry. For example, if toolbar is absent, the
        // message ends in "id/toolbar".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
