/*
 * Runs a phone-number registration screen. It checks the mobile number, password and SMS code,
 * asks the presenter to send a code, and keeps the code button disabled under a 60-second
 * countdown while it waits. A successful registration result makes the screen log in at once with
 * the returned account and password. The login result then updates UserSession and calls
 * finishLoginFlow, which closes every LoginActivity, may open the pay-ad screen, sets result code
 * 1 and finishes. The countdown timer is shared by the code request, onDestroy and the result
 * callbacks. The callbacks wrap their view updates in runOnUiThread.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.app_view.member.PayAdActivity;
import com.melnoro.mindmaster.view.app_view.other.WebShowActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import lib.core.logic.account.AccountEventListener;
import lib.core.logic.account.AccountPresenterImpl;
import lib.core.logic.account.ErrorDialogHelper;
import common.app.logic.manager.app.AnalyticsHelper;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import lib.core.logic.manager.service.config.AccountConfig;
import lib.common.net.account.AccountStatusEvent;
import lib.core.model.event.AvatarEvent;
import lib.core.model.event.BindEvent;
import lib.common.net.account.BirthdayEvent;
import lib.common.net.account.CodeSentResult;
import lib.common.net.account.DataEvent;
import lib.core.model.event.DrawerEvent;
import lib.core.model.event.EmailEvent;
import lib.common.net.account.ErrorEvent;
import lib.common.net.account.ErrorEvent2;
import lib.common.net.account.ErrorMessageEvent;
import lib.core.model.event.GenderEvent;
import lib.core.model.event.LoginEvent2;
import lib.common.net.account.LoginResult;
import lib.common.net.account.PhoneEvent;
import lib.core.model.event.RegionEvent;
import lib.common.net.account.SessionEvent;
import shared.mind.util.ValidateUtils;

import java.util.List;

public class RegisterActivity extends EDBaseActivity implements View.OnClickListener, AccountEventListener {
    public ConstraintLayout rootLayout;
    public TextView backToLoginView, getCodeView, agreementView, forgetPasswordView;
    public Button registerButton;
    public EditText accountInput, passwordInput, codeInput;
    public ImageView backIcon;
    /**
     * Null until the first valid code request; each request replaces it with a new timer.
     */
    public CountDownTimer countDownTimer;
    /**
     * Built in onCreate with this activity as its listener, so the register, login and error
     * outcomes arrive through the callbacks below.
     */
    public AccountPresenterImpl presenter;
    public AppCompatCheckBox readCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setStatusBarColor(getResources().getColor(R.color.fill_color_ffffff), true);
        rootLayout = findViewById(R.id.constraint_register);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        backIcon = findViewById(R.id.iv_back);
        backToLoginView = findViewById(R.id.tv_back_login);
        // The forgot-password link is hidden on this screen, although bindClickListeners still
        // gives it a listener and onClick still handles it.
        forgetPasswordView.setVisibility(View.GONE);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        codeInput = findViewById(R.id.et_code);
        registerButton = findViewById(R.id.btn_setin_register);
        getCodeView = findViewById(R.id.tv_getcode);
        agreementView = findViewById(R.id.tv_assess);
        readCheckBox = findViewById(R.id.ckb_read);
        // Created before bindClickListeners, so no click handler can reach a null presenter.
        presenter = new AccountPresenterImpl(this);
        setAgreementText();
        bindClickListeners();
        ValidateUtils.setupPasswordInput(passwordInput);
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so the timer does not keep writing to getCodeView after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public final void startCountDown() {
        // Disabling the button while counting stops a second tap from starting an overlapping
        // timer; onFinish enables it again.
        getCodeView.setEnabled(false);
        // Runs for 60000 ms with a tick every 1000 ms. Integer division shows whole seconds, so
        // 59,987 ms remaining is shown as "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeView.setText(getResources().getString(R.string.get_code));
                getCodeView.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    public final void requestVerifyCode() {
        String account = accountInput.getText().toString().trim();
        // The countdown starts only for a valid mobile number and before the send request goes
        // out. A later "already registered" or "invalid mobile" reply resets it through the result
        // callbacks.
        if (ValidateUtils.isMobile(account)) {
            startCountDown();
            // The "regist" argument is passed to the presenter together with the number as the
            // purpose of the code.
            presenter.sendVerifyCode(account, "regist");
        } else {
            showToast(getString(R.string.invalid_mobile));
        }
    }

    public final void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        backToLoginView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * Builds the text as tip + term + and + privacy + "." and makes the term and the privacy part
     * clickable and coloured. The offsets come from the string lengths. With a 10-char tip, a
     * 7-char term and a 5-char joiner, the term span covers [10, 17) and the privacy span covers
     * [22, total.length), so the final period is left unstyled.
     */
    public final void setAgreementText() {
        String had_read = getString(R.string.tip_had_read_and_agree);
        String term = getString(R.string.terms_of_service);
        String and = " " + getString(R.string.tip_and) + " ";
        String privacy = getString(R.string.privacy_policy);
        String tip = had_read + " ";
        String total = tip + term + and + privacy;
        String full = total + ".";
        SpannableStringBuilder span = new SpannableStringBuilder(full);
        span.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent();
                // The intent action string comes from resources, and the URL comes from
                // AppController's localized string lookup.
                intent.setAction(getString(R.string.action_view));
                intent.setData(Uri.parse(AppController.getLocalizedString(R.string.cn_term_url)));
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, tip.length(), tip.length() + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)), tip.length(),
                tip.length() + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(getString(R.string.action_view));
                intent.setData(Uri.parse(AppController.getLocalizedString(R.string.cn_privacy_url)));
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, tip.length() + term.length() + and.length(), total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)),
                tip.length() + term.length() + and.length(), total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(span);
        agreementView.setClickable(true);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from showing a coloured background.
        agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 尝试注册
     */
    public final void attemptRegister() {
        // Checks run in order, and the first failure shows its toast and stops the attempt. The
        // value read into email is checked as a mobile number.
        hideKeyboard();
        String email = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!ValidateUtils.isMobile(email)) {
            showToast(getString(R.string.invalid_mobile));
            return;
        }
        if (!ValidateUtils.isValidPassword(password)) {
            showToast(getString(R.string.tip_pwd_limit));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.tip_code_cannot_null));
            return;
        }
        // The agreement checkbox is checked last. When it is unticked, the user gets a toast and a
        // shake on the checkbox.
        if (!readCheckBox.isChecked()) {
            showToast(getString(R.string.tip_should_read_privacy));
            shakeView(readCheckBox, 0.8f, 1.2f, 20.0f, 5);
            return;
        }
        // start register
        Analytics.trackEvent("S_Register", "S_Register_Method", "account");
        String deviceId = AnalyticsHelper.getDeviceId(AppController.getAppContext());
        presenter.register(email, code, password, deviceId, AppController.getApplication().getChannel(), AccountConfig.getInstance().getSource());
        // The button stays disabled until onRegisterResult reports a failure or onLoginResult
        // arrives, so a second request cannot be sent meanwhile.
        registerButton.setEnabled(false);
        registerButton.setBackgroundResource(R.drawable.btn_login_enabled);
    }

    /**
     * 抖动这个View
     */
    public final void shakeView(View view, float fromAlpha, float toAlpha, float shakeAngle, long count) {

        // A null view is ignored, and nothing is animated.
        if (view == null) {
            return;
        }

        // Rotates from -shakeAngle to +shakeAngle. In this call the count argument sets the
        // duration of each pass in milliseconds.
        Animation rotateAnim = new RotateAnimation(-shakeAngle, shakeAngle, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);

        rotateAnim.setDuration(count);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        // REVERSE with a repeat count of 2 plays three passes. With 20 degrees and count 5, the
        // view swings -20→20→-20→20 over about 15 ms.
        rotateAnim.setRepeatCount(2);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnim);
        view.startAnimation(animationSet);
    }

    @Override
    public void onRegisterResult(final PhoneEvent result) {
        // On success, login starts before the toast, using the account and password carried in the
        // result; the outcome arrives later in onLoginResult.
        if (result.isSuccess()) {
            String deviceId = AnalyticsHelper.getDeviceId(AppController.getAppContext());
            presenter.login(result.getAccount(), result.getPassword(), true,
                    false, deviceId, true, false);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    showToast(getString(R.string.regist_succes));
                } else {
                    // On failure the button is enabled again so the user can retry.
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundResource(R.drawable.btn_login_selector);
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        showToast(result.getMessage());
                        // cancel() does not call onFinish, so onFinish is called by hand to
                        // restore the "get code" text and re-enable the button at once. This
                        // happens only when the message equals the has_regist_account string.
                        if (countDownTimer != null && getString(R.string.has_regist_account).equals(result.getMessage())) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    } else {
                        showToast(getString(R.string.regist_fail));
                    }
                }
            }
        });

    }

    /**
     * This and the other empty callbacks below are AccountEventListener events that this screen
     * ignores.
     */
    @Override
    public void onDrawerResult(DrawerEvent result) {

    }

    @Override
    public void onLoginResult(final LoginResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both outcomes re-enable the button and end in finishLoginFlow, so the screen
                // closes even when the automatic login fails. A failure only records a logged-out
                // state in UserSession.
                registerButton.setEnabled(true);
                registerButton.setBackgroundResource(R.drawable.btn_login_selector);
                if (result.isSuccess()) {
                    // Marks the session as logged in and passes the user id to analytics before
                    // the screen closes.
                    UserSession.loggedIn = true;
                    UserSession.getInstance().updateLoginState(AppController.getAppContext(), 1, 1);
                    AnalyticsHelper.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                } else {
                    UserSession.getInstance().updateLoginState(AppController.getAppContext(), 0, 0);
                }
                finishLoginFlow();
            }
        });

    }
    @Override
    public void finishLoginFlow() {
        // Walks the app's activity list and finishes each LoginActivity instance, so the user does
        // not land back on the login screen. Null entries are skipped.
        List<Activity> activities = AppController.getApplication().getActivityList();
        for (int i=0; i<activities.size(); i++) {
            Activity  activity= activities.get(i);
            if (activity != null) {
                if (activity.getClass().equals(LoginActivity.class)) {
                    activity.finish();
                }
            }
        }
        // 付费广告显示
        if (WebShowActivity.showPayAd && UserSession.getInstance().shouldShowPayAd()) {
            startActivity(new Intent(RegisterActivity.this, PayAdActivity.class));
        }
        // Result code 1 tells the caller that the register-and-login flow has completed.
        setResult(1, new Intent());
        finish();
    }
    @Override
    public void onCodeSent(CodeSentResult result) {

    }

    @Override
    public void onAvatar(AvatarEvent result) {

    }

    @Override
    public void onAccountStatus(AccountStatusEvent result) {

    }

    @Override
    public void onBind(BindEvent result) {

    }

    @Override
    public void onSession(SessionEvent result) {

    }

    @Override
    public void onBirthday(BirthdayEvent result) {

    }

    @Override
    public void onRegion(RegionEvent result) {

    }

    @Override
    public void onLogin(LoginEvent2 result) {

    }

    @Override
    public void onData(DataEvent result) {

    }

    @Override
    public void onGender(GenderEvent result) {

    }

    @Override
    public void onEmail(EmailEvent result) {

    }

    @Override
    public void onErrorEvent(ErrorEvent result) {

    }


    @Override
    public void onErrorMessage(final ErrorMessageEvent result) {
        // Empty messages are dropped without a toast.
        if (!ValidateUtils.isEmpty(result.getMessage())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the "already registered" and "invalid mobile" messages reset the
                    // countdown, since another code request makes sense only after those. The
                    // timer is stopped and onFinish is called by hand, as in onRegisterResult.
                    if (getString(R.string.has_regist_account).equals(result.getMessage())
                            || getString(R.string.invalid_mobile).equals(result.getMessage())) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    }
                    showToast(result.getMessage());
                }
            });
        }
    }

    @Override
    public void onError(ErrorEvent2 result) {
        // Error events are handed to ErrorDialogHelper with this activity as the host.
        ErrorDialogHelper.show(RegisterActivity.this, result);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Views are matched by id. The back icon and the back-to-login text both simply close the
        // screen.
        if (v.getId() == backIcon.getId() || v.getId() == backToLoginView.getId()) {
            finish();
        } else if (v.getId() == registerButton.getId()) {
            // Without a network the tap is still tracked before returning, so every path records
            // the click exactly once.
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            attemptRegister();
        } else if (v.getId() == getCodeView.getId()) {
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Code requests are checked for network like registration, then validated in
            // requestVerifyCode.
            requestVerifyCode();
        } else if (v.getId() == rootLayout.getId()) {
            // Tapping empty space on the root layout only hides the keyboard.
            hideKeyboard();
        } else if(v.getId() == forgetPasswordView.getId()) {
            // Opens ResetPwdActivity and finishes this screen, so going back does not return to
            // registration.
            openActivity(this, ResetPwdActivity.class, null);
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
