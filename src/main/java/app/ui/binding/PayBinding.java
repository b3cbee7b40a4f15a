/*
 * Wraps the views of the activity_pay layout, whose root is a LinearLayout, in one object of typed
 * final fields. inflate turns the resource into views, optionally adds them to a parent, and hands
 * the root to bind. bind looks up twenty-three child IDs in sequence and either builds the
 * instance or throws, naming the first ID not found. The one-argument inflate covers the case with
 * no parent, and getRoot exposes the root for callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PayBinding {
    /**
     * The inflated root, cast from the view handed to bind; getRoot returns it.
     */
    public final LinearLayout rootView;

    /**
     * Filled from the plain View found under view_ali_pay, not from the ConstraintLayout found
     * under cl_alipay.
     */
    public final View aliPayRow;

    public final AppCompatImageView backIcon;

    public final AppCompatImageView checkAliPay;

    public final AppCompatImageView checkWechatPay;

    public final View line1;

    public final View line2;

    public final View line3;

    /**
     * Looked up under iv_view_line4 but typed and kept as a plain View, so only View methods are
     * available without a cast.
     */
    public final View lineView4;

    public final TextView showDiscount;

    public final AppCompatImageView tipIcon;

    public final TextView toPayButton;

    /**
     * Filled from the plain View found under view_wechat_pay, not from the ConstraintLayout found
     * under cl_wxpay.
     */
    public final View wechatPayRow;

    public final TextView alipayLabel;

    public final TextView tipPay;

    public final TextView titleText;

    public final TextView wechatLabel;

    public final TextView wechatTip;

    /**
     * The twenty-four arguments are positional and grouped by type: six AppCompatImageView, seven
     * TextView and six View. A swap within one group in bind's call still compiles and binds the
     * wrong view. The order here also differs from the field order, so check each assignment when
     * editing.
     */
    public PayBinding(LinearLayout rootView, ConstraintLayout alipayRow, ConstraintLayout wechatRow,
            FrameLayout titleFrame, AppCompatImageView checkAliPay,
            AppCompatImageView checkWechatPay, AppCompatImageView aliPayIcon,
            AppCompatImageView backIcon, AppCompatImageView tipIcon,
            AppCompatImageView wechatPayIcon, View lineView4, LinearLayout couponContainer,
            TextView tipPay, TextView alipayLabel, TextView titleText, TextView wechatLabel,
            TextView wechatTip, TextView showDiscount, TextView toPayButton, View aliPayRow,
            View line1, View line2, View line3, View wechatPayRow) {
        this.rootView = rootView;
        this.checkAliPay = checkAliPay;
        this.checkWechatPay = checkWechatPay;
        this.backIcon = backIcon;
        this.tipIcon = tipIcon;
        this.lineView4 = lineView4;
        this.tipPay = tipPay;
        this.alipayLabel = alipayLabel;
        this.titleText = titleText;
        this.wechatLabel = wechatLabel;
        this.wechatTip = wechatTip;
        this.showDiscount = showDiscount;
        this.toPayButton = toPayButton;
        this.aliPayRow = aliPayRow;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.wechatPayRow = wechatPayRow;
    }

    public static PayBinding bind(View rootView) {
        // Keeps the ID of the latest lookup, so the thrown message names the first view found
        // missing.
        int id;
        id = R.id.cl_alipay;
        // findViewById searches the whole tree under rootView, including rootView itself.
        ConstraintLayout alipayRow = rootView.findViewById(id);
        if (alipayRow != null) {
            id = R.id.cl_wxpay;
            ConstraintLayout wechatRow = rootView.findViewById(id);
            if (wechatRow != null) {
                id = R.id.framelayout_title;
                FrameLayout titleFrame = rootView.findViewById(id);
                if (titleFrame != null) {
                    id = R.id.iv_check_ali_pay;
                    AppCompatImageView checkAliPay = rootView.findViewById(id);
                    if (checkAliPay != null) {
                        id = R.id.iv_check_wechat_pay;
                        AppCompatImageView checkWechatPay = rootView.findViewById(id);
                        if (checkWechatPay != null) {
                            id = R.id.iv_pay_alipay;
                            AppCompatImageView aliPayIcon = rootView.findViewById(id);
                            if (aliPayIcon != null) {
                                id = R.id.iv_pay_back;
                                AppCompatImageView backIcon = rootView.findViewById(id);
                                if (backIcon != null) {
                                    id = R.id.iv_pay_tip;
                                    AppCompatImageView tipIcon = rootView.findViewById(id);
                                    if (tipIcon != null) {
                                        id = R.id.iv_pay_wechat;
                                        AppCompatImageView wechatPayIcon = rootView.findViewById(id);
                                        if (wechatPayIcon != null) {
                                            id = R.id.iv_view_line4;
                                            // Looked up as a plain View even though its ID starts
                                            // with iv_, so the layout may use any view type there.
                                            View lineView4 = rootView.findViewById(id);
                                            if (lineView4 != null) {
                                                id = R.id.ll_coupon;
                                                // Required like every other child, so a layout
                                                // without ll_coupon fails binding at this step.
                                                LinearLayout couponContainer = rootView.findViewById(id);
                                                if (couponContainer != null) {
                                                    id = R.id.tip_pay;
                                                    TextView tipPay = rootView.findViewById(id);
                                                    if (tipPay != null) {
                                                        id = R.id.tv_pay_alipay;
                                                        TextView alipayLabel = rootView.findViewById(id);
                                                        if (alipayLabel != null) {
                                                            id = R.id.tv_pay_title;
                                                            TextView titleText = rootView.findViewById(id);
                                                            if (titleText != null) {
                                                                id = R.id.tv_pay_wechat;
                                                                TextView wechatLabel = rootView.findViewById(id);
                                                                if (wechatLabel != null) {
                                                                    id = R.id.tv_pay_wechat_tip;
                                                                    TextView wechatTip = rootView.findViewById(id);
                                                                    if (wechatTip != null) {
                                                                        id = R.id.tv_show_discount;
                                                                        TextView showDiscount = rootView.findViewById(id);
                                                                        if (showDiscount != null) {
                                                                            id = R.id.tv_to_pay;
                                                                            TextView toPayButton = rootView.findViewById(id);
                                                                            if (toPayButton != null) {
                                                                                id = R.id.view_ali_pay;
                                                                                View aliPayRow = rootView.findViewById(id);
                                                                                if (aliPayRow != null) {
                                                                                    id = R.id.view_line1;
                                                                                    View line1 = rootView.findViewById(id);
                                                                                    if (line1 != null) {
                                                                                        id = R.id.view_line2;
                                                                                        View line2 = rootView.findViewById(id);
                                                                                        if (line2 != null) {
                                                                                            id = R.id.view_line3;
                                                                                            View line3 = rootView.findViewById(id);
                                                                                            if (line3 != null) {
                                                                                                id = R.id.view_wechat_pay;
                                                                                                View wechatPayRow = rootView.findViewById(id);
                                                                                                if (wechatPayRow != null) {
                                                                                                    // Reached only after all twenty-three lookups are
                                                                                                    // non-null. The root is cast to LinearLayout only
                                                                                                    // here, so a root of another type throws
                                                                                                    // ClassCastException after every child has been
                                                                                                    // found.
                                                                                                    return new PayBinding((LinearLayout) rootView, alipayRow, wechatRow,
                                                                                                            titleFrame, checkAliPay, checkWechatPay,
                                                                                                            aliPayIcon, backIcon, tipIcon,
                                                                                                            wechatPayIcon, lineView4, couponContainer,
                                                                                                            tipPay, alipayLabel, titleText,
                                                                                                            wechatLabel, wechatTip, showDiscount,
                                                                                                            toPayButton, aliPayRow, line1,
                                                                                                            line2, line3, wechatPayRow);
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
        // Any failed check lands here with id unchanged since its lookup. For example, if
        // tv_show_discount is absent, the message names tv_show_discount and the six IDs after it
        // are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent and no attaching. With no parent, LayoutInflater has nothing to build
     * LayoutParams from, so the root's layout attributes are not turned into parameters.
     */
    public static PayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PayBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, so bind receives the layout root rather than the
        // parent.
        View root = inflater.inflate(R.layout.activity_pay, parent, false);
        // Through the one-argument overload this is false, so the null parent is never
        // dereferenced. A caller passing true must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
