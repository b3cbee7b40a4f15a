/*
 * Moves chosen files and folders to the recycle area on the server. buildRequestBody turns file
 * keys and folder ids into a JSON body, deleteFiles sends it, and the outcome is posted once as
 * true or false on deleteResult. The request runs on an IO thread and its callbacks return there
 * too, so results are posted rather than set.
 */
package app.webfile;

import com.alibaba.fastjson.JSON;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.WebFileApiService;

import app.http.HttpRequester;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.RequestBody;

public class WebFileDeleter {

    public WebFileApiService apiService = ServiceFactory.createService(WebFileApiService.class);
    public SingleEventLiveData<Boolean> deleteResult = new SingleEventLiveData<>();


    /**
     * Both lists must be non-null. Empty lists still produce their keys: one file "k1" and no
     * folders gives folder_id 0, delete_file ["k1"] and delete_folder [].
     */
    public RequestBody buildRequestBody(List<String> fields, List<Integer> folders) {
        Map<String, Object> params = new HashMap<>();
        params.put("folder_id", 0);

        if (fields.size() > 0) {
            params.put("delete_file", fields);
        } else {
            params.put("delete_file", new ArrayList<>());
        }

        if (folders.size() > 0) {
            params.put("delete_folder", folders);
        } else {
            params.put("delete_folder", new ArrayList<>());
        }
        String body = JSON.toJSONString(params);
        return RequestBody.create(HttpRequester.mediaTypeJson, body);
    }

    public void deleteFiles(List<String> fields, List<Integer> folders) {
        apiService.deleteToRecycle(buildRequestBody(fields, folders))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onFailure(BaseResponse errorResponse) {
                        // Calling super keeps the base observer's failure handling before false is
                        // posted.
                        super.onFailure(errorResponse);
                        deleteResult.postValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        deleteResult.postValue(true);
                    }
                });
    }

    public SingleEventLiveData<Boolean> getDeleteResult() {
        return deleteResult;
    }
}
