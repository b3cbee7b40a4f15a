/*
 * Fetches a user's AI dot balance from the member API and publishes it through a LiveData. The
 * request runs on the io scheduler, and its callbacks are moved to the Android main thread, which
 * is what allows setValue. A successful reply also stores the balance in default preferences, so
 * the last known count can be read without a new request.
 */
package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.AIDotData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AiDotFetcher {

    /**
     * Outcome of one fetch; balance is filled in only on a successful reply and stays 0 otherwise.
     */
    public class AiDotResult extends SimpleResult {

        public int balance;

        public AiDotResult(boolean success, String msg) {
            super(success, msg);

        }

        public int getBalance() {
            return balance;
        }
    }

    /**
     * Holds the latest AiDotResult; each completed fetch replaces it.
     */
    public MutableLiveData<AiDotResult> result = new MutableLiveData<>();

    public MemberApiService api;

    public AiDotFetcher() {
        this.api = ServiceFactory.createService(MemberApiService.class);
    }

    public void fetchAiDot(int userId) {
        api.getAIDot(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<AIDotData>>() {
                    // The base handler runs first, then a failed result carrying the response
                    // message is published.
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        result.setValue(new AiDotResult(false, object.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<AIDotData> object) {
                        // The status text is compared ignoring case, so "SUCCESS" also counts; any
                        // other status yields a failed result with an empty message.
                        if ("success".equalsIgnoreCase(object.status)) {
                            AIDotData aiDotData = object.data;
                            AiDotResult innerResult = new AiDotResult(true, "");
                            innerResult.balance = aiDotData.balance;
                            int total = aiDotData.total;
                            int gpt_balance_nums = aiDotData.gpt_balance_nums;
                            int gpt_total_nums = aiDotData.gpt_total_nums;

                            // setValue notifies active observers before the preference write
                            // below, so they see the new balance first.
                            result.setValue(innerResult);

                            PrefsUtils.putDefaultValue(AppController.getApplication(), "member_dot_count_balance", aiDotData.balance);
                        } else {
                            result.setValue(new AiDotResult(false, ""));
                        }
                    }
                });
    }
}
