/*
 * Pages through the hot ranking list. Each loadHotRank call asks the shared pager for the next
 * page number and fetches that page using the pager's size. On success it stores the page in the
 * pager, posts the converted works to hotWorks, then starts cover loading into the caller's
 * LiveData. Users who are not logged in are limited to page 1, and this is checked both before the
 * request and when the response arrives.
 */
package app.community.feed;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.ednet.retrofit.model.BaseListResponseV2;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import account.password.ui.UserSession;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.net.client.paging.PagedData;
import app.community.action.WorkCoverLoader;
import app.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class HotRankLoader {
    public SingleEventLiveData<List<EDPublish>> hotWorks = new SingleEventLiveData<>();
    public CommunityApiService api;
    public PagedData<WorkInfoData> pager;

    public HotRankLoader() {
        api = ServiceFactory.createService(CommunityApiService.class);
        // Page size 20 is what every request sends as its count.
        pager = PagedData.create(20);
    }

    public void loadHotRank(MutableLiveData<List<EDPublish>> covered) {
        // The number is captured once so the callback stores the response under the page that was
        // requested, whatever the pager reports later.
        final int page = pager.getNextPage();
        // only the first page is available without login
        if (!UserSession.getInstance().isLoggedIn() && page > 1) {
            return;
        }
        api.getHotRankList(page, pager.getPageSize())
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(new ResponseObserver<BaseListResponseV2<WorkInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse rawData) {
                        super.onFailure(rawData);
                        // The pager is not updated on failure, so the same page number can be
                        // requested again.
                        hotWorks.postValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(BaseListResponseV2<WorkInfoData> response) {
                        // The login state may have changed while the request was in flight; a
                        // logged-out page 2 or later is dropped without posting anything.
                        if (!UserSession.getInstance().isLoggedIn() && page > 1) {
                            return;
                        }
                        if (response.hasData()) {
                            List<WorkInfoData> data = response.getDataList();
                            pager.putPage(page, data);
                            List<EDPublish> publishes = WorkCoverLoader.toPublishList(data);
                            hotWorks.postValue(publishes);
                            WorkCoverLoader.loadCovers(publishes, covered);
                        } else {
                            // An empty response is still stored under its page number, and
                            // observers get an empty list rather than no update.
                            pager.putPage(page, new ArrayList<>());
                            hotWorks.postValue(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * Exposes the same pager instance that loadHotRank reads and fills.
     */
    public PagedData<WorkInfoData> getPager() {
        return pager;
    }

}
