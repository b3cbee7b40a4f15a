/*
 * Implements PaymentCallback on top of GooglePayClient's okhttp callbacks. fetchProductList
 * requests a list of product IDs, and submitPurchase sends a purchase for verification. Each
 * parses the reply text as JSON and reports to the PaymentResultListener given at construction. A
 * reply counts as a success only when the HTTP code is 200, the body parses as a JSON object and
 * its status field is "success". Every other outcome is reported to the listener as a failed
 * result.
 */
package billing.recharge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.auth.api.GooglePayClient;
import app.model.holder.ActivityListResult;
import app.model.holder.NamedState;
import app.model.holder.StringListHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PaymentRepository implements PaymentCallback {

    /**
     * Created here, and the one client both requests go through.
     */
    public GooglePayClient apiService;
    public PaymentResultListener listener;

    public PaymentRepository(PaymentResultListener paymentResultListener) {

        apiService = new GooglePayClient();
        listener = paymentResultListener;
    }

    @Override
    public void submitPurchase(int paymentCode, String productId, String orderId, String payload) {
        apiService.verifyPurchase(paymentCode, productId, orderId, payload, new Callback() {
            @Override
            public void onResponse(Call call, Response g0Res) throws IOException {
                // 返回失败的单子，如果是404的话，直接走失败

                ResponseBody body = g0Res.body();
                // With no body, control falls through to the generic failure that carries the HTTP
                // code.
                if(body != null) {
                    // The body is read fully into text and closed at once. The text is then reused
                    // for both parsing and reporting.
                    String responseText = body.string();
                    body.close();

                    if(!TextUtils.isEmpty(responseText) && 200 == g0Res.code()) {
                        Object rootObj = null;
                        try {
                            // A parse error is only printed. rootObj stays null, so the instanceof
                            // check fails and the reply is treated as a failure; a top-level array
                            // or plain value fails the same check.
                            rootObj = JSON.parse(responseText);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        if(rootObj instanceof JSONObject) {
                            JSONObject root = (JSONObject) rootObj;

                            // When status is missing, String.valueOf turns it into "null", which
                            // fails the equals check.
                            String status = String.valueOf(root.get("status"));
                            if(status != null && status.equals("success")) {
                                // On success the raw response text is passed on for the listener
                                // to interpret.
                                listener.onOrderResult(new NamedState(true, false, responseText));
                                return;
                            }
                        }
                    }
                    else if(404 == g0Res.code()){
                        // A 404 is reported as a failure that carries the body text instead of the
                        // code.
                        listener.onOrderResult(new NamedState(false, false, responseText));
                        return;
                    }
                }

                // Every remaining case ends here. For example, a 500, or a 200 whose status is not
                // "success", reports failure with the code as text, such as "500".
                listener.onOrderResult(new NamedState(false, false, "" + g0Res.code()));
            }

            @Override
            public void onFailure(Call call, IOException er) {
                // A network failure goes to onError, not onOrderResult, and carries a different
                // result type with its second flag true.
                listener.onError(new ActivityListResult(false, true, null));
            }
        });
    }

    @Override
    public void fetchProductList(int paymentCode) {
        apiService.queryPurchase(paymentCode,new Callback() {
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if(body != null) {
                    String responseText = body.string();
                    body.close();

                    if(!TextUtils.isEmpty(responseText) && 200 == response.code()) {
                        JSONArray jsonArray = null;

                        Object rootObj = null;
                        try {
                            rootObj = JSON.parse(responseText);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        if(rootObj instanceof JSONObject) {
                            JSONObject root = (JSONObject) rootObj;

                            String status = String.valueOf(root.get("status"));
                            if(status != null && status.equals("success")) {
                                // data must be a JSON array. If it is missing, control falls
                                // through to the generic failure below.
                                jsonArray = root.getJSONArray("data");
                                if (jsonArray != null) {
                                    // Each element is converted to a String. For example,
                                    // ["a","b"] gives a list with two elements.
                                    List<String> list = jsonArray.toJavaList(String.class);
                                    listener.onProductsLoaded(new StringListHolder(true, false, list));
                                    return;
                                }
                            }
                        }
                    }
                    else if(404 == response.code()) {
                        // Here a 404 produces the same result as the generic failure below.
                        listener.onProductsLoaded(new StringListHolder(false, false, null));
                        return;
                    }
                }


                listener.onProductsLoaded(new StringListHolder(false, false, null));
            }

            public void onFailure(final Call call, final IOException e) {
                // Unlike in submitPurchase, a network failure is reported through
                // onProductsLoaded, with the second flag true.
                listener.onProductsLoaded(new StringListHolder(false, true, null));
            }
        });
    }
}
