/*
 * Lazily created singleton holding device-form and app-variant flags. init must run with a Context
 * before the flags mean anything. It fills the tablet, fold, package and special-device flags from
 * system properties, framework resources, reflection and package-manager features. isLarge and
 * isCompactMode are set only through their setters. Several getters read the static instance
 * instead of this, so on any other DeviceState object they report the singleton's values.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

import app.analytics3.AppController;

public class DeviceState {

    public static DeviceState instance;
    public static String mindMasterPackage = "com.melnoro.mindmaster";
    public static String mindMasterGPackage = "com.melnoro.mindmasterg";
    
    
    public boolean isLarge;
    public boolean isTablet;
    public boolean isFoldDevice;
    public boolean isMindMaster;
    public boolean isMindMasterG;
    public boolean isSpecialDevice;
    public boolean isCompactMode;

    /**
     * Creation is lazy and unsynchronized; concurrent first calls could each construct an object.
     */
    public static DeviceState getInstance() {
        if (instance == null) {
            instance = new DeviceState();
        }
        return instance;
    }

    public static void init(Context context) {
        DeviceState state = DeviceState.getInstance();
        instance = state;
        state.isTablet = state.checkTablet(context);
        state.isFoldDevice = state.checkFoldDevice(context);
        // The package comparisons ignore case, and since the two names differ, at most one of
        // these flags is true.
        state.isMindMaster = mindMasterPackage.equalsIgnoreCase(context.getPackageName());
        state.isMindMasterG = mindMasterGPackage.equalsIgnoreCase(context.getPackageName());
        state.isSpecialDevice = ScreenUtils.isSpecialDevice();
    }

    /**
     * Refreshes only the two package flags, without repeating the costlier device detection done
     * in init.
     */
    public static void updatePackageFlags(Context context) {
        instance = DeviceState.getInstance();
        instance.isMindMaster = mindMasterPackage.equalsIgnoreCase(context.getPackageName());
        instance.isMindMasterG = mindMasterGPackage.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * 是否为大屏设备
     */
    public boolean isLargeScreen() {
        return isLarge;
    }

    public boolean isMindMasterGFlag() {
        return instance.isMindMasterG;
    }

    public boolean isSpecialDeviceFlag() {
        return isSpecialDevice;
    }

    public boolean isCompactModeFlag() {
        return isCompactMode;
    }
    public boolean isPhone() {
        return !isTablet;
    }

    public boolean isMindMasterGAlias() {
        return instance.isMindMasterG;
    }

    public boolean isMindMasterFlag() {
        return instance.isMindMaster;
    }
    public boolean isTabletFlag() {
        return isTablet;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public boolean isPad() {
        return isTablet;
    }

    /**
     * Orientation is read from the application context on each call, so it follows rotation
     * instead of being cached.
     */
    public boolean isLandscape() {
        return AppController.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both yield false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True only when the tablet flag and the special-device flag are both set.
     */
    public boolean isFoldableTablet() {
        return isTabletFlag() && isSpecialDevice;
    }

    public final boolean isFoldableDevice() {
        try {
            // The class is looked up reflectively; any exception, for example the class not
            // existing on the device, prints a stack trace and yields false.
            Class cls = Class.forName("android.util.FtDeviceInfo");
            Method method = cls.getMethod("getDeviceType");

            return "foldable".equals(method.invoke(cls));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isMultiDisplayType() {
        // Only a property value of exactly 2 counts as multi-display.
        return 2 == ScreenUtils.getSystemPropertyInt("persist.sys.muiltdisplay_type").intValue();
    }

    public boolean checkFoldDevice(Context context) {
        // getIdentifier returns 0 when the framework resource is absent; when present, its boolean
        // value alone decides and the vendor checks below are skipped.
        int displayState = context.getResources().getIdentifier(
                "config_lidControlsDisplayFold",
                "bool",
                "android");

        if (displayState > 0) {
            return context.getResources().getBoolean(displayState);
        } else {
            boolean isFoldableDevice = isFoldableDevice();
            boolean isOplusFold = context.getPackageManager()
                    .hasSystemFeature("oplus.hardware.type.fold");

            boolean isOplusMulti = isMultiDisplayType();
            // In the fallback, any one of the three signals is enough to mark the device as
            // foldable.
            return isFoldableDevice || isOplusFold || isOplusMulti;
        }
    }

    public boolean checkTablet(Context context) {
        // A build characteristics property of "tablet" decides at once; otherwise
        // ScreenUtils.isTablet decides.
        boolean isTablet = "tablet".equalsIgnoreCase(ScreenUtils.getSystemProperty("ro.build.characteristics"));

        if (!isTablet) {
            isTablet = ScreenUtils.isTablet(context);
        }

        return isTablet;
    }

    public void setLargeScreen(boolean large) {
        isLarge = large;
    }

    public void setCompactMode(boolean compact) {
        isCompactMode = compact;
    }

    // Intentionally does nothing
    public void setReserved(boolean reserved) {}

    /** The cloud list's web file entry (its header row) exists in the mindMasterPackage app only. */
    public boolean isWebEntryEnabled() {
        return instance.isMindMaster;
    }

    /**
     * The mindMasterGPackage app imports local files directly; the other app first offers the
     * choice of a local file or a Mubu import.
     */
    public boolean isDirectImport() {
        return instance.isMindMasterG;
    }
}
