/*
 * Lists one-time in-app products and runs the Google Play Billing purchase flow for them. onCreate
 * builds a BillingClient and asks UnlockPresenter to query skus for the current user. When
 * onLoginEvent receives a successful SkuQueryEvent, it connects the client, fetches SkuDetails for
 * the event's ids and refreshes the list on the UI thread. Tapping a row's button starts the
 * billing flow once the action and login checks pass; completed purchases are consumed and each of
 * their skus is reported to the presenter. A PurchaseEvent refreshes user and VIP info, and
 * onDestroy ends the client connection.
 */
package com.melnoro.mindmaster.global.account;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melnoro.mindmaster.global.signin.SignInActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.core.base.event.PurchaseEvent;
import app.core.base.event.SkuQueryEvent;
import shared.core.model.pay.VipStateEvent;
import app.core.main.contract.unlock.UnlockPresenter;
import app.core.main.contract.unlock.UnlockPresenterImpl;
import app.core.main.contract.unlock.UnlockView;
import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class GlobalUnlockActivity extends EDBaseActivity implements View.OnClickListener, UnlockView, PurchasesUpdatedListener {
    public TextView nameText;
    public ImageView headImage;
    public TextView termsText;
    public TextView privacyText;
    public TextView featuresText;
    public ImageView backButton;

    /**
     * Built in initBillingClient but connected only inside onLoginEvent; launchPurchaseFlow and
     * consumeAsync rely on that connection having been made.
     */
    public BillingClient billingClient;
    /**
     * Backing list for SkuAdapter; sku responses replace its contents in place, so the adapter
     * keeps the same reference.
     */
    public List<SkuDetails> skuDetailsList;
    public RecyclerView recyclerView;
    public GlobalUnlockActivity.SkuAdapter skuAdapter;
    public UnlockPresenter presenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_unlock_global);
        setStatusBarColor(getResources().getColor(R.color.fill_color_ffffff), true);
        // initViews runs first so skuAdapter and skuDetailsList exist before any sku response
        // tries to refresh them.
        initViews();

        initBillingClient();
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_unlock_name);
        recyclerView = findViewById(R.id.recycle_activity);
        headImage = findViewById(R.id.iv_unlock_head);
        backButton = findViewById(R.id.iv_unlock_back);
        privacyText = findViewById(R.id.tv_unlock_privacy_policy);
        termsText = findViewById(R.id.tv_unlock_terms_of_service);
        featuresText = findViewById(R.id.tv_unlock_look_features);
        backButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        featuresText.setOnClickListener(this);
        TextPaint tp = featuresText.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
        recyclerView = findViewById(R.id.recycle_activity);
        recyclerView.setNestedScrollingEnabled(false);
        skuDetailsList = new ArrayList<>();
        skuAdapter = new GlobalUnlockActivity.SkuAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(skuAdapter);
    }

    private void initBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        // The Play Billing library needs this call before build() for one-time products, or
        // build() fails.
        builder.enablePendingPurchases();

        billingClient = builder.build();
        // The presenter is created after billingClient is built, so a sku event it triggers finds
        // a non-null client.
        presenter = new UnlockPresenterImpl(this);
        presenter.querySkus(UserSession.getInstance().getUserId());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the OK code with a non-null list leads to consuming; codes other than the three
        // handled here are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item already owned: query the purchase history, then handle the reported purchases again.
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if (purchases != null) {
                        handlePurchasesFrom(GlobalUnlockActivity.this, purchases);
                    }
                }
            });
        }
    }

    /**
     * Consumes each purchase, which makes the one-time product purchasable again, and reports it
     * from the consume callback; the report is sent whatever result code that callback receives.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //consume a purchase
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams params = builder.build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Report every sku of the consumed purchase.
                    for (int i = 0; i < purchase.getSkus().size(); i++) {
                        // The user id is read when the consume callback runs, not when the
                        // purchase was made.
                        presenter.reportPurchase(UserSession.getInstance().getUserId(), purchase.getSkus().get(i), purchase.getPurchaseToken(),purchase.getOrderId());
                    }
                }
            };
            billingClient.consumeAsync(params, listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the name and avatar appear after returning from SignInActivity.
        if (UserSession.getInstance().isLoggedIn()) {
            showNickName();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onVipStateChanged(VipStateEvent event) {

    }

    @Override
    public void onUserEvent(PurchaseEvent event) {
        // Both user info and VIP info are refreshed after a purchase event.
        UserSession.getInstance().refreshUserInfo();
        UserSession.getInstance().refreshVipInfo();
    }

    public static void purchaseSkuFrom(GlobalUnlockActivity act, SkuDetails skuDetails) {
        act.launchPurchaseFlow(skuDetails);
    }

    /**
     * Needs a connected client; the outcome arrives asynchronously in onPurchasesUpdated.
     */
    public final void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = builder.build();

        BillingClient client = this.billingClient;
        client.launchBillingFlow(this, flowParams);
    }

    public static void handlePurchasesFrom(GlobalUnlockActivity act, List<Purchase> purchases) {
        act.handlePurchases(purchases);
    }

    /**
     * Only a successful event starts a connection, and each such call starts a new one.
     */
    @Override
    public void onLoginEvent(SkuQueryEvent event) {
        if (event.isSuccess()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready: query the sku details.
                        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                        builder.setSkusList(event.getSkuIds());
                        // INAPP matches the type used for the history query and the consume path
                        // above.
                        builder.setType(BillingClient.SkuType.INAPP);
                        SkuDetailsParams params = builder.build();

                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                // The list is cleared only when a non-null list arrives, so a
                                // failed query keeps showing the earlier products.
                                if (skuDetailsList == null) {
                                    skuDetailsList = new ArrayList<>();
                                }
                                if (list != null) {
                                    skuDetailsList.clear();
                                    skuDetailsList.addAll(list);
                                    // Billing callbacks may run off the main thread, so the
                                    // adapter is notified through runOnUiThread.
                                    runOnUiThread(() -> {
                                        refreshSkus();
                                    });

                                }
                            }

                            private void refreshSkus() {
                                skuAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // BILLING_UNAVAILABLE
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip(getString(R.string.tip_billing_unavailable));
                            }
                        });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }

            });
        }
    }


    public final void showNickName() {
        // Reads the saved nickname, with an empty string as the default when none is stored.
        String presentName = (String) PrefsUtils.getDefaultValue(this, "nick_name", "");
        nameText.setText(presentName);
        AppController.getApplication().loadUserAvatar(headImage);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Each link builds a view intent from the action string in the resources, so an external
        // handler opens the page.
        if (view.getId() == backButton.getId()) {
            finish();
        } else if (view.getId() == termsText.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.global_term_url)));
            startActivity(intent);
        } else if (view.getId() == privacyText.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.global_privacy_url)));
            startActivity(intent);
        } else if (view.getId() == featuresText.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse("https://www.product.example/en/android-pro-free-comparison.html"));
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public class SkuAdapter extends RecyclerView.Adapter<GlobalUnlockActivity.SkuAdapter.SkuViewHolder> {
        @Override
        public GlobalUnlockActivity.SkuAdapter.SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_unlock_global, parent, false);
            return new GlobalUnlockActivity.SkuAdapter.SkuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GlobalUnlockActivity.SkuAdapter.SkuViewHolder holder, int position) {
            // The index is fixed at bind time and reused by the click handler below to pick the
            // product.
            int index = holder.getAdapterPosition();
            String title = skuDetailsList.get(index).getTitle();
            // Drops a fixed app-name suffix whose length is exactly 26 characters, e.g. "Lifetime
            // " plus the suffix becomes "Lifetime " with its trailing space kept.
            if (title.endsWith("(MindMaster - MindMapping)")) {
                title = title.substring(0, title.length() - 26);
            }
            holder.titleText.setText(title);
            holder.priceText.setText(skuDetailsList.get(index).getPrice());
            holder.openText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    // Each early return still records the click for analytics, as the normal path
                    // does.
                    if(!isActionAllowed()){
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }

                    // Users who are not logged in go to sign-in, and no purchase is started.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        openActivity(GlobalUnlockActivity.this, SignInActivity.class, null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    purchaseSkuFrom(GlobalUnlockActivity.this, skuDetailsList.get(index));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            // skuDetailsList is never null here, because initViews creates it before the adapter
            // is attached.
            return skuDetailsList.size();
        }

        public class SkuViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView priceText;
            public TextView openText;

            public SkuViewHolder(View itemView) {
                super(itemView);
                this.titleText = itemView.findViewById(R.id.tv_unlock_title);
                this.priceText = itemView.findViewById(R.id.tv_unlock_price);
                this.openText = itemView.findViewById(R.id.tv_unlock_open);
            }
        }
    }


}
