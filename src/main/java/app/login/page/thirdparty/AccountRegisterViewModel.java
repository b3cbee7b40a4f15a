/*
 * Registers an account through UserInfoApiService and reports the outcome to observers of
 * loginResult. register encodes the password with StringEncoder, sends the request on
 * RxSchedulers.io(), and on either callback builds an AccountRegisterResult holding the account
 * and the password as they were passed in. Server messages pass through translateError, which the
 * static resolveMessage reaches and which swaps known English error texts for localized strings.
 * On success the returned user data goes to UserInfoStore.applyUserInfo before the result is
 * posted.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.util.StringEncoder;

public class AccountRegisterViewModel extends UserInfoStore {

    /**
     * The result posted to loginResult; next to SimpleResult's success flag and message it holds
     * the account and the unencoded password given to register.
     */
    public class AccountRegisterResult extends SimpleResult {
        public String account;
        public String password;

        public AccountRegisterResult(boolean success, String message, String account, String password) {
            super(success, message);
            this.account = account;
            this.password = password;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }

    public UserInfoApiService service;
    /**
     * Both callbacks write it with postValue, since they run on the scheduler from
     * RxSchedulers.io().
     */
    public SingleEventLiveData<AccountRegisterResult> loginResult = new SingleEventLiveData<>();

    public AccountRegisterViewModel() {
        service = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void register(String account, String areaCode, String password, String code, String emailOrPhone, String captchaOrSmsToken, int registerType) {
        service
                .register(account, areaCode, StringEncoder.encode(password), code, emailOrPhone, captchaOrSmsToken, registerType)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(
                        new ResponseObserver<BaseResponse<UserInfoData>>() {
                            @Override
                            public void onSuccess(BaseResponse<UserInfoData> response) {
                                UserInfoStore.applyUserInfo(response.data, false);
                                // Success comes from response.isSuccess(), and the message is
                                // translated even on success, so a null server message stays null.
                                AccountRegisterResult accountRegisterResult = new AccountRegisterResult(response.isSuccess(), AccountRegisterViewModel.resolveMessage(AccountRegisterViewModel.this, response), account, password);
                                loginResult.postValue(accountRegisterResult);
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                AccountRegisterResult accountRegisterResult = new AccountRegisterResult(false, response.getMsg(), account, password);
                                // Replaces the raw getMsg() text given to the constructor, so
                                // observers only ever see the translated message.
                                accountRegisterResult.message = AccountRegisterViewModel.resolveMessage(AccountRegisterViewModel.this, response);
                                loginResult.postValue(accountRegisterResult);
                            }
                        });
    }

    /**
     * Static entry point for the anonymous observer; it forwards to translateError on the given
     * instance.
     */
    public static String resolveMessage(AccountRegisterViewModel viewModel, BaseResponse baseResponse) {
        return viewModel.translateError(baseResponse);
    }

    /**
     * Maps a server message in two passes. The first chain rewrites str: "INVALID CODE." matches
     * case-insensitively and becomes tip_code_invalidate, and any text containing "could not
     * regist" becomes tip_had_bind_other_mobile. The later checks test the possibly rewritten str
     * against exact English texts, so "The code must be 6 digits." returns tip_code_num. A null
     * message fails every check and comes back null, and unknown texts come back unchanged.
     */
    public final String translateError(BaseResponse response) {
        String str = response.getMsg();
        if ("Invalid code.".equalsIgnoreCase(str)) {
            str = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (str != null && str.contains("could not regist")) {
            str = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        } else if ("The mobile has already been taken.".equals(str)) {
            str = AppController.getLocalizedString(R.string.has_regist_account);
        } else if ("The selected mobile is invalid.".equals(str)) {
            str = AppController.getLocalizedString(R.string.tip_invalid_mobile);
        } else if ("The npw and pw must be different.".equals(str)) {
            str = AppController.getLocalizedString(R.string.tip_newpwd_oldpwd_is_same);
        }
        if ("The code field is required.".equals(str)) {
            return AppController.getLocalizedString(R.string.tip_code_cannot_null);
        }
        if ("The code must be 6 digits.".equals(str)) {
            return AppController.getLocalizedString(R.string.tip_code_num);
        }
        if ("Invalid code.".equals(str)) {
            return AppController.getLocalizedString(R.string.tip_code_invalidate);
        }
        return str;
    }
}
