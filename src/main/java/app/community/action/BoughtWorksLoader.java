/*
 * Searches a user's bought works page by page for one target work and reports whether it was
 * found. loadBoughtWorks stores the search in the userId, offset and workId fields and requests
 * one page of pageSize items on an io thread. On success it either posts found=true, calls itself
 * again for the next page, or posts found=false once a short page shows the list has ended.
 * Failures also reach observers as LoadResult values through results.
 */
package app.community.action;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class BoughtWorksLoader {

    public SingleEventLiveData<LoadResult> results;
    public CommunityApiService apiService;
    /**
     * Both the number of items asked for per request and the step by which offset grows; a page
     * holding at least this many items is taken to mean more may follow.
     */
    public int pageSize = 300;

    // 下一次加载数据
    public int userId;
    public int offset;
    public int workId;

    public BoughtWorksLoader() {
        results = new SingleEventLiveData<>();
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadBoughtWorks(int userId, int offset, int targetWorkId) {

        this.userId = userId;
        this.offset = offset;
        this.workId = targetWorkId;

        // Callbacks run on an io thread, hence postValue below. Run only one search per loader at
        // a time, because the callbacks read workId and userId from the fields that each call
        // overwrites.
        apiService
                .queryBought(userId, offset, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> ret) {

                        List<EDPublish> list = WorkCoverLoader.toPublishList(ret.data);

                        // 发现要找的wid
                        for (int i = 0; i < list.size(); i++) {
                            // A match ends the search with found=true and requests no further
                            // pages.
                            if(list.get(i).getPublishType()==workId){
                                results.postValue(new LoadResult(ret.isSuccess(),ret.getMsg(),true));
                                return;
                            }
                        }

                        // 没有找到目标wid
                        if(list.size()>=pageSize){
                            // Example with pageSize 300: a page of 300 items with no match moves
                            // offset from 0 to 300 and fetches again, while a page of 120 ends
                            // with found=false. A last page of exactly 300 costs one more request,
                            // which comes back short or empty.
                            BoughtWorksLoader.this.offset+=pageSize;
                            loadBoughtWorks(BoughtWorksLoader.this.userId, BoughtWorksLoader.this.offset, workId);
                        }else{
                            // 没有更多数据
                            results.postValue(new LoadResult(ret.isSuccess(),ret.getMsg(),false));
                        }

                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);
                        results.postValue(new LoadResult(ret.isSuccess(),ret.getMsg(),false));
                    }
                });
    }

    public class LoadResult extends SimpleResult {
        public boolean found;
        public LoadResult(boolean isSuc, String msg, boolean found) {
            super(isSuc, msg);
            this.found=found;
        }

        public boolean isFound() {
            return found;
        }
    }

}
