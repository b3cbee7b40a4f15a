/*
 * Reads ranking pages with getNoCache and sends a batch of ids by putJsonClose, both on
 * NotificationUrls.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.NotificationUrls;
import okhttp3.Callback;

public class RankApi extends HttpRequester {

    public void getRankList(int rankId, String orderBy, int page, int size, Callback callback) {
        getNoCache(NotificationUrls.getNotificationPageUrl(rankId, orderBy, page, size), callback);
    }

    public void getRankByIds(int page, List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);

        // The body is {"ids":[...]} built from the list as given; page only affects the URL.
        putJsonClose(NotificationUrls.getNotificationUrl(page), JSON.toJSONString(params),
                callback);
    }
}
