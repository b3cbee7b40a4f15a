/*
 * Base activity that both container activities extend, setting up the status bar, screen-size
 * flags, a login launcher and per-page analytics, and registering itself with AppController while
 * it lives. onCreate drives subclasses through the initData, initLayout and initEventBus hooks in
 * that order, then may finish at once for an intent only brought to the front. onResume and
 * onPause keep the resumed flag, report page visibility and tell VipJumpHelper. The remaining
 * helpers pass toasts to ToastUtils, keyboard requests to InputMethodManager and launches to
 * startActivity.
 */
package com.melnoro.mindmaster.view.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import androidx.appcompat.app.AppCompatDelegate;

import com.gyf.immersionbar.ImmersionBar;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.DialogViewModel;
import app.analytics3.LoginHelper;
import app.analytics3.VipJumpHelper;
import app.flutter.bridge.FlutterHostFragment;
import app.login.session.UsageTracker;
import app.notify2.NotifyDialog;
import app.common.ToastUtils;
import app.util.DeviceState;
import app.util.TimeUtils;
import app.util.TokenUtils;

import java.util.Locale;

public class EDBaseActivity extends AppCompatActivity {

    public final VipJumpHelper commonHelper = new VipJumpHelper();
    /**
     * Built in the constructor from this activity's own lifecycle, so the checker can follow that
     * lifecycle from the start.
     */
    public final EDPermissionChecker permissionChecker;
    static {
        // Runs once when the class is loaded, turning on vector drawables from resources for every
        // activity in the process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public EDBaseActivity() {
        permissionChecker = new EDPermissionChecker(getLifecycle(), this);
    }

    public DialogViewModel activityHelper;
    public boolean resumed;
    public ActivityResultLauncher<Integer> resultLauncher;
    /**
     * Must stay above the initializer block below, since field initializers and blocks run in
     * source order and the block hands loginContract to registerForActivityResult.
     */
    public LoginHelper.LoginContract loginContract = new LoginHelper.LoginContract(this);

    {
        // Registration happens during construction, before onCreate, as the Activity Result API
        // requires.
        resultLauncher = registerForActivityResult(loginContract, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                // Every result, whatever its value, ends in onLoginResult, which subclasses
                // override.
                onLoginResult();
            }
        });
    }


    /**
     * Click guard: false while the last accepted click was less than 500 ms ago.
     */
    public boolean canClick() {
        return !TimeUtils.isFastClick();
    }

    /**
     * When offline it shows the "network cannot be used" string as a toast and returns false, so
     * callers can simply return early.
     */
    public boolean checkNetwork() {
        if (!TokenUtils.isNetworkAvailable(this)) {
            showShortToast(getString(R.string.tip_net_cannot_use));
            return false;
        }
        return true;
    }

    public final ActivityManager.TaskDescription buildTaskDescription() {
        String label = getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.ed_app_name_global : R.string.ed_app_name_phone);
        // From API 28 the icon is passed as a resource id; older versions need it decoded into a
        // bitmap first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new ActivityManager.TaskDescription(label, R.mipmap.ic_mindmaster);
        } else {
            return new ActivityManager.TaskDescription(label, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_mindmaster));
        }
    }

    public DialogViewModel getActivityHelper() {
        return activityHelper;
    }

    /**
     * The URL is set on the one shared contract, so it stays in effect for later launches of the
     * returned launcher until it is replaced.
     */
    public ActivityResultLauncher<Integer> prepareLogin(String resultUrl) {
        loginContract.setResultUrl(resultUrl);
        return resultLauncher;
    }

    public void hideKeyboard() {
        hideSoftInput(InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Does nothing when no view has focus or the focused view is not attached to a window.
     */
    public void hideSoftInput(int flags) {
        View v = getCurrentFocus();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), flags);
            }
        }
    }

    public void hideSoftInput() {
        hideSoftInput(0);
    }

    public void hideSoftKeyboard() {
        hideSoftInput(0);
    }

    public boolean isNetworkAvailable() {
        return TokenUtils.isNetworkAvailable(this);
    }

    public void onPreInit() {
    }

    public void initLayout() {

    }

    /**
     * The width comes from the current resources and the orientation from newConfig. For example,
     * 480 dp wide in landscape counts as large only on a special device, any device in
     * picture-in-picture is never large, and compact mode follows landscape even in
     * picture-in-picture.
     */
    public void updateScreenLayout(Configuration newConfig) {
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        boolean isLagerScreen;
        if (isInPipMode()) {
            isLagerScreen = false;
        } else {
            if (DeviceState.getInstance().isSpecialDeviceFlag()) {
                isLagerScreen = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT || screenWidthDp >= 600;
            } else {
                isLagerScreen = screenWidthDp >= 600;
            }
        }
        DeviceState.getInstance().setLargeScreen(isLagerScreen);
        DeviceState.getInstance().setCompactMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public boolean isInPipMode() {
        // Picture-in-picture exists from API 24, so older versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInPictureInPictureMode();
        } else {
            return false;
        }
    }

    public void initData() {

    }

    public void showShortToast(String msg) {
        ToastUtils.show(msg);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void setStatusBar(int color, boolean obscure) {
        applyStatusBar(color, obscure, false);
    }

    public void setStatusBarColor(int color, boolean obscure) {
        applyStatusBar(color, obscure, false);
    }

    /**
     * With obscure set the color argument is not used: the status bar turns transparent and the
     * navigation bar white. Otherwise both bars take the color. useLightText true makes the bar
     * text and icons light.
     */
    public void applyStatusBar(int color, boolean obscure, boolean useLightText) {
        if (obscure) {
            ImmersionBar statusBarHelper = ImmersionBar.with(this);
            statusBarHelper.transparentStatusBar();
            statusBarHelper.statusBarDarkFont(!useLightText);
            statusBarHelper.navigationBarColor(R.color.fill_color_ffffff);
            statusBarHelper.navigationBarDarkIcon(!useLightText);
            statusBarHelper.init();
        } else {
            ImmersionBar statusBarHelper = ImmersionBar.with(this);
            statusBarHelper.statusBarColorInt(color);
            statusBarHelper.navigationBarColorInt(color);
            statusBarHelper.statusBarDarkFont(!useLightText);
            statusBarHelper.navigationBarDarkIcon(!useLightText);
            statusBarHelper.init();
        }
    }

    @Override
    public boolean enterPictureInPictureMode(@NonNull PictureInPictureParams params) {
        return super.enterPictureInPictureMode(params);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void finish() {
        // onDestroy calls removeActivity again, so the same activity can be removed twice.
        super.finish();
        AppController.getApplication().removeActivity(this);

    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        AppController.getApplication().removeActivity(this);
    }

    public void showTip(String msg) {
        ToastUtils.show(msg);
    }

    public void showResultToast(String msg) {
        ToastUtils.show(msg);
    }

    public void showLongToast(String msg) {
        ToastUtils.show(msg, Toast.LENGTH_LONG);
    }

    public void applyHelperToView(View view, int type) {
        commonHelper.showTaskSnackbar(this, view, type);
    }

    public void showKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, 0);
            }
        }
    }

    public void showToastWithStyle(String msg, int style, int position) {
        ToastUtils.show(msg);
    }

    public void showToastWithDuration(String msg, boolean longDuration) {
        // 1 and 0 are the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
        ToastUtils.show(msg, longDuration ? 1 : 0);
    }

    public void showToastWithIcon(String msg, int icon, int position) {
        ToastUtils.show(msg);
    }

    /**
     * The context is only used to build the intent; the launch itself goes through this activity.
     */
    public <T extends Activity> void startActivityWithExtras(Context context, Class<T> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public <T extends Activity> void openActivity(Context context, Class<T> clazz, Bundle extras) {
        startActivityWithExtras(context, clazz, extras);
    }

    public void exitApp() {
        // The launch duration is saved before either exit path runs.
        UsageTracker.getInstance().saveLaunchDuration(this);
        // Go to the home screen unless activities are always finished or the app is paused
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 1
                && !AppController.getApplication().isPaused()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            AppController.getApplication().exitApp();
        }
    }

    public void startLogin() {
        // The click is tracked before the login flow starts, and the result arrives through
        // resultLauncher, so onLoginResult runs afterwards.
        Analytics.trackEventNameOnly("S_Click_Signin");
        LoginHelper.oneKeyLoginFromActivity(this, resultLauncher);
    }

    public void onLoginResult() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation for the layout flags is read from the new configuration rather than the
        // old one.
        updateScreenLayout(newConfig);
        wrapLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With obscure set, the white color is not used: every screen starts with a transparent
        // status bar and dark text, and subclasses such as the dialog container apply their own
        // bar later.
        applyStatusBar(Color.WHITE, true, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DeviceState instance = DeviceState.getInstance();
            // Records whether the activity was created in picture-in-picture mode.
            instance.setReserved(isInPictureInPictureMode());
        }
        int orientation = getResources().getConfiguration().orientation;
        // Set before the hooks so that initData and initLayout can use it.
        activityHelper = AppController.getApplication().getViewModel(this);
        // initData runs before initLayout, and the bus observers are registered after both. All
        // three run even when the check below finishes the activity at once.
        initData();
        initLayout();
        initEventBus();
        // Finish when only brought to the front of an existing task
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Both flag bits are checked, and the activity finishes only when this second bit is
            // clear as well; it then returns before being added to AppController.
            if ((getIntent().getFlags() & 0x1000) == 0) {
                finish();
                return;
            }
        }
        // Registration comes after the early-finish check, so an activity that finished at once is
        // never added.
        AppController.getApplication().addActivity(this);
        updateScreenLayout(getResources().getConfiguration());
    }

    @Override
    public void onDestroy() {
        // Removal happens before the superclass tears the activity down.
        AppController.getApplication().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set in onResume, so isActivityResumed is true only between the two.
        resumed = false;
        AnalyticsReporter.onPagePause(this);
        commonHelper.onActivityHidden(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to each hosted FlutterHostFragment, in the same way as activity
        // results in the dialog container.
        for (Fragment fragment :
                getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlutterHostFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        AnalyticsReporter.onPageResume(this);
        commonHelper.onActivityShown(this);
        // The due notify dialog is only offered once the privacy screen has been shown.
        if (AppController.getApplication().hasShownPrivacy()) {
            NotifyDialog.showLikeCollectNotifyIfDue(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showToastRes(int resId) {
        ToastUtils.show(resId);
    }

    public void goToMain() {
        startActivityWithExtras(this, MainActivity.class, null);
    }

    /**
     * From API 24 the locale list is also set to just this locale. The change only takes effect
     * through the returned context, which is built from the updated configuration.
     */
    public Context wrapLocale(@NonNull Context context) {
        Locale locale = AppController.getApplication().getLocale();
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        return context.createConfigurationContext(configuration);
    }

    // The given description is always replaced by the app's own label and icon
    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        // Both calls reach the platform, and the second one, built by buildTaskDescription, is the
        // one that stays.
        super.setTaskDescription(taskDescription);
        super.setTaskDescription(buildTaskDescription());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /** Hook where a screen registers its LiveDataBus observers; onCreate runs it after initLayout. */
    public void initEventBus() {
    }
}
