/*
 * Full-screen dialog that lets the user browse a cloud file tree and pick where already-selected
 * files are copied or moved, then runs the operation and reports its progress. pageType picks
 * which of three list models inside a fragment-scoped FileListViewModel supplies folder contents
 * and navigation. Each result from that model is rebuilt by refreshFileList into cloudFiles, which
 * the inner adapter renders. The selection and the operation type arrive through observers on an
 * activity-scoped FileOpeViewModel, and the work goes to an activity-scoped CloudSyncViewModel,
 * whose progress stream drives the progress panel, the limit snackbars and the final toast.
 * initListeners dereferences the view models that initArguments assigns, so initArguments must run
 * first.
 */
package app.cloud.file.rename;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.OperateFileProgressFragment;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.common.ToastUtils;
import app.analytics.Analytics;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileListViewModel;
import app.cloud.file.ImportOptions;
import app.ui.binding.CopyFileDialogBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.convert.dialog.FileOpeViewModel;
import app.cloud.move.model.CommunityViewModel;
import app.home.tabs.ActivityViewModel;
import account.password.ui.UserSession;
import app.util.AppLogger;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TokenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudFileMoveDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

    public final String TAG = getClass().getName();

    /**
     * Set when a progress label equals the file-count-limit string. At completion it shows
     * showFileCountLimitTip once, and onClick clears it before each new operation.
     */
    public boolean spacePending;
    /**
     * Set when a progress label equals the upload-failure string. At completion it triggers
     * showSpaceLimitTip once, and onClick clears it before each new operation.
     */
    public boolean copyPending;
    /**
     * Created per operation in onClick. The progress observer null-checks it because no panel
     * exists until the first operation is started here.
     */
    public OperateFileProgressFragment progressFragment;
    /**
     * Folder being browsed. Null, or a file id of 0, stands for the root: checkOperable counts it
     * as parent id 0, and onBackPressed posts the clear signal from there.
     */
    public MapFile currentFolder = null;
    /**
     * Selects the list model: 1 uses mapModel, 2 uses dataModel, and any other value uses
     * browserModel. It is also compared with ImportOptions.endIndex to drop progress meant for
     * other pages.
     */
    public int pageType;
    public Observer<ImportOptions> resultObserver;
    public FileOpeViewModel model;
    public CloudSyncViewModel operateModel;
    /**
     * Decides where initArguments takes model from, so setUseNewModel has to be called before that
     * runs.
     */
    public boolean useNewModel;

    /**
     * Operation code taken from the clear signal stream. 0 picks the copy strings; 1 picks the
     * move strings and the move check in checkOperable; any other value starts nothing.
     */
    public int operateType;

    public CopyFileDialogBinding binding;
    public final List<CloudMapFileVO> selectedFiles;//界面刷新的时候需要排除
    /**
     * Rows shown by FileListAdapter, rebuilt from scratch by refreshFileList on each result.
     */
    public final List<CloudMapFileVO> cloudFiles;
    /**
     * Display names from the latest result, split by isFolder() into this list and fileNames.
     */
    public final List<String> folderNames;
    public final List<String> fileNames;

    /**
     * Scoped to this fragment, so its navigation state belongs to this dialog instance.
     */
    public FileListViewModel sharedModel;
    public FileListAdapter adapter;

    @Override
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public CloudFileMoveDialog(int pageType){
        this.pageType = pageType;
        selectedFiles = new ArrayList<>();
        cloudFiles = new ArrayList<>();
        folderNames = new ArrayList<>();
        fileNames = new ArrayList<>();
    }

    /**
     * Validates an operation and shows a toast for the reason it refuses. Only type 1 is checked:
     * at least one file must be selected, and the first selected file's parent id must differ from
     * the current folder's id, with the root counted as 0. Example: with currentFolder null and a
     * selected file whose parent id is 0, the file would stay where it is, so the method returns
     * false. Other types always pass.
     */
    public final boolean checkOperable(int type) {
        if (type == 1) {
            int parent = currentFolder != null ? currentFolder.getFileId() : 0;
            if (selectedFiles.size() <= 0) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_select_file_please), false);
                return false;
            } else if (parent == selectedFiles.get(0).getParentId()) {
                ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_move_file_fail), false);
                return false;
            }
        }
        return true;
    }

    public final String getCurrentFolderName() {
        // Falls back to the localized root title when no folder is open or its display name is
        // null or empty.
        String name = currentFolder == null ? AppController.getLocalizedString(R.string.tip_mine_file) : currentFolder.getFileDisplayName();
        return TextUtils.isEmpty(name) ? AppController.getLocalizedString(R.string.tip_mine_file) : name;
    }

    /**
     * Asks the model chosen by pageType to reload. The new list returns through the observer
     * registered in initListeners, which calls refreshFileList.
     */
    public void refreshCurrentFolder() {
        if (pageType == 1) {
            sharedModel.mapModel.refresh();
        } else if (pageType == 2) {
            sharedModel.dataModel.refresh();
        } else {
            sharedModel.browserModel.refresh();
        }
    }

    /**
     * The three per-model hooks differ only in which observer calls them, and each one delegates
     * to refreshFileList.
     */
    private void refreshCloudList(CloudFileResult cloudFileResult) {
        refreshFileList(cloudFileResult);
    }

    private void refreshLocalList(CloudFileResult cloudFileResult) {
        refreshFileList(cloudFileResult);
    }

    private void refreshOtherList(CloudFileResult cloudFileResult) {
        refreshFileList(cloudFileResult);
    }


    /**
     * Rebuilds cloudFiles from a result, then removes rows matching the current selection so the
     * files being operated on are not listed.
     */
    public final void refreshFileList(CloudFileResult cloudFileResult) {
        cloudFiles.clear();
        folderNames.clear();
        fileNames.clear();
        // The sort below reorders only cloudFiles, so both name lists keep the order of the result
        // items.
        cloudFiles.addAll(cloudFileResult.items);
        for (MapFile file : cloudFiles) {
            if (file.isFolder()) {
                folderNames.add(file.getFileDisplayName());
            } else {
                fileNames.add(file.getFileDisplayName());
            }
        }
        // Entries where isFolder() is false come first. The comparator returns 0 within each
        // group, and Collections.sort is stable, so each group keeps its incoming order.
        Collections.sort(cloudFiles, (o1, o2) -> {
            if (!o1.isFolder() && o2.isFolder()) {
                return -1;
            } else if (o1.isFolder() && !o2.isFolder()) {
                return 1;
            } else {
                return 0;
            }
        });


        //移动的时候，自身被排除
        List<Integer> deleteIndex = new ArrayList<>();
        // Only pairs where neither entry is a folder are compared, by cloud path. Each match
        // records the index of the row to drop.
        for (int i = 0; i < selectedFiles.size(); i++) {//自己 //依次传递已选择要的选项
            for (int j = 0; j < cloudFiles.size(); j++) {
                if (!selectedFiles.get(i).isFolder() && !cloudFiles.get(j).isFolder()) {
                    if (selectedFiles.get(i).getFileCloudPath().equals(cloudFiles.get(j).getFileCloudPath())) {
                        deleteIndex.add(j);
                    }
                }
            }
        }
        // Indices are removed from highest to lowest so that each removal leaves smaller indices
        // pointing at the same rows. Example: matches at 1 and 3 among five rows become [3, 1];
        // removing 3 first keeps row 1 in place.
        Collections.sort(deleteIndex, (o1, o2) -> o2.compareTo(o1));

        for (int r = 0; r < deleteIndex.size(); r++) {
            int dep = deleteIndex.get(r);
            // The scan removes the row whose position equals the recorded index. After the
            // removal, later rows shift down, but t has already passed dep, so no second row is
            // removed.
            for (int t = 0; t < cloudFiles.size(); t++) {
                if (t == dep) {
                    cloudFiles.remove(t);
                }
            }
        }

        // Until initData creates the adapter, only the lists are updated. The view is synced on
        // the first result that arrives after the adapter exists.
        if (adapter != null) {
            AppLogger.logError(TAG, "refresh current data data data size = " + cloudFiles.size());
            adapter.notifyDataSetChanged();
            // Shows the empty-state view whenever no rows remain after exclusion.
            binding.emptyStateStub.setVisibility(cloudFiles.size() > 0 ? View.GONE : View.VISIBLE);
            binding.moveTitleText.setText(getCurrentFolderName());
        }
    }


    @Override
    public void initListeners() {
        // The result observer is tied to the view lifecycle and to the model that pageType selects
        // at this moment.
        if (pageType == 2) {
            sharedModel.dataModel.getResults().observe(getViewLifecycleOwner(), cloudFileResult -> CloudFileMoveDialog.this.refreshCloudList(cloudFileResult));
        } else if (pageType == 1) {
            sharedModel.mapModel.getResults().observe(getViewLifecycleOwner(), cloudFileResult -> CloudFileMoveDialog.this.refreshLocalList(cloudFileResult));
        } else {
            sharedModel.browserModel.getResults().observe(getViewLifecycleOwner(), cloudFileResult -> CloudFileMoveDialog.this.refreshOtherList(cloudFileResult));
        }

        // A state of kind 0 with a non-empty list replaces the selection and reloads the folder so
        // the new selection is excluded from the rows. Other states, and empty lists, leave the
        // selection unchanged.
        model.getFileListEvent().observe(getViewLifecycleOwner(), new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState fileListState) {
                if (fileListState.kind == 0 && fileListState.cloudFiles != null && fileListState.cloudFiles.size() != 0) {
                    selectedFiles.clear();
                    selectedFiles.addAll(fileListState.cloudFiles);
                    refreshCurrentFolder();
                }
            }
        });

        // Negative values never change operateType. Any value of 0 or more becomes the operation
        // type used by the next click on the move button.
        model.getClearLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                AppLogger.logError(TAG, "getShowCopyPage type = " + type);
                if (type >= 0) {
                    operateType = type;
                }
            }
        });

        // Only pageType changes here. The list observer registered above stays on the model that
        // was chosen when initListeners ran.
        model.getIndexEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer page) {
                pageType = page;
            }
        });

        // Handles each progress update from operateModel. The stream is shared at activity scope,
        // so updates whose endIndex differs from pageType are dropped.
        resultObserver = new Observer<ImportOptions>() {

            @Override
            public void onChanged(ImportOptions result) {
                if (result.endIndex != pageType) { // 避免别的界面 触发此处
                    return;
                }
                // The label is compared with localized text, so a flag is set only when the label
                // holds exactly that resource string.
                if (AppController.getLocalizedString(R.string.tip_sync_upload_fail).equals(result.label)) {
                    copyPending = true;
                } else if (AppController.getLocalizedString(R.string.tip_free_file_over_count).equals(result.label)) {
                    spacePending = true;
                }
                // title is shown as the count text, and startIndex is shown as the progress value.
                if (progressFragment != null) {
                    progressFragment.setDeleteNum(result.title);
                    progressFragment.setProgress(result.startIndex);
                }
                if (result.hidden) {//操作失败
                    ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_file_ope_fail), false);
                }
                // On completion: mark that a sync is needed, close the panel, then show each
                // pending limit tip once and clear its flag so a later update cannot show it
                // again.
                if (result.enabled) {//同步完成
                    UserSession.getInstance().markSyncNeeded();
                    if (progressFragment != null) {
                        progressFragment.dismiss();
                    }
                    if (copyPending) {
                        copyPending = false;
                        showSpaceLimitTip(); // 云空间提示
                    }
                    if (spacePending) {
                        spacePending = false;
                        showFileCountLimitTip();
                    }
                    // An empty pendingFlags list counts as full success: the toast wording follows
                    // operateType, the clear signal is posted, and the result is forwarded on
                    // uploadResultLiveData. Otherwise only the completion steps above run.
                    if (result.pendingFlags.size() == 0) {
                        ToastUtils.show(getContext(), AppController.getLocalizedString(operateType == 0 ? R.string.tip_copy_success : R.string.tip_move_success), false);
                        model.postClearSignal();
                        operateModel.uploadResultLiveData.setValue(result);
                    }
                }
            }
        };

        // Kept in resultObserver so that onDismiss can detach it directly.
        operateModel.uploadProgressLiveData.observe(getViewLifecycleOwner(), resultObserver);
    }

    @Override
    public void initArguments() {
        // Both sources are activity-scoped view models, so the selection and clear signals are
        // shared with other fragments of the same activity.
        if (useNewModel) {
            model = new ViewModelProvider(requireActivity()).get(CommunityViewModel.class).publishStore;
        } else {
            model = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class).cardState;
        }
        operateModel = new ViewModelProvider(requireActivity()).get(CloudSyncViewModel.class);

        sharedModel = new ViewModelProvider(this).get(FileListViewModel.class);
        // currentFolder is seeded from the chosen model so that checkOperable and the title see
        // the correct folder from the start.
        sharedModel.setViewMode(pageType);
        if (pageType == 1) {
            currentFolder = sharedModel.mapModel.getCurrentFolder();
        } else if (pageType == 2) {
            currentFolder = sharedModel.dataModel.getCurrentFile();
        } else {
            currentFolder = sharedModel.browserModel.getCurrentFolder();
        }
    }

    @Override
    public void initData() {
        // The adapter reads cloudFiles directly, so any rows already loaded appear as soon as it
        // is attached.
        adapter = new FileListAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        binding.createFileBackIcon.setOnClickListener(this);
        binding.cancelMoveText.setOnClickListener(this);
        binding.moveToText.setOnClickListener(this);

        // The panel width is built from the screen height plus one dimension, and its height from
        // another dimension. If the view has no layout params yet, new ones with the same sizes
        // are created.
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.constraintOpe.getLayoutParams();
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams((int) (screenHeight + getResources().getDimension(R.dimen.width_size_default_36)), (int) (getResources().getDimension(R.dimen.width_size_default_130)));
        } else {
            lp.width = (int) (screenHeight + getResources().getDimension(R.dimen.width_size_default_36));
            lp.height = (int) (getResources().getDimension(R.dimen.width_size_default_130));
        }
        binding.constraintOpe.setLayoutParams(lp);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears any folder kept from a previous view before the binding is inflated.
        currentFolder = null;
        binding = CopyFileDialogBinding.inflate(inflater, container, false);
        AppLogger.logError(TAG, "onCreateViewBinding initial");
        return binding.getRoot();
    }

    /**
     * At the root (no folder, or file id 0) it posts the clear signal. Otherwise it steps the
     * chosen model back one level and re-reads currentFolder. It always returns true, so onKey
     * reports the back key as consumed either way.
     */
    public final boolean onBackPressed() {
        if (currentFolder == null || currentFolder.getFileId() == 0) {
            model.postClearSignal();
        } else {
            if (pageType == 1) {
                sharedModel.mapModel.goBack();
                currentFolder = sharedModel.mapModel.getCurrentFolder();
            } else if (pageType == 2) {
                sharedModel.dataModel.navigateBack();
                currentFolder = sharedModel.dataModel.getCurrentFile();
            } else {
                sharedModel.browserModel.goBack();
                currentFolder = sharedModel.browserModel.getCurrentFolder();
            }
        }
        return true;
    }

    public void setUseNewModel(boolean enable) {
        this.useNewModel = enable;
    }

    /**
     * The limit shown in the message comes from "user_recycle_limit", and it shows 0 when nothing
     * is stored.
     */
    public void showFileCountLimitTip() {
        final AtomicBoolean clicked = new AtomicBoolean(false);
        String showCloudFileOverCount = String.valueOf(PrefsUtils.getDefaultValue(AppController.getApplication(), "user_recycle_limit", 0));
        Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
        final Snackbar snackbar = Snackbar.make(binding.getRoot(), AppController.getLocalizedString(R.string.tip_free_file_to_unlock, showCloudFileOverCount), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        //点击升级
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the action records an exposure event, opens the feature-limit screen
                // with the same source label, and closes the snackbar.
                clicked.set(true);
                AnalyticsReporter.sendBuyNowExpose("App-【文件数】去购买");
                vipHelper.startFeatureLimitActivity(getContext(), "", "App-【文件数】去购买", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Follows the same flow as showFileCountLimitTip but for cloud space: a short snackbar with no
     * count, and a different source label for the event and the feature-limit screen.
     */
    public void showSpaceLimitTip() {
        Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
        final AtomicBoolean clicked = new AtomicBoolean(false);
        final Snackbar snackbar = Snackbar.make(binding.getRoot(), AppController.getLocalizedString(R.string.tip_space_to_unlock), Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        //点击升级
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.set(true);
                AnalyticsReporter.sendBuyNowExpose("App-【云空间】空间不足提醒");
                vipHelper.startFeatureLimitActivity(getContext(), "", "App-【云空间】空间不足提醒", "");
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }


    @Override
    public void onClick(View view) {
        // Buttons are identified by comparing view ids with the binding's views.
        if (view.getId() == binding.cancelMoveText.getId()) {
            // Cancel posts the clear signal, which is the same step used at the root in
            // onBackPressed and on dismiss.
            model.postClearSignal();
        } else if (view.getId() == binding.createFileBackIcon.getId()) {
            onBackPressed();
        } else if (view.getId() == binding.moveToText.getId()) {
            // 开启进度型面板
            if (!TokenUtils.isNetworkAvailable(requireContext())) {
                ToastUtils.show(requireContext(), AppController.getLocalizedString(R.string.tip_please_try_again_at_network), false);
            } else {
                // Both flags are reset before starting so that tips from an earlier run cannot
                // appear at the end of this one. The panel starts at "0/N" for N selected files,
                // and progress from operateModel reaches resultObserver.
                if (checkOperable(operateType)) {
                    copyPending = false;
                    spacePending = false;
                    AppLogger.logInfo(TAG, "click open type = " + operateType);
                    // Types other than 0 and 1 pass checkOperable but start nothing.
                    if (operateType == 0 || operateType == 1) {
                        progressFragment = OperateFileProgressFragment.newInstance(AppController.getLocalizedString(operateType == 0 ? R.string.tip_coping : R.string.tip_moving), "0/" + selectedFiles.size());
                        progressFragment.show(getChildFragmentManager(), "deleteFileFragment");
                        operateModel.uploadInBackground(operateType, currentFolder, pageType, selectedFiles);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen style before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen_with_statusBar_black);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Posts the clear signal on every dismissal and detaches the progress observer from the
        // activity-scoped LiveData immediately, without waiting for the view to be destroyed.
        super.onDismiss(dialog);
        model.postClearSignal();
        if (resultObserver != null) {
            operateModel.uploadProgressLiveData.removeObserver(resultObserver);
        }
    }

    @Override
    public boolean onKey(@NonNull DialogInterface dialog, int keyCode, @NonNull KeyEvent event) {
        // Routes the hardware back key to folder navigation. Other keys return false so they get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackPressed();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window can each be null here. Each case is logged, and the rest of
        // the setup is skipped.
        final Dialog dialog = getDialog();
        if (dialog == null) {
            AppLogger.logError(TAG, "dialog is null");
            return;
        }
        // Listeners are attached to the Dialog itself so that dismiss and key events reach this
        // fragment's handlers.
        dialog.setOnDismissListener(this);
        dialog.setOnKeyListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            AppLogger.logError(TAG, "window is null");
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark status bar icons need API 23. Below that, only the white status bar color is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(Color.WHITE);
        window.setWindowAnimations(R.style.animation_rtl);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
    }

    /**
     * Renders cloudFiles directly, and refreshFileList calls notifyDataSetChanged after it changes
     * that list.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

        @NonNull
        @Override

        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            if (cloudFiles.get(position).isFolder()) {
                holder.iconView.setImageResource(R.drawable.vector_file_normal);
            } else {
                holder.iconView.setImageResource(R.drawable.vector_folder);
            }
            holder.nameView.setText(cloudFiles.get(position).getFileDisplayName());
        }

        @Override
        public int getItemCount() {
            return cloudFiles.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final TextView nameView;

            public FileViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_cloudfile_icon);
                nameView = itemView.findViewById(R.id.iv_cloudfile_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition is bounds-checked against the current list because the
                        // rows can change between layout and the tap.
                        if (cloudFiles.size() > 0 && cloudFiles.size() > getLayoutPosition()) {
                            CloudMapFileVO open = cloudFiles.get(getLayoutPosition());
                            // Entries where isFolder() is true are not opened. Any other entry is
                            // passed to navigateTo on the model that pageType selects, and
                            // currentFolder is then re-read from that model.
                            if (open.isFolder()) {
                                AppLogger.logError(TAG, "Don't file by the current file");
                                return;
                            }
                            if (pageType == 1) {
                                sharedModel.mapModel.navigateTo(open, false);
                                currentFolder = sharedModel.mapModel.getCurrentFolder();
                            } else if (pageType == 2) {
                                sharedModel.dataModel.navigateTo(open, false);
                                currentFolder = sharedModel.dataModel.getCurrentFile();
                            } else {
                                sharedModel.browserModel.navigateTo(open, false);
                                currentFolder = sharedModel.browserModel.getCurrentFolder();
                            }
                        } else {
                            AppLogger.logError(TAG, "file size less than 0 or less than current layout position");
                        }
                    }
                });
            }

            @NonNull
            @Override
            public String toString() {
                // Appends the shown name, in quotes, to the default holder description.
                return super.toString() + " '" + nameView.getText() + "'";
            }
        }
    }
}
