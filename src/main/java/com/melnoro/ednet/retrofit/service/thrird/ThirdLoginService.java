/*
 * Declares Retrofit calls for password, SMS-code and one-key login, plus WeChat, Weibo and QQ
 * login, binding and unbinding. The login and bind calls return BaseResponse<UserInfoData>, while
 * the code and unbind requests return a raw BaseResponse. Paths and most query keys come from
 * ThirdRetrofitNetUrlConstants, and the placeholders in those paths must match the @Path names
 * used here, such as {code} for bindWechat and {token} for bindQQ. Requests are built lazily and
 * go out only when the returned Observable is subscribed.
 */
package com.melnoro.ednet.retrofit.service.thrird;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.model.userinfo.WeChatCodeData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * netLogin uses literal query keys whose text equals the mobile, email, pw, channel and product
 * constants. Because Retrofit omits null query values, passing null for whichever of mobile or
 * email is unused leaves that key out of the URL. The SMS-code, one-key, WeChat, Weibo and QQ
 * login calls take pid as a primitive int, so it is always sent. Each platform's bind and unbind
 * paths are different templates. WeChat and QQ binding put the code or token into the path,
 * whereas Weibo binding sends uid and the access token as query values under uid and token.
 */
@BaseUrl(UserApiBaseUrlProvider.class)
public interface ThirdLoginService {

    /**
     * Sends a GET with no parameters to api/weixin/sdksign/mobile and reads the body as
     * WeChatCodeData; the constants also hold the shorter api/weixin/sdksign path under a separate
     * name. Further down, loginQQ sends its openId argument under the token key, the same key that
     * the Weibo calls use for their access token.
     */
    @GET(ThirdRetrofitNetUrlConstants.loginQRCodeWechatApi)
    Observable<BaseResponse<WeChatCodeData>> loginQRCode();


    /**
     * 网络登录
     * <email>email 或者mobile 二者选择一个</email>
     * <mobile>email 或者mobile 二者选择一个</mobile>
     * ＜pw＞密码
     * <channel>渠道如gn</channel>
     */
    @POST(ThirdRetrofitNetUrlConstants.loginAccount)
    Observable<BaseResponse<UserInfoData>> netLogin(@Query("mobile") String mobile, @Query("email") String email, @Query("pw") String pw, @Query("channel") String channel, @Query("product") String product);

    /**
     * 网络获取验证码
     *
     * @param mobile
     * @return
     */
    @POST(ThirdRetrofitNetUrlConstants.getCodeApi)
    Observable<BaseResponse> netGetCode(@Query(ThirdRetrofitNetUrlConstants.apiParamMobile) String mobile,
                                 @Query(ThirdRetrofitNetUrlConstants.apiParamType) String type,
                                 @Query(ThirdRetrofitNetUrlConstants.apiParamT) String t);

    /**
     * 根据验证码登录
     */
    @POST(ThirdRetrofitNetUrlConstants.codeLoginApi)
    Observable<BaseResponse<UserInfoData>> netCodeLogin(@Query(ThirdRetrofitNetUrlConstants.apiParamMobile) String mobile,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamCode) String code,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamPasswd) String passwd,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                                 @Query(ThirdRetrofitNetUrlConstants.apiParamPid) int pid);

    /***
     * 运营联网一键登录
     */
    @POST(ThirdRetrofitNetUrlConstants.oneClickLogin)
    Observable<BaseResponse<UserInfoData>> netOneClickLogin(@Query(ThirdRetrofitNetUrlConstants.apiParamUmToken) String umToken,
                                                     @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                                     @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                     @Query(ThirdRetrofitNetUrlConstants.apiParamPid) int pid);


    /**
     * 绑定微信
     *
     * @param code     code点击授权后返回
     * @param userId   用户ID
     * @param platform apk
     * @return
     */

    @PUT(ThirdRetrofitNetUrlConstants.bindWechatApi)
    Observable<BaseResponse<UserInfoData>> bindWechat(@Path(ThirdRetrofitNetUrlConstants.apiPathParamCode) String code,
                                               @Path("userId") int userId,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamPlatform) String platform
    );


    /**
     * 解除绑定
     *
     * @param userId UID
     * @return
     */
    @DELETE(ThirdRetrofitNetUrlConstants.unbindWechatApi)
    Observable<BaseResponse> unBindWechat(@Path("userId") int userId);

    /**
     * 微信重新微信登陆
     *
     * @param code     点击授权后返回的auth_code
     * @param product
     * @param channel
     * @param platform apk
     * @return
     */
    @POST(ThirdRetrofitNetUrlConstants.loginWechatApi)
    Observable<BaseResponse<UserInfoData>> loginWechat(@Query(ThirdRetrofitNetUrlConstants.apiParamCode) String code,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPlatform) String platform,
                                                @Query(ThirdRetrofitNetUrlConstants.apiParamPid) int pid);


    /**
     * 绑定微博
     *
     * @param access_token
     * @param userId       用户ID
     * @return
     */

    @POST(ThirdRetrofitNetUrlConstants.bindWeiboApi)
    Observable<BaseResponse<UserInfoData>> bindWeibo(@Path("userId") int userId,
                                              @Query(ThirdRetrofitNetUrlConstants.apiParamUid) String uid,
                                              @Query(ThirdRetrofitNetUrlConstants.apiParamToken) String access_token);


    /**
     * 解除绑定微博
     *
     * @param userId UID
     * @return
     */
    @DELETE(ThirdRetrofitNetUrlConstants.unbindWeiboApi)
    Observable<BaseResponse> unbindWeibo(@Path("userId") int userId);


    /**
     * 微博登录
     *
     * @param uid
     * @param access_token
     * @return
     */
    @POST(ThirdRetrofitNetUrlConstants.loginWeiboApi)
    Observable<BaseResponse<UserInfoData>> loginWeibo(@Query(ThirdRetrofitNetUrlConstants.apiParamToken) String access_token,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamUid) String uid,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamPlatform) String platform,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                               @Query(ThirdRetrofitNetUrlConstants.apiParamPid) int pid);


    /**
     * 绑定QQ
     *
     * @param access_token QQTencent返回的openID
     * @param userId       用户ID
     * @return
     */

    @PUT(ThirdRetrofitNetUrlConstants.bindQQApi)
    Observable<BaseResponse<UserInfoData>> bindQQ(@Path(ThirdRetrofitNetUrlConstants.apiPathParamAccessToken) String access_token,
                                           @Path("userId") int userId,
                                           @Query(ThirdRetrofitNetUrlConstants.apiParamPlatform) String platform
    );


    /**
     * 解除绑定
     *
     * @param userId UID
     * @return
     */
    @DELETE(ThirdRetrofitNetUrlConstants.unbindQQApi)
    Observable<BaseResponse> unbindQQ(@Path("userId") int userId);

    /**
     * QQ登陆
     *
     * @param openId
     * @param product
     * @param platform
     * @param channel
     * @param pid
     * @return
     */
    @POST(ThirdRetrofitNetUrlConstants.loginQQApi)
    Observable<BaseResponse<UserInfoData>> loginQQ(@Query(ThirdRetrofitNetUrlConstants.apiParamToken) String openId,
                                            @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String product,
                                            @Query(ThirdRetrofitNetUrlConstants.apiParamPlatform) String platform,
                                            @Query(ThirdRetrofitNetUrlConstants.apiParamChannel) String channel,
                                            @Query(ThirdRetrofitNetUrlConstants.apiParamPid) int pid);

}
