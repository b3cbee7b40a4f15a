/*
 * Moves one file through the AWS file service and broadcasts the outcome as an AwsMoveFileResult
 * on results. moveFile logs the attempt, subscribes immediately, and posts a result from whichever
 * callback fires. A delivered response also writes a second log entry that carries the success
 * flag. node must be non-null, because both callbacks read its cloud type.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.FileLogger;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * AWS 移动文件的执行实现.
 */
public class AwsMoveFileTask {

    /**
     * Shared by every moveFile call on this instance, so observers see outcomes from all its
     * moves. Values are posted from an IO thread.
     */
    public BroadcastLiveData<AwsMoveFileResult> results = new BroadcastLiveData<>();
    public AwsCloudFileApiService api;

    public AwsMoveFileTask() {
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    public void moveFile(int userId, String sourcePath, String targetPath, String rename, int moveType, CloudMapFileVO node) {
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, true);
        api.awsMoveFile(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse value) {
                        // The check ignores case, so "Success" counts. Any other status, such as
                        // "fail", gives false even though a response arrived.
                        boolean success = "success".equalsIgnoreCase(value.status);
                        String msg = value.getMsg();
                        results.postValue(new AwsMoveFileResult(success, msg, node.getCloudType()));
                        // Reached only for delivered responses, so a failed request gets no second
                        // log entry.
                        FileLogger.logWithStack(sourcePath, targetPath, true, success);
                    }

                    @Override
                    public void onFailure(BaseResponse failure) {
                        super.onFailure(failure);
                        // The failure path always reports false, together with the failure's
                        // message.
                        results.postValue(new AwsMoveFileResult(false, failure.getMsg(), node.getCloudType()));
                    }
                });
    }

    /**
     * Keeps only the success flag. The message and cloud type passed in are not stored.
     */
    public class AwsMoveFileResult {
        public boolean success;

        public AwsMoveFileResult(boolean success, String msg, final int cloudType) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
