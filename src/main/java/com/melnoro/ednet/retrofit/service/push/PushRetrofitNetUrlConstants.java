/*
 * Push binding path and query names, and extending RetrofitNetUrlConstants also exposes that
 * interface's constants through this one.
 */
package com.melnoro.ednet.retrofit.service.push;

import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

public interface PushRetrofitNetUrlConstants extends RetrofitNetUrlConstants {
    String apiParamDeviceToken = "device_token";
    String apiParamVersion = "version";
    String bindTokenApi = "api/major/app/binding";
}
