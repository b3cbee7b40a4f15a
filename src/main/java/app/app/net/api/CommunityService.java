package app.app.net.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.CommentUrls;
import app.net.url.UserUrls;
import okhttp3.Callback;

/**
 * Community requests: follows, interactions, profiles, statistics, medals, works, pendant and
 * albums. URLs come from UserUrls.
 */
public class CommunityService extends HttpRequester {

    /**
     * Reads url (the tag classes, the profession list, a downloaded file): a GET, where
     * HttpRequester.get deletes.
     */
    @Override
    public void get(String url, Callback callback) {
        getNoCache(url, callback);
    }

    /**
     * 点赞或收藏的作品
     */
    public void getInteractWorks(int userId, String token, String type, String language, Callback callback) {
        getNoCache(UserUrls.getUserAttrUrl(userId, token, type, language), callback);
    }

    /**
     * 关注或粉丝列表
     */
    public void getFollowList(String type, int userId, int offset, int count, int uid, Callback callback) {
        getNoCache(UserUrls.getFocusListUrl(type, userId, offset, count, uid), callback);
    }

    /**
     * 用户统计
     */
    public void getUserStatistics(int userId, int uid, Callback callback) {
        getNoCache(UserUrls.getUserAttrInfoUrl(userId, uid), callback);
    }

    /**
     * 批量删除作品
     */
    public void batchDeleteWorks(int userId, List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        postJson(UserUrls.getWorkDeleteUrl(userId), JSON.toJSONString(params), callback);
    }

    public void getWorkInfo(int workId, Callback callback) {
        getNoCache(UserUrls.getWorkInfoUrl(workId), callback);
    }

    public void getPendant(Callback callback) {
        getNoCache(UserUrls.getPendantUrl(), callback);
    }

    public void getAlbumList(Callback callback) {
        getNoCache(UserUrls.getAlbumUrl(), callback);
    }

    /**
     * 关注; the action is sent unchanged under key f.
     */
    public void follow(int userId, int focusId, int action, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("focus_id", focusId);
        params.put("f", action);
        postJson(UserUrls.getFocusUrl(userId), JSON.toJSONString(params), callback);
    }

    public void getUserProfile(int userId, Callback callback) {
        getNoCache(UserUrls.getUserBasicUrl(userId), callback);
    }

    /**
     * 用户的粉丝数和作品数
     */
    public void getUsersStat(List<Integer> ids, Callback callback) {
        getNoCache(UserUrls.getPublishProfileUrl(ids), callback);
    }

    /**
     * 用户徽章
     */
    public void getUsersMedals(List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_ids", ids);
        postJson(UserUrls.getMedalUsersUrl(), JSON.toJSONString(params), callback);
    }

    /**
     * 热门标签: the count most used tags in the given language
     */
    public void getKeywords(int count, String language, Callback callback) {
        getNoCache(UserUrls.getHotTagUrl(count, language), callback);
    }

    /**
     * 添加兴趣标签, the counterpart of batchDeleteWorks
     */
    public void batchUpdateWorks(int userId, List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        postJson(UserUrls.getUserWorkintUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 举报作品: workId selects the URL; userId is sent only when positive, the picture url and
     * reason only when not empty.
     */
    public void submitReport(int workId, String type, String reason, String imgUrl, int userId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (userId > 0) {
            params.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            params.put("img_url", imgUrl);
        }
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        postJson(UserUrls.getPublishReportUrl(workId), JSON.toJSONString(params), callback);
    }

    /**
     * 评论作品; replyId, the comment answered, is sent only when positive
     */
    public void postComment(int userId, int workId, String content, int replyId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("work_id", workId);
        params.put("content", content);
        if (replyId > 0) {
            params.put("target_comment_id", replyId);
        }
        postJson(CommentUrls.getUserCommentUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 会员首次使用作品的情况; the token goes into the URL
     */
    public void checkWorkUsed(int userId, String token, Callback callback) {
        getNoCache(UserUrls.getVipFirstWorkUrl(userId, token), callback);
    }

    /**
     * 作品浏览或举报: action 1 counts a view of workId, 2 reports it as reportType:reason
     */
    public void recordWorkAction(int workId, int reportType, int action, String reason, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        if (action == 1) {
            params.put("pv", 1);
        } else if (action == 2) {
            params.put("report", reportType + ":" + reason);
        }
        putJsonClose(UserUrls.getWorkUrl(workId), JSON.toJSONString(params), callback);
    }

    /**
     * 会员首次使用作品: uses up the member's first free work on workId
     */
    public void cancelPublish(int userId, int workId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "mind");
        params.put("work_id", workId);
        postJson(UserUrls.getVipFirstWorkPrefixUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 作品分享链接
     */
    public void getShareUrl(String workId, Callback callback) {
        getNoCache(UserUrls.getWorkShareUrl(workId), callback);
    }

    /**
     * 上传举报图片的签名
     */
    public void getUploadPolicy(Callback callback) {
        getNoCache(UserUrls.getSignWorkReportUrl(), callback);
    }
}
