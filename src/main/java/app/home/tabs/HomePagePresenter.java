/*
 * Runs the phone main screen: a side drawer of account and menu entries, a four-page ViewPager2
 * driven by a custom bottom tab bar, and a bottom sheet that hosts file operations while a
 * selection is active. Calls must come in this order: attachContainer, then bind, then
 * inflateViews. The code reads activity and pageViewModel inside inflateViews, and bind registers
 * its observers with activity as owner. State flows one way through pageViewModel: clicks and
 * background work write LiveData values, observers registered in bind redraw the sidebar, move the
 * pager or open the sheet, and the pager callback repaints the tab bar. Login state, preferences
 * and the publish cache are read fresh on each redraw rather than kept in fields.
 */
package app.home.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmaster.global.account.GlobalUserInfoActivity;
import com.melnoro.mindmaster.global.settings.DocConfigActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.app_view.dropbox_view.DropboxFileActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.app_view.other.AboutActivity;
import com.melnoro.mindmaster.view.app_view.other.FeedbackActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.common.ToastUtils;
import app.router.Router;
import app.ui.binding.MainPhoneBinding;
import app.member.order.VipLimitChecker;
import app.cloud.file.FileListViewModel;
import app.community.home.PublishCache;
import app.community.home.CommunityFragment2;
import app.community.feed.PublishStateViewModel;
import app.convert.dialog.FileHomeFragment2;
import app.convert.dialog.CloudFileFragment;
import app.convert.dialog.FileOpeViewModel;
import app.ui.dialog.ContactUsDialog;
import account.password.ui.UserSession;
import app.member.api.SubscriptionFetcher;
import app.task.points.PointCheckInLoader;
import app.account.dialog.StorageViewModel.StorageInfo;
import ai.chat.ui.AiToolDialog;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.analytics.Analytics;
import app.executor.ThreadPools;
import app.flutter.bridge.FlutterHelper;
import app.flutter.bridge.FlutterHostFragment;
import app.livedata.LiveDataBus;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all of its state in public fields. Every handler dereferences binding and activity, so
 * none of them may run before attachContainer and inflateViews.
 */
public class HomePagePresenter implements MainPage {

    /**
     * Host activity and the LifecycleOwner of every observer registered in bind, so those
     * observers stop with it.
     */
    public MainActivityContainer activity;
    /**
     * Set at the start of inflateViews. Every view access in this class goes through it.
     */
    public MainPhoneBinding binding;
    /**
     * Created in initBottomSheet. The selection and file list observers in bind assume it is
     * non-null when they fire.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheet;
    /**
     * Built lazily on the first deselect and then reused. Its end listener restores alpha, so
     * every run starts from an opaque overlay.
     */
    public ObjectAnimator alphaAnimator;
    /**
     * Captured once in attachContainer. onResume compares it with the app language code to detect
     * a language switch.
     */
    public Locale locale;

    /**
     * Shared view model that carries tab selection, drawer commands, check-in, storage and
     * selection state. initBottomSheet and the click handlers dereference it.
     */
    public ActivityViewModel pageViewModel;
    public PublishStateViewModel homeViewModel;
    /**
     * -1 until the pager reports its first selection. It is passed to reportNavigation as the
     * previous tab.
     */
    public int currentTab = -1;

    /**
     * Page list handed to MainFragmentAdapter. The list index is the pager position.
     */
    public List<Fragment> fragments;
    /**
     * Registered in attachContainer, because registerForActivityResult must be called before the
     * activity reaches STARTED.
     */
    public ActivityResultLauncher<Boolean> followLauncher;
    /**
     * One instance reused across selection sessions. It is added under a tag the first time and
     * only shown afterwards.
     */
    public CloudFileFragment fileFragment;

    @Override
    public void inflateViews(LayoutInflater inflater) {
        // binding must exist first, because initClickListeners and initViewPager both dereference
        // it.
        this.binding = MainPhoneBinding.inflate(inflater);
        initClickListeners();
        // initFragments must come before initViewPager, which passes fragments to the adapter and
        // sizes the offscreen limit from it.
        initFragments();
        initViewPager();
    }

    @Override
    public void attachContainer(MainActivityContainer container) {
        this.activity = container;
        // Locks the host to portrait for as long as this presenter drives it.
        container.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.locale = TimeUtils.getCurrentLocale(container);

        // 注册关注者列表返回值接收器
        followLauncher = container.registerForActivityResult(new FollowHomeContract(), new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                // result comes from FollowHomeContract.parseResult. It is null when no intent came
                // back; otherwise it is the shieldType extra, defaulting to 0. homeViewModel is
                // notified only for a positive value while either cache holds entries. For
                // example, result 1 with both caches empty does nothing.
                if (result != null && result > 0) {
                    if (PublishCache.getInstance().getSharedPublishes().size() > 0 || PublishCache.getInstance().getFollowCache().size() > 0) {
                        homeViewModel.notifyBoolean();
                    }
                }
            }
        });
    }

    /**
     * true shows the loading overlay at once. false fades it out over 150 ms and then sets it
     * GONE.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            binding.layoutMainPageContent.frameLoading.setVisibility(View.VISIBLE);
        } else {
            // The animator is created on the first fade only; later calls restart the same
            // instance.
            if (alphaAnimator == null) {
                createAlphaAnimator();
            }
            alphaAnimator.start();
        }
    }

    @Override
    public View getView() {
        return binding.getRoot();
    }

    @Override
    public void release() {
        refresh();
    }

    @Override
    public void refresh() {
        // Redraws every user-dependent part of the sidebar. fetchPointsAsync returns before the
        // check-in state is known, and that state arrives later through LiveData.
        updateAvatar();
        updateNickname();
        fetchPointsAsync();
        updateVipState();
        updateSubscriptionTips();
    }

    @Override
    public void setUserVisible(boolean visible) {
        // Only the membership parts are redrawn on a visibility change. Avatar, nickname and
        // check-in icon keep their current state.
        updateVipState();
        updateSubscriptionTips();
    }

    /**
     * Stores the view models and registers every observer with activity as owner. Observers that
     * touch bottomSheet or binding rely on inflateViews having run by the time values arrive.
     */
    @Override
    public void bind(ActivityViewModel pageViewModel, FileListViewModel fileListViewModel, PublishStateViewModel homeViewModel) {
        this.pageViewModel = pageViewModel;
        this.homeViewModel = homeViewModel;

        // AI工具结果
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path", String.class).observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String workData) {
                // 显示结果弹窗
                AiToolDialog dialog;
                // Payloads that TextUtil.isNumeric accepts are parsed into a tool type id;
                // anything else is used as a route. For example, "3" opens by type 3, and a path
                // string opens by route.
                if (TextUtil.isNumeric(workData)) {
                    dialog = AiToolDialog.newInstanceByType(TextUtil.parseIntSafe(workData));
                } else {
                    dialog = AiToolDialog.newInstanceByRoute(workData);
                }

                // The current time is appended so each shown dialog carries a distinct tag.
                dialog.show(activity.getSupportFragmentManager(), "generatedTextDialog" + System.currentTimeMillis());
            }
        });
        // This is the single path for page switches. Clicks write an index into pageViewModel,
        // this observer moves the pager without animation, and the pager callback then repaints
        // the tab bar.
        pageViewModel.getSelectedIndexData().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                binding.layoutMainPageContent.viewPagerMain.setCurrentItem(integer, false);
            }
        });
        // Any user change, including a logout, redraws the avatar. The emitted user id itself is
        // not read.
        activity.getActivityHelper().userChangeLive.observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String userId) {
                updateAvatar();
            }
        });
        // 签到结果
        pageViewModel.panelState.liveData.observe(activity, new Observer<PointCheckInLoader.PointCheckInResult>() {
            @Override
            public void onChanged(PointCheckInLoader.PointCheckInResult result) {
                // A failed check-in shows a toast only when the message is non-empty. A successful
                // one refreshes VIP state, marks the icon as checked in and always shows a toast,
                // falling back to the default string when the message is empty.
                if (!result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        ToastUtils.show(activity, result.getMsg(), false);
                    }
                } else {
                    updateVipState();
                    setCheckInIcon(true);
                    ToastUtils.show(activity, TextUtils.isEmpty(result.getMsg()) ? activity.getString(R.string.tip_has_check_in) : result.getMsg(), false);
                }
            }
        });
        // 修改存储空间数据
        pageViewModel.shareState.storageInfo.observe(activity, new Observer<StorageInfo>() {
            @Override
            public void onChanged(StorageInfo storageInfo) {
                // The label and progress values come pre-computed in StorageInfo. The bar's range
                // is taken from limitCount each time.
                binding.layoutMainPageSidebar.tvSpaceNum.setText(storageInfo.label);
                binding.layoutMainPageSidebar.progressBarMine.setProgress(storageInfo.usedCount);
                binding.layoutMainPageSidebar.progressBarMine.setMaxProgress(storageInfo.limitCount);
            }
        });
        // 设置签到按钮背景
        pageViewModel.pendingDismiss.observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean modified) {
                // The emitted flag picks the icon: true shows the checked-in image, false or a
                // fresh day shows the unchecked one.
                setCheckInIcon(modified);
            }
        });
        // 关闭侧边栏
        pageViewModel.pendingClose.observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean closeDrawer) {
                // The Boolean payload is not read; any emission closes the drawer.
                binding.rootDrawer.closeDrawer(Gravity.START);
            }
        });
        // 打开侧边栏: the file home's sidebar button at the root folder asks for it.
        pageViewModel.pendingOpen.observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean openDrawer) {
                // As with closing, any emission opens the drawer regardless of its value.
                binding.rootDrawer.openDrawer(Gravity.START);
            }
        });
        // 获取订阅
        pageViewModel.dataController.priceManager.result.observe(activity, new Observer<SubscriptionFetcher.SubscriptionResult>() {
            @Override
            public void onChanged(SubscriptionFetcher.SubscriptionResult result) {
                // The tips are redrawn from login and VipLimitChecker state; the fetched result
                // object is not read here.
                updateSubscriptionTips();
            }
        });
        // 底部抽屉
        pageViewModel.cardState.getSelectionLive().observe(activity, new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selState) {
                // While a selection is active the drawer is locked closed, so an edge swipe cannot
                // open it over the file operation sheet.
                binding.rootDrawer.setDrawerLockMode(selState.isActive() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);

                if (selState.isActive()) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // A tag lookup decides between add and show. The first activation adds
                    // fileFragment; later ones only show it, since adding an already-added
                    // fragment throws.
                    if (activity.getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment") == null) {
                        transaction.add(binding.layoutMainPageContent.frameFileOpe.getId(), fileFragment, "tabletFileOpeFragment");
                    } else {
                        transaction.show(fileFragment);
                    }
                    // commitNow applies the add or show synchronously, so the fragment is in place
                    // before the sheet expands on the next line.
                    transaction.commitNow();
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // On deactivation the tab offset is set to 0 here, separately from the value
                    // the STATE_HIDDEN branch of the sheet callback writes.
                    pageViewModel.updateTabPosition(0);
                }
            }
        });
        pageViewModel.cardState.getFileListEvent().observe(activity, new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState event) {
                // 调整高度
                int count = 1;
                // count is the number of 80-dimension rows shown below the sheet header. It
                // becomes 2 only for kind 0 on a non-tablet when the list is empty or holds
                // exactly one entry that is a folder. Tablets and other kinds keep 1. For example,
                // kind 0 with one folder on a phone gives 2; kind 0 with three files gives 1.
                if (event.kind == 0) {
                    if (event.cloudFiles.size() > 0) {
                        if (event.cloudFiles.get(0).isFolder()) {
                            if (event.cloudFiles.size() == 1 && !DeviceState.getInstance().isTabletFlag()) {
                                count = 2;
                            }
                        } else {
                            if (event.cloudFiles.size() == 0 && !DeviceState.getInstance().isTabletFlag()) {
                                count = 2;
                            }
                        }
                    } else {
                        if (!DeviceState.getInstance().isTabletFlag()) {
                            count = 2;
                        }
                    }
                }

                // 设置展开时高度
                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layoutMainPageContent.frameFileOpe.getLayoutParams();
                // Height is header plus count rows, truncated to int after the sum. If the 70
                // dimension resolved to 140 px and the 80 dimension to 160 px, count 2 would give
                // 140 + 320 = 460 px. Width follows the screen width.
                if (layoutParams != null) {
                    int width = ScreenUtils.getScreenWidth(activity);
                    int headerHeight = (int) activity.getResources().getDimension(R.dimen.width_size_default_70);
                    float recyclerViewHeight = AppController.getDimensionPx(R.dimen.width_size_default_80);
                    int openheight = (int) (headerHeight + recyclerViewHeight * count);

                    layoutParams.width = width;
                    layoutParams.height = openheight;

                    // The peek height is set to the same value as the frame height, so the sheet's
                    // resting size matches its content frame.
                    bottomSheet.setPeekHeight(openheight);
                }
            }
        });
    }

    /**
     * Recreates the activity when the stored flag is positive, when the app was marked
     * backgrounded, or when the app language code matches neither the language nor the country of
     * the locale captured at attach time. For example, locale zh_TW with code "tw" counts as
     * unchanged, while code "en" counts as changed.
     */
    @Override
    public void onResume() {
        String symbol = AppController.getApplication().getLanguageCode();
        boolean languageChanged = !symbol.equalsIgnoreCase(this.locale.getLanguage()) && !symbol.equalsIgnoreCase(this.locale.getCountry());
        // The preference is read back with an Integer cast, so it has to be stored as an int.
        boolean needsRefresh = ((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "should_update_lang", 0)) > 0;
        if (needsRefresh || AppController.getApplication().isBackgrounded() || languageChanged) {
            // Both flags are cleared before recreate, so the next check reads them as false unless
            // something sets them again.
            PrefsUtils.putDefaultValue(AppController.getApplication(), "should_update_lang", 0);
            AppController.getApplication().setBackgrounded(false);
            activity.recreate();
        } else {
            // Without a recreate, only the nickname is refreshed, since it may have been edited on
            // another screen.
            updateNickname();
        }
    }

    @Override
    public void onPause() {
        // Every FileHomeFragment2 currently held by the manager gets setUserVisible(true).
        notifyFragmentsVisible();
    }

    /**
     * Only the icon changes; the click handler for this view is the same in both states.
     */
    public final void setCheckInIcon(boolean checkInFlag) {
        if (checkInFlag) {
            // 已签到
            binding.layoutMainPageSidebar.ivCheckIn.setImageResource(R.drawable.vector_had_check_up);
        } else {
            binding.layoutMainPageSidebar.ivCheckIn.setImageResource(R.drawable.vector_no_check_up);
        }
    }

    public final void updateVipState() {
        // Logged out: the nickname placeholder is restored, the crown icon is removed and the
        // expiry text is emptied. Logged in: the crown is drawn, the formatted expiry date is
        // written and storage info is requested.
        if (!UserSession.getInstance().isLoggedIn()) {
            binding.layoutMainPageSidebar.tvNickname.setText(activity.getString(R.string.nickname));
            binding.layoutMainPageSidebar.tvCloudSpace.setCompoundDrawables(null, null, null, null);
            binding.layoutMainPageSidebar.tvEndExp.setText("");
        } else {
            boolean hasSpace = VipLimitChecker.hasSubscription();
            // 设置VIP标签
            Drawable drawableRight = ContextCompat.getDrawable(activity, R.drawable.icon_vip_crown);
            // The crown is a 20 dp square scaled by screen density. For example, density 3 gives
            // 60 by 60 px; the top edge stays at 0 because bounds[1] is 0.
            int[] bounds = {0, 0, 20, 20};
            float density = DensityUtils.getDensity(activity);
            drawableRight.setBounds((int) (bounds[0] * density), bounds[1], (int) (bounds[2] * density), (int) (bounds[3] * density));
            binding.layoutMainPageSidebar.tvCloudSpace.setCompoundDrawables(null, null, drawableRight, null);
            // 会员到期时间
            String endDate = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_menber_end_timer", "");
            // The stored date defaults to an empty string when never saved. It is formatted with
            // the app language code before the prefix string is prepended.
            endDate = TimeUtils.formatExpireDate(endDate, AppController.getApplication().getLanguageCode());
            String endStr = activity.getString(R.string.tip_end_exp) + endDate;
            binding.layoutMainPageSidebar.tvEndExp.setText(endStr);

            // The expiry line is written either way but shown only when VipLimitChecker reports a
            // subscription.
            binding.layoutMainPageSidebar.tvEndExp.setVisibility(hasSpace ? View.VISIBLE : View.GONE);
            // The refreshed values arrive through the storageInfo observer registered in bind,
            // which requires bind to have run first.
            pageViewModel.shareState.refreshStorageInfo();
        }
    }

    public final void updateSubscriptionTips() {
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        // There are three outcomes. Logged in with isFuserEnabled hides both cards. Logged in with
        // a subscription shows renewal texts, with the type text chosen by isMemberExpired.
        // Everyone else, logged-out users included, sees the upgrade texts.
        if (isLogin && VipLimitChecker.isFuserEnabled()) {
            binding.layoutMainPageSidebar.cardUnlockMember.setVisibility(View.GONE);
            binding.layoutMainPageSidebar.cardMainBuyBg.setVisibility(View.GONE);
        } else {
            binding.layoutMainPageSidebar.cardUnlockMember.setVisibility(View.VISIBLE);
            binding.layoutMainPageSidebar.cardMainBuyBg.setVisibility(View.VISIBLE);
            if (isLogin && VipLimitChecker.hasSubscription()) {
                binding.layoutMainPageSidebar.tvMemberState.setText(activity.getString(R.string.tip_number_subscription));
                if (VipLimitChecker.isMemberExpired()) {
                    binding.layoutMainPageSidebar.tvMemberType.setText(activity.getString(R.string.tip_type_member_all));
                } else {
                    binding.layoutMainPageSidebar.tvMemberType.setText(activity.getString(R.string.tip_type_member_mobile));
                }
                binding.layoutMainPageSidebar.tvMemberTo.setText(activity.getString(R.string.tip_subscription_renew));
            } else {
                binding.layoutMainPageSidebar.tvMemberState.setText(activity.getString(R.string.tip_unlock_more_features));
                binding.layoutMainPageSidebar.tvMemberType.setText(activity.getString(R.string.tip_upgrade_to_Pro));
                binding.layoutMainPageSidebar.tvMemberTo.setText(activity.getString(R.string.tip_subscription));
            }
        }
    }

    /**
     * The nickname comes from the "nick_name" preference; a missing value shows as an empty label.
     */
    public final void updateNickname() {
        if (!UserSession.getInstance().isLoggedIn()) {
            binding.layoutMainPageSidebar.tvNickname.setText(activity.getString(R.string.nickname));
        } else {
            String name = (String) PrefsUtils.getDefaultValue(activity, "nick_name", "");
            binding.layoutMainPageSidebar.tvNickname.setText(name);
        }
    }

    public final void promptAddSpace() {
        // Returns silently when the user is logged out. The network check is the next gate.
        if (!UserSession.getInstance().isLoggedIn())
            return;

        if (!activity.checkNetwork())
            return;

        String message = activity.getString(R.string.check_point_add_space);
        // The message is sent with the current user id; the view model decides how it is shown.
        pageViewModel.showMessage(UserSession.getInstance().getUserId(), message);
    }

    /**
     * hasLoggedInToday runs on a pool thread. postValue is the LiveData call allowed off the main
     * thread, and its observers receive the value later on the main thread.
     */
    public final void fetchPointsAsync() {
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                pageViewModel.getPendingDismiss().postValue(UserSession.getInstance().hasLoggedInToday());
            }
        });
    }

    /**
     * The sheet starts hidden and not draggable, with a 150-dimension placeholder height until the
     * file list observer sets the real one. The callback below keeps the tab offset in step with
     * the sheet.
     */
    public final void initBottomSheet() {
        binding.layoutMainPageContent.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);
        // 设置展开前初始高度
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layoutMainPageContent.frameFileOpe.getLayoutParams();
        if (layoutParams != null) {
            // The params are changed in place; they take effect at the frame's next layout.
            layoutParams.height = (int) AppController.getDimensionPx(R.dimen.width_size_default_150);
            layoutParams.width = ScreenUtils.getScreenWidth(activity);
        }
        bottomSheet = BottomSheetBehavior.from(binding.layoutMainPageContent.constraintFileOpe);
        bottomSheet.setDraggable(false);
        bottomSheet.setPeekHeight((int) AppController.getDimensionPx(R.dimen.width_size_default_150));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The callback is only added below, so the starting offset for the hidden state is written
        // directly here.
        pageViewModel.updateTabPosition((int) AppController.getDimensionPx(R.dimen.width_size_default_74));

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    // When expanded, the measured height of the whole sheet container is passed,
                    // header and rows included. Hidden passes the 74 dimension; other states leave
                    // the offset unchanged.
                    int height = binding.layoutMainPageContent.constraintFileOpe.getHeight();
                    pageViewModel.updateTabPosition(height);
                } else if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    pageViewModel.updateTabPosition((int) AppController.getDimensionPx(R.dimen.width_size_default_74));
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    public void createAlphaAnimator() {
        // A single target value means the fade runs from the view's current alpha down to 0.
        alphaAnimator = ObjectAnimator.ofFloat(binding.layoutMainPageContent.frameLoading, View.ALPHA, 0.f);
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the view and restoring alpha 1 at the end means a later VISIBLE call
                // shows the overlay fully opaque again.
                super.onAnimationEnd(animation);
                // 隐藏遮罩
                binding.layoutMainPageContent.frameLoading.setVisibility(View.GONE);
                binding.layoutMainPageContent.frameLoading.setAlpha(1.f);
            }
        });
    }

    /**
     * Fragments the manager already holds, such as those restored after recreate, are removed in
     * one transaction. This keeps them from lingering beside the fresh instances the pager creates
     * below. Of two FlutterHostFragment instances, the first in manager order is taken as the AI
     * page and the second as the map page. The community fragment gets the same setUserVisible(true) call but
     * is not removed.
     */
    public void initFragments() {
        // 创建Fragments
        if (fragments == null) {
            // The reused list is cleared, so a repeated call does not append a second set of four
            // pages.
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        // getFragments returns the fragments currently added to the activity's manager, such as
        // those brought back after a recreate.
        List<Fragment> addedFragments = activity.getSupportFragmentManager().getFragments();
        FileHomeFragment2 homeFragment = null;
        FlutterHostFragment flutterHostFragmentAI = null;
        FlutterHostFragment flutterHostFragmentMap = null;
        CommunityFragment2 communityFragment = null;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Later matches overwrite earlier ones for the file home and community types, so only the
        // last of each is kept. A third host fragment would replace the second.
        for (Fragment fragment : addedFragments) {
            if (fragment instanceof FileHomeFragment2) {
                homeFragment = (FileHomeFragment2) fragment;
            }
            if (fragment instanceof CommunityFragment2) {
                communityFragment = (CommunityFragment2) fragment;
            }
            if (fragment instanceof FlutterHostFragment) {
                if (flutterHostFragmentAI == null) { // 第一个是AI
                    flutterHostFragmentAI = (FlutterHostFragment) fragment;
                } else { // 第二个是地图
                    flutterHostFragmentMap = (FlutterHostFragment) fragment;
                }
            }
        }
        if (homeFragment != null) {
            homeFragment.setUserVisible(true);
            transaction.remove(homeFragment);
        }
        if (communityFragment != null) {
            communityFragment.setUserVisible(true);
        }
        if (flutterHostFragmentAI != null) {
            transaction.remove(flutterHostFragmentAI);
        }
        if (flutterHostFragmentMap != null) {
            transaction.remove(flutterHostFragmentMap);
        }
        // commitNow applies the removals synchronously, before initViewPager creates the adapter
        // that adds the new pages.
        transaction.commitNow();

        // List order is the page index. selectTab and updateTabIcons compare positions against
        // MainLaunchConfig values, so those values must follow this same order.
        fragments.add(new FileHomeFragment2());
        fragments.add(new CommunityFragment2());
        // Positions 2 and 3 are both FlutterHostFragment instances, each built from a route and a
        // name. After a recreate, the loop above tells them apart only by manager order.
        fragments.add(FlutterHelper.createFragment("/edrawAi/aiHome", "/edrawAi/aiHome", "edrawAi")); // AI
        fragments.add(FlutterHelper.createFragment("/poster/productions", "/poster/productions", "poster"));
    }

    /**
     * Besides wiring clicks, creates fileFragment, styles the storage bar with a 0-of-10
     * placeholder until storageInfo arrives, draws VIP state, starts the check-in fetch and builds
     * the bottom sheet.
     */
    public void initClickListeners() {
        // The fragment's type argument depends on a DeviceState flag; the same flag picks the home
        // page activity in FollowHomeContract.
        fileFragment = CloudFileFragment.newInstance(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        // 边栏头部安全区域
        binding.layoutMainPageSidebar.constraintDrawerRoot.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, activity.getResources().getDimensionPixelSize(R.dimen.width_size_default_24));
        binding.layoutMainPageSidebar.progressBarMine.setBgColor(AppController.getColorCompat(R.color.fill_color_ffffff));
        binding.layoutMainPageSidebar.progressBarMine.setProgressColor(AppController.getColorCompat(R.color.fill_color_00C4A1));
        binding.layoutMainPageSidebar.progressBarMine.setHasProgressText(false);
        binding.layoutMainPageSidebar.progressBarMine.setMaxProgress(10);
        binding.layoutMainPageSidebar.progressBarMine.setProgress(0);

        // 侧边栏
        final View.OnClickListener clickListener = new View.OnClickListener() {

            // One listener serves every sidebar and tab view, dispatching on view id. Each path
            // ends in exactly one trackViewOnClick call, which is why every early return reports
            // before it returns.
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Avatar image and avatar text lead to the same action; updateAvatar and
                // loadHeadImage decide which of the two is visible.
                if (view.getId() == binding.layoutMainPageSidebar.ivUserAvatar.getId() || view.getId() == binding.layoutMainPageSidebar.tvUserAvatar.getId()) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        pageViewModel.setSelectedIndex(MainLaunchConfig.launchMode);
                        activity.startActivityWithExtras(activity, GlobalUserInfoActivity.class, null);
                    } else {
                        activity.startLogin();
                    }
                    binding.rootDrawer.closeDrawers();
                } else if (view.getId() == binding.layoutMainPageSidebar.constraintHead.getId()) {
                    // The header opens the user's own home page through followLauncher. The
                    // contract ignores the Boolean input.
                    if (UserSession.getInstance().isLoggedIn()) {
                        followLauncher.launch(true);
                    } else {
                        activity.startLogin();
                    }
                    binding.rootDrawer.closeDrawers();
                } else if (view.getId() == binding.layoutMainPageSidebar.ivCheckIn.getId()) {
                    // Tapping the check-in icon goes through promptAddSpace rather than a direct
                    // check-in call.
                    promptAddSpace();
                } else if (view.getId() == binding.layoutMainPageSidebar.tvSpaceExpansion.getId()) {
                    // Both subscription entries open the same route, each tagged with its own
                    // source label.
                    Router.handleUrlWithSource(activity, "myapp://mindmaster.app/subscribe", "App-【云空间】非会员用户点击扩容");
                } else if (view.getId() == binding.layoutMainPageSidebar.tvMemberTo.getId()) {
                    Router.handleUrlWithSource(activity, "myapp://mindmaster.app/subscribe", "App-【我的】开通超级会员尊享会员权益");
                } else if (view.getId() == binding.layoutMainPageSidebar.llDropbox.getId()) {
                    Analytics.trackEventPairNoContext("S_Community", "S_Community_Method", "");
                    activity.startActivityWithExtras(activity, DropboxFileActivity.class, null);
                } else if (view.getId() == binding.layoutMainPageSidebar.llSetting.getId()) {
                    activity.startActivityWithExtras(activity, DocConfigActivity.class, null);
                } else if (view.getId() == binding.layoutMainPageSidebar.llFeedback.getId()) {
                    // An empty contact channel list opens the contact dialog; otherwise the
                    // feedback screen opens.
                    if (ScreenUtils.getContactChannels(activity).size() <= 0) {
                        new ContactUsDialog(activity).show();
                    } else {
                        activity.startActivity(new Intent(activity, FeedbackActivity.class));
                    }
                } else if (view.getId() == binding.layoutMainPageSidebar.llGuide.getId()) {
                    TimeUtils.openUrl(activity, activity.getString(R.string.global_help_url));
                } else if (view.getId() == binding.layoutMainPageSidebar.llAbout.getId()) {
                    activity.startActivityWithExtras(activity, AboutActivity.class, null);
                } else if (view.getId() == binding.layoutMainPageSidebar.llEdrawDesktop.getId()) {
                    TimeUtils.openUrl(activity, activity.getString(R.string.global_mindmaster_desktop_url));
                } else if (view.getId() == binding.layoutMainPageSidebar.llEdrawOnline.getId()) {
                    TimeUtils.openUrl(activity, activity.getString(R.string.global_mindmaster_online_url));
                } else if (view.getId() == binding.layoutMainPageSidebar.llEdrawMax.getId()) {
                    TimeUtils.openUrl(activity, activity.getString(R.string.global_edrawmax_url));
                }
                // 导航栏
                else if (view.getId() == binding.layoutMainPageContent.linearTabFile.getId()) {
                    // The file, AI and poster tabs share one gate: logged out starts login, and
                    // missing storage permission starts a permission request. Only when both pass
                    // is the page selected. The community tab has no gate.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    } else {
                        if (!EDPermissionChecker.hasPermission(activity, EDPermissionChecker.getNoPermission())) {
                            activity.checkStoragePermission();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }
                    // The selection is written to the view model rather than the pager; the
                    // selected-index observer in bind moves the pager.
                    pageViewModel.setSelectedIndex(MainLaunchConfig.launchMode);
                } else if (view.getId() == binding.layoutMainPageContent.linearTabCommunity.getId()) {
                    pageViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
                } else if (view.getId() == binding.layoutMainPageContent.linearTabAi.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    } else {
                        if (!EDPermissionChecker.hasPermission(activity, EDPermissionChecker.getNoPermission())) {
                            activity.checkStoragePermission();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }
                    pageViewModel.setSelectedIndex(MainLaunchConfig.stageTwo);
                } else if (view.getId() == binding.layoutMainPageContent.linearTabPoster.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    } else {
                        if (!EDPermissionChecker.hasPermission(activity, EDPermissionChecker.getNoPermission())) {
                            activity.checkStoragePermission();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }
                    pageViewModel.setSelectedIndex(MainLaunchConfig.stageThree);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // 侧边栏
        binding.layoutMainPageSidebar.constraintHead.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.ivUserAvatar.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.tvUserAvatar.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.ivCheckIn.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.tvSpaceExpansion.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.tvMemberTo.setOnClickListener(clickListener);

        binding.layoutMainPageSidebar.llDropbox.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llSetting.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llFeedback.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llGuide.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llAbout.setOnClickListener(clickListener);

        binding.layoutMainPageSidebar.llEdrawDesktop.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llEdrawOnline.setOnClickListener(clickListener);
        binding.layoutMainPageSidebar.llEdrawMax.setOnClickListener(clickListener);
        // 底部导航
        binding.layoutMainPageContent.linearTabFile.setOnClickListener(clickListener);
        binding.layoutMainPageContent.linearTabCommunity.setOnClickListener(clickListener);
        binding.layoutMainPageContent.linearTabAi.setOnClickListener(clickListener);
        binding.layoutMainPageContent.linearTabPoster.setOnClickListener(clickListener);

        // updateVipState dereferences pageViewModel when logged in, and initBottomSheet always
        // does, so bind must have set it before this point.
        updateVipState();
        fetchPointsAsync();

        initBottomSheet();

        // 最后处理海报
        boolean clicked = (boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "tab_poster_click_flag", false);
        // Once the poster tab has been opened, the new badge stays hidden across launches;
        // updateTabIcons writes the flag.
        if (clicked) {
            binding.layoutMainPageContent.ivTabTagNew.setVisibility(View.GONE);
        }
    }

    public void initViewPager() {
        // With state saving off, the pager does not restore its own pages; initFragments rebuilds
        // the set on every inflate.
        binding.layoutMainPageContent.viewPagerMain.setSaveEnabled(false);
        MainFragmentAdapter viewPagerAdapter = new MainFragmentAdapter(activity, fragments);
        binding.layoutMainPageContent.viewPagerMain.setAdapter(viewPagerAdapter);
        // A limit of size minus one keeps all four pages alive. Swiping is disabled, so only the
        // tab bar changes pages.
        binding.layoutMainPageContent.viewPagerMain.setOffscreenPageLimit(fragments.size() - 1);
        binding.layoutMainPageContent.viewPagerMain.setUserInputEnabled(false);
        binding.layoutMainPageContent.viewPagerMain.setSaveEnabled(false);
        binding.layoutMainPageContent.viewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The analytics event fires only when the files page becomes current.
                if (position == MainLaunchConfig.launchMode) {
                    Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
                }
                // 跟踪导航切换
                activity.reportNavigation(currentTab, position);
                // 更新当前Tab
                currentTab = position;
                // currentTab is overwritten only after reportNavigation has received the old
                // value, so each report carries both positions. For example, moving from 0 to 2
                // reports (0, 2), and the very first selection reports (-1, p).
                updateTabIcons(currentTab);
            }
        });
    }

    public void updateAvatar() {
        // Logged out shows the default head image and hides the text avatar. Logged in lets
        // loadHeadImage fill one of the two views.
        if (!UserSession.getInstance().isLoggedIn()) {
            binding.layoutMainPageSidebar.ivUserAvatar.setImageResource(R.drawable.icon_head);
            binding.layoutMainPageSidebar.ivUserAvatar.setVisibility(View.VISIBLE);
            binding.layoutMainPageSidebar.tvUserAvatar.setVisibility(View.GONE);
        } else {
            AppController.getApplication().loadHeadImage(binding.layoutMainPageSidebar.ivUserAvatar, binding.layoutMainPageSidebar.tvUserAvatar);
        }
    }

    public void notifyFragmentsVisible() {
        // Only FileHomeFragment2 instances are touched; other pages in the manager are skipped.
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof FileHomeFragment2) {
                ((FileHomeFragment2) fragment).setUserVisible(true);
            }
        }
    }

    /**
     * Each icon and label color depends only on whether tab equals that tab's index. A value that
     * matches none, such as -1, draws all four as unselected. Selecting the poster tab also hides
     * the new badge and persists the flag read in initClickListeners.
     */
    public void updateTabIcons(int tab) {
        binding.layoutMainPageContent.ivTabFile.setImageResource(tab == MainLaunchConfig.launchMode ? R.drawable.vector_tab_file_select : R.drawable.vector_tab_file_normal);
        binding.layoutMainPageContent.ivTabCommunity.setImageResource(tab == MainLaunchConfig.stageOne ? R.drawable.vector_tab_community_select : R.drawable.vector_tab_community_normal);
        binding.layoutMainPageContent.ivTabAi.setImageResource(tab == MainLaunchConfig.stageTwo ? R.drawable.home_ic_ai_24_pressed : R.drawable.home_ic_ai_24_normal);
        binding.layoutMainPageContent.ivTabPoster.setImageResource(tab == MainLaunchConfig.stageThree ? R.drawable.home_ic_vertical_map_24_pressed : R.drawable.home_ic_vertical_map_24_normal);

        binding.layoutMainPageContent.tvTabFile.setTextColor(AppController.getColorCompat(tab == MainLaunchConfig.launchMode ? R.color.fill_color_00C4A1 : R.color.fill_color_919191));
        binding.layoutMainPageContent.tvTabCommunity.setTextColor(AppController.getColorCompat(tab == MainLaunchConfig.stageOne ? R.color.fill_color_00C4A1 : R.color.fill_color_919191));
        binding.layoutMainPageContent.tvTabAi.setTextColor(AppController.getColorCompat(tab == MainLaunchConfig.stageTwo ? R.color.fill_color_00C4A1 : R.color.fill_color_919191));
        binding.layoutMainPageContent.tvTabPoster.setTextColor(AppController.getColorCompat(tab == MainLaunchConfig.stageThree ? R.color.fill_color_00C4A1 : R.color.fill_color_919191));
        // 海报
        if (tab == MainLaunchConfig.stageThree) {
            binding.layoutMainPageContent.ivTabTagNew.setVisibility(View.GONE);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "tab_poster_click_flag", true);
        }
    }

    /**
     * The contract is an inner class because it reads activity for the intent and preferences. Its
     * Boolean input is ignored, and its output is the shieldType int.
     */
    public class FollowHomeContract extends androidx.activity.result.contract.ActivityResultContract<Boolean, Integer> {

        @Override
        public Intent createIntent(Context context, Boolean ignore) {
            // 传入自己的uid
            EDFollow followInfo = new EDFollow();
            followInfo.setUserId(UserSession.getInstance().getUserId());
            // The counts are taken from PublishCache at launch time, so they reflect the cache as
            // it stands when the page opens.
            followInfo.setCount(PublishCache.getInstance().getCount());
            followInfo.setPublishNum(PublishCache.getInstance().getPublishes().size());
            followInfo.setAvatarUrl((String) PrefsUtils.getDefaultValue(activity, "avatar_url", ""));
            followInfo.setAvatar((String) PrefsUtils.getDefaultValue(activity, "avatar", ""));
            followInfo.setNickName((String) PrefsUtils.getDefaultValue(activity, "nick_name", ""));
            // The follow type is fixed, so this launch always opens the page from the follower
            // side.
            followInfo.setFollowType("focuser");

            // The target activity depends on the same DeviceState flag that sets the fileFragment
            // argument.
            Intent intent = new Intent(activity, DeviceState.getInstance().isMindMasterGFlag() ? GlobalHomePageActivity.class : HomePageActivity.class);
            intent.putExtra("edFollow", followInfo);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            // A null intent gives a null result, which the callback's null check skips; otherwise
            // a missing extra yields 0, which the callback also ignores.
            if (intent == null) return null;
            return intent.getIntExtra("shieldType", 0);
        }

    }

}
