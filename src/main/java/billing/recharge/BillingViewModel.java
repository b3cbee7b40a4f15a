/*
 * Wraps a Play Billing client for one screen. initBilling stores product IDs and starts the
 * connection; onBillingSetupFinished then queries the details for those IDs into skuDetailsMap and
 * publishes that map through skuDetailsLive. launchPurchaseFlow opens checkout for a product whose
 * details have already loaded. onPurchasesUpdated consumes finished purchases, or consumes the
 * purchase history when the item is already owned or billing is unavailable, and publishes one
 * record map per SKU through purchaseRecordsLive. billingStatus carries integer progress codes set
 * along this path, and the connection is ended in onCleared.
 */
package billing.recharge;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;

import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.common.ToastUtils;
import app.util.AppLogger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingViewModel extends AndroidViewModel implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built in the constructor with this view model as the purchase listener, and passed it again
     * as the connection listener in initBilling.
     */
    public BillingClient billingClient;
    /**
     * Stays null until initBilling runs, and querySkuDetails does nothing while it is null; the
     * reconnect path reuses it.
     */
    public List<String> productIds;
    /**
     * Codes set by this class: 0 at construction, 1 on connect, 2 after setup, 3 while querying, 4
     * after checkout opens, 5 and 7 on purchase, -1 on disconnect, -2 for other outcomes.
     */
    public SingleEventLiveData<Integer> billingStatus;
    /**
     * Built up across queries and keyed by product ID. Entries are only added or replaced, and
     * this same map instance is posted to skuDetailsLive each time.
     */
    public Map<String, SkuDetails> skuDetailsMap;
    public SingleEventLiveData<Map<String, SkuDetails>> skuDetailsLive;
    /**
     * Each value posted is one map per SKU with the keys productId, token, orderId, originalJson
     * and type, where type is "Purchase" or "PurchaseHistoryRecord".
     */
    public SingleEventLiveData<Map<String, String>> purchaseRecordsLive;

    public BillingViewModel(Application application) {
        super(application);

        // The client uses the application-wide context from AppController, not the constructor
        // argument.
        billingClient = BillingClient.newBuilder(AppController.getApplication()).setListener(this).enablePendingPurchases().build();
        skuDetailsMap = new HashMap<>();
        skuDetailsLive = new SingleEventLiveData<>();
        purchaseRecordsLive = new SingleEventLiveData<>();
        billingStatus = new SingleEventLiveData<>();
        billingStatus.setValue(0);
    }

    public SingleEventLiveData<Map<String, String>> getPurchaseRecordsLive() {
        return purchaseRecordsLive;
    }

    public SingleEventLiveData<Integer> getBillingStatusLive() {
        return billingStatus;
    }

    public SingleEventLiveData<Map<String, SkuDetails>> getSkuDetailsLive() {
        return skuDetailsLive;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // 连接断开后重新连接
        billingStatus.setValue(-1);
        // Uses the IDs last given to initBilling, which sets the status back to 1 and restarts the
        // connection with this same listener.
        initBilling(productIds);
    }

    @Override
    public void onCleared() {
        billingClient.endConnection();
        super.onCleared();
    }

    /**
     * 保存商品ID并连接谷歌支付
     */
    public void initBilling(List<String> productIds) {
        // Stored before connecting, so that querySkuDetails, reached from onBillingSetupFinished,
        // and any later reconnect both see these IDs.
        this.productIds = productIds;
        billingStatus.setValue(1);
        // 连接到谷歌支付
        billingClient.startConnection(this);
    }

    /**
     * 查询商品详情数据
     */
    public void querySkuDetails() {
        // A query made before initBilling returns here without posting a status or details.
        if (productIds == null) {
            return;
        }

        billingStatus.postValue(3);

        billingClient.isFeatureSupported("fff");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(productIds);
        // "inapp" is the Play Billing SKU type for one-time products, the same type the history
        // queries below use.
        params.setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // The list can be null on an error response. The map is posted anyway, so
                // observers still get a callback, which may hold only details from earlier queries
                // or nothing at all.
                if (list != null) {
                    for (SkuDetails sku : list) {
                        AppLogger.logInfo("GooglePlay", sku.toString());
                        skuDetailsMap.put(sku.getSku(), sku);
                    }
                }
                skuDetailsLive.postValue(skuDetailsMap);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // 购买完成后，谷歌支付将会调用此函数
        if (billingResult.getResponseCode() == 0 && list != null) {
            // 0 is Play Billing's OK code. Each purchase delivered with it is consumed, which lets
            // the product be bought again.
            billingStatus.setValue(5);
            processPurchases(list);
        } else if (billingResult.getResponseCode() == 1) {
            // Response code 1 is the user cancelling. It is reported as -2, the same as other
            // failures.
            billingStatus.setValue(-2);
        } else if (billingResult.getResponseCode() == 7) {
            // Response code 7 (item already owned): the in-app purchase history is fetched and
            // each record is consumed and emitted. The status becomes 7 if the query succeeds and
            // -2 if it does not.
            billingClient.queryPurchaseHistoryAsync(
                    "inapp",
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() == 0) {
                                processPurchaseHistory(list);
                                billingStatus.postValue(7);
                            } else {
                                billingStatus.postValue(-2);
                            }
                        }
                    }
            );
        } else if (billingResult.getResponseCode() == 3) {
            // Response code 3 (billing unavailable) takes the same history-and-consume path as
            // code 7.
            billingClient.queryPurchaseHistoryAsync(
                    "inapp",
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() == 0) {
                                processPurchaseHistory(list);
                                billingStatus.postValue(7);
                            } else {
                                billingStatus.postValue(-2);
                            }
                        }
                    }
            );
        } else {
            // Every other code ends here, and so does code 0 when the purchase list is null.
            billingStatus.setValue(-2);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult iabResult) {
        // Google Play 对象准备就绪后，将调用此回调
        if (iabResult.getResponseCode() == 0) {
            // Setup succeeded: status 2 is posted and the details for the stored IDs are requested
            // right away.
            billingStatus.postValue(2);
            //  查询商品
            querySkuDetails();
        } else if (iabResult.getResponseCode() == 3) {
            // Code 3 at setup only shows a toast and leaves billingStatus unchanged, unlike the
            // general failure branch below.
            ToastUtils.show(R.string.tip_billing_unavailable);
        } else {
            // 其他的一些返回错误处理
            billingStatus.postValue(-2);
        }
    }

    /**
     * 处理购买订单
     */
    public final void processPurchaseHistory(List<PurchaseHistoryRecord> purchases) {
        if (purchases == null) {
            return;
        }
        // Each record gets its own consume request, and its record maps are posted from that
        // request's callback.
        for (PurchaseHistoryRecord purchase : purchases) {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchase.getPurchaseToken());
            billingClient.consumeAsync(
                    consumeParams.build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult consumeResult, String s) {
                            // One map is posted per SKU in the record. For example, a record with
                            // two SKUs gives two maps that share the same token and orderId.
                            for (int i = 0; i < purchase.getSkus().size(); i++) {
                                String sku = purchase.getSkus().get(i);
                                // The order ID is read from the record's original JSON and stays
                                // "" when that key is absent.
                                JSONObject jsonObject = JSON.parseObject(purchase.getOriginalJson());
                                String orderId = "";
                                if (jsonObject.containsKey("orderId")) {
                                    orderId = jsonObject.getString("orderId");
                                }
                                Map<String, String> records = new HashMap<>();
                                records.put("productId", sku);
                                records.put("token", purchase.getPurchaseToken());
                                records.put("orderId", orderId);
                                records.put("originalJson", purchase.getOriginalJson());
                                records.put("type", "PurchaseHistoryRecord");
                                purchaseRecordsLive.postValue(records);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Consumes each purchase as it arrives. Once a purchase's consume responds, posts one record
     * per SKU using the purchase's own order ID.
     */
    public final void processPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchase.getPurchaseToken());
            billingClient.consumeAsync(
                    consumeParams.build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult consumeResult, String s) {
                            for (int i = 0; i < purchase.getSkus().size(); i++) {
                                String sku = purchase.getSkus().get(i);
                                Map<String, String> records = new HashMap<>();
                                records.put("productId", sku);
                                records.put("token", purchase.getPurchaseToken());
                                records.put("orderId", purchase.getOrderId());
                                records.put("originalJson", purchase.getOriginalJson());
                                records.put("type", "Purchase");
                                purchaseRecordsLive.postValue(records);
                                // Status 7 is posted once per SKU, right after that SKU's record.
                                billingStatus.postValue(7);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Returns true only when details for productId are in skuDetailsMap and Play answers the
     * launch with code 0. Otherwise it shows the pay-failed toast and returns false, for example
     * when the product is tapped before querySkuDetails has filled the map.
     */
    public boolean launchPurchaseFlow(Activity mActivity, String productId) {
        boolean flag = false;
        // 拉起谷歌支付
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (skuDetails != null) {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
            params.setSkuDetails(skuDetailsMap.get(productId));
            if (billingClient.launchBillingFlow(mActivity, params.build()).getResponseCode() == 0) {
                // Status 4 means checkout is open. The outcome arrives later through
                // onPurchasesUpdated.
                billingStatus.setValue(4);
                flag = true;
            }
        }
        if (!flag) {
            ToastUtils.show(R.string.pay_failed);
        }
        return flag;
    }
}
