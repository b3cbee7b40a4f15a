/*
 * Singleton that starts, tracks and releases sync executors keyed by TaskKey, meaning the cloud
 * path plus type 1 for download or 2 for upload. It passes itself to every executor as the
 * callback and forwards each event to the global listeners and to the single listener bound to
 * that key. On fail or finish it unbinds that listener and removes and destroys the executor.
 * listenerByKey and keyByListener hold the same binding in both directions. autoUploadTasks
 * uploads stored files again on a pool thread.
 */
package app.cloud.sync;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import app.analytics3.AppController;
import app.cloud.file.CloudFileConverter;
import app.cloud.importer.session.CloudDownloadTask;
import app.cloud.importer.session.CloudUploadTask;
import app.download.DownloadRecord;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.util.AppLogger;
import app.util.PrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import account.password.ui.UserSession;

/**
 * 上传下载的任务管理
 */
public class TaskManager implements TaskCallback {

    /**
     * The holder idiom defers creating the instance until first use, relying on the JVM's
     * thread-safe class initialisation.
     */
    public static class InstanceHolder{
        public static final TaskManager managerInstance = new TaskManager();

        public static TaskManager getInstance() {
            return managerInstance;
        }
    }

    public static TaskManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Equality uses only fileName and taskType. Replacing mapFile or cloudFile on a key therefore
     * never changes its map lookup.
     */
    public static class TaskKey implements Serializable, Cloneable {
        public final String fileName;
        public final int taskType;

        public CloudMapFileVO mapFile;
        public CloudMapFileVO cloudFile;

        public TaskKey(CloudMapFileVO file, int type) {
            // fileName is fixed from the cloud path at construction, even if mapFile is later
            // replaced with a different path.
            fileName = file.fileCloudPath;
            taskType = type;
            mapFile = file;
        }

        @Override
        public TaskKey clone() {
            // The clone takes its fileName from the current mapFile, so after mapFile changes path
            // the clone no longer equals the original. cloudFile is not carried over.
            return new TaskKey(mapFile, taskType);
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if(!(obj instanceof TaskKey)) {
                return false;
            }
            TaskKey k = (TaskKey) obj;
            return taskType == k.taskType && Objects.equals(fileName, k.fileName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fileName, taskType);
        }
    }

    public static String tempTaskKey = "osstasktemp";
    public static String taskListKey = "osstasklist";
    public final Map<TaskKey, SyncLifecycle> executors = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArraySet lets the event loops iterate while callbacks add or remove listeners.
     */
    public final Set<TaskCallback> listeners = new CopyOnWriteArraySet<>();
    /**
     * At most one listener per key, kept in step with keyByListener by bindListener and
     * unbindListener.
     */
    public final Map<TaskKey, TaskCallback> listenerByKey = new ConcurrentHashMap<>();
    public final Map<TaskCallback, TaskKey> keyByListener = new ConcurrentHashMap<>();

    public TaskManager() {
    }

    /**
     * 上传错误的文件
     */
    private void uploadPendingTasks() {
        // The last_id file is skipped when recover_tip is 1. A next_id of 0 or more replaces
        // last_id and forces the skip; for example, next_id 15 skips file 15 regardless of
        // recover_tip. Type 2 reads the alternate store and cloud map DAO. Only files owned by the
        // current user are uploaded.
        AppLogger.logInfo("CrashTwoFiles", "getSingleExec start");
        int type = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "show_error_file_cloud_type", -1);
        int fileId = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "show_error_file_last_id", -1);
        int fileId2 = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "show_error_file_next_id", -1);
        boolean recoverFile = ((int)PrefsUtils.getDefaultValue(AppController.getApplication(), "show_error_file_recover_tip", 0)) == 1;//是否恢复文件
        boolean fileRecover = false;
        if(fileId2>-1){
            fileId=fileId2;
            fileRecover=true;
        }

        List<DownloadRecord> allFiles = null;
        if (type == 2) {
            allFiles = DatabaseManager.getDropboxStore().getAllFiles();
        }
        else {
            allFiles = DatabaseManager.getFileStore().getAllFiles();
        }

        List<MapFile> cloudFiles = null;
        if (null != allFiles) {

            List<Integer> fileIds = new ArrayList<>(allFiles.size());
            for (DownloadRecord record : allFiles) {
                fileIds.add(record.fileId);
            }
            if (type == 2) {
                cloudFiles = DatabaseManager.getCloudMapDao().queryFilesByIds(fileIds);

            }
            else {
                cloudFiles = DatabaseManager.getMapFileDao().queryFilesByIds(fileIds);
            }

            // Loops over cloudFiles, so queryFilesByIds must not return null whenever allFiles is
            // non-null.
            for (MapFile file : cloudFiles) {
                if(file.userId==UserSession.getInstance().getUserId()){//只上传当前链接账号内的文件
                    //修复的修复文件不上传
                    if(fileId>0 && fileId==file.fileId && (recoverFile || fileRecover)){
                        continue;
                    }
                    uploadFile(CloudFileConverter.toCloudFileVO(file));
                }
            }
        }
        AppLogger.logInfo("CrashTwoFiles", "getSingleExec end");
    }

    /**
     * 下载之前，先获取云文件的最新信息
     * 与当前信息比对，
     */
    public synchronized TaskKey startDownloadTask(CloudMapFileVO cloudFile, TaskCallback cal) {
        // The listener is bound before the lookup, so the caller receives events even when an
        // existing executor is reused. Reuse calls start again, which resets that executor's step.
        // Being synchronized keeps two executors from being created for one key.
        TaskKey key = new TaskKey(cloudFile, 1);
        bindListener(cal, key);
        SyncLifecycle existing = executors.get(key);
        if(null!=existing) {
            AppLogger.logError("OssTaskManager", "已存在下载任务：" + cloudFile.fileCloudPath);
            existing.start();
        }
        else {
            SyncLifecycle executor = null;
            if (cloudFile.getCloudType() == 2) {
                 executor = new CloudDownloadTask(AppController.getApplication(), key, this);
            }
            else {
                executor = new CloudFileDownloadTask(AppController.getApplication(), key, this);
            }
            // The executor is stored before start, because a precondition failure inside start
            // calls onFail, which must find it in order to remove and destroy it.
            executors.put(key, executor);
            executor.start();
        }

        return key;
    }

    public TaskKey uploadFile(CloudMapFileVO file) {
        // Each call binds a fresh empty listener, which displaces any listener a previous caller
        // bound to the same upload key.
        return startUploadTask(file, new EmptyFileSyncListener(){});
    }

    public synchronized TaskKey startUploadTask(CloudMapFileVO cloudFile, TaskCallback cal) {
        AppLogger.logInfo("CrashTwoFiles", "startUploadTask：" + cloudFile.getFileCloudPath());
        // Type 2 makes this key distinct from a download key for the same path. cloudType 2
        // selects CloudUploadTask and every other type selects CloudFileSyncer.
        TaskKey key = new TaskKey(cloudFile, 2);
        bindListener(cal, key);
        SyncLifecycle existing = executors.get(key);
        if(null!=existing) {
            AppLogger.logError("OssTaskManager", "已存在上传任务：" + cloudFile.fileCloudPath);
            existing.start();
        }
        else {
            SyncLifecycle executor = null;
            if (cloudFile.getCloudType() == 2) {
                 executor = new CloudUploadTask(AppController.getApplication(), key, this);
            }
            else {
                executor = new CloudFileSyncer(AppController.getApplication(), key, this);
            }
            executors.put(key, executor);

            executor.start();
        }

        return key;
    }

    @Override
    public void onFail(TaskKey key, int step, String label) {
        for(TaskCallback cbx : listeners) {
            cbx.onFail(key, step, label);
        }
        TaskCallback callback = listenerByKey.get(key);
        if(null != callback) {
            callback.onFail(key, step, label);
        }
        removeListener(callback);
        releaseTask(key);
    }

    @Override
    public void onRetry(TaskKey key, int step, String label) {
        for(TaskCallback cbx : listeners) {
            cbx.onRetry(key, step, label);
        }
        TaskCallback callback = listenerByKey.get(key);
        if(null != callback) {
            callback.onRetry(key, step, label);
        }
    }

    @Override
    public void onProgress(TaskKey key, long progress, long total) {
        for(TaskCallback cbx : listeners) {
            cbx.onProgress(key, progress, total);
        }
        TaskCallback callback = listenerByKey.get(key);
        if(null != callback) {
            callback.onProgress(key, progress, total);
        }
    }

    @Override
    public void onFinish(TaskKey key) {
        for(TaskCallback cbx : listeners) {
            cbx.onFinish(key);
        }
        TaskCallback callback = listenerByKey.get(key);
        if(null != callback) {
            callback.onFinish(key);
        }
        removeListener(callback);
        releaseTask(key);
    }

    public final void releaseTask(TaskKey key) {
        // Also removes an executor registered under key.cloudFile's path with the same type, so a
        // task that was also keyed under its cloud file is released too.
        SyncLifecycle task = executors.remove(key);
        if(null != task) {
            task.destroy();
        }

        if(null != key.cloudFile) {
            TaskKey k1 = new TaskKey(key.cloudFile, key.taskType);
            SyncLifecycle tryTask = executors.remove(k1);
            if(null != tryTask) {
                tryTask.destroy();
            }
        }
    }

    public void autoUploadTasks() {
        AppLogger.logInfo("CrashTwoFiles", "autoUploadTasks start");
        // Runs uploadPendingTasks on a pool thread because it does database queries.
        ThreadPools.submit(()->uploadPendingTasks());
    }

    public void addListener(TaskCallback cbx) {
        listeners.add(cbx);
    }

    /**
     * Unbinds the listener even when it was never in the global set. A null argument does nothing.
     */
    public void removeListener(TaskCallback cbx) {
        if(null != cbx) {
            listeners.remove(cbx);
        }
        unbindListener(cbx);
    }

    public void bindListener(TaskCallback cbx, TaskKey key) {
        if(null==cbx || null == key) {
            return;
        }

        // Unbinding first moves a listener to the new key rather than letting it follow two keys.
        unbindListener(cbx);

        keyByListener.put(cbx, key);
        TaskCallback old = listenerByKey.put(key, cbx);
        // When a key already had listener A, binding B to it drops A's reverse entry too. For
        // example, A on K then B on K leaves K mapped to B, with no entry for A.
        if(null != old && old != cbx && key.equals(keyByListener.get(old))) {
            keyByListener.remove(old);
        }
    }

    public void rebindKey(TaskKey k, TaskKey cloneKey) {
        // The executor becomes reachable under both keys, because k is not removed. The listener
        // moves to cloneKey and is also taken out of the global set.
        SyncLifecycle task = executors.get(k);
        if(null != task) {
            executors.put(cloneKey, task);
        }
        TaskCallback listener = listenerByKey.get(k);
        if(null != listener) {
            removeListener(listener);
            bindListener(listener, cloneKey);
        }
    }

    public final void unbindListener(TaskCallback cbx) {
        if(null != cbx) {
            // Removes both directions of the binding, so listenerByKey and keyByListener stay
            // consistent.
            TaskKey key = keyByListener.remove(cbx);
            if(null != key) {
                listenerByKey.remove(key);
            }
        }
    }


}
