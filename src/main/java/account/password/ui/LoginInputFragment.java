/*
 * Collects the account whose password is to be reset and passes it on through the activity-scoped
 * LoginViewModel. The fragment keeps the latest UI state from the view model's LiveData in
 * lastUiState, and onBackPressed reads it, so back presses are only intercepted after a state has
 * arrived. When the state's step is 4, the input hint is chosen from the session: the G flag from
 * DeviceState, whether the user is logged in, whether the display name is a valid phone, and
 * whether the user info's preview URL is a valid email. The next button applies the same rules as
 * checks, and a valid entry posts a new state and places the text in errorLiveData.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import share.backpress.BackPressedCallback;
import share.backpress.BackPressHost;
import app.ui.binding.ResetPasswordBinding;
import app.util.DeviceState;
import app.util.TextUtil;

public class LoginInputFragment extends BaseFragment2 {
    public ResetPasswordBinding binding;
    public LoginViewModel viewModel;

    /**
     * Latest state seen by the second observer in initData; it stays null until the view model
     * first emits, and onBackPressed does nothing while it is null.
     */
    public LoginViewModel.LoginViewState lastUiState;

    @Override
    public void initData() {
        // Both observers are registered on the same LiveData, and both run on each emission. This
        // one only toggles the switch-to-login link, showing it to logged-out users and hiding it
        // for logged-in ones, and unlike the next one it reads step without a null check.
        viewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                if (loginViewState.step == 4){
                    binding.tvSwitchToLogin.setVisibility(UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
                }
            }
        });
        viewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                // Recorded before the step test, so lastUiState tracks every state and not just
                // step 4.
                lastUiState = loginViewState;
                if (loginViewState != null && loginViewState.step == 4) {
                    // With the G flag set, the field only ever takes an email.
                    if (DeviceState.getInstance().isMindMasterGFlag()) {
                        binding.etResetAccount.setHint(R.string.tip_email);
                    } else {
                        boolean phoneLoggedIn = TextUtil.isValidPhone(UserSession.getInstance().getDisplayName());
                        boolean emailLoggedIn = TextUtil.isValidEmail(UserSession.getInstance().getUserInfo().getPreviewUrl());
                        // The narrower hint is used only when the user is logged in and at most
                        // one of the two checks passes. For example, a valid phone display name
                        // with an invalid preview URL gives the phone hint, and neither valid
                        // gives the email hint. Both valid falls through to the combined hint, as
                        // does being logged out.
                        if (UserSession.getInstance().isLoggedIn() && (!phoneLoggedIn || !emailLoggedIn)) {
                            if (phoneLoggedIn) {
                                binding.etResetAccount.setHint(R.string.phone);
                            } else {
                                binding.etResetAccount.setHint(R.string.tip_email);
                            }
                        } else {
                            binding.etResetAccount.setHint(R.string.tip_email_phone);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so this fragment shares one LoginViewModel and its LiveData with
        // every other fragment that asks the same activity for it.
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback is tied to this fragment through addCallback(this, ...) and is only added
        // when the host implements BackPressHost; otherwise the back key never reaches
        // onBackPressed.
        if (context instanceof BackPressHost){
            ((BackPressHost) context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return LoginInputFragment.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Returns true, consuming the press, only when the last state has step 4 and a code other than
     * -1. It then posts a step-4 state whose code is 9 with the G flag and 2 without. In every
     * other case, including before any state arrives, it returns false.
     */
    public final boolean onBackPressed() {
        if (lastUiState != null){
            if (lastUiState.step == 4){
                if (lastUiState.code != -1) {
                    viewModel.postUiState(new LoginViewModel.LoginViewState(4, DeviceState.getInstance().isMindMasterGFlag() ? 9 : 2, false));
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ResetPasswordBinding.inflate(inflater, container, false);
        // The space-inhibiting input rule is applied to the account field before any listener is
        // attached.
        SimpleKnifeEditText.setEditTextInhibitInputSpace(binding.etResetAccount);
        binding.tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The hint is chosen again on each tap with the same rules as the state observer,
                // so the validation below matches the hint the user sees.
                boolean phoneLoggedIn = TextUtil.isValidPhone(UserSession.getInstance().getDisplayName());
                boolean emailLoggedIn = TextUtil.isValidEmail(UserSession.getInstance().getUserInfo().getPreviewUrl());
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    binding.etResetAccount.setHint(R.string.tip_email);
                } else if (UserSession.getInstance().isLoggedIn() && (!phoneLoggedIn || !emailLoggedIn)){
                    if (phoneLoggedIn) {
                        binding.etResetAccount.setHint(R.string.phone);
                    }else {
                        binding.etResetAccount.setHint(R.string.tip_email);
                    }
                }else {
                    binding.etResetAccount.setHint(R.string.tip_email_phone);
                }

                String account = binding.etResetAccount.getText().toString();
                boolean isAccountEmail = TextUtil.isValidEmail(account);
                boolean isAccountPhone = TextUtil.isValidPhone(account);
                // Each failed branch marks the field with ERROR_FAILED, shows the matching message
                // in tvErrorPhone and returns early. Because of the early return, each branch must
                // call trackViewOnClick itself; the tracking call at the end is reached only on
                // success.
                if (DeviceState.getInstance().isMindMasterGFlag()){
                    if (!isAccountEmail){
                        binding.etResetAccount.setState(GeneratedChatData.ERROR_FAILED);
                        binding.tvErrorPhone.setVisibility(View.VISIBLE);
                        binding.tvErrorPhone.setText(getString(R.string.tip_invalid_email));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }else {
                    // Logged-in users with only one kind of valid identifier must enter that kind:
                    // a phone if the display name is a valid phone, an email otherwise. Everyone
                    // else may enter either, and the check fails only when the text is neither.
                    if (UserSession.getInstance().isLoggedIn() && (!phoneLoggedIn || !emailLoggedIn)) {
                        if (phoneLoggedIn){
                            if (!isAccountPhone) {
                                binding.etResetAccount.setState(GeneratedChatData.ERROR_FAILED);
                                binding.tvErrorPhone.setVisibility(View.VISIBLE);
                                binding.tvErrorPhone.setText(getString(R.string.tip_invalid_input_mobile));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }else {
                            if (!isAccountEmail) {
                                binding.etResetAccount.setState(GeneratedChatData.ERROR_FAILED);
                                binding.tvErrorPhone.setVisibility(View.VISIBLE);
                                binding.tvErrorPhone.setText(getString(R.string.tip_invalid_email));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }
                    } else {
                        if (!isAccountPhone && !isAccountEmail) {
                            binding.etResetAccount.setState(GeneratedChatData.ERROR_FAILED);
                            binding.tvErrorPhone.setVisibility(View.VISIBLE);
                            binding.tvErrorPhone.setText(getString(R.string.tip_invalid_email_or_mobile));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                }

                // Reached only after validation passes. The step-4 state with code 5 is posted
                // first, and then the entered account is set on errorLiveData for observers of the
                // view model.
                hideKeyboard();
                viewModel.postUiState(new LoginViewModel.LoginViewState(4, 5, true));
                viewModel.errorLiveData.setValue(account);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        binding.etResetAccount.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onClear() {

            }


            @Override
            public void onAfterTextChanged(Editable s) {
                // Any edit hides the error line left by a failed tap on the next button; only the
                // message line is hidden here.
                if (binding.tvErrorPhone.getVisibility() == View.VISIBLE){
                    binding.tvErrorPhone.setVisibility(View.GONE);
                }
            }
        });

        binding.tvSwitchToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Unlike the next button, this does not validate input. It posts a step-4 state
                // with code 9 under the G flag or 1 otherwise, then hides the keyboard.
                viewModel.postUiState(new LoginViewModel.LoginViewState(4, DeviceState.getInstance().isMindMasterGFlag() ? 9 : 1, false));
                hideKeyboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return binding.getRoot();
    }
}
