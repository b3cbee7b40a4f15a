/*
 * Issues purchase requests for a user: the query fetches the purchase endpoint without cache, and
 * verification posts product id, order id and purchase token as a JSON object, passing the OkHttp
 * callback through untouched.
 */
package app.auth.api;

import com.alibaba.fastjson.JSON;

import app.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

public class GooglePayClient extends HttpRequester {

    public void queryPurchase(int userId, Callback callback) {
        getNoCache(GooglePayUrls.getQueryUrl(userId),callback);
    }
    public void verifyPurchase(int userId,String productId,String token,String orderId,Callback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("productId",productId);
        params.put("orderId",orderId);
        params.put("token",token);
        postJson(GooglePayUrls.getVerifyUrl(userId),JSON
                .toJSONString(params),callback);

    }
}
