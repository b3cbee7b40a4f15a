/*
 * Makes sure a set of runtime permissions, passed as a string array extra, is granted before the
 * screen closes. The cycle runs through onResume: while permissionGranted is true, it requests
 * whatever is still missing, or finishes when nothing is missing. A denial sets the flag to false
 * and shows a dialog offering the app's settings page. The next resume only resets the flag, so
 * the request is not repeated until a later resume, such as returning from settings.
 */
package com.melnoro.mindmaster.view.app_view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import androidx.core.app.ActivityCompat;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.core.common.base.ui.PermissionsChecker;

import com.melnoro.mindmasterg.R;

public class PermissionsActivity extends EDBaseActivity {
    public PermissionsChecker permissionHelper;
    public boolean permissionGranted;

    public final void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public final String[] getRequestedPermissions() {
        Intent intent = getIntent();
        // Returns null when the extra is missing, but onCreate refuses to start in that case, so
        // later reads have a value.
        return intent.getStringArrayExtra("extra_permission");
    }

    /**
     * An empty array counts as all granted.
     */
    public final boolean allGranted(int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public final void requestPermissions(String... permissions) {
        // Request code 0 is the only one onRequestPermissionsResult accepts.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    /**
     * A denial offers the app's settings page; a later resume checks again. Cancel ends the screen.
     */
    public final void handlePermissionsDenied() {
        new AlertDialog.Builder(this).setMessage(R.string.tip_to_set_permission).setCancelable(false)
                .setNegativeButton(R.string.tip_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithCancel();
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the permission extra, the screen throws instead of starting.
        if (intent == null || !intent.hasExtra("extra_permission")) {
            throw new RuntimeException("需要使用静态startActivityForResult方法启动!");
        }

        setContentView(R.layout.activity_permissions);
        permissionHelper = new PermissionsChecker(this);
        // Set to true so that the first onResume runs the check.
        permissionGranted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code is handled as a denial.
        if (requestCode == 0 && allGranted(grantResults)) {
            permissionGranted = true;
            // A full grant closes the screen through finishWithCancel, the same as the other
            // exits.
            finishWithCancel();
        } else {
            permissionGranted = false;
            handlePermissionsDenied();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.permissionGranted) {
            String[] requestedPermissions = getRequestedPermissions();
            if (permissionHelper.lacksPermissions(requestedPermissions)) {
                requestPermissions(requestedPermissions);
            } else {
                finishWithCancel();
            }
            return;
        }
        // Skips the check once, for the resume that follows a denial, then rearms it for the next
        // resume.
        permissionGranted = true;
    }
}
