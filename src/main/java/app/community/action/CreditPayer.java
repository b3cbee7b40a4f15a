/*
 * Requests a credit payment for one item and posts the server's answer as a PayResult on a
 * SingleEventLiveData. The call is subscribed and observed on the io scheduler, and both callbacks
 * use postValue to hand their result to observers.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CreditApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class CreditPayer {

    public SingleEventLiveData<PayResult> results = new SingleEventLiveData<>();
    public CreditApiService creditApi = ServiceFactory.createService(CreditApiService.class);

    public void payWithCredit(int userId, int itemId) {
        // The item type is sent as the fixed literal "mind-work".
        creditApi.payWidthCredit(userId, itemId, "mind-work")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Both callbacks build the result from the response's own success flag and
                        // message, with a product type of 0.
                        results.postValue(new PayResult(response.isSuccess(), response.getMsg(), 0));
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        results.postValue(new PayResult(response.isSuccess(), response.getMsg(), 0));
                    }
                });
    }

    public class PayResult extends SimpleResult {

        public PayResult(boolean status, String message, int productType) {
            super(status, message);
        }
    }
}
