/*
 * Links and unlinks a Google account through EnThirdLoginService in the same pattern as the
 * Facebook flow. bindGoogle sends the user id, open id, profile fields and two fixed arguments. A
 * success response is applied to the session via UserInfoStore.saveUserInfo and then reported as a
 * GoogleResult on googleBindResult. unbindGoogle reports only a Boolean on googleUnbindResult and
 * leaves preferences and session untouched. Requests run and are observed on the background
 * scheduler, hence postValue.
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

public class GoogleBinder extends UserInfoStore {

    /**
     * One GoogleResult per bind attempt: a failure carries the server message with success unset,
     * while a success carries the status flag and no message.
     */
    public SingleEventLiveData<GoogleBinder.GoogleResult> googleBindResult = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> googleUnbindResult = new SingleEventLiveData<>();
    public EnThirdLoginService googleLoginService;

    public GoogleBinder() {
        googleLoginService = ServiceFactory.createService(EnThirdLoginService.class);
    }

    /**
     * 绑定Google 账号
     */
    public void bindGoogle(int userId, String openId, String nickName, String wsId, String region, String email, String head) {

        googleLoginService.bindGoogle(userId, openId, "42", "ANDROID", nickName, wsId, region, email, head)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        GoogleBinder.GoogleResult result = new GoogleBinder.GoogleResult();
                        result.message = response.getMsg();
                        googleBindResult.postValue(result);

                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {
                        UserInfoStore.saveUserInfo(response.data);
                        GoogleBinder.GoogleResult result = new GoogleBinder.GoogleResult();
                        // Exact comparison with "success"; any other status posts false even
                        // though the returned user data was already saved on the line above.
                        result.success = "success".equals(response.status);
                        googleBindResult.postValue(result);

                    }
                });
    }

    public class GoogleResult extends SimpleResult {

    }

    public void unbindGoogle(int userId) {
        googleLoginService.unBindGoogle(userId)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        googleUnbindResult.postValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // True only for a "success" status; the failure path posts false and drops
                        // the server message.
                        boolean isSuccess = "success".equals(response.status);

                        googleUnbindResult.postValue(isSuccess);
                    }
                });
    }
}
