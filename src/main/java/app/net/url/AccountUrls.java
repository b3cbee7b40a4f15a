/*
 * Builds user-account endpoint URLs by appending the user id and an action segment to
 * NetConfig.userApiUrl. The field is read on each call, so results follow whichever hosts
 * NetConfig.initNetwork last selected. getUserTokenUrl adds the token as a query value exactly as
 * given, without encoding.
 */
package app.net.url;

public class AccountUrls {
    public static String getEcloseUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/eclose";
    }

    public static String getMcloseUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/mclose";
    }

    public static String getRefreshUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/refresh";
    }

    public static String getUserUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId;
    }

    public static String getUserTokenUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"?token="+token;
    }

    public static String getAvatarUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/avatar/"+userId;
    }
}
