/*
 * Sends a check-in request for a user and publishes a CheckInResult on liveData, carrying the
 * outcome and the server message. The request is subscribed and observed on the RxJava io
 * scheduler, so both callbacks post their result. The failure path also forwards the server's
 * message, so observers have a message to show in either case.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CheckInLoader {

    public SingleEventLiveData<CheckInResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public CheckInLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadCheckIn(int userId) {
        // A userId of 0 skips the request entirely, and no result is posted.
        if (userId == 0) return;
        taskApi.checkIn(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse t) {
                        // A response that reaches onSuccess can still report failure, because
                        // success is true only when status is exactly "success".
                        CheckInResult result = new CheckInResult("success".equals(t.status), t.getMsg());
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(new CheckInResult(false, t.getMsg()));
                    }
                });
    }


    public static class CheckInResult {
        public boolean success;
        public String msg;

        public CheckInResult(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
