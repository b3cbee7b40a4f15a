package app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.device.DeviceInfo;

/**
 * Screen size, installed apps, channel and ids for the older screens.
 */
public class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A screen at least 600dp wide on its shorter side */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Every channel but the Huawei store, which has its own downloads */
    public static boolean isDefaultChannel() {
        return !"huawei".equalsIgnoreCase(AnalyticsReporter.getChannel());
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    /** The Google sign-in client id */
    public static String getClientId() {
        return AppController.googleClientId;
    }
}
