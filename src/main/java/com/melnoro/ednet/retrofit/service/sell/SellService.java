/*
 * Fetches seller user info with one GET under the base named by SellApiBaseUrlProvider.
 */
package com.melnoro.ednet.retrofit.service.sell;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sell.SellUserInfo;
import com.melnoro.ednet.retrofit.service.SellApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl(value = SellApiBaseUrlProvider.class)
public interface SellService {

    @GET(SellRetrofitNetUrlConstants.loginWechatApi)
    Observable<BaseResponse<SellUserInfo>> getSellUserInfo(@Query(SellRetrofitNetUrlConstants.apiParamUserId) int userId, @Query(SellRetrofitNetUrlConstants.apiParamAuthorization) String token);
}
