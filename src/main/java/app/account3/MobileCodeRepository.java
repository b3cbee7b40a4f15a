/*
 * Requests a mobile verification code and posts a MobileCodeResult to the single-event
 * mobileCodeResult from the io thread. Before the call it derives an extra request string from the
 * number and the current time using StringEncoder. Message mapping on success and raw messages on
 * failure follow the same pattern as EmailCodeRepository.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.StringEncoder;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class MobileCodeRepository {

    public UserInfoApiService mobileCodeService = ServiceFactory.createService(UserInfoApiService.class);

    public SingleEventLiveData<MobileCodeResult> mobileCodeResult = new SingleEventLiveData<>();

    public void requestMobileCode(final String mobileName, final String area) {
        String middleStr = StringEncoder.encode(mobileName);
        // The encoded number must be at least 25 characters long; a shorter result makes
        // substring(17, 25) throw StringIndexOutOfBoundsException before any request is sent.
        String subStr = StringEncoder.encode(middleStr.substring(17, 25));
        // Concatenates three parts: the last 10 characters of the encoded number, the encoded
        // 8-character slice, and the encoded current time from index 24 on. The last part needs
        // the encoded time to be at least 24 characters, and it makes the value depend on the call
        // time.
        String lastStr = middleStr.substring(middleStr.length() - 10) + subStr
                + StringEncoder.encode(String.valueOf(System.currentTimeMillis())).substring(24);
        mobileCodeService.obtainMobileCode(mobileName, lastStr,area).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                super.onFailure(baseResponse);
                mobileCodeResult.postValue(new MobileCodeResult(baseResponse.isSuccess(), baseResponse.getMsg()));
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                mobileCodeResult.postValue(new MobileCodeResult(baseResponse.isSuccess(), toErrorMessage(baseResponse)));
            }
        });
    }

    /**
     * Uses the same rules and order as EmailCodeRepository.toErrorMessage; a null message throws
     * at the first contains.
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

    public class MobileCodeResult extends SimpleResult {

        public MobileCodeResult(boolean succeed, String error) {
            super(succeed, error);
        }
    }
}
