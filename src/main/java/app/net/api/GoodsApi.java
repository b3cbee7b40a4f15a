/*
 * Issues goods requests on PointCenterUrls: lookups use getNoCache with their ids in the URL, and
 * the three writes post a fastjson-serialized map as JSON.
 */
package app.net.api;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequester;
import app.net.url.PointCenterUrls;
import app.device.DeviceInfo;
import okhttp3.Callback;

public class GoodsApi extends HttpRequester {

    /**
     * 得到商品详细信息。
     */
    public void getGoodsDetail(int aid, String productId, Callback callback) {
        getNoCache(PointCenterUrls.getPointUrl(aid, productId), callback);
    }

    /**
     * 商品上架
     */
    public void getGoodsList(int aid, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // The map is empty, so the posted body is just {} and aid in the URL is the only input.
        postJson(PointCenterUrls.getClockinUrl(aid), JSON.toJSONString(map), callback);
    }

    /**
     * 获得商品价格
     */
    public void getGoodsPrice(int aid, String productId, Callback callback) {
        getNoCache(PointCenterUrls.getClockinListUrl(aid, productId), callback);
    }

    /**
     * 商品平台
     */
    public void getGoodsPlatform(int aid, int productId, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // productId goes under goods_id next to the device platform string from DeviceInfo.
        map.put("goods_id", productId);
        map.put("platform", DeviceInfo.getPlatform());
        postJson(PointCenterUrls.getPointExchangeUrl(aid), JSON.toJSONString(map), callback);
    }

    /**
     * 商品库存
     */
    public void getGoodsStock(int aid, String providerId, Callback callback) {
        getNoCache(PointCenterUrls.getPointCenterUrl(aid, providerId), callback);
    }

    /**
     * 商品加密
     */
    public void getGoodsEncrypted(int aid, String productId, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        // productId is sent as given under the key encrypt; nothing is encrypted here.
        map.put("encrypt", productId);
        postJson(PointCenterUrls.getJobFinishUrl(aid), JSON.toJSONString(map), callback);
    }

    /**
     * 商品标签
     */
    public void getGoodsTags(int providerId, String tag, Callback callback) {
        // providerId and tag both go into the URL built by getJobListUrl.
        getNoCache(PointCenterUrls.getJobListUrl(providerId, tag), callback);
    }

    /**
     * 商品范围
     */
    public void getGoodsRange(int providerId, String providerName, int productId, Callback callback) {
        // All three arguments shape the URL; there is no request body.
        getNoCache(PointCenterUrls.getJobPointUrl(providerId, providerName, productId),
                callback);
    }

    /**
     * 商品摘要
     */
    public void getGoodsSummary(int typeId, String providerName, Callback callback) {
        getNoCache(PointCenterUrls.getJobPointTakenUrl(typeId, providerName), callback);
    }
}
