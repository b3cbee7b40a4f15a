/*
 * Builds points, clock-in and job-center URLs under NetConfig.userApiUrl, read on each call. Most
 * take the user id in the path and the token as an unencoded query value. getPointUrl yields the
 * same path as PointUrls.getPointBalanceUrl with a token added.
 */
package app.net.url;

import app.device.DeviceInfo;

public class PointCenterUrls {

    public static String getPointUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/point?token="+token;
    }

    public static String getClockinUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/clockin";
    }

    public static String getClockinListUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/clockin/list?token="+token;
    }

    public static String getPointCenterUrl(int userId,String token){
        // The platform value comes from DeviceInfo.getPlatform and is placed before the token.
        return NetConfig.userApiUrl+"/api/user/"+userId+"/pointcenter?platform="+DeviceInfo.getPlatform()+"&token="+token;
    }

    public static String getPointExchangeUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/pointcenter/exchange";
    }

    public static String getJobFinishUrl(int userId){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/jobcenter/finish";
    }

    public static String getJobListUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/jobcenter/list?token="+token;
    }

    public static String getJobPointUrl(int userId,String token,int taskType){
        // taskType is appended as an integer after the token.
        return NetConfig.userApiUrl+"/api/user/"+userId+"/jobcenter/point?token="+token+"&task_type="+taskType;
    }

    public static String getJobPointTakenUrl(int userId,String token){
        return NetConfig.userApiUrl+"/api/user/"+userId+"/jobcenter/point/hastaken?token="+token;
    }

}
