/*
 * Holds the recycle bin's data sources and operations at activity scope: the listing repository,
 * the EventBus that per-file results are read from, and fileSorter, whose result LiveData the
 * fragment observes. executeOperation sends one restore request per file for the current user.
 * removeFromCloud runs a folder-size query through the AWS or OSS helper, chosen by DeviceState's
 * flag.
 */
package app.recyclebin;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;

import app.account2.CloudFileController;
import app.account2.CloudFileListener;
import app.account2.CloudModel;
import app.account2.ShapeStateBinder;
import app.account2.callback.ItemCallback;
import app.account2.state.EventBus;
import app.account2.style.ShapeState;
import app.cloud.file.ops.AwsFolderSizeQuery;
import app.cloud.file.ops.OssFolderSizeQuery;
import app.util.DeviceState;

public class RecycleBinViewModel extends AndroidViewModel {
    private OssFolderSizeQuery localFileManager = new OssFolderSizeQuery();
    private AwsFolderSizeQuery cloudFileManager = new AwsFolderSizeQuery();

    private final EventBus eventBus = new EventBus();
    private final ItemCallback cacheStore = new ItemCallback();
    private final ShapeState settingStore = new ShapeState();

    private final CloudFileListener fileOperator;
    private final RecentContract repository;

    /**
     * This is a different class with the same simple name, from app.cloud.move.model, so the type
     * is fully qualified.
     */
    public final app.cloud.move.model.RecycleBinRepository fileSorter;

    public RecycleBinViewModel(Application application) {
        super(application);
        this.fileOperator = new CloudFileController(eventBus);
        new CloudModel(cacheStore);
        new ShapeStateBinder(settingStore);
        this.repository = new RecycleBinRepository(application);

        this.fileSorter = new app.cloud.move.model.RecycleBinRepository();
    }

    public EventBus getEvents() {
        return eventBus;
    }

    public RecentContract getRepository() {
        return repository;
    }

    public void removeFromCloud(String path) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            cloudFileManager.getFolderSize(UserSession.getInstance().getUserId(), path);
        } else {
            localFileManager.getFolderSize(UserSession.getInstance().getUserId(), path);
        }
    }

    public void executeOperation(int fileId, int type) {
        // The current user id and fileId go to onRestore; the fragment counts outcomes from
        // eventBus's text events.
        fileOperator.onRestore(UserSession.getInstance().getUserId(), fileId);
    }
}
