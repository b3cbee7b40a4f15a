/*
 * Holds the shared state objects behind the profile screen and forwards calls to delegates built
 * around them. Each delegate is wired to one of those objects: dispatcher to stateFlow when the
 * field is set, and notifier, sessionChannel and syncRouter to messageBus, loginState and
 * paymentSignal in the constructor. The forwarding methods route, syncNow, notifyChange and
 * dispatchResult call straight into their delegate. The getters hand the same state objects to
 * whoever observes them.
 */
package app.mine.profile;

import androidx.lifecycle.MutableLiveData;

import account.password.ui.UserSession;
import app.account2.CloudFileCallback;
import app.account2.CloudFileController;
import app.account2.MasterUrlLoader;
import app.account2.ServerApiClient;
import app.account2.ShapeStateBinder;
import app.account2.StorageController;
import app.account2.TaskUiHandler;
import app.account2.UrlLoader;
import app.account2.WorkView;
import app.account2.style.ColorState;
import app.account2.state.MessageBus;
import app.account2.state.PaymentSignal;
import app.account2.style.ShapeState;
import app.account2.state.ExtraStates;
import app.account2.state.UiState;
import app.cloud.file.ops.AwsFolderSizeQuery;
import app.cloud.file.ops.OssFolderSizeQuery;
import app.member.order.ActionCallback;
import app.member.order.MemberPresenter;
import app.util.DeviceState;

public class HomeController {
    public final ShapeState stateFlow = new ShapeState();
    public final MutableLiveData<ItemState> progressLive;
    public OssFolderSizeQuery sessionStore = new OssFolderSizeQuery();
    public AwsFolderSizeQuery userStore = new AwsFolderSizeQuery();
    public final CloudFileCallback taskQueue = new CloudFileCallback();
    public final UiState uiState = new UiState();
    public final MessageBus messageBus = new MessageBus();
    public TaskUiHandler dispatcher = new ShapeStateBinder(stateFlow);
    public UrlLoader notifier;
    public final ExtraStates loginState = new ExtraStates();
    public ActionCallback sessionChannel;
    public final PaymentSignal paymentSignal = new PaymentSignal();
    public WorkView syncRouter;
    public final MutableLiveData<Boolean> visibleLive;

    /**
     * Both controllers are built around taskQueue and uiState and are not stored; only the state
     * objects stay reachable through this class. The two LiveData fields start with no value.
     */
    public HomeController() {
        new CloudFileController(taskQueue);
        new StorageController(uiState);
        notifier = new MasterUrlLoader(messageBus);
        sessionChannel = new MemberPresenter(loginState);
        syncRouter = new ServerApiClient(paymentSignal);
        progressLive = new MutableLiveData<>();
        visibleLive = new MutableLiveData<>();
    }

    public PaymentSignal getPaymentSignal() {
        return paymentSignal;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    // Set to true when the login state changes.
    public final MutableLiveData<Boolean> refreshTrigger = new MutableLiveData<>();

    public MutableLiveData<Boolean> getRefreshTrigger() {
        return refreshTrigger;
    }

    /** Asks the observers of refreshTrigger to reload. */
    public void requestRefresh() {
        // LiveData.setValue must be called on the main thread.
        refreshTrigger.setValue(Boolean.TRUE);
    }

    public MutableLiveData<Boolean> getVisibleLive() {
        return visibleLive;
    }

    public MutableLiveData<ItemState> getProgressLive() {
        return progressLive;
    }

    public UiState getUiState() {
        return uiState;
    }

    /**
     * Forwards to the ServerApiClient built around paymentSignal.
     */
    public void dispatchResult(int code, int result) {
        syncRouter.showWorkLike(code, result);
    }

    public ExtraStates getLoginState() {
        return loginState;
    }

    public ShapeState getStateFlow() {
        return stateFlow;
    }

    /**
     * Issues a folder-size query with the current user id and text as its arguments, through
     * userStore when the DeviceState G flag is set and through sessionStore otherwise.
     */
    public void showTip(String text) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            userStore.getFolderSize(UserSession.getInstance().getUserId(), text);
        } else {
            sessionStore.getFolderSize(UserSession.getInstance().getUserId(), text);
        }
    }

    /**
     * Forwards to the ShapeStateBinder built around stateFlow.
     */
    public void route(int code, String msg) {
        dispatcher.showError(code, msg);
    }

    public void syncNow() {
        notifier.load();
    }

    public void notifyChange(int code, String msg) {
        sessionChannel.onFailure(code, msg);
    }

    /**
     * Only percent is kept, as progress; the other constructor arguments are accepted and dropped.
     */
    public static class ItemState {
        public int progress;

        public ItemState(boolean pro, int limit, int hasUse, boolean isLimit, int usedSpace, int percent) {
            this.progress = percent;
        }
    }
}
