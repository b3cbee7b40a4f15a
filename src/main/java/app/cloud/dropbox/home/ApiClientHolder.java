package app.cloud.dropbox.home;

import j.g.a.e0.a_2;
import j.g.a.l_2;
import j.g.a.z.b;

public class ApiClientHolder {
    public static a_2 client;

    public static boolean initialized;
    public static String appId;

    /**
     * After reset, the next init builds a new client.
     */
    public static void reset() {
        client = null;
    }

    public static a_2 getClient() {
        return client;
    }

    public static void init(final String accountId) {
        // Only the first init after a reset builds a client and records appId. Later calls keep
        // the existing client, even with a different accountId.
        if (client == null) {
            l_2.b requestConfigBuilder = l_2.e("MindMaster");
            requestConfigBuilder.b(new b(b.f()));
            final l_2 requestConfig = requestConfigBuilder.a();
            appId = accountId;
            client = new a_2(requestConfig, accountId);
        }
    }
}
