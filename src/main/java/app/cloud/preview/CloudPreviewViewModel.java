/*
 * Shows one past version of a cloud mind map in a new page. initFromIntent checks the folder,
 * cloud path and version id, builds the archive path, and on a pool thread either opens an archive
 * already on disk or asks downloader for a download URL. downloadCallback passes that URL to
 * fileLoader, and fileCallback checks the downloaded file and the database record before opening
 * it. openCloudFile unzips the archive when needed, adds a page and posts that page's index;
 * discardSavedVersion and onCleared remove the page again.
 */
package app.cloud.preview;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.account2.CloudObjectService;
import app.account2.CloudServiceBase;
import app.account2.FileDownloader2;
import app.account2.HttpFileDownloader;
import app.cloud.file.CloudFileConverter;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.livedata.DistinctLiveData;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.model.holder.DescriptionHolder;
import app.model.holder.NoteFlagHolder;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.ZipArchiver;
import account.password.ui.UserSession;
import app.file2.util.MapFileUtils;
import app.account2.callback.FileCallback;
import app.account2.callback.ResultCallback;

import java.io.File;

public class CloudPreviewViewModel extends AndroidViewModel {

    private final String tag = CloudPreviewViewModel.class.getName();

    /**
     * Path of the version archive, set by initFromIntent; both callbacks and openCloudFile read
     * it, so it must be set before a download starts.
     */
    private String localPath;

    private String cloudPath;

    private final MutableLiveData<Integer> savedId = new MutableLiveData<>();
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingFlag = new MutableLiveData<>();
    private final DistinctLiveData<Boolean> downloadDone = new DistinctLiveData<>();
    private final DistinctLiveData<Boolean> openDone = new DistinctLiveData<>();

    /**
     * Holds the PageManager index of the page opened for the preview, or -1 when there is none.
     */
    private int savedVersionId = -1;

    /**
     * The holder's description carries the download URL. A disabled holder or an empty URL is
     * marked disabled and handed to the superclass; otherwise the file is downloaded to localPath.
     */
    private final ResultCallback downloadCallback = new ResultCallback() {
        @Override
        public void onDescriptionResult(DescriptionHolder holder) {
            AppLogger.logInfo(tag, "isSuccess = " + holder.isEnabled() + " downloadUrl = " + holder.getDescription());
            if (!holder.isEnabled() || TextUtils.isEmpty(holder.getDescription())) {
                holder.setEnabled(false);
                super.onDescriptionResult(holder);
                return;
            }

            fileLoader.downloadFile(holder.getDescription(), localPath);
        }
    };

    private final FileCallback fileCallback = new FileCallback() {
        @Override
        public void onComplete(NoteFlagHolder noteHolder) {
            // A failed or inactive download is logged here and passed to the superclass.
            if (!noteHolder.isEnabled() || !noteHolder.isActive()) {
                AppLogger.logError(tag, "the file download fail");
                noteHolder.setEnabled(false);
                super.onComplete(noteHolder);
                return;
            }

            //检查本地的文件
            File f = new File(noteHolder.getNote());
            if (!f.exists()) {
                noteHolder.setEnabled(false);
                super.onComplete(noteHolder);
                AppLogger.logError(tag, "localFile not exist");
                return;
            }

            // The record found here only gates the open; its contents are not used.
            MapFile mapFile = DatabaseManager.getMapFileDao().findByPath(cloudPath);
            if (mapFile == null) {
                AppLogger.logError(tag, "localFile not exist");
                noteHolder.setEnabled(false);
                super.onComplete(noteHolder);
                return;
            }

            // Only the file type and the two paths are set on this record before it is opened.
            MapFile previewFile = CloudFileConverter.fromRecentFile(0, "", null);
            previewFile.setFileType(0);
            previewFile.setFileLocalPath(localPath);
            previewFile.setFileCloudPath(cloudPath);

            //清除已有的格式文件
            String localFilePath = MapFileUtils.getFileDir(previewFile);
            // openCloudFile unzips only when this directory is missing, so deleting it makes the
            // new download be extracted instead of stale content.
            if (new File(localFilePath).exists()) {
                FileUtils.deleteFile(localFilePath);
            }

            openCloudFile(CloudMapFileVO.fromMapFile(previewFile).build());
        }
    };

    /**
     * Each service reports through the callback field declared above it, and those fields are
     * already assigned because initializers run in textual order.
     */
    private final CloudServiceBase downloader = new CloudObjectService(downloadCallback);
    private final FileDownloader2 fileLoader = new HttpFileDownloader(fileCallback);

    public CloudPreviewViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns false for a null intent, a missing folder, an empty cloud path or a version id of
     * -1, which is the default when the extra is absent. True means work has been queued, not that
     * the page is open.
     */
    public boolean initFromIntent(Intent intent) {

        if (intent == null) {
            AppLogger.logError(tag, "intent is null");
            return false;
        }

        String folder = intent.getStringExtra("previewFolderPath");
        cloudPath = intent.getStringExtra(AppController.getLocalizedString(R.string.version_mind_obj));
        int versionId = intent.getIntExtra("previewVersionId", -1);

        File f1 = new File(folder);

        if (!f1.exists() || TextUtils.isEmpty(cloudPath) || versionId == -1) {
            AppLogger.logError(tag, "folder exists = " + f1.exists() + " cloudPath = " + cloudPath + " versionId = " + versionId);
            return false;
        }

        // Joined without a separator, so folder must end with one; for example, "/data/preview/"
        // and version 12 give "/data/preview/12" followed by the emmx resource string.
        localPath = folder + versionId + AppController.getLocalizedString(R.string.emmx);
        File f2 = new File(localPath);

        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {

                MapFile mapFile = CloudFileConverter.fromRecentFile(0, "", null);
                mapFile.setFileType(0);
                mapFile.setFileLocalPath(localPath);
                mapFile.setFileCloudPath(cloudPath);

                // An archive already on disk is reopened after its extracted directory is cleared;
                // otherwise a download is requested with the session's user id and token.
                if (f2.exists()) {
                    //清除已有的格式文件
                    String localFilePath = MapFileUtils.getFileDir(mapFile);
                    if (new File(localFilePath).exists()) {
                        FileUtils.deleteFile(localFilePath);
                    }

                    openCloudFile(CloudMapFileVO.fromMapFile(mapFile).build());
                } else {
                    downloadFile(UserSession.getInstance().getUserId(), versionId, UserSession.getInstance().getToken(), cloudPath);
                }
            }
        });

        return true;
    }

    /**
     * The local localPath is the extraction directory, while this.localPath is the archive. If
     * unzipping does not create the directory, it returns without opening a page or posting an
     * index.
     */
    private void openCloudFile(CloudMapFileVO mapFile) {

        String localPath = MapFileUtils.getFileDir(mapFile);

        File f = new File(localPath);
        if (!f.exists()) {
            ZipArchiver.unzipFile(this.localPath, localPath);
            File f2 = new File(localPath);

            if (!f2.exists()) {
                return;
            }
        }

        Application app = AppController.getApplication();
        BackgroundController doc = PageManager.addPage(app);
        // Read right after addPage, so it records the index of the page just added.
        savedVersionId = PageManager.getInstance().getCurrentIndex();
        // Media from the archive is looked up under the media folder of the extraction directory.
        String cacheDir = localPath + "/media/";
        doc.setCacheDir(cacheDir);
        doc.openCloudFile(mapFile, true);

        doc.getEditor().initLayout();
        doc.getEditor().refreshView();
        doc.getEditor().setSelectionMode(1);

        // This runs on the download or pool thread, so the index is posted to the main thread.
        savedId.postValue(savedVersionId);
    }

    public ResultCallback getDownloadCallback() {
        return downloadCallback;
    }

    public FileCallback getFileCallback() {
        return fileCallback;
    }

    public void setLoading(boolean loading) {
        loadingFlag.setValue(loading);
    }

    /**
     * Resets the index after removal, so a second call, or onCleared afterwards, removes nothing
     * more through it.
     */
    public void discardSavedVersion() {
        if (savedVersionId > -1) {
            PageManager.removePage(savedVersionId);
            savedVersionId = -1;
        }
    }

    public LiveData<Integer> getSavedId() {
        return savedId;
    }

    public LiveData<Boolean> getDownloadDone() {
        return downloadDone;
    }

    /**
     * The open and download flags are written only by these mark and clear methods.
     */
    public void markDownloadDone() {
        this.downloadDone.setValue(true);
    }

    public void clearDownloadDone() {
        this.downloadDone.setValue(false);
    }

    public void markOpenDone() {
        this.openDone.setValue(true);
    }

    public void clearOpenDone() {
        this.openDone.setValue(false);
    }

    public LiveData<Boolean> getLoadingFlag() {
        return loadingFlag;
    }

    public LiveData<Boolean> getOpenDone() {
        return openDone;
    }

    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    /**
     * The result arrives through downloadCallback, which starts the file download.
     */
    public void downloadFile(int userId, int version, String token, String cloudPath) {
        downloader.checkVersion(userId, version, token, cloudPath);
    }


    /**
     * Runs when the view model is no longer used, so the preview page does not outlive the screen.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // The page is removed through savedVersionId, with -1 passed when no page remains.
        Integer savedVersionId = this.savedVersionId;

        PageManager.removePage(savedVersionId == null ? -1 : savedVersionId);
    }
}
