/*
 * Login with an email or phone number and a password. On submit, the input is checked in the order
 * account format, password, privacy checkbox; the account is saved to preferences, and the request
 * goes through the activity-scoped LoginViewModel while a spinner runs. A successful result sets
 * stepEvent and asks through a dialog whether to remember the password; each way of leaving the
 * dialog updates the stored preferences and then reloads user info. The user-info result, a failed
 * login, or a dialog event received while the UI state is at step 2 clears the spinner. The other
 * links move the shared UI state from step 2 to other codes.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.model.holder.ShellState;
import app.analytics.Analytics;
import app.ui.binding.FragmentEnterAccountBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.login.page.thirdparty.PasswordLoginViewModel;
import app.ui.dialog.PasswordDialog;
import app.account.dialog.AccountInfoViewModel;
import app.agreement.UserInfoViewModel;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.util.PrefsUtils;
import app.util.StringEncoder;
import app.util.TextUtil;

/**
 * Account and password login page.
 */
public class LoginFragment extends BaseFragment2 implements View.OnClickListener {

    private FragmentEnterAccountBinding binding;
    /**
     * Latest shared login UI state; read by onBackPressed and by the user-info observer.
     */
    private LoginViewModel.LoginViewState currentState;
    private LoginViewModel authViewModel;
    /**
     * Its user-info load is started from every choice in the remember-password dialog, and its
     * result clears the loading state.
     */
    private AccountInfoViewModel userViewModel;

    @Override
    public void initData() {
        // handle login result
        authViewModel.privacyStore.loginResults.observe(getViewLifecycleOwner(), new Observer<PasswordLoginViewModel.PasswordLoginResult>() {
            @Override
            public void onChanged(PasswordLoginViewModel.PasswordLoginResult result) {
                // On success the page stays in its loading state; it is cleared later, when the
                // user-info result arrives.
                if(result.isSuccess() ){
                    // Records which kind of account signed in: 2 for a valid phone number, 1 for
                    // anything else.
                    authViewModel.stepEvent.setValue(TextUtil.isValidPhone(result.getAccount()) ? 2 : 1);
                    // A one-element array gives the anonymous listeners one mutable flag to share,
                    // since a captured local variable cannot be reassigned.
                    final boolean[] hasPopUp = new boolean[1];
                    PasswordDialog dialog2 = PasswordDialog.newInstance(2);
                    dialog2.setTitleText(getString(R.string.tip_rember_pwd));
                    dialog2.setConfirmText(getString(R.string.confirm));
                    dialog2.setCancelText(getString(R.string.cancel));
                    dialog2.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Marks that the user chose to remember the password, so the dismiss
                            // listener leaves the stored password alone.
                            hasPopUp[0]=true;
                            PrefsUtils.putDefaultValue(AppController.getApplication(),"remember_pw", 1);
                            userViewModel.loadUserInfo();
                        }
                    });
                    dialog2.setCancelListener(new PasswordDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            // Declining clears the stored password and the remember flag before
                            // user info loads.
                            PrefsUtils.putDefaultValue(AppController.getApplication(),"password","");
                            PrefsUtils.putDefaultValue(AppController.getApplication(),"remember_pw", 0);
                            userViewModel.loadUserInfo();
                        }
                    });
                    dialog2.setDismissListener(new PasswordDialog.DismissListener() {
                        @Override
                        public void dismiss() {
                            // A dismiss after confirming returns early; any other dismiss clears
                            // the stored password and the remember flag, as a cancel does.
                            if (hasPopUp[0]) {
                                return;
                            }
                            PrefsUtils.putDefaultValue(AppController.getApplication(),"password","");
                            PrefsUtils.putDefaultValue(AppController.getApplication(),"remember_pw", 0);
                            userViewModel.loadUserInfo();
                        }
                    });
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // page.
                    dialog2.show(getChildFragmentManager(),"tipDetermineFragment");

                } else {

                    setLoadingState(true);
                    // Resets the session's login state with two zero arguments before the error
                    // message is shown.
                    UserSession.getInstance().updateLoginState(AppController.getApplication(),0,0);
                    showToastMessage(result.getMessage());
                }
            }
        });


        authViewModel.getUiState().observe(getViewLifecycleOwner(), new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                // The dialog-event observer is attached only while the state is at step 2 and
                // detached otherwise. Attaching the same observer again with the same owner is
                // ignored by LiveData, so repeated step-2 states do not add duplicates.
                if(loginViewState.step == 2){
                    authViewModel.getDialogEvent().observe(getViewLifecycleOwner(),loginResultObserver);
                } else {
                    authViewModel.getDialogEvent().removeObserver(loginResultObserver);
                }

            }
        });

        authViewModel.privacyAgreed.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Mirrors the shared agreement flag into the checkbox; the checkbox listener in
                // setupPrivacyText writes the flag back, keeping both in step.
                binding.checkboxAuth.setCheckedSilently(aBoolean, false);
            }
        });

        userViewModel.codeRepo.userInfoResult.observe(this, new Observer<UserInfoViewModel.UserInfoResult>() {
            @Override
            public void onChanged(UserInfoViewModel.UserInfoResult result) {
                // Handled when no state has been received yet or when the state is at step 2, so a
                // user-info result meant for another step does not change this page.
                if(currentState == null || currentState.step == 2){
                    setLoadingState(true);
                    showTitle(result.getMessage());
                }
            }
        });

        authViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                // Registered after the step-2 observer above, so that observer still sees the
                // previous currentState when it runs.
                currentState = loginViewState;
            }
        });
    }

    @Override
    public void initPresenter() {
        // Both models come from the activity and are shared with the other login pages.
        authViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        userViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
    }

    /**
     * Toggles the progress indicator.
     *
     * @param loadingState false shows the progress bar and disables the login button,
     *                     true hides the progress bar and enables the login button
     */
    private void setLoadingState(boolean loadingState) {
        binding.progressBarLogin.setVisibility(loadingState? View.GONE : View.VISIBLE);
        binding.constraintToLogin.setEnabled(loadingState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Register back press handling with the host
        if (context instanceof BackPressHost) {
            BackPressHost eventsRootHost = (BackPressHost) context;
            BackPressedCallback callback = new BackPressedCallback() {

                @Override
                public boolean handleBackPressed() {
                    return LoginFragment.this.onBackPressed();
                }
            };
            eventsRootHost.getBackPressDispatcher().addCallback(LoginFragment.this, callback);
        }
    }

    private boolean onBackPressed() {
        // At step 2, back moves the state to (2, 1) and consumes the press; otherwise the press is
        // left for other handlers.
        if (currentState != null && currentState.step == 2) {
            authViewModel.postUiState(new LoginViewModel.LoginViewState(2, 1, false));
            return true;
        }
        return false;
    }


    /**
     * Held in a field so the same instance can be both attached and removed as the UI state
     * changes.
     */
    private final Observer<ShellState> loginResultObserver = new Observer<ShellState>() {
        @Override
        public void onChanged(ShellState s) {
            setLoadingState(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding= FragmentEnterAccountBinding.inflate(inflater, container, false);
        // Sets up the password field before the view is returned, ahead of onViewCreated restoring
        // any saved values into it.
        setupPasswordField();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores saved values before the listeners are set.
        restoreSavedAccount();

        binding.tvQuickLogin.setOnClickListener(this);
        binding.constraintToLogin.setOnClickListener(this);
        binding.tvRegister.setOnClickListener(this);
        binding.tvForgetPw.setOnClickListener(this);

        // Tints the spinner in all four states of its color list; setupPasswordField applies the
        // same tint earlier.
        int colorAccent = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBarLogin.setIndeterminateTintList(
                ColorPalette.createColorStateList(colorAccent, colorAccent, colorAccent, colorAccent)
        );

        setupPrivacyText();
    }

    /**
     * Restore the saved account and password, if any.
     */
    private void restoreSavedAccount(){
        // Both fields are cleared first, so they stay empty unless a non-empty stored password
        // exists and the remembered account is a valid email or phone number.
        String remem = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "remember_account","");
        String pwd = (String) PrefsUtils.getDefaultValue(AppController.getApplication(),"password","");
        binding.etLoginAccount.setText("");
        binding.etLoginPassword.setText("");
        if(!TextUtils.isEmpty(pwd)){
            if(TextUtil.isValidEmail(remem) || TextUtil.isValidPhone(remem)){
                binding.etLoginAccount.setText(remem);
                // The password is kept in preferences in encoded form and decoded only for
                // display; the cursor is then put at the end of the account.
                binding.etLoginPassword.setText(StringEncoder.decode(pwd));
                binding.etLoginAccount.setSelection(remem.length());
            }
        }

        binding.etLoginAccount.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onClear() {
                // Clearing the account also clears the password, so a restored password is never
                // left beside a different account.
                binding.etLoginPassword.setText("");
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                if(binding.tvErrorAccount.getVisibility() == View.VISIBLE) {
                    binding.tvErrorAccount.setVisibility(View.GONE);
                }
            }
        });
        binding.etLoginPassword.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onClear() {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Any edit hides a password error left from the last submit.
                if(binding.tvErrorPasswd.getVisibility() == View.VISIBLE)
                    binding.tvErrorPasswd.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Set up privacy agreement text with clickable links
     */
    private void setupPrivacyText(){
        // The agreement text comes from the view model with a size argument of 12;
        // LinkMovementMethod makes its spans clickable.
        Spannable spannable = authViewModel.buildAgreementText(getContext(),getString(R.string.tip_login_read_privacy),12);
        binding.tvAuth.setText(spannable);
        binding.tvAuth.setClickable(true);
        binding.tvAuth.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from showing a colored box.
        binding.tvAuth.setHighlightColor(getResources().getColor(android.R.color.transparent));
        binding.checkboxAuth.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                authViewModel.privacyAgreed.setValue(isChecked);
            }
        });
    }

    @Override
    public void hideKeyboard() {
        // Uses the window token of the focused view, or of the root view when nothing has focus.
        View currentFocusedView = binding.getRoot().findFocus();
        InputMethodManager imm = (InputMethodManager) binding.getRoot().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocusedView == null ? binding.getRoot().getWindowToken() : currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch needs the network; quick login, forgot password and register only post a new
        // UI state from step 2, with codes 1, 4 and 6.
        if (v.getId() == binding.tvQuickLogin.getId()) {
            if(!checkNetwork()){
                return;
            }
            authViewModel.postUiState(new LoginViewModel.LoginViewState(2, 1, false));
        } else if (v.getId() == binding.tvForgetPw.getId()) {
            if(!checkNetwork()){
                return;
            }
            authViewModel.postUiState(new LoginViewModel.LoginViewState(2, 4, true));
        } else if (v.getId() == binding.constraintToLogin.getId()) {
            // The click event is logged before the network check, so attempts made offline are
            // counted too.
            Analytics.trackEventNameValue(v.getContext(), AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.PASSWORD);
            if(!checkNetwork()){
                return;
            }
           submitLogin();
        } else if (v.getId() == binding.tvRegister.getId()) {
            if(!checkNetwork()){
                return;
            }
            Analytics.trackEventNameOnly("S_Click_Register");
            authViewModel.postUiState(new LoginViewModel.LoginViewState(2, 6, true));
        }
    }

    private void setupPasswordField(){
        int colorAccent = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBarLogin.setIndeterminateTintList(
                ColorPalette.createColorStateList(colorAccent, colorAccent, colorAccent, colorAccent)
        );

        // Masks the password, stops spaces from being typed, and applies TextUtil's input filter.
        binding.etLoginPassword.setTransformationMethod(new PasswordTransformationMethod());
        SimpleKnifeEditText.setEditTextInhibitInputSpace(binding.etLoginPassword);
        TextUtil.applyNoChineseFilter(binding.etLoginPassword);
    }

    private void submitLogin() {
        Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "account");

        hideKeyboard();

        // Both fields are trimmed, and a null Editable counts as empty.
        String account = binding.etLoginAccount.getText() != null ? binding.etLoginAccount.getText().toString().trim() : "";
        String password = binding.etLoginPassword.getText() != null ? binding.etLoginPassword.getText().toString().trim() : "";

        boolean isValidEmail = TextUtil.isValidEmail(account);
        boolean isValidPhone = TextUtil.isValidPhone(account);
        boolean isValidPassword = !TextUtil.isBlank(password);

        // The checks stop at the first failure, so only one error label or toast shows at a time.
        // An account error marks the field with the error state and shows the label under it.
        if (!isValidEmail && !isValidPhone) {
            binding.etLoginAccount.setState(GeneratedChatData.ERROR_FAILED);
            binding.tvErrorAccount.setVisibility(View.VISIBLE);
            binding.tvErrorAccount.setText(getString(R.string.tip_invalid_email_or_mobile));
            return;
        }

        if (!isValidPassword) {
            binding.etLoginPassword.setState(GeneratedChatData.ERROR_FAILED);
            binding.tvErrorPasswd.setVisibility(View.VISIBLE);
            binding.tvErrorPasswd.setText(getString(R.string.tip_invalid_passwd));
            return;
        }

        // The privacy checkbox is checked last, after both fields are valid.
        if (!binding.checkboxAuth.isChecked()) {
            showToastMessage(getString(R.string.tip_tick_privacy));
            return;
        }

        // The account is saved before the request is sent, so it is kept even when the login
        // fails.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_account", account);
        String channel= AnalyticsReporter.getChannel();

        // Exactly one of the first two arguments carries the account: the phone slot when it is a
        // valid phone number, otherwise the email slot. The other slot is null.
        authViewModel.registerAccount(
                isValidPhone ? account : null,
                isValidEmail ? account : null,
                password,channel
        );

        // The spinner starts only once the request has been sent. Validation failures return
        // earlier and leave the button enabled.
        setLoadingState(false);
    }

}
