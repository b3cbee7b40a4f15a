/*
 * Sends a folder-size request for one path through the OSS file service and subscribes to it at
 * once. The response arrives on an IO thread, but nothing from it is kept or published, so callers
 * receive no value. Failures are handled only by ResponseObserver's own logic.
 */
package app.cloud.file.ops;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * OSS 获取文件夹大小, 返回结果暂不处理.
 */
public class OssFolderSizeQuery {

    public OssCloudFileApiService api;

    public OssFolderSizeQuery() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public void getFolderSize (int userId, String folderPath) {
        api.ossGetFolderSize(userId, folderPath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse value) {

                    }

                    @Override
                    public void onFailure(BaseResponse failure) {
                        // Failure handling is left entirely to the base ResponseObserver
                        // behaviour.
                        super.onFailure(failure);
                    }
                });
    }
}
