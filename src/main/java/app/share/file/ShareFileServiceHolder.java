/*
 * Holds a share-file API service that ServiceFactory creates when the holder is built; the holder
 * makes no requests itself.
 */
package app.share.file;

import com.melnoro.ednet.retrofit.service.sharefile.ShareFileApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ServiceFactory;

public class ShareFileServiceHolder {

    public ShareFileApiService shareFileApi;

    public ShareFileServiceHolder() {
        new SingleEventLiveData<>();
        this.shareFileApi = ServiceFactory.createService(ShareFileApiService.class);
    }
}
