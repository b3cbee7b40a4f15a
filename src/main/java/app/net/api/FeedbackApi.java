package app.net.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.FeedbackUrls;
import okhttp3.Callback;

public class FeedbackApi extends HttpRequester {

    /**
     * 提交反馈
     *
     * @param userId       用户ID
     * @param email        邮箱
     * @param module       模块名
     * @param content      反馈内容
     * @param extra        额外的
     * @param callback     回调
     */
    public void submitFeedback(int userId, String email, String module, String content,
                               String extra, Callback callback) {

        Map<String, Object> map = new HashMap<>();
        // user_id is left out for 0, and email and path when null or empty. type and content are
        // always put in the map.
        if (userId != 0) {
            map.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        map.put("type", module);
        map.put("content", content);
        if (!TextUtils.isEmpty(extra)) {
            map.put("path", extra);
        }
        postJson(FeedbackUrls.getFeedbackUrl(), JSON.toJSONString(map), callback);
    }

    /**
     * 得到反馈
     * @param typeId    类型ID
     * @param module    反馈module
     * @param callback  回调
     */
    public void getFeedbackDetail(int typeId, String module, Callback callback) {
        // Both filters go into the URL.
        getNoCache(FeedbackUrls.getFeedbackPolicyUrl(typeId, module), callback);
    }
}
