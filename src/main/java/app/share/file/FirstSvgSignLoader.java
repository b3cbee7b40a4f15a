/*
 * Fetches the share sign data for a map id, copies its share path into the static
 * ConnectorPainter.sharePath and posts a SignResult to resultSubject. The request and its
 * callbacks run on the IO scheduler, hence postValue. SecondSvgSignLoader takes the same steps for
 * a given user and reuses SignResult.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.ShareSignData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.mindmap.layout.ConnectorPainter;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class FirstSvgSignLoader {

    public SingleEventLiveData<SignResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public FirstSvgSignLoader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void loadFirstSign(int mapId) {
        shareFileApi.getFirstSvgSign(mapId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<ShareSignData>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        resultSubject.postValue(new SignResult(false, resultEntity.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<ShareSignData> data) {
                        ShareSignData shareSignData = data.getData();
                        // The static path is written only when data is present and whatever the
                        // status text says. A null payload leaves the previous value in place for
                        // every reader of ConnectorPainter.
                        if (shareSignData != null) {
                            ConnectorPainter.sharePath = shareSignData.getSharePath();
                        }
                        boolean success = "success".equals(data.status);
                        resultSubject.postValue(new SignResult(success, data.getMsg(), shareSignData));
                    }
                });
    }

    /**
     * Public and static so SecondSvgSignLoader can post the same type; data is null when the
     * request fails.
     */
    public static class SignResult extends SimpleResult {

        public SignResult(boolean success, String message, ShareSignData shareSignData) {
            super(success, message);
            this.data = shareSignData;
        }

        public ShareSignData data;

        public ShareSignData getData() {
            return data;
        }
    }

}
