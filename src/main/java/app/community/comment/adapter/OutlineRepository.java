package app.community.comment.adapter;

import app.account2.CloudFileController;
import app.account2.CommentRepository;
import app.account2.FileOperationListener;
import app.account2.ServerApiClient;
import app.account2.ShapeStateBinder;
import app.account2.WorkView;
import app.account2.store.PathBuilder;
import app.account2.listener.PathSink;
import app.account2.style.ShapeState;
import app.account2.listener.Strings;
import account.password.ui.UserSession;
import app.livedata.BroadcastLiveData;
import app.model.holder.CategoryBinding;
import app.model.holder.CategoryIndexHolder;
import app.model.holder.CategoryNote;
import app.model.holder.CategoryTotalHolder;
import app.model.holder.CountHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.PlainState;
import app.model.holder.PublishHolder;
import app.model.holder.ReadyState;
import app.model.holder.SeedState;

/**
 * Relays client callbacks into BroadcastLiveData, one LiveData per callback type, and forwards
 * outline and work requests to the server clients.
 */
public class OutlineRepository {

    public final BroadcastLiveData<CategoryIndexHolder> categoryIndexLiveData;
    public final BroadcastLiveData<CategoryTotalHolder> categoryTotalLiveData;
    public final BroadcastLiveData<CategoryBinding> categoryBindingLiveData;
    public final BroadcastLiveData<CategoryNote> categoryNoteLiveData;
    public final BroadcastLiveData<PlainState> plainStateLiveData;
    public final BroadcastLiveData<SeedState> seedStateLiveData;
    public final BroadcastLiveData<PublishHolder> publishHolderLiveData;
    public final BroadcastLiveData<CountHolder> countLiveData;
    public final BroadcastLiveData<ReadyState> readyLiveData;
    public final BroadcastLiveData<MedalListHolder> medalListLiveData;

    /**
     * Each callback writes its value unchanged into the matching LiveData. This hub is handed to
     * CommentRepository.
     */
    public final PathSink listenerHub = new PathSink() {
        @Override
        public void onCategoryNote(CategoryNote note) {
            categoryNoteLiveData.setValue(note);
        }

        @Override
        public void onPlainState(PlainState value) {
            plainStateLiveData.setValue(value);
        }

        @Override
        public void onCategoryIndex(CategoryIndexHolder value) {
            categoryIndexLiveData.setValue(value);
        }

        @Override
        public void onCategoryBinding(CategoryBinding value) {
            categoryBindingLiveData.setValue(value);
        }

        @Override
        public void onCategoryTotal(CategoryTotalHolder value) {
            categoryTotalLiveData.setValue(value);
        }

        @Override
        public void onSeedState(SeedState value) {
            seedStateLiveData.setValue(value);
        }
    };


    public final WorkView workManager;

    public final Strings requestQueue;
    public final ShapeState eventQueue;
    /**
     * Handed to ServerApiClient. Its callbacks land in the publish, medal, ready and count
     * LiveData.
     */
    public final PathBuilder eventListener = new PathBuilder() {
        @Override
        public void showWorkList(PublishHolder holder) {
            publishHolderLiveData.setValue(holder);
        }

        @Override
        public void showMedals(MedalListHolder holder) {
            medalListLiveData.setValue(holder);
        }

        @Override
        public void showFeed(ReadyState state) {
            readyLiveData.setValue(state);
        }

        @Override
        public void showVote(CountHolder holder) {
            countLiveData.setValue(holder);
        }
    };
    public final FileOperationListener dispatcher;

    /**
     * Both queues are built first because the controllers below take them.
     */
    public OutlineRepository() {
        requestQueue = new Strings();
        eventQueue = new ShapeState();
        // these instances are not kept
        new CloudFileController(requestQueue);
        new ShapeStateBinder(eventQueue);
        // These clients receive the listeners above, which write to LiveData fields assigned only
        // further down. A callback made during construction would find those fields null.
        workManager = new ServerApiClient(eventListener);
        dispatcher = new CommentRepository(listenerHub);

        categoryIndexLiveData = new BroadcastLiveData<>();
        categoryTotalLiveData = new BroadcastLiveData<>();
        categoryBindingLiveData = new BroadcastLiveData<>();
        categoryNoteLiveData = new BroadcastLiveData<>();
        plainStateLiveData = new BroadcastLiveData<>();
        seedStateLiveData = new BroadcastLiveData<>();
        publishHolderLiveData = new BroadcastLiveData<>();
        countLiveData = new BroadcastLiveData<>();
        readyLiveData = new BroadcastLiveData<>();
        medalListLiveData = new BroadcastLiveData<>();
    }

    /**
     * Both calls send the session's user id and token.
     */
    public void fetchOutline() {
        UserSession userSession = UserSession.getInstance();
        workManager.showWorkTitle(userSession.getUserId(), userSession.getToken());
    }

    public void syncOutline(int resId) {
        UserSession userSession = UserSession.getInstance();
        workManager.showWorkNote(userSession.getUserId(), userSession.getToken(), resId);
    }

    public void share(int resId, int work, int method, String startChecked) {
        workManager.showWorkShare(resId, work, method, startChecked);
    }

    public void getWorkInfo(int workId) {
        workManager.getWorkInfo(workId);
    }

    public void cancelWork(int workId) {
        workManager.showWork(workId);
    }

    public PathBuilder getEventListener() {
        return eventListener;
    }

    public PathSink getObserverHub() {
        return listenerHub;
    }

    /**
     * The dispatcher calls below pass every argument through unchanged.
     */
    public void viewChanged(int zOrder, int reqId, int maxWidth, int maxHeight, int yDishStart, int yDishStop, String mindViewModel) {
        dispatcher.onViewChanged(zOrder, reqId, maxWidth, maxHeight, yDishStart, yDishStop, mindViewModel);
    }

    public void permissionChanged(int value, int reqId, String branchPermission, int shareType, int fileId) {
        dispatcher.onPermissionChanged(value, reqId, branchPermission, shareType, fileId);
    }

    public void renameResult(int value, int reqId, String branchOpMind) {
        dispatcher.onRenameResult(value, reqId, branchOpMind);
    }

    public void copyResult(int value, int reqId, String branchOpMind, int fileId) {
        dispatcher.onCopyResult(value, reqId, branchOpMind, fileId);
    }

    public void selectionChanged(int zOrder, int reqId, boolean branchPermission, int maxWidth, int maxHeight) {
        dispatcher.onSelectionChanged(zOrder, reqId, branchPermission, maxWidth, maxHeight);
    }

    public void sortChanged(int zOrder, int reqId, int startUid, int stopUid) {
        dispatcher.onSortChanged(zOrder, reqId, startUid, stopUid);
    }

    public void tagChanged(int zOrder, int reqId, int branch, int startUid, int stopUid, String branchMind) {
        dispatcher.onTagChanged(zOrder, reqId, branch, startUid, stopUid, branchMind);
    }
}
