/*
 * Shows a screen of one-time in-app products, lets a logged-in user buy one through the Play
 * Billing client, and reports results to analytics. onCreate builds the billing client and asks a
 * PaymentRepository for product ids. onProductsLoaded connects the client, queries details for
 * those ids and fills productList, which UnlockAdapter renders. Tapping a row's button calls
 * startVipPurchase, and the billing client answers through onPurchasesUpdated, which consumes each
 * purchase, submits it to the repository and records tracking events. extraParams, filled when a
 * purchase starts, and the fields read from the intent are shared state that trackBuyEvent reads
 * later.
 */
package com.melnoro.mindmaster.global.subscription;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics2.AdjustTracker;
import app.analytics3.AppController;
import app.model.holder.ActivityListResult;
import app.model.holder.NamedState;
import app.model.holder.StringListHolder;
import app.pricing.PricingViewModel;
import app.util.PrefsUtils;
import app.util.TextUtil;
import account.password.ui.UserSession;
import billing.recharge.PaymentCallback;
import billing.recharge.PaymentRepository;
import billing.recharge.PaymentResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, payment-result listener and billing purchase listener, so all
 * three callback streams land on this one instance.
 */
public class GlobalUnlockActivity extends EDBaseActivity implements View.OnClickListener, PaymentResultListener, PurchasesUpdatedListener {

    public RecyclerView recyclerView;

    public TextView nameView, privacyView, termsView, featuresView;

    public ImageView avatarView, backButton;

    /**
     * Backing list for UnlockAdapter; created empty in onCreate and refilled in place from each
     * product-details response, so the adapter never reads null after onCreate.
     */
    public List<ProductDetails> productList;

    /**
     * Set when a purchase or history batch is handled; onBackPressed reads it to decide whether to
     * log a cancel event.
     */
    public boolean purchased;

    public UnlockAdapter adapter;

    /**
     * Each of these five is copied from the launching intent's extras and stays null when that
     * extra is absent; trackBuyEvent reports empty ones as notuse.
     */
    public String featureLimitType;
    public String aiFeatureLimitType;
    public String buyNowType;
    public String exportLimitType;
    public String exposeType;

    /**
     * Purchase-specific tracking values, replaced by every startVipPurchase call and merged into
     * every later trackBuyEvent, including the success event.
     */
    public Map<String, String> extraParams = new HashMap<>();

    public PaymentCallback presenter;

    public PricingViewModel viewModel;

    /**
     * Created in onCreate with this activity as the purchase listener; it must exist before
     * onProductsLoaded calls startConnection.
     */
    public BillingClient billingClient;


    /**
     * Renders one row per entry in productList, each with its own buy button.
     */
    public class UnlockAdapter extends RecyclerView.Adapter<UnlockAdapter.UnlockViewHolder> {

        public class UnlockViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, priceView, openButton;

            public UnlockViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tv_unlock_title);
                priceView = itemView.findViewById(R.id.tv_unlock_price);
                openButton = itemView.findViewById(R.id.tv_unlock_open);
            }
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        @Override
        public void onBindViewHolder(UnlockViewHolder holder, int position) {
            // The position is read at bind time and captured by the click listener, so the slot
            // passed on purchase is where the row sat when it was bound.
            int pos = holder.getLayoutPosition();
            ProductDetails product = productList.get(pos);
            String title = product.getTitle();
            // strip the app-name suffix from the product title
            if(title.endsWith("(MindMaster - MindMapping)")) {
                title = title.substring(0, title.length() - 26);
            }
            holder.titleView.setText(title);
            // Only one-time offers carry a price here; a product without one shows an empty price.
            String price = product.getOneTimePurchaseOfferDetails() != null ?
                    product.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";
            holder.priceView.setText(price);

            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Offline or logged-out taps stop early but still log the click; logged-out
                    // users are sent to login instead of the billing flow.
                    if(!checkNetwork()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if(!UserSession.getInstance().isLoggedIn()) {
                        startLogin();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // pos + 1 turns the 0-based row into the 1-based slot used for vip_type and
                    // payment_type, e.g. the first row gives 1.
                    startVipPurchase(product, pos + 1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public UnlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UnlockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock_global, parent, false));
        }
    }


    @Override
    public void initData() {
        // Any repository result marks the user session as needing a sync.
        viewModel = new ViewModelProvider(this).get(PricingViewModel.class);
        viewModel.repository.result.observe(this, (result) -> {
            UserSession.getInstance().markSyncNeeded();
        });

    }

    @Override
    public void onProductsLoaded(StringListHolder data) {
        // A failed id fetch leaves the list empty and starts no billing connection.
        if (!data.isSuccess()) return;
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup queries products; BILLING_UNAVAILABLE shows a toast, and other
                // codes, like a later disconnect, are ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

                    // Every id is queried as an in-app product type, so ids of any other type
                    // return no details.
                    for (int i = 0; i < data.getNames().size(); i++) {
                        QueryProductDetailsParams.Product.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.Product.newBuilder();
                        queryProductDetailsParamsBuilder.setProductId(data.getNames().get(i)).setProductType(BillingClient.ProductType.INAPP);
                        skuList.add(queryProductDetailsParamsBuilder.build());
                    }

                    QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
                    builder.setProductList(skuList);
                    QueryProductDetailsParams queryProductDetailsParams = builder.build();

                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            if (productList == null) {
                                productList = new ArrayList<>();
                            }
                            // A null list keeps the previous products; otherwise the contents are
                            // replaced in place so the adapter's reference stays valid. The
                            // response can arrive off the main thread, hence the notify through
                            // runOnUiThread.
                            if (list != null) {
                                productList.clear();
                                productList.addAll(list);
                                runOnUiThread(() -> refreshProductList());
                            }
                        }

                        private void refreshProductList() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShortToast(getString(R.string.tip_billing_unavailable));
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        };

        // The connection starts only once product ids are known, and each call re-runs the details
        // query on a successful setup.
        billingClient.startConnection(listener);
    }


    @Override
    public void onError(ActivityListResult errorData) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the cancel event is logged as the screen closes;
        // nothing is logged after a handled purchase.
        if (!purchased) {
            Analytics.trackEventNameOnly("S_Cancel_Pay");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Branches compare view ids, so the four registered views need distinct ids; the click is
        // logged after every branch.
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == termsView.getId()) {

            Intent intent = new Intent();
            // The action comes from a string resource; the terms and privacy targets are also
            // resources, while the features page target is fixed in code.
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.global_term_url)));
            startActivity(intent);
        } else if (v.getId() == privacyView.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.global_privacy_url)));
            startActivity(intent);
        } else if (v.getId() == featuresView.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse("https://www.vendor.example/en/android-pro-free-comparison.html"));
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_global);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), true);
        nameView = findViewById(R.id.tv_unlock_name);
        recyclerView = findViewById(R.id.recycle_activity);
        avatarView = findViewById(R.id.iv_user_avatar);
        backButton = findViewById(R.id.iv_unlock_back);
        privacyView = findViewById(R.id.tv_unlock_privacy_policy);
        termsView = findViewById(R.id.tv_unlock_terms_of_service);
        featuresView = findViewById(R.id.tv_unlock_look_features);
        backButton.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        featuresView.setOnClickListener(this);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be turned back on in the next line.
        featuresView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        featuresView.getPaint().setAntiAlias(true);
        recyclerView = findViewById(R.id.recycle_activity);
        recyclerView.setNestedScrollingEnabled(false);
        // The list and adapter must exist before billing callbacks arrive, since the details
        // response calls adapter.notifyDataSetChanged.
        productList = new ArrayList<>();
        adapter = new UnlockAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        // The billing library requires pending purchases to be enabled before build.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        presenter = new PaymentRepository(this);
        // Starts the product-id fetch for the current user; no rows appear until ids arrive and
        // their details are queried.
        presenter.fetchProductList(UserSession.getInstance().getUserId());

        Intent extraIntent = getIntent();
        // A missing bundle leaves all five type fields null.
        if (extraIntent != null) {
            Bundle bundle = extraIntent.getExtras();
            readIntentExtras(bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the billing connection so it does not outlive the activity.
        if (billingClient != null) {
            billingClient.endConnection();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up the name and avatar after returning from the login
        // screen that a row tap can open.
        if (UserSession.getInstance().isLoggedIn()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onOrderResult(NamedState data) {
        // Each order result makes the view model reload prices.
        viewModel.reloadPrices();
    }

    /**
     * Copies only keys that are present, so an absent key keeps the field's earlier value; values
     * are cast to String, so a non-string extra throws ClassCastException.
     */
    public void readIntentExtras(Bundle bundle) {
        if (null != bundle) {
            if(bundle.containsKey("feature_limit_type")) {
                featureLimitType = (String) bundle.get("feature_limit_type");
            }
            if(bundle.containsKey("AIfeature_limit_type")) {
                aiFeatureLimitType = (String) bundle.get("AIfeature_limit_type");
            }
            if(bundle.containsKey("buynow_type")) {
                buyNowType = (String) bundle.get("buynow_type");
            }
            if(bundle.containsKey("export_limit_type")) {
                exportLimitType = (String) bundle.get("export_limit_type");
            }
            if(bundle.containsKey("expose_type")) {
                exposeType = (String) bundle.get("expose_type");
            }
        }
    }

    public final void refreshUserInfo() {
        // The nickname comes from default preferences with an empty fallback, so a missing value
        // shows a blank name.
        String nickname = (String) PrefsUtils.getDefaultValue(this,"nick_name","");

        nameView.setText(nickname);

        AppController.getApplication().loadAvatar(avatarView);
    }

    public final void reportPurchaseEvent(String orderJson) {
        // A null JSON is ignored; a JSON without productId yields an empty id, which matches no
        // branch and records nothing.
        if (orderJson == null) return;

        JSONObject purchaseObj = JSON.parseObject(orderJson);
        String productId = purchaseObj.containsKey("productId") ? purchaseObj.getString("productId") : "";

        // Each fixed id maps to a fixed USD amount, e.g. productId "2" records 39.00; any other id
        // records nothing.
        if ("1".equalsIgnoreCase(productId)) {
            AdjustTracker.trackRevenue("YOUR_ADJUST_EVENT_TOKEN_1", 9.99, "USD");

        } else if ("2".equalsIgnoreCase(productId)) {
            AdjustTracker.trackRevenue("YOUR_ADJUST_EVENT_TOKEN_2", 39.00, "USD");

        } else if ("3".equalsIgnoreCase(productId)) {
            AdjustTracker.trackRevenue("YOUR_ADJUST_EVENT_TOKEN_3", 59.00, "USD");

        } else if ("4".equalsIgnoreCase(productId)) {
            AdjustTracker.trackRevenue("YOUR_ADJUST_EVENT_TOKEN_4", 145.00, "USD");

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a list and ITEM_ALREADY_OWNED both go to handlePurchases, which returns at once
        // on a null list; BILLING_UNAVAILABLE falls back to the in-app purchase history.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user canceled: nothing to do
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    handlePurchaseHistory(list);
                }
            });
        }
    }





    /**
     * For every purchase, consumption is requested and, in its callback, each product in the
     * purchase is submitted to the repository with the user id, token and order id. The revenue
     * report runs right away, without waiting for the consume callback.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) return;

        for (final Purchase purchase : purchases) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    for (int i = 0; i < purchase.getProducts().size(); i++) {
                        presenter.submitPurchase(UserSession.getInstance().getUserId(), purchase.getProducts().get(i), purchase.getPurchaseToken(), purchase.getOrderId());
                    }

                }
            });

            reportPurchaseEvent(purchase.getOriginalJson());
        }

        // The success event and the purchased flag are set once per batch, even for an empty list,
        // and the event carries the extraParams of the last startVipPurchase.
        trackBuyEvent("payment_success");

        purchased = true;
    }

    /**
     * Same flow as handlePurchases for history records, but each order id is parsed from the
     * record's original JSON, empty if absent, and no success event is logged.
     */
    public final void handlePurchaseHistory(List<PurchaseHistoryRecord> purchases) {
        if (purchases == null) return;

        for (final PurchaseHistoryRecord purchase : purchases) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    for (int i = 0; i < purchase.getProducts().size(); i++) {
                        String sku = purchase.getProducts().get(i);
                        JSONObject orderObj = JSON.parseObject(purchase.getOriginalJson());
                        String orderId = orderObj.containsKey("orderId") ? orderObj.getString("orderId") : "";
                        presenter.submitPurchase(UserSession.getInstance().getUserId(),sku,purchase.getPurchaseToken(),orderId);
                    }
                }
            });

            reportPurchaseEvent(purchase.getOriginalJson());
        }

        purchased = true;
    }


    /**
     * Launches the billing sheet for one product; the outcome arrives later in onPurchasesUpdated.
     * position is the 1-based row slot, so any row after the first gets the other payment_type
     * label.
     */
    public final void startVipPurchase(ProductDetails skuDetails, int position) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(skuDetails);
        BillingFlowParams.ProductDetailsParams params = builder.build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(params);
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParams);
        BillingFlowParams flowParams = billingFlowParamsBuilder.build();
        billingClient.launchBillingFlow(GlobalUnlockActivity.this, flowParams);
        AdjustTracker.trackRevenue("YOUR_ADJUST_EVENT_TOKEN_BUY_VIP", 0, "USD");
        // Cleared first so values from an earlier tap never mix with this one.
        extraParams.clear();
        extraParams.put("vip_type",position + "");
        extraParams.put("payment_type",position > 1 ? "全平台会员" : "移动端会员");
        extraParams.put("vip_member_type",position + "");
        // A product without one-time offer details is tracked with a fixed failure label instead
        // of a price.
        extraParams.put("actual_amount_type",skuDetails.getOneTimePurchaseOfferDetails() != null ?
                skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : "获取商品价格详情失败");
        extraParams.put("pay_type","Google支付");
        trackBuyEvent("buyvip_click");
    }

    /**
     * Properties are put in order: intent fields, expose_type, extraParams, then buy_position, so
     * a later put wins when keys clash.
     */
    public final void trackBuyEvent(String eventCode) {
        Map<String,String> values = new HashMap<>();

        // Empty or whitespace-only values are sent as notuse.
        values.put("buynow_type",TextUtil.isEmptyOrSpace(buyNowType) ? "notuse" : buyNowType);
        values.put("feature_limit_type",TextUtil.isEmptyOrSpace(featureLimitType) ? "notuse" : featureLimitType);
        values.put("AIfeature_limit_type", TextUtil.isEmptyOrSpace(aiFeatureLimitType) ? "notuse" : aiFeatureLimitType);
        values.put("export_limit_type", !TextUtil.isEmptyOrSpace(exportLimitType) ? exportLimitType : "notuse");

        // Without an explicit exposeType, later checks overwrite earlier ones, so export wins over
        // AI, AI over direct buy, and direct buy over feature limit; e.g. featureLimitType and
        // exportLimitType both set gives the export label. If none is set, expose_type is left
        // out.
        if(TextUtil.isBlank(exposeType)) {
            if (!TextUtil.isBlank(featureLimitType)) {
                values.put("expose_type", "功能限制触发");
            }
            if (!TextUtil.isBlank(buyNowType)) {
                values.put("expose_type", "直接购买触发");
            }
            if (!TextUtil.isBlank(aiFeatureLimitType)) {
                values.put("expose_type", "AI功能限制");
            }
            if (!TextUtil.isBlank(exportLimitType)) {
                values.put("expose_type", "导出限制");
            }
        } else {
            values.put("expose_type",exposeType);
        }

        if (extraParams != null) {
            values.putAll(extraParams);
        }

        // Put last, so nothing in extraParams can replace buy_position.
        values.put("buy_position", "内购页");

        Analytics.trackEventMap(eventCode, values);
    }


}
