/*
 * Loads a cloud mind-map file and opens it as a page, reporting the result through callback,
 * listeners and uiCallback. startLoad chooses the path. If the current page already holds the same
 * fileId, that page is reused. If the local copy has unsynced modifications, it is uploaded first
 * (downloadAndLoad). If there is no local archive, it is downloaded (downloadFile). Otherwise the
 * archive is extracted directly. Every path that succeeds ends in unzipAndOpen and then
 * openMindMap, and all of them read and update the shared cloudFile, which must be set before
 * startLoad runs.
 */
package j.h.i.h.b.m.mapload;

import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import app.livedata.SingleEventLiveData;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.cloud.file.CloudFileConverter;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.view.base.MapView;
import app.view.base.MapViewKt;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.color.recent.ResultCallback;
import app.common.ToastUtils;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.TokenUtils;
import app.util.ZipArchiver;

import java.io.File;

/**
 * 加载并打开云端思维导图文件
 */
public class MapFileLoader {
    private static final String TAG = "MapFileLoader";

    /**
     * Must be set through setCloudFile before startLoad; the load steps update its local path and
     * ETag and save it through the DAOs.
     */
    public CloudMapFileVO cloudFile;
    /**
     * Only written to the log in this class.
     */
    public int fileType;
    /**
     * Optional; receives the opened or reused page on success and is never told about failures.
     */
    public ResultCallback<BackgroundController> callback;
    /**
     * Posted to only when an already-open page is reused, not after a fresh open.
     */
    public SingleEventLiveData<BackgroundController> listeners = new SingleEventLiveData<>();

    /**
     * Default view: each method forwards to a MapViewKt helper, and setUiCallback can replace it.
     */
    public MapView uiCallback = new MapView() {
        @Override
        public void showTitle(String title) {
            MapViewKt.setPenColor(this, title);
        }

        @Override
        public void showMessage(String msg) {
            MapViewKt.bindTitle(this, msg);
        }

        @Override
        public void showProgress(int progress) {
            MapViewKt.setPenWidth(this, progress);
        }

        @Override
        public void clearView() {
            MapViewKt.detachView(this);
        }

        @Override
        public void refresh() {
            MapViewKt.attachView(this);
        }
    };

    public MapFileLoader() {
    }

    public static MapFileLoader create() {
        return new MapFileLoader();
    }


    public final void startLoad() {
        // Reads cloudFile with no null check, so setCloudFile must come first.
        AppLogger.logInfo(TAG, "startLoadFile params type = " + fileType);
        uiCallback.clearView();

        DownloadRecord dRecord;
        // Cloud type 2 reads its download record from getDropboxStore and every other type from
        // getFileStore; downloadAndLoad's onFinish follows the same split when clearing the flag.
        if (cloudFile.getCloudType() == 2) {
            dRecord = DatabaseManager.getDropboxStore().getFile(cloudFile.getFileId());
        } else {
            dRecord = DatabaseManager.getFileStore().getFile(cloudFile.getFileId());
        }

        // 如果打开的是一份文件，且该文件已经被打开
        BackgroundController page = PageManager.getCurrentPage();
        if (page != null) {
            MapFile dbFile = page.getCloudFile();
            // Files are matched by fileId only, so reopening the same file returns the existing
            // page without reloading it.
            if (dbFile != null && dbFile.getFileId() == cloudFile.getFileId()) {
                listeners.postValue(page);
                if (callback != null) {
                    callback.onSuccess(page);
                }
                return;
            }
        }

        if (!TextUtils.isEmpty(cloudFile.getFileLocalPath())) {

            final File file = new File(cloudFile.getFileLocalPath());

            // 如果未同步(有未同步的修改), 则尝试上传
            if (dRecord != null && dRecord.getModifyFlag() > 0) {

                // With neither the archive nor its extraction directory on disk, the upload has
                // nothing to send, so the database entry is dropped and sync is re-enabled
                // instead.
                if (!file.exists() && !(new File(MapFileUtils.getFileDir(cloudFile))).exists()) {
                    DatabaseManager.getMapFileDao().deleteFile(cloudFile.getFileId());
                    uiCallback.showTitle(AppController.getLocalizedString(R.string.tip_file_not_exits));
                    UserSession.syncEnabled = true;
                    uiCallback.refresh();
                    return;
                }

                downloadAndLoad();
            } else {
                // No pending changes: a missing archive is fetched again, and an existing one is
                // extracted with its record so that a failed extraction can clean up.
                if (!file.exists()) {
                    downloadFile();
                } else {
                    unzipAndOpen(dRecord);
                }
            }
        } else {
            downloadFile();
        }
    }

    // 从云打开
    public final void downloadFile() {
        String path = MapFileUtils.formatPath(cloudFile.getFileCloudPath(), cloudFile.getCloudType());
        // An empty formatted path passes this check; only a non-empty path without the emmx suffix
        // is rejected.
        if (!TextUtils.isEmpty(path) && !path.endsWith(AppController.getLocalizedString(R.string.emmx))) {
            uiCallback.showTitle(AppController.getLocalizedString(R.string.can_no_ope_this_file));
            AppLogger.logInfo(TAG, "Don't operated this file type");
            uiCallback.refresh();
            return;
        }

        uiCallback.clearView();

        // The cache path is assigned and saved before the network check, so it persists even when
        // the device is offline.
        if (TextUtils.isEmpty(cloudFile.getFileLocalPath())) {
            cloudFile.setFileLocalPath(CloudFileConverter.getCloudCachePath(cloudFile.getCloudType()));
            DatabaseManager.getMapFileDao().save(cloudFile);
        }

        if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            // When offline, only a toast is shown and uiCallback.refresh is not called.
            ToastUtils.show(AppController.getLocalizedString(R.string.tip_please_try_again_at_network));
            return;
        }

        TaskManager.getInstance().startDownloadTask(cloudFile, new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey task) {
                unzipAndOpen(null);
            }

            @Override
            public void onFail(TaskManager.TaskKey task, int errorCode, String err) {
                super.onFail(task, errorCode, err);
                uiCallback.showTitle(AppController.getLocalizedString(R.string.tip_download_fail));
                uiCallback.refresh();
            }
        });
    }


    /**
     * Opens directly if the extracted content is already usable; otherwise it extracts the archive
     * at most twice before giving up.
     */
    public final void unzipAndOpen(DownloadRecord downloadRecord) {
        if (cloudFile == null) {
            AppLogger.logError(TAG, "mindFile is null");
            uiCallback.refresh();
            return;
        }

        boolean isSuccess = MapFileUtils.canOpenDirectly(cloudFile);
        String unzipToPath = MapFileUtils.getFileDir(cloudFile);

        if (!isSuccess) {
            isSuccess = ZipArchiver.unzipFile(cloudFile.getFileLocalPath(), unzipToPath);
        }

        if (isSuccess) {

            // Example: if the first extraction succeeds but the content is still not directly
            // openable, it falls through to a full wipe and re-extraction.
            if (MapFileUtils.canOpenDirectly(cloudFile)) {
                openMindMap(false);
                return;
            }

            long mindFileLen = FileUtils.getFileSize(new File(cloudFile.getFileLocalPath()));
            // An empty archive cannot be re-extracted, so loading stops here and leaves the
            // existing directory untouched.
            if (mindFileLen == 0) {
                AppLogger.logError(TAG, "file size is 0");
                uiCallback.refresh();
                return;
            }

            // 清空解压目录后重新解压
            FileUtils.deleteFile(unzipToPath);
            isSuccess = ZipArchiver.unzipFile(cloudFile.getFileLocalPath(), unzipToPath);
            AppLogger.logError(TAG, "unZipFile isSuccess = " + isSuccess);

            if (!isSuccess) {
                // Files on disk are deleted only when a record with pending modifications was
                // passed in; the download and upload paths pass null, so they never delete.
                if (downloadRecord != null && downloadRecord.getModifyFlag() > 0) {
                    FileUtils.deleteFile(unzipToPath);
                    FileUtils.deleteFile(cloudFile.getFileLocalPath());
                }
                uiCallback.refresh();
                return;
            }

            // Content that extracts but is invalid stops the open; the directory is removed only
            // under the same modify-flag rule.
            if (MapFileUtils.hasInvalidContent(cloudFile)) {
                if (downloadRecord != null && downloadRecord.getModifyFlag() > 0) {
                    FileUtils.deleteFile(new File(unzipToPath));
                }
                uiCallback.refresh();
                return;
            }

            openMindMap(false);
        } else {
            uiCallback.refresh();
        }
    }


    /**
     * Uploads the locally modified file, clears its modified flag and then opens it; when offline
     * it only shows a toast.
     */
    public final void downloadAndLoad() {
        if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            ToastUtils.show(AppController.getLocalizedString(R.string.tip_please_try_again_at_network));
            return;
        }

        TaskManager.getInstance().startUploadTask(cloudFile, new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey task) {
                super.onFinish(task);

                // Copying the server ETag and clearing the flag means the next startLoad takes the
                // no-pending-changes branch instead of uploading again.
                cloudFile.setETag(task.mapFile.getETag());
                if (cloudFile.getCloudType() == 2) {
                    DatabaseManager.getCloudMapDao().save(cloudFile);
                    DatabaseManager.getDropboxStore().setFileFlag(cloudFile.getFileId(), false);
                } else {
                    DatabaseManager.getMapFileDao().save(cloudFile);
                    DatabaseManager.getFileStore().setFileFlag(cloudFile.getFileId(), false);
                }

                unzipAndOpen(null);
            }

            @Override
            public void onFail(TaskManager.TaskKey task, int errorCode, String err) {
                super.onFail(task, errorCode, err);

                // Errors are matched by suffix against the localized messages; for example, an err
                // equal to the full upload-fail string matches, because every string ends with
                // itself.
                if (TextUtils.isEmpty(err)) {
                    uiCallback.showTitle(AppController.getLocalizedString(R.string.tip_sync_upload_fail));
                } else if (AppController.getLocalizedString(R.string.tip_sync_upload_fail).endsWith(err)) {
                    uiCallback.showTitle(AppController.getLocalizedString(R.string.tip_sync_upload_fail));
                } else if (AppController.getLocalizedString(R.string.tip_free_file_over_count).endsWith(err)) {
                    uiCallback.showTitle(AppController.getLocalizedString(R.string.tip_free_file_over_count));
                } else {
                    // Any unmatched error text is shown to the user as it was received.
                    uiCallback.showTitle(err);
                }
                uiCallback.refresh();
            }
        });
    }

    public final void openMindMap(boolean fromRecent) {
        // A page is added before openCloudFile runs; if opening fails, only uiCallback.refresh is
        // called.
        BackgroundController page = PageManager.addPage(AppController.getApplication());
        boolean retService = page.openCloudFile(cloudFile, fromRecent);

        if (!retService) {
            uiCallback.refresh();
            return;
        }
        // The share id is copied onto the page's own file object.
        page.getCloudFile().setShareId(cloudFile.getShareId());

        // Resets selection on the new page and sets selection mode 0 before the page is handed to
        // the callback.
        page.getEditor().clearSelection();
        page.getEditor().refreshView();
        page.getEditor().setSelectionMode(0);

        if (callback != null) {
            callback.onSuccess(page);
        }
    }

    /**
     * 异步加载文件
     */
    public void loadAsync() {
        // Runs startLoad on a pool thread, so on the reuse path callback.onSuccess is invoked on
        // that thread.
        ThreadPools.submit(this::startLoad);
    }

    public MapFileLoader setCallback(ResultCallback<BackgroundController> callback) {
        // Returns this so that the setters can be chained after create().
        this.callback = callback;
        return this;
    }


    public MapFileLoader setCloudFile(CloudMapFileVO cloudFile) {
        this.cloudFile = cloudFile;
        return this;
    }


    public MapFileLoader setUiCallback(MapView callback) {
        // A null argument keeps the current view instead of clearing it.
        if (callback != null) {
            uiCallback = callback;
        }
        return this;
    }


}
