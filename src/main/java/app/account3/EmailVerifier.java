/*
 * Sends an email address and code to the user API on an io thread, and posts the outcome to
 * resultLiveData as a VerifyResult. On success, bracketed parts are stripped from the server
 * message, and the exact text "Invalid code." is swapped for a localized string.
 */
package app.account3;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class EmailVerifier {

    public WSUserApiService userApiService;

    public class VerifyResult extends SimpleResult {
        public VerifyResult(boolean success, String msg) {
            super(success, msg);
        }
    }

    public EmailVerifier() {
        userApiService = ServiceFactory.createService(WSUserApiService.class);
        resultLiveData = new BroadcastLiveData<>();
    }

    /**
     * Posted from the io thread with postValue, so observers get results on the main thread.
     */
    public BroadcastLiveData<VerifyResult> resultLiveData;

    public void validateEmail(String email, String code, int type, int scene) {
        userApiService.validEmail(email, code, type, scene).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse resultBean) {
                super.onFailure(resultBean);
                resultLiveData.postValue(new VerifyResult(false, resultBean.getMsg()));
            }

            @Override
            public void onSuccess(BaseResponse resultBean) {
                String msg = resultBean.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    // The lazy pattern removes each bracketed group separately, so "Invalid code.
                    // [E1]" becomes "Invalid code." and then matches the check below.
                    msg = msg.replaceAll("\\[.*?]", "").trim();
                }
                if ("Invalid code.".equals(msg)) {
                    msg = AppController.getLocalizedString(R.string.tip_code_invalidate);
                }
                resultLiveData.postValue(new VerifyResult(resultBean.isSuccess(), msg));
            }
        });
    }
}
