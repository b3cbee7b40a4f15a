/*
 * Changes a user's nickname on the server and reports the outcome through nameResult. A success
 * response is passed to UserInfoStore.saveUserInfo. If that returns null, which happens only when
 * response.data is null, the session is logged out before the result is posted. A successful
 * response then stores the name under "nick_name" and on the session's localPath field, matching
 * how readUserFromPrefs maps that key.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.download.FileInfo;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.util.PrefsUtils;

public class NameUpdater extends UserInfoStore {

    public SingleEventLiveData<NameResult> nameResult = new SingleEventLiveData<>();
    public UserInfoApiService userInfoService;

    public NameUpdater() {
        userInfoService = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void updateName(int userId, String name) {
        userInfoService.modifyName(userId, name).subscribeOn(RxSchedulers.background()).observeOn(RxSchedulers.background()).subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
            @Override
            public void onFailure(BaseResponse response) {
                super.onFailure(response);
                nameResult.postValue(new NameResult(false, response.getMsg()));
            }

            @Override
            public void onSuccess(BaseResponse<UserInfoData> response) {
                FileInfo fileInfo = UserInfoStore.saveUserInfo(response.data);
                NameResult updateNameResult = new NameResult(response.isSuccess(), response.getMsg());
                // saveUserInfo returns null only for a null response.data, so a success body
                // without user data ends the session; the result is still posted afterwards.
                if (fileInfo == null) {
                    UserSession.getInstance().logout();
                }
                nameResult.postValue(updateNameResult);
                if (response.isSuccess()) {
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "nick_name", name);
                    UserSession.getInstance().getUserInfo().setLocalPath(name);
                }

            }
        });
    }

    public class NameResult extends SimpleResult {

        public NameResult(boolean success, String message) {
            super(success, message);
        }
    }

}
