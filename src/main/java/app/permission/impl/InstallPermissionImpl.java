/*
 * Handles install permission requests by API level.
 */
package app.permission.impl;

import android.app.Activity;
import android.os.Build;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import app.analytics3.AppController;

public class InstallPermissionImpl {

    public static void requestInstallPermission(Activity activity, EDPermissionChecker checker, String permission) {
        // Only below API 26 is the installer opened through AppController; on API 26 and above the
        // call returns without action.
        if (Build.VERSION.SDK_INT < 26) {
            AppController.openApkInstaller(activity,permission);
        }

    }

    public static String getChannel() {
        return "";
    }
}
