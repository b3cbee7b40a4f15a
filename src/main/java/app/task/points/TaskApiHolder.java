/*
 * Holds one TaskApiService, created through ServiceFactory when an instance is constructed, for
 * callers that use the task API directly.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ServiceFactory;

public class TaskApiHolder {

    public TaskApiService api;

    public TaskApiHolder() {
        new SingleEventLiveData<>();
        api = ServiceFactory.createService(TaskApiService.class);
    }

}
