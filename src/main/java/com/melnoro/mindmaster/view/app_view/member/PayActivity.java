/*
 * Runs the payment screen for a membership purchase, where the user picks WeChat Pay or Alipay and
 * pays the price supplied by the launching intent, or the discounted price once it loads. onCreate
 * reads the intent extras, wires the views and asks the presenter for a discount, which comes back
 * through onDiscountLoaded. The pay button asks the presenter to create an order, and
 * onOrderCreated hands it to the WeChat SDK or runs Alipay's PayTask on a worker thread that posts
 * its result to PayHandler. WeChat success is picked up in onResume through the static
 * UserSession.paySuccess flag, while Alipay success is handled in PayHandler. Both success paths
 * write the recognition-limit preferences, refresh the subscription, post true on the
 * "bus_key_pay_success" bus and finish the activity.
 */
package com.melnoro.mindmaster.view.app_view.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.livedata.LiveDataBus;
import app.share.ShareCredentials;
import app.analytics.Analytics;
import app.login.session.UsageTracker;
import app.member.api.RecognizeLimitUpdater;
import app.member.api.SubscriptionFetcher;
import account.password.ui.UserSession;
import common.app.logic.manager.app.AnalyticsHelper;
import app.analytics3.AppController;
import shared.core.feature.mvp.pay.PayCallback;
import shared.core.feature.mvp.pay.PayPresenter;
import shared.core.feature.mvp.pay.PayPresenterImpl;
import app.thread.TaskExecutor;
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
import app.core.util.AppUtils;
import app.util.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayActivity extends EDBaseActivity implements PayCallback {

    /**
     * Stays 1 when there is no intent or no such extra; it is sent with both the discount request
     * and the order request.
     */
    public int memberTypeValue = 1;
    public String memberTitle = "";
    /**
     * Starts as the intent's price string and is replaced by the discount price; it is joined into
     * the button labels and later parsed as a float by sendSubscriptionStat.
     */
    public String price;
    /**
     * 0 selects WeChat and 1 selects Alipay; it stays 0 until selectPayType runs, so the reselect
     * in onDiscountLoaded keeps WeChat as the default.
     */
    public int payType;

    /**
     * The visibility of these two check icons is the selection state that the pay button and
     * sendSubscriptionStat actually read, not payType.
     */
    public ImageView wechatCheck;
    public ImageView aliCheck;
    public ImageView backButton;
    public TextView payButton;
    public TextView tipText;
    public TextView discountText;
    public ImageView tipIcon;

    public View wechatPayView;
    public View aliPayView;

    public String subscriptionTip;
    public String aliPayLabel;
    public String wechatPayLabel;
    public String payLabel;
    public String sensorPayLabel;
    /**
     * Created in onCreate and set to null in onDestroy, which is why the Alipay worker copies it
     * and checks it before sending.
     */
    public PayHandler handler;
    public PayPresenter payPresenter;
    public boolean isCommunity;
    /**
     * Holds only the placeholder "no coupon" entry added in onCreate.
     */
    public List<String> couponList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setStatusBarColor(ContextCompat.getColor(this, R.color.fill_color_ffffff), true);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra keys are resource strings, so the launching code has to use the same
            // resources for these values to arrive.
            memberTypeValue = intent.getIntExtra(getString(R.string.member_type), 1);
            price = intent.getStringExtra(getString(R.string.member_price));
            memberTitle = intent.getStringExtra(getString(R.string.member_title));
            payLabel = intent.getStringExtra("payLabel");
            sensorPayLabel = intent.getStringExtra("sensorPayLabel");
            isCommunity = intent.getBooleanExtra("is_community", false);
        }
        // If the title or price extra is missing, Java string concatenation puts the text null
        // into these labels.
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
        tipIcon.setColorFilter(ContextCompat.getColor(this, R.color.fill_color_cccccc));

        // WeChat starts selected, matching the default payType of 0.
        wechatCheck.setVisibility(View.VISIBLE);
        aliCheck.setVisibility(View.GONE);

        payButton.setText(wechatPayLabel);
        tipText.setText(subscriptionTip);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        wechatPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(0);
            }
        });

        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(1);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without creating an order when isNetworkAvailable reports no network.
                if (!isNetworkAvailable()) {
                    return;
                }
                // The login token and the channel code from UsageTracker are sent with the order.
                String token = AnalyticsHelper.getToken(AppController.getAppContext());
                int community = UsageTracker.getInstance().getChannelCode();
                // The selection is read from the check icons; if neither icon is visible, the
                // click does nothing.
                if (wechatCheck.getVisibility() == View.VISIBLE) {
                    // Only the WeChat path checks that the app is installed, and it shows a toast
                    // instead of creating an order when it is not.
                    if (!AppUtils.isAppInstalled(PayActivity.this, getString(R.string.wechat_pkg))) {
                        showToast(getString(R.string.no_install_app));
                        return;
                    }
                    // Order creation runs through the presenter, and its result arrives later in
                    // onOrderCreated.
                    payPresenter.createOrder(UserSession.getInstance().getUserId(), getString(R.string.wxpay_str), memberTypeValue, 0, token, isCommunity, community);
                } else if (aliCheck.getVisibility() == View.VISIBLE) {
                    payPresenter.createOrder(UserSession.getInstance().getUserId(), getString(R.string.alipay_str), memberTypeValue, 0, token, isCommunity, community);
                }
            }
        });

        // Click listeners cannot fire until onCreate has returned, so payPresenter is already set
        // by the time the pay button uses it.
        payPresenter = new PayPresenterImpl(this);
        // 获取优惠信息
        payPresenter.getDiscount(UserSession.getInstance().getUserId(), memberTypeValue);

        handler = new PayHandler(this);

        new ArrayList<>();
        couponList = new ArrayList<>();
        couponList.add(getString(R.string.tip_no_coupon));
    }

    @Override
    public void onDiscountLoaded(DiscountResponse discount) {
        // The view updates run inside runOnUiThread, so this works whichever thread the presenter
        // calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (discount.isSuccess()) {
                    String discountTitle = discount.getDiscountTitle();
                    discountText.setText(TextUtils.isEmpty(discountTitle) ? getString(R.string.tip_none) : discountTitle);
                    // For example, a discount price of 18.0 becomes "18.0", and
                    // selectPayType(payType) then rebuilds both labels with it while keeping the
                    // current selection.
                    price = String.valueOf(discount.getPrice());
                    selectPayType(payType);
                } else {
                    // On failure the price from the intent stays in effect.
                    discountText.setText(getString(R.string.tip_none));
                }
            }
        });
    }

    @Override
    public void onOrderCreated(PayOrderResponse response) {
        // The success branch runs on the callback's thread; only the failure branch moves to the
        // UI thread for its toasts.
        if (response.isSuccess()) {
            // The order id is kept in the shared session.
            UserSession.getInstance().setOrderId(response.getOrderId());
            // Dispatch compares the pay type echoed by the server with the same resource strings
            // passed to createOrder; any other value does nothing.
            if (response.getPayType().equals(getString(R.string.wxpay_str))) {
                PayReq request = new PayReq();
                // Every PayReq field except appId is copied from the server response, and appId
                // comes from ShareCredentials.
                request.appId = ShareCredentials.getWechatAppId();
                request.partnerId = response.getPartnerId();
                request.prepayId = response.getPrepayId();
                request.nonceStr = response.getNonceStr();
                request.timeStamp = response.getTimeStamp();
                request.packageValue = response.getPackageValue();
                request.sign = response.getSign();
                // The WeChat result does not come back here; onResume checks
                // UserSession.paySuccess when the screen returns.
                AppController.getWxApi().sendReq(request);
            } else if (response.getPayType().equals(getString(R.string.alipay_str))) {
                // payV2 blocks until Alipay finishes, so it runs on TaskExecutor, and the result
                // map is passed to PayHandler as a message with what set to 4.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(PayActivity.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(response.getOrderInfo(), true);
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = result;
                        // The local copy keeps onDestroy from nulling the field between the check
                        // and the send; if the activity is already destroyed, the result is
                        // dropped.
                        Handler payHandler = handler;
                        if (payHandler != null) {
                            payHandler.sendMessage(msg);
                        }
                    }
                });
            }

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The three known server messages map to localized toasts, any other non-empty
                    // message shows nothing, and an empty message shows the generic failure toast.
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        if ("discount not satisfy".equals(response.getMessage())) {
                            showToast(getString(R.string.tip_discount_not_satisfy));
                        } else if ("discount not exists".equals(response.getMessage())) {
                            showToast(getString(R.string.tip_discount_not_exists));
                        } else if ("only once".equals(response.getMessage())) {
                            showToast(getString(R.string.tip_pay_only_once));
                        }
                    } else {
                        showToast(getString(R.string.pay_failed));
                    }
                }
            });

        }
    }


    @Override
    public void onProductLoaded(ProductEvent event) {

    }


    @Override
    public void onBackPressed() {
        // 取消支付
        Analytics.trackEventNameOnly("S_Cancel_Pay");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Pending Alipay result messages are removed so the handler does not act after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so that a later resume does not repeat the success handling.
        if (UserSession.paySuccess) {
            UserSession.paySuccess = false;
            AnalyticsHelper.trackEvent(this, AnalyticsHelper.EVENT_PAY, payLabel);
            if (!TextUtils.isEmpty(sensorPayLabel))
                // 支付成功
                Analytics.trackEvent("S_Pay_Success", "S_Buy_Type", sensorPayLabel);
            // Writes -1 to both keys, the same values the Alipay path writes.
            PrefsUtils.putDefaultValue(PayActivity.this, "pdf_recog_limit", -1);
            PrefsUtils.putDefaultValue(PayActivity.this, "ocr_recog_limit", -1);
            sendSubscriptionStat();// 打点上报
            new SubscriptionFetcher().fetchSubscription(UserSession.getInstance().getUserId());
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_success", Boolean.class).post(true);
            if (payButton != null)
                payButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.pay_success));
                    }
                }, 100);
            finish();
        }
    }

    public final void sendSubscriptionStat() {
        // Reports Alipay when its check icon is visible and otherwise the WeChat label; the WeChat
        // name here comes from tip_wechat_pay rather than wxpay_str.
        String payMethodName = getString(aliCheck.getVisibility() == View.VISIBLE ? R.string.alipay_str : R.string.tip_wechat_pay);
        // price has to parse as a float at this point; for example "18.0" gives 18.0f.
        AnalyticsHelper.trackOrder("subscription", memberTitle, "", 1, payMethodName, getString(R.string.tip_yuan), true, Float.valueOf(price));
    }

    /**
     * Callers pass 0 or 1, and the two visibility blocks set the icons from payType independently
     * of each other.
     */
    public void selectPayType(int type) {
        payType = type;
        if (payType == 0) {
            wechatCheck.setVisibility(View.VISIBLE);
        } else {
            wechatCheck.setVisibility(View.GONE);
        }

        if (payType == 1) {
            aliCheck.setVisibility(View.VISIBLE);
        } else {
            aliCheck.setVisibility(View.GONE);
        }
        // The labels are rebuilt from the current price, so a loaded discount shows up on the
        // button.
        wechatPayLabel = getString(R.string.tip_pay_with_wechat) + price + getString(R.string.tip_yuan);
        aliPayLabel = getString(R.string.tip_pay_with_ali) + price + getString(R.string.tip_yuan);
        payButton.setText(payType == 0 ? wechatPayLabel : aliPayLabel);
    }

    /**
     * This and the other empty callbacks below satisfy PayCallback; this screen ignores those
     * events.
     */
    @Override
    public void onPriceChanged(PriceEvent priceEvent) {

    }

    @Override
    public void onCouponChanged(CouponEvent couponEvent) {

    }


    @Override
    public void onLoginChanged(LoginEvent loginEvent) {

    }

    @Override
    public void onVipStateChanged(VipStateEvent vipStateEvent) {

    }

    @Override
    public void onOrderStatus(PayStatusEvent payStatusEvent) {

    }

    @Override
    public void onCouponUsed(CouponUsedEvent couponUsedEvent) {

    }

    @Override
    public void onRenewNotice(RenewEvent renewEvent) {

    }

    @Override
    public void onBalanceChanged(BalanceEvent balanceEvent) {

    }

    @Override
    public void onMemberInfoUpdate(MemberInfoEvent memberInfoEvent) {

    }

    @Override
    public void onInvoiceUpdate(InvoiceEvent invoiceEvent) {

    }

    /**
     * The activity is held through a WeakReference so that a queued message does not keep it
     * alive. The handler is built on the main thread in onCreate, so the no-argument Handler
     * constructor ties handleMessage to the main looper.
     */
    public static class PayHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = activityRef.get();
            // Only acts on messages with what set to 4, which are the ones the Alipay worker
            // sends, and only while the activity has not been collected.
            if (activity != null && msg.what == 4) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    reportSubscription(activity);
                    // The success path repeats the onResume work and also marks the session stale
                    // and refetches the recognition limit.
                    AnalyticsHelper.trackEvent(AppController.getAppContext(), AnalyticsHelper.EVENT_PAY, activity.payLabel);
                    if (!TextUtils.isEmpty(getSensorPayLabel(activity)))
                        Analytics.trackEvent("S_Pay_Success", "S_Buy_Type", getSensorPayLabel(activity));
                    activityRef.get().showToast(activityRef.get().getString(R.string.pay_success));
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "pdf_recog_limit", -1);
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "ocr_recog_limit", -1);
                    UserSession.getInstance().markInfoStale();
                    new RecognizeLimitUpdater().fetchRecognizeLimit(UserSession.getInstance().getUserId());
                    new SubscriptionFetcher().fetchSubscription(UserSession.getInstance().getUserId());
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_success", Boolean.class).post(true);
                    // finish() only schedules the close, so the paySource block below still runs.
                    activity.finish();
                    // When paySource is 2, trade_no is read from the result's JSON, and paySource
                    // is then set back to 1 whether or not the parse succeeded.
                    if (UserSession.paySource == 2) {
                        JSONObject object = JSON.parseObject(resultInfo);
                        if (object != null) {
                            JSONObject response = object.getJSONObject("alipay_trade_app_pay_response");
                            if (response != null && response.containsKey("trade_no")) {
                                String tradeBo = response.getString("trade_no");
                            }
                        }
                        UserSession.paySource = 1;
                    }
                } else {
                    // Every resultStatus other than "9000", including null, shows the failure
                    // toast.
                    activityRef.get().showToast(activityRef.get().getString(R.string.pay_failed));
                }
            }
        }
    }

    /**
     * Static helper that PayHandler uses to reach the activity's instance method.
     */
    public static void reportSubscription(PayActivity activity) {
        activity.sendSubscriptionStat();
    }

    public static String getSensorPayLabel(PayActivity activity) {
        return activity.sensorPayLabel;
    }

    /**
     * Copies the resultStatus, result and memo entries out of Alipay's result map; a null map
     * leaves all three fields null, which PayHandler then treats as a failure.
     */
    public static class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            // Keys other than these three are ignored.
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

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }


        @Override
        public String toString() {
            // Produces a string like resultStatus={9000};memo={...};result={...}.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }
    }
}
