/*
 * Fetches operation entries for a set of tags from the server and publishes them keyed by tag. The
 * request and its result handling both run on RxJava io threads. On success the map is posted to
 * operationsLiveData for observers and merged into the static cache in OperationBanners, which
 * showOperation falls back to.
 */
package app.operation.banner;

import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.operation.OperationData;
import com.melnoro.ednet.retrofit.service.operation.OperationApiService;

import androidx.lifecycle.MutableLiveData;

import okhttp3.RequestBody;

import account.password.ui.UserSession;
import app.http.HttpRequester;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.view.GsonUtils;
import app.view.base.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationRepository extends BasePresenter {

    public OperationApiService apiService;

    public MutableLiveData<Map<String, OperationData>> operationsLiveData = new MutableLiveData<>();

    public final OperationApiService getApiService() {
        // The service is created on first use and reused afterwards.
        if (apiService == null) {
            apiService = ServiceFactory.createService(OperationApiService.class);
        }

        return apiService;
    }

    public void fetchOperations(String[] tags) {
        Map<String, Object> params = new HashMap<>();
        // The body is JSON with a single tags array, and it is sent along with the current user's
        // id.
        params.put("tags", tags);

        String json = GsonUtils.toJson(params);
        RequestBody body = RequestBody.create(HttpRequester.mediaTypeJson, json);

        getApiService().getOperationData(
                UserSession.getInstance().getUserId(),
                body
        ).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseListResponse<OperationData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                    }

                    @Override
                    public void onSuccess(BaseListResponse<OperationData> response) {
                        List<OperationData> values = response.data;
                        // A null list posts nothing and leaves the cache as it was.
                        if (values != null) {
                            Map<String, OperationData> listMap = new HashMap<>();
                            for(OperationData item : values) {
                                // Entries that share a tag collapse to the last one in the list.
                                listMap.put(item.tag, item);
                            }
                            // This runs on an io thread, so the map is posted.
                            operationsLiveData.postValue(listMap);

                            // put the acquired data into cache
                            OperationBanners.putOperations(listMap);
                        }
                    }
                });
    }

    public MutableLiveData<Map<String, OperationData>> getLiveData() {
        return operationsLiveData;
    }
}
