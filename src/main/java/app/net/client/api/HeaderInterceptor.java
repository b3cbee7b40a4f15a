/*
 * Copies every Analytics persistent entry into each request as an HTTP header named by its key,
 * then passes the request on down the chain.
 */
package app.net.client.api;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import app.net.client.Analytics;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        Map<String, String> persistentCookies = Analytics.getPersistentCookies();
        if (persistentCookies != null && persistentCookies.size() > 0) {
            for (Map.Entry<String, String> en : persistentCookies.entrySet()) {
                try {
                    // OkHttp rejects null or disallowed characters in header names and values; the
                    // catch skips such an entry and keeps adding the rest.
                    builder.addHeader(en.getKey(), en.getValue());
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }

        HttpUrl.Builder urlBuilder = request.url().newBuilder();

        builder.url(urlBuilder.build());
        return chain.proceed(builder.build());
    }
}
