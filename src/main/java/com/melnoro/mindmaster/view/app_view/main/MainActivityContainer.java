package com.melnoro.mindmaster.view.app_view.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.edbean.data.Discount;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.broadcast.NetStateBroadCastReceiver;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.model.holder.CleanState;
import app.model.holder.DiscountListHolder;
import app.model.holder.HeadlineHolder;
import app.model.holder.LevelTextHolder;
import app.model.holder.OffState;
import app.model.holder.PublishHolder;
import app.executor.ThreadPools;
import app.analytics.Analytics;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.download.DownloadRecord;
import app.cloud.file.FileListViewModel;
import app.cloud.file.MapImporter;
import app.router.Router;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.flutter.bridge.FlutterHelper;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import share.backpress.BackPressHost;
import account.password.ui.LoginViewModel;
import account.password.ui.UserSession;
import ai.chat.ui.AiChatViewModel;
import app.convert.dialog.TemplateManager;
import app.cloud.home.CreateDocDialog;
import app.cloud.file.rename.CloudFileMoveDialog;
import app.cloud.file.rename.CloudFileViewModel;
import app.community.feed.PublishStateViewModel;
import app.ui.dialog.CloudSurveyDialog;
import app.ui.dialog.PasswordDialog;
import app.ui.dialog.ScoreDialogFragment;
import app.ui.dialog.UpdateAppDialog;
import app.home.tabs.ActivityViewModel;
import app.home.tabs.MainLaunchConfig;
import app.member.api.SubscriptionFetcher;
import app.account3.ThirdPartyBindViewModel;
import app.coupon.SendCouponDialog;
import app.device.ui.DeviceAddRepository;
import app.device.ui.DeviceListDialog;
import app.device.ui.DeviceListRepository;
import app.device.ui.DeviceViewModel;
import app.notify2.NotifyDialog;
import app.login.session.UsageTracker;
import app.stats.survey.NpsDialog;
import app.dialog.VersionTipDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.util.TokenUtils;
import app.common.ToastUtils;
import app.livedata.LiveDataBus;
import app.thirdparty.ThirdPartyAccountManager;
import app.cloud.sync.SyncLifecycle;
import app.cache.CacheDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Also listens for login state changes through UserSession, for permission results from
 * EDPermissionChecker and for back presses through its own dispatcher.
 */
public abstract class MainActivityContainer extends EDBaseActivity
        implements BackPressHost, EDPermissionChecker.PermissionResultListener, UserSession.LoginStateListener {

    /**
     * Uses the runtime class name, so log lines carry the concrete subclass's name; the
     * move-dialog observer logs under it.
     */
    public final String tag = this.getClass().getName();
    /**
     * Only used to save the session again with the current push token when the bus reports an
     * invalid push token.
     */
    public LoginViewModel homeViewModel;
    /**
     * Refreshes and registers this device in the account's device list; its repositories report
     * whether the device matched and how an add attempt ended.
     */
    public DeviceViewModel communityViewModel;
    /**
     * The central home view model: selected tab, create panel, loading and refresh flags, network
     * state and the dataController that issues the account, price and order requests observed in
     * initData.
     */
    public ActivityViewModel mainViewModel;
    /**
     * Carries publish requests into publishLauncher and receives what MapInfoActivity returns.
     */
    public PublishStateViewModel fileViewModel;
    /**
     * Supplies the current folder id and view mode for imports and new files, and holds one list
     * model per cloud type that the upload callback refreshes.
     */
    public FileListViewModel userViewModel;
    /**
     * Drives the point toast and dialog and emits the generated JSON that becomes a new cloud
     * file.
     */
    public AiChatViewModel mapViewModel;
    /**
     * Gets every onActivityResult that is not a home-tab result (code 4).
     */
    public ThirdPartyBindViewModel authViewModel;
    /**
     * Set to true only after migration, when the grant path completes; onLoginResult recomputes it
     * from the current permission state.
     */
    public boolean isStoragePermissionGranted;
    /**
     * Set when a next file id is waiting in preferences; showRecoverErrorFileDialog clears it once
     * the dialog is shown, and unmarkRecover clears it as well.
     */
    public boolean isRecoveringFile = false;
    /**
     * Starts from the "subscription" preference (1 means subscribed, default 0) and is replaced
     * only by a successful price-manager result.
     */
    public boolean isSubscribed;
    /**
     * Keeps the price request in onStoragePermissionGranted to one per activity instance, although
     * that method can run on every resume.
     */
    public boolean isWorkRequested = false;
    /**
     * Reset in onCreate, set after the first version-tip check and on onSaveInstanceState. Once
     * state is saved, showVersionTipIfNeeded no longer tries a fragment transaction; the fragment
     * library refuses such transactions after that point.
     */
    public boolean isVersionTipShown;
    /**
     * Non-null exactly while the observer keeps a move dialog open, so repeated non-negative
     * events never stack a second dialog.
     */
    public CloudFileMoveDialog copyFileDialog;
    /**
     * Holds the most recent password dialog for an encrypted file; onResume asks it whether its
     * file is missing, and onDestroy dismisses it.
     */
    public PasswordDialog encryptFileDialog;
    /**
     * Dismissed in onPause and shown again in onResume while preferences still ask for recovery.
     * It may be an instance restored by the fragment manager under its tag.
     */
    public PasswordDialog recoverErrorFileDialog;
    /**
     * Stays null when onCreate returns early for a brought-to-front launch; onDestroy checks for
     * null before unregistering.
     */
    public NetStateBroadCastReceiver netStateReceiver;
    /**
     * Starts at 0, so the first back press is always more than one second after it and shows the
     * exit toast instead of exiting.
     */
    public long lastBackPressTime = 0L;

    /**
     * Returned by the getBackPressedDispatcher override below, so onBackPressed and
     * handleBackPress both go through this instance rather than the framework's dispatcher.
     */
    public final EDBackPressedDispatcher backPressedDispatcher =
            new EDBackPressedDispatcher(this);

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. The returned file is ignored here:
     * CloudFileOpenContract.parseResult has already queued its upload, and the callback only
     * offers the score and survey dialogs.
     */
    public androidx.activity.result.ActivityResultLauncher<CloudFileViewModel.FileEvent> openFileLauncher =
            registerForActivityResult(
                    new CloudFileOpenContract(),
                    result -> {
                        ScoreDialogFragment.showIfNeeded(MainActivityContainer.this);
                        CloudSurveyDialog.showSurveyIfNeeded(MainActivityContainer.this);
                    });
    /**
     * The value is null when MapInfoActivity finishes without a result intent, and that null is
     * still set on publishLiveData.
     */
    public androidx.activity.result.ActivityResultLauncher<EDPublish> publishLauncher = registerForActivityResult(
            new PublishInfoContract(), edPublish -> {
                fileViewModel.publishLiveData.setValue(edPublish);
            });

    /**
     * When isMindMasterGFlag holds and nobody is logged in, FLAG_ACTIVITY_NEW_TASK is added for a
     * non-Activity context, because Android requires that flag to start an activity from outside
     * an activity. The other path starts MainActivity with no flags.
     */
    public static void start(Context context) {
        if (DeviceState.getInstance().isMindMasterGFlag() && !UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, MainActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Same gate as start(Context). The given flags are used only in the second path, and setFlags
     * replaces every flag on the intent; the gated path ignores them.
     */
    public static void start(Context context, int flags) {
        if (DeviceState.getInstance().isMindMasterGFlag() && !UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, MainActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task forward skips all setup below: no
        // subscription read, login listener, network receiver or space warning.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            return;
        }
        isSubscribed = ((Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(), "subscription", 0)).intValue() == 1;
        isVersionTipShown = false;

        UserSession.getInstance().registerListener(this);
        registerNetReceiver();
        if (!FileUtils.hasEnoughSpace()) {
            showShortToast(getString(R.string.tip_local_space_not_enougn));
        }
    }

    /**
     * A negative previousTab means there was no earlier selection, so the first selection is never
     * reported. stageOne sends a Community navigation event plus an S_Community event with an
     * empty method, and stageTwo sends two events labelled "AI". Any index other than the four
     * stage constants sends nothing.
     */
    public void reportNavigation(int previousTab, int selectedTab) {
        if (previousTab < 0) {
            return;
        }
        if (selectedTab == MainLaunchConfig.stageOne) {
            Analytics.trackEventPairNoContext(
                    "S_Navigation",
                    "S_Navigation_Method",
                    "Community"
            );
            Analytics.trackEventPairNoContext(
                    "S_Community",
                    "S_Community_Method",
                    ""
            );
        } else if (selectedTab == MainLaunchConfig.stageFour) {
            Analytics.trackEventPairNoContext(
                    "S_Navigation",
                    "S_Navigation_Method",
                    "Me"
            );
        } else if (selectedTab == MainLaunchConfig.stageTwo) {
            Analytics.trackEventPairNoContext(
                    "S_Navigation",
                    "S_Navigation_Method",
                    "AI"
            );
            Analytics.trackEventPairNoContext(
                    "S_Add_GPT",
                    "S_Navigation_Method",
                    "AI"
            );
        } else if (selectedTab == MainLaunchConfig.stageThree) {
            Analytics.trackEventPairNoContext(
                    "S_Navigation",
                    "S_Navigation_Method",
                    "Poster"
            );
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new intent exactly like a result intent with code 1 from onActivityResult.
        processIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here and rebuilt or reshown by showRecoverErrorFileDialog in onResume, so the
        // dialog follows the preferences each time the screen comes back.
        if (recoverErrorFileDialog != null) {
            recoverErrorFileDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showRecoverErrorFileDialog();
        // The delayed task checks syncEnabled again and clears it. If several resumes each post
        // one inside the 2000 ms window, only the first to run makes the requests.
        if (UserSession.syncEnabled) {
            getWindow().getDecorView().postDelayed(() -> handlePendingTasks(), 2000L);
        }
        // A static flag set elsewhere and consumed here, so one request leads to exactly one
        // device-list refresh.
        if (DeviceListDialog.sNeedsRefresh) {
            DeviceListDialog.sNeedsRefresh = false;
            communityViewModel.refreshDeviceList();
        }
        if (encryptFileDialog != null && encryptFileDialog.isFileMissing()) {
            mainViewModel.resetLoading();
        }
        // Uses the TaskManager in the checkin package, which is a different class from the
        // imported sync TaskManager.
        app.checkin.ui.TaskManager.getInstance().fetchStatesIfNeeded();
        // Runs on every resume, so a storage permission granted or revoked in system settings is
        // picked up when the user returns.
        refreshOnStart();
        mapViewModel.showPointToast();
    }

    /**
     * Runs 2000 ms after onResume and clears UserSession.syncEnabled, so the point dialog and
     * price request happen once per enable. The order request is also made only when the session
     * email is not blank.
     */
    private void handlePendingTasks() {
        if (UserSession.syncEnabled) {
            mapViewModel.showPointDialog();
            mainViewModel.dataController.selectPrice(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            if (!TextUtil.isBlank(UserSession.getInstance().getEmail())) {
                mainViewModel.dataController.requestOrder(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            }
            UserSession.syncEnabled = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the tip as handled so no tip dialog is attempted once state is saved.
        isVersionTipShown = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The Throwable is never thrown. Printing it writes the stack that called finish to the log,
     * next to the error line above, to show which caller closed the home screen; the getStackTrace
     * result is unused.
     */
    @Override
    public void finish() {
        super.finish();
        AppLogger.logError("mainrecreate", "首页finish");
        Throwable ex = new Throwable("");
        ex.getStackTrace();
        ex.printStackTrace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An encrypted-file dialog still on screen is dismissed before the activity goes away.
        if (encryptFileDialog != null) {
            encryptFileDialog.dismiss();
        }
        unmarkRecover();
        // Listener removal runs even when onCreate returned early without registering.
        UserSession.getInstance().unregisterListener(this);
        if (netStateReceiver != null) {
            // Unregistering can throw, for example IllegalArgumentException for a receiver that is
            // not registered; any exception is printed and ignored so the rest of onDestroy still
            // runs.
            try {
                unregisterReceiver(netStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Glide's RequestManager.pauseRequests asserts the main thread, hence the guard. It pauses
        // the application-scoped request manager, not one tied to this activity.
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            com.bumptech.glide.Glide.with(AppController.getAppContext()).pauseRequests();
        }
    }

    /**
     * Final and constant, so every subclass reports itself as the root activity.
     */
    public final boolean isRootActivity() {
        return true;
    }

    /**
     * Undoes the recover marking of showRecoverErrorFileDialog when the home screen goes away, so
     * a later home screen offers recovery only for a file recorded again after this one.
     */
    public final void unmarkRecover() {
        isRecoveringFile = false;
        PrefsUtils.putDefaultValue(this, "show_error_file_recover_tip", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 switches to the home tab and is not forwarded to authViewModel. Code 1
        // with an intent is handled as an incoming URI, and every code other than 4 is forwarded.
        if (resultCode == 4) {
            selectHomeTab();
        } else {
            if (resultCode == 1 && data != null) {
                processIntent(data);
            }
            authViewModel.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit handling runs only when the dispatcher call returns true, and handleBackPress
        // dispatches once more before it decides.
        if (getBackPressedDispatcher().dispatchBackPressed()) {
            handleBackPress();
        }
    }

    // A second back press within one second exits the app.
    public final void handleBackPress() {
        EDBackPressedDispatcher dispatcher = getBackPressedDispatcher();
        if (dispatcher.dispatchBackPressed()) {
            // Worked example: an exit toast at 10,000 ms and a press at 10,600 ms give 600, not
            // over 1000, so the app exits. A press at 11,200 ms gives 1,200, which shows the toast
            // again and restarts the window from that time.
            if (System.currentTimeMillis() - this.lastBackPressTime > 1000L) {
                this.showToastWithStyle(this.getString(R.string.tip_exit_app), 0, 100);
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                this.exitApp();
            }
        }
    }

    /**
     * Prefers the intent's data URI and falls back to the first ClipData item. Whenever no clip
     * fallback was taken, the intent's data is cleared, so a second call on the same intent no
     * longer finds a data URI; clip data is left in place. A null intent returns null.
     */
    public Uri getUriFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            Uri url = intent.getData();
            if (url == null && intent.getClipData() != null) {
                ClipData.Item item = intent.getClipData().getItemAt(0);
                if (item != null) {
                    url = item.getUri();
                }
            } else {
                intent.setData(null);
            }

            return url;
        }
    }

    public void processIntent(Intent intent) {
        Uri resultUrl = getUriFromIntent(intent);
        // Clears the data in the clip-fallback case too, so the same URI is not handled again
        // through this intent.
        intent.setData(null);

        // With no URI, a tab index that was saved earlier in preferences is applied once. Example:
        // main_page_tab_index 2 and create_doc 1 select tab 2, request the create panel and reset
        // both keys to -1. A saved index of -1 leaves everything alone, including create_doc.
        if (resultUrl == null) {
            int selectedIndex = (Integer) PrefsUtils.getOtherValue(this, "main_page_tab_index", -1);

            if (selectedIndex > -1) {
                mainViewModel.setSelectedIndex(selectedIndex);
                int createMode = (Integer) PrefsUtils.getOtherValue(this, "create_doc", -1);
                if (createMode > 0) {
                    mainViewModel.showCreate();
                }

                PrefsUtils.putOtherValue(this, "main_page_tab_index", -1);
                PrefsUtils.putOtherValue(this, "create_doc", -1);
            }
        } else {
            // Logged out, the link is handed to prepareLogin before the login screen starts, and
            // nothing is routed now. Logged in, a numeric "index" parameter selects that tab and
            // is stripped with Router.removeQueryParameter before routing. A non-numeric index is
            // swallowed and stays in the URL, and a negative one is stripped without a tab change.
            if (resultUrl.toString().startsWith("myapp://")) {
                AppLogger.logInfo("resultUrl", "processIntent resultUrl:" + resultUrl.toString());
                final boolean isLoggedIn = UserSession.getInstance().isLoggedIn();
                if (!isLoggedIn) {
                    prepareLogin(resultUrl.toString());
                    startLogin();
                } else {
                    final String index = resultUrl.getQueryParameter("index");
                    if (!TextUtil.isBlank(index)) {
                        try {
                            int tabIndex = Integer.parseInt(index);
                            resultUrl = Router.removeQueryParameter(resultUrl, "index");
                            if (tabIndex > -1) {
                                mainViewModel.setSelectedIndex(tabIndex);
                            }
                        } catch (Exception e) {
                        }
                    }
                    int workId = TextUtil.parseIntSafe(resultUrl.getQueryParameter("work_id"));
                    if (workId > 0) {
                        mainViewModel.dataController.queryWorkInfo(workId);
                    }
                    // The "sensorPayLabel" extra is passed as the route source; getStringExtra
                    // gives null when it is absent.
                    Router.handleUrlWithSource(this, resultUrl.toString(), intent.getStringExtra("sensorPayLabel"));
                }
            } else {
                // Any other URI is imported into the current folder with the current view mode.
                // When logged out, only login starts, and the intent's data has already been
                // cleared here.
                if (!UserSession.getInstance().isLoggedIn()) {
                    startLogin();
                } else {
                    MapImporter.importFromUri(this, resultUrl, userViewModel.getCurrentFolderId(), userViewModel.getViewMode());
                }
            }
        }
    }

    public void selectHomeTab() {
        // Result code 4 lands here: the stageOne tab is selected and fileViewModel is notified.
        mainViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
        fileViewModel.notifyBoolean();
    }

    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return this.backPressedDispatcher;
    }

    public final void registerNetReceiver() {
        // The callback ignores which of the three actions fired and reads the current network
        // state itself. On a connection it records it, updates both LiveData holders, restarts the
        // existing upload executors and calls autoUploadTasks. When offline it records that and
        // shows a toast on every change. Either way Flutter gets "netWorkStatus" with status 1 or
        // 0.
        this.netStateReceiver = new NetStateBroadCastReceiver(() -> {
            HashMap<String, Object> arg = new HashMap<>();
            if (TokenUtils.isNetworkAvailable(MainActivityContainer.this)) {
                AppController.getApplication().networkConnected = true;
                mainViewModel.networkAvailable.setValue(Boolean.TRUE);
                getActivityHelper().networkState.setValue(Boolean.TRUE);
                for (Map.Entry<TaskManager.TaskKey, SyncLifecycle> task : TaskManager.getInstance().executors.entrySet()) {
                    // taskType 2 marks uploads.
                    if (task.getKey().taskType == 2) task.getValue().start();
                }
                AppLogger.logInfo("CrashTwoFiles", "onNetChange autoUploadTasks");
                TaskManager.getInstance().autoUploadTasks();
                arg.put("status", 1);
            } else {
                AppController.getApplication().networkConnected = false;
                mainViewModel.networkAvailable.setValue(Boolean.FALSE);
                getActivityHelper().networkState.setValue(Boolean.FALSE);
                showShortToast(getString(R.string.tip_check_network));
                arg.put("status", 0);
            }
            FlutterHelper.sendMessageWithArgs("netWorkStatus", arg);
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Registered from onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        this.registerReceiver(this.netStateReceiver, intentFilter);
    }

    /**
     * Does nothing while logged out. Otherwise it clears the pending flag and reruns the
     * permission check, which leads to a permission request or to onStoragePermissionGranted.
     */
    public final void checkStoragePermission() {
        if (!UserSession.getInstance().isLoggedIn()) return;
        markPendingFlag();
        refreshOnStart();
    }

    /**
     * Whatever its starting value, UserSession.pendingFlag is false on return.
     */
    public void markPendingFlag() {
        if (!UserSession.pendingFlag) {
            return;
        }
        UserSession.pendingFlag = false;
    }

    /**
     * refreshState is set to false whenever permission is missing, even when no request is made
     * because nobody is logged in. The tab-selection observer then does nothing until a later
     * grant sets it to true.
     */
    public void refreshOnStart() {
        String[] permissions = EDPermissionChecker.getStoragePermissions();
        boolean granted = EDPermissionChecker.hasAllPermissions(this, permissions);
        if (granted) {
            onStoragePermissionGranted();
        } else {
            if (UserSession.getInstance().isLoggedIn()) {
                permissionChecker.requestPermissions(this, "permission_storage", permissions);
            }
            mainViewModel.refreshState.setValue(Boolean.FALSE);
        }
    }

    public final void onStoragePermissionGranted() {
        // Called on every grant pass, including the second pass after migration.
        AppController.markDelayedInit();

        Integer migrateDb = (Integer) PrefsUtils.getDefaultValue(this, "is_migrate_database", 0);

        // A flag of 0 means the database has not been migrated. initDatabase runs the migration,
        // and on success the progressVisible observer stores 1 and calls this method again, so the
        // else branch runs. A failed migration leaves 0, so the next grant tries again.
        if (migrateDb.intValue() == 0) {
            initDatabase();
        } else {
            showVersionTipIfNeeded();
            isStoragePermissionGranted = true;
            mainViewModel.refreshState.setValue(Boolean.TRUE);
            // Tags a first install for analytics on every grant pass while
            // UserSession.firstInstall stays true.
            if (UserSession.firstInstall) {
                List<String> tags = new ArrayList<>();
                tags.add("install_app");
                AnalyticsReporter.setUserTags(tags);
            }

            if (!isWorkRequested) {
                mainViewModel.dataController.requestPrice(MainLaunchConfig.getChannel(), 137, 0);
                isWorkRequested = true;
            }
        }
    }

    /**
     * showLogin is called before the migration job is queued. The migration runs on a ThreadPools
     * thread against the current user's directory, and its boolean result reaches
     * setProgressVisible, whose observer stores the migration flag or shows the failure toast.
     */
    public final void initDatabase() {
        mainViewModel.showLogin();
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                boolean migrateResult = CacheDispatcher.migrateDatabase(MainActivityContainer.this.getApplication(),
                        FileUtils.getUserDir(AppController.getApplication().getUsername()));
                MainActivityContainer.this.mainViewModel.resetLoading();
                MainActivityContainer.this.mainViewModel.setProgressVisible(migrateResult);
            }
        });
    }

    /**
     * A version_tip preference of 0 means a tip is waiting; the default is 1. The dialog also
     * needs AppController.ready, and showing it stores 1, so each waiting tip appears once across
     * launches. The in-memory flag is set whether or not anything was shown, so one instance
     * checks only once.
     */
    public final void showVersionTipIfNeeded() {
        if (isVersionTipShown) return;
        final Integer visible = (Integer) PrefsUtils.getDefaultValue(AppController.getAppContext(),
                "version_tip", 1);
        if (visible.intValue() == 0 && AppController.ready) {
            final VersionTipDialog dialog = new VersionTipDialog();
            dialog.show(getSupportFragmentManager(), "versionTipFragment");
            PrefsUtils.putDefaultValue(this, "version_tip", 1);
        }

        isVersionTipShown = true;
    }

    @Override
    public void onPermissionsResult(String requestCode, boolean allGranted,
                                    List<String> permissions, List<String> deniedPermissions) {
        // A partial or full denial is ignored, which leaves refreshState at false as set by
        // refreshOnStart.
        if (!allGranted) return;
        // Only the storage request code leads anywhere; an all-granted result for any other code
        // is ignored.
        if ("permission_storage".equals(requestCode)) {
            onStoragePermissionGranted();
        }
    }

    @Override
    public void initLayout() {
        // Each channel is observed with this activity as lifecycle owner, so LiveData delivers
        // events only while the activity is started and drops the observers when it is destroyed.
        LiveDataBus bus = LiveDataBus.getInstance();
        bus.getOrCreateChannel("bus_key_import_encryption_file", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean imported) {
                        // Only a true value shows the tip. Confirming stores show_to_editmode_tip
                        // = 1 in the document preferences, and cancelling stores nothing.
                        if (imported) {
                            PasswordDialog tipDetermineDialog = PasswordDialog.newInstance(0);
                            tipDetermineDialog.setTitleText(getString(R.string.tip_import_encryption_file));
                            tipDetermineDialog.setConfirmText(getString(R.string.confirm));
                            tipDetermineDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PrefsUtils.putDocumentValue(AppController.getAppContext(), "show_to_editmode_tip", 1);
                                }
                            });
                            tipDetermineDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
                        }
                    }
                });
        // The Boolean value is ignored; any post refreshes the login-dependent state.
        bus.getOrCreateChannel("bus_key_invalidate_login", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean invalid) {
                        MainActivityContainer.this.refreshLoginState();
                    }
                });
        bus.getOrCreateChannel("key_create_file_content", Map.class)
                .observe(this, new Observer<Map>() {
                    @Override
                    public void onChanged(Map fileContent) {
                        // The map has to hold String values under "title" and "content". The file
                        // is created from template 1 when isMindMasterGFlag holds, otherwise 0, in
                        // the current folder. When createCloudFile returns null, no analytics are
                        // sent and the create panel stays open.
                        String title = (String) fileContent.get("title");
                        String jsonContent = (String) fileContent.get("content");
                        ThreadPools.submit(() -> {
                            int template = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                            CloudMapFileVO cloudMapFile = TemplateManager.getInstance().createCloudFile(userViewModel.getCurrentFolderId(), template);
                            if (cloudMapFile != null) {
                                AnalyticsReporter.reportCanvasVisit("App_homepage_aichatcreate");
                                // Runs on a pool thread: the view model events are set on the main thread.
                                runOnUiThread(() -> {
                                    mainViewModel.dataCache.postFileTaskFull(cloudMapFile, false, "", 0, title, jsonContent, false);
                                    mainViewModel.hideCreate();
                                });
                            }
                        });
                    }
                });
        // The value is ignored; NotifyDialog decides itself whether its first-time notice is due.
        bus.getOrCreateChannel(NotifyDialog.keyNotifyLikeCollect, Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean show) {
                        NotifyDialog.showFirstTimeNotifyIfDue(MainActivityContainer.this);
                    }
                });
        // The value is ignored; each post saves the session again with the push token read at that
        // moment.
        bus.getOrCreateChannel("bus_key_invalidate_tpns_token", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean invalid) {
                        homeViewModel.saveSession(
                                ThirdPartyAccountManager.getInstance().getPushToken(AppController.getAppContext())
                        );
                    }
                });
    }

    /**
     * The first argument goes to installUpdate as the download URL. The target file is the
     * download dir, a string resource, "_" plus the version without dots, then ".apk". Example:
     * version "10.2.1" gives a "_1021.apk" ending. fileDir is joined with no separator added, and
     * the folder is created first if missing.
     */
    public void showUpdateDialog(final String url, final String version) {
        PasswordDialog tipUpdateDialog = PasswordDialog.newInstance(2);
        tipUpdateDialog.setTitleText(getString(R.string.tip_find_new_version) + version);
        tipUpdateDialog.setConfirmText(getString(R.string.confirm));
        tipUpdateDialog.setCancelText(getString(R.string.cancel));
        tipUpdateDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                String fileDir = FileUtils.getDownloadDir(AppController.getAppContext());
                File savePath = new File(fileDir);
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                String fileVersion = "_" + version.replaceAll("[.]", "");
                String target = fileDir + getString(R.string.MindMaster_str) + fileVersion + ".apk";
                AppController.installUpdate(MainActivityContainer.this, url, target);
            }
        });
        tipUpdateDialog.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

    @Override
    public void initData() {
        // Each provider is scoped to this activity, so view models survive configuration changes
        // and are shared with any fragment that asks for the same activity-scoped class.
        homeViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        communityViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        mainViewModel = new ViewModelProvider(this).get(ActivityViewModel.class);
        ThirdPartyBindViewModel shareViewModel = new ViewModelProvider(this).get(ThirdPartyBindViewModel.class);
        fileViewModel = new ViewModelProvider(this).get(PublishStateViewModel.class);
        userViewModel = new ViewModelProvider(this).get(FileListViewModel.class);
        // Mode 1 when isMindMasterGFlag holds, otherwise 0. The create and move dialogs below
        // derive the same value on their own.
        int viewMode = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
        userViewModel.setViewMode(viewMode);
        mapViewModel = new ViewModelProvider(this).get(AiChatViewModel.class);
        authViewModel = new ViewModelProvider(this).get(ThirdPartyBindViewModel.class);
        // The operations (banners, pop-ups) that the Files, Community and Mine pages show by tag.
        mainViewModel.applyDefaultConfig();

        // Create requests are dropped when TimeUtils.isFastClick() is true. The dialog opens only
        // when isStartedDoc() also holds.
        mainViewModel.getCreateVisible().observe(this, isCreate -> {
            // Only true values act. The dialog is also skipped unless the activity is resumed, so
            // a request that arrives while paused is lost rather than delayed.
            if (isCreate) {
                if (TimeUtils.isFastClick()) {
                    return;
                }
                if (isActivityResumed()) {
                    int viewMode2 = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                    CreateDocDialog dialog = CreateDocDialog.newInstance(viewMode2);
                    dialog.show(getSupportFragmentManager(), "createDocumentDialog");
                }
            }
        });

        mainViewModel.cardState.getClearLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer param) {
                AppLogger.logInfo(tag, "filePresenter getShowCopyPage callback param type = " + param);
                // Worked sequence: 0 opens the move dialog, a later 1 finds it open and does
                // nothing, and -1 dismisses it and clears the field so the next non-negative value
                // opens a new one.
                if (param >= 0) {
                    if (copyFileDialog == null) {
                        int viewMode2 = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                        copyFileDialog = new CloudFileMoveDialog(viewMode2);
                        copyFileDialog.show(getSupportFragmentManager(), "CopyFileDialogFragment");
                    }
                } else if (copyFileDialog != null) {
                    copyFileDialog.dismiss();
                    copyFileDialog = null;
                }
            }
        });
        // The price-result observer also sets this LiveData, so a subscription change reaches the
        // subclass through here.
        mainViewModel.getBannerVisible().observe(this, isSubscribe -> {
            onSubscriptionChanged(isSubscribe);
        });
        getActivityHelper().resultState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean needRefresh) {
                // On true, the NPS survey is offered only when online, when UsageTracker allows it
                // and when the launch intent has no URI left, so a deep-link launch does not get
                // the survey. The account fetch follows either way. On false the main view model
                // is reset, and both cases end with updateUiState.
                if (needRefresh) {
                    if (TokenUtils.isNetworkAvailable(MainActivityContainer.this) && UsageTracker.getInstance().canShowSurvey(MainActivityContainer.this)) {
                        final Uri url = getUriFromIntent(getIntent());
                        if (url == null) {
                            NpsDialog dialog = NpsDialog.newInstance();
                            dialog.show(getSupportFragmentManager(), "NPSDialogFragment");
                        }
                    }

                    mainViewModel.dataController.fetchAccount(UserSession.getInstance().getUserId());
                } else {
                    mainViewModel.reset();
                }

                updateUiState();
            }
        });
        // Passes the trial-toast flag straight to the subclass.
        getActivityHelper().toastState.observe(MainActivityContainer.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShowTrialToast) {
                onTrialStateChanged(isShowTrialToast);
            }
        });
        mainViewModel.dataController.getActivityHolder().getCleanLiveData().observe(this, new Observer<CleanState>() {
            @Override
            public void onChanged(CleanState cleanHolder) {
                // Success stores login state (1, 1) and failure (0, 0) before the shared refresh,
                // so the refresh sees the new state.
                if (cleanHolder.isSuccess()) {
                    UserSession.getInstance().updateLoginState(MainActivityContainer.this, 1, 1);
                } else {
                    UserSession.getInstance().updateLoginState(MainActivityContainer.this, 0, 0);
                }
                refreshLoginState();
            }
        });
        mainViewModel.dataController.getActivityHolder().getOffLiveData().observe(this, new Observer<OffState>() {
            @Override
            public void onChanged(OffState offHolder) {
                // Clearing login data and returning to stageOne need both a failed result and no
                // logged-in user; any other combination refreshes the device list.
                if (!offHolder.isSuccess() && !UserSession.getInstance().isLoggedIn()) {
                    AppController.getApplication().clearLoginData();
                    mainViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
                } else {
                    communityViewModel.refreshDeviceList();
                }
                updateUiState();
            }
        });
        mainViewModel.dataController.getActivityHolder().getLevelLiveData().observe(this, new Observer<LevelTextHolder>() {
            @Override
            public void onChanged(LevelTextHolder levelText) {
                // A visible level text or a logged-out session clears credentials, restarts the
                // app from its top screen and opens login; otherwise the device list is refreshed.
                if (levelText.isVisible() || UserSession.getInstance().isLoggedOut()) {
                    UserSession.getInstance().clearCredentials(MainActivityContainer.this);
                    AppController.getApplication().restartToTop();
                    startLogin();
                    updateUiState();
                } else {
                    communityViewModel.refreshDeviceList();
                }
            }
        });
        mainViewModel.dataController.priceManager.result.observe(this, new Observer<SubscriptionFetcher.SubscriptionResult>() {
            @Override
            public void onChanged(SubscriptionFetcher.SubscriptionResult result) {
                // Failed results are ignored, so isSubscribed keeps its earlier value, which at
                // first comes from preferences. A success updates the banner and fetches the
                // recognize limit.
                if (!result.isSuccess()) return;
                isSubscribed = result.isActive();
                mainViewModel.getBannerVisible().setValue(isSubscribed);
                mainViewModel.dataController.priceAdapter.fetchRecognizeLimit(UserSession.getInstance().getUserId());
            }
        });

        mainViewModel.dataController.getDiscountLiveData().observe(this, new Observer<DiscountListHolder>() {
            @Override
            public void onChanged(DiscountListHolder discountHolder) {
                // Needs a successful response, a non-empty list and a non-empty session email. The
                // dialog gets a fresh list of only the matching discounts.
                if (discountHolder.isSuccess() && discountHolder.getDiscounts() != null && discountHolder.getDiscounts().size() > 0 && !TextUtils.isEmpty(UserSession.getInstance().getEmail())) {
                    List<Discount> discounts = new ArrayList<>();
                    for (int pos = 0; pos < discountHolder.getDiscounts().size(); pos++) {
                        // Only available discounts of the order just created (its id is kept as
                        // the session's email) are passed to the dialog.
                        if (((Discount) discountHolder.getDiscounts().get(pos)).isAvailable() && UserSession.getInstance().getEmail().equals(((Discount) discountHolder.getDiscounts().get(pos)).getEmail())) {
                            discounts.add((Discount) discountHolder.getDiscounts().get(pos));
                        }
                    }
                    SendCouponDialog dialog = new SendCouponDialog();
                    dialog.setDiscounts(discounts);
                    dialog.show(getSupportFragmentManager(), "tipSendCouponFragment");
                }
            }
        });

        mainViewModel.dataController.getViewCallback().getUpdateLiveData().observe(this, new Observer<HeadlineHolder>() {
            @Override
            public void onChanged(HeadlineHolder data) {
                // Success, a non-empty headline and a non-empty subtitle are all required. A
                // pinned update opens UpdateAppDialog titled with the headline, with the built
                // .apk path as content. Otherwise showUpdateDialog gets the headline as URL and
                // the subtitle as version.
                if (!data.isSuccess() || TextUtils.isEmpty(data.getHeadline()) || TextUtils.isEmpty(data.getSubtitle())) return;
                if (data.isPinned()) {
                    String fileDir = FileUtils.getDownloadDir(AppController.getAppContext());
                    File savePath = new File(fileDir);
                    if (!savePath.exists()) {
                        savePath.mkdirs();
                    }
                    String fileVersion = "_" + data.getSubtitle().replaceAll("[.]", "");
                    final String downloadPath = fileDir + getString(R.string.MindMaster_str) + fileVersion + ".apk";
                    UpdateAppDialog updateDialog = new UpdateAppDialog();
                    updateDialog.setTitle(data.getHeadline());
                    updateDialog.setContent(downloadPath);
                    updateDialog.show(getSupportFragmentManager(), "tipUpdateAppFragment");
                } else {
                    showUpdateDialog(data.getHeadline(), data.getSubtitle());
                }
            }
        });

        mainViewModel.dataController.getDataCallback().getPublishLiveData().observe(this, new Observer<PublishHolder>() {
            @Override
            public void onChanged(PublishHolder holder) {
                if (!holder.isSuccess()) return;
                // Starts MapInfoActivity directly rather than through publishLauncher, so nothing
                // from that screen comes back to fileViewModel.
                Intent intent = new Intent(MainActivityContainer.this, MapInfoActivity.class);
                intent.putExtra("edPublish", holder.getPublish());
                startActivity(intent);
            }
        });

        mainViewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean needRefresh) {
                // False is ignored. True reloads data only for a logged-in user, but refreshes the
                // login state in every case.
                if (needRefresh) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        mainViewModel.refreshData();
                    }
                    refreshLoginState();
                }
            }
        });
        mainViewModel.getRefreshState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                if (loaded && UserSession.getInstance().isLoggedIn()) {
                    // Keeps an already selected tab, or falls back to launchMode when the index is
                    // -1. Example: index -1 selects launchMode, index 3 selects 3 again.
                    mainViewModel.setSelectedIndex(mainViewModel.getSelectedIndex() > -1 ? mainViewModel.getSelectedIndex() : MainLaunchConfig.launchMode);
                }
            }
        });
        mainViewModel.tipState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
            }
        });
        mainViewModel.dataCache.getTaskEvents().observe(this, new Observer<CloudFileViewModel.FileEvent>() {
            @Override
            public void onChanged(CloudFileViewModel.FileEvent event) {
                // Encrypted files go through a password dialog: a password launches the file
                // screen, and cancel or dismiss delete the local copy when fileFlag is set. All
                // three paths reset loading and set saveState to false. Unencrypted files open at
                // once without touching saveState.
                if (MapFileUtils.isEncrypted(event.file)) {
                    encryptFileDialog = PasswordDialog.newInstance(5);
                    encryptFileDialog.setTitleText(getString(R.string.tip_encrypt_file));
                    encryptFileDialog.setContent(getString(R.string.tip_encrypt_need_password));
                    encryptFileDialog.setConfirmText(getString(R.string.confirm));
                    encryptFileDialog.setCancelText(getString(R.string.cancel));
                    encryptFileDialog.setFile(event.file);
                    encryptFileDialog.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
                        @Override
                        public void onEncryptPassword(String password) {
                            // The open-success event is sent only when the event has no name.
                            if (!event.hasName) {
                                Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                            }
                            openFileLauncher.launch(event);
                            mainViewModel.resetLoading();
                            mainViewModel.dataCache.getSaveState().setValue(Boolean.FALSE);
                        }

                        @Override
                        public void onDecryptSuccess() {
                        }
                    });
                    encryptFileDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            if (event.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(event.file)));
                            }
                            mainViewModel.resetLoading();
                            mainViewModel.dataCache.getSaveState().setValue(Boolean.FALSE);
                        }
                    });
                    encryptFileDialog.setDismissListener(new PasswordDialog.DismissListener() {
                        @Override
                        public void dismiss() {
                            if (event.fileFlag) {
                                FileUtils.deleteFile(new File(MapFileUtils.getLocalPath(event.file)));
                            }
                            mainViewModel.resetLoading();
                            mainViewModel.dataCache.getSaveState().setValue(Boolean.FALSE);
                        }
                    });
                    encryptFileDialog.show(getSupportFragmentManager(), "openEncryptFileFragment");
                } else {
                    if (!event.hasName) {
                        Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method", "Click_Personal_Cloud");
                    }
                    openFileLauncher.launch(event);
                    mainViewModel.resetLoading();
                }
            }
        });
        // The Boolean is ignored; each sync-state change reruns the permission and refresh check.
        mainViewModel.cardState.getSyncState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean synced) {
                refreshOnStart();
            }
        });
        communityViewModel.repository.getResult().observe(this, new Observer<DeviceListRepository.DeviceListResult>() {
            @Override
            public void onChanged(DeviceListRepository.DeviceListResult result) {
                // When the current device is not in the account's list, it is added; a match needs
                // no action.
                if (!result.getMatched()) {
                    communityViewModel.addCurrentDevice();
                }
            }
        });
        communityViewModel.addRepository.addResult.observe(this, new Observer<DeviceAddRepository.AddResult>() {
            @Override
            public void onChanged(DeviceAddRepository.AddResult result) {
                // Accepted and unauthorized results need no action. A gateway timeout marks the
                // add as pending through a static flag. An expired login opens login. Any other
                // result logs out, updates the UI and asks the view model to dismiss and close.
                if (result.isAccepted() || result.isUnauthorized()) return;
                if (result.isGatewayTimeout()) {
                    DeviceViewModel.sAddPending = true;
                } else if (result.isLoginExpired()) {
                    startLogin();
                    updateUiState();
                } else {
                    AppController.getApplication().logout();
                    updateUiState();
                    mainViewModel.showDismiss();
                    mainViewModel.requestClose();
                }
            }
        });
        mainViewModel.progressVisible.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                // This is the migration outcome from initDatabase. Success stores
                // is_migrate_database = 1 before re-entering the grant path, so that path no
                // longer migrates. Failure shows a toast and leaves the flag unset.
                if (isSuccess) {
                    PrefsUtils.putDefaultValue(AppController.getAppContext(), "is_migrate_database", 1);
                    onStoragePermissionGranted();
                } else {
                    showShortToast(getString(R.string.tip_migrate_database_fail));
                }
            }
        });
        mainViewModel.overDeviceLimit.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOver) {
                // The Boolean is ignored; every post shows the over-device-limit toast.
                Activity activity = MainActivityContainer.this;
                ToastUtils.showToast(activity, activity.getString(R.string.tip_over_device), false);
            }
        });
        fileViewModel.publishState.observe(this, new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish file) {
                // Opens MapInfoActivity for the file; what it returns arrives in the
                // publishLauncher callback and goes to publishLiveData.
                publishLauncher.launch(file);
            }
        });
        mapViewModel.generateEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                // Follows the same creation path as the chat channel, but the JSON goes where that
                // path puts the title, the content slot is null and the last flag is true.
                ThreadPools.submit(() -> {
                    int template = DeviceState.getInstance().isMindMasterGFlag() ? 1 : 0;
                    CloudMapFileVO cloudMapFile = TemplateManager.getInstance().createCloudFile(userViewModel.getCurrentFolderId(), template);
                    if (cloudMapFile != null) {
                        AnalyticsReporter.reportCanvasVisit("App_homepage_aigenerate");
                        // Runs on a pool thread: the view model events are set on the main thread.
                        runOnUiThread(() -> {
                            mainViewModel.dataCache.postFileTaskFull(cloudMapFile, false, "", 0, json, null, true);
                            mainViewModel.hideCreate();
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts true to the import and refresh triggers and resets the navigator for the current user
     * id, which changes with each login or logout.
     */
    public void refreshLoginState() {
        mainViewModel.cardState.getImportState().setValue(Boolean.TRUE);
        mainViewModel.dialogState.getRefreshTrigger().setValue(Boolean.TRUE);
        mainViewModel.navigator.reset(UserSession.getInstance().getUserId());
    }

    // Registered in onCreate: a login or logout made anywhere refreshes the login dependent state.
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        refreshLoginState();
    }

    /**
     * Called with every value posted to getBannerVisible, including those set from successful
     * subscription results.
     */
    public abstract void onSubscriptionChanged(boolean isSubscribed);

    /**
     * Called after login, logout, device-add and account-result changes so the subclass can
     * redraw.
     */
    public abstract void updateUiState();

    /**
     * Receives each value of the activity helper's toastState.
     */
    public abstract void onTrialStateChanged(boolean trialLabel);

    @Override
    public void onLoginResult() {
        // Without storage permission the method stops after recording false, so nothing loads
        // until a later grant. With it, the launch tab is selected and checkStoragePermission
        // reruns the grant path before the account and load requests.
        String[] permissions = EDPermissionChecker.getStoragePermissions();
        isStoragePermissionGranted = EDPermissionChecker.hasAllPermissions(this, permissions);
        if (!isStoragePermissionGranted) {
            return;
        }
        mainViewModel.setSelectedIndex(MainLaunchConfig.launchMode);
        checkStoragePermission();
        mainViewModel.dataController.fetchAccount(UserSession.getInstance().getUserId());
        mainViewModel.dataController.handleLoad(UserSession.getInstance().getUserId());
        mainViewModel.getIntentState().setValue(Boolean.TRUE);
        mapViewModel.showPointDialog();
    }

    /**
     * Reads four preferences. A next id of -1 or more replaces the last id and marks recovery; the
     * dialog needs a last id above 0 and either the tip flag at 1 or recovery marked. Examples:
     * last 5, next -1, tip 1 shows file 5; last 5, next 9, tip 0 shows file 9; last 0, next -1
     * shows nothing.
     */
    public final void showRecoverErrorFileDialog() {
        Integer cloudType = (Integer) PrefsUtils.getDefaultValue(this, "show_error_file_cloud_type", -1);
        Integer lastId = (Integer) PrefsUtils.getDefaultValue(this, "show_error_file_last_id", -1);
        Integer nextId = (Integer) PrefsUtils.getDefaultValue(this, "show_error_file_next_id", -1);
        Integer recoverTip = (Integer) PrefsUtils.getDefaultValue(this, "show_error_file_recover_tip", 0);

        boolean shouldRecoverTip = recoverTip.intValue() == 1;
        if (nextId > -1) {
            isRecoveringFile = true;
            lastId = nextId;
        }
        final int tempLastId = lastId;

        if (lastId > 0 && (shouldRecoverTip || isRecoveringFile)) {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("recoverErrorFileDialogFragment");
            // A dialog restored under the tag is reused as it is, and the listeners below are set
            // only on a newly built one.
            if (fragment instanceof PasswordDialog) {
                recoverErrorFileDialog = (PasswordDialog) fragment;
            } else {
                recoverErrorFileDialog = PasswordDialog.newInstance(2);
                recoverErrorFileDialog.setTitleText(getString(R.string.tip_recover_error_file_content));
                recoverErrorFileDialog.setConfirmText(getString(R.string.tip_open_file));
                recoverErrorFileDialog.setCancelText(getString(R.string.cancel));
                recoverErrorFileDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm and cancel both move the captured next id into last id and reset
                        // next id to -1. With no next id, last id becomes -1 and the dialog is not
                        // offered again.
                        final int fileId = tempLastId;
                        PrefsUtils.putDefaultValue(MainActivityContainer.this, "show_error_file_last_id", nextId);
                        PrefsUtils.putDefaultValue(MainActivityContainer.this, "show_error_file_next_id", -1);
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                MapFile file;
                                // Cloud type 2 reads from the cloud map DAO and every other type
                                // from the local map-file DAO. An id with no row ends the job
                                // without opening anything.
                                if (cloudType == 2) {
                                    file = DatabaseManager.getCloudMapDao().findFileById(fileId);
                                } else {
                                    file = DatabaseManager.getMapFileDao().findFileById(fileId);
                                }
                                if (file == null) return;
                                CloudMapFileVO cloudFile = CloudMapFileVO.fromMapFile(file).build();
                                // The recovered file is always opened with the cloud open type,
                                // whichever DAO it came from.
                                cloudFile.setOpenType(CloudMapFileVO.STATE_CLOUD);
                                mainViewModel.dataCache.openFile(cloudFile);
                            }
                        });
                    }
                });
                recoverErrorFileDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        PrefsUtils.putDefaultValue(MainActivityContainer.this, "show_error_file_last_id", nextId);
                        PrefsUtils.putDefaultValue(MainActivityContainer.this, "show_error_file_next_id", -1);
                        recoverErrorFileDialog.dismiss();
                        AppLogger.logInfo("CrashTwoFiles", "recoverErrorFileDialogFragment cancel start");
                        // Cancelling also restarts automatic uploads.
                        TaskManager.getInstance().autoUploadTasks();
                    }
                });
                recoverErrorFileDialog.setDismissListener(new PasswordDialog.DismissListener() {
                    @Override
                    public void dismiss() {
                        // Clearing the tip flag means a later resume shows the dialog again only
                        // when a next id is waiting.
                        PrefsUtils.putDefaultValue(MainActivityContainer.this, "show_error_file_recover_tip", 0);
                    }
                });
            }
            recoverErrorFileDialog.show(getSupportFragmentManager(), "recoverErrorFileDialogFragment");
            // Cleared after showing, so the next resume relies on preferences alone.
            isRecoveringFile = false;
        }
    }

    /**
     * An inner class because createIntent builds the intent from the outer activity instead of the
     * context argument. A missing result intent gives null, and otherwise the "edPublish" extra is
     * returned.
     */
    public class PublishInfoContract extends androidx.activity.result.contract.ActivityResultContract<EDPublish, EDPublish> {
        @Override
        public Intent createIntent(Context context, EDPublish file) {
            Intent intent = new Intent(MainActivityContainer.this, MapInfoActivity.class);
            intent.putExtra("edPublish", file);
            return intent;
        }

        @Override
        public EDPublish parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }

            return intent.getParcelableExtra("edPublish");
        }
    }

    public class CloudFileOpenContract extends androidx.activity.result.contract.ActivityResultContract<CloudFileViewModel.FileEvent, CloudMapFileVO> {

        @Override
        public Intent createIntent(Context context, CloudFileViewModel.FileEvent event) {
            // A null index is passed as -1; every other field of the event goes to
            // ShowContainerActivity unchanged.
            return ShowContainerActivity.getCreateIntent(MainActivityContainer.this, 0, event.index != null ? event.index.intValue() : -1, event.file, event.hasName, event.name, event.parentPath, event.newPath, event.extraFlag);
        }

        @Override
        public CloudMapFileVO parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            }
            // The upload check is queued on a pool thread from parseResult, before the launcher
            // callback runs. A missing "mapfile" extra queues a task that does nothing.
            final CloudMapFileVO cloudFile = intent.getParcelableExtra("mapfile");
            ThreadPools.submit(new MapFileOpenTask(cloudFile));
            return cloudFile;
        }

        // Uploads a returned map file that was modified locally, then refreshes the file lists.
        public class MapFileOpenTask implements Runnable {
            public final CloudMapFileVO cloudFile;

            public MapFileOpenTask(CloudMapFileVO cloudFile) {
                this.cloudFile = cloudFile;
            }

            @Override
            public void run() {
                // The file's cloud id is captured before the upload so onFinish can tell whether
                // the upload gave it a new one.
                MapFile file = cloudFile;
                if (file != null) {
                    String cloudId = file.getFileCloudId();
                    DownloadRecord mapFile;
                    // Cloud type 2 looks the record up in the store returned by getDropboxStore,
                    // and every other type uses getFileStore.
                    if (cloudFile.getCloudType() == 2) {
                        mapFile = DatabaseManager.getDropboxStore().getFile(cloudFile.getFileId());
                    } else {
                        mapFile = DatabaseManager.getFileStore().getFile(cloudFile.getFileId());
                    }
                    // Only a stored record marked modified is uploaded. Offline, loading is reset
                    // and the upload is skipped without a retry. When no upload is needed, loading
                    // is not reset here.
                    if (mapFile != null && mapFile.isModified()) {
                        boolean available = TokenUtils.isNetworkAvailable(AppController.getAppContext());
                        if (!available) {
                            MainActivityContainer.this.mainViewModel.resetLoading();
                            return;
                        }
                        TaskManager.getInstance().startUploadTask(cloudFile, new MapFileSyncCallback(cloudId));
                    }
                }
            }

            /**
             * Both outcomes reset loading and refresh the list for the file's cloud type: 1
             * refreshes mapModel, 2 refreshes dataModel, and every other type refreshes
             * browserModel.
             */
            public class MapFileSyncCallback extends EmptyFileSyncListener {
                public final String cloudId;

                public MapFileSyncCallback(String cloudId) {
                    this.cloudId = cloudId;
                }

                @Override
                public void onFinish(TaskManager.TaskKey taskKey) {
                    super.onFinish(taskKey);
                    MainActivityContainer.this.mainViewModel.resetLoading();
                    try {
                        // Example: captured "100" against a finished "100" changes nothing.
                        // Against "205", the cache is cleared and reportTime gets the user id and
                        // 205. A null mapFile or an id that is not a number is swallowed, and the
                        // list refresh still follows.
                        if (!Objects.equals(cloudId, taskKey.mapFile.fileCloudId)) {
                            MainActivityContainer.this.mainViewModel.dataCache.clear();
                            MainActivityContainer.this.mainViewModel.dataCache.getRepository().reportTime(UserSession.getInstance().getUserId(), Long.parseLong(taskKey.mapFile.fileCloudId));
                        }
                    } catch (Exception e) {
                    }

                    int cloudType = cloudFile.cloudType;
                    if (cloudType == 1) {
                        MainActivityContainer.this.userViewModel.mapModel.refresh();
                    } else if (cloudType == 2) {
                        MainActivityContainer.this.userViewModel.dataModel.refresh();
                    } else {
                        MainActivityContainer.this.userViewModel.browserModel.refresh();
                    }
                }

                @Override
                public void onFail(TaskManager.TaskKey taskKey, int errorCode, String reason) {
                    super.onFail(taskKey, errorCode, reason);
                    // The failure reason is shown as a toast on the UI thread.
                    MainActivityContainer.this.runOnUiThread(new ShowErrorRunnable(reason));
                    MainActivityContainer.this.mainViewModel.resetLoading();
                    int cloudType = cloudFile.cloudType;
                    if (cloudType == 1) {
                        MainActivityContainer.this.userViewModel.mapModel.refresh();
                    } else if (cloudType == 2) {
                        MainActivityContainer.this.userViewModel.dataModel.refresh();
                    } else {
                        MainActivityContainer.this.userViewModel.browserModel.refresh();
                    }
                }

                /**
                 * Holds the failure reason so it can be shown later on the UI thread.
                 */
                public class ShowErrorRunnable implements Runnable {
                    public final String message;

                    public ShowErrorRunnable(String message) {
                        this.message = message;
                    }

                    @Override
                    public void run() {
                        MainActivityContainer.this.showToast(message);
                    }
                }
            }
        }
    }
}
