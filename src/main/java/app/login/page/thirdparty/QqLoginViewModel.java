/*
 * Logs in with a QQ identity through ThirdLoginService.loginQQ on RxSchedulers.io() and posts a
 * QqLoginResult to loginResult. The request carries openId, publicId and registerType plus fixed
 * client fields. The accessToken argument is not sent but is saved locally through
 * ThirdPartyAccountManager after a success callback. Failure results also record whether the HTTP
 * code was 5xx.
 */
package app.login.page.thirdparty;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;

import app.agreement.UserInfoStore;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.thirdparty.ThirdPartyAccountManager;

public class QqLoginViewModel extends UserInfoStore {

    /**
     * A plain holder, not a SimpleResult. Fields keep their Java defaults unless set, so a success
     * result has a null message and a failure result has success false.
     */
    public class QqLoginResult {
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
    public SingleEventLiveData<QqLoginResult> loginResult = new SingleEventLiveData<>();

    public QqLoginViewModel() {
        service = ServiceFactory.createService(ThirdLoginService.class);
    }

    public void loginQq(String accessToken, String openId, String publicId, int registerType) {
        service
                .loginQQ(openId, "master-android", "web", publicId, registerType)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(
                        new ResponseObserver<BaseResponse<UserInfoData>>() {
                            @Override
                            public void onSuccess(BaseResponse<UserInfoData> response) {
                                // Everything below runs on every success callback whatever the
                                // status: the result is posted, the access token is saved and both
                                // sign-in events are recorded, even when success is false.
                                UserInfoStore.applyUserInfo(response.data, false);
                                QqLoginResult qqLoginResult = new QqLoginResult();
                                qqLoginResult.success = "success".equals(response.status);
                                loginResult.postValue(qqLoginResult);
                                ThirdPartyAccountManager.getInstance().saveQqLogin(AppController.getApplication(), accessToken);
                                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.LOGIN_SUCCESS, AnalyticsReporter.QQ);

                                Analytics.trackEventPairNoContext("S_Signin_Success", "S_Signin_Method", "QQ");
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                QqLoginResult qqLoginResult = new QqLoginResult();
                                qqLoginResult.message = response.getMsg();
                                // For example, httpCode 503 sets true and 404 sets false.
                                qqLoginResult.serverError = response.httpCode >= 500;
                                loginResult.postValue(qqLoginResult);
                            }
                        });
    }
}
