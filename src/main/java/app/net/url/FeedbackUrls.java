/*
 * Builds feedback URLs under NetConfig.masterApiUrl; the policy variant takes the user id in its
 * path and the token as a query value.
 */
package app.net.url;

public class FeedbackUrls {
    public static String getFeedbackUrl(){
        return NetConfig.masterApiUrl+"/api/feedback";
    }

    public static String getFeedbackPolicyUrl(int userId,String token){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/feedback/policy?token="+token;
    }
}
