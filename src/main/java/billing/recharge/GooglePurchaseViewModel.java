/*
 * Sends a purchase record to the server for verification and reports the outcome as a boolean on
 * purchaseResult. verifyGooglePurchase adds fixed platform and product fields to the given map and
 * posts it as JSON together with the current user ID. The request runs on an IO thread, and the
 * result is set on the main thread: true on success and false on failure.
 */
package billing.recharge;

import android.app.Application;

import com.melnoro.ednet.retrofit.model.BaseResponse;

import account.password.ui.UserSession;
import app.http.HttpRequester;
import app.livedata.SingleEventLiveData;
import app.member.recharge.AiRechargeViewModel;
import app.net.client.api.ResponseObserver;
import app.view.GsonUtils;

import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.RequestBody;

public class GooglePurchaseViewModel extends AiRechargeViewModel {

    public SingleEventLiveData<Boolean> purchaseResult;

    public GooglePurchaseViewModel(Application application) {
        super(application);
        purchaseResult = new SingleEventLiveData<>();
    }

    public SingleEventLiveData<Boolean> getPurchaseResult() {
        return purchaseResult;
    }

    public void verifyGooglePurchase(Map<String, String> params) {
        // The caller's map is changed in place, so it must be mutable, and these two keys
        // overwrite any values already there.
        params.put("platform", "android");
        params.put("product", "mind");
        RequestBody body = RequestBody.create(HttpRequester.mediaTypeJson,
                GsonUtils.toJson(params));
        getPayApiService().postGooglePurchase(
                UserSession.getInstance().getUserId(),
                body)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // The base observer's failure handling runs first, then observers receive
                        // false.
                        purchaseResult.setValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        purchaseResult.setValue(true);
                    }
                });
    }
}
