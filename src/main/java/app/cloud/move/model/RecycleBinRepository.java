/*
 * Holds a clear-recycle-bin API service built by ServiceFactory and a SingleEventLiveData of
 * Boolean results, exposed through getResult.
 */
package app.cloud.move.model;

import com.melnoro.ednet.retrofit.service.recyclerbin.ClearRecycleBinApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ServiceFactory;

public class RecycleBinRepository {

    public ClearRecycleBinApiService clearService = ServiceFactory.createService(ClearRecycleBinApiService.class);
    public SingleEventLiveData<Boolean> resultLiveData = new SingleEventLiveData<>();

    public SingleEventLiveData<Boolean> getResult() {
        return resultLiveData;
    }
}
