package app.home.tabs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.mindmaster.view.custom_view.snackbar.TSnackbar;

import app.cloud.sync.TaskManager;
import app.community.action.WorkDeleteRepo;
import app.livedata.ProgressInfo;
import app.livedata.SingleEventLiveData;
import app.model.holder.FileListResponse;
import app.model.holder.UnpublishResponse;
import app.model.holder.UpdateResponse;

/**
 * Requests the cloud file list starts on the shared view model. Each request's result reaches
 * the list through its task's getResult(); itemProgress carries one row's progress, and snackbar
 * is the bar the list shows last.
 */
public class CloudFileStore {

    /** The latest result of one kind of request; posted, as the requests end on pool threads. */
    public static class Task<T> {
        public final SingleEventLiveData<T> result = new SingleEventLiveData<>();

        public LiveData<T> getResult() {
            return result;
        }
    }

    public final Task<FileListResponse> listTask = new Task<>();
    public final Task<UnpublishResponse> unpublishTask = new Task<>();
    public final Task<UpdateResponse> updateTask = new Task<>();
    public final MutableLiveData<ProgressInfo> itemProgress = new MutableLiveData<>();
    public final WorkDeleteRepo workRepo = new WorkDeleteRepo();
    public TSnackbar snackbar;

    public Task<FileListResponse> listTask() {
        return listTask;
    }

    public Task<UnpublishResponse> unpublishTask() {
        return unpublishTask;
    }

    public Task<UpdateResponse> updateTask() {
        return updateTask;
    }

    public LiveData<ProgressInfo> itemProgress() {
        return itemProgress;
    }

    /**
     * Takes the user's published work off the community (the delete-work request). A failed
     * request reports failure like a refused one.
     */
    public void openWork(int userId, int workId) {
        workRepo.deleteWork(userId, workId).subscribe(
                response -> unpublishTask.result.postValue(new UnpublishResponse(response.isSuccess(), false)),
                error -> unpublishTask.result.postValue(new UnpublishResponse(false, false)));
    }

    /** Uploads the pending local changes; the task manager's listeners report when none are left. */
    public void pullRefresh() {
        TaskManager.getInstance().autoUploadTasks();
    }

    /**
     * Starts the upload of the user's pending changes, then asks the list to reload. The token
     * is the one the uploads sign in with (UserSession's), so it is not passed on.
     */
    public void syncFiles(int userId, String token) {
        TaskManager.getInstance().autoUploadTasks();
        updateTask.result.setValue(new UpdateResponse(true, false));
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
