/*
 * Fetches a user's total points from the task service and publishes the outcome as an
 * AllPointResult on liveData. loadAllPoints subscribes to taskApi.allPoint on the RxJava io
 * scheduler, and both callbacks also run there, so results reach observers through postValue. A
 * failed request still produces a result: success is false and the point count is zero.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.AllPointData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AllPointLoader {

    public SingleEventLiveData<AllPointResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public AllPointLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadAllPoints(int userId) {
        // A userId of 0 means no user. Nothing is requested and nothing is posted, so observers
        // see no update.
        if (userId == 0) return;
        taskApi.allPoint(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<AllPointData>>() {
                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(new AllPointResult(false, 0));
                    }

                    @Override
                    public void onSuccess(BaseResponse<AllPointData> t) {
                        AllPointData data = t.data;
                        // success reflects only whether status equals "success". The point count
                        // is read from data either way.
                        AllPointResult result = new AllPointResult("success".equals(t.status), data.getPoint());
                        liveData.postValue(result);
                    }
                });
    }


    /**
     * Pairs the request outcome with the point total. On failure point is 0, and observers cannot
     * tell that apart from a real zero balance without checking success.
     */
    public static class AllPointResult {
        public boolean success;
        public int point;

        public AllPointResult(boolean success, int point) {
            this.success = success;
            this.point = point;
        }

        public int getPoint() {
            return point;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
