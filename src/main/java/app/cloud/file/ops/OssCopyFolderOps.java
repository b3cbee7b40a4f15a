/*
 * Wraps the OSS folder-copy endpoint. copyFolder logs the source and target paths, then returns
 * the service Observable with subscription and delivery on the IO scheduler. Subscribing and
 * handling the result are left to the caller.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.net.client.api.ServiceFactory;
import app.util.FileLogger;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 对 OSS 复制任务的封装.
 */
public class OssCopyFolderOps {

    public OssCloudFileApiService api;

    public OssCopyFolderOps() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public Observable<BaseResponse> copyFolder(int userId, String sourcePath, String targetPath, String rename, CloudMapFileVO node) {
        // Logged at build time rather than on completion. Only userId, the two paths and rename
        // reach the request.
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, false);

        return  api.ossCopyFolder(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
