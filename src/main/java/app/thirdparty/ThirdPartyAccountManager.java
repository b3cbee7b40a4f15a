package app.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The accounts of the third-party sign-in and push services for this user. The ids the sign-ins
 * return are kept in preferences; binding the account to the push service needs the push SDK,
 * which this build does not have, so those calls only log and the push token is empty.
 */
public class ThirdPartyAccountManager {

    private static final String TAG = "ThirdPartyAccount";
    private static final String PREFS = "third_party_account";
    private static final ThirdPartyAccountManager INSTANCE = new ThirdPartyAccountManager();

    public static ThirdPartyAccountManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void init(Context context) {
        Log.i(TAG, "push service not available");
    }

    /** The push token; empty, as no push service is available */
    public String getPushToken(Context context) {
        return "";
    }

    public void bindAccount(Context context, String account) {
        Log.i(TAG, "push service not available, account not bound");
    }

    public void bindOtherAccount(Context context, String account) {
        Log.i(TAG, "push service not available, account not bound");
    }

    public void bindOpenId(Context context, String openId) {
        Log.i(TAG, "push service not available, open id not bound");
    }

    public void bindToken(Context context, String token) {
        Log.i(TAG, "push service not available, token not bound");
    }

    public void bindAuthCode(Context context, String code) {
        Log.i(TAG, "push service not available, auth code not bound");
    }

    /** Keeps the open id of the last WeChat or Weibo sign-in */
    public void saveLogin(Context context, String openId) {
        prefs(context).edit().putString("login_open_id", openId).apply();
    }

    public void saveQqLogin(Context context, String accessToken) {
        prefs(context).edit().putString("qq_access_token", accessToken).apply();
    }

    public void saveQqNickName(Context context, String nickName) {
        prefs(context).edit().putString("qq_nick_name", nickName).apply();
    }

    public void setWechatOpenId(Context context, String openId) {
        prefs(context).edit().putString("wechat_open_id", openId).apply();
    }

    public void setWeiboOpenId(Context context, String openId) {
        prefs(context).edit().putString("weibo_open_id", openId).apply();
    }
}
