/*
 * Shows the file-center screen: a four-tab pager (files, recent, shared, recycle bin) under a
 * header that switches between a normal navigation bar and a selection bar. The tab fragments are
 * rebuilt in onCreateView, then wired to the tab strip. Tab changes go through switchTab. Clicks,
 * back presses and configuration changes post events to an activity-scoped ActivityViewModel.
 * Observers in initData redraw the header from the selection, folder and file-list state that the
 * model publishes back. A lazily built popup offers import, new-folder and sort options, and
 * stores the sort choice in preferences.
 */
package app.convert.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.sector.geom.ScreenScale;
import app.analytics.Analytics;
import app.cloud.file.FileSortHelper;
import app.ui.binding.FileCenterBinding;
import app.ui.binding.PersonCloudMoreBinding;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.file.rename.CloudFileListFragment;
import app.recent.cloud.RecentFragment;
import app.recyclebin.RecycleBinFragment;
import app.share.file.ShareFragment;
import app.home.tabs.ActivityViewModel;
import app.home.tabs.MainLaunchConfig;
import app.ui.decor.PopupHelper;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHomeFragment2 extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * Comes from the activity's ViewModelProvider in initPresenter, so it is shared with other
     * components scoped to the same activity. It must be set before any click, observer or
     * back-press path runs.
     */
    public ActivityViewModel viewModel;
    /**
     * Tab pages in pager order. Index 0 is the file list, then recent, shared and recycle bin,
     * matching tabTitleIds entry by entry.
     */
    public ArrayList<Fragment> fragments;
    /**
     * Index of the current tab. It stays -1 until switchTab first runs, which makes
     * reportTabNavigation skip that first change and sends the search button to its default scope.
     */
    public int selectedTab = -1;
    /**
     * Inflated once on the first showSortPopup call and reused afterwards, so the popup's click
     * listeners are registered only once.
     */
    public PersonCloudMoreBinding popupBinding;
    public PopupHelper sortPopup;
    /**
     * Set to true when the popup is shown and back to false by the popup's dismiss listener.
     * showSortPopup checks it to close an open popup before showing it again.
     */
    public boolean popupShowing;


    /**
     * Tab titles, localized in initTabs. They must stay in the same order as the fragments added
     * in initFragments.
     */
    public final int[] tabTitleIds = new int[]{
            R.string.file, R.string.tip_title_recent, R.string.share, R.string.recycle_bin};
    /**
     * Sort flags for the popup. sortByType picks the active ordering: true shows the time
     * controls, false shows the name controls. sortByTime and sortByName hold the selected state
     * of the time and name buttons.
     */
    public boolean sortByName;
    public boolean sortByTime;
    public boolean sortByType;

    public FileCenterBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is only a warning: a toast is shown when space is short and the fragment is still
        // created.
        boolean enoughSapce = FileUtils.hasEnoughSpace();
        if (!enoughSapce) {
            showToastMessage(getString(R.string.tip_local_space_not_enougn));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The binding must exist before the next calls, since each of them reads views from it.
       binding = FileCenterBinding.inflate(inflater, container, false);
        initClickListeners();
        // Fragments are built before initTabs because initTabs reads fragments.size() for the
        // offscreen limit and passes the list to the tab strip.
        initFragments();
        initTabs();

        // Runs before the first tab selection has necessarily set selectedTab, so the header may
        // start in its default state for index -1.
        updateTabVisibility(getResources().getConfiguration().screenWidthDp);
        return binding.getRoot();
    }

    /**
     * Turns a cloud path into the part below its first named segment; an empty result means the
     * user is at the top level. Example: "/root/a/b" splits into "", "root", "a", "b"; indexes 2
     * and 3 give "a/b/", and since the path does not end with a separator the last separator is
     * dropped, giving "a/b". Example: "/root/" gives "" because String.split drops the trailing
     * empty piece.
     */
    public final String formatPath(String path){
        if (TextUtils.isEmpty(path)){
            return "";
        }
        StringBuilder builder = new StringBuilder();

        // The regex "[/]" matches a single slash. A leading slash therefore yields an empty first
        // element, which is why the loop starts at 2.
        String[] split = path.split("[/]");
        for (int i = 2; i < split.length; i++) {
            builder.append(split[i]).append(File.separator);
            // The separator is removed only after the last segment, and only when the input had no
            // trailing separator. So "/root/a/" keeps "a/" while "/root/a" gives "a".
            if (i == (split.length -1) && (path.lastIndexOf(File.separator) != (path.length() -1))){
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Also runs again on each onCreateView, so the field list is cleared instead of replaced.
     */
    public void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }else{
            fragments.clear();
        }

        FragmentTransaction transactionCompat;

        // This local list holds every fragment in the activity's fragment manager and shadows the
        // field. The field is reached through this.fragments below.
        List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();

        transactionCompat = requireActivity().getSupportFragmentManager().beginTransaction();

        CloudFileListFragment cloudFileListFragment = null;
        RecentFragment recentFragment = null;
        ShareFragment shareFragment = null;
        RecycleBinFragment binFragment = null;
        // Finds tab pages of the four types left in the activity's fragment manager, for example
        // after the view or activity was recreated.
        for (Fragment fragment : fragments) {
            if (fragment instanceof CloudFileListFragment) {
                cloudFileListFragment = (CloudFileListFragment) fragment;
            }
            if (fragment instanceof RecentFragment) {
                recentFragment = (RecentFragment) fragment;
            }
            if (fragment instanceof ShareFragment) {
                shareFragment = (ShareFragment) fragment;
            }

            if (fragment instanceof RecycleBinFragment) {
                binFragment = (RecycleBinFragment) fragment;
            }
        }

        // Old instances are removed so they do not sit beside the fresh ones created below.
        if (cloudFileListFragment != null) transactionCompat.remove(cloudFileListFragment);
        if (recentFragment != null) transactionCompat.remove(recentFragment);
        if (shareFragment != null) transactionCompat.remove(shareFragment);
        if (binFragment != null) transactionCompat.remove(binFragment);

        // Allowing state loss lets this commit run even when the activity state has already been
        // saved, where a plain commit would throw.
        transactionCompat.commitAllowingStateLoss();


        // New instances are created every time, in the same order as tabTitleIds.
        CloudFileListFragment cloudFileListFragment2 = new CloudFileListFragment();
        // The tab type is 1 when DeviceState reports the MindMasterG flag, otherwise 0.
        cloudFileListFragment2.setTabType(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        this.fragments.add(cloudFileListFragment2);
        this.fragments.add(new RecentFragment());
        this.fragments.add(new ShareFragment());
        this.fragments.add(new RecycleBinFragment());
    }

    /**
     * 处理界面点击事件
     * */
    public final void initClickListeners() {
        //顶部留出状态栏高度
        binding.getRoot().setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()),0,0);

        // Every header and bottom control routes to onClick, which tells them apart by view id.
        binding.fileNavigation.ivSidebar.setOnClickListener(this);
        binding.fileNavigation.ivMore.setOnClickListener(this);
        binding.fileNavigation.tvFileClearAll.setOnClickListener(this);
        binding.selectNavigation.ivCancelSelect.setOnClickListener(this);
        binding.selectNavigation.tvAllSelect.setOnClickListener(this);
        binding.ivCreateDoc.setOnClickListener(this);
        binding.fileNavigation.ivFileSearch.setOnClickListener(this);
    }

    public final void initTabs() {
        // Setting the limit to the page count keeps all four pages alive while swiping, so their
        // state is not rebuilt each time.
        binding.viewpagerFile.setOffscreenPageLimit(fragments.size());
        int n = tabTitleIds.length;
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = AppController.getLocalizedString(tabTitleIds[i]);
        }
        // Titles and fragments are matched by position, so both arrays must keep the same order
        // and length.
        binding.tabFileCenter.setViewPager(binding.viewpagerFile, names, requireActivity(), fragments);

        binding.tabFileCenter.setCurrentTab(ModePalette.MODE_START);
        // Reselecting the current tab does nothing; only a change of tab reaches switchTab.
        binding.tabFileCenter.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int i) {

            }

            @Override
            public void onTabSelect(int i) {
                switchTab(i);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is registered only when the host activity implements BackPressHost.
        // Otherwise this fragment never sees back presses.
        if (context instanceof BackPressHost){
            ((BackPressHost) context).getBackPressedDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    // Returning true consumes the back press; false leaves it to the host.
                    return onBackPressed();
                }
            });
        }
    }

    /**
     * The back press is consumed only while the selection bar is visible: it posts the selection
     * reset (0, -1, 1) and keeps the screen. In every other case it returns false.
     */
    public final boolean onBackPressed() {
        if (binding.selectNavigation.rootView.getVisibility() ==  View.VISIBLE) {
            viewModel.cardState.postSelection(0, -1, 1);
            return true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // On the top level of the files tab the button opens the sidebar. Inside a folder it hands
        // the press to the activity's back handling instead; the icon drawn in switchTab and
        // initData uses the same top-level test.
        if (id == binding.fileNavigation.ivSidebar.getId()) {
            MapFile fileFolder = viewModel.dataCache.getCurrentFolder();
            boolean isHome = (fileFolder == null) || TextUtils.isEmpty(formatPath(fileFolder.getFileCloudPath()));
            if (isHome) {
                viewModel.openSidebar();
            } else {
                requireActivity().onBackPressed();
            }
        } else if (id == binding.fileNavigation.ivMore.getId()) {
            showSortPopup();
        } else if (id == binding.selectNavigation.ivCancelSelect.getId()) {
            viewModel.cardState.postSelection(0, -1, 1);
        } else if (id == binding.selectNavigation.tvAllSelect.getId()) {
            // Posts the opposite of the all-select button's selected state with the visible page
            // index. Example: when every item is selected the file-list observer has marked the
            // button selected, so this posts false.
            viewModel.cardState.postMode(!binding.selectNavigation.tvAllSelect.isSelected(), binding.viewpagerFile.getCurrentItem(), 1);
        } else if (id == binding.fileNavigation.tvFileClearAll.getId()) {
            viewModel.cardState.postVisible();
        } else if (id == binding.fileNavigation.ivFileSearch.getId()) {
            // Without storage permissions the search is not opened. The click is tracked here
            // because the early return skips the tracking call at the end.
            if (!EDPermissionChecker.hasAllPermissions(requireContext(), EDPermissionChecker.getStoragePermissions())) {
                permissionChecker.requestPermissions(requireContext(), "", EDPermissionChecker.getStoragePermissions());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            //按当前tab确定搜索范围
            int searchType = 0;
            // Maps tab index to search scope: 1 gives 1, 2 gives 3, 3 gives 4, and any other
            // value, including 0 and the initial -1, keeps 0.
            if (selectedTab == 1) {
                searchType = 1;
            } else if (selectedTab == 2) {
                searchType = 3;
            } else if (selectedTab == 3) {
                searchType = 4;
            }
            SearchFileActivity.start(getContext(), searchType, 1);
        } else if (id == binding.ivCreateDoc.getId()) {
            viewModel.showCreate();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Clears any selection first, so a selection made on one page does not carry over to another.
     */
    public final void switchTab(int index) {
        viewModel.cardState.postSelection(0, -1, 1);
        AnalyticsReporter.onScreenSizeChange(selectedTab, index);
        if (index == ModePalette.MODE_START) Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
        //主页切换统计
        reportTabNavigation(selectedTab, index);
        // selectedTab is updated only after both reporting calls, because they need the previous
        // index.
        selectedTab = index;
        // The clear-all button and the search button are mutually exclusive: clear-all shows only
        // on the MODE_FIRST tab, and search shows on every other tab.
        binding.fileNavigation.tvFileClearAll.setVisibility(selectedTab == ModePalette.MODE_FIRST ? View.VISIBLE : View.GONE);
        binding.fileNavigation.ivFileSearch.setVisibility(selectedTab != ModePalette.MODE_FIRST ? View.VISIBLE : View.GONE);
        updateTabVisibility(getResources().getConfiguration().screenWidthDp);
        // Only the MODE_START tab reflects folder depth in the header. All other tabs always show
        // the sidebar icon and the default title.
        if (selectedTab == ModePalette.MODE_START) {
            MapFile fileFolder = viewModel.dataCache.getCurrentFolder();
            boolean isHome = (fileFolder == null) || TextUtils.isEmpty(formatPath(fileFolder.getFileCloudPath()));
            binding.fileNavigation.ivSidebar.setImageResource(isHome? R.drawable.vector_sidebar : R.drawable.vector_back);
            if (!isHome){
                binding.fileNavigation.tvCloudTitle.setText(fileFolder.fileDisplayName);
            }else{
                binding.fileNavigation.tvCloudTitle.setText(getString(R.string.tip_mine_file));
            }

        }else{
            binding.fileNavigation.ivSidebar.setImageResource(R.drawable.vector_sidebar);
            binding.fileNavigation.tvCloudTitle.setText(getString(R.string.tip_mine_file));
        }
    }

    //根据当前tab更新导航按钮可见性
    public final void updateTabVisibility(int width){
        // The more button, which opens the sort popup, is shown only when the current tab equals
        // MainLaunchConfig.launchMode. The width argument is not read here.
        binding.fileNavigation.ivMore.setVisibility(selectedTab == MainLaunchConfig.launchMode ?View.VISIBLE:View.GONE);
        binding.fileNavigation.ivFileSearch.setVisibility(selectedTab == ModePalette.MODE_FIRST? View.GONE:View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换 清除选中状态
        viewModel.cardState.postSelection(0, -1, 1);
        // Re-applies the button rules for the current tab after the rotation or resize.
        updateTabVisibility(newConfig.screenWidthDp);
    }

    @Override
    public void initData() {
        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
        // and are not stacked when it is recreated.
        viewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState cardSelectionState) {
                // An active selection swaps the normal navigation bar for the selection bar.
                binding.fileNavigation.rootView.setVisibility(cardSelectionState.isActive() ? View.GONE : View.VISIBLE);
                binding.selectNavigation.rootView.setVisibility(cardSelectionState.isActive() ? View.VISIBLE : View.GONE);
                // The all-select button is hidden on the MODE_THIRD tab whatever the selection
                // state.
                binding.selectNavigation.tvAllSelect.setVisibility(selectedTab == ModePalette.MODE_THIRD ? View.GONE : View.VISIBLE);

                if (cardSelectionState.isActive()){
                    binding.ivCreateDoc.setVisibility(View.GONE);
                    binding.shadowCreate.setVisibility(View.GONE);

                }else{
                    // The create button and its shadow return only when the selection ends,
                    // together with a tab-position update using the width_size_default_74
                    // dimension in pixels.
                    viewModel.updateTabPosition((int) AppController.getDimensionPx(R.dimen.width_size_default_74));
                    binding.ivCreateDoc.setVisibility(View.VISIBLE);
                    binding.shadowCreate.setVisibility(View.VISIBLE);
                }
            }
        });


        viewModel.dataCache.getInFolder().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                MapFile fileFolder = viewModel.dataCache.getCurrentFolder();
                // The header is in folder mode only when the event is true, a current folder
                // exists and its formatted path is not empty. Any failing check shows the sidebar
                // icon and default title. The Boolean is unboxed by the negation, so the event
                // value must not be null.
                boolean isHome = !result || (fileFolder == null) || TextUtils.isEmpty(formatPath(fileFolder.getFileCloudPath()));
                binding.fileNavigation.ivSidebar.setImageResource(!isHome?R.drawable.vector_back:R.drawable.vector_sidebar);
                if (!isHome){
                    binding.fileNavigation.tvCloudTitle.setText(fileFolder.fileDisplayName);
                }else{
                    binding.fileNavigation.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                }

            }
        });
        viewModel.cardState.getFileListEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState localFileSelectChangeEvent) {
                // The event kind selects which list is counted: 1 uses localFiles, 0 uses
                // cloudFiles, 2 uses selectedFiles, and 3 uses the single folder. Other kinds
                // leave the header unchanged.
                switch (localFileSelectChangeEvent.kind) {
                    case 1:
                        // When the selected count equals flags, the button reads as cancel and is
                        // marked selected. Example: flags 5 with 5 files selected shows cancel,
                        // and with 4 it shows select all.
                        binding.selectNavigation.tvAllSelect.setText(AppController.getLocalizedString(localFileSelectChangeEvent.localFiles.size() == localFileSelectChangeEvent.flags ? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file,localFileSelectChangeEvent.localFiles.size()));
                        binding.selectNavigation.tvAllSelect.setSelected(localFileSelectChangeEvent.localFiles.size() == localFileSelectChangeEvent.flags);
                        break;
                    case 0:
                        // An empty list or a list whose first item is not a folder uses the
                        // tip_had_select_folder text. A list starting with a folder uses
                        // tip_had_select_file.
                        if (localFileSelectChangeEvent.cloudFiles.size() <= 0 || !localFileSelectChangeEvent.cloudFiles.get(0).isFolder()) {
                            if (localFileSelectChangeEvent.cloudFiles.size() == 0) {
                                DeviceState.getInstance().isTabletFlag();
                            }
                            binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder,localFileSelectChangeEvent.cloudFiles.size()));
                        } else {
                            localFileSelectChangeEvent.cloudFiles.size();
                            binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file,localFileSelectChangeEvent.cloudFiles.size()));
                        }
                        binding.selectNavigation.tvAllSelect.setText(AppController.getLocalizedString(localFileSelectChangeEvent.cloudFiles.size() == localFileSelectChangeEvent.flags ? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.selectNavigation.tvAllSelect.setSelected(localFileSelectChangeEvent.cloudFiles.size() == localFileSelectChangeEvent.flags);
                        break;
                    case 2:
                        if (localFileSelectChangeEvent.selectedFiles.size() <= 0 || !localFileSelectChangeEvent.selectedFiles.get(0).isFolder()) {
                            binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder,localFileSelectChangeEvent.selectedFiles.size()));
                        } else {
                            binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file,localFileSelectChangeEvent.selectedFiles.size()));
                        }
                        binding.selectNavigation.tvAllSelect.setText(AppController.getLocalizedString(localFileSelectChangeEvent.selectedFiles.size() == localFileSelectChangeEvent.flags? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.selectNavigation.tvAllSelect.setSelected(localFileSelectChangeEvent.selectedFiles.size() == localFileSelectChangeEvent.flags);
                        break;
                    case 3:
                        // Shows a count of 1 when a folder is set and 0 when it is null.
                        binding.selectNavigation.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file,localFileSelectChangeEvent.folder == null? 0:1));
                        break;
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Uses the activity as owner, so this fragment, its tab pages and the activity can share
        // one ActivityViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
    }

    @Override
    public void onPermissionsResult(String s, boolean b, List<String> list, List<String> list1) {

    }

    /**
     * Looks up the tab pages in the activity's fragment manager and calls setUserVisible(true) on
     * each one found, whatever value this fragment received.
     */
    @Override
    public void setUserVisible(boolean isUserVisible) {
        super.setUserVisible(isUserVisible);
        List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CloudFileListFragment) {
                ((CloudFileListFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof RecentFragment) {
                ((RecentFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof ShareFragment) {
                ((ShareFragment) fragment).setUserVisible(true);
            }

            if (fragment instanceof RecycleBinFragment) {
                ((RecycleBinFragment) fragment).setUserVisible(true);
            }
        }
    }

    public final void reportTabNavigation(int oldIndex, int newIndex){
        // A negative old index means there was no previous tab, so the first selection is not
        // reported.
        if (oldIndex < 0){
            return;
        }
        // MODE_START sends the navigation event with "Community" and also a community event. The
        // other four mode values send "Me", and any other index sends nothing.
        if (newIndex == ModePalette.MODE_START) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method","Community");
            Analytics.trackEventPairNoContext("S_Community","S_Community_Method", "");
        } else if (newIndex == ModePalette.MODE_FIRST) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method","Me");
        } else if (newIndex == ModePalette.MODE_SECOND) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method","Me");
        } else if (newIndex == ModePalette.MODE_THIRD) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Me");
        } else if (newIndex == ModePalette.MODE_FOURTH) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method","Me");
        }
    }

    public final void showSortPopup() {
        // Clears any selection before showing the menu.
        viewModel.cardState.postSelection(0, -1, 1);
        if (sortPopup != null && popupShowing) {
            sortPopup.dismissPopup();
        }

        // Set before the popup is shown, so a second call while the popup is open dismisses it
        // first.
        popupShowing = true;
        if (popupBinding == null) {
            popupBinding = PersonCloudMoreBinding.inflate(LayoutInflater.from(getContext()));
            PopupHelper.Builder builder = new PopupHelper.Builder(getContext());
            // The height is 320.5 dp in pixels, e.g. 641 px at
            // density 2.0.
            builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (ScreenScale.getDensity() * 320.5));
            // Everything from here to the end of the null check runs once; later calls reuse the
            // popup and its listeners.
            builder.setContentView(popupBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // This is the only place that resets popupShowing, so the flag follows the
                    // popup's real state.
                    popupShowing = false;
                }
            });
            sortPopup = builder.build();
            popupBinding.importFileItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Import sets the mode flag to 1 and closes the popup.
                    viewModel.cardState.getModeFlag().setValue(1);
                    sortPopup.onDismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            popupBinding.createFolderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // New folder sets the size event to 1 and leaves the popup open.
                    viewModel.cardState.getSizeEvent().setValue(1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            popupBinding.sortTimeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    popupBinding.sortNameText.setTextColor(getColorById(R.color.fill_color_default));
                    popupBinding.sortNameText.setTextColor(getColorById(R.color.text_color_default));
                    popupBinding.sortNameText.setCompoundDrawables(null, null, null, null);
                    // A first tap while name mode is active switches to time mode with the time
                    // button selected. Later taps flip its state. Example: type false, then one
                    // tap gives type true and time true, and a second tap gives time false.
                    if (!sortByType) {
                        sortByType = true;
                        sortByTime = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", Boolean.TRUE);
                    } else {
                        sortByTime = !sortByTime;
                    }
                    // Each state is written to preferences before the buttons are redrawn, so the
                    // next opening of the popup reads the same values.
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_time", sortByTime);
                    popupBinding.sortTimeButton.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    popupBinding.sortTimeButton.setSelected(sortByTime);
                    popupBinding.sortTimeText.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    popupBinding.sortNameButton.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    popupBinding.sortNameButton.setSelected(sortByName);
                    popupBinding.sortNameText.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The new time state is posted on the refresh event so the list can re-sort.
                    viewModel.cardState.getRefreshEvent().setValue(sortByTime);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            popupBinding.sortNameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    popupBinding.sortNameText.setTextColor(getColorById(R.color.fill_color_default));
                    popupBinding.sortNameText.setTextColor(getColorById(R.color.text_color_default));
                    popupBinding.sortNameText.setCompoundDrawables(null, null, null, null);
                    // This mirrors the time handler: a first tap while time mode is active
                    // switches to name mode with the name button selected, and later taps flip
                    // sortByName.
                    if (sortByType) {
                        sortByType = false;
                        sortByName = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", Boolean.FALSE);
                    } else {
                        sortByName = !sortByName;
                    }
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_name", sortByName);
                    popupBinding.sortTimeButton.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    popupBinding.sortTimeButton.setSelected(sortByTime);
                    popupBinding.sortTimeText.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    popupBinding.sortNameButton.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    popupBinding.sortNameButton.setSelected(sortByName);
                    popupBinding.sortNameText.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The new name state is posted on the loading event.
                    viewModel.cardState.getLoadingEvent().setValue(sortByName);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        // The sort section is shown only on the MODE_START tab; other tabs get just the import and
        // new-folder items.
        popupBinding.sortContainer.setVisibility(selectedTab == ModePalette.MODE_START ? View.VISIBLE : View.GONE);
        PopupHelper popup = sortPopup;
        if (popup != null) {
            // The y offset is -60 dp, e.g. -180 px at density 3.0.
            popup.showAsDropDown(binding.fileNavigation.ivMore, 0, -((int) (ScreenScale.getDensity() * 60.0F)), Gravity.START);
        }

        // The three flags are re-read from stored preferences on every opening, replacing the
        // in-memory values, and the buttons are redrawn from them. The time button shows when
        // sortByType is true and the name button when it is false.
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        sortByType = FileSortHelper.isSortByTime();
        popupBinding.sortTimeButton.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        popupBinding.sortTimeButton.setSelected(sortByTime);
        popupBinding.sortTimeText.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
        popupBinding.sortNameButton.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
        popupBinding.sortNameButton.setSelected(sortByName);
        popupBinding.sortNameText.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
    }
}
