package app.mind.diagram.sync;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

/**
 * Uploads the open document to the cloud and posts how the upload ended. A failed result carries
 * the uploader's message, which is R.string.tip_sync_upload_fail when the cloud space is full.
 */
public class SyncHelper extends EmptyFileSyncListener {
    public final MutableLiveData<SimpleResult> syncResult = new MutableLiveData<>();

    /**
     * Starts the upload of a copy of the current page's cloud file; without one, or while it is a
     * draft (shouldRename: a new map before its first save names it), nothing happens.
     */
    public void sync() {
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc == null || doc.getCloudFile() == null || doc.getCloudFile().isShouldRename()) {
            return;
        }
        TaskManager.getInstance().startUploadTask(doc.getCloudFile().clone(), this);
    }

    @Override
    public void onFinish(TaskManager.TaskKey taskKey) {
        syncResult.postValue(new SimpleResult(true, null));
    }

    @Override
    public void onFail(TaskManager.TaskKey taskKey, int code, String message) {
        syncResult.postValue(new SimpleResult(false, message));
    }

    public MutableLiveData<SimpleResult> getSyncResult() {
        return syncResult;
    }
}
