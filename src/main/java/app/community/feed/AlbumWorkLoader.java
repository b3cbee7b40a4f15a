/*
 * Fetches one page of an album's works on the io scheduler and converts the returned WorkInfoData
 * into EDPublish items. It posts them to works, then hands the same list to WorkCoverLoader, which
 * reports through the caller's done LiveData. A failed request posts an empty list instead, so
 * observers still receive a result.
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

/* 专辑作品列表 */
public class AlbumWorkLoader {
    public MutableLiveData<List<EDPublish>> works = new MutableLiveData<>();
    public CommunityApiService api;

    public AlbumWorkLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadAlbumWork(int albumId, int page, int num, String keyword, String sort, MutableLiveData<List<EDPublish>> done) {
        // The method takes keyword before sort, but the service call takes sort before keyword, so
        // the two are swapped here on purpose of position. Both callbacks run on an io thread,
        // which is why results go out with postValue rather than setValue.
        api.getAlbumWork(albumId, page, num, sort, keyword)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.io()).subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
            @Override
            public void onFailure(BaseResponse rawData) {
                super.onFailure(rawData);
                // Only works gets the empty list on failure; done receives nothing because cover
                // loading never starts.
                works.postValue(new ArrayList<>());
            }

            @Override
            public void onSuccess(BaseResponse<List<WorkInfoData>> response) {
                List<EDPublish> publishes = WorkCoverLoader.toPublishList(response.data);
                works.postValue(publishes);
                WorkCoverLoader.loadCovers(publishes, done);
            }
        });
    }
}
