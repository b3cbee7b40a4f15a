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
import app.toast.ToastUtils;
import app.util.AppLogger;

import j.b.a.a.b;
import j.b.a.a.d;
import j.b.a.a.e;
import j.b.a.a.f;
import j.b.a.a.g;
import j.b.a.a.h_2;
import j.b.a.a.o_2;
import j.b.a.a.p_2;
import j.b.a.a.s_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * billingStatus values are set as follows: 0 at construction, 1 on connecting, 2 after setup
 * returns 0, 3 while querying, 4 after a launch returns 0, 5 on a purchase update, and 7 after
 * consumption. -1 marks a disconnect and -2 a failure.
 */
public class BillingViewModel extends AndroidViewModel implements p_2, d {

    public b billingClient;
    public List<String> productIds;
    public SingleEventLiveData<Integer> billingStatus;
    public Map<String, SkuDetails> skuDetailsMap;
    public SingleEventLiveData<Map<String, SkuDetails>> skuDetailsLive;
    public SingleEventLiveData<Map<String, String>> purchaseRecordsLive;

    public BillingViewModel(Application application) {
        super(application);

        billingClient = b.e(AppController.getApplication()).d(this).b().a();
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
    public void b() {
        // 连接断开后重新连接
        billingStatus.setValue(-1);
        // Reconnects with the ids from the last initBilling call. If none were stored, setup still
        // runs but querySkuDetails returns early.
        initBilling(productIds);
    }

    @Override
    public void onCleared() {
        // The billing connection is ended before the base cleanup.
        billingClient.b();
        super.onCleared();
    }

    /**
     * 保存商品ID并连接谷歌支付
     */
    public void initBilling(List<String> productIds) {
        // The ids must be stored before connecting, because the setup callback queries them.
        this.productIds = productIds;
        billingStatus.setValue(1);
        // 连接到谷歌支付
        billingClient.i(this);
    }

    /**
     * 查询商品详情数据
     */
    public void querySkuDetails() {
        // Without ids nothing is queried and skuDetailsLive never fires.
        if (productIds == null) {
            return;
        }

        billingStatus.setValue(3);

        billingClient.c("fff");

        j.b.a.a.r_2.a_2 params = j.b.a.a.r_2.c();

        params.b(productIds);
        params.c("inapp");

        billingClient.h(params.a(), new s_2() {
            @Override
            public void a(f billingResult, List<SkuDetails> list) {
                if (list != null) {
                    for (SkuDetails sku : list) {
                        AppLogger.logInfo("GooglePlay", sku.toString());
                        // The map accumulates across queries and is keyed by the id from
                        // SkuDetails. launchPurchaseFlow looks up the same key, so a product
                        // absent from every response cannot be launched.
                        skuDetailsMap.put(sku.b(), sku);
                    }
                }
                // Posted even when list is null, carrying whatever earlier queries stored.
                skuDetailsLive.setValue(skuDetailsMap);
            }
        });
    }

    @Override
    public void S(f billingResult, List<Purchase> list) {
        // 购买完成后，谷歌支付将会调用此函数
        if (billingResult.b() == 0 && list != null) {
            // Status 5 is set before consumption starts; 7 follows from each consume callback.
            billingStatus.setValue(5);
            processPurchases(list);
        } else if (billingResult.b() == 1) {
            billingStatus.setValue(-2);
        } else if (billingResult.b() == 7) {
            // Codes 7 and 3 both replay purchase history and consume it instead of ending in
            // failure.
            billingClient.g(
                    "inapp",
                    new o_2() {
                        @Override
                        public void a(f billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.b() == 0) {
                                processPurchaseHistory(list);
                                // Status 7 is set as soon as consumption is requested; the records
                                // arrive later from the consume callbacks.
                                billingStatus.setValue(7);
                            } else {
                                billingStatus.setValue(-2);
                            }
                        }
                    }
            );
        } else if (billingResult.b() == 3) {
            billingClient.g(
                    "inapp",
                    new o_2() {
                        @Override
                        public void a(f billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.b() == 0) {
                                processPurchaseHistory(list);
                                billingStatus.setValue(7);
                            } else {
                                billingStatus.setValue(-2);
                            }
                        }
                    }
            );
        } else {
            billingStatus.setValue(-2);
        }
    }

    @Override
    public void a(f iabResult) {
        // Google Play 对象准备就绪后，将调用此回调
        if (iabResult.b() == 0) {
            billingStatus.setValue(2);
            //  查询商品
            querySkuDetails();
        } else if (iabResult.b() == 3) {
            // This branch leaves billingStatus at 1, the value set by initBilling.
            ToastUtils.show(R.string.tip_billing_unavailable);
        } else {
            // 其他的一些返回错误处理
            billingStatus.setValue(-2);
        }
    }

    /**
     * 处理购买订单
     */
    public final void processPurchaseHistory(List<PurchaseHistoryRecord> purchases) {
        if (purchases == null) {
            return;
        }
        for (PurchaseHistoryRecord purchase : purchases) {
            g.a_2 consumeParams = g.b();
            consumeParams.b(purchase.c());
            billingClient.a(
                    consumeParams.a(),
                    new h_2() {
                        @Override
                        public void a(f consumeResult, String s) {
                            // Posts one record per sku on the purchase. orderId is "" when the
                            // original JSON lacks it.
                            for (int i = 0; i < purchase.b().size(); i++) {
                                String sku = purchase.b().get(i);
                                JSONObject jsonObject = JSON.parseObject(purchase.a());
                                String orderId = "";
                                if (jsonObject.containsKey("orderId")) {
                                    orderId = jsonObject.getString("orderId");
                                }
                                Map<String, String> records = new HashMap<>();
                                records.put("productId", sku);
                                records.put("token", purchase.c());
                                records.put("orderId", orderId);
                                records.put("originalJson", purchase.a());
                                records.put("type", "PurchaseHistoryRecord");
                                purchaseRecordsLive.setValue(records);
                            }
                        }
                    }
            );
        }
    }

    public final void processPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            g.a_2 consumeParams = g.b();
            consumeParams.b(purchase.d());
            billingClient.a(
                    consumeParams.a(),
                    new h_2() {
                        @Override
                        public void a(f consumeResult, String s) {
                            // Runs once the consume attempt completes, whatever consumeResult
                            // holds. Each sku posts its own record, followed by status 7.
                            for (int i = 0; i < purchase.c().size(); i++) {
                                String sku = purchase.c().get(i);
                                Map<String, String> records = new HashMap<>();
                                records.put("productId", sku);
                                records.put("token", purchase.d());
                                records.put("orderId", purchase.a());
                                records.put("originalJson", purchase.b());
                                records.put("type", "Purchase");
                                purchaseRecordsLive.setValue(records);
                                billingStatus.setValue(7);
                            }
                        }
                    }
            );
        }
    }

    public boolean launchPurchaseFlow(Activity mActivity, String productId) {
        boolean flag = false;
        // 拉起谷歌支付
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        // Only products returned by querySkuDetails can be launched.
        if (skuDetails != null) {
            e.a_2 params = e.a();
            params.c(skuDetailsMap.get(productId));
            if (billingClient.d(mActivity, params.a()).b() == 0) {
                billingStatus.setValue(4);
                flag = true;
            }
        }
        // A missing SkuDetails or a nonzero launch result both show a toast and return false.
        if (!flag) {
            ToastUtils.show(R.string.pay_failed);
        }
        return flag;
    }
}
