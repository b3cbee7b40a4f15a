/*
 * Loads a page of notifications and marks chosen ones as read for the signed-in user, passing
 * UserSession's current user id to NotifyLoader and NotifyReader.
 */
package app.notify;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;

import java.util.List;

public class NotifyViewModel extends AndroidViewModel {

    public NotifyLoader listModel = new NotifyLoader();
    public NotifyReader repository = new NotifyReader();

    public NotifyViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The user id is read on each call, so a session change affects the next request.
     */
    public void loadPage (int index){
        listModel.loadNotifies(UserSession.getInstance().getUserId(),index);
    }

    public void markRead(List<Integer> indexs){
        repository.markNotifiesRead(UserSession.getInstance().getUserId(),indexs);
    }
}
