/*
 * Lets a freshly logged-in user add a password to the mobile account saved in preferences. Both
 * the saved mobile and the session token must be present, or the screen closes at once. The finish
 * button checks the two fields in turn before calling setPassword. The back key is swallowed, so
 * the user leaves by tapping the skip text or when a successful CodeSentResult arrives. Either way
 * out records an analytics event and then opens the pay ad or returns result 1.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.app_view.member.PayAdActivity;
import com.melnoro.mindmaster.view.app_view.other.WebShowActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lib.common.net.account.AccountStatusEvent;
import lib.common.net.account.AvatarEvent;
import lib.common.net.account.BindEvent;
import lib.common.net.account.BirthdayEvent;
import lib.common.net.account.CancelEvent;
import lib.common.net.account.CodeSentResult;
import lib.common.net.account.DataEvent;
import lib.common.net.account.EmailEvent;
import lib.common.net.account.ErrorEvent;
import lib.common.net.account.ErrorEvent2;
import lib.common.net.account.ErrorMessageEvent;
import lib.common.net.account.GenderEvent;
import lib.common.net.account.LoginEvent2;
import lib.common.net.account.LoginResult;
import lib.common.net.account.PhoneEvent;
import lib.common.net.account.RegionEvent;
import lib.common.net.account.SessionEvent;
import lib.common.ui.account.AccountEventListener;
import lib.common.ui.account.AccountPresenter;
import lib.common.ui.account.AccountPresenterImpl;
import lib.common.ui.account.ErrorDialogHelper;
import account.password.ui.UserSession;
import app.analytics3.AppController;
import common.app.logic.manager.app.AnalyticsHelper;
import app.util.PrefsUtils;
import shared.mind.util.ValidateUtils;

/**
 * Sets a password for the mobile number stored in preferences, authorised by UserSession.token, or
 * lets the user skip. Every way out goes through finishSetting.
 */
public class SetPasswordActivity extends EDBaseActivity implements View.OnClickListener, AccountEventListener {
    public Button finishButton;
    public RectEditText passwordEdit;
    public RectEditText passwordAgainEdit;
    public TextView jumpText;
    public AccountPresenter presenter;
    /**
     * Read once in onCreate from the default preferences key "mobile", with "" when it is absent.
     */
    public String mobile;

    /**
     * The empty body ignores the back key, so the user cannot leave this screen with it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set_pwd);

        mobile = (String) PrefsUtils.getDefaultValue(AppController.getAppContext(), "mobile", "");
        // Returning here happens before any view is bound, so passwordEdit stays null.
        // finishSetting relies on that null check to skip the analytics event.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(UserSession.token)) {
            finishSetting();
            return;
        }

        ConstraintLayout constraintLayout = findViewById(R.id.constraint_login);

        finishButton = findViewById(R.id.btn_finish_set_pwd);
        passwordEdit = findViewById(R.id.et_set_password);
        passwordAgainEdit = findViewById(R.id.et_set_password_again);
        jumpText = findViewById(R.id.tv_jump);
        jumpText.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Spaces cannot be typed into either password field.
        ValidateUtils.inhibitInputSpace(passwordEdit);
        ValidateUtils.inhibitInputSpace(passwordAgainEdit);

        presenter = new AccountPresenterImpl(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The checks run in order: first password present, first password valid, second present,
        // then both equal. The first failure shows a toast and stops. Only the first password is
        // checked for validity, because the second must match it.
        if (v.getId() == finishButton.getId()) {
            String password = passwordEdit.getText().toString().trim();
            String password2 = passwordAgainEdit.getText().toString().trim();
            if (ValidateUtils.isEmpty(password)) {
                showToast(getString(R.string.tip_encrypt_password_confirm));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!ValidateUtils.isValidPassword(password)) {
                showToast(getString(R.string.tip_pwd_limit));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (ValidateUtils.isEmpty(password2)) {
                showToast(getString(R.string.tip_encrypt_password_confirm_again));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!password.equals(password2)) {
                showToast(getString(R.string.tip_encrypt_pw_diff));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            hideKeyboard();
            // No loading state is shown. What happens next depends on the callbacks: a successful
            // onCodeSent closes the screen, and onError2 shows a dialog.
            presenter.setPassword(UserSession.token, mobile, password);
        } else if (v.getId() == jumpText.getId()) {
            hideKeyboard();
            finishSetting();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPhone(PhoneEvent phoneEvent) {

    }

    @Override
    public void onEmail(EmailEvent emailEvent) {

    }

    @Override
    public void onSession(SessionEvent sessionEvent) {

    }

    @Override
    public void onData(DataEvent dataEvent) {

    }

    @Override
    public void onAvatar(AvatarEvent avatarEvent) {

    }

    @Override
    public void onLoginResult(LoginResult loginResult) {

    }

    @Override
    public void onCodeSent(CodeSentResult codeSentResult) {
        // A failed result leaves the user on the screen to retry or skip.
        if (codeSentResult.isSuccess()) {
            finishSetting();
        }
    }

    @Override
    public void finishSetting() {
        // Track whether the user left without entering a password.
        if (passwordEdit != null) {
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                AnalyticsHelper.track(AppController.getAppContext(),
                        AnalyticsHelper.SET_PASSWORD_SKIPPED);
            } else {
                AnalyticsHelper.track(AppController.getAppContext(),
                        AnalyticsHelper.SET_PASSWORD_DONE);
            }
        }

        // The pay ad opens only when both flags allow it. In that branch no result is set here, so
        // the caller gets the default result instead of 1.
        if (WebShowActivity.showPayAd && UserSession.getInstance().shouldShowPayAd()) {
            startActivity(new Intent(SetPasswordActivity.this, PayAdActivity.class));
        } else {
            // Result code 1 with an empty Intent tells the caller that the setup screen was
            // completed.
            setResult(1, new Intent());
        }
        finish();
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
    }

    @Override
    public void onErrorMessage(ErrorMessageEvent errorEvent) {
    }

    @Override
    public void onCancel(CancelEvent cancelEvent) {
    }

    @Override
    public void onError2(ErrorEvent2 errorEvent2) {
        // Delegates the display of structured errors to the shared dialog helper.
        ErrorDialogHelper.showErrorDialog(this, errorEvent2);
    }

    @Override
    public void onAccountStatus(AccountStatusEvent accountStatusEvent) {
    }

    @Override
    public void onBind(BindEvent event) {

    }

    @Override
    public void onBirthday(BirthdayEvent e) {

    }

    @Override
    public void onRegion(RegionEvent e) {

    }

    @Override
    public void onLogin2(LoginEvent2 e) {

    }

    @Override
    public void onGender(GenderEvent e) {

    }

}
