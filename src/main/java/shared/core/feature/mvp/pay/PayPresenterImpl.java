/*
 * Turns the pay screen's discount and order requests into PaymentApi calls and maps each reply to
 * a single callback result. Both handlers share parse, so a reply counts only when it is HTTP 200
 * with a JSON object body and its status field equals "success". Network failures and every other
 * reply become a failed DiscountResponse or PayOrderResponse.
 */
package shared.core.feature.mvp.pay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.net.ResponseCallback;
import app.net.api.PaymentApi;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import shared.core.model.pay.DiscountResponse;
import shared.core.model.pay.PayOrderResponse;

/**
 * Pay requests of the pay screen: the real price of a member type and the order for it. Each
 * request answers once on the callback, from the network thread.
 */
public class PayPresenterImpl implements PayPresenter {
    public final PaymentApi httpClient = new PaymentApi();
    public final PayCallback callback;

    public PayPresenterImpl(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void getDiscount(int userId, int memberType) {
        // The realprice request sends the member type as "type".
        this.httpClient.createSubscription(userId, memberType, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure gives the same empty result as a bad reply, so the screen
                // cannot tell the two apart.
                callback.onDiscountLoaded(new DiscountResponse(false, null, null, 0.0F));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                JSONObject result = parse(body.string(), response);
                // String.valueOf turns a missing status into "null", which fails the check instead
                // of throwing; data is read only from a success reply.
                JSONObject data = result != null && "success".equals(String.valueOf(result.get("status"))) ? result.getJSONObject("data") : null;
                if (data != null) {
                    // Missing fields fall back to price 0 and an empty description; e.g. data
                    // {"price":9.9} gives price 9.9 and description "".
                    float price = data.containsKey("price") ? data.getFloat("price") : 0.0F;
                    String description = data.containsKey("description") ? data.getString("description") : "";
                    // The description fills both the title and the text of the result.
                    callback.onDiscountLoaded(new DiscountResponse(true, description, description, price));
                    return;
                }
                callback.onDiscountLoaded(new DiscountResponse(false, null, null, 0.0F));
            }
        });
    }

    @Override
    public void createOrder(int userId, final String payType, int memberType, int discountId, String from, boolean isCommunity, int pid) {
        // memberType is sent as a string, and the argument after pid is passed as null.
        this.httpClient.createPayment(userId, payType, String.valueOf(memberType), discountId, from, isCommunity, pid, null, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onOrderCreated(new PayOrderResponse(null));
            }

            @Override
            public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                JSONObject result = parse(body.string(), response);
                if (result == null) {
                    callback.onOrderCreated(new PayOrderResponse(null));
                    return;
                }
                if (!"success".equals(String.valueOf(result.get("status")))) {
                    // The server's msg, e.g. "discount not satisfy", "discount not exists" or "only once".
                    Object message = result.get("msg");
                    // A msg that is not a string, such as an object, becomes a null message.
                    callback.onOrderCreated(new PayOrderResponse(message instanceof String ? (String) message : null));
                    return;
                }
                // On success msg is an object holding order_id; if it is anything else, orderId
                // stays null but the order still succeeds.
                JSONObject msg = result.get("msg") instanceof JSONObject ? result.getJSONObject("msg") : null;
                String orderId = msg != null ? msg.getString("order_id") : null;
                // A success reply without data counts as a failure with no message.
                JSONObject data = result.getJSONObject("data");
                if (data == null) {
                    callback.onOrderCreated(new PayOrderResponse(null));
                } else if ("wxpay".equals(payType)) {
                    callback.onOrderCreated(new PayOrderResponse(payType, orderId, data.getString("partnerid"), data.getString("prepayid"),
                            data.getString("noncestr"), data.getString("timestamp"), data.getString("package"), data.getString("sign"), null));
                } else {
                    // Any other payType, such as "alipay", carries only the order string from
                    // data.order and no WeChat fields.
                    callback.onOrderCreated(new PayOrderResponse(payType, orderId, null, null, null, null, null, null, data.getString("order")));
                }
            }
        });
    }

    /**
     * The body as a JSON object, or null for a blank body, a code other than 200 or malformed JSON.
     */
    public static JSONObject parse(String content, Response response) {
        // A blank body or any code other than 200 fails before parsing; e.g. a 500 with a JSON
        // body still returns null.
        if (TextUtils.isEmpty(content) || 200 != response.code()) {
            return null;
        }
        try {
            Object parsed = JSON.parse(content);
            // A valid JSON array or scalar also yields null, since both callers read fields from
            // an object.
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (Exception e) {
            // Parse errors are printed and returned as null, so callers treat them like any failed
            // reply.
            e.printStackTrace();
            return null;
        }
    }
}
