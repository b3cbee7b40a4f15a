/*
 * Builds work and publish URLs under NetConfig.masterApiUrl. When DeviceState's global flag is
 * set, the token-carrying publish builders switch to an /aws/publish path. getWorkItemUrl and
 * getWorkEntryUrl return identical strings.
 */
package app.net.url;

import app.util.DeviceState;

public class WorkUrls {
    public static String getWorkItemUrl(int userId,int workId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/work/"+workId;
    }

    public static String getPublishUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/publish";
    }

    public static String getAwsPublishUrl(int userId,String token){
        // The flag is read on each call; for example, userId 3 with the flag set gives
        // .../api/user/3/aws/publish?token=..., and without it .../api/user/3/publish?token=....
        return DeviceState.getInstance().isMindMasterGFlag()?(NetConfig.masterApiUrl+"/api/user/"+userId+"/aws/publish?token="+token):(NetConfig.masterApiUrl+"/api/user/"+userId+"/publish?token="+token);
    }

    public static String getPublishItemUrl(int userId,int publishId,String token){
        return DeviceState.getInstance().isMindMasterGFlag()?(NetConfig.masterApiUrl+"/api/user/"+userId+"/aws/publish/"+publishId+"?token="+token):(NetConfig.masterApiUrl+"/api/user/"+userId+"/publish/"+publishId+"?token="+token);
    }

    public static String getWorkEntryUrl(int userId,int workId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/work/"+workId;
    }

}
