/*
 * Shows a checkout screen for one membership plan and drives payment through either WeChat Pay or
 * Alipay. onCreate reads the plan type, title and price from static fields of WebShowActivity,
 * builds the labels and asks PayPresenter for a discount; the presenter answers through the
 * PayCallback methods, of which only onDiscountLoaded and onOrderCreated act. Tapping pay creates
 * an order, and onOrderCreated hands it to the WeChat API or to an Alipay PayTask on a worker
 * thread, whose result returns through PayHandler. Success on the Alipay path is handled in
 * PayHandler, on the WeChat path in onResume via the static UserSession.paySuccess flag, and both
 * end in finishWithResult(1).
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.melnoro.mindmaster.view.app_view.other.WebShowActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;

import shared.core.model.pay.BalanceEvent;
import shared.core.model.pay.CouponEvent;
import shared.core.model.pay.CouponUsedEvent;
import shared.core.model.pay.DiscountResponse;
import shared.core.model.pay.InvoiceEvent;
import shared.core.model.pay.LoginEvent;
import shared.core.model.pay.MemberInfoEvent;
import shared.core.model.pay.PayOrderResponse;
import shared.core.model.pay.PayStatusEvent;
import shared.core.model.pay.PriceEvent;
import shared.core.model.pay.ProductEvent;
import shared.core.model.pay.RenewEvent;
import shared.core.model.pay.VipStateEvent;
import shared.core.feature.mvp.pay.PayCallback;
import shared.core.feature.mvp.pay.PayPresenter;
import shared.core.feature.mvp.pay.PayPresenterImpl;
import app.thread.TaskExecutor;
import app.ui.dialog.PasswordDialog;
import account.password.ui.UserSession;
import app.login.session.UsageTracker;
import app.member.api.RecognizeLimitUpdater;
import common.app.logic.manager.app.AnalyticsHelper;
import app.analytics3.AppController;
import app.util.PrefsUtils;
import shared.mind.util.ValidateUtils;
import app.share.ShareCredentials;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayAdActivity extends EDBaseActivity implements PayCallback {
    public ImageView backButton;
    public TextView tipText;
    public TextView discountText;

    public String subscriptionTip;

    public View aliPayView;
    public View wechatPayView;
    /**
     * 0 selects WeChat and 1 selects Alipay; it starts at 0 to match the WeChat checkmark shown in
     * onCreate and is only changed through selectPayType.
     */
    public int payType;
    public ImageView wechatCheck;
    public ImageView aliCheck;
    public TextView payButton;
    public ImageView tipIcon;

    public String wechatPayLabel;
    public String aliPayLabel;

    /**
     * Amount text used in both button labels and parsed as a float by sendSubscriptionStat; it
     * starts from WebShowActivity.typeExtra and is replaced by the discounted price once
     * onDiscountLoaded succeeds.
     */
    public String price;

    public PayPresenter payPresenter;

    // 订阅类型
    public int memberType = 1;
    // 订阅标题
    public String memberTitle = "";
    /**
     * Receives the Alipay result from the worker thread; onDestroy clears it to null, which the
     * worker checks before sending.
     */
    public PayHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);

        // Plan data comes from static fields of WebShowActivity, not from intent extras, so those
        // fields must already hold this plan when the activity starts.
        memberType = ValidateUtils.toInt(WebShowActivity.typeName);
        memberTitle = WebShowActivity.typeValue;
        price = WebShowActivity.typeExtra;
        subscriptionTip = getString(R.string.tip_will_subscription) + memberTitle;

        wechatPayLabel = getString(R.string.tip_pay_with_wechat) + price + getString(R.string.tip_yuan);
        aliPayLabel = getString(R.string.tip_pay_with_ali) + price + getString(R.string.tip_yuan);

        discountText = findViewById(R.id.tv_show_discount);
        backButton = findViewById(R.id.iv_pay_back);
        tipText = findViewById(R.id.tip_pay);
        payButton = findViewById(R.id.tv_to_pay);
        wechatPayView = findViewById(R.id.view_wechat_pay);
        aliPayView = findViewById(R.id.view_ali_pay);
        wechatCheck = findViewById(R.id.iv_check_wechat_pay);
        aliCheck = findViewById(R.id.iv_check_ali_pay);
        tipIcon = findViewById(R.id.iv_pay_tip);
        tipIcon.setColorFilter(getResources().getColor(R.color.fill_color_cccccc));

        wechatCheck.setVisibility(View.VISIBLE);
        aliCheck.setVisibility(View.GONE);

        payButton.setText(wechatPayLabel);
        tipText.setText(subscriptionTip);

        backButton.setOnClickListener(v -> {
            finishWithResult(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        wechatPayView.setOnClickListener(v -> {
            selectPayType(0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        aliPayView.setOnClickListener(v -> {
            selectPayType(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        payButton.setOnClickListener(v -> {
            // Every exit path records the click with SensorsDataAutoTrackHelper, so each tap is
            // tracked exactly once.
            if (!canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            String uid = AnalyticsHelper.getUid(AppController.getAppContext());
            int channel = UsageTracker.getInstance().getChannelCode();
            // The visible checkmark decides the payment string passed to createOrder;
            // selectPayType keeps exactly one checkmark visible for types 0 and 1.
            if (wechatCheck.getVisibility() == View.VISIBLE) {
                payPresenter.createOrder(UserSession.getInstance().getUserId(),
                        getString(R.string.wxpay_str),
                        memberType,
                        0,
                        uid,
                        false,
                        channel
                );
            } else if (aliCheck.getVisibility() == View.VISIBLE) {
                payPresenter.createOrder(UserSession.getInstance().getUserId(),
                        getString(R.string.alipay_str),
                        memberType,
                        0,
                        uid,
                        false,
                        channel
                );
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The discount request fires as soon as the presenter exists, and its answer arrives in
        // onDiscountLoaded.
        payPresenter = new PayPresenterImpl(this);
        payPresenter.getDiscount(UserSession.getInstance().getUserId(),
                memberType
        );

        // Created on the UI thread in onCreate, so handleMessage runs on the main looper, where
        // showTip and finish are allowed.
        handler = new PayHandler(this);
    }

    @Override
    public void onDiscountLoaded(DiscountResponse discountResponse) {
        // Posted to the UI thread because the views are touched, whichever thread delivers the
        // callback.
        runOnUiThread(() -> {
            if (discountResponse.isSuccess()) {
                discountText.setText(discountResponse.getDiscountText());
                price = String.valueOf(discountResponse.getPrice());
                // Re-applies the current type so both labels are rebuilt with the new price; for
                // example, a discounted price of 18 turns the WeChat button label into the WeChat
                // prefix plus "18" plus the yuan suffix.
                selectPayType(payType);
            } else {
                discountText.setText(getString(R.string.tip_none));
            }
        });
    }

    @Override
    public void onInvoiceUpdate(InvoiceEvent event) {
    }

    @Override
    public void onRenewNotice(RenewEvent event) {

    }

    @Override
    public void onProductLoaded(ProductEvent event) {

    }

    @Override
    public void onPriceChanged(PriceEvent event) {

    }

    @Override
    public void onCouponUsed(CouponUsedEvent event) {

    }

    @Override
    public void onCouponChanged(CouponEvent event) {

    }

    @Override
    public void onOrderCreated(PayOrderResponse payOrderResponse) {
        if (payOrderResponse.isSuccess()) {
            // The order id is stored in the shared session before payment starts, so it is already
            // set when the WeChat result is handled elsewhere.
            UserSession.getInstance().setOrderId(payOrderResponse.getOrderId());

            // The response's pay type is compared with the same string resources that the click
            // handler passed to createOrder; a value matching neither does nothing.
            if (payOrderResponse.getPayType().equals(getString(R.string.wxpay_str))) {
                final PayReq request = new PayReq();

                request.appId = ShareCredentials.getWechatAppId();
                request.partnerId = payOrderResponse.getPartnerId();
                request.prepayId = payOrderResponse.getPrepayId();
                request.nonceStr = payOrderResponse.getNonceStr();
                request.timeStamp = payOrderResponse.getTimeStamp();
                request.packageValue = payOrderResponse.getPackageValue();
                request.sign = payOrderResponse.getSign();

                AppController.getWxApi().sendReq(request);
            } else if (payOrderResponse.getPayType().equals(getString(R.string.alipay_str))) {
                // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a
                // TaskExecutor thread and posts its result map as message 4.
                TaskExecutor.execute(() -> {
                    PayTask aliPay = new PayTask(PayAdActivity.this);
                    Map<String, String> result = aliPay.payV2(payOrderResponse.getOrderInfo(), true);

                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = result;
                    // Read into a local so the null check and the send use one reference, even if
                    // onDestroy clears the field in between.
                    Handler currentHandler = handler;
                    if (null != currentHandler) {
                        currentHandler.sendMessage(msg);
                    }
                });
            }
        } else {
            runOnUiThread(() -> {
                if (!TextUtils.isEmpty(payOrderResponse.getMessage())) {
                    // A server message is shown in a dialog whose confirm button closes the screen
                    // with result 0; with no message only a short failure tip is shown and the
                    // screen stays open.
                    PasswordDialog tipDialog = PasswordDialog.newInstance(0);
                    tipDialog.setContent(ValidateUtils.formatMessage(payOrderResponse.getMessage()));
                    tipDialog.setConfirmText(getString(R.string.confirm));
                    tipDialog.setConfirmListener(() -> {
                        finishWithResult(0);
                    });
                    tipDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
                } else {
                    showTip(getString(R.string.pay_failed));
                }
            });
        }
    }

    @Override
    public void onVipStateChanged(VipStateEvent event) {
    }

    @Override
    public void onOrderStatus(PayStatusEvent event) {
    }

    @Override
    public void onMemberInfoUpdate(MemberInfoEvent event) {
    }

    @Override
    public void onBalanceChanged(BalanceEvent event) {
    }

    @Override
    public void onLoginChanged(LoginEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != handler) {
            // Drops any pending Alipay result so handleMessage does not act on a finished
            // activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is read and reset here, so a success is handled once even if onResume runs
        // again.
        if (UserSession.paySuccess) {
            // 图片识别次数恢复
            UserSession.paySuccess = false;
            PrefsUtils.putDefaultValue(this, "pdf_recog_limit", -1);
            PrefsUtils.putDefaultValue(this, "ocr_recog_limit", -1);

            sendSubscriptionStat();
            UserSession.getInstance().markInfoStale();
            finishWithResult(1);
        }
    }

    public final void sendSubscriptionStat() {
        // Any state other than a visible Alipay checkmark is reported as WeChat.
        String payMethod = aliCheck.getVisibility() == View.VISIBLE
                ? getString(R.string.alipay_str)
                : getString(R.string.tip_wechat_pay);

        AnalyticsHelper.trackOrder(
                "subscription",
                memberTitle,
                "",
                1,
                payMethod,
                getString(R.string.tip_yuan),
                true,
                Float.valueOf(price)
        );
    }

    public final void finishWithResult(int state) {
        // Only state 1 sets WebShowActivity.resumeFlag to true; any other value sets it to false
        // before finishing.
        WebShowActivity.resumeFlag = state == 1;
        finish();
    }

    /**
     * Labels are rebuilt from the current price on each call rather than kept from onCreate, which
     * is what lets a new discount price show up.
     */
    public void selectPayType(int type) {
        this.payType = type;
        wechatCheck.setVisibility(this.payType == 0 ? View.VISIBLE : View.GONE);
        aliCheck.setVisibility(this.payType == 1 ? View.VISIBLE : View.GONE);
        wechatPayLabel = getString(R.string.tip_pay_with_wechat) + price + getString(R.string.tip_yuan);
        aliPayLabel = getString(R.string.tip_pay_with_ali) + price + getString(R.string.tip_yuan);
        payButton.setText(this.payType == 0 ? wechatPayLabel : aliPayLabel);
    }

    // 异步处理子线程
    public static class PayHandler extends Handler {
        /**
         * Holding the activity weakly lets it be collected while a message is still queued;
         * handleMessage drops the message if it is gone.
         */
        public final WeakReference<PayAdActivity> activityRef;

        public PayHandler(PayAdActivity payActivity) {
            activityRef = new WeakReference<>(payActivity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            PayAdActivity payActivity = activityRef.get();
            if (null == payActivity) return;

            if (msg.what == 4) {
                // Message 4 always carries the map returned by payV2, which is why the unchecked
                // cast is accepted.
                Map<String, String> result = (Map<String, String>) msg.obj;
                PayResult payResult = new PayResult(result);
                payResult.getResult();

                // Only the status "9000" is treated as success; a missing status, for example from
                // a null map, takes the failure branch.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    payActivity.sendSubscriptionStat();
                    activityRef.get().showTip(activityRef.get().getString(R.string.pay_success));
                    // 图片识别次数恢复
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "pdf_recog_limit", -1);
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "ocr_recog_limit", -1);

                    UserSession.getInstance().markInfoStale();
                    new RecognizeLimitUpdater().fetchRecognizeLimit(UserSession.getInstance().getUserId());
                    // Finishes with result 1 even though onResume is not involved on this path.
                    payActivity.finishWithResult(1);
                } else {
                    activityRef.get().showTip(activityRef.get().getString(R.string.pay_failed));
                }
            }
        }
    }

    // 交易结果处理类
    public static class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        public PayResult(Map<String, String> rawResult) {
            // A null map leaves all three fields null.
            if (rawResult == null)
                return;

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    this.resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    this.result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    this.memo = rawResult.get(key);
                }
            }
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @NonNull
        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }
    }
}
