/*
 * Builds comment requests on CommentUrls: listings are fetched with getNoCache, and writes send a
 * fastjson-serialized map as a JSON body by postJson or putJson. art_id only selects the URL,
 * while the type argument travels in the body under work_id.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.CommentUrls;
import okhttp3.Callback;

public class CommentApi extends HttpRequester {

    /**
     * 添加留言
     */
    public void addComment(int art_id, int type, String text, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("work_id", type);
        params.put("content", text);
        postJson(CommentUrls.getUserCommentUrl(art_id), JSON.toJSONString(params), callback);
    }

    /**
     * 留言等级
     */
    public void setCommentLevel(int art_id, int type, int cid, int level, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("work_id", type);
        params.put("comment_id", cid);
        params.put("level", level);
        // The only write here sent with putJson; the body is work_id, comment_id and level.
        putJson(CommentUrls.getUserCommentBaseUrl(art_id), JSON.toJSONString(params), callback);
    }

    /**
     * 得到评论列表
     */
    public void replyToComment(int art_id, int type, int page, int size, int level, String cid, Callback callback) {
        // Every argument except the callback goes into the list URL.
        getNoCache(CommentUrls.getCommentListUrl(art_id, type, page, size, level, cid), callback);
    }

    /**
     * 喜欢评论
     */
    public void likeComment(int art_id, int type, boolean like, int cid, int level, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("work_id", type);
        // The boolean goes out as 1 or 0, not true or false.
        params.put("like", like ? 1 : 0);
        params.put("comment_id", cid);
        params.put("level", level);
        postJson(CommentUrls.getCommentLikeUrl(art_id), JSON.toJSONString(params), callback);
    }

    /**
     * 回复评论
     *
     * @param content        内容
     * @param commentId      评论ID
     * @param targetCommentId 被评论
     * @param callback       回调
     */
    public void quoteComment(int art_id, int commentId, String content, int targetCommentId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("comment_id", commentId);
        // Omitted for 0 or negative ids, so the body then carries only content and comment_id.
        if (targetCommentId > 0) {
            params.put("target_comment_id", targetCommentId);
        }
        postJson(CommentUrls.getCommentReplyUrl(art_id), JSON.toJSONString(params), callback);
    }

    /**
     * 更新评论
     *
     * @param content   内容
     * @param cid       评论ID
     * @param level     级别
     * @param callback  回调
     */
    public void editComment(int art_id, int type, String content, int cid, int level, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("work_id", type);
        params.put("content", content);
        params.put("comment_id", cid);
        params.put("level", level);
        // Same four keys as the other work_id-based writes, posted to the URL from
        // getCommentReportUrl.
        postJson(CommentUrls.getCommentReportUrl(art_id), JSON.toJSONString(params), callback);
    }

    public void reportComment(int art_id, int type, int cid, int level, int page, int size, String uid, Callback callback) {
        // Same pattern as the listing above, with cid, uid and paging in the URL and no request
        // body.
        getNoCache(CommentUrls.getCommentReplyListUrl(art_id, type, cid, level, page, size, uid), callback);
    }
}
