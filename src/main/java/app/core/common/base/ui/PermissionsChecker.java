package app.core.common.base.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether any of a set of runtime permissions is still missing.
 */
public class PermissionsChecker {
    public final Context context;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker does not pin an activity.
        this.context = context.getApplicationContext();
    }

    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Returns on the first denied permission; an empty argument list gives false.
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
