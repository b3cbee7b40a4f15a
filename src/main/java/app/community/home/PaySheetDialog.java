/*
 * Bottom-sheet dialog that lets the user pay for a published item with credit balance, WeChat Pay
 * or Alipay, and then starts that payment. newInstance packs the EDPublish into the arguments,
 * onCreate reads it back, and onCreateView wires the clicks and three checkboxes that stay
 * mutually exclusive by index (0 credit, 1 WeChat, 2 Alipay). initData fetches the activity-scoped
 * OutlineViewModel, and initView then observes three of its result streams: balance, credit
 * payment and order creation, where order creation is what launches WeChat or Alipay. initView
 * dereferences payViewModel, so initData must run first. The dialogShown flag is set by show and
 * cleared on dismiss or when the sheet is hidden, so the dialog cannot be stacked.
 */
package app.community.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.common.ToastUtils;
import app.ui.binding.TemplateCreditDialogBinding;
import app.community.action.CreditRepo;
import app.community.action.CreditPayer;
import app.community.action.OrderCreator;
import app.community.comment.adapter.OutlineViewModel;
import app.util.TextUtil;
import app.share.ShareCredentials;
import app.analytics3.AppController;
import app.analytics3.CustomAbstractDialogFragment;
import app.executor.ThreadPools;
import account.password.ui.UserSession;

import java.util.Map;

public class PaySheetDialog extends CustomAbstractDialogFragment implements View.OnClickListener {

    /** 底部模板对话框 */
    public TemplateCreditDialogBinding binding;
    /** 模板数据 */
    public EDPublish publish;
    /** 用户可用余额 */
    public float creditBalance;
    /** 模板ViewModel */
    public OutlineViewModel payViewModel;

    // 创建模板付费对话框
    public static PaySheetDialog newInstance(EDPublish edPublish) {
        // The publish travels through the arguments bundle under "edPublish", the key onCreate
        // reads, so the fragment manager can restore it when it recreates the dialog.
        Bundle bundle = new Bundle();
        bundle.putParcelable("edPublish", edPublish);

        PaySheetDialog dialog = new PaySheetDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /** 底部对话框行为 */
    public BottomSheetBehavior<View> behavior;
    /**
     * Kept so that onStart, which runs each time the dialog returns to the foreground, can remove
     * the previous callback before adding a new one instead of stacking duplicates.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    /** 防重复标签 */
    public boolean dialogShown = false;

    @Override
    public void initView() {
        // Balance updates parse the surplus string into creditBalance, which the price checks
        // below compare against, and show it in the over-credit text.
        payViewModel.nodeExpander.results.observe(this, new Observer<CreditRepo.CreditResult>() {
            @Override
            public void onChanged(CreditRepo.CreditResult creditResult) {
                creditBalance = TextUtil.parseFloatSafe(creditResult.getSurplus());
                binding.overCreditText.setText(AppController.getLocalizedString(R.string.tip_over_credit, creditResult.getSurplus()));

                // No box checked means no choice has been made yet, so only the first balance
                // update picks a default and later updates keep the user's choice. For example,
                // price "12" with surplus "10" gives 12 > 10 and selects WeChat (index 1).
                if (!binding.creditCheckBox.isChecked() && !binding.wepayCheckBox.isChecked() && !binding.alipayCheckBox.isChecked()) {
                    // 第一次进入，默认选项设置，如果余额不够购买，则默认选中微信支付。如余额足够购买则默认选中余额支付

                    if (TextUtil.parseFloatSafe(publish.getPrice()) > creditBalance) {
                        updatePaymentUi(1);
                    } else {
                        updatePaymentUi(0);
                    }
                }
            }
        });

        // Result of a credit payment: success closes the dialog through onPaySuccess, and anything
        // else only shows a toast and leaves the dialog open.
        payViewModel.nodeCollapser.results.observe(this, new Observer<CreditPayer.PayResult>() {
            @Override
            public void onChanged(CreditPayer.PayResult payResult) {
                if (payResult.isSuccess()) {
                    onPaySuccess();
                } else {
                    ToastUtils.show(getString(R.string.pay_failed));
                }
            }
        });

        // The order id is matched against the same string resources that onClick passes to
        // saveNode, and the match picks the payment channel. A successful order matching neither
        // string does nothing.
        payViewModel.nodeMover.results.observe(this, new Observer<OrderCreator.OrderResult>() {
            @Override
            public void onChanged(OrderCreator.OrderResult orderResult) {
                if (orderResult.isSuccess()) {
                    if (orderResult.getOrderId().equals(getString(R.string.wxpay_str))) {
                        // Copies the order's fields into a WeChat PayReq and hands it to the
                        // WeChat API. This method does not wait for the outcome of the payment.
                        PayReq req = new PayReq();
                        req.appId = ShareCredentials.getWechatAppId();
                        req.partnerId = orderResult.getPartnerId();
                        req.prepayId = orderResult.getPrepayId();
                        req.nonceStr = orderResult.getNonceStr();
                        req.timeStamp = orderResult.getTimestamp();
                        req.packageValue = orderResult.getPackageValue();
                        req.sign = orderResult.getSign();
                        AppController.getWxApi().sendReq(req);
                    } else if (orderResult.getOrderId().equals(getString(R.string.alipay_str))) {
                        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a
                        // pool thread rather than the main thread.
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(requireActivity());
                                // The result's order number string is passed as the order info,
                                // and the returned map carries the status keys that PayResult
                                // picks out.
                                Map<String,String> result = alipay.payV2(orderResult.getOrderNo(),true);

                                PayResult payResult = new PayResult(result);
                                payResult.getResult();

                                String resultStatus = payResult.getResultStatus();
                                // TextUtils.equals treats a missing status (null) as unequal, so a
                                // map without "resultStatus" is reported as a failure.
                                if (TextUtils.equals(resultStatus, "9000")) {     // 9000 支付成功
                                    onPaySuccess();
                                } else {
                                    ToastUtils.show(getString(R.string.pay_failed));
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.show(getString(R.string.pay_failed));
                }
            }
        });
    }

    @Override
    public void initData() {
        // Scoped to the activity, so this dialog and anything else in that activity share the same
        // ViewModel instance and its LiveData.
        payViewModel = new ViewModelProvider(requireActivity()).get(OutlineViewModel.class);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        // publish stays null without arguments, but onCreateView reads its price right away, so
        // the dialog has to be built through newInstance.
        super.onCreate(savedInstanceState);
        // 获取参数
        publish = (getArguments() != null && getArguments().containsKey("edPublish")) ?
                getArguments().getParcelable("edPublish") : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned root view itself.
        binding = TemplateCreditDialogBinding.inflate(inflater, container, false);

        // 初始化UI事件
        binding.closeIcon.setOnClickListener(this);
        binding.payForCreditLayout.setOnClickListener(this);
        binding.payForWepayLayout.setOnClickListener(this);
        binding.payForAlipayLayout.setOnClickListener(this);
        binding.creditActivityCard.setOnClickListener(this);
        binding.buyText.setOnClickListener(this);
        binding.templatePriceText.setText(publish.getPrice());

        // Each checked listener unchecks the other two and makes the checked box unclickable, so a
        // tap cannot clear it and one option stays selected. Only the credit box also switches the
        // buy label between recharge and confirm.
        binding.creditCheckBox.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    binding.wepayCheckBox.setChecked(false, true, false);
                    binding.alipayCheckBox.setChecked(false, true, false);
                    binding.creditCheckBox.setCanClick(false);
                    binding.wepayCheckBox.setCanClick(true);
                    binding.alipayCheckBox.setCanClick(true);
                    if (TextUtil.parseFloatSafe(publish.getPrice()) > creditBalance) {
                        binding.buyText.setText(getString(R.string.tip_to_recharge));
                    } else {
                        binding.buyText.setText(getString(R.string.tip_determine_pay));
                    }
                }
            }
        });
        binding.wepayCheckBox.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    binding.creditCheckBox.setChecked(false, true, false);
                    binding.alipayCheckBox.setChecked(false, true, false);
                    binding.creditCheckBox.setCanClick(true);
                    binding.alipayCheckBox.setCanClick(true);
                    binding.wepayCheckBox.setCanClick(false);
                }
            }
        });
        binding.alipayCheckBox.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    binding.creditCheckBox.setChecked(false, true, false);
                    binding.wepayCheckBox.setChecked(false, true, false);
                    binding.creditCheckBox.setCanClick(true);
                    binding.wepayCheckBox.setCanClick(true);
                    binding.alipayCheckBox.setCanClick(false);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Clearing the flag lets a later show call display the dialog again.
        dialogShown = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed (reset) so the success path fires only once. The 100 ms post on
        // closeIcon runs onPaySuccess on the main thread after onResume has returned, rather than
        // dismissing in the middle of resuming.
        if (UserSession.initialized) {
            UserSession.initialized = false;
            binding.closeIcon.postDelayed(this::onPaySuccess, 100);
        } else {
            payViewModel.removeNode();
        }
    }


    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // 禁止多次弹出此Dialog
        if (!dialogShown) super.show(manager, tag);
        // Set even when the call is skipped. It is cleared only by onDismiss or by the sheet
        // reaching STATE_HIDDEN.
        dialogShown = true;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id. The three pay rows map to indexes 0, 1 and 2 of
        // updatePaymentUi, and buyText starts the payment for whichever box is checked.
        if (v.getId() == binding.closeIcon.getId()) { // 关闭
            dismiss();
        } else if (v.getId() == binding.creditActivityCard.getId()) {

        } else if (v.getId() == binding.payForCreditLayout.getId()) { // 使用余额支付
            updatePaymentUi(0);
        } else if (v.getId() == binding.payForWepayLayout.getId()) { // 使用微信支付
            updatePaymentUi(1);
        } else if (v.getId() == binding.payForAlipayLayout.getId()) { // 使用支付宝支付
            updatePaymentUi(2);
        } else if (v.getId() == binding.buyText.getId()) { // 确认支付
            if (binding.creditCheckBox.isChecked()) { // 余额购买
                // Example: price "12" with balance 10 shows the not-enough toast, and price "8"
                // calls collapseNode with the publish type.
                if (TextUtil.parseFloatSafe(publish.getPrice()) > creditBalance) {
                    ToastUtils.show(getString(R.string.tip_edraw_credit_not_enough));
                } else {
                    payViewModel.collapseNode(publish.getPublishType());
                }
            } else if (binding.wepayCheckBox.isChecked()) { // 微信支付
                // WeChat needs the app installed before an order is requested. The Alipay branch
                // below asks for its order directly.
                if (!AppController.getWxApi().isWXAppInstalled()) {
                    ToastUtils.show(getString(R.string.no_install_app));
                } else {
                    payViewModel.saveNode(publish.getPublishType(), getString(R.string.wxpay_str));
                }
            } else if (binding.alipayCheckBox.isChecked()) {
                payViewModel.saveNode(publish.getPublishType(), getString(R.string.alipay_str));
            }
        }
        // The tracking call runs for every click, including close.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onPaySuccess() {
        // postValue is used instead of setValue because this also runs on the pool thread of the
        // Alipay branch, and postValue may be called from any thread.
        payViewModel.errorLiveData.postValue(Boolean.TRUE);
        dismiss();
    }

    /**
     * 根据用户点击选择出对应操作
     * @param index 用户点击操作选项index：0积分支付 1微信支付 2支付宝支付
     */
    public final void updatePaymentUi(int index) {
        // Exactly one box is checked and made unclickable for an index from 0 to 2. Any other
        // index unchecks all three and leaves them all clickable.
        binding.creditCheckBox.setChecked(index == 0, true, false);
        binding.wepayCheckBox.setChecked(index == 1, true, false);
        binding.alipayCheckBox.setChecked(index == 2, true, false);

        binding.creditCheckBox.setCanClick(index != 0);
        binding.wepayCheckBox.setCanClick(index != 1);
        binding.alipayCheckBox.setCanClick(index != 2);

        // Only credit payment depends on the balance. Index 0 with price 12 and balance 10 shows
        // the recharge text, while indexes 1 and 2 always show the confirm text.
        if (index == 0 && TextUtil.parseFloatSafe(publish.getPrice()) > creditBalance) {
            binding.buyText.setText(getString(R.string.tip_to_recharge));
        } else {
            binding.buyText.setText(getString(R.string.tip_determine_pay));
        }
    }

    // A bottom-sheet theme without the material shape background, which would replace the transparent one onStart gives the sheet's container
    @Override
    public int getTheme() {
        return R.style.Theme_Design_Light_BottomSheetDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 窗口底部显示
        ViewGroup bottomSheetView = (ViewGroup) (binding.getRoot().getParent());
        if (bottomSheetView != null) {
            bottomSheetView.setBackgroundResource(android.R.color.transparent);
            behavior = BottomSheetBehavior.from(bottomSheetView);
            // The sheet container sits in a CoordinatorLayout, so its params can be cast and given
            // bottom gravity.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
            if (params != null) {
                params.gravity = Gravity.BOTTOM;
                bottomSheetView.setLayoutParams(params);
            }
        }
        if (behavior != null) {
            // Opens fully expanded, and with collapsing skipped a downward drag goes straight to
            // hidden.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            if (sheetCallback != null) {
                behavior.removeBottomSheetCallback(sheetCallback);
            }
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Dragging the sheet away hides it without going through onDismiss, so the
                    // show guard is cleared here as well.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dialogShown = false;
                    }
                }
            };
            behavior.addBottomSheetCallback(sheetCallback);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            // DialogFragment implements DialogInterface.OnDismissListener, so this routes the
            // dialog's dismiss back into onDismiss above.
            getDialog().setOnDismissListener(this);
            // 窗口透明
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置旧容器透明
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
    }

    // 支付数据解析
    public static class PayResult {
        /**
         * Fields stay null when the raw map is null or lacks the matching key. Keys other than the
         * three below are ignored.
         */
        public String resultStatus;
        public String result;
        public String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
        public String getResult() {
            return result;
        }
        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            // Renders all three fields, printing null for any that were absent.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }
    }
}
