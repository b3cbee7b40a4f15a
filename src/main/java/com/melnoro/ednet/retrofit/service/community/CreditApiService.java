package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.CreditData;
import com.melnoro.ednet.retrofit.model.community.OrderData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import t.b0.f;
import t.b0.o_2;
import t.b0.s_2;
import t.b0.t_2;

/**
 * Resolved against the user API base provider. getOrder uses the same template string as
 * copyToSelf and deleteWork, which go through the file API base.
 */
@BaseUrl(UserApiBaseUrlProvider.class)
public interface CreditApiService {

    //下单
    @o_2(CommunityRetrofitNetUrlConstants.getOrder)
    h_2<BaseResponse<OrderData>> getOrder(@s_2("userId") int uid,
                                          @s_2(CommunityRetrofitNetUrlConstants.apiPathParamWorkId) int work_id,
                                          @t_2(CommunityRetrofitNetUrlConstants.apiParamPayment) String payment,
                                          @t_2("platform") String platform,
                                          @t_2("pid") int pid);



    /**
     * The credit-payment template has no {userId}. The user id is sent as "user_id" and the work
     * as "work_id", not as path segments.
     */
    @o_2(CommunityRetrofitNetUrlConstants.getPayWithCredit)
    h_2<BaseResponse> payWidthCredit(@t_2(CommunityRetrofitNetUrlConstants.apiParamUserId) int uid,
                                     @t_2(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id,
                                     @t_2(CommunityRetrofitNetUrlConstants.apiParamCategory) String category);


    /**
     * 获取积分信息
     */
    @f(CommunityRetrofitNetUrlConstants.getCreditValue)
    h_2<BaseResponse<CreditData>> getCreditValue(@s_2("userId") int uid);
}
