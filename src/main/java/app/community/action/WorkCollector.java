/*
 * Sends a collect request for one work and posts a CollectResult on the results LiveData, with the
 * call subscribed and observed on the io scheduler. The work id and page index are echoed back in
 * every result, whether it comes from success or failure, so an observer can find the affected
 * item.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkCollector {

    public MutableLiveData<CollectResult> results = new MutableLiveData<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void collectWork(int userId, int workId, int pageIndex) {
        api.getCollectWork(userId, workId, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // On a reply, status comes from the response's own success flag; errors go
                        // to onFailure and are posted with status false.
                        CollectResult result = new CollectResult(response.isSuccess(), response.getMsg(), workId, pageIndex);
                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        results.postValue(new CollectResult(false, response.getMsg(), workId, pageIndex));
                    }
                });
    }

    /**
     * Holds the request's workId and pageIndex alongside the status and message kept by
     * SimpleResult.
     */
    public class CollectResult extends SimpleResult {
        public int workId;
        public int pageIndex;

        public CollectResult(boolean status, String message, int workId, int pageIndex) {
            super(status, message);
            this.workId = workId;
            this.pageIndex = pageIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getWorkId() {
            return workId;
        }
    }
}
