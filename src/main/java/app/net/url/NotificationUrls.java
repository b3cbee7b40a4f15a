/*
 * Builds notification URLs under NetConfig.userApiUrl, as a plain path or as a paged query.
 */
package app.net.url;

public class NotificationUrls {
    public static String getNotificationUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/notification";
    }

    public static String getNotificationPageUrl(int userId,String token,int offset,int count){
        // The platform query value is fixed to android, and the token is appended as given.
        return NetConfig.userApiUrl+"/api/user/"+userId+"/notification?offset="+offset+"&count="+count+"&token="+token+"&platform="+"android";
    }

}
