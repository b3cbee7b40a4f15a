/*
 * Shows the detail screen for one community work: a two-tab pager holding a mind map tab and an
 * outline tab, the author header, like, collect and comment counters, and a use button that copies
 * the work into the user's cloud files and opens it. onCreate reads the work from the intent,
 * either as an EDPublish extra or as a numeric "id" string. initView then finds the views, and
 * bindData starts the view model loads. mViewModel and all of its observers are set up in
 * initLayout, and these observers write results back into publish, follow, commentCount and
 * memberStatus and refresh the views. The use path runs useTemplate, which branches on the device
 * flag, price and member status before copyWork. A successful copy result builds mapFile,
 * openClonedFile downloads it on the thread pool, and onDownloadResult unzips it and launches the
 * container screen through cloneLauncher.
 */
package com.melnoro.mindmaster.view.app_view.community.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.community.ReportActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.use_template.ViewSvgActivity;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmaster.view.custom_view.SlideSwitchCommunity;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.mindmap.model.Comment2;
import app.model.holder.BlankState;
import app.model.holder.CaptionPriorityHolder;
import app.model.holder.CategoryBinding;
import app.model.holder.CategoryIndexHolder;
import app.model.holder.CategoryNote;
import app.model.holder.CategoryTotalHolder;
import app.model.holder.CountHolder;
import app.model.holder.HeadingRankHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.PlainState;
import app.model.holder.ProgressState;
import app.model.holder.PublishHolder;
import app.model.holder.PublishListHolder;
import app.model.holder.ReadyState;
import app.model.holder.SeedState;
import app.cloud.file.CloudFileConverter;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.member.order.VipLimitChecker;
import app.cloud.file.rename.CloudFileViewModel;
import app.publish.cloud.FreeTimeWorkLoader;
import app.share.file.ShareDialogFragment;
import app.community.home.PublishCache;
import app.community.home.ShareDialog;
import app.community.home.PaySheetDialog;
import app.community.action.BoughtWorksLoader;
import app.community.action.CopyWorkRepo;
import app.community.action.WorkCollector;
import app.community.action.WorkLiker;
import app.community.comment.adapter.CommentAdapter;
import app.community.comment.adapter.CommentPopup;
import app.community.comment.adapter.CommentPublishListener;
import app.community.comment.adapter.CommunityMindFragment;
import app.community.comment.adapter.FirstUseTipPopup;
import app.community.comment.adapter.OutlineFragment;
import app.community.comment.adapter.OutlineViewModel;
import app.community.comment.adapter.TemplateDetailFragment;
import app.ui.dialog.PasswordDialog;
import app.member.center.QrCodeDialog;
import app.notify2.NotifyDialog;
import app.checkin.ui.DataCallback;
import account.password.ui.UserSession;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.TokenUtils;
import app.util.ZipArchiver;
import app.cache.CacheDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the comment publish listener for its own tab fragments and as the storage permission
 * result listener. Each comment callback stores the target comment through setCurrentComment
 * before sending a request, so the result observers in initLayout act on that same comment.
 */
public class MapInfoActivity extends EDBaseActivity
        implements View.OnClickListener, CommentPublishListener, EDPermissionChecker.PermissionResultListener {

    public TextView commentCountView;
    public TextView replyView;
    public TextView pageSizeView;
    public View shadowView;//阴影
    /**
     * Author profile built from publish by initFollow and refreshed by updateFollow, then filled
     * further by the user info and work list observers. It is passed to the home page screen and
     * returned in onBackPressed's result.
     */
    public EDFollow follow;
    /**
     * Assigned only in onCreate. After that, observers, onPublished and the home page result
     * update it in place with copyFrom and setters, so the object returned by onBackPressed
     * carries the latest state.
     */
    public EDPublish publish;//数据模型
    public DetailPagerAdapter pagerAdapter;
    /**
     * Set from the copy result, then replaced by the database read-back and by the download task's
     * key. The unzip step and the container launch read it later from other threads.
     */
    public CloudMapFileVO mapFile;//下载好的文件
    /**
     * Taken from countLiveData. useTemplate treats 1 as the member confirm case, showVipTip only
     * shows its tip at 0, and -1 skips the first-time open-VIP dialog. onDownloadResult turns 1
     * into -1 after a clone until the next countLiveData value arrives.
     */
    public int memberStatus;
    /**
     * Written by the errorLiveData observer just before editNode. The bought-works observer runs
     * useAfterPay once when the work is found, then clears the flag.
     */
    public boolean pendingUse;//等待获取到地址等信息进行使用
    public ShareDialog shareDialog;
    public DataCallback shareListener;
    /**
     * Local comment total. It is first set from the comment page result, then raised for each
     * successful post and lowered for each delete, without a refetch. updateCommentCount pushes it
     * to the counter view and to the view model.
     */
    public int commentCount;
    /**
     * The comment that the pending request targets, or null for a new top-level comment. Only
     * setCurrentComment writes it, so the view model copy stays in step.
     */
    public Comment2 currentComment;
    public CommentPopup commentDialog;
    public OutlineViewModel mViewModel;
    public AppCompatImageView unlockIcon;
    public FirstUseTipPopup tipPopup;
    public ConstraintLayout commentLayout;
    public AppCompatImageView backButton;
    public EDCircleImageView headImage;
    public TextView avatarText;
    public TextView titleText;
    public AppCompatImageView vipBadge;
    public ViewPager2 viewPager;
    public SlideSwitchCommunity modeSwitch;
    public ImageView shareButton;
    public TextView copyButton;
    public FrameLayout loadingView;
    public LinearLayout likeLayout;
    public LinearLayout collectLayout;
    public LinearLayout commentButtonLayout;
    public ImageView likeIcon;
    public ImageView collectIcon;
    public TextView likeCountView;
    public TextView collectCountView;
    /**
     * Stays -1 when the "id" extra is missing or not a number. It is only used when no EDPublish
     * extra arrived.
     */
    public int workId = -1;//被分享的文件id
    /**
     * Index 0 is the mind map tab and index 1 the outline tab. The pager, the comment button and
     * the reply dialog all index this list with viewPager.getCurrentItem(), so the order must
     * match the mode switch state.
     */
    public final List<TemplateDetailFragment> tabFragments = new ArrayList<>();
    /**
     * Offset for the next comment page. The page observer advances it by the size of each loaded
     * page.
     */
    public int pageIndex = 0;
    public int pageSize = CommentAdapter.replyPreviewLimit;//每页评论数量
    /**
     * Opens the SVG viewer for the work; the EDPublish it returns is ignored. All launchers are
     * registered in field initializers, so they exist before the activity is started, as the
     * AndroidX result API requires.
     */
    public final ActivityResultLauncher<EDPublish> publishLauncher =
            registerForActivityResult(new ViewSvgContract(), new ActivityResultCallback<EDPublish>() {
                @Override
                public void onActivityResult(EDPublish result) {
                }
            });
    /**
     * Opens the cloned map in the container screen. Any upload of edits made there is started
     * inside ShowContainerContract.parseResult, so this callback has nothing left to do.
     */
    public ActivityResultLauncher<CloudFileViewModel.FileEvent> cloneLauncher =
            registerForActivityResult(new ShowContainerContract(), new ActivityResultCallback<CloudMapFileVO>() {
                @Override
                public void onActivityResult(CloudMapFileVO result) {
                }
            });
    //个人主页返回的结果
    public ActivityResultLauncher<Boolean> homePageLauncher =
            registerForActivityResult(new HomePageContract(), new ActivityResultCallback<Integer>() {
                @Override
                public void onActivityResult(Integer result) {
                    // Null means the home page screen gave back no result intent, and nothing
                    // changes.
                    if (result == null) {
                        return;
                    }
                    // A shieldType of 1 searches getSharedPublishes for an entry with the same
                    // getPublishType as this work. The first match is copied into publish and the
                    // screen closes, so onBackPressed returns the updated work. Any other value
                    // checks the follow cache instead.
                    if (result == 1) {
                        if (PublishCache.getInstance().getSharedPublishes().size() > 0) {
                            for (int index = 0; index < PublishCache.getInstance().getSharedPublishes().size(); index++) {
                                if (publish.getPublishType() ==
                                        PublishCache.getInstance().getSharedPublishes().get(index).getPublishType()) {
                                    publish.copyFrom(PublishCache.getInstance().getSharedPublishes().get(index));
                                    onBackPressed();
                                    return;
                                }
                            }
                        }
                    } else {
                        if (PublishCache.getInstance().getFollowCache().size() > 0) {
                            for (int index = 0; index < PublishCache.getInstance().getFollowCache().size(); index++) {
                                // Compares this work's getSortOrder with each cached follow's
                                // getUserId. On the first match, publish gets setVip(true), follow
                                // is marked shielded and the screen closes. With no match the
                                // screen stays open.
                                if (publish.getSortOrder() ==
                                        PublishCache.getInstance().getFollowCache().get(index).getUserId()) {
                                    publish.setVip(true);
                                    follow.setShielded(true);
                                    onBackPressed();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
    //举报返回状态
    public ActivityResultLauncher<Boolean> reportLauncher =
            registerForActivityResult(new ReportContract(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    // Only an explicit true closes the screen; null (no result intent) and false
                    // leave it open. The flagged publish is appended to the same shared cache that
                    // the home page result path reads.
                    if (result != null && result) {
                        publish.setVip(true);
                        PublishCache.getInstance().getSharedPublishes().add(publish);
                        onBackPressed();
                    }
                }
            });

    /**
     * Downloads the cloned file, then reports through onDownloadResult. 200 means success and 404
     * means failure. An id <= 0 means the record is not in the database yet. It is inserted and
     * read back by its cloud path to pick up the stored id. If a record with that path already exists,
     * mapFile is kept unchanged.
     */
    private void downloadMapFile() {
        if (mapFile.fileId <= 0) {
            if (DatabaseManager.getMapFileDao().findFileByPath(mapFile.getFileCloudPath()) == null) {
                DatabaseManager.getMapFileDao().saveFile(mapFile);
                mapFile = CloudFileConverter.toCloudFileVO(DatabaseManager.getMapFileDao().findFileByPath(mapFile.getFileCloudPath()));
            }
        }
        // The third-to-last and last holder arguments are passed on to onDownloadResult, which
        // checks the flag together with the 200 or 404 value.
        TaskManager.getInstance().startDownloadTask(mapFile, new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey key) {
                super.onFinish(key);
                // The task's copy replaces mapFile, so onDownloadResult and its unzip step use the
                // local path that the task wrote.
                mapFile = key.mapFile;
                onDownloadResult(new HeadingRankHolder(true, false, mapFile.getFileDisplayName(), key.mapFile.getFileLocalPath(), 0, 200));
            }

            @Override
            public void onFail(TaskManager.TaskKey key, int code, String message) {
                super.onFail(key, code, message);
                mapFile = key.mapFile;
                onDownloadResult(new HeadingRankHolder(false, false, mapFile.getFileDisplayName(), key.mapFile.getFileLocalPath(), 0, 404));
            }
        });
    }

    /**
     * Only reached through loadingView.post in onDownloadResult's failure branch, so the toast and
     * the hide run on the UI thread.
     */
    private void onOpenFail() {
        hideLoading();
        showToast(getString(R.string.tip_open_fail));
    }

    /**
     * Called when the bought-works lookup finds the work. The use button drops its price label and
     * the local price value is set to 0.
     */
    public final void resetPrice() {
        copyButton.setText(getString(R.string.use));
        if (publish != null) {
            publish.setPriceValue(0.0F);
        }
    }

    /**
     * Only shows the loading view and starts the copy request. The copy result observer in
     * initLayout either builds mapFile or hides the loading view again with an error.
     */
    public final void copyWork() {
        showLoading();
        mViewModel.expandNode(publish.getPublishType());
    }

    /**
     * The guards run on the calling thread. downloadMapFile runs on ThreadPools because it queries
     * and writes the map file DAO before starting the download.
     */
    public final void openClonedFile() {
        if (mapFile == null || mapFile.getFileDisplayName() == null) {
            hideLoading();
            return;
        }
        // Same 1-or-0 value that the copy result stores as the file status, chosen by the device
        // flag.
        int region = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
        String fileName = MapFileUtils.formatPath(mapFile.getFileDisplayName(), region);
        // An empty formatted name passes this check. Only a non-empty name that does not end with
        // the emmx string resource is rejected with a toast.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(getString(R.string.emmx))) {
            showToast(getString(R.string.can_no_ope_this_file));
            hideLoading();
            return;
        }
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                downloadMapFile();
            }
        });
    }

    /**
     * Initialises the database and storage, then either migrates or goes on to useTemplate. After
     * a successful migrateDatabase the pref becomes 1 and this method runs again, this time
     * reaching useTemplate. onPermissionsResult calls it after storage access is granted.
     */
    public final void prepareDatabase() {
        DatabaseManager.init(getApplication());
        FileUtils.initStorage();
        //数据库文件存储地址变化，应用迁移数据库数据
        int state = (Integer) PrefsUtils.getDefaultValue(this, "is_migrate_database", 0);
        if (state == 0) {
            migrateDatabase();
        } else {
            useTemplate();
        }
    }

    /**
     * Maps the work to an analytics label, checked in order: unpublished wins over price, and a
     * non-blank price wins over the share count. For example, a published work priced "9.9" is
     * "Pay" even with share count 1, and a published work with a blank price and share count 2 is
     * "Free".
     */
    public final String getTemplateType(EDPublish publish) {
        if (!publish.isPublished()) {
            return "View_Only";
        } else if (!TextUtil.isBlank(publish.getPrice())) {
            return "Pay";
        } else if (publish.getShareCount() == 1) {
            return "Free_For_Vip";
        } else {
            return "Free";
        }
    }

    /**
     * Every view change here is posted to loadingView, so the download callbacks can call this
     * method from any thread.
     */
    public final void onDownloadResult(HeadingRankHolder holder) {
        // Success needs both the flag and rank 200. downloadMapFile sends 404 with a false flag on
        // failure, which leads to the else branch and the open-fail toast.
        if (holder.isSuccess() && holder.getRank() == 200) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            // The loading view is already being hidden. A missing file, an empty file or a
            // directory ends here without any message.
            File file = new File(holder.getFilePath());
            long fileSize = FileUtils.getFileSize(file);
            if (!file.exists() || fileSize <= 0 || file.isDirectory()) {
                return;
            }
            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    // Unzips the downloaded archive into the file's own directory on a worker
                    // thread. If unzipping returns false, nothing further happens and no message
                    // is shown.
                    if (ZipArchiver.unzipFile(mapFile.getFileLocalPath(), MapFileUtils.getFileDir(mapFile))) {
                        loadingView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A member status of 1 becomes -1 after a clone. The next
                                // useTemplate call on a paid work then skips both the member
                                // confirm dialog and the open-VIP dialog and goes to the credit
                                // sheet, until refreshMemberStatus in onResume delivers a new
                                // value.
                                if (memberStatus == 1) {
                                    memberStatus = -1;
                                }
                                MapFileUtils.cleanCache(mapFile);
                                // The cleared cache and the syncing state are set before
                                // launching. ShowContainerContract.createIntent builds the
                                // container intent from this event.
                                mapFile.setOpenType(CloudMapFileVO.STATE_SYNCING);
                                CloudFileViewModel.FileEvent event =
                                        new CloudFileViewModel.FileEvent(mapFile, true, false);
                                cloneLauncher.launch(event);
                                AnalyticsReporter.trackEventNameOnly("App_homepage_communityasset_success");
                            }
                        });
                    }
                }
            });
        } else {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    onOpenFail();
                }
            });
        }
    }

    //观察者注册 (EDBaseActivity.onCreate calls initLayout before this onCreate goes on)
    @Override
    public void initLayout() {
        //绑定view model
        mViewModel = new ViewModelProvider(this).get(OutlineViewModel.class);

        // Handles a comment page result. getIndex is taken as the total comment count, and
        // pageIndex moves forward by the number of items on the page; for example, pageIndex 0
        // with a page of 10 items becomes 10, so the next request starts there.
        mViewModel.outlineDataHub.categoryIndexLiveData.observe(this, new Observer<CategoryIndexHolder>() {
            @Override
            public void onChanged(CategoryIndexHolder categoryIndexHolder) {
                if (!categoryIndexHolder.isSuccess()) {
                    return;
                }
                commentCount = categoryIndexHolder.getIndex();
                updateCommentCount();
                pageIndex += categoryIndexHolder.getCategories().size();
            }
        });
        mViewModel.outlineDataHub.categoryTotalLiveData.observe(this, new Observer<CategoryTotalHolder>() {
            @Override
            public void onChanged(CategoryTotalHolder categoryTotalHolder) {
                if (!categoryTotalHolder.isSuccess()) {
                    return;
                }
            }
        });
        // A successful post raises the local count by one instead of reloading the list. On
        // failure the server note is shown, with the exact text "over limit" replaced by the
        // localised limit message; an empty note shows nothing.
        mViewModel.outlineDataHub.categoryBindingLiveData.observe(this, new Observer<CategoryBinding>() {
            @Override
            public void onChanged(CategoryBinding categoryBinding) {
                if (categoryBinding.isSuccess()) {
                    commentCount++;
                    updateCommentCount();
                } else {
                    String message = categoryBinding.getNote();
                    if (message.equals("over limit")) {
                        message = getString(R.string.tip_over_limit_msg);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        showTip(message);
                    }
                }
            }
        });

        // Same handling as the binding result, but success also clears currentComment. The next
        // send from the comment dialog then goes out as a top-level comment rather than a reply.
        mViewModel.outlineDataHub.categoryNoteLiveData.observe(this, new Observer<CategoryNote>() {
            @Override
            public void onChanged(CategoryNote categoryNote) {
                if (categoryNote.isSuccess()) {
                    commentCount++;
                    updateCommentCount();
                    setCurrentComment(null);
                } else {
                    String message = categoryNote.getNote();
                    if (message.equals("over limit")) {
                        message = getString(R.string.tip_over_limit_msg);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        showTip(message);
                    }
                }
            }
        });

        mViewModel.outlineDataHub.reportLiveData.observe(this, new Observer<ProgressState>() {
            @Override
            public void onChanged(ProgressState progressState) {
                if (progressState.isSuccess()) {
                    showToast(getString(R.string.report_success));
                } else {
                    showToast(getString(R.string.report_fail));
                }
            }
        });

        // The count is lowered locally on success. onDelete selected the deleted comment, so the
        // tabs remove its row before the selection is cleared.
        mViewModel.outlineDataHub.plainStateLiveData.observe(this, new Observer<PlainState>() {
            @Override
            public void onChanged(PlainState deleteProject2Holder) {
                if (deleteProject2Holder.isSuccess()) {
                    commentCount--;
                    updateCommentCount();
                    setCurrentComment(null);
                } else {
                    showToast(getString(R.string.tip_delete_fail));
                }
            }
        });

        // On success the selected comment's own like state is flipped locally, then the selection
        // is cleared. onLikeClick sets currentComment before its request, which makes this flip
        // land on the comment that was tapped.
        mViewModel.outlineDataHub.seedStateLiveData.observe(this, new Observer<SeedState>() {
            @Override
            public void onChanged(SeedState layerProject2Holder) {
                if (!layerProject2Holder.isSuccess()) {
                    return;
                }
                if (currentComment != null) {
                    currentComment.toggleLike();
                }
                setCurrentComment(null);
            }
        });

        // The level, avatar, name and description from the result go into follow. The VIP badge is
        // shown for any getVipType above 0 and hidden otherwise.
        mViewModel.outlineDataHub.followInfoLiveData.observe(this, new Observer<LevelTextHolder>() {
            @Override
            public void onChanged(LevelTextHolder follow2Holder) {
                if (!follow2Holder.isSuccess()) {
                    return;
                }
                follow.setMasterVip(follow2Holder.getLevel());
                follow.setAvatarUrl(follow2Holder.getFirst());
                follow.setUserName(follow2Holder.getThird());
                follow.setDescription(follow2Holder.getDescription());
                vipBadge.setVisibility(follow.getVipType() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Only the size of the returned work list is kept, stored as the author's work count in
        // follow.
        mViewModel.outlineDataHub.getUserRepo().getPublishListHolderData().observe(this, new Observer<PublishListHolder>() {
            @Override
            public void onChanged(PublishListHolder communityPublishHolder) {
                if (communityPublishHolder.isSuccess()) {
                    follow.setWorkCount(communityPublishHolder.getPublishes().size());
                }
            }
        });
        // The caption says which action the result belongs to. For "like", the check-in like task
        // also starts, for likes and unlikes alike. For both captions, priority 0 clears the mark
        // and any other value sets it. Any other caption changes nothing.
        mViewModel.outlineDataHub.likeResultLiveData.observe(this, new Observer<CaptionPriorityHolder>() {
            @Override
            public void onChanged(CaptionPriorityHolder templateLikeHolder) {
                if (templateLikeHolder.isSuccess() && "like".equals(templateLikeHolder.getCaption())) {
                    app.checkin.ui.TaskManager.getInstance().startLikeTask(shareListener);
                }
                if (templateLikeHolder.isSuccess()) {
                    int status = templateLikeHolder.getPriority();
                    if ("like".equals(templateLikeHolder.getCaption())) {
                        if (status == 0) {
                            publish.unmarkLiked();
                        } else {
                            publish.markLiked();
                        }
                        updateLikeView();
                    } else if ("collect".equals(templateLikeHolder.getCaption())) {
                        if (status == 0) {
                            publish.unmarkCollected();
                        } else {
                            publish.markCollected();
                        }
                        updateCollectView();
                    }
                }
            }
        });
        // Success shows the report-success text. A failure that is not flagged shows the
        // cancel-publish tip, and a flagged failure shows nothing.
        mViewModel.outlineDataHub.publishResultLiveData.observe(this, new Observer<BlankState>() {
            @Override
            public void onChanged(BlankState templatePublishHolder) {
                if (templatePublishHolder.isSuccess()) {
                    showToast(getString(R.string.report_success));
                } else if (!templatePublishHolder.isFlagged()) {
                    showToast(getString(R.string.tip_cancel_publish_template));
                }
            }
        });
        // On a successful copy, the server object key becomes the display name and cloud path and
        // also yields the local path, and the ETag becomes the cloud id. No file id is given to
        // the builder, which leaves the insert-or-reuse step to downloadMapFile's id check.
        mViewModel.nodeSelector.results.observe(this, new Observer<CopyWorkRepo.CopyResult>() {
            @Override
            public void onChanged(CopyWorkRepo.CopyResult result) {
                if (result.isSuccess()) {
                    trackEvent(publish, "S_Clone_Success");
                    Analytics.trackEventNameValue(MapInfoActivity.this, AnalyticsReporter.COMMUNITY,
                            (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 1) > 1
                                    ? AnalyticsReporter.CLONE_SUCCESS_TEXT : AnalyticsReporter.CLONE_SUCCESS);
                    int region = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                    mapFile = CloudMapFileVO.builder().withFileDisplayName(result.getObjectKey()).withUserId(UserSession.getInstance().getUserId())
                            .withFileCloudPath(result.getObjectKey())
                            .withFileLocalPath(MapFileUtils.getLocalPath(result.getObjectKey())).withFileCloudId(result.getETag())
                            .withFileCloudSize(result.getSize()).withModifyTime(System.currentTimeMillis()).withFileStatus(region).build();
                    openClonedFile();
                } else {
                    hideLoading();
                    // Server messages are mapped to local text in order: an empty message gives
                    // the generic clone failure, the exact "file num is over limit" gives the
                    // file-count text, and any message containing "space" gives the upload failure
                    // text. The mapped text then decides between the two purchase snackbars and a
                    // plain toast.
                    String errorMsg = result.getMessage();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.tip_clone_template_fail);
                    } else if ("file num is over limit".equals(errorMsg)) {
                        errorMsg = getString(R.string.tip_free_file_over_count);
                    } else if (errorMsg.contains("space")) {
                        errorMsg = getString(R.string.tip_sync_upload_fail);
                    }
                    if (getString(R.string.tip_sync_upload_fail).equals(errorMsg)) {
                        Analytics.trackEventNameValue(AppController.getAppContext(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
                        final Snackbar snackbar = Snackbar.make(commentLayout,
                                getString(R.string.tip_space_to_unlock), Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
                        final boolean[] isClickable = new boolean[1];
                        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                isClickable[0] = true;
                                AnalyticsReporter.sendBuyNowExpose("App-\u3010\u4e91\u7a7a\u95f4\u3011\u7a7a\u95f4\u4e0d\u8db3\u63d0\u9192");
                                // The same label string is sent to the purchase exposure event and
                                // passed as the source when opening the feature limit screen, so
                                // the two records match.
                                commonHelper.startFeatureLimitActivity(MapInfoActivity.this, "", "App-\u3010\u4e91\u7a7a\u95f4\u3011\u7a7a\u95f4\u4e0d\u8db3\u63d0\u9192", "");
                                snackbar.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        snackbar.show();
                    } else if (getString(R.string.tip_free_file_over_count).equals(errorMsg)) {
                        Analytics.trackEventNameValue(AppController.getAppContext(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
                        // The count in the message comes from the default prefs and is 0 when it
                        // was never stored.
                        String times = String.valueOf(PrefsUtils.getDefaultValue(AppController.getAppContext(), "user_recycle_limit", 0));
                        final Snackbar snackbar = Snackbar.make(commentLayout,
                                AppController.getLocalizedString(R.string.tip_free_file_to_unlock, times), Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
                        final boolean[] isClickable = new boolean[1];
                        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                isClickable[0] = true;
                                AnalyticsReporter.sendBuyNowExpose("App-\u3010\u6587\u4ef6\u6570\u3011\u53bb\u8d2d\u4e70");
                                commonHelper.startFeatureLimitActivity(MapInfoActivity.this, "", "App-\u3010\u6587\u4ef6\u6570\u3011\u53bb\u8d2d\u4e70", "");
                                snackbar.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        snackbar.show();
                    } else {
                        showToast(errorMsg);
                    }
                }
            }
        });

        mViewModel.outlineDataHub.publishHolderLiveData.observe(this, new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder holder) {
                if (!holder.isSuccess()) {
                    return;
                }
                // Like and collect states are saved before copyFrom and put back after it. The
                // server copy then does not overwrite toggles already made on this screen.
                int likeState = publish.getLiked();
                int collectState = publish.getCollected();
                // Read before copyFrom, so the check below sees whether the author was known when
                // the screen opened.
                int lastUserId = publish.getSortOrder();
                publish.copyFrom(holder.getPublish());
                publish.setLiked(likeState);
                publish.setCollected(collectState);
                updateLikeView();
                updateCollectView();
                updateUseButton();
                titleText.setText(publish.getAuthorName());
                updateAvatar();
                updateCommentCount();
                // lastUserId <= 0 means the screen was opened with only a work id. The author is
                // now known, so the author loads, the preview event and follow setup that bindData
                // and onCreate skipped run here, once.
                if (lastUserId <= 0) {
                    mViewModel.outlineDataHub.loadUserWorks(publish.getPublishType(), publish.getSortOrder(), 1, "");
                    mViewModel.outlineDataHub.loadUserInfo(publish.getSortOrder());
                    trackEvent(publish, "S_Preview_Page");
                    mViewModel.setPublish(publish);
                    updateFollow();
                }
            }
        });
        mViewModel.getTitleLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                pageSizeView.setText(s);
            }
        });
        // memberStatus is stored even while the activity is finishing, so useTemplate keeps the
        // latest value. Only the icon and tip updates are skipped once the activity is finishing
        // or destroyed.
        mViewModel.outlineDataHub.countLiveData.observe(this, new Observer<CountHolder>() {
            @Override
            public void onChanged(CountHolder curTotalHolder) {
                memberStatus = curTotalHolder.getCount();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                updateUnlockIcon();
                showVipTip();
            }
        });
        // A successful ready result starts the copy directly. A failure shows the clone failure
        // tip and leaves the loading view as it was.
        mViewModel.outlineDataHub.readyLiveData.observe(this, new Observer<ReadyState>() {
            @Override
            public void onChanged(ReadyState holder) {
                if (holder.isSuccess()) {
                    copyWork();
                } else {
                    showToast(getString(R.string.tip_clone_template_fail));
                }
            }
        });
        // When the free-time limit is reported, the tip and the upgrade check with code 24, the
        // same code useTemplate uses, replace the copy. Otherwise the copy starts.
        mViewModel.nodeFetcher.result.observe(this, new Observer<FreeTimeWorkLoader.FreeTimeResult>() {
            @Override
            public void onChanged(FreeTimeWorkLoader.FreeTimeResult result) {
                if (result.getLimited()) {
                    showTip(getString(R.string.community_tip_overlimit_freetime_work));
                    VipLimitChecker.checkAndShowUpgrade(24, getSupportFragmentManager());
                } else {
                    copyWork();
                }
            }
        });
        //点赞结果处理
        mViewModel.nodeInserter.results.observe(this, new Observer<WorkLiker.LikeResult>() {
            @Override
            public void onChanged(WorkLiker.LikeResult result) {
                // Every successful result, like or unlike, starts the check-in like task.
                // getPosition carries the new state: 0 unmarks the like and any other value marks
                // it.
                if (result.isSuccess()) {
                    app.checkin.ui.TaskManager.getInstance().startLikeTask(shareListener);
                    int status = result.getPosition();
                    if (status == 0) {
                        publish.unmarkLiked();
                    } else {
                        publish.markLiked();
                    }
                    updateLikeView();
                }
            }
        });
        //收藏结果处理
        mViewModel.nodeRemover.results.observe(this, new Observer<WorkCollector.CollectResult>() {
            @Override
            public void onChanged(WorkCollector.CollectResult result) {
                if (result.isSuccess()) {
                    // The new collect state is carried in getPageIndex: 0 unmarks and any other
                    // value marks.
                    int status = result.getPageIndex();
                    if (status == 0) {
                        publish.unmarkCollected();
                    } else {
                        publish.markCollected();
                    }
                    updateCollectView();
                }
            }
        });
        // Any value counts as a finished share. The check-in share task starts and the share event
        // is tracked with the work's template type; the Boolean itself is not read.
        mViewModel.loadingLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                app.checkin.ui.TaskManager.getInstance().startShareTask(shareListener);
                Analytics.trackEvent("S_Share_Map", "S_Templates_Type", getTemplateType(publish));
            }
        });
        // The Boolean becomes pendingUse before the bought-works lookup runs. A true value makes
        // the lookup observer continue into useAfterPay once the work is found.
        mViewModel.errorLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                pendingUse = result;
                mViewModel.editNode(publish.getPublishType());
            }
        });
        mViewModel.nodeEditor.results.observe(this, new Observer<BoughtWorksLoader.LoadResult>() {
            @Override
            public void onChanged(BoughtWorksLoader.LoadResult result) {
                // A result that is not found leaves the price and pendingUse unchanged. onResume
                // also calls editNode; a found result there only resets the price, because
                // pendingUse is then false.
                if (result.isFound()) {
                    resetPrice();
                    if (pendingUse) {
                        pendingUse = false;
                        useAfterPay();
                    }
                }
            }
        });
    }

    /**
     * The comment is selected first. The dialog reads currentComment only when the user sends, so
     * the reply targets this comment unless another callback changes the selection in between.
     */
    @Override
    public void onComment(Comment2 comment) {
        setCurrentComment(comment);
        commentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCommentDialog();
            }
        }, 100L);
    }

    /**
     * The fragments must exist before initViewPager, because the adapter size and offscreen limit
     * come from tabFragments. The author loads run here only when getSortOrder is positive; for a
     * screen opened by id, they run later in the publishHolder observer.
     */
    public final void bindData() {
        initFragments();
        initViewPager();
        // The saved layout type, default 0, picks the starting tab. switchPage returns early if
        // that tab is already current, so no switch event is sent for it.
        switchPage((Integer) PrefsUtils.getDocumentValue(this, "community_layout_type", 0));
        //赋值
        if (publish != null) {
            initFollow();
            titleText.setText(publish.getAuthorName());
            updateAvatar();
            if (publish.getSortOrder() > 0) {
                mViewModel.outlineDataHub.loadUserWorks(publish.getPublishType(), publish.getSortOrder(), 1, "");
                mViewModel.outlineDataHub.loadUserInfo(publish.getSortOrder());
            }
            mViewModel.outlineDataHub.getWorkInfo(publish.getPublishType());
            // Comments are only requested when they are not hidden app-wide, matching the views
            // that initView hides in that case.
            if (!AppController.isCommentHidden()) {
                onPublishStarted();
            }
        }
        // This listener is also installed as the check-in task manager's global listener, and its
        // message callback re-applies the helper to commentLayout on the UI thread. onDestroy
        // calls clearListener and drops the field.
        shareListener = new DataCallback() {
            @Override
            public void onArraysReceived(int[] userTasks, int[] tempTasks, int[] articleTasks, int[] bindTasks, int[] freeTimeTasks, int[] bonusTasks) {
            }

            @Override
            public void onMessage(String spaceTotal) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyHelperToView(commentLayout, 0);
                    }
                });
            }
        };
        app.checkin.ui.TaskManager.getInstance().listener = shareListener;
    }

    /**
     * The offscreen limit is the tab count minus one, which is 1 for two tabs, so both tabs stay
     * alive and keep their state. Swiping is disabled, so only the mode switch changes pages, and
     * the page callback copies the current page back into the switch.
     */
    public final void initViewPager() {
        pagerAdapter = new DetailPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
        viewPager.setUserInputEnabled(false);
        viewPager.setCurrentItem(modeSwitch.getState() ? 1 : 0);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                modeSwitch.setState(position == 1);
            }
        });
    }

    /**
     * Builds a fresh author profile from the publish fields. updateFollow copies the same fields
     * but keeps an existing object.
     */
    public final void initFollow() {
        if (publish == null) {
            return;
        }
        follow = new EDFollow();
        follow.setAvatarUrl(publish.getIconUrl());
        follow.setUserName(publish.getCreateTime());
        follow.setDescription(publish.getFilePath());
        follow.setUserId(publish.getSortOrder());
        follow.setMasterVip(publish.getRank());
    }

    /**
     * Creates new fragment instances on every call, including after a configuration change, and
     * puts them at the fixed indexes 0 and 1.
     */
    public final void initFragments() {
        tabFragments.clear();
        CommunityMindFragment mindFragment = new CommunityMindFragment();
        OutlineFragment outlineFragment = new OutlineFragment();
        tabFragments.add(0, mindFragment);
        tabFragments.add(1, outlineFragment);
    }

    /**
     * Finds the views and wires clicks. bindData picks the initial page from the "community_layout_type"
     * app pref, default 0. The like, collect and use-button views are filled from publish here, so
     * publish must already be set.
     */
    public final void initView() {
        loadingView = findViewById(R.id.frame_loading);
        unlockIcon = findViewById(R.id.iv_unlock);
        copyButton = findViewById(R.id.tv_template_copy);
        copyButton.setOnClickListener(this);
        backButton = (AppCompatImageView) findViewById(R.id.iv_use_template_back);
        backButton.setOnClickListener(this);
        headImage = findViewById(R.id.iv_template_head);
        avatarText = findViewById(R.id.tv_mine_avatar);
        headImage.setOnClickListener(this);
        avatarText.setOnClickListener(this);
        titleText = findViewById(R.id.tv_use_template_title);
        vipBadge = (AppCompatImageView) findViewById(R.id.iv_mine_vip);
        viewPager = findViewById(R.id.viewpager_community_detail);
        modeSwitch = findViewById(R.id.switch_mind_mode);
        shareButton = findViewById(R.id.iv_template_share);
        shareButton.setOnClickListener(this);
        pageSizeView = findViewById(R.id.tv_page_size);
        likeLayout = (LinearLayout) findViewById(R.id.ll_community_like);
        collectLayout = (LinearLayout) findViewById(R.id.ll_community_collect);
        commentButtonLayout = (LinearLayout) findViewById(R.id.ll_community_comment);
        likeIcon = (ImageView) findViewById(R.id.iv_community_like);
        collectIcon = (ImageView) findViewById(R.id.iv_community_collect);
        ImageView commentIcon = (ImageView) findViewById(R.id.iv_community_comment);
        likeCountView = (TextView) findViewById(R.id.tv_community_like);
        collectCountView = (TextView) findViewById(R.id.tv_community_collect);
        commentCountView = (TextView) findViewById(R.id.tv_community_comment);
        replyView = findViewById(R.id.tv_to_reply);
        shadowView = findViewById(R.id.view_shadow);
        likeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        commentButtonLayout.setOnClickListener(this);
        replyView.setOnClickListener(this);
        unlockIcon.setOnClickListener(this);
        updateLikeView();
        updateCollectView();
        updateUseButton();
        if (AppController.isCommentHidden()) {
            replyView.setVisibility(View.GONE);
            commentButtonLayout.setVisibility(View.GONE);
        }
        modeSwitch.setSlideListener(new SlideSwitchCommunity.SlideListener() {
            @Override
            public void onSlideToFirst() {
                switchPage(0);
            }

            @Override
            public void onSlideToSecond() {
                switchPage(1);
            }
        });
    }

    //下拉刷新
    @Override
    public void onPublishStarted() {
        // Requests a comment page for the current user and work, starting at pageIndex with
        // pageSize items in "TIME" order. bindData calls it once when comments are not hidden.
        mViewModel.outlineDataHub.tagChanged(UserSession.getInstance().getUserId(), publish.getPublishType(), pageIndex, pageSize, 1, "TIME");
    }

    /**
     * The watermark tip shows only while the pref flag is unset and isMemberExpired is false, and
     * the flag is set right after, so it appears once per pref store. The payment sheet for this
     * work then opens in every case.
     */
    public final void showCreditDialog() {
        if (!(Boolean) PrefsUtils.getDocumentValue(this, "had_show_pay_still_watermark", Boolean.FALSE) &&
                !VipLimitChecker.isMemberExpired()) {
            showToastWithDuration(getString(R.string.tip_export_still_watermark), true);
            PrefsUtils.putDocumentValue(this, "had_show_pay_still_watermark", Boolean.TRUE);
        }
        String tag = "TemplateCreditDialog";
        PaySheetDialog creditDialog = PaySheetDialog.newInstance(publish);
        creditDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * The comment is selected before the request. The report result observer only shows a toast
     * and does not clear the selection.
     */
    @Override
    public void onReport(final Comment2 comment) {
        setCurrentComment(comment);
        mViewModel.outlineDataHub.reportComment(currentComment.getText(), currentComment.getPageNo(),
                currentComment.getSortIndex(), currentComment.getTotal());
    }

    /**
     * Skips events for works without a positive author sort order. That is the case for a screen
     * opened by id until the work info arrives, at which point the publishHolder observer sends
     * the preview event.
     */
    public final void trackEvent(EDPublish publish, String name) {
        if (publish == null || publish.getSortOrder() <= 0) {
            return;
        }
        Analytics.trackEventNameOnly(name);
    }

    /**
     * The requested state is the opposite of the comment's current like state. The seedState
     * observer flips the local flag only after the request succeeds.
     */
    @Override
    public void onLikeClick(final Comment2 comment) {
        setCurrentComment(comment);
        if (currentComment == null) {
            return;
        }
        mViewModel.outlineDataHub.selectionChanged(UserSession.getInstance().getUserId(), publish.getPublishType(), !currentComment.isLiked(),
                currentComment.getSortIndex(), currentComment.getTotal());
    }

    /**
     * Returns early when the tab is already current, so selecting the same mode sends no event.
     * The event variant depends on whether the layout pref, defaulting to 1 here, is above 1.
     */
    public final void switchPage(int index) {
        if (viewPager.getCurrentItem() == index) {
            return;
        }
        viewPager.setCurrentItem(index);
        if (index == 0) {
            Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY,
                    (Integer) PrefsUtils.getDocumentValue(this, "community_layout_type", 1) > 1 ? AnalyticsReporter.SWITCH_MAP_TEXT : AnalyticsReporter.SWITCH_MAP);
        } else {
            Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY,
                    (Integer) PrefsUtils.getDocumentValue(this, "community_layout_type", 1) > 1 ? AnalyticsReporter.SWITCH_OUTLINE_TEXT : AnalyticsReporter.SWITCH_OUTLINE);
        }
    }

    //上拉加载更多
    @Override
    public void onExpandReplies(int rootPosition, int replyOnePosition, int replyTwoPosition) {
        // Passes the three reply positions straight to the view model, with page 0 and "TIME"
        // order.
        mViewModel.outlineDataHub.viewChanged(rootPosition, UserSession.getInstance().getUserId(), publish.getPublishType(), replyOnePosition,
                replyTwoPosition, 0, "TIME");
    }

    /**
     * Keeps the field and the view model's selection in step. Fragments read the selection from
     * the view model; it is posted, so the tabs' observers of a result still see the comment the
     * request was sent for when this activity clears the selection.
     */
    public void setCurrentComment(Comment2 comment) {
        currentComment = comment;
        mViewModel.fileLiveData.postValue(comment);
    }

    /**
     * Reached from the bought-works observer when pendingUse was set. With the device flag the
     * copy starts at once; otherwise it waits for the confirm button of the QR code dialog.
     */
    public final void useAfterPay() {
        //购买成功后才可进行使用
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            showResultToast(getString(R.string.pay_success_community));
            copyWork();
        } else {
            QrCodeDialog customerDialog = QrCodeDialog.newInstance();
            customerDialog.setCallback(new QrCodeDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    copyWork();
                }
            });
            customerDialog.show(getSupportFragmentManager(), "ContactCustomerDialog");
        }
    }

    /**
     * Unlike onReport, this sends the comment's page number, depth, sort index and total, along
     * with the current user id.
     */
    @Override
    public void onDelete(final Comment2 comment) {
        setCurrentComment(comment);
        mViewModel.outlineDataHub.deleteComment(UserSession.getInstance().getUserId(), comment.getPageNo(), comment.getDepth(), comment.getSortIndex(),
                comment.getTotal());
    }

    /**
     * The incoming work is copied into the existing publish object instead of replacing it, so
     * every holder of publish sees the new data before the SVG viewer opens.
     */
    @Override
    public void onPublished(EDPublish other) {
        publish.copyFrom(other);
        publishLauncher.launch(publish);
    }

    /**
     * Without a login, the login screen opens instead. The dialog is created once and reused; its
     * listener reads viewPager and currentComment at send time, not at creation time.
     */
    public void showCommentDialog() {
        if (!UserSession.getInstance().isLoggedIn()) {
            startLogin();
            return;
        }
        if (commentDialog == null) {
            commentDialog = new CommentPopup(this, R.style.BottomSheetEditComment);
            commentDialog.setReplyListener(new CommentPopup.ReplyListener() {
                @Override
                public void onReply(String content) {
                    // Sending is ignored until the visible tab's adapter exists, and the dialog
                    // stays as it is.
                    int posType = viewPager.getCurrentItem();
                    if (tabFragments.get(posType).adapter == null) {
                        return;
                    }
                    if (currentComment == null) {
                        mViewModel.outlineDataHub.renameResult(UserSession.getInstance().getUserId(), publish.getPublishType(), content);
                    } else {
                        // For a comment with reply count 0, the reply goes under its sort index
                        // with reply user 0; otherwise getReplyCount is sent as the parent and the
                        // sort index as the reply user. For example, count 0 and index 57 give
                        // parent 57 and user 0, while count 12 and index 57 give parent 12 and
                        // user 57.
                        int parentReplyId = currentComment.getReplyCount() == 0 ? currentComment.getSortIndex() : currentComment.getReplyCount();
                        int replyUserId = currentComment.getReplyCount() == 0 ? 0 : currentComment.getSortIndex();
                        mViewModel.outlineDataHub.copyResult(UserSession.getInstance().getUserId(), parentReplyId, content, replyUserId);
                    }
                    Analytics.trackEventNameValue(MapInfoActivity.this, AnalyticsReporter.COMMUNITY,
                            (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 1) > 1
                                    ? AnalyticsReporter.CLICK_COMMENT_TEXT : AnalyticsReporter.CLICK_COMMENT);
                    Analytics.trackEvent("S_Send_Comment", "S_Templates_Type", getTemplateType(publish));
                }
            });
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideSoftInput();
                }
            });
        }
        commentDialog.show();
    }

    /**
     * Confirm opens the purchase screen and cancel falls back to the credit payment sheet.
     * useTemplate shows this dialog at most once, guarded by a pref.
     */
    public final void showOpenVipDialog() {
        PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(2);
        tipDetermineFragment.setTitleText(getString(R.string.tip_open_vip_can_free_use));
        tipDetermineFragment.setConfirmText(getString(R.string.tip_open_vip_with_vip));
        tipDetermineFragment.setCancelText(getString(R.string.tip_open_vip_with_direct));
        tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AnalyticsReporter.sendBuyNowExpose("App-\u3010\u793e\u533a\u4f5c\u54c1\u3011\u9996\u6b21\u514b\u9686\u5f39\u7a97");
                commonHelper.startFeatureLimitActivity(MapInfoActivity.this, "", "App-\u3010\u793e\u533a\u4f5c\u54c1\u3011\u9996\u6b21\u514b\u9686\u5f39\u7a97", "");
            }
        });
        tipDetermineFragment.setCancelListener(new PasswordDialog.OnCancelListener() {
            @Override
            public void cancel() {
                showCreditDialog();
            }
        });
        tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    public void updateUnlockIcon() {
        boolean isVip = DeviceState.getInstance().isMindMasterGFlag();
        boolean isEnterprise = VipLimitChecker.isMemberExpired();
        unlockIcon.setVisibility((isVip || isEnterprise) ? View.GONE : View.VISIBLE);
    }

    /**
     * The tip shows only when the device flag is unset, memberStatus is 0, isMemberExpired is
     * false, and the tip was never shown or was last shown more than 3 days ago. The time is
     * stored before the 100 ms delayed show, so a second call inside that window does not show it
     * again. The other non-flag cases dismiss an open tip.
     */
    public final void showVipTip() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return;
        }
        long lastShow = (Long) PrefsUtils.getDocumentValue(this, "member_activity_show_tip_open_vip", 0L);
        boolean isEnterprise = VipLimitChecker.isMemberExpired();
        if (memberStatus == 0 && !isEnterprise &&
                (lastShow == 0 || System.currentTimeMillis() - lastShow > TimeUtils.daysToMillis(3))) {
            PrefsUtils.putDocumentValue(this, "member_activity_show_tip_open_vip", System.currentTimeMillis());
            unlockIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        if (tipPopup == null) {
                            tipPopup = new FirstUseTipPopup(MapInfoActivity.this);
                        }
                        tipPopup.showAsDropDown(unlockIcon, -DensityUtils.dpToPx(MapInfoActivity.this, 99f), 0, Gravity.BOTTOM);
                    }
                }
            }, 100);
        } else {
            if (tipPopup != null) {
                tipPopup.forceDismiss();
            }
        }
    }

    /**
     * 执行migrate数据库
     */
    public final void migrateDatabase() {
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool. The result is handed back through loadingView.post, so the
                // pref write, the second prepareDatabase call and the failure toast all happen on
                // the UI thread.
                boolean result = CacheDispatcher.migrateDatabase(getApplication(),
                        FileUtils.getDatabasePath(AppController.getApplication().getDataPath()));
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            PrefsUtils.putDefaultValue(AppController.getAppContext(), "is_migrate_database", 1);
                            prepareDatabase();
                        } else {
                            hideLoading();
                            showToast(getString(R.string.tip_migrate_database_fail));
                        }
                    }
                });
            }
        });
    }

    /**
     * The collect counter shows getReadCount, coloured and iconed by isCollected.
     */
    public final void updateCollectView() {
        collectCountView.setText(String.valueOf(publish.getReadCount()));
        int colorId = publish.isCollected() ? R.color.fill_color_default : R.color.fill_color_333333;
        collectCountView.setTextColor(AppController.getColorCompat(colorId));
        int collectIconId = publish.isCollected() ? R.drawable.vector_collect_num_select
                : R.drawable.vector_collect_num_normal_big;
        collectIcon.setImageResource(collectIconId);
    }

    /**
     * The button is visible only when getState is positive. Labels are checked in order: the
     * device flag gives plain use and hides the crown, a price above 0.00001 gives the currency
     * sign, formatted price and use, and a positive share count gives the member-free label. For
     * example, a price of "0" falls through to the share count check.
     */
    public final void updateUseButton() {
        copyButton.setVisibility(publish.getState() > 0 ? View.VISIBLE : View.GONE);
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            copyButton.setText(getString(R.string.use));
            unlockIcon.setVisibility(View.GONE);
        } else if (!TextUtil.isBlank(publish.getPrice()) && Float.parseFloat(publish.getPrice()) > 0.00001f) {
            copyButton.setText("\u00A5" + publish.getFormattedPrice() + getString(R.string.use));
        } else if (publish.getShareCount() > 0) {
            copyButton.setText(getString(R.string.tip_member_free_use_template));
        } else {
            copyButton.setText(getString(R.string.use));
        }
    }

    /**
     * Refreshes the profile once the work info is known, for screens opened by id. initFollow
     * already ran in bindData for those screens, before the author fields were filled.
     */
    public final void updateFollow() {
        if (publish == null) {
            return;
        }
        if (follow == null) {
            follow = new EDFollow();
        }
        follow.setAvatarUrl(publish.getIconUrl());
        follow.setUserName(publish.getCreateTime());
        follow.setDescription(publish.getFilePath());
        follow.setUserId(publish.getSortOrder());
        follow.setMasterVip(publish.getRank());
    }

    /**
     * When no main activity remains, goToMain runs and no result is set. Otherwise the work and
     * the author go back with result code 5 before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        AppController.getApplication().removeActivity(this);
        if (!AppController.getApplication().hasMainActivity()) {
            goToMain();
        } else {
            Intent intent = new Intent();
            intent.putExtra("edPublish", publish);
            intent.putExtra("edFollow", follow);
            setResult(5, intent);
        }
        finish();
        supportFinishAfterTransition();
    }

    /**
     * Every branch, including each early return, ends with the analytics click hook, so each tap
     * is recorded exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            if (TimeUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            onBackPressed();
        } else if (v.getId() == headImage.getId() || v.getId() == avatarText.getId()) {
            homePageLauncher.launch(Boolean.TRUE);
        } else if (v.getId() == shareButton.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(2);
            shareDialogFragment.setPublishInfo(publish);
            shareDialogFragment.setListener(new ShareDialogFragment.ShareCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onShareText(String thumb) {

                }

                @Override
                public void onRewardChanged(boolean shield) {
                    reportLauncher.launch(shield);
                }
            });
            shareDialogFragment.show(getSupportFragmentManager(), "");
        } else if (v.getId() == replyView.getId()) {
            showCommentDialog();
        } else if (v.getId() == copyButton.getId()) {
            useTemplate();
        } else if (v.getId() == likeLayout.getId()) {
            if (TimeUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (publish == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY,
                    (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 1) > 1 ? AnalyticsReporter.CLICK_LIKE_TEXT : AnalyticsReporter.CLICK_LIKE);
            Analytics.trackEvent("S_Up_Map", "S_Templates_Type", getTemplateType(publish));
            // Math.abs(~x) is x + 1 for a non-negative x: a liked state of 0 sends 1, and a state
            // of 1 sends 2.
            mViewModel.selectNode(publish.getPublishType(), Math.abs(~publish.getLiked()));
            NotifyDialog.showLikeCollectNotifyIfDue(this);
        } else if (v.getId() == collectLayout.getId()) {
            if (TimeUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (publish == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!UserSession.getInstance().isLoggedIn()) {
                final Snackbar snackbar = Snackbar.make(commentLayout, getString(R.string.tip_to_login_first), Snackbar.LENGTH_SHORT);
                snackbar.setActionTextColor(AppController.getColorCompat(R.color.fill_color_default));
                snackbar.setAction(getString(R.string.login), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                snackbar.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY,
                    (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 0) > 0 ? AnalyticsReporter.CLICK_COLLECT_TEXT : AnalyticsReporter.CLICK_COLLECT);
            Analytics.trackEvent("S_Collect_Map", "S_Templates_Type", getTemplateType(publish));
            // Same encoding as the like branch: a collected state of 0 sends 1 and a state of 1
            // sends 2.
            mViewModel.insertNode(publish.getPublishType(), Math.abs(~publish.getCollected()));
            NotifyDialog.showLikeCollectNotifyIfDue(this);
        } else if (v.getId() == commentButtonLayout.getId()) {
            // Scrolls the visible tab, found by the pager's current index into tabFragments.
            int posType = viewPager.getCurrentItem();
            tabFragments.get(posType).scrollToCommentsOrEnd();
        } else if (v.getId() == unlockIcon.getId()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                startLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventNameValue(AppController.getAppContext(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.COMMUNITY_WORK);
            AnalyticsReporter.sendBuyNowExpose("App-\u3010\u793e\u533a\u4f5c\u54c1\u3011\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\u7687\u51a0\u56fe\u6807");
            commonHelper.startFeatureLimitActivity(v.getContext(), "", "App-\u3010\u793e\u533a\u4f5c\u54c1\u3011\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\u7687\u51a0\u56fe\u6807", "");
            if (tipPopup != null) {
                tipPopup.forceDismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Fragments and the adapter are rebuilt for each configuration change that the activity
     * handles itself, and an open share dialog is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initFragments();
        initViewPager();
        if (shareDialog != null) {
            shareDialog.refresh();
        }
        shareListener = null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setStatusBarColor(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
            return;
        }
        publish = (EDPublish) intent.getParcelableExtra("edPublish");
        String idExtra = intent.getStringExtra("id");
        // A missing or non-numeric "id" extra makes parseInt throw, and workId falls back to -1.
        try {
            workId = Integer.parseInt(idExtra);
        } catch (Exception e) {
            workId = -1;
        }
        if (publish == null && workId <= 0) {
            onBackPressed();
            return;
        }
        // With only an id, a bare EDPublish holding the id as its type is created, and the view
        // model does not get it yet. The publishHolder observer passes it on once the work info
        // arrives.
        if (publish == null && workId > 0) {
            publish = new EDPublish();
            publish.setPublishType(workId);
        } else {
            mViewModel.setPublish(publish);
        }
        ScreenUtils.setImmersive(this);
        ScreenUtils.setStatusBarLight(this);
        ScreenUtils.fitNotch(this);
        // The layout must be set before initView, and initView must run before bindData, because
        // bindData writes to titleText and attaches the pager.
        setContentView(R.layout.activity_community_detail);
        commentLayout = (ConstraintLayout) findViewById(R.id.layout_comment_detail);
        initView();
        bindData();
        trackEvent(publish, "S_Preview_Page");
        Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY,
                (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 1) > 1 ? AnalyticsReporter.PREVIEW_PAGE_TEXT
                        : AnalyticsReporter.PREVIEW_PAGE);
    }

    @Override
    public void onDestroy() {
        app.checkin.ui.TaskManager.getInstance().clearListener();
        shareListener = null;
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Each resume repeats the bought-works lookup and the member status refresh, so a purchase
     * finished on another screen shows up on return. A stored main tab index above -1 closes this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mViewModel.editNode(publish.getPublishType());
        vipBadge.setVisibility(follow.getVipType() > 0 ? View.VISIBLE : View.GONE);
        if ((Integer) PrefsUtils.getOtherValue(this, "main_page_tab_index", -1) > -1) {
            onBackPressed();
        }
        updateUnlockIcon();
        mViewModel.outlineDataHub.refreshMemberStatus();
    }

    /**
     * Only a granted request continues. It goes through database preparation, which ends in
     * useTemplate once any migration is done.
     */
    @Override
    public void onPermissionsResult(String permissionName, boolean success, List<String> permissionDenied,
                                    List<String> explainList) {
        if (success) {
            prepareDatabase();
        }
    }

    /**
     * Posted to the view so it can be called from worker threads. It does nothing before initView
     * has found the view.
     */
    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void updateLikeView() {
        String count = String.valueOf(publish.getLikeCount());
        likeCountView.setText(count);
        int colorId = publish.isLiked() ? R.color.fill_color_default : R.color.fill_color_333333;
        likeCountView.setTextColor(AppController.getColorCompat(colorId));
        int likeIconId =
                publish.isLiked() ? R.drawable.vector_like_num_select : R.drawable.vector_like_num_normal;
        likeIcon.setImageResource(likeIconId);
    }

    /**
     * Clears the selection first, so the dialog opened here posts a top-level comment.
     */
    @Override
    public void onPublishFinished() {
        if (tabFragments == null) {
            return;
        }
        setCurrentComment(null);
        showCommentDialog();
    }

    /**
     * Guards are checked in order: fast click, network, publish, storage permission, then login. A
     * permission request ends the call here, and the flow comes back through onPermissionsResult
     * and prepareDatabase.
     */
    public final void useTemplate() {
        if (TimeUtils.isFastClick()) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        if (publish == null) {
            return;
        }
        if (!EDPermissionChecker.hasAllScopedPermissions(MapInfoActivity.this, EDPermissionChecker.getStoragePermissions())) {
            permissionChecker.requestPermissions(MapInfoActivity.this, "",
                    EDPermissionChecker.getStoragePermissions());
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            startLogin();
            return;
        }
        if (tipPopup != null) {
            tipPopup.forceDismiss();
        }
        Analytics.trackEventNameValue(this, AnalyticsReporter.COMMUNITY, (Integer) PrefsUtils.getDocumentValue(AppController.getAppContext(), "community_layout_type", 1) > 1 ? AnalyticsReporter.CLICK_CLONE_TEXT : AnalyticsReporter.CLICK_CLONE);
        boolean isEnterprise = VipLimitChecker.isMemberExpired();
        trackEvent(publish, "S_Clone");
        // With the device flag, a true isMemberExpired copies at once; every other case goes
        // through fetchNodes and its free-time limit check.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            if (isEnterprise) {
                copyWork();
            } else {
                mViewModel.fetchNodes();
            }
        } else {
            // Without the flag, a price above 0.0000001 is paid. Member status 1 gets the confirm
            // dialog that unlocks the work; other statuses get either the one-time open-VIP dialog
            // or the credit sheet.
            if (!TextUtil.isBlank(publish.getPrice()) && Float.parseFloat(publish.getPrice()) > 0.0000001f) {
                if (memberStatus == 1) {
                    PasswordDialog tipDetermineFragment = PasswordDialog.newInstance(0);
                    tipDetermineFragment.setTitleText(getString(R.string.tip_had_become_vip));
                    tipDetermineFragment.setConfirmText(getString(R.string.confirm));
                    tipDetermineFragment.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            mViewModel.outlineDataHub.unlockWork(publish.getPublishType());
                        }
                    });
                    tipDetermineFragment.show(getSupportFragmentManager(), "tipDetermineFragment");
                } else {
                    int shownCount = (Integer) PrefsUtils.getDocumentValue(this, "member_activity_show_dialog_open_vip",
                            0);
                    // The open-VIP dialog is offered once. The pref is set to 1 before it shows,
                    // and memberStatus -1 or a true isMemberExpired skips it. For example, a first
                    // use with status 0 shows it, and the next use goes to the credit sheet.
                    if (shownCount <= 0 && memberStatus != -1 && !isEnterprise) {
                        PrefsUtils.putDocumentValue(this, "member_activity_show_dialog_open_vip", 1);
                        showOpenVipDialog();
                    } else {
                        showCreditDialog();
                    }
                }
            } else {
                // A free work with share count 1 copies only when the upgrade check with code 24
                // returns true; every other free work copies at once.
                if (publish.getShareCount() == 1) {
                    if (VipLimitChecker.checkAndShowUpgrade(24, getSupportFragmentManager())) {
                        copyWork();
                    }
                } else {
                    copyWork();
                }
            }
        }
    }

    /**
     * Picks the first usable picture: the cover, then the icon URL, else the author's initial in
     * the text view. The placeholder and error images are both the default head icon.
     */
    public final void updateAvatar() {
        String imageUrl = publish.getCover();
        String imageUrl2 = publish.getIconUrl();
        if (headImage == null) {
            return;
        }
        // A cover equal to this fixed default address counts as having no picture. In that case
        // the icon URL is not tried either, and the initial is shown.
        boolean isAvatar = "https://assets.example/profile/avatar.jpg".equals(publish.getCover());
        if (!isAvatar && !TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadWithPlaceholder(this, imageUrl, headImage, R.drawable.icon_head, R.drawable.icon_head, false);
            headImage.setVisibility(View.VISIBLE);
            avatarText.setVisibility(View.INVISIBLE);
        } else if (!isAvatar && !TextUtils.isEmpty(imageUrl2)) {
            ImageLoader.loadWithPlaceholder(this, imageUrl2, headImage, R.drawable.icon_head, R.drawable.icon_head, false);
            headImage.setVisibility(View.VISIBLE);
            avatarText.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.loadResource(this, R.drawable.icon_head, headImage);
            headImage.setVisibility(View.INVISIBLE);
            avatarText.setVisibility(View.VISIBLE);
            String name = publish.getAuthorName();
            if (!TextUtils.isEmpty(name) && name.length() > 0) {
                // offsetByCodePoints takes the whole first code point, so a character outside the
                // basic plane is not cut in half before upper-casing.
                avatarText.setText(name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
            }

        }
    }

    /**
     * Uses LiveData.setValue, so it must run on the main thread. Every caller here is an observer
     * callback or runs during onCreate.
     */
    public void updateCommentCount() {
        commentCountView.setText(String.valueOf(commentCount));
        mViewModel.indexLiveData.setValue(commentCount);
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A missing result intent yields an empty EDPublish instead of null.
     */
    public class ViewSvgContract extends ActivityResultContract<EDPublish, EDPublish> {
        @Override
        public Intent createIntent(Context context, EDPublish input) {
            Intent intent = new Intent(MapInfoActivity.this, ViewSvgActivity.class);
            intent.putExtra("edPublish", input);

            return intent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (intent == null) return new EDPublish();
            return intent.getParcelableExtra("edPublish");
        }
    }

    /**
     * Hands back the prebuilt fragments from tabFragments instead of creating new ones, so the
     * list must be filled before the adapter is attached.
     */
    public class DetailPagerAdapter extends FragmentStateAdapter {
        public DetailPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return tabFragments.size();
        }
    }

    /**
     * Sends the work id and the shield flag from the share dialog. A missing result intent gives
     * null, and a missing extra reads as false.
     */
    public class ReportContract extends ActivityResultContract<Boolean, Boolean> {
        @Override
        public Intent createIntent(Context context, Boolean isShield) {
            Intent intent = new Intent(MapInfoActivity.this, ReportActivity.class);
            intent.putExtra("workId", publish.getPublishType());
            intent.putExtra("isShield", isShield);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            return intent.getBooleanExtra("isShield", false);
        }
    }

    /**
     * The launch input is not used. The device flag picks which home page screen opens, and the
     * author profile is passed along. An absent shieldType reads as 0, which the callback handles
     * as the follow-cache case.
     */
    public class HomePageContract extends ActivityResultContract<Boolean, Integer> {
        @Override
        public Intent createIntent(Context context, Boolean input) {
            Intent intent = new Intent(MapInfoActivity.this,
                    DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
            intent.putExtra("edFollow", follow);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            if (intent == null) return null;
            return intent.getIntExtra("shieldType", 0);
        }
    }

    public class ShowContainerContract extends ActivityResultContract<CloudFileViewModel.FileEvent, CloudMapFileVO> {

        @Override
        public Intent createIntent(Context context, CloudFileViewModel.FileEvent fileEvent) {
            // A null index becomes -1. The work id and the event's file, naming fields and flag go
            // to the container screen's intent factory.
            Integer index = fileEvent.index;
            return ShowContainerActivity.getCreateIntent(MapInfoActivity.this, publish.getPublishType(),
                    index != null ? index : -1, fileEvent.file,
                    fileEvent.hasName, fileEvent.name, fileEvent.parentPath, null, fileEvent.extraFlag);
        }

        /**
         * Besides returning the file, this schedules a background check. The stored record is read
         * from the Dropbox store for cloud type 2 and from the file store otherwise, and a
         * modified record is uploaded.
         */
        @Override
        public CloudMapFileVO parseResult(int resultCode, Intent intent) {
            if (intent == null) return null;
            CloudMapFileVO mapFile = intent.getParcelableExtra("mapfile");
            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    if (mapFile != null) {
                        DownloadRecord record;
                        if (mapFile.getCloudType() == 2) {
                            record = DatabaseManager.getDropboxStore().getFile(mapFile.getFileId());
                        } else {
                            record = DatabaseManager.getFileStore().getFile(mapFile.getFileId());
                        }
                        if (record != null && record.isModified()) {
                            // Without a network the upload is skipped and only the loading
                            // view is hidden.
                            if (!TokenUtils.isNetworkAvailable(AppController.getAppContext())) {
                                hideLoading();
                                return;
                            }
                            TaskManager.getInstance().startUploadTask(mapFile, new EmptyFileSyncListener() {
                                private void showError(String msg) {
                                    showTip(msg);
                                }

                                @Override
                                public void onFinish(TaskManager.TaskKey key) {
                                    super.onFinish(key);
                                    hideLoading();
                                }

                                @Override
                                public void onFail(TaskManager.TaskKey key, int code, final String msg) {
                                    super.onFail(key, code, msg);
                                    // The error tip is shown 500 ms later, while the loading view
                                    // is hidden right away.
                                    loadingView.postDelayed(() -> showError(msg), 500);
                                    hideLoading();
                                }
                            });
                        }
                    }
                }
            });
            return mapFile;
        }
    }
}
