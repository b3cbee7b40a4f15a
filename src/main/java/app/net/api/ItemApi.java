/*
 * Looks up one item by posting its id as a JSON body to the analysis URL.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.AnalysisUrls;
import okhttp3.Callback;

public class ItemApi extends HttpRequester {

    /**
     * 得到项目
     *
     * @param wisdomId 智慧的ID
     * @param callback 回调
     */
    public void getItemById(int wisdomId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // wisdomId goes in the body under id; the URL itself has no parameters.
        params.put("id", wisdomId);
        postJson(AnalysisUrls.getAnalysisUrl(), JSON.toJSONString(params), callback);
    }
}
