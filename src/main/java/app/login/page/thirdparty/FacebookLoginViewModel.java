/*
 * Sends Facebook credentials and profile fields to the login service and reports the outcome
 * through loginResults. On success it stores user info and tracks a sign-in event; on failure it
 * posts the raw server message.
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

public class FacebookLoginViewModel extends UserInfoStore {

    /**
     * Posted from callbacks that run on IO threads, hence postValue.
     */
    public SingleEventLiveData<FacebookLoginResult> loginResults = new SingleEventLiveData<>();
    public EnThirdLoginService facebookLoginService = ServiceFactory.createService(EnThirdLoginService.class);

    public void loginWithFacebook(String id, String accessToken, String email, String avatar_name, String avatar_url) {
        facebookLoginService
                .loginFacebook(id, accessToken, email, avatar_name, avatar_url)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {

                        //设置用户信息
                        UserInfoStore.applyUserInfo(response.data, false);

                        //刷新回调
                        FacebookLoginResult result = new FacebookLoginResult();
                        // Only success is set here, so message keeps whatever value SimpleResult
                        // starts with.
                        result.success = "success".equals(response.status);

                        // The result is posted before the analytics event, and the event fires
                        // only for status "success".
                        loginResults.postValue(result);
                        if (result.success) {
                            Analytics.trackEventPairNoContext("S_Signin_Success", "S_Signin_Method", "facebook");
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        //刷新回调
                        FacebookLoginResult result = new FacebookLoginResult();
                        // The raw server text is used without translation, and success is left at
                        // its initial value.
                        result.message =response.getMsg();

                        loginResults.postValue(result);
                    }
                });
    }

    public class FacebookLoginResult extends SimpleResult {
    }
}
