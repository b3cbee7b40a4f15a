/*
 * Groups user requests built on UserUrls, plus one on MemberUrls. Reads put their arguments into
 * the URL and fetch with getNoCache. Writes build a map, often leaving out optional fields when
 * they are zero or empty, serialize it with fastjson and send it by postJson, or by putJsonClose
 * for page tracking.
 */
package app.net.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.MemberUrls;
import app.net.url.UserUrls;
import okhttp3.Callback;

public class UserApi extends HttpRequester {

    /**
     * 得到用户列表
     */
    public void getUsersByIds(List<Integer> ids, Callback callback) {
        // The whole id list goes into the URL, with no body.
        getNoCache(UserUrls.getPublishProfileUrl(ids), callback);
    }

    /**
     * 根据id得到用户信息
     */
    public void getUserById(int uid, Callback callback) {
        getNoCache(UserUrls.getUserBasicUrl(uid), callback);
    }

    /**
     * 得到用户账户信息
     */
    public void getUserProfile(Callback callback) {
        getNoCache(UserUrls.getPendantUrl(), callback);
    }

    /**
     * 公众号绑定
     *
     * @param userId    用户id
     * @param openId    open id
     * @param nickName  nick name
     * @param avatarUrl avatar url
     * @param callback  callback
     */
    public void bindAccount(int userId, String openId, String nickName, String avatarUrl,
                            Callback callback) {

        // Every argument, including the nickname and avatar URL, goes into the URL rather than a
        // body.
        getNoCache(UserUrls.getUserAttrUrl(userId, openId, nickName, avatarUrl), callback);
    }

    /**
     * 提交用户反馈
     */
    public void submitReport(int uid, String type, String content, String url, int worksId,
                             Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (worksId > 0) {
            // worksId is sent under user_id, and only when positive; 0 or a negative value leaves
            // the key out.
            params.put("user_id", worksId);
        }
        // url and content are each left out when null or empty, so the smallest body is just
        // {"type": ...}.
        if (!TextUtils.isEmpty(url)) {
            params.put("img_url", url);
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("reason", content);
        }
        postJson(UserUrls.getPublishReportUrl(uid), JSON.toJSONString(params), callback);
    }

    /**
     * 成员使用
     *
     * @param usedCode 优惠码
     * @param callback 回调
     */
    public void redeemCode(String usedCode, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // Goes to MemberUrls.getRedeemSearchUrl, the only method here not using UserUrls.
        params.put("code", usedCode);
        postJson(MemberUrls.getRedeemSearchUrl(), JSON.toJSONString(params), callback);
    }

    /**
     * 更新用户信息
     *
     * @param userId    用户ID
     * @param id        ID
     * @param key       键
     * @param value     值
     * @param callback  回调
     */
    public void updateUserField(int userId, int id, String key, int value,
                                Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The caller chooses the key, and it is put after id, so the key "id" overwrites it: id 3,
        // key "id" and value 7 send {"id":7}.
        params.put(key, value);
        postJson(UserUrls.getUserAttrRootUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 更新用户的积分
     *
     * @param userId    用户ID
     * @param ids       标识符数组
     * @param callback  回调
     */
    public void updateUserIds(int userId, List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // Same {"ids":[...]} body as submitUserIds, but posted to getUserWorkintUrl.
        params.put("ids", ids);
        postJson(UserUrls.getUserWorkintUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 页面查看数量
     *
     * @param userId     用户ID
     * @param reportType 举报类型
     * @param action     1 为浏览，2 为举报
     * @param reason     举报原因
     * @param callback   回调
     */
    public void trackPageView(int userId, int reportType, int action, String reason,
                              Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // Action 1 sends {"pv":1}. Action 2 sends report as reportType and reason joined by a
        // colon, so 4 and "spam" give "4:spam". Any other action sends an empty {} body.
        if (action == 1) {
            params.put("pv", 1);
        } else if (action == 2) {
            params.put("report", reportType + ":" + reason);
        }
        putJsonClose(UserUrls.getWorkUrl(userId), JSON.toJSONString(params), callback);
    }

    /**
     * 提交标识符数组
     */
    public void submitUserIds(int userId, List<Integer> ids, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        postJson(UserUrls.getWorkDeleteUrl(userId), JSON.toJSONString(params), callback);
    }

    public void postMindWork(int userId, int workId, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        // type is fixed to mind; only workId varies in the body.
        params.put("type", "mind");
        params.put("work_id", workId);
        postJson(UserUrls.getVipFirstWorkPrefixUrl(userId), JSON.toJSONString(params), callback);
    }

    public void getUserDetail(int userId, String token, Callback callback) {
        // userId and token both go into the URL.
        getNoCache(UserUrls.getVipFirstWorkUrl(userId, token), callback);
    }

    /**
     * 关注
     *
     * @param focusId 关注对象ID
     * @param flag    标志
     */
    public void setFocus(int userId, int focusId, int flag, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("focus_id", focusId);
        // flag goes under the short key f next to focus_id.
        params.put("f", flag);
        postJson(UserUrls.getFocusUrl(userId), JSON.toJSONString(params), callback);
    }

    public void getUserInfo(Callback callback) {
        getNoCache(UserUrls.getAlbumUrl(), callback);
    }

    public void searchUsers(String keyword, int type, int page, int size, int order, Callback callback) {
        // All five search arguments go into the URL.
        getNoCache(UserUrls.getFocusListUrl(keyword, type, page, size, order), callback);
    }

    public void getUserExtra(int userId, String token, Callback callback) {
        getNoCache(UserUrls.getWorkListUrl(userId, token), callback);
    }

    /**
     * 得到作者信息
     */
    public void getAuthorInfo(int id, Callback callback) {
        getNoCache(UserUrls.getWorkInfoUrl(id), callback);
    }

    /**
     *用户徽章
     * ids 用户id
     */
    public void getUserMedals(List<Integer> ids, Callback callback) {
        // Copies the boxed list into an int[] so it serializes as a plain number array; a null
        // element would throw NullPointerException on intValue.
        int[] user_ids = new int[ids.size()];
        Map<String, Object> params = new HashMap<>();
        for(int i=0; i<ids.size(); i++){
            user_ids[i] = ids.get(i).intValue();
        }
        params.put("user_ids", user_ids);
        postJson(UserUrls.getMedalUsersUrl(), JSON.toJSONString(params), callback);
    }

    /**
     * 得到关注信息
     *
     * @param sid       用户ID
     * @param specialId special ID
     */
    public void getFocusInfo(int sid, int specialId, Callback callback) {
        // Both ids go into the URL only.
        getNoCache(UserUrls.getUserAttrInfoUrl(sid, specialId), callback);
    }

    /**
     *签到作品上报
     */
    public void reportSignWork(Callback callback) {
        // Takes no arguments; the fixed URL is fetched with getNoCache.
        getNoCache(UserUrls.getSignWorkReportUrl(), callback);
    }
}
