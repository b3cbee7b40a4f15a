/*
 * Fetches one work's details by id, converts them with PublishConverter and posts the EDPublish on
 * workInfo. The request and its callbacks run on io threads, hence postValue.
 */
package app.community.action;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.UserCommunityApiService;

import app.community.home.PublishConverter;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkInfoRepo {

    public SingleEventLiveData<EDPublish> workInfo;

    public UserCommunityApiService userApi;

    public WorkInfoRepo() {
        workInfo = new SingleEventLiveData<>();
        userApi = ServiceFactory.createService(UserCommunityApiService.class);
    }

    public void loadWorkInfo(int workId) {
        userApi.getWorkInfo(workId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<WorkInfoData>>() {
                    @Override
                    public void onSuccess(BaseResponse<WorkInfoData> ret) {

                        // Conversion happens on the io callback thread, before the value is
                        // posted.
                        EDPublish publish = PublishConverter.toPublish(ret.data);
                        workInfo.postValue(publish);
                    }

                    // Failure posts nothing, so an observer of workInfo gets no event at all for a
                    // failed request.
                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);
                    }
                });
    }

}
