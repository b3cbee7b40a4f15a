/*
 * Loads a list of integer ids for the user from the checkInWeed endpoint and publishes them as a
 * primitive int array inside a WeedCheckInResult. The request and callbacks run on the RxJava io
 * scheduler and results are posted. The boxed list from the response is unboxed element by
 * element, keeping the server's order. A failure posts null ids.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class WeedCheckInLoader {

    public SingleEventLiveData<WeedCheckInResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public WeedCheckInLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadWeedCheckIn(int userId) {
        // A userId of 0 skips the request and posts nothing.
        if (userId == 0) return;
        taskApi.checkInWeed(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<Integer>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<Integer>> t) {
                        List<Integer> list = t.data;
                        // For example, a data list of [3, 7] becomes ids {3, 7}. An empty list
                        // gives a zero-length array, which differs from the null ids posted on
                        // failure.
                        int[] ids = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            ids[i] = list.get(i);
                        }
                        WeedCheckInResult result = new WeedCheckInResult("success".equals(t.status), ids);
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(new WeedCheckInResult(false, null));
                    }
                });
    }


    /**
     * Holds the outcome and the ids. ids is null only when the failure path built the result.
     */
    public static class WeedCheckInResult {
        public boolean success;
        public int[] ids;

        public WeedCheckInResult(boolean success, int[] ids) {
            this.success = success;
            this.ids = ids;
        }
        
        public int[] getIds() {
            return ids;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
