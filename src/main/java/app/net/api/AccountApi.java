/*
 * Account endpoints built on HttpRequester. Each method builds a URL from AccountUrls or UserUrls
 * and may serialize a small map to JSON with fastjson. It then hands the request and the caller's
 * okhttp Callback to an inherited send method, and results reach the caller only through that
 * Callback.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import app.http.HttpRequester;
import app.net.url.AccountUrls;
import app.net.url.UserUrls;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

public class AccountApi extends HttpRequester {

    //验证码
    public void sendVerifyCode(int type, String code, int signup, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // signup picks the endpoint: 1 uses getEcloseUrl, 2 uses getMcloseUrl, and any other value
        // sends nothing, so the callback is never called.
        if (signup == 1) {
            postJson(AccountUrls.getEcloseUrl(type), JSON.toJSONString(params), callback);
        } else if (signup == 2) {
            postJson(AccountUrls.getMcloseUrl(type), JSON.toJSONString(params), callback);
        }
    }

    public void bindAuthorization(int userId, String token, Callback callback) {
        Map<String, String> params = new HashMap<>();
        // The token goes in the JSON body under the key "Authorization", not as a request header.
        params.put("Authorization", token);
        postJson(AccountUrls.getRefreshUrl(userId), JSON.toJSONString(params), callback);
    }

    public void getByPath(int userId, String token, Callback callback) {
        getNoCache(AccountUrls.getUserTokenUrl(userId, token), callback);
    }

    // 获取用户信息
    public void getProfile(int userId, Callback callback) {
        getNoCache(UserUrls.getUserBasicUrl(userId), callback);
    }

    // 修改用户名和头像
    public void updateProfile(int userId, String name, String profile, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("profile", profile);
        putJsonClose(AccountUrls.getUserUrl(userId), JSON.toJSONString(params), callback);
    }

    // 上传
    public void uploadImage(String path, int width, int height, int x, int y, int userId, Callback callback) {
        File file = new File(path);
        // A missing file returns before any request is made, so the callback is never invoked.
        if (!file.exists()) {
            return;
        }
        // width, height, x and y travel as multipart fields next to the file, together with the
        // user id.
        Map<String, Object> params = new HashMap<>();
        params.put("width", width);
        params.put("height", height);
        params.put("x", x);
        params.put("y", y);
        params.put("id", userId);
        postMultipart(file, AccountUrls.getAvatarUrl(userId), params, callback);
    }
}
