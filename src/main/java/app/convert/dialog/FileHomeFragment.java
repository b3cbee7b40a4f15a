/*
 * Drives the home screen's file area: it builds five page fragments matched to five tab titles,
 * attaches them to a tab strip and view pager, and swaps the top bar between a navigation bar and
 * a multi-select bar. Two view models scoped to the activity carry state both ways. Observers in
 * initData redraw the bars from selection, folder and list events, while clicks post selection,
 * mode and sort events back. View setup must run bindClickListeners, then setupFragments, then
 * setupViewPager, because the pager reads the fragment list. currentTab holds the last selected
 * tab and steers the titles, the upgrade banner and the search source.
 */
package app.convert.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.cloud.file.FileListViewModel;
import app.cloud.file.FileSortHelper;
import app.cloud.file.MapImporter;
import app.ui.binding.FileCenterBinding2;
import app.ui.binding.PopupPersonCloudMoreBinding;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import account.password.ui.UserSession;
import app.cloud.file.rename.CloudFileListFragment;
import app.community.collect.CollectFragment;
import app.recent.cloud.RecentFragment;
import app.recyclebin.RecycleBinFragment;
import app.share.file.ShareFragment;
import app.home.tabs.ActivityViewModel;
import app.notify2.NotifyDialog;
import app.ui.decor.PopupHelper;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页文件列表页
 */
public class FileHomeFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * Inflated in onCreateView. Every method that touches views dereferences it, so none of them
     * may run before onCreateView.
     */
    public FileCenterBinding2 binding;
    /**
     * Both view models come from the activity's ViewModelProvider in initPresenter, so other
     * fragments of the same activity share them and they outlive this fragment's view.
     */
    public ActivityViewModel homeViewModel;
    public FileListViewModel storageViewModel;
    /**
     * Built once, on the first call to showSortPopup, together with popupBinding. Both stay null
     * until then.
     */
    public PopupHelper popupWindow;
    public PopupPersonCloudMoreBinding popupBinding;
    /**
     * Pages handed to the tab strip, in the same order as tabTitleIds. setupFragments refills this
     * list each time the view is created.
     */
    public ArrayList<Fragment> fragments;
    /**
     * Stays -1 until the first selectTab call. reportNavigation sends nothing while the old
     * position is negative, so the first selection is not reported.
     */
    public int currentTab = -1;
    /**
     * Sort flags are reloaded from preferences each time the popup opens. The sort-row click
     * handlers flip them and write them back under file_sort_type, file_sort_by_time and
     * file_sort_by_name.
     */
    public boolean sortByType;
    public boolean sortByName;
    public boolean sortByTime;
    /**
     * Set when the popup is shown and cleared by the popup's dismiss listener.
     */
    public boolean popupShowing;
    /**
     * Guards the notification banner offset so that onResume adds it only once. The close click
     * subtracts the same amount and resets this flag, which keeps the offset balanced.
     */
    private boolean notifyOffsetApplied;
    /**
     * Titles are looked up by index, so this order must match the order in which setupFragments
     * adds the pages.
     */
    public final int[] tabTitleIds = {R.string.file, R.string.tip_title_recent,
            R.string.tip_title_collect, R.string.share, R.string.recycle_bin};

    /**
     * Called from the title-event observer with a file path. It hides the create panel, imports
     * the file into the folder the storage view model currently has open, then logs an import
     * event.
     */
    private void importFilePath(String filePath) {
        homeViewModel.hideCreate();
        MapImporter.importMubuData(filePath, storageViewModel.getCurrentFolderId(), 0);
        Analytics.trackEventPairNoContext("S_Import", "S_Import_Type", "Mubu");
    }

    /**
     * Drops the first two segments of a slash-separated cloud path and joins the rest with the
     * platform separator. For example, "/root/a/b" splits into "", "root", "a", "b", so the loop
     * appends "a/" and "b/". Because the input does not end in a separator, the final slash is
     * stripped, giving "a/b". A path with two or fewer segments, such as "/root", yields an empty
     * string, which callers read as the top level.
     */
    public final String toDisplayPath(String folder) {
        // Null or empty input returns an empty string, and the callers then hide the back icon.
        if (TextUtils.isEmpty(folder)) {
            return "";
        }
        StringBuilder displayPath = new StringBuilder();
        // split with a regex drops trailing empty strings, so a trailing slash adds no extra
        // segment.
        String[] paths = folder.split("[/]");
        for (int i = 2; i < paths.length; i++) {
            displayPath.append(paths[i]).append(File.separator);
            // This check runs only on the last segment. The trailing separator is kept only when
            // the input itself ended with one, so "/root/a/" gives "a/".
            if (i == paths.length - 1) {
                if (folder.lastIndexOf(File.separator) != folder.length() - 1) {
                    displayPath.deleteCharAt(displayPath.length() - 1);
                }
            }
        }
        return displayPath.toString();
    }

    /**
     * Removes any page fragments of the five types that the activity's fragment manager still
     * holds, then creates fresh instances in tab order.
     */
    public void setupFragments() {
        // When the list exists it is cleared rather than replaced, so the same list object is kept
        // across view recreations.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        //清空原有fragment，避免fragment复用
        List<Fragment> oldFragments = requireActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction oldTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        CloudFileListFragment cloudFragment = null;
        RecentFragment recentFragment = null;
        CollectFragment collectFragment = null;
        ShareFragment shareFragment = null;
        RecycleBinFragment recycleBinFragment = null;
        // If the manager holds several fragments of one type, only the last one seen in this loop
        // is picked for removal.
        for (Fragment fragment : oldFragments) {
            if (fragment instanceof CloudFileListFragment) {
                cloudFragment = (CloudFileListFragment) fragment;
            }
            if (fragment instanceof RecentFragment) {
                recentFragment = (RecentFragment) fragment;
            }
            if (fragment instanceof CollectFragment) {
                collectFragment = (CollectFragment) fragment;
            }
            if (fragment instanceof ShareFragment) {
                shareFragment = (ShareFragment) fragment;
            }
            if (fragment instanceof RecycleBinFragment) {
                recycleBinFragment = (RecycleBinFragment) fragment;
            }
        }
        if (cloudFragment != null) {
            oldTransaction.remove(cloudFragment);
        }
        if (recentFragment != null) {
            oldTransaction.remove(recentFragment);
        }
        if (collectFragment != null) {
            oldTransaction.remove(collectFragment);
        }
        if (shareFragment != null) {
            oldTransaction.remove(shareFragment);
        }
        if (recycleBinFragment != null) {
            oldTransaction.remove(recycleBinFragment);
        }
        // commitAllowingStateLoss lets the removal go ahead even after the activity state has been
        // saved. The commit is scheduled, so the removal takes effect after this method returns.
        oldTransaction.commitAllowingStateLoss();
        cloudFragment = new CloudFileListFragment();
        // The cloud page gets tab type 1 when DeviceState reports its flag as set, and 0
        // otherwise.
        cloudFragment.setTabType(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        // The order of these adds defines tab order and must stay aligned with tabTitleIds.
        fragments.add(cloudFragment);
        fragments.add(new RecentFragment());
        fragments.add(new CollectFragment());
        fragments.add(new ShareFragment());
        fragments.add(new RecycleBinFragment());
    }

    /**
     * Pads the root by the status bar height, routes the top-bar, select-bar, banner and
     * create-button clicks to onClick, and sets the unlock icon from the stored subscription
     * value.
     */
    public final void bindClickListeners() {
        //顶部留出状态栏高度
        binding.getRoot().setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()),0,0);
        binding.fileNavigation.checkInLayout.setOnClickListener(this);
        binding.fileNavigation.unlockIcon.setOnClickListener(this);
        binding.fileNavigation.fileBackIcon.setOnClickListener(this);
        binding.fileNavigation.fileMoreIcon.setOnClickListener(this);
        binding.fileNavigation.clearAllText.setOnClickListener(this);
        binding.selectNavigation.cancelSelect.setOnClickListener(this);
        binding.selectNavigation.selectAllToggle.setOnClickListener(this);
        binding.unlockLayout.setOnClickListener(this);
        binding.closeOpenVipImage.setOnClickListener(this);
        binding.createDocImage.setOnClickListener(this);
        binding.fileNavigation.fileSearchIcon.setOnClickListener(this);
        // 订阅状态变化
        updateSubscriptionState(((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0)) == 1);
        binding.notifyCloseImage.setOnClickListener(this);
        binding.notifyToOpenText.setOnClickListener(this);
    }

    public final void setupViewPager() {
        // The offscreen limit equals the page count, so pages that have been created are kept
        // while switching tabs instead of being torn down.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Titles are resolved through AppController, in the same order as the fragments.
        String[] titles = new String[tabTitleIds.length];
        for (int i = 0; i < tabTitleIds.length; i++) {
            titles[i] = AppController.getLocalizedString(tabTitleIds[i]);
        }
        binding.tabLayout.setViewPager(binding.viewPager, titles,
                requireActivity(), fragments);
        // The start tab is set before the listener below is attached.
        binding.tabLayout.setCurrentTab(LayoutModes.MODE_START);
        // Only onTabSelect forwards the position to selectTab; onTabReselect is left empty.
        binding.tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Sends one or two navigation analytics events keyed by the new tab. A negative old position,
     * as on the first selection, sends nothing. A new position that matches none of the listed
     * modes also sends nothing.
     */
    public final void reportNavigation(int oldPos, int newPos) {
        if (oldPos < 0) {
            return;
        }
        // The start tab also sends a community event, with an empty method value.
        if (newPos == LayoutModes.MODE_START) {
            Analytics.trackEventPairNoContext("S_Navigation",
                    "S_Navigation_Method", "Community");
            Analytics.trackEventPairNoContext("S_Community",
                    "S_Community_Method", "");
        } else if (newPos == LayoutModes.MODE_FIRST) {
            // The four remaining listed modes all report the same method value.
            Analytics.trackEventPairNoContext("S_Navigation",
                    "S_Navigation_Method", "Me");
        } else if (newPos == LayoutModes.MODE_SECOND) {
            Analytics.trackEventPairNoContext("S_Navigation",
                    "S_Navigation_Method", "Me");
        } else if (newPos == LayoutModes.MODE_THIRD) {
            Analytics.trackEventPairNoContext("S_Navigation",
                    "S_Navigation_Method", "Me");
        } else if (newPos == LayoutModes.MODE_FOURTH) {
            Analytics.trackEventPairNoContext("S_Navigation",
                    "S_Navigation_Method", "Me");
        }
    }

    /**
     * Registers the observers that keep the top bars in step with the shared view models. Most of
     * them use getViewLifecycleOwner, so this must run after the view exists. The subscription bus
     * observer is bound to the fragment itself, so it follows the fragment's lifecycle rather than
     * the view's.
     */
    @Override
    public void initData() {
        app.livedata.LiveDataBus.getInstance().getOrCreateChannel("bus_key_is_subscription", Boolean.class).observe(this, this::updateSubscriptionState);
        // A selection state swaps the navigation bar for the select bar. The select-all toggle is
        // hidden while currentTab is MODE_THIRD.
        homeViewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState state) {
                binding.fileNavigation.rootView.setVisibility(state.isActive() ? View.GONE : View.VISIBLE);
                binding.selectNavigation.selectContainer.setVisibility(state.isActive() ? View.VISIBLE : View.GONE);
                binding.selectNavigation.selectAllToggle.setVisibility(currentTab == LayoutModes.MODE_THIRD ? View.GONE : View.VISIBLE);
            }
        });
        homeViewModel.dataCache.getInFolder().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                // The back icon shows only when the view is inside a folder whose path gives a
                // non-empty display path. The title is the folder's display name inside a folder
                // and the default title at the top level.
                MapFile fileBean = homeViewModel.dataCache.getCurrentFolder();
                binding.fileNavigation.fileBackIcon.setVisibility(state && !TextUtils.isEmpty(toDisplayPath(fileBean.getFileCloudPath())) ? View.VISIBLE : View.GONE);
                if (state) {
                    binding.fileNavigation.cloudTitleText.setText(fileBean.fileDisplayName);
                } else {
                    binding.fileNavigation.cloudTitleText.setText(getString(R.string.tip_mine_file));
                }
            }
        });
        homeViewModel.cardState.getFileListEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState state) {
                // state.kind picks which list in the event holds the selection. Each case writes
                // the count text. In most cases the select-all toggle shows cancel text and is
                // selected when the list size equals state.flags. For example, with 3 selected and
                // flags 3 the toggle reads cancel and is selected; with 2 selected it reads
                // select-all.
                switch (state.kind) {
                    case 0:
                        // The string chosen depends on whether the first selected item is a
                        // folder. An empty list takes the else branch.
                        if (state.cloudFiles.size() > 0 && state.cloudFiles.get(0).isFolder()) {
                            binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_file, state.cloudFiles.size()));
                        } else {
                            binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, state.cloudFiles.size()));
                        }
                        binding.selectNavigation.selectAllToggle.setText(AppController.getLocalizedString(state.cloudFiles.size() != state.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                        binding.selectNavigation.selectAllToggle.setSelected(state.cloudFiles.size() == state.flags);
                        break;
                    // Local files use one count string, whatever the items are.
                    case 1:
                        binding.selectNavigation.selectAllToggle.setText(AppController.getLocalizedString(state.localFiles.size() != state.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                        binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_file, state.localFiles.size()));
                        binding.selectNavigation.selectAllToggle.setSelected(state.localFiles.size() == state.flags);
                        break;
                    case 2:
                        if (state.selectedFiles.size() > 0 && state.selectedFiles.get(0).isFolder()) {
                            binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_file, state.selectedFiles.size()));
                        } else {
                            binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, state.selectedFiles.size()));
                        }
                        binding.selectNavigation.selectAllToggle.setText(AppController.getLocalizedString(state.selectedFiles.size() != state.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                        binding.selectNavigation.selectAllToggle.setSelected(state.selectedFiles.size() == state.flags);
                        break;
                    // The count is 1 when state.folder is set and 0 when it is null. The
                    // select-all toggle is left unchanged in this case.
                    case 3:
                        binding.selectNavigation.selectCountText.setText(AppController.getLocalizedString(R.string.tip_had_select_file, state.folder == null ? 0 : 1));
                        break;
                }
            }
        });
        // Every visibility change simply reruns updateUpgradeState; the Boolean value itself is
        // not read.
        homeViewModel.getBannerVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isVisible) {
                updateUpgradeState();
            }
        });
        // Called once directly so the banner is correct before any event arrives.
        updateUpgradeState();
        // Title events carry a file path, which is handed to importFilePath.
        homeViewModel.cardState.getTitleEvent().observe(getViewLifecycleOwner(), filePath -> {
            importFilePath(filePath);
        });
    }

    /**
     * Builds the popup on first use and shows it under the more icon. It then reloads the sort
     * flags from FileSortHelper and redraws both sort rows from them.
     */
    public final void showSortPopup() {
        // A popup already marked as showing is dismissed before it is shown again.
        if (popupWindow != null && popupShowing) {
            popupWindow.dismissPopup();
        }
        popupShowing = true;
        // The binding and the window are created together, only once. The listeners below read the
        // fields, so later calls reuse them and see the current flag values.
        if (popupBinding == null) {
            popupBinding = PopupPersonCloudMoreBinding.inflate(LayoutInflater.from(getContext()));
            PopupHelper.Builder builder = new PopupHelper.Builder(getContext());
            builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setContentView(popupBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                }
            });
            popupWindow = builder.build();
            popupBinding.viewImportFile.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Import posts 0 on the shared mode flag, then closes the popup through the
                    // helper.
                    homeViewModel.cardState.getModeFlag().setValue(0);
                    popupWindow.onDismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            popupBinding.viewCreateFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Create-folder posts 0 on the size event and leaves the popup open.
                    homeViewModel.cardState.getSizeEvent().setValue(0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            popupBinding.viewSortTime.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    popupBinding.popupSortName.setTextColor(getColorById(R.color.fill_color_default));
                    popupBinding.popupSortName.setTextColor(getColorById(R.color.text_color_default));
                    popupBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    // The first tap on the time row switches the sort type to time and starts with
                    // the time flag true. Later taps, while time is already active, toggle that
                    // flag. For example, from name sorting one tap gives type true and time true,
                    // and a second tap gives time false.
                    if (!sortByType) {
                        sortByType = true;
                        sortByTime = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", true);
                    } else {
                        sortByTime = !sortByTime;
                    }
                    // The direction flag is saved on every tap; the type is saved only when it
                    // changes.
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_time", sortByTime);
                    // This is the same redraw as at the end of showSortPopup. The active row shows
                    // its arrow and highlight colour, and the other row hides its arrow.
                    popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    popupBinding.ivSortTime.setSelected(sortByTime);
                    popupBinding.ivSortTimeIcon.setSelected(sortByType);
                    popupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    popupBinding.ivSortName.setSelected(sortByName);
                    popupBinding.ivSortNameIcon.setSelected(!sortByType);
                    popupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The new time flag is posted on the shared refresh event.
                    homeViewModel.cardState.getRefreshEvent().setValue(sortByTime);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            popupBinding.viewSortName.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    popupBinding.popupSortName.setTextColor(getColorById(R.color.fill_color_default));
                    popupBinding.popupSortName.setTextColor(getColorById(R.color.text_color_default));
                    popupBinding.popupSortName.setCompoundDrawables(null, null, null, null);
                    // Mirrors the time row. The first tap switches to name sorting with the name
                    // flag true, and later taps toggle the name flag.
                    if (sortByType) {
                        sortByType = false;
                        sortByName = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", false);
                    } else {
                        sortByName = !sortByName;
                    }
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_name", sortByName);
                    popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    popupBinding.ivSortTime.setSelected(sortByTime);
                    popupBinding.ivSortTimeIcon.setSelected(sortByType);
                    popupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    popupBinding.ivSortName.setSelected(sortByName);
                    popupBinding.ivSortNameIcon.setSelected(!sortByType);
                    popupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The name flag is posted on the loading event, not on the refresh event used
                    // by the time row.
                    homeViewModel.cardState.getLoadingEvent().setValue(sortByName);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The sort section is shown only on the MODE_START tab. The rest of the popup shows on
        // every tab.
        popupBinding.constraintSort.setVisibility((currentTab == LayoutModes.MODE_START) ? View.VISIBLE : View.GONE);
        if (popupWindow != null) {
            popupWindow.showAsDropDown(binding.fileNavigation.fileMoreIcon, 0, 0, Gravity.START);
        }
        // Flags are reloaded from storage each time the popup opens, which overwrites the
        // in-memory values from a previous opening.
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        sortByType = FileSortHelper.isSortByTime();
        popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        popupBinding.ivSortTime.setSelected(sortByTime);
        popupBinding.ivSortTimeIcon.setSelected(sortByType);
        popupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
        popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
        popupBinding.ivSortName.setSelected(sortByName);
        popupBinding.ivSortNameIcon.setSelected(!sortByType);
        popupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
    }

    /**
     * Both models are scoped to the activity. This must run before initData and before any click,
     * because those dereference homeViewModel.
     */
    @Override
    public void initPresenter() {
        homeViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        storageViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
    }

    /**
     * Hides the unlock icon when the argument is true or the stored subscription value is 1. A
     * false argument therefore cannot show the icon while the stored value is 1.
     */
    public void updateSubscriptionState(boolean supported) {
        int subscriptionState = (int) PrefsUtils.getDefaultValue(getAppContext(), "subscription", 0);
        binding.fileNavigation.unlockIcon.setVisibility(supported || subscriptionState == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Decides the unlock banner in priority order. Subscribed or logged-out users never see it.
     * Free space under 1 MB (1048576 bytes) shows it at most once every 3 days. Otherwise it is
     * shown only on the MODE_FOURTH tab. For example, a max of 10485760 and a used value of
     * 10000000 leave 485760 bytes, which is under the limit, so the banner appears if the last tip
     * was 3 or more days ago.
     */
    public final void updateUpgradeState() {
        int subscriptionState = (int) PrefsUtils.getDefaultValue(getAppContext(), "subscription", 0);
        updateSubscriptionState(subscriptionState == 1);
        // Both values default to 0 when unset. That gives 0 free space, which falls into the
        // low-space branch for a logged-in user who is not subscribed.
        long used = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "used_stroge", 0L);
        long userStorage = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "max_storage", 0L);
        if (subscriptionState == 1 || !UserSession.getInstance().isLoggedIn()) {
            binding.unlockLayout.setVisibility(View.GONE);
        } else if (userStorage - used < 1048576L) {
            // 剩余空间不足1MB时，间隔一段时间后再次提示
            long lastTipTime = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "last_show_unlock_space_tip", 0L);
            // The timestamp is saved when the banner is shown. A call within 3 days neither shows
            // nor hides the banner, so it keeps its current visibility.
            if (System.currentTimeMillis() - lastTipTime >= TimeUtils.daysToMillis(3)) {
                PrefsUtils.putDefaultValue(AppController.getApplication(), "last_show_unlock_space_tip", System.currentTimeMillis());
                binding.unlockLayout.setVisibility(View.VISIBLE);
            }
        } else if (LayoutModes.MODE_FOURTH == currentTab) {
            binding.unlockLayout.setVisibility(View.VISIBLE);
        } else {
            binding.unlockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks local free space once per fragment creation and only shows a toast; nothing else uses
     * the result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FileUtils.hasEnoughSpace()) {
            showToastMessage(getString(R.string.tip_local_space_not_enougn));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToParent set to false, the fragment manager adds the returned root to the
        // container itself.
        binding = FileCenterBinding2.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupViewPager reads the list that setupFragments fills.
        bindClickListeners();
        setupFragments();
        setupViewPager();
    }

    /**
     * Called from the tab listener with the new position. It clears any selection, reports the
     * change, stores currentTab, then redraws the navigation bar and the banner text for the new
     * tab. reportNavigation must run before currentTab is overwritten, because it needs the old
     * value.
     */
    public final void selectTab(int newTab) {
        // This is the same call that cancel, back and configuration changes use to leave selection
        // mode.
        homeViewModel.cardState.postSelection(0, -1, 0);
        AnalyticsReporter.onScreenSizeChange(currentTab, newTab);
        if (newTab == LayoutModes.MODE_START) {
            // 统计文档tab点击次数
            Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
        }
        reportNavigation(currentTab, newTab);
        currentTab = newTab;
        // On MODE_FIRST the clear-all text replaces search. The more icon becomes INVISIBLE rather
        // than GONE, so its space in the bar is kept.
        binding.fileNavigation.clearAllText.setVisibility(currentTab == LayoutModes.MODE_FIRST ? View.VISIBLE : View.GONE);
        binding.fileNavigation.fileSearchIcon.setVisibility(currentTab == LayoutModes.MODE_FIRST ? View.GONE : View.VISIBLE);
        binding.fileNavigation.fileMoreIcon.setVisibility(currentTab == LayoutModes.MODE_FIRST ? View.INVISIBLE : View.VISIBLE);
        // Only the MODE_START tab shows folder navigation. A null current folder here gives the
        // default title and no back icon.
        if (currentTab == LayoutModes.MODE_START) {
            MapFile fileBean = homeViewModel.dataCache.getCurrentFolder();
            binding.fileNavigation.fileBackIcon.setVisibility(fileBean != null && !TextUtils.isEmpty(toDisplayPath(fileBean.getFileCloudPath())) ? View.VISIBLE : View.GONE);
            if (fileBean != null) {
                binding.fileNavigation.cloudTitleText.setText(fileBean.fileDisplayName);
            } else {
                binding.fileNavigation.cloudTitleText.setText(getString(R.string.tip_mine_file));
            }
        } else {
            binding.fileNavigation.fileBackIcon.setVisibility(View.GONE);
            binding.fileNavigation.cloudTitleText.setText(getString(R.string.tip_mine_file));
        }
        // The banner text depends on the tab: MODE_FOURTH gets the recycle-bin text and other tabs
        // get the low-space text. updateUpgradeState then decides whether the banner is visible.
        String titleText = AppController.getLocalizedString(newTab == LayoutModes.MODE_FOURTH ? R.string.tip_day_count_recycle_bin : R.string.tip_space_not_enough);
        String descText = AppController.getLocalizedString(newTab == LayoutModes.MODE_FOURTH ? R.string.tip_day_count_recycle_bin_desc : R.string.tip_space_not_enough_desc);
        binding.unlockContentText.setText(titleText);
        binding.unlockDescText.setText(descText);
        updateUpgradeState();
    }

    /**
     * Registers a back handler with the host only when the host implements BackPressHost, using
     * this fragment as its owner.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return onBackPressed();
                }
            });
        }
    }

    /**
     * Consumes back only while the select bar is visible, by clearing the selection. Otherwise it
     * returns false so the host handles back.
     */
    public final boolean onBackPressed() {
        if (binding.selectNavigation.selectContainer.getVisibility() == View.VISIBLE) {
            homeViewModel.cardState.postSelection(0, -1, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single dispatcher for the views bound in bindClickListeners, matched by view id. Each branch
     * ends at the shared trackViewOnClick call, except the search branch when permission is
     * missing: it returns early and so makes the call itself.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.fileNavigation.unlockIcon.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【首页】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(getContext(), "",
                    "App-【首页】点击右上角的皇冠图标", "");
        } else if (v.getId() == binding.fileNavigation.checkInLayout.getId()) {
            //文件签到
            Analytics.trackEvent("gift_center", "gift_center_task", "文件签到");
            Intent intent = new Intent(getContext(), TaskActivity.class);
            // The task screen receives checkIn set to 1 as an extra.
            intent.putExtra("checkIn", 1);
            startActivity(intent);
        } else if (v.getId() == binding.fileNavigation.fileBackIcon.getId()) {
            // The back icon goes through the activity's back handling rather than navigating to a
            // folder directly.
            requireActivity().onBackPressed();
        } else if (v.getId() == binding.fileNavigation.fileMoreIcon.getId()) {
            showSortPopup();
        } else if (v.getId() == binding.selectNavigation.cancelSelect.getId()) {
            homeViewModel.cardState.postSelection(0, -1, 0);
        } else if (v.getId() == binding.selectNavigation.selectAllToggle.getId()) {
            // Select-all sends the inverse of the toggle's selected state together with the
            // pager's current page. A selected toggle therefore sends false.
            homeViewModel.cardState.postMode(!binding.selectNavigation.selectAllToggle.isSelected(), binding.viewPager.getCurrentItem(), 0);
        } else if (v.getId() == binding.fileNavigation.clearAllText.getId()) {
            homeViewModel.cardState.postVisible();
        } else if (v.getId() == binding.fileNavigation.fileSearchIcon.getId()) {
            //文档搜索
            if (!EDPermissionChecker.hasPermission(requireContext(), EDPermissionChecker.getNoPermission())) {
                // Without the permission, the request starts and the click is tracked here,
                // because returning skips the tracking call at the end.
                permissionChecker.checkPermission(requireContext(), EDPermissionChecker.getNoPermission());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // searchFrom copies currentTab when it is 1 to 4 and stays 0 otherwise, including -1
            // before any tab is chosen.
            int searchFrom = 0;
            if (currentTab == 1) {
                searchFrom = 1;
            } else if (currentTab == 2) {
                searchFrom = 2;
            } else if (currentTab == 3) {
                searchFrom = 3;
            } else if (currentTab == 4) {
                searchFrom = 4;
            }
            SearchFileActivity.start(getContext(), searchFrom, 0);
        } else if (v.getId() == binding.createDocImage.getId()) {
            homeViewModel.showCreate();
        } else if (v.getId() == binding.unlockLayout.getId()) {
            String sensorsStr = "App-【云空间】空间不足提醒";
            // The MODE_FOURTH tab uses its own tracking label, in line with the banner text set in
            // selectTab.
            if (currentTab == LayoutModes.MODE_FOURTH) {
                sensorsStr = "App-【回收站】点击开通VIP";
            }
            AnalyticsReporter.sendBuyNowExpose(sensorsStr);
            popupHelper.startFeatureLimitActivity(getContext(), "",
                    sensorsStr, "");
        } else if (v.getId() == binding.closeOpenVipImage.getId()) {
            binding.unlockLayout.setVisibility(View.GONE);
        } else if (v.getId() == binding.notifyCloseImage.getId()) {
            binding.notifyOpenLayout.setVisibility(View.GONE);
            // 重置偏移位置
            homeViewModel.adjustOffset(-(int) AppController.getDimensionPx(R.dimen.width_size_default_80));
            notifyOffsetApplied = false;
            // The tab position is refreshed after the offset change, just as onResume does after
            // adding it.
            homeViewModel.updateTabPosition(0);
            NotifyDialog.setFileNotifyState(getContext(), true);
        } else if (v.getId() == binding.notifyToOpenText.getId()) {
            EDPermissionChecker.openAppSettings(getContext());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Any configuration change clears the selection through the same call that cancel uses.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕发生改变 取消所有选中
        homeViewModel.cardState.postSelection(0, -1, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With notification permission granted the banner is hidden. Otherwise it is shown only
        // when NotifyDialog reports file notifications as disabled, and the offset is added at
        // most once per open or close cycle.
        if (EDPermissionChecker.checkNotificationPermission(getContext())) {
            binding.notifyOpenLayout.setVisibility(View.GONE);
        } else {
            if (NotifyDialog.isFileNotifyDisabled(getContext())) {
                binding.notifyOpenLayout.setVisibility(View.VISIBLE);
                if (!notifyOffsetApplied) {
                    homeViewModel.adjustOffset((int) AppController.getDimensionPx(R.dimen.width_size_default_80));
                    notifyOffsetApplied = true;
                }
                homeViewModel.updateTabPosition(0);
            }
        }
    }

    /**
     * Permission results are not acted on. After granting, the user must tap search again, because
     * the search branch returned right after starting the request.
     */
    @Override
    public void onPermissionsResult(String permission, boolean result, List<String> successIndexList, List<String> failureIndexList) {

    }

    /**
     * Only defers to the superclass; no pause-time work is done here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
