package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmasterg.R;

/**
 * Binding for R.layout.fragment_mine. bind requires every view it looks up to be present,
 * including several that have no field here, such as the guidelines, the scroll view and the
 * background images. Removing any of those IDs from the layout makes bind throw, even though no
 * field exposes them.
 */
public final class MineFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clBanner;

    @NonNull
    public final ConstraintLayout clUserInfo;

    @NonNull
    public final ConstraintLayout clWorkInfoView;

    @NonNull
    public final ConstraintLayout constraintUserVip;

    @NonNull
    public final AppCompatImageView ivAppSet;

    @NonNull
    public final AppCompatImageView ivMedalOfficial;

    @NonNull
    public final AppCompatImageView ivMineAvatar;

    @NonNull
    public final AppCompatImageView ivMineHeadVip;

    @NonNull
    public final AppCompatImageView ivUserVip;

    /**
     * This and layoutMineProduct are bindings of included layouts, not views. Their child views
     * are reached through these objects.
     */
    @NonNull
    public final LayoutMineFunctionBinding layoutMineFunction;

    @NonNull
    public final LayoutMineProductBinding layoutMineProduct;

    @NonNull
    public final LinearLayout llCheckIn;

    @NonNull
    public final NumberProgressBar progressBarMine;

    /**
     * bind fills this from a local named mStatusBarPlaceholder.
     */
    @NonNull
    public final LinearLayout statusBarPlaceholder;
    @NonNull
    public final TextView tvExclusiveSpace;

    @NonNull
    public final RiseNumberTextView tvLikeNum;

    @NonNull
    public final TextView tvLikeNumTip;

    @NonNull
    public final TextView tvMineAvatar;

    @NonNull
    public final TextView tvMineName;

    @NonNull
    public final AppCompatTextView tvMineToHomePage;

    @NonNull
    public final TextView tvSpaceNum;

    @NonNull
    public final TextView tvSpaceRatio;

    @NonNull
    public final TextView tvTitleSpace;

    @NonNull
    public final TextView tvUserVipExpire;

    @NonNull
    public final RiseNumberTextView tvViewNum;

    @NonNull
    public final TextView tvViewNumTip;

    @NonNull
    public final RiseNumberTextView tvWorkNum;

    @NonNull
    public final TextView tvWorkNumTip;

    @NonNull
    public final View vDividerSpace;

    @NonNull
    public final View viewSpace;

    /**
     * Arguments are positional, and bind passes them in exactly this order. Adding, removing or
     * reordering a parameter must be matched in the constructor call there. Parameters without a
     * matching field are accepted but not kept.
     */
    public MineFragmentBinding(@NonNull ConstraintLayout rootView,
                               @NonNull CardView cardWorkInfoViewBg,
                               @NonNull ConstraintLayout clBanner,
                               @NonNull ConstraintLayout clUserInfo,
                               @NonNull ConstraintLayout clWorkInfoView,
                               @NonNull ConstraintLayout constraintSpace,
                               @NonNull ConstraintLayout constraintUserVip,
                               @NonNull Guideline guidelineTvStart,
                               @NonNull Guideline guidelineTvTop,
                               @NonNull AppCompatImageView ivAppSet,
                               @NonNull AppCompatImageView ivCheckIn,
                               @NonNull AppCompatImageView ivMedalOfficial,
                               @NonNull AppCompatImageView ivMimeBg,
                               @NonNull AppCompatImageView ivMineAvatar,
                               @NonNull AppCompatImageView ivMineHeadVip,
                               @NonNull AppCompatImageView ivUserVip,
                               @NonNull AppCompatImageView ivWorkInfoBg,
                               @NonNull LayoutMineFunctionBinding layoutMineFunction,
                               @NonNull LayoutMineProductBinding layoutMineProduct,
                               @NonNull LinearLayout llCheckIn,
                               @NonNull LinearLayout llMineName,
                               @NonNull NestedScrollView nestedScrollviewMine,
                               @NonNull NumberProgressBar progressBarMine,
                               @NonNull LinearLayout statusBarPlaceholder,
                               @NonNull TextView tvExclusiveSpace,
                               @NonNull RiseNumberTextView tvLikeNum,
                               @NonNull TextView tvLikeNumTip,
                               @NonNull TextView tvMineAvatar,
                               @NonNull TextView tvMineName,
                               @NonNull AppCompatTextView tvMineToHomePage,
                               @NonNull TextView tvSpaceNum,
                               @NonNull TextView tvSpaceRatio,
                               @NonNull TextView tvTitleSpace,
                               @NonNull TextView tvUserVipExpire,
                               @NonNull RiseNumberTextView tvViewNum,
                               @NonNull TextView tvViewNumTip,
                               @NonNull RiseNumberTextView tvWorkNum,
                               @NonNull TextView tvWorkNumTip,
                               @NonNull View vDividerSpace,
                               @NonNull View viewSpace) {
        this.rootView = rootView;
        this.clBanner = clBanner;
        this.clUserInfo = clUserInfo;
        this.clWorkInfoView = clWorkInfoView;
        this.constraintUserVip = constraintUserVip;
        this.ivAppSet = ivAppSet;
        this.ivMedalOfficial = ivMedalOfficial;
        this.ivMineAvatar = ivMineAvatar;
        this.ivMineHeadVip = ivMineHeadVip;
        this.ivUserVip = ivUserVip;
        this.layoutMineFunction = layoutMineFunction;
        this.layoutMineProduct = layoutMineProduct;
        this.llCheckIn = llCheckIn;
        this.progressBarMine = progressBarMine;
        this.statusBarPlaceholder = statusBarPlaceholder;
        this.tvExclusiveSpace = tvExclusiveSpace;
        this.tvLikeNum = tvLikeNum;
        this.tvLikeNumTip = tvLikeNumTip;
        this.tvMineAvatar = tvMineAvatar;
        this.tvMineName = tvMineName;
        this.tvMineToHomePage = tvMineToHomePage;
        this.tvSpaceNum = tvSpaceNum;
        this.tvSpaceRatio = tvSpaceRatio;
        this.tvTitleSpace = tvTitleSpace;
        this.tvUserVipExpire = tvUserVipExpire;
        this.tvViewNum = tvViewNum;
        this.tvViewNumTip = tvViewNumTip;
        this.tvWorkNum = tvWorkNum;
        this.tvWorkNumTip = tvWorkNumTip;
        this.vDividerSpace = vDividerSpace;
        this.viewSpace = viewSpace;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and then added by hand. The root is added to parent at
        // most once, and bind receives the layout root, never parent. When attachToParent is true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Views are looked up after attaching, so if bind throws, the incomplete layout has
        // already been added to parent.
        return bind(root);
    }

    @NonNull
    public static MineFragmentBinding bind(@NonNull View rootView) {
        // Holds the ID currently being looked up. After a break it names the missing view that the
        // error message reports.
        int id;
        // Every failed lookup breaks out of this block to the throw below. The return inside is
        // reached only when every view was found.
        missingId:
        {
            // findViewById searches rootView and its descendants, and if an ID repeats, the first
            // match in traversal order is bound. Lookups run in this order, so when several views
            // are missing, only the first is reported.
            id = R.id.card_work_info_view_bg;
            CardView cardWorkInfoViewBg = rootView.findViewById(id);
            if (cardWorkInfoViewBg == null) {
                break missingId;
            }

            id = R.id.cl_banner;
            ConstraintLayout clBanner = rootView.findViewById(id);
            if (clBanner == null) {
                break missingId;
            }

            id = R.id.cl_user_info;
            ConstraintLayout clUserInfo = rootView.findViewById(id);
            if (clUserInfo == null) {
                break missingId;
            }

            id = R.id.cl_work_info_view;
            ConstraintLayout clWorkInfoView = rootView.findViewById(id);
            if (clWorkInfoView == null) {
                break missingId;
            }

            id = R.id.constraint_space;
            ConstraintLayout constraintSpace = rootView.findViewById(id);
            if (constraintSpace == null) {
                break missingId;
            }

            id = R.id.constraint_user_vip;
            ConstraintLayout constraintUserVip = rootView.findViewById(id);
            if (constraintUserVip == null) {
                break missingId;
            }

            id = R.id.guideline_tv_start;
            Guideline guidelineTvStart = rootView.findViewById(id);
            if (guidelineTvStart == null) {
                break missingId;
            }

            id = R.id.guideline_tv_top;
            Guideline guidelineTvTop = rootView.findViewById(id);
            if (guidelineTvTop == null) {
                break missingId;
            }

            id = R.id.iv_app_set;
            AppCompatImageView ivAppSet = rootView.findViewById(id);
            if (ivAppSet == null) {
                break missingId;
            }

            id = R.id.iv_check_in;
            AppCompatImageView ivCheckIn = rootView.findViewById(id);
            if (ivCheckIn == null) {
                break missingId;
            }

            id = R.id.iv_medal_official;
            AppCompatImageView ivMedalOfficial = rootView.findViewById(id);
            if (ivMedalOfficial == null) {
                break missingId;
            }

            id = R.id.iv_mime_bg;
            AppCompatImageView ivMimeBg = rootView.findViewById(id);
            if (ivMimeBg == null) {
                break missingId;
            }

            id = R.id.iv_mine_avatar;
            AppCompatImageView ivMineAvatar = rootView.findViewById(id);
            if (ivMineAvatar == null) {
                break missingId;
            }

            id = R.id.iv_mine_head_vip;
            AppCompatImageView ivMineHeadVip = rootView.findViewById(id);
            if (ivMineHeadVip == null) {
                break missingId;
            }

            id = R.id.iv_user_vip;
            AppCompatImageView ivUserVip = rootView.findViewById(id);
            if (ivUserVip == null) {
                break missingId;
            }

            id = R.id.iv_work_info_bg;
            AppCompatImageView ivWorkInfoBg = rootView.findViewById(id);
            if (ivWorkInfoBg == null) {
                break missingId;
            }

            id = R.id.layout_mine_function;
            View layoutMineFunction = rootView.findViewById(id);
            if (layoutMineFunction == null) {
                break missingId;
            }
            // The included layout is bound as soon as its root is found. A view missing inside it
            // makes LayoutMineFunctionBinding.bind throw, and the remaining lookups here never
            // run.
            LayoutMineFunctionBinding binding_layoutMineFunction = LayoutMineFunctionBinding.bind(layoutMineFunction);

            id = R.id.layout_mine_product;
            View layoutMineProduct = rootView.findViewById(id);
            if (layoutMineProduct == null) {
                break missingId;
            }
            LayoutMineProductBinding binding_layoutMineProduct = LayoutMineProductBinding.bind(layoutMineProduct);

            id = R.id.ll_check_in;
            LinearLayout llCheckIn = rootView.findViewById(id);
            if (llCheckIn == null) {
                break missingId;
            }

            id = R.id.ll_mine_name;
            LinearLayout llMineName = rootView.findViewById(id);
            if (llMineName == null) {
                break missingId;
            }

            id = R.id.nested_scrollview_mine;
            NestedScrollView nestedScrollviewMine = rootView.findViewById(id);
            if (nestedScrollviewMine == null) {
                break missingId;
            }

            id = R.id.progressBar_mine;
            NumberProgressBar progressBarMine = rootView.findViewById(id);
            if (progressBarMine == null) {
                break missingId;
            }

            id = R.id.status_bar_placeholder;
            LinearLayout mStatusBarPlaceholder = rootView.findViewById(id);
            if (mStatusBarPlaceholder == null) {
                break missingId;
            }

            id = R.id.tv_exclusive_space;
            TextView tvExclusiveSpace = rootView.findViewById(id);
            if (tvExclusiveSpace == null) {
                break missingId;
            }

            id = R.id.tv_like_num;
            RiseNumberTextView tvLikeNum = rootView.findViewById(id);
            if (tvLikeNum == null) {
                break missingId;
            }

            id = R.id.tv_like_num_tip;
            TextView tvLikeNumTip = rootView.findViewById(id);
            if (tvLikeNumTip == null) {
                break missingId;
            }

            id = R.id.tv_mine_avatar;
            TextView tvMineAvatar = rootView.findViewById(id);
            if (tvMineAvatar == null) {
                break missingId;
            }

            id = R.id.tv_mine_name;
            TextView tvMineName = rootView.findViewById(id);
            if (tvMineName == null) {
                break missingId;
            }

            id = R.id.tv_mine_to_home_page;
            AppCompatTextView tvMineToHomePage = rootView.findViewById(id);
            if (tvMineToHomePage == null) {
                break missingId;
            }

            id = R.id.tv_space_num;
            TextView tvSpaceNum = rootView.findViewById(id);
            if (tvSpaceNum == null) {
                break missingId;
            }

            id = R.id.tv_space_ratio;
            TextView tvSpaceRatio = rootView.findViewById(id);
            if (tvSpaceRatio == null) {
                break missingId;
            }

            id = R.id.tv_title_space;
            TextView tvTitleSpace = rootView.findViewById(id);
            if (tvTitleSpace == null) {
                break missingId;
            }

            id = R.id.tv_user_vip_expire;
            TextView tvUserVipExpire = rootView.findViewById(id);
            if (tvUserVipExpire == null) {
                break missingId;
            }

            id = R.id.tv_view_num;
            RiseNumberTextView tvViewNum = rootView.findViewById(id);
            if (tvViewNum == null) {
                break missingId;
            }

            id = R.id.tv_view_num_tip;
            TextView tvViewNumTip = rootView.findViewById(id);
            if (tvViewNumTip == null) {
                break missingId;
            }

            id = R.id.tv_work_num;
            RiseNumberTextView tvWorkNum = rootView.findViewById(id);
            if (tvWorkNum == null) {
                break missingId;
            }

            id = R.id.tv_work_num_tip;
            TextView tvWorkNumTip = rootView.findViewById(id);
            if (tvWorkNumTip == null) {
                break missingId;
            }

            id = R.id.v_divider_space;
            View vDividerSpace = rootView.findViewById(id);
            if (vDividerSpace == null) {
                break missingId;
            }

            id = R.id.view_space;
            View viewSpace = rootView.findViewById(id);
            if (viewSpace == null) {
                break missingId;
            }

            // The root is cast only after every lookup has succeeded. A root that is not a
            // ConstraintLayout fails here with ClassCastException, not the missing-view error.
            return new MineFragmentBinding((ConstraintLayout) rootView, cardWorkInfoViewBg, clBanner, clUserInfo,
                    clWorkInfoView, constraintSpace, constraintUserVip, guidelineTvStart, guidelineTvTop, ivAppSet,
                    ivCheckIn, ivMedalOfficial, ivMimeBg, ivMineAvatar, ivMineHeadVip, ivUserVip, ivWorkInfoBg,
                    binding_layoutMineFunction, binding_layoutMineProduct, llCheckIn, llMineName,
                    nestedScrollviewMine, progressBarMine, mStatusBarPlaceholder, tvExclusiveSpace, tvLikeNum, tvLikeNumTip,
                    tvMineAvatar, tvMineName, tvMineToHomePage, tvSpaceNum, tvSpaceRatio, tvTitleSpace,
                    tvUserVipExpire, tvViewNum, tvViewNumTip, tvWorkNum, tvWorkNumTip, vDividerSpace, viewSpace);
        }
        // getResourceName returns the full package:type/entry name. For example, a missing
        // cl_banner gives a message ending in ":id/cl_banner".
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns null. An incomplete layout always ends in this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
