/*
 * Downloads one cloud map file from the OSS (cloudType 0) or AWS (cloudType 1) backend. execute
 * fetches the latest cloud metadata (INFO). compareFile then chooses between finishing, starting
 * an upload, or downloading again (CMP). startSign requests a signed download descriptor (SIGN),
 * and startDownload builds the URL, prepares the DownloadRecord and target path, and hands off to
 * FileDownloader (OSS). Progress comes back through onDownloadProgress into finishCheck, which
 * sets the record state to 100 or -2 (FIN). taskMap carries the record between stages, and fileDao
 * persists it.
 */
package app.cloud.sync;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileDownloadData;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import app.account2.DownloadCallback;
import app.account2.Downloader;
import app.account2.FileDownloader;
import app.cloud.file.CloudFileConverter;
import app.download.DownloadRecord;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.livedata.LiveDataBus;
import app.model.holder.TimeSpanHolder;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.FileUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Objects;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudFileDownloadTask extends BaseTaskExecutor implements DownloadCallback {

    /**
     * Produces host/path?OSSAccessKeyId=..&Expires=..&Signature=.., filled by buildOssUrl with the
     * signature already URL-encoded.
     */
    public static String ossUrlFormat = "%s/%s?OSSAccessKeyId=%s&Expires=%d&Signature=%s";
    public static String awsUrlFormat = "%s://%s%s?%s";

    public final Downloader downloadStarter;
    public final OssCloudFileApiService ossApiService;
    public final AwsCloudFileApiService awsApiService;
    public CloudFileDownloadTask(Context c, TaskManager.TaskKey k, TaskCallback callback) {
        super(c, k, callback);

        // Both DAOs are set here, before any start, because the base class's restoreTask reads
        // fileDao.
        taskDao = DatabaseManager.createMapFileDao(c);
        fileDao = DatabaseManager.createFileStore(c);
        // The downloader is given this object as its DownloadCallback, so transfer progress
        // returns to onDownloadProgress.
        downloadStarter = new FileDownloader(this);
        ossApiService = ServiceFactory.createService(OssCloudFileApiService.class);
        awsApiService = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    // 下载结束，校验本地文件
    public final void finishCheck(CloudMapFileVO mapFile, boolean fileDownloading) {
        // Reloads the stored record and puts it back in taskMap. An interrupted transfer
        // (fileDownloading false) or a size mismatch marks the record -2, moves to FIN and fails
        // with code -5. Otherwise the cloud eTag and size are copied into the record, the state is
        // set to 100 and the task finishes.
        DownloadRecord file = fileDao.getFile(mapFile.fileId);
        taskMap.put(mapFile.fileId, file);
        if(!fileDownloading || !isFileValid(mapFile)) {
            setStep(Step.E_STEP_FIN);
            file.downloadState = -2; // 远程文件与本地文件不一致，请重新下载
            fileDao.updateFile(file);
            callback.onFail(taskKey, -5, "下载文件校验失败！");
            return;
        }
        // Storing the cloud eTag here lets a later compareFile recognise an unchanged file and
        // skip the download.
        file.eTag = mapFile.eTag;
        file.fileTotalSize = mapFile.fileCloudSize;
        file.downloadState=100; // 下载文件一致，下载成功
        fileDao.updateFile(file);

        finish(mapFile);
    }

    /**
     * Static bridge that the anonymous response observers use to reach startDownload.
     */
    public static void onDownloadInfo(CloudFileDownloadTask t, CloudMapFileVO mapFile, CloudFileDownloadData serverResult) {

        t.startDownload(mapFile,serverResult);
    }

    public final void startDownload(CloudMapFileVO mapFile,CloudFileDownloadData serverResult) {
        setStep(Step.E_STEP_OSS);
        String downloadUrl = null;
        // A cloudType other than 0 or 1 leaves downloadUrl null, and the blank check below then
        // fails with code -4.
        if(mapFile.getCloudType()==0){
            downloadUrl=buildOssUrl(serverResult);
        }
        else if(mapFile.getCloudType()==1){
            downloadUrl=buildAwsUrl(serverResult);
        }
        if(TextUtil.isBlank(downloadUrl)) {
            callback.onFail(taskKey, -4, "生成文件下载链接失败！");
            return;
        }
        DownloadRecord tinyFile = null;
        String localPath = "";
        // An empty local path falls back to cache slot 0.
        if (TextUtils.isEmpty(mapFile.getFileLocalPath())) {
            localPath = CloudFileConverter.getCloudCachePath(0);
        }
        else {
            localPath = mapFile.getFileLocalPath();
        }
        // A non-null record here came from restoreTask or an earlier finishCheck, meaning this
        // file was downloaded or attempted before.
        tinyFile = taskMap.get(mapFile.fileId);
        if(null == tinyFile) {
            // A path outside the app root directory is replaced by the cache path before a new
            // record is created with state 1. compareFile treats state 1 as an unfinished
            // download.
            if(!localPath.startsWith(FileUtils.getRootDir())) {
                localPath = CloudFileConverter.getCloudCachePath(0);
            }

            DownloadRecord.Builder builder = DownloadRecord.newBuilder();
            builder.setFileId(mapFile.fileId);
            builder.setFileLocalPath(localPath);
            builder.setDownloadState(1);//下载中
            tinyFile = builder.build();

            // The chosen path is saved on the map file so the map row and the download record name
            // the same file.
            mapFile.fileLocalPath = localPath;
            taskDao.saveFile(mapFile); // 同步更新本地文件信息
        }
        else {
            // 数据库保存的地址
            String dbLocalPath = tinyFile.fileLocalPath;
            // The stored record's path takes precedence over the map file's path, but is still
            // forced back under the root directory, and the map row is updated to match.
            if(!dbLocalPath.startsWith(FileUtils.getRootDir())) {
                dbLocalPath = CloudFileConverter.getCloudCachePath(0);
                mapFile.fileLocalPath = dbLocalPath;
                taskDao.saveFile(mapFile); // 同步更新本地文件信息

            }
            tinyFile.fileLocalPath = dbLocalPath;
            localPath = dbLocalPath;

            // 重新设置数据
            tinyFile.fileTotalSize = 0;
            tinyFile.eTag = null;
            tinyFile.downloadState = 1; // 下载中...
            tinyFile.delFlag=0;
            tinyFile.modifyFlag=0;
        }

        // The record is persisted with state 1 before anything is deleted, then the file directory
        // and the target file are removed so the transfer starts from an empty path.
        cleanOldFile(tinyFile);
        // 此次使用的本地地址
        taskMap.put(mapFile.fileId, tinyFile);
        // The two providers use different downloader entry points. Any other cloudType already
        // returned at the blank-URL check.
        if(mapFile.getCloudType()==0){
            downloadStarter.download(downloadUrl, localPath);
        }
        else if(mapFile.getCloudType()==1){
            downloadStarter.downloadCancelable(downloadUrl, localPath);
        }
    }

    /**
     * Only the signature is URL-encoded; for example "a+b/c=" becomes "a%2Bb%2Fc%3D". Any
     * exception, such as a null sign, returns null, which startDownload reports as code -4.
     */
    public final String buildOssUrl(CloudFileDownloadData data) {
        try {
            return String.format(
                    ossUrlFormat,
                    data.host,
                    data.path,
                    data.accessId,
                    data.exp,
                    URLEncoder.encode(data.sign, "utf-8")
            );
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * String.format renders null fields as the text "null" rather than throwing, so this catch
     * turns only format errors into a null result.
     */
    public final String buildAwsUrl(CloudFileDownloadData data) {
        try {
            return String.format(
                    awsUrlFormat,
                    data.scheme,
                    data.host,
                    data.path,
                    data.query
            );
        }
        catch(Exception e) {
            return null;
        }
    }


    /**
     * The record is written first, so its state-1 marker survives even if the deletions below
     * fail.
     */
    public final void cleanOldFile(DownloadRecord tinyFile) {
        fileDao.updateFile(tinyFile);
        FileUtils.deleteFile(MapFileUtils.getFileDir(taskKey.mapFile));
        FileUtils.deleteFile(new File(tinyFile.fileLocalPath));
    }

    @Override
    public void execute(CloudMapFileVO mapFile) {
        // When the key type is 2 and fileCloudId does not parse as a long, the file is treated as
        // never uploaded. For example, "abc" or null throws NumberFormatException, which clears
        // the id and goes straight to compareFile without a server request.
        setStep(Step.E_STEP_INFO);
        boolean uploadLost=false;
        if(taskKey.taskType==2){
            Long cloudId = null;
            try {
                cloudId = Long.parseLong(mapFile.fileCloudId);
            }
            catch(Exception e) {

            }
            if(null == cloudId) {
                uploadLost = true;
                mapFile.fileCloudId = null;

            }
        }

        if(uploadLost){
            compareFile(mapFile, false);
        }
        else {
            // Metadata is requested only for cloudType 0 or 1. Each response continues in
            // compareFile.
            if(mapFile.getCloudType()==0){
                requestOssFileInfo(mapFile);
            }
            else if(mapFile.getCloudType()==1){
                requestAwsFileInfo(mapFile);
            }
        }
    }

    /**
     * Marks the file as cloud-open and stores it back on the key, so listeners in onFinish read
     * the final metadata. TaskManager then releases this executor.
     */
    public final void finish(CloudMapFileVO mapFile) {
        setStep(Step.E_STEP_FIN);
        mapFile.setOpenType(CloudMapFileVO.STATE_CLOUD);
        taskKey.mapFile = mapFile;
        callback.onFinish(taskKey);
    }

    /**
     * The local file must be non-empty. A cloud size of 0 or less gives nothing to compare
     * against, so the file is accepted. For example, a local size of 2048 passes against cloud 0
     * or 2048 and fails against cloud 4096.
     */
    public final boolean isFileValid(CloudMapFileVO mapFile) {
        long fileSize = MapFileUtils.getFileSize(mapFile);

        // 下载文件信息校验
        if(0 >= fileSize) {
            return false;
        }
        if(0 >= mapFile.getFileCloudSize()) {
            // 远程文件信息不正确
            return true;
        }
        else if(mapFile.getFileCloudSize() == fileSize){
            return true;
        }
        return false;
    }

    /**
     * Static bridges used from the upload listener in compareFile. restartCheck calls finish
     * directly rather than re-running any check.
     */
    public static void restartSign(CloudFileDownloadTask t, CloudMapFileVO mapFile) {

        t.startSign(mapFile);
    }

    public static void restartCheck(CloudFileDownloadTask t, CloudMapFileVO mapFile) {
        t.finish(mapFile);
    }

    /**
     * Any cloudType other than 0 takes the AWS branch here, while startDownload only builds a URL
     * for type 1.
     */
    public final void startSign(CloudMapFileVO mapFile) {
        setStep(Step.E_STEP_SIGN);
        if(mapFile.getCloudType()==0){
            requestOssDownloadInfo(mapFile);
        }
        else{
            requestAwsDownloadInfo(mapFile);
        }

    }

    /**
     * The cloud path goes through formatPath(...,0) before the request. Failure reports code -1,
     * and success passes the descriptor to startDownload through onDownloadInfo.
     */
    public final void requestAwsDownloadInfo(final CloudMapFileVO mapFile)
    {
        awsApiService.getCloudFileDownloadInfo(mapFile.userId, MapFileUtils.formatPath(mapFile.fileCloudPath,0))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<CloudFileDownloadData>>() {
                    @Override
                    public void onFailure(BaseResponse result) {
                        super.onFailure(result);
                        callback.onFail(taskKey, -1, "获取文件下载信息失败！");
                    }

                    @Override
                    public void onSuccess(BaseResponse<CloudFileDownloadData> result) {

                        onDownloadInfo(CloudFileDownloadTask.this, mapFile, result.data);
                    }
                });
    }
    /**
     * The OSS counterpart of requestAwsDownloadInfo, with the same failure code -1 and the same
     * handoff to startDownload.
     */
    public final void requestOssDownloadInfo(final CloudMapFileVO mapFile) {
        ossApiService.getCloudFileDownloadInfo(mapFile.userId, MapFileUtils.formatPath(mapFile.fileCloudPath,0))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new ResponseObserver<BaseResponse<CloudFileDownloadData>>() {
                @Override
                public void onFailure(BaseResponse result) {
                    super.onFailure(result);
                    callback.onFail(taskKey, -1, "获取文件下载信息失败！");
                }

                @Override
                public void onSuccess(BaseResponse<CloudFileDownloadData> result) {
                    onDownloadInfo(CloudFileDownloadTask.this, mapFile, result.data);
                }
            });
    }

    @Override
    public void onDownloadProgress(TimeSpanHolder holder) {
        // 更新下载进度
        callback.onProgress(taskKey, holder.getStart(), holder.getEnd());
        if(holder.isPaused()) {
            finishCheck(taskKey.mapFile, true); // 下载完成，开始数据校验
        }
        else if(!TextUtils.isEmpty(holder.getTitle())) {
            finishCheck(taskKey.mapFile, false); // 数据下载中断
        }
    }

    /**
     * ex is true only from the metadata onSuccess paths; every other caller passes false. No
     * record, or state 1, means a download is needed. State 100 means the eTags are compared. Any
     * other state, such as -2, downloads again only when fresh metadata arrived and otherwise
     * finishes.
     */
    public void compareFile(CloudMapFileVO mapFile, boolean ex) {
        setStep(Step.E_STEP_CMP);
        DownloadRecord file = taskMap.get(mapFile.fileId);
        String tag = mapFile.eTag;
        if(null==file) {
            // 未下载过
            startSign(mapFile);
        }
        else if(1 == file.downloadState) {
            // 下载未完成，重新下载
            startSign(mapFile);
        }
        else if(100 == file.downloadState){//已下载完毕
            // A locally modified file whose stored eTag differs from the cloud eTag, ignoring
            // case, is uploaded instead. For example, "AB12" against "ab12" counts as equal and
            // takes the else branch.
            if(file.modifyFlag>0 ){//文件有改动
                //tag不相同，代表文件内容已获取修改，
                if(!Objects.equals(file.getETag(),tag)
                        && (null==file.getETag() || !file.getETag().equalsIgnoreCase(tag))){
                    //文件改动过，并且云和本地内容不同，以本地为准，上传文件
                    TaskManager.getInstance().startUploadTask(mapFile, new EmptyFileSyncListener() {
                        // The download waits while it is still before SIGN. Once the upload
                        // reports a step at or past FIN (code 7), the download resumes at the sign
                        // step.
                        @Override
                        public void onRetry(TaskManager.TaskKey taskKey, int step, String label) {
                            if(CloudFileDownloadTask.this.step.code < Step.E_STEP_SIGN.code) {
                                if(Step.E_STEP_FIN.code <= step) {
                                    restartSign(CloudFileDownloadTask.this, mapFile);
                                }
                            }
                        }

                        @Override
                        public void onFail(TaskManager.TaskKey key, int code, String error) {
                            super.onFail(key, code, error);
                            // A failed upload ends this download with its current data, but only
                            // if the download has not reached the sign step yet.
                            if(CloudFileDownloadTask.this.step.code < Step.E_STEP_SIGN.code) {
                                restartCheck(CloudFileDownloadTask.this, mapFile);
                            }
                        }
                    });
                }
                else {
                    // tag相同，文件内容已被获取修改过。如果本地文件已下载就不用再下载
                    TaskManager.getInstance().uploadFile(mapFile);
                    // The upload is started without waiting for it, and the download finishes at
                    // once because the local copy is current.
                    finish(mapFile);
                }
            }
            else{
                // For an unmodified file, the eTags must match ignoring case and the local size
                // must pass isFileValid to skip the transfer; otherwise the cloud copy is
                // downloaded again.
                if(null!=file.getETag() && file.getETag().equalsIgnoreCase(tag)){
                    if(isFileValid(mapFile)) {
                        // 文件未改动过，且表示一致，表示文件无变化，只需要更新本地数据表示
                        finish(mapFile);
                    }
                    else {
                        // 文件已被删除，重新下载
                        startSign(mapFile);
                    }
                }
                else{
                    //文件未改动过，并且云和本地内容不同，以云为准，下载文件
                    startSign(mapFile);
                }
            }
        }
        else if(ex) // 获取文件信息失败
        {
            // 异常状态
            startSign(mapFile);
        }
        else
        {
            // Reached when a record exists in a state other than 1 or 100 and no fresh metadata
            // arrived, so the task finishes without transferring.
            finish(mapFile);
        }
    }

    /**
     * Every failure path continues to compareFile(mapFile, false). When the network is up or the
     * response has a status, a key of type 2 also clears and saves fileCloudId. On success the
     * response is converted to a cloud VO, saved and announced if it differs, and set as
     * taskKey.mapFile.
     */
    public final void requestAwsFileInfo(final CloudMapFileVO mapFile) {
        awsApiService.getCloudFileInfo(mapFile.userId, mapFile.fileCloudPath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<AwsCloudFileData>>() {
                    @Override
                    public void onFailure(BaseResponse result) {
                        super.onFailure(result);
                        // 网络不可用时使用本地数据
                        if(TokenUtils.isNetworkAvailable(context)
                                || null != result.status) {
                            // 未上传，使用本地数据
                            if(taskKey.taskType == 2) {
                                // file is the same object as mapFile, so clearing the cloud id
                                // here also affects the map file passed to compareFile.
                                MapFile file = mapFile;
                                file.fileCloudId = null;
                                taskDao.saveFile(file);
                            }
                            compareFile(mapFile, false);
                        }
                        else {
                            compareFile(mapFile, false);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<AwsCloudFileData> result) {
                        CloudMapFileVO cloudMapFileVO = CloudFileConverter.fromAwsFile(mapFile,
                                result.data, mapFile.parentId, true, 1);
                        if(!mapFile.equals(cloudMapFileVO)) {
                            taskDao.saveFile(cloudMapFileVO);
                            // The bus receives the original mapFile instance, not the converted
                            // cloudMapFileVO that was saved.
                            LiveDataBus.getInstance()
                                    .getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class)
                                    .post(mapFile);
                        }
                        taskKey.mapFile = cloudMapFileVO;
                        // Passing true marks that the metadata was refreshed, which lets
                        // compareFile download again for records left in an error state.
                        compareFile(cloudMapFileVO, true);
                    }
                });
    }
    /**
     * The OSS counterpart of requestAwsFileInfo, converting the response with fromCloudFile and
     * type 0.
     */
    public final void requestOssFileInfo(final CloudMapFileVO mapFile) {
        ossApiService.getCloudFileInfo(mapFile.userId, mapFile.fileCloudPath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<CloudFileData>>() {
                    @Override
                    public void onFailure(BaseResponse result) {
                        super.onFailure(result);
                        // 网络不可用时使用本地数据
                        if(TokenUtils.isNetworkAvailable(context)
                                || null != result.status) {
                            // 未上传，使用本地数据
                            if(taskKey.taskType == 2) {
                                MapFile file = mapFile;
                                file.fileCloudId = null;
                                taskDao.saveFile(file);
                            }
                            compareFile(mapFile, false);
                        }
                        else {
                            compareFile(mapFile, false);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<CloudFileData> result) {
                        CloudMapFileVO cloudMapFileVO = CloudFileConverter.fromCloudFile(mapFile, result.data, mapFile.parentId, true,0);
                        if(!mapFile.equals(cloudMapFileVO)) {
                            taskDao.saveFile(cloudMapFileVO);
                            LiveDataBus.getInstance()
                                    .getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class)
                                    .post(mapFile);
                        }
                        taskKey.mapFile = cloudMapFileVO;
                        compareFile(cloudMapFileVO, true);
                    }
                });
    }

}
