/*
 * Holds the relative paths and the query and path key names shared by the login, registration and
 * binding service interfaces. They are compile-time String constants, which is what lets Retrofit
 * annotations such as @POST, @Query and @Path reference them. Interface fields are implicitly
 * public, static and final, so fields written with or without those modifiers behave the same.
 */
package com.melnoro.ednet.retrofit.service.thrird;

public interface ThirdRetrofitNetUrlConstants {
    /**
     * There are two sdksign paths; ThirdLoginService.loginQRCode uses the /mobile one on the next
     * line.
     */
    String loginQRCodeWechatApiHD = "api/weixin/sdksign";
    String loginQRCodeWechatApi = "api/weixin/sdksign/mobile";
    //登录账户
    String loginAccount = "api/user/login";
    //获取网络验证码
    String getCodeApi = "api/mobile/app";
    //根据验证码登录
    String codeLoginApi = "api/user/mobile/login";
    //绑定微信
    String bindWechatApi = "api/weixin/{code}/user/{userId}";

    //微信登陆
    String loginWechatApi = "api/weixin/android";

    //解绑微信
    String unbindWechatApi = "api/weixin/user/{userId}";

    //绑定微博
    String bindWeiboApi = "api/weibo/user/{userId}/bind2";

    //微博登录
    String loginWeiboApi = "api/weibo/store2";

    //解绑微博
    String unbindWeiboApi = "api/weibo/user/{userId}";

    //绑定QQ api
    String bindQQApi = "api/qq/{token}/user/{userId}";

    //QQ解绑
    String unbindQQApi = "api/qq/user/{userId}";

    //登录QQ
    String loginQQApi = "api/qq";
    /**
     * EnThirdLoginService.netRegister posts to this bare api/user path, and the login and email
     * paths extend it.
     */
    String getRegisterApi = "api/user";

    //一键登录
    String oneClickLogin = "api/mobile/onekey";


    public static final String apiParamEmail = "email";

    //apiParam
    public static final String apiParamMobile = "mobile";
    public static final String apiParamPW = "pw";
    public static final String apiParamChannel = "channel";
    public static final String apiParamProduct = "product";
    public static final String apiParamPlatform = "platform";
    public static final String apiParamToken = "token";
    public static final String apiParamUid = "uid";
    public static final String apiParamCode = "code";
    /**
     * Key t; UserLoginService.netLogin sends its type argument under this key.
     */
    public static final String apiParamT = "t";
    public static final String apiPathParamCode = "code";
    public static final String apiParamPid = "pid";
    public static final String apiParamUmToken = "um_token";
    public static final String apiParamLang = "lang";
    public static final String apiParamType = "type";
    /**
     * It has the same text as apiParamToken; as a path name it must match the {token} placeholder
     * in bindQQApi.
     */
    public static final String apiPathParamAccessToken ="token";
    public static final String platformMobile ="mobile";



    /**
     * EnThirdLoginService.getEmailCode and ViewerService.netGetCode share this path; they differ
     * only in base URL provider and in their query keys.
     */
    String getEmailCode = "api/user/emailcode/{email}";

    String modifyPwdGlobal = "api/user/resetbyemail";

    public static final String apiParamName = "name";
    public static final String apiParamCountry = "country";
    public static final String apiParamInviter = "inviter";
    public static final String apiParamDevice = "device";
    public static final String apiParamAccountType = "account_type";
    public static final String apiParamRegisterIP = "register_ip";
    public static final String apiParamRegisterType = "register_type";
    public static final String apiParamFirstname = "firstname";
    public static final String apiParamLastname = "lastname";
    public static final String apiParamChannelCode = "channel_code";
    public static final String apiParamThirdPlatform = "third_platform";
    public static final String apiParamOauthName = "oauth_name";
    public static final String apiParamOauthId = "oauth_id";
    public static final String apiParamOauthEmail = "oauth_email";
    /**
     * Unlike apiParamToken, this sends the key access_token; the Weibo calls use token instead.
     */
    public static final String apiParamAccessToken = "access_token";
    public static final String apiParamSecret = "secret";
    public static final String apiParamIDToken = "id_token";
    public static final String apiParamProductVersion = "product_version";
    public static final String apiParamPasswd = "passwd";
    public static final String apiParamPwIsMd5 = "pw_ismd5";
    public static final String apiParamClientType = "client_type";
    public static final String apiParamSourceId = "source_id";





    public static final String loginFacebook ="api/facebook";
    public static final String loginTwitter ="api/twitter/ios";
    public static final String loginGoogle = "api/google";

    /**
     * The bind and unbind templates for Facebook, Google and Twitter are identical strings, and
     * the HTTP verb on each service method picks the action.
     */
    public static final String bindFacebook ="api/facebook/user/{userId}";
    public static final String unbindFacebook = "api/facebook/user/{userId}";
    public static final String bindGoogle = "api/google/user/{userId}";

    public static final String unbindGoogle = "api/google/user/{userId}";

    public static final String bindTwitter ="api/twitter/user/{userId}";
    public static final String  unbindTwitter = "api/twitter/user/{userId}";




}
