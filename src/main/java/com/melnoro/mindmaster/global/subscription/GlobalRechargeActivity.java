/*
 * Shows the recharge plans and runs the purchase flow through two view models. Plans come from
 * GooglePurchaseViewModel, fill the adapter and supply the SKU list that starts BillingViewModel;
 * its SKU details fill in prices, and its purchase records go back to GooglePurchaseViewModel for
 * verification, whose result closes the flow. Tapping a plan launches the purchase and shows
 * loadingFrame, which blocks back navigation until a purchase result or a -1 or -2 billing status
 * hides it. The protocol link in the instructions opens a floating tip whose position is
 * recomputed whenever the tip's size changes.
 */
package com.melnoro.mindmaster.global.subscription;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;

import j.h.c.h.svg.SpaceSpan;
import app.ui.binding.ActivityRechargeBinding;
import app.ui.decor.TitleBar;
import app.util.AppLogger;
import app.download.Language;
import app.analytics3.AppController;
import app.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import billing.recharge.GooglePurchaseViewModel;
import billing.recharge.RechargePlanAdapter;
import billing.recharge.BillingViewModel;

/**
 * 海外版充值页面
 */
public class GlobalRechargeActivity extends EDBaseActivity {

    public TitleBar titleBar;

    public ActivityRechargeBinding binding;
    public RecyclerView recyclerView;
    public RechargePlanAdapter productAdapter;
    public GooglePurchaseViewModel productViewModel;
    public BillingViewModel orderViewModel;

    /**
     * Holds the last height of slDotTip reported by layoutChangeListener, and is 0 until the first
     * change; updateTipPosition subtracts it when placing the tip.
     */
    public int keyboardHeight;
    /**
     * Registered on slDotTip by showTipLayout and removed in onDestroy.
     */
    public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int heightNew = bottom - top;
            int widthNew = right - left;
            AppLogger.logInfo("Recharge", "onLayoutChange=height:" + heightNew + ",width=" + widthNew);
            //判断高度是不是真的变化，排除无变化是陷入死循环
            if (heightNew != oldBottom - oldTop || widthNew != oldRight - oldLeft) {
                // Stores the new height and places the tip again, so its bottom edge stays 24 dp
                // below finalY whatever its height.
                GlobalRechargeActivity.setKeyboardHeight(GlobalRechargeActivity.this, heightNew);
                GlobalRechargeActivity.refreshTipLayout(GlobalRechargeActivity.this);
            }
        }
    };

    public GlobalRechargeActivity() {
        keyboardHeight = 0;
    }

    @Override
    public void initLayout() {
        // Uses both view models, so initData must have created them before this runs. The load
        // starts before the observers attach; LiveData hands its latest value to a new observer,
        // so an early result is still delivered.
        super.initLayout();
        productViewModel.loadAiRechargeConfig();
        productViewModel.getAiRechargeData().observe(this, this::submitProducts);
        productViewModel.getPurchaseResult().observe(this, this::onPurchaseResult);
        orderViewModel.getSkuDetailsLive().observe(this, this::showProducts);
        orderViewModel.getPurchaseRecordsLive().observe(this, this::showPrices);
        orderViewModel.getBillingStatusLive().observe(this, this::onPayStatus);
    }

    @Override
    public void initData() {
        super.initData();
        // Both view models are scoped to this activity, so they survive configuration changes of
        // this screen.
        productViewModel = new ViewModelProvider(this).get(GooglePurchaseViewModel.class);
        orderViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while loadingFrame is visible, which is the case after a
        // purchase launch.
        if (isErrorShown()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.fill_color_ffffff), false);
        binding = ActivityRechargeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        recyclerView = binding.plansList;
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        productAdapter = new RechargePlanAdapter();
        recyclerView.setAdapter(productAdapter);
        // A plan tap passes its SKU to onPaymentRequest.
        productAdapter.setPlanClickListener(this::onPaymentRequest);

        titleBar = new TitleBar(binding.titleBar.getRoot(), true);
        titleBar.setBackClickListener(v -> onBackButtonClick(v));
        titleBar.setTitleRes(R.string.MindMaster_str);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(AppController.getLocalizedString(R.string.recharge_purchase_instructions_content3));
        int start;

        String languageCode = AppController.getApplication().getLanguageCode();
        start = style.length();
        // For languages other than CN and JP, a one-character space carrying a SpaceSpan separates
        // the sentence from the link. start is moved past that space, so the colour and click
        // spans cover only the link text. For example, a 20-character sentence puts the space at
        // 20 and the spans start at 21; with no space they start at 20.
        if (!languageCode.equalsIgnoreCase(Language.CN.getCode()) && !languageCode.equalsIgnoreCase(Language.JP.getCode())) {
            style.append(" ");
            style.setSpan(new SpaceSpan(), start, ++start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        style.append(AppController.getLocalizedString(R.string.recharge_purchase_instructions_content3_protocol));
        int end = style.length();
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_00C4A1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                openAgreement(GlobalRechargeActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link drawing with the fill_color_00C4A1 colour and turns
                // off the underline.
                super.updateDrawState(ds);
                ds.setColor(GlobalRechargeActivity.this.getResources().getColor(R.color.fill_color_00C4A1));
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        binding.protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.protocolText.setText(style);

        // Tapping the mask hides only the mask; viewBottomCover and the layout listener stay.
        binding.dotTip.viewMask.setOnClickListener(v -> onDismissTipClick(v));
    }

    @Override
    public void onDestroy() {
        // Removes the listener that showTipLayout added before the activity is torn down.
        binding.dotTip.slDotTip.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroy();
    }

    @SensorsDataInstrumented
    private void onBackButtonClick(View v) {
        if (isErrorShown()) {
            // While loadingFrame shows, the title-bar back button only shows a loading toast
            // instead of closing the page.
            ToastUtils.show(R.string.loading_now);
        } else {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onDismissTipClick(View v) {
        binding.dotTip.viewMask.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onRetryClick(View v) {
        // Only hides the frame; nothing in the view models is touched.
        hideErrorView();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showProducts(Map skuDetailsMap) {
        productAdapter.applySkuPrices(skuDetailsMap);
    }

    /**
     * The SKU list follows the plan order, and the full list goes to initBilling; an empty plan
     * list gives an empty SKU list.
     */
    private void submitProducts(List<RechargeAIData> products) {
        productAdapter.setPlans(products);
        List<String> skuList = new ArrayList<>();
        for (RechargeAIData plan : products) {
            skuList.add(plan.getSku());
        }
        orderViewModel.initBilling(skuList);
    }

    private void showPrices(Map recordMap) {
        // Purchase records are passed to GooglePurchaseViewModel for verification, and the outcome
        // comes back through getPurchaseResult.
        productViewModel.verifyGooglePurchase(recordMap);
    }

    private void onPaymentRequest(String sku) {
        boolean result = orderViewModel.launchPurchaseFlow(this, sku);
        // loadingFrame appears only when launchPurchaseFlow returns true.
        if (result) {
            showErrorView();
        }
    }

    private void onPayStatus(Integer status) {
        // Only statuses -2 and -1 hide the frame; any other status leaves it until
        // onPurchaseResult.
        if (status == -2
                || status == -1) {
            hideErrorView();
        }
    }

    private void onPurchaseResult(Boolean result) {
        // Only success shows a toast, but either outcome hides the frame.
        if (result) {
            ToastUtils.show(R.string.recharge_purchase_success);
        }
        hideErrorView();
    }

    public void showErrorView() {
        binding.loadingFrame.setVisibility(View.VISIBLE);
        // The click listener is set again on each show; a tap only hides the frame.
        binding.loadingFrame.setOnClickListener(v -> onRetryClick(v));
    }

    public void hideErrorView() {
        binding.loadingFrame.setVisibility(View.GONE);
    }

    public final boolean isErrorShown() {
        return binding.loadingFrame.getVisibility() == View.VISIBLE;
    }

    public static void openAgreement(GlobalRechargeActivity activity) {
        activity.showTipLayout();
    }

    public final void showTipLayout() {
        // updateTipPosition is posted so it runs after the pending layout pass, when protocolText
        // and the tip have their measured sizes.
        binding.dotTip.slDotTip.addOnLayoutChangeListener(layoutChangeListener);
        binding.dotTip.viewMask.setVisibility(View.VISIBLE);
        binding.dotTip.viewBottomCover.setVisibility(View.VISIBLE);
        binding.dotTip.viewBottomCover.post(this::updateTipPosition);
    }

    public static int setKeyboardHeight(GlobalRechargeActivity activity, int height) {
        activity.keyboardHeight = height;
        return height;
    }

    public static void refreshTipLayout(GlobalRechargeActivity activity) {
        activity.updateTipPosition();
    }

    public final void updateTipPosition() {
        // The arrow is centred 80% of the way across the text: right 900 and width 600 give 780,
        // and half of a 40 px arrow brings its left margin to 760.
        int measuredWidth = binding.protocolText.getMeasuredWidth();
        int centerWidth = binding.protocolText.getRight();
        int arrowOffsetLeft = (int) (binding.protocolText.getRight() - measuredWidth * 0.2f);

        int titleTop = binding.protocolText.getTop();
        // Adds the top of the purchaseInstructions view to protocolText's top to get the vertical
        // reference finalY.
        int finalY = titleTop + binding.purchaseInstructions.getTop();
        int contentWidth = getResources().getDimensionPixelOffset(R.dimen.width_size_default_252);

        /*正常布局的宽高*/
        ConstraintLayout.LayoutParams layoutParamsContent = (ConstraintLayout.LayoutParams) binding.dotTip.slDotTip.getLayoutParams();
        // The tip's right side is aligned near protocolText's right edge: right minus 252 dp width
        // minus 10 dp, clamped at 0.
        layoutParamsContent.leftMargin = Math.max(centerWidth - contentWidth - (int) AppController.getDimensionPx(R.dimen.width_size_default_10), 0);
        // For example, finalY 1500, a height of 400 and 24 dp = 72 px give 1172; the result never
        // goes below 0.
        layoutParamsContent.topMargin = Math.max(finalY - keyboardHeight + (int) AppController.getDimensionPx(R.dimen.width_size_default_24), 0);
        layoutParamsContent.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.dotTip.slDotTip.setLayoutParams(layoutParamsContent);

        /*箭头布局*/
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.dotTip.ivArrow.getLayoutParams();
        layoutParams.leftMargin = (int) (arrowOffsetLeft - binding.dotTip.ivArrow.getMeasuredWidth() * 0.5f);
        layoutParams.topMargin = finalY + (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
        // setRotation sets an absolute angle, so calling this again leaves the arrow at 180
        // degrees.
        binding.dotTip.ivArrow.setRotation(180);
    }

}
