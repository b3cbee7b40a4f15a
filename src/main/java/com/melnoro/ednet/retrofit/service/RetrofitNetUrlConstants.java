/*
 * Shared API constants: HTTP status codes, status strings, query and path parameter names, and a
 * default page size of 20. As interface fields they are implicitly public static final.
 */
package com.melnoro.ednet.retrofit.service;

public interface RetrofitNetUrlConstants {

    int successCode = 200;
    int errorCode404 = 404;
    int errorServiceCode = 500;
    int errorCode403 = 403;

    String statusSuccess = "success";
    String statusFail = "fail";
    String statusInvalidToken = "invalidToken";
    String statusError = "error";

    String apiParamToken = "token";

    String apiParamPage = "page";

    String apiParamPageSize = "page_size";

    String apiParamId = "id";

    String apiParamBlock = "block";

    String apiParamReason = "reason";

    String apiParamLang = "lang";

    String apiParamPlatform = "platform";

    String apiParamProduct = "product";

    String apiParamPid = "pid";

    int defaultPageSize = 20;

    String apiPathParamUserId = "userId";
}
