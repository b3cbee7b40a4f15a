/*
 * Keeps the open cloud document saved and uploaded. A handler tick re-checks the current page
 * every 5 seconds and hands either an incremental save or a full background save to a thread pool.
 * Explicit saves go through saveWithMode or saveOnExit, which queue one of two save tasks on a
 * single-thread pool. The saveState field is shared across threads: saveOnBackground and
 * saveWithMode write it before a save, and saveOnExit and saveLocallyAndSync read it later to pick
 * the task and decide on syncing. After a successful write, a task updates the file record, may
 * upload through TaskManager, and posts the outcome to the view model.
 */
package app.editor.fragment;

import android.os.Handler;
import android.view.Gravity;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.MutableLiveData;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.cloud.file.CloudFileConverter;
import app.cloud.sync.EmptyFileSyncListener;
import app.mindmap.core.AppConfig;
import app.cloud.sync.TaskManager;
import app.executor.ThreadPools;
import app.download.DownloadRecord;
import app.file2.DatabaseManager;
import app.file2.FileStore;
import app.file2.util.MapFileUtils;
import app.livedata.ExportMessage;
import app.livedata.ItemState;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.XmlElement;
import app.sector.geom.ScreenScale;
import app.util.AppLogger;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.TextUtil;
import app.util.TokenUtils;
import account.password.ui.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Saves the current page's cloud map file and uploads it. saveState selects the path. States -1,
 * 0, 1 and 2 rename from the main idea first. States 3 and 4 run SaveFileMenuTask, and every other
 * value runs SaveFileExitTask. The tasks and the upload callbacks run off the main thread, so
 * their results are posted to the view model's live values.
 */
public class CloudSaveManager {
    /**
     * The view model that receives every outcome: fill state, visibility flag, share flag, toasts
     * through getItemRefs, and the navigation calls in updateLocalRecord.
     */
    public final StyleViewModel presenter;

    /**
     * Volatile because setSaving is called from outside while saveOnBackground reads it on a pool
     * thread. When true, saveOnBackground stops after renaming. Within this class, only setSaving
     * writes it.
     */
    public volatile boolean saving;

    /**
     * Non-null only between startAutoSave and stopAutoSave. Each tick reposts itself only while
     * this field is set, so nulling it ends the loop.
     */
    public Handler autoSaveHandler;

    /**
     * Volatile because pool threads write it in saveOnBackground while saveOnExit and
     * saveLocallyAndSync read it on other threads. Values -1 to 4 pick the rename, the save task
     * and the sync or upload path.
     */
    public volatile int saveState;

    /**
     * Receives ItemState from the save tasks and onSaveFinished. postValue is used because those
     * run on pool or upload threads.
     */
    public final MutableLiveData<ItemState> saveResults;

    public CloudSaveManager(StyleViewModel presenter) {
        this.presenter = presenter;
        saveResults = new MutableLiveData<>();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The first tick fires after 1,000 ms and later ticks every 5,000 ms.
     */
    public void startAutoSave() {
        autoSaveHandler = new Handler();
        autoSaveHandler.postDelayed(new AutoSaveTask(), 1000);
    }

    /**
     * Runs on the handler's thread. A save is queued only when the page has a cloud file,
     * isErrorVisible() is true and the opacity value is exactly 0.
     */
    public class AutoSaveTask implements Runnable {
        /**
         * Atomic because the handler thread adds to it while pool tasks read and reset it.
         * compareAndSet lets only one task claim a given reading.
         */
        public final AtomicLong elapsedMillis = new AtomicLong(0);

        @Override
        public void run() {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc != null && doc.getCloudFile() != null) {
                if (doc.isErrorVisible()) {
                    // Added before the opacity check, so ticks that skip saving because opacity is
                    // not 0 still count toward the 300,000 ms threshold.
                    elapsedMillis.addAndGet(5_000);
                    Integer opacity = presenter.getOpacityLive().getValue();
                    if (opacity != null && opacity == 0) {
                        // Taken on the handler thread, before the pool task runs. The task reads
                        // the cloud type from this clone and passes it on as the directory source.
                        final CloudMapFileVO vo = doc.getCloudFile().clone();

                        ThreadPools.getFixedPool().submit(new Runnable() { @Override public void run() {
                            // Once the count reaches 300,000 ms (60 counted ticks of 5,000 ms),
                            // one submitted tick runs a full background save and resets the
                            // counter. Every other submitted tick does an incremental save.
                            long count = elapsedMillis.get();
                            if (count >= 300_000 && elapsedMillis.compareAndSet(count, 0)) {
                                // Cloud type 2 gives mode 4, and any other type gives mode 3.
                                // Offline, saveOnBackground turns every mode into 4 anyway.
                                int saveMode = vo.getCloudType() == 2 ? 4 : 3;
                                saveOnBackground(saveMode);
                            } else {
                                CloudSaveManager.saveDocumentIfNeeded(doc, vo);
                            }
                        }});
                    }
                }
            }

            // This null check is what lets stopAutoSave end the loop, even when it runs while this
            // tick is executing.
            if (autoSaveHandler != null) {
                autoSaveHandler.postDelayed(this, 5_000);
            }
        }
    }

    /**
     * Runs on a pool thread and acts only when isErrorPending() is true and a cloud file is set.
     * It writes incrementally, reports a failure and any file-ops notes, points the media cache at
     * the file's folder, then flags the stored download record. The vo argument only supplies the
     * directory.
     */
    public static void saveDocumentIfNeeded(BackgroundController doc, CloudMapFileVO vo) {
        MapFile cloudFile = doc.getCloudFile();
        if (doc.isErrorPending() && cloudFile != null) {
            boolean saved = false;

            try {
                saved = doc.saveIncremental(cloudFile);
            } catch (IOException e) {
                AnalyticsReporter.logAndReportException(e);
                // Recorded on the document's file ops before describeFailure builds the failure
                // reason below.
                doc.getFileOps().recordException(e);
            }

            if (!saved) {
                Map<String, String> values = new HashMap<>(1);
                String cause = doc.getFileOps().describeFailure("savePage fail");
                values.put("Save_Doc_Fail_Reason", cause);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values);
            }

            // Checked whether or not the save succeeded, and sent under the same event name as a
            // failure.
            if (doc.getFileOps().hasNotes()) {
                Map<String, String> values0 = new HashMap<>(1);
                String record = doc.getFileOps().getLog();
                values0.put("Save_Doc_Record", record);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values0);
            }

            // For a file dir "/d/x" this gives "/d/x/" + localized media name + "/". It has the
            // same layout as setSaveDirectory.
            String saveDir = MapFileUtils.getFileDir(vo) + File.separator + AppController.getLocalizedString(R.string.media_str) + File.separator;
            doc.setCacheDir(saveDir);

            FileStore fs;
            if (cloudFile.getCloudType() == 2) {
                fs = DatabaseManager.getDropboxStore();
            } else {
                fs = DatabaseManager.getFileStore();
            }
            // The flag is set only when a record exists and isModified() is false. A null or
            // modified record is left alone and nothing is logged.
            DownloadRecord record = fs.getFile(cloudFile.getFileId());
            if (record != null && !record.isModified()) {
                fs.setFileFlag(record.getFileId(), true);
                FileLogger.logMessage(cloudFile.getFileCloudPath());
            }
        }
    }

    /**
     * Static bridge so the inner task classes can call setSaveDirectory on the outer instance.
     */
    private static void setSaveDirectoryOf(CloudSaveManager cloudSaveManager, BackgroundController doc, String saveDir) {
        cloudSaveManager.setSaveDirectory(doc, saveDir);
    }

    /**
     * Appends the localized media folder and a trailing separator. For example, "/d/x" becomes
     * "/d/x/<media>/".
     */
    public final void setSaveDirectory(BackgroundController doc, String saveDir) {
        String separator = File.separator;
        doc.setCacheDir(saveDir + separator + AppController.getLocalizedString(R.string.media_str) + separator);
    }

    /**
     * removeCallbacksAndMessages(null) drops the pending tick. Nulling the field also stops a tick
     * that is already running from reposting. A second call does nothing.
     */
    public void stopAutoSave() {
        if (autoSaveHandler != null) {
            autoSaveHandler.removeCallbacksAndMessages(null);
            autoSaveHandler = null;
        }
    }

    /**
     * Called by both save tasks after a successful write. If the page is still marked by
     * isErrorVisible(), it stamps modifyTime with the current epoch milliseconds and writes the
     * record to the DAO and store that match the cloud type. It then either syncs or sets
     * syncEnabled.
     */
    public void saveLocallyAndSync() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null || doc.getCloudFile() == null) {
            return;
        }
        MapFile cloudFile = doc.getCloudFile();

        if (doc.isErrorVisible()) {
            cloudFile.modifyTime = System.currentTimeMillis();

            if (cloudFile.getCloudType() == 2) {
                DatabaseManager.getCloudMapDao().update(cloudFile);
                DatabaseManager.getDropboxStore().setFileFlag(cloudFile.getFileId(), true);
            } else {
                DatabaseManager.getMapFileDao().update(cloudFile);
                DatabaseManager.getFileStore().setFileFlag(cloudFile.getFileId(), true);
            }
        }

        // A fileId of 0 or below is never synced. When offline or unsynced, only
        // UserSession.syncEnabled is set. The sync uploads the saves of modes -1 and 0; the save
        // tasks upload every other mode themselves, and a second upload task of the same file
        // would run the upload again.
        if (TokenUtils.isNetworkAvailable(AppController.getApplication()) && cloudFile.getFileId() > 0) {
            if (saveState == -1 || saveState == 0) {
                presenter.getStyleController().getSyncHelper().sync();
            }
        } else {
            UserSession.syncEnabled = true;
        }
    }

    /**
     * Queued on ThreadPools. It returns quietly when there is no page or isErrorVisible() is
     * false. Otherwise it renames from the main idea, then either updates the parent-folder
     * navigation when online or falls back to a mode-4 saveOnExit when offline.
     */
    public void saveOnBackground(final int saveState) {
        Runnable task = new Runnable() { @Override public void run() {
            // Written before the early return, so a skipped save still leaves this mode in the
            // field for later saveOnExit and saveLocallyAndSync calls.
            CloudSaveManager.this.saveState = saveState;

            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null || !doc.isErrorVisible()) {
                return;
            }
            Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_SAVE_FILE);

            // Renaming comes first so that a following write uses the new cloud path and name.
            saveWithState(CloudSaveManager.this, doc, CloudSaveManager.this.saveState);

            if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                if (saving) {
                    return;
                }
                // Mode 3 disables fill here, and every other mode enables it. The save tasks and
                // upload callbacks set it back to false when they end.
                getPresenter(CloudSaveManager.this).setFillEnabled(CloudSaveManager.this.saveState != 3);

                updateRecord(CloudSaveManager.this, doc);

            } else {
                // Offline, any requested mode is replaced by 4. saveWithMode overwrites saveState,
                // and saveOnExit then queues SaveFileMenuTask with no further rename.
                saveWithMode(4);
            }

        }};
        ThreadPools.submit(task);
    }

    private static StyleViewModel getPresenter(CloudSaveManager cloudSaveManager) {
        return cloudSaveManager.presenter;
    }

    private static void updateRecord(CloudSaveManager cloudSaveManager, BackgroundController doc) {
        cloudSaveManager.updateLocalRecord(doc);
    }

    /**
     * Loads the open file's parent folder by parentId and converts it to a VO. It then hands that
     * VO to one of three navigators. Cloud type 2 uses the cloud map DAO and fontPicker, type 1
     * uses the map file DAO and redoStack, and any other type uses the map file DAO and undoStack.
     */
    public final void updateLocalRecord(BackgroundController doc) {
        if (doc.getCloudFile() == null) {
            return;
        }

        MapFile cloudFile = doc.getCloudFile();
        MapFile mapFile;
        CloudMapFileVO vo;

        if (cloudFile.getCloudType() == 2) {
            mapFile = DatabaseManager.getCloudMapDao().findFileById(cloudFile.getParentId());
            vo = CloudFileConverter.toCloudFileVO(mapFile);
            // The folder VO takes the open file's cloud type, so the navigator sees the same type
            // as the file.
            vo.setCloudType(cloudFile.getCloudType());
            presenter.fontPicker.navigateTo(vo, true);

        } else if (cloudFile.getCloudType() == 1) {
            mapFile = DatabaseManager.getMapFileDao().findFileById(cloudFile.getParentId());
            vo = CloudFileConverter.toCloudFileVO(mapFile);
            vo.setCloudType(cloudFile.getCloudType());
            presenter.redoStack.navigateTo(vo, true);
        } else {
            mapFile = DatabaseManager.getMapFileDao().findFileById(cloudFile.getParentId());
            vo = CloudFileConverter.toCloudFileVO(mapFile);
            vo.setCloudType(cloudFile.getCloudType());
            presenter.undoStack.navigateTo(vo, true);
        }
    }

    /**
     * The only writer of the saving field in this class.
     */
    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public boolean isSaving() {
        return saving;
    }


    /**
     * Reads saveState at call time. Modes -1, 0, 1 and 2 rename synchronously on the calling
     * thread, before the task is queued.
     */
    public void saveOnExit() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null || doc.getCloudFile() == null) {
            return;
        }
        // Sent on every call that has a page and file, before anything is written.
        Analytics.trackEventPairNoContext("S_Save", "S_Save_Method", "Personal_Cloud");

        if (saveState == -1 || saveState == 1 || saveState == 2 || saveState == 0) {
            // Done before the task is built, so the task's clone already carries the new path and
            // display name.
            renameIfDuplicate(doc, saveState);
        }

        Runnable command;
        if (saveState == 3 || saveState == 4) {
            command = new SaveFileMenuTask(saveState);
        } else {
            command = new SaveFileExitTask(saveState);
        }
        // A single-thread pool, so queued saves run one at a time in submission order.
        ThreadPools.getSinglePool().submit(command);
    }

    /**
     * Acts only while vo.isShouldRename() is true. It builds a title from the main idea's text,
     * filters it three ways, caps it at 80 chars and makes it unique among sibling files. It then
     * moves the path and media folder and stores the record.
     */
    public final void renameIfDuplicate(BackgroundController doc, int saveState) {
        CloudMapFileVO vo = doc.getCloudFile();
        if (vo == null) {
            return;
        }

        String oldTitle = vo.getFileDisplayName();

        if (!vo.isShouldRename()) {
            return;
        }

        // Cleared before the checks below, so only mode 0 keeps the rename pending. A missing map
        // or main idea does not bring it back.
        vo.setShouldRename(saveState == 0);

        DiagramPage editorViewModel = doc.getEditor().getActiveMap();
        if (editorViewModel == null) {
            return;
        }

        DiagramShape centralTopicView = editorViewModel.findMainIdea();
        if (centralTopicView == null) {
            return;
        }

        String newTitle = centralTopicView.getTextHolder().getTextModel().concatText();
        newTitle = TextUtil.removeIllegalFileChars(newTitle);
        newTitle = TextUtil.removeControlChars(newTitle);
        newTitle = XmlElement.stripInvalidChars(newTitle);

        // Counts UTF-16 units. A 95-unit title keeps its first 80.
        if (newTitle.length() > 80) {
            newTitle = newTitle.substring(0, 80);
        }

        // A blank result falls back to the old title. Unlike an unchanged title, this case
        // continues, so the old name can still gain a "(n)" suffix if a sibling already uses it.
        if (TextUtil.isEmptyOrSpace(newTitle)) {
            newTitle = oldTitle;
        } else if (oldTitle.equals(newTitle)) {
            return;
        }

        String filePath = vo.getFileCloudPath();
        String uniqueName = newTitle;
        List<MapFile> list;
        if (vo.getCloudType() == 2) {
            list = DatabaseManager.getCloudMapDao().queryFiles(vo.getUserId(), vo.getParentId());
        } else {
            list = DatabaseManager.getMapFileDao().queryFiles(vo.getUserId(), vo.getParentId());
        }
        List<String> names = new ArrayList<>();
        // The file's own record is skipped by fileId, so it never clashes with its current name.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).fileId == vo.fileId) {
                continue;
            }
            names.add(list.get(i).getFileDisplayName());
        }
        // Suffixes are always built from newTitle. With siblings "Plan" and "Plan(1)", the loop
        // tries "Plan(1)" (count becomes 2), then "Plan(2)" (count 3), which is free.
        int count = 1;
        while (names.contains(uniqueName)) {
            uniqueName = newTitle + "(" + count + ")";
            count++;
        }

        // Only the last "/" matters. "a/b/Old" + ext becomes "a/b/Plan(2)" + ext. A path without
        // "/" returns here, after the rename flag has already changed.
        int index = filePath.lastIndexOf("/");
        if (index < 0) {
            return;
        }
        String newPath = filePath.substring(0, index + 1) + uniqueName + AppController.getLocalizedString(R.string.emmx);
        // Captured before setFileCloudPath, because getMediaDir is read again from the same VO
        // after the path changes.
        String mediaDir = MapFileUtils.getMediaDir(vo);
        vo.setFileCloudPath(newPath);
        vo.setFileDisplayName(uniqueName);
        // The cache folder is named after the cloud path, so the save writes the new name's
        // folder: the pictures added before this first save go along to its media folder.
        FileUtils.copyFile(mediaDir, MapFileUtils.getMediaDir(vo));

        if (vo.getCloudType() == 2) {
            DatabaseManager.getCloudMapDao().update(vo);
        } else {
            DatabaseManager.getMapFileDao().update(vo);
        }

        // Updates the page's shown name with the final unique name, which may include a suffix.
        presenter.getPageState().updateName(uniqueName);
    }

    /**
     * The task built by saveOnExit reads this mode at construction, so a later write to saveState
     * does not change a save that is already queued.
     */
    public void saveWithMode(int saveState) {
        this.saveState = saveState;
        saveOnExit();
    }

    public MutableLiveData<ItemState> getSaveResults() {
        return saveResults;
    }

    /**
     * Runs modes 3 and 4. It writes a clone through saveWithCopy and reports failures. On success
     * it updates the local record, then uploads through uploadToCloud when online. Any path that
     * ends without an upload sets fill back to false.
     */
    public class SaveFileMenuTask implements Runnable {

        public final int saveMode;

        public SaveFileMenuTask(int saveMode) {
            this.saveMode = saveMode;
        }

        @Override
        public void run() {
            BackgroundController doc = PageManager.getCurrentPage();
            if (doc == null || doc.getCloudFile() == null) {
                // Undoes the fill enabled by saveOnBackground when there is nothing to save.
                getPresenter(CloudSaveManager.this).setFillEnabled(false);
                return;
            }

            CloudMapFileVO cloudFile = doc.getCloudFile();
            // The clone is written and uploaded. The page's own cloud file changes only in the
            // upload callback.
            CloudMapFileVO copy = cloudFile.clone();

            boolean result = false;

            try {
                result = doc.saveWithCopy(copy);
            } catch (IOException e) {
                AnalyticsReporter.logAndReportException(e);
                doc.getFileOps().recordException(e);
            }

            if (!result) {
                Map<String, String> values = new HashMap<>(1);
                // For example, mode 4 gives "SaveFileMenuTask 4 fail" before describeFailure
                // extends it. The default locale formats the digit.
                String cause = String.format(Locale.getDefault(), "SaveFileMenuTask %d fail", saveMode);
                cause = doc.getFileOps().describeFailure(cause);
                values.put("Save_Doc_Fail_Reason", cause);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values);
            }

            if (doc.getFileOps().hasNotes()) {
                Map<String, String> values = new HashMap<>(1);
                String record = doc.getFileOps().getLog();
                values.put("Save_Doc_Record", record);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values);
            }

            String saveDir = MapFileUtils.getFileDir(copy);
            // The level is fixed at 5 here, while SaveFileExitTask passes its saveMode.
            FileLogger.logLevel(copy.getFileCloudPath(), 5, result);

            if (result) {
                Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.SAVE_FILE_SUCCESS);

                Analytics.trackEventPairNoContext("S_Save_File_Success", "S_Save_Method", "Personal_Cloud");

                setSaveDirectoryOf(CloudSaveManager.this, doc, saveDir);

                // This reads the saveState field, not this task's saveMode. With the field at 3 or
                // 4, no sync is started.
                CloudSaveManager.this.saveLocallyAndSync();

                doc.setErrorMode(false);

                if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                    saveAndNotify(CloudSaveManager.this, doc, copy, saveMode, doc.getContext().getString(R.string.tip_auto_save));
                } else {
                    getPresenter(CloudSaveManager.this).setFillEnabled(false);
                }

            } else {
                getPresenter(CloudSaveManager.this).setFillEnabled(false);
            }
        }
    }


    /**
     * Only renames. No file is written here.
     */
    private static void saveWithState(CloudSaveManager cloudSaveManager, BackgroundController doc, int saveState) {
        cloudSaveManager.renameIfDuplicate(doc, saveState);
    }

    private static void saveAndNotify(CloudSaveManager cloudSaveManager, BackgroundController doc, CloudMapFileVO copy, int saveMode, String message) {
        cloudSaveManager.uploadToCloud(doc, copy, saveMode, message);
    }

    /**
     * Uploads the saved clone. Every finish or failure disables fill. On finish with a logged-in
     * user, the uploaded record replaces the page's cloud file. Mode 3 then sends the document
     * with the page count, and mode 4 shows a top toast. A failure shows the server message, or
     * save_fail when it is blank.
     */
    public final void uploadToCloud(final BackgroundController doc, final CloudMapFileVO copy, final int saveMode, final String message) {
        TaskManager.getInstance().startUploadTask(copy, new EmptyFileSyncListener() {
            @Override public void onFinish(TaskManager.TaskKey taskKey) {
                super.onFinish(taskKey);

                getPresenter(CloudSaveManager.this).setFillEnabled(false);

                if (!UserSession.getInstance().isLoggedIn()) {
                    return;
                }
                doc.setCloudFile(taskKey.mapFile);

                // A shared file raises enabledFlags in every mode except 3.
                if (copy.isShared()) {
                    if (saveMode != 3) {
                        getPresenter(CloudSaveManager.this).enabledFlags.postValue(Boolean.TRUE);
                    }
                }

                if (saveMode == 3) {
                    getPresenter(CloudSaveManager.this).getStyleController().sendDocument(UserSession.getInstance().getUserId(), copy, message, doc.getPages().size());

                } else if (saveMode == 4) {
                    // The y offset is 50 dp in pixels. At density 3.0 that is 150; the cast
                    // truncates fractions.
                    ExportMessage exportMessage = new ExportMessage(AppController.getLocalizedString(R.string.save_success), Gravity.TOP, 0, (int) (50 * ScreenScale.getDensity()));
                    getPresenter(CloudSaveManager.this).getItemRefs().postValue(exportMessage);
                }
            }

            @Override public void onFail(TaskManager.TaskKey taskKey, int errorCode, String msg) {
                super.onFail(taskKey, errorCode, msg);
                getPresenter(CloudSaveManager.this).setFillEnabled(false);
                if (TextUtil.isBlank(msg)) {
                    ExportMessage exportMessage;
                    exportMessage = new ExportMessage(AppController.getLocalizedString(R.string.save_fail), Gravity.CENTER);
                    getPresenter(CloudSaveManager.this).getItemRefs().postValue(exportMessage);
                } else {
                    ExportMessage exportMessage = new ExportMessage(msg, Gravity.CENTER);
                    getPresenter(CloudSaveManager.this).getItemRefs().postValue(exportMessage);
                }
            }
        });
    }

    /**
     * 保存文件异步任务
     */
    public class SaveFileExitTask implements Runnable {

        /**
         * Decides both the write method and whether this task uploads. Only modes other than -1
         * and 0 upload here, and only when online.
         */
        public final int saveMode;

        public SaveFileExitTask(int saveMode) {
            this.saveMode = saveMode;
        }

        @Override
        public void run() {
            // Runs on the single-thread pool. It writes a clone, reports failures, and on success
            // updates the local record, then uploads or posts a per-mode outcome. A write failure
            // always ends with the save_doc_fail toast.
            BackgroundController doc = PageManager.getCurrentPage();
            AppLogger.logError("CopyFile", "SaveFileExitTask start");
            if (doc == null || doc.getCloudFile() == null) {
                return;
            }

            // Returns without touching fill or flags when AppConfig.isEditable() is false.
            if (!AppConfig.isEditable()) {
                return;
            }

            CloudMapFileVO cloudFile = doc.getCloudFile();
            CloudMapFileVO copy = cloudFile.clone();

            boolean result = false;
            try {
                // Modes 0 and 3 use saveWithCopy. Every other mode uses save, with its flag true
                // only for mode -1.
                if (saveMode == 0 || saveMode == 3) {
                    AppLogger.logInfo("CopyFile", "SaveFileExitTask save2 start");
                    result = doc.saveWithCopy(copy);
                } else {
                    AppLogger.logInfo("CopyFile", "SaveFileExitTask save start");
                    result = doc.save(copy, saveMode == -1);
                }
            } catch (IOException e) {
                AppLogger.logInfo("CopyFile", "SaveFileExitTask error-------------------");
                AnalyticsReporter.logAndReportException(e);
                doc.getFileOps().recordException(e);
            }

            if (!result) {
                Map<String, String> values = new HashMap<>(1);
                // For example, mode 1 gives "SaveFileExitTask 1 fail".
                String cause = String.format(Locale.getDefault(), "SaveFileExitTask %d fail", saveMode);
                cause = doc.getFileOps().describeFailure(cause);
                values.put("Save_Doc_Fail_Reason", cause);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values);
            }

            if (doc.getFileOps().hasNotes()) {
                Map<String, String> values = new HashMap<>(1);
                String record = doc.getFileOps().getLog();
                values.put("Save_Doc_Record", record);
                Analytics.trackEventMapWithContext(AppController.getApplication(), "Save_Doc_fail", values);
            }

            FileLogger.logLevel(copy.getFileCloudPath(), saveMode, result);

            if (result) {
                Analytics.trackEventPairNoContext("S_Save_File_Success", "S_Save_Method", "Personal_Cloud");

                String saveDir = MapFileUtils.getFileDir(copy);

                setSaveDirectoryOf(CloudSaveManager.this, doc, saveDir);

                CloudSaveManager.this.saveLocallyAndSync();

                doc.setErrorMode(false);

                final ItemState itemState = new ItemState(saveMode);

                // Modes -1 and 0 never upload here; saveLocallyAndSync starts their sync instead.
                // Other modes upload only while the network is available.
                if (saveMode != -1 && saveMode != 0 && TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                    TaskManager.getInstance().startUploadTask(copy, new EmptyFileSyncListener() {
                        @Override public void onFinish(TaskManager.TaskKey taskKey) {
                            super.onFinish(taskKey);
                            getPresenter(CloudSaveManager.this).setFillEnabled(false);
                            doc.setCloudFile(taskKey.mapFile);
                            // Passes result true, loaded false, an empty message and the uploaded
                            // record's eTag as the value stored by setETag.
                            CloudSaveManager.finishSave(CloudSaveManager.this, taskKey.mapFile, itemState, getSaveMode(SaveFileExitTask.this), true, false, "", taskKey.mapFile.eTag);
                        }

                        @Override public void onFail(TaskManager.TaskKey taskKey, int errorCode, String msg) {
                            super.onFail(taskKey, errorCode, msg);
                            getPresenter(CloudSaveManager.this).setFillEnabled(false);
                            // loaded is true, so onSaveFinished shows the failure message. The
                            // eTag is passed but not used on that path.
                            CloudSaveManager.finishSave(CloudSaveManager.this, taskKey.mapFile, itemState, getSaveMode(SaveFileExitTask.this), false, true, msg, taskKey.mapFile.eTag);
                        }
                    });
                } else {
                    getPresenter(CloudSaveManager.this).setFillEnabled(false);
                    getPresenter(CloudSaveManager.this).clearVisibleFlag();

                    // Traced by mode: 0 and 4 post nothing. 3 disables fill again. 1 and 2 can
                    // only arrive here offline, so they show tip_check_network. Any other mode,
                    // such as -1, posts the ItemState to saveResults.
                    if (saveMode != 0 && saveMode != 4) {
                        if (saveMode == 3) {
                            getPresenter(CloudSaveManager.this).setFillEnabled(false);
                        } else if (saveMode != 1 && saveMode != 2) {
                            getResultsOf(CloudSaveManager.this).postValue(itemState);
                        } else {
                            ExportMessage exportMessage = new ExportMessage(AppController.getLocalizedString(R.string.tip_check_network), Gravity.CENTER);
                            getPresenter(CloudSaveManager.this).getItemRefs().postValue(exportMessage);
                        }
                    }
                }
            } else {
                getPresenter(CloudSaveManager.this).setFillEnabled(false);
                getPresenter(CloudSaveManager.this).clearVisibleFlag();

                ExportMessage message = new ExportMessage(AppController.getLocalizedString(R.string.save_doc_fail), Gravity.CENTER);
                getPresenter(CloudSaveManager.this).getItemRefs().postValue(message);
            }
        }
    }

    private static int getSaveMode(SaveFileExitTask saveFileExitTask) {
        return saveFileExitTask.saveMode;
    }

    /**
     * Returns a raw type, so the ItemState posted through it is not type-checked.
     */
    private static MutableLiveData getResultsOf(CloudSaveManager cloudSaveManager) {
        return cloudSaveManager.saveResults;
    }

    private static void finishSave(CloudSaveManager cloudSaveManager, CloudMapFileVO copy, ItemState itemState, int saveMode, boolean result, boolean loaded, String message, String md5) {
        cloudSaveManager.onSaveFinished(copy, itemState, saveMode, result, loaded, message, md5);
    }

    /**
     * Success needs result true, a non-null record and a logged-in user. A finished upload for a
     * logged-out user falls to the else branch with loaded false and shows nothing.
     */
    public final void onSaveFinished(CloudMapFileVO copy, ItemState itemState, int saveMode, boolean result, boolean loaded, String message, String md5) {
        if (result && copy != null && UserSession.getInstance().isLoggedIn()) {
            Analytics.trackEventPairNoContext("S_Save_File_Success", "S_Save_Method", "Personal_Cloud");
            itemState.dirty = true;

            copy.setETag(md5);
            BackgroundController doc = PageManager.getCurrentPage();
            // Mode -1 never replaces the page's cloud file. Every mode of 0 or more does.
            if (doc != null && saveMode >= 0) {
                doc.setCloudFile(copy);
            }

            // Mode 0 raises the share flag if shared. Modes 1 and 2 post the ItemState. Mode 4,
            // when online, logs success and raises the share flag if shared. Mode 3 posts nothing.
            // Any other mode posts the ItemState.
            if (saveMode == 0) {
                if (copy.isShared()) {
                    presenter.enabledFlags.postValue(Boolean.TRUE);
                }
            } else if (saveMode == 1) {
                getResultsOf(CloudSaveManager.this).postValue(itemState);
            } else if (saveMode == 2) {
                getResultsOf(CloudSaveManager.this).postValue(itemState);
            } else if (saveMode == 4) {

                if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.SAVE_FILE_SUCCESS);
                    if (copy.isShared()) {
                        presenter.enabledFlags.postValue(Boolean.TRUE);
                    }
                }
            } else if (saveMode != 3) {
                getResultsOf(CloudSaveManager.this).postValue(itemState);
            }

            presenter.clearVisibleFlag();
        } else {
            itemState.dirty = false;
            itemState.loaded = loaded;
            // With loaded false, only dirty and loaded change on the ItemState. Nothing is posted
            // and the visible flag is kept.
            if (loaded) {
                presenter.clearVisibleFlag();
                if (TextUtil.isBlank(message)) {
                    ExportMessage exportMessage;
                    exportMessage = new ExportMessage(AppController.getLocalizedString(R.string.save_fail), Gravity.CENTER);
                    presenter.getItemRefs().postValue(exportMessage);
                } else if (message.equals(AppController.getLocalizedString(R.string.tip_free_file_over_count))) {
                    itemState.text = message;
                    Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
                    getResultsOf(CloudSaveManager.this).postValue(itemState);
                } else if (message.equals(AppController.getLocalizedString(R.string.tip_upload_fail_not_enough_space)) && saveMode == 1) {
                    ExportMessage exportMessage = new ExportMessage(AppController.getLocalizedString(R.string.tip_share_fail_not_enough_space), Gravity.CENTER);
                    presenter.getItemRefs().postValue(exportMessage);
                } else {
                    ExportMessage exportMessage = new ExportMessage(message, Gravity.CENTER);
                    presenter.getItemRefs().postValue(exportMessage);
                }
            }
        }
    }
}
