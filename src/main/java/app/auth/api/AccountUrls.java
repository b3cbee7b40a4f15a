/*
 * Builds account endpoint URLs by appending the user id and an action segment to the shared user
 * API base in NetConfig; AuthClient posts to these paths.
 */
package app.auth.api;

import app.net.url.NetConfig;

public class AccountUrls {

    public static String getCloseUrl(int userId) {
        return NetConfig.userApiUrl + "/api/user/" + userId + "/eclose";
    }

    public static String getWsCloseUrl(int userId) {
        return NetConfig.userApiUrl + "/api/user/" + userId + "/wsEclose";
    }

    public static String getRefreshUrl(int userId) {
        return NetConfig.userApiUrl + "/api/user/" + userId + "/reToken";
    }
}
