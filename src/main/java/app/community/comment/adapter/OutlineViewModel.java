/*
 * Holds the detail screen's state in LiveData and forwards user actions to per-action repository
 * objects, each created once in the constructor. Nine of the ten action methods add the signed-in
 * user id from UserSession; fetchNodes sends nothing. OutlineFragment observes publishLiveData,
 * exposed read-only by getPublishLiveData, to start loading an outline, and outlineDataHub holds
 * the comment and work result streams. Go by each body rather than its name: selectNode calls
 * likeWork and insertNode calls collectWork, for example.
 */
package app.community.comment.adapter;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.melnoro.edbean.data.EDPublish;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.community.action.AuthorShielder;
import app.community.action.BoughtWorksLoader;
import app.community.action.CopyWorkRepo;
import app.community.action.CreditPayer;
import app.community.action.CreditRepo;
import app.community.action.OrderCreator;
import app.community.action.WorkCollector;
import app.community.action.WorkLiker;
import app.community.action.WorkShielder;
import app.livedata.SingleEventLiveData;
import app.mindmap.model.Comment2;
import app.publish.cloud.FreeTimeWorkLoader;
import account.password.ui.UserSession;
import app.login.session.UsageTracker;
import app.member.order.VipLimitChecker;
import app.analytics3.AppController;
import app.device.DeviceInfo;

public class OutlineViewModel extends AndroidViewModel {
    public WorkShielder outlineLayoutRepo;
    public AuthorShielder outlineMoveRepo;
    public final OutlineRepository outlineDataHub;

    public final MutableLiveData<Integer> indexLiveData = new MutableLiveData<>();
    public final MutableLiveData<Comment2> fileLiveData = new MutableLiveData<>();
    public final MutableLiveData<EDPublish> publishLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    /**
     * Written only by markLoaded, always with true.
     */
    public SingleEventLiveData<Boolean> loadingLiveData = new SingleEventLiveData<>();
    public final MutableLiveData<Boolean> errorLiveData = new MutableLiveData<>();

    public FreeTimeWorkLoader nodeFetcher;
    public WorkLiker nodeInserter;
    public WorkCollector nodeRemover;
    public CreditRepo nodeExpander;
    public CreditPayer nodeCollapser;
    public OrderCreator nodeMover;
    public BoughtWorksLoader nodeEditor;
    public CopyWorkRepo nodeSelector;

    public OutlineViewModel(Application application) {
        super(application);
        outlineLayoutRepo = new WorkShielder();
        outlineMoveRepo = new AuthorShielder();
        outlineDataHub = new OutlineRepository();
        // the instance is not kept
        new MutableLiveData<>();
        nodeFetcher = new FreeTimeWorkLoader();
        nodeInserter = new WorkLiker();
        nodeRemover = new WorkCollector();
        nodeExpander = new CreditRepo();
        nodeCollapser = new CreditPayer();
        nodeMover = new OrderCreator();
        nodeEditor = new BoughtWorksLoader();
        nodeSelector = new CopyWorkRepo();
    }


    public MutableLiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public LiveData<EDPublish> getPublishLiveData() {
        return publishLiveData;
    }

    public void editNode(int resId) {
        nodeEditor.loadBoughtWorks(UserSession.getInstance().getUserId(),
                0, resId);
    }

    public void fetchNodes() {
        nodeFetcher.loadFreeTimeWork();
    }

    public void expandNode(int resId) {
        nodeSelector.recordUseCount(UserSession.getInstance().getUserId(),
                resId, VipLimitChecker.hasSubscription() ? 1 : 0, AppController.getApplication().getLanguageCode());
    }

    public void removeNode() {
        nodeExpander.loadCredit(UserSession.getInstance().getUserId());
    }

    public void collapseNode(int resId) {
        nodeCollapser.payWithCredit(UserSession.getInstance().getUserId(), resId);
    }

    public void selectNode(int resId, int param) {
        nodeInserter.likeWork(UserSession.getInstance().getUserId(),
                resId, param);
    }
    public void insertNode(int resId, int param) {
        nodeRemover.collectWork(UserSession.getInstance().getUserId(),
                resId, param);
    }

    public void saveNode(int resId, String context) {
        nodeMover.createOrder(UserSession.getInstance().getUserId(),
                resId, context, DeviceInfo.getDeviceId(), UsageTracker.getInstance().getChannelCode());
    }

    public void markLoaded() {
        loadingLiveData.setValue(true);
    }

    public void setTitle(String title) {
        // setValue must be called on the main thread, as in setPublish.
        titleLiveData.setValue(title);
    }

    public void setPublish(EDPublish publish) {
        // Every call reaches OutlineFragment's observer, which binds the work and requests its
        // outline again.
        publishLiveData.setValue(publish);
    }

    public void moveNode(int resId) {
        outlineLayoutRepo.shieldWork(UserSession.getInstance().getUserId(),
                resId, 1, AppController.getApplication().getLanguageCode());
    }

    public void renameNode(int resId, String context) {
        // The given text becomes shieldAuthor's third argument.
        outlineMoveRepo.shieldAuthor(UserSession.getInstance().getUserId(), resId, context);
    }
}
