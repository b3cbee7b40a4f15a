/*
 * Builds share URLs under NetConfig.masterApiUrl, either for one share id or as a
 * token-authenticated list.
 */
package app.net.url;

public class ShareUrls {

    public static String getShareItemUrl(int userId,int shareId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/share/"+shareId;
    }

    public static String getShareUrl(int userId,String token){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/share?token="+token;
    }
}
