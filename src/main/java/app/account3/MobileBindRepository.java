/*
 * Sends a mobile bind request and posts a MobileBindResult to bindResult from the io thread via
 * postValue. A successful response whose message is exactly second becomes a failure flagged
 * boundElsewhere. Any other success stores the email as the user's share link and under the mobile
 * preference before the result is posted. toErrorMessage localizes two known server messages and
 * passes the rest through.
 */
package app.account3;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import app.util.StringEncoder;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class MobileBindRepository {
    public WSUserApiService mobileBindService = ServiceFactory.createService(WSUserApiService.class);

    public MutableLiveData<MobileBindResult> bindResult = new MutableLiveData<>();

    public void bindMobile(final String email, String newPassword, int oldPassword, String confirmPassword){
        // An empty or null confirmPassword is sent as null; otherwise it is encoded with
        // StringEncoder first.
        mobileBindService.bindMobile(email, newPassword, oldPassword, TextUtils.isEmpty(confirmPassword) ? null : StringEncoder.encode(confirmPassword))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onFailure(BaseResponse baseResponse) {
                super.onFailure(baseResponse);
                bindResult.postValue(new MobileBindResult(false, toErrorMessage(baseResponse), email));
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                MobileBindResult se = null;
                if (baseResponse.isSuccess()) {
                    // This check runs before any local state changes and returns early, so a
                    // second reply leaves the session and preferences untouched.
                    if("second".equals(baseResponse.getMsg())){
                        se = new MobileBindResult(false, AppController.getLocalizedString(R.string.tip_had_bind_other_mobile),email);
                        se.boundElsewhere = true;
                        bindResult.postValue(se);
                        return;
                    }
                    UserSession.getInstance().getUserInfo().setShareLink(email);
                    PrefsUtils.putDefaultValue(AppController.getApplication(),"mobile",email);
                }
                // Reached for both successful and unsuccessful responses. The succeed flag mirrors
                // isSuccess, and the message goes through toErrorMessage.
                se = new MobileBindResult(baseResponse.isSuccess(), toErrorMessage(baseResponse),email);
                bindResult.postValue(se);
            }
        });
    }

    /**
     * Null-tolerant: the literal receiver of equalsIgnoreCase accepts null, and the second branch
     * checks for null before contains, so a null message is returned as null.
     */
    public final String toErrorMessage(BaseResponse baseResponse) {
        String errorMsg = baseResponse.getMsg();
        if ("Invalid code.".equalsIgnoreCase(baseResponse.getMsg())) {
            errorMsg = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (baseResponse.getMsg() != null && baseResponse.getMsg().contains("could not regist")){
            errorMsg = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        }
        return errorMsg;
    }

    public static class MobileBindResult extends SimpleResult {

        /**
         * Set only on the second path in onSuccess; it stays false for every other result.
         */
        public boolean boundElsewhere;

        public MobileBindResult(boolean succeed, String error, String elementName) {
            super(succeed, error);
        }


        public boolean isBoundElsewhere() {
            return boundElsewhere;
        }
    }
}
