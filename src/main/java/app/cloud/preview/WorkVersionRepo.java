/*
 * Asks the server to roll a cloud file back to an earlier version and, on success, brings the
 * local state in line with it. The request runs and answers on RxJava I/O threads. On success the
 * returned etag goes into the file record, the cached local copy is deleted, the record is saved
 * and its download record reset, and a RevertResult is posted to results. A failure, a status
 * other than "success" or a missing body posts a failed RevertResult with the server message.
 */
package app.cloud.preview;

import android.text.TextUtils;

import app.livedata.SingleEventLiveData;
import app.file2.DatabaseManager;
import app.download.DownloadRecord;
import app.file2.util.MapFileUtils;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.account2.SimpleResult;
import app.util.FileUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.WorkVersionData;
import com.melnoro.ednet.retrofit.service.file.WorkVersionApiService;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkVersionRepo {

    /**
     * Observers read the outcome of each revertVersion call here; it is written from a background
     * thread, hence postValue.
     */
    public SingleEventLiveData<RevertResult> results = new SingleEventLiveData<>();
    public WorkVersionApiService service;

    public WorkVersionRepo() {
        service = ServiceFactory.createService(WorkVersionApiService.class);
    }

    /**
     * mapFileVO is changed and saved in place on success, and its etag and local path are used
     * below, so it must describe the same file as fileId.
     */
    public void revertVersion(int fileId, int versionId, CloudMapFileVO mapFileVO) {
        service.revertWorkVersion(fileId, versionId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<WorkVersionData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        results.postValue(new RevertResult(false, response.getMsg(), "", ""));
                    }

                    @Override
                    public void onSuccess(BaseResponse<WorkVersionData> response) {
                        // Success depends only on status being "success". The local cleanup below
                        // runs only on success.
                        boolean isSuccess = "success".equals(response.status);
                        if (!isSuccess || response.data == null) {
                            results.postValue(new RevertResult(false, response.getMsg(), "", ""));
                            return;
                        }
                        WorkVersionData versionData = response.data;
                        String url = versionData.getUrl();
                        String etag = versionData.getEtag();
                        if (TextUtils.isEmpty(url)) {
                            String scheme = versionData.getScheme();
                            String path = versionData.getPath();
                            String query = versionData.getQuery();
                            url = scheme + "://" + versionData.getHost() + path + "?" + query;
                        }
                        // An empty etag keeps the one the record already has, and that etag is
                        // what the download record receives below.
                        if (!TextUtils.isEmpty(etag)) {
                            mapFileVO.setETag(etag);
                        }

                        //1. 清除本地文件缓存
                        String filePath = MapFileUtils.getLocalPath(mapFileVO);
                        // The path is derived from mapFileVO, so the deleted copy is the one for
                        // this record.
                        FileUtils.deleteFile(filePath);

                        //2. 同步本地文件与下载记录
                        if (mapFileVO.getCloudType() == 2) {
                            DatabaseManager.getCloudMapDao().saveFile(mapFileVO);

                            DownloadRecord downloadRecord = DatabaseManager.getDropboxStore().getFile(mapFileVO.getFileId());
                            if (downloadRecord != null) {
                                downloadRecord.setModifyFlag(0);
                                downloadRecord.setETag(mapFileVO.getETag());
                                DatabaseManager.getDropboxStore().updateFile(downloadRecord);
                            }
                        } else {
                            DatabaseManager.getMapFileDao().saveFile(mapFileVO);

                            DownloadRecord downloadRecord = DatabaseManager.getFileStore().getFile(mapFileVO.getFileId());
                            if (downloadRecord != null) {
                                downloadRecord.setModifyFlag(0);
                                downloadRecord.setETag(mapFileVO.getETag());
                                DatabaseManager.getFileStore().updateFile(downloadRecord);
                            }
                        }

                        // On this path the message is the status text.
                        results.postValue(new RevertResult(isSuccess, response.status, url, etag));
                    }
                });
    }

    public class RevertResult extends SimpleResult {

        public RevertResult(boolean success, String msg, String url, String etag) {
            super(success, msg);
        }
    }

}
