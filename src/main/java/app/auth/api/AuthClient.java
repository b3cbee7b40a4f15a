/*
 * Sends account requests through the inherited HttpRequester helpers and passes each OkHttp
 * Callback straight through, so callers receive the raw responses. Token login and refresh both
 * post a JSON object serialized from a string map. The close request goes through putJsonClose
 * with an empty body.
 */
package app.auth.api;

import com.alibaba.fastjson.JSON;

import app.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

public class AuthClient extends HttpRequester {


    public void loginWithToken(int userId ,String token, String device, String resolution, Callback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("access_token",token);
        params.put("device",device);
        params.put("product_version",resolution);
        // Client type and product are fixed values; the caller's resolution argument is sent under
        // product_version.
        params.put("client_type","ANDROID");
        params.put("product","mindmaster");
        postJson(AccountUrls.getCloseUrl(userId),JSON
                .toJSONString(params),callback);
    }
    public void refreshToken(int userId ,String refreshToken, String device, String resolution, Callback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("refresh_token",refreshToken);
        params.put("device",device);
        params.put("product_version",resolution);
        params.put("client_type","ANDROID");
        params.put("product","mindmaster");
        postJson(AccountUrls.getRefreshUrl(userId),JSON
                .toJSONString(params),callback);
    }

    public void requestClose(int userId, Callback callback) {
        putJsonClose(AccountUrls.getWsCloseUrl(userId), "", callback);
    }
}
