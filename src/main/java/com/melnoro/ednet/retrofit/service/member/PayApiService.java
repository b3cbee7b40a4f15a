package com.melnoro.ednet.retrofit.service.member;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.PaymentOrderData;
import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import l.b.a.b.h_2;

import q.f0;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Uses the user API base URL like MemberApiService and takes its paths from
 * MemberRetrofitNetUrlConstants.
 */
@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface PayApiService {

    @GET(MemberRetrofitNetUrlConstants.getAiRechargeConfig)
    h_2<BaseResponse<List<RechargeAIData>>> getAiRechargeConfig();

    @POST(MemberRetrofitNetUrlConstants.postAiRechargePayInfo)
    h_2<BaseResponse<PaymentOrderData>> postAiRechargePayInfo(@Path("userId") int userId, @Body f0 body);

    /**
     * Returns a raw BaseResponse, so the payload is not typed.
     */
    @POST(MemberRetrofitNetUrlConstants.postGooglePurchase)
    h_2<BaseResponse> postGooglePurchase(@Path("userId") int userId, @Body f0 body);

    /**
     * lessonId fills {lessonId} and is URL-encoded. A null value makes Retrofit throw instead of
     * sending the request.
     */
    @POST(MemberRetrofitNetUrlConstants.postLessonPayInfo)
    h_2<BaseResponse<PaymentOrderData>> postLessonPayInfo(@Path("userId") int userId,@Path(MemberRetrofitNetUrlConstants.apiPathParamLessonId) String lessonId, @Body f0 body);
}
