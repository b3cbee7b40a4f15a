/*
 * Requests the global share sign data for a map id from the share-file API and hands the outcome
 * to observers of resultSubject. The request and its callbacks both run on the RxJava IO
 * scheduler, so results are published with postValue instead of being set directly. The failure
 * path and the success path each post a GlobalSignResult, and SecondGlobalSignLoader reuses that
 * result type.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareSignData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class FirstGlobalSignLoader {

    /**
     * Observers read the outcome of each load here; the one field is shared by every call made on
     * this instance.
     */
    public SingleEventLiveData<GlobalSignResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public FirstGlobalSignLoader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void loadFirstGlobalSign(int mapId) {
        shareFileApi.getFirstSvgSignGlobal(mapId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<GlobalShareSignData>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        resultSubject.postValue(new GlobalSignResult(false, resultEntity.getMsg(), null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<GlobalShareSignData> data) {
                        GlobalShareSignData shareSignData = data.getData();
                        // Success is decided by the status text alone, so a response that reaches
                        // this callback can still post success false. Calling equals on the
                        // literal also copes with a null status.
                        boolean success = "success".equals(data.status);
                        resultSubject.postValue(new GlobalSignResult(success, data.getMsg(), shareSignData));
                    }
                });
    }

    /**
     * Static nested class, so SecondGlobalSignLoader can build it without a loader instance; data
     * is null on failure.
     */
    public static class GlobalSignResult extends SimpleResult {

        public GlobalSignResult(boolean success, String message, GlobalShareSignData shareSignData) {
            super(success, message);
            this.data = shareSignData;
        }

        public GlobalShareSignData data;

        public GlobalShareSignData getData() {
            return data;
        }
    }

}
