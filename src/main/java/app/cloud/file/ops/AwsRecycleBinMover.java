/*
 * Builds the AWS request that moves node into the recycle bin. It sends the node's cloud path,
 * formatted modify time, ETag, folder flag as text and size, plus two fixed strings. The
 * Observable comes back unsubscribed on the IO scheduler, so the caller triggers it and handles
 * the result.
 */
package app.cloud.file.ops;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.file2.util.MapFileUtils;
import app.net.client.api.ServiceFactory;
import androidx.lifecycle.MutableLiveData;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 移入回收站.
 */
public class AwsRecycleBinMover {

    public AwsCloudFileApiService api;

    public AwsRecycleBinMover() {
        new MutableLiveData<>();
        api = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    public Observable<BaseResponse> deleteToRecycleBin(int userId, CloudMapFileVO node) {
        // String.valueOf on the folder flag sends "true" or "false". The modify time goes through
        // MapFileUtils.formatTime first. node must be non-null, since every field is read from it.
        return api.awsDeleteToRecycleBin(userId,
                node.getFileCloudPath(),
                MapFileUtils.formatTime(node.getModifyTime()),
                node.getETag(),
                String.valueOf(node.isFolder()),
                node.getFileCloudSize(),
                "Standard", "mobile")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

}
