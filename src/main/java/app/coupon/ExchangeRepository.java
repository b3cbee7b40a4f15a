/*
 * Sends a coupon code to the member API's exchange endpoint as a JSON body of the form {"code":
 * code}. Each answer is posted as one ExchangeResult to result, which CouponFragment observes.
 * Requests run and answer on io threads, hence postValue.
 */
package app.coupon;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.ExchangeCouponData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.http.HttpRequester;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.view.GsonUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.RequestBody;

public class ExchangeRepository {
    public SingleEventLiveData<ExchangeResult> result= new SingleEventLiveData<>();
    public MemberApiService memberApi;

    public ExchangeRepository() {
        memberApi = ServiceFactory.createService(MemberApiService.class);
    }

    public void exchangeCoupon(int userId,String couponCode) {
        // An empty code returns without a request and posts no result.
        if (TextUtils.isEmpty(couponCode)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("code", couponCode);
        RequestBody requestBody = RequestBody.create(HttpRequester.mediaTypeJson, GsonUtils.toJson(params));
        memberApi.exchangeCouponByBody(userId,requestBody).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<ExchangeCouponData>>() {
                    @Override
                    public void onFailure(BaseResponse httpResponse) {
                        super.onFailure(httpResponse);
                        String msg = httpResponse.getMsg();
                        // Both spellings of the server's invalid-code message are replaced by the
                        // localized text; any other message passes through unchanged.
                        if ("Invalid code.".equals(httpResponse.getMsg()) || "invalid code".equals(httpResponse.getMsg())) {
                            msg = AppController.getLocalizedString(R.string.tip_card_coupon_invalid);
                        }
                        // netError is true for any HTTP code other than 200. For example, a 500
                        // makes the fragment show its network error toast instead of the detail or
                        // generic message.
                        result.postValue(new ExchangeResult(false,  httpResponse.httpCode!= HttpURLConnection.HTTP_OK, msg,null));

                    }

                    @Override
                    public void onSuccess(BaseResponse<ExchangeCouponData> httpResponse) {
                        ExchangeCouponData data = httpResponse.data;
                        // Only the status "success" counts as success. Any other status gives a
                        // failed, non-network result, which the fragment reports with its generic
                        // error text because detail is null here.
                        result.postValue(new ExchangeResult(httpResponse.status.equals("success"), false, data.getCardMsg(),null));
                    }
                });
    }

    /**
     * Outcome read by CouponFragment: success selects the dialog, then netError and detail select
     * the toast; message is used only in the success dialog.
     */
    public static class ExchangeResult{
        public boolean success;
        public boolean netError;
        public String message;
        public String detail;

        public String getMessage() {
            return message;
        }
        public String getDetail() {
            return detail;
        }

        public boolean isNetError() {
            return netError;
        }

        public boolean isSuccess() {
            return success;
        }

        public ExchangeResult(boolean success, boolean netError, String message, String detail) {
            this.success = success;
            this.netError = netError;
            this.message = message;
            this.detail = detail;
        }


    }
}
