/*
 * Sends a country change for a user to the user-info API and reports the outcome through
 * countryResult. The request runs and is observed on the background scheduler, so both callbacks
 * hand their result to LiveData with postValue. A success response first goes through
 * UserInfoStore.saveUserInfo, which applies the returned user id, token and workspace id to the
 * session. Only when isSuccess holds are the "country" preference and the session's remark field
 * set to the requested country.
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

public class CountryUpdater extends UserInfoStore {

    /**
     * Receives one CountryResult per updateCountry call, from whichever callback fires.
     */
    public SingleEventLiveData<CountryResult> countryResult = new SingleEventLiveData<>();
    public UserInfoApiService userInfoService;

    public CountryUpdater() {
        userInfoService = ServiceFactory.createService(UserInfoApiService.class);
    }

    public void updateCountry(int userId, String country) {
        userInfoService.modifyCountry(userId, country)
                .subscribeOn(RxSchedulers.background())
                .observeOn(RxSchedulers.background())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoData>>() {
                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        countryResult.postValue(new CountryResult(false, response.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoData> response) {

                        UserInfoStore.saveUserInfo(response.data);

                        String message = response.getMsg();
                        // The posted flag compares status with the literal "success", while the
                        // preference write below is gated on isSuccess instead.
                        CountryResult result = new CountryResult(
                                "success".equals(response.status),
                                message
                        );

                        countryResult.postValue(result);
                        if (response.isSuccess()) {
                            // Stored under the same "country" key that
                            // UserInfoStore.readUserFromPrefs maps to setRemark, so a later reload
                            // from preferences sees the new value.
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "country", country);
                            UserSession.getInstance().getUserInfo().setRemark(country);
                        }

                    }
                });
    }

    public class CountryResult extends SimpleResult {

        public CountryResult(boolean success, String message) {
            super(success, message);
        }
    }

}
