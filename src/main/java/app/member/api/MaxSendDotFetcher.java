/*
 * Fetches the largest number of AI dots that may be sent and publishes it as an Integer LiveData.
 * The callbacks run on the main thread, so setValue is used.
 */
package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.SendMaxDotData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import androidx.lifecycle.MutableLiveData;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MaxSendDotFetcher {

    /**
     * Holds the last maximum. 0 is published both for failures and for a non-success status, so
     * observers cannot tell an error from a real zero.
     */
    public MutableLiveData<Integer> result = new MutableLiveData<>();

    public MemberApiService api;

    public MaxSendDotFetcher() {
        this.api = ServiceFactory.createService(MemberApiService.class);
    }

    public void fetchMaxSendAiDot() {
        api.getMaxSendAIDot()
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<SendMaxDotData>>() {
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        result.setValue(0);
                    }

                    @Override
                    public void onSuccess(BaseResponse<SendMaxDotData> object) {
                        // Status is matched ignoring case; only then is data read and its maximum
                        // published.
                        if ("success".equalsIgnoreCase(object.status)) {
                            SendMaxDotData aiDotData = object.data;
                            int maxAi = aiDotData.getMaxAi();
                            result.setValue(maxAi);
                        } else {
                            result.setValue(0);
                        }
                    }
                });
    }
}
