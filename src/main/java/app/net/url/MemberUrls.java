/*
 * Builds membership, coupon, subscription and redeem-code URLs under NetConfig.userApiUrl, read on
 * each call so they follow the host chosen by NetConfig.initNetwork. Several endpoints come in a
 * plain form and a "?token=" form. For example, getAndroidInfoUrl and getAndroidInfoTokenUrl share
 * one path, and getSubscriptionUrl with "mindmaster" matches getMindMasterSubscriptionUrl without
 * its token.
 */
package app.net.url;

public class MemberUrls {

    public static String getMemberActivityUrl(){
        // The platform type is fixed to android and not taken from a parameter.
        return NetConfig.userApiUrl+"/api/member/activity?type=android";
    }

    public static String getMemberMobileUrl(int memberId){
        // The member id goes into the "id" query value rather than into the path.
        return NetConfig.userApiUrl+"/api/member/mobile?id="+memberId;
    }

    public static String getCouponUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/coupon?token="+token;
    }

    public static String getLatestMemberUrl(int userId,String token){
        // The path segment is sent exactly as written here, so the server route must match this
        // spelling.
        return NetConfig.userApiUrl+"/api/user/"+userId+"/member/lastest?token="+token;
    }

    public static String getMemberUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/member";
    }

    public static String getRealPriceUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/realprice";
    }
    public static String getAndroidInfoTokenUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/android/info?token="+token;
    }

    public static String getRedeemSearchUrl(){
        return NetConfig.userApiUrl+"/api/redeemcode/search";
    }

    public static String getMindMasterSubscriptionUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/subscription/mindmaster"+"?token="+token;
    }

    /**
     * The subscription subId (e.g. "mindmaster") of userId, the path of getMindMasterSubscriptionUrl
     * without its token.
     */
    public static String getSubscriptionUrl(int userId,String subId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/subscription/"+subId;
    }

    public static String getAndroidInfoUrl(int uerId){
        return NetConfig.userApiUrl+"/api/user/"+uerId+"/android/info";
    }
}
