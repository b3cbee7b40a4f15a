/*
 * Loads share sign data for a map and user id, copies its share path into the static
 * ConnectorPainter.sharePath and posts a FirstSvgSignLoader.SignResult. The work and its callbacks
 * run on the IO scheduler, hence postValue.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.ShareSignData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.livedata.SingleEventLiveData;
import app.mindmap.layout.ConnectorPainter;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class SecondSvgSignLoader {
    public SingleEventLiveData<FirstSvgSignLoader.SignResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public SecondSvgSignLoader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void loadSecondSign(int mapId, int userId) {
        shareFileApi.getSecondSvgSign(mapId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<ShareSignData>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        resultSubject.postValue(new FirstSvgSignLoader.SignResult(false, resultEntity.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<ShareSignData> data) {
                        ShareSignData shareSignData = data.getData();
                        // This writes the same static field as FirstSvgSignLoader, so whichever
                        // response arrives last wins. A null payload leaves the field unchanged.
                        if (shareSignData != null) {
                            ConnectorPainter.sharePath = shareSignData.getSharePath();
                        }
                        // The status text decides success; the payload and the static path are
                        // kept even when the status is not success.
                        boolean success = "success".equals(data.status);
                        resultSubject.postValue(new FirstSvgSignLoader.SignResult(success, data.getMsg(), shareSignData));
                    }
                });
    }

}
