/*
 * Registers a device token through one POST under the AI API base URL. All of its data travels in
 * the query string, with no body.
 */
package com.melnoro.ednet.retrofit.service.push;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.AiApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(value = AiApiBaseUrlProvider.class)
public interface PushService {

    @POST(PushRetrofitNetUrlConstants.bindTokenApi)
    Observable<BaseResponse> bindToken(@Query(PushRetrofitNetUrlConstants.apiParamDeviceToken) String token,
                                                @Query("platform") String platform,
                                                @Query(PushRetrofitNetUrlConstants.apiParamVersion) String version);

}
