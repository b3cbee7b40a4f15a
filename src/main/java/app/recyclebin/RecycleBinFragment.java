/*
 * Shows the user's cloud recycle bin as a selectable list and runs restore, permanent delete and
 * in-list search over it. Lists arrive from RecycleBinRepository's LiveData in updateFileList,
 * which refills displayFiles for the adapter. Search takes a snapshot into allFiles and filters
 * displayFiles from that snapshot. Restore and delete copy the adapter's selected positions into
 * selectedFiles and start the requests. They then collect outcomes in deleteResults until the
 * count matches, after which they leave select mode and refetch. The view models are scoped to the
 * activity, so toolbar actions, search and selection reach this fragment as events on
 * ActivityViewModel.cardState.
 */
package app.recyclebin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.file.OperateFileProgressFragment;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.password.ui.UserSession;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileListViewModel;
import app.cloud.file.ImportOptions;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.home.tabs.ActivityViewModel;
import app.model.holder.EmptyPublishResult;
import app.model.holder.LockedState;
import app.model.holder.TextResult;
import app.ui.binding.RecycleBinFragmentBinding;
import app.ui.decor.DividerDecoration;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecycleBinFragment extends BaseFragment2 {
    private RecycleBinFragmentBinding binding;
    private RecycleBinViewModel recycleViewModel;
    private ActivityViewModel sharedViewModel;
    private FileListViewModel operationViewModel;

    private final String tag = this.getClass().getName();
    private CloudFileAdapter adapter;
    private List<CloudMapFileVO> displayFiles = new ArrayList<>();//当前页面显示的文件列表

    /**
     * allFiles is filled when search mode opens, as a copy of displayFiles. Every list update
     * clears it, or refills it with the new list while search is open.
     */
    private List<CloudMapFileVO> allFiles = new ArrayList<>();//搜索前全部的文件列表

    /**
     * Files taken from displayFiles when a restore or delete starts; its size is the number of
     * outcomes the batch waits for. It is cleared in place by resetSelectedFiles rather than
     * replaced.
     */
    private List<CloudMapFileVO> selectedFiles = new CopyOnWriteArrayList<>();

    /**
     * One entry per finished file operation, true for success. A batch ends when its size reaches
     * selectedFiles.size(), and false entries are counted as failures.
     */
    private List<Boolean> deleteResults = new CopyOnWriteArrayList<>();

    /**
     * Progress dialog for the current delete batch; created in deleteSelectedFiles and updated by
     * the delete-state and per-file result observers.
     */
    private OperateFileProgressFragment progressFragment;
    /**
     * Mirrors the adapter's select mode so that the selection listener announces entering it only
     * once.
     */
    private boolean selectMode;
    private boolean allSelected;
    private CloudFileAdapter.OnSelectionChangedListener fileListener;

    /**
     * Set when a restore fails with the free file-count message, so the batch ends with the unlock
     * snackbar instead of a failure count.
     */
    private boolean needUnlock;

    /**
     * Observers registered with getViewLifecycleOwner() go away with the view.
     */
    @Override
    public void initData() {
        //监听内容变化
        recycleViewModel.getRepository().getResult().observe(getViewLifecycleOwner(), new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult result) {
                // Every list the repository publishes, from any refresh or on error, replaces what
                // is shown.
                updateFileList(result);
            }
        });

        //网络状态监听
        getPresenter().networkState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A reconnect refetches the list. Losing the network empties both lists so no
                // stale entries stay selectable.
                if (aBoolean) {
                    fetchRecycleBin();
                } else {
                    // adapter is built in initView; without it there is nothing to clear or
                    // notify.
                    if (adapter == null) {
                        return;
                    }
                    allFiles.clear();
                    displayFiles.clear();

                    //更新状态
                    sharedViewModel.cardState.getPageEvent().setValue(LayoutModes.MODE_FOURTH);
                    adapter.notifyDataSetChanged();

                }

            }
        });

        //还原事件监听
        recycleViewModel.getEvents().getTextEvents().observe(getViewLifecycleOwner(), new Observer<TextResult>() {
            @Override
            public void onChanged(TextResult textResult) {
                if (textResult == null) return;
                // The failure text is compared with the localized free-limit string, and only that
                // exact message sets needUnlock.
                if (!textResult.isEnabled() && AppController.getLocalizedString(R.string.tip_free_file_over_count).equals(textResult.getText())) {
                    needUnlock = true;
                }
                UserSession.getInstance().markSyncNeeded();
                deleteResults.add(textResult.isEnabled());
                // Each restore reply adds one entry, and equality with selectedFiles.size() ends
                // the batch once. Example: with 3 files and replies true, false, true, failSize is
                // 1 and the title shows 1 followed by the failure text.
                if (deleteResults.size() == selectedFiles.size()) {
                    int failSize = 0;
                    for (int i = 0; i < deleteResults.size(); i++) {
                        if (deleteResults.get(i) != null && !deleteResults.get(i)) {
                            failSize++;
                        }
                    }

                    // Leaves select mode by posting 0 in the same place where the selection
                    // listener posts 1 on entering it.
                    sharedViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                    fetchRecycleBin();
                    hideLoadingView();
                    // The unlock snackbar takes precedence over both the failure count and the
                    // success message.
                    if (needUnlock) {
                        needUnlock = false;
                        showUnlockSnackbar();
                    } else if (failSize != 0) {
                        showTitle(failSize + AppController.getLocalizedString(R.string.tip_num_file_ope_fail));
                    } else {
                        showTitle(AppController.getLocalizedString(R.string.tip_revert_success));
                    }

                }

            }
        });

        recycleViewModel.getEvents().getLockedEvents().observe(getViewLifecycleOwner(), new Observer<LockedState>() {
            @Override
            public void onChanged(LockedState lockedState) {
                UserSession.getInstance().markSyncNeeded();
                if (lockedState == null) {
                    AppLogger.logError(tag, "event is null");
                    return;
                }
                // Locked-state and empty-publish events both feed onFileDeleted, which shares
                // deleteResults and selectedFiles with the current batch.
                onFileDeleted(lockedState.isFlagged());
            }
        });

        recycleViewModel.getEvents().getEmptyPublishEvents().observe(getViewLifecycleOwner(), new Observer<EmptyPublishResult>() {
            @Override
            public void onChanged(EmptyPublishResult emptyPublishResult) {
                UserSession.getInstance().markSyncNeeded();
                if (emptyPublishResult == null) return;
                onFileDeleted(emptyPublishResult.isEnabled());
            }
        });

        /**
         * 搜索文件
         */
        sharedViewModel.cardState.getDialogEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState fileListState) {
                // cardState is shared by several pages, so only search events tagged
                // LayoutModes.MODE_FOURTH are handled here.
                if (fileListState.messageRes != LayoutModes.MODE_FOURTH) {
                    return;
                }

                if (allFiles == null) {
                    return;
                }

                binding.stubEmptyState.setState(6);
                displayFiles.clear();
                // An empty keyword shows the whole snapshot. Otherwise the match is a
                // case-sensitive substring test on the display name, e.g. keyword "plan" keeps
                // "plan A" but not "Plan B".
                if (TextUtils.isEmpty(fileListState.tabName)) {
                    displayFiles.addAll(allFiles);
                } else {
                    for (int i = 0; i < allFiles.size(); i++) {
                        if (allFiles.get(i).getFileDisplayName().contains(fileListState.tabName)) {
                            displayFiles.add(allFiles.get(i));
                        }
                    }
                }
                // The empty-state view appears when the filter matches nothing.
                binding.stubEmptyState.setVisibility(displayFiles.size() > 0 ? View.GONE : View.VISIBLE);

                if (adapter != null) {
                    // displayFiles was changed in place, so the adapter is notified after it
                    // receives the keyword.
                    adapter.setKeyword(fileListState.tabName);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        /**
         * 取消搜索文件
         */
        sharedViewModel.cardState.getToastEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState fileListState) {
                if (fileListState.messageRes != LayoutModes.MODE_FOURTH) {
                    return;
                }

                // success means search is opening, so the current list is snapshotted and later
                // filters start from it. Closing while search was open restores the full list and
                // clears the keyword.
                if (fileListState.success) {
                    allFiles.clear();
                    allFiles.addAll(displayFiles);
                } else if (allSelected) {
                    displayFiles.clear();
                    displayFiles.addAll(allFiles);
                    adapter.setKeyword("");
                    adapter.notifyDataSetChanged();

                    binding.stubEmptyState.setState(0);
                    binding.stubEmptyState.setVisibility(displayFiles.size() > 0 ? View.GONE : View.VISIBLE);
                }
                // allSelected records whether search is open. Pull-to-refresh is off during search
                // because a refresh replaces allFiles, which search filters from.
                allSelected = fileListState.success;
                binding.swipeRefreshRecycleBin.setEnabled(!allSelected);
            }
        });

        /**
         * 监听删除和还原
         */
        sharedViewModel.cardState.getPositionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Action events are shared, so only a resumed fragment acts on them. Code 8
                // restores and code 9 deletes the selected files; any other code is ignored.
                if (!isResumed()) {
                    return;
                }
                switch (integer) {
                    case 8:
                        restoreSelected();
                        break;
                    case 9:
                        deleteSelectedFiles();
                        break;
                }
            }
        });

        /**
         * 全选
         */
        sharedViewModel.cardState.getModeLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ModeState>() {
            @Override
            public void onChanged(FileOpeViewModel.ModeState modeState) {
                if (modeState.position != LayoutModes.MODE_FOURTH) {
                    return;
                }
                // Passes isSelectMode to adapter.selectAll, but only for this page's events.
                adapter.selectAll(modeState.isSelectMode);
            }
        });

        sharedViewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectionState) {
                setSelectMode(selectionState.isActive(), selectionState.index);
            }
        });

        //tab位置监听
        sharedViewModel.getTabPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The tab position value is passed to the adapter as its footer height.
                adapter.setFooterHeight(integer);
            }
        });

        sharedViewModel.cardState.getHideEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                clearFileList();
            }
        });

        recycleViewModel.fileSorter.getResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                UserSession.getInstance().markSyncNeeded();
                // Runs when the fileSorter result arrives. It queries folder size with a null
                // path, closes the dialog, and reports either success or the selection count as
                // failed. It then leaves select mode and refetches.
                recycleViewModel.removeFromCloud(null);
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                showTitle(aBoolean ? AppController.getLocalizedString(R.string.tip_delete_success)
                        : (selectedFiles.size() + AppController.getLocalizedString(R.string.tip_num_file_ope_fail)));

                sharedViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                fetchRecycleBin();
                hideLoadingView();
            }
        });

        operationViewModel.deleteState.observe(getViewLifecycleOwner(), new Observer<ImportOptions>() {
            @Override
            public void onChanged(ImportOptions state) {
                if (progressFragment != null) {
                    // Progress text and percentage are copied from each state update. Only enabled
                    // marks the batch as finished.
                    progressFragment.setDeleteNum(state.title);
                    progressFragment.setProgress(state.startIndex);
                }
                if (state.enabled) {
                    UserSession.getInstance().markSyncNeeded();
                    if (progressFragment != null) {
                        progressFragment.dismiss();
                    }

                    sharedViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                    hideLoadingView();
                    fetchRecycleBin();
                    // An empty pendingFlags list counts as full success; otherwise the whole
                    // selection size is reported as failed.
                    if (state.pendingFlags.size() == 0) {
                        ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_delete_success), false);
                    } else {
                        showTitle(selectedFiles.size() + AppController.getLocalizedString(R.string.tip_num_file_ope_fail));
                    }
                    // Cleared only after the report, because the failure message reads
                    // selectedFiles.size().
                    selectedFiles.clear();
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // All three view models are scoped to the activity, so they outlive this fragment's view
        // and are shared with other fragments of the same activity.
        recycleViewModel = new ViewModelProvider(requireActivity()).get(RecycleBinViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        operationViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding must be set before initView, which configures every view through it.
        binding = RecycleBinFragmentBinding.inflate(inflater, container, false);
        initView();
        return binding.getRoot();
    }

    /**
     * 是否还原超过限制
     */
    public boolean checkCopyLimit() {
        // A stored subscription value of 1, or a user_spid of 0, returns true without checking the
        // limit.
        Integer subscription = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
        if (subscription == 1) {
            return true;
        }
        int userSpid = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_spid", 0);
        if (userSpid == 0) {
            return true;
        }

        int obj_used = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_obj_used", 0);
        int number = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "user_recycle_limit", 0);
        // Free slots are user_recycle_limit minus user_obj_used. For example, a limit of 10 with 8
        // used leaves 2, so restoring 3 selected files shows the snackbar and returns false.
        if (number - obj_used < adapter.getSelectedPositions().size()) {
            showUnlockSnackbar();
            return false;
        }
        return true;
    }

    private void initView() {
        binding.swipeRefreshRecycleBin.setColorSchemeResources(R.color.fill_color_default);
        binding.recycleviewRecycleBinList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recycleviewRecycleBinList.addItemDecoration(new DividerDecoration(getContext(), 1,
                4, getResources().getColor(R.color.fill_color_00C4A1)));

        // Fires on every selection change. The first change switches to select mode and posts it;
        // every change posts the selected files together with the count of shown files.
        this.fileListener = new CloudFileAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(List<CloudMapFileVO> selectedFiles) {
                if (!selectMode) {
                    selectMode = true;
                    sharedViewModel.cardState.postSelection(1, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                }
                sharedViewModel.cardState.postFileList(new FileOpeViewModel.FileListState(null, null, selectedFiles, null, displayFiles.size()));
            }
        };

        adapter = new CloudFileAdapter(displayFiles, fileListener);
        binding.recycleviewRecycleBinList.setAdapter(adapter);
        binding.swipeRefreshRecycleBin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!checkNetwork()) {
                    return;
                }
                fetchRecycleBin();
            }
        });

        // The loading overlay stays until a list arrives in updateFileList or a batch finishes.
        showLoadingView();
    }

    /**
     * 清除列表
     */
    private void clearFileList() {
        if (adapter == null) {
            return;
        }
        displayFiles.clear();
        adapter.notifyDataSetChanged();//取消掉选择状态
    }


    /**
     * 获取回收站文件列表
     */
    private void fetchRecycleBin() {
        // The result is not returned; it arrives asynchronously through the repository LiveData
        // observed in initData.
        recycleViewModel.getRepository().refresh();
    }

    /**
     * 调接口还原
     */
    private void restoreSelected() {
        if (!checkNetwork()) {
            AppLogger.logError(tag, "current fail on the network");
            return;
        }
        // Positions index into displayFiles, so during search they refer to the filtered list.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.size() == 0) {
            AppLogger.logError(tag, "current fail on the network");
            return;
        }

        // checkCopyLimit shows the unlock snackbar itself when it refuses.
        if (!checkCopyLimit()) {
            AppLogger.logError(tag, "limit file number copy");
            return;
        }

        // Both lists are cleared in place before collecting, so outcomes from an earlier batch
        // cannot count toward this one.
        resetDeleteResults();
        resetSelectedFiles();

        showLoadingView();

        // 获取选中的文件
        for (int i = 0; i < selectedPositions.size(); i++) {
            // Positions past the end of displayFiles are skipped, so selectedFiles can be shorter
            // than selectedPositions; completion is counted against selectedFiles.
            if (selectedPositions.get(i) < displayFiles.size()) {
                selectedFiles.add(displayFiles.get(selectedPositions.get(i)));
            }
        }

        // One restore request per file; replies arrive one at a time on the text events observed
        // in initData.
        for (int i = 0; i < selectedFiles.size(); i++) {
            recycleViewModel.executeOperation(selectedFiles.get(i).getRecycleId(), selectedFiles.get(i).getFileType());
        }
    }

    private void deleteSelectedFiles() {
        if (!checkNetwork()) {
            AppLogger.logError(tag, "current network exception");
            return;
        }

        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.size() == 0) {
            return;
        }

        resetDeleteResults();
        resetSelectedFiles();

        // 获取选中的文件
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) < displayFiles.size()) {
                selectedFiles.add(displayFiles.get(selectedPositions.get(i)));
            }
        }

        //显示删除文件对话框
        String size = "0/" + selectedFiles.size();
        // The dialog starts at "0/n", e.g. "0/4" for four files, and is advanced by the delete
        // state and by per-file results.
        progressFragment = OperateFileProgressFragment.newInstance(AppController.getLocalizedString(R.string.tip_deleting), size);
        progressFragment.show(getChildFragmentManager(), "deleteFileFragment");

        // Both calls get the same selection: moveFiles receives the file objects and deleteFiles
        // receives their recycle ids.
        operationViewModel.moveFiles(selectedFiles);

        List<Integer> fileList = new ArrayList<>();
        for (int i = 0; i < selectedFiles.size(); i++) {
            fileList.add(selectedFiles.get(i).getRecycleId());
        }
        operationViewModel.deleteFiles(fileList);
    }


    /* 获取文件列表 */
    private void updateFileList(CloudFileResult result) {

        // A reload replaces the search snapshot with the new list while search is open.
        allFiles.clear();
        if (allSelected) {
            allFiles.addAll(result.items);
        }

        displayFiles.clear();
        displayFiles.addAll(result.items);
        //更新状态
        sharedViewModel.cardState.getPageEvent().setValue(LayoutModes.MODE_FOURTH);
        // displayFiles was refilled in place, so the adapter must be notified to redraw.
        adapter.notifyDataSetChanged();
        binding.stubEmptyState.setVisibility(displayFiles.size() > 0 ? View.GONE : View.VISIBLE);
        // Stops the pull-to-refresh spinner for every result, including the empty list the
        // repository posts on error.
        binding.swipeRefreshRecycleBin.setRefreshing(false);

        hideLoadingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener and dialog are released with the fragment; dismissing here closes a dialog
        // left open by an unfinished delete.
        fileListener = null;
        if (progressFragment != null) {
            progressFragment.dismiss();
            progressFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched each time the fragment resumes.
        fetchRecycleBin();
    }


    /**
     * Clears in place so the observers keep working on the same list object; a new list is made
     * only when the field is null.
     */
    private void resetDeleteResults() {
        if (deleteResults == null) {
            deleteResults = new CopyOnWriteArrayList<>();
        } else {
            deleteResults.clear();
        }
    }

    private void resetSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new CopyOnWriteArrayList<>();
        } else {
            selectedFiles.clear();
        }
    }

    /**
     * Driven by the shared selection state. The stored flag lets the selection listener post the
     * enter event only once per select session.
     */
    public void setSelectMode(boolean selectMode, int index) {
        if (adapter != null) {
            adapter.setSelectMode(selectMode, index);
        }
        this.selectMode = selectMode;
    }

    //单个文件被删除之后，更新结果集
    private void onFileDeleted(boolean result) {
        // Progress example: with 4 selected files, the third result shows "3/4" and (int) (3 *
        // 100f / 4) = 75.
        deleteResults.add(result);
        if (progressFragment != null) {
            progressFragment.setDeleteNum(deleteResults.size() + "/" + selectedFiles.size());
            progressFragment.setProgress((int) (deleteResults.size() * 100f / selectedFiles.size()));
        }
        // Using >= rather than == also ends the batch when more results arrive than files were
        // selected.
        if (deleteResults.size() >= selectedFiles.size()) {
            recycleViewModel.removeFromCloud(null);

            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            int failSize = 0;
            for (int i = 0; i < deleteResults.size(); i++) {
                if (deleteResults.get(i) != null && !deleteResults.get(i)) {
                    failSize++;
                }
            }

            if (failSize != 0) {
                showTitle(failSize + AppController.getLocalizedString(R.string.tip_num_file_ope_fail));
            } else {
                showTitle(AppController.getLocalizedString(R.string.tip_delete_success));
            }

            sharedViewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
            fetchRecycleBin();
            hideLoadingView();
        }
    }

    private void showLoadingView() {
        binding.framelayoutRecyclebinLoading.setVisibility(View.VISIBLE);

    }

    private void hideLoadingView() {
        binding.framelayoutRecyclebinLoading.setVisibility(View.GONE);

    }

    private void showUnlockSnackbar() {
        // The stored limit is read as an object and turned into text for the message.
        String number = String.valueOf(PrefsUtils.getDefaultValue(AppController.getApplication(), "user_recycle_limit", 0));
        Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
        final AtomicBoolean click = new AtomicBoolean(false);
        final Snackbar snackbar = Snackbar.make(binding.rootLayout, AppController.getLocalizedString(R.string.tip_free_file_to_unlock, number), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The action records the exposure, opens the feature-limit screen through
                // popupHelper and dismisses the snackbar. trackViewOnClick runs last to record the
                // click.
                click.set(true);
                AnalyticsReporter.sendBuyNowExpose("App-【文件数】去购买");
                popupHelper.startFeatureLimitActivity(requireActivity(), "", "App-【文件数】去购买", "");
                snackbar.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        snackbar.show();
    }
}
