/*
 * Runs the reset-password step of a shared login flow. It takes the target account from
 * LoginViewModel.errorLiveData, sends it a verification code, validates the entered code and new
 * password, then asks AccountViewModel to apply the change. Which send and submit calls run
 * depends on DeviceState's MindMasterG flag and on whether the account is a valid email. Every
 * observer ignores results unless the shared step is 5, because the activity-scoped ViewModels
 * serve other steps too. The resend button runs a one-minute countdown guarded by a generation
 * counter.
 */
package account.password.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ResetPwdPhoneBinding;
import app.account3.AccountViewModel;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics.Analytics;
import app.util.DeviceState;
import app.util.TextUtil;

public class ResetPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    public ResetPwdPhoneBinding binding;
    /**
     * Countdown length: 1 * 60 * 1000 = 60000 ms.
     */
    public int countdownMillis = 1 * 60 * 1000;
    /**
     * Milliseconds counted since the current countdown started; it is 0 before the first tick and
     * after every reset.
     */
    public int elapsedMillis;
    /**
     * Account type passed unchanged to every AccountViewModel request made here.
     */
    public int accountType = 2;
    public String account;
    public LoginViewModel baseViewModel;
    public AccountViewModel accountViewModel;
    public LoginViewModel.LoginViewState currentState;
    /**
     * When true, the next startCountdown call resets the countdown at once instead of ticking,
     * which re-enables the send button after a failed send.
     */
    public boolean canResend;
    /**
     * Generation counter for the countdown; each reset increments it so that any tick still
     * pending sees a different value and stops.
     */
    private int countdownChain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ResetPwdPhoneBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }
    /**
     * Copied from fromStepLiveData; a value of 4 makes back presses and successful resets leave
     * through the activity instead of posting a new UI state.
     */
    public int fromStep;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressDispatcher()
                    .addCallback(this, new BackPressedCallback() {
                        @Override
                        public boolean handleBackPressed() {
                            return ResetPasswordFragment.this.onBackPressed();
                        }
                    });
        }
    }

    public final boolean onBackPressed() {
        // On step 5 with fromStep 4 the press is left unclaimed; with any other fromStep it posts
        // LoginViewState(5, 4, false) and consumes the press.
        if (currentState != null && currentState.step == 5) {
            if (fromStep == 4) {
                return false;
            } else {
                baseViewModel.postUiState(new LoginViewModel.LoginViewState(5, 4, false));
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void initPresenter() {
        baseViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        accountViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        baseViewModel.getUiState().observe(this, state -> {
            this.currentState = state;
            if (state.step == 5) {
                // The switch-to-login link is hidden for users who are already logged in.
                binding.tvSwitchToLogin.setVisibility(UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
            }
        });

        accountViewModel.deviceRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            // A failed send sets canResend so that startCountdown resets to the send-again text
            // and enables the button immediately; the three send-result observers share this
            // logic.
            if (!result.isSuccess()) {
                canResend = true;
                startCountdown();
            }
            setLoading(true);
            showToastMessage(result.getMessage());
        });

        baseViewModel.userStore.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            if (!result.isSuccess()) {
                canResend = true;
                startCountdown();
            }
            setLoading(true);
            showToastMessage(result.getMessage());
        });

        accountViewModel.emailCodeRepo.emailCodeResult.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            if (!result.isSuccess()) {
                canResend = true;
                startCountdown();
            }
            setLoading(true);
            showToastMessage(result.getMessage());
        });

        // Despite its name, this LiveData delivers the account string that the code is sent to.
        baseViewModel.errorLiveData.observe(this, account -> {
            if (currentState == null || currentState.step != 5) return;
            this.account = account;
            boolean isEmail = TextUtil.isValidEmail(account);
            binding.tvSendTitle.setText(getString(isEmail ? R.string.tip_had_send_to_email_update_pwd : R.string.tip_to_phone_update_pwd) + " " + this.account);
            // The code is sent automatically only when elapsedMillis is 0, meaning no countdown
            // has ticked yet or the last one has reset.
            if (elapsedMillis == 0) {
                startCountdown();
                // With the flag set, an email code is sent with the "FINDPW" purpose; without it,
                // a valid email gets requestEmailCode and any other account gets loadDevices.
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    accountViewModel.sendEmailCode(this.account, "FINDPW");
                } else {
                    if (isEmail) {
                        accountViewModel.requestEmailCode(this.account, accountType);
                    } else {
                        accountViewModel.loadDevices(this.account, accountType);
                    }
                }
            }
        });

        accountViewModel.passwordRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            // A successful result here triggers a second request, updateAccountInfo, built from
            // the code and password fields re-read at this moment, so editing them while the first
            // request runs changes what is sent.
            if (result.isSuccess()) {
                String code = binding.etCode.getText().toString().trim();
                String pwd = binding.etPassword.getText().toString().trim();
                accountViewModel.updateAccountInfo(account, code, pwd, accountType);
            } else {
                setLoading(true);
            }
            showToastMessage(result.getMessage());
        });

        accountViewModel.thirdPartyRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            if (result.isSuccess()) {
                String code = binding.etCode.getText().toString().trim();
                String pwd = binding.etPassword.getText().toString().trim();
                accountViewModel.sendPhoneCode(account, code, pwd, accountType);
            } else {
                setLoading(true);
            }
            showToastMessage(result.getMessage());
        });

        // On success with fromStep 4 the screen leaves through the activity; otherwise it posts a
        // step of 9 under the MindMasterG flag and 2 without it.
        accountViewModel.accountRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            setLoading(true);
            if (result.isSuccess()) {
                showToastMessage(getString(R.string.update_pwd_success));
                if (fromStep == 4) {
                    requireActivity().onBackPressed();
                } else {
                    baseViewModel.postUiState(new LoginViewModel.LoginViewState(5, DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2, false));
                }
            } else {
                showToastMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.update_pwd_fail) : result.getMessage());
            }
        });

        accountViewModel.phoneCodeRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            setLoading(true);
            if (result.isSuccess()) {
                showToastMessage(getString(R.string.update_pwd_success));
                if (fromStep == 4) {
                    requireActivity().onBackPressed();
                } else {
                    baseViewModel.postUiState(new LoginViewModel.LoginViewState(5, DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2, false));
                }
            } else {
                showToastMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.update_pwd_fail) : result.getMessage());
            }
        });
        accountViewModel.nicknameRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 5) return;
            setLoading(true);
            if (result.isSuccess()) {
                showToastMessage(getString(R.string.update_pwd_success));
                if (fromStep == 4) {
                    requireActivity().onBackPressed();
                } else {
                    // Unlike the two observers above, this one always posts 9, whatever the flag.
                    baseViewModel.postUiState(new LoginViewModel.LoginViewState(5, 9, false));
                }
            } else {
                showToastMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.update_pwd_fail) : result.getMessage());
            }
        });

        baseViewModel.fromStepLiveData.observe(this, value -> fromStep = value);
    }

    public final void initViews() {
        TextUtil.applyNoChineseFilter(binding.etPassword);
        TextUtil.applyNoChineseFilter(binding.etPasswordAgain);
        TextUtil.applyNoChineseFilter(binding.etCode);
        binding.etPassword.setTransformationMethod(new PasswordTransformationMethod());
        binding.etPasswordAgain.setTransformationMethod(new PasswordTransformationMethod());
        binding.tvSwitchToLogin.setOnClickListener(this);
        binding.constraintToNext.setOnClickListener(this);
        binding.tvSendCode.setOnClickListener(this);
        binding.etPassword.setHint(getString(R.string.password));

        final int colorNormal = AppController.getColorCompat(R.color.fill_color_ffffff);
        final ColorStateList csl = ColorPalette.createColorStateList(colorNormal, colorNormal, colorNormal, colorNormal);
        binding.progressBarLogin.setIndeterminateTintList(csl);
    }

    /**
     * Passing true hides the progress bar and enables the next button; passing false shows the bar
     * and disables the button while a request runs.
     */
    public final void setLoading(boolean enabled) {
        binding.progressBarLogin.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.constraintToNext.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.constraintToNext.getId()) {
            submitReset();
        } else if (v.getId() == binding.tvSwitchToLogin.getId()) {
            baseViewModel.postUiState(new LoginViewModel.LoginViewState(5, DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2, false));
        } else if (v.getId() == binding.tvSendCode.getId()) {
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.VERIFY_CODE_CLICK, AnalyticsReporter.RESET);
            // Clearing canResend lets startCountdown take its ticking branch, unless a full 60000
            // ms has already elapsed.
            canResend = false;
            startCountdown();
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                accountViewModel.sendEmailCode(account, "FINDPW");
            } else {
                if (TextUtil.isValidEmail(account)) {
                    accountViewModel.requestEmailCode(account, accountType);
                } else {
                    accountViewModel.loadDevices(account, accountType);
                }
            }
        }
    }

    public final void submitReset() {
        String code = binding.etCode.getText().toString().trim();
        String pwd = binding.etPassword.getText().toString().trim();
        String pwdAgain = binding.etPasswordAgain.getText().toString().trim();
        //判断账号 是否为邮箱或者手机号
        boolean isMobile = TextUtil.isValidPhone(account);
        boolean isEmail = TextUtil.isValidEmail(account);
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            if (!isEmail) {
                showTitle(getString(R.string.tip_invalid_email));
                return;
            }
        } else {
            if (!isMobile && !isEmail) {
                showTitle(getString(R.string.tip_invalid_email_or_mobile));
                return;
            }
        }

        // Codes shorter than 6 characters are rejected before any password check; the checks run
        // in order, and only the first failing one shows its message.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showTitle(getString(R.string.tip_input_code));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            showTitle(getString(R.string.tip_input_pwd));
            return;
        }
        if (!TextUtil.isValidPassword(pwd)) {
            // This rule reports through a toast, while the other validation messages go through
            // showTitle.
            showToastMessage(getString(R.string.tip_password_format_error));
            return;
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            showTitle(getString(R.string.tip_input_confirm_pwd));
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            showTitle(getString(R.string.tip_pwd_no_true));
            return;
        }
        hideKeyboard();
        setLoading(false);
        // Under the flag, updateNickname submits the code and password together; otherwise email
        // accounts call changePassword and phone accounts call verifyMobile, and for these two the
        // password is sent only by the follow-up call in the passwordRepo or thirdPartyRepo
        // observer.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            accountViewModel.updateNickname(account, code, pwd);
        } else {
            if (isEmail) {
                accountViewModel.changePassword(account, code, accountType);
            } else {
                accountViewModel.verifyMobile(account, code, accountType);
            }
        }
    }

    public void startCountdown() {
        // Example: starting from 0, the button shows "(60s)". Each tick adds 1000 and shows the
        // remaining seconds, so at 59000 a tick reaches 60000, shows "(0s)", then recurses into
        // this branch and restores the send-again text.
        if (elapsedMillis >= countdownMillis || canResend) {
            elapsedMillis = 0;
            // Incrementing here invalidates any tick already posted, so an early reset cannot
            // leave two countdowns running.
            countdownChain++;
            binding.tvSendCode.setText(getString(R.string.tip_send_code_again));
            binding.tvSendCode.setEnabled(true);
        } else {
            binding.tvSendCode.setEnabled(false);
            binding.tvSendCode.setText("(" + (countdownMillis - elapsedMillis) / 1000 + "s)");
            final int chain = countdownChain;
            binding.tvSendCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A tick whose captured generation no longer matches belongs to a countdown
                    // that was reset, so it does nothing.
                    if (chain != countdownChain) return;
                    elapsedMillis += 1000;
                    binding.tvSendCode.setText("(" + (countdownMillis - elapsedMillis) / 1000 + "s)");
                    startCountdown();

                }
            }, 1000);
        }
    }
}
