/*
 * Serves app credentials for third-party share and login platforms through static getters. Every
 * getter except the Google client id returns an empty string when DeviceState reports the alias
 * flag checked in each one. Callers then get empty values rather than the constants.
 */
package app.share;

import app.util.DeviceState;

/**
 * 分享登录各个第三方平台相关参数
 *
 */
public class ShareCredentials {
    /**
     * WEBO 开放平台
     */
    private static final String WEIBO_APP_KEY="YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_APP_REDIRECT_URL="https://www.vendor.example/viewer/public/api/callback/weibo";
    /**
     * Comma-separated list of permission names, returned as one string.
     */
    private static final String Weibo_APP_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    /**
     * 微信开放平台
     */
    private static final String Wechat_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * QQ开放平台
     */
    private static final String MasterCode_App_ID = "YOUR_QQ_APP_ID";
    /**
     * GoogleClientId
     */
    private static final String Google_Client_Id = "YOUR_GOOGLE_CLIENT_ID";

    public static String getWeiboAppKey(){
      if(DeviceState.getInstance().isMindMasterGAlias()){
        return "";
      }
      return WEIBO_APP_KEY;
    }

    public static String getWeiboRedirectUrl(){
      if(DeviceState.getInstance().isMindMasterGAlias()){
        return "";
      }
      return WEIBO_APP_REDIRECT_URL;
    }

    public static String getWeiboScope(){
        if(DeviceState.getInstance().isMindMasterGAlias()){
            return "";
        }
        return Weibo_APP_SCOPE;
    }
    public static String getWechatAppId(){
        if(DeviceState.getInstance().isMindMasterGAlias()){
            return "";
        }
        return Wechat_APP_ID;
    }

    public static String getQqAppId(){
        if(DeviceState.getInstance().isMindMasterGAlias()){
            return "";
        }
        return MasterCode_App_ID;
    }

    /**
     * Not gated on the alias flag, so this constant is returned in every case.
     */
    public static String getGoogleClientId(){
      return Google_Client_Id;
    }
}
