/*
 * Marks notifications of a category as read by sending their ids to the notify API as a JSON
 * object under the key "ids". The request runs on IO threads. Failures go only to the
 * ResponseObserver handling, and success does nothing, so callers get no result back.
 */
package app.notify;

import com.alibaba.fastjson.JSON;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.notify.NotifyApiService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyReader {
    public NotifyApiService notifyApi;

    public NotifyReader() {
        notifyApi = ServiceFactory.createService(NotifyApiService.class);
    }

    public void markNotifiesRead(int type, List<Integer> ids) {
        Map<String, List<Integer>> param = new HashMap<>();
        param.put("ids", ids);
        // For example, ids [3, 7] are sent as the string {"ids":[3,7]}.
        String ids_json = JSON.toJSONString(param);

        notifyApi.markRead(type, ids_json)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse data) {
                        super.onFailure(data);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {

                    }
                });
    }

}
