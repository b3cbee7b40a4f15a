/*
 * Starts the login flows. Each entry point drops taps that come within 1000ms of the last one,
 * then sets a page id on the app view model's pageEvent before LoginActivity opens, through either
 * startActivity or an ActivityResultLauncher built on LoginContract. The one-key entry points
 * launch at once when last_login_type is 1, 2 or 10, on x86, or when isMindMasterGFlag() is true.
 * Otherwise the verify helper's token callback launches and picks the page.
 */
package app.analytics3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;

import app.icons.ThemeManager;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TimeUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class LoginHelper {
    /**
     * Returns false only for LoginActivity and MainActivityContainer, subclasses included, since
     * the test uses instanceof.
     */
    public static boolean isNotLoginOrMain(Activity activity){
        if (activity instanceof LoginActivity || activity instanceof MainActivityContainer)
            return false;
        else
            return true;
    }

    /**
     * Passed to UMVerifyHelper.setAuthSDKInfo before each environment check.
     */
    public static String authSdkInfo ="Xige6RCGzKsl1rh9UtkaBCOTF8syE+T1C7QoS2NdBxo/MduWyE/cVATsV6lZcHQtihy3e6PS/tP4GgCqRvr1Hy11aMNrCMzOy3wL4nD9A50XzfkxNoZGUThAJT3vX7Rw1fGsMoErqldo7VZSjqvBJgiBvWoMx1G1axbIUxHPoLQVvFloFJtO0AA7O/LzimIrz9p+Xxev8bS4rFE1EfrxKTD67tu0Y+x0lWwnhX8Mgj45kEwDu/EdR1qan0PFxzjITt47vRIumJJ8lwq+b/4mrpDBNp0qoSRo9uxd7WHmXhoEvG4aI/mE4yjChHvUUguL";

    public static String getAuthSdkInfo() {
        return authSdkInfo;
    }

    public static void startLoginWithType(Activity activity) {
        if (TimeUtils.isFastClick(1000)) return;
        // postIntValue uses LiveData.setValue, so this must run on the main thread, and the page
        // id is set before LoginActivity starts.
        AppController.getApplication().getAppViewModel().postIntValue(DeviceState.getInstance().isMindMasterGFlag() ? 11 : 7);
        Intent wrapper = new Intent(activity, LoginActivity.class);
        activity.startActivity(wrapper);
    }

    public static void oneKeyLoginFromFragment(Fragment fragment, ActivityResultLauncher<Integer > callback) {
        if (TimeUtils.isFastClick(1000)){
            return;
        }
        // A detached fragment has no activity to host the verify helper, so the call does nothing.
        if (fragment.getActivity() == null) {
            return;
        }

        int lastIntegerDefaultValue = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "last_login_type", 0);
        if (lastIntegerDefaultValue == 1 ||
                lastIntegerDefaultValue == 2 ||
                lastIntegerDefaultValue == 10||
                ThemeManager.isX86() || DeviceState.getInstance().isMindMasterGFlag()) {
            // LoginContract.createIntent never reads the launch input 1, so the page comes only
            // from the posted value, here 9 or 2.
            callback.launch(1);
            AppController.getApplication().getAppViewModel().postIntValue(DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2);
            return;
        }
        // The launch happens later, from the listener built in getUMVerifyHelper. Success posts
        // page 0 and failure posts page 1, so LoginActivity opens either way.
        UMVerifyHelper instance = getUMVerifyHelper(fragment.requireActivity(), callback);
        instance.setAuthSDKInfo(getAuthSdkInfo());
        instance.checkEnvAvailable(2);
        instance.quitLoginPage();
    }

    /**
     * Works like oneKeyLoginFromFragment but takes the activity directly, so there is no detached
     * check.
     */
    public static void oneKeyLoginFromActivity(FragmentActivity activity, ActivityResultLauncher<Integer > callback) {
        if (TimeUtils.isFastClick(1000)){
            return;
        }

        int lastIntegerDefaultValue = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "last_login_type", 0);
        if (lastIntegerDefaultValue == 1 ||
                lastIntegerDefaultValue == 2 ||
                lastIntegerDefaultValue == 10||
                ThemeManager.isX86() || DeviceState.getInstance().isMindMasterGFlag()) {
            callback.launch(1);
            AppController.getApplication().getAppViewModel().postIntValue(DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2);
            return;
        }

        UMVerifyHelper instance = getUMVerifyHelper(activity, callback);
        instance.setAuthSDKInfo(getAuthSdkInfo());
        instance.checkEnvAvailable(2);
        instance.quitLoginPage();
    }

    private static UMVerifyHelper getUMVerifyHelper(Context context, ActivityResultLauncher<Integer > callback) {
        UMTokenResultListener listener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                callback.launch(1);
                AppController.getApplication().getAppViewModel().postIntValue(0);

            }

            @Override
            public void onTokenFailed(String s) {
                callback.launch(1);
                AppController.getApplication().getAppViewModel().postIntValue(1);

            }
        };

        UMVerifyHelper instance = UMVerifyHelper.getInstance(context, listener);

        instance.setLoggerEnable(true);
        return instance;
    }

    public static void startLoginPage(Activity activity) {
        if (TimeUtils.isFastClick(1000)) return;
        AppController.getApplication().getAppViewModel().postIntValue(4);
        Intent wrapper = new Intent(activity, LoginActivity.class);
        activity.startActivity(wrapper);
    }


    /**
     * Contract for the launchers above. createIntent adds a "resultUrl" extra only when
     * setResultUrl received a non-null value before the launch, and parseResult returns the raw
     * result code and ignores the returned intent.
     */
    public static class LoginContract extends ActivityResultContract<Integer, Integer> {
        public FragmentActivity activity;

        public LoginContract(FragmentActivity activity) {
            this.activity = activity;
        }

        public String resultUrl =null;
        public void setResultUrl(String resultUrl) {
            this.resultUrl = resultUrl;
        }

        @Override
        public Intent createIntent(Context context, Integer loginType) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (resultUrl!=null){
                intent.putExtra("resultUrl",resultUrl);
                AppLogger.logInfo("resultUrl","createIntent resultUrl:"+resultUrl);
            }

            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, Intent intent) {
            return resultCode;
        }
    }



}
