/*
 * Links and unlinks a Facebook account for a user through the third-party login service, exposing
 * each outcome as LiveData. Binding sends the user id, open id, profile details and two fixed
 * arguments. On success the returned user data is applied through UserInfoStore.saveUserInfo
 * before a FacebookResult is posted. Unbinding posts a plain Boolean and changes no local state.
 * Both calls subscribe and observe on the background scheduler, so results are delivered with
 * postValue.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.EnThirdLoginService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;

public class FacebookBinder extends UserInfoStore {

    /**
     * Failure results carry the server message and leave success unset; success results set
     * success and carry no message.
     */
    public SingleEventLiveData<FacebookResult> bindResult = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> unbindResult = new SingleEventLiveData<>();

    public EnThirdLoginService enThirdLoginService;

    public FacebookBinder() {
        enThirdLoginService = ServiceFactory.createService(EnThirdLoginService.class);
    }

    /**
     * 绑定Facebook 账号
     */
    public void bindFacebook(int userId, String openId, String nickName, String wsId, String region, String email, String head) {

        enThirdLoginService.bindFacebook(userId, openId, "42", "ANDROID", nickName, wsId, region, email, head)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        FacebookResult result = new FacebookResult();
                        result.message = response.getMsg();
                        bindResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        UserInfoStore.saveUserInfo(response.data);
                        FacebookResult result = new FacebookResult();
                        // True only for an exact "success" status; saveUserInfo has already run
                        // either way, so the session reflects response.data even when false is
                        // posted.
                        result.success = "success".equals(response.status);
                        bindResult.postValue(result);
                    }
                });
    }

    public class FacebookResult extends SimpleResult {
    }

    public void unbindFacebook(int userId) {
        enThirdLoginService.unbindFacebook(userId)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Failures post false without the server message, so observers of
                        // unbindResult cannot tell failure reasons apart.
                        unbindResult.postValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        boolean isSuccess = "success".equals(response.status);
                        unbindResult.postValue(isSuccess);
                    }
                });
    }
}
