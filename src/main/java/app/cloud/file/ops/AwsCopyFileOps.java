/*
 * Wraps the AWS file-copy endpoint. copyFile returns the service Observable for copying one file
 * from sourcePath to targetPath under rename, with both subscription and delivery set to the IO
 * scheduler. The caller subscribes and handles the response.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 对 AWS 复制任务的封装.
 */
public class AwsCopyFileOps {

    public AwsCloudFileApiService api;

    public AwsCopyFileOps() {
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    /**
     * The Observable comes back unsubscribed, and its callbacks arrive on an IO thread, so UI work
     * needs its own thread switch.
     */
    public Observable<BaseResponse> copyFile(int userId, String sourcePath, String targetPath, String rename, CloudMapFileVO node) {
        return  api.awsCopyFile(userId, userId, sourcePath, targetPath, rename)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
