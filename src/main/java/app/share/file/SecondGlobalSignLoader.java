/*
 * Asks the share-file API for a map's global sign data for a given user id and posts the outcome
 * as a FirstGlobalSignLoader.GlobalSignResult. It differs from FirstGlobalSignLoader only in the
 * extra user id sent with the request. Callbacks run on the IO scheduler and publish with
 * postValue.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareSignData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class SecondGlobalSignLoader {
    public SingleEventLiveData<FirstGlobalSignLoader.GlobalSignResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public SecondGlobalSignLoader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void loadSecondGlobalSign(int mapId, int userId) {
        shareFileApi.getSecondSvgSignGlobal(mapId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<GlobalShareSignData>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        resultSubject.postValue(new FirstGlobalSignLoader.GlobalSignResult(false, resultEntity.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<GlobalShareSignData> data) {
                        GlobalShareSignData shareSignData = data.getData();
                        // Success follows the status text alone; the payload is passed on even
                        // when that check fails.
                        boolean success = "success".equals(data.status);
                        resultSubject.postValue(new FirstGlobalSignLoader.GlobalSignResult(success, data.getMsg(), shareSignData));
                    }
                });
    }

}
