/*
 * Loads the user's full info with a token and applies it through UserInfoStore.applyUserInfo, then
 * posts a UserInfoResult. If applying yields no FileInfo, the session is logged out before the
 * result is posted. Unlike the other view models here, the result is held in a plain
 * MutableLiveData.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.download.FileInfo;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import account.password.ui.UserSession;

public class UserInfoViewModel extends UserInfoStore {

    public UserInfoApiService userInfoApi;

    /**
     * As a MutableLiveData it keeps the last posted result, so an observer added later still
     * receives it.
     */
    public MutableLiveData<UserInfoResult> userInfoResult = new MutableLiveData<>();

    public UserInfoViewModel() {
        userInfoApi = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void loadUserInfo(int userId, String token) {
        userInfoApi.getUserInfo(userId, token)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse baseData) {
                        super.onFailure(baseData);
                        // Failure carries success=false plus the server message.
                        userInfoResult.postValue(new UserInfoResult(false, baseData.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> baseData) {
                        FileInfo fileInfo = applyUserInfo(baseData.data, true);
                        boolean isSuccess = "success".equals(baseData.status);
                        UserInfoResult result = new UserInfoResult(isSuccess, baseData.getMsg());
                        // A null FileInfo ends the session whatever the status was, and the result
                        // is still posted afterwards.
                        if (fileInfo == null) {
                            UserSession.getInstance().logout();
                        }
                        userInfoResult.postValue(result);
                    }
                });
    }

    /**
     * This is an inner class, so instances need an enclosing UserInfoViewModel; it only forwards
     * success and message to SimpleResult.
     */
    public class UserInfoResult extends SimpleResult {

        public UserInfoResult(boolean success, String message) {
            super(success, message);
        }
    }
}
