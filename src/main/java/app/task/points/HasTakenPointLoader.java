/*
 * Loads the points a user has already taken for each task type and publishes them on a
 * MutableLiveData as a list of Paging objects. Each response entry is copied into a new Paging.
 * The has_taken value is stored through setLimit and the task_type value through setOffset, so
 * consumers must read limit and offset with those meanings. The request and both callbacks run on
 * the RxJava io scheduler and results are sent with postValue. As with any LiveData, if several
 * values are posted before the main thread runs, observers see only the latest.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.HasTakenPointData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.mindmap.model.Paging;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HasTakenPointLoader {

    public MutableLiveData<HasTakenResult> liveData = new MutableLiveData<>();
    public TaskApiService taskApi;

    public HasTakenPointLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadTakenPoints(int userId) {
        // A userId of 0 returns before any request, leaving the previous value in liveData
        // untouched.
        if (userId == 0) return;
        taskApi.hasTakenPoint(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<HasTakenPointData>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<HasTakenPointData>> t) {
                        List<HasTakenPointData> list = t.data;
                        // The output keeps the server's list order, one Paging per entry.
                        List<Paging> newList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Paging p = new Paging();
                            HasTakenPointData newData = list.get(i);
                            p.setLimit(newData.getHas_taken());
                            p.setOffset(newData.getTask_type());
                            newList.add(p);
                        }
                        HasTakenResult result = new HasTakenResult("success".equals(t.status), newList);
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        // Failure posts null items, so observers must check success, or check for
                        // null, before iterating.
                        liveData.postValue(new HasTakenResult(false, null));
                    }
                });
    }


    public static class HasTakenResult {
        public boolean success;
        public List<Paging> items;

        public HasTakenResult(boolean success, List<Paging> items) {
            this.success = success;
            this.items = items;
        }

        public List<Paging> getItems() {
            return items;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
