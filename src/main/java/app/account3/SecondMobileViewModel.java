/*
 * Binds or unbinds a second mobile number and publishes the outcome on resultLiveData as a
 * SecondMobileResult. updateSecondMobile sends the number, code, region and bindTag through
 * wsUserService on the IO scheduler. On success it mirrors the change into the session user info
 * and the default preferences. Messages are passed on without localization; on failure, an empty
 * message is recovered from the response data when possible.
 */
package app.account3;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.WSUserApiService;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import account.password.ui.UserSession;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class SecondMobileViewModel {

    public WSUserApiService wsUserService = ServiceFactory.createService(WSUserApiService.class);

    /**
     * A plain MutableLiveData fed through postValue, because the callbacks run on an IO thread.
     */
    public androidx.lifecycle.MutableLiveData<SecondMobileResult> resultLiveData = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Extends SimpleResult with which operation was requested.
     */
    public static class SecondMobileResult extends SimpleResult {
        /**
         * True when bindTag was 1; it records the request, not whether the server accepted it.
         */
        public boolean bound;

        public SecondMobileResult(boolean succeed, String message, String account, boolean bound) {
            super(succeed, message);
            this.bound = bound;
        }

        public boolean getBound() {
            return bound;
        }
    }

    public void updateSecondMobile( String account, String verificationCode, int bindTag, int region_code) {

        wsUserService.modifySecondMobile(account, verificationCode, region_code, bindTag)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            // Only a bindTag of exactly 1 binds; any other value, such as 0 or 2,
                            // takes the unbind path.
                            if (bindTag == 1) {
                                UserSession.getInstance().getUserInfo().setTag(account);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "second_mobile", account);
                            } else {
                                // Unbinding clears the session tag, blanks the stored second
                                // mobile and also blanks the stored "token" value.
                                UserSession.getInstance().getUserInfo().setTag(null);
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "second_mobile", "");
                                PrefsUtils.putDefaultValue(AppController.getApplication(), "token", "");
                            }
                        }
                        // bound follows the requested operation even when isSuccess is false, and
                        // the message is the raw server text.
                        resultLiveData.postValue(new SecondMobileResult(baseResponse.isSuccess(), baseResponse.getMsg(), account, bindTag == 1));
                    }

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        String errMsg = baseResponse.getMsg();
                        // If the top-level message is null or empty, the response data is rendered
                        // with toString and parsed as JSON, and its "msg" field is used. Data such
                        // as {"msg":"x"} yields "x". When the data is null or parsing yields null,
                        // the empty message is posted as is.
                        if (TextUtils.isEmpty(errMsg)) {
                            if (baseResponse.getData() != null) {
                                JSONObject jsonObject = JSON.parseObject(baseResponse.getData().toString());
                                if (jsonObject != null) {
                                    errMsg = jsonObject.getString("msg");
                                }
                            }
                        }
                        // Failures always post false, with bound again taken from bindTag.
                        resultLiveData.postValue(new SecondMobileResult(false, errMsg, account, bindTag == 1));
                    }
                });
    }
}
