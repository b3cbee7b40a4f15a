/*
 * Posts {"type": type} as JSON to the URL built from worksId by PointUrls.getPointBalanceUrl,
 * returning the result through the callback.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.PointUrls;
import okhttp3.Callback;

public class TypeApi extends HttpRequester {

    /**
     * 得到打开的标签列表
     */
    public void getTypeList(int worksId, String type, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        postJson(PointUrls.getPointBalanceUrl(worksId), JSON.toJSONString(params), callback);
    }
}
