/*
 * Moves a folder through the AWS file service and broadcasts an AwsMoveFolderResult on results.
 * moveFolder logs the attempt and subscribes immediately. When the server reports success, the
 * onSuccess callback first points node's local database record at the parent path derived from
 * targetPath, then posts the result and writes a second log entry. On failure only the result is
 * posted. node must be non-null, because both callbacks read it.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.FileLogger;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * AWS 移动文件夹的执行实现.
 */
public class AwsMoveFolderTask {

    /**
     * Shared by every moveFolder call on this instance. Values are posted from an IO thread, so
     * observers receive them on the main thread later.
     */
    public BroadcastLiveData<AwsMoveFolderResult> results = new BroadcastLiveData<>();
    public AwsCloudFileApiService api;

    public AwsMoveFolderTask() {
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    public void moveFolder(int userId, String sourcePath, String targetPath, String rename, int moveType, CloudMapFileVO node) {
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, true);
        api.awsMoveFolder(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse value) {
                        // Case-insensitive match on "success", so any other status leaves the
                        // local record untouched and reports false.
                        boolean success = "success".equalsIgnoreCase(value.status);
                        String msg = value.getMsg();

                        // The local record changes only after the server confirms the move, so a
                        // rejected move does not leave the database pointing at a path that does
                        // not exist.
                        if (success) {
                            String parentPath = MapFileUtils.getParentPath(targetPath);
                            // Issued before postValue, so the database update has already been
                            // requested by the time observers handle a successful result.
                            DatabaseManager.updateParentPath(node, parentPath);
                        }

                        results.postValue(new AwsMoveFolderResult(success, msg, node.getCloudType()));
                        FileLogger.logWithStack(sourcePath, targetPath, true, success);
                    }

                    @Override
                    public void onFailure(BaseResponse failure) {
                        super.onFailure(failure);
                        // No database change on this path. The result is always false and carries
                        // the failure's message.
                        results.postValue(new AwsMoveFolderResult(false, failure.getMsg(), node.getCloudType()));
                    }
                });
    }

    /**
     * Keeps only the success flag. The message and cloud type passed in are not stored.
     */
    public class AwsMoveFolderResult {
        public boolean success;

        public AwsMoveFolderResult(boolean success, String msg, int cloudType) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
