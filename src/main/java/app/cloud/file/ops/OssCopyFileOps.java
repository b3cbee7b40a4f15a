/*
 * Wraps the OSS file-copy endpoint. copyFile logs the source and target paths, then returns the
 * service Observable with subscription and delivery on the IO scheduler. The caller subscribes and
 * handles the response.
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
public class OssCopyFileOps {

    public OssCloudFileApiService api;

    public OssCopyFileOps() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public Observable<BaseResponse> copyFile(int userId, String sourcePath, String targetPath, String rename, CloudMapFileVO node) {
        // Logged while the Observable is built, so the entry exists even if the request never
        // runs. The final flag is false here, while the move wrappers pass true.
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, false);

        return  api.ossCopyFile(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
