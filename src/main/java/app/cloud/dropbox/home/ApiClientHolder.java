package app.cloud.dropbox.home;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ApiClientHolder {
    public static DbxClientV2 client;

    public static boolean initialized;
    public static String appId;

    /**
     * After reset, the next init builds a new client.
     */
    public static void reset() {
        client = null;
    }

    public static DbxClientV2 getClient() {
        return client;
    }

    public static void init(final String accountId) {
        // Only the first init after a reset builds a client and records appId. Later calls keep
        // the existing client, even with a different accountId.
        if (client == null) {
            DbxRequestConfig.Builder requestConfigBuilder = DbxRequestConfig.newBuilder("MindMaster");
            requestConfigBuilder.withHttpRequestor(new OkHttp3Requestor(dropboxHttpClient()));
            final DbxRequestConfig requestConfig = requestConfigBuilder.build();
            appId = accountId;
            client = new DbxClientV2(requestConfig, accountId);
        }
    }

    /**
     * The SDK's client, which sends every request to Dropbox's https hosts. A run or test points
     * those hosts at one server on this machine with -Dapi.host=http://host:port, as NetConfig does
     * the app's own hosts; the request path (/2/users/get_current_account, /2/files/upload ...)
     * stays as the SDK builds it.
     */
    static OkHttpClient dropboxHttpClient() {
        OkHttpClient client = OkHttp3Requestor.defaultOkHttpClient();
        String apiHost = System.getProperty("api.host");
        if (apiHost == null) {
            return client;
        }
        HttpUrl host = HttpUrl.get(apiHost);
        return client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build())
                .build())).build();
    }
}
