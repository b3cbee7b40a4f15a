/*
 * Logs in with an account and password through the user login service and posts a UserLoginResult
 * to loginResults. login encodes the password and sends it with fixed client fields. On success it
 * stores user info, attaches the password to the returned FileInfo and sets session and analytics
 * state. translateErrorMessage maps known server texts to localized strings and hands anything
 * else to ErrorMessageMapper.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.UserLoginService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.auth.api.ErrorMessageMapper;
import app.download.FileInfo;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.StringEncoder;

/**
 * 使用WS的登陆逻辑
 */
public class UserLoginViewModel extends UserInfoStore {

    /**
     * Written with postValue because the callbacks run on IO threads.
     */
    public SingleEventLiveData<UserLoginResult> loginResults = new SingleEventLiveData<>();

    public UserLoginService userLoginService = ServiceFactory.createService(UserLoginService.class);

    /**
     * Static bridge that lets the anonymous observer reach the instance translator.
     */
    public static String getErrorMessage(UserLoginViewModel viewModel, BaseResponse response) {
        return viewModel.translateErrorMessage(response);
    }

    /**
     * A single chain that returns on the first match; for example, "The code field is required."
     * returns tip_code_cannot_null directly. Unmatched text, including null, goes to
     * ErrorMessageMapper.mapError with the application context, unlike the other view models,
     * which return it unchanged.
     */
    public final String translateErrorMessage(BaseResponse response) {
        String errorCode = response.getMsg();
        if ("Invalid code.".equalsIgnoreCase(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (errorCode != null && errorCode.contains("could not regist")) {
            return AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        } else if ("The mobile has already been taken.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.has_regist_account);
        } else if ("The selected mobile is invalid.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_invalid_mobile);
        } else if ("The npw and pw must be different.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_newpwd_oldpwd_is_same);
        } else if ("The code field is required.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_code_cannot_null);
        } else if ("The code must be 6 digits.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_code_num);
        } else if ("Invalid code.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if ("Account or password error.".equals(errorCode)) {
            return AppController.getLocalizedString(R.string.account_or_pwd_error);
        } else {
            return ErrorMessageMapper.mapError(AppController.getApplication(), errorCode);
        }
    }

    public void login(String account,
                      String password,
                      String openId,
                      String language,
                      String push) {
        // Only the password is encoded; account, openId, language and push are sent as given.
        String pwd = StringEncoder.encode(password);
        // The same fixed arguments are sent with every request: "WS", "1", a null value,
        // "master-android" and "ANDROID".
        userLoginService.netLogin(account,
                pwd,
                "WS",
                "1",
                null,
                openId,
                "master-android",
                "ANDROID",
                language,
                push)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        // User info is applied before the status check, and the returned FileInfo
                        // may be null.
                        FileInfo fileInfo = applyUserInfo(response.data, false);
                        if (fileInfo != null) {
                            // The FileInfo receives the password as passed to login, not the
                            // encoded value sent to the server.
                            fileInfo.setCursor(password);
                        }
                        // Only the exact lowercase "success" sets the session refresh flag and the
                        // analytics user id.
                        boolean isSuccess = "success".equals(response.status);
                        if (isSuccess) {
                            UserSession.forceUpdate = true;
                            AnalyticsReporter.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                        }

                        // The message is translated even on success, so known texts still become
                        // localized strings.
                        loginResults.postValue(new UserLoginResult(isSuccess, getErrorMessage(UserLoginViewModel.this, response)));
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Failure always posts false, with the translated or mapped message.
                        loginResults.postValue(new UserLoginResult(false, getErrorMessage(UserLoginViewModel.this, response)));
                    }
                });
    }

    public class UserLoginResult extends SimpleResult {
        public UserLoginResult(boolean success, String message) {
            super(success, message);
        }
    }

}
