/*
 * Binds and unbinds a WeChat account for a user through ThirdLoginService, keeping local WeChat
 * state in step with the server. A bind that reaches onSuccess stores the given openId in
 * ThirdPartyAccountManager. An unbind with status "success" clears that id, the session user's
 * cloud path and the "wechat" preference. Requests run on RxJava io threads, and results are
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

public class WeChatBindViewModel extends UserInfoStore {

    public ThirdLoginService thirdLoginService;

    /**
     * On failure, message is set only for the already-taken case and otherwise stays null; success
     * stays false.
     */
    public SingleEventLiveData<WeChatBindResult> bindResult = new SingleEventLiveData<>();

    /**
     * Posts true only when the unbind reply's status is exactly "success"; any failure posts
     * false.
     */
    public SingleEventLiveData<Boolean> unbindResult = new SingleEventLiveData<>();

    public WeChatBindViewModel() {
        thirdLoginService = ServiceFactory.createService(ThirdLoginService.class);
    }

    /**
     * openId is final because the anonymous observer reads it after the request returns; only
     * code, userId and the platform string are sent to the server.
     */
    public void bindWechat(int userId, String code, final String openId) {
        thirdLoginService.bindWechat(code, userId, "android")
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    @Override
                    public void onFailure(BaseResponse baseData) {
                        super.onFailure(baseData);
                        WeChatBindResult result = new WeChatBindResult();
                        int httpCode = baseData.httpCode;
                        // Matching is on the exact English server text. Any other wording leaves
                        // message null, so the screen gets no specific tip.
                        if ("This wechat account has been taken.".equals(baseData.getMsg())) {
                            result.message = AppController.getLocalizedString(R.string.tip_had_bind_wechat);
                        }
                        bindResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> baseData) {
                        WeChatBindResult result = new WeChatBindResult();
                        result.success = baseData.isSuccess();
                        // The openId is stored whenever onSuccess runs, regardless of the success
                        // flag set just above.
                        ThirdPartyAccountManager.getInstance().setWechatOpenId(
                                AppController.getApplication(), openId);
                        bindResult.postValue(result);
                    }
                });
    }

    public void unbindWechat(int userId) {
        thirdLoginService.unBindWechat(userId)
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
                        // leaves the stored id, cloud path and preference as they were.
                        if (isSuccess) {
                            ThirdPartyAccountManager.getInstance().setWechatOpenId(
                                    AppController.getApplication(), "");
                            UserSession.getInstance().getUserInfo().setCloudPath("");
                            PrefsUtils.putDefaultValue(AppController.getApplication(),
                                    "wechat", "");
                        }
                        unbindResult.postValue(isSuccess);
                    }
                });
    }

    /**
     * Unlike the Twitter result, this is a standalone inner class with its own fields, so success
     * defaults to false and message to null.
     */
    public class WeChatBindResult {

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
