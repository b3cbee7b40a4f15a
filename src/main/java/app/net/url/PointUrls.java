/*
 * Returns the user's point path under NetConfig.userApiUrl, without a token.
 */
package app.net.url;

public class PointUrls {
    public static String getPointBalanceUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/point";
    }
}
