/*
 * Paths and the query key for CouponApiService; each {userId} is filled by a @Path argument.
 */
package com.melnoro.ednet.retrofit.service.coupon;

public interface CouponRetrofitNetUrlConstants {
    // 获取优惠券URL
    String getCouponInfo = "api/user/{userId}/getTriggerCouponInfo/grab";

    // 绑定优惠券接口
    String bindCouponCode = "api/user/{userId}/promo/bind";
    // 传递参数
    String apiParamCode = "code";

}
