/*
 * Changes the account's mobile number and reports the outcome through resultLiveData. changeMobile
 * sends the region code, number and verification code through userInfoService on the IO scheduler.
 * When the change is accepted, the new number is written to the session user info and to the
 * default preferences, and only then is a result posted. Server messages are localized by
 * translateError, which the observer reaches through toMessage.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import account.password.ui.UserSession;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class ModifyMobileViewModel {
    public UserInfoApiService userInfoService = ServiceFactory.createService(UserInfoApiService.class);

    /**
     * A plain MutableLiveData; results arrive through postValue because the callbacks run on an IO
     * thread.
     */
    public androidx.lifecycle.MutableLiveData<ModifyMobileResult> resultLiveData = new androidx.lifecycle.MutableLiveData<>();

    public static class ModifyMobileResult extends SimpleResult {
        public ModifyMobileResult(boolean succeed, String message, String account) {
            super(succeed, message);
        }
    }

    public static String toMessage(ModifyMobileViewModel viewModel, BaseResponse baseResponse) {
        return viewModel.translateError(baseResponse);
    }

    /**
     * Handles a null message without throwing: the literal-first equalsIgnoreCase and the explicit
     * null check both guard it, and null comes back unchanged. Because case is ignored, "invalid
     * CODE." also matches the first branch.
     */
    public final String translateError(BaseResponse baseResponse) {
        String message = baseResponse.getMsg();
        if ("Invalid code.".equalsIgnoreCase(baseResponse.getMsg())) {
            message = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (baseResponse.getMsg() != null && baseResponse.getMsg().contains("could not regist")) {
            message = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        }
        return message;
    }

    public void changeMobile(int regionCode, final String mobile, final String verificationCode) {

        userInfoService.modifyMobile(regionCode, mobile, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        resultLiveData.postValue(new ModifyMobileResult(false, toMessage(ModifyMobileViewModel.this,baseResponse), mobile));
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            // A successful response whose message is exactly "second" is reported
                            // as a failure with the already-bound tip. The early return skips the
                            // session and preference writes below.
                            if("second".equals(baseResponse.getMsg())){
                                ModifyMobileResult secondMobileResult = new ModifyMobileResult(false, AppController.getLocalizedString(R.string.tip_had_bind_other_mobile), mobile);
                                resultLiveData.postValue(secondMobileResult);
                                return;
                            }
                            // These two stores are written only when isSuccess is true, and before
                            // the result is posted.
                            UserSession.getInstance().getUserInfo().setShareLink(mobile);
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "mobile", mobile);
                        }
                        // Reached for every response except the "second" case; the flag comes
                        // straight from isSuccess, and the message is translated.
                        resultLiveData.postValue(new ModifyMobileResult(baseResponse.isSuccess(), toMessage(ModifyMobileViewModel.this, baseResponse), mobile));
                    }
                });
    }

}
