/*
 * Binds the receive-coupon dialog layout, whose root is a ConstraintLayout. bind requires fourteen
 * child IDs: a background image, an inner container, five guidelines, two icons and five text
 * views. It checks them in that order and throws with the first missing ID. The fields expose the
 * root, the close and coupon-type icons and the five text views, so callers set the coupon texts
 * and click handlers through them. inflate creates the layout, attaches it only on request and
 * returns the result of bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melnoro.mindmasterg.R;

public final class ReceiveCouponDialogBinding {
    public final ConstraintLayout rootView;

    public final ConstraintLayout rootLayout;

    public final AppCompatImageView closeButton;

    public final AppCompatImageView couponTypeIcon;

    public final TextView effectiveText;

    public final TextView couponTypeText;

    public final TextView descText;

    public final TextView receiveButton;

    public final TextView tvReceiveState;

    /**
     * Positional constructor with many parameters of the same type. The first and fourth
     * ConstraintLayouts are the root, the second and third image views become closeButton and
     * couponTypeIcon, and the five TextViews map in order to the five tv fields. Swapped arguments
     * compile but bind the wrong views.
     */
    public ReceiveCouponDialogBinding(ConstraintLayout constraintLayout,
                                      AppCompatImageView appCompatImageView,
                                      ConstraintLayout constraintLayout2,
                                      ConstraintLayout constraintLayout3,
                                      Guideline guideline,
                                      Guideline guideline2,
                                      Guideline guideline3,
                                      Guideline guideline4,
                                      Guideline guideline5,
                                      AppCompatImageView appCompatImageView2,
                                      AppCompatImageView appCompatImageView3,
                                      TextView textView,
                                      TextView textView2,
                                      TextView textView3,
                                      TextView textView4,
                                      TextView textView5) {
        this.rootView = constraintLayout;
        this.rootLayout = constraintLayout3;
        this.closeButton = appCompatImageView2;
        this.couponTypeIcon = appCompatImageView3;
        // The five text views arrive in the order bind looks them up: effective, type, desc,
        // receive-now and state. For example, textView4 is tv_receive_now, so receiveButton holds
        // the receive-now text view.
        this.effectiveText = textView;
        this.couponTypeText = textView2;
        this.descText = textView3;
        this.receiveButton = textView4;
        this.tvReceiveState = textView5;
    }

    public static ReceiveCouponDialogBinding bind(View view) {
        // i tracks the lookup in progress. If card_bg is present but constraint_member_bg is not,
        // i already holds constraint_member_bg when the nested ifs fall through, and the message
        // names it.
        int i = R.id.card_bg;
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.card_bg);
        if (appCompatImageView != null) {
            i = R.id.constraint_member_bg;
            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraint_member_bg);
            if (constraintLayout != null) {
                // The root cast happens only after card_bg and constraint_member_bg are found. An
                // unexpected root type is therefore reported as ClassCastException only when those
                // two exist.
                ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                i = R.id.guide_coupon_left;
                // Each guideline must be present and must be a ConstraintLayout Guideline.
                // Removing one from the layout makes bind throw with that guideline's ID.
                Guideline guideline = (Guideline) view.findViewById(R.id.guide_coupon_left);
                if (guideline != null) {
                    i = R.id.guide_coupon_right;
                    Guideline guideline2 = (Guideline) view.findViewById(R.id.guide_coupon_right);
                    if (guideline2 != null) {
                        i = R.id.guide_coupon_top;
                        Guideline guideline3 = (Guideline) view.findViewById(R.id.guide_coupon_top);
                        if (guideline3 != null) {
                            i = R.id.guide_receive_title;
                            Guideline guideline4 = (Guideline) view.findViewById(R.id.guide_receive_title);
                            if (guideline4 != null) {
                                i = R.id.guide_receive_top;
                                Guideline guideline5 = (Guideline) view.findViewById(R.id.guide_receive_top);
                                if (guideline5 != null) {
                                    i = R.id.iv_close;
                                    // iv_close becomes closeButton and iv_coupon_type becomes
                                    // couponTypeIcon, through the tenth and eleventh constructor
                                    // arguments.
                                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) view.findViewById(R.id.iv_close);
                                    if (appCompatImageView2 != null) {
                                        i = R.id.iv_coupon_type;
                                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) view.findViewById(R.id.iv_coupon_type);
                                        if (appCompatImageView3 != null) {
                                            i = R.id.tv_receive_coupon_effective;
                                            TextView textView = (TextView) view.findViewById(R.id.tv_receive_coupon_effective);
                                            if (textView != null) {
                                                i = R.id.tv_receive_coupon_type;
                                                TextView textView2 = (TextView) view.findViewById(R.id.tv_receive_coupon_type);
                                                if (textView2 != null) {
                                                    i = R.id.tv_receive_desc;
                                                    TextView textView3 = (TextView) view.findViewById(R.id.tv_receive_desc);
                                                    if (textView3 != null) {
                                                        i = R.id.tv_receive_now;
                                                        TextView textView4 = (TextView) view.findViewById(R.id.tv_receive_now);
                                                        if (textView4 != null) {
                                                            i = R.id.tv_receive_state;
                                                            TextView textView5 = (TextView) view.findViewById(R.id.tv_receive_state);
                                                            if (textView5 != null) {
                                                                // Argument order follows the constructor: the root
                                                                // first, then card_bg, the inner container, the root
                                                                // again, the five guidelines in lookup order, the
                                                                // two icons and the five text views.
                                                                return new ReceiveCouponDialogBinding(constraintLayout2, appCompatImageView, constraintLayout, constraintLayout2, guideline, guideline2, guideline3, guideline4, guideline5, appCompatImageView2, appCompatImageView3, textView, textView2, textView3, textView4, textView5);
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

        // Reached only when a lookup returned null. getResourceName turns the int ID in i into the
        // name shown in the message.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * A true attachToParent needs a non-null parent, since addView is called on it directly.
     */
    public static ReceiveCouponDialogBinding inflate(LayoutInflater inflater,
                                                     ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the dialog root itself, which bind casts to
        // ConstraintLayout, while the parent still supplies layout params.
        View root = inflater.inflate(R.layout.dialog_receive_coupon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the dialog's root ConstraintLayout, the same object as rootLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
