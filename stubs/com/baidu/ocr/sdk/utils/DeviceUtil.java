// Stand-in for the Baidu OCR SDK's device helper (not served here): the app's own version name.
package com.baidu.ocr.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {
    /** The installed package's version name, or "" when the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
