/*
 * Binds the views of the fragment_mine layout, either by inflating that layout or by wrapping a
 * view tree that already exists. bind looks up several dozen child ids one by one from the given
 * root. It stops at the first id that is absent and throws with that view's resource name;
 * otherwise it passes every view it found to the constructor. Two of the ids point at included
 * layouts. Their root views go to LayoutMineFunctionBinding.bind and
 * LayoutMineProductBinding.bind, which check their children within the same call. The constructor
 * stores views in public final fields, and getRoot returns the root given to bind.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmasterg.R;

/**
 * Instances hold their views in final fields that are set once in the constructor, so a binding
 * never changes after bind returns it.
 */
public final class MineFragmentBinding {
    /**
     * The root handed to bind or produced by inflate. All lookups in bind search beneath it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout bannerLayout;

    /**
     * Filled from the constructor's constraintSpace argument, which bind takes from the
     * constraint_space lookup after a null check.
     */
    public final ConstraintLayout constraintSpaceLayout;

    @NonNull
    public final ConstraintLayout userInfoLayout;

    @NonNull
    public final ConstraintLayout workInfoLayout;

    @NonNull
    public final ConstraintLayout constraintUserVip;

    @NonNull
    public final AppCompatImageView appSetIcon;

    @NonNull
    public final AppCompatImageView medalOfficialIcon;

    @NonNull
    public final AppCompatImageView mineAvatarIcon;

    @NonNull
    public final AppCompatImageView mineHeadVipIcon;

    @NonNull
    public final AppCompatImageView userVipIcon;

    /**
     * This and mineProductBinding are bindings of included layouts, not views. Their child views
     * are reached through these objects.
     */
    @NonNull
    public final LayoutMineFunctionBinding mineFunctionBinding;

    /**
     * Built by LayoutMineProductBinding.bind on the view found at layout_mine_product, so it
     * exists only if that nested bind also returned normally.
     */
    @NonNull
    public final LayoutMineProductBinding mineProductBinding;

    @NonNull
    public final LinearLayout checkInLayout;

    /**
     * Comes from progressBar_mine. If that id names a view of another class, bind fails with
     * ClassCastException when assigning it, not with the missing-view error.
     */
    @NonNull
    public final NumberProgressBar progressBar;

    /**
     * Set from the status_bar_placeholder lookup, which bind keeps in a local named
     * mStatusBarPlaceholder before passing it to the constructor.
     */
    @NonNull
    public final LinearLayout statusBarPlaceholder;
    @NonNull
    public final TextView exclusiveSpaceText;

    /**
     * likeNumText, viewNumText and workNumText are typed as RiseNumberTextView, so the layout must
     * put that class or a subclass at tv_like_num, tv_view_num and tv_work_num.
     */
    @NonNull
    public final RiseNumberTextView likeNumText;

    @NonNull
    public final TextView tvLikeNumTip;

    @NonNull
    public final TextView mineAvatarText;

    @NonNull
    public final TextView mineNameText;

    @NonNull
    public final AppCompatTextView mineToHomePageText;

    @NonNull
    public final TextView spaceNumText;

    @NonNull
    public final TextView spaceRatioText;

    @NonNull
    public final TextView tvTitleSpace;

    @NonNull
    public final TextView userVipExpireText;

    @NonNull
    public final RiseNumberTextView viewNumText;

    @NonNull
    public final TextView tvViewNumTip;

    @NonNull
    public final RiseNumberTextView workNumText;

    @NonNull
    public final TextView tvWorkNumTip;

    @NonNull
    public final View vDividerSpace;

    @NonNull
    public final View viewSpace;

    /**
     * Arguments are matched by position, in the same order bind passes them. Many neighbouring
     * parameters share a type, such as the run of AppCompatImageView and TextView views, so
     * reordering parameters or arguments would still compile but would store the wrong views.
     */
    public MineFragmentBinding(@NonNull ConstraintLayout rootView,
                               @NonNull CardView cardWorkInfoViewBg,
                               @NonNull ConstraintLayout bannerLayout,
                               @NonNull ConstraintLayout userInfoLayout,
                               @NonNull ConstraintLayout workInfoLayout,
                               @NonNull ConstraintLayout constraintSpace,
                               @NonNull ConstraintLayout constraintUserVip,
                               @NonNull Guideline guidelineTvStart,
                               @NonNull Guideline guidelineTvTop,
                               @NonNull AppCompatImageView appSetIcon,
                               @NonNull AppCompatImageView ivCheckIn,
                               @NonNull AppCompatImageView medalOfficialIcon,
                               @NonNull AppCompatImageView ivMimeBg,
                               @NonNull AppCompatImageView mineAvatarIcon,
                               @NonNull AppCompatImageView mineHeadVipIcon,
                               @NonNull AppCompatImageView userVipIcon,
                               @NonNull AppCompatImageView ivWorkInfoBg,
                               @NonNull LayoutMineFunctionBinding mineFunctionBinding,
                               @NonNull LayoutMineProductBinding mineProductBinding,
                               @NonNull LinearLayout checkInLayout,
                               @NonNull LinearLayout llMineName,
                               @NonNull NestedScrollView nestedScrollviewMine,
                               @NonNull NumberProgressBar progressBar,
                               @NonNull LinearLayout statusBarPlaceholder,
                               @NonNull TextView exclusiveSpaceText,
                               @NonNull RiseNumberTextView likeNumText,
                               @NonNull TextView tvLikeNumTip,
                               @NonNull TextView mineAvatarText,
                               @NonNull TextView mineNameText,
                               @NonNull AppCompatTextView mineToHomePageText,
                               @NonNull TextView spaceNumText,
                               @NonNull TextView spaceRatioText,
                               @NonNull TextView tvTitleSpace,
                               @NonNull TextView userVipExpireText,
                               @NonNull RiseNumberTextView viewNumText,
                               @NonNull TextView tvViewNumTip,
                               @NonNull RiseNumberTextView workNumText,
                               @NonNull TextView tvWorkNumTip,
                               @NonNull View vDividerSpace,
                               @NonNull View viewSpace) {
        this.rootView = rootView;
        this.bannerLayout = bannerLayout;
        // The parameter constraintSpace is stored under the field name constraintSpaceLayout.
        this.constraintSpaceLayout = constraintSpace;
        this.userInfoLayout = userInfoLayout;
        this.workInfoLayout = workInfoLayout;
        this.constraintUserVip = constraintUserVip;
        this.appSetIcon = appSetIcon;
        this.medalOfficialIcon = medalOfficialIcon;
        this.mineAvatarIcon = mineAvatarIcon;
        this.mineHeadVipIcon = mineHeadVipIcon;
        this.userVipIcon = userVipIcon;
        this.mineFunctionBinding = mineFunctionBinding;
        this.mineProductBinding = mineProductBinding;
        this.checkInLayout = checkInLayout;
        this.progressBar = progressBar;
        this.statusBarPlaceholder = statusBarPlaceholder;
        this.exclusiveSpaceText = exclusiveSpaceText;
        this.likeNumText = likeNumText;
        this.tvLikeNumTip = tvLikeNumTip;
        this.mineAvatarText = mineAvatarText;
        this.mineNameText = mineNameText;
        this.mineToHomePageText = mineToHomePageText;
        this.spaceNumText = spaceNumText;
        this.spaceRatioText = spaceRatioText;
        this.tvTitleSpace = tvTitleSpace;
        this.userVipExpireText = userVipExpireText;
        this.viewNumText = viewNumText;
        this.tvViewNumTip = tvViewNumTip;
        this.workNumText = workNumText;
        this.tvWorkNumTip = tvWorkNumTip;
        this.vDividerSpace = vDividerSpace;
        this.viewSpace = viewSpace;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses parent only to supply layout parameters and attaches separately, so the view handed to
     * bind is always the inflated layout's own root.
     */
    @NonNull
    public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes LayoutInflater return the inflated root itself. With true it would
        // return parent, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            // Attachment happens before bind runs, so if bind then throws for a missing view, the
            // root has already been added as a child of parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MineFragmentBinding bind(@NonNull View rootView) {
        // Updated before each findViewById, so when a lookup fails it still holds that lookup's id
        // for the error message.
        int id;
        // Breaking out of this labeled block skips the return and lands on the throw at its end.
        // This is the only way to reach that code.
        missingId:
        {
            // The first lookup. With card_work_info_view_bg present but cl_banner absent, id stays
            // R.id.cl_banner and the thrown message names cl_banner.
            id = R.id.card_work_info_view_bg;
            CardView cardWorkInfoViewBg = rootView.findViewById(id);
            if (cardWorkInfoViewBg == null) {
                break missingId;
            }

            id = R.id.cl_banner;
            ConstraintLayout bannerLayout = rootView.findViewById(id);
            if (bannerLayout == null) {
                break missingId;
            }

            id = R.id.cl_user_info;
            ConstraintLayout userInfoLayout = rootView.findViewById(id);
            if (userInfoLayout == null) {
                break missingId;
            }

            id = R.id.cl_work_info_view;
            ConstraintLayout workInfoLayout = rootView.findViewById(id);
            if (workInfoLayout == null) {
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

            // Guidelines are required like any other view, so removing either guideline_tv_start
            // or guideline_tv_top from the layout makes bind throw.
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
            AppCompatImageView appSetIcon = rootView.findViewById(id);
            if (appSetIcon == null) {
                break missingId;
            }

            id = R.id.iv_check_in;
            AppCompatImageView ivCheckIn = rootView.findViewById(id);
            if (ivCheckIn == null) {
                break missingId;
            }

            id = R.id.iv_medal_official;
            AppCompatImageView medalOfficialIcon = rootView.findViewById(id);
            if (medalOfficialIcon == null) {
                break missingId;
            }

            id = R.id.iv_mime_bg;
            AppCompatImageView ivMimeBg = rootView.findViewById(id);
            if (ivMimeBg == null) {
                break missingId;
            }

            id = R.id.iv_mine_avatar;
            AppCompatImageView mineAvatarIcon = rootView.findViewById(id);
            if (mineAvatarIcon == null) {
                break missingId;
            }

            id = R.id.iv_mine_head_vip;
            AppCompatImageView mineHeadVipIcon = rootView.findViewById(id);
            if (mineHeadVipIcon == null) {
                break missingId;
            }

            id = R.id.iv_user_vip;
            AppCompatImageView userVipIcon = rootView.findViewById(id);
            if (userVipIcon == null) {
                break missingId;
            }

            id = R.id.iv_work_info_bg;
            AppCompatImageView ivWorkInfoBg = rootView.findViewById(id);
            if (ivWorkInfoBg == null) {
                break missingId;
            }

            // The view found here is passed whole to LayoutMineFunctionBinding.bind, which then
            // searches its own children starting from it.
            id = R.id.layout_mine_function;
            View mineFunctionBinding = rootView.findViewById(id);
            if (mineFunctionBinding == null) {
                break missingId;
            }
            // Any exception from the nested bind leaves this method directly, without the
            // missing-id message, and the lookups below never run.
            LayoutMineFunctionBinding binding_layoutMineFunction = LayoutMineFunctionBinding.bind(mineFunctionBinding);

            // Same pattern as the function layout: the null check only covers the include's root,
            // and its children are left to LayoutMineProductBinding.bind.
            id = R.id.layout_mine_product;
            View mineProductBinding = rootView.findViewById(id);
            if (mineProductBinding == null) {
                break missingId;
            }
            LayoutMineProductBinding binding_layoutMineProduct = LayoutMineProductBinding.bind(mineProductBinding);

            id = R.id.ll_check_in;
            LinearLayout checkInLayout = rootView.findViewById(id);
            if (checkInLayout == null) {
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
            NumberProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.status_bar_placeholder;
            // The local name differs from the field; the view reaches statusBarPlaceholder through
            // the constructor.
            LinearLayout mStatusBarPlaceholder = rootView.findViewById(id);
            if (mStatusBarPlaceholder == null) {
                break missingId;
            }

            id = R.id.tv_exclusive_space;
            TextView exclusiveSpaceText = rootView.findViewById(id);
            if (exclusiveSpaceText == null) {
                break missingId;
            }

            id = R.id.tv_like_num;
            RiseNumberTextView likeNumText = rootView.findViewById(id);
            if (likeNumText == null) {
                break missingId;
            }

            id = R.id.tv_like_num_tip;
            TextView tvLikeNumTip = rootView.findViewById(id);
            if (tvLikeNumTip == null) {
                break missingId;
            }

            id = R.id.tv_mine_avatar;
            TextView mineAvatarText = rootView.findViewById(id);
            if (mineAvatarText == null) {
                break missingId;
            }

            id = R.id.tv_mine_name;
            TextView mineNameText = rootView.findViewById(id);
            if (mineNameText == null) {
                break missingId;
            }

            // Typed AppCompatTextView, unlike the neighbouring TextView lookups, so the view at
            // tv_mine_to_home_page must be that class or a subclass.
            id = R.id.tv_mine_to_home_page;
            AppCompatTextView mineToHomePageText = rootView.findViewById(id);
            if (mineToHomePageText == null) {
                break missingId;
            }

            id = R.id.tv_space_num;
            TextView spaceNumText = rootView.findViewById(id);
            if (spaceNumText == null) {
                break missingId;
            }

            id = R.id.tv_space_ratio;
            TextView spaceRatioText = rootView.findViewById(id);
            if (spaceRatioText == null) {
                break missingId;
            }

            id = R.id.tv_title_space;
            TextView tvTitleSpace = rootView.findViewById(id);
            if (tvTitleSpace == null) {
                break missingId;
            }

            id = R.id.tv_user_vip_expire;
            TextView userVipExpireText = rootView.findViewById(id);
            if (userVipExpireText == null) {
                break missingId;
            }

            id = R.id.tv_view_num;
            RiseNumberTextView viewNumText = rootView.findViewById(id);
            if (viewNumText == null) {
                break missingId;
            }

            id = R.id.tv_view_num_tip;
            TextView tvViewNumTip = rootView.findViewById(id);
            if (tvViewNumTip == null) {
                break missingId;
            }

            id = R.id.tv_work_num;
            RiseNumberTextView workNumText = rootView.findViewById(id);
            if (workNumText == null) {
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

            // The last check. Reaching the return below means every listed id was found, including
            // the two included layouts, and both nested binds returned.
            id = R.id.view_space;
            View viewSpace = rootView.findViewById(id);
            if (viewSpace == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups. A root that is not a ConstraintLayout
            // therefore fails with ClassCastException only once every child has been found.
            return new MineFragmentBinding((ConstraintLayout) rootView, cardWorkInfoViewBg, bannerLayout, userInfoLayout,
                    workInfoLayout, constraintSpace, constraintUserVip, guidelineTvStart, guidelineTvTop, appSetIcon,
                    ivCheckIn, medalOfficialIcon, ivMimeBg, mineAvatarIcon, mineHeadVipIcon, userVipIcon, ivWorkInfoBg,
                    binding_layoutMineFunction, binding_layoutMineProduct, checkInLayout, llMineName,
                    nestedScrollviewMine, progressBar, mStatusBarPlaceholder, exclusiveSpaceText, likeNumText, tvLikeNumTip,
                    mineAvatarText, mineNameText, mineToHomePageText, spaceNumText, spaceRatioText, tvTitleSpace,
                    userVipExpireText, viewNumText, tvViewNumTip, workNumText, tvWorkNumTip, vDividerSpace, viewSpace);
        }
        // The id at this point is the one that ended the search, and getResourceName gives it in
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals the missing view by throwing, so callers never receive a binding with a null
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
