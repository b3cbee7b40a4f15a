/*
 * Performs a one-click login through ThirdLoginService.netOneClickLogin with the token, openId,
 * the fixed client name "master-android" and loginType, running on RxSchedulers.io(). Each
 * callback posts a OneClickLoginResult with the server's raw message to loginResult. On success
 * the user data is applied through UserInfoStore first, and a "success" status also flags the
 * session for refresh and sets the analytics user id.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics3.AnalyticsReporter;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;

public class OneClickLoginViewModel extends UserInfoStore {

    /**
     * Both fields come from the constructor, and neither path translates the message.
     */
    public class OneClickLoginResult extends SimpleResult {
        public OneClickLoginResult(boolean success, String message) {
            super(success, message);
        }
    }

    public ThirdLoginService service;
    public SingleEventLiveData<OneClickLoginResult> loginResult = new SingleEventLiveData<>();

    public OneClickLoginViewModel() {
        service = ServiceFactory.createService(ThirdLoginService.class);
    }

    public void oneClickLogin(String token, String openId, int loginType) {
        service.netOneClickLogin(token, openId, "master-android", loginType)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse baseReponse) {
                        super.onFailure(baseReponse);
                        loginResult.postValue(new OneClickLoginResult(false, baseReponse.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        UserInfoStore.applyUserInfo(response.data, false);
                        boolean success = "success".equals(response.status);
                        // Only a status exactly equal to "success" sets the refresh flag and the
                        // analytics user id; any other status still posts a result with success
                        // false.
                        if (success) {
                            UserSession.forceUpdate = true;
                            AnalyticsReporter.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                        }
                        loginResult.postValue(new OneClickLoginResult(success, response.getMsg()));
                    }
                });
    }
}
