package com.melnoro.ednet.retrofit.service.coupon;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.coupon.CouponData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Both calls fill the {userId} segment from the int argument. bindCouponCode sends the code as a
 * query parameter on a POST, not in a body.
 */
@BaseUrl(value = UserApiBaseUrlProvider.class)
public interface CouponApiService {

    /**
     * 获取优惠券接口
     * */
    @GET(CouponRetrofitNetUrlConstants.getCouponInfo)
    h_2<BaseResponse<CouponData>> getCoupon(@Path("userId") int userId);

    /**
     * 绑定优惠券接口
     * */
    @POST(CouponRetrofitNetUrlConstants.bindCouponCode)
    h_2<BaseResponse> bindCouponCode(@Path("userId") int userId
            , @Query(CouponRetrofitNetUrlConstants.apiParamCode) String code);


}
