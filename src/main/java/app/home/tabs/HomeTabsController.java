/*
 * Drives the tablet main screen: a left column of tab buttons plus an avatar, and a ViewPager2
 * whose pages are the fragments held in tabFragments. attachContainer must run before inflateViews
 * and before bind. inflateViews builds the binding, wires clicks, rebuilds the fragment list and
 * then the pager. bind stores the two view models and registers LiveData observers with the
 * activity as lifecycle owner. A tab click only writes an index into tabNavigator; the observer in
 * bind moves the pager, and onPageSelected stores the index in the static selectedTab and restyles
 * the tabs through updateTabSelection. The MainLaunchConfig fields give the page index of each
 * tab.
 */
package app.home.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.cloud.file.FileListViewModel;
import app.config.ConfigBizHelper;
import app.analytics3.AppController;
import app.cloud.dropbox.home.DropboxHomeFragment;
import app.community.feed.PublishStateViewModel;
import app.community.home.CommunityFragment3;
import app.community.home.CommunityHomeFragment;
import app.convert.dialog.TabletHomeFragment;
import app.flutter.bridge.FlutterHelper;
import app.flutter.bridge.FlutterHostFragment;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mine.profile.HomeFragment;
import app.ui.binding.MainTabletBinding;
import app.ui.dialog.ConfirmMessageDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import ai.chat.ui.AiToolDialog;
import account.password.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsController implements MainPage {
    public MainTabletBinding binding;
    public ObjectAnimator fadeAnimator;
    public MainActivityContainer activity;
    public List<Fragment> tabFragments;
    /**
     * Shared by every instance because it is static. It starts at -1 until a page is selected, and
     * it still holds the previous page while onPageSelected reports navigation.
     */
    public static int selectedTab = -1;
    public ActivityViewModel tabNavigator;
    public FileListViewModel bottomNav;


    public static int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Returns the value just stored, so a caller can assign and read in one step.
     */
    public static int setSelectedTab(int selectedTab) {
        HomeTabsController.selectedTab = selectedTab;
        return selectedTab;
    }

    /**
     * The bus payload is only logged. Visibility is read again from ConfigBizHelper, so the tab
     * follows the current config whatever value was posted.
     */
    private void updateAiVisibility(Object aiEnable) {
        AppLogger.logDebug("BUS_KEY_AI_ENABLE 平板首页收到消息 aiEnable=" + aiEnable);
        if (ConfigBizHelper.isAiEnabled()) {
            binding.aiTab.setVisibility(View.VISIBLE);
        } else {
            binding.aiTab.setVisibility(View.GONE);
        }
    }

    private void refreshAvatar() {
        AppController.getApplication().loadHeadImage(binding.userAvatarIcon, binding.leftViewTvIconAvatar);
    }

    @Override
    public void inflateViews(LayoutInflater inflater) {
        // The binding must exist before the other init steps. initFragments must run before
        // initViewPager because the adapter and the offscreen limit are built from tabFragments.
        binding = MainTabletBinding.inflate(inflater);
        initViews();
        initFragments();
        initViewPager();
    }

    @Override
    public void attachContainer(MainActivityContainer mainActivityContainer) {
        this.activity = mainActivityContainer;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected shows the loading overlay. Deselected fades it out, and the animator's end
        // listener then hides it.
        if (selected) {
            binding.frameLoading.setVisibility(View.VISIBLE);
        } else {
            // The animator is created on the first fade and reused afterward; the binding must
            // already be inflated.
            if (fadeAnimator == null) {
                createFadeAnimator();
            }
            fadeAnimator.start();
        }

    }

    @Override
    public View getView() {
        return binding.getRoot();
    }

    /**
     * refresh runs first. Then every HomeFragment found in the activity's fragment manager is
     * handed to one transaction, and the entry at MainLaunchConfig.stageFour gets a new instance. The
     * adapter is notified so the pager picks up the replacement.
     */
    @Override
    public void release() {
        refresh();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HomeFragment) {
                transaction.remove(fragment);
            }
        }
        // commitNow applies the removals synchronously, so the old profile fragment is out of the
        // manager before its list slot is replaced.
        transaction.commitNow();
        tabFragments.set(MainLaunchConfig.stageFour, new HomeFragment());
        binding.viewPagerMain.getAdapter().notifyDataSetChanged();

    }


    @Override
    public void refresh() {
        // Logged in: the avatar and subscription badge are refreshed and the login prompt is
        // hidden. Logged out: the default head drawable replaces any user image, the badge is
        // hidden and the activity is asked to select its home tab.
        if (UserSession.getInstance().isLoggedIn()) {
            refreshUserHeader();
            binding.leftTvLoginState.setVisibility(View.GONE);

        } else {
            binding.leftTvLoginState.setVisibility(View.VISIBLE);
            binding.userAvatarIcon.setVisibility(View.VISIBLE);
            binding.leftViewTvIconAvatar.setVisibility(View.GONE);
            ImageLoader.loadResourceNoCache(activity, R.drawable.icon_head, binding.userAvatarIcon);
            binding.iconVipBg.setVisibility(View.GONE);
            activity.selectHomeTab();
        }
    }

    @Override
    public void bind(ActivityViewModel activityViewModel, FileListViewModel fileListViewModel,
                     PublishStateViewModel publishStateViewModel) {
        this.tabNavigator = activityViewModel;
        this.bottomNav = fileListViewModel;
        // The payload is passed on, but updateAiVisibility decides from the current config, not
        // from the posted value.
        LiveDataBus.getInstance().getChannel("bus_key_ai_enable").observe(activity, aiEnable -> {
            updateAiVisibility(aiEnable);
        });

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path", String.class).observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String path) {
                AiToolDialog dialog;
                // A numeric path picks the dialog by tool type, so "3" opens type 3; any other
                // string is used as a route. The tag includes the current time, so each post gets
                // a distinct fragment tag.
                if (TextUtil.isNumeric(path)) {
                    dialog = AiToolDialog.newInstanceByType(TextUtil.parseIntSafe(path));
                } else {
                    dialog = AiToolDialog.newInstanceByRoute(path);
                }
                dialog.show(activity.getSupportFragmentManager(), "generatedTextDialog" + System.currentTimeMillis());
            }
        });

        tabNavigator.getSelectedIndexData().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The posted index is reduced modulo the page count, so with 6 pages an index of 7
                // lands on page 1. setCurrentItem without smooth scroll jumps straight there, and
                // the page callback then restyles the tabs.
                Integer realIndex = integer % tabFragments.size();
                binding.viewPagerMain.setCurrentItem(realIndex, false);
            }
        });
        // A login event reloads only the avatar and subscription badge; the login prompt's
        // visibility is left to refresh.
        activity.getActivityHelper().loginEvent.observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String login) {
                refreshUserHeader();
            }
        });


    }

    @Override
    public void onPause() {
        // Passes true to setUserVisible on every TabletHomeFragment and DropboxHomeFragment
        // currently held by the activity's fragment manager.
        pauseFragments();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setUserVisible(boolean selected) {
        MainPageFactory.configurePage(this, selected);
    }

    public void initFragments() {
        AppLogger.logInfo("flutter", "EDFlutterFragment initFragments begin");
        // An existing list is cleared in place rather than replaced with a new object.
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();
        } else {
            tabFragments.clear();
        }

        // Fragments of each page type still in the manager are removed and committed synchronously
        // before new instances are built, so no page has an old and a new fragment at the same
        // time. TabletHomeFragment and DropboxHomeFragment first get setUserVisible(true).
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TabletHomeFragment) {
                ((TabletHomeFragment) fragment).setUserVisible(true);
                transaction.remove(fragment);
            }
            if (fragment instanceof CommunityHomeFragment) {
                transaction.remove(fragment);
            }
            if (fragment instanceof HomeFragment) {
                transaction.remove(fragment);
            }

            if (fragment instanceof FlutterHostFragment) {
                transaction.remove(fragment);
            }
            if (fragment instanceof DropboxHomeFragment) {
                ((DropboxHomeFragment) fragment).setUserVisible(true);
                transaction.remove(fragment);
            }

        }
        transaction.commitNow();
        // add(index, element) shifts later entries and throws when index exceeds the current size.
        // The MainLaunchConfig values must fit the list size at each call, in this order. Only
        // this branch has an entry at MainLaunchConfig.stageFive, giving 6 pages instead of 5.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            tabFragments.add(MainLaunchConfig.launchMode, new TabletHomeFragment());
            tabFragments.add(MainLaunchConfig.stageFive, new DropboxHomeFragment());
            tabFragments.add(MainLaunchConfig.stageOne, DeviceState.getInstance().isMindMasterGFlag() ? new CommunityFragment3() : new CommunityHomeFragment());
            // Both pages come from FlutterHelper with different routes. The AI page sits at
            // stageTwo, which onPageSelected checks for the protocol dialog.
            tabFragments.add(MainLaunchConfig.stageTwo, FlutterHelper.createFragment("/edrawAi/aiHome", "/edrawAi/aiHome", "edrawAi"));
            tabFragments.add(MainLaunchConfig.stageThree, FlutterHelper.createFragment("/poster/productions", "/poster/productions", "poster"));
            tabFragments.add(MainLaunchConfig.stageFour, new HomeFragment());
        } else {
            tabFragments.add(MainLaunchConfig.launchMode, new TabletHomeFragment());
            tabFragments.add(MainLaunchConfig.stageOne, DeviceState.getInstance().isMindMasterGFlag() ? new CommunityFragment3() : new CommunityHomeFragment());
            tabFragments.add(MainLaunchConfig.stageTwo, FlutterHelper.createFragment("/edrawAi/aiHome", "/edrawAi/aiHome", "edrawAi"));
            tabFragments.add(MainLaunchConfig.stageThree, FlutterHelper.createFragment("/poster/productions", "/poster/productions", "poster"));
            tabFragments.add(MainLaunchConfig.stageFour, new HomeFragment());
        }
    }

    public void initViews() {

        binding.communityTabText.setText(activity.getString(R.string.tip_tab_community));
        // One listener serves every tab and both avatar views and dispatches on view id. Each
        // early return calls the click tracker itself, so every path records the click once, just
        // like the call at the end.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (view.getId() == binding.userAvatarIcon.getId() || view.getId() == binding.leftViewTvIconAvatar.getId()) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        // When logged in, the avatar opens the profile page at stageFour;
                        // otherwise it starts login.
                        tabNavigator.setSelectedIndex(MainLaunchConfig.stageFour);
                    } else {
                        activity.startLogin();
                    }
                } else if (view.getId() == binding.fileTab.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The file page needs both a session and storage permission. Without
                    // permission the activity's permission check starts and the selected index is
                    // left unchanged.
                    if (!EDPermissionChecker.hasPermission(activity, EDPermissionChecker.getNoPermission())) {
                        activity.checkStoragePermission();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    tabNavigator.setSelectedIndex(MainLaunchConfig.launchMode);
                } else if (view.getId() == binding.communityTab.getId()) {
                    Analytics.trackEventPairNoContext("S_Community", "S_Community_Method", "");
                    // 社区不登录也能使用
                    tabNavigator.setSelectedIndex(MainLaunchConfig.stageOne);
                } else if (view.getId() == binding.aiTab.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    tabNavigator.setSelectedIndex(MainLaunchConfig.stageTwo);
                } else if (view.getId() == binding.posterTab.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    tabNavigator.setSelectedIndex(MainLaunchConfig.stageThree);
                } else if (view.getId() == binding.dropboxTab.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    tabNavigator.setSelectedIndex(MainLaunchConfig.stageFive);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        binding.fileTab.setOnClickListener(onClickListener);
        binding.communityTab.setOnClickListener(onClickListener);
        binding.aiTab.setOnClickListener(onClickListener);
        binding.posterTab.setOnClickListener(onClickListener);
        binding.dropboxTab.setOnClickListener(onClickListener);
        binding.leftViewTvIconAvatar.setOnClickListener(onClickListener);
        binding.userAvatarIcon.setOnClickListener(onClickListener);
        // The placeholder's height is set to the status bar height, so the column's content starts
        // below it.
        binding.leftViewStatusbarPlaceholder.getLayoutParams().height = ScreenUtils.getStatusBarHeight(AppController.getApplication());
        // This tab button is hidden here, even though initFragments adds a page for it when the
        // device flag is set.
        binding.dropboxTab.setVisibility(View.GONE);
        if (ConfigBizHelper.isAiEnabled()) {
            binding.aiTab.setVisibility(View.VISIBLE);
        } else {
            binding.aiTab.setVisibility(View.GONE);
        }
        // The poster tab's new badge stays hidden once the poster page has been shown;
        // updateTabSelection writes this flag.
        if ((Boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "tab_poster_click_flag", false)) {
            binding.tabTagNewIcon.setVisibility(View.GONE);
        }
    }


    public void initViewPager() {
        // State saving is turned off, so the pager starts from its default position rather than a
        // saved one.
        binding.viewPagerMain.setSaveEnabled(false);
        MainFragmentAdapter adapter = new MainFragmentAdapter(activity, tabFragments);
        binding.viewPagerMain.setAdapter(adapter);
        // An offscreen limit of size - 1 keeps every page attached; with 6 pages the limit is 5.
        binding.viewPagerMain.setOffscreenPageLimit(tabFragments.size() - 1);
        // Swiping is disabled, so pages change only through setCurrentItem.
        binding.viewPagerMain.setUserInputEnabled(false);
        binding.viewPagerMain.setSaveEnabled(false);
        binding.viewPagerMain.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // When the AI protocol tip is due and the AI page was reached, the switch waits
                // for the dialog. Confirming stores the agreement flag and then runs the same
                // steps as the else branch. Cancelling moves the pager back to the stored page,
                // which fires this callback again for that page.
                if (ConfigBizHelper.shouldShowAiProtocolTip() && MainLaunchConfig.stageTwo == position) {
                    ConfirmMessageDialog confirmDialog = ConfirmMessageDialog.newInstance(AppController.getLocalizedString(R.string.tip_ai_protocol), AppController.getLocalizedString(R.string.tip_ai_protocol_content), AppController.getLocalizedString(R.string.tip_user_not_agree), AppController.getLocalizedString(R.string.tip_user_agree));
                    confirmDialog.setCancelable(false);
                    confirmDialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                            // reportNavigation reads the old index before setSelectedTab
                            // overwrites it.
                            activity.reportNavigation(getSelectedTab(), position);
                            setSelectedTab(position);
                            updateTabSelection(getSelectedTab());
                        }

                        @Override
                        public void cancel() {
                            binding.viewPagerMain.setCurrentItem(getSelectedTab(), false);
                        }
                    });
                    confirmDialog.show(activity.getSupportFragmentManager(), "tip_ai_protocol");


                } else {
                    activity.reportNavigation(getSelectedTab(), position);
                    setSelectedTab(position);
                    updateTabSelection(getSelectedTab());
                }
            }
        });

    }


    public void refreshUserHeader() {
        // post defers the avatar load to a later turn of the view's UI message queue. The badge is
        // updated right away.
        binding.userAvatarIcon.post(() -> {
            refreshAvatar();
        });
        binding.iconVipBg.setVisibility(VipLimitChecker.hasSubscription() ? View.VISIBLE : View.GONE);
    }


    public void pauseFragments() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TabletHomeFragment) {
                ((TabletHomeFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof DropboxHomeFragment) {
                ((DropboxHomeFragment) fragment).setUserVisible(true);
            }

        }
    }


    public void updateTabSelection(int index) {
        // Each shown tab compares its page index with index to pick the pressed or normal icon and
        // text colour. An index of stageFour, the profile page, leaves all five in the normal
        // state.
        binding.fileTabIcon.setImageResource(MainLaunchConfig.launchMode == index ? R.drawable.home_ic_file_24_pressed : R.drawable.home_ic_file_24_normal);
        binding.dropboxTabIcon.setImageResource(MainLaunchConfig.stageFive == index ? R.drawable.home_ic_dropbox_24_pressed : R.drawable.home_ic_dropbox_24_normal);
        binding.communityTabIcon.setImageResource(MainLaunchConfig.stageOne == index ? R.drawable.home_ic_community_24_pressed : R.drawable.home_ic_community_24_normal);
        binding.aiTabIcon.setImageResource(MainLaunchConfig.stageTwo == index ? R.drawable.home_ic_ai_24_pressed : R.drawable.home_ic_ai_24_normal);
        binding.posterTabIcon.setImageResource(MainLaunchConfig.stageThree == index ? R.drawable.home_ic_vertical_map_24_pressed : R.drawable.home_ic_vertical_map_24_normal);

        binding.fileTabText.setTextColor(AppController.getColorCompat(MainLaunchConfig.launchMode == index ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.dropboxTabText.setTextColor(AppController.getColorCompat(MainLaunchConfig.stageFive == index ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.communityTabText.setTextColor(AppController.getColorCompat(MainLaunchConfig.stageOne == index ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.aiTabText.setTextColor(AppController.getColorCompat(MainLaunchConfig.stageTwo == index ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        binding.posterTabText.setTextColor(AppController.getColorCompat(MainLaunchConfig.stageThree == index ? R.color.fill_color_00C4A1 : R.color.fill_color_333333));
        // Selecting the poster page hides its new badge and persists the flag that initViews reads
        // on the next start.
        if (index == MainLaunchConfig.stageThree) {
            binding.tabTagNewIcon.setVisibility(View.GONE);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "tab_poster_click_flag", true);
        }

        // The bottom view mode is 2 on the stageFive page. Otherwise it is 1 when the device flag
        // is set and 0 when it is not.
        if (index == MainLaunchConfig.stageFive) {
            bottomNav.setViewMode(2);
        } else if (DeviceState.getInstance().isMindMasterGFlag()) {
            bottomNav.setViewMode(1);
        } else {
            bottomNav.setViewMode(0);
        }
    }


    public void createFadeAnimator() {
        // Fades the loading overlay from its current alpha to 0 over 150 ms, speeding up toward
        // the end.
        fadeAnimator = ObjectAnimator.ofFloat(binding.frameLoading, View.ALPHA, 0f);
        fadeAnimator.setDuration(150);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding the overlay and resetting alpha to 1 lets setSelected(true) show it fully
                // opaque without touching alpha.
                binding.frameLoading.setVisibility(View.GONE);
                binding.frameLoading.setAlpha(1f);
            }
        });


    }
}
