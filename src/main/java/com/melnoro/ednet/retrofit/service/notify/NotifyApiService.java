/*
 * Reads a user's notifications one page at a time and marks them read. Both calls use the same
 * notification path under the user API base and differ by HTTP method and query.
 */
package com.melnoro.ednet.retrofit.service.notify;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.notify.NotifyData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface NotifyApiService {

    /**
     * offset and count pick the page, so offset 20 and count 10 send ?offset=20&count=10 along
     * with platform.
     */
    @GET(NotifyRetrofitNetUrlConstants.getNotify)
    Observable<BaseResponse<NotifyData>> getNotify(@Path("userId") int userId, @Query(NotifyRetrofitNetUrlConstants.apiParamOffset) int offset, @Query(NotifyRetrofitNetUrlConstants.apiParamCount) int count, @Query(NotifyRetrofitNetUrlConstants.apiParamPlatform) String platform);

    @PUT(NotifyRetrofitNetUrlConstants.getNotify)
    Observable<BaseResponse> markRead(@Path("userId") int userId,@Query("userId") String platform);
}
