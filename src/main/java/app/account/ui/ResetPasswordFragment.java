/*
 * Runs the password-reset form: it sends a verification code to an email, counts down 60 seconds
 * before another code can be sent, and submits the code with a new password. The email is the
 * session's bound value when one exists, otherwise the typed field, and that choice also selects
 * which view model call sends the code and which submits the change. Three activity-scoped view
 * models carry the requests, and each result observer in initData acts only while the shared
 * LoginViewModel state has step 11. A failed code request ends the countdown early; a successful
 * submit shows a message and goes back.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import account.password.ui.LoginViewModel;
import account.password.ui.UserSession;
import app.account3.AccountViewModel;
import app.account3.GetCodeViewModel;
import app.account3.MobileCodeRepository;
import app.account3.ModifyPwdEmailViewModel;
import app.agreement.EmailUpdater;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.binding.BindEmailBinding;
import app.util.TextUtil;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;

public class ResetPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    public BindEmailBinding binding;
    public String boundEmail;
    public AccountViewModel passwordViewModel;
    public int countdown;
    public int codeType;
    public boolean isCountdownStopped;
    private Runnable countdownTick;
    public LoginViewModel accountViewModel;
    public LoginViewModel.LoginViewState accountState;
    public app.account.dialog.AccountInfoViewModel setPasswordViewModel;
    /**
     * Returns false for every back press; the callback registered in onAttach forwards to it.
     */
    public final boolean onBackPressed() {
        return false;
    }

    /**
     * Passing false shows the spinner and disables the submit button; passing true hides the
     * spinner and enables the button again.
     */
    public final void setLoading(boolean isLoading) {
        int visibility = isLoading ? View.GONE : View.VISIBLE;
        binding.progressBarLogin.setVisibility(visibility);
        binding.constraintBindEmail.setEnabled(isLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BindEmailBinding.inflate(inflater, container, false);

        setupView();
        return binding.getRoot();
    }

    /**
     * A bound email is returned without validation; a typed one must pass TextUtil.isValidEmail,
     * and on failure a toast is shown and an empty string returned, which callers treat as no
     * email.
     */
    public final String resolveEmail() {
        String email = boundEmail;
        if (TextUtils.isEmpty(boundEmail)) {
            email = binding.etLoginAccount.getText().toString();
            if (!TextUtil.isValidEmail(email)) {
                showToastMessage(getString(R.string.tip_invalid_email));
                email = "";
            }
        }
        return email;
    }

    public final void setupView() {
        // The value from getPreviewUrl serves as the bound email; an empty value means the user
        // must type one.
        boundEmail = UserSession.getInstance().getUserInfo().getPreviewUrl();
        binding.constraintBindEmail.setOnClickListener(this);
        binding.tvSendCode.setOnClickListener(this);

        boolean emailNotEmpty = !TextUtils.isEmpty(boundEmail);
        // With a bound email the title shows it and the input is hidden; without one only the
        // input is visible. INVISIBLE rather than GONE keeps each view's space in the layout.
        binding.tvTitle.setVisibility(emailNotEmpty ? View.VISIBLE : View.INVISIBLE);
        binding.etLoginAccount.setVisibility(emailNotEmpty ? View.INVISIBLE : View.VISIBLE);
        binding.tvTitle.setText(AppController.getLocalizedString(R.string.tip_email) + ": " + boundEmail);
    }

    /**
     * countdown counts elapsed milliseconds. Example: at 0 the button reads (60s); one second
     * later the tick adds 1000, shows (59s) and calls back in, and this repeats until countdown
     * reaches 60000, when the button gets its get-code label back and countdown returns to 0.
     */
    public void startCountdown() {
        // Removing the pending tick first means a call from outside, such as after a failed
        // request, never leaves two ticks running.
        binding.tvSendCode.removeCallbacks(countdownTick);
        // isCountdownStopped ends the countdown on the next pass and resets it to 0, so the next
        // send starts a full minute.
        if(countdown >= 60000 || isCountdownStopped) {
            countdown = 0;
            binding.tvSendCode.setText(getString(R.string.get_code));
            binding.tvSendCode.setEnabled(true);
        }else {
            binding.tvSendCode.setEnabled(false);
            binding.tvSendCode.setText("("+(60000 - countdown)/1000+"s)");
            binding.tvSendCode.postDelayed(countdownTick = new Runnable() {
                @Override
                public void run() {
                    countdown += 1000;
                    binding.tvSendCode.setText("("+(60000 - countdown)/1000+"s)");
                    startCountdown();
                }
            }, 1000L);
        }
    }

    @Override
    public void initData() {
        passwordViewModel.mobileCodeRepo.mobileCodeResult.observe(this, new Observer<MobileCodeRepository.MobileCodeResult>() {
            @Override
            public void onChanged(MobileCodeRepository.MobileCodeResult result) {
                // Results are ignored unless the shared state shows step 11; before any state
                // arrives, accountState is null and every result is ignored.
                if (accountState == null || accountState.step != 11)
                    return;
                if (!result.isSuccess()) {
                    // A failed send unlocks the button at once; the message is shown for success
                    // and failure alike.
                    isCountdownStopped = true;
                    startCountdown();
                }
                showToastMessage(result.getMessage());
            }
        });
        passwordViewModel.signOutRepo.resultLiveData.observe(this, new Observer<GetCodeViewModel.GetCodeResult>() {
            @Override
            public void onChanged(GetCodeViewModel.GetCodeResult result) {
                if (accountState == null || accountState.step != 11)
                    return;
                if (!result.isSuccess()) {
                    isCountdownStopped = true;
                    startCountdown();
                }
                showToastMessage(result.getMessage());
            }
        });
        setPasswordViewModel.bindStatusRepo.emailResult.observe(this, new Observer<EmailUpdater.EmailResult>() {
            @Override
            public void onChanged(EmailUpdater.EmailResult emailResult) {
                if (accountState == null || accountState.step != 11)
                    return;
                // Either outcome re-enables the submit button before the message appears.
                ResetPasswordFragment.this.setLoading(true);
                if (emailResult.isSuccess()) {
                    ResetPasswordFragment.this.showToastMessage(getString(R.string.update_pwd_success));
                    // Success leaves the screen through the activity's back handling.
                    ResetPasswordFragment.this.requireActivity().onBackPressed();
                } else {
                    // A message equal to the email_has_regis resource is replaced by the
                    // tip_email_has_regis text; any other non-empty message is shown as sent, and
                    // an empty one falls back to the generic failure text.
                    if (getString(R.string.email_has_regis).equals(emailResult.getMessage())) {
                        ResetPasswordFragment.this.showToastMessage(getString(R.string.tip_email_has_regis));
                    }else if (!TextUtils.isEmpty(emailResult.getMessage())) {
                        ResetPasswordFragment.this.showToastMessage(emailResult.getMessage());
                    } else {
                        ResetPasswordFragment.this.showToastMessage(getString(R.string.update_pwd_fail));
                    }
                }
            }
        });
        passwordViewModel.nicknameRepo.resultLiveData.observe(this, new Observer<ModifyPwdEmailViewModel.ModifyPwdEmailResult>() {
            @Override
            public void onChanged(ModifyPwdEmailViewModel.ModifyPwdEmailResult modifyPwdEmailResult) {
                if (accountState == null || accountState.step != 11)
                    return;
                ResetPasswordFragment.this.setLoading(true);
                if (modifyPwdEmailResult.isSuccess()) {
                    ResetPasswordFragment.this.showToastMessage(getString(R.string.update_pwd_success));
                    ResetPasswordFragment.this.requireActivity().onBackPressed();
                } else {
                    String nicknameError = !TextUtils.isEmpty(modifyPwdEmailResult.getMessage()) ? modifyPwdEmailResult.getMessage() : getString(R.string.update_pwd_fail);
                    ResetPasswordFragment.this.showToastMessage(nicknameError);
                }
            }
        });
        // Unlike the other observers, this one is bound to the view lifecycle owner, so it is
        // removed when the view is destroyed; codeType holds the latest value.
        getPresenter().codeTypeLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                codeType = type;
            }
        });
        // accountState is the step source checked by all four result observers above.
        accountViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                accountState = loginViewState;
            }
        });
    }

    @Override
    public void initPresenter() {
        // All three come from the activity's store, so they are the same instances any other
        // fragment of that activity gets for these classes.
        passwordViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        accountViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        setPasswordViewModel = new ViewModelProvider(requireActivity()).get(app.account.dialog.AccountInfoViewModel.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.tvSendCode.getId()) {
            if (!checkNetwork()) return;
            // Connectivity is checked before the email here, but after all field checks in the
            // submit branch.
            String email = resolveEmail();
            if (TextUtils.isEmpty(email)) {
                showToastMessage(getString(R.string.tip_invalid_email));
                return;
            }
            // The countdown starts before the request returns; a failure result sets
            // isCountdownStopped and ends it.
            isCountdownStopped = false;
            startCountdown();
            // With a bound email the code goes through sendEmailCode with the FINDPW type;
            // otherwise signOut is called with the typed email, and its result arrives on
            // signOutRepo.
            if (!TextUtils.isEmpty(boundEmail)) {
                passwordViewModel.sendEmailCode(email, "FINDPW");
            } else {
                passwordViewModel.signOut(email);
            }
        } else if (v.getId() == binding.constraintBindEmail.getId()) {
            String email = resolveEmail();
            if (TextUtils.isEmpty(email)) {
                showToastMessage(getString(R.string.tip_invalid_email));
                return;
            }
            String code = binding.etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToastMessage(getString(R.string.tip_input_code));
                return;
            }
            String password = binding.etPassword.getText().toString();
            // Fields are checked in the order email, code, password, and the first failure stops
            // with its own message.
            if (!TextUtil.isValidPassword(password)) {
                showToastMessage(getString(R.string.tip_validate_email));
                return;
            }
            if (!checkNetwork()) return;
            setLoading(false);
            // The bound-email path submits through updateNickname, answered on nicknameRepo; the
            // typed-email path submits through bindPhone with password before code, answered on
            // bindStatusRepo's emailResult.
            if (!TextUtils.isEmpty(boundEmail)) {
                passwordViewModel.updateNickname(email, code, password);
            } else {
                setPasswordViewModel.bindPhone(email, password, code);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts implementing BackPressHost register the callback; with any other host, back
        // presses never reach onBackPressed.
        if (context instanceof BackPressHost) {
            ((BackPressHost)context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return ResetPasswordFragment.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
