/*
 * Shows the AI recharge screen: a horizontal package list, a pay button, links to terms and
 * privacy, and two overlay tips. initPresenter creates the PaymentViewModel, and initData uses it,
 * so initPresenter must run first. initData then starts the package load and observes the result.
 * Loaded packages fill the adapter with the last one preselected, and each selection updates
 * selectedData and the pay button text. A pay click sends logged-out users to sign in and
 * otherwise routes to a pay URL built from the selected package. The purchase-instructions panel
 * is anchored beside the protocol text, and the quota bubble is anchored under the help icon.
 * Scrolling hides both overlays and fades the header background.
 */
package app.member.recharge;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.member.RechargeAIData;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.binding.RechargeBinding;
import app.router.Router;
import app.ai.recognition.AiConfigHelper;
import app.ai.recognition.AiConfigLoader;
import account.password.ui.UserSession;
import app.livedata.LiveDataBus;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TimeUtils;

import java.util.List;

/**
 * AI 充值页面
 */
public class RechargeFragment extends BaseFragment2 {
    /**
     * Set in onCreateView before setupViews runs, so every view access in this class depends on
     * onCreateView having happened.
     */
    public RechargeBinding binding;
    /**
     * Last measured height of the instructions panel, taken from the layout listener. It stays 0
     * until the panel first changes size, and positionPanels uses it.
     */
    public int contentHeight = 0;
    public RecyclerView recyclerView;
    public RechargeAdapter adapter;
    public PaymentViewModel viewModel;
    /**
     * Null until the package list loads, and while it is null a pay click is only tracked.
     */
    public RechargeAIData selectedData;

    private void setupViews() {
        //        状态栏高度
        int statusBarHeight = ScreenUtils.getStatusBarHeight(AppController.getApplication());
//        顶部的高度
        int topHeight = getResources().getDimensionPixelSize(R.dimen.width_size_default_44) + statusBarHeight;
//        渐变透明的高度
        int scrollHeight = (int) ((float) ScreenUtils.getScreenHeight(AppController.getApplication()) / 1.4f);
        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nsv, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滚动的进度
                int absY = Math.abs(scrollY);
                float alpha = 1.0f;
                if (absY <= scrollHeight) {
                    alpha = Math.min((float) absY / scrollHeight, 1.0f);
                }
                binding.mineBgImage.setAlpha(alpha);
            }
        });
        binding.mineTitleBgImage.setOnClickListener(this::onBackClick);
        // The title bar and its placeholder both get the 44dp bar height plus the status bar
        // height, so the content starts below the overlaid title.
        binding.titleLayout.getLayoutParams().height = topHeight;
        binding.titleBarPlaceholder.getLayoutParams().height = topHeight;
        recyclerView = binding.plansRecycler;
        // A horizontal layout manager lays the packages out side by side.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RechargeAdapter();

        recyclerView.setAdapter(adapter);
        // Tapping a package row goes through onPackageSelected, which moves the highlight and
        // updates the pay button.
        adapter.setOnItemClickListener((pos, item) -> {
            onPackageSelected(pos, item);
        });
        binding.payText.setOnClickListener(this::onPayClick);



        //        设置上面的隐私政策和term
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(AppController.getLocalizedString(R.string.recharge_purchase_instructions_content3));
        // length2 and length4 bracket only the appended protocol text. For example, a 10-character
        // lead and a 6-character protocol give spans over [10, 16).
        int length2 = stringBuilder.length();
        stringBuilder.append(AppController.getLocalizedString(R.string.recharge_purchase_instructions_content3_protocol));
        int length4 = stringBuilder.length();
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_00C4A1)), length2, length4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the protocol part opens the purchase-instructions panel instead of navigating
        // anywhere.
        stringBuilder.setSpan(new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                showPanels();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.fill_color_00C4A1));
                // Keeps the link color and drops the default underline that ClickableSpan would
                // otherwise draw.
                ds.setUnderlineText(false);
            }
        }, length2, length4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView never delivers taps to the ClickableSpan.
        binding.rechargeProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.rechargeProtocolText.setText(stringBuilder);
        // A tap anywhere on the root closes the instructions panel.
        binding.getRoot().setOnClickListener(this::onTipCloseClick);
        binding.dotTipBinding.viewMask.setOnClickListener(this::onTipDismissClick);
        binding.termsOfServiceText.setOnClickListener(this::onTermClick);
        binding.privacyPolicyText.setOnClickListener(this::onPrivacyClick);
        // The unlock-membership text and the help icon are shown only when a free quota exists.
        binding.unlockMemberText.setVisibility(AiConfigHelper.hasFreeQuota() ? View.VISIBLE : View.GONE);
        binding.unlockMemberText.setOnClickListener(this::onSubscribeClick);
        binding.aiHelpIcon.setVisibility(AiConfigHelper.hasFreeQuota() ? View.VISIBLE : View.GONE);
        binding.aiHelpIcon.setOnClickListener(this::onCostTipClick);
        binding.aiLimitTipBinding.viewMask.setOnClickListener(this::onBubbleCloseClick);
        // The quota bubble uses the loaded tips text and falls back to the string resource when
        // that text is null or empty.
        if (!TextUtils.isEmpty(AiConfigLoader.tips)){
            binding.aiLimitTipBinding.tvTipContent.setText(AiConfigLoader.tips);
        }else {
            binding.aiLimitTipBinding.tvTipContent.setText(getString(R.string.tip_ai_member_expires));
        }
        // Both overlays are hidden on scroll because their positions were computed for the earlier
        // scroll offset. The header alpha is |scrollY| / scrollHeight, capped at 1. For example, a
        // 2240px screen gives scrollHeight 1600, and scrollY 800 gives alpha 0.5.
        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nsv, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                binding.aiLimitTipBinding.viewMask.setVisibility(View.GONE);
                binding.dotTipBinding.viewMask.setVisibility(View.GONE);
                binding.mineBgImage.setAlpha(Math.min((float) Math.abs(scrollY) / scrollHeight, 1.0f));
            }
        });
    }

    @SensorsDataInstrumented
    private void onBubbleCloseClick(View v) {
        binding.aiLimitTipBinding.viewMask.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onCostTipClick(View v) {
        showBubbleTip();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onSubscribeClick(View v) {
        // Opens the subscription deep link, tagged with the "AITokenRecharge" source.
        Router.handleUrlWithSource(requireActivity(), "myapp://mindmaster.app/subscribe", "AITokenRecharge");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onPrivacyClick(View v) {
        Router.handleUrl(requireActivity(), AppController.getLocalizedString(R.string.cn_privacy_url));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onTermClick(View v) {
        Router.handleUrl(requireActivity(), AppController.getLocalizedString(R.string.cn_term_url));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onTipDismissClick(View v) {
        this.binding.dotTipBinding.viewMask.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onTipCloseClick(View v) {
        this.binding.dotTipBinding.viewMask.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @SensorsDataInstrumented
    private void onBackClick(View v) {
        // When hosted in MainActivity, back is signalled over the bus with "backToNative" rather
        // than by finishing the activity.
        if (requireActivity() instanceof MainActivity) {
            LiveDataBus.getInstance()
                    .getChannel("bus_key_flutter_back")
                    .post("backToNative");
        } else {
            requireActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onPayClick(View v) {
        // A pay attempt needs a selected package and must not be a rapid repeat click. Otherwise
        // only the click is tracked.
        if (selectedData != null && !TimeUtils.isFastClick()) {
            // 未登录时先去登录
            if (!UserSession.getInstance().isLoggedIn()) {
                // A logged-out user is sent to sign in, and no pay URL is opened.
                onSignInClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Payment continues through the router with a URL built from the selected package. The
            // view model's pay methods are not called here.
            Router.handleUrl(requireActivity(), Router.buildPayUrl(selectedData));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onRechargeListLoaded(List<RechargeAIData> rechargeAIData) {
        // A null or empty list is ignored, so the adapter and any existing selection stay as they
        // were.
        if (rechargeAIData == null || rechargeAIData.size() < 1) {
            return;
        }
        adapter.setItems(rechargeAIData);
        // The last package is preselected and scrolled into view. For example, with 4 packages
        // index 3 is chosen, which is the row the adapter badges as most cost-effective.
        int index = rechargeAIData.size() - 1;
        adapter.setSelectedIndex(index);
        showSelectedData(rechargeAIData.get(index));
        recyclerView.scrollToPosition(index);
    }

    private void onPackageSelected(int pos, RechargeAIData item) {
        adapter.setSelectedIndex(pos);
        showSelectedData(item);
    }

    public final void showSelectedData(RechargeAIData item) {
        selectedData = item;


        // The label is the pay-now text, then a yen sign, then getPrice().
        binding.payText.setText(getString(R.string.tip_pay_now) + "\u00a5" + item.getPrice());
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.loadAiRechargeConfig();

        // Observed with the fragment as lifecycle owner. Each posted list is handled once because
        // the LiveData is single-event.
        viewModel.getAiRechargeData().observe(this, this::onRechargeListLoaded);

    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Scoped to this fragment, so the view model and its loaded data live as long as the
        // fragment does.
        viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);

    }

    public final void showPanels() {
        // The layout listener repositions the panel whenever its size changes. The posted call at
        // the end does the first positioning after the views have been measured.
        binding.dotTipBinding.slDotTip.addOnLayoutChangeListener(layoutChangeListener);
        binding.dotTipBinding.viewMask.setVisibility(View.VISIBLE);
        binding.dotTipBinding.viewBottomCover.setVisibility(View.VISIBLE);
        if (!DeviceState.getInstance().isMindMasterGFlag()) {
            // The description line is shown only when the MindMasterG flag is off.
            binding.dotTipBinding.tvTipDesc.setVisibility(View.VISIBLE);
        }
        binding.dotTipBinding.viewBottomCover.post(this::positionPanels);

    }
    /**
     * Reacts only to size changes, not to moves. It records the new height so the top margin can
     * subtract it.
     */
    public View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        int height = bottom - top;
        int width = right - left;
        AppLogger.logInfo("Recharge","onLayoutChange=height:"+height+",width="+width);
        if (height != oldBottom - oldTop || width != oldRight - oldLeft) {
            contentHeight = height;
            positionPanels();


        }

    };
    public final void positionPanels() {
        float sp = 0.2f;
        // The anchor's x is the protocol text's right edge minus 20% of its width. For example,
        // right 1000 and width 800 give 840.
        int iconCenterX = (int) (binding.rechargeProtocolText.getRight() - binding.rechargeProtocolText.getMeasuredWidth() * sp);
        // The anchor's y is the protocol text's top within the instructions layout, minus the
        // current scroll, so it tracks the visible position.
        int iconCenterY = binding.purchaseInstructionsLayout.getTop() + binding.rechargeProtocolText.getTop() - binding.scrollView.getScrollY();

        int scrollViewWidth = binding.contentLayout.getMeasuredWidth();
        int tipViewWidth = getResources().getDimensionPixelOffset(R.dimen.width_size_default_252);
        ConstraintLayout.LayoutParams tipLp = (ConstraintLayout.LayoutParams) binding.dotTipBinding.slDotTip.getLayoutParams();
        // The panel is right-aligned: content width minus the 252dp panel width minus a 10dp gap.
        tipLp.leftMargin = scrollViewWidth - tipViewWidth - (int) AppController.getDimensionPx(R.dimen.width_size_default_10);
        // The panel is raised by its own height so it sits above the anchor, then shifted 24dp
        // down. Before the first size change contentHeight is 0.
        tipLp.topMargin = iconCenterY - contentHeight + (int) AppController.getDimensionPx(R.dimen.width_size_default_24);
        tipLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.dotTipBinding.slDotTip.setLayoutParams(tipLp);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.dotTipBinding.ivArrow.getLayoutParams();
        // The arrow is centered horizontally on the anchor and placed 8dp below it.
        lp.leftMargin = (int) (iconCenterX - binding.dotTipBinding.ivArrow.getMeasuredWidth() * 0.5f);
        lp.topMargin = iconCenterY + (int) AppController.getDimensionPx(R.dimen.width_size_default_8);
        binding.dotTipBinding.ivArrow.setRotation(180);
    }
    public final void showBubbleTip() {
        // INVISIBLE rather than GONE keeps the mask laid out, so its measured width is available
        // in the posted runnable, which finally makes it VISIBLE.
        binding.aiLimitTipBinding.viewMask.setVisibility(View.INVISIBLE);
        binding.aiLimitTipBinding.viewBottomCover.setVisibility(View.VISIBLE);
        binding.aiLimitTipBinding.tvTipTitle.setVisibility(View.GONE);
        binding.aiLimitTipBinding.tvTipDesc.setVisibility(View.GONE);
        int[] loc = new int[2];
        // Window coordinates are used, so the anchor reflects where the icon actually is on screen
        // after scrolling.
        binding.aiHelpIcon.getLocationInWindow(loc);
        int anchorCenterX = (int) (loc[0] + binding.aiHelpIcon.getMeasuredWidth() * 0.5f);
        int anchorCenterY = loc[1];
        // Posting the work lets the hidden title and description re-measure before the arrow and
        // panel sizes are read.
        binding.aiLimitTipBinding.viewMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.aiLimitTipBinding.ivArrow.getLayoutParams();
                lp.leftMargin = (int) (anchorCenterX - binding.aiLimitTipBinding.ivArrow.getMeasuredWidth() * 0.5f);
                lp.topMargin = anchorCenterY + binding.aiHelpIcon.getMeasuredHeight();

                float sp = 0.6f;
                // The bubble width is the smaller of 60% of the mask width and 272dp. For example,
                // a 1000px mask gives 600px unless 272dp is narrower.
                int tipViewWidth = (int) Math.min(binding.aiLimitTipBinding.viewMask.getMeasuredWidth() * sp, AppController.getDimensionPx(R.dimen.width_size_default_272));
                ConstraintLayout.LayoutParams rclp = (ConstraintLayout.LayoutParams) binding.aiLimitTipBinding.slDotTip.getLayoutParams();
                // The bubble is placed so the anchor falls three quarters of the way across it,
                // clamped at 0. For example, anchor 900 and width 600 give a left margin of 450.
                rclp.leftMargin = (int) Math.max(anchorCenterX - tipViewWidth * 0.75f, 0);
                // The bubble top starts 10dp above the arrow's top margin, so the two overlap.
                rclp.topMargin = lp.topMargin - (int) AppController.getDimensionPx(R.dimen.width_size_default_10);
                rclp.width = tipViewWidth;
                rclp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.aiLimitTipBinding.slDotTip.setLayoutParams(rclp);

                LinearLayout.LayoutParams tipLp2 = (LinearLayout.LayoutParams) binding.aiLimitTipBinding.tvTipContent.getLayoutParams();
                tipLp2.bottomMargin = (int) AppController.getDimensionPx(R.dimen.width_size_default_12);
                binding.aiLimitTipBinding.tvTipContent.setLayoutParams(tipLp2);
                binding.aiLimitTipBinding.viewMask.setVisibility(View.VISIBLE);
            }
        }, 0L);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RechargeBinding.inflate(getLayoutInflater());
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The listener added by showPanels is removed here, before the fragment is destroyed.
        binding.dotTipBinding.slDotTip.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroy();
    }
}
