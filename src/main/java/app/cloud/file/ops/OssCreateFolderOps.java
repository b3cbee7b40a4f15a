/*
 * Creates a folder through the OSS file service and reports the outcome on results rather than
 * returning it. createFolder subscribes immediately, and each callback builds an OssCreateResult
 * and posts it from an IO thread. Callers therefore observe results to learn whether the folder
 * was created. One results stream serves every call on the instance.
 */
package app.cloud.file.ops;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * OSS 创建文件夹实现.
 */
public class OssCreateFolderOps {

    /**
     * A SingleEventLiveData, posted from an IO thread through postValue, so several quick posts
     * can reach observers as only the latest value.
     */
    public SingleEventLiveData<OssCreateResult> results = new SingleEventLiveData<>();
    public OssCloudFileApiService api;

    public OssCreateFolderOps() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    /**
     * 创建文件夹.
     *
     * @param userId     用户 ID
     * @param folderName 文件夹名称
     */
    public void createFolder(int userId, String folderName) {
        api.ossCreateFolder(userId, folderName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse failure) {
                        super.onFailure(failure);
                        // A failed request always posts success=false.
                        results.postValue(new OssCreateResult(false, failure.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse value) {
                        // On a delivered response, success is true only when status equals
                        // "success" ignoring case. "Success" passes and "error" does not.
                        results.postValue(new OssCreateResult("success".equalsIgnoreCase(value.status), value.getMsg()));
                    }
                });
    }

    /**
     * Keeps only the success flag, which isSuccess returns. The msg argument is not stored.
     */
    public class OssCreateResult {
        public boolean success;

        public OssCreateResult(boolean success, String msg) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
