/*
 * Holds direct references to the views of the member center payment layout so callers reach them
 * without repeated lookups. inflate builds the view tree from that layout, attaches it to a parent
 * if asked, and hands the root to bind. bind looks up each required child by id in a fixed order,
 * casts the root, and passes everything to the constructor. If any required view is absent, bind
 * throws instead of returning a partial object, so an instance from bind refers only to views it
 * found. Beyond these final references the class keeps no state.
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

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.edbase.common.ShadowConstraintLayout;
import com.melnoro.mindmasterg.R;

public final class PaymentBinding {
    /**
     * Same object as containerRoot, because bind casts the one root view for both; getRoot returns
     * this one.
     */
    @NonNull
    public final ShadowConstraintLayout rootView;

    @NonNull
    public final CustomCheckBox checkboxAlipay;

    @NonNull
    public final CustomCheckBox checkboxUnlockProtocol;

    @NonNull
    public final CustomCheckBox checkboxWepay;

    @NonNull
    public final ShadowConstraintLayout containerRoot;

    @NonNull
    public final LinearLayout llAlipay;

    @NonNull
    public final LinearLayout llPayTools;

    @NonNull
    public final LinearLayout llProtocol;

    @NonNull
    public final LinearLayout llWechatPay;

    @NonNull
    public final TextView tvAlipay;

    @NonNull
    public final TextView tvAutoRenewalProtocol;

    @NonNull
    public final TextView tvPay;

    @NonNull
    public final TextView tvPayDesc;

    @NonNull
    public final TextView tvPrivacyPolicy;

    @NonNull
    public final TextView tvTermsOfService;

    @NonNull
    public final TextView tvWepay;

    @NonNull
    public final View dividerBottom;

    /**
     * Receives ivAlipay, ivWepay and llProtocolRoot but stores none of them, so callers can reach
     * them only through the view tree; bind still requires all three to exist.
     */
    public PaymentBinding(@NonNull ShadowConstraintLayout rootView,
            @NonNull CustomCheckBox checkboxAlipay, @NonNull CustomCheckBox checkboxUnlockProtocol,
            @NonNull CustomCheckBox checkboxWepay, @NonNull ShadowConstraintLayout containerRoot,
            @NonNull AppCompatImageView ivAlipay, @NonNull AppCompatImageView ivWepay,
            @NonNull LinearLayout llAlipay, @NonNull LinearLayout llPayTools,
            @NonNull LinearLayout llProtocol, @NonNull LinearLayout llProtocolRoot,
            @NonNull LinearLayout llWechatPay, @NonNull TextView tvAlipay,
            @NonNull TextView tvAutoRenewalProtocol, @NonNull TextView tvPay,
            @NonNull TextView tvPayDesc, @NonNull TextView tvPrivacyPolicy,
            @NonNull TextView tvTermsOfService, @NonNull TextView tvWepay,
            @NonNull View dividerBottom) {
        this.rootView = rootView;
        this.checkboxAlipay = checkboxAlipay;
        this.checkboxUnlockProtocol = checkboxUnlockProtocol;
        this.checkboxWepay = checkboxWepay;
        this.containerRoot = containerRoot;
        this.llAlipay = llAlipay;
        this.llPayTools = llPayTools;
        this.llProtocol = llProtocol;
        this.llWechatPay = llWechatPay;
        this.tvAlipay = tvAlipay;
        this.tvAutoRenewalProtocol = tvAutoRenewalProtocol;
        this.tvPay = tvPay;
        this.tvPayDesc = tvPayDesc;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvTermsOfService = tvTermsOfService;
        this.tvWepay = tvWepay;
        this.dividerBottom = dividerBottom;
    }

    @NonNull
    public ShadowConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflated root is attached to nothing and gets no layout params
     * from a container.
     */
    @NonNull
    public static PaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here because with true LayoutInflater returns the parent
        // instead of the inflated view; a non-null parent only supplies layout params, and
        // attaching is done below with addView.
        View root = inflater.inflate(R.layout.layout_member_center_payment, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches rootView and all of its descendants. The checks run in the order
     * below, so when several views are missing only the first one is reported; with both tv_pay
     * and tv_wepay absent, the message names tv_pay.
     */
    @NonNull
    public static PaymentBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view; id then names it.
        int id;
        missingId: {
            id = R.id.checkbox_alipay;
            // findViewById infers its return type from the variable, so a view with this id but a
            // different class throws ClassCastException here rather than leaving the block.
            CustomCheckBox checkboxAlipay = rootView.findViewById(id);
            if (checkboxAlipay == null) {
                break missingId;
            }

            id = R.id.checkbox_unlock_protocol;
            CustomCheckBox checkboxUnlockProtocol = rootView.findViewById(id);
            if (checkboxUnlockProtocol == null) {
                break missingId;
            }

            id = R.id.checkbox_wepay;
            CustomCheckBox checkboxWepay = rootView.findViewById(id);
            if (checkboxWepay == null) {
                break missingId;
            }

            // No lookup is done for containerRoot: the root itself fills it. If the layout's root
            // is not a ShadowConstraintLayout, this cast throws ClassCastException before
            // iv_alipay or any later id is checked.
            ShadowConstraintLayout containerRoot = (ShadowConstraintLayout) rootView;

            id = R.id.iv_alipay;
            AppCompatImageView ivAlipay = rootView.findViewById(id);
            if (ivAlipay == null) {
                break missingId;
            }

            id = R.id.iv_wepay;
            AppCompatImageView ivWepay = rootView.findViewById(id);
            if (ivWepay == null) {
                break missingId;
            }

            id = R.id.ll_alipay;
            LinearLayout llAlipay = rootView.findViewById(id);
            if (llAlipay == null) {
                break missingId;
            }

            id = R.id.ll_pay_tools;
            LinearLayout llPayTools = rootView.findViewById(id);
            if (llPayTools == null) {
                break missingId;
            }

            id = R.id.ll_protocol;
            LinearLayout llProtocol = rootView.findViewById(id);
            if (llProtocol == null) {
                break missingId;
            }

            id = R.id.ll_protocol_root;
            LinearLayout llProtocolRoot = rootView.findViewById(id);
            if (llProtocolRoot == null) {
                break missingId;
            }

            id = R.id.ll_wechat_pay;
            LinearLayout llWechatPay = rootView.findViewById(id);
            if (llWechatPay == null) {
                break missingId;
            }

            id = R.id.tv_alipay;
            TextView tvAlipay = rootView.findViewById(id);
            if (tvAlipay == null) {
                break missingId;
            }

            id = R.id.tv_auto_renewal_protocol;
            TextView tvAutoRenewalProtocol = rootView.findViewById(id);
            if (tvAutoRenewalProtocol == null) {
                break missingId;
            }

            id = R.id.tv_pay;
            TextView tvPay = rootView.findViewById(id);
            if (tvPay == null) {
                break missingId;
            }

            id = R.id.tv_pay_desc;
            TextView tvPayDesc = rootView.findViewById(id);
            if (tvPayDesc == null) {
                break missingId;
            }

            id = R.id.tv_privacy_policy;
            TextView tvPrivacyPolicy = rootView.findViewById(id);
            if (tvPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.tv_terms_of_service;
            TextView tvTermsOfService = rootView.findViewById(id);
            if (tvTermsOfService == null) {
                break missingId;
            }

            id = R.id.tv_wepay;
            TextView tvWepay = rootView.findViewById(id);
            if (tvWepay == null) {
                break missingId;
            }

            id = R.id.v_divider_bottom;
            View dividerBottom = rootView.findViewById(id);
            if (dividerBottom == null) {
                break missingId;
            }

            // Reached only when every lookup found its view; each null check above leaves the
            // block and skips this return.
            return new PaymentBinding((ShadowConstraintLayout) rootView, checkboxAlipay,
                    checkboxUnlockProtocol, checkboxWepay, containerRoot, ivAlipay, ivWepay,
                    llAlipay, llPayTools, llProtocol, llProtocolRoot, llWechatPay, tvAlipay,
                    tvAutoRenewalProtocol, tvPay, tvPayDesc, tvPrivacyPolicy, tvTermsOfService,
                    tvWepay, dividerBottom);
        }
        // Runs only after a break, when id still holds the id that failed; getResourceName expands
        // it into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
