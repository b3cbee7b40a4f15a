/*
 * Sends book requests built from WorkUrls through the HttpRequester helpers. Reads go through get
 * or getNoCache, while createBook and updateBook turn their arguments into a map that fastjson
 * serializes as the JSON body, which is posted or sent by putJsonClose.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.WorkUrls;
import okhttp3.Callback;

public class BookApi extends HttpRequester {

    /**
     * 得到知识信息
     */
    public void getBookDetail(int worksId, int userId, Callback callback) {
        get(WorkUrls.getWorkItemUrl(worksId, userId), callback);
    }

    /**
     * 添加新知识信息
     */
    public void createBook(int worksId, String name, String author, String fileUrl,
                           String desc, float present, String objectId,
                           boolean selected, List<String> type, String remark,
                           int show, boolean enable, Callback callback) {

        // Parameter names differ from the JSON keys: name goes as title, present as price,
        // objectId as obj, selected as copy, type as tag, remark as lang, show as page_num and
        // enable as member_free.
        Map<String, Object> map = new HashMap<>();
        map.put("title", name);
        map.put("author", author);
        map.put("url", fileUrl);
        map.put("description", desc);
        map.put("price", present);
        map.put("obj", objectId);
        map.put("copy", selected);
        map.put("tag", type);
        map.put("lang", remark);
        map.put("page_num", show);
        map.put("member_free", enable);
        postJson(WorkUrls.getPublishUrl(worksId), JSON.toJSONString(map), callback);
    }

    /**
     * 得到知识章节
     */
    public void getBookChapters(int typeId, String bookId, Callback callback) {
        // Uses getNoCache, unlike getBookDetail, which goes through get.
        getNoCache(WorkUrls.getAwsPublishUrl(typeId, bookId), callback);
    }

    /**
     * 获取知识页面
     */
    public void getBookPages(int pageId, int librariesId, String chapterId, Callback callback) {
        getNoCache(WorkUrls.getPublishItemUrl(pageId, librariesId, chapterId), callback);
    }

    /**
     * 更新知识信息
     */
    public void updateBook(int worksId, int librariesId, String name, String desc, float present,
                           boolean selected, List<String> type, String remark, int show,
                           boolean enable, Callback callback) {
        // Same key mapping as createBook, but author, url and obj are not sent; worksId and
        // librariesId only shape the URL.
        Map<String, Object> map = new HashMap<>();
        map.put("title", name);
        map.put("description", desc);
        map.put("price", present);
        map.put("copy", selected);
        map.put("tag", type);
        map.put("lang", remark);
        map.put("page_num", show);
        map.put("member_free", enable);
        putJsonClose(WorkUrls.getWorkEntryUrl(worksId, librariesId), JSON.toJSONString(map), callback);
    }
}
