/*
 * Runs the main screen. It shows a side drawer of account, storage and navigation entries, a
 * non-swiping pager of four file pages (recent, local, Dropbox, Google Drive), a floating button
 * that turns a chosen template and a typed name into a new mind-map file, and a bottom panel for
 * rename, delete, move and copy. onCreate builds the views, then the fragments, then the ViewModel
 * and event-bus observers, then schedules the intro. Navigation goes through pendingTab: click
 * handlers set a code and switchTab acts on it. switchTab moves the pager and records the code in
 * AppController.currentTab, which file creation, back handling and the panel actions read to pick
 * a page.
 */
package com.melnoro.mindmaster.view.app_view.main_page;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.fragment.app.FragmentPagerAdapter;

import com.dropbox.core.v2.files.Metadata;

import app.common.mind.core.storage.StorageConfig;
import app.net.client.Analytics;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.livedata.LiveDataBus;
import app.common.mind.ui.page.CreateFileDialog;
import app.common.mind.ui.page.TipMessageDialog;
import app.dialog.VersionTipDialog;
import app.common.mind.ui.page.cloud.CloudPageCallback;
import app.home.tabs.MainViewModel;
import app.common.mind.ui.page.drive.GoogleDriveFragment;
import app.common.mind.ui.page.dropbox.DropboxFragment;
import app.common.mind.ui.page.local.LocalFragment;
import app.common.mind.ui.page.recent.RecentOpenFragment;
import app.common.mind.ui.widget.PopupTextAnimator;
import app.mindmap.layout.ColorUtils;
import app.view.intro.config.IntroConfig;
import app.view.intro.listener.IntroListener;
import app.ui.decor.materialintro.shape.FocusType;
import app.ui.decor.materialintro.shape.FocusGravity;
import app.ui.decor.materialintro.shape.ShapeType;
import com.melnoro.mindmaster.view.custom_view.materialintro.view.MaterialIntroImageView;
import app.common.model.remote.OrderInfo;
import app.common.model.remote.RemoteConfig;
import app.common.sheet.BottomSheet;
import app.common.sheet.BottomSheetBuilder;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.main.util.NetworkUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.data.Template;
import com.melnoro.mindmaster.view.app_view.RecycleBinActivity;
import com.melnoro.mindmaster.view.app_view.ReportErrorActivity;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmaster.view.app_view.ShareCloudActivity;
import com.melnoro.mindmaster.view.app_view.ShowMindFileActivity;
import com.melnoro.mindmaster.view.app_view.UnlockActivity;
import com.melnoro.mindmaster.view.app_view.signin.SignInActivity;
import com.melnoro.mindmaster.view.app_view.user_info.UserInfoActivity;
import com.melnoro.mindmaster.view.custom_view.FloatingNavigationView;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmasterg.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主界面
 */
public class MainPageActivity extends EDBaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, CloudPageCallback {
    // 抽屉布局
    public DrawerLayout drawerLayout;
    /**
     * Root of the drawer content. initViews sizes it to the computed drawer width, and
     * showMemberUnlockTip anchors its snackbar on it.
     */
    public ScrollView drawerScrollView;

    // 购买
    public CardView buyCard;
    // 头像
    public ImageView headImage;
    // 签到
    public ImageView signImage;
    // 购物车
    public ImageView cartImage;

    /**
     * The download observer shows progress, installs the finished file or reports failure only
     * while this holds 1. With any other value it ignores download results completely.
     */
    public int downloadPhase;
    /**
     * Registered in onCreate and unregistered in onDestroy only when non-null. That null check
     * covers the early return in onCreate for a signed-out user, where no receiver is ever
     * registered.
     */
    public ConnectivityReceiver networkReceiver;

    /**
     * Activity-scoped ViewModel created in observeCloudViewModel. Every network request and result
     * on this screen goes through it: check-in, config, login, token, orders, download, upload and
     * user info.
     */
    public MainViewModel cloudViewModel;

    /**
     * Built on the first progress update and then kept. Later updates only change the text and
     * progress on this same builder before the notification is rebuilt and posted again under id
     * 1.
     */
    public Notification.Builder progressNotificationBuilder;
    public Notification progressNotification;
    public NotificationManager notificationManager;


    /**
     * Pager pages in a fixed order: 0 recent, 1 local, 2 Dropbox, 3 Google Drive. Every lookup in
     * this class casts by that index, so the order set in initFragments must stay the same or the
     * casts fail.
     */
    public List<Fragment> fragments;


    /**
     * 创建文件相关
     */
    // 创建文件浮动按钮
    public FloatingNavigationView fabCreate;

    /**
     * Filled from the assets gallery in onCreate. The position chosen in the floating create menu
     * indexes this list to pick the template handed to the editor.
     */
    public List<Template> templates;

    /**
     * Set once storage and user initialisation have run in checkPermissionsAndInit. The intro
     * click opens the create menu only when it is true, so the menu never opens before storage is
     * ready.
     */
    public boolean shouldCreateFile;

    /**
     * Fades the loading overlay to transparent over 150 ms. Its end listener hides the frame and
     * restores full alpha, so the next showLoading starts from an opaque overlay.
     */
    public ObjectAnimator fadeAnimator;
    /**
     * Loading overlay: showLoading makes it visible and hideLoading removes it, by fading when the
     * animator exists and at once otherwise.
     */
    public FrameLayout mainFrame;
    public ProgressBar mainProgress;

    // 用户昵称
    public TextView nameText;
    // 用户ID
    public TextView userIdText;
    // 云文件数目
    public TextView fileNumText;
    // 空间使用百分比
    public ProgressBar spaceProgress;
    // 空间大小
    public ConstraintLayout spaceLayout;
    // 空间容量
    public TextView spaceText;
    // 会员
    public TextView subscriptionText;

    // 最近打开布局
    public LinearLayout recentLayout;
    // 云文件布局
    public LinearLayout cloudFileLayout;
    // Dropbox布局
    public LinearLayout dropboxLayout;
    // Google Drive布局
    public LinearLayout googleDriveLayout;
    // 我的分享布局
    public LinearLayout shareLayout;
    // 设置布局
    public LinearLayout settingLayout;
    // EdrawMax布局
    public LinearLayout edrawMaxLayout;
    // 桌面版布局
    public LinearLayout desktopLayout;
    // 在线版布局
    public LinearLayout onlineLayout;
    // 回收站布局
    public LinearLayout recycleLayout;

    // View Pager
    public NoScrollViewPager viewPager;
    // Page Adapter
    public PageAdapter pagerAdapter;
    // Tab数量
    public int tabCount = 4;
    // 临时切换的Tab
    public int pendingTab = -1;
    // 是否已订阅
    public boolean isSubscribed;
    // 再按一次退出
    public long lastBackPressTime = 0L;

    // 启动对话框是否已处理
    public boolean firstRunDone;

    /**
     * Built in a hidden state by initCloudPanel. onSelectModeChanged expands it on entering select
     * mode and hides it on leaving.
     */
    public BottomSheet bottomSheet;
    /**
     * Content wrapped by the bottom sheet. Its four operation rows are shown or hidden per
     * selection through setOperationVisible.
     */
    public LinearLayout cloudOperationPanel;
    /**
     * Spacer made visible only in select mode, together with the expanded sheet, and hidden again
     * when select mode ends.
     */
    public View spaceOperationView;
    /**
     * Each operation row routes its click through onClick to a method that picks the target page
     * from AppController.currentTab.
     */
    public LinearLayout renameLayout;
    public LinearLayout deleteLayout;
    public LinearLayout moveLayout;
    public LinearLayout copyLayout;


    /**
     * 初始化云端操作选择面板，创建底部浮窗，绑定4种操作的点击监听
     */
    public final void initCloudPanel() {
        cloudOperationPanel = findViewById(R.id.cloud_ope_panel);

        spaceOperationView = findViewById(R.id.view_space_ope);
        renameLayout = findViewById(R.id.ll_cloud_rename);
        deleteLayout = findViewById(R.id.ll_cloud_delete);
        moveLayout = findViewById(R.id.ll_cloud_move);
        copyLayout = findViewById(R.id.ll_cloud_copy);
        // All four rows share this activity as their click listener, and onClick tells them apart
        // by comparing view ids.
        renameLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);

        final BottomSheetBuilder sheetBuilder = new BottomSheetBuilder(cloudOperationPanel);
        // Sheet slide and state changes are received here but trigger no work; the panel is driven
        // only by expand and hide calls from onSelectModeChanged.
        class SheetCallback implements BottomSheet.BottomSheetCallback.OnSlideListener, BottomSheet.BottomSheetCallback.OnStateListener {
            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onSlide(float offset) {

            }
        }
        sheetBuilder.setCallback(new SheetCallback());
        // The sheet animates its open and close over 300 ms and can be dismissed by the user,
        // because it is set cancelable.
        sheetBuilder.setDuration(300);
        sheetBuilder.setGravity(80);
        sheetBuilder.setCancelable(true);
        // Starting hidden means the panel appears only after a page enters select mode and calls
        // onSelectModeChanged with mode 1.
        sheetBuilder.setState(BottomSheet.BottomSheetState.HIDDEN);

        bottomSheet = sheetBuilder.build();
    }
    /**
     * 刷新云空间数据
     */
    @Override
    public void onSpaceChanged() {
        // Reached before observeCloudViewModel has run, the ViewModel is still null, and the
        // refresh is skipped rather than queued for later.
        if(cloudViewModel != null) {
            cloudViewModel.refreshCloudSpace(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        }
    }
    /**
     * 注册 ViewModel 的 LiveData 观察者并在回调中处理
     * 签到、远程配置、登录、刷新令牌、订单、下载、上传、令牌、用户信息
     */
    public final void observeCloudViewModel() {
        // Scoped to this activity, so the provider returns the same ViewModel instance after a
        // configuration change instead of creating a new one.
        cloudViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Results for any other check point are ignored. On success the bus asks for a storage
        // refresh. When the server says the user already checked in, the signed flag set in
        // onClick stays true. Any other failure clears it so the icon reverts.
        cloudViewModel.getCheckInResult().observe(this, peopleSignRemoteState -> MainPageActivity.this.runOnUiThread(() -> {
            if (peopleSignRemoteState.getCheckPoint().equals(getString(R.string.check_point_add_space))) {
                if (peopleSignRemoteState.isSuccess()) {
                    Toast.makeText(MainPageActivity.this, R.string.tip_has_sign, Toast.LENGTH_SHORT).show();
                    LiveDataBus.get().withKey("bus_key_storage_change").post("bus_key_storage_change");
                } else if (peopleSignRemoteState.isChecked()) {
                    Toast.makeText(MainPageActivity.this, R.string.tip_has_check_in, Toast.LENGTH_SHORT).show();
                } else {
                    AppController.getApplication().setSigned(false);
                }
                updateSignIcon();
            }
        }));
        // Keeps one server-side config record per device model. The first android entry matching
        // this model is updated when its value differs from the current language, and a record is
        // added when none matches. A null list adds nothing.
        cloudViewModel.getRemoteConfigResult().observe(this, appRemoteConfigurationState -> {
            if (appRemoteConfigurationState.isSuccess()) {
                SparseArray<RemoteConfig> list = appRemoteConfigurationState.getConfigs();
                int i, len;
                String model = ScreenUtils.getDeviceModel();
                String lang = AppController.getApplication().getLanguageCode();
                boolean isFind = false;
                if (list != null) {
                    // Example: entries for models A and B, this device being B, language en and
                    // B's value fr. B is found, updateRemoteConfig sends en, the loop breaks and
                    // no record is added.
                    for (i = 0, len = list.size(); i < len; i++) {
                        RemoteConfig remoteConfig = list.get(list.keyAt(i));
                        if ("android".equals(remoteConfig.getPlatform()) && model.equals(remoteConfig.getModel())) {
                            if (!lang.equals(remoteConfig.getValue())) {
                                cloudViewModel.updateRemoteConfig(AppController.getApplication().getUserId(), lang);
                            }
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        // add app remote config
                        cloudViewModel.addRemoteConfig(AppController.getApplication().getUserId(), lang, model);
                    }
                }
            }
        });
        cloudViewModel.getLoginResult().observe(this, loginResultState -> {
            // Only successful responses are inspected. A response that fails outright leaves the
            // local session as it is, and a logged-in result needs no action.
            if (loginResultState.isSuccess()) {
                MainPageActivity.this.runOnUiThread(() -> {
                    if (!loginResultState.isLoggedIn()) {
                        if (loginResultState.canRetry()) {
                            // A retryable failure does not log out. It leaves
                            // AppController.pendingTokenCheck set so the token observer or
                            // refreshCloudIfNeeded runs checkToken later. Only a non-retryable
                            // failure opens sign-in with request code 1 and logs out.
                            AppController.pendingTokenCheck = true;
                        } else {
                            Intent intent = new Intent(MainPageActivity.this, SignInActivity.class);
                            intent.putExtra("deviceMsg", 1);
                            startActivityForResult(intent, 1);
                            AppController.getApplication().logout();
                        }
                    }
                });
            }
        });
        // After a successful token refresh, a config record for this device and language is added
        // unconditionally, without the lookup the remote-config observer performs first.
        cloudViewModel.getRefreshTokenResult().observe(this, refreshAccessTokenState -> {
            if (refreshAccessTokenState.isSuccess()) {
                // 添加app远程配置
                String model = ScreenUtils.getDeviceModel();
                String lang = AppController.getApplication().getLanguageCode();
                cloudViewModel.addRemoteConfig(AppController.getApplication().getUserId(), lang, model);
            }
        });
        cloudViewModel.getOrderResult().observe(this, socialOrderRemoteState -> MainPageActivity.this.runOnUiThread(() -> {
            if (socialOrderRemoteState.isSuccess()) {
                if (socialOrderRemoteState.getOrders() == null) {
                    return;
                }
                int i;
                for (i = 0; i < socialOrderRemoteState.getOrders().size(); i++) {
                    if (((OrderInfo) socialOrderRemoteState.getOrders().get(i)).getStatus() == 0) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppController.getApplication().getLocale());
                        try {
                            Date date2Try = format.parse(((OrderInfo) socialOrderRemoteState.getOrders().get(i)).getTime());
                            Date date2 = format.parse("2019-03-12 00:00:00");
                            if (!date2Try.before(date2)) {
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        }));
        // Progress updates post or refresh notification 1, completion cancels it and hands the
        // file path to installApk, and failure cancels it and shows a tip. The manager is fetched
        // on the first successful update, so a failure before any update shows no tip.
        cloudViewModel.getDownloadResult().observe(this, downloadFileState -> {
            if (downloadFileState.isSuccess()) {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                }
                if (downloadFileState.isComplete()) {
                    // 下载完成，安装
                    if (downloadPhase == 1) {
                        notificationManager.cancel(1);
                        installApk(downloadFileState.getFilePath());
                    }
                } else {
                    if (downloadPhase == 1) {
                        if (progressNotificationBuilder == null) {
                            // Notification channels exist from API 26 on. The low-importance
                            // channel created here keeps the repeated progress updates silent, and
                            // it is created only once because the builder is then kept.
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationChannel channel = new NotificationChannel("mindmaster",
                                        getString(R.string.ed_app_name), NotificationManager.IMPORTANCE_LOW);
                                notificationManager.createNotificationChannel(channel);
                                progressNotificationBuilder = new Notification.Builder(AppController.getApplication().getAppContext(), "mindmaster");
                            } else {
                                progressNotificationBuilder = new Notification.Builder(AppController.getApplication().getAppContext());
                            }
                            progressNotificationBuilder.setContentTitle(getString(R.string.tip_updating))
                                    .setSmallIcon(R.mipmap.ic_mindmaster)
                                    .setLargeIcon(BitmapFactory.decodeResource(AppController.getApplication().getAppContext().getResources(), R.mipmap.ic_mindmaster))
                                    .setAutoCancel(true)
                                    .setContentText(getString(R.string.tip_download_progress) + (int) ((1.0f * downloadFileState.getDownloadedSize() / downloadFileState.getTotalSize()) * 100) + "%")
                                    .setDefaults(Notification.DEFAULT_LIGHTS)
                                    .setProgress(100, (int) ((1.0f * downloadFileState.getDownloadedSize() / downloadFileState.getTotalSize()) * 100), false);

                            if (Build.VERSION.SDK_INT >= 21) {
                                // Public visibility, default priority and the message category are
                                // applied only on API 21 and above, where these builder calls
                                // exist.
                                progressNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_DEFAULT).setCategory("msg");
                            }

                        } else {
                            progressNotificationBuilder.setContentText(getString(R.string.tip_download_progress) + (int) ((1.0f * downloadFileState.getDownloadedSize() / downloadFileState.getTotalSize()) * 100) + "%")
                                    .setProgress(100, (int) ((1.0f * downloadFileState.getDownloadedSize() / downloadFileState.getTotalSize()) * 100), false);
                        }
                        // Rebuilt on every update and posted under the same id 1. Each post
                        // replaces the previous notification rather than stacking a new one.
                        progressNotification = progressNotificationBuilder.build();
                        notificationManager.notify(1, progressNotification);
                    }
                }
            } else {
                if (downloadPhase == 1 && notificationManager != null) {
                    notificationManager.cancel(1);
                    MainPageActivity.this.runOnUiThread(() -> showTip(MainPageActivity.this.getString(R.string.tip_download_fail)));
                }
            }
        });
        // 上传结果
        cloudViewModel.getUploadResult().observe(this, socialUploadFileState -> {
            // A finished upload changes the used space, so the storage figures are requested again
            // and reach the drawer through the storage observers.
            if (socialUploadFileState.isSuccess()) {
                cloudViewModel.refreshCloudSpace(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            }
        });
        cloudViewModel.getTokenResult().observe(this, socialTokenState -> {
            // The result's content is not read. The event only gives a point to run the pending
            // token check once, and clearing the flag makes later results do nothing until it is
            // raised again.
            if (AppController.pendingTokenCheck && AppController.getApplication().isLogin()) {
                updateStorageDisplay();
                cloudViewModel.checkToken(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
                AppController.pendingTokenCheck = false;
            }
        });
        cloudViewModel.getUserInfoResult().observe(this, socialUserInfoResultState ->
                MainPageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSubscriptionText();
                        // The subscription state is read back from the preference, where 1 means
                        // subscribed and the default is 0, rather than from the result object.
                        isSubscribed = 1 == (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "subscription", 0);
                    }
                }));
    }
    /**
     * 初始化所有View、布局和点击事件
     */
    public final void initViews() {
        // The cloud panel and the create button are set up before the other lookups.
        // setupFabAndCreateDialog finds fabCreate itself, so the lookup that follows finds the
        // same view again.
        initCloudPanel();
        setupFabAndCreateDialog();

        fabCreate = findViewById(R.id.fab_create_file);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerScrollView = findViewById(R.id.scroll_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            // Any code still in pendingTab when the drawer settles is applied here. Codes that
            // onClick already consumed leave -1, which switchTab ignores. A code left pending
            // after a failed cloud check gets its check rerun here.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE) { // 抽屉停止滑动
                    switchTab();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });

        //处理当前横竖屏状态会改变宽度
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // Portrait 1080 by 1920 gives 864 px, which is 80% of the width. In landscape, where width
        // exceeds height, the drawer width is fixed at 320 dp instead.
        int dw = (int) (width * 0.8f);
        if (width > height) {
            dw = DensityUtils.dpToPx(this, 320.0F);
        }

        // Existing layout params are changed in place and keep the gravity they already carry. New
        // params are created only when the view has none yet.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerScrollView.getLayoutParams();
        if (params != null) {
            params.width = dw;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params = new DrawerLayout.LayoutParams(dw, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        drawerScrollView.setLayoutParams(params);

        buyCard = findViewById(R.id.card_main_buy_bg);

        headImage = findViewById(R.id.iv_main_head);
        signImage = findViewById(R.id.iv_sign);
        cartImage = findViewById(R.id.iv_main_shopping_cart);
        headImage.setOnClickListener(this);
        nameText = findViewById(R.id.tv_main_name);
        spaceProgress = findViewById(R.id.progressBar_mine);

        spaceLayout = findViewById(R.id.constraint_space);
        userIdText = findViewById(R.id.tv_user_id);
        fileNumText = findViewById(R.id.tv_file_num);
        spaceText = findViewById(R.id.tv_mine_space_num);
        subscriptionText = findViewById(R.id.tv_user_subscription);

        mainFrame = findViewById(R.id.framelayout_main);
        mainProgress = findViewById(R.id.progressBar_main);

        // Tint lists need API 21. The progress spinner gets the default fill color in every slot
        // of the color list.
        if (Build.VERSION.SDK_INT >= 21) {
            cartImage.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            mainProgress.setIndeterminateTintList(ColorUtils.createColorStateList(getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default), getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default)));
        }

        viewPager = findViewById(R.id.viewpager_main_page);

        recentLayout = findViewById(R.id.ll_recent);
        cloudFileLayout = findViewById(R.id.ll_cloud_file);
        dropboxLayout = findViewById(R.id.ll_dropbox);
        googleDriveLayout = findViewById(R.id.ll_google_drive);
        shareLayout = findViewById(R.id.ll_share);
        recycleLayout = findViewById(R.id.ll_recycle);
        settingLayout = findViewById(R.id.ll_setting);
        edrawMaxLayout = findViewById(R.id.ll_edraw_max);
        desktopLayout = findViewById(R.id.ll_edraw_desktop);
        onlineLayout = findViewById(R.id.ll_edraw_online);

        signImage.setOnClickListener(this);
        buyCard.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        cloudFileLayout.setOnClickListener(this);
        dropboxLayout.setOnClickListener(this);
        googleDriveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        recycleLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        edrawMaxLayout.setOnClickListener(this);
        desktopLayout.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);

        // Must run after mainFrame is found, because the animator targets that view and would
        // otherwise hold null.
        setupFadeAnimator();

        // Hidden here, so the Google Drive branch in onClick can only be reached if this
        // visibility is changed elsewhere.
        googleDriveLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化并管理所有 Fragment 实例，重用已存在 Fragment 或创建新实例
     * 为 ViewPager 设置适配器、每个 Fragment 添加到列表，默认显示云文件 Tab
     */
    public final void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        // After a restore, the fragment manager already holds pages from the previous instance.
        // Reusing them avoids a second copy of each page. Each reused page has onCreate(null)
        // called on it directly, and fragments of other types are ignored.
        List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
        RecentOpenFragment oldRecentFragment = null;
        LocalFragment oldLocalFragment = null;
        DropboxFragment oldDropboxFragment = null;
        GoogleDriveFragment oldGoogleDriveFragment = null;
        for (int i = 0; i < existingFragments.size(); i++) {
            if (existingFragments.get(i) instanceof RecentOpenFragment) {
                oldRecentFragment = (RecentOpenFragment) existingFragments.get(i);
                oldRecentFragment.onCreate(null);
            } else if (existingFragments.get(i) instanceof LocalFragment) {
                oldLocalFragment = (LocalFragment) existingFragments.get(i);
                oldLocalFragment.onCreate(null);
            } else if (existingFragments.get(i) instanceof DropboxFragment) {
                oldDropboxFragment = (DropboxFragment) existingFragments.get(i);
                oldDropboxFragment.onCreate(null);
            } else if (existingFragments.get(i) instanceof GoogleDriveFragment) {
                oldGoogleDriveFragment = (GoogleDriveFragment) existingFragments.get(i);
                oldGoogleDriveFragment.onCreate(null);
            }
        }

        RecentOpenFragment recentFragment = (oldRecentFragment == null ? new RecentOpenFragment() : oldRecentFragment);
        LocalFragment localFragment = (oldLocalFragment == null ? new LocalFragment() : oldLocalFragment);
        DropboxFragment dropboxFragment = (oldDropboxFragment == null ? new DropboxFragment() : oldDropboxFragment);
        GoogleDriveFragment googleDriveFragment = (oldGoogleDriveFragment == null ? new GoogleDriveFragment() : oldGoogleDriveFragment);

        // PagerAdapter的数据集与List fragments绑定
        fragments.add(0, recentFragment);
        fragments.add(1, localFragment);
        fragments.add(2, dropboxFragment);
        fragments.add(3, googleDriveFragment);


        // 初始化View Pager
        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        // Swiping is turned off, so pages change only through switchTab calling setCurrentItem.
        viewPager.setNoScroll(true);
        viewPager.setAdapter(pagerAdapter);
        // With four pages the limit is 3, which keeps every page alive. Switching tabs therefore
        // never destroys and rebuilds a page's view.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);// 保留所有页面

        // Needs the list filled first, because on success it marks the local and recent pages
        // ready through indexes 1 and 0.
        checkPermissionsAndInit();

        // Startup lands on the local page, which is code 1 and pager index 1.
        pendingTab = 1;
        switchTab();
    }
    /**
     * 监听事件总线
     * 监听 bus_key_user_avatar_change 更新头像
     * 监听 bus_key_storage_change 更新存储空间显示
     * 监听 bus_key_used_storage_change 同上
     */
    public final void observeBusEvents() {

        LiveDataBus.get().with("bus_key_user_avatar_change", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                AppController.getApplication().loadAvatar(headImage);
            }
        });
        // The posted string is not used. Any post on this key reloads the storage figures from
        // preferences and redraws the text and the bar.
        LiveDataBus.get().with("bus_key_storage_change", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String usedTotal) {
                updateStorageDisplay();
            }
        });
        LiveDataBus.get().with("bus_key_used_storage_change", Long.class).observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long usedTotal) {
                updateUsedStorageDisplay(usedTotal);
            }
        });
    }
    /**
     * 注册网络状态变化监听器，监听 wifi 状态和连接变化
     */
    public final void registerNetworkReceiver() {
        // Three actions are registered, but onReceive acts only on the connectivity action; the
        // Wi-Fi broadcasts pass through it without effect.
        networkReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }
    /**
     * 初始化创建文件浮动按钮及新建文件对话框
     */
    public final void setupFabAndCreateDialog() {
        fabCreate = findViewById(R.id.fab_create_file);
        // Tapping the button only opens the template menu. The create flow itself runs in
        // onMenuStateChanged.
        fabCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabCreate.openMenu();
            }
        });

        fabCreate.setCreateFileListener(new FloatingNavigationView.CreateFileListener() {
            @Override
            public void onItemSelected(int templatePosition) {
                // Closing the menu passes the chosen template index on, and it arrives as position
                // in onMenuStateChanged.
                fabCreate.closeMenu(true, templatePosition);
            }

            @Override
            public void onMenuStateChanged(boolean opened, int position) {
                // The create flow continues only when opened is true, with position as the
                // template index.
                if (!opened) {
                    return;
                }
                // Gates run in order: signed in, then page login on the Dropbox or Drive tab, then
                // a subscription for templates past index 3. Each failing gate starts its own
                // flow, and no dialog opens.
                if (!AppController.getApplication().isLogin()) {
                    MainPageActivity.this.startActivityForResult(new Intent(MainPageActivity.this, SignInActivity.class), 1);
                    return;
                }
                // On the Dropbox tab, a missing Dropbox login starts the login flow instead of the
                // dialog. The Drive tab does the same when AppController has no Google account.
                if (AppController.currentTab == 10) {
                    DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
                    if (dropboxFragment == null) {
                        return;
                    } else if (!dropboxFragment.isLoggedIn()) {
                        // drop box not login
                        dropboxFragment.login();
                        return;
                    }
                }
                if (AppController.currentTab == 11 && AppController.getApplication().getGoogleAccount() == null) {
                    GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
                    // google drive not login
                    if (googleDriveFragment != null) {
                        googleDriveFragment.login();
                    }
                    return;
                }
                isSubscribed = (int) PrefsUtils.getDefaultValue(MainPageActivity.this, "subscription", 0) == 1;
                // Templates 0 to 3 are open to everyone. Position 4 or above without a
                // subscription shows the unlock tip and reloads user info, whose observer updates
                // isSubscribed.
                if (!isSubscribed && position > 3) {
                    showMemberUnlockTip();
                    cloudViewModel.loadUserInfo(AppController.getApplication().getUserId(), AppController.getApplication().getToken());

                } else {

                    CreateFileDialog fragment = new CreateFileDialog();
                    fragment.show(MainPageActivity.this.getSupportFragmentManager(), "fileFragment");


                    // The default name depends on the tab. The local page checks its current
                    // folder, Dropbox checks the listed items, Drive uses the plain unnamed name,
                    // and any other tab, including recent (code 0), checks the personal folder.
                    String defaultFileName = "";
                    if (AppController.currentTab == 1) {
                        LocalFragment localFragment = (LocalFragment) fragments.get(1);
                        if (localFragment != null) {
                            // 需要名字唯一
                            defaultFileName = generateUniqueFileName(
                                    FileUtils.getRootDir(AppController.getApplication().getAppContext())
                                            + localFragment.getCurrentPath());
                            fragment.setDefaultName(defaultFileName);
                        }
                    } else if (AppController.currentTab == 10) {
                        defaultFileName = generateUnnamedFileName();
                        fragment.setDefaultName(defaultFileName);
                    } else if (AppController.currentTab == 11) {
                        defaultFileName = getDefaultUnnamedName();
                        fragment.setDefaultName(defaultFileName);
                    } else {
                        //将默认的文件名设置成Personal文件夹中是否重名
                        defaultFileName = generateUniqueFileName(FileUtils.getRootDir(AppController.getApplication().getAppContext()) +
                                AppController.getApplication().getUserDir() + File.separator + getString(R.string.Personal_str)
                                + File.separator);
                        fragment.setDefaultName(defaultFileName);
                    }

                    fragment.setListener(new CreateFileDialog.OnCreateListener() {
                        @Override
                        public void onConfirm(CreateFileDialog dialog, String inputName) {
                            // Checks run in order: empty, illegal characters, then more than 80
                            // characters. Each failure shows a tip and returns without dismissing,
                            // so the dialog stays open for another try.
                            MindFile mindFile = null;
                            if (TextUtil.isEmpty(inputName)) {
                                showTip(getString(R.string.tip_input_filename));
                                return;
                            }
                            if (TextUtil.containsIllegalFileChars(inputName)) {
                                showTip(getString(R.string.tip_file_no_has_especially));
                                return;
                            }
                            if (inputName.length() > 80) {//限制文件名长度
                                showTip(getString(R.string.tip_too_long_file_name));
                                return;
                            }

                            if (TextUtil.isEmpty(inputName)) {
                                inputName = getString(R.string.tip_unname);
                            } else {
                                // When the name ends with the extension string, everything from
                                // its last dot on is cut off. A name left empty by that falls back
                                // to the unnamed string.
                                if (inputName.endsWith(getString(R.string.emmx))) {
                                    inputName = inputName.substring(0, inputName.lastIndexOf("."));
                                    if (TextUtil.isEmpty(inputName)) {
                                        inputName = getString(R.string.tip_unname);
                                    }
                                }
                            }
                            inputName = TextUtil.normalizeName(inputName);
                            String tempName = "";
                            // Each tab builds a different target path and uses a different
                            // factory. The local page and the fallback store records through
                            // createLocalFile, and the cloud tabs build records that are not
                            // stored.
                            if (AppController.currentTab == 1) {
                                LocalFragment localFragment = (LocalFragment) fragments.get(1);
                                if (localFragment == null) {
                                    dialog.getDialog().dismiss();
                                    return;
                                }
                                String tempPath = localFragment.getCurrentPath();
                                // The local path is the page's current path plus name plus
                                // extension, relative to FileUtils's root. createLocalFile adds the
                                // root itself.
                                tempName = tempPath + inputName + getString(R.string.emmx);
                                mindFile = createLocalFile(tempName, inputName + getString(R.string.emmx));
                            } else if (AppController.currentTab == 10) {
                                DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
                                if (dropboxFragment == null) {
                                    dialog.getDialog().dismiss();
                                    return;
                                }
                                String currentPath = dropboxFragment.getCurrentPath();
                                // The Dropbox path is the user folder, the Dropbox folder string,
                                // the page's current path, a separator and then name plus
                                // extension. With current path /docs and name Plan, it ends in
                                // /docs/Plan followed by the extension.
                                tempName = AppController.getApplication().getUserDir() + File.separator + getString(R.string.Dropbox_str)
                                        + currentPath + File.separator
                                        + inputName + getString(R.string.emmx);
                                mindFile = MainPageActivity.this.createDropboxFile(tempName, inputName + getString(R.string.emmx));
                            } else if (AppController.currentTab == 11) {
                                GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
                                if (googleDriveFragment == null) {
                                    dialog.getDialog().dismiss();
                                    return;
                                }
                                // The Drive path has no subfolder part. The target folder travels
                                // separately, as the cloud folder id that createCloudFile copies
                                // from the page.
                                tempName = AppController.getApplication().getUserDir() + File.separator + getString(R.string.GoogleDrive_str)
                                        + File.separator
                                        + inputName + getString(R.string.emmx);
                                mindFile = MainPageActivity.this.createCloudFile(tempName, inputName + getString(R.string.emmx));
                            } else {
                                tempName = AppController.getApplication().getUserDir() + File.separator + getString(R.string.Personal_str)
                                        + File.separator
                                        + inputName + getString(R.string.emmx);
                                mindFile = createLocalFile(tempName, inputName + getString(R.string.emmx));
                            }

                            // Null means a check failed: either a tip was already shown, or an
                            // early return in the factory happened with no message. The dialog
                            // stays open either way.
                            if (mindFile != null) {
                                // The editor component is enabled before it is started, and
                                // DONT_KILL_APP keeps this process running through the component
                                // state change.
                                getPackageManager().setComponentEnabledSetting(
                                        new ComponentName(MainPageActivity.this, ShowMindFileActivity.class),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                                Bundle bundle = new Bundle();
                                bundle.putInt(getString(R.string.OpenType_str), 0);
                                // The editor receives open type 0, the chosen template when that
                                // slot is non-null, and the new file record in one bundle.
                                if (templates.get(position) != null) {
                                    bundle.putParcelable(getString(R.string.Template_str), templates.get(position));
                                }
                                bundle.putParcelable(getString(R.string.MindFile_str), mindFile);
                                Intent intent = new Intent(MainPageActivity.this, ShowMindFileActivity.class);
                                intent.addFlags(4096);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // The dialog is dismissed only after the editor has been started,
                                // so a failed factory call above leaves it in place.
                                dialog.getDialog().dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {
                            onInputDialogClosed();
                        }
                    });
                }
            }
        });
    }
    /**
     * 创建并返回本地文件的 MindFile 对象
     * <p>
     * 1 检查文件名是否重复
     * 2 设置相关属性并将文件信息保存到文件数据库，返回创建好的 MindFile 对象
     */
    public final MindFile createLocalFile(String filePath, String showName) {
        // Returns null with no tip when there is no account or no storage root. It returns null
        // with a tip when the path is already recorded or exists on disk. Otherwise the record is
        // inserted into the file table before it is returned.
        String userId = AppController.getApplication().getAccount();
        final String localRoot = FileUtils.getRootDir(AppController.getApplication().getAppContext());
        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(localRoot)) {
            return null;
        }

        // Records for this user found under the full path are collected, and their paths feed the
        // duplicate check below.
        List<MindFile> mindFiles = AppController.getApplication().getFileDao().queryFiles(localRoot + filePath, AppController.getApplication().getUserId());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mindFiles.size(); i++) {
            names.add(mindFiles.get(i).getFilePath());
        }

        File filePathName = new File(localRoot + filePath);
        MindFile mindFile = new MindFile();
        mindFile.setParentPath(filePathName.getParent());

        if (names.contains(filePath) || new File(localRoot + filePath).exists()) {
            showTip(getString(R.string.tip_file_name_repeat));
            return null;
        }

        // A new record starts with sync state, version, status and size all at zero and with an
        // empty revision and remote id. The local path is absolute while filePath stays relative
        // to the root.
        mindFile.setNewFile(true);
        mindFile.setUserId(AppController.getApplication().getUserId());
        mindFile.setFilePath(filePath);
        mindFile.setLocalPath(AppController.getApplication().getAppContext(), localRoot + filePath);
        mindFile.setShowName(showName);
        mindFile.setSyncState(0);
        mindFile.setRevision("");
        mindFile.setVersion(0);
        mindFile.setStatus(0);
        mindFile.setRemoteId("");
        mindFile.setFileSize("0");
        mindFile.setModifyTime(System.currentTimeMillis(), AppController.getApplication().getLocale());

        AppController.getApplication().getFileDao().insertFile(mindFile);
        return mindFile;
    }
    /**
     * 创建Dropbox文件对象
     */
    public final MindFile createDropboxFile(String filePath, String showName) {
        // Unlike the local factory, this writes nothing to the file table; the record only travels
        // to the editor. The duplicate check ignores case against the names listed on the Dropbox
        // page, so plan and Plan with the extension clash.
        String userId = AppController.getApplication().getAccount();
        final String localRoot = FileUtils.getRootDir(AppController.getApplication().getAppContext());
        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(localRoot)) {
            return null;
        }
        // Fewer than four pages means initFragments has not filled the list yet, so the Dropbox
        // page at index 2 cannot be read.
        if (fragments == null || fragments.size() < tabCount) {
            return null;
        }

        List<String> names = new ArrayList<>();
        DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
        if (dropboxFragment == null) {
            return null;
        }
        List<Metadata> itemList = dropboxFragment.getItems();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                names.add(itemList.get(i).getName().toLowerCase());
            }
        }

        File filePathName = new File(localRoot + filePath);
        MindFile mindFile = new MindFile();
        mindFile.setParentPath(filePathName.getParent());

        if (names.contains(showName.toLowerCase())) {
            showTip(getString(R.string.tip_file_name_repeat));
            return null;
        }
        // The relative path is whatever follows the user's Dropbox folder. With filePath equal to
        // that folder plus /docs/Plan and the extension, it is /docs/Plan and the extension. A
        // path no longer than the folder gives an empty string.
        String userFile = AppController.getApplication().getUserDir() + File.separator + getString(R.string.Dropbox_str);
        String relFilePath = "";
        if (filePath.length() > userFile.length()) {
            relFilePath = filePath.substring(userFile.length());
        }

        // Type 1 here and type 2 in createCloudFile tell the two cloud kinds apart. The local
        // factory leaves the type at its default.
        mindFile.setFileType(1);
        mindFile.setNewFile(true);
        mindFile.setUserId(AppController.getApplication().getUserId());
        mindFile.setFilePath(filePath);
        mindFile.setLocalPath(AppController.getApplication().getAppContext(), localRoot + filePath);
        mindFile.setShowName(showName);
        mindFile.setSyncState(0);
        mindFile.setRevision("");
        mindFile.setVersion(0);
        mindFile.setStatus(0);
        mindFile.setRemoteId("");
        mindFile.setFileSize("0");
        mindFile.setRelativePath(relFilePath);
        mindFile.setModifyTime(System.currentTimeMillis(), AppController.getApplication().getLocale());

        // remove cover file
        // remove preview file
        File coverFile = new File(mindFile.getCoverPath());
        // Deleting any existing cover and preview at this record's paths means a reused name
        // starts without old images. File.delete just returns false when nothing is there.
        coverFile.delete();
        File previewFile = new File(mindFile.getPreviewPath(AppController.getApplication().getAppContext()));
        previewFile.delete();
        return mindFile;
    }
    /**
     * 创建Google Drive文件对象
     */
    public final MindFile createCloudFile(String filePath, String showName) {
        // No duplicate-name check is made for Drive. The record is tied to the Drive page's
        // current folder through its id, and nothing is stored in the file table.
        String userId = AppController.getApplication().getAccount();
        final String localRoot = FileUtils.getRootDir(AppController.getApplication().getAppContext());
        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(localRoot)) {
            return null;
        }
        if (fragments == null || fragments.size() < tabCount) {
            return null;
        }
        final GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
        if (googleDriveFragment == null) {
            return null;
        }

        File filePathName = new File(localRoot + filePath);
        MindFile mindFile = new MindFile();
        mindFile.setParentPath(filePathName.getParent());

        mindFile.setCloudFolderId(googleDriveFragment.getCurrentFolderId());
        mindFile.setFileType(2);
        mindFile.setNewFile(true);
        mindFile.setUserId(AppController.getApplication().getUserId());
        mindFile.setFilePath(filePath);
        mindFile.setLocalPath(AppController.getApplication().getAppContext(), localRoot + filePath);
        mindFile.setShowName(showName);
        mindFile.setSyncState(0);
        mindFile.setRevision("");
        mindFile.setVersion(0);
        mindFile.setStatus(0);
        mindFile.setRemoteId("");
        mindFile.setFileSize("0");
        mindFile.setModifyTime(System.currentTimeMillis(), AppController.getApplication().getLocale());
        // remove cover file
        // remove preview file
        File coverFile = new File(mindFile.getCoverPath());
        coverFile.delete();
        File previewFile = new File(mindFile.getPreviewPath(AppController.getApplication().getAppContext()));
        previewFile.delete();
        return mindFile;
    }

    /**
     * 检查登录，加载模板，初始化界面、Fragment 和观察者
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = getResources().getColor(R.color.white);
        setStatusBar(color, true);
        setContentView(R.layout.activity_main_page);
        // A signed-out user is sent to sign-in, and this method returns before any view, receiver,
        // page or observer is set up.
        if (!AppController.getApplication().isLogin()) {
            this.openActivity(this, SignInActivity.class, null);
            AppController.getApplication().finishActivities();
            return;
        }
        if (templates == null) {
            templates = new ArrayList<>();
        } else {
            templates.clear();
        }
        templates.addAll(loadTemplates(this));
        // Makes the first onResume request fresh user info and cloud space from the server instead
        // of only drawing cached values.
        AppController.needRefreshUser = true;
        initViews();
        AppController.currentTab = 1;
        isSubscribed = (int) PrefsUtils.getDefaultValue(this, "subscription", 0) == 1;
        // Reset here so that showStartupDialogs runs once for this activity instance.
        firstRunDone = false;

        registerNetworkReceiver();
        initFragments();

        if (!FileUtils.hasEnoughSpace()) {
            this.showToast(this.getString(R.string.tip_local_space_not_enougn));
        }

        // Observers attach after initFragments. The intro check is scheduled last, once the create
        // button it targets exists.
        this.observeCloudViewModel();
        this.observeBusEvents();

        scheduleIntroCheck();
    }

    /**
     * 释放资源，注销网络接收器
     */
    @Override
    public void onDestroy() {
        this.releaseResources();

        if (networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 刷新用户信息与云端状态，处理传入的 Intent
     */
    @Override
    public void onResume() {
        super.onResume();

        // Every resume hides the loading overlay and animates the create button back in.
        hideLoading();

        // The first resume after onCreate, or any resume after the flag is raised elsewhere,
        // refreshes from the server. Other resumes only redraw cached user info.
        if (AppController.needRefreshUser) {
            refreshCloudStatus();
            cloudViewModel.refreshCloudSpace(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            AppController.needRefreshUser = false;
        } else {
            refreshUserInfo();
        }

        if ((int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "should_update_lang", 0) == 1) {
            String lang = AppController.getApplication().getLanguage();
            cloudViewModel.updateLanguage(AppController.getApplication().getUserId(), lang);
        }
        if (AppController.pendingUserInfoUpdate) {
            cloudViewModel.loadUserInfo(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            AppController.pendingUserInfoUpdate = false;
        }

        if (AppController.getApplication().needSwitchTab) {
            // switchTab runs here only when AppController.currentTab holds a non-pager code. It then acts on
            // whatever pendingTab holds.
            if (AppController.currentTab != 1 && AppController.currentTab != 10 && AppController.currentTab != 11) {
                switchTab();
            }
            AppController.getApplication().needSwitchTab = false;
        }

        // Pages are removed before recreate, so initFragments in the new instance finds none to
        // reuse and builds fresh ones after applyLanguage.
        if (AppController.getApplication().needRecreate()) {
            AppController.getApplication().setNeedRecreate(false);
            AppController.getApplication().applyLanguage();
            removeFragments();
            recreate();
        }
        isSubscribed = AppController.getApplication().isLogin() && (int) PrefsUtils.getDefaultValue(this, "subscription", 0) == 1;

        // The launching intent is read on every resume. handleIncomingIntent clears the part it
        // used, so the same file is not opened again on the next resume.
        handleIncomingIntent(getIntent());

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 处理抽屉与操作面板的点击事件
     */
    @Override
    public void onClick(View view) {
        // Branches that set a code without returning are applied by the single switchTab call at
        // the end of this method.
        if (view.getId() == signImage.getId()) {
            if (!checkCloudAvailable()) {
                return;
            }
            // The signed flag and icon change before the request is sent. The check-in observer
            // clears the flag again on a failure other than already checked in.
            if (!AppController.getApplication().isSigned()) {
                AppController.getApplication().setSigned(true);
                updateSignIcon();
                // 弹出动画
                PopupTextAnimator popupText = new PopupTextAnimator(this);
                popupText.setText("+1MB");
                popupText.show(view);
                cloudViewModel.checkIn(AppController.getApplication().getUserId(), getString(R.string.check_point_add_space));
            } else {
                Toast.makeText(this, R.string.tip_has_check_in, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == recentLayout.getId()) {
            pendingTab = 0;
            closeDrawer();
            // Returning to recent also clears the local page's selection, so its select mode does
            // not linger while the other page is shown.
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.resetSelection();
            }
        } else if (view.getId() == cloudFileLayout.getId()) {
            pendingTab = 1;
            closeDrawer();
        } else if (view.getId() == shareLayout.getId()) {
            pendingTab = 2;
        } else if (view.getId() == recycleLayout.getId()) {
            pendingTab = 3;
        } else if (view.getId() == settingLayout.getId()) {
            pendingTab = 4;
        } else if (view.getId() == edrawMaxLayout.getId()) {
            pendingTab = 5;
        } else if (view.getId() == desktopLayout.getId()) {
            pendingTab = 6;
        } else if (view.getId() == onlineLayout.getId()) {
            pendingTab = 7;
        } else if (view.getId() == headImage.getId()) {
            pendingTab = 8;
        } else if (view.getId() == buyCard.getId()) {
            pendingTab = 9;
        } else if (view.getId() == dropboxLayout.getId()) {
            // Dropbox and Drive need a subscription. When the user is subscribed they switch at
            // once, close the drawer and start the page's login, then return so the final
            // switchTab is skipped.
            isSubscribed = (int) PrefsUtils.getDefaultValue(this, "subscription", 0) == 1;
            if (!isSubscribed) {
                showMemberUnlockTip();
                return;
            }
            pendingTab = 10;
            switchTab();

            closeDrawer();
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null) {
                dropboxFragment.login();
            }
            return;
        } else if (view.getId() == googleDriveLayout.getId()) {
            isSubscribed = (int) PrefsUtils.getDefaultValue(this, "subscription", 0) == 1;
            if (!isSubscribed) {
                showMemberUnlockTip();
                return;
            }
            pendingTab = 11;
            switchTab();

            closeDrawer();
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null) {
                googleDriveFragment.login();
            }
            return;
        } else if (view.getId() == renameLayout.getId()) {
            renameCurrentItem();
            return;
        } else if (view.getId() == deleteLayout.getId()) {
            deleteSelected();
            return;
        } else if (view.getId() == moveLayout.getId()) {
            moveSelected();
            return;
        } else if (view.getId() == copyLayout.getId()) {
            copySelected();
            return;
        }

        switchTab();
    }

    @Override
    public void hideLoading() {
        // Without the animator the overlay is hidden at once; with it, the fade's end listener
        // hides it.
        if (fadeAnimator != null) {
            fadeAnimator.start();
        } else {
            if (mainFrame != null) {
                mainFrame.setVisibility(View.GONE);
            }
        }
        if (fabCreate != null) {
            fabCreate.animateIn();
        }

    }

    @Override
    public void showLoading() {
        if (mainFrame != null) {
            mainFrame.setVisibility(View.VISIBLE);
        }
        if (fabCreate != null) {
            fabCreate.animateOut();
        }
    }

    @Override
    public void onSelectModeChanged(int mode) {
        if (fabCreate != null) {
            // Mode 1 is select mode: the create button animates out, the drawer locks closed and
            // the operation panel slides up. Any other mode reverses all three.
            if (mode == 1) {
                fabCreate.animateOut();
            } else {
                fabCreate.animateIn();
            }
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(mode == 1 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                    DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (mode == 1) {
            spaceOperationView.setVisibility(View.VISIBLE);
            bottomSheet.expand();
        } else {
            spaceOperationView.setVisibility(View.GONE);
            bottomSheet.hide();
        }
    }

    @Override
    public void setOperationVisible(boolean showRename, boolean showDelete, boolean showMove, boolean showCopy) {
        // Hidden rows use GONE rather than INVISIBLE, so the remaining rows close the gap.
        renameLayout.setVisibility(showRename ? View.VISIBLE : View.GONE);
        deleteLayout.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        moveLayout.setVisibility(showMove ? View.VISIBLE : View.GONE);
        copyLayout.setVisibility(showCopy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then the current page may consume the press,
        // and only then does the exit check run.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        // 由当前页面处理返回
        if (AppController.currentTab == 1) {
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            // A handleBack result of false means the page consumed the press. The local page is
            // asked only while visible, and unlike the others it is not null-checked.
            if (localFragment.isVisible() && !localFragment.handleBack()) {
                // 处理了内部回退，不退出 Activity
                return;
            }
        } else if (AppController.currentTab == 10) {
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null && !dropboxFragment.handleBack()) {
                return;
            }
        } else if (AppController.currentTab == 11) {
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null && !googleDriveFragment.handleBack()) {
                return;
            }
        }


        // 双击退出逻辑
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            showToast(getString(R.string.tip_exit_app));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppController.getApplication().exitApp();
        }
    }

    /**
     * 从 Intent 获取文件URI 并交给本地页面打开
     */
    public final void handleIncomingIntent(Intent intent) {
        Uri uri = intent.getData();

        // The intent data takes precedence; the first clip item is used only when the data is
        // null. The clip data is cleared in the first branch and the data in the else branch,
        // which also runs when both are null.
        if (uri == null && intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                uri = item.getUri();
            }
            intent.setClipData(null);
        } else {
            intent.setData(null);
        }

        if (uri != null) {
            // A URI from the intent always goes to the local page, whatever tab is current.
            final LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.openUri(this, uri);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The menu item is not inspected. Any selection just closes the drawer and reports the
        // event as handled.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * 打开抽屉
     */
    public void openDrawer() {
        if (drawerLayout != null) {

            // A pending user refresh runs just before the drawer opens, so its header shows
            // current values.
            if (AppController.needRefreshUser) {
                refreshCloudStatus();
            }

            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * 在UI线程刷新本地和最近页面
     */
    public void refreshFragments() {
        // Both page refreshes are posted to the UI thread. An empty list, before initFragments,
        // skips them.
        if (fragments.size() > 0) {
            runOnUiThread(() -> {
                LocalFragment localFragment = (LocalFragment) fragments.get(1);
                if (localFragment != null) {
                    localFragment.refreshList();
                }
                RecentOpenFragment recentFragment = (RecentOpenFragment) fragments.get(0);
                if (recentFragment != null) {
                    recentFragment.refresh();
                }
            });
        }
    }

    /**
     * 从 assets 中解析模板 XML
     */
    public final List<Template> loadTemplates(Context context) {
        // Builds one Template per Template start tag and stops at the closing Gallery tag. Parser
        // and I/O errors are logged, and the templates parsed so far are returned, so an
        // unreadable asset yields an empty list.
        List<Template> templates = new ArrayList<>();
        Template temp;
        try (InputStream is = context.getAssets().open(getString(R.string.galleryinfo_path))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, getString(R.string.utf_8));
            // The loop ends only on an END_TAG named Gallery. Start tags named Template are
            // parsed; every other event, including Gallery's own start tag, is skipped by
            // parser.next.
            while (parser.getEventType() != XmlPullParser.END_TAG || !"Gallery".equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "Template".equals(parser.getName())) {
                    temp = new Template();
                    for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
                        if ("NameU".equals(parser.getAttributeName(i))) {
                            temp.nameU = parser.getAttributeValue(i);
                        } else if ("Name".equals(parser.getAttributeName(i))) {
                            temp.name = parser.getAttributeValue(i);
                        } else if ("Layout".equals(parser.getAttributeName(i))) {
                            // Layout, theme and dark-theme values go through Integer.parseInt. A
                            // non-numeric value throws NumberFormatException, which neither catch
                            // clause handles.
                            temp.layout = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("Theme".equals(parser.getAttributeName(i))) {
                            temp.theme = Integer.parseInt(parser.getAttributeValue(i));
                        } else if (getString(R.string.DarkTheme_Str).equals(parser.getAttributeName(i))) {
                            temp.darkTheme = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("Icon".equals(parser.getAttributeName(i))) {
                            temp.icon = parser.getAttributeValue(i);
                            if (temp.icon != null) {
                                // An icon starting with a dot is rebased: .x/a.png becomes the
                                // library images prefix followed by x/a.png. Other icon values are
                                // kept as written.
                                if (temp.icon.indexOf(".") == 0) {
                                    temp.icon = temp.icon.substring(1);
                                    temp.icon = getString(R.string.library_images) + temp.icon;
                                }
                            }
                        } else if ("Description".equals(parser.getAttributeName(i))) {
                            temp.description = parser.getAttributeValue(i);
                        }

                    }
                    templates.add(temp);
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templates;
    }

    public final void sendAutoReport() {
    }

    /**
     * 根据临时Tab 切换页面或跳转到对应界面
     */
    public final void switchTab() {
        // Tab codes work in three groups. Codes 0, 1, 10 and 11 move the pager and become
        // AppController.currentTab. Codes 2 to 9 open another screen or a browser view and leave currentTab
        // as it was. Any other value, including -1, does nothing. pendingTab is reset to -1 at the
        // end, except when cases 2 or 3 return early because checkCloudAvailable fails.
        switch (pendingTab) {
            case 0: // Recent
                // The recent page reloads only when something has marked it changed, and the flag
                // is cleared first so it reloads once.
                if (AppController.recentChanged) {
                    AppController.recentChanged = false;
                    RecentOpenFragment recentFragment = (RecentOpenFragment) fragments.get(0);
                    if (recentFragment != null) {
                        recentFragment.refresh();
                    }
                }
                // Only the four pager rows swap between the selected and the selector background;
                // the other drawer rows are not touched.
                recentLayout.setSelected(true);
                recentLayout.setBackgroundResource(R.drawable.item_selected);
                cloudFileLayout.setBackgroundResource(R.drawable.item_selector);
                dropboxLayout.setBackgroundResource(R.drawable.item_selector);
                googleDriveLayout.setBackgroundResource(R.drawable.item_selector);
                // pagerAdapter is null until initFragments, so a switch before then only updates
                // the drawer rows and currentTab.
                if (pagerAdapter != null) {
                    viewPager.setCurrentItem(0, false);
                }
                AppController.currentTab = pendingTab;
                break;
            case 1: // Cloud
                if (AppController.localChanged) {
                    AppController.localChanged = false;
                    LocalFragment localFragment = (LocalFragment) fragments.get(1);
                    if (localFragment != null) {
                        localFragment.reload();
                    }
                }
                cloudFileLayout.setSelected(true);
                cloudFileLayout.setBackgroundResource(R.drawable.item_selected);
                recentLayout.setBackgroundResource(R.drawable.item_selector);
                dropboxLayout.setBackgroundResource(R.drawable.item_selector);
                googleDriveLayout.setBackgroundResource(R.drawable.item_selector);
                if (pagerAdapter != null) {
                    viewPager.setCurrentItem(1, false);
                }
                AppController.currentTab = pendingTab;
                break;
            case 10:
                dropboxLayout.setSelected(true);
                cloudFileLayout.setBackgroundResource(R.drawable.item_selector);
                recentLayout.setBackgroundResource(R.drawable.item_selector);
                dropboxLayout.setBackgroundResource(R.drawable.item_selected);
                googleDriveLayout.setBackgroundResource(R.drawable.item_selector);
                if (pagerAdapter != null) {
                    viewPager.setCurrentItem(2, false);
                }
                AppController.currentTab = pendingTab;
                break;
            case 11:
                googleDriveLayout.setSelected(true);
                cloudFileLayout.setBackgroundResource(R.drawable.item_selector);
                recentLayout.setBackgroundResource(R.drawable.item_selector);
                dropboxLayout.setBackgroundResource(R.drawable.item_selector);
                googleDriveLayout.setBackgroundResource(R.drawable.item_selected);
                if (pagerAdapter != null) {
                    viewPager.setCurrentItem(3, false);
                }
                AppController.currentTab = pendingTab;
                break;
            // Codes 2 to 9 open other screens, and currentTab keeps the page the user comes back
            // to.
            case 9: // 订阅
                openActivity(this, UnlockActivity.class, null);
                break;
            case 8: // 用户信息
                openActivity(this, UserInfoActivity.class, null);
                break;
            case 2: // 分享
                // Without cloud access this returns before the reset and leaves the code pending.
                // The drawer's idle callback then calls switchTab again, which runs the check
                // again.
                if (!checkCloudAvailable()) {
                    return;
                }
                Intent intent6 = new Intent(this, ShareCloudActivity.class);
                startActivity(intent6);
                break;
            case 3: // 回收站
                if (!checkCloudAvailable()) {
                    return;
                }
                Intent intent5 = new Intent(this, RecycleBinActivity.class);
                startActivity(intent5);
                break;
            case 4: // 设置
                Intent intent2 = new Intent(this, SettingActivity.class);
                startActivity(intent2);
                break;
            case 5: // EdrawMax
                Intent intent7 = new Intent();
                // Action and address both come from string resources, and the intent opens
                // whatever app handles them.
                intent7.setAction(getString(R.string.action_view));
                intent7.setData(Uri.parse(getString(R.string.edrawmax_url)));
                startActivity(intent7);
                break;
            case 6: // Desktop
                Intent inten8 = new Intent();
                inten8.setAction(getString(R.string.action_view));
                inten8.setData(Uri.parse(getString(R.string.mindmaster_desktop_url)));
                startActivity(inten8);
                break;
            case 7: // Online
                Intent intent9 = new Intent();
                intent9.setAction(getString(R.string.action_view));
                intent9.setData(Uri.parse(getString(R.string.mindmaster_online_url)));
                startActivity(intent9);
                break;
        }

        pendingTab = -1;
    }

    /**
     * 关闭抽屉
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * 监听网络状态变化
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With a connection, a signed-out user is sent to sign-in. Otherwise space and orders
            // reload, and an offline-to-online change makes the local page sync. The flag is then
            // set true, pending tasks retried and pages refreshed.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isNetworkAvailable(MainPageActivity.this)) {
                    if (!AppController.getApplication().isLogin()) {
                        redirectToSignIn();
                    } else {
                        refreshNetworkData();

                        // networkAvailable still holds the previous state here, so this test must
                        // stay ahead of the assignment to true below.
                        if (!AppController.getApplication().networkAvailable) {//网络无效->有效
                            // 本地文件未同步过而自动同步
                            if (AppController.getApplication().isLogin() && fragments != null && fragments.size() >= tabCount) {
                                LocalFragment localFragment = (LocalFragment) fragments.get(1);
                                if (localFragment != null) {
                                    localFragment.resetSelection();
                                    localFragment.syncFiles(true);
                                }
                            }
                        }
                    }
                    AppController.getApplication().networkAvailable = true;
                    cloudViewModel.retryPendingTasks();
                    refreshFragments();
                } else {
                    // Losing the connection only records the state and warns; the next connected
                    // broadcast sees false and triggers the sync above.
                    AppController.getApplication().networkAvailable = false;
                    MainPageActivity.this.showToast(getString(R.string.tip_check_network));
                }
            }
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // getCount and getItem read the list directly, so the pager shows exactly the pages in fragments,
            // in list order.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared instance. FragmentPagerAdapter calls this only when the manager
            // has no fragment for the position yet.
            return fragments.get(position);
        }
    }

    public final void updateStorageDisplay() {
        long maxStorage = (long) PrefsUtils.getDefaultValue(this, "max_storage", 0L);
        long usedStorage = (long) PrefsUtils.getDefaultValue(this, "used_storage", 0L);
        // A zero max clears the text and shows an empty bar of 0 out of 10. Used space above the
        // max is capped, so the bar never passes full.
        if (maxStorage == 0) {
            spaceText.setText("");
            spaceProgress.setMax(10);
            spaceProgress.setProgress(0);
        } else {
            if (usedStorage > maxStorage) {
                usedStorage = maxStorage;
            }
            String formatStorage = getString(R.string.cloud_date_size);
            spaceText.setText(TextUtil.formatEnglish(formatStorage, TextUtil.formatFileSize(usedStorage), TextUtil.formatFileSize(maxStorage)));
            // ProgressBar takes ints, so a larger max is scaled down to Integer.MAX_VALUE. Max
            // 4,294,967,296 with used 1,073,741,824 gives a ratio of 0.25, so progress becomes
            // about 536,870,912 of 2,147,483,647.
            if (maxStorage > Integer.MAX_VALUE) {
                usedStorage = (long) (((1.0f * usedStorage) / maxStorage) * Integer.MAX_VALUE);
                maxStorage = Integer.MAX_VALUE;
            }
            spaceProgress.setMax((int) maxStorage);
            spaceProgress.setProgress((int) usedStorage);
        }
    }
    public final void updateUsedStorageDisplay(Long usedTotal) {
        long usedStorage = (long) PrefsUtils.getDefaultValue(this, "used_storage", 0L);
        long maxStorage = (long) PrefsUtils.getDefaultValue(this, "max_storage", 0L);
        // Draws the same way as updateStorageDisplay, using the used and max preferences.
        if (maxStorage == 0) {
            spaceText.setText("");
            spaceProgress.setMax(10);
            spaceProgress.setProgress(0);
        } else {
            if (usedStorage > maxStorage) {
                usedStorage = maxStorage;
            }

            String formatStorage = getString(R.string.cloud_date_size);

            spaceText.setText(TextUtil.formatEnglish(formatStorage, TextUtil.formatFileSize(usedStorage), TextUtil.formatFileSize(maxStorage)));
            if (maxStorage > Integer.MAX_VALUE) {
                usedStorage = (long) (((1.0f * usedStorage) / maxStorage) * Integer.MAX_VALUE);
                maxStorage = Integer.MAX_VALUE;
            }
            spaceProgress.setMax((int) maxStorage);
            spaceProgress.setProgress((int) usedStorage);
        }
    }
    public final void refreshCloudStatus() {
        // Cached values are drawn first. A server load then follows, and its observer redraws the
        // subscription line.
        refreshUserInfo();
        cloudViewModel.loadUserInfo(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
    }
    public final void refreshCloudIfNeeded() {
        // Runs checkToken at most once per raised flag, and only for a signed-in user.
        if (AppController.pendingTokenCheck && AppController.getApplication().isLogin()) {
            cloudViewModel.checkToken(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            AppController.pendingTokenCheck = false;
        }
    }
    public final void setupFadeAnimator() {
        fadeAnimator = ObjectAnimator.ofFloat(mainFrame, View.ALPHA, 0.0F);
        fadeAnimator.setDuration(150);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mainFrame.setVisibility(View.GONE);
                mainFrame.setAlpha(1F);

            }
        });
    }
    public void checkPermissionsAndInit() {
        boolean shouldCheckWritePermission = true;
        // From API 29 (Q) on, the storage permission check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shouldCheckWritePermission = false;
        }
        // Without the permission, a rationale is shown and a request goes out with code 102, and
        // initialisation waits. With it, storage, user setup and start-up dialogs run and the
        // local and recent pages are marked ready.
        if (shouldCheckWritePermission &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsWithRationale(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.permission_write_external_rationale), 102);
        } else {
            // 初始化本地文件
            FileUtils.init(this);
            // 初始化存储
            StorageConfig.setEnabled(true);
            StorageConfig.init(AppController.getApplication().getAppContext());

            // 用户初始化操作
            AppController.getApplication().init(this);

            // 显示启动对话框
            showStartupDialogs();
            shouldCreateFile = true;
            (((LocalFragment) fragments.get(1))).setReady(true);
            (((RecentOpenFragment) fragments.get(0))).setReady(true);

            // After an upgrade to the version name given here, a one-time Dropbox notice appears
            // and its preference is set so later starts skip it. The early return only ends this
            // method, as nothing follows it.
            if (AppController.versionUpgraded && ScreenUtils.getVersionName(this).equals("2.0.2")) {
                int isUpdateDropbox = (int) PrefsUtils.getDefaultValue(this, "tip_update_dropbox", 0);
                if (isUpdateDropbox == 1) return;
                // 显示更新Dropbox提示
                PrefsUtils.putDefaultValue(this, "tip_update_dropbox", 1);
                TipMessageDialog fragment = new TipMessageDialog();
                fragment.setMessage(getString(R.string.tip_update_dropbox));
                fragment.setSingleButton();
                fragment.show(getSupportFragmentManager(), "tipMessageFragment");
            }

        }
    }
    public final boolean showIntroIfNeeded() {
        int introState = (int) PrefsUtils.getDefaultValue(this, "is_show_intro_create", 0);
        // Returns false when the intro was already shown or is skipped; the caller then runs the
        // pending token check itself.
        if (introState == 1 || AppController.getApplication().skipIntro()) {

            return false;
        }

        IntroConfig.offset = 0.0F;
        // Orientation is locked while the overlay around the create button is up. A click on it
        // stores the shown flag, unlocks orientation, reruns the permission flow, opens the create
        // menu if ready and runs the token check.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        MaterialIntroImageView.Builder builder = new MaterialIntroImageView.Builder(this);
        builder.setImage(R.drawable.icon_intro_create);
        builder.enableFadeAnimation(true);
        builder.setFocusGravity(FocusGravity.CENTER);
        builder.padding(6);
        builder.setFocusType(FocusType.ALL);
        builder.setDelayMillis(400);
        builder.setAnimationDuration(800);
        builder.dismissOnTouch(true);
        builder.enableIcon(true);
        builder.setShapeType(ShapeType.CIRCLE);
        builder.setTarget(fabCreate);
        builder.setListener(new IntroListener() {
            @Override
            public void onIntroClicked(String material) {
                PrefsUtils.putDefaultValue(MainPageActivity.this, "is_show_intro_create", 1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                // 权限流程
                MainPageActivity.this.checkPermissionsAndInit();
                if (MainPageActivity.this.shouldCreateFile) {
                    fabCreate.openMenu();
                }

                refreshCloudIfNeeded();
            }
        });
        builder.setUsageId("create_mindmap");
        builder.build().show(this);
        return true;
    }
    public final void showStartupDialogs() {
        // On first install, auto-report 0 opens the report-error screen. Otherwise a version
        // dialog appears only when the version_tip preference, default 1, was set to 0 and a new
        // version is flagged, and showing it sets the preference back to 1.
        if (firstRunDone) {
            return;
        }

        int isAppNew = (int) PrefsUtils.getDefaultValue(this, "first_install", 0);
        int autoReport = (int) PrefsUtils.getDefaultValue(this, "auto_report", 0);

        if (isAppNew == 1) {
            if (autoReport == 0) {
                this.startActivity(new Intent(this, ReportErrorActivity.class));
            } else if (autoReport == 1) {
                sendAutoReport();
            }
        } else {
            int showVersionTip = (int) PrefsUtils.getDefaultValue(this, "version_tip", 1);
            if (showVersionTip == 0 && AppController.hasNewVersion) {
                VersionTipDialog fragment = new VersionTipDialog();
                fragment.show(this.getSupportFragmentManager(), "versionTipFragment");
                PrefsUtils.putDefaultValue(this, "version_tip", 1);
            }
            if (autoReport == 1) {
                sendAutoReport();
            }
        }
        firstRunDone = true;
    }

    /*
     * help to unlock
     * */
    public final void showMemberUnlockTip() {
        Analytics.logEvent(this, Analytics.unlockTip);
        // Snackbar duration -1 is LENGTH_SHORT. Its action logs the click and opens the unlock
        // screen.
        Snackbar snackbar = Snackbar.make(drawerScrollView, R.string.tip_unopen_member, -1);
        snackbar.setActionTextColor(getResources().getColor(R.color.fill_color_default));
        snackbar.setAction(R.string.tip_to_unload_number, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logClick(MainPageActivity.this, Analytics.unlockTip, Analytics.unlockClick);
                MainPageActivity.this.openActivity(MainPageActivity.this, UnlockActivity.class, null);
            }
        });
        snackbar.show();
    }

    public final void updateSignIcon() {
        if (AppController.getApplication().isSigned()) {
            signImage.setImageResource(R.drawable.icon_sign_success);
        } else {
            signImage.setImageResource(R.drawable.icon_sign_no);
        }
    }

    public final void updateSubscriptionText() {
        // The line shows expiry text and then the end time, or a fixed label when use_fuser is
        // set. It is hidden unless the subscription preference is non-zero and an end time is
        // stored, even when the fixed label applies.
        int subStatus = (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "subscription", 0);
        String subEndTime = (String) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "subscription_end_time", "");
        boolean useFuser = (boolean) PrefsUtils.getDefaultValue(this, "use_fuser", Boolean.FALSE);

        if (useFuser) {
            subscriptionText.setText(getString(R.string.tip_end_exp) + getString(R.string.tip_fuser));
        } else {
            subscriptionText.setText(getString(R.string.tip_end_exp) + subEndTime);
        }
        subscriptionText.setVisibility(subStatus == 0 || TextUtils.isEmpty(subEndTime) ? View.GONE : View.VISIBLE);
    }

    /**
     * 重命名当前页面选中的项
     */
    public void renameCurrentItem() {
        // Acts on the page behind AppController.currentTab: 1 local, 10 Dropbox, 11 Drive. Any other tab
        // code does nothing.
        if (AppController.currentTab == 1) {
            // The page is picked from AppController.currentTab: 1 local, 10 Dropbox, 11 Drive; any
            // other code does nothing. Each page performs the rename on its own selection.
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.renameSelected();
            }
        } else if (AppController.currentTab == 10) {
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null) {
                dropboxFragment.renameSelected();
            }
        } else if (AppController.currentTab == 11) {
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null) {
                googleDriveFragment.renameSelected();
            }
        }
    }

    /**
     * 删除当前页面选中的项
     */
    public void deleteSelected() {
        // Same dispatch by AppController.currentTab as renameCurrentItem.
        if (AppController.currentTab == 1) {
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.deleteSelected();
            }
        } else if (AppController.currentTab == 10) {
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null) {
                dropboxFragment.deleteSelected();
            }
        } else if (AppController.currentTab == 11) {
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null) {
                googleDriveFragment.deleteSelected();
            }
        }
    }

    public final void removeFragments() {
        // Removes only the pages the manager still holds. commitNow applies this at once, so it
        // finishes before recreate. Any exception is logged and ignored, and with no adapter
        // nothing happens.
        try {
            if (pagerAdapter == null) {
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            List<Fragment> list = manager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (list.contains(fragments.get(i))) {
                    transaction.remove(fragments.get(i));
                }
            }
            transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveSelected() {
        // Same dispatch by AppController.currentTab as renameCurrentItem.
        if (AppController.currentTab == 1) {
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.moveSelected();
            }
        } else if (AppController.currentTab == 10) {
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null) {
                dropboxFragment.moveSelected();
            }
        } else if (AppController.currentTab == 11) {
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null) {
                googleDriveFragment.moveSelected();
            }
        }
    }

    public void copySelected() {
        // Same dispatch by AppController.currentTab as renameCurrentItem.
        if (AppController.currentTab == 1) {
            LocalFragment localFragment = (LocalFragment) fragments.get(1);
            if (localFragment != null) {
                localFragment.copySelected();
            }
        } else if (AppController.currentTab == 10) {
            DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
            if (dropboxFragment != null) {
                dropboxFragment.copySelected();
            }
        } else if (AppController.currentTab == 11) {
            GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
            if (googleDriveFragment != null) {
                googleDriveFragment.copySelected();
            }
        }
    }

    public final void refreshNetworkData() {
        // Reloads the cloud space figures and the order list for the signed-in user with the
        // current token.
        cloudViewModel.refreshCloudSpace(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        cloudViewModel.loadOrders(AppController.getApplication().getUserId(), AppController.getApplication().getToken(), 0, 50);
    }

    /**
     * 刷新用户昵称、ID、头像、存储与订阅显示
     */
    public final void refreshUserInfo() {
        // Draws cached values only: the nickname (falling back to the default name string), user
        // id, storage, avatar, subscription line and sign icon. No request is sent.
        String nickName = (String) PrefsUtils.getDefaultValue(this, "nick_name", getString(R.string.name));

        // With user id 42 the text reads (ID:42).
        this.userIdText.setText("(ID:" + AppController.getApplication().getUserId() + ")");

        this.updateStorageDisplay();

        AppController.getApplication().loadAvatar(headImage);

        this.updateSubscriptionText();
        if (nameText != null) {
            nameText.setText(nickName);
        }

        this.updateSignIcon();
    }

    /**
     * 将文件交给Google Drive页面
     */
    public void forwardFileToGoogleDrive(MindFile mindFile) {
        // Hands the file to the Drive page's upload with argument 1. It does nothing before
        // initFragments has filled the list.
        if (fragments == null || fragments.size() < tabCount) {
            return;
        }
        final GoogleDriveFragment googleDriveFragment = (GoogleDriveFragment) fragments.get(3);
        if (googleDriveFragment == null) {
            return;
        }
        googleDriveFragment.uploadFile(mindFile, 1);

    }

    public void forwardFileToDropbox(MindFile mindFile) {
        // Same guard as the Drive variant: nothing happens until all four pages exist, then the
        // Dropbox page uploads with argument 1.
        if (fragments == null || fragments.size() < tabCount) {
            return;
        }
        final DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
        if (dropboxFragment == null) {
            return;
        }
        dropboxFragment.uploadFile(mindFile, 1);

    }

    /**
     * 将文件交给本地页面
     */
    public void forwardFileToLocal(MindFile mindFile) {
        // Adds the file to the local page's list once all four pages exist; before that the call
        // has no effect.
        if (fragments == null || fragments.size() < tabCount) {
            return;
        }
        LocalFragment localFragment = (LocalFragment) fragments.get(1);
        if (localFragment == null) {
            return;
        }
        localFragment.addFile(mindFile);
    }

    /**
     * 下载完成后安装APK
     */
    public final void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        // A missing file ends the call with no message and no install prompt.
        if (!file.exists()) {
            return;
        }
        Uri uri = FileUtils.getUriForFile(this, file);
        // The read grant lets the package installer, a separate app, open the URI returned by
        // FileUtils.getUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type for APK packages makes the system route the intent to the package
        // installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 延时检查是否展示引导
     */
    public final void scheduleIntroCheck() {
        // The timer finishes after 100 ms, and its onTick does nothing. Either the intro shows,
        // and its click later runs the token check, or the check runs now.
        final CountDownTimer downTimer = new CountDownTimer(100, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                MainPageActivity.this.runOnUiThread(() -> {
                    if (!showIntroIfNeeded()) {
                        refreshCloudIfNeeded();
                    }
                });
            }
        };
        downTimer.start();
    }

    public final void redirectToSignIn() {
        // Opens sign-in and then finishes the app's other activities, which leaves the user on the
        // sign-in screen.
        openActivity(this, SignInActivity.class, null);
        AppController.getApplication().finishActivities();
    }

    public final String getDefaultUnnamedName() {
        return getString(R.string.tip_unname);
    }

    public final String generateUnnamedFileName() {
        // 默认名：Unnamed
        String baseName = getString(R.string.tip_unname);
        // 查询Dropbox中已存在的文件名
        List<String> existingNames = new ArrayList<>();
        // Names compare exactly, with case. With base N and listed items N plus extension and N(1)
        // plus extension, the loop tries N, N(1) and then N(2), ending with tryCount 3, so N(2) is
        // returned.
        DropboxFragment dropboxFragment = (DropboxFragment) fragments.get(2);
        if (dropboxFragment != null) {
            List<Metadata> itemList = dropboxFragment.getItems();
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    existingNames.add(itemList.get(i).getName());
                }
            }
        }

        int tryCount = 1;
        String fileName = baseName;

        while (existingNames.contains(fileName + getString(R.string.emmx))) {
            fileName = baseName + "(" + tryCount + ")";
            tryCount++;
        }

        // tryCount minus one is the suffix of the last candidate tried, so this rebuilds the name
        // the loop stopped on.
        if (tryCount == 1) {
            return baseName;
        } else {
            return baseName + "(" + (tryCount - 1) + ")";
        }
    }

    public final String generateUniqueFileName(String fileName) {
        String defaultFileName = "";
        final String unnamedFile = getString(R.string.tip_unname);
        // fileName is a folder path here. A candidate is free when neither a table entry for that
        // folder nor a file on disk has its name plus the extension.
        List<MindFile> mindFiles = AppController.getApplication().getFileDao().queryFiles(fileName, AppController.getApplication().getUserId());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mindFiles.size(); i++) {
            names.add(mindFiles.get(i).getFileName());
        }

        List<String> backNames = new ArrayList<>();
        File baseDir = new File(fileName);
        // A missing folder gives a null listing, and then only the file table is checked.
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                backNames.add(files[i].getName());
            }
        }

        // 生成不重复的文件名
        int tryCount = 1;
        String tempFileName = unnamedFile;
        // Example: if Unnamed and Unnamed(1) with the extension exist, the tries are Unnamed,
        // Unnamed(1) and then Unnamed(2). tryCount ends at 3, so the result is Unnamed(2).
        while (backNames.contains(tempFileName + getString(R.string.emmx)) || names.contains(tempFileName + getString(R.string.emmx))) {
            tempFileName = unnamedFile + "(" + tryCount + ")";
            tryCount++;
        }

        if (tryCount == 1) {
            defaultFileName = unnamedFile;
        } else {
            defaultFileName = unnamedFile + "(" + (tryCount - 1) + ")";
        }
        return defaultFileName;
    }
}
