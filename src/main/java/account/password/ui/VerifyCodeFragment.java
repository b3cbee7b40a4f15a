/*
 * Runs the verification-code page. When LoginViewModel publishes a phone number through
 * messageEvent, the page requests a code and starts a 60-second resend countdown. It submits the
 * login once the code field reports its input finished. currentStep mirrors getUiState and gates
 * the code-result observer, auto-submit and back handling, so this page acts only while the shared
 * state is on step 3. A clipboard listener fills the field from six-digit numeric copies, and
 * onDetach removes it. A successful login sets stepEvent to 10 and loads user info; a failed one
 * shows the returned message.
 */
package account.password.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.custom_view.CodeEditText;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import app.ui.binding.FragmentQuickCodeLoginBinding;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.login.page.thirdparty.CodeLoginViewModel;
import app.login.page.thirdparty.GetCodeViewModel;
import app.login.session.UsageTracker;
import app.account.dialog.AccountInfoViewModel;
import app.device.ui.DeviceViewModel;
import app.analytics.Analytics;
import app.util.TextUtil;

public class VerifyCodeFragment extends BaseFragment2 implements View.OnClickListener {

    public LoginViewModel loginViewModel;
    public AccountInfoViewModel sessionViewModel;
    public FragmentQuickCodeLoginBinding binding;
    public String phone;
    public String code;
    /**
     * The resend wait in milliseconds; with 1000 ms ticks, the label counts down from 60s.
     */
    public int resendIntervalMs = 60000;
    /**
     * Milliseconds counted since the countdown started. A value of 0 means no countdown is
     * running, and the messageEvent observer uses this to decide whether to request a new code.
     */
    public int elapsedMillis;
    /**
     * When true, the next startResendCountdown call ends the countdown at once and re-enables the
     * resend button; it is set after a failed code request.
     */
    public boolean resendBlocked;
    public CountDownTimer countDownTimer;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * The latest state from getUiState. It is null until the first emission, and every step-3
     * check treats null as not being on this page.
     */
    public LoginViewModel.LoginViewState currentStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentQuickCodeLoginBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    /**
     * Passing false shows the progress bar and disables the login button; passing true hides the
     * bar and enables the button. submitQuickLogin passes false, and the login-result observer
     * passes true.
     */
    public final void setProgressVisible(boolean visible) {
        binding.progressBarLogin.setVisibility(visible ? View.GONE : View.VISIBLE);
        binding.constraintToLogin.setEnabled(visible);
    }

    private void hideSentTip() {
        binding.tvShowHadSend.setVisibility(View.GONE);
    }

    /**
     * Removes any earlier listener first, so repeated calls leave only one registered.
     */
    public final void registerClipboardListener() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item.getText() != null) {
                        String clipText = item.getText().toString();
                        // Only six-digit numeric clip text is taken; any other clip is ignored.
                        if (!TextUtils.isEmpty(clipText) && TextUtil.isNumeric(clipText) && clipText.length() == 6) {
                            // setText is posted to the code field's queue instead of being called
                            // inside the clipboard callback.
                            binding.codeEditText.post(() -> fillCode(clipText));
                        }
                    }
                }
            }

            private void fillCode(String clipText) {
                binding.codeEditText.setText(clipText);
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    public final void setupViews() {
        TextUtil.applyNoChineseFilter(binding.codeEditText);
        binding.constraintToLogin.setOnClickListener(this);
        binding.tvSwitchToPwd.setOnClickListener(this);
        binding.tvGetCodeObtain.setOnClickListener(this);
        binding.codeEditText.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence text, int len) {
                // Auto-submits only while step 3 is current, so finishing input while another step
                // is active starts no login.
                if (currentStep != null && currentStep.step == 3) {
                    //每次输入完成监听,如果是当前页面和处于快捷登录页面才提交
                    code = text.toString();
                    triggerSubmit(VerifyCodeFragment.this);
                }
            }
        });
        // All four states get the same white, so the spinner looks the same in every state.
        int color = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBarLogin.setIndeterminateTintList(ColorPalette.createColorStateList(color, color, color, color));
        registerClipboardListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.constraintToLogin.getId()) {
            submitQuickLogin();
        } else if (v.getId() == binding.tvSwitchToPwd.getId()) {
            loginViewModel.postUiState(new LoginViewModel.LoginViewState(3, 1, false));
        } else if (v.getId() == binding.tvGetCodeObtain.getId()) {
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.VERIFY_CODE_CLICK, AnalyticsReporter.LOGIN);
            // Clearing resendBlocked lets the countdown run; the request uses the phone stored by
            // the messageEvent observer.
            resendBlocked = false;
            startResendCountdown();
            loginViewModel.loginByCode(phone, "login");
            binding.tvShowHadSend.setVisibility(View.VISIBLE);
            // The sent tip is hidden again two seconds later.
            binding.tvShowHadSend.postDelayed(() -> hideSentTip(), 2000);
            binding.codeEditText.requestFocus();
        }
    }


    public final void submitQuickLogin() {
        Analytics.trackEventNameValue(getContext(), AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.VERIFY_CODE);
        // An empty or null code shows a prompt, and no login is sent.
        if (TextUtils.isEmpty(code)) {
            showTitle(getString(R.string.tip_input_code));
            return;
        }
        // Shows the spinner and disables the button until the loginResults observer calls
        // setLoadingState with true.
        setProgressVisible(false);
        hideKeyboard();
        String channel = AnalyticsReporter.getChannel();
        loginViewModel.loginByQq(phone, code, "", AppController.getApplication().getLanguageCode(), channel, UsageTracker.getInstance().getChannelCode());
        Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "phone_quick");
    }


    @Override
    public void initPresenter() {
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
        DeviceViewModel viewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);
        loginViewModel.codeLogin.getCodeResults.observe(this, new Observer<GetCodeViewModel.GetCodeResult>() {
            @Override
            public void onChanged(GetCodeViewModel.GetCodeResult getCodeResult) {
                // Results that arrive while another step is active are ignored.
                if (currentStep == null || currentStep.step != 3) {
                    return;
                }
                // A failure sets resendBlocked, so startResendCountdown resets elapsedMillis and
                // re-enables resend at once; the message is toasted on success and on failure
                // alike.
                if (!getCodeResult.isSuccess()) {
                    //获取验证码失败
                    resendBlocked = true;
                    startResendCountdown();
                }
                showErrorTip(VerifyCodeFragment.this, getCodeResult.getMessage());
                binding.codeEditText.requestFocus();
            }
        });
        loginViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                currentStep = loginViewState;
            }
        });
        loginViewModel.qqLogin.loginResults.observe(this, new Observer<CodeLoginViewModel.CodeLoginResult>() {
            @Override
            public void onChanged(CodeLoginViewModel.CodeLoginResult codeLoginResult) {
                // Hides the spinner and re-enables the button for both outcomes, before the result
                // is checked.
                setLoadingState(VerifyCodeFragment.this, true);
                if (codeLoginResult.isSuccess()) {
                    getLoginViewModel(VerifyCodeFragment.this).stepEvent.setValue(10);
                    sessionViewModel.loadUserInfo();
                    //到此处都流程都算成功
                } else {
                    showTitle(codeLoginResult.getMessage());
                }
            }
        });
        loginViewModel.messageEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String target) {
                phone = target;
                binding.tvCodeMsg.setText(AppController.getLocalizedString(R.string.tip_had_send_message_to, target));
                // Hides the sent tip two seconds after the message text is set.
                binding.tvShowHadSend.postDelayed(() -> hideTip(), 2000);
                // A new code is requested only when no countdown is running; for example, with
                // elapsedMillis at 20000 the observer updates the message but sends no request.
                if (elapsedMillis == 0) {
                    getLoginViewModel(VerifyCodeFragment.this).loginByCode(phone, "login");
                    resendBlocked = false;
                    startResendCountdown();
                    binding.codeEditText.requestFocus();
                }
            }

            private void hideTip() {
                binding.tvShowHadSend.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each call either ends the countdown or shows the remaining seconds and schedules itself
     * again in 1000 ms. At elapsed 0 the label shows 60s, then 59s, and so on; once elapsed
     * reaches 60000, the next call resets it to 0 and re-enables the button.
     */
    public void startResendCountdown() {
        //60s计数
        if (elapsedMillis >= resendIntervalMs || resendBlocked) {
            elapsedMillis = 0;
            //恢复点击
            binding.tvGetCodeObtain.setText(getString(R.string.tip_send_code_again));
            binding.tvGetCodeObtain.setEnabled(true);
            return;
        }
        //禁用点击
        binding.tvGetCodeObtain.setEnabled(false);
        binding.tvGetCodeObtain.setText(getString(R.string.tip_send_code_again) + "(" + (resendIntervalMs - elapsedMillis) / 1000 + "s)");
        //每秒计数
        binding.tvGetCodeObtain.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Adds one tick before recursing; the label shows (60000 - elapsed) / 1000, so
                // 45000 elapsed gives 15s.
                elapsedMillis += 1000;
                binding.tvGetCodeObtain.setText(getString(R.string.tip_send_code_again) + "(" + (resendIntervalMs - elapsedMillis) / 1000 + "s)");
                startResendCountdown();
            }
        }, 1000);
    }

    //拦截物理返回每
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressedDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return triggerHandleBackEvent(VerifyCodeFragment.this);
                }
            });
        }
    }


    public static boolean triggerHandleBackEvent(VerifyCodeFragment verifyCodeFragment) {
        return verifyCodeFragment.onBackPressed();
    }

    /**
     * On step 3, going back posts the same state as the password link does; the method returns
     * false in every case.
     */
    public final boolean onBackPressed() {
        if (currentStep != null && currentStep.step == 3) {
            loginViewModel.postUiState(new LoginViewModel.LoginViewState(3, 1, false));
        }
        return false;
    }

    /**
     * This static helper and the three below it only forward to members of the given fragment.
     */
    public static LoginViewModel getLoginViewModel(VerifyCodeFragment verifyCodeFragment) {
        return verifyCodeFragment.loginViewModel;
    }

    public static void setLoadingState(VerifyCodeFragment codeFragment, boolean visible) {
        codeFragment.setProgressVisible(visible);
    }

    public static void showErrorTip(VerifyCodeFragment codeFragment, String message) {
        codeFragment.showToastMessage(message);
    }

    public static void triggerSubmit(VerifyCodeFragment codeFragmement) {
        codeFragmement.submitQuickLogin();
    }


    /**
     * Removes the clipboard listener registered in setupViews, so it stops writing into this
     * fragment's code field.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (clipListener != null) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }

}
