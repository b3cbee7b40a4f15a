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
import app.cloud.file.OperationProgress;
import app.evtedor.importer.ImportChooseDialog;
import app.cloud.file.ops.CopyFileOps;
import app.cloud.file.ops.DeleteFileOps;
import app.cloud.file.ops.MoveFileOps;
import app.cloud.file.ops.RestoreFileOps;
import app.cloud.file.rename.action.CloudSyncAction;
import app.cloud.file.rename.action.FolderSyncAction;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskCallback;
import app.cloud.sync.TaskManager;
import app.cloud.tab.CloudTabs;
import app.convert.dialog.DragUtils;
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
import app.operation.position.OperationListener;
import app.operation.position.OperationManager;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.FileActionDialog;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.publish.cloud.TabletPublishWorkDialog;
import app.sell.SellViewModel;
import app.share.file.ShareDialogFragment;
import app.share.file.ShareViewModel;
import app.ui.back.BackPressCallback;
import app.ui.back.BackPressOwner;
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
import app.util.TokenUtils;
import app.util.ZipArchiver;
import app.common.ToastUtils;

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

    public static final String TAG = CloudFileListFragment.class.getName();

    public CloudFileOperationViewModel operationViewModel;
    public ActivityViewModel fileViewModel;
    public FileListViewModel listViewModel;
    public StyleViewModel styleViewModel;
    public ShareViewModel shareViewModel;
    public boolean isLogin;
    public boolean isNetworkConnected;
    public boolean isPullRefreshing;
    /**
     * 1 selects the cloud folder stack, 2 the Dropbox one, and any other value the personal one.
     * Only 0 shows the recycle-bin hint on delete.
     */
    public int tabType;
    // 当前父级文件夹
    public CloudMapFileVO parentFolder;
    public boolean hasPermission;
    public PersonalCloudBinding binding;
    public FileAdapter adapter;
    public FileAdapter.Listener adapterListener;
    public ObjectAnimator fadeAnimator;
    /**
     * Set when a progress message reports the free file count exceeded. It is consumed when the
     * operation finishes.
     */
    public boolean needsRecycleHint;
    public OperateFileProgressFragment progressFragment;
    public boolean isSearchMode;//首页在搜索模式
    public OperationListener operationListener;
    public View.OnDragListener dragListener;
    public SellViewModel sellViewModel;
    public CloudFileSyncProcessor syncProcessor = new CloudFileSyncProcessor();
    // 文件列表
    public final List<CloudMapFileVO> fileList = new CopyOnWriteArrayList<>();
    // 搜索前的文件列表
    public final List<CloudMapFileVO> backupFileList = new CopyOnWriteArrayList<>();
    public List<CloudMapFileVO> selectedFiles = new CopyOnWriteArrayList<>();
    /**
     * -1 until the first selection count arrives for this tab. The operations below do nothing
     * while it is below 1.
     */
    public int selectedCount = -1;
    public boolean isDestroyedFlag = false;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The picked file is imported into the current folder, or into fileId
     * 0 at the root.
     */
    public ActivityResultLauncher<Uri> pickFileLauncher = registerForActivityResult(
            new GetContentContract(),
            uri -> {
                MapImporter.importFile((EDBaseActivity) requireActivity(), uri, parentFolder != null ? parentFolder.fileId : 0, tabType);
            });


    /**
     * The adapter is built in the constructor so it exists before any view. Later code such as
     * clearAndResetFiles and onBackPressed relies on that.
     */
    public CloudFileListFragment() {
        initAdapter();
    }

    private void onDropboxLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    private void onLocalLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    private void onCloudLoaded(CloudFileResult result) {
        applyLoadResult(result);
    }

    private void onStatusMapChanged(Map statusMap) {
        if (!isResumed()) {
            return;
        }
        updateRecyclerAdapter();
    }

    /**
     * Records the folder and shows the web entry only at the root (null folder or folderId 0). The
     * folder stack of the current tab is entered only with permission: 1 uses cloudFolder, 2 uses
     * dropboxFolder and any other value uses personalFolder.
     */
    public final void navigateToFolder(CloudMapFileVO folder) {
        parentFolder = folder;
        adapter.setShowWebEntry(DeviceState.getInstance().isWebEntryEnabled() && (folder == null || folder.getFolderId() == 0));
        fileViewModel.fileStore.setParentFolder(folder);
        if (!hasPermission) {
            return;
        }
        if (tabType == 1) {
            listViewModel.cloudFolder.enterFolder(folder, false);
        } else if (tabType == 2) {
            listViewModel.dropboxFolder.enterFolder(folder, false);
        } else {
            listViewModel.personalFolder.enterFolder(folder, false);
        }
        updateRecyclerAdapter();
    }

    public final void showLoadingState() {
        fileViewModel.fileStore.loading().n(Boolean.TRUE);
    }

    /**
     * Fades the overlay to transparent over 150 ms, then hides it and restores full alpha. Without
     * restoring alpha, the next time it is made visible it would still be invisible.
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
     * Only the first selected file, in list order, is shared.
     */
    public final void openFileViewer() {
        // 判断网络状态,若无网络则提示
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(1);
        dialog.setFile(selectedFiles.get(0));
        dialog.show(getParentFragmentManager(), "ShareFileDialog");

        if (selectedFiles.get(0).isFile()) {
            Analytics.event("MindMaster_App_Share_Entry","edit_pop_up_click_share","file");
        } else {
            Analytics.event("MindMaster_App_Share_Entry","edit_pop_up_click_share","folder");

        }
    }

    /**
     * The first file import shows an explanatory dialog and clears the "tip_import_file" flag;
     * later ones open the picker directly. Confirming launches the picker only when isFile is
     * true. Users without permission are sent to login instead.
     */
    public final void showImportDialog(boolean isFile) {
        if (getActivity() == null) return;
        try {
            if (!hasPermission && getActivity() instanceof MainActivityContainer) {
                ((MainActivityContainer) getActivity()).showLogin();
                return;
            }
            boolean isFirstImport = (boolean) PrefsUtils.get(getAppContext(), "tip_import_file", true);
            if (!isFile || isFirstImport) {
                PrefsUtils.put(getActivity(), "tip_import_file", false);
                PasswordDialog tipImportFileDialog = PasswordDialog.newInstance3(0);
                tipImportFileDialog.setTitle(AppResources.getString(R.string.tip_import_msg));
                tipImportFileDialog.setConfirmText(AppResources.getString(R.string.confirm));
                tipImportFileDialog.setOnConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (isFile) {
                            Analytics.track(getAppContext(), AnalyticsReporter.IMPORT_FILE);
                            pickFileLauncher.launch(null);
                        }
                    }
                });
                tipImportFileDialog.show(getActivity().getSupportFragmentManager(), "tipDetermineFragment");
            } else {
                Analytics.track(getAppContext(), AnalyticsReporter.IMPORT_FILE);
                try {
                    pickFileLauncher.launch(null);
                } catch (ActivityNotFoundException e) {
                    showTip(AppResources.getString(R.string.tip_photo_not_use));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRecycleLimitSnackbar() {
        String cloudNum = String.valueOf(PrefsUtils.get(getAppContext(), "user_recycle_limit", 0));
        Analytics.trackWithLabel(getAppContext(), AnalyticsReporter.CLOUD_SPACE, AnalyticsReporter.SOURCE_FILE_LIST);
        AtomicBoolean isConfirm = new AtomicBoolean(false);
        Snackbar snackbar = Snackbar.make(binding.getRoot(), AppResources.getString(R.string.tip_free_file_over_recycle, cloudNum), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm.set(true);
                AnalyticsReporter.reportPurchaseSource("App-【云空间】空间不足提醒");
                vipJumpHelper.jumpToVip(getContext(), "", "App-【云空间】空间不足提醒", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public void showUnlockFileSnackbar() {
        String cloudNum = String.valueOf(PrefsUtils.get(getAppContext(), "user_recycle_limit", 0));
        Analytics.trackWithLabel(getAppContext(), AnalyticsReporter.CLOUD_SPACE, AnalyticsReporter.SOURCE_FILE_LIST);
        AtomicBoolean isConfirm = new AtomicBoolean(false);
        Snackbar snackbar = Snackbar.make(binding.getRoot(), AppResources.getString(R.string.tip_free_file_to_unlock, cloudNum), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm.set(true);
                AnalyticsReporter.reportPurchaseSource("App-【文件数】去购买");
                vipJumpHelper.jumpToVip(getContext(), "", "App-【文件数】去购买", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * 更新Recyclerview视图
     */
    public final void updateRecyclerAdapter() {
        // At the root the operation banners are shown when the file adapter is installed; location
        // 1 uses the recycler view as container and any other location the root view. Inside a
        // folder the file adapter is put back if something else replaced it.
        RecyclerView.Adapter mAdapter = binding.recyclerView.getAdapter();
        if (parentFolder == null || parentFolder.getFolderId() == 0) {
            if (mAdapter != null && mAdapter instanceof FileAdapter) {
                OperationBanners.show(new OperationBanners.Host() {
                    @Override
                    public Object getOwner() {
                        return CloudFileListFragment.this;
                    }

                    @Override
                    public View getContainer(int operationLocation) {
                        if (operationLocation == 1) {
                            return binding.recyclerView;
                        }
                        return binding.getRoot();
                    }
                }, null);
            }
        } else {
            if (mAdapter != null && !(mAdapter instanceof FileAdapter)) {
                binding.recyclerView.setAdapter(adapter);
            }
        }
    }

    public final void openFileActionDialog() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        FileActionDialog.show(requireActivity(), selectedFiles.get(0));
    }

    public void openWorkVersions() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        // Version history works on exactly one file; more than one selected shows a toast instead.
        if (selectedCount < 1) {
            return;
        }
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        if (selectedFiles.size() > 1 && getContext() != null) {
            ToastUtils.show(getContext(), AppResources.getString(R.string.tip_only_ope_one_file), false);
            return;
        }
        if (selectedFiles.size() == 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        CloudMapFileVO file = selectedFiles.get(0);
        Intent intent = new Intent(requireActivity(), WorkVersionActivity.class);
        intent.putExtra(AppResources.getString(R.string.version_mind_obj), file.getPath());
        startActivity(intent);
    }

    public void publishSelectedFile() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        if (selectedFiles.size() > 1 && getContext() != null) {
            ToastUtils.show(getContext(), AppResources.getString(R.string.tip_only_ope_one_file), false);
            return;
        }
        if (selectedCount < 1) {
            return;
        }
        CloudMapFileVO file = selectedFiles.get(0);
        AppLogger.info(TAG, "workId  value in the edFie = " + file.getWorkId());
        // A file that already has a work id is opened as that work. Otherwise a publish dialog is
        // chosen by device type.
        if (file.getWorkId() > 0) {
            fileViewModel.showProgress();
            fileViewModel.fileStore.openWork(getUserId(), file.getWorkId());
        } else if (DeviceState.getInstance().isTablet()) {
            TabletPublishWorkDialog dialog = TabletPublishWorkDialog.newInstance(PublishMode.DEFAULT);
            dialog.setFile(file);
            dialog.setCallback(new ActionCallback() {
                @Override
                public void onDecryptRequired() {
                    PasswordDialog tipDialog = PasswordDialog.newInstance3(0);
                    tipDialog.setTitle(AppResources.getString(R.string.tip_publish_when_decrypt_file));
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
                public void onDecryptRequired() {
                    PasswordDialog tipDialog = PasswordDialog.newInstance3(0);
                    tipDialog.setTitle(AppResources.getString(R.string.tip_publish_when_decrypt_file));
                    tipDialog.setConfirmText(AppResources.getString(R.string.confirm));
                    tipDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                    dialog.dismiss();
                }
            });
            dialog.show(getChildFragmentManager(), "publishWorkDialog");
        }
    }

    /**
     * Synchronized on this fragment, the same lock the synchronized methods use. The list is
     * cleared before the permission check, so without permission it stays empty. Observers receive
     * a copy rather than the live list.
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
                fileViewModel.fileStore.fileList().n(new ArrayList<>(fileList));
            }
        }
    }

    /**
     * Returns early once the view is gone because binding is used below. Each successful load
     * resets the selection, sorts the files before they are stored, and shows the empty view for a
     * zero-length result. The refresh spinner stops whether or not files arrived.
     */
    public final void applyLoadResult(CloudFileResult result) {
        if (isViewDestroyed()) {
            return;
        }
        hideLoading();
        clearFileList();
        List<CloudMapFileVO> files = result.files;
        if (files != null) {
            updateSelectionState(0, -1);
            FileSortHelper.sort(files);
            binding.emptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
            fileList.addAll(files);
            adapter.setShowWebEntry(DeviceState.getInstance().isWebEntryEnabled()
                    && (parentFolder == null || parentFolder.getFolderId() == 0));
            adapter.setData(files);
        }
        binding.refreshLayout.setRefreshing(false);
    }

    /**
     * Passing true loads without the loading overlay; passing false shows it first. Nothing loads
     * without permission or after the view is destroyed.
     */
    public final void refreshFileList(boolean shouldClearCache) {
        if (!hasPermission) return;
        if (isViewDestroyed()) {
            return;
        }
        loadCurrentTab(!shouldClearCache);
    }

    public final void updateSelectionState(int countItems, int state) {
        fileViewModel.tabController.updateSelection(countItems, state, tabType);
    }

    public final void reloadFileList() {
        refreshFileList(true);
    }

    /**
     * 标明不加载数据，仅做重置
     */
    public final synchronized void clearAndResetFiles() {
        if (fileList != null) fileList.clear();
        if (adapter != null) {
            adapter.setData(fileList);
        }
        navigateToFolder(null);
    }

    public final void clearFileList() {
        fileList.clear();
    }

    public void copySelectedFiles() {
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        if (!hasCopyQuota()) {
            AppLogger.debug(TAG, "limitCopyFile more than number");
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        // Target folder dialog mode 0 is copy and 1 is move. copyMoveResultEvent uses the same
        // 0-for-copy convention.
        fileViewModel.tabController.showTargetFolderDialog(0);
    }

    // 创建文件夹
    public void showCreateFolderDialog() {
        if (isDetached()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!hasPermission && requireActivity() instanceof MainActivityContainer) {
            ((MainActivityContainer) requireActivity()).showLogin();
            return;
        }
        PasswordDialog dialog = PasswordDialog.newInstance3(9);
        dialog.setTitle(AppResources.getString(R.string.create_new_folder));
        dialog.setConfirmText(AppResources.getString(R.string.confirm));
        dialog.setCancelText(AppResources.getString(R.string.cancel));
        dialog.setOnInputListener(new PasswordDialog.OnInputListener() {
            @Override
            public void onInput(String input) {
                if (!TextUtils.isEmpty(input)) {
                    String folderName = TextUtil.trim(input);
                    if (TextUtil.startsWithDot(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_cannot_name_dot), false);
                        return;
                    }
                    if (TextUtil.containsEmoji(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_folder_cannot_name_emoji), false);
                        return;
                    }
                    if (TextUtil.containsSpecialChar(folderName)) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_folder_no_has_especially), false);
                        return;
                    }
                    // Names of up to 80 characters are accepted; 81 or more are rejected.
                    if (folderName.length() > 80) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_too_long_folder_name), false);
                        return;
                    }
                    // Dropbox (tabType 2) puts the separator before the name and none after, so
                    // parent "/A" and name "B" give "/A/B". Other tabs append a trailing separator
                    // and add none before the name, so the parent path must already end with one.
                    // At the root this gives "<cloudRoot>/Personal/B/".
                    String folderPath = tabType == 2
                            ? (parentFolder != null ? parentFolder.getPath() : "") + File.separator + folderName
                            : (parentFolder != null ? parentFolder.getPath() : AppResources.getConfig().getCloudRoot() + "/Personal/")
                            + folderName + File.separator;
                    // Duplicate check is an exact, case-sensitive name match against folders in
                    // the currently loaded list only. A file with the same name does not block it.
                    boolean exists = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        CloudMapFileVO file = fileList.get(i);
                        if (!file.isFile() && file.getName().equals(folderName)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        ToastUtils.showWarning(getContext(), AppResources.getString(R.string.tip_exist_same_folder), false);
                        dialog.close();
                        hideLoading();
                        return;
                    }
                    // The folder record is written to the database even when offline. The remote
                    // create is only requested when a network is available at that moment. The new
                    // entry is appended to fileList from this pool thread, which the copy-on-write
                    // list tolerates, and the adapter is not notified here.
                    ThreadPools.execute(new Runnable() {
                        @Override
                        public void run() {
                            CloudMapFileVO.Builder builder = CloudMapFileVO.builder();
                            builder.setType(1);
                            builder.setPath(folderPath);
                            builder.setName(folderName);
                            builder.setLocalPath("");
                            builder.setUserId(UserSession.getInstance().getUserId());
                            builder.setFolderId(parentFolder == null ? 0 : parentFolder.getFolderId());
                            CloudMapFileVO folder = builder.build();
                            DatabaseManager.getInstance().insert(folder);
                            if (DeviceState.isNetworkAvailable(getAppContext())) {
                                String remotePath = MapFileUtils.formatPath(folderPath, tabType);
                                operationViewModel.createFolder(remotePath, getUserId(), tabType);
                            }
                            fileList.add(folder);
                        }
                    });
                    dialog.close();
                    return;
                }
                ToastUtils.showWarning(getContext(), AppResources.getString(R.string.tip_input_foldername), false);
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
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        fileViewModel.tabController.showTargetFolderDialog(1);
    }

    /**
     * The paths come from the selected list entries. The changed flag is set even when the login
     * check then skips the delete.
     */
    public final void deleteDropboxFiles() {
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            return;
        }
        List<String> paths = new ArrayList<>(result.size());
        for (CloudMapFileVO file : fileList) {
            if (result.get(file.fileId) != null) {
                paths.add(file.getPath());
            }
        }
        UserSession.fileChanged = true;
        if (isLoginValid()) {
            operationViewModel.deletePaths(paths);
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
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        // specialIndexes holds positions in fileList of selected files that are published or
        // shared. Those positions only describe the right files while fileList stays unchanged
        // until the user answers the dialog.
        List<Integer> specialIndexes = new ArrayList<>();
        initSelectedList();
        for (int i = 0; i < fileList.size(); i++) {
            CloudMapFileVO file = fileList.get(i);
            if (result.get(file.fileId) != null) {
                selectedFiles.add(file);
                if (file.isPublished() || file.isShared()) {
                    specialIndexes.add(i);
                }
            }
        }
        // 倒序，保证按下标移除时不错位
        Collections.sort(specialIndexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                // Sorts descending. The values are non-negative list indexes, so the subtraction
                // cannot overflow.
                return second.intValue() - first.intValue();
            }
        });
        boolean isDropbox = tabType == 2;
        // Only tabType 0 gets the recycle-bin hint; other tabs show no message.
        String message = tabType == 0 ? AppResources.getString(R.string.tip_delete_can_view_on_recyclerbin) : "";
        String title;
        String confirmText;
        String cancelText;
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
        PasswordDialog dialog = PasswordDialog.newInstance3(3);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (isDropbox) {
                    deleteDropboxFiles();
                } else {
                    deleteSelectedFiles();
                }
            }
        });
        // With several files selected and some of them special, the negative button is the "delete
        // except" choice. It drops the published or shared files from selectedFiles and deletes
        // the rest. With a single special file it just cancels.
        dialog.setOnNegativeListener(() -> {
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
        dialog.setOnCancelListener(() -> hideLoading());
        dialog.show(getChildFragmentManager(), "tipDetermineDeleteFragment");
    }

    /**
     * Does nothing until a selection count has arrived. Any visible progress dialog is replaced by
     * one showing "0/N" for the N selected files, which the list progress observer then advances.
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
        listViewModel.deleteFiles(selectedFiles);
    }

    public void exportSelectedFile() {
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
            return;
        }
        initSelectedList();
        for (CloudMapFileVO file : fileList) {
            Integer selected = result.get(file.fileId);
            if (selected != null) {
                selectedFiles.add(file);
            }
        }
        // Only the first selected file is exported.
        if (selectedCount < 1) {
            return;
        }
        updateSelectionState(0, -1);
        fileViewModel.hideMoreMenu();
        BaseDialogFragment dialog = ExportDialog.newInstance(selectedFiles.get(0));
        if (dialog != null) {
            dialog.show(getChildFragmentManager(), "ExportContainerBottomDialogFragment");
        }
    }

    public final void checkEmptyState() {
        updateSelectionState(0, -1);
        if (!hasPermission) {
            return;
        }
        fileViewModel.fileStore.emptyCheck().n(1);
    }

    /**
     * Created once and reused on later calls.
     */
    public final View.OnDragListener getDragListener() {
        if (dragListener != null) {
            return dragListener;
        }
        return dragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Returns true for every event so the view keeps receiving drag events. Only a
                // drop that carries both clip data and a description is acted on.
                if (event.getAction() == DragEvent.ACTION_DROP && event.getClipData() != null && event.getClipDescription() != null) {
                    ClipData clipData = event.getClipData();
                    ClipDescription clipDescription = event.getClipDescription();
                    if (clipData.getItemCount() == 1) {
                        String label = (String) clipDescription.getLabel();
                        if (TextUtils.isEmpty(label)) {
                            return true;
                        }
                        if (label.contains("fromself")) {
                            Uri uri = clipData.getItemAt(0).getUri();
                            if (uri == null) {
                                return true;
                            }
                            // The drag-and-drop permissions are held only across the importFile
                            // call and released right after it.
                            DragAndDropPermissionsCompat permissions = ActivityCompat.requestDragAndDropPermissions(requireActivity(), event);
                            MapImporter.importFile((EDBaseActivity) requireActivity(), uri,
                                    parentFolder != null ? parentFolder.fileId : 0, tabType);
                            if (permissions != null) {
                                permissions.release();
                            }
                        } else if (label.contains("windowscast") && label.contains("end")) {
                            // The label is split on spaces and slashes. The last token is read as
                            // the total and the one before it as the current count. For a label
                            // ending "end 1/1" the two tokens are "1" and "1", so the single file
                            // is imported. Anything before the final count, or a total above 1, is
                            // not imported.
                            String[] parts = label.split("[ /]");
                            int total = TextUtil.parseInt(parts[parts.length - 1]);
                            if (TextUtil.parseInt(parts[parts.length - 2]) == total) {
                                if (total > 1) {
                                    ToastUtils.showRes(view.getContext(), R.string.tip_cant_import_multi_files, false);
                                } else if (total == 1) {
                                    Uri uri = clipData.getItemAt(0).getUri();
                                    if (uri == null) {
                                        return true;
                                    }
                                    // If requestPermissions returns false, the drop is ignored and
                                    // has to be repeated.
                                    if (!permissionChecker.requestPermissions(requireContext(), EDPermissionChecker.getMediaPermissions())) {
                                        return true;
                                    }
                                    DragAndDropPermissionsCompat permissions = ActivityCompat.requestDragAndDropPermissions(requireActivity(), event);
                                    MapImporter.importFile((EDBaseActivity) requireActivity(), uri,
                                            parentFolder != null ? parentFolder.fileId : 0, tabType);
                                    if (permissions != null) {
                                        permissions.release();
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showRes(view.getContext(), R.string.tip_cant_import_multi_files, false);
                    }
                }
                return true;
            }
        };
    }

    /**
     * The listener has to exist before the adapter that receives it. The adapter is given the same
     * fileList instance this fragment mutates.
     */
    public final void initAdapter() {
        initAdapterListener();
        adapter = new FileAdapter(fileList, adapterListener);
    }

    public final void initAdapterListener() {
        adapterListener = new FileAdapter.Listener() {
            @Override
            public void onWebFileClick() {
                Analytics.event("S_Open_Weblist", "S_Open_Weblist", "S_Open_Weblist");
                startActivity(new Intent(requireActivity(), WebFileActivity.class));
            }

            @Override
            public void onItemClick(CloudMapFileVO file) {
                file.setOpenFrom(CloudMapFileVO.OPEN_FROM_LIST);
                openFileEntry(file);
            }

            @Override
            public void onMessage(String message) {
                // Messages are dropped after onDestroy. The exact over-count message is shown as a
                // snackbar and anything else as a warning toast.
                if (!TextUtils.isEmpty(message) && !isDestroyedFlag) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (message.equals(AppResources.getString(R.string.tip_free_file_over_count))) {
                                showSnackbar(message);
                            } else if (getContext() != null) {
                                ToastUtils.showWarning(getContext(), message, false);
                            }
                        }
                    });
                }
            }

            // The selection is rebuilt in list order from the adapter's fileId map. Selection mode
            // is pushed to the tab controller only while no count has been recorded yet.
            @Override
            public void onSelectionChanged(int count, int state) {
                SparseArray<Integer> result = adapter.getSelectedItems();
                List<CloudMapFileVO> selected = new ArrayList<>();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        selected.add(file);
                    }
                }
                fileViewModel.tabController.setSelection(new TabEvents.SelectionInfo(selected, null, null, null, fileList.size()));
                if (selectedCount < 1) {
                    updateSelectionState(1, state);
                }
            }

            @Override
            public void onItemLongClick(CloudMapFileVO file) {}
        };
    }

    @Override
    public void initBusObservers() {
        // Observers are tied to the view lifecycle. When the task queue empties, the adapter is
        // told and the pull-refresh flag is cleared.
        LiveDataBus.get().with("bus_key_task_manager_has_no_task", Boolean.class)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean hasNoTask) {
                        if (hasNoTask) {
                            adapter.onTasksFinished();
                        }
                        if (hasNoTask || isPullRefreshing) {
                            isPullRefreshing = false;
                        }
                    }
                });
        // The Dropbox tab listens on its own import key; every other tab shares the generic one.
        if (tabType == 2) {
            LiveDataBus.get().with("bus_key_file_import_map_dropbox", CloudMapFileVO.class)
                    .observe(getViewLifecycleOwner(), new Observer<CloudMapFileVO>() {
                        @Override
                        public void onChanged(CloudMapFileVO file) {
                            if (file == null) {
                                return;
                            }
                            AnalyticsReporter.report("App_homepage_import_success");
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
                            AnalyticsReporter.report("App_homepage_import_success");
                            handleFileOpen(file);
                        }
                    });
        }
        LiveDataBus.get().with("bus_key_file_import_File", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFile) {
                if (!isResumed()) {
                    return;
                }
                fileViewModel.hideAddMenu();
                showImportDialog(isFile);
            }
        });
        LiveDataBus.get().with("bus_key_file_show_toast", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                runOnMainThread(new Runnable() {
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
        LiveDataBus.get().with("bus_key_file_show_toast", Integer.class).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer resId) {
                showTip(AppResources.getString(resId));
            }
        });
    }

    @Override
    public void initObservers() {
        refreshFileList(true);
        // Registered here and unregistered in onDestroy. The callback methods at the end of the
        // class are empty.
        TaskManager.getInstance().register(this);
        // These two observe with the fragment's own lifecycle, not the view's, so they stay active
        // while the view is recreated.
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
        fileViewModel.statusTracker.statusMap().observe(getViewLifecycleOwner(), statusMap -> onStatusMapChanged(statusMap));
        if (tabType == 2) {
            listViewModel.dropboxFolder.getResult().observe(getViewLifecycleOwner(), result -> onDropboxLoaded(result));
        } else if (tabType == 1) {
            listViewModel.cloudFolder.getResult().observe(getViewLifecycleOwner(), result -> onCloudLoaded(result));
        } else {
            listViewModel.personalFolder.getResult().observe(getViewLifecycleOwner(), result -> onLocalLoaded(result));
        }
        operationViewModel.progress.observe(getViewLifecycleOwner(), new Observer<OperationProgress>() {
            @Override
            public void onChanged(OperationProgress progress) {
                if (progress.finished) {
                    UserSession.getInstance().updateUsage();
                    updateSelectionState(0, -1);
                    hideLoading();
                    refreshFileList(true);
                }
            }
        });
        operationViewModel.copyOps.result.observe(getViewLifecycleOwner(), new Observer<CopyFileOps.Result>() {
            @Override
            public void onChanged(CopyFileOps.Result result) {
                if (result.isSuccess()) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_copy_success), false);
                    resetAndRefresh();
                } else {
                    // The failure message is prefixed with the number of items still selected.
                    showTip(adapter.getSelectedItems().size() + AppResources.getString(R.string.tip_num_file_ope_fail));
                }
            }
        });
        operationViewModel.moveOps.result.observe(getViewLifecycleOwner(), new Observer<MoveFileOps.Result>() {
            @Override
            public void onChanged(MoveFileOps.Result result) {
                if (result.isSuccess()) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_move_success), false);
                    resetAndRefresh();
                } else {
                    showTip(adapter.getSelectedItems().size() + AppResources.getString(R.string.tip_num_file_ope_fail));
                }
            }
        });
        operationViewModel.folderSyncAction.result.observe(getViewLifecycleOwner(), new Observer<FolderSyncAction.Result>() {
            @Override
            public void onChanged(FolderSyncAction.Result result) {
                if (result.isSuccess()) {
                    refreshFileList(true);
                }
            }
        });
        operationViewModel.cloudSyncAction.result.observe(getViewLifecycleOwner(), new Observer<CloudSyncAction.Result>() {
            @Override
            public void onChanged(CloudSyncAction.Result result) {
                // Cloud sync results are relevant only to the cloud tab (tabType 1).
                if (tabType != 1) {
                    return;
                }
                if (result.isSuccess()) {
                    refreshFileList(true);
                }
            }
        });
        operationViewModel.restoreOps.result.observe(this, new Observer<RestoreFileOps.Result>() {
            @Override
            public void onChanged(RestoreFileOps.Result result) {
                if (result.isSuccess()) {
                    // The refresh is posted 100 ms later rather than run inline; the delete path
                    // below uses 150 ms.
                    runOnMainThreadDelayed(() -> resetAndRefresh(), 100);
                }
            }
        });
        operationViewModel.deleteOps.result.observe(this, new Observer<DeleteFileOps.Result>() {
            @Override
            public void onChanged(DeleteFileOps.Result result) {
                if (result.isSuccess()) {
                    showTip(AppResources.getString(R.string.tip_delete_success));
                    runOnMainThreadDelayed(() -> resetAndRefresh(), 150);
                }
            }
        });
        listViewModel.progress.observe(getViewLifecycleOwner(), new Observer<OperationProgress>() {
            @Override
            public void onChanged(OperationProgress progress) {
                // The ViewModels are scoped to the activity and shared by every tab's fragment, so
                // progress meant for another tab is ignored here.
                if (progress.tabType != tabType) {
                    return;
                }
                // Outcomes are told apart by comparing the message with localized strings. The
                // sender must use exactly the same string resources.
                if (AppResources.getString(R.string.tip_sync_upload_fail).equals(progress.message)) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_file_ope_fail), false);
                    updateSelectionState(0, -1);
                    hideLoading();
                } else if (AppResources.getString(R.string.tip_free_file_over_count).equals(progress.message)) {
                    // The recycle-limit hint is deferred until the operation finishes, then shown
                    // once and cleared.
                    needsRecycleHint = true;
                } else if (AppResources.getString(R.string.tip_contain_different_file_type).equals(progress.message)) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_contain_different_file_type), false);
                }
                if (progressFragment != null) {
                    progressFragment.setCurrent(progress.current);
                    progressFragment.setTotal(progress.total);
                }
                if (progress.failed) {
                    ToastUtils.show(getContext(), AppResources.getString(R.string.tip_file_ope_fail), false);
                }
                // On completion the selection and its list are cleared, the dialog is closed, the
                // list is reloaded and the view returns to the home page.
                if (progress.finished) {
                    UserSession.getInstance().updateUsage();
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
                    // The success toast appears only when no item failed.
                    if (progress.failedList.size() == 0) {
                        ToastUtils.show(getContext(), AppResources.getString(R.string.tip_delete_success), false);
                    }
                    fileViewModel.tabController.switchPage(CloudTabs.PAGE_HOME);
                    UserSession.fileChanged = true;
                }
            }
        });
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
                // A failed unpublish only hides the overlay. On success every selected file has
                // its publish state cleared in place before the list is redrawn.
                if (!response.isSuccess()) {
                    ToastUtils.show(requireContext(), AppResources.getString(R.string.tip_delete_publish_fail), false);
                    hideLoading();
                    return;
                }
                UserSession.getInstance().updateUsage();
                ToastUtils.show(requireContext(), AppResources.getString(R.string.tip_delete_publish_success), false);
                SparseArray<Integer> result = adapter.getSelectedItems();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        file.setPublishState(0);
                        file.clearPublishInfo();
                    }
                }
                adapter.notifyDataSetChanged();
                hideLoading();
                fileViewModel.hideMoreMenu();
                updateSelectionState(0, -1);
            }
        });
        fileViewModel.tabController.stateRefreshEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                if (tabType != tab.intValue()) {
                    return;
                }
                SparseArray<Integer> result = adapter.getSelectedItems();
                for (CloudMapFileVO file : fileList) {
                    if (result.get(file.fileId) != null) {
                        file.refreshStatus();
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
        fileViewModel.fileStore.message.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String message) {
                showSnackbar(message);
            }
        });
        fileViewModel.fileStore.emptyCheck().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // The empty view appears only for a logged-in user with no files loaded.
                if (UserSession.getInstance().isLoggedIn() && fileList.size() <= 0) {
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        });
        fileViewModel.fileStore.itemProgress().observe(getViewLifecycleOwner(), new Observer<ProgressInfo>() {
            @Override
            public void onChanged(ProgressInfo info) {
                adapter.updateItemProgress(info.index, info.progress, info.state);
            }
        });
        fileViewModel.tabController.selectionCountEvent().observe(getViewLifecycleOwner(), new Observer<TabEvents.SelectionCount>() {
            @Override
            public void onChanged(TabEvents.SelectionCount selection) {
                // Only counts for this tab are taken, and only while resumed. selectedCount is
                // what the single-file and bulk actions check before acting.
                if (selection != null && selection.tabType == tabType && isResumed()) {
                    if (adapter != null) {
                        adapter.setSelectionMode(selection.count, selection.mode);
                    }
                    selectedCount = selection.count;
                    if (selectedCount == 0) {
                        onNoSelection();
                    }
                }
            }
        });
        fileViewModel.fileStore.dragEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                // The drop listener is attached to the refresh layout; passing null detaches it.
                DragUtils.setDragListener(binding.refreshLayout, enabled.booleanValue() ? getDragListener() : null);
            }
        });
        fileViewModel.networkState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                isNetworkConnected = connected;
                if (isNetworkConnected && hasPermission) {
                    // A pending sync is consumed once: the flag is cleared before sync permission
                    // is requested. Otherwise a regained connection just reloads the list.
                    if (UserSession.pendingSync) {
                        UserSession.pendingSync = false;
                        requestSyncPermission();
                    } else {
                        refreshFileList(true);
                    }
                }
            }
        });
        fileViewModel.permissionState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean permitted) {
                hasPermission = permitted;
                // Pull-to-refresh is available only with permission; gaining permission reloads
                // the current tab's folder.
                binding.refreshLayout.setEnabled(permitted);
                if (permitted) {
                    if (tabType == 1) {
                        listViewModel.cloudFolder.refresh();
                    } else if (tabType == 2) {
                        listViewModel.dropboxFolder.refresh();
                    } else {
                        listViewModel.personalFolder.refresh();
                    }
                }
            }
        });
        fileViewModel.fileStore.loading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Showing the overlay is immediate. Hiding goes through fadeAnimator, so the view
                // only becomes GONE when the animation ends.
                if (loading && binding.loadingLayout.getVisibility() != View.VISIBLE) {
                    binding.loadingLayout.setVisibility(View.VISIBLE);
                } else if (binding.loadingLayout.getVisibility() == View.VISIBLE) {
                    fadeAnimator.start();
                }
            }
        });
        fileViewModel.fileStore.refreshing().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refreshing) {
                binding.refreshLayout.setRefreshing(refreshing);
                refreshFileList(true);
            }
        });
        getMainViewModel().loginState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loggedIn) {
                // Logging out clears the list and returns to the root. The pending refresh flag is
                // cleared on a pool thread.
                isLogin = loggedIn;
                if (isLogin) {
                    if (UserSession.pendingRefresh) {
                        ThreadPools.execute(() -> UserSession.pendingRefresh = false);
                    }
                    if (hasPermission) {
                        if (tabType == 1) {
                            listViewModel.cloudFolder.refresh();
                        } else if (tabType == 2) {
                            listViewModel.dropboxFolder.refresh();
                        } else {
                            listViewModel.personalFolder.refresh();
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
                // && binds tighter than ||, so this reads (not home and not page 10) or not
                // resumed. Only PAGE_HOME and page 10 get past it.
                if (pageIndex != CloudTabs.PAGE_HOME && pageIndex != 10 || !isResumed()) {
                    String message = "searchMode.pageIndex = " + mode.pageIndex;
                    return;
                }
                // Starting a search snapshots the current list into backupFileList. Ending one
                // restores that snapshot, but only if this fragment had entered search mode. Page
                // 10 also reloads from the source.
                if (mode.isSearching) {
                    binding.refreshLayout.setEnabled(false);
                    backupFileList.clear();
                    backupFileList.addAll(fileList);
                } else if (isSearchMode) {
                    fileList.clear();
                    fileList.addAll(backupFileList);
                    adapter.setShowWebEntry(DeviceState.getInstance().isWebEntryEnabled()
                            && (parentFolder == null || parentFolder.getFolderId() == 0));
                    adapter.setData(fileList);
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
        fileViewModel.tabController.selectAllEvent().observe(getViewLifecycleOwner(), new Observer<TabEvents.SelectAllState>() {
            @Override
            public void onChanged(TabEvents.SelectAllState selectAll) {
                if (!isResumed()) {
                    return;
                }
                // Select-all applies only on the home page and only for this tab.
                if (selectAll.tabIndex == CloudTabs.PAGE_HOME && selectAll.tabType == tabType && isResumed()) {
                    adapter.setSelectAll(selectAll.state);
                    return;
                }
                String message = "getSelectAllState() tabIndex = " + selectAll.tabIndex;
            }
        });
        fileViewModel.tabController.importClickEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                if (tabType != tab.intValue()) {
                    return;
                }
                fileViewModel.hideAddMenu();
                if (DeviceState.getInstance().isDirectImport()) {
                    showImportDialog(true);
                } else {
                    new ImportChooseDialog()
                            .show(requireActivity().getSupportFragmentManager(), "ImportChooseDialogFragment");
                }
                Analytics.event("S_Import", "S_Import_Click", "S_Import_Click");
            }
        });
        fileViewModel.tabController.localImportEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFile) {
                fileViewModel.hideAddMenu();
                showImportDialog(isFile);
                Analytics.event("S_Import", "S_Import_Click", "Local");
            }
        });
        fileViewModel.tabController.createFolderEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer tab) {
                if (tab.intValue() != tabType) {
                    return;
                }
                fileViewModel.hideAddMenu();
                showCreateFolderDialog();
            }
        });
        fileViewModel.tabController.sortEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sort) {
                if (!isResumed()) {
                    return;
                }
                FileSortHelper.sort(fileList);
                adapter.setData(fileList);
            }
        });
        fileViewModel.tabController.sortChangedEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sort) {
                if (!isResumed()) {
                    return;
                }
                FileSortHelper.sort(fileList);
                adapter.setData(fileList);
            }
        });
        fileViewModel.tabController.copyMoveResultEvent().observe(getViewLifecycleOwner(), new Observer<TabEvents.CopyMoveResult>() {
            @Override
            public void onChanged(TabEvents.CopyMoveResult result) {
                if (tabType != result.tabType) {
                    return;
                }
                if (result.success) {
                    fileViewModel.tabController.updateSelection(0, -1, tabType);
                    fileViewModel.tabController.switchPage(CloudTabs.PAGE_HOME);
                }
                if (!DeviceState.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(),
                            AppResources.getString(result.operationType == 0 ? R.string.tip_copy_success : R.string.tip_move_success), false);
                }
            }
        });
        fileViewModel.tabController.menuActionEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer action) {
                if (!isResumed()) {
                    return;
                }
                int value = action;
                if (value != 11) {
                    // Menu codes: 0 rename, 1 copy, 2 move, 3 delete, 4 versions, 5 publish, 6
                    // export, 11 the file action dialog. Any other value is ignored.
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
        fileViewModel.tabController.openFileEvent().observe(getViewLifecycleOwner(), file -> openFileEntry(file));
        fileViewModel.displayMode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                if (!isResumed()) {
                    return;
                }
                adapter.setDisplayMode(mode);
            }
        });
        shareViewModel.shareUpdated.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean updated) {
                if (!isResumed()) {
                    return;
                }
                OperationManager.getInstance().refresh(operationListener);
            }
        });
    }

    @Override
    public void initViewModels() {
        // All ViewModels come from the activity, so their state is shared with the other tabs.
        // This is why many observers filter on tabType.
        fileViewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);
        listViewModel = new ViewModelProvider(requireActivity()).get(FileListViewModel.class);
        operationViewModel = new ViewModelProvider(requireActivity()).get(CloudFileOperationViewModel.class);
        sellViewModel = new ViewModelProvider(requireActivity()).get(SellViewModel.class);
        styleViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        shareViewModel = new ViewModelProvider(requireActivity()).get(ShareViewModel.class);
    }

    /**
     * Copy quota check. Subscribers (subscription == 1) and accounts with user_spid 0 skip it.
     * Otherwise the room left, limit minus used, must cover every selected item. Example: limit
     * 10, used 8, 3 selected gives 2 < 3, so the unlock snackbar shows and the copy is refused.
     */
    public final boolean hasCopyQuota() {
        if ((int) PrefsUtils.get(getAppContext(), "subscription", 0) == 1) return true;
        if ((int) PrefsUtils.get(getAppContext(), "user_spid", 0) == 0) return true;
        int usedRecycle = (int) PrefsUtils.get(getAppContext(), "user_obj_used", 0);
        int limitRecycle = (int) PrefsUtils.get(getAppContext(), "user_recycle_limit", 0);
        if (limitRecycle - usedRecycle < adapter.getSelectedItems().size()) {
            showUnlockFileSnackbar();
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Back handling is registered only when the host implements BackPressOwner; otherwise
        // onBackPressed is never called from here.
        if (context instanceof BackPressOwner) {
            ((BackPressOwner) context).getBackPressHandler().register(this, new BackPressCallback() {
                @Override
                public boolean handleBackPressed() {
                    return CloudFileListFragment.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Edit mode is cancelled before any folder navigation. Inside a folder with permission, this
     * steps up one level in the tab's folder stack and shows its new current folder. Returning
     * false at the root leaves the back press to the host.
     */
    public final synchronized boolean onBackPressed() {
        // 当处于编辑模式下则取消编辑模式
        if (adapter.isEditMode()) {
            updateSelectionState(0, -1);
            return true;
        }
        // 如果有父级文件夹，则需要返回上一层
        if (parentFolder != null && parentFolder.fileId != 0 && hasPermission) {
            if (tabType == 1) {
                listViewModel.cloudFolder.back();
                navigateToFolder(listViewModel.cloudFolder.getCurrentFolder());
            } else if (tabType == 2) {
                listViewModel.dropboxFolder.back();
                navigateToFolder(listViewModel.dropboxFolder.getCurrentFolder());
            } else {
                listViewModel.personalFolder.back();
                navigateToFolder(listViewModel.personalFolder.getCurrentFolder());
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
        getLifecycle().addObserver(syncProcessor);
        binding = PersonalCloudBinding.inflate(inflater, group, false);
        if (bundle != null && bundle.containsKey("currParentFile")) {
            navigateToFolder((CloudMapFileVO) bundle.getParcelable("currParentFile"));
        }
        int color = AppResources.getColor(R.color.fill_color_default);
        binding.progressBar.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));
        binding.refreshLayout.setColorSchemeResources(R.color.fill_color_default);
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stays true until the task manager reports no pending tasks.
                isPullRefreshing = true;
                refreshFileList(true);
                fileViewModel.fileStore.pullRefresh();
            }
        });
        binding.recyclerView.setLayoutManager(new MyLinearLayoutManager(requireContext()));
        binding.recyclerView.addItemDecoration(new DividerDecoration(requireContext(), 1, 4, AppResources.getColor(R.color.fill_color_00C4A1)));
        binding.recyclerView.setAdapter(adapter);
        initFadeAnimator();
        operationListener = new OperationListener() {
            @Override
            public void onLoaded(String message) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showOperationView(binding.getRoot());
                    }
                });
            }

            @Override
            public void onPositionChanged(int[] first, int[] second, int[] third, int[] fourth, int[] fifth, int[] sixth) {}
        };
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes adapter messages be ignored until the next onResume clears the flag.
        isDestroyedFlag = true;
        TaskManager.getInstance().unregister(this);
        if (progressFragment != null) {
            progressFragment.dismiss();
            progressFragment = null;
        }
        OperationManager.getInstance().release();
        operationListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapterListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        fileViewModel.fileStore.dismissSnackbar();
        // Buffered logs are flushed on a pool thread whenever the fragment pauses.
        ThreadPools.execute(FileLogger.flushTask(getAppContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroyedFlag = false;
        // Every resume reloads the list without the loading overlay.
        reloadFileList();
        sellViewModel.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (parentFolder != null) {
            bundle.putParcelable("currFolder", parentFolder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The selection is reset on stop only while the view still exists.
        if (!isViewDestroyed()) {
            updateSelectionState(0, -1);
        }
    }

    /**
     * Delete quota check with the same bypasses as hasCopyQuota. It reads "user_recycle_used"
     * against "user_recycle_limit". Example: limit 5, used 5, 1 selected gives 0 < 1, so the
     * recycle limit snackbar shows and nothing is deleted.
     */
    public final boolean hasDeleteQuota() {
        if ((int) PrefsUtils.get(getAppContext(), "subscription", 0) == 1) return true;
        if ((int) PrefsUtils.get(getAppContext(), "user_spid", 0) == 0) return true;
        int usedRecycle = (int) PrefsUtils.get(getAppContext(), "user_recycle_used", 0);
        int limitRecycle = (int) PrefsUtils.get(getAppContext(), "user_recycle_limit", 0);
        if (limitRecycle - usedRecycle < adapter.getSelectedItems().size()) {
            showRecycleLimitSnackbar();
            return false;
        }
        return true;
    }

    public final void loadCurrentTab(boolean showLoading) {
        if (showLoading) {
            this.showLoadingState();
        }
        if (this.tabType == 1) this.listViewModel.cloudFolder.load();
        else if (this.tabType == 2) this.listViewModel.dropboxFolder.load();
        else this.listViewModel.personalFolder.load();
    }

    /**
     * Storage permission must be granted before syncing. Without it, the permission request is
     * made and the sync is not started here. A sync also needs a logged-in user.
     */
    public final void requestSyncPermission() {
        if (!EDPermissionChecker.hasPermissions(requireContext(), EDPermissionChecker.getStoragePermissions())) {
            // 获取权限
            permissionChecker.requestPermissions(requireContext(), EDPermissionChecker.getStoragePermissions());
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) return;
        fileViewModel.fileStore.syncFiles(getUserId(), UserSession.getInstance().getToken());
    }

    public final void resetAndRefresh() {
        updateSelectionState(0, -1);
        hideLoading();
        refreshFileList(true);
    }

    /**
     * Files belonging to another tab (cloudType differs from tabType) and rapid repeat clicks are
     * ignored. Folders are entered and return true. Files always return false, even when an open
     * was started.
     */
    public final synchronized boolean openFileEntry(CloudMapFileVO file) {
        if (file == null || TokenUtils.isFastClick()) {
            return false;
        }
        if (file.cloudType != tabType){
            return false;
        }
        fileViewModel.tabController.switchPage(CloudTabs.PAGE_HOME);
        if (!file.isFile()) {
            navigateToFolder(file);
            return true;
        }
        if (TaskManager.getInstance().open(file, new EmptyFileSyncListener() {
            @Override
            public void onTaskSuccess(TaskManager.Task task) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks arrive off the main thread and may outlive the fragment.
                        // Success is dropped once detached, and failure is dropped unless resumed.
                        if (isDetached())
                            return;
                        AnalyticsReporter.report("App_homepage_localfileopen_success");
                        handleFileOpen(task.file);
                    }
                });
            }

            @Override
            public void onTaskFailed(TaskManager.Task task, int code, String msg) {
                super.onTaskFailed(task, code, msg);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        showTip(msg);
                        hideLoading();
                    }
                });
            }
        }) != null) {
            // The overlay appears only when TaskManager accepted the open and returned a task. The
            // callbacks below hide it or hand the file on.
            showLoadingState();
        }
        Analytics.event("S_Open", "S_Open_Method", "Click_Personal_Cloud");

        return false;
    }

    public final void hideLoading() {
        fileViewModel.fileStore.loading().n(Boolean.FALSE);
    }

    public final boolean handleFileOpen(CloudMapFileVO file) {
        // The loading overlay is shown up front, so every early false return must hide it again.
        showLoadingState();
        if (file == null || !file.isFile()) {
            hideLoading();
            return false;
        }
        if (!MapFileUtils.isUnzipped(file)) {
            int openType = file.openType;
            // A map that is not yet unzipped, and not opened online or as a preview, must first be
            // extracted from its local archive. An empty or missing archive (length 0) aborts the
            // open.
            if (openType != CloudMapFileVO.OPEN_TYPE_ONLINE && openType != CloudMapFileVO.OPEN_TYPE_PREVIEW) {
                File mubFile = new File(file.getLocalPath());
                long mubSize = FileUtils.length(mubFile);
                if (mubSize == 0) {
                    hideLoading();
                    return false;
                }
                ThreadPools.execute(() -> {
                    // Any earlier extraction is deleted first so the unzip starts from an empty
                    // directory. If unzipping fails, the task returns without opening the file.
                    FileUtils.delete(MapFileUtils.getFileDir(file));
                    boolean isOk = ZipArchiver.unzip(file.getLocalPath(), MapFileUtils.getFileDir(file));
                    if (!isOk) {
                        return;
                    }
                    MapFileUtils.loadMapInfo(file);
                    file.setEncrypted(MapFileUtils.isEncrypted(file) ? 1 : 0);
                    DatabaseManager.getInstance().update(file);
                    fileViewModel.fileStore.openFile(file, true, file.importFilePath);
                });
                return true;
            }
        }
        // The stored encryption flag is re-read from the file itself. On a mismatch the flag is
        // corrected and the version is raised by one (e.g. 3 becomes 4) before the record is saved
        // on a pool thread.
        int encrypted = MapFileUtils.isEncrypted(file) ? 1 : 0;
        if ((file.isEncrypted() ? 1 : 0) != encrypted) {
            file.setEncrypted(encrypted);
            file.setVersion(file.getVersion() + 1L);
            ThreadPools.execute(() -> {
                DatabaseManager.getInstance().update(file);
            });
        }
        fileViewModel.fileStore.openFile(file, false, file.importFilePath);
        return true;
    }

    /**
     * Any snackbar held by the store is dismissed first. A new one is shown only while resumed,
     * offset below the status bar, with text color -1, which is opaque white.
     */
    public final void showSnackbar(String message) {
        fileViewModel.fileStore.dismissSnackbar();
        if (isResumed()) {
            TSnackbar snackbar = TSnackbar.make(binding.rootLayout, message, -1);
            snackbar.setTopMargin(ScreenUtils.getStatusBarHeight(getContext()));
            snackbar.setTextColor(-1);
            snackbar.show();
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
    }

    /**
     * 重命名文件
     */
    public void renameSelectedFile() {
        if (isDetached()) return;
        // 判断网络状态,若无网络则提示
        if (!DeviceState.isNetworkAvailable(requireContext())) {
            showErrorTip(AppResources.getString(R.string.tip_please_try_again_at_network));
            return;
        }
        SparseArray<Integer> result = adapter.getSelectedItems();
        if (result.size() <= 0) {
            showTip(AppResources.getString(R.string.tip_select_file_please));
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
        renameDialogFragment.setFile(renameFile);
        renameDialogFragment.setHint(AppResources.getString(R.string.tip_menu_rename_hint));
        // The dialog gets the live list, not a copy.
        renameDialogFragment.setFileList(fileList);
        renameDialogFragment.setRenameCallback(new RenameDialogFragment.RenameCallback() {
            @Override
            public void onRenamed(String fileName) {
                // 更改本地列表内文件
                renameFile.setName(fileName);
                adapter.updateItem(0, renameFile);
                fileViewModel.tabController.switchPage(10);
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
        // The existing list is reused and emptied so each action rebuilds the selection from
        // scratch.
        if (this.selectedFiles == null) {
            selectedFiles = new CopyOnWriteArrayList<>();
        } else {
            selectedFiles.clear();
        }
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public void onTaskCancelled(TaskManager.Task task, int code, String msg) {}

    @Override
    public void onBatchFinished(String filePath, boolean create, List<String> operatesPerformed, List<String> operatedFailed) {}

    @Override
    public void onTaskSuccess(TaskManager.Task task) {}

    @Override
    public void onTaskFailed(TaskManager.Task task, int code, String msg) {}

    @Override
    public void onTaskProgress(TaskManager.Task task, long current, long total) {}

    public final void onNoSelection() {}

    /**
     * Asks for any MIME type. CATEGORY_OPENABLE limits results to content that can be opened as a
     * stream. The input argument is not used, and parseResult yields null when no result intent
     * comes back.
     */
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
