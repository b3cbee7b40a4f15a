package app.cloud.dropbox.home;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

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
            requestConfigBuilder.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
            final DbxRequestConfig requestConfig = requestConfigBuilder.build();
            appId = accountId;
            client = new DbxClientV2(requestConfig, accountId);
        }
    }
}
