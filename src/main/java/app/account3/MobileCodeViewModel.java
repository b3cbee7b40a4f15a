/*
 * Requests a verification code for a mobile number from the user service and publishes a
 * MobileCodeResult on resultLiveData. The request is subscribed and observed on the io scheduler,
 * so results leave the callbacks through postValue. On success the server's flag travels with a
 * message mapped by translateError to a localized string where it is recognised; on failure the
 * raw server message is posted as is.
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

public class MobileCodeViewModel {
    public WSUserApiService userApiService;
    public BroadcastLiveData<MobileCodeResult> resultLiveData = new BroadcastLiveData<MobileCodeResult>();
    public MobileCodeViewModel() {
        userApiService = ServiceFactory.createService(WSUserApiService.class);
    }

    /**
     * Fire and forget: nothing is returned, and the outcome arrives later on resultLiveData.
     */
    public void requestMobileCode(String mobile, int countryId, int type) {

        userApiService.obtainCode(mobile, countryId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse resp) {
                        super.onFailure(resp);
                        resultLiveData.postValue(new MobileCodeResult(resp.isSuccess(), resp.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse resp) {
                        // The body's own isSuccess is kept, so a delivered response may still post
                        // a failed result with a localized reason.
                        resultLiveData.postValue(new MobileCodeResult(resp.isSuccess(), translateError(resp)));
                    }
                });
    }

    /**
     * First match wins. Any message containing either Chinese phrase or "The request is too
     * frequent." becomes the limit tip, and "invalid mobile number" may appear anywhere in the
     * text. "not exists" and "exists" must equal the whole message, so "exists" never catches "not
     * exists". Unmatched text is returned as sent, and a null message would fail on the first
     * contains call.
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

    public class MobileCodeResult extends SimpleResult {
        public MobileCodeResult(boolean isSuccess, String msg) {
            super(isSuccess, msg);
        }
    }


}
