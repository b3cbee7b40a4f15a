/*
 * Drives the one-tap phone-number sign-in page. When the activity-scoped LoginViewModel posts a UI
 * state with step 0 and no user is logged in, the fragment builds the UMVerifyHelper and
 * OneKeyAuthPage, applies the current dark mode and privacy-checkbox state, and requests a login
 * token. A token with code 600000 goes to the view model's loginBySms, and the result on
 * phoneLogin.loginResult either shows an error or sets stepEvent to 9 and loads user info.
 * Failures and back presses end in finishLoginCallback, which publishes the agreement flag and a
 * step-1 state. The fields agreed, firstLoad, loginType and nightMode are shared between the SDK
 * callbacks, the bus observers and configuration changes.
 */
package account.password.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import app.account.dialog.AccountInfoViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.BaseFragment2;
import app.analytics3.DialogViewModel;
import app.analytics3.LoginHelper;
import app.device.ui.DeviceViewModel;
import app.icons.ThemeManager;
import app.livedata.LiveDataBus;
import app.login.dialog.OneKeyAuthPage;
import app.login.page.thirdparty.OneClickLoginViewModel;
import app.login.session.UsageTracker;
import app.ui.binding.OneKeyFragmentBinding;
import app.util.TimeUtils;

/**
 * 一键登录（友盟）
 */
public class LoginFragment2 extends BaseFragment2 {
    /**
     * Privacy-checkbox state. It is written by the SDK checkbox click and by the privacyAgreed
     * observer, and read when the page opens and when another login type is chosen.
     */
    private boolean agreed = false;
    private UMVerifyHelper verifyHelper;
    /**
     * True until startOneClickAuth runs, and set back to true by failure code 700001; the
     * cancel-channel observers restart one-tap auth only while it is true.
     */
    private boolean firstLoad = true;
    private OneKeyAuthPage loginDialog;
    private String token;
    /**
     * Is 0 while one-tap auth is shown, otherwise the chosen other-login type plus one; the
     * cancel-channel observers compare it with their own value.
     */
    private int loginType;
    /**
     * Same activity-scoped provider and same class as loginViewModel, so this field and
     * loginViewModel refer to one LoginViewModel instance.
     */
    private LoginViewModel registerViewModel;
    private AccountInfoViewModel sessionViewModel;
    private LoginViewModel loginViewModel;
    private boolean nightMode;
    private OneKeyFragmentBinding binding;

    /**
     * Closes the SDK page and its loading indicator, then detaches the dialog's auth listeners.
     * Each part is skipped when its object was never created, so this can run repeatedly, from
     * onDetach and on every loading event.
     */
    private void releaseLogin() {
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
            verifyHelper.quitLoginPage();
        }
        if (loginDialog != null) {
            loginDialog.clearAuthListeners();
        }
    }

    private void initVerifyHelper(Context ctx) {

        // On x86 the helper is never created and verifyHelper stays null. Later calls then skip
        // the helper, or build the dialog with a null helper.
        if (ThemeManager.isX86()) {
            return;
        }


        verifyHelper = UMVerifyHelper.getInstance(ctx, new UMTokenResultListener() {
            @Override
            public void onTokenFailed(final String s) {
                try {
                    UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                    // A failure string that cannot be parsed still posts 1 to the tracker and
                    // falls back to step 1, so the screen is not left waiting.
                    if (umTokenRet == null) {

                        getTracker().postIntValue(1);
                        finishLoginCallback();
                        return;

                    }
                    // Code 700000 leaves through the activity's back handling without calling
                    // finishLoginCallback. Code 700001 re-arms firstLoad so that a cancel event
                    // can reopen one-tap auth.
                    if ("700000".equals(umTokenRet.getCode())) {
                        requireActivity().onBackPressed();
                    } else if ("700001".equals(umTokenRet.getCode())) {
                        firstLoad = true;
                        finishLoginCallback();
                    } else {


                        getTrackerForFailure().postIntValue(1);
                        finishLoginCallback();


                    }

                } catch (Exception e) {
                    // Any exception while handling the failure still ends in finishLoginCallback.
                    e.printStackTrace();
                    getTrackerStore().postIntValue(1);
                    finishLoginCallback();
                }
            }

            @Override
            public void onTokenSuccess(final String s) {
                try {
                    UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                    // Only code 600000 is acted on, and other success codes are ignored. While
                    // isFastClick(4000) reports true the callback returns before the token is
                    // stored or used.
                    if ("600000".equals(umTokenRet.getCode())) {
                        if (TimeUtils.isFastClick(4000)) {
                            return;
                        }
                        token = umTokenRet.getToken();
                        verifyHelper.hideLoginLoading();
                        Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "one_click");

                        // The token goes in as the first argument, with the channel and channel
                        // code; the outcome arrives on phoneLogin.loginResult, observed in
                        // initData.
                        registerViewModel.loginBySms(getToken(), UsageTracker.getInstance().getChannel(), UsageTracker.getInstance().getChannelCode());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        verifyHelper.setLoggerEnable(true);
        verifyHelper.setAuthSDKInfo(LoginHelper.getAuthSdkInfo());
        verifyHelper.checkEnvAvailable(2);
        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // Code 700002 logs the login-button click and hides the loading indicator; code
                // 700003 copies the checkbox's isChecked value into agreed.
                if ("700002".equals(code)) {
                    Analytics.trackEventNameValue(context, AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.ONE_STOP);
                    verifyHelper.hideLoginLoading();
                } else if ("700003".equals(code)) {//checkbox检测

                    JSONObject jsonObject = JSON.parseObject(jsonObj);
                    if (jsonObject != null) {
                        boolean isChecked = jsonObject.getBoolean("isChecked");
                        agreed = isChecked;
                    }

                }
            }
        });
    }

    /**
     * Resets loginType to 0 and clears firstLoad before showing the page, so cancel events stop
     * restarting it until firstLoad is re-armed. The dialog is rebuilt when it or the helper is
     * missing, and the token request is skipped when there is no helper.
     */
    private void startOneClickAuth() {
        loginType=0;
        firstLoad = false;
        if (loginDialog == null || verifyHelper == null) {
            initLoginDialog(requireContext());
        }
        loginDialog.setDarkMode(nightMode);
        loginDialog.setPrivacyChecked(agreed);
        loginDialog.configureAuthPage();
        if (verifyHelper != null) {
            verifyHelper.getLoginToken(requireContext(), 5000);
        }
    }

    /**
     * Writes the agreement flag back to the shared view model and posts step 1. The state observer
     * only starts auth on step 0, so this does not reopen the page.
     */
    private void finishLoginCallback() {
        registerViewModel.privacyAgreed.setValue(agreed);
        loginViewModel.postUiState(new LoginViewModel.LoginViewState(0, 1, true));


    }


    private void initLoginDialog(Context context) {
        loginDialog = new OneKeyAuthPage(context, verifyHelper, new OneKeyAuthPage.AuthPageCallback() {
            @Override
            public boolean onOtherLoginClicked(int type) {
                // If the privacy box is not ticked, the choice is refused with a toast and false
                // is returned.
                if (!agreed) {
                    showToastMessage(getString(R.string.tip_tick_privacy));
                    return false;
                }
                // The chosen type is delivered on toastLiveData. Types 0 WeChat, 1 Weibo and 2 QQ
                // map to the cancel channels 1, 2 and 3.
                loginType = type + 1;
                registerViewModel.postToast(type);
                return true;
            }

            @Override
            public void onBackClicked() { //返回按钮点击
                releaseLogin();
                // finishLoginCallback runs 100 ms after the page is released, not in the same
                // call.
                runOnUiThreadDelayed(() -> {
                    finishLoginCallback();
                }, 100);
            }

        });
        loginDialog.onLoginEvent(loginViewModel);
    }

    @Override
    public void bindEvents() {

        // These observers use the fragment itself, not its view, as lifecycle owner. Each one
        // restarts one-tap auth only when firstLoad is set, no user is logged in and loginType
        // equals the channel's value.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_wechat_cancel", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (firstLoad && !UserSession.getInstance().isLoggedIn())
                    if (loginType == 1) {
                        startOneClickAuth();
                    }
            }
        });

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_weibo_cancel", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (firstLoad && !UserSession.getInstance().isLoggedIn())
                    if (loginType == 2) {
                        startOneClickAuth();
                    }
            }
        });

        LiveDataBus.getInstance().getOrCreateChannel("bus_key_qq_cancel", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (firstLoad && !UserSession.getInstance().isLoggedIn())
                    if (loginType == 3) {
                        startOneClickAuth();
                    }
            }
        });

    }

    @Override
    public void initData() {

        loginViewModel.phoneLogin.loginResult.observe(getViewLifecycleOwner(), new Observer<OneClickLoginViewModel.OneClickLoginResult>() {
            @Override
            public void onChanged(OneClickLoginViewModel.OneClickLoginResult userLoginResult) {

                // On failure the SDK loading indicator is hidden and the result message is shown.
                // On success, stepEvent is set to 9 before user info is loaded.
                if (!userLoginResult.isSuccess()) {
                    verifyHelper.hideLoginLoading();
                    showTitle(userLoginResult.getMessage());
                    return;
                }


                getLoginViewModel().stepEvent.setValue(9);
                sessionViewModel.loadUserInfo();

            }
        });

        loginViewModel.getUiState().observe(getViewLifecycleOwner(), new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {

                // A step-0 state with no logged-in user starts a full setup: read night mode,
                // create the helper and the dialog, then request a token. A step-1 state, as
                // posted by finishLoginCallback, does nothing here.
                if (loginViewState.step == 0 && !UserSession.getInstance().isLoggedIn()) {
                    // Night mode means the uiMode night bits equal UI_MODE_NIGHT_YES; any other
                    // value, including undefined, counts as day.
                    nightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    initVerifyHelper(requireContext());
                    initLoginDialog(requireContext());
                    startOneClickAuth();

                }

            }
        });


        loginViewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Any loading value, true or false, closes the SDK page.
                releaseLogin();
            }
        });

        registerViewModel.privacyAgreed.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean agreed) {
                // Keeps the local flag equal to privacyAgreed. finishLoginCallback writes the same
                // flag back, so the two do not drift apart.
                LoginFragment2.this.agreed = agreed;
            }
        });


    }

    private String getToken() {
        return token;
    }

    private DialogViewModel getTracker() {
        return getPresenter();
    }

    @Override
    public void initPresenter() {
        // All view models are scoped to the activity, so other fragments of the same activity
        // share their state.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        DeviceViewModel deviceViewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);
        registerViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an actual change of night mode restarts the page: it is released and opened again
        // so that setDarkMode gets the new value. Nothing happens before the dialog exists or once
        // a user is logged in.
        final boolean current = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (nightMode != current) {
            nightMode = current;
            if (loginDialog != null && !UserSession.getInstance().isLoggedIn()) {
                releaseLogin();
                startOneClickAuth();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = OneKeyFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching also closes the SDK page and clears the dialog's listeners.
        releaseLogin();
    }

    private DialogViewModel getTrackerForFailure() {
        return getPresenter();
    }

    private DialogViewModel getTrackerStore() {
        return getPresenter();
    }

    private LoginViewModel getLoginViewModel() {
        return loginViewModel;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
