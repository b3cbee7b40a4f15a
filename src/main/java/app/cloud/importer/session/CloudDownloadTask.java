/*
 * Downloads a cloud map file from Dropbox and tracks it with a DownloadRecord that is cached in
 * taskMap by fileId and stored through fileDao. execute refreshes the file's metadata, saves it if
 * it changed, and passes it to startTask. startTask uses the record's downloadState, modifyFlag
 * and ETag to decide whether to finish, hand the file to an upload, or download it again. A new
 * download runs fetchDownloadUrl, then prepareRecord, downloadToFile and verifyDownloaded.
 * verifyDownloaded ends in markFinished or callback.onFail. Every network step runs on RxJava io
 * schedulers, so callbacks arrive on background threads.
 */
package app.cloud.importer.session;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.cloud.dropbox.home.ApiClientHolder;
import app.cloud.file.CloudFileConverter;
import app.cloud.sync.BaseTaskExecutor;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskCallback;
import app.cloud.sync.TaskManager;
import app.download.DownloadRecord;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.livedata.LiveDataBus;
import app.net.client.api.ServiceFactory;
import app.util.FileUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import com.dropbox.core.util.IOUtil.ProgressListener;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.DbxException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Executor for downloading a cloud map file.
 */
public class CloudDownloadTask extends BaseTaskExecutor {

    public final AwsCloudFileApiService awsFileApi;

    /**
     * Both DAO fields are inherited from the base executor and are set here. taskDao stores the
     * map-file rows and fileDao stores the download records.
     */
    public CloudDownloadTask(Context context, TaskManager.TaskKey taskKey, TaskCallback callback) {
        super(context, taskKey, callback);
        this.taskDao = DatabaseManager.createCloudMapDao(context);
        this.fileDao = DatabaseManager.createDropboxStore(context);
        this.awsFileApi = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    /**
     * 本地文件校验
     */
    public final boolean isFileValid(CloudMapFileVO mapFile) {
        // A file is valid when three checks pass. The local size must be positive. It must equal
        // the cloud size, but only when the cloud size is known. Its hash must equal the ETag
        // ignoring case, but only when an ETag is present. For example, with a cloud size of 0 and
        // a blank ETag, any non-empty local file passes.
        long localFileSize = MapFileUtils.getFileSize(mapFile);
        if (localFileSize <= 0) {
            return false;
        }
        if (mapFile.getFileCloudSize() > 0 && mapFile.getFileCloudSize() != localFileSize) {
            return false;
        }
        String localHash = MapFileUtils.getFileHash(mapFile);
        if (TextUtil.isBlank(mapFile.getETag()) || mapFile.getETag().equalsIgnoreCase(localHash)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 云空间文件下载安装任务准备
     * 1.设置下载文件本地地址
     * 2.保存下载进度数据
     */
    public final void prepareRecord(CloudMapFileVO mapFile) {
        // The path comes from the file's stored local path, or from the cloud cache path for index
        // 0 when none is stored. Without a cached record, a new record is built at state 1 and the
        // map file is saved with the new path. With a cached record, the path is kept and the
        // record is reset, so a later startTask treats the file as unfinished.
        setStep(Step.E_STEP_OSS);
        String path;
        if (TextUtils.isEmpty(mapFile.getFileLocalPath())) {
            path = CloudFileConverter.getCloudCachePath(0);
        } else {
            path = mapFile.getFileLocalPath();
        }
        DownloadRecord record = taskMap.get(mapFile.fileId);
        if (record == null) {
            DownloadRecord.Builder builder = DownloadRecord.newBuilder();
            builder.setFileId(mapFile.fileId);
            builder.setFileLocalPath(path);
            builder.setDownloadState(1);   //1.未完成
            record = builder.build();
            mapFile.fileLocalPath = path;
            taskDao.saveFile(mapFile);
        } else {
            mapFile.fileLocalPath = record.fileLocalPath;
            record.fileTotalSize = 0;
            record.eTag = null;
            record.downloadState = 1; //1.未完成
            record.delFlag = 0;
            record.modifyFlag = 0;
        }
        // Persists the record and deletes both the extracted data directory of taskKey.mapFile and
        // the file at the record's path, so the download starts from nothing.
        cleanupRecord(record);
        taskMap.put(mapFile.fileId, record);

        downloadToFile(mapFile);
    }

    /**
     * 下载文件完成校验
     */
    public final void verifyDownloaded(CloudMapFileVO mapFile, String path) {
        // The record is reloaded from fileDao rather than taken from taskMap, and the cache entry
        // is replaced with it.
        DownloadRecord record = fileDao.getFile(mapFile.fileId);
        taskMap.put(mapFile.fileId, record);
        // On success, state 100 is stored with the cloud ETag and size, which are the values
        // startTask later compares against. On failure, state -2 is stored and the task fails with
        // code -5. A file in that state is downloaded again by startTask only when it is given
        // existedDbFile true.
        if (isFileValid(mapFile)) {
            //文件校验通过
            record.eTag = mapFile.eTag;
            record.fileTotalSize = mapFile.fileCloudSize;
            record.downloadState = 100;
            fileDao.updateFile(record);
            markFinished(mapFile);
        } else {
            setStep(Step.E_STEP_FIN);
            record.downloadState = -2;
            fileDao.updateFile(record);
            callback.onFail(taskKey, -5, "下载文件校验失败！");
        }
    }


    // ==================================== DOWNLOAD ====================================

    /**
     * 文件下载
     */
    public final void downloadToFile(CloudMapFileVO mapFile) {
        // The mapper returns null when the parent directory can neither be created nor used as a
        // directory. RxJava 3 turns a null from map into a NullPointerException sent to onError,
        // so that case, like any rethrown SDK or IO exception, fails with code -4.
        Observable.just(mapFile).
                map(new io.reactivex.rxjava3.functions.Function<CloudMapFileVO, File>() {
                    @Override
                    public File apply(CloudMapFileVO clMapFile) throws Throwable {
                        File file = null;
                        try {
                            file = new File(clMapFile.getFileLocalPath());
                            File fileDir = new File(file.getParent());
                            // mkdirs is retried only when the first call left no directory. A path
                            // that already exists as a plain file is rejected by the isDirectory
                            // check.
                            fileDir.mkdirs();
                            if (!fileDir.exists()) {
                                boolean res = fileDir.mkdirs();
                                if (!res) {
                                    return null;
                                }
                            } else {
                                if (!fileDir.isDirectory()) {
                                    return null;
                                }
                            }
                            // FileOutputStream truncates any existing file. The Dropbox download
                            // uses the lower-cased cloud path together with the stored Dropbox
                            // revision.
                            try (OutputStream down = new FileOutputStream(file)) {
                                // 调用Dropbox SDK下载文件到本地
                                ApiClientHolder.getClient().files().download(clMapFile.getFileCloudPath().toLowerCase(), clMapFile.getDropboxRev())
                                        .download(down, new ProgressListener() {
                                            // Byte progress is scaled into 0..100. For example,
                                            // 500 of 1,000 bytes gives 500 * 100 / 1000 = 50; an
                                            // unknown cloud size reports nothing here.
                                            @Override
                                            public void onProgress(long downloaded) {
                                                // 汇报进度
                                                long total = clMapFile.getFileCloudSize();
                                                if (total > 0) {
                                                    callback.onProgress(taskKey, (int) (downloaded * 100 / total), 100);
                                                }
                                            }
                                        });
                            } catch (DbxException ex) {
                                throw ex;
                            }
                        } catch (Exception ex) {
                            throw ex;
                        }
                        return file;
                    }
                }).subscribeOn(Schedulers.io()).
                subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        // The file to verify is read from taskKey.mapFile, which execute set to
                        // the refreshed file, not from the File the mapper emitted.
                        callback.onProgress(taskKey, 100, 100);
                        // 下载成功
                        verifyDownloaded(taskKey.mapFile, file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(taskKey, -4, "下载文件失败！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 下载任务完成
     */
    public final void markFinished(CloudMapFileVO mapFile) {
        // Sets the open type to the cloud state and stores the file in taskKey, so the onFinish
        // callback receives the final file data.
        setStep(Step.E_STEP_FIN);
        mapFile.setOpenType(CloudMapFileVO.STATE_CLOUD);
        taskKey.mapFile = mapFile;
        callback.onFinish(taskKey);
    }

    public final void fetchDownloadUrl(CloudMapFileVO mapFile) {
        // Fetches fresh metadata for the cloud path. A DbxException becomes a null, which RxJava 3
        // delivers as an error, so the task fails with code -1. On success, fillMapFile updates
        // the size, revision and ETag on mapFile in place before prepareRecord starts the
        // download.
        setStep(Step.E_STEP_SIGN);
        Observable.just(mapFile.getFileCloudPath()).
                map(new io.reactivex.rxjava3.functions.Function<String, Metadata>() {
                    @Override
                    public Metadata apply(String path) throws Throwable {
                        try {
                            return ApiClientHolder.getClient().files().getMetadata(path);
                        } catch (DbxException ex) {
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Metadata>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Metadata result) {
                        CloudFileConverter.fillMapFile(mapFile, result);
                        prepareRecord(mapFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(taskKey, -1, "获取文件下载信息失败！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 下载流程处理
     */
    public void startTask(CloudMapFileVO mapFile, boolean existedDbFile) {
        // Decides by record. No record, or state 1, means download. State 100 with pending local
        // edits means upload, or resolve a conflict. State 100 without edits means finish only
        // when the ETag matches and isFileValid passes, otherwise download. Any other state
        // downloads when existedDbFile is true and finishes otherwise.
        setStep(Step.E_STEP_CMP);
        DownloadRecord record = taskMap.get(mapFile.fileId);
        String remoteTag = mapFile.eTag;
        if (record == null) {
            fetchDownloadUrl(mapFile);
        } else if (1 == record.downloadState) {
            //下载未完成
            fetchDownloadUrl(mapFile);
        } else if (100 == record.downloadState) {
            // A modifyFlag above 0 means the local copy has edits that are not yet uploaded. The
            // ETag check is true when both tags are null, or when they are equal ignoring case.
            if (record.modifyFlag > 0) {
                //上传任务 已下载,本地文件未上传到云空间 ,本地文件覆盖云同步文件
                if (record.getETag() == remoteTag || (record.getETag() != null && record.getETag().equalsIgnoreCase(remoteTag))) {
                    //本地文件未更新
                    TaskManager.getInstance().uploadFile(mapFile);
                    // The upload is queued through TaskManager, and this download task finishes at
                    // once without waiting for that upload.
                    markFinished(mapFile);
                } else {
                    //服务器文件与本地文件Hash不一致，发生冲突，重命名同步
                    TaskManager.getInstance().startUploadTask(mapFile, new EmptyFileSyncListener() {
                        @Override
                        public void onRetry(TaskManager.TaskKey taskKey, int retryCode, String msg) {
                            // When a conflicting upload asks to retry with a code of 7 or more,
                            // and this task's step code is still below 5, the file is downloaded
                            // instead.
                            if (step.code < 5 && retryCode >= 7) {
                                //文件冲突上传失败，下载文件
                                fetchDownloadUrl(mapFile);
                            }
                        }

                        @Override
                        public void onFail(TaskManager.TaskKey taskKey, int failCode, String msg) {
                            super.onFail(taskKey, failCode, msg);
                            if (step.code < 5) {
                                // A failed conflict upload still finishes this task while its step
                                // code is below 5, leaving the local file in place.
                                markFinished(mapFile);
                            }
                        }
                    });
                }
            } else {
                //已下载，检查下Hash是否一致
                if (record.getETag() != null && record.getETag().equalsIgnoreCase(remoteTag)) {
                    //Hash一致，检查文件完整性
                    if (isFileValid(mapFile)) {
                        //文件和数据库都完整，，，完成
                        markFinished(mapFile);
                    } else {
                        //文件不完整，重新下载
                        fetchDownloadUrl(mapFile);
                    }
                } else {
                    //Hash不一致，重新下载
                    fetchDownloadUrl(mapFile);
                }
            }
        } else {
            //其它
            if (existedDbFile) {
                // existedDbFile is true only when execute obtained metadata. For example, a record
                // at state -2 downloads again when online and is only marked finished after an
                // offline metadata failure.
                fetchDownloadUrl(mapFile);
            } else {
                markFinished(mapFile);
            }
        }
    }

    /**
     * 保存下载记录，清空本地文件、数据文件
     */
    public final void cleanupRecord(DownloadRecord record) {
        // Must run before downloadToFile, because downloadToFile writes to the same path that this
        // method deletes.
        fileDao.updateFile(record);
        FileUtils.deleteFile(MapFileUtils.getFileDir(taskKey.mapFile));
        FileUtils.deleteFile(new File(record.fileLocalPath));
    }

    // ==================================== EXECUTE ====================================

    /**
     * 任务调度（任务开始->文件信息获取->任务处理）
     *
     * @param mapFile 任务数据文件
     */
    @Override
    public void execute(CloudMapFileVO mapFile) {
        // For task type 2, a fileCloudId that cannot be parsed as a long skips the metadata
        // lookup. This covers a null id, or a value such as "abc" that throws
        // NumberFormatException. The id is then cleared and startTask runs with existedDbFile
        // false.
        setStep(Step.E_STEP_INFO);
        if (taskKey.taskType == 2) {
            Long fileId = null;
            try {
                fileId = Long.parseLong(mapFile.fileCloudId);
            } catch (Exception ex) {
            }
            if (fileId == null) {
                //直接进行文件导入
                mapFile.fileCloudId = null;
                startTask(mapFile, false);
                return;
            }
        }
        Observable.just(mapFile.getFileCloudPath()).
                map(new io.reactivex.rxjava3.functions.Function<String, Metadata>() {
                    @Override
                    public Metadata apply(String path) throws Throwable {
                        try {
                            return ApiClientHolder.getClient().files().getMetadata(path);
                        } catch (DbxException ex) {
                            return null;
                        }
                    }
                }).subscribeOn(Schedulers.io()).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                subscribe(new Observer<Metadata>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Metadata result) {
                        // fillMapFile changes mapFile in place, and fromDownloadTask then builds a
                        // separate object. The update bus receives the mutated mapFile, while the
                        // database receives newMapFile.
                        CloudFileConverter.fillMapFile(mapFile, result);
                        CloudMapFileVO newMapFile = CloudFileConverter.fromDownloadTask(mapFile, result, mapFile.getParentId());
                        if (!mapFile.equals(newMapFile)) {
                            //数据有变化,更新到数据库
                            taskDao.saveFile(newMapFile);
                            //刷新数据到页面列表
                            LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class).post(mapFile);
                        }
                        // Later steps, such as cleanupRecord and the download's onNext, read
                        // taskKey.mapFile, so it must hold the refreshed file before startTask
                        // runs.
                        taskKey.mapFile = newMapFile;
                        startTask(newMapFile, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When offline, the cached record alone decides what happens, and
                        // existedDbFile false stops any new download for states other than 1 and
                        // 100. When online, a metadata error fails the task with code -2.
                        if (!TokenUtils.isNetworkAvailable(context)) {
                            //无网络状态下防止无法从接口获取文件信息，直接走下载任务
                            startTask(mapFile, false);
                        } else {
                            callback.onFail(taskKey, -2, "获取文件信息失败！");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
