/*
 * Submits a mobile number with its verification code to the user service and posts a
 * PhoneVerifyResult to resultLiveData. Callbacks run on the io scheduler, so results go through
 * postValue rather than setValue. A failure always reports false with the raw message; a success
 * reports the server's flag with a cleaned, possibly localized message.
 */
package app.account3;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import app.analytics3.AppController;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class PhoneVerifyViewModel {
    public WSUserApiService userApiService;
    public MutableLiveData<PhoneVerifyResult> resultLiveData = new MutableLiveData<PhoneVerifyResult>();
    public PhoneVerifyViewModel() {
        userApiService = ServiceFactory.createService(WSUserApiService.class);

    }

    public void validateMobile(String mobile, String code, int countryId, int type) {

        userApiService.validMobile(mobile, code, countryId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onFailure(BaseResponse resp) {
                        super.onFailure(resp);
                        // The flag is forced to false here instead of being read from the
                        // response.
                        resultLiveData.postValue(new PhoneVerifyResult(false, resp.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse verifyResp) {
                        String msg = verifyResp.getMsg();
                        // The lazy pattern removes each bracketed segment separately: "[1001]
                        // Invalid code." becomes " Invalid code." and then "Invalid code." after
                        // trim, which the next check matches. Null or empty messages skip cleanup.
                        if (!TextUtils.isEmpty(msg)) msg = msg.replaceAll("\\[.*?]", "").trim(); //去掉[xx]
                        // Only an exact match after cleanup is localized; the constant is on the
                        // left, so a null message is passed through unchanged.
                        if ("Invalid code.".equals(msg))
                            msg = AppController.getLocalizedString(R.string.tip_code_invalidate);
                        resultLiveData.postValue(new PhoneVerifyResult(verifyResp.isSuccess(), msg));
                    }
                });
    }

    public class PhoneVerifyResult extends SimpleResult {

        public PhoneVerifyResult(boolean isSuccess, String msg) {
            super(isSuccess, msg);
        }
    }

}
