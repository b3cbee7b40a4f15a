/*
 * Uploads a local map file to Dropbox in overwrite mode, tracking it with a DownloadRecord and
 * keeping a backup of the task key in a DiskCache. execute refreshes the metadata the same way the
 * download task does. compareAndSchedule then chooses to upload, finish, or resolve an ETag
 * conflict. A conflict is resolved by uploading a renamed copy under a new task key. An upload
 * runs fetchSignUrl, then uploadToOss, then finishUpload. finishUpload stores state 100, clears
 * the modify flags, removes the DiskCache backup and announces success. All network work runs on
 * RxJava io schedulers.
 */
package app.cloud.importer.session;

import android.content.Context;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;

import app.analytics3.AppController;
import app.cloud.dropbox.home.ApiClientHolder;
import app.cloud.file.CloudFileConverter;
import app.cloud.sync.BaseTaskExecutor;
import app.cloud.sync.TaskCallback;
import app.cloud.sync.TaskManager;
import app.download.DownloadRecord;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.livedata.LiveDataBus;
import app.net.client.api.ServiceFactory;
import app.util.AppLogger;
import app.util.DiskCache;
import app.util.FileUtils;
import app.util.Md5Util;
import app.util.PrefsUtils;
import app.util.TokenUtils;
import app.util.ZipArchiver;
import app.view.GsonUtils;
import account.password.ui.UserSession;

import com.dropbox.core.util.IOUtil.ProgressListener;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.DbxException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Executor for uploading a local map file to the cloud.
 */
public class CloudUploadTask extends BaseTaskExecutor {

    public final AwsCloudFileApiService awsFileApi;

    public CloudUploadTask(Context context, TaskManager.TaskKey taskKey, TaskCallback callback) {
        super(context, taskKey, callback);
        this.taskDao = DatabaseManager.createCloudMapDao(context);
        this.fileDao = DatabaseManager.createDropboxStore(context);
        this.awsFileApi = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    // ==================================== CONFLICT ====================================

    /**
     * 文件冲突解决。两个地方都改了导致的云同步文件路径冲突 备份文件重新生成新的上传进度再上传
     */
    public final void resolveConflict(CloudMapFileVO mapFile) {
        // Uploads the local edits as a new, renamed cloud file, so they do not overwrite the
        // changed cloud copy. The task then continues under a new task key.
        try {
            AppLogger.logInfo("CrashTwoFiles", "conflictResolution " + mapFile.getFileCloudPath());
            setStep(Step.E_STEP_CR);
            //文件冲突
            String localPath = CloudFileConverter.getCloudCachePath(2);
            String dataDir = MapFileUtils.getFileDir(mapFile);
            File fileDir = new File(MapFileUtils.getFileDir(mapFile));
            File modifyFile = null;
            File nativeFile = null;
            // When the extracted page.xml is newer than the local file, the data directory is
            // zipped to the backup path and copied over the local file. This way the copy that
            // gets uploaded contains the latest edits.
            if (fileDir.exists()) {
                modifyFile = new File(fileDir.getPath() + "/page/page.xml");//本地文件
                nativeFile = new File(mapFile.getFileLocalPath());//云端文件

                if (modifyFile.exists()
                        && nativeFile.exists()
                        && modifyFile.lastModified() > nativeFile.lastModified()
                ) {
                    ZipArchiver.zipFile(dataDir, dataDir + MapFileUtils.BACKUP_SUFFIX);
                    FileUtils.copyFile(dataDir + MapFileUtils.BACKUP_SUFFIX, mapFile.getFileLocalPath());
                }
            }

            // The new task uploads from its own copy in cache path 2, not from the original file's
            // path.
            FileUtils.copyFile(mapFile.fileLocalPath, localPath);
            //生成新云端文件路径
            List<MapFile> dbFiles = taskDao.queryFilesPage(UserSession.getInstance().getUserId(), mapFile.parentId);
            // Only map entries (isFolder() is true for type 0, a map) under the same parent count
            // as taken names. With "Map" and
            // "Map(1)" taken, the loop tries Map, Map(1) and Map(2), and settles on "Map(2)".
            int copyInt = 1;
            List<String> dbFileNameList = new ArrayList<>();
            if (dbFiles != null) {
                for (MapFile dbFile : dbFiles) {
                    if (dbFile.isFolder()) {
                        dbFileNameList.add(dbFile.getFileDisplayName());
                    }
                }
            }
            String realFileName = mapFile.getFileDisplayName();
            while (dbFileNameList.contains(realFileName)) {
                realFileName = mapFile.getFileDisplayName() + "(" + copyInt + ")";
                copyInt++;
            }
            String newNamePath = MapFileUtils.getParentPath(mapFile.fileCloudPath) + realFileName + MapFileUtils.EMMX_SUFFIX;

            // The clone gets fileId 0 and a null cloud id, so finishUpload saves it as a new row
            // and looks up its id by the new cloud path. Its ETag is the hash of the new local
            // copy.
            CloudMapFileVO newTaskFile = mapFile.clone();
            newTaskFile.fileCloudPath = newNamePath;
            newTaskFile.fileDisplayName = realFileName;
            newTaskFile.fileLocalPath = localPath;
            newTaskFile.fileId = 0;
            newTaskFile.fileCloudId = null;
            newTaskFile.modifyTime = System.currentTimeMillis();
            newTaskFile.eTag = MapFileUtils.getFileHash(newTaskFile);

            // cloudFile keeps the original file, so that finishUpload can clear the original
            // record's modifyFlag once the copy is uploaded.
            TaskManager.TaskKey newTaskKey = new TaskManager.TaskKey(newTaskFile, 2);
            newTaskKey.cloudFile = mapFile;

            //生成新的任务备份文件
            DiskCache diskCache = DiskCache.open(new File(getUploadDirectory()));
            // The backup entry of the current taskKey is replaced by one keyed by newTaskKey,
            // which is current when finishUpload removes it.
            diskCache.remove(getFileUrl());
            // The new backup is stored under the md5Short of the new key's fileName, which is the
            // key getFileUrl returns once taskKey is replaced.
            diskCache.put(Md5Util.md5Short(newTaskKey.fileName), GsonUtils.toJson(newTaskKey));
            TaskManager.getInstance().rebindKey(taskKey, newTaskKey);

            // taskKey is replaced before fetchSignUrl, so progress, failure and finish callbacks
            // all report the new key, and the TaskManager has already been rebound to it.
            taskKey = newTaskKey;
            fetchSignUrl(newTaskFile);
        } catch (Exception ex) {
            // Any exception from the copying, querying or cache steps ends the task with code -3.
            callback.onFail(taskKey, -3, "冲突处理失败！");
        }
    }

    public final String getUploadDirectory() {
        // Builds the task-backup directory from the Dropbox account id stored in preferences, so
        // each account has its own backups.
        String dropboxId = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "dropbox_account_id", "");
        return FileUtils.getUserDir(dropboxId) + TaskManager.tempTaskKey + File.separator + TaskManager.taskListKey + File.separator;
    }


    // ==================================== EXECUTOR ====================================

    /**
     * 决策是否需要上传
     */
    public void compareAndSchedule(CloudMapFileVO mapFile, boolean existedDbFile) {
        // With no record, the file is recorded as local and pending, at state 100 with
        // modifyFlag 1, and uploaded. An ETag mismatch on a file with a cloud id is a conflict. Otherwise the
        // file uploads when modifyFlag is set and finishes when it is not.
        setStep(Step.E_STEP_CMP);
        DownloadRecord record = taskMap.get(mapFile.fileId);
        String remoteTag = mapFile.eTag;
        // When the cloud size is unknown, the local size is stored as the cloud size. The upload
        // progress uses that value as its divisor.
        long fileSize = MapFileUtils.getFileSize(mapFile);
        if (mapFile.fileCloudSize <= 0 && fileSize > 0) {
            mapFile.fileCloudSize = fileSize;
            taskDao.insertFile(mapFile);
        }
        if (record == null) {
            DownloadRecord.Builder builder = DownloadRecord.newBuilder();
            builder.setFileId(mapFile.fileId);
            builder.setFileLocalPath(mapFile.fileLocalPath);
            builder.setFileTotalSize(fileSize);
            builder.setETag(MapFileUtils.getFileHash(mapFile));
            builder.setDownloadState(100);
            builder.setModifyFlag(1);
            DownloadRecord newRecord = builder.build();
            fileDao.updateFile(newRecord);
            taskMap.put(newRecord.getFileId(), newRecord);
            fetchSignUrl(mapFile);
        } else if ((record.getETag() != remoteTag && (record.getETag() == null || !record.getETag().equalsIgnoreCase(remoteTag))) &&
                mapFile.fileCloudId != null) {
            //文件冲突（自动重命名，再创建任务备份文件，并更新文件为新文件）
            resolveConflict(mapFile);
        } else {
            // With a matching ETag, or with no cloud id, a set modifyFlag means local edits are
            // waiting and the file uploads. Otherwise nothing has changed and the task just
            // finishes.
            if (record.modifyFlag != 0) {
                //服务端有数据，检查是否本地发布状态
                fetchSignUrl(mapFile);
            } else {
                finishUpload(mapFile);
            }
        }
    }

    public final void fetchSignUrl(CloudMapFileVO mapFile) {
        // Unlike the download path, this step never fails the task. A metadata error, including a
        // DbxException that the mapper turns into null, still goes on to uploadToOss.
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
                        // Fills the file fields from the current cloud metadata before the upload
                        // starts.
                        CloudFileConverter.fillMapFile(mapFile, result);
                        uploadToOss(mapFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //无签名则直接上传
                        uploadToOss(mapFile);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * OSS上传
     */
    public final void uploadToOss(CloudMapFileVO mapFile) {
        AppLogger.logInfo("CrashTwoFiles", "uploadFile " + mapFile.getFileCloudPath());
        // The upload reads the file at the local path and writes it to the cloud path in overwrite
        // mode. Any error, including the null that apply returns, reaches onError and fails the
        // task with code -2.
        setStep(Step.E_STEP_OSS);
        Observable.just(mapFile).
                map(new io.reactivex.rxjava3.functions.Function<CloudMapFileVO, FileMetadata>() {
                    @Override
                    public FileMetadata apply(CloudMapFileVO clMapFile) throws Throwable {
                        // Progress uses the same scale as downloads, so 250 of 1,000 bytes reports
                        // 25 of 100; only success reports 100. Read or SDK errors return null from
                        // apply.
                        File file = new File(clMapFile.getFileLocalPath());
                        try (InputStream is = new FileInputStream(file)) {
                            // 获取上传对象
                            UploadBuilder uploadBuilder = ApiClientHolder.getClient().files()
                                    .uploadBuilder(clMapFile.getFileCloudPath());
                            // 设置上传模式
                            uploadBuilder.withMode(WriteMode.OVERWRITE);
                            // 调用SDK进行上传
                            return uploadBuilder.uploadAndFinish(is, new ProgressListener() {
                                @Override
                                public void onProgress(long uploaded) {
                                    // 汇报进度
                                    callback.onProgress(taskKey, (int) (uploaded * 1.0 / clMapFile.getFileCloudSize() * 100), 100);
                                }
                            });
                        } catch (IOException e) {
                            return null;
                        } catch (DbxException ex) {
                            return null;
                        }
                    }
                }).subscribeOn(Schedulers.io()).
                subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<FileMetadata>() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(FileMetadata result) {
                        // 上传成功
                        callback.onProgress(taskKey, 100, 100);
                        // The finish step receives the same mapFile object, which fetchSignUrl may
                        // have updated from metadata.
                        finishUpload(mapFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(taskKey, -2, "上传文件失败！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 上传完成处理
     */
    public final void finishUpload(CloudMapFileVO localMapFile) {
        // Finishing records the file as synced. This means state 100, modifyFlag 0, and the ETag
        // and size taken from the local file.
        AppLogger.logInfo("CrashTwoFiles", "uploadFinish " + localMapFile.getFileCloudPath());
        setStep(Step.E_STEP_FIN);
        // A file without an id, such as the copy made during conflict resolution, is saved first.
        // It then gets the id that the database assigned to its cloud path.
        if (localMapFile.fileId <= 0) {
            taskDao.saveFile(localMapFile);
            MapFile localFile = taskDao.findFileByPath(localMapFile.fileCloudPath);
            localMapFile.fileId = localFile.fileId;
        }
        // A record built here is given no modifyFlag, while a record found in the cache has its
        // modifyFlag cleared. Either way it is stored at state 100.
        DownloadRecord record = taskMap.get(localMapFile.fileId);
        if (record == null) {
            DownloadRecord.Builder builder = DownloadRecord.newBuilder();
            builder.setFileId(localMapFile.fileId);
            builder.setFileLocalPath(localMapFile.fileLocalPath);
            builder.setFileTotalSize(MapFileUtils.getFileSize(localMapFile));
            builder.setETag(MapFileUtils.getFileHash(localMapFile));
            builder.setDownloadState(100);
            record = builder.build();
        } else {
            record.modifyFlag = 0;
            record.downloadState = 100;
            record.eTag = MapFileUtils.getFileHash(localMapFile);
            record.fileTotalSize = MapFileUtils.getFileSize(localMapFile);
        }
        fileDao.updateFile(record);
        // The values are copied onto taskKey.mapFile, which can be a different object from
        // localMapFile, and then that object is written to the database.
        taskKey.mapFile.eTag = record.eTag;
        taskKey.mapFile.fileCloudSize = record.fileTotalSize;
        taskKey.mapFile.modifyTime = System.currentTimeMillis();
        taskDao.insertFile(taskKey.mapFile);

        // After a conflict upload, the original file's record is looked up in taskMap and then in
        // fileDao. It is marked as having no pending edits, so it is not uploaded again.
        if (taskKey.cloudFile != null) {
            //将原来的同步任务修改本地数据已同步上传
            DownloadRecord originRecord = taskMap.get(taskKey.cloudFile.fileId);
            if (originRecord == null) {
                originRecord = fileDao.getFile(taskKey.cloudFile.fileId);
            }
            if (originRecord != null) {
                originRecord.modifyFlag = 0;
                fileDao.updateFile(originRecord);
            }
        }
        //删除任务备份文件
        DiskCache diskCache = DiskCache.open(new File(getUploadDirectory()));
        diskCache.remove(getFileUrl());
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_upload_success", TaskManager.TaskKey.class).post(taskKey);
        callback.onFinish(taskKey);
    }

    // ==================================== EXECUTE ====================================

    public final String getFileUrl() {
        // The short MD5 of the task's fileName is the key for this task's backup entry in the
        // DiskCache.
        return Md5Util.md5Short(taskKey.fileName);
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public boolean checkMapFile(CloudMapFileVO mapFile) {
        // Also refuses a file whose local size is 0 or below, so no empty file gets uploaded.
        return super.checkMapFile(mapFile) && MapFileUtils.getFileSize(mapFile) > 0;
    }

    /**
     * 任务调度（任务开始->文件信息获取->任务处理）
     *
     * @param mapFile 任务数据文件
     */
    @Override
    public void execute(CloudMapFileVO mapFile) {
        // Follows the same metadata flow as the download task's execute, but sends the result to
        // compareAndSchedule. A task of type 2 without a numeric cloud id, or a metadata failure
        // while offline, goes straight to the decision with existedDbFile false. A metadata
        // failure while online fails the task with code -2.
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
                compareAndSchedule(mapFile, false);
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
                        // The refreshed file replaces taskKey.mapFile before compareAndSchedule,
                        // because finishUpload writes its ETag, size and time onto
                        // taskKey.mapFile.
                        CloudFileConverter.fillMapFile(mapFile, result);
                        CloudMapFileVO newMapFile = CloudFileConverter.fromDownloadTask(mapFile, result, mapFile.getParentId());
                        if (!mapFile.equals(newMapFile)) {
                            //数据有变化,更新到数据库
                            taskDao.saveFile(newMapFile);
                            //刷新数据到页面列表
                            LiveDataBus.getInstance().getOrCreateChannel("bus_key_file_info_update", CloudMapFileVO.class).post(mapFile);
                        }
                        taskKey.mapFile = newMapFile;
                        compareAndSchedule(newMapFile, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!TokenUtils.isNetworkAvailable(context)) {
                            //无网络状态下防止无法从接口获取文件信息，直接进行任务处理
                            compareAndSchedule(mapFile, false);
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
