/*
 * Wraps the OSS file-move endpoint. moveFile logs the source and target paths, then returns the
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
 * 对 OSS 移动任务的封装.
 */
public class OssMoveFileOps {

    public OssCloudFileApiService api;

    public OssMoveFileOps() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public Observable<BaseResponse> moveFile(int userId, String sourcePath, String targetPath, String rename, int moveType, CloudMapFileVO node) {
        // Written when the Observable is built, before any request runs. moveType and node do not
        // reach the request.
        FileLogger.logTaggedWithFlags(sourcePath, targetPath, -100, true, true);

        return api.ossMoveFile(userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
