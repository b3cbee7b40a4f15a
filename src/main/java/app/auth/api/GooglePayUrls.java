/*
 * Builds the user-scoped purchase endpoint; verify and query return the same string and differ
 * only in how GooglePayClient calls it.
 */
package app.auth.api;

import app.net.url.NetConfig;

public class GooglePayUrls {

    public static String getVerifyUrl(int userId) {
        return NetConfig.userApiUrl + "/api/user/" + userId + "/member/ggpay ";
    }

    public static String getQueryUrl(int userId) {
        return NetConfig.userApiUrl + "/api/user/" + userId + "/member/ggpay ";
    }
}
