/*
 * Sends the metadata of a finished upload to the share-file API and reports the outcome through
 * resultLiveData. Both the request and its callbacks run on the RxJava io scheduler, so outcomes
 * are posted with postValue rather than set directly. Observers read the success flag, the server
 * message and, on success, the link the server returned.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.ShareMsgData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class ShareFileRepository {

    private ShareFileApiService shareFileApi;
    public SingleEventLiveData<ShareResult> resultLiveData = new SingleEventLiveData<>();


    public ShareFileRepository() {
        shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }



    public void updateShareFile(int userId, String userImage,
                                ShareUploader.ShareResult shareResult) {
        // Each field of the upload result is passed as its own argument, in the order the service
        // method declares them.
        shareFileApi.updateShareFileMsg(userId, userImage,
                shareResult.getTitle(),
                shareResult.getShareUrl(),
                shareResult.getDate(),
                shareResult.getNickName(),
                shareResult.getFileCount(),
                shareResult.getVersion(), shareResult.getWorkId(),
                shareResult.getOwnerName(), shareResult.getOwnerAvatar(), shareResult.getExtra())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<ShareMsgData>>() {
                    @Override
                    public void onFailure(BaseResponse info) {
                        super.onFailure(info);
                        // A failed request carries only the server message; link and title stay
                        // null.
                        resultLiveData.postValue(new ShareResult(false, info.getMsg(), null, null, null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<ShareMsgData> response) {
                        ShareMsgData data = response.getData();
                        // Reaching onSuccess is not enough: the result counts as successful only
                        // when status equals "success". The title is taken from the upload result,
                        // not from the server.
                        resultLiveData.postValue(new ShareResult("success".equals(response.status), response.getMsg(), data.getLink(), shareResult.getTitle(), shareResult.getCachePath()));
                    }
                });
    }


    /**
     * Non-static inner class that adds the returned link and the share title to the success flag
     * and message kept by SimpleResult.
     */
    public class ShareResult extends SimpleResult {
        private String link, title;

        public ShareResult(boolean success, String message, String link, String title, String cachePath) {
            super(success, message);
            this.link = link;
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

    }
}
