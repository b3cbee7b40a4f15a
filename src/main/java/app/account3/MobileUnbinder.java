/*
 * Sends a mobile-unbind request for a user through the WSUserApiService built in the constructor,
 * and publishes the outcome as a MobileUnbindResult on mobileUnbindResult. The request and its
 * callbacks both run on the IO scheduler, so results are handed over with postValue rather than
 * setValue. When the server confirms success, the session user's share link and the "mobile"
 * default preference are cleared before the result is posted. Every posted result carries the
 * server message after parseMessage has swapped two known texts for localized tips.
 */
package app.account3;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import account.password.ui.UserSession;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;
import com.melnoro.mindmasterg.R;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MobileUnbinder {
    public WSUserApiService userApi;
    /**
     * Observers get the posted value later, on the main thread, because it is always set from a
     * background thread with postValue.
     */
    public androidx.lifecycle.MutableLiveData<MobileUnbindResult> mobileUnbindResult;

    public MobileUnbinder() {
        userApi = ServiceFactory.createService(WSUserApiService.class);
        mobileUnbindResult = new androidx.lifecycle.MutableLiveData<>();
    }

    /**
     * Replaces two known server messages with localized text. "Invalid code." must match whole,
     * ignoring case; "could not regist" matches as a substring. Any other message passes through
     * unchanged, a null message too.
     */
    public final String parseMessage(BaseResponse baseResponse) {
        String message = baseResponse.getMsg();
        if ("Invalid code.".equalsIgnoreCase(baseResponse.getMsg())) {
            message = AppController.getLocalizedString(R.string.tip_code_invalidate);
        } else if (baseResponse.getMsg() != null && baseResponse.getMsg().contains("could not regist")) {
            message = AppController.getLocalizedString(R.string.tip_had_bind_other_mobile);
        }
        return message;
    }

    public void unbindMobile(String userId, String validateCode, int scene) {
        // Both subscribeOn and observeOn use Schedulers.io(), so neither the network call nor
        // these callbacks run on the main thread.
        userApi.unbindMobile(userId, validateCode, scene).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse baseResponse) {
                super.onFailure(baseResponse);
                mobileUnbindResult.postValue(new MobileUnbindResult(false, parseMessage(baseResponse)));
            }

            @Override
            public void onSuccess(BaseResponse result) {
                // A response can reach onSuccess and still report isSuccess false. Local data is
                // cleared only on a confirmed success, but a result is posted in both cases, with
                // that same flag.
                if (result.isSuccess()) {
                    // 更新本地用户信息
                    UserSession.getInstance().getUserInfo().setShareLink("");
                    // 更新手机号码的本地 sp
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "mobile", "");
                }
                mobileUnbindResult.postValue(new MobileUnbindResult(result.isSuccess(), parseMessage(result)));
            }
        });
    }

    /**
     * Adds no fields to SimpleResult; it gives the unbind outcome its own type for observers.
     */
    public static class MobileUnbindResult extends SimpleResult {
        public MobileUnbindResult(boolean success, String msg) {
            super(success, msg);
        }
    }
}
