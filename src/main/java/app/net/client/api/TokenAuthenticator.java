package app.net.client.api;

import app.http.HttpClientHolder;
import app.util.TokenUtils;

import q.c;
import q.e0;
import q.g0;
import q.i0;

public class TokenAuthenticator implements c {

    /**
     * A static flag shared by all requests. ResponseObserver reads it to label errors that are not
     * j_2.
     */
    public static boolean authEnabled = true;

    @Override
    public e0 authenticate(i0 route, g0 response) {
        String seg = "Bearer";
        String responseString = response.P() + " " + response.c0().j();
        e0.a_2 requestBuilder = response.c0().h();
        String token = null;
        token = HttpClientHolder.getInstance().getBaseUrl();
        // 401 only clears the flag, and the request is still rebuilt and returned.
        if (401 == response.o()) {
            // 401 时标记 token 无效
            authEnabled = false;
        } else if (407 == response.o()) {
            requestBuilder.h("Proxy-Authorization", seg + " " + token);
        } else {
            String name = response.c0().d("Authorization");
            // Otherwise the flag stays set only if isTokenExpiredAfterDays(token, 25) is false and
            // the request's Authorization is neither "Bearer" nor "Bearer ".
            authEnabled = !TokenUtils.isTokenExpiredAfterDays(token, 25) && !seg.equals(name) && !(seg + " ").equals(name);
        }
        return requestBuilder.b();
    }

    public static boolean isAuthEnabled() {
        return authEnabled;
    }
}
