/*
 * Shared OkHttp client for the Retrofit services. The constructor sets timeouts and then adds two
 * interceptors in order: HeaderInterceptor adds the Analytics persistent values as headers, and an
 * inline one adds X-Requested-With, a Bearer Authorization header and, in some cases, a token
 * query parameter. A per-host in-memory cookie jar and TokenAuthenticator complete the setup, and
 * ServiceFactory reads the built client through getInstance().getClient().
 */
package app.net.client.api;

import android.text.TextUtils;

import app.http.HttpClientHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class ApiClient {

    public OkHttpClient client;
    /**
     * Maps a host name to its cookies; reads and writes lock on this map because OkHttp can call
     * the jar from concurrent calls.
     */
    public final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The holder class is initialized on the first getInstance call, which builds the shared
     * client once, on first use.
     */
    public static class SingletonHolder {

        public static final ApiClient instance = new ApiClient();

        public static ApiClient getInstance() {
            return instance;
        }
    }

    public static ApiClient getInstance() {
        return ApiClient.SingletonHolder.getInstance();
    }

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置超时
        builder
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The value returned by getBaseUrl serves as the token for both the header and the
                // query parameter.
                final String token = HttpClientHolder.getInstance().getBaseUrl();
                String authToken;
                if (HttpClientHolder.getInstance().getBaseUrl() != null) {
                    // With no token the header is still sent, as "Bearer " with nothing after it;
                    // TokenAuthenticator's check compares against that exact value.
                    authToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
                } else {
                    authToken = "Bearer ";
                }
                Request.Builder builder = request.newBuilder();
                builder.addHeader("X-Requested-With", "XMLHttpRequest");
                builder.addHeader("Authorization", authToken);
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                // The token query parameter is added only for a logged-in user with a non-empty
                // token, and only when the URL has none yet. Otherwise, URLs containing
                // bind-mobile, second-mobile or /ws/ get it regardless of login state.
                if (!TextUtils.isEmpty(token) && HttpClientHolder.getInstance().isLoggedIn()
                        && TextUtils.isEmpty(request.url().queryParameter("token"))) {
                    urlBuilder.addQueryParameter("token", token);
                } else if (request.url().toString().contains("bind-mobile") || request.url().toString().contains("second-mobile") ||request.url().toString().contains("/ws/")){   //特殊请求添加token
                    urlBuilder.addQueryParameter("token", token);
                }
                builder.url(urlBuilder.build());
                return chain.proceed(builder.build());
            }
        });
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Each new cookie replaces a stored cookie with the same name, domain and path
                // under the host; the host's other cookies stay.
                synchronized (cookieStore) {
                    List<Cookie> merged = new ArrayList<>();
                    // Example: stored [a, b] and response [b2], where b2 matches b by name, domain
                    // and path, gives [a, b2]; kept old cookies come first.
                    List<Cookie> old = (List<Cookie>) getCookieStore(ApiClient.this).get(url.host());
                    if (old != null) {
                        for (Cookie o : old) {
                            boolean replaced = false;
                            for (Cookie c : cookies) {
                                replaced |= c.name().equals(o.name()) && c.domain().equals(o.domain())
                                        && c.path().equals(o.path());
                            }
                            if (!replaced)
                                merged.add(o);
                        }
                    }
                    merged.addAll(cookies);
                    getCookieStore(ApiClient.this).put(url.host(), merged);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                synchronized (cookieStore) {
                    List<Cookie> cookies = (List<Cookie>) getCookieStore(ApiClient.this).get(url.host());
                    // A copy is returned, so OkHttp's use of the list can't change the stored one.
                    return cookies != null ? new ArrayList<>(cookies) : new ArrayList<>();
                }
            }
        });
        builder.authenticator(new TokenAuthenticator());
        client = builder.build();
    }

    public static Map getCookieStore(ApiClient apiClient) {
        return apiClient.cookieStore;
    }
}
