package app.app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.UserUrls;
import okhttp3.Callback;

/**
 * Community requests: follows, interactions, profiles, statistics, medals, works, pendant and
 * albums. URLs come from UserUrls.
 */
public class CommunityService extends HttpRequester {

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
}
