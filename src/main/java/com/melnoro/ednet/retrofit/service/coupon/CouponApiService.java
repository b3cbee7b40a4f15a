/*
 * Declares the user-scoped coupon calls against the UserApiBaseUrlProvider base. userId fills the
 * {userId} placeholder in each path from CouponRetrofitNetUrlConstants.
 */
package com.melnoro.ednet.retrofit.service.coupon;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.coupon.CouponData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * bindCouponCode sends the promo code as the code query parameter rather than a body, and its
 * response declares no payload type.
 */
@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface CouponApiService {

    /**
     * 获取优惠券接口
     * */
    @GET(CouponRetrofitNetUrlConstants.getCouponInfo)
    Observable<BaseResponse<CouponData>> getCoupon(@Path("userId") int userId);

    /**
     * 绑定优惠券接口
     * */
    @POST(CouponRetrofitNetUrlConstants.bindCouponCode)
    Observable<BaseResponse> bindCouponCode(@Path("userId") int userId
            , @Query(CouponRetrofitNetUrlConstants.apiParamCode) String code);


}
