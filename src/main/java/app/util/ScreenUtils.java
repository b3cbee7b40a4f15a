/*
 * Reads screen measurements, system bar sizes, window insets, theme values and device or package
 * facts from the Android framework. It also applies window styling such as immersive layout and
 * cutout use. Most methods are stateless and read straight from the Context they are given. The
 * shared state is a sequential id counter, plus density and screen size that only init sets, so
 * getDensity returns 1.0 until init runs. The inset getters use the activity's live insets when
 * they can and otherwise fall back to the framework's dimension resources, while the version and
 * device-info methods are built on one another and on a shared package lookup.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen sizes, insets and device/app facts read from the system.
 */
public class ScreenUtils {

    /**
     * Starts at 1, and getAndIncrement is atomic, so concurrent callers still get distinct ids 1,
     * 2, 3 and so on.
     */
    private static final AtomicInteger ID = new AtomicInteger(1);

    /**
     * Defaults to 1.0 so that reads before init give an unscaled factor and not 0.
     */
    private static float density = 1.0f;

    /**
     * A pixel snapshot taken by init; it does not follow later rotation, unlike the Context
     * getters below.
     */
    private static int screenWidth;

    private static int screenHeight;

    private static boolean descEnabled;

    /** Reads the display metrics once; later calls to the no-context getters use them. */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth(Context context) {
        // This is the width in the current orientation, so it swaps with the height on rotation;
        // the long and short side helpers exist to get a value that does not depend on
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenLongSide(Context context) {
        // For example, a 1080x2340 screen gives 2340 in both portrait and landscape.
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenShortSide(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /** The whole display, system bars included. */
    public static Point getRealSize(Context context) {
        Point point = new Point();
        // When getSystemService gives null, the fallback is the metrics size, which can leave out
        // the system bars.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealSize fills the point with the full display, status and navigation bars
            // included.
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            point.set(getScreenWidth(context), getScreenHeight(context));
        }
        return point;
    }

    public static int getRealScreenWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    /** The height left for the content of the activity's window, below the status bar. */
    public static int getContentHeight(Activity activity) {
        Rect rect = new Rect();
        // The visible frame leaves out the status bar and whatever else covers the window, and
        // height() is bottom minus top.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /** The part of the screen that the window's visible frame does not cover (e.g. navigation bar). */
    public static int getDividerHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // For example, a real height of 2340 and a frame bottom of 2214 give 126; max keeps the
        // result at 0 when the frame reaches the bottom edge or goes past it.
        return Math.max(0, getRealScreenHeight(activity) - rect.bottom);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; an id of 0 means the resource is absent, and
        // then the result is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight() {
        // System resources need no app context, but they carry the system configuration and not
        // the app's.
        return getStatusBarHeight(android.content.res.Resources.getSystem());
    }

    private static int getStatusBarHeight(android.content.res.Resources res) {
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getNavigationBarHeight() {
        android.content.res.Resources res = android.content.res.Resources.getSystem();
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    private static WindowInsets getInsets(Context context) {
        if (context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            // getRootWindowInsets returns null while the decor view is not attached, so callers
            // must handle null.
            return decor.getRootWindowInsets();
        }
        return null;
    }

    public static int getTopInset(Context context) {
        WindowInsets insets = getInsets(context);
        // Only the top inset has a non-zero fallback: the status bar dimension, used for
        // non-activity contexts or unattached windows.
        return insets != null ? insets.getSystemWindowInsetTop() : getStatusBarHeight(context);
    }

    public static int getRightInset(Context context) {
        WindowInsets insets = getInsets(context);
        return insets != null ? insets.getSystemWindowInsetRight() : 0;
    }

    public static int getBottomInset(Context context) {
        WindowInsets insets = getInsets(context);
        return insets != null ? insets.getSystemWindowInsetBottom() : 0;
    }

    /** A screen of at least 600dp on its short side counts as a tablet. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so a device keeps the same
        // answer when rotated.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Context context) {
        // The mask isolates the size bits, and the size constants rise from small to xlarge, so
        // both large and xlarge screens pass.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        // This replaces all visibility flags and clears others such as the light status bar flag,
        // so setStatusBarLight has to run after this.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarLight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs the flag in, so the flags that are already set are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Lets the window draw into a display cutout. */
    public static void fitNotch(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The params are read as a copy, so setAttributes is what applies the change to the
            // window.
            activity.getWindow().setAttributes(lp);
        }
    }

    /** The window background of the current theme as a color (white where the theme gives none). */
    public static int getBackgroundColor(Context context) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        // White is used when the theme does not define the attribute, and recycle must come after
        // the read because the array must not be used once it is recycled.
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        return color;
    }

    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // An absent package throws NameNotFoundException, which the catch turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A value of the application's meta-data in the manifest, or "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values can be of any type; String.valueOf turns, for example, an integer
            // value 100 into "100".
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? String.valueOf(value) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getChannelName() {
        // Uses the application object, so no caller context is needed.
        return getChannel(app.analytics3.AppController.getApplication());
    }

    public static String getLanguage(Context context) {
        // The first locale in the list is the user's primary one; getLocales requires API 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        // Since Android 8 this value differs per app signing key and per user, so other apps see a
        // different id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Device and system facts in one line, for reports. */
    public static String getDeviceInfo() {
        // Gives, for example, "Maker Model, Android 14 (API 34)", with the maker and model taken
        // from Build.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceInfo(Context context) {
        // Appends the version name and code, for example ", app 2.1.0 (210)", and gives ", app
        // (0)" when the package lookup fails.
        return getDeviceInfo() + ", app " + getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    /** Device, system and app facts by name, as the crash log writes them. */
    public static Map<String, String> getDeviceInfo(Context context, boolean paused, int flags) {
        // Every value is stored as a string, and the paused flag is stored under the key
        // "background".
        Map<String, String> info = new HashMap<>();
        info.put("versionName", getVersionName(context));
        info.put("versionCode", String.valueOf(getVersionCode(context)));
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("background", String.valueOf(paused));
        info.put("flags", String.valueOf(flags));
        return info;
    }

    /** The device facts appended to a feedback text. */
    public static String getSuffix(Context context, boolean paused, int flags) {
        // The leading newline keeps the facts apart from the user's text, and ", background" is
        // added only when paused is true.
        return "\n" + getDeviceInfo(context) + (paused ? ", background" : "");
    }

    /** The prefix of the names of the cached cover images. */
    public static String getKeyPrefix() {
        return "cover_";
    }

    public static int nextId() {
        // Returns the current value and then increments it, so the first call gives 1.
        return ID.getAndIncrement();
    }

    public static boolean isDescEnabled() {
        return descEnabled;
    }

    public static boolean isPrivacyAgreed(Context context) {
        return app.analytics3.AppController.getApplication().isPrivacyAgreed();
    }

    /** The apps that can send a feedback mail. */
    public static List<ResolveInfo> getContactChannels(Context context) {
        // A bare mailto: URI matches apps that handle mail sending, and flags 0 applies no extra
        // filtering.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
    /** A Huawei or Honor device, where the vendor services are used. */
    public static boolean isSpecialDevice() {
        // equalsIgnoreCase matches the maker string in any letter case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A system property (android.os.SystemProperties), or "" when it can't be read. */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden class reached by reflection, and any failure, such as a
            // missing class or method, ends in "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class).invoke(null, key);
            return value != null ? (String) value : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** A system property as a number, 0 when absent or not a number. */
    public static Integer getSystemPropertyInt(String key) {
        try {
            // getSystemProperty never returns null, so trim is always safe; an empty or
            // non-numeric value throws NumberFormatException and gives 0.
            return Integer.valueOf(getSystemProperty(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
