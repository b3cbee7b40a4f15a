/*
 * Requests an email verification code from the user service and publishes the outcome as an
 * EmailCodeResult on resultLiveData. requestEmailCode subscribes and observes on the io scheduler,
 * so both callbacks run off the main thread and hand their result over with postValue. A success
 * callback carries the server's own success flag and a message passed through translateError,
 * while a failure callback keeps the raw server message.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import app.analytics3.AppController;

import app.livedata.BroadcastLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class EmailCodeViewModel {
    public WSUserApiService userApiService;
    public BroadcastLiveData<EmailCodeResult> resultLiveData = new BroadcastLiveData<EmailCodeResult>();
    public EmailCodeViewModel() {
        userApiService = ServiceFactory.createService(WSUserApiService.class);
    }

    /**
     * Returns at once; callers learn the outcome only by observing resultLiveData.
     */
    public void requestEmailCode(String email, int countryId, int type) {

        userApiService.obtainEmailCode(email, countryId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse resp) {
                        // The base observer's failure handling runs before the raw message is
                        // posted.
                        super.onFailure(resp);
                        resultLiveData.postValue(new EmailCodeResult(resp.isSuccess(), resp.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse resp) {
                        // isSuccess is read from the response body, so a call that reaches
                        // onSuccess can still post a result marked failed, carrying a translated
                        // reason such as the send limit.
                        resultLiveData.postValue(new EmailCodeResult(resp.isSuccess(), translateError(resp)));
                    }
                });
    }

    /**
     * Checks run in order and the first match wins; the first two branches match by substring, the
     * last two only by exact equality. For example "The request is too frequent. Please wait"
     * becomes the localized limit tip, "not exists" the not-found tip, and "mobile exists" is
     * returned unchanged. contains is called on the message directly, so it needs a non-null
     * message.
     */
    public final String translateError(BaseResponse resp){
        String msg = resp.getMsg();

        if (msg.contains("The request is too frequent.") ||
                msg.contains("触发日发送限额") ||
                msg.contains("触发")) {
            msg = AppController.getLocalizedString(R.string.tip_obtain_msg_code_limit);

        } else if (msg.contains("invalid mobile number")) {
            msg = AppController.getLocalizedString(R.string.invalid_mobile);

        } else if (msg.equals("not exists")) {
            msg = AppController.getLocalizedString(R.string.tip_mobile_not_found);

        } else if (msg.equals("exists")) {
            msg = AppController.getLocalizedString(R.string.has_regist_account);
        }
        return msg;
    }

    public class EmailCodeResult extends SimpleResult {

        public EmailCodeResult(boolean isSuccess, String msg) {
            super(isSuccess, msg);
        }

    }

}
