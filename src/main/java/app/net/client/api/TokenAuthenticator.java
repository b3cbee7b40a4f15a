/*
 * OkHttp authenticator that tracks in the static authEnabled flag whether the token is still
 * usable, and ResponseObserver reads that flag to label failures. The value from getBaseUrl is
 * used as the token.
 */
package app.net.client.api;

import app.http.HttpClientHolder;
import app.util.TokenUtils;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {

    public static boolean authEnabled = true;

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String seg = "Bearer";
        String responseString = response.message() + " " + response.request().url();
        Request.Builder requestBuilder = response.request().newBuilder();
        String token = null;
        token = HttpClientHolder.getInstance().getBaseUrl();
        // 401 clears the flag and fails the call at once, without retrying it.
        if (401 == response.code()) {
            // 401 时标记 token 无效
            authEnabled = false;
            throw new IOException("HTTP 401 " + response.message());
        } else if (407 == response.code()) {
            // For a 407 the request is retried with Proxy-Authorization set to "Bearer " plus the
            // token.
            requestBuilder.header("Proxy-Authorization", seg + " " + token);
        } else {
            String name = response.request().header("Authorization");
            // For other codes the flag stays true only if TokenUtils does not report the token
            // expired within 25 days and the sent Authorization header is not a bare "Bearer" or
            // "Bearer ".
            authEnabled = !TokenUtils.isTokenExpiredAfterDays(token, 25) && !seg.equals(name) && !(seg + " ").equals(name);
        }
        return requestBuilder.build();
    }

    public static boolean isAuthEnabled() {
        return authEnabled;
    }
}
