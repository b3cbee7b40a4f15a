/*
 * Loads the list of AI recharge packages from the pay API and hands it to observers through a
 * single-event LiveData. The request is subscribed on the RxJava IO scheduler, and its callbacks
 * are delivered on the Android main thread. The API service is created on first use and cached in
 * a field. Subclasses reuse that cached service through getPayApiService. On failure, only the
 * base ResponseObserver handling runs and nothing is posted.
 */
package app.member.recharge;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.ednet.retrofit.service.member.PayApiService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.livedata.SingleEventLiveData;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class AiRechargeViewModel extends AndroidViewModel {

    public SingleEventLiveData<List<RechargeAIData>> aiRechargeLiveData = new SingleEventLiveData<>();
    /**
     * Stays null until getPayApiService first runs, and after that holds the single instance that
     * every request from this view model uses.
     */
    public PayApiService payApiService = null;

    public AiRechargeViewModel(Application application) {
        super(application);
    }

    public void loadAiRechargeConfig() {
        getPayApiService()
                .getAiRechargeConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<List<RechargeAIData>>>() {
                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        super.onFailure(errorResponse);
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<RechargeAIData>> baseResponse) {
                        // The list is posted exactly as the server returned it, so a null data
                        // field reaches observers as null.
                        aiRechargeLiveData.postValue((List<RechargeAIData>) baseResponse.data);
                    }
                });
    }

    public PayApiService getPayApiService() {
        // Lazy creation means the ServiceFactory is only touched when a request is actually made.
        if (payApiService == null) {
            payApiService = ServiceFactory.createService(PayApiService.class);
        }
        return payApiService;
    }

    public SingleEventLiveData<List<RechargeAIData>> getAiRechargeData() {
        return aiRechargeLiveData;
    }
}
