/*
 * Requests Android runtime permissions for an activity or fragment host and keeps a per-permission
 * counter of how the user answered. requestPermissions finds the missing permissions and reads
 * each counter. It then does one of three things: launches the system request, shows a
 * PermissionDialog with a switch per permission, or shows a tip that leads to the app settings
 * screen. The launcher registered in the constructor receives the answer, updates the counters (-1
 * granted, -2 no rationale shown, positive numbers count refusals), updates or dismisses the
 * dialog and reports to the host through PermissionResultListener. requestTag and
 * requestedPermissions are shared instance state written by requestPermissions and read by that
 * callback, so the callback always reflects the most recent request.
 */
package com.melnoro.mindmaster.view.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.melnoro.mindmasterg.R;

import app.ui.dialog.PasswordDialog;
import app.ui.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import app.analytics3.AppController;
import app.notify2.NotifyDialog;
import app.util.PrefsUtils;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The constructor calls registerForActivityResult, so an instance must be created while the host
 * is still allowed to register, before the host reaches the STARTED state.
 */
public class EDPermissionChecker {
    /**
     * The host itself is cast to this interface, so a host that does not implement it gets neither
     * a launcher nor results.
     */
    public interface PermissionResultListener {
        void onPermissionsResult(String requestTag, boolean isAllGranted,
                                 List<String> permissionsGranted, List<String> permissionsDenied);
    }

    /**
     * Set only by requestPermissionsWithDialog; while it is non-null, the result callback notifies
     * it about denials and dismisses it once every requested permission is granted.
     */
    public PermissionDialog permissionDialog;
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Tag of the latest request, passed back to the listener; checkPermission leaves it as an
     * empty string.
     */
    public String requestTag = "";
    /**
     * Permissions of the latest requestPermissions call; it stays null until the first call, and
     * while it is null the callback never treats the request as fully granted.
     */
    public String[] requestedPermissions;
    /**
     * owner supplies the ON_DESTROY event that unregisters the launcher; host both registers the
     * launcher and receives the results.
     */
    public EDPermissionChecker(Lifecycle owner, ActivityResultCaller host) {
        // Returning here leaves permissionLauncher null, so requestPermissions later returns false
        // without asking, and no lifecycle observer is added.
        if (!(host instanceof PermissionResultListener)) {
            return;
        }
        permissionLauncher = host.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // An empty map, such as the one from a cancelled request, is ignored: no counter
                // changes and no listener call.
                if (result.size() <= 0) {
                    return;
                }
                // The activity is needed for the rationale and grant checks below; it stays null
                // for a fragment that is not attached.
                FragmentActivity activity = null;
                if (host instanceof FragmentActivity) {
                    activity = (FragmentActivity)host;
                } else if (host instanceof Fragment) {
                    activity = ((Fragment)host).getActivity();
                }

                List<String> permissionsGranted = new ArrayList<>();
                List<String> permissionsDenied = new ArrayList<>();
                for (Map.Entry<String, Boolean> resultItem : result.entrySet()) {
                    String permission = resultItem.getKey();
                    boolean isGranted = resultItem.getValue();
                    if (isGranted) {
                        permissionsGranted.add(permission);
                        // -1 marks the permission as granted, which also resets its refusal count.
                        PrefsUtils.putOtherValue(AppController.getApplication(), permission, -1);
                    } else {
                        permissionsDenied.add(permission);
                        // 不再提醒（禁止弹出权限申请弹窗）
                        boolean neverRemindAgain = true;
                        // Without an activity the denial is treated as "never ask again".
                        if (activity != null) {
                            neverRemindAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        }
                        if (!neverRemindAgain) {
                            // Example: a stored 2 becomes 3; a missing value defaults to 0 and
                            // becomes 1; a stored -1 is reset to 0 and becomes 1.
                            int originalValue = (int)PrefsUtils.getOtherValue(AppController.getApplication(), resultItem.getKey(), 0);
                            // 之前已授权（-1）时重新从 1 开始计数
                            if (originalValue == -1) {
                                originalValue = 0;
                            }
                            originalValue += 1;
                            PrefsUtils.putOtherValue(AppController.getApplication(), resultItem.getKey(), originalValue);
                        } else {
                            // 标记不再提醒（直接进设置）
                            PrefsUtils.putOtherValue(AppController.getApplication(), resultItem.getKey(), -2);
                        }
                        // Only denied permissions are pushed to the dialog, so it can reflect the
                        // refused switch.
                        if (getDialog(EDPermissionChecker.this) != null) {
                            getDialog(EDPermissionChecker.this).notifyPermissionChanged(permission);
                        }
                    }
                }

                // The check covers the whole requested set, not just this result, because the
                // dialog launches one permission at a time. Example: calendar read and write are
                // requested, and the user switches on write and grants it; read is still missing,
                // so the dialog stays open.
                boolean allPermissionGranted = false;
                if (requestedPermissions != null) {
                    allPermissionGranted = true;
                    for (String permission : requestedPermissions) {
                        // With no activity the loop stops at once and reports everything as
                        // granted.
                        if (activity == null) {
                            allPermissionGranted = true;
                            break;
                        }

                        if (!hasPermission(activity, permission)) {
                            allPermissionGranted = false;
                            break;
                        }
                    }
                }
                if (allPermissionGranted && getDialog(EDPermissionChecker.this) != null) {
                    getDialog(EDPermissionChecker.this).dismiss();
                }

                // The listener is called only when nothing in this result was denied, and then
                // always with true; a result with any denial produces no callback.
                if (permissionsDenied.isEmpty()) {
                    ((PermissionResultListener)host).onPermissionsResult(getRequestTag(EDPermissionChecker.this),true, permissionsGranted, permissionsDenied);
                }
            }
        });
        // Unregisters the launcher when the owner lifecycle is destroyed, so it stops holding the
        // callback.
        owner.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if ((event == Lifecycle.Event.ON_DESTROY)) {
                    if (getLauncher(EDPermissionChecker.this) != null) {
                        getLauncher(EDPermissionChecker.this).unregister();
                    }
                }
            }
        });
    }
	
    public static String getReadStoragePermission() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String getWriteStoragePermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * From API 33 only READ_MEDIA_IMAGES is requested; below that, the read/write storage pair is
     * used.
     */
    public static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return getStoragePermissions();
    }

    public static String[] getPickPhotoPermissions() {
        // Above API 33 the list is empty, and showPermissionTip then shows nothing for
        // "permission_pick_photo"; API 33 itself still gets the storage pair.
        if (Build.VERSION.SDK_INT > 33) {
            return new String[0];
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getCameraPermission() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getCalendarPermissions() {
        return new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
    }

    public static String[] getAudioPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * These static accessors let the anonymous callbacks read the current field values at call
     * time rather than values captured earlier.
     */
    public static PermissionDialog getDialog(EDPermissionChecker object) {
        return object.permissionDialog;
    }

    public static String getRequestTag(EDPermissionChecker object) {
        return object.requestTag;
    }

    public static ActivityResultLauncher getLauncher(EDPermissionChecker object) {
        return object.permissionLauncher;
    }

    /**
     * A blank permission, such as the one getNoPermission returns, counts as granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (TextUtil.isBlank(permission)) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Unlike hasPermission there is no blank check here; an empty array returns true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissionList) {
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
               return false;
            }
        }
        return true;
    }

    /**
     * From Android Q (API 29) on, the read and write storage entries are skipped. Example:
     * {CAMERA, WRITE_EXTERNAL_STORAGE} on API 30 checks only CAMERA.
     */
    public static boolean hasAllScopedPermissions(Context context, String[] permissionList) {
        for (String permission : permissionList) {
            if ((getWriteStoragePermission().equalsIgnoreCase(permission) || getReadStoragePermission().equalsIgnoreCase(permission))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From Android Q on, this reports read access as granted without any check.
     */
    public static boolean hasReadStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, getReadStoragePermission()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean checkNotificationPermission(Context context) {
        // Reading the setting also calls NotifyDialog.markLikeCollectNotified when notifications
        // are enabled.
        boolean canNotify = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (canNotify) {
            NotifyDialog.markLikeCollectNotified(context);
        }
        return canNotify;
    }

    public static void openAppSettings(Context context) {
        openAppSettingsForPermission(context, null);
    }

    public static void openAppSettingsForPermission(Context context, String permission) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "permissionList" and "isGetPermission" extras are added only for a non-blank
        // permission; openAppSettings passes null, so it sends none.
        if (!TextUtil.isBlank(permission)) {
            Bundle bundle=new Bundle();
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(permission);
            bundle.putStringArrayList("permissionList",permissions);
            intent.putExtras(bundle);
            intent.putExtra("isGetPermission", true);
        }
        context.startActivity(intent);
    }

    public static String getBluetoothConnectPermission() {
        return Manifest.permission.BLUETOOTH_CONNECT;
    }

    /**
     * The empty string passes the blank checks in hasPermission and checkPermission as already
     * granted.
     */
    public static String getNoPermission() {
        return "";
    }

    public final void requestPermissionsWithDialog(final FragmentActivity activity, String[] permissions) {
        for (String permission : permissions) {
            // If CAMERA or WRITE_EXTERNAL_STORAGE is anywhere in the list, the dialog is skipped
            // and the whole array is launched at once; the method returns even when the launcher
            // is null.
            if (permission.equals(Manifest.permission.CAMERA) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (permissionLauncher != null) {
                    permissionLauncher.launch(permissions);
                }
                return;
            }
        }
        // Each call creates a new dialog and replaces the field, so the result callback only talks
        // to the most recent one.
        permissionDialog = new PermissionDialog();
        permissionDialog.setPermissions(permissions);
        permissionDialog.setListener(new PermissionDialog.OnPermissionSwitchListener() {
            @Override
            public void onPermissionSwitch(String permission, boolean isOn) {
                // Switching a permission on launches a request for that single permission;
                // switching it off does nothing.
                if (isOn && getLauncher(EDPermissionChecker.this) != null) {
                    String[] permissions = new String[]{permission};
                    getLauncher(EDPermissionChecker.this).launch(permissions);
                }
            }
        });
        permissionDialog.show(activity.getSupportFragmentManager(), "permissionDialog");
    }

    /**
     * A blank permission returns true without touching requestTag; any other permission is
     * requested with an empty tag.
     */
    public boolean checkPermission(Context context, String permission) {
        if (TextUtil.isBlank(permission)) {
            return true;
        }

        return requestPermissions(context, "", new String[]{ permission });
    }

    public boolean checkPermissionWithTag(Context context, String requestTag, String permission) {
        if (TextUtil.isBlank(permission)) {
            return true;
        }

        return requestPermissions(context, requestTag, new String[]{ permission });
    }

    /**
     * Returns true only when every permission is already granted. A false result means a request
     * or dialog was started, or that there is no launcher; the final answer arrives later through
     * the listener.
     */
    public boolean requestPermissions(final Context context, String requestTag, String[] targetPermissions) {
        if (permissionLauncher == null) {
            return false;
        }

        List<String> allPermissionList = new ArrayList<>();
        for (int i = 0; i < targetPermissions.length; i++) {
            allPermissionList.add(targetPermissions[i]);
        }
        String[] permissions = allPermissionList.toArray(new String[0]);
        // Empty input returns true before the tag or requestedPermissions are changed.
        if (permissions.length == 0) {
            return true;
        }

        // The tag and the permission set are stored before any request starts, because the
        // asynchronous callback reads both.
        this.requestTag = requestTag;
        // Only a FragmentActivity context allows rationale checks and dialogs; any other context
        // makes activity null, which clears rationaleFlag.
        final FragmentActivity activity = (context instanceof FragmentActivity) ? (FragmentActivity) context : null;
        boolean allPermissionGranted = true;
        List<String> notGrandedPermissions = new ArrayList<>();
        requestedPermissions = permissions;
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionGranted = false;
                notGrandedPermissions.add(permission);
            }
        }

        if (!notGrandedPermissions.isEmpty()) {
            // allPermissionRemindAgainFlag turns true if any missing permission has a non-zero
            // counter (-1, -2 or a refusal count), and rationaleFlag stays true only if every
            // missing permission would show a rationale. Example: first request, counter 0, goes
            // straight to the system request; after one refusal with rationale, counter 1, the
            // dialog is shown; after "don't ask again", counter -2 and no rationale, the settings
            // tip is shown.
            boolean allPermissionRemindAgainFlag = false;
            boolean rationaleFlag = true;
            for (int i = 0; i < notGrandedPermissions.size(); i++) {
                int originalValue = (int)PrefsUtils.getOtherValue(AppController.getApplication(), notGrandedPermissions.get(i),0);
                if (originalValue < 0 || originalValue >= 1) {
                    allPermissionRemindAgainFlag = true;
                }
                if (activity == null || !ActivityCompat.shouldShowRequestPermissionRationale(activity, notGrandedPermissions.get(i))) {
                    rationaleFlag = false;
                }
            }
            // 提醒已达次数
            if (allPermissionRemindAgainFlag) {
                // 不再提醒（直接进设置）
                if (!rationaleFlag) {
                    // With a null activity the settings tip returns silently, so nothing is shown.
                    showGoToSettingsTip(activity);
                } else {// 再次提醒
                    // The full requested set is passed, including permissions that are already
                    // granted.
                    requestPermissionsWithDialog(activity, requestedPermissions);
                }
            } else {// 提醒未达次数
                // Only the missing permissions are launched.
                String[] permissionArray = new String[notGrandedPermissions.size()];
                notGrandedPermissions.toArray(permissionArray);
                permissionLauncher.launch(permissionArray);
            }
        }
        return allPermissionGranted;
    }

    public String[] getCameraAndStoragePermissions() {
        // Above API 33 only CAMERA is requested; up to API 33, WRITE_EXTERNAL_STORAGE is added.
        if (Build.VERSION.SDK_INT > 33) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public void showPermissionTip(final FragmentActivity activity, final String tag) {
        if (activity == null) {
            return;
        }

        String tipTitle = null;
        String[] permissions = new String[]{};
        // The tag picks the title and the permissions; an unknown tag leaves the title null, so no
        // dialog is shown.
        if ("permission_calendar".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_calendar_external_permission_title);
            permissions = getCalendarPermissions();
        } else if ("permission_storage".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_store_external_permission_title);
            permissions = getStoragePermissions();
        } else if ("permission_media".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_store_external_permission_title);
            permissions = getMediaPermissions();
        } else if ("permission_pick_photo".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_media_external_permission_title);
            permissions = getPickPhotoPermissions();
        } else if ("permission_camera".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_photo_external_permission_title);
            permissions = getCameraAndStoragePermissions();
        } else if ("permission_audio".equals(tag)) {
            tipTitle = activity.getString(R.string.tip_need_audio_external_permission_title);
            permissions = getAudioPermissions();
        }

        // An empty list ends here too; for example, "permission_pick_photo" on API 34 shows
        // nothing.
        if (TextUtils.isEmpty(tipTitle) || permissions.length == 0) {
            return;
        }

        final String[] targetPermissions = permissions;
        MessageDialog tipDialog = MessageDialog.newInstance();
        tipDialog.setTitle(tipTitle);
        tipDialog.setConfirmText(activity.getString(R.string.tip_determine));
        tipDialog.setCancelText(activity.getString(R.string.tip_cancel));
        tipDialog.setAutoDismiss(true);
        tipDialog.setConfirmListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The same tag is passed on, so the listener can tell which tip led to the result.
                requestPermissions(activity, tag, targetPermissions);
            }
        });
        tipDialog.setCancelable(true);
        tipDialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
    }

    public final void showGoToSettingsTip(final FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // The dialog cannot be cancelled from outside, so the user must pick a button; confirming
        // opens this app's details settings screen, and the cancel button only closes it.
        PasswordDialog tipDialog = PasswordDialog.newInstance(2);
        tipDialog.setTitleText(activity.getString(R.string.tip_to_set_permission));
        tipDialog.setConfirmText(activity.getString(R.string.settings));
        tipDialog.setCancelText(activity.getString(R.string.tip_iknow));
        tipDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        tipDialog.setCancelable(false);
        tipDialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
    }
}
