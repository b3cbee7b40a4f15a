/*
 * Document and template requests: each method builds a URL from ObjVersionUrls and issues it
 * through HttpRequester. saveDocument is the only one that sends a JSON body, and replies go to
 * the supplied okhttp Callback.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import app.http.HttpRequester;
import app.net.url.ObjVersionUrls;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

public class DocumentApi  extends HttpRequester {
    public DocumentApi() {
    }

    // 获取文档版本对应的地址
    public void getVersion(int id, int urlId, Callback callback) {
        get(ObjVersionUrls.getObjverUrl(id)+ "?version_id=" + urlId, callback);
    }

    // 保存文档
    public void saveDocument (int userId, String obj, String description, int pageNumber, Callback callback) {
        // The body always marks the platform as mobile; page_num carries pageNumber exactly as the
        // caller passes it.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("platform", "mobile");
        params.put("obj", obj);
        params.put("description", description);
        params.put("page_num", pageNumber);
        postJson(ObjVersionUrls.getObjverListUrl(userId), JSON.toJSONString(params), callback);
    }

    // 获取文档版本对应的地址
    public void getDocumentUrl(int userId, int versionId, String objId, String description, Callback callback) {
        // This call and getTemplate go through getNoCache, while getVersion uses the plain get
        // call.
        getNoCache(ObjVersionUrls.getObjverVersionUrl(userId, versionId, objId, description), callback);
    }

    // 获取模板
    public void getTemplate(int userId, String templateId, String tags, Callback callback) {
        String url = ObjVersionUrls.getObjverObjUrl(userId, templateId, tags);
        getNoCache(url, callback);
    }
}
