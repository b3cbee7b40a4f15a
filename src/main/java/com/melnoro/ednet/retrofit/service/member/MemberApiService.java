/*
 * Declares the Retrofit calls that read and update a user's member data: member list, coupons,
 * discounts, points, subscription, recognition limits and education status. Each method takes its
 * URL from a constant in MemberRetrofitNetUrlConstants and fills the {userId} placeholder from its
 * userId argument. Each returns an RxJava Observable carrying the parsed BaseResponse or
 * BaseListResponse.
 */
package com.melnoro.ednet.retrofit.service.member;

import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.AIDotData;
import com.melnoro.ednet.retrofit.model.member.CouponData;
import com.melnoro.ednet.retrofit.model.member.DiscountData;
import com.melnoro.ednet.retrofit.model.member.EduInfoStatusData;
import com.melnoro.ednet.retrofit.model.member.ExchangeCouponData;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.ednet.retrofit.model.member.RecognizeLimitData;
import com.melnoro.ednet.retrofit.model.member.SendMaxDotData;
import com.melnoro.ednet.retrofit.model.member.SubscriptionData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface MemberApiService {

    @GET(MemberRetrofitNetUrlConstants.getMemberList)
    Observable<BaseListResponse<MemberData>> getMemberList(@Path("userId") int userId);

    @GET(MemberRetrofitNetUrlConstants.getCoupon)
    Observable<BaseResponse<List<CouponData>>> getCoupon(@Path("userId") int userId);

    /**
     * This POST and exchangeCoupon below use the same prize/use path. This one sends a
     * caller-built RequestBody. The GET instead puts the code in the card query parameter, so
     * userId 7 and carCod "ABC" give api/user/7/prize/use?card=ABC.
     */
    @POST(MemberRetrofitNetUrlConstants.useCoupon)
    Observable<BaseResponse<ExchangeCouponData>> exchangeCouponByBody(@Path("userId") int userId, @Body RequestBody body);

    @GET(MemberRetrofitNetUrlConstants.useCoupon)
    Observable<BaseResponse<ExchangeCouponData>> exchangeCoupon(@Path("userId") int userId, @Query(MemberRetrofitNetUrlConstants.apiParamCard) String carCod);

    @GET(MemberRetrofitNetUrlConstants.getDiscount)
    Observable<BaseResponse<List<DiscountData>>> getDiscount(@Path("userId") int userId);

    @GET(MemberRetrofitNetUrlConstants.getAiDot)
    Observable<BaseResponse<AIDotData>> getAIDot(@Path("userId") int userId);

    /**
     * This is the only call here whose path has no placeholder, so it takes no user id.
     */
    @GET(MemberRetrofitNetUrlConstants.getMaxSendAi)
    Observable<BaseResponse<SendMaxDotData>> getMaxSendAIDot();

    @GET(MemberRetrofitNetUrlConstants.getSubscription)
    Observable<BaseResponse<SubscriptionData>> getSubscription(@Path("userId") int userId);

    /**
     * This POST shares its path with the recognizeLimit GET below. It carries its values only as
     * query parameters, with the user id in the path and again as user_id, and Retrofit turns each
     * int into decimal text.
     */
    @POST(MemberRetrofitNetUrlConstants.getRecognizeLimit)
    Observable<BaseResponse<RecognizeLimitData>> setRecognizeLimit(@Path("userId") int userId,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamUId) int user_id,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamStylusLimit) int stylus_recog_limit,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamSubscription) String subscription_limit);


    @GET(MemberRetrofitNetUrlConstants.getRecognizeLimit)
    Observable<BaseResponse<RecognizeLimitData>> recognizeLimit(@Path("userId") int userId);
    @GET(MemberRetrofitNetUrlConstants.getEduInfoStatus)
    Observable<BaseResponse<EduInfoStatusData>> getEduInfoStatus(@Path("userId") int userId);
}
