/*
 * Fetches the current user's publish path from the community API and posts it as a one-shot
 * LiveData event. Observe result and then call loadPublishPath; the request and its callbacks both
 * run on IO threads, so the value arrives through postValue. A failed request produces a result
 * with success set to false and a null path.
 */
package app.publish.cloud;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.PublishPathInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.account2.SimpleResult;
import account.password.ui.UserSession;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.livedata.SingleEventLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class PublishPathLoader {

    /**
     * Holds one PublishPathResult per request; observers should check isSuccess before using
     * getPathInfo.
     */
    public SingleEventLiveData<PublishPathResult> result = new SingleEventLiveData<>();

    public final CommunityApiService api;

    public PublishPathLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadPublishPath() {
        api.getAwsPublishPath(UserSession.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<PublishPathInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        // The path is null on failure, so callers must not read it without
                        // checking success first.
                        result.postValue(new PublishPathResult(false, baseResponse.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<PublishPathInfoData> response) {
                        PublishPathInfoData pathInfo = response.data;
                        // Writing the comparison as "success".equals makes a null status count as
                        // failure instead of throwing; the path data is passed through even when
                        // the status is not success.
                        PublishPathResult liveResult = new PublishPathResult("success".equals(response.status), response.getMsg(), pathInfo);
                        result.postValue(liveResult);
                    }
                });
    }

    /**
     * Inner class that adds the returned path data to SimpleResult's success flag and message.
     */
    public class PublishPathResult extends SimpleResult {

        public PublishPathInfoData pathInfo;

        public PublishPathResult(boolean isSuccess, String errInfo, PublishPathInfoData pathInfo) {
            super(isSuccess, errInfo);
            this.pathInfo = pathInfo;
        }

        public PublishPathInfoData getPathInfo() {
            return pathInfo;
        }
    }
}
