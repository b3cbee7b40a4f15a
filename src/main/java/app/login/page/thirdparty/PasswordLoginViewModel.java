/*
 * Logs in with a phone or email plus a password and posts a PasswordLoginResult to loginResults.
 * login encodes the password and calls the service on an IO thread. On success it stores user
 * info, attaches the password to the returned FileInfo and sets session and analytics state. Both
 * paths translate the server message and record which account was used.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.download.FileInfo;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.StringEncoder;
import app.util.TextUtil;

/**
 * 管理账号密码登录的逻辑，将结果通知loginResults.
 */
public class PasswordLoginViewModel extends UserInfoStore {

    /**
     * Written with postValue because the callbacks run on IO threads.
     */
    public SingleEventLiveData<PasswordLoginResult> loginResults = new SingleEventLiveData<>();

    public ThirdLoginService loginService = ServiceFactory.createService(ThirdLoginService.class);

    /**
     * Static bridge that lets the anonymous observer reach the instance translator.
     */
    public static String getErrorMessage(PasswordLoginViewModel viewModel, BaseResponse response) {
        return viewModel.translateErrorMessage(response);
    }

    /**
     * Uses the same two-pass mapping as the code-login view model. The first chain covers "Invalid
     * code." in any case plus mobile and password texts; the second covers code-field and account
     * texts. Unmatched or null text is returned unchanged. For example, "Account or password
     * error." becomes account_or_pwd_error in the second chain.
     */
    public final String translateErrorMessage(BaseResponse response) {
        String msg = response.getMsg();
        if ("Invalid code.".equalsIgnoreCase(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (msg != null && msg.contains("could not regist")) {
            msg = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        } else if ("The mobile has already been taken.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.has_regist_account);
        } else if ("The selected mobile is invalid.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_invalid_mobile);
        } else if ("The npw and pw must be different.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_newpwd_oldpwd_is_same);
        }
        if ("The code field is required.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_code_cannot_null);
        } else if ("The code must be 6 digits.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_code_num);
        } else if ("Invalid code.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if ("Account or password error.".equals(msg)) {
            msg = AppController.getLocalizedString(R.string.account_or_pwd_error);
        }

        return msg;
    }


    /**
     * 发送登陆请求
     * @param phone 手机
     * @param email 邮箱
     * @param password 密码
     * @param region 区域码
     */
    public void login(String phone, String email, String password, String region) {
        // Only the password is encoded. Phone and email are passed as given, so either one may be
        // blank.
        loginService.netLogin(phone, email, StringEncoder.encode(password), region, "master-android").subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        // applyUserInfo runs before the status check and may return null, which is
                        // why the next check exists.
                        FileInfo fileInfo = UserInfoStore.applyUserInfo(response.data, false);

                        if (fileInfo != null) {
                            // The FileInfo receives the password as passed to login, not its
                            // encoded form.
                            fileInfo.setCursor(password);
                        }

                        // Only the exact lowercase "success" sets the session refresh flag and the
                        // analytics user id.
                        boolean isSuccess = "success".equals(response.status);
                        if (isSuccess) {
                            UserSession.forceUpdate = true;
                            AnalyticsReporter.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                        }
                        // The account is the phone when the phone is not blank, otherwise the
                        // email; a blank phone with an email given yields the email.
                        PasswordLoginResult result = new PasswordLoginResult(
                                isSuccess, getErrorMessage(PasswordLoginViewModel.this, response),
                                !TextUtil.isBlank(phone) ? phone : email);

                        loginResults.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // The failure result uses the same account rule, with success fixed to
                        // false.
                        PasswordLoginResult result = new PasswordLoginResult(
                                false, getErrorMessage(PasswordLoginViewModel.this, response),
                                !TextUtil.isBlank(phone) ? phone : email);

                        loginResults.postValue(result);
                    }
                });
    }

    /**
     * Carries the identifier used for the attempt alongside the success flag and message.
     */
    public class PasswordLoginResult extends SimpleResult {
        public String account;

        public PasswordLoginResult(boolean success, String message, String account) {
            super(success, message);
            this.account = account;
        }

        public String getAccount() {
            return this.account;
        }
    }

}
