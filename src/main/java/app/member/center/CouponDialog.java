/*
 * Shows a coupon offer that is claimed on the first tap of the receive button and, once claimed,
 * counts down a few seconds before sending the user to the subscription page. Tapping receive asks
 * MemberPrivilegeViewModel to load the coupon; a successful result seen by the observer in
 * initOnCreate switches the view to the claimed state and starts a CountDownTimer. The timer
 * pushes each remaining time into expireTimeLiveData, and a second observer reads it back to
 * refresh the texts and to open the subscription page when the seconds run out. The static
 * anyShown flag, set in show and cleared in onDismiss, keeps a second show call from adding
 * another CouponDialog while one is up. The window fills the screen with a transparent background,
 * and the root layout is resized to the screen size read on attach and on configuration changes.
 */
package app.member.center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.member.api.CouponBinder;
import app.router.Router;
import app.ui.binding.ReceiveCouponDialogBinding;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class CouponDialog extends BaseDialogFragment2 implements View.OnClickListener {

    /**
     * Bound in onCreateView; every view access in this class goes through it.
     */
    public ReceiveCouponDialogBinding mBinding;
    /**
     * 1, 2 and 3 select the coupon text and icon in setupViews; any other value, including the
     * default 0, leaves the layout's own.
     */
    public int couponType;
    public String couponCode;
    /**
     * Not stored in the arguments; it is only sent as feature_limit_type in openSubscribePage.
     */
    public String featureLimitType;
    public int screenWidth;
    public int screenHeight;
    public MemberPrivilegeViewModel viewModel;
    /**
     * False until a claim succeeds; onClick uses it to choose between claiming the coupon and
     * opening the subscription page.
     */
    public boolean ready;
    /**
     * Static, so it is shared by all CouponDialog instances in the process.
     */
    public static boolean anyShown = false;

    /**
     * Seconds shown in the countdown before the subscription page opens.
     */
    private static final int SUBSCRIPTION_TIME = 3;

    private CountDownTimer countDownTimer;

    public static CouponDialog newInstance(int type, String code, String featureLimitType) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("code", code);
        CouponDialog fragment = new CouponDialog();
        fragment.featureLimitType = featureLimitType;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initOnCreate() {
        // Both observers are tied to this fragment's lifecycle, so they stop receiving values once
        // it is destroyed.
        viewModel = new ViewModelProvider(this).get(MemberPrivilegeViewModel.class);
        viewModel.couponLoader.result.observe(this, new Observer<CouponBinder.CouponBindResult>() {
            @Override
            public void onChanged( CouponBinder.CouponBindResult result) {
                if (result.isSuccess()) {
                    showClaimedState();
                }
            }
        });
        viewModel.expireTimeLiveData.observe(this, new Observer<Long>() {
            @Override
            public void onChanged( Long changeTime) {
                // changeTime is the timer's remaining milliseconds, so the subtraction gives
                // elapsed milliseconds and the division gives whole elapsed seconds; e.g. 2500 ms
                // elapsed gives count = 3 - 2 = 1, while 4000 ms elapsed gives -1 and opens the
                // page.
                long count = SUBSCRIPTION_TIME - ((long) (TimeUtils.getMillis(1) - changeTime) / 1000);
                if (count < 0) {
                    openSubscribePage();
                    return;
                }
                mBinding.descText.setText(AppController.getLocalizedString(R.string.tip_receive_jump_to_buy, count));
                // The remaining time itself is formatted for the validity text.
                String text = TextUtil.formatDuration(changeTime);
                mBinding.effectiveText.setText(AppController.getLocalizedString(R.string.tip_receive_coupon_effective, text));
            }
        });
    }

    public boolean tryMarkShown() {
        // Returns true only for the caller that flips the flag from false to true; later calls get
        // false until clearShownFlag runs.
        boolean result = !anyShown;
        anyShown = true;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads type and code from the arguments, falling back to 0 and "" when the arguments or
        // the keys are absent.
        couponType = (getArguments() != null && getArguments().containsKey("type")) ? getArguments().getInt("type") : 0;
        couponCode = (getArguments() != null && getArguments().containsKey("code")) ? getArguments().getString("code"): "";
        mBinding = ReceiveCouponDialogBinding.inflate(inflater, container, false);
        setupViews();
        return mBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen size is read here, before onCreateView, so applyLayoutSize has values when
        // setupViews posts it.
        readScreenSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScreenSize();
        // Re-reads the screen size so the root layout takes the new orientation's dimensions.
        applyLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling stops further ticks from updating the views or opening the subscription page
        // after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        clearShownFlag();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // When another instance is already marked shown, the call is dropped and this dialog is
        // never added.
        boolean attach = tryMarkShown();
        if (attach) {
            super.show(fm, tag);
        }

    }

    public final void readScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        ScreenUtils.init(getContext());
    }

    public final void setupViews() {
        // configureWindow returns early if the dialog or its window is not yet available, leaving
        // the window settings untouched.
        configureWindow();
        applyLayoutSize(AppController.getApplication().isPortrait());

        mBinding.receiveButton.setOnClickListener(this);
        mBinding.closeButton.setOnClickListener(this);
        if (this.couponType == 1) {
            mBinding.couponTypeText.setText("10元优惠券");
            mBinding.couponTypeIcon.setImageResource(R.drawable.vector_coupon_10_new);
        } else if (this.couponType == 2) {
            mBinding.couponTypeText.setText("9折优惠券");
            mBinding.couponTypeIcon.setImageResource(R.drawable.vector_coupon_10_percent);
        } else if (this.couponType == 3) {
            mBinding.couponTypeText.setText("85折优惠券");
            mBinding.couponTypeIcon.setImageResource(R.drawable.vector_coupon_15_percent);
        }
    }

    public final void showClaimedState() {
        ready = true;
        // Width and height 0 with a 1:1 ratio let the constraints size the success icon as a
        // square.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBinding.couponTypeIcon.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.dimensionRatio = "1:1";
            mBinding.couponTypeIcon.setLayoutParams(layoutParams);
        }
        mBinding.couponTypeIcon.setImageResource(R.drawable.vector_receive_success);
        mBinding.receiveButton.setText(R.string.tip_receive_to_use);
        mBinding.effectiveText.setVisibility(View.VISIBLE);
        // Shows the full countdown at once, before the first tick arrives.
        mBinding.descText.setText(AppController.getLocalizedString(R.string.tip_receive_jump_to_buy, SUBSCRIPTION_TIME));
        // Each one-second tick writes the remaining time to expireTimeLiveData; the observer in
        // initOnCreate does the text updates and the redirect.
        countDownTimer = new CountDownTimer(TimeUtils.getMillis(1), 1000) {
            public void onTick(long millisUntilFinished) {
                viewModel.expireTimeLiveData.setValue(millisUntilFinished);
            }

            public void onFinish() {
            }
        }.start();
    }

    public void clearShownFlag() {
        anyShown = false;
    }

    public final void applyLayoutSize(boolean isPortrait) {
        // Posted so it runs after the root's layout params are in place; it then sizes the root to
        // screenWidth by screenHeight.
        mBinding.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mBinding.rootLayout.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                mBinding.rootLayout.setLayoutParams(layoutParams);
            }
        });
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // The fragment is its own dismiss listener, so onDismiss runs the timer and flag cleanup.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.animation_btt);

        // MATCH_PARENT on both axes with zero margins and offsets makes the window cover the
        // screen, anchored at the bottom for the bottom-to-top animation.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Close only dismisses; receive either claims the coupon or, once ready, opens the
        // subscription page.
        if (view.getId() == mBinding.closeButton.getId()) {
            dismiss();
        } else if (view.getId() == mBinding.receiveButton.getId()) {
            if (this.ready) {
                openSubscribePage();
            } else {
                viewModel.loadCoupon(couponCode);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 进入会员中心
     */
    public final void openSubscribePage() {
        // The same map is logged as the activatevip_click event and appended as query parameters
        // to the subscribe deep link, so both carry identical values.
        Map<String, String> sensorsDataMap = new HashMap<>();
        sensorsDataMap.put("expose_type", "功能限制触发");
        String limitType = this.featureLimitType;
        sensorsDataMap.put("feature_limit_type", limitType);
        sensorsDataMap.put("buynow_type", "notuse");
        sensorsDataMap.put("AIfeature_limit_type", "notuse");
        Analytics.trackEventMap("activatevip_click", sensorsDataMap);
        String url = Router.appendQueryParameters("myapp://mindmaster.app/subscribe", sensorsDataMap);
        Router.handleUrl(getContext(), url);
        // Dismissing clears anyShown and cancels any running countdown through onDismiss.
        dismiss();
    }
}
