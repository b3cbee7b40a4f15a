/*
 * Asks the community API for a new publish path for an existing cloud file of the current user and
 * posts it as a one-shot LiveData event. Observe result and then call loadUpdatePublishPath with
 * the file id; the request and its callbacks run on IO threads, so the result arrives through
 * postValue. The result mirrors PublishPathLoader: failure gives success false and a null path.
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

public class UpdatePublishPathLoader {

    /**
     * Delivers one UpdatePublishPathResult per call; check isSuccess before reading the path.
     */
    public SingleEventLiveData<UpdatePublishPathResult> result = new SingleEventLiveData<>();

    public final CommunityApiService api;

    public UpdatePublishPathLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
    }

    /**
     * The user id comes from the current session, and the file id is sent as given, without any
     * check here.
     */
    public void loadUpdatePublishPath(int userCloudFileId) {
        api.getUpdateAwsPublishPath(UserSession.getInstance().getUserId(), userCloudFileId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<PublishPathInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        // A failed request posts a null path along with the server message from
                        // the failed response.
                        result.postValue(new UpdatePublishPathResult(false, baseResponse.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<PublishPathInfoData> response) {
                        PublishPathInfoData pathInfo = response.data;
                        // Writing the comparison as "success".equals makes a null status count as
                        // failure instead of throwing; the returned data is attached whatever the
                        // status is.
                        UpdatePublishPathResult updateResult = new UpdatePublishPathResult("success".equals(response.status), response.getMsg(), pathInfo);
                        result.postValue(updateResult);
                    }
                });
    }

    /**
     * Inner result type carrying the path data next to SimpleResult's success flag and message.
     */
    public class UpdatePublishPathResult extends SimpleResult {
        public PublishPathInfoData pathInfo;

        public UpdatePublishPathResult(boolean isSuccess, String errInfo, PublishPathInfoData info) {
            super(isSuccess, errInfo);
            pathInfo = info;
        }

        public PublishPathInfoData getPathInfo() {
            return pathInfo;
        }
    }
}
