/*
 * Declares the Retrofit endpoints for verification-code and account-security operations, resolved
 * against the base URL from WSUserApiBaseUrlProvider. None of the paths has a placeholder, so the
 * user id, captcha type and every other value go into the query string. The calls cover three
 * areas: sending and validating mobile or email codes, binding, unbinding or replacing a mobile
 * number, and resetting a password with a code. Each call returns an Observable of an untyped
 * BaseResponse.
 */
package com.melnoro.ednet.retrofit.service.userinfo;

import static com.melnoro.ednet.retrofit.service.userinfo.UserInfoRetrofitNetUrlConstants.*;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.WSUserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(WSUserApiBaseUrlProvider.class)
public interface WSUserApiService {
    /**
     * The argument named mobileOrEmail is sent under "email". The ints captchaType and uid are
     * always sent as decimal text, under captcha_type and user_id.
     */
    @GET(UserInfoRetrofitNetUrlConstants.wsValidEmailCode)
    Observable<BaseResponse> validEmail(@Query(apiParamEmail) String mobileOrEmail,
                                        @Query(apiParamCode) String code,
                                        @Query(apiParamCaptchaType) int captchaType,
                                        @Query(apiParamUId) int uid);

    /**
     * Has the same shape as validEmail but uses the "mobile" key. The fully qualified constant
     * names resolve to the same values as the static imports.
     */
    @GET(UserInfoRetrofitNetUrlConstants.validMobileApi)
    Observable<BaseResponse> validMobile(@Query(UserInfoRetrofitNetUrlConstants.apiParamMobile) String mobile,
                                         @Query(UserInfoRetrofitNetUrlConstants.apiParamCode) String code,
                                         @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType,
                                         @Query(UserInfoRetrofitNetUrlConstants.apiParamUId) int uid);

    /**
     * Sends only the target, the captcha type and the user id, with no code. The code it requests
     * is the one validMobile later checks.
     */
    @GET(UserInfoRetrofitNetUrlConstants.wsObtainCode)
    Observable<BaseResponse> obtainCode(@Query(apiParamMobile) String mobileOrEmail,
                                        @Query(apiParamCaptchaType) int captchaType,
                                        @Query(apiParamUId) int uid);

    /**
     * The email counterpart of obtainCode, which puts the address under "email" on
     * ws/email-captcha/send.
     */
    @GET(UserInfoRetrofitNetUrlConstants.wsObtainEmailCode)
    Observable<BaseResponse> obtainEmailCode(@Query(apiParamEmail) String mobileOrEmail,
                                             @Query(apiParamCaptchaType) int captchaType,
                                             @Query(apiParamUId) int uid);

    /**
     * Unlike the validate calls, this one sends no user_id. The password goes under "passwd".
     */
    @POST(UserInfoRetrofitNetUrlConstants.bindMobileApi)
    Observable<BaseResponse> bindMobile(@Query(apiParamMobile) String mobileOrMobile,
                                        @Query(apiParamCode) String code,
                                        @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType,
                                        @Query(apiParamPasswd) String passwd
                                        );

    /**
     * Sends no password and no user id, only the number, the code and the captcha type.
     */
    @POST(UserInfoRetrofitNetUrlConstants.unbindMobileApi)
    Observable<BaseResponse> unbindMobile(@Query(apiParamMobile) String mobileOrMobile,
                                          @Query(apiParamCode) String code,
                                          @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType
    );

    /**
     * The new password goes under "npw" with no confirmation field, unlike modifyPasswdByMobile in
     * UserInfoApiService.
     */
    @POST(UserInfoRetrofitNetUrlConstants.wsModifyPwdEmail)
    Observable<BaseResponse> modifyPwdEmail(@Query(apiParamEmail) String email,
                                            @Query(apiParamCode) String code,
                                            @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType,
                                            @Query(apiParamNpw) String npwd
    );


    /**
     * The mobile counterpart of modifyPwdEmail, posted to ws/mobile-reset-pwd.
     */
    @POST(UserInfoRetrofitNetUrlConstants.wsModifyPwdPhone)
    Observable<BaseResponse> modifyPwdPhone(@Query(apiParamMobile) String mobile,
                                            @Query(apiParamCode) String code,
                                            @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType,
                                            @Query(apiParamNpw) String npwd
    );

    /**
     * operate is an int sent under "operate". Its meaning is defined by the server.
     */
    @POST(UserInfoRetrofitNetUrlConstants.modifySecondMobileApi)
    Observable<BaseResponse> modifySecondMobile(@Query(apiParamMobile) String mobile,
                                                @Query(apiParamCode) String code,
                                                @Query(UserInfoRetrofitNetUrlConstants.apiParamCaptchaType) int captchaType,
                                                @Query(apiParamOperate) int operate
    );

}
