/*
 * Logs in with a Weibo identity through ThirdLoginService.loginWeibo on RxSchedulers.io() and
 * posts a WeiboLoginResult to loginResult. The request sends token, openId, userName and
 * registerType with the device name and id from DeviceInfo. On a success callback openId is also
 * saved through ThirdPartyAccountManager and sign-in analytics are recorded. Failure results carry
 * the raw server message and whether the HTTP code was 5xx.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;

import app.agreement.UserInfoStore;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.device.DeviceInfo;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.thirdparty.ThirdPartyAccountManager;

public class WeiboLoginViewModel extends UserInfoStore {

    /**
     * A plain holder rather than a SimpleResult. Unset fields keep their Java defaults, so success
     * stays false on failure and message stays null on success.
     */
    public class WeiboLoginResult {
        public boolean success;
        public String message;
        /** true when the failure was a 5xx server error. */
        public boolean serverError;

        public String getMessage() {
            return message;
        }

        public boolean isServerError() {
            return serverError;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public ThirdLoginService service;
    public SingleEventLiveData<WeiboLoginResult> loginResult = new SingleEventLiveData<>();

    public WeiboLoginViewModel() {
        service = ServiceFactory.createService(ThirdLoginService.class);
    }

    public void loginWeibo(String token, String openId, String userName, int registerType) {
        // The device name and id are read when loginWeibo is called, on the caller's thread,
        // before the request is subscribed.
        service
                .loginWeibo(token, openId, DeviceInfo.getDeviceName(), DeviceInfo.getDeviceId(), userName, registerType)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(
                        new ResponseObserver<BaseResponse<UserInfoData>>() {

                            @Override
                            public void onSuccess(BaseResponse<UserInfoData> response) {
                                // applyUserInfo runs before the post. The openId save and both
                                // analytics events follow it on every success callback, whatever
                                // the status.
                                UserInfoStore.applyUserInfo(response.data, false);
                                WeiboLoginResult weiboLoginResult = new WeiboLoginResult();
                                weiboLoginResult.success = "success".equals(response.status);
                                loginResult.postValue(weiboLoginResult);
                                ThirdPartyAccountManager.getInstance().saveLogin(AppController.getApplication(), openId);
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.LOGIN_SUCCESS, AnalyticsReporter.WECHAT);

                                Analytics.trackEventPairNoContext("S_Signin_Success", "S_Signin_Method", "wechat");
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                WeiboLoginResult weiboLoginResult = new WeiboLoginResult();
                                weiboLoginResult.message = response.getMsg();
                                // For example, httpCode 503 sets true and 400 sets false.
                                weiboLoginResult.serverError = response.httpCode >= 500;
                                loginResult.postValue(weiboLoginResult);
                            }
                        });
    }
}
