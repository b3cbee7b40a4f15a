/*
 * Path and query-parameter names for the notification calls in NotifyApiService.
 */
package com.melnoro.ednet.retrofit.service.notify;

public interface NotifyRetrofitNetUrlConstants {
    String apiParamOffset = "offset";
    String apiParamCount = "count";
    String apiParamPlatform = "platform";
    String getNotify = "api/user/{userId}/notification";
}
