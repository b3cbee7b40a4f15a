/*
 * Uploads one local map file to OSS or AWS cloud storage as a chain of asynchronous steps, each
 * marked with setStep. execute checks the task's cloud id, then fetches cloud file info from the
 * backend matching the cloud type. Both fetch paths end in syncFile, which compares the local
 * download record with the cloud ETag and picks one of four branches: create a record, resolve a
 * conflict, request an upload signature or finish. The upload path runs requestUploadSign, then
 * putOssFile or putAwsFile, then uploadToOss and finally finishUpload. Shared state is taskMap
 * (download records by file id), the DAOs and taskKey, which resolveConflict replaces.
 */
package app.cloud.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileUploadData;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;
import com.melnoro.mindmaster.biz.cloudfile.CloudFileRequest;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.cloud.file.CloudFileConverter;
import app.download.DownloadRecord;
import app.file.FileHelper;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.http.TransferListener;
import app.livedata.LiveDataBus;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.DiskCache;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.Md5Util;
import app.util.TextUtil;
import app.util.TokenUtils;
import app.view.GsonUtils;
import app.rx.RxSchedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudFileSyncer extends BaseTaskExecutor {
    /**
     * Client for the OSS backend, used for the cloud-info fetch and the upload-signature request
     * when the cloud type is 0.
     */
    public final OssCloudFileApiService ossCloudFileApi;

    /**
     * Client for the AWS backend, used for any cloud type other than 0 in requestUploadSign, and
     * for type 1 in execute.
     */
    public final AwsCloudFileApiService awsCloudFileApi;

    /**
     * Creates the two DAOs and both service clients once per syncer; every request below reuses
     * them.
     */
    public CloudFileSyncer(Context context, TaskManager.TaskKey taskKey, TaskCallback callback) {
        super(context, taskKey, callback);
        this.taskDao = DatabaseManager.createMapFileDao(context);
        this.fileDao = DatabaseManager.createFileStore(context);
        this.ossCloudFileApi = ServiceFactory.createService(OssCloudFileApiService.class);
        this.awsCloudFileApi = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    /**
     * Fields in order: host, cloud path, access id, expiry and signature. Only the signature is
     * URL-encoded by buildSignedUrl; the other values are inserted as they are.
     */
    public static String ossUrlFormat = "%s/%s?OSSAccessKeyId=%s&Expires=%d&Signature=%s";

    /**
     * Any exception, such as URLEncoder.encode throwing on a null sign, makes this return null
     * instead of throwing. uploadToOss then passes that null on to putFile.
     */
    public final String buildSignedUrl(CloudFileUploadData uploadData) {
        try {
            return String.format(ossUrlFormat,
                    uploadData.host,
                    uploadData.fileCloudPath,
                    uploadData.accessId,
                    uploadData.exp,
                    URLEncoder.encode(uploadData.sign, "utf-8")
            );
        } catch (Exception e) {
            return null;
        }
    }

    public static String urlFormat = "%s://%s%s?%s";
    /**
     * Used for cloud type 1, where the server returns the URL already split into its parts. Any
     * formatting exception gives null.
     */
    public final String buildPlainUrl(CloudFileUploadData uploadData) {
        try {
            return String.format(urlFormat, uploadData.scheme, uploadData.host, uploadData.path, uploadData.query);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both finishUpload and resolveConflict open their DiskCache on this directory, so an entry
     * written by one can be removed by the other.
     */
    public final String getTempDirPath() {
        return FileUtils.getUserDir(AppController.getApplication().getUsername())
                + TaskManager.tempTaskKey + File.separator + TaskManager.taskListKey + File.separator;
    }

    /**
     * Decides the next step by comparing the local DownloadRecord with the cloud ETag in fileInfo.
     */
    public void syncFile(CloudMapFileVO fileInfo, boolean isNewFile) {
        setStep(Step.E_STEP_CMP);

        final DownloadRecord downloadRecord = taskMap.get(fileInfo.fileId);
        String cloudETag = fileInfo.eTag;
        long fileSize = MapFileUtils.getFileSize(fileInfo);
        // When the cloud size is unknown (zero or less) but the local file has content, the local
        // size is stored as the cloud size before the comparison.
        if (fileInfo.fileCloudSize <= 0 && fileSize > 0) {
            fileInfo.fileCloudSize = fileSize;
            taskDao.update(fileInfo);
        }
        // With no record yet, a new one is registered with the quoted local hash as its ETag,
        // state 100 and modify flag 1. No upload step is started from this branch.
        if (downloadRecord == null) {
            // 不存在则新建
            DownloadRecord newRecord = DownloadRecord.newBuilder()
                    .setFileId(fileInfo.fileId)
                    .setFileLocalPath(fileInfo.fileLocalPath)
                    .setFileTotalSize(fileSize)
                    .setETag("\"" + MapFileUtils.getFileHash(fileInfo) + "\"")
                    .setDownloadState(100)
                    .setModifyFlag(1)
                    .build();

            fileDao.insertFile(newRecord);
            taskMap.put(newRecord.getFileId(), newRecord);

        } else if (!Objects.equals(downloadRecord.getETag(), cloudETag)
                && (downloadRecord.getETag() == null || !downloadRecord.getETag().equalsIgnoreCase(cloudETag))
                && fileInfo.fileCloudId != null) {
            // ETag与云端不一致且已关联云文件，按冲突处理
            resolveConflict(fileInfo);
        } else if (downloadRecord.modifyFlag != 0) {
            // 本地修改过
            requestUploadSign(fileInfo);
        } else {
            // The ETags match and there are no local changes, so the record is finalized without
            // uploading.
            finishUpload(fileInfo);
        }
    }

    /**
     * Reads the AWS-side metadata for the file and always continues with syncFile, on success and
     * on failure.
     */
    public final void fetchAwsFileInfo(CloudMapFileVO fileInfo) {
        awsCloudFileApi.getCloudFileInfo(fileInfo.userId, fileInfo.fileCloudPath)
                .subscribeOn(RxSchedulers.scheduler()).observeOn(RxSchedulers.scheduler())
                .subscribe(new ResponseObserver<BaseResponse<AwsCloudFileData>>() {
            // On failure, a type-2 task (unless offline with no status) loses its cloud id. That
            // keeps syncFile out of the conflict branch, which needs a non-null id, and lets
            // putAwsFile adopt the id returned by the server.
            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                // 无网络状态，直接执行本地同步，后续操作可能重传
                if (!TokenUtils.isNetworkAvailable(context) && response.status == null) {
                    syncFile(fileInfo, false);
                } else {
                    if (taskKey.taskType == 2) {
                        fileInfo.fileCloudId = null;
                        taskDao.save(fileInfo);
                    }
                    syncFile(fileInfo, false);
                }
            }

            @Override
            public void onSuccess(BaseResponse<AwsCloudFileData> response) {
                AwsCloudFileData data = response.data;
                // The cloud data is merged into a new VO that keeps the original parent id. The
                // last argument is 1 here and 0 in the OSS path.
                CloudMapFileVO newFile = CloudFileConverter.fromAwsFile(fileInfo, data, fileInfo.parentId, true, 1);
                // A stored copy is saved and the bus notified only when the merged VO differs from
                // fileInfo.
                if (!fileInfo.equals(newFile)) {
                    taskDao.save(newFile);
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class).post(fileInfo);
                }
                // taskKey.mapFile is replaced so that finishUpload later updates the merged VO
                // rather than the stale one.
                taskKey.mapFile = newFile;
                syncFile(newFile, true);
            }
        });
    }

    /**
     * Asks the AWS backend for upload data for the request built in requestUploadSign.
     */
    public final void putAwsFile(CloudMapFileVO mapFileVO, CloudFileRequest request) {
        awsCloudFileApi.putCloudFile(mapFileVO.userId, request.toRequestBody())
                .subscribeOn(RxSchedulers.scheduler()).observeOn(RxSchedulers.scheduler())
                .subscribe(new ResponseObserver<BaseResponse<CloudFileUploadData>>(){

            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                // Failures map to three messages, all with code -1. A 403 whose body text contains
                // the no-space phrase gives the sync-upload tip, and a message containing the
                // file-count phrase gives the over-count tip. Anything else, including a null
                // response, gives the generic text.
                if (response != null && response.httpCode == 403 && response.data instanceof String
                        && ((String) response.data).contains("You do not have enough space.")) {
                    callback.onFail(taskKey, -1, AppController.getLocalizedString(R.string.tip_sync_upload_fail));
                } else if (response != null && response.getMsg() != null && response.getMsg().contains("file num is over limit")) {
                    callback.onFail(taskKey, -1, AppController.getLocalizedString(R.string.tip_free_file_over_count));
                } else {
                    callback.onFail(taskKey, -1, "请求文件上传信息失败！");
                }
            }

            @Override
            public void onSuccess(BaseResponse<CloudFileUploadData> response) {
                CloudFileUploadData uploadData = response.data;
                // A cloud id the file already has is kept; the server's id is used only for a file
                // never linked to the cloud.
                if (mapFileVO.fileCloudId == null) {
                    mapFileVO.fileCloudId = uploadData.fileCloudId;
                }
                // AWS uploads also go through uploadToOss, which picks the URL form by cloud type.
                uploadToOss(mapFileVO, uploadData);
            }

        });
    }

    /**
     * 获取OSS云端文件信息后继续同步
     */
    public final void fetchOssFileInfo(CloudMapFileVO fileInfo) {
        // Works like fetchAwsFileInfo but against the OSS client and response type. On failure it
        // takes the same offline and type-2 branches.
        ossCloudFileApi.getCloudFileInfo(fileInfo.userId, fileInfo.fileCloudPath)
                .subscribeOn(RxSchedulers.scheduler()).observeOn(RxSchedulers.scheduler())
                .subscribe(new ResponseObserver<BaseResponse<CloudFileData>>() {
            @Override
            public void onFailure(BaseResponse response) {
                // Apart from the converter call, the failure and success handling mirror the AWS
                // version. A change to one usually needs the same change in the other.
                super.onFailure(response);
                // 无网络状态，直接执行本地同步，后续操作可能重传
                if (!TokenUtils.isNetworkAvailable(context) && response.status == null) {
                    syncFile(fileInfo, false);
                } else {
                    if (taskKey.taskType == 2) {
                        fileInfo.fileCloudId = null;
                        taskDao.save(fileInfo);
                    }
                    syncFile(fileInfo, false);
                }
            }

            @Override
            public void onSuccess(BaseResponse<CloudFileData> response) {
                CloudFileData data = response.data;
                CloudMapFileVO newFile = CloudFileConverter.fromCloudFile(fileInfo, data, fileInfo.parentId, true, 0);
                if (!fileInfo.equals(newFile)) {
                    /* 与缓存中的不一致，以新的为准 */
                    taskDao.save(newFile);
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class).post(fileInfo);
                }
                taskKey.mapFile = newFile;
                syncFile(newFile, true);
            }

        });
    }

    /**
     * OSS version of putAwsFile, with the same failure-message mapping and cloud-id adoption.
     */
    public final void putOssFile(CloudMapFileVO fileInfo, CloudFileRequest cloudFileRequest) {
        ossCloudFileApi.putCloudFile(fileInfo.userId, cloudFileRequest.toRequestBody())
                .subscribeOn(RxSchedulers.scheduler()).observeOn(RxSchedulers.scheduler())
                .subscribe(new ResponseObserver<BaseResponse<CloudFileUploadData>>() {

            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                if (response != null && response.httpCode == 403 && response.data instanceof String
                        && ((String) response.data).contains("You do not have enough space.")) {
                    callback.onFail(taskKey, -1, AppController.getLocalizedString(R.string.tip_sync_upload_fail));
                } else if (response != null && response.getMsg() != null && response.getMsg().contains("file num is over limit")) {
                    callback.onFail(taskKey, -1, AppController.getLocalizedString(R.string.tip_free_file_over_count));
                } else {
                    callback.onFail(taskKey, -1, "请求文件上传信息失败！");
                }
            }

            @Override
            public void onSuccess(BaseResponse<CloudFileUploadData> response) {
                CloudFileUploadData uploadData = response.data;
                // The id is adopted only when it is null, so an existing link survives repeated
                // uploads.
                if (fileInfo.fileCloudId == null) {
                    fileInfo.fileCloudId = uploadData.fileCloudId;
                }
                uploadToOss(fileInfo, uploadData);
            }

        });
    }

    /**
     * 请求服务器上传信息，按云存储类型选择OSS或AWS
     */
    public final void requestUploadSign(CloudMapFileVO fileInfo) {
        // The request carries the local file size, the cloud path formatted for the cloud type,
        // the encrypt flag and the platform "mobile".
        setStep(Step.E_STEP_SIGN);
        CloudFileRequest cloudFileRequest = CloudFileRequest.newBuilder()
                .withSize(MapFileUtils.getFileSize(fileInfo))
                .withCloudFilePath(MapFileUtils.formatPath(fileInfo.fileCloudPath, fileInfo.getCloudType()))
                .withEncrypt(fileInfo.encrypt)
                .withPlatform("mobile")
                .build();
        // Cloud type 0 goes to OSS and every other value to AWS. execute, by contrast, only starts
        // requests for types 0 and 1.
        if (fileInfo.getCloudType() == 0) {
            putOssFile(fileInfo, cloudFileRequest);
        } else {
            putAwsFile(fileInfo, cloudFileRequest);
        }
    }

    /**
     * @param fileInfo  上传文件云存储
     * @param uploadData 上传云信息
     */
    public final void uploadToOss(CloudMapFileVO fileInfo, CloudFileUploadData uploadData) {
        // Logs the cloud path before the step changes, so the log shows which file entered the
        // upload step.
        AppLogger.logInfo("CrashTwoFiles", "uploadFile " + fileInfo.getFileCloudPath());
        setStep(Step.E_STEP_OSS);
        // Type 1 uses the plain URL assembled from scheme, host, path and query. Every other type
        // uses the OSS-style signed URL.
        String signedUrl = fileInfo.getCloudType() == 1 ?
                buildPlainUrl(uploadData) : buildSignedUrl(uploadData);

        // putFile streams the file at fileLocalPath to the URL and reports through the listener
        // below.
        putFile(signedUrl, fileInfo.fileLocalPath, new TransferListener() {
            @Override
            public void onStart() {
                callback.onFail(taskKey, -2, "上传文件失败！");
            }

            @Override
            public void onProgress(long progress, long total, boolean done, String id) {
                // Completion is detected here: the id reported with done becomes the file's ETag,
                // so finishUpload stores the ETag produced by the upload.
                if (done) {
                    fileInfo.setETag(id);
                    finishUpload(fileInfo);
                }
            }

            // Has an empty body, so completion is only acted on through onProgress.
            @Override
            public void onResult(long progress, long total, boolean done, String id, int code) {

            }
        });

    }

    /**
     * Writes the final state back after an upload or a no-op sync: it updates the download record,
     * the task's map file and the disk cache, then notifies listeners.
     */
    public final void finishUpload(CloudMapFileVO fileInfo) {
        AppLogger.logInfo("CrashTwoFiles", "uploadFinish " + fileInfo.getFileCloudPath());
        setStep(Step.E_STEP_FIN);
        // A file with no database id yet is saved first and its generated id is read back by cloud
        // path. taskMap and the records are keyed by that id.
        if (fileInfo.fileId <= 0) {
            taskDao.save(fileInfo);
            fileInfo.fileId = taskDao.findByPath(fileInfo.fileCloudPath).fileId;
        }
        DownloadRecord downloadRecord = taskMap.get(fileInfo.fileId);
        if (downloadRecord == null) {
            // With no cached record, a fresh one is built with the quoted local hash as ETag and
            // state 100.
            downloadRecord = DownloadRecord.newBuilder()
                    .setFileId(fileInfo.fileId)
                    .setFileLocalPath(fileInfo.fileLocalPath)
                    .setFileTotalSize(MapFileUtils.getFileSize(fileInfo))
                    .setETag("\"" + MapFileUtils.getFileHash(fileInfo) + "\"")
                    .setDownloadState(100)
                    .build();
        } else {
            // An existing record is marked as unmodified and complete, so the next syncFile can
            // take the no-upload branch.
            downloadRecord.modifyFlag = 0;
            downloadRecord.downloadState = 100;
            // An empty record ETag is filled from the local hash; otherwise a non-blank upload
            // ETag is copied in.
            if (TextUtils.isEmpty(downloadRecord.eTag)) {
                downloadRecord.eTag = "\"" + MapFileUtils.getFileHash(fileInfo) + "\"";

            } else if (!TextUtil.isBlank(fileInfo.eTag)) {
                downloadRecord.eTag = fileInfo.eTag;
            }
            downloadRecord.fileTotalSize = MapFileUtils.getFileSize(fileInfo);
        }
        // A non-blank upload ETag always wins. For example, a record with ETag "" and
        // fileInfo.eTag "abc" first gets the quoted hash, then "abc".
        if (!TextUtil.isBlank(fileInfo.eTag)) {
            downloadRecord.eTag = fileInfo.eTag;
        }
        // insertFile is used for both new and existing records to persist them.
        fileDao.insertFile(downloadRecord);
        // Relies on taskKey.mapFile being non-null; the fetch callbacks set it before reaching
        // here.
        MapFile mapFile = taskKey.mapFile;
        mapFile.eTag = downloadRecord.eTag;
        mapFile.fileCloudSize = downloadRecord.fileTotalSize;
        mapFile.modifyTime = System.currentTimeMillis();
        // 更新记录
        taskDao.update(taskKey.mapFile);
        DiskCache diskCache = DiskCache.open(new File(getTempDirPath()));
        // Removes the cached task entry for the current taskKey. After resolveConflict this is the
        // entry it wrote for the new key.
        diskCache.remove(getUploadTempPath());
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_upload_success", TaskManager.TaskKey.class).post(taskKey);
        callback.onFinish(taskKey);
    }

    /**
     * The key is the short MD5 of the task's file name, the same form resolveConflict uses when it
     * writes the entry.
     */
    public final String getUploadTempPath() {
        return Md5Util.md5Short(taskKey.fileName);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public boolean checkMapFile(CloudMapFileVO fileInfo) {
        if (super.checkMapFile(fileInfo)) {
            // This can rewrite the local file from the cache directory as a side effect of the
            // check.
            Pair<Boolean, String> status = zipCacheFile(fileInfo);
            return status.first && MapFileUtils.getFileSize(fileInfo) > 0;
        } else {
            return false;
        }
    }


    @Override
    public void execute(CloudMapFileVO fileInfo) {
        // Entry point: picks the backend by cloud type, with an early local path for type-2 tasks.
        setStep(Step.E_STEP_INFO);
        // 上传任务的云端ID无效时，直接按本地文件同步
        if (taskKey.taskType == 2) {
            boolean flag = false;
            try {
                if (fileInfo.fileCloudId != null) {
                    Long.parseLong(fileInfo.fileCloudId);
                    flag = true;
                }
            } catch (Exception ex) {
                flag = false;
            }
            if (!flag) {
                fileInfo.fileCloudId = null;
                syncFile(fileInfo, false);
                return;
            }
        }
        // Cloud type 0 fetches from OSS and 1 from AWS; any other value starts no request.
        if (fileInfo.getCloudType() == 0) {
            fetchOssFileInfo(fileInfo);
        } else if (fileInfo.getCloudType() == 1) {
            fetchAwsFileInfo(fileInfo);
        }
    }

    /**
     * 缓存目录比本地文件新时，压缩缓存目录并覆盖本地文件
     *
     * @param file 云端文件
     */

    public final Pair<Boolean, String> zipCacheFile(CloudMapFileVO file) {
        // Packs the cache directory into the local file when the directory holds newer changes.
        // The first value reports success or whether the local file exists, and the second holds a
        // message.
        String tempCacheDir = MapFileUtils.getFileDir(file);
        File cacheDirFile = new File(tempCacheDir);

        boolean mindFileExists = false;
        // Stays 0 when there is no local file, so any positive cache time counts as newer.
        long mindFileTime = 0;

        File mindFile = new File(file.fileLocalPath);
        if (mindFile.exists()) {

            mindFileExists = true;
            mindFileTime = mindFile.lastModified();
        }
        if (cacheDirFile.exists() && cacheDirFile.isDirectory()) {
            // A non-positive time means the directory has no usable files, and nothing is zipped.
            long dirLatestMTime = MapFileUtils.getCacheModifiedTime(file);
            if (dirLatestMTime <= 0) {
                return new Pair(mindFileExists, "不存在缓存文件");
            } else if (mindFileTime < dirLatestMTime) {
                String userTempDir = FileUtils.getUserTempDir(AppController.getApplication().getUsername());
                // The zip goes to a uniquely named file in the user temp dir, so concurrent or
                // repeated runs don't collide.
                String tempZipFile = userTempDir + MapFileUtils.generateUniqueName() + ".zip";
                try {
                    FileHelper fileHelper = new FileHelper();
                    boolean zipOk = fileHelper.zipAndVerify(tempCacheDir, tempZipFile);
                    // The local file is overwritten only after the zip reports success and the zip
                    // file exists. A failed zip leaves the local file untouched.
                    if (zipOk && new File(tempZipFile).exists()) {
                        fileHelper.validatePathAndReport(file.getFileLocalPath());
                        fileHelper.copyFileAndReport(tempZipFile, file.getFileLocalPath());
                        fileHelper.validatePathAndReport(tempZipFile);
                        AppLogger.logInfo("CopyFile", "zipMindFile success");
                        return new Pair(true, "压缩文件成功");
                    }
                } catch (Exception e) {
                    // Any exception while zipping or copying reports false with the
                    // packing-failure message.
                    return new Pair(false, "文件压缩打包失败");
                }
                return new Pair(false, "文件压缩打包失败");
            } else {
                return new Pair(mindFileExists, "无需压缩缓存");
            }
        } else {
            return new Pair(mindFileExists, "不存在缓存文件");
        }
    }

    /**
     * 与云端文件冲突时，复制为新文件后上传
     *
     * @param oldFile 从云端拉取的同步文件
     */
    public final void resolveConflict(CloudMapFileVO oldFile) {

        try {
            AppLogger.logInfo("CrashTwoFiles", "conflictResolution " + oldFile.getFileCloudPath());
            setStep(Step.E_STEP_CR);
            // The local file is copied first, so the new file uploads a snapshot while the
            // original path stays linked to the cloud file.
            String tmpLocalPath = CloudFileConverter.getCloudCachePath(0);
            FileUtils.copyFile(oldFile.fileLocalPath, tmpLocalPath);
            // Loads the entries in the same parent folder; only folder display names are collected
            // for the name-collision check.
            List<MapFile> localFiles = taskDao.queryFiles(UserSession.getInstance().getUserId(),oldFile.parentId);
            List<String> existDirs = new ArrayList<>();
            if(localFiles != null){
                for (MapFile file : localFiles){
                    if(file.isFolder()){
                        existDirs.add(file.getFileDisplayName());
                    }
                }
            }
            String cloudFileName = oldFile.getFileDisplayName();
            int i = 1;
            // The suffix is always built from the original name. For example, "Plan" with existing
            // "Plan" and "Plan(1)" becomes "Plan(2)".
            while (existDirs.contains(cloudFileName)){
                cloudFileName = oldFile.getFileDisplayName() + "(" + i + ")";
                i++;
            }

            String cloudFilePath = MapFileUtils.getParentPath(oldFile.fileCloudPath) + cloudFileName + MapFileUtils.EMMX_SUFFIX;

            CloudMapFileVO newFile = oldFile.clone();
            newFile.fileCloudPath = cloudFilePath;
            newFile.fileDisplayName = cloudFileName;
            newFile.fileLocalPath = tmpLocalPath;
            // The id and cloud id are cleared so saveFile creates a new row and the later upload
            // adopts the server's cloud id.
            newFile.fileId = 0;
            newFile.fileCloudId = null;
            newFile.modifyTime = System.currentTimeMillis();
            // The ETag is the hash of the copied file, computed after fileLocalPath points to the
            // copy.
            newFile.eTag = MapFileUtils.getFileHash(newFile);
            newFile.fileId = taskDao.saveFile(newFile);
            taskDao.findByPath(oldFile.fileCloudPath);

            // State 0 with modify flag 1 marks the copy as a pending local change. It goes into
            // taskMap so finishUpload finds it by the new id.
            DownloadRecord newRecord = DownloadRecord.newBuilder()
                    .setFileId(newFile.fileId)
                    .setFileLocalPath(newFile.fileLocalPath)
                    .setFileTotalSize(MapFileUtils.getFileSize(newFile))
                    .setDownloadState(0)
                    .setModifyFlag(1)
                    .build();
            fileDao.insertFile(newRecord);
            taskMap.put(newRecord.fileId, newRecord);

            // The new key (type 2) carries the old cloud file and is written to the disk cache
            // before rebinding, under its own entry, which finishUpload removes. From here on,
            // callbacks report the new key.
            TaskManager.TaskKey newTaskKey = new TaskManager.TaskKey(newFile, 2);
            newTaskKey.cloudFile = oldFile;
            DiskCache diskCache = DiskCache.open(new File(getTempDirPath()));
            diskCache.put(Md5Util.md5Short(newTaskKey.fileName), GsonUtils.toJson(newTaskKey));
            TaskManager.getInstance().rebindKey(taskKey, newTaskKey);
            taskKey = newTaskKey;

            /* 修改旧文件的下载记录 */
            if (taskKey.cloudFile != null) {
                DownloadRecord record = taskMap.get(taskKey.cloudFile.fileId);
                if (record == null) {
                    record = fileDao.getFile(taskKey.cloudFile.fileId);
                }
                if (record != null) {
                    record.modifyFlag = 0;
                    fileDao.updateFile(record);
                }
            }

            // Continues with the normal signature and upload chain for the copy.
            requestUploadSign(newFile);
        } catch (Exception e) {
            // Any exception in the steps above reports code -3. If the failure came after the
            // rebind, it is reported with the new task key.
            callback.onFail(taskKey, -3, "冲突处理失败！");
        }

    }


    /**
     * Static entry that forwards to uploadToOss on the given syncer.
     */
    public static void invokeUpload(CloudFileSyncer fileSyncer, CloudMapFileVO fileInfo, CloudFileUploadData uploadData) {
        fileSyncer.uploadToOss(fileInfo, uploadData);
    }

    /**
     * Static entry that forwards to finishUpload on the given syncer.
     */
    public static void invokeUploadFinish(CloudFileSyncer fileSyncer, CloudMapFileVO fileInfo) {
        fileSyncer.finishUpload(fileInfo);
    }
}
