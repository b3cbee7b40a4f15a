/*
 * Signs in with a Twitter identity: loginTwitter sends the token, secret, user id, screen name,
 * nickname and avatar to EnThirdLoginService on RxSchedulers.io(). Each callback posts a
 * TwitterLoginResult to loginResult. A success callback first applies the returned user data
 * through UserInfoStore.applyUserInfo and sets success only for a "success" status. A failure
 * callback carries the raw server message.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.EnThirdLoginService;

import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics.Analytics;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;

/**
 * Twitter login flow: the View hands a token bundle to {@link #loginTwitter}
 * and gets the result back through {@link #loginResult}.
 */
public class TwitterLoginViewModel extends UserInfoStore {

    /**
     * Relies on SimpleResult's fields; the callbacks set either success or message, never both, so
     * the other keeps its default.
     */
    public class TwitterLoginResult extends SimpleResult {
    }

    public EnThirdLoginService service;
    public SingleEventLiveData<TwitterLoginResult> loginResult = new SingleEventLiveData<>();

    public TwitterLoginViewModel() {
        service = ServiceFactory.createService(EnThirdLoginService.class);
    }

    public void loginTwitter(String token, String tokenSecret, String userId,
                             String screenName, String nickname, String headImg) {
        service.loginTwitter(token, tokenSecret, userId, screenName, nickname, headImg)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse baseReponse) {
                        super.onFailure(baseReponse);
                        TwitterLoginResult result = new TwitterLoginResult();
                        result.message = baseReponse.getMsg();
                        loginResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        UserInfoStore.applyUserInfo(response.data, false);
                        TwitterLoginResult result = new TwitterLoginResult();
                        // This is a case-sensitive comparison: a null or differently cased status
                        // gives false, and the result is still posted.
                        result.success = "success".equals(response.status);
                        loginResult.postValue(result);

                        // Tracked after the emit, only when the status is "success".
                        if (result.success) {
                            Analytics.trackEventPairNoContext("S_Signin_Success", "S_Signin_Method", "twitter");
                        }
                    }
                });
    }
}
