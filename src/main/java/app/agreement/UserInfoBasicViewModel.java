/*
 * Fetches a user's basic profile and reduces the reply to two flags in a BasicInfoResult, posted
 * on basicInfoResult. loadBasicInfo runs the request on RxJava io threads. The failure callback
 * posts an empty result. The success callback derives the flags from the payload and the status.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoBasicData;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

public class UserInfoBasicViewModel extends UserInfoStore {

    public UserInfoApiService userInfoApi;

    /**
     * Receives one result for each loadBasicInfo call that reaches either callback.
     */
    public SingleEventLiveData<BasicInfoResult> basicInfoResult = new SingleEventLiveData<>();

    public UserInfoBasicViewModel() {
        userInfoApi = ServiceFactory.createService(UserInfoApiService.class);
    }

    /**
     * userId is passed straight to getUserInfoBasic, with no check here.
     */
    public void loadBasicInfo(int userId) {
        userInfoApi.getUserInfoBasic(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoBasicData>>() {

                    // A failure posts a fresh result with both flags false, the Java default for
                    // boolean fields, so observers cannot tell it apart from an unsuccessful reply
                    // that had data.
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        basicInfoResult.postValue(new BasicInfoResult());
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoBasicData> baseResponse) {
                        UserInfoBasicData data = baseResponse.data;
                        BasicInfoResult result = new BasicInfoResult();
                        // noData is set only when the response carries no data; success is a
                        // "success" status.
                        if (data == null) {
                            result.noData = true;
                        } else {
                            // 是否VIP
                            int isVip = data.master_vip;
                            // 头像
                            String avatar = data.avatar;
                            // 头像地址
                            String avatarUrl = data.avatar_url;
                            // 简介
                            String profile = data.profile;
                            // 昵称
                            String nickName = data.nickName;
                        }
                        // The status is checked independently of data, so a reply can be both
                        // success and noData. For example, status "success" with a null payload
                        // yields success=true and noData=true.
                        result.success = "success".equals(baseResponse.status);
                        basicInfoResult.postValue(result);
                    }
                });
    }

    /**
     * Carries whether the request succeeded and whether the payload was empty. The profile fields
     * read above are not passed on.
     */
    public static class BasicInfoResult {

        public boolean success;
        public boolean noData;
    }
}
