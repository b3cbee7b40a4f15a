/*
 * Shows a screen where the user enters an email and asks the presenter to send a password reset
 * mail. The confirm button checks the network and the email format, calls the presenter, then
 * starts a 30 second countdown that keeps the button disabled. The presenter reports back through
 * the ResetPwdView callbacks, which post their work to the UI thread. The emailNotFound flag links
 * the result callback to the countdown: a failure with a nonzero error code sets it, and the next
 * tick ends the countdown early so the user can try again.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import lib.common.net.account.CancelEvent;
import lib.common.net.account.ErrorEvent;
import core.app.api.result.InfoEvent;
import core.app.api.result.NetworkEvent;
import core.app.api.result.ProgressEvent;
import core.app.api.result.ResetEmailResult;
import core.app.api.result.UpdatePwdResult;
import core.app.api.result.WarningEvent;
import core.app.ui.presenter.ResetPwdPresenter;
import core.app.ui.presenter.ResetPwdPresenterImpl;
import core.app.ui.presenter.ResetPwdView;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.mindmap.layout.ColorUtils;
import app.util.TextUtil;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;

public class ResetPwdActivity extends EDBaseActivity implements ResetPwdView{

    public ImageView backButton;
    public ClearEditText emailEdit;
    public Button confirmButton;
    public ResetPwdPresenter presenter;
    public ProgressBar progressBar;
    public boolean emailNotFound;
    /**
     * Kept so onDestroy can cancel a countdown still running when the screen closes.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        backButton = findViewById(R.id.iv_reset_pwd_back);
        progressBar = findViewById(R.id.loading_reset_pwd);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList stateList = ColorUtils.createColorStateList(
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default),
                    getResources().getColor(R.color.fill_color_default)
                    );

            progressBar.setIndeterminateTintList(stateList);
        }
        emailEdit = findViewById(R.id.et_mail);
        emailEdit.setHasBackground(true);

        // Prefills the field from the "key_forget_account" extra so the user does not retype the
        // address given on the previous screen.
        emailEdit.setText(getIntent().getExtras().getString("key_forget_account", null));
        confirmButton = findViewById(R.id.btn_reset_pwd_confirm);
        presenter = new ResetPwdPresenterImpl(this, this);
        // The progress bar starts hidden; this class only ever hides it.
        hideLoading();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click does nothing here; the presenter is never called and
                // the button stays enabled.
                if (!checkNetwork()) {
                    return;
                }
                String email = emailEdit.getText().toString();
                // An invalid address only shows a tip, so no countdown starts and the button stays
                // usable.
                if (TextUtil.isValidEmail(email)) {
                    presenter.sendResetEmail(email);
                    hideSoftInput();
                    confirmButton.setEnabled(false);
                    // Keeps the button disabled for 30 seconds and shows the countdown
                    countDownTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // If the not-found result arrives with, say, 12 s left, the next tick
                            // cancels the timer, runs onFinish to re-enable the button at once,
                            // and clears the flag so the next attempt's countdown is not cut
                            // short.
                            if (emailNotFound) {
                                this.cancel();
                                onFinish();
                                emailNotFound = false;
                                return;
                            }
                            confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_login_enabled));
                            // The label shows whole seconds left; for example 29500 ms gives 29500
                            // / 1000 = 29, so it reads "...(29s)".
                            confirmButton.setText(getString(R.string.tip_send_reset_email) + "(" + millisUntilFinished / 1000 + "s)");
                        }

                        @Override
                        public void onFinish() {
                            confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_login_normal));
                            // The plain label comes back only if the field still holds a valid
                            // email; otherwise the last countdown text stays while the button is
                            // re-enabled.
                            if (TextUtil.isValidEmail(emailEdit.getText().toString())) {
                                confirmButton.setText(getString(R.string.tip_send_reset_email));
                            }
                            confirmButton.setEnabled(true);
                        }
                    };
                    countDownTimer.start();
                } else {
                    showTip(getString(R.string.tip_invalid_email));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops further ticks from touching the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * These event callbacks are empty; this screen reacts only to the two result callbacks below.
     */
    @Override
    public void onError(ErrorEvent errorEvent) {

    }

    @Override
    public void onWarning(WarningEvent warningEvent) {

    }

    @Override
    public void onInfo(InfoEvent infoEvent) {

    }

    @Override
    public void onCancel(CancelEvent cancelEvent) {

    }

    @Override
    public void onNetworkEvent(NetworkEvent networkEvent) {

    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {

    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUpdatePwdResult(UpdatePwdResult updatePwdResult) {
        // Posted to the UI thread because it changes views, shows toasts and may finish the
        // activity.
        runOnUiThread(() -> {
            hideLoading();
            if (updatePwdResult.isSuccess()) {
                showToast(getString(R.string.update_pwd_success));
                finish();
            } else {
                // Falls back to the generic failure text when the result carries no message
                // (TextUtils.isEmpty treats null as empty).
                String msg = TextUtils.isEmpty(updatePwdResult.getMessage()) ? getString(R.string.update_pwd_fail) : updatePwdResult.getMessage();
                showToast(msg);
            }
        });
    }

    @Override
    public void onResetEmailResult(ResetEmailResult resetEmailResult) {
        runOnUiThread(() -> {
            if (resetEmailResult.isSuccess()) {
                showToast(getString(R.string.tip_had_send_reset_email));
            } else {
                // An error code of 0 is ignored: no toast, no flag, so the countdown runs its full
                // 30 seconds.
                if (resetEmailResult.getErrorCode() == 0) {
                    return;
                }
                emailNotFound = true;
                showToast(getString(R.string.tip_email_not_found));
            }
        });
    }
}
