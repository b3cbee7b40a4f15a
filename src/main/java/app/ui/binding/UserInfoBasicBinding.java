/*
 * Binds the user profile layout R.layout.activity_user_info_basic, whose root is a
 * CoordinatorLayout. inflate builds it, bind resolves nineteen ids in a fixed order, and the
 * constructor keeps fourteen of those views plus the root as fields. The fields cover the app bar,
 * head and badge images, back image, title, and the id, intro and nickname rows with their texts.
 * The one-argument inflate serves callers with no parent view. Lookup stops at the first absent
 * id, which bind reports in a NullPointerException.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class UserInfoBasicBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final AppCompatImageView mainpageHeadImage;

    /**
     * Set from the constructor parameter ivMineHeadVip, which bind looks up under
     * iv_mine_head_vip; the field name does not follow that id.
     */
    @NonNull
    public final AppCompatImageView vipBadgeImage;

    @NonNull
    public final AppCompatImageView ivUserinfo;

    @NonNull
    public final AppCompatImageView userInfoBackImage;

    /**
     * Typed as TextView, matching how bind reads the view under iv_userinfo_title.
     */
    @NonNull
    public final TextView ivUserinfoTitle;

    @NonNull
    public final LinearLayout baseIdLayout;

    @NonNull
    public final LinearLayout baseIntroLayout;

    @NonNull
    public final LinearLayout baseNicknameLayout;

    @NonNull
    public final TextView cancelAccountText;

    @NonNull
    public final TextView mineAvatarText;

    @NonNull
    public final TextView baseIdText;

    @NonNull
    public final TextView baseIntroText;

    @NonNull
    public final TextView baseNicknameText;

    /**
     * Parameter order must match bind's call exactly; neighbours of the same type, such as the
     * five image views, would swap silently and still compile.
     */
    public UserInfoBasicBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
            @NonNull ConstraintLayout constraintCommunityTitle, @NonNull AppCompatImageView ivCommunityBg,
            @NonNull AppCompatImageView mainpageHeadImage, @NonNull AppCompatImageView ivMineHeadVip,
            @NonNull AppCompatImageView ivUserinfo, @NonNull AppCompatImageView userInfoBackImage,
            @NonNull TextView ivUserinfoTitle, @NonNull LinearLayout baseIdLayout,
            @NonNull LinearLayout baseIntroLayout, @NonNull LinearLayout baseNicknameLayout,
            @NonNull NestedScrollView nextedscrollviewMainpage, @NonNull Toolbar toolbar,
            @NonNull TextView cancelAccountText, @NonNull TextView mineAvatarText,
            @NonNull TextView baseIdText, @NonNull TextView baseIntroText,
            @NonNull TextView baseNicknameText) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.mainpageHeadImage = mainpageHeadImage;
        this.vipBadgeImage = ivMineHeadVip;
        this.ivUserinfo = ivUserinfo;
        this.userInfoBackImage = userInfoBackImage;
        this.ivUserinfoTitle = ivUserinfoTitle;
        this.baseIdLayout = baseIdLayout;
        this.baseIntroLayout = baseIntroLayout;
        this.baseNicknameLayout = baseNicknameLayout;
        this.cancelAccountText = cancelAccountText;
        this.mineAvatarText = mineAvatarText;
        this.baseIdText = baseIdText;
        this.baseIntroText = baseIntroText;
        this.baseNicknameText = baseNicknameText;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserInfoBasicBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with attachToParent false, so the inflater derives no layout params
        // from a parent and the root is added nowhere; the caller attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserInfoBasicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the CoordinatorLayout root itself, and with
        // a non-null parent it also takes layout params from that parent before the manual
        // addView.
        View root = inflater.inflate(R.layout.activity_user_info_basic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserInfoBasicBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.app_bar_mainpage;
            AppBarLayout appBar = rootView.findViewById(id);
            if (appBar == null) {
                break missingId;
            }
            // This id is spelled collapsingToolbarLayout, in camelCase unlike the snake_case ids
            // around it; R.id keeps the layout's spelling exactly, so a rename must match on both
            // sides.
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
            // Five AppCompatImageView lookups run from iv_community_bg through iv_userinfo_back; a
            // view of another class under one of these ids throws ClassCastException at the
            // assignment instead of reaching the missing-id throw.
            id = R.id.iv_community_bg;
            AppCompatImageView ivCommunityBg = rootView.findViewById(id);
            if (ivCommunityBg == null) {
                break missingId;
            }
            id = R.id.iv_mainpage_head;
            AppCompatImageView mainpageHeadImage = rootView.findViewById(id);
            if (mainpageHeadImage == null) {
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
            AppCompatImageView userInfoBackImage = rootView.findViewById(id);
            if (userInfoBackImage == null) {
                break missingId;
            }
            // iv_userinfo_title is the one iv_ id here that is read as a TextView.
            id = R.id.iv_userinfo_title;
            TextView ivUserinfoTitle = rootView.findViewById(id);
            if (ivUserinfoTitle == null) {
                break missingId;
            }
            id = R.id.ll_user_base_id;
            LinearLayout baseIdLayout = rootView.findViewById(id);
            if (baseIdLayout == null) {
                break missingId;
            }
            id = R.id.ll_user_base_intro;
            LinearLayout baseIntroLayout = rootView.findViewById(id);
            if (baseIntroLayout == null) {
                break missingId;
            }
            // The nickname row's id is ll_user_base_nick_name while its text uses
            // tv_user_basic_nickname; the spellings differ, so each must be renamed on its own.
            id = R.id.ll_user_base_nick_name;
            LinearLayout baseNicknameLayout = rootView.findViewById(id);
            if (baseNicknameLayout == null) {
                break missingId;
            }
            // nextedscrollview_mainpage and toolbar must exist for bind to succeed; they reach the
            // constructor as nextedscrollviewMainpage and toolbar.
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
            // tv_cancel_account and tv_mine_avatar are also looked up in MineUserFragmentBinding;
            // R.id holds one int per name, and each lookup is scoped to the rootView passed in, so
            // each binding finds only the view in its own tree.
            id = R.id.tv_cancel_account;
            TextView cancelAccountText = rootView.findViewById(id);
            if (cancelAccountText == null) {
                break missingId;
            }
            id = R.id.tv_mine_avatar;
            TextView mineAvatarText = rootView.findViewById(id);
            if (mineAvatarText == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_id;
            TextView baseIdText = rootView.findViewById(id);
            if (baseIdText == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_intro;
            TextView baseIntroText = rootView.findViewById(id);
            if (baseIntroText == null) {
                break missingId;
            }
            id = R.id.tv_user_basic_nickname;
            TextView baseNicknameText = rootView.findViewById(id);
            if (baseNicknameText == null) {
                break missingId;
            }
            // The root must be a CoordinatorLayout, not the ConstraintLayout the other bindings
            // here expect, or this cast throws ClassCastException.
            return new UserInfoBasicBinding((CoordinatorLayout) rootView, appBar,
                    collapsingToolbarLayout, constraintCommunityTitle, ivCommunityBg,
                    mainpageHeadImage, ivMineHeadVip, ivUserinfo, userInfoBackImage, ivUserinfoTitle,
                    baseIdLayout, baseIntroLayout, baseNicknameLayout, nextedscrollviewMainpage,
                    toolbar, cancelAccountText, mineAvatarText, baseIdText, baseIntroText,
                    baseNicknameText);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        // Example: a layout without tv_user_basic_intro passes the seventeen earlier lookups,
        // leaves the block with id set to R.id.tv_user_basic_intro, and the message ends with that
        // id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
