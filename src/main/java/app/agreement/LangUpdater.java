/*
 * Changes a user's language on the server and reports the outcome, together with the requested
 * language, through langResult. On success the returned user data is applied via
 * UserInfoStore.saveUserInfo. When the status is "success", the local "lang" preference and the
 * session's nameKey are set to the new value, and the "should_update_lang" flag is reset to 0.
 * Callbacks run on the background scheduler and post their results.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.rx.RxSchedulers;
import app.util.PrefsUtils;

public class LangUpdater extends UserInfoStore {

    public SingleEventLiveData<LangResult> langResult = new SingleEventLiveData<>();
    public UserInfoApiService userInfoService;

    public LangUpdater() {
        userInfoService = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void updateLang(int userId, String lang) {
        userInfoService.modifyLang(userId, lang)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // The requested lang travels with failures too, so an observer knows which
                        // language was attempted even when the server rejected it.
                        langResult.postValue(new LangResult(false, response.getMsg(), lang));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {

                        UserInfoStore.saveUserInfo(response.data);

                        boolean success = "success".equals(response.status);
                        String message = response.getMsg();
                        LangResult result = new LangResult(success, message, lang);

                        langResult.postValue(result);

                        if (success) {
                            // Reset only after a successful change; on failure the flag keeps
                            // whatever value it had.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "should_update_lang", 0);
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "lang", lang);
                            UserSession.getInstance().getUserInfo().setNameKey(lang);
                        }

                    }
                });
    }

    public class LangResult extends SimpleResult {

        /**
         * Echoes the language passed to updateLang, not one read from the response.
         */
        public String lang;

        public LangResult(boolean success, String message, String lang) {
            super(success, message);
            this.lang = lang;
        }

        public String getLang() {
            return lang;
        }
    }

}
