/*
 * Gives typed access to the views of the dialog_template_credit layout. The layout has three
 * parallel groups keyed alipay, credit and wepay, each with a constraint_pay_for_ row, a
 * CustomCheckBox, a TextView and an icon. inflate creates the layout, can add it to a parent, and
 * passes its root to bind. bind checks 33 IDs in a fixed order, casts the root to
 * ConstraintLayout, and builds the binding through one 35-argument constructor. The first null
 * lookup ends the chain with a NullPointerException naming that ID. Fields are final, and getRoot
 * returns the cast root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmasterg.R;

public final class TemplateCreditDialogBinding {
    /**
     * This is the layout root cast in bind. The same object is also passed to the constructor as
     * rootLayout.
     */
    public final ConstraintLayout rootView;
    /**
     * Bound from card_credit_activity, the first ID checked. If it is missing, the error names it
     * and no other lookup runs.
     */
    public final CardView creditActivityCard;
    /**
     * Bound from checkbox_alipay. The three checkboxes are independent views, and this class does
     * nothing to link their checked states.
     */
    public final CustomCheckBox alipayCheckBox;
    /**
     * A CustomCheckBox bound from checkbox_credit, the same type as the two checkboxes beside it.
     */
    public final CustomCheckBox creditCheckBox;
    /**
     * Bound from checkbox_wepay, which is looked up right after checkbox_credit.
     */
    public final CustomCheckBox wepayCheckBox;
    /**
     * Bound from constraint_pay_for_alipay. It and the two rows below are looked up in alipay,
     * credit, wepay order.
     */
    public final ConstraintLayout payForAlipayLayout;
    public final ConstraintLayout payForCreditLayout;
    public final ConstraintLayout payForWepayLayout;
    /**
     * Bound from iv_close. It is the only one of the six AppCompatImageView lookups in bind that
     * is kept in a field.
     */
    public final AppCompatImageView closeIcon;
    /**
     * lineAlipay and lineWepay come from line_alipay and line_wepay. Both are typed as plain View,
     * so any view class may sit at those IDs.
     */
    public final View lineAlipay;
    public final View lineWepay;
    /**
     * Bound from tv_activity, the first TextView that bind checks.
     */
    public final TextView activityText;
    public final TextView alipayText;
    /**
     * Bound from tv_arrow_pay. The icon at iv_arrow_pay must also exist for bind to succeed,
     * though it has no field.
     */
    public final TextView arrowPayText;
    /**
     * Bound from tv_buy.
     */
    public final TextView buyText;
    public final TextView creditText;
    /**
     * Bound from tv_desc. tvDesc1 and tvDesc2 come from tv_desc1 and tv_desc2 and are separate
     * views, all three looked up one after another.
     */
    public final TextView descText;
    public final TextView tvDesc1;
    public final TextView tvDesc2;
    /**
     * Bound from tv_need_pay.
     */
    public final TextView tvNeedPay;
    /**
     * Bound from tv_over_credit.
     */
    public final TextView overCreditText;
    /**
     * Bound from tv_pay_type.
     */
    public final TextView tvPayType;
    /**
     * Bound from tv_template_price. tvTemplateYuan, declared next, comes from tv_template_yuan.
     */
    public final TextView templatePriceText;
    public final TextView tvTemplateYuan;
    /**
     * Bound from tv_wepay, the last ID bind checks. If every earlier view exists and this one is
     * missing, the error names tv_wepay.
     */
    public final TextView wepayText;

    /**
     * The parameters follow the order of the lookups in bind, with rootView placed first and
     * rootLayout at the point of the root cast. Many parameters share a type, such as the fourteen
     * TextViews at the end. Two swapped arguments still compile and silently bind the wrong view
     * to a field.
     */
    public TemplateCreditDialogBinding(ConstraintLayout rootView, CardView creditActivityCard,
            CustomCheckBox alipayCheckBox, CustomCheckBox creditCheckBox, CustomCheckBox wepayCheckBox,
            ConstraintLayout constraintContent, ConstraintLayout payForAlipayLayout,
            ConstraintLayout payForCreditLayout, ConstraintLayout payForWepayLayout,
            ConstraintLayout rootLayout, FrameLayout loadingLayout, AppCompatImageView alipayIcon,
            AppCompatImageView arrowPayIcon, AppCompatImageView closeIcon, AppCompatImageView creditIcon,
            AppCompatImageView shareBgImage, AppCompatImageView wepayIcon, View lineAlipay, View lineWepay,
            LinearLayout linearPrice, LinearLayout descLayout, TextView activityText, TextView alipayText,
            TextView arrowPayText, TextView buyText, TextView creditText, TextView descText, TextView tvDesc1,
            TextView tvDesc2, TextView tvNeedPay, TextView overCreditText, TextView tvPayType,
            TextView templatePriceText, TextView tvTemplateYuan, TextView wepayText) {
        this.rootView = rootView;
        this.creditActivityCard = creditActivityCard;
        this.alipayCheckBox = alipayCheckBox;
        this.creditCheckBox = creditCheckBox;
        this.wepayCheckBox = wepayCheckBox;
        this.payForAlipayLayout = payForAlipayLayout;
        this.payForCreditLayout = payForCreditLayout;
        this.payForWepayLayout = payForWepayLayout;
        this.closeIcon = closeIcon;
        this.lineAlipay = lineAlipay;
        this.lineWepay = lineWepay;
        this.activityText = activityText;
        this.alipayText = alipayText;
        this.arrowPayText = arrowPayText;
        this.buyText = buyText;
        this.creditText = creditText;
        this.descText = descText;
        this.tvDesc1 = tvDesc1;
        this.tvDesc2 = tvDesc2;
        this.tvNeedPay = tvNeedPay;
        this.overCreditText = overCreditText;
        this.tvPayType = tvPayType;
        this.templatePriceText = templatePriceText;
        this.tvTemplateYuan = tvTemplateYuan;
        this.wepayText = wepayText;
    }

    /**
     * Besides the views held in fields, bind requires constraint_content, fragme_loading,
     * iv_alipay, iv_arrow_pay, iv_credit, iv_share_bg, iv_wepay, linear_price and ll_desc. A
     * layout lacking any of these makes bind throw. Renaming an ID in the layout means changing
     * the matching R.id reference here as well.
     */
    public static TemplateCreditDialogBinding bind(View rootView) {
        // id is reassigned before each lookup and read only on failure. For example, if
        // tv_need_pay is missing, the 27 lookups before it succeeded and id equals
        // R.id.tv_need_pay. The message then ends in id/tv_need_pay, and tv_over_credit and later
        // IDs are never checked.
        int id = R.id.card_credit_activity;
        CardView creditActivityCard = rootView.findViewById(id);
        if (creditActivityCard != null) {
            id = R.id.checkbox_alipay;
            // findViewById is generic, so its result is cast to CustomCheckBox on assignment. A
            // view of another class at checkbox_alipay throws ClassCastException here and not the
            // missing-view error.
            CustomCheckBox alipayCheckBox = rootView.findViewById(id);
            if (alipayCheckBox != null) {
                id = R.id.checkbox_credit;
                // The ID is checkbox_credit, while the field is named creditCheckBox.
                CustomCheckBox creditCheckBox = rootView.findViewById(id);
                if (creditCheckBox != null) {
                    id = R.id.checkbox_wepay;
                    CustomCheckBox wepayCheckBox = rootView.findViewById(id);
                    if (wepayCheckBox != null) {
                        id = R.id.constraint_content;
                        // constraint_content has no field, but a missing view here still ends the
                        // chain.
                        ConstraintLayout constraintContent = rootView.findViewById(id);
                        if (constraintContent != null) {
                            id = R.id.constraint_pay_for_alipay;
                            ConstraintLayout payForAlipayLayout = rootView.findViewById(id);
                            if (payForAlipayLayout != null) {
                                id = R.id.constraint_pay_for_credit;
                                ConstraintLayout payForCreditLayout = rootView.findViewById(id);
                                if (payForCreditLayout != null) {
                                    id = R.id.constraint_pay_for_wepay;
                                    ConstraintLayout payForWepayLayout = rootView.findViewById(id);
                                    if (payForWepayLayout != null) {
                                        // This is an unchecked cast that runs only after the first
                                        // eight lookups succeed. A missing earlier view is
                                        // therefore reported before a wrong root type, which
                                        // throws ClassCastException here.
                                        ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                                        // The R.id name is fragme_loading, so the layout must use
                                        // that exact spelling for the lookup to find the
                                        // FrameLayout.
                                        id = R.id.fragme_loading;
                                        FrameLayout loadingLayout = rootView.findViewById(id);
                                        if (loadingLayout != null) {
                                            // The six icon lookups run in the order iv_alipay,
                                            // iv_arrow_pay, iv_close, iv_credit, iv_share_bg,
                                            // iv_wepay. Each view must be an AppCompatImageView,
                                            // or the assignment throws ClassCastException.
                                            id = R.id.iv_alipay;
                                            AppCompatImageView alipayIcon = rootView.findViewById(id);
                                            if (alipayIcon != null) {
                                                id = R.id.iv_arrow_pay;
                                                AppCompatImageView arrowPayIcon = rootView.findViewById(id);
                                                if (arrowPayIcon != null) {
                                                    id = R.id.iv_close;
                                                    AppCompatImageView closeIcon = rootView.findViewById(id);
                                                    if (closeIcon != null) {
                                                        id = R.id.iv_credit;
                                                        AppCompatImageView creditIcon = rootView.findViewById(id);
                                                        if (creditIcon != null) {
                                                            id = R.id.iv_share_bg;
                                                            AppCompatImageView shareBgImage = rootView.findViewById(id);
                                                            if (shareBgImage != null) {
                                                                id = R.id.iv_wepay;
                                                                AppCompatImageView wepayIcon = rootView.findViewById(id);
                                                                if (wepayIcon != null) {
                                                                    id = R.id.line_alipay;
                                                                    View lineAlipay = rootView.findViewById(id);
                                                                    if (lineAlipay != null) {
                                                                        id = R.id.line_wepay;
                                                                        View lineWepay = rootView.findViewById(id);
                                                                        if (lineWepay != null) {
                                                                            id = R.id.linear_price;
                                                                            // linear_price and ll_desc must hold LinearLayouts.
                                                                            // Another container class at either ID fails the
                                                                            // assignment with ClassCastException.
                                                                            LinearLayout linearPrice = rootView.findViewById(id);
                                                                            if (linearPrice != null) {
                                                                                id = R.id.ll_desc;
                                                                                LinearLayout descLayout = rootView.findViewById(id);
                                                                                if (descLayout != null) {
                                                                                    id = R.id.tv_activity;
                                                                                    // The TextView lookups run from here to the end,
                                                                                    // with tv_activity first and tv_wepay last.
                                                                                    TextView activityText = rootView.findViewById(id);
                                                                                    if (activityText != null) {
                                                                                        id = R.id.tv_alipay;
                                                                                        TextView alipayText = rootView.findViewById(id);
                                                                                        if (alipayText != null) {
                                                                                            id = R.id.tv_arrow_pay;
                                                                                            TextView arrowPayText = rootView.findViewById(id);
                                                                                            if (arrowPayText != null) {
                                                                                                id = R.id.tv_buy;
                                                                                                TextView buyText = rootView.findViewById(id);
                                                                                                if (buyText != null) {
                                                                                                    id = R.id.tv_credit;
                                                                                                    TextView creditText = rootView.findViewById(id);
                                                                                                    if (creditText != null) {
                                                                                                        id = R.id.tv_desc;
                                                                                                        TextView descText = rootView.findViewById(id);
                                                                                                        if (descText != null) {
                                                                                                            id = R.id.tv_desc1;
                                                                                                            TextView tvDesc1 = rootView.findViewById(id);
                                                                                                            if (tvDesc1 != null) {
                                                                                                                id = R.id.tv_desc2;
                                                                                                                TextView tvDesc2 = rootView.findViewById(id);
                                                                                                                if (tvDesc2 != null) {
                                                                                                                    id = R.id.tv_need_pay;
                                                                                                                    TextView tvNeedPay = rootView.findViewById(id);
                                                                                                                    if (tvNeedPay != null) {
                                                                                                                        id = R.id.tv_over_credit;
                                                                                                                        TextView overCreditText = rootView.findViewById(id);
                                                                                                                        if (overCreditText != null) {
                                                                                                                            id = R.id.tv_pay_type;
                                                                                                                            TextView tvPayType = rootView.findViewById(id);
                                                                                                                            if (tvPayType != null) {
                                                                                                                                id = R.id.tv_template_price;
                                                                                                                                TextView templatePriceText = rootView.findViewById(id);
                                                                                                                                if (templatePriceText != null) {
                                                                                                                                    id = R.id.tv_template_yuan;
                                                                                                                                    TextView tvTemplateYuan = rootView.findViewById(id);
                                                                                                                                    if (tvTemplateYuan != null) {
                                                                                                                                        id = R.id.tv_wepay;
                                                                                                                                        TextView wepayText = rootView.findViewById(id);
                                                                                                                                        if (wepayText != null) {
                                                                                                                                            // rootLayout is passed twice, as rootView and again
                                                                                                                                            // as the later rootLayout parameter. That is why the
                                                                                                                                            // 35 arguments match 33 lookups plus the root twice.
                                                                                                                                            return new TemplateCreditDialogBinding(rootLayout,
                                                                                                                                                    creditActivityCard,
                                                                                                                                                    alipayCheckBox,
                                                                                                                                                    creditCheckBox,
                                                                                                                                                    wepayCheckBox,
                                                                                                                                                    constraintContent,
                                                                                                                                                    payForAlipayLayout,
                                                                                                                                                    payForCreditLayout,
                                                                                                                                                    payForWepayLayout,
                                                                                                                                                    rootLayout,
                                                                                                                                                    loadingLayout,
                                                                                                                                                    alipayIcon,
                                                                                                                                                    arrowPayIcon,
                                                                                                                                                    closeIcon,
                                                                                                                                                    creditIcon,
                                                                                                                                                    shareBgImage,
                                                                                                                                                    wepayIcon,
                                                                                                                                                    lineAlipay,
                                                                                                                                                    lineWepay,
                                                                                                                                                    linearPrice,
                                                                                                                                                    descLayout,
                                                                                                                                                    activityText,
                                                                                                                                                    alipayText,
                                                                                                                                                    arrowPayText,
                                                                                                                                                    buyText,
                                                                                                                                                    creditText,
                                                                                                                                                    descText,
                                                                                                                                                    tvDesc1,
                                                                                                                                                    tvDesc2,
                                                                                                                                                    tvNeedPay,
                                                                                                                                                    overCreditText,
                                                                                                                                                    tvPayType,
                                                                                                                                                    templatePriceText,
                                                                                                                                                    tvTemplateYuan,
                                                                                                                                                    wepayText);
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
        // Reached only when a lookup returned null, because the single return sits inside the
        // innermost branch. getResourceName maps the numeric ID to its package:type/entry name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so inflate passes it on to its caller unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * There is no single-argument overload here, so callers always supply parent and
     * attachToParent. parent may be null only when attachToParent is false.
     */
    public static TemplateCreditDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root, which bind must receive. A
        // non-null parent still supplies layout params for that root.
        View root = inflater.inflate(R.layout.dialog_template_credit, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so a failing bind leaves it already attached to
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the layout root cast in bind. When attachToParent was false, this is the view the
     * caller must place in a container.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
