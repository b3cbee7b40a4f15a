package app.home.tabs;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.account.dialog.StorageViewModel;
import app.cloud.file.rename.CloudFileViewModel;
import app.cloud.tab.TabEvents;
import app.community.home.ClassificationController;
import app.convert.dialog.FileOpeViewModel;
import app.livedata.SingleEventLiveData;
import app.mine.profile.HomeController;
import app.operation.banner.OperationBanners;
import app.operation.banner.OperationRepository;
import app.task.points.PointCheckInLoader;
import account.password.ui.UserSession;

/**
 * The same instance is handed to MainDataController as its owner. Its callbacks write ctaVisible
 * and dialogState here.
 */
public class ActivityViewModel extends MainViewModel
{

    /**
     * Runs before dialogState and ctaVisible, declared later, are assigned. So the
     * MainDataController constructor may only store this reference, and its callbacks must not
     * fire during construction.
     */
    public final MainDataController dataController = new MainDataController(this);

    public final CloudFileViewModel dataCache = new CloudFileViewModel();

    public final ClassificationController navigator = new ClassificationController();

    public final HomeController dialogState = new HomeController();

    public final FileOpeViewModel cardState = new FileOpeViewModel();

    public PointCheckInLoader panelState = new PointCheckInLoader();
    public StorageViewModel shareState = new StorageViewModel();
    public OperationRepository importState = new OperationRepository();

    public ActivityViewModel(Application application)
    {
        super(application);
    }

    public final MutableLiveData<Boolean> ctaVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> bannerVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> progressVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> dismissVisible = new MutableLiveData<>();

    // Set by the main screen's network receiver on each connectivity change.
    public final MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>();

    // Cleared when the mine tab is opened.
    public final MutableLiveData<Boolean> mineDotVisible = new MutableLiveData<>();

    public final MutableLiveData<Boolean> tipState = new MutableLiveData<>();

    // True when the account has reached its device limit; the main screen shows a toast.
    public final MutableLiveData<Boolean> overDeviceLimit = new MutableLiveData<>();

    // Set to true after a login result has been handled.
    public final MutableLiveData<Boolean> intentState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getIntentState()
    {
        return intentState;
    }

    public final SingleEventLiveData<Boolean> pendingDismiss = new SingleEventLiveData<>();
    public final SingleEventLiveData<Boolean> pendingClose = new SingleEventLiveData<>();

    public SingleEventLiveData<Boolean> getPendingDismiss()
    {
        return pendingDismiss;
    }

    public MutableLiveData<Boolean> getBannerVisible()
    {
        return bannerVisible;
    }

    public void applyDefaultConfig()
    {
        importState.fetchOperations(OperationBanners.getTags());
    }

    // The database migration reports its result here from the ThreadPools pool, so it is posted.
    public void setProgressVisible(boolean show)
    {
        progressVisible.postValue(show);
    }

    // Hides the loading view that showLogin shows, and the Files list's cover that opening a map
    // shows (reset once the editor is started, and after the upload of a map it hands back). The
    // migration and the upload callbacks call it off the main thread, so the values are posted.
    public void resetLoading()
    {
        loginVisible.postValue(false);
        dataCache.dialogVisible.postValue(false);
    }

    public void refreshData()
    {
        // With a valid token the activity list is fetched; otherwise saveRecord gets the same user
        // id and token.
        if (UserSession.getInstance().hasValidToken())
        {
            dataController.fetchActivity(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        }
        else
        {
            dataController.saveRecord(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
        }
        // Runs in both cases, right after the request above has been started.
        dataController.clearPresenter();
    }

    public void showDismiss()
    {
        dismissVisible.setValue(true);
    }

    public void showMessage(int userId, String token)
    {
        panelState.checkIn(userId, token);
    }

    public void requestClose()
    {
        pendingClose.setValue(true);
    }

    // Set when the phone file home's sidebar button is tapped at the root folder; the home
    // presenter opens the drawer, as it closes it on pendingClose.
    public final SingleEventLiveData<Boolean> pendingOpen = new SingleEventLiveData<>();

    public void openSidebar()
    {
        pendingOpen.setValue(true);
    }

    public final CloudFileStore fileStore = new CloudFileStore();

    public final TabEvents tabController = new TabEvents();

    // The cloud file lists' row style; each list hands it to its adapter while resumed.
    public final MutableLiveData<Integer> displayMode = new MutableLiveData<>();

    public MutableLiveData<Integer> displayMode()
    {
        return displayMode;
    }

    // The list pages (collect, recent, share, recycle bin) reload on the card state's hide event.
    public void retry()
    {
        cardState.getHideEvent().setValue(true);
    }
}
