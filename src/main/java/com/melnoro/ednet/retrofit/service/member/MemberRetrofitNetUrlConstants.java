/*
 * Holds the relative paths and the query and path parameter names used by the member and pay
 * services' annotations. Interface fields are implicitly static final, so these literals are
 * compile-time constants, which annotation values must be.
 */
package com.melnoro.ednet.retrofit.service.member;

public interface MemberRetrofitNetUrlConstants {
    String apiParamCard = "card";
    String apiParamStylusLimit = "stylus_recog_limit";
    String apiParamSubscription = "subscription_limit";
    String apiParamUId = "user_id";
    String apiParamCode = "code";
    String apiPathParamLessonId = "lessonId";
    String getMemberList = "api/member/{userId}/android";
    String getCoupon = "api/user/{userId}/coupon";
    String useCoupon = "api/user/{userId}/prize/use";
    /**
     * Because this path starts with a slash, Retrofit resolves it from the host root instead of
     * appending it to any path in the base URL.
     */
    String postLessonPayInfo = "/api/user/{userId}/lesson/pay/{lessonId}";
    String getDiscount = "api/user/{userId}/promocode";
    String getAiRechargeConfig = "api/points/config";
    String getAiDot = "api/user/{userId}/points";
    String getMaxSendAi = "api/member/getMaxSendAI";
    String postAiRechargePayInfo = "api/user/{userId}/points/pay";
    String postGooglePurchase = "api/user/{userId}/points/ggpay";
    String getRecognizeLimit = "api/user/{userId}/android/info";
    String getSubscription = "api/user/{userId}/subscription/mindmaster";
    String getEduInfoStatus = "api/user/{userId}/education/info";

}
