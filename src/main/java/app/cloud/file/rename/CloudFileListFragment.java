/*
 * Shows one tab of the cloud file list and runs the file actions started from it: open, rename,
 * copy, move, delete, publish, export, share, import, drag-and-drop import and folder creation.
 * tabType picks which list model the tab drives (1 mapModel, 2 dataModel, anything else
 * browserModel), and most shared events carry a tab index that is compared with it, so several
 * instances can listen to the same activity-scoped view models. Loaded results flow from the
 * chosen model's result LiveData through applyLoadResult into fileList, which also backs the
 * adapter built in the constructor. Selection lives in the adapter as a SparseArray keyed by
 * fileId, and each action rebuilds selectedFiles by scanning fileList against it. initPresenter
 * must have set the view models before initData, bindEvents or onCreateView with saved state run,
 * since all of them dereference those fields.
 */
package app.cloud.file.rename;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityCompat;
import androidx.core.view.DragAndDropPermissionsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.biz.cloudfile.CloudFileSyncProcessor;
import com.melnoro.mindmaster.view.app_view.file.OperateFileProgressFragment;
import com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile.WebFileActivity;
import com.melnoro.mindmaster.view.app_view.file.work_version.WorkVersionActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmaster.view.custom_view.snackbar.TSnackbar;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;

import account.password.ui.UserSession;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppResources;
import app.analytics3.BaseDialogFragment;
import app.analytics3.BaseFragment2;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileListViewModel;
import app.cloud.file.FileSortHelper;
import app.cloud.file.MapImporter;
import app.cloud.file.ImportOptions;
import app.evtedor.importer.ImportChooseDialog;
import app.cloud.dropbox.home.CloudMapUploader;
import app.cloud.dropbox.home.CloudSyncer;
import app.cloud.dropbox.home.MapFileInfoLoader;
import app.cloud.dropbox.home.MapFileQuery;
import app.cloud.file.ops.AwsCreateFolderOps;
import app.cloud.file.ops.OssCreateFolderOps;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskCallback;
import app.cloud.sync.TaskManager;
import app.convert.dialog.DragUtils;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.cloud.tab.TabEvents;
import app.editor.fragment.StyleViewModel;
import app.executor.ThreadPools;
import app.export.dialog.ExportDialog;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.home.tabs.ActivityViewModel;
import app.livedata.LiveDataBus;
import app.livedata.ProgressInfo;
import app.model.holder.FileListResponse;
import app.model.holder.UnpublishResponse;
import app.model.holder.UpdateResponse;
import app.operation.banner.OperationBanners;
import app.checkin.ui.DataCallback;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.ExportSetDialog;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.sell.SellViewModel;
import app.share.file.ShareDialogFragment;
import app.share.file.ShareViewModel;
import app.ui.binding.PersonalCloudBinding;
import app.ui.decor.DividerDecoration;
import app.ui.dialog.PasswordDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.ZipArchiver;
import app.common.ToastUtils;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 云文件列表-云文件 页面
 */
public class CloudFileListFragment extends BaseFragment2 implements View.OnClickListener, TaskCallback, EDPermissionChecker.PermissionResultListener {

    /**
     * Log tag for AppLogger calls; it is the fully qualified class name.
     */
    public static final String TAG = CloudFileListFragment.class.getName();

    /**
     * Activity-scoped model that carries the copy, move, rename, delete and folder-creation
     * requests, plus the result LiveData observed in initData.
     */
    public CloudSyncViewModel operationViewModel;
    /**
     * Activity-scoped model shared with the surrounding screens; its cardState, dataCache and
     * fileStore carry the selection, loading and action events that this fragment both posts and
     * observes.
     */
    public ActivityViewModel fileViewModel;
    public FileListViewModel listViewModel;
    public StyleViewModel styleViewModel;
    public ShareViewModel shareViewModel;
    /**
     * Mirrors the presenter's login LiveData. A false value clears the list and returns navigation
     * to the root.
     */
    public boolean isLogin;
    /**
     * Last value from fileViewModel.networkAvailable. The network checks in the action methods
     * query DeviceState directly and do not read this field.
     */
    public boolean isNetworkConnected;
    /**
     * Set when a swipe refresh starts and cleared once TaskManager reports that no tasks remain.
     */
    public boolean isPullRefreshing;
    /**
     * Selects the list model: 1 mapModel, 2 dataModel, any other value browserModel. It is also
     * matched against tab indexes in shared events, so each instance reacts only to its own tab.
     */
    public int tabType;
    // 当前父级文件夹
    public CloudMapFileVO parentFolder;
    /**
     * Set from fileViewModel.getRefreshState(). While it is false, loads are skipped,
     * navigateToFolder does not move the model, and addAllFileList leaves the list empty.
     */
    public boolean hasPermission;
    public PersonalCloudBinding binding;
    /**
     * Built in the constructor, before any view exists, with fileList as its backing list. It
     * therefore outlives view recreation and is reattached in onCreateView.
     */
    public CloudFileAdapter adapter;
    public CloudFileAdapter.Listener adapterListener;
    /**
     * Created by initFadeAnimator once binding exists, and started when the dialog-visible
     * LiveData turns false.
     */
    public ObjectAnimator fadeAnimator;
    /**
     * Set when an upload progress event carries the over-count label. It is consumed once, when
     * that operation finishes, to show the recycle-limit snackbar.
     */
    public boolean needsRecycleHint;
    /**
     * Progress dialog for the running delete. It is replaced on each new delete, updated from
     * listViewModel.uploadState, and dismissed when the operation finishes or the fragment is
     * destroyed.
     */
    public OperateFileProgressFragment progressFragment;
    /**
     * Set to mode.isSearching at the end of each accepted search-mode event. Leaving search
     * restores backupFileList only when this was true.
     */
    public boolean isSearchMode;//首页在搜索模式
    /**
     * Callback handed to the check-in TaskManager for share tasks; its onMessage shows the finish
     * snackbar on the UI thread.
     */
    public DataCallback operationListener;
    /**
     * Lazily created and cached by getDragListener, so enabling and disabling drag reuses one
     * instance.
     */
    public View.OnDragListener dragListener;
    public SellViewModel sellViewModel;
    /**
     * Registered as a lifecycle observer in onCreateView.
     */
    public CloudFileSyncProcessor syncProcessor = new CloudFileSyncProcessor();
    // 文件列表
    public final List<CloudMapFileVO> fileList = new CopyOnWriteArrayList<>();
    // 搜索前的文件列表
    public final List<CloudMapFileVO> backupFileList = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt for every action by initSelectedList followed by a scan of fileList. Because of that
     * scan its order follows the list, not the order in which items were tapped.
     */
    public List<CloudMapFileVO> selectedFiles = new CopyOnWriteArrayList<>();
    /**
     * Mirrors the state from the selection LiveData and starts at -1. Several actions return early
     * while it is below 1, meaning selection mode is not active.
     */
    public int selectedCount = -1;
    /**
     * True from onDestroy until the next onResume. The adapter's error callback checks it before
     * posting UI work.
     */
    public boolean isDestroyedFlag = false;
    /**
     * Registered as a field initializer so registration happens during construction, which
     * ActivityResultCaller requires before the fragment is created. The launch input is ignored by
     * GetContentContract, so null is passed.
     */
    public ActivityResultLauncher<Uri> pickFileLauncher = registerForActivityResult(
            new GetContentContract(),
            uri -> {
                // Imports the picked Uri into the current folder, using fileId 0 at the root. The
                // Uri is null when the picker returned no intent.
                MapImporter.importFromUri((EDBaseActivity) requireActivity(), uri, parentFolder != null ? parentFolder.fileId : 0, tabType);
            });


    /**
     * Building the listener and adapter here gives fileList one adapter for the fragment's whole
     * lifetime, independent of view creation.
     */
    public CloudFileListFragment() {
        initAdapter();
    }

    /**
     * Result handler for tab 2; it is handled exactly like the other tabs.
     */
    private void onDropboxLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    /**
     * Result handler for tabs other than 1 and 2.
     */
    private void onLocalLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    /**
     * Result handler for tab 1.
     */
    private void onCloudLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    /**
     * The map's content is not inspected. A change only re-runs updateRecyclerAdapter, and only
     * while resumed, so hidden tabs do nothing.
     */
    private void onStatusMapChanged(Map statusMap) {
        if (!isResumed()) {
            return;
        }
        updateRecyclerAdapter();
    }

    /**
     * A null folder means the root. The header row appears only at the root (null or fileId 0) and
     * only when the web entry is enabled. dataCache records the folder even without permission,
     * but the tab's model is moved only when hasPermission is true.
     */
    public final void navigateToFolder(CloudMapFileVO folder) {
        parentFolder = folder;
        adapter.setHasHeader(DeviceState.getInstance().isWebEntryEnabled() && (folder == null || folder.getFileId() == 0));
        fileViewModel.dataCache.setParentFolder(folder);
        if (!hasPermission) {
            return;
        }
        if (tabType == 1) {
            listViewModel.mapModel.navigateTo(folder, false);
        } else if (tabType == 2) {
            listViewModel.dataModel.navigateTo(folder, false);
        } else {
            listViewModel.browserModel.navigateTo(folder, false);
        }
        updateRecyclerAdapter();
    }

    /**
     * Only flags loading in dataCache. The dialog-visible observer in initData makes loadingLayout
     * visible in response.
     */
    public final void showLoadingState() {
        fileViewModel.dataCache.showLoading();
    }

    /**
     * Fades loadingLayout to alpha 0 over 150 ms, then hides it and resets alpha to 1 so the next
     * show starts fully opaque instead of invisible.
     */
    public final void initFadeAnimator() {
        fadeAnimator = ObjectAnimator.ofFloat(binding.loadingLayout, View.ALPHA, 0.0F);
        fadeAnimator.setDuration(150L);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                binding.loadingLayout.setVisibility(View.GONE);
                binding.loadingLayout.setAlpha(1.0F);
            }
        });
    }

    /**
     * Shares the first selected entry. It needs a network connection and at least one selected id;
     * the dialog is created with argument 1 and receives only selectedFiles.get(0).
     */
    public final void openFileViewer() {
        // 判断网络状态,若无网络则提示
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        // Selection is a SparseArray keyed by fileId. Only the presence of a key is tested below;
        // the stored Integer values are never read.
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        // Clears the previous action's picks before the scan refills selectedFiles from fileList.
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(1);
        dialog.setCloudFile(selectedFiles.get(0));
        dialog.show(getParentFragmentManager(), "ShareFileDialog");

        if (selectedFiles.get(0).isFolder()) {
            Analytics.trackEventPairNoContext("MindMaster_App_Share_Entry","edit_pop_up_click_share","file");
        } else {
            Analytics.trackEventPairNoContext("MindMaster_App_Share_Entry","edit_pop_up_click_share","folder");

        }
    }

    /**
     * Hosts of type MainActivityContainer send users without permission to login instead. The
     * "tip_import_file" preference defaults to true. While it is true, or when isFile is false, a
     * tip dialog is shown and the preference is cleared; otherwise the picker launches directly.
     * Any exception is only printed.
     */
    public final void showImportDialog(boolean isFile) {
        if (getActivity() == null) return;
        try {
            if (!hasPermission && getActivity() instanceof MainActivityContainer) {
                ((MainActivityContainer) getActivity()).startLogin();
                return;
            }
            // Example: first call with isFile true, the preference is true, so the tip dialog
            // shows and the preference becomes false; the next such call launches the picker
            // directly. A call with isFile false always shows the tip, and its confirm launches
            // nothing.
            boolean isFirstImport = (boolean) PrefsUtils.getDefaultValue(getAppContext(), "tip_import_file", true);
            if (!isFile || isFirstImport) {
                PrefsUtils.putDefaultValue(getActivity(), "tip_import_file", false);
                PasswordDialog tipImportFileDialog = PasswordDialog.newInstance(0);
                tipImportFileDialog.setTitleText(AppResources.getString(R.string.tip_import_msg));
                tipImportFileDialog.setConfirmText(AppResources.getString(R.string.confirm));
                tipImportFileDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (isFile) {
                            Analytics.trackEventName(getAppContext(), AnalyticsReporter.IMPORT_CLICK);
                            // This launch is not wrapped in the ActivityNotFoundException catch
                            // below, so a failure here reaches only the outer catch.
                            pickFileLauncher.launch(null);
                        }
                    }
                });
                tipImportFileDialog.show(getActivity().getSupportFragmentManager(), "tipDetermineFragment");
            } else {
                Analytics.trackEventName(getAppContext(), AnalyticsReporter.IMPORT_CLICK);
                try {
                    // A device without an app for ACTION_GET_CONTENT throws here; it is reported
                    // with a toast instead of crashing.
                    pickFileLauncher.launch(null);
                } catch (ActivityNotFoundException e) {
                    showToastMessage(AppResources.getString(R.string.tip_photo_not_use));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user the recycle-bin limit is reached, inserting the stored "user_recycle_limit"
     * count (0 when absent) into the text. The action opens the feature-limit screen under the
     * space-limit label and dismisses the snackbar.
     */
    public void showRecycleLimitSnackbar() {
        String cloudNum = String.valueOf(PrefsUtils.getDefaultValue(getAppContext(), "user_recycle_limit", 0));
        Analytics.trackEventNameValue(getAppContext(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
        AtomicBoolean isConfirm = new AtomicBoolean(false);
        Snackbar snackbar = Snackbar.make(binding.getRoot(), AppResources.getString(R.string.tip_free_file_over_recycle, cloudNum), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm.set(true);
                AnalyticsReporter.sendBuyNowExpose("App-【云空间】空间不足提醒");
                popupHelper.startFeatureLimitActivity(getContext(), "", "App-【云空间】空间不足提醒", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Same flow as showRecycleLimitSnackbar but with the unlock-file text and a different purchase
     * label. hasCopyQuota calls it when a copy would exceed the quota.
     */
    public void showUnlockFileSnackbar() {
        String cloudNum = String.valueOf(PrefsUtils.getDefaultValue(getAppContext(), "user_recycle_limit", 0));
        Analytics.trackEventNameValue(getAppContext(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
        AtomicBoolean isConfirm = new AtomicBoolean(false);
        Snackbar snackbar = Snackbar.make(binding.getRoot(), AppResources.getString(R.string.tip_free_file_to_unlock, cloudNum), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm.set(true);
                AnalyticsReporter.sendBuyNowExpose("App-【文件数】去购买");
                popupHelper.startFeatureLimitActivity(getContext(), "", "App-【文件数】去购买", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * 更新Recyclerview视图
     */
    public final void updateRecyclerAdapter() {
        RecyclerView.Adapter mAdapter = binding.recyclerView.getAdapter();
        if (parentFolder == null || parentFolder.getFileId() == 0) {
            if (mAdapter != null && mAdapter instanceof CloudFileAdapter) {
                OperationBanners.showOperation(new OperationBanners.Host() {
                    @Override
                    public Object getHost() {
                        return CloudFileListFragment.this;
                    }

                    @Override
                    public View findViewForType(int operationLocation) {
                        if (operationLocation == 1) {
                            return binding.recyclerView;
                        }
                        return binding.getRoot();
                    }
                }, null);
            }
        } else {
            if (mAdapter != null && !(mAdapter instanceof CloudFileAdapter)) {
                binding.recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Reached through action code 11. It uses the same network and selection gates as the other
     * actions and passes only the first selected entry to ExportSetDialog.
     */
    public final void openFileActionDialog() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        ExportSetDialog.showExportSetDialogFor(requireActivity(), selectedFiles.get(0));
    }

    /**
     * Opens the version history of exactly one file. The file's cloud path is the extra value,
     * under a key read from a string resource, so WorkVersionActivity must read the same key.
     */
    public void openWorkVersions() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        // Returns silently when selection mode is not active, even though ids are selected.
        if (selectedCount < 1) {
            return;
        }
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        // With more than one entry the toast stops the action. When getContext() is null the toast
        // is skipped and the first entry is used.
        if (selectedFiles.size() > 1 && getContext() != null) {
            ToastUtils.show(getContext(), AppResources.getString(R.string.tip_only_ope_one_file), false);
            return;
        }
        if (selectedFiles.size() == 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        CloudMapFileVO file = selectedFiles.get(0);
        Intent intent = new Intent(requireActivity(), WorkVersionActivity.class);
        intent.putExtra(AppResources.getString(R.string.version_mind_obj), file.getFileCloudPath());
        startActivity(intent);
    }

    /**
     * With one entry chosen, a positive workId opens that existing work through fileStore.
     * Otherwise a publish dialog is shown, the tablet or the phone variant. Confirming either one
     * shows the decrypt-before-publish tip and dismisses the dialog.
     */
    public void publishSelectedFile() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        // The single-file check runs before the selectedCount check, so several selected ids give
        // the toast even outside selection mode.
        if (selectedFiles.size() > 1 && getContext() != null) {
            ToastUtils.show(getContext(), AppResources.getString(R.string.tip_only_ope_one_file), false);
            return;
        }
        if (selectedCount < 1) {
            return;
        }
        CloudMapFileVO file = selectedFiles.get(0);
        AppLogger.logInfo(TAG, "workId  value in the edFie = " + file.getWorkId());
        if (file.getWorkId() > 0) {
            fileViewModel.showLogin();
            fileViewModel.fileStore.openWork(getThemeIndex(), file.getWorkId());
        } else if (DeviceState.getInstance().isTablet()) {
            PublishDialogFragment dialog = PublishDialogFragment.newInstance(PublishMode.DEFAULT);
            dialog.setMapFile(file);
            dialog.setCallback(new ActionCallback() {
                @Override
                public void onConfirm() {
                    PasswordDialog tipDialog = PasswordDialog.newInstance(0);
                    tipDialog.setTitleText(AppResources.getString(R.string.tip_publish_when_decrypt_file));
                    tipDialog.setConfirmText(AppResources.getString(R.string.confirm));
                    tipDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                    dialog.dismiss();
                }
            });
            dialog.show(getChildFragmentManager(), "tabletPublishWorkDialog");
        } else {
            PublishWorkDialog dialog = PublishWorkDialog.newInstance(PublishMode.DEFAULT);
            dialog.setFile(file);
            dialog.setCallback(new ActionCallback() {
                @Override
                public void onConfirm() {
                    PasswordDialog tipDialog = PasswordDialog.newInstance(0);
                    tipDialog.setTitleText(AppResources.getString(R.string.tip_publish_when_decrypt_file));
                    tipDialog.setConfirmText(AppResources.getString(R.string.confirm));
                    tipDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                    dialog.dismiss();
                }
            });
            dialog.show(getChildFragmentManager(), "publishWorkDialog");
        }
    }

    /**
     * Runs under the fragment's monitor and always clears first, so without permission the list
     * ends up empty. With notifyList, dataCache receives a copy and observers never hold the live
     * backing list. setValue requires the main thread; the caller here is a LiveData observer.
     */
    public final void addAllFileList(List<CloudMapFileVO> files, boolean notifyList) {
        synchronized (this) {
            clearFileList();
            if (!hasPermission) {
                AppLogger.debug(TAG, "no permission by the addAllFileList");
                return;
            }
            fileList.addAll(files);
            if (notifyList) {
                fileViewModel.dataCache.getCloudFileList().setValue(new ArrayList<>(fileList));
            }
        }
    }

    /**
     * Results that arrive after the view is gone are dropped, because binding would point at stale
     * views. A result with null items empties fileList but leaves the adapter and the empty view
     * untouched. In every case that passes the view check, the refresh spinner stops.
     */
    public final void applyLoadResult(CloudFileResult result) {
        if (isViewDestroyed()) {
            return;
        }
        hideLoading();
        clearFileList();
        List<CloudMapFileVO> files = result.items;
        if (files != null) {
            // Leaves selection mode before the rows change, so stale fileId selections are not
            // applied to the new list.
            updateSelectionState(0, -1);
            // Sorts the result list in place; fileList and the adapter both receive this same
            // sorted order.
            FileSortHelper.sortFiles(files);
            binding.emptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
            fileList.addAll(files);
            adapter.setHasHeader(DeviceState.getInstance().isWebEntryEnabled()
                    && (parentFolder == null || parentFolder.getFileId() == 0));
            // The adapter receives the result list itself, while fileList holds a separate copy of
            // its items.
            adapter.setFiles(files);
        }
        binding.refreshLayout.setRefreshing(false);
    }

    /**
     * A true argument reloads without showing the loading overlay; false shows it first. Example:
     * reloadFileList passes true, so loadCurrentTab(false) refreshes the model silently.
     */
    public final void refreshFileList(boolean shouldClearCache) {
        if (!hasPermission) return;
        if (isViewDestroyed()) {
            return;
        }
        loadCurrentTab(!shouldClearCache);
    }

    /**
     * The pair (0, -1) is used throughout to leave selection mode. The selection observer applies
     * it back to the adapter and selectedCount only for a matching tab while resumed.
     */
    public final void updateSelectionState(int countItems, int state) {
        fileViewModel.cardState.postSelection(countItems, state, tabType);
    }

    /**
     * Called from onResume, so every return to this tab refreshes the list silently.
     */
    public final void reloadFileList() {
        refreshFileList(true);
    }

    /**
     * 标明不加载数据，仅做重置
     */
    public final synchronized void clearAndResetFiles() {
        if (fileList != null) fileList.clear();
        if (adapter != null) {
            adapter.setFiles(fileList);
        }
        navigateToFolder(null);
    }

    /**
     * Clears only the backing list; the adapter is not notified here.
     */
    public final void clearFileList() {
        fileList.clear();
    }

    /**
     * Gates on network, then quota, then selection, and fills selectedFiles. It then posts
     * postClear(0) to cardState and issues no copy request of its own.
     */
    public void copySelectedFiles() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        if (!hasCopyQuota()) {
            AppLogger.debug(TAG, "limitCopyFile more than number");
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        fileViewModel.cardState.postClear(0);
    }

    // 创建文件夹
    public void showCreateFolderDialog() {
        // Returns before any dialog work when the fragment is no longer attached to an activity.
        if (isDetached()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!hasPermission && requireActivity() instanceof MainActivityContainer) {
            ((MainActivityContainer) requireActivity()).startLogin();
            return;
        }
        // Dialog type 9 collects the folder name; the listener below validates it before anything
        // is saved.
        PasswordDialog dialog = PasswordDialog.newInstance(9);
        dialog.setTitleText(AppResources.getString(R.string.create_new_folder));
        dialog.setConfirmText(AppResources.getString(R.string.confirm));
        dialog.setCancelText(AppResources.getString(R.string.cancel));
        dialog.setPasswordListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String input) {
                // Checks run in this order, each with its own toast: only dots, control
                // characters, illegal file characters, then more than 80 characters. Only leading
                // spaces are trimmed; trailing spaces remain in the name.
                if (!TextUtils.isEmpty(input)) {
                    String folderName = TextUtil.trimLeadingSpaces(input);
                    if (TextUtil.isOnlyDots(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_cannot_name_dot), false);
                        return;
                    }
                    if (TextUtil.containsControlChars(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_folder_cannot_name_emoji), false);
                        return;
                    }
                    if (TextUtil.containsIllegalFileChars(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_folder_no_has_especially), false);
                        return;
                    }
                    if (folderName.length() > 80) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_too_long_folder_name), false);
                        return;
                    }
                    // For tab 2 the path is parent path, separator, name: parent "/A" and name
                    // "Doc" give "/A/Doc", and "/Doc" at the root. Other tabs append name and
                    // separator to the parent path, or to the cloud root plus "/Personal/" at the
                    // root, giving "/A/Doc/".
                    String folderPath = tabType == 2
                            ? (parentFolder != null ? parentFolder.getFileCloudPath() : "") + File.separator + folderName
                            : (parentFolder != null ? parentFolder.getFileCloudPath() : AppResources.getConfig().getCloudRoot() + "/Personal/")
                            + folderName + File.separator;
                    // A name counts as taken only when an entry whose isFolder() is false has
                    // exactly the same display name; the comparison is case-sensitive.
                    boolean exists = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        CloudMapFileVO file = fileList.get(i);
                        if (!file.isFolder() && file.getFileDisplayName().equals(folderName)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_exist_same_folder), false);
                        dialog.cancelAndDismiss();
                        hideLoading();
                        return;
                    }
                    // Runs off the main thread: saves a record with fileType 1, an empty local
                    // path, the current user and the parent id, requests the remote operation only
                    // when online, then appends to fileList. The adapter is not notified of that
                    // append here.
                    ThreadPools.submit(new Runnable() {
                        @Override
                        public void run() {
                            CloudMapFileVO.Builder builder = CloudMapFileVO.builder();
                            builder.withFileType(1);
                            builder.withFileCloudPath(folderPath);
                            builder.withFileDisplayName(folderName);
                            builder.withFileLocalPath("");
                            builder.withUserId(UserSession.getInstance().getUserId());
                            builder.withParentId(parentFolder == null ? 0 : parentFolder.getFileId());
                            CloudMapFileVO folder = builder.build();
                            DatabaseManager.getMapFileDao().save(folder);
                            if (DeviceState.isNetworkAvailable(getAppContext())) {
                                String remotePath = MapFileUtils.formatPath(folderPath, tabType);
                                operationViewModel.operateOnFile(remotePath, getThemeIndex(), tabType);
                            }
                            // fileList is a CopyOnWriteArrayList, so this background add does not
                            // throw ConcurrentModificationException in UI-thread iterations.
                            fileList.add(folder);
                        }
                    });
                    dialog.cancelAndDismiss();
                    return;
                }
                // Reached only for empty input; the dialog stays open for another attempt.
                ToastUtils.show(getContext(), AppResources.getString(R.string.tip_input_foldername), false);
            }
        });
        dialog.show(getChildFragmentManager(), "tipDetermineFragment");
    }

    /**
     * 移动文件
     */
    public void moveSelectedFile() {
        // 判断网络状态,若无网络则提示
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        fileViewModel.cardState.postClear(1);
    }

    // A delete needs a logged-in user whose token has not expired.
    public final boolean isLoginValid() {
        return UserSession.getInstance().isLoggedIn() && UserSession.getInstance().hasValidToken();
    }

    /**
     * Tab 2 delete. It sends the cloud paths of the selected entries, in fileList order, and sets
     * the sync flag first. The request is issued only with a valid login, and an empty selection
     * returns without feedback.
     */
    public final void deleteDropboxFiles() {
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            return;
        }
        List<String> paths = new ArrayList<>(result.size());
        for (CloudMapFileVO file : fileList) {
            if (result.get(file.fileId) != null) {
                paths.add(file.getFileCloudPath());
            }
        }
        UserSession.syncEnabled = true;
        if (isLoginValid()) {
            operationViewModel.deleteFiles(paths);
        }
    }

    /**
     * 只对文件执行删除操作
     */
    public void confirmDeleteSelectedFiles() {
        if (!hasDeleteQuota()) {
            AppLogger.debug(TAG, "limit delete file");
            return;
        }
        if (getContext() == null) {
            AppLogger.debug(TAG, "getContext is null");
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        List<Integer> specialIndexes = new ArrayList<>();
        initSelectedList();
        for (int i = 0; i < fileList.size(); i++) {
            CloudMapFileVO file = fileList.get(i);
            if (result.get(file.fileId) != null) {
                selectedFiles.add(file);
                if (file.isPublishVisible() || file.isPublishPass() || file.isShared()) {
                    specialIndexes.add(i);
                }
            }
        }
        // 倒序，保证按下标移除时不错位
        Collections.sort(specialIndexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                return second.intValue() - first.intValue();
            }
        });
        boolean isDropbox = tabType == 2;
        // The recycle-bin note appears only on tab 0; other tabs show an empty content line.
        String message = tabType == 0 ? AppResources.getString(R.string.tip_delete_can_view_on_recyclerbin) : "";
        String title;
        String confirmText;
        String cancelText;
        // Example: three selected and one shared gives the multi-file title with "delete all" and
        // "delete except"; cancel drops the shared one and deletes the other two. One shared entry
        // alone gives yes/no, and cancel just hides loading. With none special, tab 2 uses a plain
        // title and other tabs show the count.
        if (specialIndexes.size() > 0) {
            if (selectedFiles.size() == 1) {
                title = AppResources.getString(R.string.tip_to_delete_single_file);
                confirmText = AppResources.getString(R.string.tip_yes);
                cancelText = AppResources.getString(R.string.tip_no);
            } else {
                title = AppResources.getString(R.string.tip_to_delete_multi_file);
                confirmText = AppResources.getString(R.string.tip_to_delete_all);
                cancelText = AppResources.getString(R.string.tip_to_delete_except);
            }
        } else {
            title = isDropbox ? AppResources.getString(R.string.tip_to_delete)
                    : AppResources.getString(R.string.tip_determine_delete, Integer.valueOf(selectedFiles.size()));
            confirmText = AppResources.getString(R.string.tip_determine);
            cancelText = AppResources.getString(R.string.cancel);
        }
        PasswordDialog dialog = PasswordDialog.newInstance(3);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setTitleText(title);
        dialog.setContent(message);
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Tab 2 deletes by cloud path without a progress dialog. Other tabs go through
                // deleteSelectedFiles and report back through listViewModel.uploadState.
                if (isDropbox) {
                    deleteDropboxFiles();
                } else {
                    deleteSelectedFiles();
                }
            }
        });
        // On the multi-file path, cancel means "delete all except special": each flagged entry is
        // looked up again in fileList by its saved index and removed from selectedFiles before
        // deleting.
        dialog.setCancelListener(() -> {
            if (specialIndexes.size() > 0) {
                if (selectedFiles.size() == 1) {
                    hideLoading();
                } else {
                    for (int i = 0; i < specialIndexes.size(); i++) {
                        int index = specialIndexes.get(i);
                        selectedFiles.remove(fileList.get(index));
                    }
                    deleteSelectedFiles();
                }
            } else {
                hideLoading();
            }
        });
        // Every way of closing the dialog clears the loading state, even when no deletion runs.
        dialog.setDismissListener(() -> hideLoading());
        dialog.show(getChildFragmentManager(), "tipDetermineDeleteFragment");
    }

    /**
     * Returns unless selection mode is active. A still-visible progress dialog is dismissed before
     * a new one starts at "0/N", with N the selection size. The uploadState observer then updates
     * the counter and closes the dialog.
     */
    public final void deleteSelectedFiles() {
        if (selectedCount < 1) {
            return;
        }
        if (progressFragment != null && progressFragment.isResumed()) {
            progressFragment.dismiss();
            progressFragment = null;
        }
        progressFragment = OperateFileProgressFragment.newInstance(AppResources.getString(R.string.tip_deleting), "0/" + selectedFiles.size());
        progressFragment.show(getChildFragmentManager(), "deleteFileFragment");
        listViewModel.uploadFiles(selectedFiles);
    }

    /**
     * Exports the first selected entry. Selection mode is cleared before the dialog opens, and a
     * null dialog from ExportDialog is simply not shown.
     */
    public void exportSelectedFile() {
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        if (selectedCount < 1) {
            return;
        }
        updateSelectionState(0, -1);
        fileViewModel.hideLogin();
        BaseDialogFragment dialog = ExportDialog.newInstance(selectedFiles.get(0));
        if (dialog != null) {
            dialog.show(getChildFragmentManager(), "ExportContainerBottomDialogFragment");
        }
    }

    /**
     * Always leaves selection mode. With permission it sets emptyCheck to 1; that value is
     * ignored, and the observer only re-evaluates the empty view.
     */
    public final void checkEmptyState() {
        updateSelectionState(0, -1);
        if (!hasPermission) {
            return;
        }
        fileViewModel.dataCache.emptyCheck().setValue(1);
    }

    /**
     * Drops with exactly one item import into the current folder, or the root when no parent is
     * set. Every event returns true, because a listener that returns false for ACTION_DRAG_STARTED
     * receives no further events for that drag.
     */
    public final View.OnDragListener getDragListener() {
        if (dragListener != null) {
            return dragListener;
        }
        return dragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP && event.getClipData() != null && event.getClipDescription() != null) {
                    ClipData clipData = event.getClipData();
                    ClipDescription clipDescription = event.getClipDescription();
                    if (clipData.getItemCount() == 1) {
                        String label = (String) clipDescription.getLabel();
                        if (TextUtils.isEmpty(label)) {
                            return true;
                        }
                        // Drops labelled "fromself" are imported after taking drag-and-drop
                        // permissions for the event, which are released right after the import
                        // call returns.
                        if (label.contains("fromself")) {
                            Uri uri = clipData.getItemAt(0).getUri();
                            if (uri == null) {
                                return true;
                            }
                            DragAndDropPermissionsCompat permissions = ActivityCompat.requestDragAndDropPermissions(requireActivity(), event);
                            MapImporter.importFromUri((EDBaseActivity) requireActivity(), uri,
                                    parentFolder != null ? parentFolder.fileId : 0, tabType);
                            if (permissions != null) {
                                permissions.release();
                            }
                        } else if (label.contains("windowscast") && label.contains("end")) {
                            String[] parts = label.split("[ /]");
                            int total = TextUtil.parseIntSafe(parts[parts.length - 1]);
                            if (TextUtil.parseIntSafe(parts[parts.length - 2]) == total) {
                                if (total > 1) {
                                    ToastUtils.show(view.getContext(), R.string.tip_cant_import_multi_files, false);
                                } else if (total == 1) {
                                    Uri uri = clipData.getItemAt(0).getUri();
                                    if (uri == null) {
                                        return true;
                                    }
                                    // When the media permission is not already granted the drop is
                                    // abandoned; nothing in this listener repeats it after a
                                    // grant.
                                    if (!permissionChecker.requestPermissions(requireContext(), "", EDPermissionChecker.getMediaPermissions())) {
                                        return true;
                                    }
                                    DragAndDropPermissionsCompat permissions = ActivityCompat.requestDragAndDropPermissions(requireActivity(), event);
                                    MapImporter.importFromUri((EDBaseActivity) requireActivity(), uri,
                                            parentFolder != null ? parentFolder.fileId : 0, tabType);
                                    if (permissions != null) {
                                        permissions.release();
                                    }
                                }
                            }
                        }
                    } else {
                        // Clip data with zero or several items is rejected with the multi-file
                        // toast.
                        ToastUtils.show(view.getContext(), R.string.tip_cant_import_multi_files, false);
                    }
                }
                return true;
            }
        };
    }

    /**
     * The listener must exist first, because the adapter is constructed with it.
     */
    public final void initAdapter() {
        initAdapterListener();
        adapter = new CloudFileAdapter(fileList, adapterListener);
    }

    /**
     * Callbacks from the adapter's rows. Taps and selection changes are routed into the same paths
     * as the card events, and errors are moved to the UI thread.
     */
    public final void initAdapterListener() {
        adapterListener = new CloudFileAdapter.Listener() {
            @Override
            public void onHeaderClick() {
                Analytics.trackEventPairNoContext("S_Open_Weblist", "S_Open_Weblist", "S_Open_Weblist");
                // Opens the web file list screen from the header row, which exists only at the
                // root.
                startActivity(new Intent(requireActivity(), WebFileActivity.class));
            }

            @Override
            public void onFileClick(CloudMapFileVO file) {
                // Tags the entry as opened from the list before it goes through the same checks as
                // the other open paths.
                file.setOpenFrom(CloudMapFileVO.OPEN_FROM_LIST);
                openFileEntry(file);
            }

            @Override
            public void onError(String message) {
                // The error callback may run off the main thread, so the UI work is posted. The
                // over-count message gets a snackbar, and any other non-empty message a toast.
                if (!TextUtils.isEmpty(message) && !isDestroyedFlag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (message.equals(AppResources.getString(R.string.tip_free_file_over_count))) {
                                showSnackbar(message);
                            } else if (getContext() != null) {
                                ToastUtils.show(getContext(), message, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSelectionChanged(int count, int state) {
                // Rebuilds the selected entries in fileList order and publishes them together with
                // the total row count. The first selection change also enters selection mode by
                // posting state 1, unless selectedCount is already 1 or more.
                SparseArray<Integer> result = adapter.getSelectedIds();
                List<CloudMapFileVO> selected = new ArrayList<>();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        selected.add(file);
                    }
                }
                fileViewModel.cardState.postFileList(new FileOpeViewModel.FileListState(selected, null, null, null, fileList.size()));
                if (selectedCount < 1) {
                    updateSelectionState(1, state);
                }
            }

            @Override
            public void onUploadStart(CloudMapFileVO file) {}

            @Override
            public void onUploadSuccess(CloudMapFileVO file) {}
        };
    }

    @Override
    public void bindEvents() {
        LiveDataBus.get().with("bus_key_task_manager_has_no_task", Boolean.class)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean hasNoTask) {
                        // When TaskManager reports no running tasks, every row is redrawn and the
                        // pull-refresh flag is cleared.
                        if (hasNoTask) {
                            adapter.refreshAll();
                        }
                        if (hasNoTask) {
                            isPullRefreshing = false;
                        }
                    }
                });
        // Tab 2 listens on its own import key; all other tabs share the general one. Either way a
        // finished import is passed to handleFileOpen.
        if (tabType == 2) {
            LiveDataBus.get().with("bus_key_file_import_map_dropbox", CloudMapFileVO.class)
                    .observe(getViewLifecycleOwner(), new Observer<CloudMapFileVO>() {
                        @Override
                        public void onChanged(CloudMapFileVO file) {
                            if (file == null) {
                                return;
                            }
                            Analytics.trackEventNameOnly("App_homepage_import_success");
                            handleFileOpen(file);
                        }
                    });
        } else {
            LiveDataBus.get().with("bus_key_file_import_map", CloudMapFileVO.class)
                    .observe(getViewLifecycleOwner(), new Observer<CloudMapFileVO>() {
                        @Override
                        public void onChanged(CloudMapFileVO file) {
                            if (file == null) {
                                return;
                            }
                            Analytics.trackEventNameOnly("App_homepage_import_success");
                            handleFileOpen(file);
                        }
                    });
        }
        // Only a resumed instance shows the import dialog, so hidden tabs ignore the same event.
        LiveDataBus.get().with("bus_key_file_import_File", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFile) {
                if (!isResumed()) {
                    return;
                }
                fileViewModel.hideCreate();
                showImportDialog(isFile);
            }
        });
        // Boolean values on this key switch the loading overlay on the UI thread.
        LiveDataBus.get().with("bus_key_file_show_toast", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            showLoadingState();
                        } else {
                            hideLoading();
                        }
                    }
                });
            }
        });
        // Integer values on this key are read as string resource ids and shown as a toast.
        LiveDataBus.get().with("bus_key_file_show_toast", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer resId) {
                showToastMessage(AppResources.getString(resId));
            }
        });
    }

    @Override
    public void initData() {
        refreshFileList(true);
        TaskManager.getInstance().addListener(this);
        styleViewModel.shareRequest().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean share) {
                if (!isResumed()) {
                    return;
                }
                openFileViewer();
            }
        });
        styleViewModel.loadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (!isResumed()) {
                    return;
                }
                if (loading) {
                    showLoadingState();
                } else {
                    hideLoading();
                }
            }
        });
        fileViewModel.importState.getLiveData().observe(getViewLifecycleOwner(), statusMap -> onStatusMapChanged(statusMap));
        // Only the result stream of this tab's own model is observed, so the other tabs' loads
        // never reach this fragment.
        if (tabType == 2) {
            listViewModel.dataModel.getResults().observe(getViewLifecycleOwner(), result -> onDropboxLoaded(result));
        } else if (tabType == 1) {
            listViewModel.mapModel.getResults().observe(getViewLifecycleOwner(), result -> onCloudLoaded(result));
        } else {
            listViewModel.browserModel.getResults().observe(getViewLifecycleOwner(), result -> onLocalLoaded(result));
        }
        // An enabled result ends the operation: sync is marked as needed, selection mode is left
        // and the list reloads silently.
        operationViewModel.uploadResultLiveData.observe(getViewLifecycleOwner(), new Observer<ImportOptions>() {
            @Override
            public void onChanged(ImportOptions progress) {
                if (progress.enabled) {
                    UserSession.getInstance().markSyncNeeded();
                    updateSelectionState(0, -1);
                    hideLoading();
                    refreshFileList(true);
                }
            }
        });
        // The failure text is prefixed with the current selection count. Example: three selected
        // ids give "3" followed by the failure message.
        operationViewModel.cloudFolderMoveRequest.uploadResult.observe(getViewLifecycleOwner(), new Observer<CloudMapUploader.UploadResult>() {
            @Override
            public void onChanged(CloudMapUploader.UploadResult result) {
                if (result.isSuccess()) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_copy_success), false);
                    resetAndRefresh();
                } else {
                    showToastMessage(adapter.getSelectedIds().size() + AppResources.getString(R.string.tip_num_file_ope_fail));
                }
            }
        });
        // Success shows the move message and resets; failure reports the count of still-selected
        // ids.
        operationViewModel.cloudFolderRemoveRequest.syncResult.observe(getViewLifecycleOwner(), new Observer<CloudSyncer.SyncResult>() {
            @Override
            public void onChanged(CloudSyncer.SyncResult result) {
                if (result.isSuccess()) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_move_success), false);
                    resetAndRefresh();
                } else {
                    showToastMessage(adapter.getSelectedIds().size() + AppResources.getString(R.string.tip_num_file_ope_fail));
                }
            }
        });
        operationViewModel.fileDeleteRequest.results.observe(getViewLifecycleOwner(), new Observer<OssCreateFolderOps.OssCreateResult>() {
            @Override
            public void onChanged(OssCreateFolderOps.OssCreateResult result) {
                if (result.isSuccess()) {
                    refreshFileList(true);
                }
            }
        });
        // Reacts only on tab 1, and only a successful result triggers a reload.
        operationViewModel.cloudFileRenameRequest.results.observe(getViewLifecycleOwner(), new Observer<AwsCreateFolderOps.AwsCreateResult>() {
            @Override
            public void onChanged(AwsCreateFolderOps.AwsCreateResult result) {
                if (tabType != 1) {
                    return;
                }
                if (result.isSuccess()) {
                    refreshFileList(true);
                }
            }
        });
        // A successful query resets and reloads 100 ms later on the UI thread.
        operationViewModel.cloudFolderRenameRequest.queryResult.observe(this, new Observer<MapFileQuery.QueryResult>() {
            @Override
            public void onChanged(MapFileQuery.QueryResult result) {
                if (result.isSuccess()) {
                    runOnUiThreadDelayed(() -> resetAndRefresh(), 100);
                }
            }
        });
        // Success shows the delete toast and resets 150 ms later.
        operationViewModel.fileSyncCoordinator.fetchResult.observe(this, new Observer<MapFileInfoLoader.FetchResult>() {
            @Override
            public void onChanged(MapFileInfoLoader.FetchResult result) {
                if (result.isSuccess()) {
                    showToastMessage(AppResources.getString(R.string.tip_delete_success));
                    runOnUiThreadDelayed(() -> resetAndRefresh(), 150);
                }
            }
        });
        // Progress events carry their tab in endIndex. The label is compared with resource strings
        // to pick a tip; an over-count label only arms needsRecycleHint. title and startIndex feed
        // the progress dialog, and hidden shows a failure toast.
        listViewModel.uploadState.observe(getViewLifecycleOwner(), new Observer<ImportOptions>() {
            @Override
            public void onChanged(ImportOptions progress) {
                if (progress.endIndex != tabType) {
                    return;
                }
                if (AppResources.getString(R.string.tip_sync_upload_fail).equals(progress.label)) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_file_ope_fail), false);
                    updateSelectionState(0, -1);
                    hideLoading();
                } else if (AppResources.getString(R.string.tip_free_file_over_count).equals(progress.label)) {
                    needsRecycleHint = true;
                } else if (AppResources.getString(R.string.tip_contain_different_file_type).equals(progress.label)) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_contain_different_file_type), false);
                }
                if (progressFragment != null) {
                    progressFragment.setDeleteNum(progress.title);
                    progressFragment.setProgress(progress.startIndex);
                }
                if (progress.hidden) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_file_ope_fail), false);
                }
                // Completion: clears selectedFiles, closes the progress dialog, reloads, shows the
                // armed recycle hint once, reports success only when pendingFlags is empty, and
                // returns the page to MODE_START.
                if (progress.enabled) {
                    UserSession.getInstance().markSyncNeeded();
                    selectedFiles.clear();
                    if (progressFragment != null) {
                        progressFragment.dismiss();
                    }
                    updateSelectionState(0, -1);
                    hideLoading();
                    refreshFileList(true);
                    if (needsRecycleHint) {
                        needsRecycleHint = false;
                        showRecycleLimitSnackbar();
                    }
                    if (progress.pendingFlags.size() == 0) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_delete_success), false);
                    }
                    fileViewModel.cardState.getPageEvent().setValue(LayoutModes.MODE_START);
                    UserSession.syncEnabled = true;
                }
            }
        });
        // A successful list response replaces fileList and publishes a copy, then re-checks the
        // empty view.
        fileViewModel.fileStore.listTask().getResult().observe(getViewLifecycleOwner(), new Observer<FileListResponse>() {
            @Override
            public void onChanged(FileListResponse response) {
                if (response.isSuccess()) {
                    addAllFileList(response.getFiles(), true);
                    checkEmptyState();
                }
            }
        });
        fileViewModel.fileStore.unpublishTask().getResult().observe(getViewLifecycleOwner(), new Observer<UnpublishResponse>() {
            @Override
            public void onChanged(UnpublishResponse response) {
                // On success the selected entries are marked unpublished in place and the rows are
                // redrawn without a reload.
                if (!response.isSuccess()) {
                    ToastUtils.show(requireContext(), AppResources.getString(R.string.tip_delete_publish_fail), false);
                    hideLoading();
                    return;
                }
                UserSession.getInstance().markSyncNeeded();
                ToastUtils.show(requireContext(), AppResources.getString(R.string.tip_delete_publish_success), false);
                SparseArray<Integer> result = adapter.getSelectedIds();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        file.setPublishState(0);
                        file.clearPublish();
                    }
                }
                adapter.notifyDataSetChanged();
                hideLoading();
                fileViewModel.hideLogin();
                updateSelectionState(0, -1);
            }
        });
        // Index events for this tab mark the selected entries as publish-pending, redraw the rows
        // and leave selection mode.
        fileViewModel.cardState.getIndexEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                if (tabType != tab.intValue()) {
                    return;
                }
                SparseArray<Integer> result = adapter.getSelectedIds();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        file.markPublishPending();
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectionState(0, -1);
            }
        });
        fileViewModel.fileStore.updateTask().getResult().observe(getViewLifecycleOwner(), new Observer<UpdateResponse>() {
            @Override
            public void onChanged(UpdateResponse response) {
                if (response.isSuccess()) {
                    refreshFileList(true);
                }
            }
        });
        fileViewModel.dataCache.textEvents.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String message) {
                showSnackbar(message);
            }
        });
        // The posted value is ignored. The empty view shows only when a user is logged in and
        // fileList is empty.
        fileViewModel.dataCache.emptyCheck().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                if (UserSession.getInstance().isLoggedIn() && fileList.size() <= 0) {
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        });
        // Forwards per-row progress (index, progress, state) to the adapter.
        fileViewModel.fileStore.itemProgress().observe(getViewLifecycleOwner(), new Observer<ProgressInfo>() {
            @Override
            public void onChanged(ProgressInfo info) {
                adapter.updateItemProgress(info.index, info.progress, info.state);
            }
        });
        // Applied only for this tab while resumed. Both the adapter's mode and selectedCount
        // follow the posted state, so the actions' selectedCount checks depend on this observer.
        fileViewModel.cardState.getSelectionLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selection) {
                if (selection != null && selection.flag == tabType && isResumed()) {
                    if (adapter != null) {
                        adapter.setSelectionMode(selection.state, selection.index);
                    }
                    selectedCount = selection.state;
                    if (selectedCount == 0) {
                        onNoSelection();
                    }
                }
            }
        });
        fileViewModel.dataCache.getEnabledState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                // A true value installs the cached drag listener on the refresh layout; false
                // passes null, which removes it.
                DragUtils.setDragListener(binding.refreshLayout, enabled.booleanValue() ? getDragListener() : null);
            }
        });
        fileViewModel.networkAvailable.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                // On reconnect with permission, a pending needSync flag is consumed once and
                // starts the sync path; otherwise the list reloads silently.
                isNetworkConnected = connected;
                if (isNetworkConnected && hasPermission) {
                    if (UserSession.needSync) {
                        UserSession.needSync = false;
                        requestSyncPermission();
                    } else {
                        refreshFileList(true);
                    }
                }
            }
        });
        fileViewModel.getRefreshState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean permitted) {
                // This is the only place where hasPermission is written. Swipe refresh is enabled
                // to match it, and a grant refreshes the tab's model directly, without the loading
                // overlay.
                hasPermission = permitted;
                binding.refreshLayout.setEnabled(permitted);
                if (permitted) {
                    if (tabType == 1) {
                        listViewModel.mapModel.refresh();
                    } else if (tabType == 2) {
                        listViewModel.dataModel.refresh();
                    } else {
                        listViewModel.browserModel.refresh();
                    }
                }
            }
        });
        fileViewModel.dataCache.getDialogVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Shows the overlay at once. It is hidden only through the fade animation, and
                // only if it is currently visible.
                if (loading && binding.loadingLayout.getVisibility() != View.VISIBLE) {
                    binding.loadingLayout.setVisibility(View.VISIBLE);
                } else if (!loading && binding.loadingLayout.getVisibility() == View.VISIBLE) {
                    fadeAnimator.start();
                }
            }
        });
        fileViewModel.dataCache.getRefreshState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refreshing) {
                // The posted value drives only the spinner; the list reloads whether it is true or
                // false.
                binding.refreshLayout.setRefreshing(refreshing);
                refreshFileList(true);
            }
        });
        getPresenter().loginState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loggedIn) {
                // On login, a pending logout flag is cleared on a pool thread and the tab's model
                // refreshes when permitted. On logout, the list and navigation are reset.
                isLogin = loggedIn;
                if (isLogin) {
                    if (UserSession.pendingLogout) {
                        ThreadPools.submit(() -> UserSession.pendingLogout = false);
                    }
                    if (hasPermission) {
                        if (tabType == 1) {
                            listViewModel.mapModel.refresh();
                        } else if (tabType == 2) {
                            listViewModel.dataModel.refresh();
                        } else {
                            listViewModel.browserModel.refresh();
                        }
                    }
                } else {
                    clearAndResetFiles();
                }
            }
        });
        fileViewModel.tabController.searchModeEvent().observe(getViewLifecycleOwner(), new Observer<TabEvents.SearchMode>() {
            @Override
            public void onChanged(TabEvents.SearchMode mode) {
                if (!isResumed()) {
                    return;
                }
                int pageIndex = mode.pageIndex;
                // Only MODE_START and page 10 are handled, and only while resumed; since && binds
                // tighter than ||, either failing condition returns.
                if (pageIndex != LayoutModes.MODE_START && pageIndex != 10 || !isResumed()) {
                    String message = "searchMode.pageIndex = " + mode.pageIndex;
                    return;
                }
                // Entering search disables swipe refresh and snapshots the list. Leaving search
                // restores that snapshot, the header rule and the empty view, and re-enables
                // refresh according to permission. Page 10 also triggers a reload.
                if (mode.isSearching) {
                    binding.refreshLayout.setEnabled(false);
                    backupFileList.clear();
                    backupFileList.addAll(fileList);
                } else if (isSearchMode) {
                    fileList.clear();
                    fileList.addAll(backupFileList);
                    adapter.setHasHeader(DeviceState.getInstance().isWebEntryEnabled()
                            && (parentFolder == null || parentFolder.getFileId() == 0));
                    adapter.setFiles(fileList);
                    binding.emptyView.setState(1);
                    binding.emptyView.setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
                    binding.refreshLayout.setEnabled(hasPermission);
                    if (mode.pageIndex == 10) {
                        refreshFileList(true);
                    }
                }
                isSearchMode = mode.isSearching;
                adapter.setKeyword("");
            }
        });
        fileViewModel.cardState.getModeLive().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.ModeState>() {
            @Override
            public void onChanged(FileOpeViewModel.ModeState selectAll) {
                if (!isResumed()) {
                    return;
                }
                // Select-all applies only when the position is MODE_START and subtreeCount equals
                // this tab's index.
                if (selectAll.position == LayoutModes.MODE_START && selectAll.subtreeCount == tabType && isResumed()) {
                    adapter.selectAll(selectAll.isSelectMode);
                    return;
                }
                String message = "getSelectAllState() tabIndex = " + selectAll.position;
            }
        });
        fileViewModel.cardState.getModeFlag().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                if (tabType != tab.intValue()) {
                    return;
                }
                fileViewModel.hideCreate();
                // The import entry for this tab either goes straight to the import dialog or first
                // offers the chooser, depending on the device setting.
                if (DeviceState.getInstance().isDirectImport()) {
                    showImportDialog(true);
                } else {
                    new ImportChooseDialog()
                            .show(requireActivity().getSupportFragmentManager(), "ImportChooseDialogFragment");
                }
                Analytics.trackEventPairNoContext("S_Import", "S_Import_Click", "S_Import_Click");
            }
        });
        fileViewModel.cardState.getTriggerEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFile) {
                // This event has no tab or resume filter, so every instance observing it opens the
                // import dialog.
                fileViewModel.hideCreate();
                showImportDialog(isFile);
                Analytics.trackEventPairNoContext("S_Import", "S_Import_Click", "Local");
            }
        });
        fileViewModel.cardState.getSizeEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                // Folder creation is started only by the tab whose index matches.
                if (tab.intValue() != tabType) {
                    return;
                }
                fileViewModel.hideCreate();
                showCreateFolderDialog();
            }
        });
        fileViewModel.cardState.getRefreshEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sort) {
                if (!isResumed()) {
                    return;
                }
                // Re-sorts the current list in place and pushes it to the adapter; the Boolean
                // value is ignored.
                FileSortHelper.sortFiles(fileList);
                adapter.setFiles(fileList);
            }
        });
        fileViewModel.cardState.getLoadingEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sort) {
                if (!isResumed()) {
                    return;
                }
                // Same re-sort as the refresh event, with its value also ignored.
                FileSortHelper.sortFiles(fileList);
                adapter.setFiles(fileList);
            }
        });
        fileViewModel.tabController.copyMoveResultEvent().observe(getViewLifecycleOwner(), new Observer<TabEvents.CopyMoveResult>() {
            @Override
            public void onChanged(TabEvents.CopyMoveResult result) {
                if (tabType != result.tabType) {
                    return;
                }
                // A successful copy or move leaves selection mode and resets the page. The toast
                // picks the copy text for operationType 0 and the move text otherwise, and it
                // shows only while offline.
                if (result.success) {
                    fileViewModel.cardState.postSelection(0, -1, tabType);
                    fileViewModel.cardState.getPageEvent().setValue(LayoutModes.MODE_START);
                }
                if (!DeviceState.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(),
                            AppResources.getString(result.operationType == 0 ? R.string.tip_copy_success : R.string.tip_move_success), false);
                }
            }
        });
        fileViewModel.cardState.getPositionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer action) {
                if (!isResumed()) {
                    return;
                }
                int value = action;
                // Action codes: 0 rename, 1 copy, 2 move, 3 delete, 4 versions, 5 publish, 6
                // export, 11 the action dialog; any other code is ignored.
                if (value != 11) {
                    switch (value) {
                        case 0:
                            renameSelectedFile();
                            break;
                        case 1:
                            copySelectedFiles();
                            break;
                        case 2:
                            moveSelectedFile();
                            break;
                        case 3:
                            confirmDeleteSelectedFiles();
                            break;
                        case 4:
                            openWorkVersions();
                            break;
                        case 5:
                            publishSelectedFile();
                            break;
                        case 6:
                            exportSelectedFile();
                            break;
                        default:
                            break;
                    }
                } else {
                    openFileActionDialog();
                }
            }
        });
        // Routed through openFileEntry, whose cloudType check makes only the matching tab react.
        fileViewModel.cardState.getSelectedFileEvent().observe(getViewLifecycleOwner(), file -> openFileEntry(file));
        fileViewModel.displayMode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                if (!isResumed()) {
                    return;
                }
                adapter.setDisplayMode(mode);
            }
        });
        // Starts the check-in share task with operationListener, which reports completion through
        // a snackbar.
        shareViewModel.isSharing.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean updated) {
                if (!isResumed()) {
                    return;
                }
                app.checkin.ui.TaskManager.getInstance().startShareTask(operationListener);
            }
        });
    }

    @Override
    public void initPresenter() {
        fileViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        listViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
        operationViewModel = new ViewModelProvider(requireActivity()).get(CloudSyncViewModel.class);
        sellViewModel = new ViewModelProvider(requireActivity()).get(SellViewModel.class);
        styleViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        shareViewModel = new ViewModelProvider(requireActivity()).get(ShareViewModel.class);
    }

    /**
     * Subscribers (1) and users whose "user_spid" is 0 always pass. Otherwise the remaining limit
     * minus "user_obj_used" must cover the selection. Example: limit 10, used 8, three selected
     * gives 2 < 3, so the snackbar shows and the copy is refused.
     */
    public final boolean hasCopyQuota() {
        if ((int) PrefsUtils.getDefaultValue(getAppContext(), "subscription", 0) == 1) return true;
        if ((int) PrefsUtils.getDefaultValue(getAppContext(), "user_spid", 0) == 0) return true;
        int usedRecycle = (int) PrefsUtils.getDefaultValue(getAppContext(), "user_obj_used", 0);
        int limitRecycle = (int) PrefsUtils.getDefaultValue(getAppContext(), "user_recycle_limit", 0);
        if (limitRecycle - usedRecycle < adapter.getSelectedIds().size()) {
            showUnlockFileSnackbar();
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Back handling is registered only when the host implements BackPressHost; otherwise
        // onBackPressed is never called from here.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressedDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return CloudFileListFragment.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Runs under the same monitor as the list updates. Selection mode is exited first. Inside a
     * subfolder with permission, the model steps back and parentFolder is re-synced to the model's
     * current folder. Returning false lets the host handle the press.
     */
    public final synchronized boolean onBackPressed() {
        // 当处于编辑模式下则取消编辑模式
        if (adapter.isSelectionMode()) {
            updateSelectionState(0, -1);
            return true;
        }
        // 如果有父级文件夹，则需要返回上一层
        if (parentFolder != null && parentFolder.fileId != 0 && hasPermission) {
            if (tabType == 1) {
                listViewModel.mapModel.goBack();
                navigateToFolder(listViewModel.mapModel.getCurrentFolder());
            } else if (tabType == 2) {
                listViewModel.dataModel.navigateBack();
                navigateToFolder(listViewModel.dataModel.getCurrentFile());
            } else {
                listViewModel.browserModel.goBack();
                navigateToFolder(listViewModel.browserModel.getCurrentFolder());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Syncs syncProcessor with the fragment's lifecycle; it is registered on every view
        // creation.
        getLifecycle().addObserver(syncProcessor);
        binding = PersonalCloudBinding.inflate(inflater, group, false);
        // Restores the folder saved by onSaveInstanceState. navigateToFolder dereferences
        // fileViewModel, so initPresenter must already have run.
        if (bundle != null && bundle.containsKey("currParentFile")) {
            navigateToFolder((CloudMapFileVO) bundle.getParcelable("currParentFile"));
        }
        int color = AppResources.getColor(R.color.fill_color_default);
        // The same color is used for every state of the progress tint list.
        binding.progressBar.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));
        binding.refreshLayout.setColorSchemeResources(R.color.fill_color_default);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is cleared by the no-task bus event. fileStore is also asked to
                // pull-refresh alongside the silent reload.
                isPullRefreshing = true;
                refreshFileList(true);
                fileViewModel.fileStore.pullRefresh();
            }
        });
        binding.recyclerView.setLayoutManager(new MyLinearLayoutManager(requireContext()));
        binding.recyclerView.addItemDecoration(new DividerDecoration(requireContext(), 1, 4, AppResources.getColor(R.color.fill_color_00C4A1)));
        // Reattaches the adapter that was built in the constructor, so rows survive view
        // recreation.
        binding.recyclerView.setAdapter(adapter);
        initFadeAnimator();
        // Only onMessage does work: it shows the finish snackbar on the UI thread. The array
        // callback is ignored.
        operationListener = new DataCallback() {
            @Override
            public void onMessage(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFinishTaskSnackbar(binding.getRoot());
                    }
                });
            }

            @Override
            public void onArraysReceived(int[] first, int[] second, int[] third, int[] fourth, int[] fifth, int[] sixth) {}
        };
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Marks the fragment destroyed so late adapter errors are dropped, then unregisters from
        // both task managers and closes any progress dialog.
        super.onDestroy();
        isDestroyedFlag = true;
        TaskManager.getInstance().removeListener(this);
        if (progressFragment != null) {
            progressFragment.dismiss();
            progressFragment = null;
        }
        app.checkin.ui.TaskManager.getInstance().clearListener();
        operationListener = null;
    }

    @Override
    public void onDetach() {
        // Drops the fragment's reference to the row callbacks when it leaves its activity.
        super.onDetach();
        adapterListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        fileViewModel.fileStore.dismissSnackbar();
        ThreadPools.submit(FileLogger.flushTask(getAppContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroyedFlag = false;
        reloadFileList();
        sellViewModel.loadSellUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (parentFolder != null) {
            bundle.putParcelable("currParentFile", parentFolder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isViewDestroyed()) {
            updateSelectionState(0, -1);
        }
    }

    /**
     * Same rules as hasCopyQuota, but with the recycle-used count. Example: limit 5, used 5, one
     * selected gives 0 < 1, so the recycle-limit snackbar shows and the delete is refused.
     */
    public final boolean hasDeleteQuota() {
        if ((int) PrefsUtils.getDefaultValue(getAppContext(), "subscription", 0) == 1) return true;
        if ((int) PrefsUtils.getDefaultValue(getAppContext(), "user_spid", 0) == 0) return true;
        int usedRecycle = (int) PrefsUtils.getDefaultValue(getAppContext(), "user_recycle_used", 0);
        int limitRecycle = (int) PrefsUtils.getDefaultValue(getAppContext(), "user_recycle_limit", 0);
        if (limitRecycle - usedRecycle < adapter.getSelectedIds().size()) {
            showRecycleLimitSnackbar();
            return false;
        }
        return true;
    }

    /**
     * With showLoading the overlay appears before the tab's model is asked to refresh; results
     * come back through the observer set in initData.
     */
    public final void loadCurrentTab(boolean showLoading) {
        if (showLoading) {
            this.showLoadingState();
        }
        if (this.tabType == 1) this.listViewModel.mapModel.refresh();
        else if (this.tabType == 2) this.listViewModel.dataModel.refresh();
        else this.listViewModel.browserModel.refresh();
    }

    /**
     * When storage permissions are missing they are requested and the method returns without
     * syncing. With them granted, a logged-in user's files are synced using the current token.
     */
    public final void requestSyncPermission() {
        if (!EDPermissionChecker.hasAllScopedPermissions(requireContext(), EDPermissionChecker.getStoragePermissions())) {
            // 获取权限
            permissionChecker.requestPermissions(requireContext(), "", EDPermissionChecker.getStoragePermissions());
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) return;
        fileViewModel.fileStore.syncFiles(getThemeIndex(), UserSession.getInstance().getToken());
    }

    /**
     * Shared success path for move, copy and delete results: leave selection mode, clear loading,
     * reload silently.
     */
    public final void resetAndRefresh() {
        updateSelectionState(0, -1);
        hideLoading();
        refreshFileList(true);
    }

    /**
     * Null entries, fast repeat taps and entries from another tab are ignored. An entry whose
     * isFolder() is false becomes the parent and returns true. Otherwise a download task starts,
     * the loading overlay shows when a task was created, and false is returned.
     */
    public final synchronized boolean openFileEntry(CloudMapFileVO file) {
        if (file == null || TimeUtils.isFastClick()) {
            return false;
        }
        if (file.cloudType != tabType){
            return false;
        }
        fileViewModel.cardState.getPageEvent().setValue(LayoutModes.MODE_START);
        if (!file.isFolder()) {
            navigateToFolder(file);
            return true;
        }
        if (TaskManager.getInstance().startDownloadTask(file, new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey task) {
                // Back on the UI thread the result is dropped if the fragment was detached;
                // otherwise the downloaded entry goes to handleFileOpen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached())
                            return;
                        Analytics.trackEventNameOnly("App_homepage_localfileopen_success");
                        handleFileOpen(task.mapFile);
                    }
                });
            }

            @Override
            public void onFail(TaskManager.TaskKey task, int code, String msg) {
                super.onFail(task, code, msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure messages appear only while resumed, so a hidden tab shows no
                        // toast.
                        if (!isResumed()) {
                            return;
                        }
                        showToastMessage(msg);
                        hideLoading();
                    }
                });
            }
        }) != null) {
            showLoadingState();
        }
        Analytics.trackEventPairNoContext("S_Open", "S_Open_Method", "Click_Personal_Cloud");

        return false;
    }

    public final void hideLoading() {
        fileViewModel.dataCache.hideLoading();
    }

    /**
     * Shows loading first, and every false return hides it again. An unzipped entry, or one opened
     * online or as a preview, skips extraction; otherwise an empty local file fails, and a
     * non-empty one is extracted in the background before the task is posted.
     */
    public final boolean handleFileOpen(CloudMapFileVO file) {
        showLoadingState();
        if (file == null || !file.isFolder()) {
            hideLoading();
            return false;
        }
        if (!MapFileUtils.isUnzipped(file)) {
            int openType = file.openType;
            if (openType != CloudMapFileVO.OPEN_TYPE_ONLINE && openType != CloudMapFileVO.OPEN_TYPE_PREVIEW) {
                File mubFile = new File(file.getFileLocalPath());
                long mubSize = FileUtils.getFileSize(mubFile);
                if (mubSize == 0) {
                    hideLoading();
                    return false;
                }
                // The target directory is deleted before extracting, so files from an earlier
                // extraction cannot mix in. On success the cache is prepared, the encryption flag
                // is recomputed and saved, and the task is posted with true.
                ThreadPools.submit(() -> {
                    FileUtils.deleteFile(MapFileUtils.getFileDir(file));
                    boolean isOk = ZipArchiver.unzipFile(file.getFileLocalPath(), MapFileUtils.getFileDir(file));
                    if (!isOk) {
                        runOnUiThread(() -> {
                            hideLoading();
                            showToastMessage(AppResources.getString(R.string.tip_file_ope_fail));
                        });
                        return;
                    }
                    MapFileUtils.prepareCache(file);
                    file.setEncrypt(MapFileUtils.isEncrypted(file) ? 1 : 0);
                    DatabaseManager.getMapFileDao().update(file);
                    runOnUiThread(() -> fileViewModel.dataCache.postFileTask(file, true, file.importFilePath));
                });
                return true;
            }
        }
        // Example: stored flag 0 while the content is detected as encrypted sets the flag to 1 and
        // moves the version from 5 to 6; the save runs on a pool thread. The file task is posted
        // either way.
        int encrypted = MapFileUtils.isEncrypted(file) ? 1 : 0;
        if ((file.isEncrypted() ? 1 : 0) != encrypted) {
            file.setEncrypt(encrypted);
            file.setVersion(file.getVersion() + 1L);
            ThreadPools.submit(() -> {
                DatabaseManager.getMapFileDao().update(file);
            });
        }
        fileViewModel.dataCache.postFileTask(file, false, file.importFilePath);
        return true;
    }

    /**
     * Any snackbar held by the store is dismissed first. A new one is shown only while resumed,
     * offset below the status bar, with white text.
     */
    public final void showSnackbar(String message) {
        fileViewModel.fileStore.dismissSnackbar();
        if (isResumed()) {
            TSnackbar snackbar = TSnackbar.make(binding.rootLayout, message, TSnackbar.LENGTH_SHORT);
            snackbar.setTopMargin(ScreenUtils.getStatusBarHeight(getContext()));
            snackbar.setTextColor(Color.WHITE);
            fileViewModel.fileStore.snackbar = snackbar;
            snackbar.show();
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
    }

    /**
     * 重命名文件
     */
    public void renameSelectedFile() {
        // Same gates as the other actions, plus an activity check. The single-file rule is
        // enforced only when a context is available, and the dialog receives the live fileList.
        if (isDetached()) return;
        // 判断网络状态,若无网络则提示
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedIds();
        if (result.size() <= 0) {
            showToastMessage(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        if (selectedFiles.size() > 1) {
            if (getContext() != null) {
                ToastUtils.show(getContext(), AppResources.getString(R.string.tip_only_ope_one_file), false);
                return;
            }
        }
        if (getActivity() == null) {
            AppLogger.debug(TAG, "getActivity() is null");
            return;
        }
        if (selectedCount < 1) return;
        CloudMapFileVO renameFile = selectedFiles.get(0);
        RenameDialogFragment renameDialogFragment = new RenameDialogFragment();
        renameDialogFragment.setMindFile(renameFile);
        renameDialogFragment.setHint(AppResources.getString(R.string.tip_menu_rename_hint));
        renameDialogFragment.setFileList(fileList);
        renameDialogFragment.setCallback(new RenameDialogFragment.RenameCallback() {
            @Override
            public void onRenamed(String fileName) {
                // 更改本地列表内文件
                renameFile.setFileDisplayName(fileName);
                adapter.onFileChanged(0, renameFile);
                // Page event 10 is the same value that the search observer treats as leaving
                // search with a reload.
                fileViewModel.cardState.getPageEvent().setValue(10);
                refreshFileList(true);
                // 更新状态为未选择
                updateSelectionState(0, -1);
                hideLoading();
                binding.refreshLayout.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                refreshFileList(true);
                            }
                        },
                        200L);
            }
        });
        renameDialogFragment.show(getChildFragmentManager(), AppResources.getString(R.string.savefileDialog_str));
    }

    /**
     * 初始化选择文件变量
     */
    public void initSelectedList() {
        // Clearing keeps the same list instance rather than replacing it.
        if (this.selectedFiles == null) {
            selectedFiles = new CopyOnWriteArrayList<>();
        } else {
            selectedFiles.clear();
        }
    }

    public final void showErrorTip(String message) {
        ToastUtils.show(getContext(), message, false);
    }

    /**
     * True whenever the fragment has no view, before onCreateView or after the view is destroyed;
     * loads and result handling check it.
     */
    public final boolean isViewDestroyed() {
        return getView() == null;
    }

    /**
     * Must be set before the view lifecycle starts, since initData and bindEvents pick their
     * streams and event keys from it only once.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * The task callbacks are no-ops here; download results are handled by the per-task listener in
     * openFileEntry.
     */
    @Override
    public void onRetry(TaskManager.TaskKey task, int code, String msg) {}

    public void onBatchFinished(String filePath, boolean create, List<String> operatesPerformed, List<String> operatedFailed) {}

    @Override
    public void onFinish(TaskManager.TaskKey task) {}

    @Override
    public void onFail(TaskManager.TaskKey task, int code, String msg) {}

    @Override
    public void onProgress(TaskManager.TaskKey task, long current, long total) {}

    /**
     * Called when the selection state drops to 0; it does nothing.
     */
    public final void onNoSelection() {}

    public class GetContentContract extends ActivityResultContract<Uri, Uri> {
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (intent == null) return null;
            return intent.getData();
        }
    }
}
