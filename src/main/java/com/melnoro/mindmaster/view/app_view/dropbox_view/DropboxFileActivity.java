/*
 * Shows a Dropbox-backed file list in one pager page, signs the user in and out of Dropbox, and
 * drives the selection, sort and create menus around that list. onCreate inflates the binding,
 * builds the pager, popup and bottom sheet, then checks write-storage permission and may start
 * OAuth. Once permission is held, completeLogin and every onResume run syncDropboxAccount, which
 * takes the token from the "dropbox-sample" preferences or from the OAuth result, re-initialises
 * ApiClientHolder and refreshes the list. initData wires LiveData from three activity-scoped view
 * models to the UI. It also opens files through openFileLauncher and uploads files the viewer
 * returns modified. setupBottomSheet calls fileViewModel directly, so the view models must exist
 * before initViews runs.
 */
package com.melnoro.mindmaster.view.app_view.dropbox_view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dropbox.core.android.Auth;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.file.file_search.SearchFileActivity;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.analytics.Analytics;
import app.thread.TaskExecutor;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.sector.geom.ScreenScale;
import app.cloud.file.CloudFileResult;
import app.cloud.file.FileListViewModel;
import app.cloud.file.FileSortHelper;
import app.cloud.importer.session.DropboxAccountSession;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.ui.binding.DropboxFileBinding;
import app.ui.binding.PopupDropboxCloudMoreBinding;
import share.backpress.BackPressHost;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.home.tabs.ActivityViewModel;
import app.home.tabs.MainLaunchConfig;
import app.ui.dialog.PasswordDialog;
import app.cloud.dropbox.home.ApiClientHolder;
import app.cloud.dropbox.home.CloudViewModel;
import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.CloudFileFragment;
import app.convert.dialog.LayoutModes;
import app.cloud.home.CreateDocDialog;
import app.cloud.file.rename.CloudFileListFragment;
import app.cloud.file.rename.CloudFileViewModel;
import app.cloud.file.rename.CloudFileMoveDialog;
import account.password.ui.UserSession;
import app.ui.decor.PopupHelper;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.main.util.NetworkUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission callback so a full grant can finish sign-in, and BackPressHost so back
 * presses can be routed through backPressedDispatcher.
 */
public class DropboxFileActivity extends EDBaseActivity implements View.OnClickListener, EDPermissionChecker.PermissionResultListener, BackPressHost {

    /**
     * Holds the Dropbox-side state: the account LiveData watched in initData, uploadHelper's
     * current file, and the cache cleared when a new token arrives; refreshFileList resets its
     * loading state.
     */
    public CloudViewModel dropboxViewModel;
    /**
     * Put into view mode 2 in initData; its dataModel is reset on logout and on completeLogin, and
     * refreshed after a token is applied or an upload ends.
     */
    public FileListViewModel cloudViewModel; // list model
    /**
     * Carries the cardState and dataCache event streams that the popup, pager and bottom sheet
     * post to and that initData observes; it also holds the sheet offset set through
     * updateTabPosition.
     */
    public ActivityViewModel fileViewModel; // activity model

    /**
     * Inflated in onCreate before initViews; every view access in this activity goes through it.
     */
    public DropboxFileBinding binding;

    /**
     * Written by startDropboxLogin's permission check and forced true by completeLogin; while it
     * is false, syncDropboxAccount returns at once and no token is read.
     */
    public boolean hasPermission;

    /**
     * Created in setupBottomSheet; the selection observer opens and hides it, and the file-list
     * observer sets its peek height.
     */
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }

    /**
     * Built with this activity; onBackPressed finishes the activity only when its
     * dispatchBackPressed returns true.
     */
    public final EDBackPressedDispatcher backPressedDispatcher = new EDBackPressedDispatcher(this);

    // 当前页
    public int currentTab;
    /**
     * Created in initViews and added under the tag "tabletFileOpeFragment" the first time a
     * selection becomes active, then shown again on later selections.
     */
    public CloudFileFragment fileOperationFragment;
    /**
     * sortByType true means time is the active sort key and false means name; sortByTime and
     * sortByName flip on repeated taps of their own row and drive the selected state of that row's
     * icon. All three are reloaded from preferences in showSortMenu.
     */
    public boolean sortByTime, sortByName, sortByType;

    // =======================================================================

    @Override
    public void onPermissionsResult(String permission, boolean isAllGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
        // Any denied permission leaves the screen as it is; only a full grant continues into
        // completeLogin.
        if (!isAllGranted) {
            return; // Permission denied
        }
        completeLogin();
    }

    // =======================================================================

    /**
     * 重置为未登录的状态
     */
    public final void resetLoginView() {
        // Needs popupBinding, so it must not run before setupPopupMenu; puts the account row back
        // to the Dropbox icon and login text, then resets the list data.
        popupBinding.ivAccount.setImageResource(R.drawable.vector_sidebar_dropbox);
        popupBinding.popupAccount.setText(AppController.getLocalizedString(R.string.login));
        cloudViewModel.dataModel.reset();
    }

    // ========== 解密对话框 ==========
    public PasswordDialog encryptDialog;

    /**
     * 登出对话框（最终会调用到 clearDropboxAccount）
     */
    public final void showExitDialog() {
        // Dialog type 2 with confirm and cancel texts; only confirm is wired, and it leads to
        // clearDropboxAccount.
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(AppController.getLocalizedString(R.string.tip_exit_dropbox_account));
        dialog.setConfirmText(AppController.getLocalizedString(R.string.confirm));
        dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
        dialog.show(getSupportFragmentManager(), "tipDetermineFragment");
        dialog.setConfirmListener(this::clearDropboxAccount);
    }

    /**
     * 清除本地保存的 Dropbox 授权信息
     */
    public final void clearDropboxAccount() {
        // Writes empty strings instead of removing keys; TextUtils.isEmpty treats "" like a
        // missing value, so isLoggedIn and syncDropboxAccount both see no token afterwards.
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().putString("access-token", "").apply();
            prefs.edit().putString("user-id", "").apply();
        }
        resetLoginView();
        ApiClientHolder.reset();
        // Marks the holder after logout so that syncDropboxAccount refuses a leftover OAuth token
        // equal to ApiClientHolder.appId, and so that startDropboxLogin opens the OAuth screen
        // again even if a token is still cached.
        ApiClientHolder.initialized = true;
        // Requires popupWindow, which setupPopupMenu builds; closes the menu the logout was
        // started from.
        popupWindow.dismissPopup();
    }

    /**
     * 判断是否已登录
     *
     * @return true 已登录，false 未登录
     */
    public boolean isLoggedIn() {
        // Two stores are read: the token from "dropbox-sample" and the account id from PrefsUtils
        // under "dropbox_account_id"; a null token or an empty id gives false, and both must be
        // non-empty for true.
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        String token = prefs.getString("access-token", null);
        String userId = (String) PrefsUtils.getDefaultValue(this, "dropbox_account_id", "");

        return (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId));
    }

    /**
     * 用新的 accessToken 初始化客户端，并刷新文件列表
     */
    public final void handleLoginToken(String accessToken) {
        // Clears the flag before init so the logout guard in syncDropboxAccount no longer applies
        // once a token is in use.
        ApiClientHolder.initialized = false;
        ApiClientHolder.init(accessToken);

        // Drops data cached for any earlier account before the list reloads with the new client.
        dropboxViewModel.clearCache();

        // 刷新文件列表
        cloudViewModel.dataModel.refresh();
    }

    // =======================================================================

    public PopupDropboxCloudMoreBinding popupBinding;
    public PopupHelper popupWindow;

    // =======================================================================

    /**
     * 底部文件操作面板
     */
    public final void setupBottomSheet() {
        // Sizes the sheet container to the 150 dimension by full screen width; the file-list
        // observer later replaces both values once a selection arrives.
        binding.constraintFileOpe.setBackgroundColor(Color.TRANSPARENT);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
        if (params != null) {
            int height = (int) getResources().getDimension(R.dimen.width_size_default_150);
            params.height = height;
            params.width = ScreenUtils.getScreenWidth(this);
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.constraintFileOpe);
        // The user cannot drag the sheet; only the selection observer moves it between
        // STATE_EXPANDED and STATE_HIDDEN, and it starts hidden.
        bottomSheetBehavior.setDraggable(false);
        int height = (int) getResources().getDimension(R.dimen.width_size_default_150);
        bottomSheetBehavior.setPeekHeight(height);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Starts the shared offset at 0 to match the hidden sheet.
        fileViewModel.updateTabPosition(0);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // On expand the panel's pixel height is reported; on hide 0 is reported;
                // collapsed, dragging and settling states report nothing.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    int panelState = binding.constraintFileOpe.getHeight();
                    fileViewModel.updateTabPosition(panelState);
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fileViewModel.updateTabPosition(0);
                }
            }
        });
    }

    /**
     * Set true by showSortMenu and back to false by the popup's dismiss listener; onClick skips
     * showSortMenu while it is true.
     */
    public boolean popupShown;

    /**
     * Builds the popup only once: the popupBinding null check turns the later calls from
     * showSortMenu into no-ops, keeping one popup and one set of listeners.
     */
    public final void setupPopupMenu() {
        if (popupBinding == null) {
            popupBinding = PopupDropboxCloudMoreBinding.inflate(LayoutInflater.from(this), binding.constraintRoot, false);
            PopupHelper.Builder builder = new PopupHelper.Builder(this);
            // Fixed height of 360.5 dp scaled by ScreenScale.getDensity(); the width wraps the content.
            builder.setSize(WindowManager.LayoutParams.WRAP_CONTENT, (int) (ScreenScale.getDensity() * 360.5));
            builder.setContentView(popupBinding.getRoot());
            builder.setFocusable(true);
            builder.setClippingEnabled(true);
            builder.setOutsideTouchable(true);
            builder.setIgnoreCheekPress(true);
            builder.setOnDismissListener(() -> popupShown = false);
            popupWindow = builder.build();

            // 导入文件
            popupBinding.viewImportFile.setOnClickListener(v -> {
                // Posts mode 2 for import and then dismisses the popup; create-folder below posts
                // without closing it.
                fileViewModel.cardState.getModeFlag().setValue(2);
                popupWindow.onDismiss();
            });

            // 创建文件夹
            popupBinding.viewCreateFolder.setOnClickListener(v -> fileViewModel.cardState.getSizeEvent().setValue(2));

            // First tap while name is active switches to time with ascending flag true and saves
            // file_sort_type true; later taps only flip sortByTime. Example: sortByType false, tap
            // gives sortByType true and sortByTime true; tap again gives sortByTime false.
            popupBinding.viewSortTime.setOnClickListener(v -> {
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                popupBinding.popupSortName.setCompoundDrawables(null, null, null, null);

                if (!sortByType) {
                    sortByType = true; // sort by time
                    sortByTime = true;
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "file_sort_type", true);
                } else {
                    sortByTime = !sortByTime;
                }
                // Saved on every tap so showSortMenu restores the same state through
                // FileSortHelper next time.
                PrefsUtils.putDefaultValue(AppController.getAppContext(), "file_sort_by_time", sortByTime);

                // Only the active key's icon is visible; INVISIBLE rather than GONE keeps the row
                // layout from shifting.
                popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                popupBinding.ivSortTime.setSelected(sortByTime);
                popupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));

                popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                popupBinding.ivSortName.setSelected(sortByName);
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(!sortByType ? R.color.fill_color_default : R.color.text_color_default));

                // Hands the new time flag to observers of the refresh event, which re-sort the
                // list.
                fileViewModel.cardState.getRefreshEvent().setValue(sortByTime);
            });

            // Mirror of the time handler: the first tap while time is active switches to name with
            // sortByName true and saves file_sort_type false; later taps flip sortByName.
            popupBinding.viewSortName.setOnClickListener(v -> {
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.fill_color_default));
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                popupBinding.popupSortName.setCompoundDrawables(null, null, null, null);

                if (sortByType) {
                    sortByType = false; // sort by name
                    sortByName = true;
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "file_sort_type", false);
                } else {
                    sortByName = !sortByName;
                }
                PrefsUtils.putDefaultValue(AppController.getAppContext(), "file_sort_by_name", sortByName);

                popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
                popupBinding.ivSortTime.setSelected(sortByTime);
                popupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));

                popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
                popupBinding.ivSortName.setSelected(sortByName);
                popupBinding.popupSortName.setTextColor(AppController.getColorCompat(!sortByType ? R.color.fill_color_default : R.color.text_color_default));

                // Name sorting goes out on the loading event rather than the refresh event used
                // for time.
                fileViewModel.cardState.getLoadingEvent().setValue(sortByName);
            });

            // The same row logs out or logs in, chosen by isLoggedIn at tap time.
            popupBinding.viewAccount.setOnClickListener(v -> {
                if (isLoggedIn()) {
                    showExitDialog();
                } else {
                    startDropboxLogin();
                }
            });
        }
    }

    /**
     * 检查存储权限，未登录时跳转 Dropbox 授权
     */
    public void startDropboxLogin() {
        // The check result is stored so that onCreate and syncDropboxAccount can see it; without
        // permission nothing further happens here, and a later full grant reaches completeLogin
        // through onPermissionsResult.
        hasPermission = permissionChecker.checkPermission(this, EDPermissionChecker.getWriteStoragePermission());
        if (!hasPermission) {
            return;
        }
        // OAuth opens when there is no saved login or the holder was marked after logout; a
        // logged-in user with initialized false sees nothing.
        if (!isLoggedIn() || ApiClientHolder.initialized) {
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY"); // Dropbox 授权页跳转
        }
    }

    /**
     * Called from onCreate before setContentView; the fragment is created here but attached only
     * when a selection starts.
     */
    public final void initViews() {
        // 底部文件操作
        fileOperationFragment = CloudFileFragment.newInstance(2);

        // 点击事件
        binding.ivFileBack.setOnClickListener(this);
        binding.ivFileSearch.setOnClickListener(this);
        binding.ivMore.setOnClickListener(this);
        binding.ivCancelSelect.setOnClickListener(this);
        binding.tvAllSelect.setOnClickListener(this);
        binding.ivCreateDoc.setOnClickListener(this);

        // Pager first, then the popup, then the sheet; the sheet setup posts to fileViewModel, so
        // the view models must already exist.
        setupViewPager();
        setupPopupMenu();
        setupBottomSheet();
    }

    /**
     * 检查登录
     *
     * @return true 已经登录，false 未登录
     */
    public final boolean requireLogin() {
        // Starting login is a side effect of a false result; the search and more buttons return
        // early on false.
        if (!isLoggedIn()) {
            startDropboxLogin();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Looks for the operations fragment under the tag it is added with and removes it from a
        // new transaction only if found; resetAdapterMode runs whether or not it was ever added.
        super.onDestroy();
        if (fileOperationFragment != null) {
            FragmentTransaction transactionCompat = getSupportFragmentManager().beginTransaction();
            Fragment fileFragment = getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment");
            if (fileFragment != null) {
                transactionCompat.remove(fileOperationFragment);
            }
            fileOperationFragment.resetAdapterMode();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a token returned by the Dropbox OAuth screen is picked up when
        // the user comes back to this activity.
        super.onResume();
        syncDropboxAccount();
    }

    /**
     * 1. 读取授权结果
     * 2. 初始化Dropbox Account
     * 3. 保存用户 id
     */
    public final void syncDropboxAccount() {
        // Without storage permission no token is applied and the user id is not stored.
        if (!hasPermission) return;

        SharedPreferences prefs = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        String prefToken = prefs.getString("access-token", null); // 本地缓存授权

        // The saved token wins; Auth.getOAuth2Token is consulted only when none is saved, and a
        // null result leaves the list untouched.
        if (TextUtils.isEmpty(prefToken)) {
            String accessToken = Auth.getOAuth2Token();

            if (accessToken != null) {
                // 已登出且拿到的还是同一个 token 时不再登录
                if (ApiClientHolder.initialized && accessToken.equals(ApiClientHolder.appId)) {
                    resetLoginView();
                    return;
                }

                // 授权成功
                prefs.edit().putString("access-token", accessToken).apply();
                handleLoginToken(accessToken);
            }
        } else {
            // Re-initialises the client and refreshes the list on every resume while logged in.
            handleLoginToken(prefToken); // 本地已经登陆了的
        }

        // Stores the uid under "user-id" only when it is non-empty and differs from the stored
        // one, avoiding needless writes.
        String uid = Auth.getUid();

        String uidPrefs = prefs.getString("user-id", null);
        if (!TextUtils.isEmpty(uid) && !uid.equals(uidPrefs)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * Used after a full grant and from onCreate when permission already exists; it resets the
     * list, publishes the permission state, tags first installs for analytics, then applies any
     * token.
     */
    public final void completeLogin() {
        hasPermission = true;
        cloudViewModel.dataModel.reset();
        fileViewModel.refreshState.setValue(hasPermission);
        if (UserSession.firstInstall) {
            List<String> tags = new ArrayList<>();
            tags.add("install_app");
            AnalyticsReporter.setUserTags(tags);
        }
        syncDropboxAccount();
    }

    /**
     * 显示更多菜单，并按保存的排序方式刷新排序选项
     */
    public final void showSortMenu() {
        // Makes sure the popup exists, then posts selection (0, -1, 2) to end any selection mode
        // before the menu shows.
        setupPopupMenu();
        fileViewModel.cardState.postSelection(0, -1, 2);
        if (popupWindow != null && popupShown) {
            popupWindow.dismissPopup();
        }
        popupShown = true;
        if (popupWindow != null) {
            // Anchored under ivMore and raised by 60 dp scaled by density; at density 3 the y
            // offset is -180 px.
            popupWindow.showAsDropDown(binding.ivMore, 0, -(int) (ScreenScale.getDensity() * 60.0F), Gravity.START);
        }

        // Reloads the three flags from saved preferences so the icons match what the popup
        // handlers last stored.
        sortByName = FileSortHelper.getSortPref("file_sort_by_name");
        sortByTime = FileSortHelper.getSortPref("file_sort_by_time");
        sortByType = FileSortHelper.isSortByTime();

        popupBinding.ivSortTime.setVisibility(sortByType ? View.VISIBLE : View.INVISIBLE);
        popupBinding.ivSortTime.setSelected(sortByTime);
        popupBinding.popupSortTime.setTextColor(AppController.getColorCompat(sortByType ? R.color.fill_color_default : R.color.text_color_default));

        popupBinding.ivSortName.setVisibility(sortByType ? View.INVISIBLE : View.VISIBLE);
        popupBinding.ivSortName.setSelected(sortByName);
        popupBinding.popupSortName.setTextColor(AppController.getColorCompat(!sortByType ? R.color.fill_color_default : R.color.text_color_default));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters: the binding must exist for initViews, and startDropboxLogin must have set
        // hasPermission before the check below decides whether completeLogin runs now or waits for
        // onPermissionsResult.
        super.onCreate(bundle);
        binding = DropboxFileBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
        startDropboxLogin();
        if (hasPermission) {
            completeLogin();
        }
    }

    /**
     * Non-null while the move dialog is showing; the clear observer creates it for a value of 0 or
     * more and dismisses it for a negative value.
     */
    public CloudFileMoveDialog copyFileDialog;

    @Override
    public void initData() {
        // cloud
        dropboxViewModel = new ViewModelProvider(this).get(CloudViewModel.class);
        cloudViewModel = new ViewModelProvider(this).get(FileListViewModel.class);
        fileViewModel = new ViewModelProvider(this).get(ActivityViewModel.class);

        cloudViewModel.setViewMode(2);
        // Any new list result only triggers refreshFileList, which resets the loading state in
        // dropboxViewModel.
        cloudViewModel.dataModel.getResults().observe(this, new Observer<CloudFileResult>() {
            @Override
            public void onChanged(CloudFileResult result) {
                refreshFileList();
            }
        });

        // login state
        dropboxViewModel.mapCache.accountState.observe(this, new Observer<DropboxAccountSession.AccountState>() {
            @Override
            public void onChanged(DropboxAccountSession.AccountState accountState) {
                // A failed account state wipes the saved login and starts OAuth again; since
                // initialized is then true, the OAuth screen opens even if a token is still
                // cached.
                if (accountState.isFailed()) {
                    clearDropboxAccount();
                    startDropboxLogin();
                } else { // show image
                    // An empty account id keeps the default Dropbox icon; otherwise ImageLoader
                    // loads an image for that id into the account row.
                    if (TextUtils.isEmpty(accountState.getAccountId())) {
                        popupBinding.ivAccount.setImageResource(R.drawable.vector_sidebar_dropbox);
                    } else {
                        ImageLoader.loadImage(DropboxFileActivity.this, accountState.getAccountId(), popupBinding.ivAccount);
                    }
                    popupBinding.popupAccount.setText(AppController.getLocalizedString(isLoggedIn() ? R.string.exit_login : R.string.login));
                    // The account id is stored now, so Dropbox counts as linked: the list that
                    // sign-in refreshed before it came is fetched from Dropbox.
                    cloudViewModel.dataModel.refresh();
                }
            }
        });
        // Each file event either opens the file at once or, for an encrypted file, first asks for
        // a password; both paths launch openFileLauncher and refresh the list.
        fileViewModel.dataCache.getTaskEvents().observe(this, new Observer<CloudFileViewModel.FileEvent>() {
            @Override
            public void onChanged(CloudFileViewModel.FileEvent event) {
                if (MapFileUtils.isEncrypted(event.file)) { // 已加密文件
                    encryptDialog = PasswordDialog.newInstance(5);
                    encryptDialog.setTitleText(getString(R.string.tip_encrypt_file));
                    encryptDialog.setContent(getString(R.string.tip_encrypt_need_password));
                    encryptDialog.setConfirmText(getString(R.string.confirm));
                    encryptDialog.setCancelText(getString(R.string.cancel));
                    encryptDialog.setFile(event.file);
                    encryptDialog.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
                        @Override
                        public void onEncryptPassword(String password) {
                            // Open analytics are sent only for events without a name.
                            if (!event.hasName) {
                                Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                            }
                            openFileLauncher.launch(event);
                            refreshFileList();
                        }

                        @Override
                        public void onDecryptSuccess() {
                        }
                    });
                    encryptDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            // On cancel or dismiss, an event with fileFlag set has its local copy
                            // at MapFileUtils.getLocalPath deleted before the list refreshes.
                            if (event.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(event.file)));
                            }
                            refreshFileList();
                        }
                    });
                    encryptDialog.setDismissListener(new PasswordDialog.DismissListener() {
                        @Override
                        public void dismiss() {
                            if (event.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(event.file)));
                            }
                            refreshFileList();
                        }
                    });
                    encryptDialog.show(getSupportFragmentManager(), "openEncryptFileFragment");
                } else {
                    if (!event.hasName) {
                        Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                    }
                    openFileLauncher.launch(event);
                    refreshFileList();
                }
            }
        });
        fileViewModel.cardState.getSelectionLive().observe(this, new Observer<FileOpeViewModel.SelectionState>() {
            @Override
            public void onChanged(FileOpeViewModel.SelectionState selectState) {
                // During selection the title bar turns INVISIBLE so its space is kept, and the
                // selection bar appears; select-all is hidden on the MODE_THIRD tab.
                binding.constraintFileTop.setVisibility(selectState.isActive() ? View.INVISIBLE : View.VISIBLE);
                binding.constraintSelect.setVisibility(selectState.isActive() ? View.VISIBLE : View.GONE);
                binding.tvAllSelect.setVisibility(currentTab == LayoutModes.MODE_THIRD ? View.GONE : View.VISIBLE);

                if (selectState.isActive()) {
                    FragmentTransaction transactionCompat = getSupportFragmentManager().beginTransaction();
                    // First activation adds the fragment into binding.frame under the tag; later
                    // activations only show it, so it is never added twice.
                    if (getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment") == null) {
                        transactionCompat.add(binding.frame.getId(), fileOperationFragment, "tabletFileOpeFragment");
                    } else {
                        transactionCompat.show(fileOperationFragment);
                    }
                    transactionCompat.commit();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    binding.shadowCreate.setVisibility(View.GONE);
                } else {
                    // Leaving selection hides the sheet, zeroes the offset and brings back the
                    // create button's shadow.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    fileViewModel.updateTabPosition(0);
                    binding.shadowCreate.setVisibility(View.VISIBLE);
                }
            }
        });
        fileViewModel.cardState.getFileListEvent().observe(this, new Observer<FileOpeViewModel.FileListState>() {
            @Override
            public void onChanged(FileOpeViewModel.FileListState fileList) {
                // count is how many 80-unit rows the sheet gets. kind 0: a first item that is a
                // folder gives 2 rows when it is the only item, otherwise 1; with no folder first,
                // an empty list on a phone gives 2, anything else 1.
                int count = 1;
                if (fileList.kind == 0) {
                    if (fileList.cloudFiles.size() > 0 && fileList.cloudFiles.get(0).isFolder()) {
                        count = fileList.cloudFiles.size() != 1 ? 1 : 2;
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileList.cloudFiles.size()));
                    } else {
                        count = fileList.cloudFiles.size() != 0 || DeviceState.getInstance().isTabletFlag() ? 1 : 2;
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, fileList.cloudFiles.size()));
                    }
                    // The button reads cancel-all once the number selected equals fileList.flags,
                    // and select-all otherwise; onClick reads this text back.
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileList.cloudFiles.size() != fileList.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                } else if (fileList.kind == 1) {
                    // kind 1 counts local files; it leaves count at 1.
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileList.localFiles.size() != fileList.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                    binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileList.localFiles.size()));
                } else if (fileList.kind == 2) {
                    // kind 2 picks the label resource by whether the first selected item is a
                    // folder; count stays 1.
                    if (fileList.selectedFiles.size() > 0 && fileList.selectedFiles.get(0).isFolder()) {
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileList.selectedFiles.size()));
                    } else {
                        binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_folder, fileList.selectedFiles.size()));
                    }
                    binding.tvAllSelect.setText(AppController.getLocalizedString(fileList.selectedFiles.size() != fileList.flags ? R.string.all_select : R.string.tip_select_all_cancel));
                } else if (fileList.kind == 3) {
                    // kind 3 shows 1 when a folder is set and 0 otherwise.
                    binding.tvSelectNum.setText(AppController.getLocalizedString(R.string.tip_had_select_file, fileList.folder != null ? 1 : 0));
                }

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.coordinatorFileOpe.getLayoutParams();
                if (params != null) {
                    int width = ScreenUtils.getScreenWidth(DropboxFileActivity.this);
                    // Height is the 70 dimension plus count times the 80 dimension; with count 2
                    // it is d70 + 2 × d80, cast to int after the 70 part is already truncated.
                    int height = (int) ((int) getResources().getDimension(R.dimen.width_size_default_70)
                            + getResources().getDimension(R.dimen.width_size_default_80) * count);
                    params.width = width;
                    params.height = height;
                    bottomSheetBehavior.setPeekHeight(height);
                }
            }
        });
        fileViewModel.getCreateVisible().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Opens the create dialog only for a true value, outside a fast double tap, and
                // while the activity is resumed, so no dialog is shown over a paused screen.
                if (aBoolean && !TimeUtils.isFastClick() && isActivityResumed()) {
                    CreateDocDialog.newInstance(2).show(getSupportFragmentManager(), "CreateDocDialogFragment");
                }
            }
        });
        fileViewModel.cardState.getClearLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Repeated non-negative values reuse the open dialog instead of stacking a second
                // one.
                if (integer >= 0) {
                    if (copyFileDialog == null) {
                        copyFileDialog = new CloudFileMoveDialog(2);
                        copyFileDialog.show(getSupportFragmentManager(), "CopyFileDialogFragment");
                    }
                } else {
                    if (copyFileDialog != null) {
                        copyFileDialog.dismiss();
                        copyFileDialog = null;
                    }
                }
            }
        });
        fileViewModel.dataCache.getRefreshFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                MapFile mapFile = fileViewModel.dataCache.getMapFile();
                // The title shows the current file's name only when the flag is true and that file
                // has a non-empty cloud path; otherwise the default title is shown.
                boolean show = aBoolean && mapFile != null && !TextUtils.isEmpty(mapFile.getFileCloudPath());
                if (!show) {
                    binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                } else {
                    binding.tvCloudTitle.setText(mapFile.getFileDisplayName());
                }
            }
        });
    }

    public final void setupViewPager() {
        binding.viewpagerFile.setCurrentItem(LayoutModes.MODE_START, false);
        // One page whose fragment is a CloudFileListFragment of tab type 2; with a count of 1 the
        // pager can only select position 0.
        binding.viewpagerFile.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                CloudFileListFragment fragment = new CloudFileListFragment();
                fragment.setTabType(2);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        binding.viewpagerFile.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Switching pages ends any selection first, so the selection bar and sheet never
                // carry over.
                fileViewModel.cardState.postSelection(0, -1, 2);
                // AnalyticsReporter gets the previous tab because currentTab is updated only after this
                // call.
                AnalyticsReporter.onScreenSizeChange(currentTab, position);

                if (position == LayoutModes.MODE_START) {
                    Analytics.trackEventName(AppController.getAppContext(), AnalyticsReporter.DOCUMENT_ENTER_DOCUMENTS);
                }
                currentTab = position;

                // Search is hidden on MODE_FIRST; the more button shows only when the position
                // equals MainLaunchConfig.launchMode.
                binding.ivFileSearch.setVisibility(position == LayoutModes.MODE_FIRST ? View.GONE : View.VISIBLE);
                binding.ivMore.setVisibility(position == MainLaunchConfig.launchMode ? View.VISIBLE : View.GONE);
                if (position == LayoutModes.MODE_START) {
                    // A file with an id above 0 supplies the title; a null file or id 0 falls back
                    // to the default title.
                    MapFile file = dropboxViewModel.uploadHelper.getMapFile();
                    if (file != null && file.getFileId() > 0) {
                        binding.tvCloudTitle.setText(file.fileDisplayName);
                    } else {
                        binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                    }
                } else {
                    binding.ivFileBack.setVisibility(View.GONE);
                    binding.tvCloudTitle.setText(getString(R.string.tip_mine_file));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the selection bar is visible, back ends the selection instead of leaving;
        // otherwise the dispatcher decides whether to finish.
        if (binding.constraintSelect.getVisibility() == View.VISIBLE) {
            fileViewModel.cardState.postSelection(0, -1, 2);
        } else {
            if (getBackPressedDispatcher().dispatchBackPressed()) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.ivFileBack.getId()) { // Pop up this page.
            onBackPressed();
        } else if (v.getId() == binding.ivFileSearch.getId()) { // Search file in your list.
            // Search and the more menu both need a saved login; without one, requireLogin starts
            // sign-in and the tap does nothing else.
            if (!requireLogin()) return;
            SearchFileActivity.start(this, 0, 2);
        } else if (v.getId() == binding.ivMore.getId()) { // Show the more menu.
            if (!requireLogin()) return;
            if (!popupShown) showSortMenu();
        } else if (v.getId() == binding.ivCancelSelect.getId()) { // Cancel selection.
            fileViewModel.cardState.postSelection(0, -1, 2);
        } else if (v.getId() == binding.tvAllSelect.getId()) { // Select all or cancel selected files.
            // Passes true when the button currently reads select-all, meaning select everything,
            // and false to clear; the label is kept up to date by the file-list observer.
            fileViewModel.cardState.postMode(binding.tvAllSelect.getText().equals(getString(R.string.all_select)), -1, 2);
        } else if (v.getId() == binding.ivCreateDoc.getId()) { // Create new document.
            fileViewModel.showCreate();
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts; the upload work
     * happens in the contract, so this callback has nothing to do.
     */
    public ActivityResultLauncher<CloudFileViewModel.FileEvent> openFileLauncher = registerForActivityResult(new FileResultContract(), new ActivityResultCallback<CloudMapFileVO>() {
        @Override
        public void onActivityResult(CloudMapFileVO mapFile) {
            // The returned file is handled in FileResultContract.parseResult
        }
    });

    /**
     * Turns a file event into a ShowContainerActivity intent and, on return, starts syncing the
     * file that comes back.
     */
    public class FileResultContract extends ActivityResultContract<CloudFileViewModel.FileEvent, CloudMapFileVO> {
        @Override
        public Intent createIntent(Context context, CloudFileViewModel.FileEvent input) {
            // A null index is sent as -1.
            Integer position = input.index;
            return ShowContainerActivity.getCreateIntent(DropboxFileActivity.this, 0, position != null ? position : -1,
                    input.file, input.hasName, input.name, input.parentPath, null, input.extraFlag);
        }

        @Override
        public CloudMapFileVO parseResult(int resultCode, Intent intent) {
            // No returned intent means no file and no upload.
            if (intent == null) {
                return null;
            }
            CloudMapFileVO mapFile = (CloudMapFileVO) intent.getParcelableExtra("mapfile");
            // Upload the returned file in the background when its record needs syncing
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MapFile file = mapFile;
                    if (file != null) {
                        file.getFileCloudId();
                        DownloadRecord record = DatabaseManager.getDropboxStore().getFile(mapFile.getFileId());
                        if (record != null && record.isModified()) {
                            if (!NetworkUtils.isNetworkAvailable(AppController.getAppContext())) {
                                refreshFileList();
                                return;
                            }
                            // On both finish and failure the list state is reset and the remote
                            // list reloaded; a failure also shows its message on the UI thread.
                            TaskManager.getInstance().startUploadTask(mapFile, new EmptyFileSyncListener() {
                                @Override
                                public void onFinish(TaskManager.TaskKey task) {
                                    super.onFinish(task);
                                    refreshFileList();
                                    cloudViewModel.dataModel.refresh();
                                }

                                @Override
                                public void onFail(TaskManager.TaskKey task, int code, String message) {
                                    super.onFail(task, code, message);
                                    runOnUiThread(() -> showToast(message));
                                    refreshFileList();
                                    cloudViewModel.dataModel.refresh();
                                }
                            });
                        }
                    }
                }
            });
            return mapFile;
        }
    }

    @Override
    public boolean handleFallback() {
        return true;
    }

    /**
     * Shared refresh hook used after opening files, closing the password dialog and finishing
     * uploads.
     */
    public void refreshFileList() {
        dropboxViewModel.resetLoadingState();
    }
}
