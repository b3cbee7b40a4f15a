/*
 * Sends pay-order requests, either for an AI points package or for a lesson, and posts the
 * server's success or error response to paymentLiveData. Both requests build their JSON body with
 * buildPayBody and use the service cached by the parent class. On success, the requested channel
 * is written onto the order so that pay() can later choose between Alipay and WeChat. The Alipay
 * path runs the blocking PayTask on the IO scheduler via PayResultMapper and reports the result on
 * the "bus_key_pay_common_success" bus channel. The WeChat path sends a PayReq and records the
 * prepay id in PayStateHolder. Callers observe paymentLiveData and pass the order to pay().
 */
package app.member.recharge;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.PaymentOrderData;
import app.member.center.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.http.HttpRequester;
import app.net.client.api.ResponseObserver;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;
import app.livedata.SingleEventLiveData;
import app.login.session.UsageTracker;
import account.password.ui.UserSession;
import app.view.GsonUtils;
import app.share.ShareCredentials;
import app.device.DeviceInfo;
import lib.app.ui.wechat.PayStateHolder;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

public class PaymentViewModel extends AiRechargeViewModel {


    /**
     * Carries both successful responses and error responses, so observers have to inspect the
     * BaseResponse itself to tell them apart.
     */
    public SingleEventLiveData<BaseResponse<PaymentOrderData>> paymentLiveData = new SingleEventLiveData<>();


    public PaymentViewModel(Application application) {
        super(application);
    }


    /**
     * type is the AI points package (the pay url's id), payment the channel ("wxpay" or "alipay"),
     * in buildPayBody's "type" and "payment".
     */
    public void requestAiRechargePay(String type, String payment) {
        // buildPayBody takes payment first and type second, which is the reverse of this method's
        // parameter order.
        RequestBody requestBody = buildPayBody(payment, type);
        getPayApiService()
                .postAiRechargePayInfo(UserSession.getInstance().getUserId(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<PaymentOrderData>>() {
                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        super.onFailure(errorResponse);
                        // Failures are posted to the same LiveData as successes, which keeps the
                        // observer's waiting state from hanging.
                        paymentLiveData.postValue(errorResponse);
                    }

                    @Override
                    public void onSuccess(BaseResponse<PaymentOrderData> baseResponse) {
                        // pay() branches on the order's payment field.
                        baseResponse.data.setPayment(payment);
                        paymentLiveData.postValue(baseResponse);
                    }
                });


    }

    /**
     * Unlike the AI recharge request, the lesson id travels in the path, and the body's type is
     * always "1".
     */
    public void requestLessonPay(String lessonId, String payment) {
        RequestBody requestBody = buildPayBody(payment, "1");
        getPayApiService()
                .postLessonPayInfo(UserSession.getInstance().getUserId(), lessonId, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<PaymentOrderData>>() {
                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        super.onFailure(errorResponse);
                        paymentLiveData.postValue(errorResponse);
                    }

                    @Override
                    public void onSuccess(BaseResponse<PaymentOrderData> baseResponse) {
                        baseResponse.data.setPayment(payment);
                        paymentLiveData.postValue(baseResponse);
                    }
                });
    }

    public SingleEventLiveData<BaseResponse<PaymentOrderData>> getPaymentLiveData() {
        return paymentLiveData;
    }

    /**
     * The body is a flat JSON object of seven string keys, for example type "1" and payment
     * "alipay" for a lesson paid with Alipay. Channel and device fields are read fresh on every
     * call.
     */
    public final RequestBody buildPayBody(String payment, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("platform", DeviceInfo.getPlatform());
        param.put("product", "mind");
        param.put("cart_product", "mind-android");
        param.put("type", type);
        param.put("payment", payment);
        param.put("from", UsageTracker.getInstance().getChannel());
        // Concatenating with "" turns the channel code into a string, so that every value in the
        // map is a String.
        param.put("pid", "" + UsageTracker.getInstance().getChannelCode());
        return RequestBody.create(HttpRequester.mediaTypeJson, GsonUtils.toJson(param));
    }

    //region pay
    public final void payWithAlipayAsync(Activity activity, PaymentOrderData res) {
        // Both the just() emission and the map run on the IO scheduler, so PayTask.payV2, which
        // blocks until the Alipay flow ends, never runs on the main thread.
        Observable.just(res)
                .subscribeOn(Schedulers.io())
                .map(new PayResultMapper(activity, res))
                .observeOn(Schedulers.io()).subscribe();
    }

    public static PaymentOrderData payWithAlipay(Activity activity, PaymentOrderData orderData, PaymentOrderData res) throws Throwable {
        // The true flag asks the Alipay SDK to show its own loading UI. The returned map holds the
        // raw result fields that PayResult wraps.
        Map<String, String> payResult = new PayTask(activity).payV2(orderData.getOrder(), true);
        PayResult resultJson = new PayResult(payResult);
        resultJson.check();
        // Only result status "9000" posts TRUE. Every other status posts FALSE on the same
        // channel, so listeners always receive one outcome per attempt.
        if (TextUtils.equals(resultJson.getResultStatus(), "9000")) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_common_success", Boolean.class).post(Boolean.TRUE);
        } else {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_pay_common_success", Boolean.class).post(Boolean.FALSE);
        }

        return res;
    }

    public void pay(Activity activity, PaymentOrderData orderData) {
        // The comparison is written against the constant, so a null payment does not throw. Any
        // value other than "alipay", including null, goes to WeChat.
        if ("alipay".equals(orderData.getPayment())) {

            payWithAlipayAsync(activity, orderData);
        } else {
            payWithWechat(orderData);
        }
    }

    public final void payWithWechat(PaymentOrderData res) {
        PayReq request = new PayReq();
        request.appId = ShareCredentials.getWechatAppId();
        request.partnerId = res.getPartnerid();
        request.prepayId = res.getPrepayid();
        request.nonceStr = res.getNoncestr();
        request.timeStamp = res.getTimestamp();
        request.packageValue = res.getPackageX();
        request.sign = res.getSign();
        AppController.getWxApi().sendReq(request);
        // The prepay id is recorded in a static field only after the request has been handed to
        // the WeChat API.
        PayStateHolder.prepayId = res.getPrepayid();
    }

    //endregion
}
