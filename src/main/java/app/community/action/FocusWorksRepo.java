/*
 * Loads a page of works from accounts the user follows, filtered by keyword, product type and hot
 * type, and publishes them on results. On success the converted list is posted first, and
 * WorkCoverLoader.loadCovers is then started for the same list with the caller's holder. On
 * failure an empty list is posted and no covers are loaded.
 */
package app.community.action;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FocusWorksRepo {

    public MutableLiveData<List<EDPublish>> results;

    public CommunityApiService apiService;

    public FocusWorksRepo() {
        results=new MutableLiveData<>();
        apiService=ServiceFactory.createService(CommunityApiService.class);
    }

    /**
     * 加载关注的通用作品
     */
    public void loadFocusWorks(
            int userId,
            int pageSize,
            int pageNo,
            String keyword,
            String productType,
            int hotType,
            MutableLiveData<List<EDPublish>> orderTaggedResultHolder) {

        apiService
                .getFocusWorks(userId,pageSize,pageNo,keyword,productType,hotType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> ret) {

                        // The list is posted to results before loadCovers is started with these
                        // same objects and the caller's holder.
                        List<EDPublish> publishList = WorkCoverLoader.toPublishList(ret.data);

                        // 对外公布结果
                        results.postValue(publishList);

                        // 加载封面图
                        WorkCoverLoader.loadCovers(publishList,orderTaggedResultHolder);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);

                        // An empty list marks failure, so observers cannot tell it apart from a
                        // page with no works.
                        results.postValue(new ArrayList<>());
                    }
                });

    }

}
