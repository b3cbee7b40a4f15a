/*
 * Fetches how many users a given user has invited and posts the count as a plain Integer on
 * liveData. The request is subscribed and observed on the RxJava io scheduler. There is no success
 * flag: a failed request posts 0, which observers cannot distinguish from a real count of zero.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InviteCountLoader {

    public SingleEventLiveData<Integer> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public InviteCountLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadInviteCount(int userId) {
        // A userId of 0 sends nothing and posts nothing.
        if (userId == 0) return;

        taskApi.inviteUserCount(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<Integer>>() {
                    @Override
                    public void onSuccess(BaseResponse<Integer> t) {
                        int count = t.data;
                        liveData.postValue(count);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(0);
                    }
                });
    }

}
