/*
 * Holds the state of the cloud file screens as LiveData fields that screens observe, and forwards
 * user actions to three operators built in the constructor: a CloudFileController, a CloudModel
 * and an ItemModel. The controller and the item model get anonymous callbacks that first update
 * the local file database, UserSession flags or fileList, then hand the result to the superclass
 * handler; the CloudModel gets a plain ItemCallback. Several action methods read the user id and
 * token from UserSession when they are called. One-shot requests to the main screen travel as
 * FileEvent values on taskEvents, while folder position, loading and dialog flags are kept as
 * ordinary LiveData.
 */
package app.cloud.file.rename;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import account.password.ui.UserSession;

import app.account2.CloudFileCallback;
import app.account2.CloudFileController;
import app.account2.CloudFileListener;
import app.account2.CloudModel;
import app.account2.ItemApi;
import app.account2.ItemModel;
import app.account2.PublishView;
import app.account2.callback.ItemCallback;
import app.account2.callback.ItemListCallback;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.livedata.DistinctLiveData;
import app.livedata.LabeledSize;
import app.livedata.SingleEventLiveData;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.model.TopicSummary;
import app.model.holder.FileEntryHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.ObjectListResult;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudFileViewModel {

    public final SingleEventLiveData<LabeledSize> fileEvents = new SingleEventLiveData<>();
    public final SingleEventLiveData<FileEvent> taskEvents = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> textEvents = new SingleEventLiveData<>();

    public final DistinctLiveData<Boolean> dialogVisible = new DistinctLiveData<>();
    public MapFile mapFile = null;

    public CloudFileViewModel() {
        new SingleEventLiveData<>();
        // Callback for controller results; each override changes local state before the superclass
        // handling runs.
        this.callback = new CloudFileCallback() {

            @Override
            public void onFileEntry(FileEntryHolder result) {
                CloudMapFileVO file = result.getFile();
                // When the result's index differs from the stored parent id, the entity is moved
                // first, so the entity passed to updateFileName already holds the new parent.
                if (result.getIndex() != file.getParentId()) {
                    file.setParentId(result.getIndex());
                }

                DatabaseManager.getMapFileDao().updateFileName(file, result.getName());
                super.onFileEntry(result);
            }

            @Override
            public void onHeadTail(HeadTailHolder result) {
                // A sync is marked as needed whether or not the request succeeded; only on success
                // is the local row at the returned head path deleted and syncing re-enabled.
                UserSession.getInstance().markSyncNeeded();

                if (result.isSuccess()) {
                    String head = result.getHead();
                    DatabaseManager.getMapFileDao().deleteByPath(head);
                    UserSession.syncEnabled = true;
                }
                super.onHeadTail(result);
            }
        };
        this.dataSource = new ItemCallback();
        // On success the contents of fileList are replaced with the returned items; on failure the
        // previous list is kept.
        this.pageListener = new ItemListCallback() {
            @Override
            public void onListResult(ObjectListResult result) {
                if (result.isSuccess()) {
                    UserSession.tipEnabled = false;
                    // Clear and addAll are two separate writes, so a thread iterating between them
                    // sees an empty list; each single iteration works on a snapshot of the
                    // copy-on-write list.
                    fileList.clear();
                    fileList.addAll(result.getItems());
                }
                super.onListResult(result);
            }
        };

        // These lines must stay after the callback assignments, because each operator receives its
        // callback at construction and would otherwise be handed null.
        this.repository = new CloudFileController(callback);
        this.shareOperator = new CloudModel(dataSource);
        this.moveOperator = new ItemModel(pageListener);
    }

    public void hideLoading() {
        this.dialogVisible.setValue(false);
    }

    public void createFolder(String folderName) {
        // Sends the current user id and folderName to the controller's onRename; the controller
        // was built with callback above.
        this.repository.onRename(UserSession.getInstance().getUserId(), folderName);
    }

    public void reorder(int fileId, int fileIndex) {
        // Forwards both ids unchanged to the CloudModel that was built with dataSource.
        shareOperator.showPublishSize(fileId, fileIndex);
    }

    public final MutableLiveData<Boolean> enabledState = new MutableLiveData<>(true);

    @NonNull
    public MutableLiveData<Boolean> getEnabledState() {
        return enabledState;
    }

    /**
     * 回调事件
     */
    public final CloudFileCallback callback;
    @NonNull
    public CloudFileCallback getCallback() {
        return callback;
    }

    public final CloudFileListener repository;
    @NonNull
    public CloudFileListener getRepository() {
        return repository;
    }


    @Nullable
    public MapFile getMapFile() {
        return mapFile;
    }

    public void setMapFile(MapFile mapFile) {
        // refreshFlag becomes true for a non-null file and false when the file is cleared.
        this.refreshFlag.setValue(mapFile != null);
        this.mapFile = mapFile;
    }

    public final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>();

    @NonNull
    public MutableLiveData<Boolean> getRefreshFlag() {
        return refreshFlag;
    }

    @NonNull
    public MutableLiveData<List<CloudMapFileVO>> getCloudFileList() {
        return cloudFiles;
    }

    public final MutableLiveData<List<CloudMapFileVO>> cloudFiles = new MutableLiveData<>();


    @NonNull
    public LiveData<LabeledSize> getFileEvents() {
        return fileEvents;
    }

    public final MutableLiveData<Integer> pageCount = new MutableLiveData<>();

    @NonNull
    public MutableLiveData<Integer> getPageCount() {
        return pageCount;
    }

    @NonNull
    public LiveData<FileEvent> getTaskEvents() {
        return taskEvents;
    }

    public void updateFile(String id, int pId) {
        // Passes the current user id and token, together with the file id and the new parent id,
        // to the controller's onMove.
        this.repository.onMove(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), id, pId);

    }

    public final PublishView shareOperator;

    public ItemCallback getDataSource() {
        return dataSource;
    }

    public final ItemCallback dataSource;

    @NonNull
    public LiveData<Boolean> getDialogVisible() {
        return dialogVisible;
    }

    public final ItemApi moveOperator;

    public ItemListCallback getPageListener() {
        return pageListener;
    }

    public final ItemListCallback pageListener;

    public void syncCloudFile() {
        // Three guards must all pass before anything is reported: a user id above zero, a current
        // page with a cloud file, and a positive file id.
        if (UserSession.getInstance().getUserId() <= 0) {
            return;
        }

        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getCloudFile() == null) {
            return;
        }

        int fileId = currentPage.getCloudFile().getFileId();
        if (fileId <= 0) {
            return;
        }

        // syncEnabled is set before the report attempt, so it stays true even when the cloud id is
        // "-1" or cannot be parsed.
        UserSession.syncEnabled = true;

        try {
            // A cloud id of "-1" is skipped; any other value must parse as a long, and a
            // NumberFormatException from a non-numeric id lands in the catch below, so nothing is
            // reported.
            if (!Objects.equals("-1", currentPage.getCloudFile().getFileCloudId())) {
                long fileCloudId = Long.parseLong(currentPage.getCloudFile().getFileCloudId());
                this.repository.reportTime(UserSession.getInstance().getUserId(), fileCloudId);
            }

        } catch (Exception ex) {

        }
    }

    public void copyFile(int userId, String fileId, String identity, String signature, String headline, long time, String name) {
        // Passes all seven arguments, in the same order, straight to the controller's onDelete.
        this.repository.onDelete(userId, fileId, identity, signature, headline, time, name);
    }

    public void deleteFile(int pId, String fid) {
        // Hands the parent id and the file id to the ItemModel's fetchList; results come back
        // through pageListener, which refills fileList.
        this.moveOperator.fetchList(pId, fid);

    }

    public void shareFile(CloudMapFileVO file) {
        if (file == null) {
            return;
        }
        // fileFlag carries the negation of the file's current shared state, so a shared file posts
        // false and an unshared one posts true; the empty name leaves hasName false.
        boolean isShared = !MapFileUtils.isSharedFile(file);
        postFileTask(file, isShared, "");

    }

    public final DistinctLiveData<Boolean> loadingSignal = new DistinctLiveData<>();

    @NonNull
    public DistinctLiveData<Boolean> getRefreshState() {
        return this.loadingSignal;
    }

    /**
     * Payload for taskEvents. index stays null unless one of the longer constructors is used, and
     * both paths stay null unless the longest one is used.
     */
    public static class FileEvent {

        public String name;
        public CloudMapFileVO file;
        public boolean fileFlag;
        public boolean hasName;
        public Integer index;
        public String parentPath;
        public String newPath;
        public boolean extraFlag;

        public FileEvent(CloudMapFileVO file, boolean fileFlag, boolean hasName) {
            this.file = file;
            this.fileFlag = fileFlag;
            this.hasName = hasName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public FileEvent(CloudMapFileVO file, boolean fileFlag, boolean hasName, int index) {

            this.file = file;
            this.fileFlag = fileFlag;
            this.hasName = hasName;
            this.index = index;
        }

        public FileEvent(CloudMapFileVO file, boolean fileFlag, boolean hasName, int index, String parentPath, String newPath, boolean isRename) {

            this.file = file;
            this.fileFlag = fileFlag;
            this.hasName = hasName;
            this.index = index;
            this.parentPath = parentPath;
            this.newPath = newPath;
            this.extraFlag = isRename;

        }
    }

    public void postFileTask(CloudMapFileVO file, boolean fileFlag, String name) {
        FileEvent fileEvent = new FileEvent(file, fileFlag, !TextUtils.isEmpty(name));
        // The name is attached only for files whose openType is STATE_SYNCED, so for other files
        // hasName can be true while name stays null.
        if (file.openType == CloudMapFileVO.STATE_SYNCED && fileEvent.hasName) {
            fileEvent.setName(name);
        }
        taskEvents.setValue(fileEvent);
    }

    public void postFileTaskWithIndex(CloudMapFileVO file, boolean fileFlag, String name, int index) {
        FileEvent fileEvent = new FileEvent(file, fileFlag, !TextUtils.isEmpty(name), index);
        // Unlike postFileTask, this variant attaches any non-empty name regardless of openType.
        if (fileEvent.hasName) {
            fileEvent.setName(name);
        }
        taskEvents.setValue(fileEvent);
    }


    public void postFileTaskFull(CloudMapFileVO file, boolean fileFlag, String name, int index, String parentPath, String newPath, boolean isRename) {
        // Same as postFileTaskWithIndex, and also records both paths and stores isRename in
        // extraFlag.
        FileEvent fileEvent = new FileEvent(file, fileFlag, !TextUtils.isEmpty(name), index, parentPath, newPath, isRename);
        if (fileEvent.hasName) {
            fileEvent.setName(name);
        }
        taskEvents.setValue(fileEvent);
    }

    /**
     * Topic summaries last loaded through pageListener; the copy-on-write list can be iterated
     * from other threads while it is being replaced.
     */
    public final List<TopicSummary> fileList = new CopyOnWriteArrayList<>();

    public void showLoading() {
        this.dialogVisible.setValue(true);
    }

    // Set to false when an open file's password dialog closes.
    public final MutableLiveData<Boolean> saveState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getSaveState() {
        return saveState;
    }

    // The NPS survey sets false when it shows and true when it is dismissed.
    public final MutableLiveData<Boolean> npsDismissed = new MutableLiveData<>();

    public MutableLiveData<Boolean> getNpsDismissed() {
        return npsDismissed;
    }

    /**
     * Asks the main screen to open the file. Called from a pool thread, so the event is posted.
     */
    public void openFile(CloudMapFileVO file) {
        taskEvents.postValue(new FileEvent(file, false, false));
    }

    public void clear() {
        // Empties fileList only; every LiveData field keeps its value.
        fileList.clear();
    }

    /**
     * The folder the file list shows, or null at the root. The file list sets it on every folder
     * change; the home screens read it for their back button.
     */
    public CloudMapFileVO currentFolder;

    /**
     * True while the file list shows a folder below the root (a folder with fileId 0 is the root).
     */
    public final MutableLiveData<Boolean> inFolder = new MutableLiveData<>();

    public CloudMapFileVO getCurrentFolder() {
        return currentFolder;
    }

    public MutableLiveData<Boolean> getInFolder() {
        return inFolder;
    }

    public void setParentFolder(CloudMapFileVO folder) {
        this.currentFolder = folder;
        // Example: a folder with fileId 5 sets inFolder true, while null or fileId 0 sets it
        // false; currentFolder still records whatever folder was given.
        inFolder.setValue(folder != null && folder.getFileId() != 0);
    }

    /**
     * Asks the file list to check whether to show its empty view. The value itself carries
     * nothing.
     */
    public final MutableLiveData<Integer> emptyCheck = new MutableLiveData<>();

    public MutableLiveData<Integer> emptyCheck() {
        return emptyCheck;
    }
}
