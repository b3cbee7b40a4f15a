/*
 * Drives the main screen's bottom navigation: five tab pages in a ViewPager2 that cannot be
 * swiped, plus a bottom sheet that hosts a file-operation fragment. Calls must run in this order:
 * attachContainer, then bind, then inflateViews. bind stores the ActivityViewModel and observes
 * LiveData with the activity as owner, and inflateViews reads that model while building the views
 * the observers later touch. A tab click only asks the view model for an index. The index observer
 * moves the pager, and the pager callback records the tab, reports the move and repaints the
 * icons. Selection state from the model opens or hides the sheet, whose callback sends its height
 * back as the tab position.
 */
package app.home.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ai.chat.ui.AiToolDialog;
import app.analytics3.AppController;
import app.cloud.file.FileListViewModel;
import app.community.feed.PublishStateViewModel;
import app.community.home.CommunityFragment;
import app.config.ConfigBizHelper;
import app.convert.dialog.FileHomeFragment;
import app.convert.dialog.FileOpeFragment;
import app.convert.dialog.FileOpeViewModel;
import app.flutter.bridge.FlutterHelper;
import app.flutter.bridge.FlutterHostFragment;
import app.mine.profile.BaseMineFragment;
import app.mine.profile.MineFragment;
import app.sell.SellRepository;
import app.ui.binding.MainActivityBinding;
import app.ui.dialog.ConfirmMessageDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import account.password.ui.UserSession;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainTabController implements MainPage {
    /**
     * Set only in bind, so inflateViews and setupBottomSheet fail with a null presenter if bind
     * has not run first.
     */
    public ActivityViewModel presenter;
    public MainActivityBinding binding;
    public MainActivityContainer activity;
    /**
     * Filled by setupBottomSheet and used as the coordinator width by both observers and the sheet
     * callback; updateContainerWidth computes its own local values instead.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds a fresh FileOpeFragment after initFragments, and is added to fileOperationFrame under
     * the tag "fileOpeFragment" the first time a selection becomes active.
     */
    public FileOpeFragment chatFragment;
    /**
     * Position of the page last accepted by the pager callback, passed as the "from" value to
     * reportNavigation; -1 until the first page is selected.
     */
    public int selectedTab =-1;
    /**
     * Created lazily on the first setSelected(false) and reused after that.
     */
    public ObjectAnimator fadeAnimator;
    public BottomSheetBehavior<ConstraintLayout> bottomSheet;
    /**
     * Tab pages indexed by the MainLaunchConfig constants, filled by initFragments and handed to
     * MainFragmentAdapter.
     */
    public List<Fragment> fragments;

    /**
     * The posted flag is not read; updateAiTabVisibility asks ConfigBizHelper again, so the config
     * must already hold the new value when the bus fires.
     */
    private void onAiEnabledChanged(Boolean enabled) {
        updateAiTabVisibility();
    }

    @Override
    public void inflateViews(LayoutInflater inflater) {
        // binding has to exist before the setup calls below, because each of them reads views from
        // it.
        binding = MainActivityBinding.inflate(inflater);
        setupTabClicks();
        setupBottomSheet();
        // Runs after setupBottomSheet, so screenWidth is already set when the pager and its
        // fragments come up.
        setupViewPager();
        // Posts an inactive selection so the selection observer hides the sheet and resets the tab
        // position from a known state.
        presenter.cardState.postSelection(-1, -1, 0);
    }


    @Override
    public void attachContainer(MainActivityContainer activityContainer) {
        this.activity = activityContainer;
        // Portrait is forced here, yet the sheet callback and updateContainerWidth still handle
        // landscape sizes.
        activityContainer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void setSelected(boolean isSelected) {
        // true shows the loading overlay at once; false fades it out through the shared animator,
        // whose end listener hides it.
        if (isSelected) {
            binding.loadingFrame.setVisibility(View.VISIBLE);
        } else {
            if(fadeAnimator==null){
                createFadeAnimator();
            }
            fadeAnimator.start();
        }
    }

    @Override
    public void refresh() {

    }
    @Override
    public void setUserVisible(boolean isVisible) {
        // Visibility handling is delegated to MainPageFactory with this page as the target.
        MainPageFactory.configurePage(this, isVisible);
    }

    @Override
    public View getView() {
        return binding.getRoot();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        // Recomputes the file-operation frame width; it returns early when binding is null or the
        // width already matches.
        updateContainerWidth();
    }

    @Override
    public void bind(ActivityViewModel activityState, FileListViewModel fileListViewModel, PublishStateViewModel communityStatus) {
        this.presenter = activityState;
        // The AI route bus carries either a numeric tool type or a route string; observing with
        // the activity as owner ties the subscription to its lifecycle.
        app.livedata.LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_route_path", String.class).observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A numeric string such as "3" goes through newInstanceByType(3), and any other
                // text goes through newInstanceByRoute.
                AiToolDialog dialog = TextUtil.isNumeric(s) ? AiToolDialog.newInstanceByType(TextUtil.parseIntSafe(s)) : AiToolDialog.newInstanceByRoute(s);
                // Adding the current time to the tag gives each shown dialog a distinct tag.
                dialog.show(activity.getSupportFragmentManager(), "generatedTextDialog" + System.currentTimeMillis());
            }
        });
        app.livedata.LiveDataBus.getInstance().getOrCreateChannel("bus_key_ai_enable", Boolean.class).observe(activity, enable-> onAiEnabledChanged(enable));

        this.presenter.cardState.getSelectionLive().observe(activity, new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectionState) {
                // An active selection opens the sheet, and an inactive one hides it and clears the
                // tab offset.
                if(selectionState.isActive()){
                    // The frame width is corrected before the fragment is attached, so the
                    // fragment lays out at its final width.
                    updateContainerWidth();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The fragment manager is searched by tag to decide between add and show, but
                    // it is the chatFragment field that gets added or shown either way.
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment");
                    if (fragment == null) {
                        transaction.add(binding.fileOperationFrame.getId(), chatFragment, "fileOpeFragment");
                    } else {
                        transaction.show(chatFragment);
                    }
                    // commitNow attaches the fragment synchronously, so it is in place before the
                    // sheet expands on the next line.
                    transaction.commitNow();

                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else{
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    presenter.updateTabPosition(0);

                }
            }
        });


        this.presenter.cardState.getFileListEvent().observe(activity, new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState fileListState) {
                // Resizes the coordinator to match the file list; params are changed in place, and
                // nothing happens when the view has none.
                ConstraintLayout.LayoutParams layoutParams=(ConstraintLayout.LayoutParams)binding.coordinatorLayout.getLayoutParams();
                if(layoutParams!=null){
                    // Only kind 0 with exactly one cloud file takes this branch: a single
                    // non-folder file for a user without a paid level gets the 186 dimension,
                    // while a folder or a paid user gets 266.
                    if(fileListState.kind == 0) {
                        List<CloudMapFileVO> cloudFiles = fileListState.cloudFiles;
                        if (cloudFiles != null && cloudFiles.size() == 1) {
                            if (!cloudFiles.get(0).isFolder() && !SellRepository.hasPaidLevel()) {
                                layoutParams.height = (int) binding.getRoot().getResources().getDimension(R.dimen.width_size_default_186);
                            } else {
                                layoutParams.height = (int) binding.getRoot().getResources().getDimension(R.dimen.width_size_default_266);
                            }
                            layoutParams.width = screenWidth;
                            return;
                        }
                    }
                    // The remaining cases, including kind 0 with zero or several files, leave the
                    // size alone when subtreeCount is 0 and otherwise use the 186 dimension.
                    if (fileListState.subtreeCount == 0) {
                        return;
                    }
                    layoutParams.height = (int) binding.getRoot().getResources().getDimension(R.dimen.width_size_default_186);
                    layoutParams.width = screenWidth;
                }
            }
        });
        this.presenter.getSelectedIndexData().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectedTab) {
                // Wraps the requested index into the page range; for example 7 with five fragments
                // gives 2. Java's % keeps the sign, so a negative index stays negative.
                Integer index = selectedTab % fragments.size();
                // Passing false switches pages without a scroll animation; the pager callback then
                // handles selection, reporting and icons.
                binding.viewPager.setCurrentItem(index,false);
            }
        });

        // Called last, so anything reset emits lands on observers that are already registered.
        presenter.reset();
    }

    public final void updateAiTabVisibility() {
        if(ConfigBizHelper.isAiEnabled()){
            binding.mainNavigation.tabAi.setVisibility(View.VISIBLE);
        }else{
            binding.mainNavigation.tabAi.setVisibility(View.GONE);
        }
    }


    /**
     * Drops any tab fragments the fragment manager already holds, such as those restored after the
     * activity is recreated, and builds a new set so the adapter never mixes old and new
     * instances.
     */
    public void initFragments(){
        // The list is reused when present, so the adapter that owns it sees the refill.
        if(fragments==null){
            fragments = new ArrayList<>();
        }else{
            fragments.clear();
        }
        List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        FileHomeFragment lastFileFragment = null;
        CommunityFragment lastCommunityFragment = null;
        MineFragment lastMineFragment = null;
        FlutterHostFragment lastAiFragment = null;
        FlutterHostFragment lastPosterFragment = null;
        // When several fragments share a type, the last one seen wins. The first
        // FlutterHostFragment is taken as the AI page and the last later one as the poster page.
        for (Fragment f : fragmentList) {
            if (f instanceof FileHomeFragment) {
                lastFileFragment = (FileHomeFragment) f;
            }
            if (f instanceof CommunityFragment) {
                lastCommunityFragment = (CommunityFragment) f;
            }
            if (f instanceof BaseMineFragment) {
                lastMineFragment = (MineFragment) f;
            }
            if (f instanceof FlutterHostFragment) {
                if (lastAiFragment == null) {
                    lastAiFragment = (FlutterHostFragment) f;
                } else {
                    lastPosterFragment = (FlutterHostFragment) f;
                }
            }
            if (f instanceof FileOpeFragment) {
                chatFragment = (FileOpeFragment) f;
            }
        }

        if (lastFileFragment != null) {
            // The old file page is marked user-visible before it is removed.
            lastFileFragment.setUserVisible(true);
            fragmentTransaction.remove(lastFileFragment);
        }
        if (lastCommunityFragment != null) {
            fragmentTransaction.remove(lastCommunityFragment);
        }
        if (lastMineFragment != null) {
            fragmentTransaction.remove(lastMineFragment);
        }
        if (lastAiFragment != null) {
            fragmentTransaction.remove(lastAiFragment);
        }
        if (lastPosterFragment != null) {
            fragmentTransaction.remove(lastPosterFragment);
        }
        if (chatFragment != null) {
            fragmentTransaction.remove(chatFragment);
        }

        // Removal is committed synchronously so the old fragments are gone before the new ones are
        // created and added by the adapter.
        fragmentTransaction.commitNow();

        // List.add(index, element) throws IndexOutOfBoundsException unless each index is at most
        // the list size at that moment, so the constants must allow insertion in this order.
        fragments.add(MainLaunchConfig.launchMode, new FileHomeFragment());
        fragments.add(MainLaunchConfig.stageOne, new CommunityFragment());
        // Both Flutter tab pages are built through FlutterHelper from a route and an engine or
        // cache key string.
        fragments.add(MainLaunchConfig.stageTwo, FlutterHelper.createFragment("/edrawAi/aiHome", "/edrawAi/aiHome", "edrawAi"));
        fragments.add(MainLaunchConfig.stageThree, FlutterHelper.createFragment("/poster/productions", "/poster/productions", "poster"));
        fragments.add(MainLaunchConfig.stageFour, new MineFragment());

        // A fresh operation fragment replaces whichever one was found and removed above.
        chatFragment = new FileOpeFragment();
    }

    public final void updateFuserVisibility(){
        // The stored flag defaults to false, so the tip can show until something writes
        // "use_fuser" as true.
        boolean usedFuser= (Boolean)PrefsUtils.getDefaultValue(AppController.getApplication(),"use_fuser",false);
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the 5 tested below is June.
        int currentMonth=calendar.get(Calendar.MONTH);
        // Shown only in June, until the feature has been used
        if(usedFuser||currentMonth!=5){
            binding.mainNavigation.fuserTip.setVisibility(View.GONE);
        }else{
            binding.mainNavigation.fuserTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Checked on every resume, so the tip reflects a month change or a first use without
        // rebuilding the views.
        updateFuserVisibility();
    }

    public final void setupBottomSheet() {
        // Sizes the frame that hosts the operation fragment before the sheet behavior is attached.
        updateContainerWidth();
        binding.fileOperationLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet = BottomSheetBehavior.from(binding.fileOperationLayout);
        // Dragging is disabled, so only selection state in the view model opens or closes the
        // sheet.
        bottomSheet.setDraggable(false);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Starts hidden with a zero tab offset, matching the inactive selection posted by
        // inflateViews.
        presenter.updateTabPosition(0);

        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        ViewGroup.LayoutParams layoutParams = binding.fileOperationLayout.getLayoutParams();
        // Caps the sheet at the shorter screen side: 1080x2400 and 2400x1080 both give 1080.
        layoutParams.width = Math.min(screenWidth, screenHeight);
        binding.fileOperationLayout.setLayoutParams(layoutParams);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {
            }

            @Override
            public void onStateChanged(View view, int i) {
                // Portrait expansion passes the sheet's measured height as the tab offset and
                // sizes the coordinator to it; landscape expansion and hiding both reset the
                // offset to 0.
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    if (AppController.getApplication().isPortrait()){
                        int  height = binding.fileOperationLayout.getHeight();
                        presenter.updateTabPosition(height);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorLayout.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = height;
                            layoutParams.width = screenWidth;
                        }
                    }else{
                        presenter.updateTabPosition(0);
                    }
                } else if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    presenter.updateTabPosition(0);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.coordinatorLayout.getLayoutParams();
                    if (layoutParams != null) {
                        // On hide the coordinator returns to wrapping its content at full screen
                        // width.
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = screenWidth;
                    }
                }
            }
        });
    }

    public void setupTabClicks() {
        // One listener serves all five tabs and dispatches on the view id. File, AI, poster and
        // mine need a login, the file tab also needs storage permission, and community needs
        // neither.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (view.getId() == binding.mainNavigation.tabFile.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        // Each early return logs the click itself, because the shared tracking
                        // call at the end is skipped.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    if(!EDPermissionChecker.hasPermission(activity, EDPermissionChecker.getNoPermission())){
                        activity.checkStoragePermission();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Only the index is posted here; the index observer in bind moves the pager.
                    presenter.setSelectedIndex(MainLaunchConfig.launchMode);
                } else if (view.getId() == binding.mainNavigation.tabCommunity.getId()) {
                    presenter.setSelectedIndex(MainLaunchConfig.stageOne);
                } else if (view.getId() == binding.mainNavigation.tabAi.getId()) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    presenter.setSelectedIndex(MainLaunchConfig.stageTwo);
                }else if(view.getId() == binding.mainNavigation.tabPoster.getId()){
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    presenter.setSelectedIndex(MainLaunchConfig.stageThree);
                }else if(view.getId() == binding.mainNavigation.tabMine.getId()){
                    if (!UserSession.getInstance().isLoggedIn()) {
                        activity.startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    presenter.setSelectedIndex(MainLaunchConfig.stageFour);

                    // Guards the cast below, although the index read is stageFour and not 2.
                    if(fragments!=null&&fragments.size()>2) {
                        MineFragment mineFragment = (MineFragment) fragments.get(MainLaunchConfig.stageFour);
                        if (mineFragment != null) {
                            mineFragment.reloadData();
                        }
                    }
                    // Opening the mine tab clears its red dot through the view model.
                    presenter.mineDotVisible.setValue(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        };

        binding.mainNavigation.tabFile.setOnClickListener(tabClickListener);
        binding.mainNavigation.tabCommunity.setOnClickListener(tabClickListener);
        binding.mainNavigation.tabAi.setOnClickListener(tabClickListener);
        binding.mainNavigation.tabPoster.setOnClickListener(tabClickListener);
        binding.mainNavigation.tabMine.setOnClickListener(tabClickListener);


        // The flag is written by updateTabIcons when the poster tab is selected, so the poster dot
        // stays hidden on later launches.
        boolean isPosterClick = (boolean) PrefsUtils.getDefaultValue(AppController.getApplication(), "tab_poster_click_flag", false);
        if (isPosterClick) {
            binding.mainNavigation.posterDot.setVisibility(View.GONE);
        }

        // Gives each tab view a fixed transition name so shared-element transitions can find it.
        ViewCompat.setTransitionName(binding.mainNavigation.tabFile,"tab_file");
        ViewCompat.setTransitionName(binding.mainNavigation.tabCommunity,"tab_community");
        ViewCompat.setTransitionName(binding.mainNavigation.tabAi,"tab_ai");
        ViewCompat.setTransitionName(binding.mainNavigation.tabPoster,"tab_poster");
        ViewCompat.setTransitionName(binding.mainNavigation.tabMine,"tab_mine");

        updateAiTabVisibility();

    }
    public void setupViewPager() {
        // Builds the pages only when none exist, so a second call reuses the current list.
        if (fragments == null || fragments.size()<=0) {
            initFragments();
        }
        // State saving is off, so ViewPager2 does not try to restore pages that initFragments has
        // just removed.
        binding.viewPager.setSaveEnabled(false);
        MainFragmentAdapter adapter = new MainFragmentAdapter(activity, fragments);
        binding.viewPager.setAdapter(adapter);
        // Keeps every other page alive offscreen; five fragments give a limit of 4, so switching
        // tabs never recreates a page.
        binding.viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // Swiping is off, so pages change only through setCurrentItem.
        binding.viewPager.setUserInputEnabled(false);
        binding.viewPager.setSaveEnabled(false);
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Entering the AI page while the protocol tip is due opens a dialog that cannot be
                // dismissed, and selectedTab stays unchanged until the user answers.
                if(ConfigBizHelper.shouldShowAiProtocolTip()&& MainLaunchConfig.stageTwo==position) {
                    ConfirmMessageDialog dialog = ConfirmMessageDialog.newInstance(AppController.getLocalizedString(R.string.tip_ai_protocol), AppController.getLocalizedString(R.string.tip_ai_protocol_content), AppController.getLocalizedString(R.string.tip_user_not_agree), AppController.getLocalizedString(R.string.tip_user_agree));
                    dialog.setCancelable(false);
                    dialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Agreeing stores the flag, then accepts the move the same way as the
                            // else branch.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                            activity.reportNavigation(selectedTab, position);
                            selectedTab = position;
                            updateTabIcons(selectedTab);
                        }

                        @Override
                        public void cancel() {
                            // Declining sends the pager back to the previous page. That fires this
                            // callback again for the old position, which takes the else branch and
                            // reports a move from that position to itself.
                            binding.viewPager.setCurrentItem(selectedTab, false);
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "tip_ai_protocol");
                }else {
                    activity.reportNavigation(selectedTab, position);
                    selectedTab = position;
                    updateTabIcons(selectedTab);
                }
            }
        });
    }

    public void updateContainerWidth(){
        if(binding==null){
            return;
        }
        // Width is the shorter screen side, and compact mode adds the 100 dimension to it; for
        // example 1080x2400 gives 1080 before that addition.
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        int screenWidth = Math.min(ScreenUtils.getScreenWidth(activity), screenHeight);
        if(DeviceState.getInstance().isCompactModeFlag()){
            int minWidth = Math.min(screenWidth, screenHeight);
            int resWidth = (int) AppController.getApplication().getResources().getDimension(R.dimen.width_size_default_100);
            screenWidth = minWidth + resWidth;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.fileOperationFrame.getLayoutParams();
        // New params are made when none exist; when the width already matches, the method returns
        // so no layout pass is requested.
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (layoutParams.width == screenWidth) {
            return;
        }
        layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = screenWidth;
        binding.fileOperationFrame.setLayoutParams(layoutParams);
    }

    /**
     * Picks the pressed or normal icon for each tab, then clears all label selection before
     * marking the selected pair, so exactly one tab shows as selected.
     */
    public void updateTabIcons(int selectedTab) {
        binding.mainNavigation.ivFile.setImageResource(MainLaunchConfig.launchMode == selectedTab ? com.melnoro.mindmasterg.R.drawable.home_ic_file_24_pressed : com.melnoro.mindmasterg.R.drawable.home_ic_file_24_normal);
        binding.mainNavigation.ivCommunity.setImageResource(MainLaunchConfig.stageOne == selectedTab ? com.melnoro.mindmasterg.R.drawable.home_ic_community_24_pressed : com.melnoro.mindmasterg.R.drawable.home_ic_community_24_normal);
        binding.mainNavigation.ivAi.setImageResource(MainLaunchConfig.stageTwo == selectedTab ? com.melnoro.mindmasterg.R.drawable.home_ic_ai_24_pressed : com.melnoro.mindmasterg.R.drawable.home_ic_ai_24_normal);
        binding.mainNavigation.ivPoster.setImageResource(MainLaunchConfig.stageThree == selectedTab ? com.melnoro.mindmasterg.R.drawable.home_ic_vertical_map_24_pressed : com.melnoro.mindmasterg.R.drawable.home_ic_vertical_map_24_normal);
        binding.mainNavigation.ivMine.setImageResource(MainLaunchConfig.stageFour == selectedTab ? com.melnoro.mindmasterg.R.drawable.home_ic_my_24_pressed : com.melnoro.mindmasterg.R.drawable.home_ic_my_24_normal);
        binding.mainNavigation.tvFile.setSelected(false);
        binding.mainNavigation.tvCommunity.setSelected(false);
        binding.mainNavigation.tvAi.setSelected(false);
        binding.mainNavigation.tvPoster.setSelected(false);
        binding.mainNavigation.tvMine.setSelected(false);
        if (selectedTab == MainLaunchConfig.launchMode) {
            binding.mainNavigation.ivFile.setSelected(true);
            binding.mainNavigation.tvFile.setSelected(true);
        } else if (selectedTab == MainLaunchConfig.stageOne) {
            binding.mainNavigation.ivCommunity.setSelected(true);
            binding.mainNavigation.tvCommunity.setSelected(true);
        } else if (selectedTab == MainLaunchConfig.stageTwo) {
            binding.mainNavigation.ivAi.setSelected(true);
            binding.mainNavigation.tvAi.setSelected(true);
        } else if (selectedTab == MainLaunchConfig.stageThree) {
            binding.mainNavigation.ivPoster.setSelected(true);
            binding.mainNavigation.tvPoster.setSelected(true);
            // Selecting the poster tab hides its dot and stores the flag that setupTabClicks reads
            // at the next setup.
            binding.mainNavigation.posterDot.setVisibility(View.GONE);
            PrefsUtils.putDefaultValue(AppController.getApplication(), "tab_poster_click_flag", true);
        } else if (selectedTab == MainLaunchConfig.stageFour) {
            binding.mainNavigation.ivMine.setSelected(true);
            binding.mainNavigation.tvMine.setSelected(true);
        }
    }

    public void createFadeAnimator(){
        // Animates the overlay's alpha down to 0 over 150 ms, speeding up toward the end.
        fadeAnimator = ObjectAnimator.ofFloat(binding.loadingFrame, View.ALPHA, 0.0F);
        fadeAnimator.setDuration(150);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade, the overlay is hidden and its alpha is reset to 1, so the next
                // setSelected(true) shows it fully opaque.
                binding.loadingFrame.setVisibility(View.GONE);
                binding.loadingFrame.setAlpha(1);
            }
        });
    }



}
