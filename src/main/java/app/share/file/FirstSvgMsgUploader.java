/*
 * Sends a share's title, nickname, URL, thumbnail path, expiry, file count and page total for a
 * map to the share-file API, then posts an UploadResult. The input is a ShareUploader.ShareResult.
 * The posted result echoes its title, cache path and user id, so observers can pair the returned
 * URL with the local file. The request and its callbacks run on the IO scheduler, which is why
 * postValue is used.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sharefile.GlobalShareMsgData;
import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.account2.SimpleResult;
import app.file2.util.MapFileUtils;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.TimeUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class FirstSvgMsgUploader {

    public SingleEventLiveData<UploadResult> resultSubject = new SingleEventLiveData<>();
    public ShareFileApiService shareFileApi;

    public FirstSvgMsgUploader() {
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }

    public void uploadFirstSvgMsg(int mapId, ShareUploader.ShareResult result) {
        // The expiry argument adds TimeUtils.daysToMillis(3650) to the parsed share date and
        // divides by 1000L. Long division truncates, so a sum of 1,234,999 yields 1,234. The last
        // argument is the fixed string "aws".
        shareFileApi.updateFirstSvgMsg(mapId, result.getTitle(),
                result.getNickName(),
                result.getShareUrl(),
                result.getThumbPath(),
                ((MapFileUtils.parseTime(result.getDate())) + TimeUtils.daysToMillis(3650)) / 1000L,
                result.getFileCount(),
                result.getPageTotal(),
                "aws")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<GlobalShareMsgData>>() {
                    @Override
                    public void onFailure(BaseResponse resultEntity) {
                        super.onFailure(resultEntity);
                        // On failure url, key and path are null and the user id is 0, so observers
                        // must check success before reading them.
                        resultSubject.postValue(new UploadResult(false, resultEntity.getMsg(), null, null, null, 0));
                    }

                    @Override
                    public void onSuccess(BaseResponse<GlobalShareMsgData> data) {
                        GlobalShareMsgData msgData = data.getData();
                        boolean success = "success".equals(data.status);
                        // url stays the empty string unless the status is success and data
                        // arrived; otherwise the empty string is posted.
                        String url = "";
                        int userId = result.getUserId();
                        if (success && msgData != null) {
                            url = msgData.getUrl();
                        }
                        resultSubject.postValue(new UploadResult(success, data.getMsg(), url, result.getTitle(), result.getCachePath(), userId));
                    }
                });
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the uploader that made it.
     * key holds the share title and path holds the local cache path.
     */
    public class UploadResult extends SimpleResult {

        public UploadResult(boolean success, String message, String url, String key, String path, int userId) {
            super(success, message);
            this.url = url;
            this.key = key;
            this.path = path;
            this.userId = userId;
        }

        public String url;
        public String key;
        public String path;
        public int userId;

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }

        /**
         * getPath returns the int user id, while the cache path comes back from getCount.
         */
        public int getPath() {
            return userId;
        }

        public String getCount() {
            return path;
        }
    }

}
