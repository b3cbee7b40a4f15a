/*
 * Loads the works a user has liked or collected, marks every item, hands the list to PublishCache,
 * then posts it with its type on results. The type string chooses both the marker and the cache
 * method. "like" sets liked to -1 and calls setOwnPublishes, "collect" sets collected to -1 and
 * calls copyPublishes, and any other type is posted untouched and not cached.
 */
package app.community.action;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.account2.SimpleResult;
import app.community.home.PublishCache;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class LikeCollectRepo {

    public MutableLiveData<LikeCollectResult> results;
    public CommunityApiService apiService;

    public LikeCollectRepo() {
        results = new MutableLiveData<>();
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    public void loadLikeCollectWorks(int userId, String type, String sort) {

        apiService
                .getLikeCollectWorks(userId, type, sort)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<WorkInfoData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<WorkInfoData>> ret) {
                        List<EDPublish> publishes = WorkCoverLoader.toPublishList(ret.data);
                        LikeCollectResult likeCollectResult = new LikeCollectResult(ret.isSuccess(), ret.getMsg());

                        // Only these exact lowercase strings match. The same list object that goes
                        // to the cache is also the one posted to observers.
                        if ("like".equals(type)) {
                            for (int i = 0; i < publishes.size(); i++) {
                                publishes.get(i).setLiked(-1);
                            }

                            // 自有缓存
                            PublishCache.getInstance().setOwnPublishes(publishes);
                        } else if ("collect".equals(type)) {
                            for (int i = 0; i < publishes.size(); i++) {
                                publishes.get(i).setCollected(-1);
                            }

                            // 自有缓存
                            PublishCache.getInstance().copyPublishes(publishes);
                        }

                        likeCollectResult.works = publishes;
                        // type is echoed back because like and collect loads share one LiveData,
                        // and observers need it to tell them apart.
                        likeCollectResult.type = type;
                        results.postValue(likeCollectResult);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);
                        // A null response yields a null message; the failure still carries type so
                        // observers can route it.
                        LikeCollectResult failResult = new LikeCollectResult(false, ret != null ? ret.getMsg() : null);
                        failResult.type = type;
                        results.postValue(failResult);
                    }
                });

    }

    /**
     * works stays null on failure; only success fills it.
     */
    public class LikeCollectResult extends SimpleResult {

        public String type;
        public List<EDPublish> works;

        public String getType() {
            return type;
        }

        public LikeCollectResult(boolean isSuc, String msg) {
            super(isSuc, msg);
        }

    }


}
