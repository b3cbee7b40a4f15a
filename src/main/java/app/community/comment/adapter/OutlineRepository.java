/*
 * Relays server results for comment and work screens into LiveData streams that views observe. Two
 * callback objects do the relaying. listenerHub gets comment results from the CommentRepository
 * held in dispatcher and wraps each one in a holder with its success and flagged state.
 * eventListener posts work, medal, feed, vote, banner, follow and topic holders from the
 * ServerApiClient held in workManager. Request methods take the signed-in user from UserSession
 * where needed and pass through to workManager, userWorksClient or dispatcher. tagChanged stores
 * its reqId as workId, and reportComment and deleteComment send that id, so tagChanged must run
 * first.
 */
package app.community.comment.adapter;

import app.account2.CloudFileCallback;
import app.account2.CloudFileController;
import app.account2.CommentRepository;
import app.account2.FileListView;
import app.account2.FileOperationListener;
import app.account2.ServerApiClient;
import app.account2.ShapeStateBinder;
import app.account2.WorkView;
import app.account2.store.PathBuilder;
import app.account2.work.WorkRepository;
import app.icons.ThemeManager;
import app.account2.style.ShapeState;
import account.password.ui.UserSession;
import app.livedata.BroadcastLiveData;
import app.model.holder.AddCommentResult;
import app.model.holder.BlankState;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CategoryBinding;
import app.model.holder.CategoryIndexHolder;
import app.model.holder.CategoryNote;
import app.model.holder.CategoryTotalHolder;
import app.model.holder.CommentLevelResult;
import app.model.holder.CommentListResult;
import app.model.holder.CountHolder;
import app.model.holder.EditCommentResult;
import app.model.holder.LevelTextHolder;
import app.model.holder.LikeCommentResult;
import app.model.holder.MedalListHolder;
import app.model.holder.PlainState;
import app.model.holder.ProgressState;
import app.model.holder.PublishHolder;
import app.model.holder.QuoteCommentResult;
import app.model.holder.ReadyState;
import app.model.holder.ReplyListResult;
import app.model.holder.SeedState;

public class OutlineRepository {

    /**
     * Every stream is written only through postValue from listenerHub or eventListener. The
     * mapping follows the callbacks, not the field names: reportLiveData receives onEditComment
     * results and likeResultLiveData receives showFollow holders, for example.
     */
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
    public final BroadcastLiveData<ProgressState> reportLiveData;
    public final BroadcastLiveData<LevelTextHolder> followInfoLiveData;
    public final BroadcastLiveData<CaptionPriorityHolder> likeResultLiveData;
    public final BroadcastLiveData<BlankState> publishResultLiveData;

    /** The work whose comments were last requested; report and delete send it as work_id. */
    public int workId;

    public final FileListView listenerHub = new FileListView() {
        @Override
        public void onQuoteComment(QuoteCommentResult result) {
            // A non-null comment object takes precedence; otherwise the holder carries the
            // result's text instead, never both.
            categoryNoteLiveData.postValue(result.getComment() != null
                    ? new CategoryNote(result.isSuccess(), result.isFlagged(), result.getComment())
                    : new CategoryNote(result.isSuccess(), result.isFlagged(), result.getText()));
        }

        @Override
        public void onCommentLevel(CommentLevelResult result) {
            plainStateLiveData.postValue(new PlainState(result.isSuccess(), result.isFlagged()));
        }

        @Override
        public void onCommentList(CommentListResult result) {
            categoryIndexLiveData.postValue(new CategoryIndexHolder(result.isSuccess(), result.isFlagged(), result.getList(), result.getTotal()));
        }

        @Override
        public void onAddComment(AddCommentResult result) {
            categoryBindingLiveData.postValue(result.getComment() != null
                    ? new CategoryBinding(result.isSuccess(), result.isFlagged(), result.getComment())
                    : new CategoryBinding(result.isSuccess(), result.isFlagged(), result.getText()));
        }

        @Override
        public void onReplyList(ReplyListResult result) {
            categoryTotalLiveData.postValue(new CategoryTotalHolder(result.isSuccess(), result.isFlagged(), result.getList(), result.getSortIndex()));
        }

        @Override
        public void onLikeComment(LikeCommentResult result) {
            seedStateLiveData.postValue(new SeedState(result.isSuccess(), result.isFlagged()));
        }

        @Override
        public void onEditComment(EditCommentResult result) {
            reportLiveData.postValue(new ProgressState(result.isSuccess(), result.isFlagged()));
        }
    };


    public final WorkView workManager;

    /** The author's works; userWorksClient posts them here. */
    public final WorkRepository userRepo = new WorkRepository();
    /**
     * A separate ServerApiClient bound to userRepo, so work lists go to that repository rather
     * than to eventListener.
     */
    public final ServerApiClient userWorksClient = new ServerApiClient(userRepo);

    public final CloudFileCallback requestQueue;
    public final ShapeState eventQueue;
    public final PathBuilder eventListener = new PathBuilder() {
        @Override
        public void showWorkList(PublishHolder holder) {
            publishHolderLiveData.postValue(holder);
        }

        @Override
        public void showMedals(MedalListHolder holder) {
            medalListLiveData.postValue(holder);
        }

        @Override
        public void showFeed(ReadyState state) {
            readyLiveData.postValue(state);
        }

        @Override
        public void showVote(CountHolder holder) {
            countLiveData.postValue(holder);
        }

        @Override
        public void showBanner(LevelTextHolder holder) {
            followInfoLiveData.postValue(holder);
        }

        @Override
        public void showFollow(CaptionPriorityHolder holder) {
            likeResultLiveData.postValue(holder);
        }

        @Override
        public void showTopic(BlankState state) {
            publishResultLiveData.postValue(state);
        }
    };
    public final FileOperationListener dispatcher;

    public OutlineRepository() {
        // Field initializers run before this body, so listenerHub and eventListener exist when
        // workManager and dispatcher take them. The streams they write are assigned below, before
        // the constructor returns.
        requestQueue = new CloudFileCallback();
        eventQueue = new ShapeState();
        // these instances are not kept
        new CloudFileController(requestQueue);
        new ShapeStateBinder(eventQueue);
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
        reportLiveData = new BroadcastLiveData<>();
        followInfoLiveData = new BroadcastLiveData<>();
        likeResultLiveData = new BroadcastLiveData<>();
        publishResultLiveData = new BroadcastLiveData<>();
    }

    public void refreshMemberStatus() {
        UserSession userSession = UserSession.getInstance();
        // Sends the signed-in user's id and token.
        workManager.showWorkTitle(userSession.getUserId(), userSession.getToken());
    }

    public void unlockWork(int resId) {
        UserSession userSession = UserSession.getInstance();
        workManager.showWorkNote(userSession.getUserId(), userSession.getToken(), resId);
    }

    public void share(int resId, int work, int method, String startChecked) {
        // Arguments pass through unchanged, with no session data.
        workManager.showWorkShare(resId, work, method, startChecked);
    }

    public void getWorkInfo(int workId) {
        workManager.getWorkInfo(workId);
    }

    public WorkRepository getUserRepo() {
        return userRepo;
    }

    /**
     * Requests one page of the works of userId, the author of the work on screen (workId); they
     * land in getUserRepo().getPublishListHolderData(). token is not needed by the request.
     */
    public void loadUserWorks(int workId, int userId, int page, String token) {
        // workId is unused. The boolean is true only when userId is the signed-in user, and
        // ThemeManager.maxItems and 0 fill the last two arguments.
        userWorksClient.getWorkList(userId, page, userId == UserSession.getInstance().getUserId(), ThemeManager.maxItems, 0);
    }

    public void loadUserInfo(int workId) {
        workManager.showWork(workId);
    }

    public PathBuilder getEventListener() {
        return eventListener;
    }

    public FileListView getObserverHub() {
        return listenerHub;
    }

    /**
     * This and the next five methods forward their arguments to dispatcher unchanged.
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
        // The only write to workId; it is stored before dispatching.
        workId = reqId;
        dispatcher.onTagChanged(zOrder, reqId, branch, startUid, stopUid, branchMind);
    }

    /**
     * Reports a comment (its text, its author userId) of the loaded work for the signed-in user;
     * the result lands in reportLiveData.
     */
    public void reportComment(String content, int userId, int commentId, int level) {
        // Sends the session user id, workId, content, commentId and level, in that order; the
        // userId parameter is not sent.
        dispatcher.onPermissionChanged(UserSession.getInstance().getUserId(), workId, content, commentId, level);
    }

    /**
     * Deletes a comment of the loaded work; the result lands in plainStateLiveData.
     */
    public void deleteComment(int userId, int authorId, int level, int commentId, int position) {
        // Sends userId, workId, commentId and level, in that order; authorId and position are
        // unused.
        dispatcher.onSortChanged(userId, workId, commentId, level);
    }
}
