/*
 * Drives phone-number registration: it sends a verification code, runs a 60-second resend
 * countdown on the send button, validates the form and submits it through the activity-scoped
 * LoginViewModel. Clicks arrive in onClick and go to sendRegisterCode or submitRegister, and their
 * requests are answered through the LiveData observed in initData. A code result only counts while
 * the last UI state has step 6, and a successful captcha result leads to registerAccount. The
 * countdown state (elapsedMs and canSendCode) is shared between updateCountdown, the click path
 * and those observers, and the privacy checkbox is kept in step with the view model's
 * privacyAgreed value.
 */
package account.password.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.login.page.thirdparty.AccountRegisterViewModel;
import app.login.page.thirdparty.GetCodeViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.binding.RegisterBinding;
import app.util.TextUtil;

public class RegisterFragment extends BaseFragment2 implements View.OnClickListener {
    public RegisterBinding binding;
    public LoginViewModel viewModel;
    public int elapsedMs = 0; // 已过去的毫秒
    public int countdownLimitMs = 60 * 1000; // 总时长

    public LoginViewModel.LoginViewState lastUiState;
    /**
     * While this is false, updateCountdown keeps ticking. The code-result observer sets it true to
     * stop the countdown early and re-enable the button, and each send sets it back to false.
     */
    public boolean canSendCode = false;


    /**
     * The flag works opposite to the progress bar: false shows the bar and disables the register
     * button while a request runs, and true hides the bar and enables the button again.
     */
    public final void setLoading(boolean loading){
        binding.progressBarLogin.setVisibility(loading ? View.GONE : View.VISIBLE);
        binding.constraintToRegis.setEnabled(loading);
    }

    /**
     * Only a valid trimmed phone number starts the countdown and requests a code with the "regist"
     * tag; otherwise a message is shown and the button stays usable.
     */
    public final void sendRegisterCode(){
        String account = binding.etLoginAccount.getText().toString().trim();
        if (TextUtil.isValidPhone(account)) {
            canSendCode = false; // 不可重发
            updateCountdown();   // 开始倒计时
            viewModel.loginByCode(account, "regist");
        } else {
            showTitle(getString(R.string.invalid_mobile));
        }
    }

    public final void bindClickListeners() {
        binding.tvSwitchToLogin.setOnClickListener(this);
        binding.tvSendCode.setOnClickListener(this);
        binding.constraintToRegis.setOnClickListener(this);
    }

    /**
     * Reads viewModel, so initPresenter must have run before onCreateView calls this. The
     * agreement text gets a link movement method so its spans can be tapped, and a transparent
     * highlight so taps leave no colored background.
     */
    public final void initPrivacyText() {;
        Spannable privacySpan = viewModel.buildAgreementText(getContext(), getString(R.string.tip_login_read_privacy), 12);
        binding.tvAuth.setText(privacySpan);
        binding.tvAuth.setClickable(true);
        binding.tvAuth.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvAuth.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // User changes are written into privacyAgreed, and the observer in initData writes the
        // value back with setCheckedSilently, keeping the box in step with the shared state.
        binding.checkboxAuth.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                viewModel.privacyAgreed.setValue(isChecked);
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure: valid phone, valid password,
     * non-empty code, then the privacy box. Only a fully valid form shows the progress bar, logs
     * the S_Register event and submits.
     */
    public final void submitRegister() {
        hideKeyboard();
        String account = binding.etLoginAccount.getText().toString().trim();
        String pwd = binding.etLoginPassword.getText().toString().trim();
        String code = binding.etCode.getText().toString().trim();
        if (!TextUtil.isValidPhone(account)){
            showTitle(getString(R.string.invalid_mobile));
            return;
        }

        if (!TextUtil.isValidPassword(pwd)) {
            showTitle(getString(R.string.tip_pwd_limit));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showTitle(getString(R.string.tip_code_cannot_null));
            return;
        }

        if (!binding.checkboxAuth.isChecked()){
            showTitle(getString(R.string.tip_should_read_privacy));
            return;
        }

        setLoading(false);
        Analytics.trackEventPairNoContext("S_Register", "S_Register_Method", "account");
        // Arguments go in the order account, code, password; the answer arrives through
        // captchaService.loginResult.
        viewModel.submitCaptcha(account, code, pwd);
    }

    /**
     * Each call either shows the remaining seconds and schedules itself one second later, or, once
     * time runs out or canSendCode is true, resets elapsedMs and restores the send button.
     * Starting from 0 with a 60000 ms limit, the first call shows (60s). A tick later, elapsedMs
     * is 1000 and (59s) is shown, and when elapsedMs reaches 60000 the else branch runs. A tick
     * already scheduled still runs once after an early stop, raising elapsedMs to 1000 before the
     * next call resets it.
     */
    public void updateCountdown() {
        if (elapsedMs < countdownLimitMs && !canSendCode) { // 倒计时未结束
            binding.tvSendCode.setEnabled(false); // 按钮不可用
            binding.tvSendCode.setText("(" + (countdownLimitMs - elapsedMs) / 1000 + "s)");

            // 使用 postDelayed 每秒执行
            binding.tvSendCode.postDelayed(() -> {
                elapsedMs += 1000;
                binding.tvSendCode.setText("(" + (countdownLimitMs - elapsedMs) / 1000 + "s)");
                updateCountdown(); // 递归调用
            }, 1000);

        } else { // 倒计时结束
            elapsedMs = 0; // 重置为初始状态
            binding.tvSendCode.setText(getString(R.string.get_code));
            binding.tvSendCode.setEnabled(true);
        }
    }

    @Override
    public void initData() {
        viewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                lastUiState = loginViewState;
            }
        });

        // Only acts while the last state has step 6, the step this fragment posts from. If the
        // message equals the already-registered or invalid-mobile text, the countdown is stopped
        // at once so another code can be requested. Every step-6 message is shown.
        viewModel.codeLogin.getCodeResults.observe(this, new Observer<GetCodeViewModel.GetCodeResult>() {
            @Override
            public void onChanged(GetCodeViewModel.GetCodeResult getCodeResult) {
                if (lastUiState != null && lastUiState.step == 6){
                    if (getString(R.string.has_regist_account).equals(getCodeResult.getMessage()) || getString(R.string.invalid_mobile).equals(getCodeResult.getMessage())){
                        canSendCode = true;
                        updateCountdown();
                    }
                    showTitle(getCodeResult.getMessage());
                }
            }
        });

        viewModel.captchaService.loginResult.observe(this, new Observer<AccountRegisterViewModel.AccountRegisterResult>() {
            @Override
            public void onChanged(AccountRegisterViewModel.AccountRegisterResult accountRegisterResult) {
                // On success, registration is completed with the returned account and password,
                // null as the second argument and the analytics channel. On failure, elapsedMs
                // returns to 0, which restarts a running countdown from 60 seconds, and the form
                // is unlocked again.
                if (accountRegisterResult.isSuccess()){
                    // 注册用户
                    showTitle(getString(R.string.regist_succes));

                    String channel = AnalyticsReporter.getChannel();
                    viewModel.registerAccount(accountRegisterResult.getAccount(), null, accountRegisterResult.getPassword(), channel);
                }else {
                    elapsedMs = 0; // 重置为初始状态
                    setLoading(true);
                    showTitle(accountRegisterResult.getMessage());
                }
            }
        });

        viewModel.privacyAgreed.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean agreed) {
                binding.checkboxAuth.setCheckedSilently(agreed, false);
            }
        });
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Register and send-code taps need a network; switching to login does not. Every path ends
        // with exactly one trackViewOnClick call.
        if (v.getId() == binding.constraintToRegis.getId()){
            if (!checkNetwork()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            submitRegister();
        } else if (v.getId() == binding.tvSendCode.getId()) {
            if (!checkNetwork()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            sendRegisterCode();
        } else if (v.getId() == binding.tvSwitchToLogin.getId()) {
            // Posts a step-6 state with code 2.
            viewModel.postUiState(new LoginViewModel.LoginViewState(6, 2, false));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RegisterBinding.inflate(inflater, container, false);
        initPrivacyText();
        bindClickListeners();

        // All three inputs get the same no-Chinese filter, applied after the listeners are bound.
        TextUtil.applyNoChineseFilter(binding.etLoginAccount);
        TextUtil.applyNoChineseFilter(binding.etLoginPassword);
        TextUtil.applyNoChineseFilter(binding.etCode);

        // The same color is passed for all four states of the list, so the progress bar tint does
        // not change with state.
        int currentColor = AppController.getColorCompat(R.color.fill_color_ffffff);
        ColorStateList colorStateList = ColorPalette.createColorStateList(
                currentColor,
                currentColor,
                currentColor,
                currentColor
        );
        // 应用到 ProgressBar
        binding.progressBarLogin.setIndeterminateTintList(colorStateList);
        return binding.getRoot();
    }
}
