package app.net.client.api;

import java.io.IOException;
import java.util.Map;

import q.e0;
import q.g0;
import q.y;
import q.z;

import app.net.client.Analytics;

public class HeaderInterceptor implements z {

    @Override
    public g0 intercept(a_2 chain) throws IOException {
        e0 request = chain.H();
        e0.a_2 builder = request.h();

        // Each persistent cookie is sent as a request header named by its key. A header that fails
        // to add is skipped without stopping the rest.
        Map<String, String> persistentCookies = Analytics.getPersistentCookies();
        if (persistentCookies != null && persistentCookies.size() > 0) {
            for (Map.Entry<String, String> en : persistentCookies.entrySet()) {
                try {
                    builder.a(en.getKey(), en.getValue());
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }

        // The URL is rebuilt without changes.
        y.a_2 urlBuilder = request.j().k();

        builder.p(urlBuilder.c());
        return chain.a(builder.b());
    }
}
