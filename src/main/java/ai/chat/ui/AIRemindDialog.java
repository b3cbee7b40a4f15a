/*
 * Shows a full-screen, bottom-anchored dialog that stops the shared chat generation. It offers
 * either a membership subscription or a page for buying AI points, depending on whether the user
 * has a subscription or the device-state flag. The int type argument is mapped once in
 * initOnCreate to an analytics label, which is reused by the exposure event and the
 * membership-click event. A static sShowing flag is set on each show attempt and cleared on
 * dismiss, so a second instance is not shown while one is up. Screen size is read on attach and on
 * configuration changes, and it is applied to the container after layout.
 */
package ai.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.member.order.VipLimitChecker;
import app.router.Router;
import app.ui.binding.RechargeDotDialogBinding;
import account.password.ui.UserSession;
import app.util.DeviceState;
import app.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class AIRemindDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * Shared by every instance. It is true from the first show attempt until onDismiss calls
     * resetShowFlag.
     */
    public static boolean sShowing = false;
    public RechargeDotDialogBinding binding;
    public AiChatViewModel viewModel;
    public int screenWidth;
    public int screenHeight;
    /**
     * Read from the arguments in initOnCreate. It is 0 when the argument is absent.
     */
    public int type;
    /**
     * Set by resolveLimitType. It is sent with the exposure event in setupViews and with the click
     * event in openMembershipDialog.
     */
    public String aiLimitType;

    /**
     * The type goes into the arguments bundle rather than a field, so a fragment that the
     * framework recreates still reads it in initOnCreate.
     */
    public static AIRemindDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        AIRemindDialog fragment = new AIRemindDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initOnCreate() {
        // With no arguments or no "type" key, type becomes 0, which resolveLimitType puts in the
        // preset-scenario group.
        this.type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        // Scoped to the activity, so this dialog shares one AiChatViewModel with anything else in
        // the activity that asks for it the same way.
        this.viewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        // Must run after type is assigned, because the label depends on it.
        resolveLimitType();
        // The fragment is the lifecycle owner here, so the observer is removed when it is
        // destroyed. Binding is still checked for null before use.
        this.viewModel.stopHelper.result.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer remainingNum) {
                if (AIRemindDialog.this.binding != null) {
                    // The text shows only for a positive count when the user has neither a
                    // subscription nor the flag. For example, 3 gives visible text formatted with
                    // "3", while 0 or a subscriber hides it (8 is GONE, 0 is VISIBLE).
                    if (remainingNum > 0 &&
                            !VipLimitChecker.hasSubscription() &&
                            !DeviceState.getInstance().isMindMasterGFlag()) {

                        AIRemindDialog.this.binding.tvSendPoint.setVisibility(0);
                        AIRemindDialog.this.binding.tvSendPoint.setText(AppController.getLocalizedString(R.string.tip_buy_member_send_dot,
                                String.valueOf(remainingNum)));
                    } else {
                        AIRemindDialog.this.binding.tvSendPoint.setVisibility(8);
                    }
                }
            }
        });
    }

    /**
     * Every construction logs the event, including a re-creation by the fragment framework.
     */
    public AIRemindDialog() {
        Analytics.trackEvent("S_AIRemind", "S_AIRemind_Type", "");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // super.show runs only when no other instance holds the static flag. Otherwise the call
        // does nothing.
        if (tryAcquireShow()) {
            super.show(manager, tag);
        }
    }

    /**
     * Returns true only if the flag was false, and sets it to true in both cases. A first call
     * returns true, and a second call returns false until resetShowFlag runs.
     */
    public boolean tryAcquireShow() {
        boolean isShow = !sShowing;
        sShowing = true;
        return isShow;
    }

    public final void applyLayoutSize(boolean isPortrait) {
        // Posting defers the resize until the container's message queue runs, by which point it
        // has layout params to modify.
        this.binding.container.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = AIRemindDialog.this.binding.container.getLayoutParams();
                layoutParams.width = AIRemindDialog.this.screenWidth;
                layoutParams.height = AIRemindDialog.this.screenHeight;
                AIRemindDialog.this.binding.container.setLayoutParams(layoutParams);
            }
        });
    }

    public void resetShowFlag() {
        sShowing = false;
    }

    /**
     * Types 1 and 20 share a label, and so do 13 and 110 with one label each. The listed group 0,
     * 2–5, 7, 8 and 21 shares a label, and any other value, such as 6, falls to the last label.
     */
    public final void resolveLimitType() {
        if (this.type == 1 || this.type == 20) {
            this.aiLimitType = "App-AI一键生成导图";
        } else if (this.type == 13) {
            this.aiLimitType = "App-AI绘画";
        } else if (this.type == 110) {
            this.aiLimitType = "App-AI海报生成";
        } else if (this.type == 2 || this.type == 3 || this.type == 4 || this.type == 5 || this.type == 8 ||
                this.type == 0 || this.type == 21 || this.type == 7) {
            this.aiLimitType = "App-AI编辑页预设场景";
        } else {
            this.aiLimitType = "App-AI对话";
        }
    }

    /**
     * Fills the fields that applyLayoutSize reads. It runs in onAttach, before the view exists,
     * and again on every configuration change.
     */
    public final void updateScreenSize() {
        this.screenWidth = ScreenUtils.getScreenWidth(getContext());
        this.screenHeight = ScreenUtils.getScreenHeight(getContext());
        ScreenUtils.init(getContext());
    }

    /**
     * Called from onCreateView after binding is inflated, because every step below touches the
     * binding or the dialog window.
     */
    public final void setupViews() {
        HashMap<String, String> extra = new HashMap();
        extra.put("type", "" + this.type);
        extra.put("AIfeature_limit_type", this.aiLimitType);
        Analytics.trackEventMap("page_aiupgrade_expose", extra);

        configureWindow();
        applyLayoutSize(AppController.getApplication().isPortrait());

        this.binding.ivClose.setOnClickListener(this);
        this.binding.tvToRecharge.setOnClickListener(this);
        this.binding.tvToBuyPoint.setOnClickListener(this);

        // The condition matches onClick's check on tvToRecharge, so the button's label agrees with
        // what a tap does. Non-subscribers see both buttons, and everyone else sees only
        // tvToRecharge, with the point-buying label.
        if (!VipLimitChecker.hasSubscription() && !DeviceState.getInstance().isMindMasterGFlag()) {
            this.binding.tvToBuyPoint.setVisibility(View.VISIBLE);
            this.binding.tvToRecharge.setText(getString(R.string.tip_join_membership));
        } else {
            this.binding.tvSendPoint.setVisibility(View.GONE);
            this.binding.tvToBuyPoint.setVisibility(View.GONE);
            this.binding.tvToRecharge.setText(getString(R.string.tip_buy_ai_dot));
        }
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            // Routes the dialog's dismissal to this fragment's onDismiss, which clears sShowing.
            dialog.setOnDismissListener(this);
            Window window = dialog.getWindow();
            if (window != null) {
                // Clears FLAG_TRANSLUCENT_STATUS and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS so
                // a transparent status bar colour gives a transparent status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= 23) {
                    // The light-bar flag needs API 23.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                window.setWindowAnimations(R.style.animation_btt);
                WindowManager.LayoutParams params = window.getAttributes();
                // The window is MATCH_PARENT both ways and anchored at the bottom. It has a
                // transparent background and a translucent pixel format.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.verticalMargin = 0.0F;
                params.horizontalMargin = 0.0F;
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setFormat(PixelFormat.TRANSLUCENT);
                // FLAG_FULLSCREEN hides the status bar while the dialog is up.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sizes are read here so they are set before onCreateView applies them.
        this.updateScreenSize();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares view ids against the binding's three buttons. The click is reported to the
        // auto-track helper after whichever branch runs.
        if (v.getId() == this.binding.ivClose.getId()) {
            this.dismiss();
        } else if (v.getId() == this.binding.tvToRecharge.getId()) {
            if (!VipLimitChecker.hasSubscription() && !DeviceState.getInstance().isMindMasterGFlag()) {
                this.openMembershipDialog();
            } else {
                this.openBuyPage();
            }
        } else if (v.getId() == this.binding.tvToBuyPoint.getId()) {
            this.openBuyPage();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are re-read first so the posted resize uses the new dimensions.
        this.updateScreenSize();
        this.applyLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // binding must be assigned before setupViews runs and before the remaining-count observer
        // can touch it.
        this.binding = RechargeDotDialogBinding.inflate(inflater, container, false);
        this.setupViews();
        // Generation is stopped each time the dialog's view is built.
        this.viewModel.stopGeneration();
        return this.binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag here lets the next show call succeed.
        this.resetShowFlag();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session flag is set when the dialog resumes, the view model is asked to show its
        // feedback dialog and this dialog closes.
        if (UserSession.needInfoRefresh) {
            this.viewModel.showFeedbackDialog();
            this.dismiss();
        }

    }

    public final void openBuyPage() {
        // Sends the buy-page deep link through Router, then closes this dialog.
        ActionData chatAction = ActionData.newBuilder()
                .withUrl("myapp://mindmaster.app/buy_ai")
                .build();
        Router.handleAction(this.requireActivity(), chatAction);
        this.dismiss();
    }

    public final void openMembershipDialog() {
        // Both click events carry aiLimitType, the same label that is passed to
        // openFeatureSubscribe.
        Analytics.trackEvent("S_AIRemind", "S_Click_Type", "MembershipPurchase");
        Map<String, String> dict = new HashMap();
        dict.put("expose_type", "AI功能限制");
        dict.put("AIfeature_limit_type", this.aiLimitType);
        dict.put("buynow_type", "notuse");
        dict.put("feature_limit_type", "notuse");
        dict.put("export_limit_type", "notuse");
        Analytics.trackEventMap("activatevip_click", dict);
        VipLimitChecker.openFeatureSubscribe(this.getContext(), this.aiLimitType);
        this.dismiss();
    }
}
