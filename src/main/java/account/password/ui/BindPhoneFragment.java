/*
 * Runs the step of the login flow where the user binds a mobile number: it sends a verification
 * code, runs a one-minute resend countdown on the send button, and submits the number and code for
 * binding. Every bind result from the activity-scoped AccountViewModel's repositories is acted on
 * only while the shared LoginViewModel state is at step 7. After a successful bind, the step value
 * taken from the presenter's pageSource decides what follows: a new login UI state, a device-list
 * refresh, or a user-info reload plus a return to state (7, 2). When a number is already bound to
 * another account, a dialog lets the user bind it anyway through updateSubscription.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.BindMobileBinding;
import app.analytics3.BaseFragment2;
import app.ui.dialog.PasswordDialog;
import app.device.ui.DeviceViewModel;
import app.account.dialog.AccountInfoViewModel;
import app.account3.AccountViewModel;
import app.account3.MobileBindRepository;
import app.account3.MobileCodeRepository;
import app.account3.ModifyMobileViewModel;
import app.account3.SecondMobileViewModel;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.util.TextUtil;

/**
 * Bind Mobile page
 */
public class BindPhoneFragment extends BaseFragment2 implements View.OnClickListener {

    private BindMobileBinding binding;
    /**
     * Used only to refresh the device list after a successful bind when step is 7.
     */
    private DeviceViewModel accountViewModel;
    /**
     * Activity-scoped model that sends codes and performs binds; its repositories' LiveData feed
     * the result observers registered in initData.
     */
    private AccountViewModel bindViewModel;
    /**
     * Latest login UI state, set by the uiState observer; each bind-result observer does nothing
     * unless this is non-null with step 7.
     */
    private LoginViewModel.LoginViewState currentState;
    private LoginViewModel authViewModel;
    private int countdownMillis; // elapsed countdown time in ms

    private AccountInfoViewModel thirdPartyViewModel;
    /**
     * Copied from the presenter's pageSource; after a successful bind, the values 4 and 7 each
     * take their own branch and any other value takes a third.
     */
    private int step;

    /**
     * Set back to false before each new countdown in onClick, and set to true by a failed code
     * send.
     */
    private boolean bound = false; // when true, the countdown stops



    @Override
    public void initData() {
        // Result of a code request; the countdown was already started in onClick, before the
        // request was sent.
        bindViewModel.mobileCodeRepo.mobileCodeResult.observe(this, new Observer<MobileCodeRepository.MobileCodeResult>() {
            @Override
            public void onChanged(MobileCodeRepository.MobileCodeResult result) {
                if (!result.isSuccess()) {
                    // With bound set, startCountdown takes its reset branch at once, and any tick
                    // still pending also resets instead of counting on.
                    bound = true;
                    startCountdown(); // on failure, stop and reset the countdown
                }
                showToastMessage(result.getMessage());
            }
        });

        // Result of bindThirdParty, used when the signed-in user's info has content.
        bindViewModel.socialBindRepo.resultLiveData.observe(BindPhoneFragment.this, new Observer<ModifyMobileViewModel.ModifyMobileResult>() {
            @Override
            public void onChanged(ModifyMobileViewModel.ModifyMobileResult result) {
                if(BindPhoneFragment.this.currentState != null && BindPhoneFragment.this.currentState.step == 7){
                    // Ends the loading state begun by the bind click on success and on failure
                    // alike.
                    setLoadingState(true);
                    if(result.isSuccess()){
                        showToastMessage(getString(R.string.tip_binding_success));
                        UserSession.needSync = true;
                        if(step == 4){
                            // The content check chooses the follow-up state: (7, 12) when the user
                            // info is empty and (7, 13) otherwise.
                            if(!UserSession.getInstance().getUserInfo().hasContent()) {
                                authViewModel.postUiState(new LoginViewModel.LoginViewState(7,12,false));
                            } else {
                                authViewModel.postUiState(new LoginViewModel.LoginViewState(7,13,false));
                            }
                        } else if(step == 7){
                            // With step 7 no UI state is posted, so the page stays where it is and
                            // only the devices reload.
                            accountViewModel.refreshDeviceList();
                        } else {
                            thirdPartyViewModel.loadUserInfo();
                            authViewModel.postUiState(new LoginViewModel.LoginViewState(7,2,false));
                        }
                    } else {
                        showToastMessage(result.getMessage());
                    }
                }

            }
        });

        //bind result
        bindViewModel.mobileBindRepo.bindResult.observe(BindPhoneFragment.this, new Observer<MobileBindRepository.MobileBindResult>() {
            // Result of bindMobile, used when the user info has no content; it also reports when
            // the number belongs to another account.
            @Override
            public void onChanged(MobileBindRepository.MobileBindResult result) {
                if(BindPhoneFragment.this.currentState != null && BindPhoneFragment.this.currentState.step == 7){
                    setLoadingState(true);
                    if(result.isSuccess()){
                        showToastMessage(getString(R.string.tip_binding_success));
                        UserSession.needSync = true;

                        if(step == 4){
                            authViewModel.postUiState(new LoginViewModel.LoginViewState(7,4,false));
                        }else if(step == 7){
                            accountViewModel.refreshDeviceList();
                        }else {
                            thirdPartyViewModel.loadUserInfo();
                            authViewModel.postUiState(new LoginViewModel.LoginViewState(7,2,false));
                        }
                    } else if(result.isBoundElsewhere()){
                        // Asks whether to keep this number although it is bound elsewhere.
                        // Confirming sends the request that the subscriptionRepo observer below
                        // handles.
                        PasswordDialog passwordDialog = PasswordDialog.newInstance(2);
                        passwordDialog.setTitleText(getString(R.string.tip_mobile_had_bind_other));
                        passwordDialog.setContent(getString(R.string.tip_mobile_had_bind_other_desc));
                        passwordDialog.setConfirmText(getString(R.string.tip_mobile_bind_continue));
                        passwordDialog.setCancelText(getString(R.string.tip_mobile_bind_change));
                        passwordDialog.show(getActivity().getSupportFragmentManager(),"tipDetermineFragment");
                        passwordDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The fields are read again when the user confirms, so any edits
                                // made while the dialog was open are what get sent.
                                String account = binding.accountEditText.getText().toString();
                                String code = binding.codeEditText.getText().toString();
                                bindViewModel.updateSubscription(account, code, true,90);
                            }
                        });
                    } else if(!TextUtils.isEmpty(result.getMessage())){
                        showToastMessage(result.getMessage());
                    }
                }

            }
        });

        // Result of the updateSubscription call made from the bound-elsewhere dialog.
        bindViewModel.subscriptionRepo.resultLiveData.observe(BindPhoneFragment.this, new Observer<SecondMobileViewModel.SecondMobileResult>() {
            @Override
            public void onChanged(SecondMobileViewModel.SecondMobileResult result) {
                if(BindPhoneFragment.this.currentState != null && BindPhoneFragment.this.currentState.step == 7){
                    setLoadingState(true);
                    // The loading state is cleared before this check, so a result whose getBound()
                    // is false re-enables the button and shows nothing.
                    if(!result.getBound()){
                        return;
                    }
                    if(result.isSuccess()) {
                        showToastMessage(getString(R.string.tip_binding_success));
                        UserSession.needSync = true;
                        if(step == 4){
                            authViewModel.postUiState(new LoginViewModel.LoginViewState(7,4,false));
                        }else if(step == 7){
                            accountViewModel.refreshDeviceList();
                        }else {
                            thirdPartyViewModel.loadUserInfo();
                            authViewModel.postUiState(new LoginViewModel.LoginViewState(7,2,false));
                        }

                    } else {
                        showToastMessage(result.getMessage());
                    }
                }

            }
        });

        // Tied to the view lifecycle; the other observers in initData use the fragment itself as
        // their owner.
        getPresenter().pageSource.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                step=integer;
            }
        });

        authViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                currentState = loginViewState;
            }
        });
    }

    @Override
    public void initPresenter() {
        // All four models come from the activity, so their state is shared with the other login
        // pages hosted by it.
        bindViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        authViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        accountViewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);
        thirdPartyViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
    }

    /**
     * Start countdown for sending verification code.
     */
    public void startCountdown() {
        // Trace: at 0 ms the label reads "(60s)"; each tick adds 1000 and recurses, so at 59000 it
        // reads "(1s)". The next tick reaches 60000, which fails the check and resets the label at
        // once, so "(0s)" is never seen for more than a moment.
        if (countdownMillis < 60000 && !bound) {
            binding.sendCodeText.setEnabled(false);
            binding.sendCodeText.setText("(" + (60000 - countdownMillis) / 1000 + "s)");
            // The tick is posted on the button view itself; the button stays disabled until the
            // reset branch runs.
            binding.sendCodeText.postDelayed(() -> {
                countdownMillis += 1000;
                binding.sendCodeText.setText("(" + (60000 - countdownMillis) / 1000 + "s)");
                startCountdown();
            }, 1000);
        } else {
            // Zeroing the counter here lets the next send start again from a full 60 seconds.
            countdownMillis = 0;
            binding.sendCodeText.setText(getString(R.string.get_code));
            binding.sendCodeText.setEnabled(true);
        }
    }

    /**
     * Toggles the progress indicator.
     *
     * @param loading false shows the progress bar and disables the bind button,
     *                true hides the progress bar and enables the bind button
     */
    private void setLoadingState(boolean loading) {
        binding.progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        binding.bindMobileLayout.setEnabled(loading);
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
                    return BindPhoneFragment.this.onBackPressed();
                }
            };
            // The dispatcher receives onBackPressed's result, which says whether this page
            // consumed the press.
            eventsRootHost.getBackPressDispatcher().addCallback(BindPhoneFragment.this, callback);
        }
    }

    private boolean onBackPressed() {
        // Back is consumed only at step 7 with a code other than -1 while no user is logged in; it
        // then returns to state (7, 2). Every other case passes the press on.
        if (currentState != null && currentState.step == 7 && currentState.code != -1) {
            if(!UserSession.getInstance().isLoggedIn()){
                authViewModel.postUiState(new LoginViewModel.LoginViewState(7, 2, false));
                return true;
            }
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both clickable views share this fragment's onClick, which tells them apart by view id.
        binding = BindMobileBinding.inflate(inflater, container, false);
        binding.sendCodeText.setOnClickListener(this);
        binding.bindMobileLayout.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.sendCodeText.getId()) {
            // The network check comes first here, while the bind branch checks the network only
            // after the phone number and code pass.
            if(!checkNetwork()){
                return;
            }

            String account = binding.accountEditText.getText().toString();

            if(!TextUtil.isValidPhone(account)){
                showToastMessage(getString(R.string.invalid_mobile));
                return;
            }
            // Clearing bound before the request lets a fresh countdown run even after an earlier
            // send failed.
            bound= false;
            startCountdown();

            // A user whose info has content gets a plain code request tagged "bind"; otherwise
            // loadDevices is called with the account and 90.
            if(UserSession.getInstance().getUserInfo().hasContent()){
                bindViewModel.sendMobileCode(account, "bind");
            } else {
                bindViewModel.loadDevices(account, 90);

            }

        } else if (v.getId() == binding.bindMobileLayout.getId()) {
            String account = binding.accountEditText.getText().toString();
            String code = binding.codeEditText.getText().toString();

            // The checks run in order (phone format, then non-empty code, then network), and the
            // first one that fails stops the click.
            if(!TextUtil.isValidPhone(account)){
                showToastMessage(getString(R.string.invalid_mobile));
                return;
            }

            if (TextUtils.isEmpty(code)) {
                showToastMessage(getString(R.string.tip_input_code));
                return;
            }

            if(!checkNetwork()){
                return;
            }

            // Shows the spinner and disables the bind button until one of the result observers
            // clears the loading state.
            setLoadingState(false);

            // Uses the same content check as the send branch to choose bindThirdParty or
            // bindMobile; each call reports to its own observer in initData.
            if(UserSession.getInstance().getUserInfo().hasContent()) {
                bindViewModel.bindThirdParty(account, code);
            } else {
                bindViewModel.bindMobile(account, code,90,null);
            }
        }
    }

}
