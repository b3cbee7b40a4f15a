/*
 * Creates a folder through the AWS file service and reports the outcome through the results
 * LiveData instead of a return value. createFolder subscribes at once, and both observer callbacks
 * turn the response into an AwsCreateResult and post it. UI code therefore observes results rather
 * than the call. Each instance holds one results stream that all its calls share.
 */
package app.cloud.file.ops;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * AWS 创建文件夹实现.
 */
public class AwsCreateFolderOps {

    /**
     * Values are posted from an IO thread through postValue, so several posts made before the main
     * thread runs can collapse into the last one.
     */
    public MutableLiveData<AwsCreateResult> results = new MutableLiveData<>();
    public AwsCloudFileApiService api;

    public AwsCreateFolderOps() {
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    /**
     * 创建文件夹.
     *
     * @param userId     用户 ID
     * @param folderName 文件夹名称
     */
    public void createFolder(int userId, String folderName) {
        api.awsCreateFolder(userId, folderName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse failure) {
                        super.onFailure(failure);
                        // A failed request always posts success=false.
                        results.postValue(new AwsCreateResult(false, failure.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse value) {
                        // On a delivered response, success depends only on status equalling
                        // "success" in any letter case, so "SUCCESS" counts and "ok" does not.
                        results.postValue(new AwsCreateResult("success".equalsIgnoreCase(value.status), value.getMsg()));
                    }
                });
    }

    /**
     * Holds only the success flag, which isSuccess reads back. The msg argument is not stored.
     */
    public class AwsCreateResult {
        public boolean success;

        public AwsCreateResult(boolean success, String msg) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
