/*
 * Exposes login, token refresh and account close to the UI through two single-event LiveData
 * streams. Each action reads the current user id from UserSession and calls AuthServiceImpl, whose
 * results come back through the callback field. A successful refresh chains straight into a token
 * login, so the UI needs only one call for both steps.
 */
package app.auth.presenter;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.auth.model.AuthResult;
import app.auth.model.SimpleAuthResult;
import app.auth.model.TokenResult;
import app.livedata.SingleEventLiveData;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

public class AccountViewModel extends AndroidViewModel {
    public SingleEventLiveData<Boolean> loginState = new SingleEventLiveData<>();
    public SingleEventLiveData<String> messageLiveData = new SingleEventLiveData<>();
    public AuthService service;
    /**
     * Declared as a field initializer so it exists before the constructor body hands it to
     * AuthServiceImpl; postValue lets results arrive from any thread.
     */
    public AuthCallback callback = new AuthCallback() {
        @Override
        public void onTokenResult(TokenResult result) {
            if (result.isEnabled()) {
                loginWithToken(result.getToken());
            } else {
                // Refresh failed: a transport failure (flagged) posts false, while a non-success
                // server reply posts true.
                loginState.postValue(!result.isFlagged());
            }
        }

        @Override
        public void onAuthResult(AuthResult result) {
            // Posts the login URL on success, or an empty string otherwise.
            messageLiveData.postValue(result.getToken());
        }

        @Override
        public void onSimpleResult(SimpleAuthResult result) {
            loginState.postValue(result.isEnabled());
        }
    };

    public AccountViewModel(Application application) {
        super(application);
        service = new AuthServiceImpl(callback);
    }

    public void loginWithToken(String token) {
        int userId = UserSession.getInstance().getUserId();
        service.loginWithToken(userId, token,
                AppController.getApplication()
                .getDeviceName(), ScreenUtils.getVersionName(AppController
                        .getApplication()));
    }

    public void refreshToken() {
        // Reads the refresh token that AuthServiceImpl stores after each successful refresh; an
        // empty string is sent if none was saved.
        String refreshToken = (String) PrefsUtils.getDefaultValue(AppController
                        .getApplication(),"refresh_token", "");
        int userId = UserSession.getInstance().getUserId();
        service.refreshToken(userId,refreshToken,
                AppController.getApplication()
                .getDeviceName(), ScreenUtils.getVersionName(AppController
                        .getApplication()));
    }


    public void closeAccount() {
        int userId = UserSession.getInstance().getUserId();
        service.closeAccount(userId);
    }

    public SingleEventLiveData<Boolean> getLoginState() {
        return loginState;
    }

    public SingleEventLiveData<String> getMessage() {
        return messageLiveData;
    }
}
