/*
 * Reads device facts from Build and the secure settings on each call; nothing is cached.
 */
package app.device;

import android.os.Build;
import android.provider.Settings;

import app.analytics3.AppController;

/**
 * Facts about this device that requests and reports carry.
 */
public class DeviceInfo {

    /** The device's Android id */
    public static String getDeviceId() {
        // Reads ANDROID_ID through the application context.
        return Settings.Secure.getString(AppController.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getOsType() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

}
