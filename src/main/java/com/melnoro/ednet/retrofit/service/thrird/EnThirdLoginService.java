/*
 * Declares Retrofit calls for email codes, password reset, registration, and Facebook, Twitter and
 * Google login, binding and unbinding. Every path and most query key names come from
 * ThirdRetrofitNetUrlConstants, so changing a value there changes what each call that uses it
 * sends. Login, registration and bind calls return BaseResponse<UserInfoData>, while the code,
 * reset and unbind calls return a raw BaseResponse. Each method only describes a request; nothing
 * is sent until the returned Observable is subscribed.
 */
package com.melnoro.ednet.retrofit.service.thrird;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(UserApiBaseUrlProvider.class)
public interface EnThirdLoginService {
    //获取邮箱验证吗
    @GET(ThirdRetrofitNetUrlConstants.getEmailCode)
    Observable<BaseResponse> getEmailCode(@Path(ThirdRetrofitNetUrlConstants.apiParamEmail) String email,
                                   @Query(ThirdRetrofitNetUrlConstants.apiParamType) String type,
                                   @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String co);

    //修改密码
    @PUT(ThirdRetrofitNetUrlConstants.modifyPwdGlobal)
    Observable<BaseResponse> modifyPwdEmail(@Query(ThirdRetrofitNetUrlConstants.apiParamEmail) String email,
                                     @Query(ThirdRetrofitNetUrlConstants.apiParamCode) String code,
                                     @Query("npw") String newPwd);

    @POST(ThirdRetrofitNetUrlConstants.loginFacebook)
    Observable<BaseResponse<UserInfoData>> loginFacebook(@Query(ThirdRetrofitNetUrlConstants.apiParamToken) String token,
                                                  @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                  @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                  @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                  @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);

    /**
     * Twitter login sends both token and secret, under the token and secret keys, to
     * api/twitter/ios. bindTwitter also sends both values. Among the binds in this interface, it
     * is the one issued with POST rather than PUT.
     */
    @POST(ThirdRetrofitNetUrlConstants.loginTwitter)
    Observable<BaseResponse<UserInfoData>> loginTwitter(@Query(ThirdRetrofitNetUrlConstants.apiParamToken) String token,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamSecret) String secret,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);

    /**
     * Google login sends its token under id_token, not the token key used by the Facebook and
     * Twitter logins. bindGoogle, by contrast, sends its token under token, so the two Google
     * calls name the credential differently.
     */
    @POST(ThirdRetrofitNetUrlConstants.loginGoogle)
    Observable<BaseResponse<UserInfoData>> loginGoogle(@Query(ThirdRetrofitNetUrlConstants.apiParamIDToken) String id_token,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);


    /**
     * Registration posts to api/user with every field as a query parameter. inviter and
     * accountType are primitive ints, so they are always present in the URL, including when they
     * are zero, while each String field is dropped when null. The access_token and secret keys
     * here are the same ones that bindTwitter and loginTwitter use for secret. The bind calls that
     * follow put the user id in the path and send token, source_id, client_type, lang, device,
     * product, pid and product_version as query values.
     */
    @POST(ThirdRetrofitNetUrlConstants.getRegisterApi)
    Observable<BaseResponse<UserInfoData>> netRegister(@Query(ThirdRetrofitNetUrlConstants.apiParamName) String name,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamEmail) String email,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPW) String pwd,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamCountry) String country,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamT) String t,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamInviter) int inviter,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamAccountType) int accountType,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamRegisterIP) String registerIP,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamRegisterType) String registerType,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamFirstname) String firstName,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamLastname) String lastName,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamCode) String code,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamChannelCode) String channelCode,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamThirdPlatform) String thirdPlatform,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamOauthName) String oauthName,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamOauthId) String oauthId,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamOauthEmail) String oauthEmail,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamAccessToken) String accessToken,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamSecret) String secret,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);


    //绑定facebook
    @PUT(ThirdRetrofitNetUrlConstants.bindFacebook)
    Observable<BaseResponse<UserInfoData>> bindFacebook(@Path("userId") int uid,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamToken) String token,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamSourceId) String sourceId,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamClientType) String clientType,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);

    //解绑facebook
    @DELETE(ThirdRetrofitNetUrlConstants.unbindFacebook)
    Observable<BaseResponse> unbindFacebook(@Path("userId") int uid);

    //绑定Google
    @PUT(ThirdRetrofitNetUrlConstants.bindGoogle)
    Observable<BaseResponse<UserInfoData>> bindGoogle(@Path("userId") int uid,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamToken) String token,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamSourceId) String sourceId,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamClientType) String clientType,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);

    //解绑Google
    @DELETE(ThirdRetrofitNetUrlConstants.unbindGoogle)
    Observable<BaseResponse> unBindGoogle(@Path("userId") int uid);

    //绑定Twitter
    @POST(ThirdRetrofitNetUrlConstants.bindTwitter)
    Observable<BaseResponse<UserInfoData>> bindTwitter(@Path("userId") int uid,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamToken) String token,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamSecret) String secret,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamSourceId) String sourceId,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamClientType) String clientType,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPid) String pid,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String productVersion);

    //解绑Twitter
    @DELETE(ThirdRetrofitNetUrlConstants.unbindTwitter)
    Observable<BaseResponse> unbindTwitter(@Path("userId") int uid);
}
