/*
 * Lists purchasable recognition packs and runs the in-app purchase through the billing library. A
 * successful PurchaseEvent delivered through the presenter callbacks carries the product ids; the
 * billing client then connects, queries their details and refills the product list. Tapping a pack
 * requires network and login, and otherwise opens LoginActivity. The store's result comes back in
 * onPurchasesUpdated, where each purchase is consumed so it can be bought again and is then
 * reported through the presenter. The client is built in onCreate and disconnected in onDestroy.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import app.core.model.event.LimitEvent;
import shared.core.model.pay.LoginEvent;
import app.core.model.event.PurchaseEvent;
import app.core.model.event.RecognizeEvent;
import app.core.model.event.UserEvent;
import app.core.ui.presenter.PresenterView;
import app.core.ui.presenter.UserPresenter;
import app.core.ui.presenter.UserPresenterImpl;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.PrefsUtils;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 解锁更多识别次数的界面
 */
public class UnlockActivity extends EDBaseActivity implements View.OnClickListener, PresenterView, PurchasesUpdatedListener {
    //管理内购的对象
    public BillingClient billingClient;
    public TextView privacyView;
    public TextView termsView;
    public ImageView backButton;
    public TextView featuresView;
    public TextView nameView;
    public ImageView avatarView;
    /**
     * Created once in bindViews and refilled in place, so the adapter always keeps the same list
     * reference.
     */
    public List<SkuDetails> products;
    public ProductAdapter adapter;
    public RecyclerView recyclerView;
    //记录用户识别次数的业务对象
    public UserPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        bindViews();
        initBillingClient();
        // Created after the billing client is built, so billingClient already exists when
        // onPurchaseEvent uses it.
        presenter = new UserPresenterImpl(this);
        presenter.initUser(AppController.getApplication().getUserId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //断开内购连接
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so returning from LoginActivity shows the newly logged-in
        // user's name and avatar.
        if (AppController.getApplication().isLoggedIn()) {
            loadUserNickname();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == termsView.getId()) {
            // Terms and privacy open addresses from string resources through a view intent whose
            // action is also a string resource. The features link uses a fixed address.
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            Uri uri = Uri.parse(getString(R.string.term_url));
            intent.setData(uri);
            startActivity(intent);
        } else if (v.getId() == privacyView.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            Uri uri = Uri.parse(getString(R.string.privacy_url));
            intent.setData(uri);
            startActivity(intent);
        } else if (v.getId() == featuresView.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            Uri uri = Uri.parse("https://www.vendor.example/en/pro-free-comparison.html");
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * 绑定支付服务内部的回调接口
     */
    private void initBillingClient() {
        // Registers this activity to receive purchase results and enables pending purchases before
        // building. No connection is opened here; that happens in onPurchaseEvent.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // OK with a list consumes and reports each purchase, and a user cancel is ignored. For
        // ITEM_ALREADY_OWNED, the purchases list from this same callback is processed once the
        // in-app purchase history query returns. Any other code does nothing.
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            queryPurchaseDetails(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void
                onPurchaseHistoryResponse(@NonNull BillingResult result, @Nullable List<PurchaseHistoryRecord> list) {
                    queryPurchaseDetails(purchases);
                }
            });
        }
    }

    /**
     * 消耗每笔购买并上报购买信息
     */
    public final void queryPurchaseDetails(final List<Purchase> purchases) {
        // Each purchase is consumed by its own token. The report inside the consume callback runs
        // whatever the consume result was, and sends the user id, the purchase's first SKU, its
        // token and its order id.
        for (Purchase purchase : purchases) {
            final Purchase purchaseInfo = purchase;
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchase.getPurchaseToken());
            ConsumeParams consumeParams1 = consumeParams.build();
            //结束支付，消耗掉支付凭证，告诉内购支付服务，允许用户再次购买
            billingClient.consumeAsync(consumeParams1, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult result, @NonNull String outToken) {
                    //上报购买信息
                    presenter.reportPurchase(AppController.getApplication().getUserId(), purchaseInfo.getSkus().get(0), purchaseInfo.getPurchaseToken(), purchaseInfo.getOrderId());
                }
            });
        }
    }

    /**
     * 启动支付流程
     */
    public final void launchBillingFlow(final SkuDetails productDetails) {
        // Opens the store's purchase sheet for one SkuDetails. The outcome arrives later in
        // onPurchasesUpdated, not as a return value.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(productDetails);
        BillingFlowParams flowParams = builder.build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    @Override
    public void onRecognizeEvent(RecognizeEvent event) {

    }

    @Override
    public void onUserEvent(UserEvent event) {

    }

    /**
     * 用户登录成功的回调
     */
    @Override
    public void onLoginEvent(LoginEvent event) {
        // Refreshes the account and limits on the application object. This screen's name and
        // avatar update on its next onResume.
        AppController.getApplication().refreshAccount();
        AppController.getApplication().refreshLimits();
    }

    /**
     * 连接支付服务并查询商品信息
     */
    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
        // Only a successful event opens a connection, and every such event starts a new one. The
        // event's product ids are queried as in-app products.
        if (event.isSuccess()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SkuDetailsParams queryParams = SkuDetailsParams.newBuilder().setSkusList(event.getProductId()).setType(BillingClient.SkuType.INAPP).build();
                        billingClient.querySkuDetailsAsync(queryParams, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> productDetailsList) {
                                // The list is replaced in place and the adapter is notified
                                // through runOnUiThread. When billing is unavailable, a toast is
                                // shown; other setup codes and disconnection are ignored.
                                if (null != products) {
                                    products.clear();
                                    products.addAll(productDetailsList);
                                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                                }
                            }
                        });
                    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.tip_billing_unavailable));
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

    private void bindViews() {
        nameView = findViewById(R.id.tv_unlock_name);
        recyclerView = findViewById(R.id.recycle_activity);
        avatarView = findViewById(R.id.iv_unlock_head);
        backButton = findViewById(R.id.iv_unlock_back);
        privacyView = findViewById(R.id.tv_unlock_privacy_policy);
        termsView = findViewById(R.id.tv_unlock_terms_of_service);
        featuresView = findViewById(R.id.tv_unlock_look_features);
        backButton.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        featuresView.setOnClickListener(this);
        // Underlines the features link through its paint flags, with anti-aliasing kept on.
        featuresView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        featuresView.getPaint().setAntiAlias(true);

        recyclerView = findViewById(R.id.recycle_activity);
        recyclerView.setNestedScrollingEnabled(false);
        // The list given to the adapter here is the one onPurchaseEvent later clears and refills.
        products = new ArrayList<>();
        adapter = new ProductAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void loadUserNickname() {
        // The nickname comes from the "nick_name" preference, defaulting to empty text. Avatar
        // loading is delegated to the application object.
        String nickname = (String) PrefsUtils.getDefaultValue(this, "nick_name", "");
        nameView.setText(nickname);
        AppController.getApplication().loadAvatar(avatarView);
    }

    @Override
    public void onLimitEvent(LimitEvent event) {

    }

    /**
     * One row per SkuDetails in products, showing its title and its store-formatted price.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ProductViewHolder holder, final int position) {
            String title = products.get(position).getTitle();
            String suffix = "(MindMaster - MindMapping)";
            // Strips the exact parenthesized store suffix only when the title ends with it. Any
            // space before the parenthesis remains, so "Pack (suffix)" becomes "Pack ".
            if (title.endsWith(suffix)) title = title.substring(0, title.length() - suffix.length());
            holder.titleView.setText(title);
            holder.priceView.setText(products.get(position).getPrice());
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks network first and then login. A logged-out user is sent to
                    // LoginActivity and must tap again after returning to start the purchase.
                    if (!checkNetwork()) return;
                    if (!AppController.getApplication().isLoggedIn()) {
                        openActivity(UnlockActivity.this, LoginActivity.class, null);
                    } else {
                        launchBillingFlow(products.get(position));
                    }
                }
            });
        }

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UnlockActivity.ProductAdapter.ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock, parent, false));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Holds the title, price and buy views from the item_unlock row layout.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView priceView;
            public TextView openButton;

            public ProductViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_unlock_title);
                priceView = itemView.findViewById(R.id.tv_unlock_price);
                openButton = itemView.findViewById(R.id.tv_unlock_open);
            }
        }
    }
}
