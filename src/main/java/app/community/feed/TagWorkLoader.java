/*
 * Fetches one page of works for a tag, narrowed by filter, sort, a vip flag and a type, off the
 * main thread. Returned items are converted to EDPublish, posted to works and then passed to
 * WorkCoverLoader, which reports through the caller's covered LiveData. On failure works receives
 * an empty list and covered is not posted.
 */
package app.community.feed;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.community.action.WorkCoverLoader;
import app.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class TagWorkLoader {
    public MutableLiveData<List<EDPublish>> works = new MutableLiveData<>();
    public CommunityApiService api;

    public TagWorkLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadTagWork(int page, int num, String tag, String filter, String sort, int vip, int type, MutableLiveData<List<EDPublish>> covered) {
        // Parameters are forwarded unchanged and in the same order. Callbacks run on an io thread,
        // so updates use postValue.
        api.getTagWork(page, num, tag, filter, sort, vip, type).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.io()).subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
            @Override
            public void onFailure(BaseResponse rawData) {
                super.onFailure(rawData);
                // Observers can treat the empty list as the end of this load.
                works.postValue(new ArrayList<>());
            }

            @Override
            public void onSuccess(BaseResponse<List<WorkInfoData>> response) {
                List<EDPublish> publishes = WorkCoverLoader.toPublishList(response.data);
                works.postValue(publishes);
                WorkCoverLoader.loadCovers(publishes, covered);
            }
        });
    }
}
