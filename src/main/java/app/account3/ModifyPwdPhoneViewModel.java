/*
 * Resets an account password using a phone number, a region code and a verification code, and
 * publishes the outcome on resultLiveData. changePasswordByPhone sends these together with the
 * StringEncoder-encoded password through wsUserService on the IO scheduler. On an accepted reply
 * it updates the session user info (if present) and the default preferences, then posts the
 * result; failures post false. Posted messages are localized by translateError through toMessage.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import app.util.StringEncoder;
import account.password.ui.UserSession;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class ModifyPwdPhoneViewModel {
    public WSUserApiService wsUserService = ServiceFactory.createService(WSUserApiService.class);
    public BroadcastLiveData<ModifyPwdPhoneResult> resultLiveData = new BroadcastLiveData<>();

    public class ModifyPwdPhoneResult extends SimpleResult {
        public ModifyPwdPhoneResult(boolean succeed, String message) {
            super(succeed, message);
        }
    }

    /**
     * Applies two chains in sequence: account and password messages first, then code-field
     * messages on what the first left. For example, "The npw and pw must be different." becomes
     * tip_newpwd_oldpwd_is_same in the first chain and matches nothing in the second. A null
     * message falls through both chains and is returned as null.
     */
    public final String translateError(BaseResponse baseResponse) {
        String message = baseResponse.getMsg();
        // equalsIgnoreCase catches any casing of the text, so "Invalid Code." maps here too.
        if ("Invalid code.".equalsIgnoreCase(message)) {
            message = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (message != null && message.contains("could not regist")) {
            message = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        } else if ("The mobile has already been taken.".equals(message)) {
            message = AppController.getLocalizedString(R.string.has_regist_account);
        } else if ("The selected mobile is invalid.".equals(message)) {
            message = AppController.getLocalizedString(R.string.tip_invalid_mobile);
        } else if ("The npw and pw must be different.".equals(message)) {
            message = AppController.getLocalizedString(R.string.tip_newpwd_oldpwd_is_same);
        }
        if ("The code field is required.".equals(message)) {
            message = AppController.getLocalizedString(R.string.tip_code_cannot_null);
        }
        else  if ("The code must be 6 digits.".equals(message)) {
            message = AppController.getLocalizedString(R.string.tip_code_num);
        }
        else  if ("Invalid code.".equals(message)) {
            message = AppController.getLocalizedString(R.string.tip_code_invalidate);
        }
        return message;
    }

    public void changePasswordByPhone(String account, String verificationCode, String password,int region_code) {
        // The service takes the region code between the verification code and the password, unlike
        // the order of this method's own parameters.
        wsUserService.modifyPwdPhone(account, verificationCode,region_code, StringEncoder.encode(password))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        // Failures post false regardless of the response flag.
                        resultLiveData.postValue(new ModifyPwdPhoneResult(false, toMessage(ModifyPwdPhoneViewModel.this, baseResponse)));
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            // Guarded because getUserInfo may return null; the preference write
                            // below runs either way.
                            if(UserSession.getInstance().getUserInfo()!=null){
                                UserSession.getInstance().getUserInfo().setCursor(password);
                            }
                            // Stores StringEncoder.decode of the plain argument, whereas the
                            // request sent StringEncoder.encode of it.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", StringEncoder.decode(password));
                        }
                        // Posted for accepted and rejected replies, with the flag taken from
                        // isSuccess.
                        resultLiveData.postValue(new ModifyPwdPhoneResult(baseResponse.isSuccess(), toMessage(ModifyPwdPhoneViewModel.this, baseResponse)));
                    }
                });
    }

    /**
     * Static bridge that the anonymous observer uses to reach translateError.
     */
    public static String toMessage(ModifyPwdPhoneViewModel viewModel, BaseResponse baseResponse) {
        return viewModel.translateError(baseResponse);
    }
}
