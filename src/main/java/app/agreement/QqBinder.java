/*
 * Binds and unbinds a QQ account through ThirdLoginService and reports each outcome via LiveData,
 * with callbacks run on the background scheduler. Binding sends the open id, user id and a fixed
 * "web" argument. Unlike the other binders, it does not apply response data to UserInfoStore;
 * instead it records the nickname with ThirdPartyAccountManager. Unbinding, when the status is
 * "success", clears that nickname, the "qq" preference and the session's parentPath, which
 * readUserFromPrefs fills from "qq".
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.thirdparty.ThirdPartyAccountManager;
import app.util.PrefsUtils;

public class QqBinder extends UserInfoStore {

    public SingleEventLiveData<QqResult> qqBindResult = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> qqUnbindResult = new SingleEventLiveData<>();
    public ThirdLoginService thirdLoginService;

    public QqBinder() {
        thirdLoginService = ServiceFactory.createService(ThirdLoginService.class);
    }

    /**
     * 绑定QQ 账号
     */
    public void bindQq(String openId, int userId, String nickName) {
        thirdLoginService.bindQQ(openId, userId, "web").subscribeOn(RxSchedulers.background()).observeOn(RxSchedulers.background()).subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                QqResult result = new QqResult();
                // Only this exact server text is replaced by the tip_had_bind_qq string; any other
                // failure posts a result with a null message and success false.
                if ("This qq account has been taken.".equals(response.getMsg())) {
                    result.message = AppController.getLocalizedString(R.string.tip_had_bind_qq);
                }
                int httpCode = response.httpCode;
                qqBindResult.postValue(result);
            }

            @Override
            public void onSuccess(BaseResponse<UserInfoData> response) {
                QqResult result = new QqResult();
                // Status must equal "success" exactly; nickName is stored before the result is
                // posted.
                result.success = "success".equals(response.status);
                ThirdPartyAccountManager.getInstance().saveQqNickName(AppController.getApplication(), nickName);
                qqBindResult.postValue(result);
            }
        });
    }

    /**
     * 解绑QQ账号
     */
    public void unbindQq(int userId) {

        thirdLoginService.unbindQQ(userId).subscribeOn(RxSchedulers.background()).observeOn(RxSchedulers.background()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                qqUnbindResult.postValue(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                boolean isSuccess = "success".equals(response.status);
                // The three clears run together, so the nickname store, the session and the "qq"
                // preference all hold an empty value afterwards.
                if (isSuccess) {
                    ThirdPartyAccountManager.getInstance().saveQqNickName(AppController.getApplication(), "");
                    UserSession.getInstance().getUserInfo().setParentPath("");
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "qq", "");
                }
                qqUnbindResult.postValue(isSuccess);
            }

        });
    }

    /**
     * A standalone result holder rather than a SimpleResult; a new instance starts with success
     * false and message null, and callers fill the public fields directly.
     */
    public class QqResult {
        public boolean success;
        public String message;

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
