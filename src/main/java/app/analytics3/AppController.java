package app.analytics3;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.password.ui.UserSession;
import app.download.Language;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.mindmap.layout.FillStyle;
import app.mindmap.model.FileEntry;
import app.render.cache.CachedBitmapCanvas;
import app.sector.geom.PathPoint;
import app.share.ShareCredentials;
import app.util.ImageLoader;
import app.util.PrefsUtils;
import app.util.TimeUtils;

/**
 * The Application (declared in the manifest). It keeps the list of open activities (EDBaseActivity
 * adds and removes itself), hands out the app's resources in the language the user picked ("lang"
 * preference), the privacy flag, and the handles of the third-party SDKs.
 */
public class AppController extends Application implements ViewModelStoreOwner {

    public static AppController instance;

    /** Set once the services that wait for the privacy consent have been started. */
    public static boolean ready;

    // Flags shared between screens: set by one page, read and cleared by another.
    public static int currentTab;
    public static boolean pendingTokenCheck;
    public static boolean needRefreshUser;
    public static boolean refreshPending;
    public static boolean recentChanged;
    public static boolean pendingUserInfoUpdate;
    public static boolean needsSubscriptionSync;
    public static boolean loginPending;
    public static boolean localChanged;
    public static boolean awaitingEvent;
    public static boolean userChanged;
    public static boolean shareChanged;
    public static boolean otherDeviceLogin;
    public static boolean versionUpgraded;
    public static boolean hasNewVersion;
    public static boolean finished;
    public static boolean closing;
    public static boolean introEnabled = true;
    public static boolean vipTipEnabled = true;
    public static boolean memberRefreshEnabled = true;
    public static String googleClientId = ShareCredentials.getGoogleClientId();
    public static String webClientId = ShareCredentials.getGoogleClientId();

    public static IWXAPI wxApi;
    public static IWBAPI weiboApi;

    public final List<Activity> activityList = new ArrayList<>();
    /** Community files downloaded in this run, matched by name (the publish's tags). */
    public final List<FileEntry> listeners = new ArrayList<>();
    public final ViewModelStore viewModelStore = new ViewModelStore();
    public boolean networkConnected = true;
    public boolean networkAvailable = true;
    public boolean autoReport;
    public boolean backgrounded;
    /** Apk of the last update download, opened by openApkInstaller. */
    public String pendingApkPath;
    public Resources localizedResources;
    public Locale localizedLocale;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // What the manifest's FacebookInitProvider does before onCreate on a device (Robolectric
        // does not start it); a second call is a no-op.
        com.facebook.FacebookSdk.sdkInitialize(this);
        // The build's flags (tablet, fold device, Global build by the package name) that the steps
        // below and every screen read.
        app.util.DeviceState.init(this);
        // The screen's density, which the map's drawing, the text sizes and the editor's popups
        // read from ScreenScale.getDensity().
        app.sector.geom.ScreenScale.init(this);
        // The drawing code takes its paths, points, paints and canvases from these pools, whose
        // obtain() needs initPool() to have run.
        PathData.initPool();
        RecordedPath.initPool();
        PathPoint.initPool();
        FillStyle.PooledPaint.initPool();
        CachedBitmapCanvas.initPool();
        // The file lists and the new-map path read the local DAOs from here.
        app.file2.DatabaseManager.init(this);
        // Every page built for the editor, a preview or a publish reads the document settings.
        app.core.model.config.ConfigLoader.load();
        // The AI and poster tabs ask for Flutter engines, which come from this group.
        app.flutter.bridge.FlutterHelper.initFlutter();
        // Deep links (myapp://mindmaster.app/...) resolve through the routes registered here.
        app.router.Router.registerRoutes();
        // The API hosts of the build, or the one that the api.host setting names.
        app.net.url.NetConfig.initNetwork(this, false);
        autoReport = (Integer) PrefsUtils.getDefaultValue(this, "auto_report", 0) == 1;
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
        // The home page reads the clipboard for a Mubu link again each time the app comes back
        // from the background.
        app.evtedor.importer.MubuImportHelper.registerBackRunningReset();
        // First install or upgrade: the flags the what's-new prompts and the statistics read.
        UserSession.getInstance().checkVersionUpgrade(this);
        if (isPrivacyAgreed()) {
            initAppServices();
        }
    }

    public static AppController getApplication() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Drops the app-wide view models (their onCleared runs), as CrashHandler does before the
     * process ends.
     */
    public static void clearStateCache() {
        if (instance != null) {
            instance.viewModelStore.clear();
        }
    }

    // ---- resources in the user's language ----

    /**
     * The app's resources with the locale of getLocale(), rebuilt when the language changes.
     */
    public Resources getLocalizedResources() {
        Locale locale = getLocale();
        if (localizedResources == null || !locale.equals(localizedLocale)) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(locale);
            localizedResources = createConfigurationContext(configuration).getResources();
            localizedLocale = locale;
        }
        return localizedResources;
    }

    public static String getLocalizedString(int resId, Object... formatArgs) {
        return instance.getLocalizedResources().getString(resId, formatArgs);
    }

    public static int getColorCompat(int colorRes) {
        return ContextCompat.getColor(instance, colorRes);
    }

    public static float getDimensionPx(int dimenRes) {
        return instance.getResources().getDimension(dimenRes);
    }

    /**
     * The language code of Language: the "lang" preference, else the system language when the app
     * supports it, else EN.
     */
    public String getLanguageCode() {
        String lang = (String) PrefsUtils.getDefaultValue(this, "lang", "");
        if (Language.isSupported(lang)) {
            return lang;
        }
        String system = Locale.getDefault().getLanguage();
        String code = "zh".equals(system) ? "CN" : "ja".equals(system) ? "JP" : "ko".equals(system) ? "KO"
                : "in".equals(system) ? "ID" : system.toUpperCase(Locale.ROOT);
        return Language.isSupported(code) ? code : Language.EN.getCode();
    }

    public String getLanguage() {
        return getLanguageCode();
    }

    public Locale getLocale() {
        return Language.fromCode(getLanguageCode()).getLocale();
    }

    public String getCountryCode() {
        return (String) PrefsUtils.getDefaultValue(this, "country", "");
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // ---- activities ----

    public List<Activity> getActivityList() {
        return activityList;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public EDBaseActivity getMainActivity() {
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                return (EDBaseActivity) activity;
            }
        }
        return null;
    }

    public boolean isMainActivityOpen() {
        return getMainActivity() != null;
    }

    public boolean hasMainActivity() {
        return getMainActivity() != null;
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    public void finishActivities() {
        finishAllActivities();
    }

    public void exitApp() {
        finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Finishes every open activity except the main screen, so the main screen is on top again.
     */
    public void restartToTop() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Starts the launcher activity in a new task and ends this process.
     */
    public void restartToTop(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        exitApp();
    }

    /** No activity of the app is started (see AppLifecycleCallbacks). */
    public boolean isPaused() {
        return AppLifecycleCallbacks.activityStartCount <= 0;
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        UserSession.getInstance().onBackgroundChanged(backgrounded);
    }

    /**
     * The view model of the activity and its fragments. It is the app-wide one: UserSession writes
     * the login state there, and the fragments observe it through this getter.
     */
    public DialogViewModel getViewModel(FragmentActivity activity) {
        return getAppViewModel();
    }

    /** The view model of the whole app: login state, VIP state and the login requests. */
    public DialogViewModel getAppViewModel() {
        return new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this)).get(DialogViewModel.class);
    }

    // ---- privacy and start-up ----

    public boolean isPrivacyAgreed() {
        return (Integer) PrefsUtils.getDefaultValue(this, "has_show_privacy", 0) == 1;
    }

    public boolean hasShownPrivacy() {
        return isPrivacyAgreed();
    }

    public void setAutoReport(boolean autoReport) {
        this.autoReport = autoReport;
    }

    /**
     * Starts what may run only after the privacy consent: the crash handler and the usage
     * statistics session (which the survey waits for). Runs once.
     */
    public static void initAppServices() {
        if (ready) {
            return;
        }
        CrashHandler.getInstance().init(instance);
        app.login.session.UsageTracker.getInstance().initPointDataApi(instance);
        app.login.session.UsageTracker.getInstance().initSdk(instance);
        ready = true;
    }

    /** Called when storage may be used or the user signed in: starts the services if still due. */
    public static void markDelayedInit() {
        if (instance.isPrivacyAgreed()) {
            initAppServices();
        }
    }

    /** Called after the login state changed: the SDK handles are made again on next use. */
    public static void initRemoteServices() {
        wxApi = null;
        weiboApi = null;
    }

    // ---- user ----

    public String getUsername() {
        return (String) PrefsUtils.getDefaultValue(this, "username", "");
    }

    public String getUserName() {
        return getUsername();
    }

    public int getUserId() {
        return UserSession.getInstance().getUserId();
    }

    public String getToken() {
        return UserSession.getInstance().getToken();
    }

    public String getUserToken() {
        return getToken();
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    public int getLoginState() {
        return UserSession.loginState;
    }

    public String getAvatarUrl() {
        return UserSession.getInstance().getAvatarUrl();
    }

    /** The avatar image of the signed-in user, kept in the user's folder. */
    public String getAvatarPath() {
        File file = new File(getFilesDir(), getUsername() + File.separator + "avatar.png");
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    /**
     * Shows the cached avatar, else the avatar URL. False when the user has neither.
     */
    public boolean loadAvatar(ImageView imageView) {
        String path = getAvatarPath();
        if (!new File(path).exists()) {
            path = getAvatarUrl();
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ImageLoader.loadNoCache(this, path, imageView);
        return true;
    }

    /**
     * Shows the avatar, or, without one, the first letter of the user's phone number, else of the
     * nick name (as the profile shows it), in textView.
     */
    public void loadHeadImage(ImageView imageView, TextView textView) {
        if (loadAvatar(imageView)) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            String name = UserSession.getInstance().getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = UserSession.getInstance().getNickName();
            }
            textView.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the avatar (the "avatar_url" preference: a local file or a URL) to getAvatarPath(),
     * on a worker thread.
     */
    public void cacheAvatar() {
        final String source = getAvatarUrl();
        final String target = getAvatarPath();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (java.io.InputStream in = new File(source).exists() ? new java.io.FileInputStream(source)
                        : new java.net.URL(source).openStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (java.io.IOException e) {
                    new File(target).delete();
                }
            }
        }).start();
    }

    public void logout() {
        UserSession.getInstance().logout();
    }

    /** Signs the user out and forgets the token and the saved password. */
    public void clearLoginData() {
        UserSession.getInstance().logout();
        UserSession.getInstance().clearCredentials(this);
    }

    // ---- device ----

    /** The device's id for the app's servers (ANDROID_ID); Context.getDeviceId() is another thing. */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /** The root of the user's cloud space: cloud paths read "<username>/Personal/...". */
    public String getCloudRoot() {
        return getUsername();
    }

    public String getDataPath() {
        return getFilesDir().getPath();
    }

    public List<FileEntry> getListeners() {
        return listeners;
    }

    public void addListener(FileEntry entry) {
        listeners.add(entry);
    }

    public void addFileEntry(FileEntry entry) {
        listeners.add(entry);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /** An app that picks images (the album) is installed. */
    public static boolean canPickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return intent.resolveActivity(instance.getPackageManager()) != null;
    }

    /** False on TCL devices, whose own photo picker the avatar crop cannot use. */
    public static boolean isNotTclInline() {
        return TimeUtils.canUsePhoto(instance);
    }

    /** Comments of the community are shown in this build. */
    public static boolean isCommentHidden() {
        return false;
    }

    // ---- update ----

    /**
     * Downloads the apk at url to path with the system download manager, then opens the installer.
     */
    public static void installUpdate(Context context, String url, String path) {
        instance.pendingApkPath = path;
        new File(path).delete();
        DownloadManager manager = (DownloadManager) instance.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(new File(path)))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
        instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    instance.unregisterReceiver(this);
                    openApkInstaller(c, null);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /** Opens the installer with the apk of the last update download. */
    public static void openApkInstaller(Context context, String permission) {
        if (TextUtils.isEmpty(instance.pendingApkPath) || !new File(instance.pendingApkPath).exists()) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(instance.pendingApkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // ---- third-party SDKs ----

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(instance, ShareCredentials.getWechatAppId(), true);
            wxApi.registerApp(ShareCredentials.getWechatAppId());
        }
        return wxApi;
    }

    public static IWBAPI getWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WBAPIFactory.createWBAPI(instance);
            weiboApi.registerApp(instance, new AuthInfo(instance, ShareCredentials.getWeiboAppKey(),
                    ShareCredentials.getWeiboRedirectUrl(), ShareCredentials.getWeiboScope()));
        }
        return weiboApi;
    }

    public static com.tencent.tauth.Tencent tencent;

    /**
     * The app-wide QQ SDK handle for the QQ app id of ShareCredentials, made on first use.
     */
    public static com.tencent.tauth.Tencent getTracker() {
        if (tencent == null) {
            tencent = com.tencent.tauth.Tencent.createInstance(ShareCredentials.getQqAppId(), instance);
        }
        return tencent;
    }
}
