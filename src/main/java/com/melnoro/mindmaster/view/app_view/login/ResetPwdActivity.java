/*
 * Resets a forgotten password either by email or by mobile number with an SMS code, using
 * AccountPresenter for the requests and the AccountEventListener callbacks for the replies. In the
 * email flow, tapping the confirm button sends a reset email and locks the button behind a
 * 30-second countdown, which onEmail can cut short. In the mobile flow, the button's label tracks
 * the current step. While it reads "next step", a tap runs checkUserExists, and a successful
 * onSession relabels it "confirm" and reveals the code and password fields. After that, a tap
 * validates the input and calls resetPassword, and onData reports the outcome. Both countdown
 * timers are cancelled in onDestroy.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.ClearLineEditText;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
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
import shared.mind.util.ValidateUtils;

public class ResetPwdActivity extends EDBaseActivity implements AccountEventListener {

    public EditText newPasswordEdit;

    public EditText confirmPasswordEdit;

    public Button confirmButton;

    public TextView getCodeText;

    /**
     * Mirrors the mobile field, with "" for empty text. The text listener and the email
     * countdown's onFinish both rewrite it, and the confirm click chooses the email, mobile or
     * invalid branch from it.
     */
    public String inputAccount = "";

    public EditText codeEdit;

    public ImageView backImage;

    public ClearLineEditText mobileEdit;

    public FrameLayout codeFrame;

    public ProgressBar loadingProgress;

    public AccountPresenter presenter;

    // Set when the server reports the email does not exist; stops the resend countdown early.
    public boolean emailNotExist;

    /**
     * The 60-second resend lock on the get-code text. It is kept so onDestroy can cancel it.
     */
    private CountDownTimer codeTimer;

    /**
     * The 30-second lock on the confirm button after a reset email is sent. It is kept so
     * onDestroy can cancel it.
     */
    private CountDownTimer emailTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setStatusBarColor(ContextCompat.getColor(this, R.color.fill_color_ffffff), true);
        backImage = findViewById(R.id.iv_reset_pwd_back);
        loadingProgress = findViewById(R.id.loading_reset_pwd);
        codeFrame = findViewById(R.id.frame_code);
        // setIndeterminateTintList requires API 21. The same colour is passed for all four states,
        // so the spinner looks the same in every state.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int mainColor = ContextCompat.getColor(this, R.color.fill_color_default);
            loadingProgress.setIndeterminateTintList(ColorPalette.createColorStateList(mainColor, mainColor, mainColor, mainColor));
        }
        mobileEdit = findViewById(R.id.et_mobile);
        newPasswordEdit = findViewById(R.id.et_new_password);
        confirmPasswordEdit = findViewById(R.id.et_new_password_confirma);
        codeEdit = findViewById(R.id.et_code);
        getCodeText = findViewById(R.id.tv_getcode);
        confirmButton = findViewById(R.id.btn_reset_pwd_confirm);
        presenter = new AccountPresenterImpl(this);
        // The spinner stays hidden until resetPassword is called.
        hideLoading();

        // Blocks spaces from being typed into both password fields.
        SimpleKnifeEditText.setEditTextInhibitInputSpace(newPasswordEdit);
        SimpleKnifeEditText.setEditTextInhibitInputSpace(confirmPasswordEdit);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mobileEdit.setTextChangeListener(new ClearLineEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String newText) {
                // Each edit resets the button label from the text alone. If onSession had already
                // switched the label to "confirm", editing the number turns it back to "next
                // step", so the next tap checks the user again instead of resetting.
                inputAccount = TextUtils.isEmpty(newText) ? "" : newText;
                if (ValidateUtils.isEmail(inputAccount)) {
                    confirmButton.setText(getString(R.string.tip_send_reset_email));
                } else {
                    confirmButton.setText(getString(R.string.tip_next_step));
                }
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every early return still calls trackViewOnClick, so every click is tracked
                // whichever path it takes.
                if (!checkNetwork()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String mobile = mobileEdit.getText().toString();
                if (ValidateUtils.isMobile(mobile)) {
                    // The countdown starts before the request is sent and onCodeSent is empty, so
                    // the text stays locked for the full 60 s even if sending fails.
                    startCodeCountdown();
                    presenter.sendVerifyCode(mobile, "forget");
                } else {
                    showTip(getString(R.string.invalid_mobile));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!checkNetwork()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (ValidateUtils.isEmail(inputAccount)) {
                    presenter.sendResetEmail(inputAccount);
                    hideKeyboard();
                    // The button stays disabled until the countdown's onFinish re-enables it.
                    confirmButton.setEnabled(false);
                    // Ticks every 1000 ms for 30 s. A tick with l = 29400 shows "(29s)" after the
                    // label, because l / 1000 is integer division.
                    emailTimer = new CountDownTimer(30 * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The flag is only checked on a tick, so the countdown ends up to a
                            // second after onEmail sets it. cancel() stops further ticks, and
                            // onFinish is called by hand to restore the button. The flag is then
                            // cleared so the next attempt counts down normally.
                            if (emailNotExist) {
                                cancel();
                                onFinish();
                                emailNotExist = false;
                                return;
                            }
                            confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_login_enabled));
                            confirmButton.setText(getString(R.string.tip_send_reset_email) + "(" + l / 1000 + "s)");
                        }

                        @Override
                        public void onFinish() {
                            confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_login_normal));
                            // The field is re-read because the user may have edited it during the
                            // countdown. This keeps the restored label in line with the current
                            // text.
                            inputAccount = mobileEdit.getText().toString();
                            if (ValidateUtils.isEmail(inputAccount)) {
                                confirmButton.setText(getString(R.string.tip_send_reset_email));
                            } else {
                                confirmButton.setText(getString(R.string.tip_next_step));
                            }
                            confirmButton.setEnabled(true);
                        }
                    }.start();
                } else if (ValidateUtils.isMobile(inputAccount)) {
                    // The label is the step marker. A label other than these two strings makes the
                    // tap do nothing beyond tracking.
                    if (confirmButton.getText().equals(getString(R.string.tip_next_step))) {
                        presenter.checkUserExists(inputAccount);
                    } else if (confirmButton.getText().equals(getString(R.string.confirm))) {
                        String strMobile = mobileEdit.getText().toString().trim();
                        String strCode = codeEdit.getText().toString().trim();
                        String strPassword = newPasswordEdit.getText().toString().trim();
                        String strPasswordConfirm = confirmPasswordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(strMobile)) {
                            showTip(getString(R.string.tip_input_mobile));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The code must be at least 6 characters after trimming, so a 5-digit
                        // entry is rejected here.
                        if (TextUtils.isEmpty(strCode) || strCode.length() < 6) {
                            showTip(getString(R.string.tip_input_code));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (TextUtils.isEmpty(strPassword)) {
                            showTip(getString(R.string.tip_input_pwd));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (TextUtils.isEmpty(strPasswordConfirm)) {
                            showTip(getString(R.string.tip_input_confirm_pwd));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The comparison uses the trimmed values, so passwords that differ only in
                        // surrounding spaces count as equal.
                        if (!strPassword.equals(strPasswordConfirm)){
                            showTip(getString(R.string.tip_pwd_no_true));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The spinner shown next stays visible until onData hides it.
                        presenter.resetPassword(strMobile, strCode, strPassword, strPasswordConfirm);
                        showLoading();
                    }
                } else {
                    showTip(getString(R.string.tip_invalid_email_or_mobile));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is gone. Either
        // timer is null if its flow never started.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (emailTimer != null) {
            emailTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Disables the get-code text and shows the remaining seconds each second, e.g. 59000 ms gives
     * "59s". When the countdown ends, it restores the original label and re-enables the text.
     */
    public final void startCodeCountdown() {
        getCodeText.setEnabled(false);
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                getCodeText.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeText.setText(getResources().getString(R.string.get_code));
                getCodeText.setEnabled(true);
            }
        };
        codeTimer.start();
    }

    public final void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Called only after onSession reports success, i.e. after the account has been confirmed to
     * exist.
     */
    public final void revealPasswordFields() {
        newPasswordEdit.setVisibility(View.VISIBLE);
        confirmPasswordEdit.setVisibility(View.VISIBLE);
        codeFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhone(PhoneEvent phoneEvent) {
    }

    @Override
    public void onEmail(EmailEvent emailEvent) {
        // Unsuccessful email events are ignored. The work is posted to the UI thread so the toast
        // and the flag are handled there. The flag is read on the email countdown's next tick.
        if (emailEvent.isSuccess()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!emailEvent.isEmailNotExist()) {
                        showToast(getString(R.string.tip_had_send_reset_email));
                    } else {
                        emailNotExist = true;
                        showToast(getString(R.string.tip_email_not_exist));
                    }
                }
            });
        }
    }

    @Override
    public void onSession(SessionEvent sessionEvent) {
        // The update is posted through the button's queue so the label change and the field reveal
        // run on the UI thread. On failure the label stays "next step", so the user can try again.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                if (sessionEvent.isSuccess()) {
                    confirmButton.setText(getString(R.string.confirm));
                    revealPasswordFields();
                } else {
                    showToast(getString(R.string.tip_user_not_exist));
                }
            }
        });
    }

    @Override
    public void onData(DataEvent dataEvent) {
        // Carries the resetPassword result. On success the screen closes. On failure the server
        // message is shown, or the generic failure text if that message is empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (dataEvent.isSuccess()) {
                    showToast(getString(R.string.update_pwd_success));
                    finish();
                } else {
                    showToast(TextUtils.isEmpty(dataEvent.getMessage()) ? getString(R.string.update_pwd_fail) : dataEvent.getMessage());
                }
            }
        });
    }

    @Override
    public void onAvatar(AvatarEvent avatarEvent) {
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
    }

    @Override
    public void onCodeSent(CodeSentResult codeSentResult) {
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        // Errors with an empty message are dropped without showing a tip.
        if (!ValidateUtils.isEmpty(errorEvent.getMessage())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTip(errorEvent.getMessage());
                }
            });
        }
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
