/*
 * Pages through a user's point history, caching each page by its offset and publishing a
 * PointDetailResult on liveData. offset, lastPage and cache are shared between the caller's thread
 * and the io-scheduler callback, so every read and write of them is guarded by the loader's
 * monitor. loadDetails either delivers a non-empty cached page for the current offset at once or
 * requests that page. A successful full page advances offset by pageSize, so the next call fetches
 * the following page.
 */
package app.task.points;

import android.util.SparseArray;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.PointDetailData;
import com.melnoro.ednet.retrofit.model.task.PointDetailListData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class PointDetailLoader {

    public SingleEventLiveData<PointDetailResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;
    public boolean lastPage;
    /**
     * Offset of the next page to load. Within this class it changes only when a full page arrives,
     * and then it grows by pageSize.
     */
    public int offset = 0;
    public int pageSize = 100;
    public SparseArray<PointDetailListData> cache = new SparseArray<>();

    public PointDetailLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadDetails(int userId) {
        if (userId == 0) return;
        // The offset is captured once, so the callback stores and advances against the page it
        // asked for, even if offset changes in the meantime.
        final int requestOffset;
        synchronized (this) {
            requestOffset = offset;
            // Pages are cached by offset; a non-empty cached page is served without a request
            PointDetailListData cacheData = cache.get(requestOffset);
            if (cacheData != null && cacheData.list != null && cacheData.list.size() > 0) {
                // A cache hit is published with setValue on the calling thread and leaves offset
                // where it is.
                liveData.setValue(new PointDetailResult(true, cacheData));
                return;
            }
            // A null or empty cached entry is dropped so that the page is fetched again.
            cache.remove(requestOffset);
        }

        taskApi.pointDetailsV2(userId, requestOffset, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<PointDetailListData>>() {
                    @Override
                    public void onSuccess(BaseResponse<PointDetailListData> t) {
                        PointDetailListData list = t.data;
                        List<PointDetailData> newList = list.list;
                        synchronized (PointDetailLoader.this) {
                            // The page is stored under the offset it was requested for, before
                            // that offset advances.
                            cache.put(requestOffset, list);
                            // A page shorter than pageSize is the last one; otherwise move on to the next page
                            lastPage = newList.size() < pageSize;
                            // For example, with pageSize 100, a 100-item page at offset 0 moves
                            // offset to 100, while a 40-item page sets lastPage and keeps offset
                            // at 0. If offset has already moved away from requestOffset, it is
                            // left alone.
                            if (!lastPage && offset == requestOffset) {
                                offset = requestOffset + pageSize;
                            }
                        }

                        PointDetailResult result = new PointDetailResult("success".equals(t.status), list);
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        // Failure posts null data and leaves offset, lastPage and cache unchanged.
                        liveData.postValue(new PointDetailResult(false, null));
                    }
                });
    }


    public static class PointDetailResult {
        public PointDetailListData data;

        public PointDetailResult(boolean success, PointDetailListData data) {
            this.data = data;
        }

    }

}
