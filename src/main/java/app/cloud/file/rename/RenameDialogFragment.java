/*
 * Shows a centred rename dialog for one cloud file or folder and carries a new name through
 * validation, a server request when one is needed, and local database updates. submitRename checks
 * the typed name on the main thread and hands doRename to a pool thread, which builds the new
 * path, rejects clashes with the sibling list, and either asks CloudSyncViewModel to rename on the
 * server or updates the local row directly. Server results come back through LiveData observers
 * registered in initViews, which call handleRename or onRenameFailed. A static flag lets only one
 * instance show at a time, and a keyboard-height listener moves the card so the keyboard does not
 * cover it.
 */
package app.cloud.file.rename;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.password.ui.UserSession;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.cloud.dropbox.home.CloudSyncer;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.ops.AwsMoveFileTask;
import app.cloud.file.ops.AwsMoveFolderTask;
import app.cloud.file.ops.OssMoveFileTask;
import app.cloud.file.ops.OssMoveFolderTask;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.keyboard.popup.KeyboardHeightPopup;
import app.ui.binding.RenameMindfileBinding;
import app.common.ToastUtils;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.io.File;
import java.util.List;

public class RenameDialogFragment extends BaseDialogFragment2 {
    public static final String TAG = RenameDialogFragment.class.getName();

    public RenameMindfileBinding binding;

    /**
     * 输入框的hint
     */
    public String hint;

    /**
     * Receives the new name after a successful rename, from handleRename or notifyCallback; it may
     * be null.
     */
    public RenameCallback callback;

    /**
     * Created in initKeyboardListener during onCreateView; dismiss and onCancel unregister it.
     */
    public KeyboardHeightPopup keyboardListener;

    public CloudMapFileVO mindFile;

    /**
     * Screen size in pixels, first read in onAttach and recomputed from the new configuration in
     * onConfigurationChanged; layoutDialog sizes the card from these values.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Sibling entries checked for name clashes; set through setFileList, or loaded from the
     * database by doRename when it is null or empty.
     */
    public List<CloudMapFileVO> fileList;

    public interface RenameCallback {

        void onRenamed(String newName);
    }

    public CloudSyncViewModel viewModel;

    @Override
    public void initOnCreate() {
        // Scoped to this fragment, so its request LiveData are cleared together with the dialog.
        viewModel = new ViewModelProvider(this).get(CloudSyncViewModel.class);

    }

    @Override
    public void initViews() {

        // Each request observer maps a result to the same two outcomes: success calls handleRename
        // and failure shows the fail toast and hides the spinner. The two file-move results pass
        // true and the two folder-move results pass false.
        viewModel.fileCopyRequest.results.observe(this, new Observer<OssMoveFileTask.OssMoveFileResult>() {
            @Override
            public void onChanged(OssMoveFileTask.OssMoveFileResult result) {
                if (result.isSuccess()) {
                    handleRename(true);
                } else {
                    onRenameFailed();
                }
            }
        });


        viewModel.fileMoveRequest.results.observe(this, new Observer<OssMoveFolderTask.OssMoveFolderResult>() {
            @Override
            public void onChanged(OssMoveFolderTask.OssMoveFolderResult result) {
                if (result.isSuccess()) {
                    handleRename(false);
                } else {
                    onRenameFailed();
                }
            }
        });


        viewModel.cloudFileMoveRequest.results.observe(this, new Observer<AwsMoveFileTask.AwsMoveFileResult>() {
            @Override
            public void onChanged(AwsMoveFileTask.AwsMoveFileResult result) {
                if (result.isSuccess()) {
                    handleRename(true);
                } else {
                    onRenameFailed();
                }
            }
        });


        viewModel.cloudFileRemoveRequest.results.observe(this, new Observer<AwsMoveFolderTask.AwsMoveFolderResult>() {
            @Override
            public void onChanged(AwsMoveFolderTask.AwsMoveFolderResult result) {
                if (result.isSuccess()) {
                    handleRename(false);
                } else {
                    onRenameFailed();
                }
            }
        });

        // The sync result takes its flag from the file itself, passing mindFile.isFolder().
        viewModel.cloudFolderRemoveRequest.syncResult.observe(this, new Observer<CloudSyncer.SyncResult>() {
            @Override
            public void onChanged(CloudSyncer.SyncResult result) {
                if (result.isSuccess()) {
                    handleRename(mindFile.isFolder());
                } else {
                    onRenameFailed();
                }
            }
        });
    }

    private void renameLocalFile(String newName) {
        DatabaseManager.getMapFileDao().updateFileName(mindFile, newName);
    }

    private void renameCloudFile(String newName) {
        DatabaseManager.getMapFileDao().saveCloudFile(mindFile, newName);
    }

    /**
     * Runs on the main thread from the observers. It reads the name back from the input field,
     * where submitRename has already stripped the emmx suffix for isFolder entries, and writes it
     * on a pool thread: true updates the map file name, false saves it as a cloud file.
     */
    public final void handleRename(boolean isLocal) {

        String newName = binding.renameInput.getText().toString();

        if (isLocal) {
            ThreadPools.submit(() -> renameLocalFile(newName));
        } else {
            ThreadPools.submit(() -> renameCloudFile(newName));
        }

        if (callback != null) {
            callback.onRenamed(newName);
        }
        ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_rename_success), false);
        // The dialog is dismissed 100 ms later through a post on the root view.
        binding.getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 100);

    }

    public final void onRenameFailed() {
        // Only the spinner is hidden; the dialog stays open, so the name can be edited and
        // submitted again.
        ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_rename_fail), false);

        hideProgress();
    }


    /**
     * Runs on a pool thread, so every UI change in this method goes through post: hideProgress,
     * showToastDelayed, and the posted dismiss and callback calls.
     */
    private void doRename(String newName) {
        // For cloud type 2 the stored path is used as it is; for other types getRemotePath drops
        // its first two segments.
        String filePath = getRelativePath(mindFile.getFileCloudPath());
        List<CloudMapFileVO> fileList = this.fileList;
        if (fileList == null || fileList.size() <= 0) {
            // When no sibling list was supplied, loads this user's files under mindFile.parentId
            // from the DAO that matches the cloud type.
            this.fileList = CloudFileConverter.toCloudFileList(mindFile.getCloudType() == 2 ? DatabaseManager.getCloudMapDao().queryFiles(UserSession.getInstance().getUserId(), mindFile.parentId) : DatabaseManager.getMapFileDao().queryFiles(UserSession.getInstance().getUserId(), mindFile.parentId));
        }
        if (mindFile.isFolder()) {
            // 设置emmx文件
            String newEmmxName = newName;
            // Appends the localized emmx suffix unless the name already ends with it.
            if (!newName.endsWith(AppController.getLocalizedString(R.string.emmx))) {
                newEmmxName = newName + AppController.getLocalizedString(R.string.emmx);
            }


            // Keeps the directory part of filePath up to and including the last separator:
            // docs/a.x with newEmmxName b.x gives docs/b.x, and a path with no separator gives
            // just the new name.
            String newPath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1) + newEmmxName;

            // 与原来路径相同时不操作
            if (filePath.equals(newPath)) {
                // An unchanged path closes the dialog without calling the callback.
                hideProgress();
                binding.loadingFrame.post(() -> dismiss());
                return;
            }

            // 判断是否有相同的文件名称
            for (int i = 0; i < this.fileList.size(); i++) {
                if (this.fileList.get(i) != null) {
                    // Type 2 entries are compared case-insensitively with the relative newPath;
                    // other entries are compared exactly with newPath prefixed by the username and
                    // /Personal/.
                    if (mindFile.getCloudType() == 2) {
                        if (this.fileList.get(i).getFileCloudPath().equalsIgnoreCase(newPath)) {
                            showToastDelayed(AppController.getLocalizedString(R.string.tip_exist_same_file));
                            hideProgress();
                            return;
                        }
                    } else {
                        if (this.fileList.get(i).getFileCloudPath().equals(AppController.getApplication().getUsername() + "/Personal/" + newPath)) {
                            showToastDelayed(AppController.getLocalizedString(R.string.tip_exist_same_file));
                            hideProgress();
                            return;
                        }
                    }
                }
            }

            // There are three outcomes. With a network and an ETag the server rename runs and its
            // result returns through the observers; with no ETag only the local row changes,
            // online or not; with an ETag but no network the user is asked to retry.
            if (TokenUtils.isNetworkAvailable(getContext()) &&
                    !TextUtils.isEmpty(mindFile.getETag())
            ) {
                //修改服务端
                viewModel.renameSingleFile(UserSession.getInstance().getUserId(), filePath, newPath, mindFile.parentId, mindFile);
            } else if (TextUtils.isEmpty(mindFile.getETag())) {
                //直接修改本地名称
                mindFile.setFileDisplayName(newName);
                // Type 2 rows store the relative newPath; other rows store it under the username
                // and Personal prefix, the same form the clash check above compares against.
                if (mindFile.getCloudType() == 2) {
                    mindFile.setFileCloudPath(newPath);
                    DatabaseManager.getCloudMapDao().update(mindFile);
                } else {
                    mindFile.setFileCloudPath(AppController.getApplication().getUsername() + "/Personal/" + newPath);
                    DatabaseManager.getMapFileDao().update(mindFile);
                }

                hideProgress();
                binding.loadingFrame.post(() -> {
                    notifyCallback(newName);
                });
            } else {
                showToastDelayed(getString(R.string.tip_please_try_again_at_network));
                hideProgress();
            }
        } else { // 文件夹重命名
            // Builds the folder path with a trailing separator from the full stored path. Example:
            // a/b/old/ loses its final separator to give a/b/old, keeps a/b/ and appends the new
            // name, giving a/b/new/; a/b/old without a trailing separator gives the same a/b/new/
            // before formatPath runs.
            String newPath = "";

            //1.去掉后面的"/"
            if (mindFile.getFileCloudPath().lastIndexOf(File.separator) == mindFile.getFileCloudPath().length() - 1) {
                String temp = mindFile.getFileCloudPath().substring(0, mindFile.getFileCloudPath().lastIndexOf(File.separator));
                newPath = temp.substring(0, temp.lastIndexOf(File.separator) + 1) + newName + File.separator;
                newPath = MapFileUtils.formatPath(newPath, mindFile.getCloudType());

            } else {
                newPath = mindFile.getFileCloudPath().substring(0, mindFile.getFileCloudPath().lastIndexOf(File.separator) + 1) + newName + File.separator;
                newPath = MapFileUtils.formatPath(newPath, mindFile.getCloudType());

            }

            // The clash check and the server request run only when newPath differs from both the
            // relative path and the full stored path.
            if (!filePath.equals(newPath) && !mindFile.getFileCloudPath().equals(newPath)) {
                // 判断是否有相同的文件名称
                for (int i = 0; i < this.fileList.size(); i++) {
                    if (this.fileList.get(i) != null) {
                        if (mindFile.getCloudType() == 2) {
                            if (this.fileList.get(i).getFileCloudPath().equalsIgnoreCase(newPath)) {
                                showToastDelayed(AppController.getLocalizedString(R.string.tip_exist_same_folder));
                                hideProgress();
                                return;
                            }
                        } else {
                            if (this.fileList.get(i).getFileCloudPath().equals(newPath)) {
                                showToastDelayed(AppController.getLocalizedString(R.string.tip_exist_same_folder));
                                hideProgress();
                                return;
                            }
                        }
                    }
                }

                // Folder renames here have no offline branch; without a network the user is asked
                // to retry.
                if (TokenUtils.isNetworkAvailable(getContext())) {
                    //修改服务端
                    viewModel.removeSingleFile(UserSession.getInstance().getUserId(), filePath, newPath, mindFile.parentId, mindFile);
                } else {
                    showToastDelayed(getString(R.string.tip_please_try_again_at_network));
                    hideProgress();
                }
            }
        }
    }

    private void showToast(String showStr) {
        ToastUtils.showToast(getContext(), showStr, false);
    }

    public final void showToastDelayed(String showStr) {
        // Posts the toast onto the root view so that it can be called from the pool thread.
        binding.getRoot().post(() -> showToast(showStr));
    }

    private void notifyCallback(String newName) {
        // A local copy keeps the null check and the call on the same reference.
        RenameCallback callback = this.callback;
        if (callback != null) {
            callback.onRenamed(newName);
        }
        dismiss();
    }

    /**
     * Static, so it is shared by every instance: a second dialog cannot be shown until the first
     * one has been dismissed.
     */
    public static boolean sShowing = false;

    public void resetShowing() {
        sShowing = false;
    }

    public boolean tryShowOnce() {
        // Returns true only when no dialog is marked as showing, and marks one as showing in both
        // cases.
        boolean result = !sShowing;
        sShowing = true;
        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When another instance is already showing, the call does nothing.
        if (tryShowOnce()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The keyboard listener's onShown is triggered and the listener detached before the
        // showing flag is cleared.
        keyboardListener.onShown();
        keyboardListener.dismissAndUnregister();
        resetShowing();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard and clears focus when the dialog leaves the foreground; onResume
        // restores both.
        hideSoftInput();
        binding.renameInput.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selecting all the text lets typing replace the current name at once.
        binding.renameInput.selectAll();
        binding.renameInput.setFocusable(true);
        binding.renameInput.setFocusableInTouchMode(true);
        binding.renameInput.requestFocus();
        // 延时弹出软键盘
        binding.renameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard request waits 200 ms; this check returns early if the fragment was
                // detached during that wait.
                Context context = getContext();
                if (context == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(binding.renameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        float density = DensityUtils.getDensity(requireContext());
        // Converts the new dp size to pixels, so 400 dp at density 2.75 gives 1100 px, then lays
        // the card out again with a keyboard height of 0.
        screenWidth = (int) (density * newConfig.screenWidthDp);
        screenHeight = (int) (density * newConfig.screenHeightDp);

        layoutDialog(0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // setupWindow routes window dismissal here, so every dismissal path clears the static
        // flag.
        resetShowing();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel reaches onCancel and onDismiss rather than the dismiss override, so the
        // keyboard listener is released here.
        keyboardListener.dismissAndUnregister();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RenameMindfileBinding.inflate(inflater, container, false);

        setupViews();
        // Lays the card out once, with a keyboard height of 0, before it is first shown.
        layoutDialog(0);
        return binding.getRoot();
    }

    public final void setupWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Routes window dismissal to this fragment's onDismiss, which resets the static showing
        // flag.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 设置显示动画
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window fills the screen with a transparent background; layoutDialog places the
        // visible card inside it through margins.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        wl.height = WindowManager.LayoutParams.MATCH_PARENT;

        wl.verticalMargin = 0;
        wl.horizontalMargin = 0;
        wl.x = 0;
        wl.y = 0;
        window.setAttributes(wl);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setFileList(List<CloudMapFileVO> fileList) {
        this.fileList = fileList;
    }

    public final String getRelativePath(String mFullFilePath) {
        // Type 2 paths are returned unchanged; any other type goes through getRemotePath.
        return mindFile.getCloudType() == 2 ? mFullFilePath : getRemotePath(mFullFilePath);
    }

    /**
     * Drops the first two slash-separated segments and joins the rest with separators. Example:
     * u/Personal/docs/a.x splits into four parts and builds docs/ and then docs/a.x/; the trailing
     * separator is removed because the input has none, giving docs/a.x. A path ending in / keeps
     * its trailing separator, and blank input or fewer than three segments gives an empty string.
     */
    private String getRemotePath(String path) {
        if (TextUtil.isBlank(path)) {
            return "";
        }
        String dest = "";
        String[] split = path.split("[/]");
        for (int i = 2; i < split.length; i++) {
            dest = dest + split[i] + File.separator;

            if (i == split.length - 1 && path.lastIndexOf(File.separator) != path.length() - 1) {
                dest = dest.substring(0, dest.length() - 1); // 路径不以"/"结尾时去掉末尾多加的分隔符
            }
        }
        return dest;
    }


    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMindFile(CloudMapFileVO mindFile) {
        this.mindFile = mindFile;
    }

    public void setCallback(RenameCallback callback) {
        this.callback = callback;
    }

    public final void hideProgress() {

        // Visibility changes are posted, so this can be called from doRename's pool thread.
        binding.loadingFrame.post(new Runnable() {
            @Override
            public void run() {
                binding.loadingFrame.setVisibility(View.GONE);
            }
        });
    }

    public final void showProgress() {

        binding.loadingFrame.post(new Runnable() {
            @Override
            public void run() {
                binding.loadingFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void submitRename() {

        // Logs and returns without any feedback if the fragment is detached, no file was set, or
        // the field has no text.
        if (getActivity() == null || mindFile == null || binding.renameInput.getText() == null) {
            AppLogger.logError(TAG, "getActivity() = " + getActivity() + " mindFile = " + mindFile + " et_newfile.getText() result = " + binding.renameInput.getText());
            return;
        }
        String newName = binding.renameInput.getText().toString();
        // An unchanged name closes the dialog without any request; the comparison happens before
        // any validation or suffix stripping.
        if (newName.equals(mindFile.getFileDisplayName())) {
            dismiss();
            return;
        }
        // The checks run in order and stop at the first failure with a toast: blank, dots only
        // (skipped when isFolder is true), illegal file characters, control characters, then more
        // than 80 characters.
        if (TextUtil.isBlank(newName)) {
            showToast(AppController.getLocalizedString(R.string.tip_input_filename));
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (!mindFile.isFolder() && TextUtil.isOnlyDots(newName)) {
            showToast(AppController.getLocalizedString(R.string.tip_cannot_name_dot));
            return;
        }
        if (TextUtil.containsIllegalFileChars(newName)) {
            showToast(AppController.getLocalizedString(mindFile.isFolder() ? R.string.tip_file_no_has_especially : R.string.tip_folder_no_has_especially));
            return;
        }
        if (TextUtil.containsControlChars(newName)) {
            showToast(AppController.getLocalizedString(mindFile.isFolder() ? R.string.tip_file_cannot_name_emoji : R.string.tip_folder_cannot_name_emoji));
            return;
        }
        if (newName.length() > 80) {
            showToast(AppController.getLocalizedString(R.string.tip_too_long_file_name));
            return;
        }

        // When isFolder is true, a typed emmx suffix is cut from the last dot onward, so plan.x
        // becomes plan, and doRename adds the suffix back later. The field is updated too, because
        // handleRename reads the name from the field and not from this variable.
        if (mindFile.isFolder()
                && newName.endsWith(getString(R.string.emmx))
        ) {
            newName = newName.substring(0, newName.lastIndexOf("."));
            // A name made only of the suffix leaves an empty string, which is rejected here.
            if (TextUtils.isEmpty(newName)) {
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_file_name_no_null), false);
                return;
            }
            binding.renameInput.setText(newName);
        }
        showProgress();
        String finalNewName = newName;
        // doRename reads the database, so it runs off the main thread; finalNewName gives the
        // lambda an effectively final copy.
        ThreadPools.submit(() -> doRename(finalNewName));
    }

    public final void hideSoftInput() {
        if (getContext() == null) {
            return;
        }
        Context context = requireContext();
        if (context == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly forced it open.
            inputManager.hideSoftInputFromWindow(binding.renameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public final void initKeyboardListener() {
        keyboardListener = new KeyboardHeightPopup(binding.contentLayout, getActivity());
        keyboardListener.setListener(new KeyboardHeightPopup.HeightListener() {
            @Override
            public void onHeightChanged(int keyboardHeight) {
                // Height changes are posted to the content view, so the layout runs on that view's
                // thread.
                binding.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutDialog(keyboardHeight);
                    }
                });
            }
        });
        keyboardListener.show();
    }

    /**
     * Centres the card, then lifts it when the keyboard would overlap it. Example: with a screen
     * 2000 px tall and a card 400 px tall, topMargin is 800 and the space below is 800. A 900 px
     * keyboard makes 800 - 900 ≤ 0, so topMargin becomes half of 2000 - 900 - 400, that is 350,
     * centring the card in the area above the keyboard. Negative results are clamped to 0.
     */
    public final void layoutDialog(int keyboardHeight) {
        int dialogWidth = getDialogWidth();
        int dialogHeight = getDialogHeight();
        int leftMargin = (int) ((screenWidth - dialogWidth) * 0.5f);
        int topMargin = (int) ((screenHeight - dialogHeight) * 0.5f);
        int spaceHeight = screenHeight - topMargin - dialogHeight;
        int offset = screenHeight - keyboardHeight - dialogHeight;
        int keyboardPaddingTop = (int) (offset * 0.5f);
        // 避免界面盖住键盘
        if (spaceHeight - keyboardHeight <= 0) {
            topMargin = keyboardPaddingTop;
        }
        topMargin = Math.max(topMargin, 0);
        // The box sized here is the card inside the full-screen root, which has no parent params.
        View box = binding.rootView.findViewById(R.id.card_root);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        box.setLayoutParams(layoutParams);
    }

    public int getDialogHeight() {
        // Uses a fixed dimension for the height, capped at 80% of the screen height on short
        // screens.
        float contentHeight = screenHeight * 0.8f;
        return (int) Math.min(getResources().getDimension(R.dimen.width_size_default_200), contentHeight);
    }

    public int getDialogWidth() {
        // Example: a phone 1080 px wide gets 864; on a tablet 2000 px wide the result of 1600 is
        // capped at 600.
        if (DeviceState.getInstance().isTabletFlag()) {
            // 平板模式下宽度最大为600
            return Math.min((int) (screenWidth * 0.8f), 600);
        } else {
            return (int) (screenWidth * 0.8f);
        }
    }

    public final void setupViews() {
        setupWindow();
        initKeyboardListener();
        final Rect anchorRect = new Rect();
        // The hint and the current name are copied only here, so setHint and setMindFile must be
        // called before the view is created.
        if (!TextUtils.isEmpty(hint)) {
            binding.renameInput.setHint(hint);
        }
        if (mindFile != null) {
            AppLogger.logError(TAG, "mindFile have value = " + mindFile.getFileDisplayName());
            binding.renameInput.setText(mindFile.getFileDisplayName());
        }
        binding.renameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Done action or on an Enter key press; only the down event
                // triggers it, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftInput();
                    submitRename();
                    return true;
                }
                return false;
            }
        });
        binding.saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideSoftInput();
                submitRename();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        binding.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel dismisses without running any rename and hides the spinner first.
                hideSoftInput();
                hideProgress();
                RenameDialogFragment.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
