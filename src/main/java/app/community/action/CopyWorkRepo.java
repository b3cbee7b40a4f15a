/*
 * Copies a community work into a folder of the user's own space and reports the outcome as a
 * CopyResult on results. copyWorkToSelf makes the request directly. recordUseCount first reports a
 * use of the work and starts the copy only if that call succeeds, so its folderId and edition
 * serve only the follow-up copy. Both requests run and call back on io threads, so every result is
 * published with postValue.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.CopyToSelfData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.TextUtil;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CopyWorkRepo {

    public SingleEventLiveData<CopyResult> results;
    public CommunityApiService apiService;

    public CopyWorkRepo() {
        results=new SingleEventLiveData<>();
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    /**
     * The client type is always sent as the fixed value "mobile"; userId, workId, folderId and
     * edition are passed through unchanged.
     */
    public void copyWorkToSelf(int userId, int workId, int folderId, String edition) {
        apiService
                .copyToSelf(userId, workId, folderId, "mobile", edition)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<CopyToSelfData>>() {
                    @Override
                    public void onSuccess(BaseResponse<CopyToSelfData> ret) {

                        CopyToSelfData data = ret.data;
                        CopyResult copyResult = new CopyResult(ret.isSuccess(), ret.getMsg());

                        // Without data the result keeps size 0 and null objectKey and eTag, while
                        // the success flag and message still come from the response.
                        if (data != null) {
                            copyResult.objectKey = data.getObject();
                            data.getLastModified();
                            copyResult.eTag = data.geteTag();
                            String size = data.getSize();
                            // The size arrives as text and is parsed to a long here.
                            copyResult.size = TextUtil.parseLongSafe(size);
                        }

                        results.postValue(copyResult);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);

                        // Server failure text is matched by substring to pick a localized message.
                        // Any other failure, or data that is not a String, leaves the message
                        // empty.
                        String msg = "";

                        if (ret.data instanceof String) {
                            String data = (String) ret.data;
                            if (data.contains("You do not have enough space.")) {
                                msg = AppController.getLocalizedString(R.string.tip_upload_fail_not_enough_space);
                            } else if (data.contains("file num is over limit")) {
                                msg = AppController.getLocalizedString(R.string.tip_free_file_over_count);
                            }
                        }

                        // A failed copy always reports false here, whatever the response's own
                        // success flag says.
                        CopyResult copyResult = new CopyResult(false, msg);
                        results.postValue(copyResult);
                    }
                });
    }

    public void recordUseCount(int userId, int workId, int folderId, String edition) {
        apiService
                .addUseCount(userId, 1, workId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse ret) {
                        // The copy runs only after the use count has been recorded; if recording
                        // fails, a result is posted and no copy is attempted.
                        copyWorkToSelf(userId, workId, folderId, edition);
                    }

                    @Override
                    public void onFailure(BaseResponse ret) {
                        super.onFailure(ret);
                        results.postValue(new CopyResult(ret.isSuccess(), ret.getMsg()));
                    }
                });
    }

    /**
     * Carries the stored object's key, eTag and size alongside the success flag and message, for
     * observers of results.
     */
    public class CopyResult extends SimpleResult {

        public long size;
        public String eTag;
        public String objectKey;

        public CopyResult(boolean isSuc, String msg) {
            super(isSuc, msg);
        }

        public String getObjectKey() {
            return objectKey;
        }

        public long getSize() {
            return size;
        }

        public String getETag() {
            return eTag;
        }

    }

}
