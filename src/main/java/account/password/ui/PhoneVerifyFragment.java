/*
 * Verifies the user's number by code before moving the shared login flow forward. onCreateView
 * takes the number from the session user: getShareLink when it is a valid phone, and getTag
 * otherwise. It shows that number masked. A send click starts a one-minute countdown and calls
 * loadDevices; a next click calls verifyMobile, verifyEmail or updateSubscription, depending on
 * the session user. Three of the four result observers, registered in initData, act only while the
 * shared LoginViewModel state has step 8. On success they post a new state built from 8, 7 and
 * true. The static helpers give the anonymous observers access to the fragment's fields and
 * methods.
 */
package account.password.ui;

import android.os.Bundle;
import android.text.TextUtils;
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
import app.account3.MobileCodeViewModel;
import app.account3.MobileUnbinder;
import app.account3.PhoneVerifyViewModel;
import app.account3.SecondMobileViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.binding.ValidateMobileFragmentBinding;
import app.download.FileInfo;
import app.util.TextUtil;

public class PhoneVerifyFragment extends BaseFragment2 implements View.OnClickListener {
    public String mobile;
    /**
     * Sent with every code and verify request from this screen.
     */
    public int bizType = 90;
    /**
     * Milliseconds counted toward 60000 by countdownTick.
     */
    public int countdownElapsed;
    /**
     * When true, startCountdown ends at once and re-enables the send button.
     */
    public boolean canResend;

    public LoginViewModel sharedViewModel;
    public LoginViewModel.LoginViewState currentState;
    public AccountViewModel verifyViewModel;
    public ValidateMobileFragmentBinding binding;
    /**
     * Code read from the input on the last next click; the verify result observer reuses it.
     */
    public String code;

    /**
     * This is a single final Runnable, so removeCallbacks in startCountdown always finds the
     * pending tick. Starting from 0, the first tick sets 1000 and shows "(59s)".
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdownElapsed += 1000;
            binding.sendCodeText.setText("("
                    + (60 * 1000 - countdownElapsed) / 1000 + "s)");
            startCountdown();
        }
    };

    /**
     * Passing true hides loadingBar and enables the next button; passing false shows the bar and
     * disables the button.
     */
    public final void setLoading(boolean loading) {
        binding.loadingBar.setVisibility(loading ? View.GONE: View.VISIBLE);
        binding.nextConstraint.setEnabled(loading);
    }

    // Disables the send-code button and ticks the remaining seconds down once per second
    public void startCountdown() {
        // Drops any pending tick so that at most one stays queued.
        binding.sendCodeText.removeCallbacks(countdownTick);
        // Runs while under one minute and no resend is forced, posting the next tick one second
        // later.
        if (countdownElapsed < 60 * 1000 && !canResend) {
            binding.sendCodeText.setEnabled(false);
            binding.sendCodeText.setText("("
                    + (60 * 1000 - countdownElapsed) / 1000 + "s)");
            binding.sendCodeText.postDelayed(countdownTick, 1000);
        } else {
            // Resets the count so the next send starts at 60 seconds, and shows get_code again.
            countdownElapsed = 0;
            binding.sendCodeText.setText(getString(R.string.get_code));
            binding.sendCodeText.setEnabled(true);
        }
    }

    /**
     * Both view models are activity-scoped and shared; initData relies on them being assigned
     * here.
     */
    @Override
    public void initPresenter() {
        verifyViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void initData() {
        // Null until the first state arrives; the step checks below skip results while it is null.
        sharedViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                currentState = loginViewState;
            }
        });


        // A failed send sets canResend, so the restarted countdown ends at once. The message is
        // toasted in both cases.
        verifyViewModel.deviceRepo.resultLiveData.observe(this, new Observer<MobileCodeViewModel.MobileCodeResult>() {
            @Override
            public void onChanged(MobileCodeViewModel.MobileCodeResult result) {
                if (currentState != null && currentState.step == 8) {
                    if(!result.isSuccess()) {
                        canResend = true;
                        startCountdown();
                    }
                    showToast(PhoneVerifyFragment.this, result.getMessage());
                }
            }
        });

        // Result of the first verify call. An orphan user moves the flow on directly. Otherwise
        // the number is checked again with verifyEmail when getShareLink is a valid phone, or with
        // updateSubscription when getTag is. A failure shows the server message or
        // tip_verify_fail.
        verifyViewModel.thirdPartyRepo.resultLiveData.observe(this, new Observer<PhoneVerifyViewModel.PhoneVerifyResult>() {
            @Override
            public void onChanged(PhoneVerifyViewModel.PhoneVerifyResult result) {
                if (currentState != null && currentState.step == 8) {
                    setLoadingState(PhoneVerifyFragment.this, true);
                    if(result.isSuccess()) {
                        FileInfo userInfo = UserSession.getInstance().getUserInfo();
                        if(userInfo.isOrphan ()) {
                            getSharedViewModel(PhoneVerifyFragment.this).postUiState(new LoginViewModel.LoginViewState(
                                    8, 7,
                                    true));
                        } else if(TextUtil.isValidPhone(userInfo.getShareLink ())) {
                            getVerifyViewModel(PhoneVerifyFragment.this).verifyEmail(getMobile(PhoneVerifyFragment.this), getCode(PhoneVerifyFragment.this),
                                    getBizType(PhoneVerifyFragment.this));
                        } else if(TextUtil.isValidPhone(userInfo.getTag ())) {
                            getVerifyViewModel(PhoneVerifyFragment.this).updateSubscription(getMobile(PhoneVerifyFragment.this), getCode(PhoneVerifyFragment.this), false,
                                    getBizType(PhoneVerifyFragment.this));
                        }
                    } else {
                        showTitle(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.tip_verify_fail) :result.getMessage());
                    }
                }
            }
        });

        // Result of updateSubscription. Loading ends first. A bound result returns with no message
        // or state change, success advances the shared state, and failure shows the message.
        verifyViewModel.subscriptionRepo.resultLiveData.observe(this, new Observer<SecondMobileViewModel.SecondMobileResult>() {
            @Override
            public void onChanged(SecondMobileViewModel.SecondMobileResult result) {
                if (currentState != null && currentState.step == 8) {
                    setLoadingState(PhoneVerifyFragment.this, true);
                    if(result.getBound()) {
                        return;
                    }
                    if(result.isSuccess()) {
                        getSharedViewModel(PhoneVerifyFragment.this).postUiState(new LoginViewModel.LoginViewState(
                                8, 7, true));
                    } else {
                        showTitle(result.getMessage());
                    }
                }
            }
        });


        // No step check applies here: every unbind result delivered to this observer ends loading
        // and then either advances the shared state or shows the message.
        verifyViewModel.emailBindRepo.mobileUnbindResult.observe(this, new Observer<MobileUnbinder.MobileUnbindResult>() {
            @Override
            public void onChanged(MobileUnbinder.MobileUnbindResult result) {
                setLoadingState(PhoneVerifyFragment.this, true);
                if(result.isSuccess()) {
                    getSharedViewModel(PhoneVerifyFragment.this).postUiState(new LoginViewModel.LoginViewState(
                            8, 7,
                            true));
                } else {
                    showTitle(result.getMessage());
                }
            }
        });
    }

    /**
     * Static accessors used by the anonymous observers; each reads or writes one field of the
     * given fragment, or calls one of its methods.
     */
    public static LoginViewModel getSharedViewModel(PhoneVerifyFragment fragment) {
        return fragment.sharedViewModel;
    }

    public static int getBizType(PhoneVerifyFragment fragment) {
        return fragment.bizType;
    }

    public static String getMobile(PhoneVerifyFragment fragment) {
        return fragment.mobile;
    }

    public static String getCode(PhoneVerifyFragment fragment) {
        return fragment.code;
    }

    public static void showToast(PhoneVerifyFragment fragment, String message) {
        fragment.showToastMessage(message);
    }

    public static void setLoadingState(PhoneVerifyFragment fragment, boolean loading) {
        fragment.setLoading(loading);
    }

    public static AccountViewModel getVerifyViewModel(PhoneVerifyFragment fragment) {
        return fragment.verifyViewModel;
    }
    public static ValidateMobileFragmentBinding getBinding(PhoneVerifyFragment fragment) {
        return fragment.binding;
    }
    public static boolean setCanResend(PhoneVerifyFragment fragment, boolean canResend) {
        return fragment.canResend = canResend;
    }
    public static int getElapsed(PhoneVerifyFragment fragment) {
        return fragment.countdownElapsed;
    }
    public static int addElapsed(PhoneVerifyFragment fragment, int delta) {
        return fragment.countdownElapsed = fragment.countdownElapsed + delta;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Send path: returns early when checkNetwork reports false or the number is invalid.
        // Otherwise it clears canResend, starts the countdown, puts the masked number in the title
        // and requests the code.
        if(v.getId() == binding.sendCodeText.getId()) {
            if(!checkNetwork()) {
                // Every early return still reports the click to Sensors, so each click is tracked
                // once.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if(!TextUtil.isValidPhone(mobile)) {
                showToast(this, getString(R.string.invalid_mobile));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            canResend = false;
            startCountdown();
            binding.sendTitleText.setText(getString(R.string.tip_to_phone_update_pwd) + TextUtil.maskPhone(mobile));
            verifyViewModel.loadDevices(mobile, bizType);
        } else if(v.getId() == binding.nextConstraint.getId()) {
            // Next path: the code is taken as typed, without trimming, and must be non-empty. The
            // number and the network are checked before loading is shown.
            code = binding.codeInput.getText().toString();
            if (!TextUtil.isValidPhone(mobile)) {
                showToast(PhoneVerifyFragment.this, getString(R.string.invalid_mobile));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if(TextUtils.isEmpty(code)) {
                showToast(PhoneVerifyFragment.this, getString(R.string.tip_input_code));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if(!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            setLoading(false);
            // Picks the request from the session user: verifyMobile when hasContent is true,
            // otherwise verifyEmail for a valid getShareLink phone, otherwise updateSubscription
            // for a valid getTag phone. If none applies, no request is sent.
            if(UserSession.getInstance().getUserInfo().hasContent ()) {
                verifyViewModel.verifyMobile(mobile, code, bizType);
            } else if(TextUtil.isValidPhone(UserSession.getInstance().getUserInfo().getShareLink ())) {
                verifyViewModel.verifyEmail(mobile, code, bizType);
            } else if(TextUtil.isValidPhone(UserSession.getInstance().getUserInfo().getTag ())){
                verifyViewModel.updateSubscription(mobile, code, false, bizType);
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ValidateMobileFragmentBinding.inflate(inflater, container, false);
        binding.sendCodeText.setOnClickListener(this);
        binding.nextConstraint.setOnClickListener(this);
        FileInfo userInfo = UserSession.getInstance().getUserInfo();
        // Falls back to getTag when getShareLink is not a valid phone; the title stays unchanged
        // if neither is valid.
        mobile = TextUtil.isValidPhone(userInfo.getShareLink()) ? userInfo.getShareLink() : userInfo.getTag();
        if(TextUtil.isValidPhone(mobile)) {
            binding.sendTitleText.setText(TextUtil.maskPhone(mobile));
        }

        // Tints the progress bar with one color for all four states.
        int progressColor = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.loadingBar.setIndeterminateTintList(ColorPalette.createColorStateList(progressColor, progressColor, progressColor, progressColor));
        return binding.getRoot();
    }

}
