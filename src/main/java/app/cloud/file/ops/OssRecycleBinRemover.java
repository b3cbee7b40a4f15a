/*
 * Builds the OSS request that removes node from the recycle bin. The request carries userId and
 * the node's recycle id, and the Observable comes back unsubscribed on the IO scheduler.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 从回收站删除.
 */
public class OssRecycleBinRemover {
    public OssCloudFileApiService api;

    public OssRecycleBinRemover() {
        api = ServiceFactory.createService(OssCloudFileApiService.class);
    }

    public Observable<BaseResponse> deleteFromRecycleBin(int userId, CloudMapFileVO node) {
        // getRecycleId is the only value read from node. Its path and other fields play no part in
        // the request.
        return api.ossDeleteFromRecycleBin(userId, node.getRecycleId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

}
