/*
 * Sends the push token, the platform name and the device id to the push service, at most until one
 * bind succeeds in the process, which the static tokenBound flag records.
 */
package app.notify2;

import android.text.TextUtils;

import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.AppLogger;
import app.util.ScreenUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.push.PushService;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class TokenBinder {
    public PushService pushService;

    public TokenBinder() {
        pushService = ServiceFactory.createService(PushService.class);
    }

    public static boolean tokenBound;

    public static boolean setTokenBound(boolean tokenBound) {
        TokenBinder.tokenBound = tokenBound;
        return tokenBound;
    }

    public void bindPushToken(String token) {
        // Skips the call when a bind already succeeded or the token is empty.
        if (tokenBound || TextUtils.isEmpty(token)) {
            return;
        }
        // The request and its callbacks both run on IO threads, so the observer must not touch
        // views.
        pushService.bindToken(token, "android",
            ScreenUtils.getDeviceId(AppController.getApplication())).subscribeOn(
            Schedulers.io()).observeOn(
            Schedulers.io()).subscribe(
            new ResponseObserver<BaseResponse>() {

                @Override
                public void onSuccess(
                    BaseResponse result) {
                    AppLogger.logWarn("绑定成功 " + token);
                    // The flag follows the response's success value, so a failed response allows a
                    // later retry.
                    setTokenBound(result.isSuccess());
                }

                @Override
                public void onFailure(BaseResponse error) {
                    super.onFailure(error);
                    // A failure leaves tokenBound unchanged, so the next call tries again.
                    AppLogger.logWarn("绑定失败 " + token);
                }
            });
    }
}
