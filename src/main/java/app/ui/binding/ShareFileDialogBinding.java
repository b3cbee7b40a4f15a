/*
 * Holds typed references to the views of the dialog_share_file layout, so callers reach each view
 * through a field instead of repeated lookups. A caller either calls inflate, which inflates the
 * layout, optionally attaches it, and passes its root to bind, or calls bind directly on a root it
 * already holds. bind looks up each required id under that root in a fixed order and stops at the
 * first id that finds nothing, throwing with that id's resource name. Only when every lookup
 * succeeds does bind call the constructor. All fields are final and set once, and getRoot exposes
 * the top-level layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.mindmaster.view.custom_view.SlideSwitchPro;
import com.melnoro.mindmasterg.R;

/**
 * Declared final, so it cannot be subclassed. Instances come from the public constructor, from
 * inflate or from bind, and only bind checks that each reference is non-null before building one.
 */
public final class ShareFileDialogBinding {

    public final CardView cardOptions;
    public final CardView cardRandomCode;
    /**
     * This is the view handed to bind, cast to ConstraintLayout. getRoot returns it, and
     * constraintRoot refers to the same object.
     */
    @NonNull
    public final ConstraintLayout rootView;
    public final ConstraintLayout constraintCanSave;
    public final ConstraintLayout constraintEffectiveTime;
    public final ConstraintLayout constraintPrizes;
    public final ConstraintLayout constraintRandomCode;
    /**
     * Unlike the other layout fields, this is not looked up by id. bind fills it by casting the
     * root view itself, so it and rootView are two references to one view.
     */
    public final ConstraintLayout constraintRoot;
    /**
     * Filled from the id fragme_loading, whose spelling differs from the field name. A rename must
     * keep the layout's id and the R.id reference in bind in step; renaming the field alone does
     * not affect the lookup.
     */
    @NonNull
    public final FrameLayout fragmentLoading;
    @NonNull
    public final AppCompatImageView ivArrowEffective;
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final AppCompatImageView ivCanSave;
    @NonNull
    public final AppCompatImageView ivForeverTick;
    @NonNull
    public final AppCompatImageView ivFreshRandomCode;
    @NonNull
    public final AppCompatImageView ivQuestionEffective;
    @NonNull
    public final AppCompatImageView ivRandomCode;

    @NonNull
    public final AppCompatImageView ivSevenTick;
    @NonNull
    public final AppCompatImageView ivShareBg;

    public final AppCompatImageView ivShareCopy;
    @NonNull
    public final AppCompatImageView ivShareGlobal;
    @NonNull
    public final AppCompatImageView ivThirdTick;
    @NonNull
    public final AppCompatImageView ivThirtyTick;
    @NonNull
    public final LinearLayout llForever;
    @NonNull
    public final LinearLayout llReport;

    public final LinearLayout llReportGlobal;
    @NonNull
    public final LinearLayout llReportLayout;
    /**
     * Filled from ll_seven_Day, with a capital D. Resource ids are case-sensitive, so the layout
     * must declare the id with exactly that casing or bind throws.
     */
    @NonNull
    public final LinearLayout llSevenDay;
    public final LinearLayout llShareCopy;
    public final LinearLayout llShareCopyGlobal;
    @NonNull
    public final LinearLayout llShareOptions;
    public final LinearLayout llShareQq;
    @NonNull
    public final LinearLayout llShareTo;
    public final LinearLayout llShareToGlobal;
    public final LinearLayout llShareWechat;
    public final LinearLayout llShareWechatCircle;
    public final LinearLayout llShareWhatsapp;
    public final LinearLayout llShieldGlobal;
    @NonNull
    public final LinearLayout llThirdDay;
    @NonNull
    public final LinearLayout llThirtyDay;
    @NonNull
    public final LinearLayout llValidity;
    /**
     * The three SlideSwitchPro fields hold a view type from another package. bind resolves them
     * like any other view, so the layout must declare each switch under its switch_ id with that
     * class, or the generic findViewById cast fails.
     */
    public final SlideSwitchPro switchCanSave;
    public final SlideSwitchPro switchPrizes;
    public final SlideSwitchPro switchRandomCode;
    @NonNull
    public final TextView tvCanSave;
    @NonNull
    public final TextView tvEffectiveTime;
    @NonNull
    public final TextView tvEffectiveValue;
    @NonNull
    public final TextView tvForever;
    public final TextView tvPrizes;
    public final TextView tvPrizesAgree;
    public final TextView tvPrizesDetail;
    public final TextView tvRandomCode;
    public final TextView tvReport;

    public final TextView tvReportGlobal;
    @NonNull
    public final TextView tvSevenDay;
    @NonNull
    public final TextView tvSevenDayNum;

    public final TextView tvShareCopy;
    @NonNull
    public final TextView tvShareCopyGlobal;
    public final TextView tvShareQq;
    @NonNull
    public final TextView tvShareWechat;
    @NonNull
    public final TextView tvShareWechatCircle;
    @NonNull
    public final TextView tvShareWhatsapp;
    @NonNull
    public final TextView tvShield;
    @NonNull
    public final TextView tvShowRandomCode;
    @NonNull
    public final TextView tvThirdDay;
    @NonNull
    public final TextView tvThirdDayNum;
    @NonNull
    public final TextView tvThirtyDay;
    @NonNull
    public final TextView tvThirtyDayNum;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final View viewLine;
    @NonNull
    public final View viewLine1;
    @NonNull
    public final View viewLine2;
    @NonNull
    public final View viewLine3;
    @NonNull
    public final View viewLineCanSave;
    @NonNull
    public final View viewLineEffectiveTime;
    @NonNull
    public final View viewLineRandomCode;
    @NonNull
    public final View viewSpace;
    /**
     * Declared after the other fields, while the constructor takes it as its fifth parameter.
     * Field order has no bearing on construction; only the named assignment in the constructor
     * links the two.
     */
    @NonNull
    public final ConstraintLayout constraintContent;
    /**
     * Like constraintContent, this field sits at the end of the declarations but is assigned from
     * a parameter in the middle of the constructor's list.
     */
    @NonNull
    public final LinearLayout llRandomCode;

    /**
     * Takes one argument per view, positionally. Many parameters share a type, so swapping two of
     * the same type still compiles and silently crosses the references. Any change to this
     * parameter list must be matched at the single call inside bind.
     */
    public ShareFileDialogBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardOptions,
                                   @NonNull CardView cardRandomCode, @NonNull ConstraintLayout constraintCanSave,
                                   @NonNull ConstraintLayout constraintContent, @NonNull ConstraintLayout constraintEffectiveTime,
                                   @NonNull ConstraintLayout constraintPrizes, @NonNull ConstraintLayout constraintRandomCode, @NonNull ConstraintLayout constraintRoot,
                                   @NonNull FrameLayout fragmentLoading, @NonNull Guideline guideHalfHorizontal,
                                   @NonNull AppCompatImageView ivArrowEffective, @NonNull AppCompatImageView ivBack,
                                   @NonNull AppCompatImageView ivCanSave, @NonNull AppCompatImageView ivForeverTick,
                                   @NonNull AppCompatImageView ivFreshRandomCode, @NonNull AppCompatImageView ivQuestionEffective,
                                   @NonNull AppCompatImageView ivRandomCode, @NonNull AppCompatImageView ivReport,
                                   @NonNull AppCompatImageView ivReportGlobal, @NonNull AppCompatImageView ivSevenTick,
                                   @NonNull AppCompatImageView ivShareBg, @NonNull AppCompatImageView ivShareCopy,
                                   @NonNull AppCompatImageView ivShareGlobal, @NonNull AppCompatImageView ivShareQq,
                                   @NonNull AppCompatImageView ivShareWechat, @NonNull AppCompatImageView ivShareWechatCircle,
                                   @NonNull AppCompatImageView ivShareWhatsapp, @NonNull AppCompatImageView ivShield,
                                   @NonNull AppCompatImageView ivThirdTick, @NonNull AppCompatImageView ivThirtyTick,
                                   @NonNull LinearLayout llForever, @NonNull LinearLayout llRandomCode,
                                   @NonNull LinearLayout llReport, @NonNull LinearLayout llReportGlobal,
                                   @NonNull LinearLayout llReportLayout, @NonNull LinearLayout llSevenDay,
                                   LinearLayout llShareCopy, LinearLayout llShareCopyGlobal,
                                   @NonNull LinearLayout llShareOptions, LinearLayout llShareQq,
                                   @NonNull LinearLayout llShareTo, LinearLayout llShareToGlobal,
                                   LinearLayout llShareWechat, LinearLayout llShareWechatCircle,
                                   LinearLayout llShareWhatsapp, LinearLayout llShieldGlobal,
                                   @NonNull LinearLayout llThirdDay, @NonNull LinearLayout llThirtyDay,
                                   @NonNull LinearLayout llValidity, SlideSwitchPro switchCanSave,
                                   SlideSwitchPro switchPrizes, SlideSwitchPro switchRandomCode,
                                   @NonNull TextView tvCanSave, @NonNull TextView tvEffectiveTime,
                                   @NonNull TextView tvEffectiveValue, @NonNull TextView tvForever,
                                   TextView tvPrizes, TextView tvPrizesAgree, TextView tvPrizesDetail,
                                   TextView tvRandomCode, TextView tvReport, TextView tvReportGlobal,
                                   @NonNull TextView tvSevenDay, @NonNull TextView tvSevenDayNum,
                                   TextView tvShareCopy, @NonNull TextView tvShareCopyGlobal,
                                   TextView tvShareQq, @NonNull TextView tvShareWechat,
                                   @NonNull TextView tvShareWechatCircle, @NonNull TextView tvShareWhatsapp,
                                   @NonNull TextView tvShield, @NonNull TextView tvShowRandomCode,
                                   @NonNull TextView tvThirdDay, @NonNull TextView tvThirdDayNum,
                                   @NonNull TextView tvThirtyDay, @NonNull TextView tvThirtyDayNum,
                                   @NonNull TextView tvTitle, @NonNull View viewLine,
                                   @NonNull View viewLine1, @NonNull View viewLine2, @NonNull View viewLine3,
                                   @NonNull View viewLineCanSave, @NonNull View viewLineEffectiveTime,
                                   @NonNull View viewLineRandomCode, @NonNull View viewSpace) {
        // The body only assigns references. No view is read or changed, so building a binding has
        // no effect on the view tree or on any listener.
        this.rootView = rootView;
        this.cardOptions = cardOptions;
        this.cardRandomCode = cardRandomCode;
        this.constraintCanSave = constraintCanSave;
        this.constraintContent = constraintContent;
        this.constraintEffectiveTime = constraintEffectiveTime;
        this.constraintPrizes = constraintPrizes;
        this.constraintRandomCode = constraintRandomCode;
        // When called from bind, this argument is the same object as rootView, cast a second time,
        // so both fields alias one layout.
        this.constraintRoot = constraintRoot;
        this.fragmentLoading = fragmentLoading;
        this.ivArrowEffective = ivArrowEffective;
        this.ivBack = ivBack;
        this.ivCanSave = ivCanSave;
        this.ivForeverTick = ivForeverTick;
        this.ivFreshRandomCode = ivFreshRandomCode;
        this.ivQuestionEffective = ivQuestionEffective;
        this.ivRandomCode = ivRandomCode;
        this.ivSevenTick = ivSevenTick;
        this.ivShareBg = ivShareBg;
        this.ivShareCopy = ivShareCopy;
        this.ivShareGlobal = ivShareGlobal;
        this.ivThirdTick = ivThirdTick;
        this.ivThirtyTick = ivThirtyTick;
        this.llForever = llForever;
        // The assignment order here does not follow the field declaration order. Each argument
        // reaches its field by name, so reordering these lines changes nothing.
        this.llRandomCode = llRandomCode;
        this.llReport = llReport;
        this.llReportGlobal = llReportGlobal;
        this.llReportLayout = llReportLayout;
        this.llSevenDay = llSevenDay;
        // llShareCopy and the other LinearLayout parameters without @NonNull are stored as given.
        // A null would be kept as is, since only bind tests for null.
        this.llShareCopy = llShareCopy;
        this.llShareCopyGlobal = llShareCopyGlobal;
        this.llShareOptions = llShareOptions;
        this.llShareQq = llShareQq;
        this.llShareTo = llShareTo;
        this.llShareToGlobal = llShareToGlobal;
        this.llShareWechat = llShareWechat;
        this.llShareWechatCircle = llShareWechatCircle;
        this.llShareWhatsapp = llShareWhatsapp;
        this.llShieldGlobal = llShieldGlobal;
        this.llThirdDay = llThirdDay;
        this.llThirtyDay = llThirtyDay;
        this.llValidity = llValidity;
        // The three switch assignments copy the references bind found. The switches' own state is
        // neither read nor reset here.
        this.switchCanSave = switchCanSave;
        this.switchPrizes = switchPrizes;
        this.switchRandomCode = switchRandomCode;
        this.tvCanSave = tvCanSave;
        this.tvEffectiveTime = tvEffectiveTime;
        this.tvEffectiveValue = tvEffectiveValue;
        this.tvForever = tvForever;
        this.tvPrizes = tvPrizes;
        this.tvPrizesAgree = tvPrizesAgree;
        this.tvPrizesDetail = tvPrizesDetail;
        this.tvRandomCode = tvRandomCode;
        this.tvReport = tvReport;
        this.tvReportGlobal = tvReportGlobal;
        this.tvSevenDay = tvSevenDay;
        this.tvSevenDayNum = tvSevenDayNum;
        this.tvShareCopy = tvShareCopy;
        this.tvShareCopyGlobal = tvShareCopyGlobal;
        this.tvShareQq = tvShareQq;
        this.tvShareWechat = tvShareWechat;
        this.tvShareWechatCircle = tvShareWechatCircle;
        this.tvShareWhatsapp = tvShareWhatsapp;
        this.tvShield = tvShield;
        this.tvShowRandomCode = tvShowRandomCode;
        this.tvThirdDay = tvThirdDay;
        this.tvThirdDayNum = tvThirdDayNum;
        this.tvThirtyDay = tvThirtyDay;
        this.tvThirtyDayNum = tvThirtyDayNum;
        // tvTitle and the divider views below are stored last. The fields are final, so these
        // references cannot be swapped for other views after construction.
        this.tvTitle = tvTitle;
        this.viewLine = viewLine;
        this.viewLine1 = viewLine1;
        this.viewLine2 = viewLine2;
        this.viewLine3 = viewLine3;
        this.viewLineCanSave = viewLineCanSave;
        this.viewLineEffectiveTime = viewLineEffectiveTime;
        this.viewLineRandomCode = viewLineRandomCode;
        this.viewSpace = viewSpace;
    }

    /**
     * Returns the view handed to bind. For a binding made by inflate, that is the newly inflated
     * dialog_share_file root, which is already in parent only when attachToParent was true.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout with attachToRoot false and attaches it afterwards. When attachToRoot is
     * true, LayoutInflater returns the parent instead of the inflated root. Attaching separately
     * means bind always receives the layout's own root, which it must cast to ConstraintLayout.
     */
    @NonNull
    public static ShareFileDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // Passing parent here, even without attaching, lets the inflater build layout params for
        // the root from parent. With a null parent, the root's layout attributes from the XML get
        // no parent to create params from.
        View root = inflater.inflate(R.layout.dialog_share_file, parent, false);
        // When attachToParent is true, parent is dereferenced below. A caller that asks for
        // attachment must therefore pass a non-null parent, despite the @Nullable annotation.
        if (attachToParent) {
            // addView without an index places the root after parent's existing children. It uses
            // the layout params the inflater built from parent.
            parent.addView(root);
        }
        // bind runs after any attachment. If a required id is missing, the exception is thrown
        // while the inflated root is already a child of parent.
        return bind(root);
    }

    /**
     * Each id is resolved with findViewById on rootView, which checks rootView itself and then its
     * descendants. rootView must be a ConstraintLayout, since it is cast before the constructor
     * call. The result is either a fully filled binding or an exception, never a partial binding.
     */
    @NonNull
    public static ShareFileDialogBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be reported by its resource name.
        int id;
        // Every failed lookup leaves this labeled block with break. Its only normal exit is the
        // return at its end, so code after the block runs only when id holds the id that was not
        // found.
        missingId:
        {
            // If card_options is absent, id is set to R.id.card_options and the lookup yields
            // null. The break then skips every later lookup, so only this first missing id is
            // reported, even when others are absent too.
            id = R.id.card_options;
            // findViewById is generic, and its result is cast to CardView by this assignment. If
            // the id exists on a view of another class, this line throws ClassCastException rather
            // than taking the null path.
            CardView cardOptions = rootView.findViewById(R.id.card_options);
            if (cardOptions == null) {
                break missingId;
            }

            id = R.id.card_random_code;
            CardView cardRandomCode = rootView.findViewById(R.id.card_random_code);
            if (cardRandomCode == null) {
                break missingId;
            }

            id = R.id.constraint_can_save;
            ConstraintLayout constraintCanSave = rootView.findViewById(R.id.constraint_can_save);
            if (constraintCanSave == null) {
                break missingId;
            }

            // constraint_content is looked up fourth, matching its place in the constructor's
            // parameters rather than its place among the fields.
            id = R.id.constraint_content;
            ConstraintLayout constraintContent = rootView.findViewById(R.id.constraint_content);
            if (constraintContent == null) {
                break missingId;
            }

            id = R.id.constraint_effective_time;
            ConstraintLayout constraintEffectiveTime = rootView.findViewById(R.id.constraint_effective_time);
            if (constraintEffectiveTime == null) {
                break missingId;
            }

            id = R.id.constraint_prizes;
            ConstraintLayout constraintPrizes = rootView.findViewById(R.id.constraint_prizes);
            if (constraintPrizes == null) {
                break missingId;
            }

            id = R.id.constraint_random_code;
            ConstraintLayout constraintRandomCode = rootView.findViewById(R.id.constraint_random_code);
            if (constraintRandomCode == null) {
                break missingId;
            }

            // The root is cast directly, with no lookup and no id recorded. A root that is not a
            // ConstraintLayout throws ClassCastException here, once the seven lookups above have
            // passed, instead of the missing-view error.
            ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

            // The id spelling fragme_loading must match the layout exactly. A layout id with any
            // other spelling makes this lookup return null, and bind reports that id as missing.
            id = R.id.fragme_loading;
            FrameLayout fragmentLoading = rootView.findViewById(R.id.fragme_loading);
            if (fragmentLoading == null) {
                break missingId;
            }

            // Guideline is a ConstraintLayout helper view, so it is found under the root like any
            // other child. bind fails if the layout has no guideline with this id.
            id = R.id.guide_half_horizontal;
            Guideline guideHalfHorizontal = rootView.findViewById(R.id.guide_half_horizontal);
            if (guideHalfHorizontal == null) {
                break missingId;
            }

            id = R.id.iv_arrow_effective;
            AppCompatImageView ivArrowEffective = rootView.findViewById(R.id.iv_arrow_effective);
            if (ivArrowEffective == null) {
                break missingId;
            }

            // Lookups run in a fixed order, so when several ids are missing, reordering these
            // blocks changes which one the exception reports.
            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(R.id.iv_back);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_can_save;
            AppCompatImageView ivCanSave = rootView.findViewById(R.id.iv_can_save);
            if (ivCanSave == null) {
                break missingId;
            }

            id = R.id.iv_forever_tick;
            AppCompatImageView ivForeverTick = rootView.findViewById(R.id.iv_forever_tick);
            if (ivForeverTick == null) {
                break missingId;
            }

            id = R.id.iv_fresh_random_code;
            AppCompatImageView ivFreshRandomCode = rootView.findViewById(R.id.iv_fresh_random_code);
            if (ivFreshRandomCode == null) {
                break missingId;
            }

            id = R.id.iv_question_effective;
            AppCompatImageView ivQuestionEffective = rootView.findViewById(R.id.iv_question_effective);
            if (ivQuestionEffective == null) {
                break missingId;
            }

            id = R.id.iv_random_code;
            AppCompatImageView ivRandomCode = rootView.findViewById(R.id.iv_random_code);
            if (ivRandomCode == null) {
                break missingId;
            }

            // ivReport and ivReportGlobal are required by this check like every other id. Removing
            // either view from the layout makes bind throw, even though no field receives it.
            id = R.id.iv_report;
            AppCompatImageView ivReport = rootView.findViewById(R.id.iv_report);
            if (ivReport == null) {
                break missingId;
            }

            id = R.id.iv_report_global;
            AppCompatImageView ivReportGlobal = rootView.findViewById(R.id.iv_report_global);
            if (ivReportGlobal == null) {
                break missingId;
            }

            id = R.id.iv_seven_tick;
            AppCompatImageView ivSevenTick = rootView.findViewById(R.id.iv_seven_tick);
            if (ivSevenTick == null) {
                break missingId;
            }

            id = R.id.iv_share_bg;
            AppCompatImageView ivShareBg = rootView.findViewById(R.id.iv_share_bg);
            if (ivShareBg == null) {
                break missingId;
            }

            id = R.id.iv_share_copy;
            AppCompatImageView ivShareCopy = rootView.findViewById(R.id.iv_share_copy);
            if (ivShareCopy == null) {
                break missingId;
            }

            id = R.id.iv_share_global;
            AppCompatImageView ivShareGlobal = rootView.findViewById(R.id.iv_share_global);
            if (ivShareGlobal == null) {
                break missingId;
            }

            // The four share icons from iv_share_qq through iv_share_whatsapp are each checked
            // separately. The first one absent from the layout ends the lookup sequence.
            id = R.id.iv_share_qq;
            AppCompatImageView ivShareQq = rootView.findViewById(R.id.iv_share_qq);
            if (ivShareQq == null) {
                break missingId;
            }

            id = R.id.iv_share_wechat;
            AppCompatImageView ivShareWechat = rootView.findViewById(R.id.iv_share_wechat);
            if (ivShareWechat == null) {
                break missingId;
            }

            id = R.id.iv_share_wechat_circle;
            AppCompatImageView ivShareWechatCircle = rootView.findViewById(R.id.iv_share_wechat_circle);
            if (ivShareWechatCircle == null) {
                break missingId;
            }

            id = R.id.iv_share_whatsapp;
            AppCompatImageView ivShareWhatsapp = rootView.findViewById(R.id.iv_share_whatsapp);
            if (ivShareWhatsapp == null) {
                break missingId;
            }

            id = R.id.iv_shield;
            AppCompatImageView ivShield = rootView.findViewById(R.id.iv_shield);
            if (ivShield == null) {
                break missingId;
            }

            id = R.id.iv_third_tick;
            AppCompatImageView ivThirdTick = rootView.findViewById(R.id.iv_third_tick);
            if (ivThirdTick == null) {
                break missingId;
            }

            id = R.id.iv_thirty_tick;
            AppCompatImageView ivThirtyTick = rootView.findViewById(R.id.iv_thirty_tick);
            if (ivThirtyTick == null) {
                break missingId;
            }

            // If the layout declares an id more than once, findViewById returns whichever match it
            // reaches first. This check proves only that at least one exists.
            id = R.id.ll_forever;
            LinearLayout llForever = rootView.findViewById(R.id.ll_forever);
            if (llForever == null) {
                break missingId;
            }

            id = R.id.ll_random_code;
            LinearLayout llRandomCode = rootView.findViewById(R.id.ll_random_code);
            if (llRandomCode == null) {
                break missingId;
            }

            id = R.id.ll_report;
            LinearLayout llReport = rootView.findViewById(R.id.ll_report);
            if (llReport == null) {
                break missingId;
            }

            id = R.id.ll_report_global;
            LinearLayout llReportGlobal = rootView.findViewById(R.id.ll_report_global);
            if (llReportGlobal == null) {
                break missingId;
            }

            id = R.id.ll_report_layout;
            LinearLayout llReportLayout = rootView.findViewById(R.id.ll_report_layout);
            if (llReportLayout == null) {
                break missingId;
            }

            // Resource ids are case-sensitive, so ll_seven_Day must keep its capital D both here
            // and in the layout.
            id = R.id.ll_seven_Day;
            LinearLayout llSevenDay = rootView.findViewById(R.id.ll_seven_Day);
            if (llSevenDay == null) {
                break missingId;
            }

            id = R.id.ll_share_copy;
            LinearLayout llShareCopy = rootView.findViewById(R.id.ll_share_copy);
            if (llShareCopy == null) {
                break missingId;
            }

            id = R.id.ll_share_copy_global;
            LinearLayout llShareCopyGlobal = rootView.findViewById(R.id.ll_share_copy_global);
            if (llShareCopyGlobal == null) {
                break missingId;
            }

            id = R.id.ll_share_options;
            LinearLayout llShareOptions = rootView.findViewById(R.id.ll_share_options);
            if (llShareOptions == null) {
                break missingId;
            }

            id = R.id.ll_share_qq;
            LinearLayout llShareQq = rootView.findViewById(R.id.ll_share_qq);
            if (llShareQq == null) {
                break missingId;
            }

            id = R.id.ll_share_to;
            LinearLayout llShareTo = rootView.findViewById(R.id.ll_share_to);
            if (llShareTo == null) {
                break missingId;
            }

            id = R.id.ll_share_to_global;
            LinearLayout llShareToGlobal = rootView.findViewById(R.id.ll_share_to_global);
            if (llShareToGlobal == null) {
                break missingId;
            }

            id = R.id.ll_share_wechat;
            LinearLayout llShareWechat = rootView.findViewById(R.id.ll_share_wechat);
            if (llShareWechat == null) {
                break missingId;
            }

            id = R.id.ll_share_wechat_circle;
            LinearLayout llShareWechatCircle = rootView.findViewById(R.id.ll_share_wechat_circle);
            if (llShareWechatCircle == null) {
                break missingId;
            }

            id = R.id.ll_share_whatsapp;
            LinearLayout llShareWhatsapp = rootView.findViewById(R.id.ll_share_whatsapp);
            if (llShareWhatsapp == null) {
                break missingId;
            }

            id = R.id.ll_shield_global;
            LinearLayout llShieldGlobal = rootView.findViewById(R.id.ll_shield_global);
            if (llShieldGlobal == null) {
                break missingId;
            }

            id = R.id.ll_third_day;
            LinearLayout llThirdDay = rootView.findViewById(R.id.ll_third_day);
            if (llThirdDay == null) {
                break missingId;
            }

            id = R.id.ll_thirty_day;
            LinearLayout llThirtyDay = rootView.findViewById(R.id.ll_thirty_day);
            if (llThirtyDay == null) {
                break missingId;
            }

            id = R.id.ll_validity;
            LinearLayout llValidity = rootView.findViewById(R.id.ll_validity);
            if (llValidity == null) {
                break missingId;
            }

            // The switch lookups infer SlideSwitchPro from the assignment. A view of another class
            // under switch_can_save, switch_prizes or switch_random_code throws ClassCastException
            // here.
            id = R.id.switch_can_save;
            SlideSwitchPro switchCanSave = rootView.findViewById(R.id.switch_can_save);
            if (switchCanSave == null) {
                break missingId;
            }

            id = R.id.switch_prizes;
            SlideSwitchPro switchPrizes = rootView.findViewById(R.id.switch_prizes);
            if (switchPrizes == null) {
                break missingId;
            }

            id = R.id.switch_random_code;
            SlideSwitchPro switchRandomCode = rootView.findViewById(R.id.switch_random_code);
            if (switchRandomCode == null) {
                break missingId;
            }

            // The TextView lookups follow the same pattern. Because a subclass passes the implicit
            // cast, a layout view whose class extends TextView also satisfies these lines.
            id = R.id.tv_can_save;
            TextView tvCanSave = rootView.findViewById(R.id.tv_can_save);
            if (tvCanSave == null) {
                break missingId;
            }

            id = R.id.tv_effective_time;
            TextView tvEffectiveTime = rootView.findViewById(R.id.tv_effective_time);
            if (tvEffectiveTime == null) {
                break missingId;
            }

            id = R.id.tv_effective_value;
            TextView tvEffectiveValue = rootView.findViewById(R.id.tv_effective_value);
            if (tvEffectiveValue == null) {
                break missingId;
            }

            id = R.id.tv_forever;
            TextView tvForever = rootView.findViewById(R.id.tv_forever);
            if (tvForever == null) {
                break missingId;
            }

            id = R.id.tv_prizes;
            TextView tvPrizes = rootView.findViewById(R.id.tv_prizes);
            if (tvPrizes == null) {
                break missingId;
            }

            id = R.id.tv_prizes_agree;
            TextView tvPrizesAgree = rootView.findViewById(R.id.tv_prizes_agree);
            if (tvPrizesAgree == null) {
                break missingId;
            }

            id = R.id.tv_prizes_detail;
            TextView tvPrizesDetail = rootView.findViewById(R.id.tv_prizes_detail);
            if (tvPrizesDetail == null) {
                break missingId;
            }

            id = R.id.tv_random_code;
            TextView tvRandomCode = rootView.findViewById(R.id.tv_random_code);
            if (tvRandomCode == null) {
                break missingId;
            }

            id = R.id.tv_report;
            TextView tvReport = rootView.findViewById(R.id.tv_report);
            if (tvReport == null) {
                break missingId;
            }

            id = R.id.tv_report_global;
            TextView tvReportGlobal = rootView.findViewById(R.id.tv_report_global);
            if (tvReportGlobal == null) {
                break missingId;
            }

            // tv_seven_day and tv_seven_day_num are separate ids. Each must be present on its own,
            // and finding one says nothing about the other.
            id = R.id.tv_seven_day;
            TextView tvSevenDay = rootView.findViewById(R.id.tv_seven_day);
            if (tvSevenDay == null) {
                break missingId;
            }

            id = R.id.tv_seven_day_num;
            TextView tvSevenDayNum = rootView.findViewById(R.id.tv_seven_day_num);
            if (tvSevenDayNum == null) {
                break missingId;
            }

            id = R.id.tv_share_copy;
            TextView tvShareCopy = rootView.findViewById(R.id.tv_share_copy);
            if (tvShareCopy == null) {
                break missingId;
            }

            id = R.id.tv_share_copy_global;
            TextView tvShareCopyGlobal = rootView.findViewById(R.id.tv_share_copy_global);
            if (tvShareCopyGlobal == null) {
                break missingId;
            }

            id = R.id.tv_share_qq;
            TextView tvShareQq = rootView.findViewById(R.id.tv_share_qq);
            if (tvShareQq == null) {
                break missingId;
            }

            id = R.id.tv_share_wechat;
            TextView tvShareWechat = rootView.findViewById(R.id.tv_share_wechat);
            if (tvShareWechat == null) {
                break missingId;
            }

            id = R.id.tv_share_wechat_circle;
            TextView tvShareWechatCircle = rootView.findViewById(R.id.tv_share_wechat_circle);
            if (tvShareWechatCircle == null) {
                break missingId;
            }

            id = R.id.tv_share_whatsapp;
            TextView tvShareWhatsapp = rootView.findViewById(R.id.tv_share_whatsapp);
            if (tvShareWhatsapp == null) {
                break missingId;
            }

            id = R.id.tv_shield;
            TextView tvShield = rootView.findViewById(R.id.tv_shield);
            if (tvShield == null) {
                break missingId;
            }

            id = R.id.tv_show_random_code;
            TextView tvShowRandomCode = rootView.findViewById(R.id.tv_show_random_code);
            if (tvShowRandomCode == null) {
                break missingId;
            }

            id = R.id.tv_third_day;
            TextView tvThirdDay = rootView.findViewById(R.id.tv_third_day);
            if (tvThirdDay == null) {
                break missingId;
            }

            id = R.id.tv_third_day_num;
            TextView tvThirdDayNum = rootView.findViewById(R.id.tv_third_day_num);
            if (tvThirdDayNum == null) {
                break missingId;
            }

            id = R.id.tv_thirty_day;
            TextView tvThirtyDay = rootView.findViewById(R.id.tv_thirty_day);
            if (tvThirtyDay == null) {
                break missingId;
            }

            id = R.id.tv_thirty_day_num;
            TextView tvThirtyDayNum = rootView.findViewById(R.id.tv_thirty_day_num);
            if (tvThirtyDayNum == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(R.id.tv_title);
            if (tvTitle == null) {
                break missingId;
            }

            // The View lookups accept any view class, so these ids can only fail by being absent,
            // never by a cast.
            id = R.id.view_line;
            View viewLine = rootView.findViewById(R.id.view_line);
            if (viewLine == null) {
                break missingId;
            }

            id = R.id.view_line1;
            View viewLine1 = rootView.findViewById(R.id.view_line1);
            if (viewLine1 == null) {
                break missingId;
            }

            id = R.id.view_line2;
            View viewLine2 = rootView.findViewById(R.id.view_line2);
            if (viewLine2 == null) {
                break missingId;
            }

            id = R.id.view_line3;
            View viewLine3 = rootView.findViewById(R.id.view_line3);
            if (viewLine3 == null) {
                break missingId;
            }

            id = R.id.view_line_can_save;
            View viewLineCanSave = rootView.findViewById(R.id.view_line_can_save);
            if (viewLineCanSave == null) {
                break missingId;
            }

            id = R.id.view_line_effective_time;
            View viewLineEffectiveTime = rootView.findViewById(R.id.view_line_effective_time);
            if (viewLineEffectiveTime == null) {
                break missingId;
            }

            id = R.id.view_line_random_code;
            View viewLineRandomCode = rootView.findViewById(R.id.view_line_random_code);
            if (viewLineRandomCode == null) {
                break missingId;
            }

            // This is the last lookup. Reaching the return below means every id above was found.
            id = R.id.view_space;
            View viewSpace = rootView.findViewById(R.id.view_space);
            if (viewSpace == null) {
                break missingId;
            }

            // rootView is cast again for the first argument. constraintRoot, cast earlier from the
            // same object, becomes a second reference to it. The arguments are positional and must
            // follow the constructor's parameter order exactly.
            return new ShareFileDialogBinding((ConstraintLayout) rootView, cardOptions, cardRandomCode,
                    constraintCanSave, constraintContent, constraintEffectiveTime, constraintPrizes,
                    constraintRandomCode, constraintRoot, fragmentLoading, guideHalfHorizontal,
                    ivArrowEffective, ivBack, ivCanSave, ivForeverTick, ivFreshRandomCode,
                    ivQuestionEffective, ivRandomCode, ivReport, ivReportGlobal, ivSevenTick,
                    ivShareBg, ivShareCopy, ivShareGlobal, ivShareQq, ivShareWechat,
                    ivShareWechatCircle, ivShareWhatsapp, ivShield, ivThirdTick, ivThirtyTick,
                    llForever, llRandomCode, llReport, llReportGlobal, llReportLayout, llSevenDay,
                    llShareCopy, llShareCopyGlobal, llShareOptions, llShareQq, llShareTo, llShareToGlobal,
                    llShareWechat, llShareWechatCircle, llShareWhatsapp, llShieldGlobal, llThirdDay,
                    llThirtyDay, llValidity, switchCanSave, switchPrizes, switchRandomCode,
                    tvCanSave, tvEffectiveTime, tvEffectiveValue, tvForever, tvPrizes, tvPrizesAgree,
                    tvPrizesDetail, tvRandomCode, tvReport, tvReportGlobal, tvSevenDay, tvSevenDayNum,
                    tvShareCopy, tvShareCopyGlobal, tvShareQq, tvShareWechat, tvShareWechatCircle,
                    tvShareWhatsapp, tvShield, tvShowRandomCode, tvThirdDay, tvThirdDayNum, tvThirtyDay,
                    tvThirtyDayNum, tvTitle, viewLine, viewLine1, viewLine2, viewLine3, viewLineCanSave,
                    viewLineEffectiveTime, viewLineRandomCode, viewSpace);
        }
        // getResourceName turns the integer in id into its full name, of the form
        // package:id/entry. For example, a missing view_space yields a message ending in
        // :id/view_space.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is thrown rather than returned, so callers never receive a binding with
        // unfilled fields. The concatenated name identifies the missing view from the message
        // alone.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
