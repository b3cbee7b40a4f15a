/*
 * Builds object-version URLs under NetConfig.masterApiUrl. getObjverUrl and getObjverListUrl
 * return identical strings. The versioned variant sends publishId as version_id, with obj and
 * token passed through unencoded.
 */
package app.net.url;

public class ObjVersionUrls {

    public static String getObjverUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/objver";
    }

    public static String getObjverListUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/objver";
    }

    public static String getObjverVersionUrl(int userId,int publishId,String token,String obj){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/objver?obj="+obj+"&version_id="+publishId+"&token="+token;
    }

    public static String getObjverObjUrl(int userId,String token,String obj){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/objver?obj="+obj+"&token="+token;
    }
}
