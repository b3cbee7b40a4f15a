/*
 * Asks the community API whether the current user's free-time work is limited and publishes the
 * answer as a one-shot LiveData event. Build a loader, observe result, and then call
 * loadFreeTimeWork; each call makes one request on an IO thread and posts one FreeTimeResult.
 */
package app.publish.cloud;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.FreeTimeWork;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.account2.SimpleResult;
import account.password.ui.UserSession;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.livedata.SingleEventLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class FreeTimeWorkLoader {

    /**
     * Single-event LiveData, so each posted result is delivered as one event.
     */
    public SingleEventLiveData<FreeTimeResult> result = new SingleEventLiveData<>();

    public final CommunityApiService api;

    public FreeTimeWorkLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadFreeTimeWork() {
        api.getFreeTimeWork(UserSession.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<FreeTimeWork>>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        // A failed request reports success as false and limited as true, so
                        // callers treat an unknown state as limited.
                        result.postValue(new FreeTimeResult(false, baseResponse.getMsg(), true));
                    }

                    @Override
                    public void onSuccess(BaseResponse<FreeTimeWork> freeTimeWorkBaseResponse) {
                        // Success requires the status to equal "success"; the limited flag comes
                        // straight from the returned data.
                        result.postValue(new FreeTimeResult(freeTimeWorkBaseResponse.status.equals("success"), freeTimeWorkBaseResponse.getMsg(), freeTimeWorkBaseResponse.data.isLimit()));
                    }
                });
    }

    /**
     * Inner class, so each result holds a reference to the loader that created it.
     */
    public class FreeTimeResult extends SimpleResult {

        public boolean limited;

        public FreeTimeResult(boolean isSuccess, String errInfo, boolean limited) {
            super(isSuccess, errInfo);
            this.limited = limited;
        }

        public boolean getLimited() {
            return limited;
        }
    }
}
