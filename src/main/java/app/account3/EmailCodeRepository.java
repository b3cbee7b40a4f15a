/*
 * Requests an email verification code through a Retrofit service and posts the outcome as an
 * EmailCodeResult to emailCodeResult. The call is subscribed and observed on the io scheduler, so
 * results arrive off the main thread and are published with postValue. On success the server
 * message goes through toErrorMessage, which swaps known server texts for localized strings. On
 * failure the raw message is used.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.thrird.EnThirdLoginService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class EmailCodeRepository {

    public EnThirdLoginService emailCodeService = ServiceFactory.createService(EnThirdLoginService.class);

    public BroadcastLiveData<EmailCodeResult> emailCodeResult = new BroadcastLiveData<>();

    public void requestEmailCode(String type, String email, String userId) {
        emailCodeService.getEmailCode(type, email, userId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                super.onFailure(baseResponse);
                // The failure path keeps the server message unmapped, so texts such as exists are
                // not localized here.
                emailCodeResult.postValue(new EmailCodeResult(baseResponse.isSuccess(), baseResponse.getMsg()));
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                emailCodeResult.postValue(new EmailCodeResult(baseResponse.isSuccess(), toErrorMessage(baseResponse)));
            }
        });
    }

    /**
     * Returns the message unchanged unless one rule matches, checked in this order: rate-limit
     * texts (including any message containing 触发), invalid mobile number by substring, then not
     * exists and exists by exact match. A null message throws NullPointerException at the first
     * contains call.
     */
    public final String toErrorMessage(BaseResponse baseResponse) {
        String errorMsg = baseResponse.getMsg();
        if (errorMsg.contains("The request is too frequent.") || errorMsg.contains("触发日发送限额") || errorMsg.contains("触发")) {
            errorMsg = AppController.getLocalizedString(R.string.tip_obtain_msg_code_limit);
        } else if (errorMsg.contains("invalid mobile number")) {
            errorMsg = AppController.getLocalizedString(R.string.invalid_mobile);
        } else if (errorMsg.equals("not exists")) {
            errorMsg = AppController.getLocalizedString(R.string.tip_mobile_not_found);
        } else if (errorMsg.equals("exists")) {
            errorMsg = AppController.getLocalizedString(R.string.has_regist_account);
        }
        return errorMsg;
    }

    public class EmailCodeResult extends SimpleResult {

        public EmailCodeResult(boolean succeed, String error) {
            super(succeed, error);
        }
    }
}
