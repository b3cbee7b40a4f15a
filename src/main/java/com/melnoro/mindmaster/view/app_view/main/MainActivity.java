/*
 * Hosts the home screen through a MainPage presenter that MainPageFactory creates and that is
 * attached to this activity. initData binds the presenter to the container's view models and
 * routes the install-packages bus channel into installPackages. Subscription, trial and UI-state
 * callbacks are passed on to the presenter. onResume checks storage permission. When it is
 * granted, onResume schedules the clipboard import and the reminder and update dialogs, and in
 * every case it chooses the selected tab from the login state. An install request keeps its path
 * in pendingPath until the permission result arrives.
 */
package com.melnoro.mindmaster.view.app_view.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import app.evtedor.importer.MubuImportFragment;
import app.evtedor.importer.MubuImportHelper;
import app.home.tabs.MainPage;
import app.home.tabs.MainPageFactory;
import app.home.tabs.MainLaunchConfig;
import app.dialog.UpdateContentDialog;
import account.password.ui.UserSession;
import app.analytics3.AnalyticsReporter;
import app.util.DeviceState;
import app.util.AppLogger;
import app.livedata.LiveDataBus;
import app.permission.InstallPermissionHelper;
import app.config.ConfigBizHelper;
import app.member.order.VipExpRemindHelper;
import app.file2.DatabaseManager;
import app.flutter.bridge.FlutterHostFragment;

import java.util.List;

public class MainActivity extends MainActivityContainer {

    public MainPage presenter;

    
    
    /**
     * Offers the clipboard import dialog only when the G flag is off and the map-file DAO exists.
     * onResume posts this to the decor view, so it runs on a later main-thread message and not
     * inside onResume itself.
     */
    private void handlePendingTasks() {
        
        
        if (!DeviceState.getInstance().isMindMasterGFlag() && DatabaseManager.getMapFileDao() != null) {
            
            
            if (MubuImportHelper.checkClipboard()) {
                MubuImportFragment.newInstance(MubuImportHelper.getCachedData())
                        .show(getSupportFragmentManager(), "ImportMubuFromCBDialogFragment");
            } // 剪贴板内容存在

        }

        
        
        
    }


    
    /**
     * Holds the path across the asynchronous permission request; a second request made before the
     * result arrives overwrites it.
     */
    public String pendingPath;

    @Override
    public void onPermissionsResult(String channel, boolean isSuccess, List<String> granted, List<String> denied) {
        // A denied install result drops the pending install without notice; every other channel
        // goes to the container.
        if (InstallPermissionHelper.getChannel().equals(channel)) {
            if (isSuccess)
                installPackages(pendingPath);
        } else {
            super.onPermissionsResult(channel, isSuccess, granted, denied);
        }
    }

    @Override
    public void onSubscriptionChanged(boolean isVip) {
        presenter.setSelected(isVip);
    }

    @Override
    public void updateUiState() {
        presenter.refresh();
    }

    @Override
    public void onTrialStateChanged(boolean isUserVisible) {
        presenter.setUserVisible(isUserVisible);
    }

    public final void installPackages(String path) {
        this.pendingPath = path;
        InstallPermissionHelper.requestInstallPermission(this, permissionChecker, path);
    }

    @Override
    public void initData() {
        super.initData();

        presenter.bind(mainViewModel, userViewModel, fileViewModel);

        // LiveData delivers only while this activity is at least started, and each posted path
        // takes the same permission-then-install route.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_install_packages", String.class)
                .observe(this, this::installPackages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> list = getSupportFragmentManager().getFragments();
        // Only fragments held directly by this manager are checked, so a FlutterHostFragment
        // nested inside another fragment does not receive the result.
        for (Fragment f : list) {
            if (f instanceof FlutterHostFragment) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕切换的时候调用
        super.onConfigurationChanged(newConfig);
        presenter.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is assigned before super.onCreate, so any overridden method reached from
        // there finds it set.
        presenter = MainPageFactory.createPage();
        presenter.attachContainer(this);
        
        // 不恢复已保存的状态
        super.onCreate(null);
        
        // When this intent flag bit is set, creation stops before any view is inflated or content
        // is set.
        if ((getIntent().getFlags() & 0x400000) != 0) {
            return;
        }

        presenter.inflateViews(getLayoutInflater());
        setContentView(presenter.getView());
        
        AppLogger.logInfo("mainrecreate", "首页onCreate");
        AnalyticsReporter.reportAutoLogin();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        processIntent(getIntent());
        
        isStoragePermissionGranted = EDPermissionChecker.hasPermission(this, EDPermissionChecker.getNoPermission());
        
        if (isStoragePermissionGranted) {
            checkStoragePermission();



            getWindow().getDecorView().post(this::handlePendingTasks);
            
            VipExpRemindHelper.checkAndShowRemind(getSupportFragmentManager());
            
            UpdateContentDialog.showUpdateContent(this);
        }


        // The index is kept when storage permission is granted. Without the permission it is kept
        // only if it is above -1 and differs from launchMode, so -1 or launchMode falls back to
        // stageOne. A user who is not logged in always gets stageOne.
        if (UserSession.getInstance().isLoggedIn()) {

            int currentIndex = mainViewModel.getSelectedIndex();

            if (isStoragePermissionGranted || (currentIndex > -1 && currentIndex != MainLaunchConfig.launchMode)) {
                mainViewModel.setSelectedIndex(currentIndex);
            } else {
                mainViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
            }
        } else {
            
            
            mainViewModel.setSelectedIndex(MainLaunchConfig.stageOne);
        }

        ConfigBizHelper.refreshAiAndStorage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after state is saved, so the version tip is treated as already shown if the activity
        // is restored.
        isVersionTipShown = true;
    }
    
    @Override
    public void recreate() {
        super.recreate();
        presenter.onPause();
    }

}
