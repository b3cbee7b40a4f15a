/*
 * Binds and unbinds a Twitter account for a user through EnThirdLoginService and reports each
 * outcome on its own live data. A bind reply's user data is handed to saveUserInfo from
 * UserInfoStore before bindResult is posted. An unbind posts only a boolean. Both calls subscribe
 * and observe on RxJava io threads, and results go out through postValue.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.thrird.EnThirdLoginService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

public class TwitterBindViewModel extends UserInfoStore {

    public EnThirdLoginService thirdLoginService;

    /**
     * Carries the bind outcome: the failure path fills only message, and the reply path fills only
     * success.
     */
    public SingleEventLiveData<TwitterBindResult> bindResult = new SingleEventLiveData<>();

    public SingleEventLiveData<Boolean> unbindResult = new SingleEventLiveData<>();

    public TwitterBindViewModel() {
        thirdLoginService = ServiceFactory.createService(EnThirdLoginService.class);
    }

    /**
     * The two fixed string arguments sit between secret and twitterId in the service call, so the
     * order here must match the service signature.
     */
    public void bindTwitter(int userId, String token, String secret, String twitterId, String screenName,
                            String email, String avatar, String code) {
        thirdLoginService.bindTwitter(userId, token, secret, "42", "ANDROID", twitterId, screenName, email, avatar, code)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {

                    // Failure path: the result carries the server message from getMsg(), and
                    // success is not assigned.
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        TwitterBindResult result = new TwitterBindResult();
                        result.message = baseResponse.getMsg();
                        bindResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> baseResponse) {
                        // User data is saved before the status is checked, so it is stored even
                        // when the status is not "success".
                        saveUserInfo(baseResponse.data);
                        TwitterBindResult result = new TwitterBindResult();
                        // The literal is compared against the status, so any other status,
                        // including null, gives false.
                        result.success = "success".equals(baseResponse.status);
                        bindResult.postValue(result);
                    }
                });
    }

    public void unbindTwitter(int userId) {
        thirdLoginService.unbindTwitter(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        unbindResult.postValue(false);
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Uses the same exact status check as bind; a null status posts false.
                        boolean success = "success".equals(baseResponse.status);
                        unbindResult.postValue(success);
                    }
                });
    }

    /**
     * This is an inner, non-static class, so it can only be created through a TwitterBindViewModel
     * instance; success and message come from SimpleResult.
     */
    public class TwitterBindResult extends SimpleResult {

    }
}
