/*
 * Declares three calls against the base URL tied to UserApiBaseUrlProvider: placing an order on a
 * work, the placeorderbycoupon request and fetching CreditData. Paths and names come from
 * CommunityRetrofitNetUrlConstants.
 */
package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.CreditData;
import com.melnoro.ednet.retrofit.model.community.OrderData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getOrder POSTs to the same api/user/{userId}/work/{workId} template used by copyToSelf and
 * deleteWork. For example, getOrder(5, 42, "p", "q", 1) posts
 * api/user/5/work/42?payment=p&platform=q&pid=1.
 */
@BaseUrl(UserApiBaseUrlProvider.class)
public interface CreditApiService {

    //下单
    @POST(CommunityRetrofitNetUrlConstants.getOrder)
    Observable<BaseResponse<OrderData>> getOrder(@Path("userId") int uid,
                                          @Path(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int work_id,
                                          @Query(CommunityRetrofitNetUrlConstants.apiParamPayment) String payment,
                                          @Query("platform") String platform,
                                          @Query("pid") int pid);



    /**
     * Here the user id travels as the user_id query, not as a path segment, because this template
     * has no placeholder.
     */
    @POST(CommunityRetrofitNetUrlConstants.getPayWithCredit)
    Observable<BaseResponse> payWidthCredit(@Query(CommunityRetrofitNetUrlConstants.apiParamUserId) int uid,
                                     @Query(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id,
                                     @Query(CommunityRetrofitNetUrlConstants.apiParamCategory) String category);


    /**
     * 获取积分信息
     */
    @GET(CommunityRetrofitNetUrlConstants.getCreditValue)
    Observable<BaseResponse<CreditData>> getCreditValue(@Path("userId") int uid);
}
