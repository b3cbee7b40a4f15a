/*
 * Changes a user's password and reports the outcome through passwordResult. Old and new passwords
 * are encoded with StringEncoder before the request. The new value is sent twice, alongside the
 * user id (also sent twice) and two fixed "1" arguments. In onSuccess a known server validation
 * message is swapped for a localized tip. When isSuccess holds, the encoded new password replaces
 * the "password" preference that readUserFromPrefs later decodes. Callbacks run on the background
 * scheduler and post their results.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;
import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.util.PrefsUtils;
import app.util.StringEncoder;

public class PasswordUpdater extends UserInfoStore {

    public SingleEventLiveData<PasswordResult> passwordResult = new SingleEventLiveData<>();
    public UserInfoApiService userInfoService;

    public PasswordUpdater() {
        userInfoService = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void updatePassword(int userId, String oldPassword, String newPassword) {
        userInfoService.modifyPasswd(userId, userId, StringEncoder.encode(oldPassword), StringEncoder.encode(newPassword), StringEncoder.encode(newPassword), "1", "1")
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse response) {

                        super.onFailure(response);
                        passwordResult.postValue(new PasswordResult(false, response.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {


                        String message = response.getMsg();
                        // The same ordered substring checks as the email flow, minus the "could
                        // not regist" case; the first match wins and unmatched text is posted as
                        // is.
                        if (message.contains("The email has already been taken.")) {
                            message = AppController.getLocalizedString(R.string.tip_email_had_use);
                        } else if (message.contains("The selected email is invalid.")) {
                            message = AppController.getLocalizedString(R.string.tip_invalid_email);
                        } else if (message.contains("The code field is required.")) {
                            message = AppController.getLocalizedString(R.string.tip_code_cannot_null);
                        } else if (message.contains("The code must be 6 digits.")) {
                            message = AppController.getLocalizedString(R.string.tip_code_num);
                        } else if (message.contains("Invalid code.")) {
                            message = AppController.getLocalizedString(R.string.tip_code_invalidate);
                        }


                        // The flag is isSuccess, so onSuccess can still post false with the mapped
                        // message when the server did not accept the change.
                        PasswordResult updatePasswordResult = new PasswordResult(response.isSuccess(), message);

                        passwordResult.postValue(updatePasswordResult);
                        if (response.isSuccess()) {
                            // Only the new password is stored, encoded the same way as in the
                            // request; a failed change leaves the saved one in place.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", StringEncoder.encode(newPassword));
                        }
                    }
                });
    }

    public class PasswordResult extends SimpleResult {

        public PasswordResult(boolean success, String message) {
            super(success, message);
        }
    }

}
