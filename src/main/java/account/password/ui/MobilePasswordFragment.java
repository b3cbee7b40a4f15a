/*
 * Lets the user set a new password by proving a mobile number with a verification code. If the
 * session user already has a number from getShareLink, that number is used and shown masked;
 * otherwise the user types one. Sending a code calls loadDevices and starts a one-minute countdown
 * on the send button. Submitting with a bound number calls verifyMobile, and that call's success
 * triggers sendPhoneCode with the same code and password; without a bound number it calls
 * bindMobile. The four result observers act only while the shared LoginViewModel state has step
 * 12, so results meant for other screens of the activity are ignored.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account3.AccountViewModel;
import app.account3.MobileBindRepository;
import app.account3.MobileCodeViewModel;
import app.account3.ModifyPwdPhoneViewModel;
import app.account3.PhoneVerifyViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.ui.binding.SetPwdBinding;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.TextUtil;

public class MobilePasswordFragment extends BaseFragment2 implements View.OnClickListener {
    public SetPwdBinding binding;

    /**
     * Length of the countdown in milliseconds; elapsedMillis counts up toward it in steps of 1000
     * ms.
     */
    public int countdownTotal = 60 * 1000;
    public int elapsedMillis;
    /**
     * Number used by the last send or submit. It is kept because the verifyMobile result observer
     * reuses it for sendPhoneCode.
     */
    public String mobile;
    /**
     * When true, startCountdown stops at once and re-enables the send button.
     */
    public boolean needResend;
    /**
     * Passed with a bound number; the unbound path passes the literal 90 instead.
     */
    public int bizType = 2;
    public int bindType;
    /**
     * The tick currently posted on the send button, kept so that a new start can remove it first.
     */
    private Runnable countdownTick;

    public LoginViewModel loginViewModel;
    /**
     * Latest shared UI state. It is null until the first value arrives, and the result observers
     * do nothing while it is null.
     */
    public LoginViewModel.LoginViewState currentState;
    public AccountViewModel passwordViewModel;

    /**
     * Passing true hides the progress bar and enables the next button; passing false shows the bar
     * and disables the button while a request runs.
     */
    public final void setLoading(boolean loading) {
        binding.progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        binding.constraintToNext.setEnabled(loading);
    }
    /**
     * The account hint is tip_email when DeviceState reports the MindMasterG flag and
     * tip_input_mobile otherwise.
     */
    public final void initViews() {
        TextUtil.applyNoChineseFilter(binding.passwordInput);
        TextUtil.applyNoChineseFilter(binding.codeInput);
        binding.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        binding.constraintToNext.setOnClickListener(this);
        binding.sendCodeText.setOnClickListener(this);
        int progressColor = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBar.setIndeterminateTintList(ColorPalette.createColorStateList(progressColor, progressColor, progressColor, progressColor));
        binding.accountInput.setHint(AppController.getLocalizedString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.tip_email : R.string.tip_input_mobile));
        // With a bound number, the masked title replaces the account input. INVISIBLE rather than
        // GONE keeps the hidden view's space in the layout.
        boolean hasBoundMobile = !TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getShareLink());
        binding.titleText.setVisibility(hasBoundMobile ? View.VISIBLE : View.INVISIBLE);
        binding.accountInput.setVisibility(hasBoundMobile ? View.INVISIBLE : View.VISIBLE);
        if (hasBoundMobile) {
            binding.titleText.setText(AppController.getLocalizedString(R.string.tip_curr_bind_mobile)
                    + ": " + TextUtil.maskPhone(UserSession.getInstance().getUserInfo().getShareLink()));
        }
    }


    /**
     * The checks stop at the first failure with a title message. The number must pass
     * isValidPhone, the code must have at least 6 characters (so "12345" is refused), and the
     * password must be non-empty and pass the 5-to-32 length check. The mobile field is updated
     * before the checks, even when they fail.
     */
    public final void submitNewPassword() {
        String boundMobile = UserSession.getInstance().getUserInfo().getShareLink();
        mobile = TextUtils.isEmpty(boundMobile) ? binding.accountInput.getText().toString().trim() : boundMobile;
        String code = binding.codeInput.getText().toString().trim();
        String password = binding.passwordInput.getText().toString().trim();
        if (!TextUtil.isValidPhone(mobile)) {
            showTitle(getString(R.string.tip_invalid_input_mobile));
            return;
        }
        if(TextUtils.isEmpty(code) || code.length() < 6) {
            showTitle(getString(R.string.tip_input_code));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showTitle(getString(R.string.tip_input_pwd));
            return;
        }
        if (!TextUtil.isLengthInRange5To32(password)) {
            showTitle(getString(R.string.tip_pwd_num_limit));
            return;
        }
        hideKeyboard();
        setLoading(false);
        // A bound user verifies the number and changes the password in two requests; an unbound
        // user binds the number and sets the password in one bindMobile call.
        if(!TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getShareLink())) {
            passwordViewModel.verifyMobile(mobile, code, bizType);
        } else {
            passwordViewModel.bindMobile(mobile, code, 90, password);
        }
    }

    // Disables the send-code button and ticks the remaining seconds down once per second
    public void startCountdown() {
        // Removing the previous tick first keeps only one tick pending, so repeated starts do not
        // speed up the countdown.
        binding.sendCodeText.removeCallbacks(countdownTick);
        // Worked example: at elapsedMillis 0 the button shows "(60s)". Each tick adds 1000, giving
        // "(59s)" and so on, until elapsedMillis reaches 60000 and the else branch runs.
        if (elapsedMillis < countdownTotal && !needResend) {
            binding.sendCodeText.setEnabled(false);
            binding.sendCodeText.setText("("
                    + (countdownTotal - elapsedMillis) / 1000 + "s)");
            // A new Runnable is created on each pass. Each tick advances the count, updates the
            // label and calls startCountdown again, which schedules the next tick.
            countdownTick = new Runnable() {
                @Override
                public void run() {
                    elapsedMillis += 1000;
                    binding.sendCodeText.setText("("
                            + (countdownTotal - elapsedMillis) / 1000 + "s)");
                    startCountdown();
                }
            };
            binding.sendCodeText.postDelayed(countdownTick, 1000);
        } else {
            // Resetting to zero lets the next send start a full minute again. This branch also
            // runs at once when needResend is true.
            elapsedMillis = 0;
            binding.sendCodeText.setText(getString(R.string.tip_send_code_again));
            binding.sendCodeText.setEnabled(true);
        }
    }
    @Override
    public void initPresenter() {
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        passwordViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        // Keeps only the latest state for the step checks below.
        loginViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                currentState = loginViewState;
            }
        });

        // Result of the send-code request. A failure sets needResend and restarts the countdown,
        // which then ends at once and re-enables the button. The message is shown in both cases.
        passwordViewModel.deviceRepo.resultLiveData.observe(this, new Observer<MobileCodeViewModel.MobileCodeResult>() {
            @Override
            public void onChanged(MobileCodeViewModel.MobileCodeResult mobileCodeResult) {
                if (currentState != null && currentState.step == 12) {
                    if(!mobileCodeResult.isSuccess()) {
                        needResend = true;
                        startCountdown();
                    }
                    setLoading(true);
                    showErrorMessage(MobilePasswordFragment.this, mobileCodeResult.getMessage());
                }
            }
        });

        // Result of verifyMobile. On success, the code and password are read again from the inputs
        // and sent with sendPhoneCode, and loading stays shown until that result arrives. On
        // failure, loading ends. The message is toasted either way.
        passwordViewModel.thirdPartyRepo.resultLiveData.observe(this, new Observer<PhoneVerifyViewModel.PhoneVerifyResult>() {
            @Override
            public void onChanged(PhoneVerifyViewModel.PhoneVerifyResult phoneVerifyResult) {
                if (currentState != null && currentState.step == 12) {
                    if(phoneVerifyResult.isSuccess()) {
                        String code = binding.codeInput.getText().toString().trim();
                        String password = binding.passwordInput.getText().toString().trim();
                        passwordViewModel.sendPhoneCode(mobile, code, password, bizType);
                    } else {
                        setLoading(true);
                    }
                    showSendCodeError(MobilePasswordFragment.this, phoneVerifyResult.getMessage());
                }
            }
        });

        // Final result on the bound path. Success shows a toast and leaves the screen through the
        // activity's back press; failure shows the server message or update_pwd_fail.
        passwordViewModel.phoneCodeRepo.resultLiveData.observe(this, new Observer<ModifyPwdPhoneViewModel.ModifyPwdPhoneResult>() {
            @Override
            public void onChanged(ModifyPwdPhoneViewModel.ModifyPwdPhoneResult phoneResult) {
                if (currentState != null && currentState.step == 12) {
                    setLoading(true);
                    if(phoneResult.isSuccess()) {
                        showUpdateSuccess(MobilePasswordFragment.this, getString(R.string.update_pwd_success));
                        requireActivity().onBackPressed();
                    } else {
                        String msg = TextUtils.isEmpty(phoneResult.getMessage()) ? getString(R.string.update_pwd_fail) : phoneResult.getMessage();
                        showUpdateFailure(MobilePasswordFragment.this, msg);
                    }
                }
            }
        });

        // Result of bindMobile on the unbound path. Success also sets UserSession.needSync. When
        // the number belongs to another account, a PasswordDialog explains it; any other failure
        // is toasted only if it carries a message.
        passwordViewModel.mobileBindRepo.bindResult.observe(this, new Observer<MobileBindRepository.MobileBindResult>() {
            @Override
            public void onChanged(MobileBindRepository.MobileBindResult mobileBindResult) {
                if (currentState != null && currentState.step == 12) {
                    setLoading(true);
                    if(mobileBindResult.isSuccess()) {
                        showBindSuccess(MobilePasswordFragment.this, getString(R.string.update_pwd_success));
                        requireActivity().onBackPressed();
                        UserSession.needSync = true;
                    } else if (mobileBindResult.isBoundElsewhere()) {
                        PasswordDialog confirmFragment = PasswordDialog.newInstance(1);
                        confirmFragment.setTitleText(getString(R.string.tip_mobile_had_bind_other));
                        confirmFragment.setContent(getString(R.string.tip_mobile_had_user_update_pwd_desc));
                        confirmFragment.setConfirmText(getString(R.string.tip_iknow));
                        confirmFragment.show(getActivity().getSupportFragmentManager(), "tipDetermineFragment");
                    } else if (!TextUtils.isEmpty(mobileBindResult.getMessage())) {
                        showErrorToast(MobilePasswordFragment.this, mobileBindResult.getMessage());
                    }
                }
            }
        });

        getPresenter().bindTypeLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                bindType = integer;
            }
        });
    }

    public static void showUpdateFailure(MobilePasswordFragment fragment, String message) {
       fragment.showToastMessage(message);

    }

    public static void showBindSuccess(MobilePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }

    public static void showUpdateSuccess(MobilePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }

    public static void showErrorToast(MobilePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }
    public static void showSendCodeError(MobilePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }
    public static void showErrorMessage(MobilePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }


    /**
     * Registers with the host's back dispatcher only when the activity implements BackPressHost.
     * The handler defers to onBackPressed, which always returns false.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof BackPressHost) {
            ((BackPressHost)context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return callBackPressed(MobilePasswordFragment.this);
                }
            });
        }
    }

    public static boolean callBackPressed(MobilePasswordFragment fragment) {
        return fragment.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.constraintToNext.getId()) {
            submitNewPassword();
        } else if (v.getId() == binding.sendCodeText.getId()) {
            // The number is re-read here so the send request uses the bound mobile or the current input.
            String boundMobile = UserSession.getInstance().getUserInfo().getShareLink();
            mobile = TextUtils.isEmpty(boundMobile) ? binding.accountInput.getText().toString().trim() : boundMobile;
            // Logs a verify-code click in the reset context before the code is requested.
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.VERIFY_CODE_CLICK, AnalyticsReporter.RESET);
            // Clearing needResend lets the countdown run; a failed send sets it again through the
            // send-code observer.
            needResend = false;
            startCountdown();
            // Bound numbers use bizType and typed numbers use the literal 90, matching the submit
            // path.
            if(!TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getShareLink())) {
                passwordViewModel.loadDevices(mobile, bizType);
            } else {
                passwordViewModel.loadDevices(mobile, 90);
            }
        }
        // Reports every click to Sensors analytics after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SetPwdBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }
    public final boolean onBackPressed() {
        return false;
    }

}
