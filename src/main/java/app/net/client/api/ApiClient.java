package app.net.client.api;

import android.text.TextUtils;

import app.http.HttpClientHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import q.c0;
import q.e0;
import q.g0;
import q.n_2;
import q.p_2;
import q.y;
import q.z;

/**
 * Holds the one shared HTTP client that ServiceFactory hands to every service. It is built once,
 * in the constructor.
 */
public class ApiClient {

    public c0 client;
    public final Map<String, List<n_2>> cookieStore = new HashMap<>();

    public c0 getClient() {
        return client;
    }

    /**
     * The nested holder class creates the instance on first access, once, through class
     * initialization.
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
        c0.a_2 builder = new c0.a_2();
        // 设置超时
        builder
                .g(15, TimeUnit.SECONDS)
                .Q(30, TimeUnit.SECONDS)
                .S(15, TimeUnit.SECONDS);
        // HeaderInterceptor is added before the auth interceptor below.
        builder.a(new HeaderInterceptor());
        builder.a(new z() {
            @Override
            public g0 intercept(a_2 chain) throws IOException {
                e0 request = chain.H();
                // The value from getBaseUrl() serves as the credential. When it is null, the
                // header is just "Bearer ".
                final String token = HttpClientHolder.getInstance().getBaseUrl();
                String authToken;
                if (HttpClientHolder.getInstance().getBaseUrl() != null) {
                    authToken = "Bearer " + HttpClientHolder.getInstance().getBaseUrl();
                } else {
                    authToken = "Bearer ";
                }
                e0.a_2 builder = request.h();
                builder.a("X-Requested-With", "XMLHttpRequest");
                builder.a("Authorization", authToken);
                y.a_2 urlBuilder = request.j().k();
                // The token query parameter is added only when logged in and the URL has none yet.
                // bind-mobile, second-mobile and /ws/ URLs get it regardless of both conditions.
                if (!TextUtils.isEmpty(token) && HttpClientHolder.getInstance().isLoggedIn()
                        && TextUtils.isEmpty(request.j().q("token"))) {
                    urlBuilder.b("token", token);
                } else if (request.j().toString().contains("bind-mobile") || request.j().toString().contains("second-mobile") ||request.j().toString().contains("/ws/")){   //特殊请求添加token
                    urlBuilder.b("token", token);
                }
                builder.p(urlBuilder.c());
                return chain.a(builder.b());
            }
        });
        builder.i(new p_2() {
            @Override
            public void a(y url, List<n_2> cookies) {
                getCookieStore(ApiClient.this).put(url.i(), cookies);
            }

            @Override
            public List<n_2> b(y url) {
                // An unknown key yields a new empty list, never null.
                List<n_2> cookies = (List<n_2>) getCookieStore(ApiClient.this).get(url.i());
                if (cookies == null)
                    cookies = new ArrayList<>();
                return cookies;
            }
        });
        builder.c(new TokenAuthenticator());
        client = builder.d();
    }

    public static Map getCookieStore(ApiClient apiClient) {
        return apiClient.cookieStore;
    }
}
