/*
 * Runs the file operations of a cloud file list and its recycle bin: delete, revert, permanent
 * delete, publish, share, rename, move, copy and version history. Entry methods read the selection
 * from an adapter, fill selectedFiles or pendingFiles, and then show a dialog or hand the work to
 * the OperationListener. Result callbacks (onRevertResult, onOperationResult, onUploadProgress,
 * onDeleteResult) add outcomes to results and compare that count with the pending or selected
 * count to decide when a batch is finished. Most methods call the listener without a null check,
 * so setListener must run first, and the entry method must run before its result callbacks.
 */
package app.cloud.move.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.file.OperateFileProgressFragment;
import com.melnoro.mindmaster.view.app_view.file.work_version.WorkVersionActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.DownloadCallback;
import app.account2.FileDownloader;
import app.analytics3.AppController;
import app.cloud.file.ImportOptions;
import app.cloud.file.rename.CloudFileAdapter;
import app.cloud.file.rename.RenameDialogFragment;
import app.community.home.ShareDialog;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.mindmap.model.TopicSummary;
import app.model.holder.TimeSpanHolder;
import app.net.url.NetConfig;
import app.publish.cloud.ActionCallback;
import app.publish.cloud.PublishDialogFragment;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.share.file.ShareListAdapter;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.FileLogger;
import app.util.FileUtils;
import app.util.TokenUtils;
import app.common.ToastUtils;
import share.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 云端列表的全部文件操作逻辑
 */
public class CloudFileOperator {
    /**
     * Files picked by the forward operations (delete, publish, rename, move, copy, version
     * history). Its size is the denominator of the progress shown by deleteFilesInBackground and
     * onOperationResult. After any reset it is a CopyOnWriteArrayList, so the background delete
     * thread can iterate it while callbacks change it.
     */
    public List<CloudMapFileVO> selectedFiles;
    /**
     * Recycle-bin items collected by startRevert and deleteFiles. onRevertResult treats the batch
     * as complete when results reaches this size.
     */
    public List<CloudMapFileVO> pendingFiles;
    /**
     * One entry per finished item, true on success. Its size drives both the progress text and the
     * completion checks.
     */
    public List<Boolean> results;
    /**
     * Created by startDeleteProgress or deleteFiles. Until then it is null, which is why every
     * update checks it first.
     */
    public OperateFileProgressFragment progressFragment;
    public OperationListener listener;
    /**
     * Set when a revert fails with the free-file-count message. At the end of the batch it
     * replaces the normal toast with the limit tip and is cleared.
     */
    public boolean limitHit;
    /**
     * Set by onUploadProgress or onOperationResult when the free-file-count message arrives. It is
     * consumed once, when that batch finishes.
     */
    public boolean limitTipPending;

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public interface OperationListener {
        void deleteLocalFile(CloudMapFileVO file);
        void deleteByIds(List<Integer> ids);
        void revertItem(int fileId, int newStatus);
        void refreshList();
        void refreshFolders();
        void clearSelection();
        void showToast(String msg);
        void closeDialogs();
        void onLimitReached();
        void showLimitTip();
        void showLoading();
        void deleteRemote(List<CloudMapFileVO> fileList);
        void moveToFolder(int opType);
        void onShare(int shareType, TopicSummary item);
    }

    /**
     * Creates the list on first use and otherwise clears it in place, so anyone holding the list
     * from getSelectedFiles sees it emptied, not replaced.
     */
    public void resetSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new CopyOnWriteArrayList<>();
        } else {
            selectedFiles.clear();
        }
    }

    /**
     * Same lazy-create-or-clear rule for results and pendingFiles. A new batch therefore starts
     * counting from zero.
     */
    public void resetPendingLists() {
        if (results == null) {
            results = new CopyOnWriteArrayList<>();
        } else {
            results.clear();
        }
        if (pendingFiles == null) {
            pendingFiles = new CopyOnWriteArrayList<>();
        } else {
            pendingFiles.clear();
        }
    }

    /**
     * Creates results without clearing it. Callbacks that may arrive before any reset can then
     * still append.
     */
    public final void ensureResults() {
        if (results == null) {
            results = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Confirm handler of the deleteSelected dialog. It deletes every selected file, published ones
     * included.
     */
    private void startDelete(Context context) {
        startDeleteProgress(context);
    }

    /**
     * Cancel handler of the deleteSelected dialog, where the negative button means "keep the
     * published files". indices holds list positions of selected published files. With a single
     * selection, a non-empty indices means that one file is published, so nothing is deleted.
     * Example: 3 selected, the one at position 5 published, so indices is [5]; files.get(5) leaves
     * selectedFiles and the other 2 are deleted. Removal is by object, not by index.
     */
    private void confirmPartialDelete(List indices, List files, Context context) {
        if (indices.size() > 0) {
            if (selectedFiles.size() == 1) {
                listener.clearSelection();
            } else {
                for (int i = 0; i < indices.size(); i++) {
                    int position = (int) indices.get(i);
                    selectedFiles.remove(files.get(position));
                }
                startDeleteProgress(context);
            }
        } else {
            listener.clearSelection();
        }
    }

    /**
     * Dismiss handler of the delete dialog. It only clears the selection.
     */
    private void onDeleteCancel() {
        listener.clearSelection();
    }

    /**
     * 后台删除文件
     */
    private void deleteFilesInBackground(Context context) {
        List<CloudMapFileVO> files = new ArrayList<>();
        // Walks from last to first. Each step is recorded through ensureResults, so results exists
        // even if no reset ran.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            CloudMapFileVO fInfo = selectedFiles.get(i);
            FileLogger.logTagged(fInfo.getFileCloudPath(), fInfo.fileId, true, "删除选中的文件");
            ensureResults();
            if (TokenUtils.isNetworkAvailable(context)) {
                Long id = null;
                // Leaves id null when fileCloudId is absent or not numeric. The exception is
                // swallowed on purpose.
                try {
                    id = Long.parseLong(fInfo.fileCloudId);
                } catch (Exception ignored) {
                }
                if (fInfo.isFolder() && id == null) {
                    files.add(fInfo);
                    results.add(true);
                    if (progressFragment != null) {
                        progressFragment.setDeleteNum(results.size() + "/" + selectedFiles.size());
                        progressFragment.setProgress((int) (results.size() * 100f / selectedFiles.size()));
                    }
                } else {
                    listener.deleteLocalFile(fInfo);
                }
            } else {
                files.add(fInfo);
                results.add(true);
                if (progressFragment != null) {
                    progressFragment.setDeleteNum(results.size() + "/" + selectedFiles.size());
                    progressFragment.setProgress((int) (results.size() * 100f / selectedFiles.size()));
                }
            }
        }
        // One DAO call removes every file counted locally in the loop. The list may be empty.
        DatabaseManager.getMapFileDao().deleteAll(files);
        // Offline, no remote callback will ever arrive, so the progress dialog, the toast and the
        // reset are handled here.
        if (!TokenUtils.isNetworkAvailable(context)) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            listener.showToast(AppController.getLocalizedString(R.string.tip_delete_success));
            resetPendingLists();
        }
        // Re-enables the sync that startDeleteProgress disabled, on both the online and offline
        // paths.
        UserSession.syncEnabled = true;
    }

    /**
     * Rename dialog callback. It updates the display name on the shared object and notifies the
     * adapter at the index computed when the name was confirmed.
     */
    private void renameFile(CloudMapFileVO file, CloudFileAdapter adapter, int index, String newName) {
        file.setFileDisplayName(newName);
        adapter.onFileChanged(index, file);
        if (listener != null) {
            listener.closeDialogs();
            listener.refreshList();
        }
    }

    /**
     * Per-item callback for startRevert. It relies on results created by startRevert, because it
     * does not call ensureResults. When results matches pendingFiles it counts the false entries.
     * Example: 3 pending with true, false, false gives failCount 2 and a toast of "2" followed by
     * the failure text. If any failure carried the limit message, the limit tip is shown and no
     * toast appears.
     */
    public void onRevertResult(Context context, boolean success, String message) {
        if (!success && AppController.getLocalizedString(R.string.tip_free_file_over_count).equals(message)) {
            limitHit = true;
        }
        UserSession.getInstance().markSyncNeeded();
        results.add(success);
        if (results.size() == pendingFiles.size()) {
            int failCount = 0;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) != null && !results.get(i))
                    failCount++;
            }
            listener.closeDialogs();
            listener.refreshList();
            if (limitHit) {
                limitHit = false;
                listener.showLimitTip();
            } else {
                if (failCount != 0)
                    ToastUtils.show(context, failCount + AppController.getLocalizedString(R.string.tip_num_file_ope_fail), false);
                else
                    ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_revert_success), false);
            }
            listener.refreshList();
        }
    }

    /**
     * Restores recycle-bin items. Selected positions past the end of the adapter's list are
     * skipped. Each kept item goes to revertItem with its user id and recycle id, and the answers
     * come back through onRevertResult. selectedFiles is cleared here but is not used by revert.
     */
    public void startRevert(app.recyclebin.CloudFileAdapter adapter) {
        List poses = adapter.getSelectedPositions();
        if (poses.size() <= 0) {
            return;
        }
        resetPendingLists();
        resetSelectedFiles();
        listener.showLoading();
        for (int i = 0; i < poses.size(); i++) {
            // Positions come from a raw List, so each one is cast to int before the bounds check.
            if ((int) poses.get(i) < adapter.getFiles().size()) {
                pendingFiles.add(adapter.getFiles().get((int) poses.get(i)));
            }
        }
        for (int i = 0; i < pendingFiles.size(); i++) {
            listener.revertItem(pendingFiles.get(i).getUserId(), pendingFiles.get(i).getRecycleId());
        }
    }

    /**
     * Handles a single outcome for a whole batch. It closes the progress dialog, shows one success
     * or failure toast and refreshes the list, selection and folders.
     */
    public void onDeleteResult(Context context, boolean success) {
        if (progressFragment != null) {
            progressFragment.dismiss();
        }
        ToastUtils.show(context, AppController.getLocalizedString(success ? R.string.tip_delete_success : R.string.tip_delete_fail), false);
        listener.closeDialogs();
        listener.refreshList();
        listener.clearSelection();
        listener.refreshFolders();
    }

    /**
     * Shares a published work. The link is tag plus name plus "?v" and the current time, so it
     * differs on each call. The thumbnail URL is built from the asset base URL and the subtitle,
     * and it is downloaded to a time-stamped PNG in the temp directory. The dialog is shown before
     * the download starts and receives the image once the downloader reports paused or flagged.
     */
    public void shareWork(Context context, ShareListAdapter adapter, View view) {
        TopicSummary item = adapter.getSelectedItem();
        if (item == null) {
            return;
        }
        String url = item.getTag() + item.getName() + "?v" + System.currentTimeMillis();
        String title = item.getTitle();
        // A one-element array holding the target path, read later by both anonymous callbacks.
        String[] temp = new String[]{FileUtils.getTempDir() + System.currentTimeMillis() + ".png"};
        String videoUrl = NetConfig.getAssetBaseUrl() + item.getSubtitle() + "thumb.png";
        // Builds the mini-program path with the encoded share link, the raw title and the encoded
        // image URL. It is only passed when the share type is 0 and the G flag is off.
        StringBuilder sb = new StringBuilder();
        sb.append("pages/andriod/cm_share/cm_share?shareurl=");
        try {
            sb.append(URLEncoder.encode("https://wmp.mapshare.example/wx.html?work_id=" + item.index + "&from=wechat", "utf-8"));
            sb.append("&title=");
            sb.append(title);
            sb.append("&img=");
            sb.append(URLEncoder.encode(videoUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ShareDialog dialog = new ShareDialog(context, true, 51);
        dialog.setShareUrl(url);
        dialog.setShareTitle(title);
        dialog.setCallback(new ShareDialog.ShareCallback() {
            @Override
            public void onShare(int type) {
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    ShareHelper.shareByChannel((EDBaseActivity) context, type, url, title, temp[0]);
                } else {
                    ShareHelper.shareByType((EDBaseActivity) context, type, url, title, "", "", temp[0], type == 0 ? sb.toString() : "");
                }
            }
        });
        dialog.show();
        FileDownloader downloader = new FileDownloader(new DownloadCallback() {
            @Override
            public void onDownloadProgress(TimeSpanHolder status) {
                if (status.isPaused() || status.isFlagged()) {
                    dialog.setShareImage(temp[0]);
                }
            }
        });
        downloader.download(videoUrl, temp[0]);
    }

    /**
     * 分享功能
     */
    public void publishWork(EDBaseActivity activity, CloudFileAdapter adapter) {
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            listener.showToast(AppController.getLocalizedString(R.string.tip_select_file_please));
            return; //未选中
        }
        resetPendingLists();
        resetSelectedFiles();
        Iterator<CloudMapFileVO> iterator = adapter.getFiles().iterator();
        while (iterator.hasNext()) {
            CloudMapFileVO fInfo = iterator.next();
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
            }
        }
        if (selectedFiles.size() > 1) {
            ToastUtils.show(activity, AppController.getLocalizedString(R.string.tip_only_ope_one_file), false);
            return;
        }
        CloudMapFileVO fInfo = selectedFiles.get(0);
        if (fInfo.getWorkId() > 0) {
            // 已经发布过
            listener.showLoading();
            List<Integer> ids = new ArrayList<>();
            ids.add(fInfo.getWorkId());
            listener.deleteByIds(ids);
        } else {
            boolean tablet = DeviceState.getInstance().isTabletFlag();
            if (tablet) {
                PublishDialogFragment dialog = PublishDialogFragment.newInstance(PublishMode.DEFAULT);
                dialog.setMapFile(fInfo);
                dialog.setCallback(new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        PasswordDialog tipDialog = PasswordDialog.newInstance(0);
                        tipDialog.setTitleText(AppController.getLocalizedString(R.string.tip_publish_when_decrypt_file));
                        tipDialog.setConfirmText(AppController.getLocalizedString(R.string.confirm));
                        tipDialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
                        dialog.dismiss();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "tabletPublishWorkDialog");
            } else {
                PublishWorkDialog dialog = PublishWorkDialog.newInstance(PublishMode.DEFAULT);
                dialog.setFile(fInfo);
                dialog.setCallback(new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        PasswordDialog tipDialog = PasswordDialog.newInstance(0);
                        tipDialog.setTitleText(AppController.getLocalizedString(R.string.tip_publish_when_decrypt_file));
                        tipDialog.setConfirmText(AppController.getLocalizedString(R.string.confirm));
                        tipDialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
                        dialog.dismiss();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "publishWorkDialog");
            }
        }
    }

    /**
     * Opens WorkVersionActivity for exactly one selected file. The cloud path is passed under an
     * extra key that is read from a string resource, so the receiving side must use the same
     * resource.
     */
    public void openVersionHistory(Context context, CloudFileAdapter adapter) {
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            listener.showToast(AppController.getLocalizedString(R.string.tip_select_file_please));
            return; //未选中
        }
        resetPendingLists();
        resetSelectedFiles();
        Iterator<CloudMapFileVO> iterator = adapter.getFiles().iterator();
        while (iterator.hasNext()) {
            CloudMapFileVO fInfo = iterator.next();
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
            }
        }
        if (selectedFiles.size() > 1) {
            listener.showToast(AppController.getLocalizedString(R.string.tip_only_ope_one_file));
            return;
        }
        CloudMapFileVO fInfo = selectedFiles.get(0);
        Intent intent = new Intent(context, WorkVersionActivity.class);
        intent.putExtra(AppController.getLocalizedString(R.string.version_mind_obj), fInfo.getFileCloudPath());
        context.startActivity(intent);
    }

    /**
     * Fills selectedFiles with every selected file, with no single-file limit, and asks the
     * listener for the move flow with type 0. copyFiles is identical except for type 1. Neither
     * resets results or pendingFiles.
     */
    public void moveFiles(Context context, CloudFileAdapter adapter) {
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_select_file_please), false);
            return;
        }
        resetSelectedFiles();
        Iterator<CloudMapFileVO> iterator = adapter.getFiles().iterator();
        while (iterator.hasNext()) {
            CloudMapFileVO fInfo = iterator.next();
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
            }
        }
        listener.moveToFolder(0);
    }

    public void copyFiles(Context context, CloudFileAdapter adapter) {
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_select_file_please), false);
            return;
        }
        resetSelectedFiles();
        Iterator<CloudMapFileVO> iterator = adapter.getFiles().iterator();
        while (iterator.hasNext()) {
            CloudMapFileVO fInfo = iterator.next();
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
            }
        }
        listener.moveToFolder(1);
    }

    /**
     * Starts the delete flow. It needs a network connection and a non-empty selection. It then
     * collects the selected files and the list positions of those that are publish-visible or
     * publish-passed. The dialog text depends on these. With published files and one selection it
     * asks yes or no. With published files and several selected it offers delete all or delete
     * except published. Otherwise it shows a plain confirm with the count. Example: 4 selected,
     * positions 1 and 6 published, gives indices [6, 1] and the multi-file title.
     */
    public void deleteSelected(Context context, CloudFileAdapter adapter) {
        if (context == null) return;
        if (!TokenUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_please_try_again_at_network), false);
            return;
        }
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_select_file_please), false);
            return; //未选中
        }
        List<Integer> indices = new ArrayList<>();
        resetSelectedFiles();
        List<CloudMapFileVO> fileList = adapter.getFiles() != null ? adapter.getFiles() : new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            CloudMapFileVO fInfo = fileList.get(i);
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
                if (fInfo.isPublishVisible() || fInfo.isPublishPass()) {
                    indices.add(i);
                }
            }
        }
        // Sorts descending. Positions are non-negative list indices, so o2 - o1 cannot overflow.
        Collections.sort(indices, (o1, o2) -> o2 - o1);
        resetPendingLists();
        String positive = null;
        String negative = null;
        String title = null;
        String tip = AppController.getLocalizedString(R.string.tip_delete_can_view_on_recyclerbin);
        if (indices.size() > 0) {
            if (selectedFiles.size() == 1) {
                title = AppController.getLocalizedString(R.string.tip_to_delete_single_file);
                positive = AppController.getLocalizedString(R.string.tip_yes);
                negative = AppController.getLocalizedString(R.string.tip_no);
            } else {
                title = AppController.getLocalizedString(R.string.tip_to_delete_multi_file);
                positive = AppController.getLocalizedString(R.string.tip_to_delete_all);
                negative = AppController.getLocalizedString(R.string.tip_to_delete_except);
            }
        } else {
            title = AppController.getLocalizedString(R.string.tip_determine_delete, selectedFiles.size());
            positive = AppController.getLocalizedString(R.string.tip_determine);
            negative = AppController.getLocalizedString(R.string.cancel);
        }
        PasswordDialog dialog = PasswordDialog.newInstance(3);
        dialog.setConfirmText(positive);
        dialog.setCancelText(negative);
        dialog.setTitleText(title);
        dialog.setContent(tip);
        dialog.setConfirmListener(() -> startDelete(context));
        List<CloudMapFileVO> finalFileList = fileList;
        // Cancel does not mean abort here. It routes to confirmPartialDelete, which may still
        // delete the unpublished files.
        dialog.setCancelListener(() -> confirmPartialDelete(indices, finalFileList, context));
        dialog.setDismissListener(this::onDeleteCancel);
        dialog.show(((EDBaseActivity) context).getSupportFragmentManager(), "tipDetermineDeleteFragment");
    }

    /**
     * Permanent delete from the recycle bin. It collects the in-range selected positions into
     * pendingFiles and shows progress as "0/n". It then passes the list to listener.deleteRemote
     * and also passes each item's work id to deleteByIds, in that order.
     */
    public void deleteFiles(Context context, app.recyclebin.CloudFileAdapter adapter) {
        List poses = adapter.getSelectedPositions();
        if (poses.size() == 0) {
            return;
        }
        resetPendingLists();
        resetSelectedFiles();
        for (int i = 0; i < poses.size(); i++) {
            if ((int) poses.get(i) < adapter.getFiles().size()) {
                pendingFiles.add(adapter.getFiles().get((int) poses.get(i)));
            }
        }
        progressFragment = OperateFileProgressFragment.newInstance(AppController.getLocalizedString(R.string.tip_deleting), "0/" + pendingFiles.size());
        progressFragment.show(((EDBaseActivity) context).getSupportFragmentManager(), "deleteFileFragment");
        listener.deleteRemote(pendingFiles);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < pendingFiles.size(); i++) {
            ids.add(pendingFiles.get(i).getWorkId());
        }
        listener.deleteByIds(ids);
    }

    /**
     * Requires selectedFiles to be filled. It turns sync off until the batch ends, and
     * deleteFilesInBackground or onUploadProgress turns it back on. The progress dialog is created
     * before the background task is submitted, so the worker finds progressFragment set.
     */
    public final void startDeleteProgress(Context context) {
        UserSession.syncEnabled = false;
        progressFragment = OperateFileProgressFragment.newInstance(AppController.getLocalizedString(R.string.tip_deleting), "0/" + selectedFiles.size());
        progressFragment.show(((EDBaseActivity) context).getSupportFragmentManager(), "deleteFileFragment");
        ThreadPools.submit(() -> deleteFilesInBackground(context));
        listener.closeDialogs();
    }

    /**
     * Asks for confirmation. On confirm it passes the current user's id and the selected item to
     * listener.onShare. That call is guarded because the dialog may outlive the listener.
     */
    public void confirmCancelShare(Context context, ShareListAdapter adapter) {
        TopicSummary item = adapter.getSelectedItem();
        if (item == null) {
            return;
        }
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(AppController.getLocalizedString(R.string.confirm_to_cancel_share));
        dialog.setConfirmText(AppController.getLocalizedString(R.string.confirm));
        dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onShare(UserSession.getInstance().getUserId(), item);
                }
            }
        });
        dialog.show(((EDBaseActivity) context).getSupportFragmentManager(), "tipDetermineFragment");
    }

    /**
     * Handles batch progress carried in ImportOptions. label is compared with localized strings,
     * so the sender must use the same resources. title becomes the count text, startIndex the
     * percent, and hidden triggers a failure toast. enabled marks the batch as finished: lists are
     * reset, dialogs closed, views refreshed and sync re-enabled. The success toast appears only
     * when pendingFlags is empty.
     */
    public void onUploadProgress(Context context, ImportOptions options) {
        if (AppController.getLocalizedString(R.string.tip_sync_upload_fail).equals(options.label)) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_file_ope_fail), false);
            listener.closeDialogs();
            listener.clearSelection();
        } else if (AppController.getLocalizedString(R.string.tip_free_file_over_count).equals(options.label)) {
            limitTipPending = true;
        } else if (AppController.getLocalizedString(R.string.tip_contain_different_file_type).equals(options.label)) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_contain_different_file_type), false);
        }
        if (progressFragment != null) {
            progressFragment.setDeleteNum(options.title);
            progressFragment.setProgress(options.startIndex);
        }
        if (options.hidden) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_file_ope_fail), false);
        }
        if (options.enabled) {
            UserSession.getInstance().markSyncNeeded();
            selectedFiles.clear();
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            resetPendingLists();
            listener.closeDialogs();
            listener.refreshList();
            listener.clearSelection();
            listener.refreshFolders();
            // Shows the limit tip recorded by an earlier progress event, and shows it only once.
            if (limitTipPending) {
                limitTipPending = false;
                listener.showLimitTip();
            }
            if (options.pendingFlags.size() == 0) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_delete_success), false);
            }
            UserSession.syncEnabled = true;
        }
    }

    /**
     * Returns the live list, not a copy. Later resets clear it in place.
     */
    public List<CloudMapFileVO> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Opens tag plus name as a URI, with the intent action read from a string resource.
     */
    public void openInBrowser(Context context, ShareListAdapter adapter) {
        TopicSummary item = adapter.getSelectedItem();
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(AppController.getLocalizedString(R.string.action_view));
        intent.setData(Uri.parse(item.getTag() + item.getName()));
        context.startActivity(intent);
    }

    /**
     * Renames exactly one selected file through RenameDialogFragment. The dialog gets an empty
     * file list. The item's index is looked up only when the new name is confirmed, so it reflects
     * the list at that moment.
     */
    public void renameSelected(Context context, CloudFileAdapter adapter) {
        SparseArray<Integer> selected = adapter.getSelectedIds();
        if (selected.size() <= 0) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_select_file_please), false);
            return; //未选中
        }
        resetPendingLists();
        resetSelectedFiles();
        Iterator<CloudMapFileVO> iterator = adapter.getFiles().iterator();
        while (iterator.hasNext()) {
            CloudMapFileVO fInfo = iterator.next();
            if (selected.get(fInfo.fileId) != null) {
                selectedFiles.add(fInfo);
            }
        }
        if (selectedFiles.size() > 1) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_only_ope_one_file), false);
            return;
        }
        CloudMapFileVO fInfo = selectedFiles.get(0);
        RenameDialogFragment dialog = new RenameDialogFragment();
        dialog.setMindFile(fInfo);
        dialog.setHint(AppController.getLocalizedString(R.string.tip_menu_rename_hint));
        dialog.setFileList(new ArrayList<>());
        dialog.setCallback(newName -> renameFile(fInfo, adapter, adapter.getFiles().indexOf(fInfo), newName));
        dialog.show(((EDBaseActivity) context).getSupportFragmentManager(), AppController.getLocalizedString(R.string.savefileDialog_str));
    }

    /**
     * Per-file result for a forward delete. Progress is results over selectedFiles, computed in
     * float, so an empty selectedFiles cannot throw. An upload failure empties both lists, and the
     * completion check below then passes as 0 >= 0, closing the batch without a success toast.
     */
    public void onOperationResult(Context context, boolean success, String message, String id) {
        ensureResults();
        UserSession.getInstance().markSyncNeeded();
        results.add(success);
        if (progressFragment != null) {
            progressFragment.setDeleteNum(results.size() + "/" + selectedFiles.size());
            progressFragment.setProgress((int) (results.size() * 100f / selectedFiles.size()));
        }
        if (!success) {
            if (AppController.getLocalizedString(R.string.tip_sync_upload_fail).equals(message)) {
                selectedFiles.clear();
                results.clear();
                listener.showToast(AppController.getLocalizedString(R.string.tip_file_ope_fail));
                listener.closeDialogs();
                listener.clearSelection();
            } else if (AppController.getLocalizedString(R.string.tip_free_file_over_count).equals(message)) {
                limitTipPending = true;
            } else if (AppController.getLocalizedString(R.string.tip_contain_different_file_type).equals(message)) {
                listener.showToast(AppController.getLocalizedString(R.string.tip_contain_different_file_type));
            }
        }
        // Uses >= rather than ==, so a result arriving after the lists were emptied still closes
        // dialogs and refreshes.
        if (results.size() >= selectedFiles.size()) {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            resetPendingLists();
            if (limitTipPending) {
                limitTipPending = false;
                listener.onLimitReached();
            }
            // Example: 2 selected with the last result false shows the success toast anyway,
            // because more than one file was selected. With 1 selected and a failure, no toast
            // appears.
            if (success || selectedFiles.size() > 1) {
                listener.showToast(AppController.getLocalizedString(R.string.tip_delete_success));
            }
            listener.closeDialogs();
            listener.clearSelection();
            listener.refreshList();
        }
    }
}
