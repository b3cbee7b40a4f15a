/*
 * Process-wide cookie and query-parameter registry held in static maps. initDefaults fills it with
 * version, user-agent and platform values. HeaderInterceptor turns the persistent map into request
 * headers for okhttp calls, and syncCookies copies the full cookie map into the WebView
 * CookieManager for a URL. Persistent entries are mirrored into the plain cookie map, so both
 * paths see them.
 */
package app.net.client;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.analytics3.AppController;
import app.util.ScreenUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * addPersistentCookie writes each entry here and into cookies; HeaderInterceptor sends each
     * one as a header.
     */
    public static final Map<String, String> persistentCookies = new HashMap<>();
    public static final Map<String, String> cookies = new HashMap<>();
    public static final Map<String, String> queryParams = new HashMap<>();

    /**
     * A null name is ignored; a null value is stored.
     */
    public static void addCookie(String name, String value) {
        if (name != null) {
            cookies.put(name, value);
        }
    }

    public static void addPersistentCookie(String name, String value) {
        if (name != null) {
            persistentCookies.put(name, value);
            cookies.put(name, value);
        }
    }

    public static void addQueryParam(String name, String value) {
        if (name != null) {
            queryParams.put(name, value);
        }
    }

    public static Map<String, String> getCookies() {
        return cookies;
    }

    public static Map<String, String> getPersistentCookies() {
        return persistentCookies;
    }

    public static Map<String, String> getQueryParams() {
        return queryParams;
    }

    public static void initDefaults() {
        // Appending "" turns the version code and name into strings before they are stored.
        addPersistentCookie("app-version-code", ScreenUtils.getVersionCode(AppController.getAppContext()) + "");
        addPersistentCookie("app-version", ScreenUtils.getVersionName(AppController.getAppContext()) + "");
        addPersistentCookie("ua", "MindMaster-Android-" +  ScreenUtils.getVersionName(AppController.getAppContext()));
        addPersistentCookie("os", "Android");
        addPersistentCookie("product", "mind");
        addPersistentCookie("platform", "android");
        addQueryParam("product", "mind");
        addQueryParam("platform", "mobile");
    }

    public static void syncCookies(String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Map.Entry<String, String> en : cookies.entrySet()) {
                // Values are URL-encoded as UTF-8, so characters such as ';' or '=' can't split
                // the cookie; a null value throws here, and the catch below ends the sync early.
                String cookie = en.getKey() + "=" + URLEncoder.encode(en.getValue(), "UTF-8");
                cookieManager.setCookie(url, cookie);
            }
            // On Lollipop and later CookieManager.flush persists the cookies; older versions go
            // through CookieSyncManager instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception ignored) {
            // ignore
        }
    }
}
