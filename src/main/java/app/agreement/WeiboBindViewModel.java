/*
 * Binds and unbinds a Weibo account for a user through ThirdLoginService, keeping local Weibo
 * state in step with the server. A bind that reaches onSuccess stores the uid in
 * ThirdPartyAccountManager. An unbind with status "success" clears that id, the session user's
 * openedAt value and the "weibo" preference. Requests run on RxJava io threads, and outcomes are
 * posted to bindResult or unbindResult.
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
import app.thirdparty.ThirdPartyAccountManager;
import app.util.PrefsUtils;

public class WeiboBindViewModel extends UserInfoStore {

    public ThirdLoginService thirdLoginService;

    /**
     * On failure, message is set only for the already-taken case and otherwise stays null; success
     * stays false.
     */
    public SingleEventLiveData<WeiboBindResult> bindResult = new SingleEventLiveData<>();

    /**
     * Posts true only when the unbind reply's status is exactly "success"; any failure posts
     * false.
     */
    public SingleEventLiveData<Boolean> unbindResult = new SingleEventLiveData<>();

    public WeiboBindViewModel() {
        thirdLoginService = ServiceFactory.createService(ThirdLoginService.class);
    }

    /**
     * uid is final because the observer reads it after the reply. uid is also what gets stored
     * locally, while openId is only sent to the server.
     */
    public void bindWeibo(int userId, final String uid, String openId) {
        thirdLoginService.bindWeibo(userId, uid, openId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    @Override
                    public void onFailure(BaseResponse baseData) {
                        super.onFailure(baseData);
                        WeiboBindResult result = new WeiboBindResult();
                        int httpCode = baseData.httpCode;
                        // Matching is on the exact English server text. Any other wording leaves
                        // message null, so the screen shows no specific tip.
                        if ("This weibo account has been taken.".equals(baseData.getMsg())) {
                            result.message = AppController.getLocalizedString(R.string.tip_had_bind_weibo);
                        }
                        bindResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> baseData) {
                        WeiboBindResult result = new WeiboBindResult();
                        result.success = baseData.isSuccess();
                        // The uid is stored whenever onSuccess runs, regardless of the success
                        // flag set just above.
                        ThirdPartyAccountManager.getInstance().setWeiboOpenId(
                                AppController.getApplication(), uid);
                        bindResult.postValue(result);
                    }
                });
    }

    public void unbindWeibo(int userId) {
        thirdLoginService.unbindWeibo(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseData) {
                        super.onFailure(baseData);
                        unbindResult.postValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        boolean isSuccess = "success".equals(baseResponse.status);
                        // Local state is cleared only on a "success" status; any other status
                        // leaves the stored id, openedAt value and preference unchanged.
                        if (isSuccess) {
                            ThirdPartyAccountManager.getInstance().setWeiboOpenId(
                                    AppController.getApplication(), "");
                            UserSession.getInstance().getUserInfo().setOpenedAt("");
                            PrefsUtils.putDefaultValue(
                                    AppController.getApplication(), "weibo", "");
                        }
                        unbindResult.postValue(isSuccess);
                    }
                });
    }

    /**
     * This is a standalone inner class with its own fields, so success defaults to false and
     * message to null until a callback sets them.
     */
    public class WeiboBindResult {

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
