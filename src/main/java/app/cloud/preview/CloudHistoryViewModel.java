/*
 * Drives a screen that saves a cloud mind map as a history version and reports progress to the UI.
 * initFromIntent sets the shared mapFile, either from the page already open or from a database
 * lookup on a pool thread, and then calls saveMapFile, which asks historySaver for the object
 * list; its results come back through saveCallback. checkAndSave tests the network, decides on a
 * pool thread whether the document has unsaved local changes, and then, on the main thread, either
 * saves and uploads through saveDocument or saves with a message, downloading the file first when
 * no local archive exists. Most methods dereference mapFile, so initFromIntent must have set it
 * first.
 */
package app.cloud.preview;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import app.account2.CloudServiceBase;
import app.account2.CloudObjectService;
import account.password.ui.UserSession;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.download.DownloadRecord;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.livedata.DistinctLiveData;
import app.livedata.SingleEventLiveData;
import app.member.order.ActionCallback;
import app.member.order.MemberPresenter;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.model.holder.CloudFileHolder;
import app.theme.ThemeColors;
import app.util.TokenUtils;
import app.util.ZipArchiver;
import app.file2.util.MapFileUtils;
import app.account2.style.ColorState;
import app.account2.callback.ResultCallback;
import app.account2.style.ShapeState;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CloudHistoryViewModel extends AndroidViewModel {

    /**
     * Null until initFromIntent assigns it, in one branch from a pool thread; saveMapFile,
     * getFileId, saveDocument and checkAndSave all dereference it.
     */
    private CloudMapFileVO mapFile;

    /**
     * initFromIntent sets this to whether dark mode is active when a page is already open, and to
     * false otherwise.
     */
    private final MutableLiveData<Boolean> busyState = new MutableLiveData<>();
    /**
     * setBusy sets this to true and clearBusy sets it to false; nothing else writes it.
     */
    private final DistinctLiveData<Boolean> finishedState = new DistinctLiveData<>();
    private final SingleEventLiveData<String> messageData = new SingleEventLiveData<>();
    private final SingleEventLiveData<Boolean> successData = new SingleEventLiveData<>();
    /**
     * Receives a freshly built copy of mapFile five seconds after an upload started by
     * saveDocument finishes.
     */
    public final SingleEventLiveData<CloudMapFileVO> mapFileData = new SingleEventLiveData<>();
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view model; it only runs the delayed mapFileData post.
     */
    public Handler handler = new Handler();
    /**
     * Carries the checkAndSave result from the pool thread back to the main thread, where
     * LiveData.setValue and the page work must run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives results from historySaver and is also called directly with failure holders by
     * saveDocument and checkAndSave. With no page open it first opens the file in a new page; if
     * that fails it marks the holder disabled and passes it on without a message. Otherwise it
     * clears busy, posts the success or fail tip and requests the object list again.
     */
    private final ResultCallback saveCallback = new ResultCallback() {
        @Override
        public void onCloudFileResult(CloudFileHolder historyHolder) {
            if (PageManager.getCurrentPage() == null) {
                Application app = AppController.getApplication();
                BackgroundController doc = PageManager.addPage(app);
                boolean localOnly = MapFileUtils.isLocalOnly(mapFile);
                // The archive is unzipped only when the extraction directory is missing, so an
                // extracted copy that is already there is reused.
                if (!new File(MapFileUtils.getFileDir(mapFile)).exists()) {
                    ZipArchiver.unzipFile(mapFile.getFileLocalPath(), MapFileUtils.getFileDir(mapFile));
                }
                boolean open = doc.openCloudFile(historyHolder.getCloudFile(), localOnly);
                if (!open) {
                    historyHolder.setEnabled(false);
                    super.onCloudFileResult(historyHolder);
                    return;
                }

                // Layout is initialized before the refresh so the view draws the newly opened
                // document; this is the same sequence saveDocument uses.
                doc.getEditor().initLayout();
                doc.getEditor().refreshView();
                doc.getEditor().setSelectionMode(0);
            }

            clearBusy();
            // An enabled holder selects tip_create_history_success and a disabled one selects
            // tip_create_history_fail.
            messageData.setValue(AppController.getLocalizedString(historyHolder.isEnabled() ? R.string.tip_create_history_success : R.string.tip_create_history_fail));
            saveMapFile();
            super.onCloudFileResult(historyHolder);
        }
    };

    private final ColorState fileCallback = new ColorState();

    /**
     * Field initializers run in textual order, so saveCallback above is already assigned when it
     * is handed to this service.
     */
    private final CloudServiceBase historySaver = new CloudObjectService(saveCallback);

    private final ActionCallback historyLoader = new MemberPresenter(fileCallback);

    private final WorkVersionRepo historyRunner = new WorkVersionRepo();

    public CloudHistoryViewModel(@NonNull Application application) {
        super(application);
        new ShapeState();
    }

    public ResultCallback getSaveCallback() {
        return saveCallback;
    }

    /**
     * Set only when initFromIntent reuses a page that is already open; it stops
     * clearHistorySession from clearing pages this screen did not create.
     */
    private boolean hasSavedCopy;

    public void clearBusy() {
        finishedState.setValue(false);
    }

    /**
     * Uses the current session's user id and token together with the cloud path of mapFile, which
     * must already be set.
     */
    public void saveMapFile() {
        historySaver.loadObjectList(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), mapFile.getFileCloudPath());
    }

    /**
     * Only forwards the version and message to historyLoader.onFailure.
     */
    public void showProgress(int version, String messageForUser) {
        historyLoader.onFailure(version, messageForUser);
    }

    /**
     * Makes sure a page holds the file, writes pending local edits and then starts an upload. It
     * returns false only when the file cannot be opened, after a failed holder has been passed to
     * saveCallback; true means the upload has started, not that it has finished.
     */
    public boolean saveDocument() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null) {
            Application app = AppController.getApplication();
            doc = PageManager.addPage(app);
            boolean localOnly = MapFileUtils.isLocalOnly(mapFile);
            if (!new File(MapFileUtils.getFileDir(mapFile)).exists()) {
                ZipArchiver.unzipFile(mapFile.getFileLocalPath(), MapFileUtils.getFileDir(mapFile));
            }
            boolean open = doc.openCloudFile(CloudMapFileVO.fromMapFile(mapFile).build(), localOnly);
            if (!open) {
                // The failure goes through saveCallback, the same path the service results take.
                saveCallback.onCloudFileResult(new CloudFileHolder(false, false));
                return false;
            }

            doc.getEditor().initLayout();
            doc.getEditor().refreshView();
            doc.getEditor().setSelectionMode(0);
        }

        if (doc.getCloudFile() != null) {
            doc.getCloudFile().setShouldRename(false);
        }

        DownloadRecord record = null;
        // A cloud type of 2 reads the record from the Dropbox store; every other type uses the
        // default file store.
        if (mapFile.getCloudType() == 2) {
            record = DatabaseManager.getDropboxStore()
                    .getFile(mapFile.getFileId());
        } else {
            record = DatabaseManager.getFileStore()
                    .getFile(mapFile.getFileId());
        }

        // A positive modify flag marks pending local changes; a missing record or a flag of 0
        // skips the local save and goes straight to the upload.
        if (record != null &&
                record.getModifyFlag() > 0) {

            boolean success = false;

            // An IOException leaves success false and is recorded on the file ops, so
            // describeFailure below can include it.
            try {
                success = doc.saveWithCopy(mapFile);
            } catch (IOException e) {
                AnalyticsReporter.logAndReportException(e);
                doc.getFileOps().recordException(e);
            }

            if (!success) {
                Map<String, String> map = new HashMap<>(1);
                map.put("Save_Doc_Fail_Reason", doc.getFileOps().describeFailure("workVersion save doc fail"));
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", map);
            }
            // The save log is reported under the same event name whenever notes exist, whether or
            // not the save succeeded.
            if (doc.getFileOps().hasNotes()) {
                Map<String, String> map = new HashMap<>(1);
                map.put("Save_Doc_Record", doc.getFileOps().getLog());
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", map);
            }

            // The error mode is reset after every save attempt, successful or not.
            doc.setErrorMode(false);
        }

        // Copied into a local that is never reassigned because doc is reassigned above and the
        // anonymous listener can only capture effectively final locals.
        BackgroundController mindDocument = doc;
        TaskManager.getInstance().startUploadTask(CloudMapFileVO.fromMapFile(mapFile).build(), new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey taskKey) {
                // On success the file is marked as a cloud file, the page takes the uploaded file
                // from the task key, and busy is set.
                mapFile.setOpenType(CloudMapFileVO.STATE_CLOUD);
                mindDocument.setCloudFile(taskKey.mapFile);
                setBusy();
                // 5 * 1000 gives a 5000 ms delay before the refreshed file is published.
                handler.postDelayed(() -> postMapFile(), 5 * 1000);
            }

            @Override
            public void onFail(TaskManager.TaskKey taskKey, int statusCode, String errorMessage) {
                // An empty server message falls back to the localized fail tip; otherwise the
                // server text is shown.
                messageData.setValue(TextUtils.isEmpty(errorMessage) ? AppController.getLocalizedString(R.string.tip_create_history_fail) : errorMessage);
            }

            private void postMapFile() {
                if (mapFileData != null) {
                    mapFileData.setValue(CloudMapFileVO.fromMapFile(mapFile).build());
                }
            }
        });
        return true;
    }

    /**
     * Returns false for a null intent or an empty path extra, whose key is the localized
     * version_mind_obj string. In the pool-thread branch, true means the lookup has started and
     * mapFile may still be null.
     */
    public boolean initFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String cloudPath = intent.getStringExtra(AppController.getLocalizedString(R.string.version_mind_obj));
        if (TextUtils.isEmpty(cloudPath)) {
            return false;
        }
        if (PageManager.getCurrentPage() != null) {
            // A document is already open, reuse its cloud file
            busyState.setValue(ThemeColors.isDarkModeActive());
            // The open page's cloud file is used whatever path the intent carried.
            mapFile = PageManager.getCurrentPage().getCloudFile();
            saveMapFile();
            hasSavedCopy = true;
        } else {
            busyState.setValue(false);
            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    // The DAO lookup runs off the main thread; saveMapFile is then also called
                    // from the pool thread.
                    mapFile = CloudMapFileVO.fromMapFile(DatabaseManager.getMapFileDao().findByPath(cloudPath)).build();
                    saveMapFile();
                }
            });
        }
        return true;
    }

    /**
     * The parameter shadows the field, so the file passed in is sent, not mapFile.
     */
    public void saveWithMessage(CloudMapFileVO mapFile, String messageForUser, int versionID) {
        historySaver.fetchThumbnail(UserSession.getInstance().getUserId(), mapFile, messageForUser, versionID);
    }

    public void setBusy() {
        finishedState.setValue(true);
    }

    public void runHistoryTask(int userId, String token, int versionId) {
        // Only userId and versionId are passed on, together with the current mapFile; the token is
        // not forwarded.
        historyRunner.revertVersion(userId, versionId, mapFile);
    }

    /**
     * Without a network it posts the check-network tip and passes a failed holder to saveCallback.
     * With a network, the unsaved-changes check runs on a pool thread.
     */
    public void checkAndSave() {
        if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {

            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    // An open page decides through its error flag; otherwise the stored record's
                    // modify flag decides, using the same store choice as saveDocument.
                    BackgroundController doc = PageManager.getCurrentPage();
                    boolean hasError = false;
                    if (doc != null) {
                        hasError = doc.isErrorVisible();
                    } else {
                        DownloadRecord record = null;
                        if (mapFile.getCloudType() == 2) {
                            record = DatabaseManager.getDropboxStore()
                                    .getFile(mapFile.getFileId());
                        } else {
                            record = DatabaseManager.getFileStore()
                                    .getFile(mapFile.getFileId());
                        }

                        hasError = record != null &&
                                record.getModifyFlag() > 0;
                    }

                    mapFile.getOpenType();
                    final boolean unsaved = hasError;
                    mainHandler.post(() -> {
                        if (unsaved) {
                            saveDocument();
                        } else {
                            setBusy();
                            // A local archive is saved with the manual-save tip and version 1
                            // straight away; without one, downloadAndSave fetches it first.
                            if (new File(mapFile.getFileLocalPath()).exists()) {
                                saveWithMessage(CloudMapFileVO.fromMapFile(mapFile).build(), AppController.getLocalizedString(R.string.tip_save_with_manual), 1);
                            } else {
                                downloadAndSave();
                            }
                        }
                    });
                }
            });
        } else {
            messageData.setValue(AppController.getLocalizedString(R.string.tip_check_network));
            saveCallback.onCloudFileResult(new CloudFileHolder(false, true));
        }
    }

    public void saveProgress(int historyId, int version) {
        historySaver.verifyFile(historyId, version);
    }

    /**
     * Clears every page only when this screen opened its own page rather than reusing an existing
     * one.
     */
    public void clearHistorySession() {
        if (!hasSavedCopy) {
            PageManager.clearAll();
        }
    }

    /**
     * On success the downloaded ETag is copied into the argument and into the open page's cloud
     * file, keeping both in step with the download, and then true is posted; failure posts false.
     */
    public void refreshMapFile(MapFile mapFile) {
        TaskManager.getInstance().startDownloadTask(CloudMapFileVO.fromMapFile(mapFile).build(), new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey taskKey) {
                super.onFinish(taskKey);
                mapFile.setETag(taskKey.mapFile.getETag());
                if (PageManager.getCurrentPage() != null) {
                    PageManager.getCurrentPage().getCloudFile().setETag(taskKey.mapFile.getETag());
                }
                successData.setValue(true);
            }

            @Override
            public void onFail(TaskManager.TaskKey taskKey, int statusCode, String errorMessage) {
                super.onFail(taskKey, statusCode, errorMessage);
                successData.setValue(false);
            }
        });
    }

    /**
     * Downloads mapFile and then saves it with the manual-save tip and version 1; a failure posts
     * the server message or the fail tip.
     */
    private void downloadAndSave() {

        TaskManager.getInstance().startDownloadTask(CloudMapFileVO.fromMapFile(mapFile).build(), new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey taskKey) {
                super.onFinish(taskKey);
                saveWithMessage(CloudMapFileVO.fromMapFile(mapFile).build(), AppController.getLocalizedString(R.string.tip_save_with_manual), 1);
            }

            @Override
            public void onFail(TaskManager.TaskKey taskKey, int statusCode, String errorMessage) {
                super.onFail(taskKey, statusCode, errorMessage);
                messageData.setValue(TextUtils.isEmpty(errorMessage) ? AppController.getLocalizedString(R.string.tip_create_history_fail) : errorMessage);
            }
        });
    }

    /**
     * Returns the cloud path of mapFile, which must be set.
     */
    public String getFileId() {
        return mapFile.getFileCloudPath();
    }

    public LiveData<Boolean> getBusyState() {
        return busyState;
    }

    public WorkVersionRepo getHistoryRunner() {
        return historyRunner;
    }

    public CloudMapFileVO getCurrentMapFile() {
        return mapFile;
    }

    public SingleEventLiveData<Boolean> getSuccessValues() {
        return successData;
    }

    public LiveData<Boolean> getFinishedState() {
        return finishedState;
    }

    public LiveData<String> getMessageLive() {
        return messageData;
    }
}
