package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.MemberUrls;
import app.device.DeviceInfo;
import okhttp3.Callback;

public class PaymentApi extends HttpRequester {

    /**
     * 得到现有的优惠券信息
     */
    public void getPaymentInfo(int userId, String key, Callback callback) {
        getNoCache(MemberUrls.getCouponUrl(userId, key), callback);
    }

    /**
     * 得到状态令牌
     */
    public void getPaymentStatus(int userId, String pid, Callback callback) {
        getNoCache(MemberUrls.getAndroidInfoTokenUrl(userId, pid), callback);
    }

    /**
     * 进行支付和支付方式
     *
     * @param userId     用户ID
     * @param payment    支付方式
     * @param type       类型
     * @param discountId 折扣的编号
     * @param from       从
     * @param community  群
     * @param pid        pid
     * @param extra      额外的
     * @param callback   callback
     */
    public void createPayment(int userId, String payment, String type, int discountId, String from,
                              boolean community, int pid, Map<String, Object> extra,
                              Callback callback) {

        Map<String, Object> map = new HashMap<>();
        map.put("payment", payment);
        map.put("type", type);
        // platform comes from DeviceInfo, not from the caller.
        map.put("platform", DeviceInfo.getPlatform());
        // A discountId of 0 means no discount_id is sent.
        if (discountId != 0) {
            map.put("discount_id", discountId);
        }
        map.put("from", from);
        if (community) {
            // When community is true, iscommunity is sent as the string mind. Otherwise the key is
            // absent.
            map.put("iscommunity", "mind");
        }
        map.put("pid", pid);
        // extra is merged last, so its keys override payment, type, platform and any other field
        // set above.
        if (extra != null) {
            map.putAll(extra);
        }
        postJson(MemberUrls.getMemberUrl(userId), JSON.toJSONString(map), callback);
    }

    /**
     * 制定计划书
     *
     * @param callback 回调
     */
    public void createSubscription(int productId, int pid, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // pid is sent under type, and productId only selects the URL.
        map.put("type", pid);
        map.put("product", "mind");
        postJson(MemberUrls.getRealPriceUrl(productId), JSON.toJSONString(map), callback);
    }

    /**
     * 取消
     */
    public void cancelPayment(int tag, String sub_id, Callback callback) {
        getNoCache(MemberUrls.getSubscriptionUrl(tag, sub_id), callback);
    }

    /**
     * 获取支付列表
     */
    public void getPaymentMethods(Callback callback) {
        getNoCache(MemberUrls.getMemberActivityUrl(), callback);
    }

    /**
     * The all-platform upgrade activity for the user's MindMaster subscription (msg: date, activity, t, price)
     */
    public void getActivityInfo(int userId, String token, Callback callback) {
        getNoCache(MemberUrls.getMindMasterSubscriptionUrl(userId, token), callback);
    }

    /**
     * 最新的支付
     *
     * @param callback callback
     */
    public void getPaymentRecord(int method, String id, Callback callback) {
        getNoCache(MemberUrls.getLatestMemberUrl(method, id), callback);
    }

    /**
     * 设置识别额度
     *
     * @param userId   用户ID
     * @param tag      标签
     * @param type     类型
     * @param callback callback
     */
    public void getPaymentQuota(int userId, int tag, String type, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // user_id is left out for 0, but userId still builds the URL.
        if (userId != 0) {
            map.put("user_id", userId);
        }
        // The pdf and ocr limits are always sent as 0. tag sets the stylus limit, and type sets
        // the subscription limit.
        map.put("pdf_recog_limit", 0);
        map.put("ocr_recog_limit", 0);
        map.put("stylus_recog_limit", tag);
        map.put("subscription_limit", type);
        postJson(MemberUrls.getAndroidInfoUrl(userId), JSON.toJSONString(map), callback);
    }
}
