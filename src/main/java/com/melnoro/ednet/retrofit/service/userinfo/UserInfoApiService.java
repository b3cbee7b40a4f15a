/*
 * Declares the Retrofit endpoints for user-account operations: verification codes, profile reads
 * and edits, registration, avatar upload and password changes. The base URL comes from
 * UserApiBaseUrlProvider through the @BaseUrl annotation, and each relative path comes from
 * UserInfoRetrofitNetUrlConstants. A {userId} placeholder is filled from the int uid through
 * @Path. Every other argument goes into the query string under a key from the statically imported
 * constants, except avatar bytes, which go in the request body. Each call returns an RxJava
 * Observable wrapping a BaseResponse.
 */
package com.melnoro.ednet.retrofit.service.userinfo;

import static com.melnoro.ednet.retrofit.service.userinfo.UserInfoRetrofitNetUrlConstants.*;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoBasicData;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(UserApiBaseUrlProvider.class)
public interface UserInfoApiService {

    @POST(UserInfoRetrofitNetUrlConstants.obtainCode)
    Observable<BaseResponse> obtainMobileCode(
            @Query(apiParamMobile) String mobileOrEmail,
            @Query(apiParamT) String type,
            @Query(apiParamType) String operate

    );

    /**
     * With uid 42 the request path becomes api/user/42/basic.
     */
    @GET(UserInfoRetrofitNetUrlConstants.userInfoBasicApi)
    Observable<BaseResponse<UserInfoBasicData>> getUserInfoBasic(@Path("userId") int uid);


    /**
     * Uses the same path as the three modify calls below but with GET. The token travels under the
     * literal key "token", not under a constant.
     */
    @GET(UserInfoRetrofitNetUrlConstants.userInfoApi)
    Observable<BaseResponse<UserInfoData>> getUserInfo(@Path("userId") int uid, @Query("token") String token);

    /**
     * The response body type is left unparameterized, so callers get a raw BaseResponse.
     */
    @GET(UserInfoRetrofitNetUrlConstants.canShareApi)
    Observable<BaseResponse> checkCanShare(@Path("userId") int uid);

    /**
     * All seven values travel in the query string of a POST, and none of them go in the body.
     * Retrofit omits a query key whose value is null, but pid is an int, so it is always sent as
     * decimal text.
     */
    @POST(UserInfoRetrofitNetUrlConstants.registerApi)
    Observable<BaseResponse<UserInfoData>> register(@Query(apiParamMobile) String mobile,
                                                    @Query(apiParamCode) String code,
                                                    @Query(apiParamPw) String pw,
                                                    @Query(apiParamLang) String lang,
                                                    @Query(apiParamProduct) String product,
                                                    @Query(apiParamChannel) String channel,
                                                    @Query(apiParamPid) int pid);


    /**
     * Shares the api/user/{userId} path with getUserInfo but uses PUT and sends only "lang".
     * modifyCountry and modifyName follow the same pattern with one different key each.
     */
    @PUT(UserInfoRetrofitNetUrlConstants.userInfoApi)
    Observable<BaseResponse<UserInfoData>> modifyLang(@Path("userId") int uid,
                                                      @Query(apiParamLang) String lang);

    @PUT(UserInfoRetrofitNetUrlConstants.userInfoApi)
    Observable<BaseResponse<UserInfoData>> modifyCountry(@Path("userId") int uid,
                                                         @Query(apiParamCountry) String country);

    @PUT(UserInfoRetrofitNetUrlConstants.userInfoApi)
    Observable<BaseResponse<UserInfoData>> modifyName(@Path("userId") int uid,
                                                      @Query(apiParamName) String name);

    /**
     * The argument named lang is sent under the "email" key. The password uses "passwd" here, not
     * the "pw" key that register uses.
     */
    @POST(UserInfoRetrofitNetUrlConstants.modifyEmailApi)
    Observable<BaseResponse<UserInfoData>> modifyEmail(@Path("userId") int uid,
                                                       @Query(apiParamEmail) String lang,
                                                       @Query(apiParamPasswd) String passwd,
                                                       @Query(apiParamCode) String code
                                                       );

    /**
     * The caller builds the RequestBody, so the content type and the bytes are both decided
     * outside this interface.
     */
    @POST(UserInfoRetrofitNetUrlConstants.uploadAvatarApi)
    Observable<BaseResponse> uploadAvatar(@Path("userId") int uid,
                                          @Body RequestBody requestBody
    );


    /**
     * Sends the new mobile and its verification code to api/user/{userId}/mobile.
     */
    @PUT(UserInfoRetrofitNetUrlConstants.modifyMobileApi)
    Observable<BaseResponse> modifyMobile(@Path("userId") int uid,
                                          @Query(apiParamMobile) String mobile,
                                          @Query(apiParamCode) String code
                                          );

    /**
     * The user appears twice: as uid in the path api/user/update/{userId} and as id in the query.
     * The two MD5 flags are strings sent under pw_ismd5 and npw_ismd5.
     */
    @PUT(UserInfoRetrofitNetUrlConstants.modifyPasswdApi)
    Observable<BaseResponse> modifyPasswd(@Path("userId") int uid,
                                          @Query(apiParamId) int id,
                                          @Query(apiParamPw) String pw,
                                          @Query(apiParamNpw) String npw,
                                          @Query(apiParamNpwConfirmation) String confirmation,
                                          @Query(apiParamPwIsMd5) String pasIsMd5,
                                          @Query(apiParamNpwIsMd5) String npasIsMd5
    );

    /**
     * Has no path variable, so the account is identified only by the id, mobile and code query
     * values.
     */
    @PUT(UserInfoRetrofitNetUrlConstants.modifyPasswdByMobileApi)
    Observable<BaseResponse> modifyPasswdByMobile(@Query(apiParamId) int id,
                                                  @Query(apiParamMobile) String mobile,
                                                  @Query(apiParamCode) String code,
                                                  @Query(apiParamNpw) String npw,
                                                  @Query(apiParamNpwConfirmation) String confirmation
    );

    /**
     * Uses the constant spelled modifyPwdWidthLoginCode, which resolves to api/user/loginc/pwd.
     * The new password goes under "passwd" and the code under "login_code".
     */
    @PUT(UserInfoRetrofitNetUrlConstants.modifyPwdWidthLoginCode)
    Observable<BaseResponse> modifyPwdWithLoginCode(@Query(apiParamMobile) String mobile,
                                                    @Query(apiParamPasswd) String passwd,
                                                    @Query(apiParamLoginCode) String loginCode
                                                    );


}
