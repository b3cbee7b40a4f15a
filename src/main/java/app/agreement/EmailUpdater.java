/*
 * Changes a user's email, sending the password and verification code with it, and reports the
 * result through emailResult. Callbacks run on the background scheduler and post to LiveData. In
 * onSuccess the server message is replaced by a localized tip when it matches a known validation
 * text. When the response succeeds, the new email goes to the "email" preference and the session's
 * previewUrl field, and a non-empty pwd is stored encoded under "password". The response's user
 * data is not passed to UserInfoStore here.
 */
package app.agreement;

import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.util.PrefsUtils;
import app.util.StringEncoder;

import java.util.Objects;

public class EmailUpdater extends UserInfoStore {

    public SingleEventLiveData<EmailResult> emailResult = new SingleEventLiveData<>();
    public UserInfoApiService userInfoService;

    public EmailUpdater() {
        userInfoService = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void updateEmail(int userId, String email, String pwd, String code) {
        userInfoService.modifyEmail(userId, email, pwd, code)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        emailResult.postValue(new EmailResult(false, response.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {

                        String message = response.getMsg();

                        // Checks run in order and the first match wins; all are substring tests
                        // except the exact comparison with "could not regist", and a message
                        // matching none is posted unchanged. For example "The code must be 6
                        // digits." becomes the tip_code_num string.
                        if (message.contains("The email has already been taken.")
                                || Objects.equals(message, "could not regist")) {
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


                        // success comes from isSuccess, so a response that reaches onSuccess
                        // without succeeding still posts false along with the mapped message.
                        EmailResult result = new EmailResult(response.isSuccess(), message);


                        emailResult.postValue(result);

                        if (response.isSuccess()) {
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "email", email);
                            UserSession.getInstance().getUserInfo().setPreviewUrl(email);
                            // An empty or null pwd leaves the stored password untouched; otherwise
                            // it is saved encoded, and readUserFromPrefs decodes it back into the
                            // cursor field.
                            if (!TextUtils.isEmpty(pwd)) {
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "password", StringEncoder.encode(pwd));
                            }
                        }
                    }
                });
    }

    public class EmailResult extends SimpleResult {

        public EmailResult(boolean success, String message) {
            super(success, message);
        }
    }

}
