/*
 * Static entry point that forwards install-permission requests and the channel lookup unchanged to
 * InstallPermissionImpl.
 */
package app.permission;

import android.app.Activity;

import app.permission.impl.InstallPermissionImpl;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;

public class InstallPermissionHelper {

    public static void requestInstallPermission(Activity activity, EDPermissionChecker checker, String permission) {

        InstallPermissionImpl.requestInstallPermission(activity, checker,permission);
    }

    /**
     * Returns whatever InstallPermissionImpl reports, which is the empty string.
     */
    public static String getChannel() {
        return InstallPermissionImpl.getChannel();
    }
}
