/*
 * Shows a full-screen bottom sheet asking the user to turn on notifications, with static entry
 * points that decide from stored timestamps whether to show it. One schedule follows a like or
 * collect mark and prompts at most once a day after it. The other prompts once, again at least a
 * day later, and afterwards only when 30 days have passed since the older stored time. Static
 * flags stop repeat prompts within one process, and shownOnce keeps show from displaying the
 * dialog twice until onDismiss clears it. The dialog closes itself on resume when the permission
 * check passes, and its open button dismisses it and opens the app settings.
 */
package app.notify2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.DialogOpenNotifyBinding;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

public class NotifyDialog extends BaseDialogFragment2 implements
    View.OnClickListener {
    public DialogOpenNotifyBinding binding;
    public int screenWidth;
    public int screenHeight;

    /**
     * Preference keys. Reads cast the stored value, so the type stored under each key must match
     * the default passed when reading.
     */
    public static String keyNotifyLikeCollect = "Key_Notify_Like_Collect";
    public static String firstNotifyTime = "FIRST_NOTIFY_TIME";
    public static String secondNotifyTime = "SECOND_NOTIFY_TIME";
    public static String lastNotifyState = "LAST_NOTIFY_STATE";
    public static String lastNotifyTime = "LAST_NOTIFY_TIME";
    public static String fileNotifyState = "FILE_NOTIFY_STATE";

    /**
     * These static flags last only for the process, so each allows at most one prompt of its kind
     * per process run.
     */
    public static boolean likeNotifyShown;
    public static boolean sessionShown;

    /**
     * Returns true only on the first call since the last reset, and marks the dialog as shown
     * either way.
     */
    public boolean tryMarkShown() {
        boolean canShow = !shownOnce;
        shownOnce = true;
        return canShow;
    }

    public static boolean shownOnce;

    public final void updateLayoutSize(boolean isPortrait){
        // Posted so it runs once the content view is attached; it sizes the root to the screen
        // size loaded last.
        binding.contentRoot.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams =
                    binding.contentRoot.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                binding.contentRoot.setLayoutParams(layoutParams);
            }
        });
    }

    public void resetShownGuard() {
        shownOnce = false;
    }

    /**
     * Stores state 1 so that a later process can show the prompt, and sets the flag so that this
     * process does not.
     */
    public static void markLikeCollectNotified(Context context) {
        likeNotifyShown = true;
        PrefsUtils.putOtherValue(context, lastNotifyState, 1);
    }

    public static void setFileNotifyState(Context context, boolean state) {
        PrefsUtils.putOtherValue(context, fileNotifyState, state);
    }

    public static void showLikeCollectNotifyIfDue(FragmentActivity activity) {
        // Returns at once when the permission check passes, since there is nothing to ask.
        if (EDPermissionChecker.checkNotificationPermission(activity)) {
            return;
        }
        // The casts assume an int and a long were stored; the defaults of 0 mean no mark and no
        // earlier prompt.
        int lastState = (int) PrefsUtils.getOtherValue(activity,
            lastNotifyState, 0);
        long lastTime = (long) PrefsUtils.getOtherValue(activity,
            lastNotifyTime, 0L);
        // Example: with state 1 and the last prompt 25 hours ago, 25 h is at least 24 h, so the
        // state resets to 0, the time is stored and the dialog shows. At 23 h nothing happens
        // until a later call.
        if (!likeNotifyShown && lastState != 0) {
            if (System.currentTimeMillis() - lastTime >= 1000 * 60 *
                60 * 24) {
                //刚好过又过24h,设置标志
                if (lastState > 0) {
                    PrefsUtils.putOtherValue(activity, lastNotifyState, 0);
                }
                likeNotifyShown = true;
                PrefsUtils.putOtherValue(activity, lastNotifyTime,
                    System.currentTimeMillis());
                new NotifyDialog().show(activity.getSupportFragmentManager(),
                    "openNotifyDialog");
            }
        }
    }

    public static void showFirstTimeNotifyIfDue(FragmentActivity activity) {
        long firstTime = (long) PrefsUtils.getOtherValue(activity,
            firstNotifyTime, 0L);
        long secondTime = (long) PrefsUtils.getOtherValue(activity,
            secondNotifyTime, 0L);
        long currentTime = System.currentTimeMillis();
        // The 30-day span is a long product because 2,592,000,000 ms exceeds the int range, while
        // the 24-hour span of 86,400,000 ms fits an int. Trace: on first use both times are 0, so
        // firstTime is stored and the dialog shows. A call at least a day later stores secondTime
        // and shows. After that it shows only once more than 30 days have passed since firstTime,
        // moving secondTime into firstTime and storing now as secondTime.
        if (!sessionShown && (currentTime - firstTime >= 1000L * 60 * 60 * 24 *
            30 || secondTime <= 0)) {
            if (currentTime - firstTime >= 1000 * 60 * 60 * 24) {
                if (currentTime - secondTime >= 1000 * 60 * 60 * 24) {
                    //刚好过又过24h
                    if (firstTime == 0) {
                        //firstTime未存储， 则更新时间并显示
                        PrefsUtils.putOtherValue(activity, firstNotifyTime,
                            currentTime);
                    } else if (secondTime == 0) {
                        //secondTime 未存储
                        PrefsUtils.putOtherValue(activity, secondNotifyTime,
                            currentTime);
                    } else if (currentTime - firstTime > 1000L * 60 * 60 * 24 *
                        30) {
                        PrefsUtils.putOtherValue(activity, firstNotifyTime,
                            secondTime);
                        PrefsUtils.putOtherValue(activity, secondNotifyTime,
                            currentTime);
                    }
                    // Set whichever branch ran, so one process prompts at most once.
                    sessionShown = true;
                    new NotifyDialog().show(activity.getSupportFragmentManager(),
                        "openNotifyDialog");
                }
            }

        }
    }


    /**
     * Returns true unless true was stored, so the file notice counts as disabled by default.
     */
    public static boolean isFileNotifyDisabled(Context context) {
        return !(boolean) PrefsUtils.getOtherValue(context,
            fileNotifyState, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Window setup runs from here; configureWindow returns early when getDialog() is null.
        binding = DialogOpenNotifyBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    /**
     * Fills the sizes used by updateLayoutSize; runs on attach and on each configuration change.
     */
    public final void loadScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        ScreenUtils.isTablet(getContext());
    }

    public final void initViews() {
        configureWindow();
        updateLayoutSize(AppController.getApplication().isPortrait());
        binding.ivClose.setOnClickListener(this);
        binding.tvOpenNow.setOnClickListener(this);
    }


    public final void configureWindow() {
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Dismiss events come back to this fragment's onDismiss, which clears the show guard.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Makes the status bar transparent with content drawn behind it. On API 23 and later the
        // layout also extends under the bar and the bar icons are dark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full-screen window anchored at the bottom with no offset, a transparent background and a
        // translucent format, so only the layout's own content is visible.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        params.x = 0;
        params.y = 0;

        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadScreenSize();
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog; the open button then also launches the app settings.
        if (view.getId() == binding.ivClose.getId()) {
            dismiss();
        } else if (view.getId() == binding.tvOpenNow.getId()) {
            dismiss();
            EDPermissionChecker.openAppSettings(getContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size is reloaded before resizing, so a rotation uses the new width and
        // height.
        loadScreenSize();
        updateLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the guard so that a later show call can display the dialog again.
        resetShownGuard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the dialog if the check passes when the screen returns, for example after
        // notifications were enabled in settings.
        if (EDPermissionChecker.checkNotificationPermission(getContext())) {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager,
                     String tag) {
        // A second call while the dialog is already shown is ignored.
        if (tryMarkShown()) {
            super.show(manager, tag);
        }
    }
}
