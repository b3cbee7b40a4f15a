/*
 * Repeats getWorkInfo from CommunityApiService with the same path and work_id query. It is bound
 * to UserApiBaseUrlProvider, so the identical relative request resolves against that base URL
 * instead.
 */
package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl(UserApiBaseUrlProvider.class)
public interface UserCommunityApiService {

    /**
     *  获取作品信息
     */
    @GET(CommunityRetrofitNetUrlConstants.getWorkInfo)
    Observable<BaseResponse<WorkInfoData>> getWorkInfo(@Query(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id);
}
