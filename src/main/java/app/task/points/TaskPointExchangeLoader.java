/*
 * Asks the task service to exchange the points earned for one task type and posts a plain Boolean
 * outcome on liveData. The request and callbacks run on the RxJava io scheduler. True is posted
 * only when the response reaches onSuccess with status "success". Any failure posts false, and the
 * server message is not passed on.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TaskPointExchangeLoader {

    public SingleEventLiveData<Boolean> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public TaskPointExchangeLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void exchangeTaskPoints(int userId, int taskType) {
        // A userId of 0 returns before any request; taskType is sent as given.
        if (userId == 0) return;

        taskApi.exchangeTaskPoint(userId, taskType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse t) {
                        liveData.postValue("success".equals(t.status));
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        liveData.postValue(false);
                    }
                });
    }

}
