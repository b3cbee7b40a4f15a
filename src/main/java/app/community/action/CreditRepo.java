/*
 * Fetches a user's credit balance and publishes it as a CreditResult on results. loadCredit
 * requests the value on an io thread. Success copies the surplus from the response, and failure
 * posts a result holding only the response's flag and message.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.CreditData;
import com.melnoro.ednet.retrofit.service.community.CreditApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CreditRepo {

    public SingleEventLiveData<CreditResult> results;
    public CreditApiService creditApi;

    public CreditRepo() {
        results = new SingleEventLiveData<>();
        creditApi = ServiceFactory.createService(CreditApiService.class);
    }

    public void loadCredit(int userId) {

        // The callback runs on an io thread, so the result is posted rather than set.
        creditApi.getCreditValue(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<CreditData>>() {
                    @Override
                    public void onSuccess(BaseResponse<CreditData> ret) {
                        CreditData creditData = ret.data;
                        CreditResult result = new CreditResult(ret.isSuccess(), ret.getMsg());

                        // When data is absent, surplus stays null, which getSurplus reports as
                        // "0".
                        if (creditData != null) {
                            creditData.getAmount();
                            creditData.getUsed();
                            result.surplus = creditData.getSurplus();
                        }

                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);

                        CreditResult acs = new CreditResult(ret.isSuccess(), ret.getMsg());
                        results.postValue(acs);
                    }
                });

    }

    /**
     * Surplus is kept as the server's text, not parsed to a number.
     */
    public class CreditResult extends SimpleResult {

        public String surplus;

        public CreditResult(boolean isSuc, String msg) {
            super(isSuc, msg);
        }

        /**
         * Falls back to "0" so observers never get null, both after failures and for responses
         * without data.
         */
        public String getSurplus() {
            return surplus==null?"0":surplus;
        }
    }


}
