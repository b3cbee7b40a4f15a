/*
 * Holds the query-parameter names and relative endpoint paths used in the annotations of both user
 * service interfaces. Interface fields are implicitly public static final compile-time constants,
 * which is what allows them inside annotation values. The paths have no leading slash, so Retrofit
 * resolves them relative to the base URL's path. A brace placeholder must match the @Path name
 * exactly.
 */
package com.melnoro.ednet.retrofit.service.userinfo;

public interface UserInfoRetrofitNetUrlConstants {
    /**
     * The "mobile" key also carries an email address in obtainMobileCode.
     */
    String apiParamMobile = "mobile";
    String apiParamCode = "code";
    String apiParamLang = "lang";
    String apiParamProduct = "product";
    String apiParamChannel = "channel";
    String apiParamPw = "pw";
    String apiParamPid = "pid";
    String apiParamNpw = "npw";
    String apiParamNpwIsMd5 = "npw_ismd5";
    String apiParamPwIsMd5 = "pw_ismd5";
    String apiParamNpwConfirmation = "npw_confirmation";
    String apiParamName = "name";
    String apiParamUId = "user_id";
    /**
     * "t" and the "type" key below are separate keys, and obtainMobileCode sends different
     * arguments under each.
     */
    String apiParamT = "t";
    String apiParamType = "type";
    String apiParamEmail = "email";
    String apiParamCountry = "country";
    String apiParamPasswd = "passwd";
    String apiParamId = "id";
    String apiParamLoginCode = "login_code";
    String apiParamOperate = "operate";
    String apiParamCaptchaType = "captcha_type";

    String apiParamX = "x";
    String apiParamY = "y";
    String apiParamWidth = "width";
    String apiParamHeight = "height";


    /**
     * Paths starting with "api/" are used by UserInfoApiService.
     */
    String obtainCode = "api/mobile/app";
    String resetPasswdByEmailApi = "api/user/forget/{email}";

    String registerApi = "api/user/code";
    String modifyEmailApi = "api/user/{userId}/email";
    String modifyPasswdApi = "api/user/update/{userId}";
    String modifyMobileApi = "api/user/{userId}/mobile";
    String canShareApi = "api/user/{userId}/share/check";
    String uploadAvatarApi = "api/user/avatar/{userId}";
    /**
     * One path serves the profile GET and three PUT edits. Only the HTTP method and the query keys
     * differ between them.
     */
    String userInfoApi = "api/user/{userId}";
    String userInfoBasicApi = "api/user/{userId}/basic";

    String modifyPasswdByMobileApi = "api/user/resetbymobile";
    String modifyPwdWidthLoginCode = "api/user/loginc/pwd";



    /**
     * Paths starting with "ws/" are used by WSUserApiService and carry no placeholders, so every
     * value there travels as a query parameter.
     */
    String wsObtainCode = "ws/mobile-captcha/send";
    String wsValidEmailCode = "ws/email-captcha/validate";

    String wsObtainEmailCode = "ws/email-captcha/send";
    String validMobileApi = "ws/mobile-captcha/validate";
    String bindMobileApi = "ws/bind-mobile";
    String unbindMobileApi = "ws/unbind-mobile";

    String wsModifyPwdEmail = "ws/email-reset-pwd";
    String wsModifyPwdPhone = "ws/mobile-reset-pwd";
    String modifySecondMobileApi = "ws/second-mobile";

}
