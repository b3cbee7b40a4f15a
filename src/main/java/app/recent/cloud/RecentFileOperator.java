/*
 * Builds a cloud file controller around an empty callback and forwards recent-file deletions to it
 * for the current user.
 */
package app.recent.cloud;

import account.password.ui.UserSession;

import app.account2.CloudFileController;
import app.account2.CloudFileListener;
import app.account2.CloudFileCallback;
import app.livedata.SingleEventLiveData;

import androidx.lifecycle.MutableLiveData;

public class RecentFileOperator {

    public final CloudFileCallback listener;
    public final CloudFileListener fileRepository;

    public RecentFileOperator() {
        new SingleEventLiveData<>();
        listener = new CloudFileCallback(){};
        fileRepository = new CloudFileController(listener);
        new MutableLiveData<>();
    }

    /**
     * Sends the user id from UserSession together with the recent ids and the delete type to the
     * controller's onSort.
     */
    public void deleteFiles(int[] recentIds, int deleteType) {
        fileRepository.onSort(UserSession.getInstance().getUserId(), recentIds, deleteType);
    }

}
