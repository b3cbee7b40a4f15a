/*
 * Builds and runs a payment bottom bar that is inflated into a host ConstraintLayout. It offers a
 * choice between WeChat Pay and Alipay, an auto-renewal agreement row, and a pay button that shows
 * the price. The host calls initView first, then bindMemberData for each plan it shows;
 * bindMemberData fills the texts, picks which channels are visible and decides whether the bar
 * appears. A pay tap passes onPayClick's checks and reaches submitPay, which hands the checked
 * channel and the plan to MemberPurchaseViewModel. The view model's loading and pay-success
 * LiveData come back through onLoadingChanged and onPaySuccess, and the chosen channel is kept in
 * wechatSelected and persisted under "doc_payment_type".
 */
package app.member.center;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.ednet.retrofit.model.member.EduInfoStatusData;
import com.melnoro.ednet.retrofit.model.member.MemberData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.password.ui.UserSession;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.net.url.NetConfig;
import app.router.Router;
import app.ui.binding.PaymentBinding;
import app.ui.dialog.ProgressDialogFragment;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.view.base.MapView;
import app.view.base.MapViewKt;

import java.util.List;
import java.util.Objects;

public abstract class MemberPurchaseFragment extends BaseFragment2 implements MapView {

    /**
     * Null until initView inflates it; nearly every method here reads it, so initView must run
     * before them.
     */
    public PaymentBinding binding;
    public MemberPurchaseViewModel viewModel;
    /**
     * At most one dialog is referenced; clearView replaces it and refresh dismisses it.
     */
    public ProgressDialogFragment loadingDialog;
    /**
     * The last non-null plan given to bindMemberData; while null, onPayClick and showBottomBar
     * return without doing anything.
     */
    public MemberData memberData;
    public EduInfoStatusData eduInfoData;
    /**
     * Set from the fragment arguments in onCreateView; a missing key leaves false and 0.
     */
    public boolean tabletStyle = false;
    public int tabletDialogWidth = 0;
    /**
     * Defaults to true but is overwritten from the stored preference in onCreateView, which also
     * defaults to true.
     */
    public boolean wechatSelected = true;

    public View getRootView() {
        return binding.getRoot();
    }

    public int getDialogWidth() {
        return tabletDialogWidth;
    }

    public boolean isTabletStyle() {
        return tabletStyle;
    }

    /**
     * Shows the loading dialog, dismissing any earlier one first. The tag carries the current time
     * so each show gets a distinct tag, and any exception is reported to analytics instead of
     * propagating.
     */
    @Override
    public void clearView() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = ProgressDialogFragment.newInstance("");
            loadingDialog.show(getChildFragmentManager(), "ProgressDialogFragment" + System.currentTimeMillis());
        } catch (Exception e) {
            AnalyticsReporter.reportBusinessException("Flutter show loading exception", "show loading " + this.getClass().getSimpleName() + "=" + e.getMessage());
        }
    }

    // Education plans can only be paid when this returns 1; subclasses may override.
    public int getAvailablePayChannelCount(boolean validOnly) {
        return 1;
    }

    /**
     * Adds the bar at full width and wrap-content height, pinned to the parent's bottom, then
     * wires every click handler and underlines the link texts.
     */
    public void initView(ConstraintLayout constraintLayout) {
        binding = PaymentBinding.inflate(getLayoutInflater());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayout.addView(binding.getRoot(), params);

        binding.llAlipay.setOnClickListener(this::onAlipaySelected);
        binding.checkboxAlipay.setOnClickListener(this::onAlipaySelected);
        binding.llWechatPay.setOnClickListener(this::onWechatSelected);
        binding.checkboxWepay.setOnClickListener(this::onWechatSelected);
        binding.tvAutoRenewalProtocol.setOnClickListener(this::onAutoRenewalInfoClick);
        SpannableString ss = new SpannableString(getString(R.string.tip_unlock_protocol_auto_renewal));
        UnderlineSpan span = new UnderlineSpan();
        // The underline covers the whole string, from 0 to its length.
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.tvAutoRenewalProtocol.setText(ss);

        // On tablets the bottom divider is a fixed 4dp. Otherwise it takes the navigation bar
        // height, capped at 18dp; at density 3 the cap is 54px, so a 48px bar stays 48px and a
        // 126px bar becomes 54px.
        ViewGroup.LayoutParams lp = binding.dividerBottom.getLayoutParams();
        if (isTabletStyle()) {
            lp.height = DensityUtils.dpToPx(requireContext(), 4f);
        } else {
            int height = ScreenUtils.getNavigationBarHeight();
            lp.height = height > DensityUtils.dpToPx(requireContext(), 18f) ? DensityUtils.dpToPx(requireContext(), 18f) : height;
        }

        binding.tvPay.setOnClickListener(this::onPayButtonClick);

        binding.tvTermsOfService.setOnClickListener(this::onTermsClick);
        SpannableString ss1 = new SpannableString(getString(R.string.tip_terms_of_service));
        UnderlineSpan span1 = new UnderlineSpan();
        ss1.setSpan(span1, 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.tvTermsOfService.setText(ss1);

        binding.tvPrivacyPolicy.setOnClickListener(this::onPrivacyClick);
        SpannableString ss2 = new SpannableString(getString(R.string.tip_privacy_policy));
        UnderlineSpan span2 = new UnderlineSpan();
        ss2.setSpan(span2, 0, ss2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        binding.tvPrivacyPolicy.setText(ss2);
    }

    /**
     * Each click handler performs its action first and reports the click to the Sensors Data
     * tracker on every return path.
     */
    @SensorsDataInstrumented
    private void onAutoRenewalInfoClick(View view) {
        Router.handleUrl(requireContext(), NetConfig.renewalAgreementUrl);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onPayButtonClick(View view) {
        onPayClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onTermsClick(View view) {
        Router.handleUrl(requireActivity(), AppController.getLocalizedString(R.string.cn_term_url));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onPrivacyClick(View view) {
        Router.handleUrl(requireActivity(), AppController.getLocalizedString(R.string.cn_privacy_url));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Keeps the two checkboxes mutually exclusive, both derived from wechatSelected;
     * refreshCheckState is called after each setChecked so the drawn state follows.
     */
    public final void refreshPayChannelCheck() {
        binding.checkboxWepay.setChecked(wechatSelected);
        binding.checkboxWepay.refreshCheckState();
        binding.checkboxAlipay.setChecked(!wechatSelected);
        binding.checkboxAlipay.refreshCheckState();
    }

    /**
     * The choice is recorded and persisted before the check. If the Alipay box is already ticked,
     * no redraw is needed; otherwise both boxes are refreshed.
     */
    @SensorsDataInstrumented
    public final void onAlipaySelected(View view) {
        wechatSelected = false;
        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_payment_type", wechatSelected);
        if (binding.checkboxAlipay.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        refreshPayChannelCheck();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Mirror of onAlipaySelected for WeChat Pay: it records true, persists it and redraws only
     * when the box was not already ticked.
     */
    @SensorsDataInstrumented
    public final void onWechatSelected(View view) {
        wechatSelected = true;
        PrefsUtils.putDocumentValue(AppController.getApplication(), "doc_payment_type", wechatSelected);
        if (binding.checkboxWepay.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        refreshPayChannelCheck();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Reads the checkbox rather than wechatSelected. When only one channel is offered,
     * updatePayChannels sets the box directly, so the forced channel is used even if the stored
     * preference differs.
     */
    public final void submitPay() {
        boolean isWechatPayChecked = binding.checkboxWepay.isChecked();
        viewModel.startPay(isWechatPayChecked, memberData);
    }

    /**
     * The view model is scoped to this fragment. The activity is bound so the Alipay SDK can be
     * given it, and the arguments are copied for analytics properties.
     */
    @Override
    public void initPresenter() {
        super.initPresenter();
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(MemberPurchaseViewModel.class);
        viewModel.bindActivity(requireActivity());
        viewModel.restoreArguments(getArguments());
    }

    /**
     * Both observers use this fragment as lifecycle owner, so they stop when it is destroyed.
     */
    @Override
    public void initData() {
        super.initData();
        viewModel.getPaySuccessLiveData().observe(this, this::onPaySuccess);
        viewModel.getLoadingLiveData().observe(this, this::onLoadingChanged);
    }

    /**
     * A null plan is ignored and the previous one stays bound.
     */
    public void bindMemberData(MemberData memberData, boolean refresh) {
        if (memberData == null) return;
        this.memberData = memberData;

        // The discount line appears only when the real price is below the normal price. The
        // discount text is located inside the localized sentence and made bold, and the channel
        // row's top margin is 8dp with the line or 18dp without it.
        if (memberData.realprice.price < memberData.realprice.normalPrice) {
            binding.tvPayDesc.setVisibility(View.VISIBLE);
            String discount = this.memberData.realprice.getDiscount();
            String discountDesc = AppController.getLocalizedString(R.string.tip_unlock_discount_desc, this.memberData.realprice.getDiscount());
            int start = discountDesc.indexOf(discount);
            int len = discount.length();
            SpannableString span = new SpannableString(discountDesc);
            StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
            span.setSpan(spanBold, start, start + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            binding.tvPayDesc.setText(span);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.llPayTools.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(requireContext(), 8f);
        } else {
            binding.tvPayDesc.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.llPayTools.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(requireContext(), 18f);
        }
        // Auto-renewal plans show the protocol row and a different button label. Both labels
        // append a no-break space, the yuan sign and the real price.
        if (memberData.isAutoRenewal) {
            setAutoRenewalVisible(true, refresh);
            binding.tvPay.setText(getString(R.string.tip_unlock_protocol_pay) + " \u00a5" + this.memberData.realprice.getPrice());
        } else {
            setAutoRenewalVisible(false, refresh);
            binding.tvPay.setText(getString(R.string.tip_pay_now) + " \u00a5" + this.memberData.realprice.getPrice());
        }
        updatePayChannels(memberData);
        // For "edu" plans, a negative purchase state from the view model hides the bar and returns
        // early, skipping showBottomBar.
        if (TextUtils.equals(memberData.platform, "edu")) {
            if (viewModel.getPurchaseState() < 0) {
                hideBottomBar();
                return;
            }
        }
        showBottomBar();
    }

    /**
     * With exactly one channel, "wxpay" or "alipay", only that row is shown, its box is ticked and
     * hidden, and the other row is hidden. For ["alipay"], the Alipay box is checked and the
     * WeChat row is gone. A null list, several channels or one unknown code falls through to
     * showing both rows, checked from wechatSelected.
     */
    public final void updatePayChannels(MemberData memberData) {
        List<String> payChannels = memberData.payChannels;
        if (payChannels != null && payChannels.size() == 1) {
            String channel = payChannels.get(0);
            if (Objects.equals(channel, "wxpay")) {
                binding.checkboxWepay.setChecked(true);
                binding.checkboxAlipay.setChecked(false);
                binding.llAlipay.setVisibility(View.GONE);
                binding.llWechatPay.setVisibility(View.VISIBLE);
                binding.checkboxWepay.setVisibility(View.GONE);
                return;
            } else if (Objects.equals(channel, "alipay")) {
                binding.checkboxWepay.setChecked(false);
                binding.checkboxAlipay.setChecked(true);
                binding.llWechatPay.setVisibility(View.GONE);
                binding.llAlipay.setVisibility(View.VISIBLE);
                binding.checkboxAlipay.setVisibility(View.GONE);
                return;
            }
        }
        binding.checkboxWepay.setChecked(wechatSelected);
        binding.checkboxAlipay.setChecked(!wechatSelected);
        binding.llAlipay.setVisibility(View.VISIBLE);
        binding.llWechatPay.setVisibility(View.VISIBLE);
        binding.checkboxAlipay.setVisibility(View.VISIBLE);
        binding.checkboxWepay.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the loading dialog through clearView, and false dismisses it through refresh.
     */
    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            clearView();
        } else {
            refresh();
        }
    }

    /**
     * Only dismisses the loading dialog; any exception from dismiss is swallowed.
     */
    @Override
    public void refresh() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void hideBottomBar() {
        binding.containerRoot.setVisibility(View.GONE);
    }

    /**
     * Does nothing until a plan is bound. It animates only when the bar was hidden, sliding it up
     * over 300ms from one own height below to rest, so repeated calls while visible have no
     * effect.
     */
    public void showBottomBar() {
        if (memberData == null) {
            return;
        }
        if (binding.containerRoot.getVisibility() != View.VISIBLE) {
            binding.containerRoot.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            binding.containerRoot.startAnimation(animation);
        }
    }

    /**
     * The gates run in order: a plan must be bound, the network check must pass, "edu" plans need
     * exactly one available channel, and auto-renewal plans need the protocol box ticked.
     * Otherwise an agreement dialog opens, and only agreeing, through onProtocolAgreed, submits
     * the payment.
     */
    public void onPayClick() {
        if (memberData == null) return;
        if (!checkNetwork()) return;
        if (TextUtils.equals("edu", memberData.platform)) {
            if (getAvailablePayChannelCount(true) != 1) {
                return;
            }
        }
        if (memberData.isAutoRenewal) {
            if (!binding.checkboxUnlockProtocol.isChecked()) {
                AutoRenewalDialog autoRenewalDialog = AutoRenewalDialog.newInstance(this::onProtocolAgreed);
                autoRenewalDialog.show(getChildFragmentManager(), "AutoRenewalProtocolDialog");
                return;
            }
        }
        submitPay();
    }

    /**
     * Only toggles the protocol row between VISIBLE and GONE.
     */
    public final void setAutoRenewalVisible(boolean isVisible, boolean animated) {
        binding.llProtocol.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * false is ignored; true closes the host activity with RESULT_FIRST_USER as its result.
     */
    private void onPaySuccess(Boolean success) {
        if (success) {
            requireActivity().setResult(Activity.RESULT_FIRST_USER);
            requireActivity().finish();
        }
    }

    /**
     * Ticks the protocol box so a later tap passes the check in onPayClick, then submits at once.
     */
    private void onProtocolAgreed() {
        binding.checkboxUnlockProtocol.setChecked(true);
        submitPay();
    }

    @Override
    public void showProgress(int progress) {
        MapViewKt.setPenWidth(this, progress);
    }

    @Override
    public void showMessage(String message) {
        MapViewKt.bindTitle(this, message);
    }

    /**
     * Tablet options and the stored channel choice are read before the base class creates the
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            tabletStyle = argBundle.getBoolean("tabletStyle");
            tabletDialogWidth = argBundle.getInt("tabletDialogWidth");
        }
        wechatSelected = (Boolean) PrefsUtils.getDocumentValue(AppController.getApplication(), "doc_payment_type", Boolean.TRUE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * UserSession.initialized is used as a one-shot flag: it is cleared before the view model's
     * success handling runs, so that handling runs once each time the flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.initialized) {
            UserSession.initialized = false;
            viewModel.onPaySuccess();
        }
    }
}
