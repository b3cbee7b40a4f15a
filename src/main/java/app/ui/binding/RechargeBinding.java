/*
 * Gives typed access to the views of the activity_recharge layout. inflate creates the layout, can
 * add it to a parent, and passes the layout root to bind. bind checks 23 IDs one after another and
 * casts the root to ConstraintLayout. It wraps the two tip views in DotTipBinding and passes
 * everything to the constructor, which stores the views in final fields. The first lookup that
 * returns null ends the chain, and bind throws a NullPointerException naming that ID. A binding
 * therefore holds exactly the views found at bind time, and none of its fields is ever null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.meetsl.scardview.SCardView;

public final class RechargeBinding {
    /**
     * This is the root of the inflated layout, and getRoot() returns it. bind() passes the same
     * object here and as contentLayout, so the two fields always refer to one view.
     */
    public final ConstraintLayout rootView;
    /**
     * Bound from banner_placeholder, the first ID bind checks. If it is absent, the error names
     * banner_placeholder and no other lookup runs.
     */
    public final View bannerPlaceholder;
    /**
     * Bound from constraint_title. The root cast in bind happens only after this lookup succeeds.
     */
    public final ConstraintLayout titleLayout;
    public final ConstraintLayout contentLayout;
    public final AppCompatImageView aiHelpIcon;
    /**
     * Bound from iv_mime_bg, while mineTitleBgImage below comes from iv_mine_title_bg. The two IDs
     * differ in more than a suffix, so search the layout by the exact ID.
     */
    public final AppCompatImageView mineBgImage;
    public final AppCompatImageView mineTitleBgImage;
    /**
     * Bound from iv_unlock_back. It is looked up right after iv_mine_title_bg.
     */
    public final AppCompatImageView imageUnlockBack;
    /**
     * Bound from line_price_bg. The field name does not follow the ID, so look for line_price_bg
     * in the layout.
     */
    public final View lineTipScrollView;
    /**
     * Bound from ll_recharge_purchase_instructions. The view there must be a LinearLayout for the
     * assignment in bind to succeed.
     */
    public final LinearLayout purchaseInstructionsLayout;
    /**
     * Bound from nested_scrollview_mine.
     */
    public final NestedScrollView scrollView;
    public final RecyclerView plansRecycler;
    /**
     * Bound from titlebar_placeholder. The view is typed as plain View, so any view class may sit
     * at that ID.
     */
    public final View titleBarPlaceholder;
    /**
     * payText, privacyPolicyText and termsOfServiceText come from tv_pay, tv_privacy_policy and
     * tv_terms_of_service. These three and rechargeProtocolText are looked up one after another in
     * bind.
     */
    public final TextView payText;
    public final TextView privacyPolicyText;
    /**
     * Bound from tv_recharge_purchase_protocol. The matching constructor parameter is
     * tvPurchaseProtocol.
     */
    public final TextView rechargeProtocolText;
    public final TextView termsOfServiceText;
    public final TextView unlockMemberText;
    /**
     * Keeps the ID-derived name and is bound from tv_unlock_title, the last plain TextView that
     * bind checks.
     */
    public final TextView tvUnlockTitle;
    /**
     * Holds what DotTipBinding.bind returns for the view found at view_dot_tip.
     */
    public final DotTipBinding dotTipBinding;
    /**
     * Holds what DotTipBinding.bind returns for the view found at view_tip_ai_limit, which is the
     * last ID checked.
     */
    public final DotTipBinding aiLimitTipBinding;

    /**
     * The parameters follow the order of the lookups in bind, with rootView placed first and
     * rootLayout at the point of the root cast. Many parameters share a type, so two swapped
     * arguments still compile and bind the wrong view to a field.
     */
    public RechargeBinding(ConstraintLayout rootView, View banner, SCardView cardUnlockLocal,
            ConstraintLayout constraintPayLocal, ConstraintLayout constraintTitle,
            ConstraintLayout rootLayout, FrameLayout framelayoutLoading,
            AppCompatImageView iconToolbar, AppCompatImageView imageRechargeBg,
            AppCompatImageView imageRechargeTitleBg, AppCompatImageView imageUnlockBack, View lineTipScrollView,
            LinearLayout linearPurchaseInstructions, NestedScrollView nestedScrollviewMine, ProgressBar progressBar,
            RecyclerView recycleRechargePlansList, View viewTitlePlaceholder, TextView tvPay, TextView tvPrivacyPolicy,
            TextView tvPurchaseProtocol, TextView tvTermsOfService, TextView tvUnlockDesc,
            TextView tvUnlockTitle, DotTipBinding viewDotTip, DotTipBinding viewTipAiLimit) {
        this.rootView = rootView;
        this.bannerPlaceholder = banner;
        this.titleLayout = constraintTitle;
        this.contentLayout = rootLayout;
        this.aiHelpIcon = iconToolbar;
        this.mineBgImage = imageRechargeBg;
        this.mineTitleBgImage = imageRechargeTitleBg;
        this.imageUnlockBack = imageUnlockBack;
        this.lineTipScrollView = lineTipScrollView;
        this.purchaseInstructionsLayout = linearPurchaseInstructions;
        this.scrollView = nestedScrollviewMine;
        this.plansRecycler = recycleRechargePlansList;
        this.titleBarPlaceholder = viewTitlePlaceholder;
        this.payText = tvPay;
        this.privacyPolicyText = tvPrivacyPolicy;
        this.rechargeProtocolText = tvPurchaseProtocol;
        this.termsOfServiceText = tvTermsOfService;
        this.unlockMemberText = tvUnlockDesc;
        this.tvUnlockTitle = tvUnlockTitle;
        this.dotTipBinding = viewDotTip;
        this.aiLimitTipBinding = viewTipAiLimit;
    }

    /**
     * Every listed ID must be present for bind to succeed, including card_unlock_local,
     * constraint_pay_local, framelayout_loading and progress_bar, which have no field here. A
     * layout that lacks any of them makes bind throw.
     */
    public static RechargeBinding bind(View rootView) {
        // id is reassigned before each lookup and read only on failure. For example, if tv_pay is
        // missing, every ID up to titlebar_placeholder was found and id equals R.id.tv_pay. The
        // message then ends in id/tv_pay, and tv_privacy_policy and later IDs are never checked.
        int id = R.id.banner_placeholder;
        View banner = rootView.findViewById(id);
        if (banner != null) {
            id = R.id.card_unlock_local;
            // findViewById is generic, so its result is cast to SCardView on assignment. A view of
            // another class at card_unlock_local throws ClassCastException here instead of the
            // missing-view error.
            SCardView cardUnlockLocal = rootView.findViewById(id);
            if (cardUnlockLocal != null) {
                id = R.id.constraint_pay_local;
                ConstraintLayout constraintPayLocal = rootView.findViewById(id);
                if (constraintPayLocal != null) {
                    id = R.id.constraint_title;
                    ConstraintLayout constraintTitle = rootView.findViewById(id);
                    if (constraintTitle != null) {
                        // This is an unchecked cast, and it runs only after banner_placeholder
                        // through constraint_title are all found. A missing view among those is
                        // therefore reported before a wrong root type, which throws
                        // ClassCastException here.
                        ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                        id = R.id.framelayout_loading;
                        FrameLayout framelayoutLoading = rootView.findViewById(id);
                        if (framelayoutLoading != null) {
                            id = R.id.iv_ai_help;
                            // The field aiHelpIcon is bound from iv_ai_help. Search for the ID,
                            // not the field name, when editing the layout.
                            AppCompatImageView iconToolbar = rootView.findViewById(id);
                            if (iconToolbar != null) {
                                id = R.id.iv_mime_bg;
                                AppCompatImageView imageRechargeBg = rootView.findViewById(id);
                                if (imageRechargeBg != null) {
                                    id = R.id.iv_mine_title_bg;
                                    AppCompatImageView imageRechargeTitleBg = rootView.findViewById(id);
                                    if (imageRechargeTitleBg != null) {
                                        id = R.id.iv_unlock_back;
                                        AppCompatImageView imageUnlockBack = rootView.findViewById(id);
                                        if (imageUnlockBack != null) {
                                            id = R.id.line_price_bg;
                                            View lineTipScrollView = rootView.findViewById(id);
                                            if (lineTipScrollView != null) {
                                                id = R.id.ll_recharge_purchase_instructions;
                                                LinearLayout linearPurchaseInstructions = rootView.findViewById(id);
                                                if (linearPurchaseInstructions != null) {
                                                    id = R.id.nested_scrollview_mine;
                                                    NestedScrollView nestedScrollviewMine = rootView.findViewById(id);
                                                    if (nestedScrollviewMine != null) {
                                                        id = R.id.progress_bar;
                                                        // progress_bar has no field, yet its absence still
                                                        // ends the chain here.
                                                        ProgressBar progressBar = rootView.findViewById(id);
                                                        if (progressBar != null) {
                                                            id = R.id.rv_recharge_plans;
                                                            // Stored in the field plansRecycler.
                                                            RecyclerView recycleRechargePlansList = rootView.findViewById(id);
                                                            if (recycleRechargePlansList != null) {
                                                                id = R.id.titlebar_placeholder;
                                                                View viewTitlePlaceholder = rootView.findViewById(id);
                                                                if (viewTitlePlaceholder != null) {
                                                                    id = R.id.tv_pay;
                                                                    TextView tvPay = rootView.findViewById(id);
                                                                    if (tvPay != null) {
                                                                        id = R.id.tv_privacy_policy;
                                                                        TextView tvPrivacyPolicy = rootView.findViewById(id);
                                                                        if (tvPrivacyPolicy != null) {
                                                                            id = R.id.tv_recharge_purchase_protocol;
                                                                            TextView tvPurchaseProtocol = rootView.findViewById(id);
                                                                            if (tvPurchaseProtocol != null) {
                                                                                id = R.id.tv_terms_of_service;
                                                                                TextView tvTermsOfService = rootView.findViewById(id);
                                                                                if (tvTermsOfService != null) {
                                                                                    id = R.id.tv_unlock_member;
                                                                                    // The field unlockMemberText is bound from
                                                                                    // tv_unlock_member.
                                                                                    TextView tvUnlockDesc = rootView.findViewById(id);
                                                                                    if (tvUnlockDesc != null) {
                                                                                        id = R.id.tv_unlock_title;
                                                                                        TextView tvUnlockTitle = rootView.findViewById(id);
                                                                                        if (tvUnlockTitle != null) {
                                                                                            id = R.id.view_dot_tip;
                                                                                            // The raw view is looked up first and wrapped only
                                                                                            // once it is known to be non-null, so
                                                                                            // DotTipBinding.bind never gets null from this
                                                                                            // method.
                                                                                            View viewDotTipView = rootView.findViewById(id);
                                                                                            if (viewDotTipView != null) {
                                                                                                DotTipBinding viewDotTip = DotTipBinding.bind(viewDotTipView);
                                                                                                id = R.id.view_tip_ai_limit;
                                                                                                // The second tip gets the same wrapping, so
                                                                                                // dotTipBinding and aiLimitTipBinding are separate
                                                                                                // DotTipBinding instances over different views.
                                                                                                View viewTipAiLimitView = rootView.findViewById(id);
                                                                                                if (viewTipAiLimitView != null) {
                                                                                                    DotTipBinding viewTipAiLimit = DotTipBinding.bind(viewTipAiLimitView);
                                                                                                    // rootLayout is passed twice, first as the binding's
                                                                                                    // rootView and then as its contentLayout.
                                                                                                    return new RechargeBinding(rootLayout,
                                                                                                            banner,
                                                                                                            cardUnlockLocal,
                                                                                                            constraintPayLocal,
                                                                                                            constraintTitle,
                                                                                                            rootLayout,
                                                                                                            framelayoutLoading,
                                                                                                            iconToolbar,
                                                                                                            imageRechargeBg,
                                                                                                            imageRechargeTitleBg,
                                                                                                            imageUnlockBack,
                                                                                                            lineTipScrollView,
                                                                                                            linearPurchaseInstructions,
                                                                                                            nestedScrollviewMine,
                                                                                                            progressBar,
                                                                                                            recycleRechargePlansList,
                                                                                                            viewTitlePlaceholder,
                                                                                                            tvPay,
                                                                                                            tvPrivacyPolicy,
                                                                                                            tvPurchaseProtocol,
                                                                                                            tvTermsOfService,
                                                                                                            tvUnlockDesc,
                                                                                                            tvUnlockTitle,
                                                                                                            viewDotTip,
                                                                                                            viewTipAiLimit);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, because the single return sits inside the
        // innermost branch. getResourceName turns the numeric ID into its package:type/entry name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so it passes out through inflate to the caller unless
        // caught.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent and false. The inflater then has no parent to derive layout params
     * from, and the caller must place the returned root, reachable through getRoot, itself.
     */
    public static RechargeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RechargeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the call returns the layout root and not parent. bind
        // needs that root, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_recharge, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws. The root is
        // added before bind runs, so a failing bind leaves it already attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
