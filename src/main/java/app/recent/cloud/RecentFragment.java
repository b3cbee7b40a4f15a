/*
 * Lists the signed-in user's recent cloud files with swipe-to-refresh, search, multi-select
 * deletion, clear-all and file opening. Data and commands come from an activity-scoped
 * ActivityViewModel. initData subscribes to repository results and to cardState events for search,
 * selection, select-all, delete, clear and login, and the fragment posts selection state and file
 * lists back through cardState. files holds the rows on screen and allFiles a snapshot used for
 * searching and restoring. Opening a file downloads it through TaskManager, then unzips it on a
 * worker thread and posts it to the view model's data cache.
 */
package app.recent.cloud;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.cloud.file.CloudFileResult;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.home.tabs.ActivityViewModel;
import app.ui.decor.DividerDecoration;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ZipArchiver;

import account.password.ui.UserSession;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends BaseFragment2 {

    public final String tag = this.getClass().getName();

    /**
     * onFilesLoaded swaps the reference, while the other paths clear and refill it in place. The
     * adapter keeps a copy, so setFiles must follow any change.
     */
    public List<CloudMapFileVO> files = new ArrayList<>();     // 当前显示文件列表
    /**
     * Filled only when a toast event reports success. Search filters from it and a failed event
     * restores from it, so a search before any snapshot shows no rows.
     */
    public List<CloudMapFileVO> allFiles = new ArrayList<>();          // 下一个状态显示的文件列表

    /**
     * Lets only the first onSelectionChanged of a session post selection state 1; updateSelectMode
     * sets it to the mode flag.
     */
    public boolean hasRefreshed;

    // ui
    public RecyclerView recyclerView;
    public RecentFileAdapter adapter;
    public EDStateViewStub emptyStateView;
    public SwipeRefreshLayout swipeRefresh;

    public ActivityViewModel viewModel;

    /**
     * Mirrors the view model's refresh-state flag; refreshFiles asks the repository to reload only
     * while it is true.
     */
    public boolean isEditing;

    //  recent 文件处理响应
    public RecentFileAdapter.OnFileActionListener fileActionListener = new RecentFileAdapter.OnFileActionListener() {
        // A tap does not open the file directly: it starts a download task, opens the task's map
        // file when it finishes, and shows the download-failure title when it fails.
        @Override
        public void onFileClick(CloudMapFileVO file, int pos) {

            // Opening downloads first. Both callbacks post their UI work through runOnUiThread
            // before touching views.
            TaskManager.getInstance().startDownloadTask(file, new EmptyFileSyncListener() {
                @Override
                public void onFinish(final TaskManager.TaskKey key) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsReporter.reportCanvasVisit("App_homepage_localfileopen_success");
                            openFile(key.mapFile);
                        }
                    });
                }

                @Override
                public void onFail(TaskManager.TaskKey key, int errorCode, String msg) {
                    super.onFail(key, errorCode, msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTitle(getString(R.string.tip_download_fail));
                        }
                    });
                }
            });
        }

        // When hasRefreshed is false, this sets it and posts selection state (1, -1, flag); then
        // every change posts a FileListState with the selected list and the count of shown files.
        // Example: 2 of 5 rows selected posts a 2-file list with count 5.
        @Override
        public void onSelectionChanged(List<CloudMapFileVO> list) {

            if (!hasRefreshed) {
                hasRefreshed = true;
                viewModel.cardState.postSelection(1, -1,
                        DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
            }

            // 刷新选中状态
            FileOpeViewModel.FileListState state = new FileOpeViewModel.FileListState(null,
                    list, null, null, files.size());
            viewModel.cardState.postFileList(state);
        }
    };

    public RecentFragment() {
        new ArrayList<>();
    }

    /**
     * Called from the selection LiveData. Tying hasRefreshed to the mode means that after select
     * mode ends, the next selection report posts state 1 again.
     */
    public void updateSelectMode(boolean selectMode, int current) {
        if (adapter != null) {
            adapter.setSelectMode(selectMode, current);
        }
        hasRefreshed = selectMode;
    }

    /**
     * This touches views, so it must run on the UI thread. deleteFiles reaches it through
     * runOnUiThread.
     */
    private void refreshAdapter() {
        adapter.setFiles(files);
        // Posts selection state with first value 0 after the list shrinks, as clearRecentFiles and
        // the logout path also do.
        viewModel.cardState.postSelection(0, -1,
                DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        emptyStateView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * This replaces the files reference rather than its contents. A null items list is treated as
     * an empty list and shows the empty state.
     */
    private void onFilesLoaded(CloudFileResult result) {
        files = result.items != null ? result.items : new ArrayList<>();
        swipeRefresh.setRefreshing(false);

        if (adapter != null) {
            adapter.setFiles(files);
        }

        if (emptyStateView != null) {
            // files cannot be null after the assignment above, so only the size decides
            // visibility.
            emptyStateView.setVisibility(files == null || files.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing unless the user is logged in. It deletes the user's local map-file rows on a
     * worker thread, sends the ids of the rows now shown for deletion with type 0, empties the
     * list, posts selection state 0 and shows the empty view. Only shown rows are sent, so during
     * a search the rows filtered out are not in the id array.
     */
    public final void clearRecentFiles() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.CLEAR_ALL_HISTORY);
        ThreadPools.submit(() -> DatabaseManager.getMapFileDao().deleteFilesInFolder(UserSession.getInstance().getUserId()));
        if (files.size() > 0) {
            int[] recentIds = new int[files.size()];
            for (int i = 0; i < files.size(); ++i) {
                recentIds[i] = files.get(i).getRecentId();
            }
            viewModel.sharedState.deleteFiles(recentIds, 0);
        }

        files.clear();
        viewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
        emptyStateView.setVisibility(View.VISIBLE);
        adapter.setFiles(files);
    }

    public final boolean openFile(CloudMapFileVO file) {
        // showLogin is called before any check, whatever the outcome.
        viewModel.showLogin();

        // Returns false and resets loading for a null or non-folder file or an empty local
        // archive. Returns true either after posting an already-unzipped file or after queuing the
        // unzip, so true does not mean the unzip succeeded; a failed unzip only resets loading.
        if (file == null || !file.isFolder()) {
            viewModel.resetLoading();
            return false;
        }
        if (MapFileUtils.isUnzipped(file)) {
            viewModel.dataCache.postFileTask(file, false, "");
            return true;
        }

        if (FileUtils.getFileSize(new File(file.getFileLocalPath())) == 0) {
            viewModel.resetLoading();
            return false;
        }

        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                final String targetViewDir = MapFileUtils.getFileDir(file);
                // Empties the target directory first so files from an earlier unzip don't mix with
                // the new ones.
                FileUtils.deleteFile(targetViewDir);

                if (!ZipArchiver.unzipFile(file.getFileLocalPath(), targetViewDir)) {
                    viewModel.resetLoading();
                    return;
                }

                MapFileUtils.prepareCache(file);
                MapFile mapFile = file;
                // The encrypt flag is stored as 1 or 0 before the record is saved.
                mapFile.setEncrypt(MapFileUtils.isEncrypted(mapFile) ? 1 : 0);
                DatabaseManager.getMapFileDao().save(file);

                // The second argument is true after a fresh unzip; the already-unzipped path posts
                // false.
                runOnUiThread(() -> viewModel.dataCache.postFileTask(file, true, ""));
            }
        });
        return true;
    }

    /**
     * Reloads only while isEditing is true; otherwise it just stops the swipe spinner. After a
     * reload, onFilesLoaded stops the spinner.
     */
    public void refreshFiles() {
        if (isEditing) {
            viewModel.repository.refresh();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Needs the network and a non-empty selection, and logs then returns otherwise. It passes the
     * adapter's own selection list, which deleteFiles sorts in place.
     */
    public void deleteSelectedFiles() {
        if (!checkNetwork()) {
            AppLogger.logError(tag, "Don't network on the current");
            return;
        }

        List<Integer> selectPos = adapter.getSelectedPositionList();
        if (selectPos.size() == 0) {
            AppLogger.logError(tag, "Don't selected");
            return;
        }

        deleteFiles(selectPos);
    }

    private void deleteFiles(List<Integer> delIndexList) {
        // Descending order keeps the remaining indices valid as rows are removed. With selection
        // [1, 3] on 5 rows, row 3 goes first and row 1 is still at index 1. Ascending order would
        // read index 3 after row 1 was gone and remove the old row 4.
        Collections.sort(delIndexList, (o1, o2) -> o2.compareTo(o1));

        List<CloudMapFileVO> delFiles = new ArrayList<>();
        for (int i = 0; i < delIndexList.size(); i++) {
            int index = delIndexList.get(i);
            CloudMapFileVO rf = files.get(index);
            files.remove(rf);
            delFiles.add(rf);
        }

        // Remote deletion goes through the shared state with type 0, and the local recent rows are
        // deleted on a worker thread; delFiles is not changed after this, so the lambda reads its
        // final contents.
        if (delFiles.size() > 0) {
            int[] recentIds = new int[delFiles.size()];
            for (int i = 0; i < delFiles.size(); ++i) {
                recentIds[i] = delFiles.get(i).getRecentId();
            }
            viewModel.sharedState.deleteFiles(recentIds, 0);
            ThreadPools.submit(() -> DatabaseManager.getMapFileDao().deleteRecent(delFiles));
        }

        runOnUiThread(() -> refreshAdapter());
    }

    @Override
    public void initData() {
        viewModel.repository.getFiles().observe(getViewLifecycleOwner(), result -> onFilesLoaded(result));

        viewModel.getRefreshState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                isEditing = aBoolean;
            }
        });
        viewModel.cardState.getToastEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState state) {
                // Events for other modes are ignored. Success snapshots files into allFiles.
                // Failure restores files from the snapshot, rebinds and sets empty-view state 0.
                // Both cases clear the highlight keyword, which shows on the next bind.
                if (state.messageRes != LayoutModes.MODE_FIRST) return;

                if (state.success) {
                    allFiles.clear();
                    allFiles.addAll(files);
                } else {
                    files.clear();
                    files.addAll(allFiles);
                    adapter.setFiles(files);

                    emptyStateView.setState(0);
                    emptyStateView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
                }
                adapter.setKeyword("");
            }
        });

        // 搜索
        viewModel.cardState.getDialogEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ToastState>() {
            @Override
            public void onChanged(FileOpeViewModel.ToastState state) {

                // Events for other modes are ignored. files is rebuilt from allFiles: an empty
                // tabName restores everything, otherwise names containing tabName are kept,
                // case-sensitive. With names "Plan", "Notes" and "plan2" and text "Plan", only
                // "Plan" stays. The keyword is set before setFiles so the rebind highlights it.
                if (state.messageRes != LayoutModes.MODE_FIRST || allFiles == null) return;

                emptyStateView.setState(6);

                files.clear();
                if (TextUtils.isEmpty(state.tabName)) {
                    files.addAll(allFiles);
                } else {
                    for (int i = 0; i < allFiles.size(); ++i) {
                        if (allFiles.get(i).getFileDisplayName().contains(state.tabName)) {
                            files.add(allFiles.get(i));
                        }
                    }
                }

                if (adapter != null) {
                    adapter.setKeyword(state.tabName);
                    adapter.setFiles(files);
                }
            }
        });

        // The active flag and the index decide the adapter's select mode and the initially
        // selected row.
        viewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectionState) {
                updateSelectMode(selectionState.isActive(), selectionState.index);
            }
        });

        viewModel.cardState.getPositionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer delType) {
                AppLogger.logError(tag, "recent type = " + delType);
                // Only the value 7 deletes the selection; other values are only logged.
                if (delType == 7) {
                    deleteSelectedFiles();
                }
            }
        });

        // Any value, true or false, clears all recent files.
        viewModel.cardState.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                clearRecentFiles();
            }
        });

        // Any value triggers refreshFiles.
        viewModel.cardState.getHideEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshFiles();
            }
        });

        viewModel.cardState.getModeLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ModeState>() {
            @Override
            public void onChanged(FileOpeViewModel.ModeState stateInfo) {
                // Select-all applies only to MODE_FIRST; isSelectMode picks between select all and
                // select none.
                if (stateInfo.position != LayoutModes.MODE_FIRST) return;
                adapter.selectAll(stateInfo.isSelectMode);
            }
        });

        viewModel.getTabPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The footer height follows the tab position value.
                adapter.setFooterHeight(integer);
            }
        });

        // true refreshes the list. false empties the list, posts selection state 0 and shows the
        // empty view, but only once the adapter exists.
        getPresenter().loginState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    RecentFragment.this.refreshFiles();
                } else if (adapter != null){
                    files.clear();
                    viewModel.cardState.postSelection(0, -1, DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0);
                    emptyStateView.setVisibility(View.VISIBLE);
                    adapter.setFiles(files);
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so this fragment shares one ActivityViewModel with others in the
        // same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = AppController.getLocalizedString(R.string.recent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_list, container, false);

        FrameLayout mFrameLayout = root.findViewById(R.id.framelayout_loading);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_recent);

        emptyStateView = root.findViewById(R.id.stub_empty_state);

        recyclerView = root.findViewById(R.id.recyclerview_recent);
        // The adapter copies files here, so later changes reach it only through setFiles.
        adapter = new RecentFileAdapter(getContext(), files, fileActionListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 1,
                4, getResources().getColor(R.color.fill_color_00C4A1)));

        swipeRefresh.setColorSchemeResources(R.color.fill_color_default);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RecentFragment.this.refreshFiles();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is used once: refresh, then reset so later resumes don't refresh again.
        if (UserSession.syncEnabled ) {
            refreshFiles();
            UserSession.syncEnabled = false;
        }
        onPostResume();
    }

    public final void onPostResume() {
    }
}
