// Stand-in for the UMeng one-tap number verify SDK (not served here): every check and token request reports "not available".
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    /** What every check and token request answers: one-tap sign-in is not available here. */
    public static final String RESULT_NOT_AVAILABLE = "{\"code\":\"600002\",\"msg\":\"one-tap sign-in is not available\"}";

    /** How long the carrier check takes before the answer comes. */
    public static final long CHECK_MILLIS = 500;

    private UMTokenResultListener listener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void checkEnvAvailable(int type) {
        reportNotAvailable();
    }

    public void getLoginToken(Context context, int timeout) {
        reportNotAvailable();
    }

    /**
     * Answers on the main thread, after the caller's own setup has run, as the SDK does; the SDK
     * answers only after its carrier check, so this one waits a moment too.
     */
    private void reportNotAvailable() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onTokenFailed(RESULT_NOT_AVAILABLE);
            }
        }, CHECK_MILLIS);
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    /** No SIM carrier is known here. */
    public String getCurrentCarrierName() {
        return "";
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
