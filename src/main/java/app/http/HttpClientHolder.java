/*
 * Keeps one shared OkHttpClient plus the app's version code, base URL and a login flag. The
 * constructor runs initClient, which sets timeouts, an in-memory cookie jar keyed by host and a
 * socket factory that limits TLS versions, then builds the client. configure creates the instance
 * if needed and passes its values to updateConfig, which turns on the token authenticator and
 * rebuilds the client whenever the base URL changes. Until configure runs, getBaseUrl returns null
 * and the client has no authenticator.
 */
package app.http;

import android.os.Build;
import android.text.TextUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.net.client.api.TokenAuthenticator;
import okhttp3.OkHttpClient;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Global unique http client
 */
public class HttpClientHolder {

    public int versionCode;
    public String baseUrl;

    public boolean loggedIn;

    // client
    public OkHttpClient client;

    // cookie storage
    public final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    // builder
    public OkHttpClient.Builder builder;

    // instance
    public static volatile HttpClientHolder instance;

    // return instance, create one if empty
    public static HttpClientHolder getInstanceOrCreate() {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both saw null from each creating an instance, and volatile publishes the finished
        // object.
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    public static HttpClientHolder getInstance() {
        return getInstanceOrCreate();
    }

    // Initialize the http client.
    public HttpClientHolder() {
        initClient();
    }

    public static HttpClientHolder configure(int versionCode, String baseUrl) {
        // create instance if necessary
        getInstanceOrCreate();
        // set configuration
        instance.updateConfig(versionCode, baseUrl);
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public final void initClient() {
        // Builder and cookie jar are created only once; calling initClient again keeps stored
        // cookies and any authenticator, and just reinstalls the socket factory and rebuilds.
        if (builder == null) {
            builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            CookieJar cookieJar = new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Cookies are keyed by url.host(), and each new cookie replaces a stored
                    // cookie with the same name, domain and path under that key.
                    synchronized (cookieStore) {
                        // Example: the host holds a=1 and b=2, and a response sets a=3 with the
                        // same domain and path; the stored list becomes b=2 then a=3.
                        List<Cookie> merged = new ArrayList<>();
                        List<Cookie> old = cookieStore.get(url.host());
                        if (old != null) {
                            for (Cookie o : old) {
                                boolean replaced = false;
                                for (Cookie c : cookies) {
                                    if (c.name().equals(o.name()) && c.domain().equals(o.domain())
                                            && c.path().equals(o.path())) {
                                        replaced = true;
                                        break;
                                    }
                                }
                                if (!replaced) {
                                    merged.add(o);
                                }
                            }
                        }
                        merged.addAll(cookies);
                        cookieStore.put(url.host(), merged);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // Returns a copy under the same lock, so a later save can't change a list
                    // already handed out; an unknown host gets an empty list.
                    synchronized (cookieStore) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? new ArrayList<>(cookies) : new ArrayList<>();
                    }
                }
            };
            builder.cookieJar(cookieJar);
        }

        // create an ssl socket factory backed by the platform's default trust manager
        try{
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(sslSocketFactory);
            builder.sslSocketFactory(tlsSocketFactory, (X509TrustManager) trustManagers[0]);
        }catch(Exception e){
            // A failure here only prints the trace; the client is still built below with the
            // builder's earlier socket factory.
            e.printStackTrace();
        }
        client = builder.build();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void updateConfig(int versionCode, String baseUrl) {
        this.versionCode = versionCode;
        // Rebuilds only when no base URL is stored yet or the new one differs. Example:
        // configure(5, u) then configure(6, u) just sets versionCode to 6 and keeps the same
        // client.
        if (TextUtils.isEmpty(this.baseUrl) || !this.baseUrl.equals(baseUrl)) {
            this.baseUrl = baseUrl;
            // Static flag shared with FailureCallback, which stops calling handleError once this
            // is true.
            TokenAuthenticator.authEnabled = true;
            builder.authenticator(new TokenAuthenticator());
            // This is a new client object; references taken earlier from getClient still point at
            // the old one without the authenticator.
            client = builder.build();
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

}
