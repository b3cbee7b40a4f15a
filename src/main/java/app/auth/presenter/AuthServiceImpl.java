/*
 * Runs each account request through AuthClient and converts the OkHttp response into a result
 * object for the AuthCallback. All three handlers share one shape: the body is read as a string,
 * the status must be HTTP 200, the text must parse to a JSON object whose status field equals
 * "success", and only then is data read. Any path that fails those checks ends at a single
 * fallback callback, so each read response reports once. Transport failures set the flagged bit
 * instead, letting callers tell network errors from server refusals. A successful refresh also
 * stores the rotated refresh token in preferences.
 */
package app.auth.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.analytics3.AppController;
import app.auth.api.AuthClient;
import app.auth.model.AuthResult;
import app.auth.model.SimpleAuthResult;
import app.auth.model.TokenResult;
import app.util.PrefsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthServiceImpl implements AuthService {

    public AuthClient client;
    public AuthCallback callback;

    public AuthServiceImpl(AuthCallback callback) {
        client = new AuthClient();
        this.callback = callback;
    }


    @Override
    public void loginWithToken(int userId, String token, String device, String resolution) {
        // The anonymous Callback reads the outer callback field when the reply arrives, so
        // replacing that field redirects pending replies.
        client.loginWithToken(userId, token, device, resolution, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network or I/O failure: enabled false, flagged true, empty URL.
                callback.onAuthResult(new AuthResult(false, true, ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String content = body.string();
                    int code = response.code();
                    if (HttpURLConnection.HTTP_OK == code) {
                        body.close();
                        if (!TextUtils.isEmpty(content)) {
                            Object parse = null;
                            try {
                                // A parse exception is logged and leaves parse null, so malformed
                                // text falls through to the failure result.
                                parse = JSON.parse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (parse instanceof JSONObject) {
                                JSONObject parse2 = (JSONObject) parse;
                                // String.valueOf turns a missing status into "null", which never
                                // equals "success".
                                String status = String.valueOf(parse2.get("status"));
                                if ("success".equals(status)) {
                                    JSONObject dataJson = parse2.getJSONObject("data");
                                    if (dataJson != null) {

                                        // Example: {"status":"success","data":{"url":"u"}} yields
                                        // AuthResult(true, false, "u"); a success reply without
                                        // data falls through to the false, false result.
                                        String url = dataJson.getString("url");
                                        callback.onAuthResult(new AuthResult(true, false, url));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached for a null body, a non-200 code, empty or non-object JSON, a non-success
                // status or missing data; flagged stays false because the server did answer.
                callback.onAuthResult(new AuthResult(false, false, ""));
            }
        });
    }

    @Override
    public void closeAccount(int userId) {
        client.requestClose(userId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure reports flagged true, which AccountViewModel posts to
                // loginState as false.
                callback.onSimpleResult(new SimpleAuthResult(false, true));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String content = body.string();
                    int code = response.code();
                    if (HttpURLConnection.HTTP_OK == code) {
                        body.close();
                        if (!TextUtils.isEmpty(content)) {
                            Object parse = null;
                            try {
                                parse = JSON.parse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (parse instanceof JSONObject) {
                                JSONObject parse2 = (JSONObject) parse;
                                String status = String.valueOf(parse2.get("status"));
                                // Closing needs only a success status; no data object is read.
                                if ("success".equals(status)) {
                                    callback.onSimpleResult(new SimpleAuthResult(true, false));
                                    return;
                                }
                            }
                        }
                    }

                }
                // Same fallback as login: the server answered, but not with a success status.
                callback.onSimpleResult(new SimpleAuthResult(false, false));
            }
        });
    }

    @Override
    public void refreshToken(int userId, String refreshToken, String device, String resolution) {
        client.refreshToken(userId, refreshToken, device, resolution, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Flagged true here makes AccountViewModel post false to loginState.
                callback.onTokenResult(new TokenResult(false, true, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String content = body.string();
                    int code = response.code();
                    if (HttpURLConnection.HTTP_OK == code) {
                        body.close();
                        if (!TextUtils.isEmpty(content)) {
                            Object parse = null;
                            try {
                                parse = JSON.parse(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (parse instanceof JSONObject) {
                                JSONObject parse2 = (JSONObject) parse;
                                String status = String.valueOf(parse2.get("status"));
                                if ("success".equals(status)) {
                                    JSONObject dataJson = parse2.getJSONObject("data");
                                    if (dataJson != null) {
                                        String token = dataJson.getString("access_token");
                                        String refreshToken = dataJson.getString("refresh_token");
                                        // The new refresh token is saved before the callback, so
                                        // any later refreshToken call reads the rotated value.
                                        PrefsUtils.putDefaultValue(AppController
                                                .getApplication(),"refresh_token", refreshToken);
                                        // Example: data {"access_token":"a","refresh_token":"r"}
                                        // stores "r" and reports token "a", which AccountViewModel
                                        // then uses to log in.
                                        callback.onTokenResult(new TokenResult(true, false, token));
                                        return;
                                    }
                                }else{
                                    // A non-success status reports the same false, false result as
                                    // the fallback below, but returns at once.
                                    callback.onTokenResult(new TokenResult(false, false, null));
                                    return;
                                }

                            }
                        }
                    }
                }
                callback.onTokenResult(new TokenResult(false, false, null));
            }
        });
    }
}
