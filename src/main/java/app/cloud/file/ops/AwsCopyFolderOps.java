/*
 * Wraps the AWS folder-copy endpoint. copyFolder logs the source and target paths, then returns
 * the service Observable with subscription and delivery on the IO scheduler. The caller subscribes
 * and handles success or failure, and the class holds no state beyond the service proxy.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.net.client.api.ServiceFactory;
import app.util.FileLogger;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 对 AWS 复制任务的封装.
 */
public class AwsCopyFolderOps {

    public AwsCloudFileApiService api;

    public AwsCopyFolderOps() {
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    public Observable<BaseResponse> copyFolder(int userId, String sourcePath, String targetPath, String rename, CloudMapFileVO node) {
        // The log entry is written while the Observable is built, not when it completes, so it
        // records the attempt even if nobody subscribes.
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, false);
        return  api.awsCopyFolder(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
