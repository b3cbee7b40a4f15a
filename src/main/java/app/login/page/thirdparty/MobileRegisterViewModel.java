/*
 * Registers a mobile account through EnThirdLoginService.netRegister and reports the outcome on
 * loginResult. register fills the request's fixed client fields and sends it on RxSchedulers.io().
 * On success it applies the returned user data, stores the password on the returned FileInfo, and
 * flags the session for refresh when the status is "success". Success messages go through
 * translateError, which the static resolveMessage reaches. Failure messages skip it: after a
 * fallback read of the response data they go straight to ErrorMessageMapper.
 */
package app.login.page.thirdparty;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.EnThirdLoginService;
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
import app.rx.RxSchedulers;

public class MobileRegisterViewModel extends UserInfoStore {
    /**
     * Only the success path fills account and password; a failure result leaves both null.
     */
    public class MobileRegisterResult extends SimpleResult {
        public String account;
        public String password;

        public MobileRegisterResult(boolean success, String message) {
            super(success, message);
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }
    public EnThirdLoginService service;
    public SingleEventLiveData<MobileRegisterResult> loginResult;

    public MobileRegisterViewModel() {
        this.loginResult = new SingleEventLiveData<>();
        this.service = ServiceFactory.createService(EnThirdLoginService.class);
    }

    /**
     * Forwards to translateError on the given instance so that the anonymous observer can call it.
     */
    public static String resolveMessage(MobileRegisterViewModel viewModel, BaseResponse baseResponse) {
        return viewModel.translateError(baseResponse);
    }

    /**
     * Each matched English text returns its localized string at once. For example, "invalid code."
     * matches the first check case-insensitively and returns tip_code_invalidate, and "Account or
     * password error." returns account_or_pwd_error. Anything unmatched, including a null message,
     * goes to ErrorMessageMapper.mapError with the application context.
     */
    public final String translateError(BaseResponse response) {
        String msg = response.getMsg();
        if ("Invalid code.".equalsIgnoreCase(msg)) {
            return AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (msg != null && msg.contains("could not regist")) {
            return AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        } else if ("The mobile has already been taken.".equals(msg)) {
            return AppController.getLocalizedString(R.string.has_regist_account);
        } else if ("The selected mobile is invalid.".equals(msg)) {
            return AppController.getLocalizedString(R.string.tip_invalid_mobile);
        } else if ("The npw and pw must be different.".equals(msg)) {
            return AppController.getLocalizedString(R.string.tip_newpwd_oldpwd_is_same);
        }
        if ("The code field is required.".equals(msg)) {
            return AppController.getLocalizedString(R.string.tip_code_cannot_null);
        }
        if ("The code must be 6 digits.".equals(msg)) {
            return AppController.getLocalizedString(R.string.tip_code_num);
        }
        if ("Invalid code.".equals(msg)) {
            return AppController.getLocalizedString(R.string.tip_code_invalidate);
        }
        if ("Account or password error.".equals(msg)) {
            return AppController.getLocalizedString(R.string.account_or_pwd_error);
        }
        return ErrorMessageMapper.mapError(AppController.getApplication(), msg);
    }

    public void register(
            final String account,
            final String password,
            String areaCode,
            String sessionId,
            String emailOrPhone,
            String nickname,
            String captchaOrSms,
            String sourceUtm,
            String channelUserId) {
        // The arguments are positional: the literals and nulls fill fixed request slots in the
        // service method's order, so adding or moving a parameter there means realigning this
        // list. The password is sent as given, with no encoding step here.
        service
                .netRegister(
                        null,
                        account,
                        password,
                        areaCode,
                        nickname,
                        "WS",
                        1,
                        "master-android",
                        2,
                        captchaOrSms,
                        sessionId,
                        emailOrPhone,
                        "MOBILE",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        sourceUtm,
                        channelUserId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(
                        new ResponseObserver<BaseResponse<UserInfoData>>() {

                            @Override
                            public void onSuccess(BaseResponse<UserInfoData> response) {
                                // applyUserInfo may return null, and then the password is not
                                // stored.
                                FileInfo info = UserInfoStore.applyUserInfo(response.data, false);
                                if (info != null) {
                                    info.setCursor(password);
                                }
                                boolean isSuccess = "success".equals(response.status);
                                // Both steps run only on a "success" status: the refresh flag is
                                // set, and the analytics user id is read from UserSession after
                                // applyUserInfo has run.
                                if (isSuccess) {
                                    UserSession.forceUpdate = true;
                                    AnalyticsReporter.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                                }
                                // The message is translated even on success. Account and password
                                // are then copied in so observers can read them.
                                MobileRegisterResult result = new MobileRegisterResult(isSuccess, MobileRegisterViewModel.resolveMessage(MobileRegisterViewModel.this, response));
                                result.account = account;
                                result.password = password;
                                MobileRegisterViewModel.this.loginResult.postValue(result);
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                // The fallback applies when the message is null, empty or the
                                // literal "Unprocessable Entity", and only when data is non-null.
                                // In that case data's toString() is parsed as JSON, and its "msg"
                                // key replaces the message; if that key is absent, the message
                                // becomes null.
                                String msg = response.getMsg();
                                // fall back to the "msg" field of the response data
                                if ((TextUtils.isEmpty(msg)
                                        || "Unprocessable Entity".equals(msg)) && response.getData() != null) {
                                    JSONObject object = JSON.parseObject(response.getData().toString());
                                    if (object != null) {
                                        msg = object.getString("msg");
                                    }
                                }
                                // Failure messages go to ErrorMessageMapper.mapError directly, so
                                // translateError's specific mappings are not applied here; account
                                // and password stay null.
                                MobileRegisterResult result = new MobileRegisterResult(false, ErrorMessageMapper.mapError(AppController.getApplication(), msg));
                                loginResult.postValue(result);
                            }
                        });
    }
}
