/*
 * Logs in with a phone number and an SMS code and posts the outcome to loginResults. loginWithCode
 * encodes the code and calls the service on an IO thread. Both callbacks build a CodeLoginResult
 * whose message comes from translateErrorMessage, which maps known server texts to localized
 * strings.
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
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.StringEncoder;

public class CodeLoginViewModel extends UserInfoStore {

    /**
     * Written with postValue because the observer callbacks run on an IO scheduler, not on the
     * main thread.
     */
    public SingleEventLiveData<CodeLoginResult> loginResults = new SingleEventLiveData<>();

    public ThirdLoginService loginService = ServiceFactory.createService(ThirdLoginService.class);

    /**
     * Static bridge that lets the anonymous observer reach the instance translator.
     */
    public static String getErrorMessage(CodeLoginViewModel viewModel, BaseResponse response) {
        return viewModel.translateErrorMessage(response);
    }

    /**
     * Makes two passes over the server text. The first matches "Invalid code." in any case, plus
     * mobile and password errors; the second matches code-field and account errors. Unmatched
     * text, including null, is returned unchanged. For example, "The code must be 6 digits."
     * passes through the first chain and becomes tip_code_num in the second.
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

    public void loginWithCode(
            String phone,
            String region,
            String code,
            String clientId,
            String accountType,
            int inviteCode) {
        // The SMS code is encoded with StringEncoder and sent in the password argument.
        String pwd = StringEncoder.encode(code);

        loginService.netCodeLogin(phone,
                region,
                pwd,
                clientId,
                "master-android",
                accountType,
                inviteCode).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        loginResults.postValue(new CodeLoginResult(false, getErrorMessage(CodeLoginViewModel.this, response)));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {

                        // User info is applied before the status check, so it runs whether or not
                        // the status is "success".
                        applyUserInfo(response.data, false);
                        // Only the exact lowercase "success" counts as a successful login.
                        boolean isSuccess = "success".equals(response.status);
                        if (isSuccess) {
                            // Sets the session refresh flag and the analytics user id; the id is
                            // read from UserSession after applyUserInfo has run.
                            UserSession.forceUpdate = true;
                            AnalyticsReporter.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                        }

                        // The message is translated even on success, so it carries whatever text
                        // the server sent with that response.
                        loginResults.postValue(new CodeLoginResult(isSuccess, getErrorMessage(CodeLoginViewModel.this, response)));
                    }
                });

    }

    /**
     * An inner class, so each result is created through a view model instance.
     */
    public class CodeLoginResult extends SimpleResult {
        public CodeLoginResult(boolean success, String message) {
            super(success, message);
        }
    }

}
