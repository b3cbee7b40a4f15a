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

import l.b.a.b.h_2;

import q.f0;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every relative path below is resolved against the URL from UserApiBaseUrlProvider, so changing
 * that provider moves all member endpoints at once.
 */
@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface MemberApiService {

    @GET(MemberRetrofitNetUrlConstants.getMemberList)
    h_2<BaseListResponse<MemberData>> getMemberList(@Path("userId") int userId);

    @GET(MemberRetrofitNetUrlConstants.getCoupon)
    h_2<BaseResponse<List<CouponData>>> getCoupon(@Path("userId") int userId);

    /**
     * Same path as exchangeCoupon but sent as POST with a body instead of the card query value.
     * Both methods follow any change to useCoupon.
     */
    @POST(MemberRetrofitNetUrlConstants.useCoupon)
    h_2<BaseResponse<ExchangeCouponData>> exchangeCoupon2(@Path("userId") int userId, @Body f0 body);

    /**
     * A null carCod makes Retrofit leave the card parameter out rather than send an empty value.
     */
    @GET(MemberRetrofitNetUrlConstants.useCoupon)
    h_2<BaseResponse<ExchangeCouponData>> exchangeCoupon(@Path("userId") int userId, @Query(MemberRetrofitNetUrlConstants.apiParamCard) String carCod);

    @GET(MemberRetrofitNetUrlConstants.getDiscount)
    h_2<BaseResponse<List<DiscountData>>> getDiscount(@Path("userId") int userId);

    @GET(MemberRetrofitNetUrlConstants.getAiDot)
    h_2<BaseResponse<AIDotData>> getAIDot(@Path("userId") int userId);

    /**
     * The only member call without a userId path segment.
     */
    @GET(MemberRetrofitNetUrlConstants.getMaxSendAi)
    h_2<BaseResponse<SendMaxDotData>> getMaxSendAIDot();

    @GET(MemberRetrofitNetUrlConstants.getSubscription)
    h_2<BaseResponse<SubscriptionData>> getSubscription(@Path("userId") int userId);

    /**
     * POSTs to the path that recognizeLimit reads with GET. The user id goes both into the path
     * and into the user_id query. A null subscription_limit is omitted, while the two ints are
     * always sent.
     */
    @POST(MemberRetrofitNetUrlConstants.getRecognizeLimit)
    h_2<BaseResponse<RecognizeLimitData>> setRecognizeLimit(@Path("userId") int userId,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamUId) int user_id,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamStylusLimit) int stylus_recog_limit,
                                                                     @Query(MemberRetrofitNetUrlConstants.apiParamSubscription) String subscription_limit);


    @GET(MemberRetrofitNetUrlConstants.getRecognizeLimit)
    h_2<BaseResponse<RecognizeLimitData>> recognizeLimit(@Path("userId") int userId);
    @GET(MemberRetrofitNetUrlConstants.getEduInfoStatus)
    h_2<BaseResponse<EduInfoStatusData>> getEduInfoStatus(@Path("userId") int userId);
}
