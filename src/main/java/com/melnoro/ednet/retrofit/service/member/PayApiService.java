/*
 * Declares the Retrofit calls that fetch the points recharge configuration and post payment
 * information for points, store purchases and lessons, all under the user API base. Every POST
 * takes a RequestBody the caller has already built, so the body format is decided outside this
 * interface.
 */
package com.melnoro.ednet.retrofit.service.member;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.PaymentOrderData;
import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface PayApiService {

    @GET(MemberRetrofitNetUrlConstants.getAiRechargeConfig)
    Observable<BaseResponse<List<RechargeAIData>>> getAiRechargeConfig();

    @POST(MemberRetrofitNetUrlConstants.postAiRechargePayInfo)
    Observable<BaseResponse<PaymentOrderData>> postAiRechargePayInfo(@Path("userId") int userId, @Body RequestBody body);

    /**
     * The raw BaseResponse type means this call's payload is not bound to a typed data model.
     */
    @POST(MemberRetrofitNetUrlConstants.postGooglePurchase)
    Observable<BaseResponse> postGooglePurchase(@Path("userId") int userId, @Body RequestBody body);

    @POST(MemberRetrofitNetUrlConstants.postLessonPayInfo)
    Observable<BaseResponse<PaymentOrderData>> postLessonPayInfo(@Path("userId") int userId,@Path(MemberRetrofitNetUrlConstants.apiPathParamLessonId) String lessonId, @Body RequestBody body);
}
