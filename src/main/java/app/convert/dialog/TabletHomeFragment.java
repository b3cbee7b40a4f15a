/*
 * Builds the tablet file-center screen: a tab bar over a view pager of file, recent, optional
 * collect, share and recycle-bin fragments, a top bar with search, sort, back and upgrade
 * controls, and a bottom sheet that hosts a file-operation fragment during multi-selection.
 * onCreateView inflates the binding, then wires clicks, tabs, the bottom sheet and the width-based
 * layout in that order, and it relies on initPresenter having already fetched the activity-scoped
 * view models. LiveData in the shared ActivityViewModel drives the selection bar, the titles and
 * the banners, while clicks and tab changes post back into that model. The static currentTab is
 * read by the observers, the sort popup and the layout code to decide which controls apply to the
 * visible tab.
 */
package app.convert.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.ui.binding.PopupFileSortBinding;
import app.ui.binding.TabletFileCenterBinding;
import app.cloud.file.FileListViewModel;
import app.cloud.file.FileSortHelper;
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
import app.home.tabs.MainLaunchConfig;
import app.mine.profile.HomeViewModel;
import app.notify2.NotifyDialog;
import app.ui.decor.PopupHelper;
import app.analytics.Analytics;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabletHomeFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    /**
     * Set in onCreateView; every other method touches views through it, so none of them may run
     * before the view is created.
     */
    public TabletFileCenterBinding binding;
    /**
     * String resource ids in tab order; initFragments adds fragments in the same order, so index i
     * of this array titles fragments.get(i).
     */
    public int[] tabTitles;
    /**
     * Pager pages, rebuilt by initFragments; setupTabs uses its size as the offscreen page limit
     * so every tab stays alive.
     */
    public ArrayList<Fragment> fragments;
    public ActivityViewModel fileViewModel;
    public HomeViewModel mineViewModel;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    /**
     * Created in onCreateView and attached under the tag "tabletFileOpeFragment" the first time a
     * selection becomes active.
     */
    public CloudFileFragment fileOperationFragment;
    /**
     * Supplies the current view mode that is passed along with every selection or select-all post.
     */
    public FileListViewModel locationViewModel;

    /**
     * Static, so the last chosen tab outlives this fragment instance and is restored by setupTabs;
     * -1 means no tab has been chosen yet, which also stops trackTabNavigation from logging the
     * first selection.
     */
    public static int currentTab = -1;

    /**
     * With the DeviceState flag set there are four tabs and no collect tab; otherwise five. The
     * title order must match the fragment order built in initFragments.
     */
    public TabletHomeFragment() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            tabTitles = new int[]{R.string.file, R.string.tip_title_recent,
                    R.string.share, R.string.recycle_bin};
        } else {
            tabTitles = new int[]{R.string.file, R.string.tip_title_recent,
                    R.string.tip_title_collect, R.string.share, R.string.recycle_bin};
        }
    }

    /**
     * 初始化 Fragment.
     */
    public void initFragments() {
        // Reuses the list when this runs again, so the pager never receives stale fragments from
        // an earlier call.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        // Looks in the activity's fragment manager, not the child one, because the pager fragments
        // of an earlier instance can be restored there; they are collected here so they can be
        // removed before fresh ones are made.
        List<Fragment> fragmentList = requireActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        CloudFileListFragment tabletFileListFragment = null;
        RecentFragment recentFragment = null;
        CollectFragment collectFragment = null;
        ShareFragment shareFragment = null;
        RecycleBinFragment recycleBinFragment = null;
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof CloudFileListFragment) {
                CloudFileListFragment cloudFileListFragment = (CloudFileListFragment) fragment;
                // Other CloudFileListFragment instances may exist in the same manager; only the
                // one titled "tablet_file_list" belongs to this screen and is removed.
                if ("tablet_file_list".equals(cloudFileListFragment.getTitle())) {
                    tabletFileListFragment = (CloudFileListFragment) fragment;
                }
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

        if (tabletFileListFragment != null) {
            ft.remove(tabletFileListFragment);
        }
        if (recentFragment != null) {
            ft.remove(recentFragment);
        }
        if (collectFragment != null) {
            ft.remove(collectFragment);
        }
        if (shareFragment != null) {
            ft.remove(shareFragment);
        }
        if (recycleBinFragment != null) {
            ft.remove(recycleBinFragment);
        }
        // Commits while allowing state loss, so the removal does not throw if it runs after the
        // activity state has been saved.
        ft.commitAllowingStateLoss();

        CloudFileListFragment cloudFileListFragment = new CloudFileListFragment();
        // The tab type passed in is 1 when the DeviceState flag is set and 0 otherwise, the same
        // split that decides whether a collect tab exists.
        cloudFileListFragment.setTabType(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        // The title set here is what the lookups in this method and in setUserVisible search for,
        // so both strings must stay the same.
        cloudFileListFragment.setTitle("tablet_file_list");
        fragments.add(cloudFileListFragment);
        fragments.add(new RecentFragment());
        // Skipping the collect fragment here keeps the list at four entries, matching the four
        // titles chosen in the constructor.
        if (!DeviceState.getInstance().isMindMasterGFlag()) {
            fragments.add(new CollectFragment());
        }
        fragments.add(new ShareFragment());
        fragments.add(new RecycleBinFragment());
    }

    /**
     * Sizes and configures the sheet that holds the file-operation panel and keeps the view
     * model's tab position in step with its state. It calls fileViewModel, so initPresenter must
     * have run first.
     */
    public final void initBottomSheet() {
        binding.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (lp != null) {
            lp.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            // Width is the screen width minus the 96 dimen, so the sheet leaves that margin
            // instead of spanning the whole screen.
            lp.width = (int) (ScreenUtils.getScreenWidth(requireContext()) - getResources().getDimension(R.dimen.width_size_default_96));
        }
        bottomSheetBehavior = BottomSheetBehavior.from(binding.constraintFileOpe);
        // Dragging is off, so only code opens or hides the sheet, as driven by the selection
        // observer in initData.
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.width_size_default_150));
        // Starts hidden, and the tab position is reset to 0 to match, since the hidden state
        // callback does not fire for this initial set.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        fileViewModel.updateTabPosition(0);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When expanded, the sheet's measured height is published so other views can
                // offset by it; when hidden, the offset returns to 0. Intermediate states change
                // nothing.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    int height = binding.constraintFileOpe.getHeight();
                    fileViewModel.updateTabPosition(height);
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fileViewModel.updateTabPosition(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public final void bindClicks() {
        // Top padding equal to the status bar height keeps the top bar below the system status
        // bar.
        binding.getRoot().setPadding(0, ScreenUtils.getStatusBarHeight(getContext()), 0,0);
        binding.ivUnlock.setOnClickListener(this);
        binding.ivFileBack.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);
        binding.ivSort2.setOnClickListener(this);
        binding.tvFileClearAll.setOnClickListener(this);
        binding.ivCancelSelect.setOnClickListener(this);
        binding.tvAllSelect.setOnClickListener(this);
        binding.constraintToUnlock.setOnClickListener(this);
        binding.ivCloseOpenVip.setOnClickListener(this);
        binding.ivCreateDoc.setOnClickListener(this);
        binding.constraintSearch.setOnClickListener(this);
        binding.ivSearch2.setOnClickListener(this);
        // The stored "subscription" value counts as subscribed only when it equals 1.
        int isSubscription = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        updateCrownVisibility(isSubscription == 1);
        
        binding.ivNotifyClose.setOnClickListener(this);
        binding.tvNotifyToOpen.setOnClickListener(this);
    }

    public final void setupTabs() {
        // Keeping every page offscreen keeps each tab fragment alive while the user switches tabs.
        binding.viewpagerFile.setOffscreenPageLimit(fragments.size());
        String[] titles = new String[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            // Titles are resolved now, so the tab labels follow the language current when the tabs
            // are set up.
            titles[i] = AppController.getLocalizedString(tabTitles[i]);
        }

        binding.tabFileCenter.setViewPager(binding.viewpagerFile, titles, requireActivity(), fragments);
        // Restores the last chosen tab if one exists; otherwise it opens on MODE_START.
        binding.tabFileCenter.setCurrentTab(currentTab > -1 ? currentTab : LayoutModes.MODE_START, false);
        
        binding.tabFileCenter.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }
    
    /**
     * Logs one navigation event naming the tab switched to. It returns early when oldTab is
     * negative, so the first selection after start-up, with currentTab still -1, is not logged.
     * Tab values with no matching branch log nothing.
     */
    public final void trackTabNavigation(int oldTab, int newTab) {
        if (oldTab < 0) return;
        if (newTab == LayoutModes.MODE_START) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Personal_Cloud");
        } else if (newTab == LayoutModes.MODE_FIRST) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Recent");
        } else if (newTab == LayoutModes.MODE_SECOND) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Collect");
        } else if (newTab == LayoutModes.MODE_THIRD) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Share");
        } else if (newTab == LayoutModes.MODE_FOURTH) {
            Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "Recycle");
        }
    }

    /**
     * Splits on "/", drops the first two segments and joins the rest with the separator, removing
     * the trailing one unless the input ends with it. "/root/a/b" splits to ["", "root", "a", "b"]
     * and gives "a/b". "/root/a/" gives "a/". "/root" gives an empty string, which the callers
     * treat as top level and use to hide the back button. Null or empty input also returns an
     * empty string.
     */
    public final String trimPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        StringBuilder sb = new StringBuilder();
        String[] paths = path.split("[/]");
        // Starting at index 2 skips the empty segment before the leading slash and the first path
        // element.
        for (int i = 2; i < paths.length; i++) {
            sb.append(paths[i]);
            sb.append(File.separator);
            if (i == paths.length - 1) {
                // Only the final segment decides whether the appended separator stays, so a path
                // ending in a separator keeps it in the result.
                if (path.lastIndexOf(File.separator) != path.length() - 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The sort popup's binding and window are built once in showSortPopup and then reused;
     * sortPopupShowing is cleared by the dismiss listener.
     */
    public PopupFileSortBinding sortPopupBinding;
    public boolean sortPopupShowing;
    public PopupHelper sortPopupWindow;
    /**
     * sortByType true means sorting by time; sortByName and sortByTime hold the chosen direction
     * for each key. All three are reloaded from preferences every time the popup opens.
     */
    public boolean sortByName;
    public boolean sortByTime;
    public boolean sortByType;

    public final void showSortPopup() {
        // Opening the sort menu first clears any active multi-selection, which also hides the
        // bottom sheet through the selection observer.
        fileViewModel.cardState.postSelection(0, -1, locationViewModel.getViewMode());
        if (sortPopupWindow != null && sortPopupShowing) {
            sortPopupWindow.dismissPopup();
        }
        sortPopupShowing = true;
        // The first call inflates the content and builds the window with its click handlers; later
        // calls skip this block and only refresh the state below.
        if (sortPopupBinding == null) {
            sortPopupBinding = PopupFileSortBinding.inflate(LayoutInflater.from(getContext()));
            PopupHelper.Builder builder = new PopupHelper.Builder(getContext());
            builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setContentView(sortPopupBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortPopupShowing = false;
                }
            });
            sortPopupWindow = builder.build();

            sortPopupBinding.viewSortTime.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    sortPopupBinding.popupSortName.setTextColor(getColorById(R.color.fill_color_default));
                    sortPopupBinding.popupSortName.setTextColor(getColorById(R.color.text_color_default));
                    sortPopupBinding.popupSortName.setCompoundDrawables(null, null, null, null);

                    // Tapping time while sorting by name switches to time and sets the time
                    // direction to true. Tapping it again only flips the direction, so true
                    // becomes false and the indicator shows the new direction.
                    if (!sortByType) {
                        sortByType = true;
                        sortByTime = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", Boolean.TRUE);
                    } else {
                        sortByTime = !sortByTime;
                    }
                    // The direction is saved on every tap, so it is restored the next time the
                    // popup opens.
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_time", sortByTime);

                    // The time indicator shows only in time mode and the name indicator only in
                    // name mode; the active label takes the fill color and the other takes the
                    // default text color.
                    sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sortPopupBinding.ivSortTime.setSelected(sortByTime);
                    sortPopupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    sortPopupBinding.ivSortName.setSelected(sortByName);
                    sortPopupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The new time direction is posted through the refresh event so the lists can
                    // re-sort.
                    fileViewModel.cardState.getRefreshEvent().setValue(sortByTime);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            sortPopupBinding.viewSortName.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    sortPopupBinding.popupSortName.setTextColor(getColorById(R.color.fill_color_default));
                    sortPopupBinding.popupSortName.setTextColor(getColorById(R.color.text_color_default));
                    sortPopupBinding.popupSortName.setCompoundDrawables(null, null, null, null);

                    // Mirrors the time handler: switching from time to name sets the name
                    // direction to true, and a repeat tap flips it.
                    if (sortByType) {
                        sortByType = false;
                        sortByName = true;
                        PrefsUtils.putDefaultValue(getContext(), "file_sort_type", Boolean.FALSE);
                    } else {
                        sortByName = !sortByName;
                    }
                    PrefsUtils.putDefaultValue(getContext(), "file_sort_by_name", sortByName);

                    sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                    sortPopupBinding.ivSortTime.setSelected(sortByTime);
                    sortPopupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
                    sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                    sortPopupBinding.ivSortName.setSelected(sortByName);
                    sortPopupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
                    // The name direction is posted through the loading event instead of the
                    // refresh event the time handler uses.
                    fileViewModel.cardState.getLoadingEvent().setValue(sortByName);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The sort section shows only on the MODE_START tab; on other tabs the popup is anchored
        // but that section is gone.
        sortPopupBinding.constraintSort.setVisibility(currentTab == LayoutModes.MODE_START ? View.VISIBLE : View.GONE);
        if (sortPopupWindow != null) {
            // Anchors to the compact sort icon when it is visible and otherwise to the wide-layout
            // icon, since updateLayoutForWidth shows only one of the two.
            sortPopupWindow.showAsDropDown(binding.ivSort2.getVisibility() == View.VISIBLE ? binding.ivSort2 : binding.ivMore, 0, 0, Gravity.START);
        }
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        // The mode flag comes from FileSortHelper.isSortByTime, so true means time sort, matching
        // the click handlers.
        sortByType = FileSortHelper.isSortByTime();
        sortPopupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        sortPopupBinding.ivSortTime.setSelected(sortByTime);
        sortPopupBinding.popupSortTime.setTextColor(getColorById(sortByType ? R.color.fill_color_default : R.color.text_color_default));
        sortPopupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
        sortPopupBinding.ivSortName.setSelected(sortByName);
        sortPopupBinding.popupSortName.setTextColor(getColorById(sortByType ? R.color.text_color_default : R.color.fill_color_default));
    }

    /**
     * The upgrade crown hides if either the live value passed in or the stored "subscription" flag
     * says subscribed.
     */
    public void updateCrownVisibility(boolean currentSubscription) {
        int presubscription = (int) PrefsUtils.getDefaultValue(getContext(), "subscription", 0);
        binding.ivUnlock.setVisibility((currentSubscription || presubscription == 1) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initData() {
        // Switches the top bar to the selection bar while a selection is active, and opens the
        // bottom sheet with the file-operation fragment.
        fileViewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectionState) {
                binding.constraintFileTop.setVisibility(selectionState.isActive() ? View.GONE : View.VISIBLE);
                binding.constraintSelect.setVisibility(selectionState.isActive() ? View.VISIBLE : View.GONE);
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    // With the DeviceState flag, tab 2 is the share tab of the four-tab layout and
                    // select-all is hidden there; without it, the check uses MODE_THIRD.
                    binding.tvAllSelect.setVisibility(currentTab != 2 ? View.VISIBLE : View.GONE);

                } else {
                    binding.tvAllSelect.setVisibility(currentTab != LayoutModes.MODE_THIRD ? View.VISIBLE : View.GONE);
                }
                if (selectionState.isActive()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    Fragment existingOpeFragment = getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment");
                    // The fragment is added under its tag only once; after that the existing
                    // instance is found by tag and shown, so a second copy is never added.
                    if (existingOpeFragment == null) {
                        ft.add(binding.frameFileOpe.getId(), fileOperationFragment, "tabletFileOpeFragment");
                    } else {
                        fileOperationFragment = (CloudFileFragment) existingOpeFragment;
                        ft.show(fileOperationFragment);
                    }
                    // commitNow attaches the fragment synchronously, so it is in place before the
                    // sheet expands on the next line.
                    ft.commitNow();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // Resets the offset directly as well, in addition to the hidden-state
                    // callback.
                    fileViewModel.updateTabPosition(0);
                }
            }
        });

        // Keeps the back button and title in step with folder navigation; the back button shows
        // only when the current folder's path still has segments after trimPath.
        fileViewModel.dataCache.getInFolder().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFolder) {
                MapFile fileInfo = fileViewModel.dataCache.getCurrentFolder();
                binding.ivFileBack.setVisibility(isFolder && !TextUtils.isEmpty(
                        trimPath(fileInfo.getFileCloudPath())) ? View.VISIBLE : View.GONE);
                if (isFolder) {
                    binding.tvCloudTitle.setText(fileInfo.fileDisplayName);
                } else {
                    binding.tvCloudTitle.setText(AppController.getLocalizedString(R.string.tip_mine_file));
                }
            }
        });

        fileViewModel.cardState.getFileListEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState state) {
                // Each kind reports a different list: 0 uses cloudFiles, 1 localFiles, 2
                // selectedFiles, and 3 a single folder. In kinds 0 to 2, select-all turns into
                // cancel when the list size equals state.flags, for example 5 selected of 5. Kind
                // 3 shows 1 when a folder is set and 0 when it is null.
                switch (state.kind) {
                    case 3:
                        binding.tvSelectNum.setText(AppController.getLocalizedString(
                                R.string.tip_had_select_file, state.folder == null ? 0 : 1));
                        break;
                    case 0:
                        // For kinds 0 and 2, the count string is chosen by whether the first entry
                        // is a folder; an empty list takes the else branch with a count of 0.
                        if (state.cloudFiles.size() > 0 && state.cloudFiles.get(0).isFolder()) {
                            binding.tvSelectNum.setText(AppController.getLocalizedString(
                                    R.string.tip_had_select_file, state.cloudFiles.size()));
                        } else {
                            binding.tvSelectNum.setText(AppController.getLocalizedString(
                                    R.string.tip_had_select_folder, state.cloudFiles.size()));
                        }
                        binding.tvAllSelect.setText(AppController.getLocalizedString(state.cloudFiles.size() == state.flags
                                ? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.tvAllSelect.setSelected(state.cloudFiles.size() == state.flags);

                        break;
                    case 1:
                        binding.tvAllSelect.setText(AppController.getLocalizedString(state.localFiles.size() == state.flags
                                ? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file,
                                state.localFiles.size()));
                        binding.tvAllSelect.setSelected(state.localFiles.size() == state.flags);
                        break;
                    case 2:
                        if (state.selectedFiles.size() > 0 && state.selectedFiles.get(0).isFolder()) {
                            binding.tvSelectNum.setText(AppController.getLocalizedString(
                                    R.string.tip_had_select_file, state.selectedFiles.size()));
                        } else {
                            binding.tvSelectNum.setText(AppController.getLocalizedString(
                                    R.string.tip_had_select_folder, state.selectedFiles.size()));
                        }
                        binding.tvAllSelect.setText(AppController.getLocalizedString(state.selectedFiles.size() == state.flags
                                ? R.string.tip_select_all_cancel : R.string.all_select));
                        binding.tvAllSelect.setSelected(state.selectedFiles.size() == state.flags);
                        break;
                }
            }
        });

        fileViewModel.getBannerVisible().observe(getViewLifecycleOwner(), presubScribe -> {
            updateCrownVisibility(presubScribe);
            
            long freeSpace = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "used_stroge", 0L);
            long maxSpace = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "max_storage", 0L);
            // The space tip shows only for a logged-in user without a subscription whose
            // "max_storage" minus "used_stroge" is under 1048576 (1024 × 1024). For example
            // 10,000,000 minus 9,500,000 leaves 500,000, so the tip is eligible.
            if (presubScribe || !UserSession.getInstance().isLoggedIn()) {
                binding.constraintToUnlock.setVisibility(View.GONE);
            } else if (maxSpace - freeSpace < 1048576) { 
                long lastShowUnlockSpaceTipTime = 0;
                long currentTime = System.currentTimeMillis();
                // With no stored timestamp the default 0 makes the gap the whole current time, so
                // the first eligible check always shows the tip.
                lastShowUnlockSpaceTipTime = (long) PrefsUtils.getDefaultValue(AppController.getApplication(), "last_show_unlock_space_tip", lastShowUnlockSpaceTipTime);
                long gap = currentTime - lastShowUnlockSpaceTipTime;
                    // The tip appears at most once per TimeUtils.daysToMillis(3) interval, and the
                    // timestamp is written only when it is shown. Inside the interval, visibility
                    // is left as it was.
                    if (gap >= TimeUtils.daysToMillis(3)) {
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "last_show_unlock_space_tip", System.currentTimeMillis());
                        binding.constraintToUnlock.setVisibility(View.VISIBLE);
                    }
            } else {
                binding.constraintToUnlock.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Order matters: the selection is cleared and the navigation is tracked using the old
     * currentTab before it is overwritten, and only then are the top-bar controls refreshed for
     * the new tab.
     */
    public final void selectTab(int i) {
        FileOpeViewModel state = fileViewModel.cardState;
        state.postSelection(0, -1, locationViewModel.getViewMode());
        AnalyticsReporter.onScreenSizeChange(currentTab, i);
        if (i == LayoutModes.MODE_START) {
            Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
        }
        trackTabNavigation(currentTab, i);
        currentTab = i;
        binding.tvFileClearAll.setVisibility(i == LayoutModes.MODE_FIRST ? View.VISIBLE : View.GONE);
        // updateLayoutForWidth, called next, sets constraintSearch's visibility again from the
        // width, so its result is the one that holds.
        binding.constraintSearch.setVisibility(currentTab == LayoutModes.MODE_FIRST ? View.GONE : View.VISIBLE);
        updateLayoutForWidth(getResources().getConfiguration().screenWidthDp);

        if (i == LayoutModes.MODE_START) {
            // On the files tab the title and back button come from the cached current folder,
            // which may be null before any folder has loaded; then the default title shows and the
            // back button is hidden.
            MapFile fileInfo = fileViewModel.dataCache.getCurrentFolder();
            binding.ivFileBack.setVisibility(fileInfo != null && !TextUtils.isEmpty(
                    trimPath(fileInfo.getFileCloudPath())) ? View.VISIBLE : View.GONE);
            if (fileInfo != null) {
                binding.tvCloudTitle.setText(fileInfo.fileDisplayName);
            } else {
                binding.tvCloudTitle.setText(AppController.getLocalizedString(R.string.tip_mine_file));
            }
        } else {
            binding.ivFileBack.setVisibility(View.GONE);
            binding.tvCloudTitle.setText(AppController.getLocalizedString(R.string.tip_mine_file));
        }
    }

    @Override
    public void initPresenter() {
        // Scoping to the activity gives this fragment the same view model instances as the other
        // fragments of that activity, which is how the selection and folder LiveData reach here.
        fileViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        mineViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        locationViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
    }

    /**
     * Lays out the top bar and bottom sheet for a width in dp. At 500 dp or less the compact sort
     * icon replaces the wide sort and search controls. The compact icon and the wide one show only
     * on the tab equal to MainLaunchConfig.launchMode, and the 52 dp crown allowance is counted
     * only there.
     */
    public final void updateLayoutForWidth(int widthDp) {

        binding.tvFileClearAll.setVisibility(currentTab == LayoutModes.MODE_FIRST ? View.VISIBLE : View.GONE);

        boolean isCompact = widthDp <= 500;

        binding.ivMore.setVisibility(!isCompact && currentTab == MainLaunchConfig.launchMode ? View.VISIBLE : View.GONE);
        binding.ivSort2.setVisibility(isCompact && currentTab == MainLaunchConfig.launchMode ? View.VISIBLE : View.GONE);

        binding.constraintSearch.setVisibility(!isCompact && currentTab != LayoutModes.MODE_FIRST ? View.VISIBLE : View.GONE);
        binding.ivSearch2.setVisibility(View.GONE);

        int unlockButtonWidth = currentTab == MainLaunchConfig.launchMode ? 52 : 0;
        float density = DensityUtils.getDensity(requireContext());
        int minWidth = 200;
        // search box width in dp, capped by the space left in the top bar
        int searchWidth = Math.min(minWidth, widthDp - 96 - 320 - unlockButtonWidth);
        // Worked values: 800 dp on the launch-mode tab gives 800 - 96 - 320 - 52 = 332, capped to
        // 200. At 520 dp on another tab the result is 104 and the label shows. At 480 dp on the
        // launch-mode tab the result is 12, under 80, so the box shrinks to 40 and the label is
        // hidden.
        if (searchWidth < 80) {
            searchWidth = 40;
            binding.tvSearch.setVisibility(View.GONE);
        } else {
            binding.tvSearch.setVisibility(View.VISIBLE);
        }
        ConstraintLayout.LayoutParams searchLayoutParams = (ConstraintLayout.LayoutParams) binding.constraintSearch.getLayoutParams();
        if (searchLayoutParams != null) {
            // The dp width is converted to pixels with the display density, for example 200 dp at
            // density 2 becomes 400 px.
            searchLayoutParams.width = (int) (searchWidth * density);
        }
        binding.constraintSearch.setLayoutParams(searchLayoutParams);
        // The sheet spans the full width in pixels, minus the 96 dimen when the DeviceState tablet
        // flag is set.
        int bottomSheetWidth = (int) (widthDp * density) - (DeviceState.getInstance().isTabletFlag() ? (int) getResources().getDimension(R.dimen.width_size_default_96) : 0);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (lp != null) {
            lp.height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            lp.width = bottomSheetWidth;
        }
        binding.coordinatorFileOpe.setLayoutParams(lp);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Object activity = context;
        // The back handler is registered only when the host activity implements BackPressHost;
        // otherwise back presses never reach onBackPressed.
        if (activity instanceof BackPressHost) {
            ((BackPressHost) activity).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return onBackPressed();
                }
            });
        }
    }

    /**
     * Returns true, consuming the press, only while the selection bar is visible; it then clears
     * the selection. Otherwise it returns false so the press passes on.
     */
    public final boolean onBackPressed() {
        if (binding.constraintSelect.getVisibility() == View.VISIBLE) {
            fileViewModel.cardState.postSelection(0, -1, locationViewModel.getViewMode());
            return true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == binding.ivUnlock.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【首页】点击右上角的皇冠图标");
            popupHelper.startFeatureLimitActivity(getContext(), "", "App-【首页】点击右上角的皇冠图标", "");
        } else if (view.getId() == binding.ivFileBack.getId()) {
            requireActivity().onBackPressed();
        } else if (view.getId() == binding.ivMore.getId() || view.getId() == binding.ivSort2.getId()) {
            showSortPopup();
        } else if (view.getId() == binding.ivCancelSelect.getId()) {
            fileViewModel.cardState.postSelection(0, -1, locationViewModel.getViewMode());
        } else if (view.getId() == binding.tvAllSelect.getId()) {
            fileViewModel.cardState.postMode(!binding.tvAllSelect.isSelected(), binding.viewpagerFile.getCurrentItem(), locationViewModel.getViewMode());
        } else if (view.getId() == binding.tvFileClearAll.getId()) {
            fileViewModel.cardState.postVisible();
        } else if (view.getId() == binding.constraintSearch.getId() || view.getId() == binding.ivSearch2.getId()) {
            // Without the permission, search asks for it and returns early, still recording the
            // click, and does not open the search screen.
            if (!EDPermissionChecker.hasPermission(requireContext(), EDPermissionChecker.getNoPermission())) {
                permissionChecker.checkPermission(requireContext(), EDPermissionChecker.getNoPermission());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int from = 0;
            // Maps the tab to the search source. With the DeviceState flag there is no collect
            // tab, so tabs 2 and 3 map to 3 and 4, the numbers the share and recycle tabs have in
            // the five-tab layout. Without the flag each of tabs 1 to 4 maps to its own index, and
            // any other tab gives 0.
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                switch (currentTab) {
                    case 1:
                        from = 1;
                        break;
                    case 2:
                        from = 3;
                        break;
                    case 3:
                        from = 4;
                        break;
                }
            } else {
                switch (currentTab) {
                    case 1:
                        from = 1;
                        break;
                    case 2:
                        from = 2;
                        break;
                    case 3:
                        from = 3;
                        break;
                    case 4:
                        from = 4;
                        break;
                }
            }
            SearchFileActivity.start(getContext(), from, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        } else if (view.getId() == binding.ivCreateDoc.getId()) {
            fileViewModel.showCreate();
        } else if (view.getId() == binding.constraintToUnlock.getId()) {
            AnalyticsReporter.sendBuyNowExpose("App-【云空间】空间不足提醒");
            popupHelper.startFeatureLimitActivity(getContext(), "", "App-【云空间】空间不足提醒", "");

        } else if (view.getId() == binding.ivCloseOpenVip.getId()) {
            binding.constraintToUnlock.setVisibility(View.GONE);
        } else if (view.getId() == binding.ivNotifyClose.getId()) {
            binding.constraintNotifyOpen.setVisibility(View.GONE);
            // Takes back the 80 dimen offset onResume added and clears the flag, so the next time
            // the banner appears the offset is applied once again.
            fileViewModel.adjustOffset(-(int) AppController.getDimensionPx(R.dimen.width_size_default_80));
            notifyOffsetApplied = false;
            fileViewModel.updateTabPosition(0);
            NotifyDialog.setFileNotifyState(getContext(), true);
        } else if (view.getId() == binding.tvNotifyToOpen.getId()) {
            EDPermissionChecker.openAppSettings(getContext());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the top bar and sheet for the new width, for example after a rotation or a
        // window resize.
        updateLayoutForWidth(newConfig.screenWidthDp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Warns with a toast when FileUtils reports not enough local space; creation goes on
        // either way.
        if (!FileUtils.hasEnoughSpace()) {
            showToastMessage(getString(R.string.tip_local_space_not_enougn));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = TabletFileCenterBinding.inflate(inflater, container, false);
        // The operation fragment is created before initData's selection observer can try to add it
        // under its tag.
        fileOperationFragment = CloudFileFragment.newInstance(DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        bindClicks();
        // initFragments has to run before setupTabs, which reads the fragment list and its size.
        initFragments();
        setupTabs();
        initBottomSheet();
        updateLayoutForWidth(getResources().getConfiguration().screenWidthDp);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileOperationFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (getChildFragmentManager().findFragmentByTag("tabletFileOpeFragment") != null) {
                fragmentTransaction.remove(fileOperationFragment);
            }
            // Resets the operation fragment's adapter mode whenever one was created, whether or
            // not it was ever attached.
            fileOperationFragment.resetAdapterMode();
        }
    }

    @Override
    public void onPermissionsResult(String tag, boolean z, List<String> success, List<String> fail) {
    }
    
    /**
     * True while the notify banner's 80 dimen offset is applied, so repeated resumes do not add it
     * again.
     */
    private boolean notifyOffsetApplied;

    @Override
    public void onResume() {
        super.onResume();
        // The banner shows only when notification permission is missing and the file notification
        // flag is disabled. The 80 dimen is added to the top inset once until the banner is closed.
        if (EDPermissionChecker.checkNotificationPermission(getContext())) {
            binding.constraintNotifyOpen.setVisibility(View.GONE);
        } else if (NotifyDialog.isFileNotifyDisabled(getContext())) {
            binding.constraintNotifyOpen.setVisibility(View.VISIBLE);
            if (!notifyOffsetApplied) {
                notifyOffsetApplied = true;
                fileViewModel.adjustOffset((int) AppController.getDimensionPx(R.dimen.width_size_default_80));
            }
            fileViewModel.updateTabPosition(0);
        }
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        super.setUserVisible(isVisibleToUser);
        // Each tab fragment found in the activity's fragment manager is marked visible with true,
        // whatever isVisibleToUser is; the file list is matched by its "tablet_file_list" title,
        // the other tabs by type.
        List<Fragment> fragmentList = requireActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof CloudFileListFragment) {
                CloudFileListFragment cloudFileListFragment = (CloudFileListFragment) fragment;
                if ("tablet_file_list".equals(cloudFileListFragment.getTitle())) {
                    cloudFileListFragment.setUserVisible(true);
                }
            }
            if (fragment instanceof RecentFragment) {
                ((RecentFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof CollectFragment) {
                ((CollectFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof ShareFragment) {
                ((ShareFragment) fragment).setUserVisible(true);
            }
            if (fragment instanceof RecycleBinFragment) {
                ((RecycleBinFragment) fragment).setUserVisible(true);
            }
        }
    }
}
