/*
 * Runs the sign-in flow by keeping fifteen account fragments in one container and showing the one
 * whose list index equals the step of each LoginViewState that LoginViewModel emits, while
 * updateTitle restyles the header for that step. Provider buttons either post a code that the
 * toast observer turns into a QQ, WeChat or Weibo authorization, or start Google, Twitter or
 * Facebook sign-in directly. Each provider's token goes to a LoginViewModel call whose result
 * observer sets stepEvent and loads user info, which leads to a device check. When the loading
 * LiveData fires, finishWithResult hands back the result and closes the activity. Observers use
 * binding and fragments, which onCreate builds.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.back_pressed.EDBackPressedDispatcher;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.twitter.sdk.android.core.TwitterAuthToken;

import app.account.dialog.AccountInfoViewModel;
import app.account.ui.AccountLoginFragment;
import app.agreement.UserInfoViewModel;
import app.agreement.WeChatLoginViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.account.UserDataManager;
import app.device.ui.DeviceAddRepository;
import app.device.ui.DeviceListDialog;
import app.device.ui.DeviceListRepository;
import app.device.ui.DeviceViewModel;
import app.download.FileInfo;
import share.backpress.BackPressHost;
import app.icons.ThemeManager;
import app.livedata.LiveDataBus;
import app.login.page.thirdparty.FacebookLoginViewModel;
import app.login.page.thirdparty.GoogleLoginViewModel;
import app.login.page.thirdparty.QqLoginViewModel;
import app.login.page.thirdparty.TwitterLoginViewModel;
import app.login.page.thirdparty.WechatLoginViewModel;
import app.login.page.thirdparty.WeiboLoginViewModel;
import app.login.session.UsageTracker;
import app.net.url.NetConfig;
import app.share.ShareCredentials;
import app.thirdparty.ThirdPartyAccountManager;
import app.ui.binding.ActivityLoginBinding;
import app.ui.dialog.TipDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.wechat.WeChatResponse;

import account.password.ui.BindPhoneFragment;
import account.password.ui.ChangePasswordFragment;
import account.password.ui.CheckPasswordFragment;
import account.password.ui.LoginFragment;
import account.password.ui.LoginFragment2;
import account.password.ui.LoginInputFragment;
import account.password.ui.MobilePasswordFragment;
import account.password.ui.PhoneLoginFragment;
import account.password.ui.PhoneVerifyFragment;
import account.password.ui.RegisterFragment;
import account.password.ui.ResetPasswordFragment;
import account.password.ui.UserSession;
import account.password.ui.VerifyCodeFragment;
import account.password.ui.LoginViewModel;
import account.password.ui.WeChatCodeDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends EDBaseActivity implements BackPressHost, View.OnClickListener {
    /**
     * Request code for the interactive Google sign-in intent. onActivityResult tests authType for
     * 2 and 1 before comparing request codes, so this code is matched only when authType holds
     * neither value.
     */
    private static final int REQUEST_GOOGLE_LOGIN = 0x3;
    /**
     * Returned to BackPressHost callers through getBackPressedDispatcher; onBackPressed does its
     * own handling only when dispatchBackPressed returns true.
     */
    public final EDBackPressedDispatcher backPressedDispatcher = new EDBackPressedDispatcher(this);
    public LoginViewModel loginViewModel;
    public ActivityLoginBinding binding;
    /**
     * A fragment's index in this list is the step number that LoginViewState.step and code refer
     * to. initFragments fills indices 0 to 14, and applyFragmentTransition checks positions
     * against this size.
     */
    public List<Fragment> fragments;
    /**
     * Mirrors the privacyAgreed LiveData. The QQ, WeChat and Weibo buttons show a tick-privacy
     * toast and stop while it is false; the Twitter, Facebook and Google buttons do not read it.
     */
    public boolean privacyChecked;
    /**
     * Built once in initDeviceDialog and shown by the add-device observer when the current device
     * is not accepted.
     */
    public DeviceListDialog deviceListDialog;
    public DeviceViewModel deviceViewModel;
    public AccountInfoViewModel accountViewModel;
    /**
     * Latest state from getUiState, stored before the fragment swap. It stays null until the first
     * emission, and both onBackPressed and the add-device observer test its step against 0.
     */
    public LoginViewModel.LoginViewState viewState;
    /**
     * Obtained in onCreate and used for the QR-code WeChat authorization; onDestroy removes its
     * listeners and detaches it.
     */
    public IDiffDevOAuth diffDevOAuth;
    /**
     * Copy of the latest stepEvent value, which each successful provider login sets (3 to 8).
     * finishWithResult passes it to UserSession.updateLoginState.
     */
    public int pendingLoginType;
    /**
     * Set when a QR image arrives. onAuthFinish ignores any completion while it is false and
     * clears it when it handles one, so at most one finish is handled for each received QR code.
     */
    public boolean authInProgress;
    /**
     * Read from the launching intent's "resultUrl" extra. When present it becomes the data URI of
     * the activity result and of the MainActivity intent that gogoToMain starts.
     */
    public String resultUrl;
    
    /**
     * Created only in initFacebook, which onCreate calls only when the DeviceState G flag is set.
     */
    public CallbackManager callbackManager;
    /**
     * Last provider code chosen through the toast observer (2, 0 or 1). It starts at 0, and
     * onActivityResult routes results by it before looking at the request code.
     */
    public int authType;
    /**
     * One listener instance serves both tencent.login and Tencent.onActivityResultData, so the QQ
     * result reaches the same onComplete.
     */
    public final QqLoginListener qqListener = new QqLoginListener();
    
    /**
     * Created in onCreate only when the DeviceState G flag is set; startTwitterLogin and the
     * Twitter branch of onActivityResult use it.
     */
    public TwitterAuthClient twitterAuthClient;
    
    /**
     * Together with clickCount, counts rapid taps on the logo; see the tap handling in onClick.
     */
    public long lastClickTime = 0;
    public int clickCount = 0;
    
    /**
     * Runs for each post on the user-info bus channel and saves the session with the push token
     * from ThirdPartyAccountManager; the FileInfo payload is not read.
     */
    private void onUserInfoChanged(FileInfo userInfo) {
        loginViewModel.saveSession(ThirdPartyAccountManager.getInstance().getPushToken(AppController.getApplication()));
    }
    
    /**
     * Posted one second after the network environment is toggled, so the restart message toast
     * appears before the restart.
     */
    private void restartApp() {
        AppController.getApplication().restartToTop(this);
    }
    
    /**
     * Opens MainActivity through the base class goToMain, not this class's override, so resultUrl
     * is not attached here. It then finishes and returns false in every case.
     */
    @Override
    public boolean handleFallback() {
        if (!AppController.getApplication().isMainActivityOpen()) {
            super.goToMain();
        }
        finish();
        return false;
    }
    
    /**
     * Positions outside the list return at once, so the -1 code that postUiState callers pass sets
     * no transition. A forward move slides from START and a backward one from END, with a fade
     * running at the same time.
     */
    public final void applyFragmentTransition(int pos, boolean forward, boolean isEnter) {
        if (pos < 0 || pos >= fragments.size()) return;
        
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new Slide(forward ? Gravity.START : Gravity.END));
        transitionSet.addTransition(new Fade());
        transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
        
        // The same set is applied as either the enter or the exit transition, so a fragment needs
        // one call per role.
        if (isEnter) fragments.get(pos).setEnterTransition(transitionSet);
        else fragments.get(pos).setExitTransition(transitionSet);
    }
    
    @Override
    public EDBackPressedDispatcher getBackPressedDispatcher() {
        return backPressedDispatcher;
    }
    
    /**
     * Bound to this activity's lifecycle, so user-info changes are saved only while the activity
     * is started.
     */
    @Override
    public void initLayout() {
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_user_info_change", FileInfo.class)
                .observe(this, this::onUserInfoChanged);
    }
    
    /**
     * All three view models are scoped to this activity, and every observer below uses it as the
     * lifecycle owner, so the observers stop when it is destroyed.
     */
    @Override
    public void initData() {
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(AccountInfoViewModel.class);
        
        loginViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState viewState) {
                // Stored before the swap so the back-press and add-device handlers see the step
                // that is being shown.
                LoginActivity.this.viewState = viewState;
                onViewStateChanged(viewState);
                updateTitle(viewState.step);
            }
        });
        
        // The integer is a provider code, not toast text: onClick posts 2 for QQ, 0 for WeChat and
        // 1 for Weibo. Any other value does nothing.
        loginViewModel.getToastLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                if (type == 2) { // QQ
                    
                    Analytics.trackEventNameValue(LoginActivity.this, AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.QQ);
                    Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "QQ");
                    // When checkNetwork returns false, the QQ attempt stops after the analytics
                    // events are recorded.
                    if (!checkNetwork()) return;
                    
                    // A QQ login starts only if the tracker's session is not valid. With a valid
                    // session nothing more happens and authType keeps its previous value.
                    if (!AppController.getTracker().isSessionValid()) {
                        authType = type;
                        Tencent tencent = AppController.getTracker();
                        tencent.login(LoginActivity.this, "Scope", qqListener);
                    }
                    
                } else if (type == 0) { // wechat
                    Analytics.trackEventNameValue(LoginActivity.this, AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.WECHAT);
                    Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "wechat");
                    if (!checkNetwork()) return;
                    
                    authType = type;
                    
                    // Tablets get a QR-code dialog instead of an app request. The login state is
                    // reset before the dialog opens.
                    if (DeviceState.getInstance().isTabletFlag()) { // 弹出二维码
                        loginViewModel.resetLoginState();
                        WeChatCodeDialog.newInstance().show(getSupportFragmentManager(), "wxCodeFragment");
                    } else {
                        // The phone path sends an app-to-app authorization request. The reply
                        // arrives on the "bus_key_wechat_resp_login" channel observed at the end
                        // of initData.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "edrawsoftmindmaster_wx_login";
                        
                        AppController.getWxApi().sendReq(req);
                    }
                    
                } else if (type == 1) { // weibo
                    Analytics.trackEventNameValue(LoginActivity.this, AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.WEIBO);
                    Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "weibo");
                    // authType is set before authorize so that onActivityResult forwards the SDK
                    // callback to the Weibo API. This path does not call checkNetwork.
                    authType = type;
                    
                    if (AppController.getWeiboApi() != null) {
                        AppController.getWeiboApi().authorize(LoginActivity.this, new WbAuthListener() {
                            @Override
                            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                                String channel = AnalyticsReporter.getChannel();
                                // The access token, uid, analytics channel and channel code go to
                                // loginByMobile; its outcome is posted to mobileLogin.loginResult.
                                loginViewModel.loginByMobile(oauth2AccessToken.getAccessToken(),
                                        oauth2AccessToken.getUid(),
                                        channel,
                                        UsageTracker.getInstance().getChannelCode());
                            }
                            
                            @Override
                            public void onError(com.sina.weibo.sdk.common.UiError uiError) {
                            
                            }
                            
                            @Override
                            public void onCancel() {
                                // A cancel is broadcast on the bus rather than handled here;
                                // errors from the SDK are ignored.
                                LiveDataBus.getInstance().getChannel("bus_key_weibo_cancel").post(true);
                            }
                        });
                    }
                }
            }
        });
        
        // A matched device counts as finished and sets the loading LiveData, which triggers
        // finishWithResult. An unmatched one starts registering the current device, whose result
        // the next observer handles.
        deviceViewModel.repository.getResult().observe(this, new Observer<DeviceListRepository.DeviceListResult>() {
            @Override
            public void onChanged(DeviceListRepository.DeviceListResult deviceListResult) {
                final boolean match = deviceListResult.getMatched();
                if (match)
                    loginViewModel.getLoadingLiveData().setValue(true);
                else
                    deviceViewModel.addCurrentDevice();
            }
        });
        
        // An accepted add finishes the login. A rejected add hides the loading overlay; a gateway
        // timeout only sets the static sAddPending flag, and other rejections show the device
        // dialog unless the current step is 0. A null viewState also shows the dialog.
        deviceViewModel.addRepository.addResult.observe(this, new Observer<DeviceAddRepository.AddResult>() {
            @Override
            public void onChanged(DeviceAddRepository.AddResult addResult) {
                if (addResult.isAccepted())
                    loginViewModel.getLoadingLiveData().setValue(true);
                else {
                    binding.frameLoading.setVisibility(View.GONE);
                    if (addResult.isGatewayTimeout()) {
                        DeviceViewModel.sAddPending = true;
                    } else if (viewState == null || viewState.step != 0) {
                        deviceListDialog.show(getSupportFragmentManager(), "deviceDialog");
                    }
                }
            }
        });
        
        // Success follows the same sequence in all six provider observers: force a session update,
        // post a provider-specific step to stepEvent (3 here), record the login with the user id,
        // then load user info. Failure shows the generic message on a server error and the
        // server's message otherwise.
        loginViewModel.bindService.loginResult.observe(this, new Observer<QqLoginViewModel.QqLoginResult>() {
            @Override
            public void onChanged(QqLoginViewModel.QqLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(3);
                    AnalyticsReporter.onLoginWithUser("QQ", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                    
                } else {
                    if (result.isServerError()) {
                        showToast(getString(R.string.tip_login_fail));
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }
        });
        
        loginViewModel.mobileLogin.loginResult.observe(this, new Observer<WeiboLoginViewModel.WeiboLoginResult>() {
            @Override
            public void onChanged(WeiboLoginViewModel.WeiboLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(5);
                    AnalyticsReporter.onLoginWithUser("WeiBo", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                } else {
                    if (result.isServerError()) {
                        showToast(getString(R.string.tip_login_fail));
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }
        });
        
        loginViewModel.oneClickLogin.loginResult.observe(this, new Observer<WechatLoginViewModel.WechatLoginResult>() {
            @Override
            public void onChanged(WechatLoginViewModel.WechatLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(4);
                    AnalyticsReporter.onLoginWithUser("WeChat", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                } else {
                    // The WeChat and Facebook failures hide the loading overlay; the other
                    // provider failures leave it as it is.
                    binding.frameLoading.setVisibility(View.GONE);
                    
                    if (result.isServerError()) {
                        showToast(getString(R.string.tip_login_fail));
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }
        });
        
        // On Google success, the preference "cancel_account_need_login" is set to 1 and the Google
        // client is signed out after user info is requested. On failure, an empty message falls
        // back to the generic login-failed string.
        loginViewModel.weiboLogin.loginResult.observe(this, new Observer<GoogleLoginViewModel.GoogleLoginResult>() {
            @Override
            public void onChanged(GoogleLoginViewModel.GoogleLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(8);

                    PrefsUtils.putDefaultValue(AppController.getApplication(), "cancel_account_need_login", 1);
                    AnalyticsReporter.onLoginWithUser("Google", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                    // Revoking only after the backend accepted the token means the next Google tap
                    // starts with no signed-in client.
                    signOutGoogle();
                } else {
                    showToast(TextUtils.isEmpty(result.getMessage()) ? LoginActivity.this.getString(R.string.tip_login_fail) : result.getMessage());
                }
            }
        });
        
        loginViewModel.qqLoginService.loginResult.observe(this, new Observer<TwitterLoginViewModel.TwitterLoginResult>() {
            @Override
            public void onChanged(TwitterLoginViewModel.TwitterLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(6);
                    
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "cancel_account_need_login", 1);
                    AnalyticsReporter.onLoginWithUser("Twitter", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                } else {
                    showToast(TextUtils.isEmpty(result.getMessage()) ? LoginActivity.this.getString(R.string.tip_login_fail) : result.getMessage());
                }
            }
        });
        
        loginViewModel.loginTracker.loginResults.observe(this, new Observer<FacebookLoginViewModel.FacebookLoginResult>() {
            @Override
            public void onChanged(FacebookLoginViewModel.FacebookLoginResult result) {
                if (result.isSuccess()) {
                    UserSession.forceUpdate = true;
                    loginViewModel.stepEvent.setValue(7);
                    
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "cancel_account_need_login", 1);
                    AnalyticsReporter.onLoginWithUser("Facebook", String.valueOf(UserSession.getInstance().getUserId()));
                    accountViewModel.loadUserInfo();
                } else {
                    binding.frameLoading.setVisibility(View.GONE);
                    showToast(TextUtils.isEmpty(result.getMessage()) ? LoginActivity.this.getString(R.string.tip_login_fail) : result.getMessage());
                }
            }
        });
        
        // Maps an incoming page type to the step to show and records it in fromStepLiveData.
        // Example: type 4, G flag off, logged in, not pinned, with non-empty cache key and share
        // link, gives step 14. Type 4 while logged out with the flag off falls through to step 4.
        getActivityHelper()
                .pageEvent.observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer loginPageType) {
                        loginViewModel.fromStepLiveData.setValue(loginPageType);
                        FileInfo userInfo = UserSession.getInstance().getUserInfo();
                        
                        // With the G flag set, type 4 picks 13 for a pinned user and 11 otherwise,
                        // and returns without checking the logged-in state.
                        if (loginPageType == 4) {
                            if (DeviceState.getInstance().isMindMasterGFlag()) {
                                if (userInfo.isPinned()) {
                                    loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 13, true));
                                } else {
                                    loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 11, true));
                                }
                                return;
                                
                            } else if (!DeviceState.getInstance().isMindMasterGFlag() && UserSession.getInstance().isLoggedIn()) {
                                if (userInfo.isPinned()) {
                                    loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 13, true));
                                } else if (!TextUtils.isEmpty(userInfo.getCacheKey()) && !TextUtils.isEmpty(userInfo.getShareLink())) {
                                    loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 14, true));
                                } else {
                                    loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 12, true));
                                }
                                
                                return;
                            }
                        } else if (loginPageType == 7) {
                            if (userInfo.hasContent()) {
                                loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 8, true));
                                return;
                            }
                        }
                        
                        // The code of -1 means no outgoing transition is set; only the target
                        // fragment gets one.
                        loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, loginPageType, true));
                    }
                });
        
        deviceViewModel.dismissEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // A dismiss moves from step 2 to step 7, the bind-phone fragment, in the forward
                // direction.
                loginViewModel.postUiState(new LoginViewModel.LoginViewState(2, 7, true));
            }
        });
        
        loginViewModel.agreementHelper.qrCodeResult.observe(this, new Observer<WeChatLoginViewModel.QRCodeResult>() {
            @Override
            public void onChanged(WeChatLoginViewModel.QRCodeResult qrCodeResult) {
                // A failed request or any empty nonce, timestamp or signature posts page event -1
                // and skips authorization.
                if (!qrCodeResult.isSuccess() || TextUtils.isEmpty(qrCodeResult.getNonceStr()) || TextUtils.isEmpty(qrCodeResult.getTimestamp()) || TextUtils.isEmpty(qrCodeResult.getSignature())) {
                    loginViewModel.getPageEvent().setValue(-1);
                    return;
                }
                // Starts QR authorization with the WeChat app id, the userinfo scope and the
                // server-signed nonce, timestamp and signature. The callbacks below push the image
                // and then the outcome.
                diffDevOAuth.auth(ShareCredentials.getWechatAppId(), "snsapi_userinfo", qrCodeResult.getNonceStr(), qrCodeResult.getTimestamp(), qrCodeResult.getSignature(), new OAuthListener() {
                    @Override
                    public void onAuthGotQrcode(String s, byte[] bytes) {
                        authInProgress = true;
                        // The raw QR image bytes go to the image LiveData for whichever view
                        // observes it.
                        loginViewModel.getImageLiveData().setValue(bytes);
                    }
                    
                    @Override
                    public void onQrcodeScanned() {
                    }
                    
                    @Override
                    public void onAuthFinish(OAuthErrCode errCode, String s) {
                        if (!authInProgress) {
                            return;
                        }
                        authInProgress = false;
                        // Code 0 is success: the returned string is passed as both of the first
                        // two arguments of loginByOneClick, and page event 0 is posted. Any other
                        // code is posted as the page event itself.
                        if (errCode.getCode() == 0) {
                            String channel = AnalyticsReporter.getChannel();
                            loginViewModel.loginByOneClick(s, s, channel);
                            loginViewModel.getPageEvent().setValue(0);
                        } else {
                            loginViewModel.getPageEvent().setValue(errCode.getCode());
                        }
                    }
                });
            }
        });
        
        loginViewModel.stepEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageId) {
                pendingLoginType = pageId;
            }
        });
        
        // With the G flag off and no sync needed, the device view model is told to dismiss.
        // Otherwise the device list is refreshed, and its result goes to the matched/unmatched
        // observer above.
        accountViewModel.codeRepo.userInfoResult.observe(this, new Observer<UserInfoViewModel.UserInfoResult>() {
            @Override
            public void onChanged(UserInfoViewModel.UserInfoResult userInfoResult) {
                boolean shouldRequest = !DeviceState.getInstance().isMindMasterGFlag() && !UserSession.getInstance().getUserInfo().isSyncNeeded();
                if (shouldRequest)
                    deviceViewModel.notifyDismiss();
                else
                    deviceViewModel.refreshDeviceList();
            }
        });
        
        loginViewModel.privacyAgreed.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                privacyChecked = result;
            }
        });
        
        // Any posted value, true or false, finishes the activity; the observer does not read it.
        loginViewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                finishWithResult();
            }
        });
        
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_wechat_resp_login", WeChatResponse.class)
                .observe(this, new Observer<WeChatResponse>() {
                    @Override
                    public void onChanged(WeChatResponse response) {
                        // The WeChat code and state from the app reply go to loginWechat with the
                        // analytics channel and channel code; the outcome arrives on
                        // oneClickLogin.loginResult.
                        loginViewModel.oneClickLogin.loginWechat(response.code, response.state, AnalyticsReporter.getChannel(), UsageTracker.getInstance().getChannelCode());
                    }
                });
    }
    
    /**
     * Sets the header for the given step: logo image, title text, the third-party panel with its
     * domestic or global row, and the question icon. Steps with no case, such as -1, leave the
     * header unchanged, and cases 6 to 8 do not touch the logo.
     */
    public final void updateTitle(final int loginType) {
        switch (loginType) {
            case 0:
            case 1:
            case 2: {
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(R.drawable.vector_login_logo);
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_login_title));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.VISIBLE);
                binding.loginThirdPartyBinding.layoutDomestic.setVisibility(View.VISIBLE);
                binding.loginThirdPartyBinding.layoutGlobal.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
                
            }
            break;
            case 3: {
                // The logo, title and third-party panel are hidden 50 ms later by a posted
                // runnable, while the question icon is hidden at once.
                binding.ivLoginBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.ivLoginBack.setVisibility(View.GONE);
                        binding.tvLoginTitle.setVisibility(View.GONE);
                        binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                    }
                }, 50);
                
                binding.ivTipQuestion.setVisibility(View.GONE);
            }
            break;
            case 4:
            case 5: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.reset_pwd));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ? R.drawable.vector_login_logo_global : R.drawable.vector_login_logo);
            }
            break;
            case 6: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_create_account));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
            }
            break;
            case 7: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_phone_bind));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
            }
            break;
            case 8: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                // Users whose info has content get the validate-mobile title; the others get the
                // unbind-mobile title.
                if (UserSession.getInstance().getUserInfo().hasContent()) {
                    binding.tvLoginTitle.setText(getString(R.string.tip_validate_mobile));
                } else {
                    binding.tvLoginTitle.setText(getString(R.string.tip_unbind_mobile));
                }
                
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
            }
            break;
            case 9: {
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(R.drawable.vector_login_logo_global);
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_sign_in_title));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.VISIBLE);
                binding.loginThirdPartyBinding.layoutDomestic.setVisibility(View.GONE);
                binding.loginThirdPartyBinding.layoutGlobal.setVisibility(View.VISIBLE);
                binding.ivTipQuestion.setVisibility(View.VISIBLE);
            }
            break;
            case 10: {
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(R.drawable.vector_login_logo_global);
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_register_page_title));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
            }
            break;
            case 11:
            case 13: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                // Step 11 shows the bind-email title when the preview URL is empty and the
                // modify-password title otherwise; step 13 always shows modify-password.
                if (loginType == 11) {
                    if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getPreviewUrl())) {
                        binding.tvLoginTitle.setText(getString(R.string.tip_binding_email));
                    } else {
                        binding.tvLoginTitle.setText(getString(R.string.tip_modify_pwd));
                    }
                } else {
                    binding.tvLoginTitle.setText(getString(R.string.tip_modify_pwd));
                }
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ? R.drawable.vector_login_logo_global : R.drawable.vector_login_logo);
            }
            break;
            case 12:
            case 14: {
                binding.tvLoginTitle.setVisibility(View.VISIBLE);
                binding.tvLoginTitle.setText(getString(R.string.tip_set_password));
                binding.loginThirdPartyBinding.layoutThirdParty.setVisibility(View.GONE);
                binding.ivTipQuestion.setVisibility(View.GONE);
                binding.ivLoginBack.setVisibility(View.VISIBLE);
                binding.ivLoginBack.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ? R.drawable.vector_login_logo_global : R.drawable.vector_login_logo);
            }
            break;
            default:
                break;
        }
    }
    
    /**
     * Routing order matters: authType 2 sends the result to the QQ SDK, authType 1 to the Weibo
     * callback, and only otherwise is the request code compared. Google and Twitter results are
     * therefore handled only while authType is 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (this.authType == 2)
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        else if (this.authType == 1) {
            if (AppController.getWeiboApi() != null)
                AppController.getWeiboApi().authorizeCallback(this, requestCode, resultCode, data);
        } else if (requestCode == REQUEST_GOOGLE_LOGIN) {
            // A null account returns quietly. Otherwise the id token goes to loginByWechat. A
            // SIGN_IN_FAILED status asks the user to update the services framework; other statuses
            // are shown with their numeric code.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null)
                    return;
                String idToken = account.getIdToken();
                loginViewModel.loginByWechat(idToken);
            } catch (ApiException e) {
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    showToast(getString(R.string.tip_should_update_google_services_framework));
                } else {
                    showToast("Google SignIn Error: ApiException " + e.getStatusCode());
                }
                
                e.printStackTrace();
            }
        } else if (requestCode == 140) { // twitter登录
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Own handling runs only when the dispatcher returns true. At step 0 this moves to step 1
        // with code 0 and the flag false, so fragment 0 slides toward END and fragment 1 toward
        // START; at any other step it runs the default back and then opens main if it is not
        // already open.
        if (backPressedDispatcher.dispatchBackPressed()) {
            if (viewState != null && viewState.step == 0) {
                loginViewModel.postUiState(new LoginViewModel.LoginViewState(0, 1, false));
            } else {
                super.onBackPressed();
                if (!AppController.getApplication().isMainActivityOpen()) {
                    super.goToMain();
                }
            }
        }
    }
    
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivLoginBack.getId()) {
            // Logo taps are ignored until ThemeManager.loaded is true.
            if (!ThemeManager.loaded) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            long nowTime = System.currentTimeMillis();
            // A tap within 1000 ms of the previous one increments the count; a longer gap restarts
            // at 1. Taps at 0, 800 and 1500 ms reach 3 and fire; taps at 0 and 1200 ms leave the
            // count at 1.
            if (nowTime - lastClickTime <= 1000) {
                clickCount++;
            } else {
                clickCount = 1;
            }
            
            lastClickTime = nowTime;
            
            // On the third tap, user preferences are reset, the network environment is toggled,
            // the counters are cleared, the message is shown and the app restarts one second
            // later.
            if (clickCount >= 3) {
                UserDataManager.resetUserPreferences();
                NetConfig.toggleNetworkEnv(this);
                lastClickTime = 0;
                clickCount = 0;
                showToast(NetConfig.getEnvRestartMessage());
                binding.getRoot().postDelayed(this::restartApp, 1000);
            }
            
        } else if (v.getId() == binding.loginThirdPartyBinding.ivQq.getId()) { // QQ登录
            if (!privacyChecked) {
                showToast(getString(R.string.tip_tick_privacy));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            // The posted code goes through the toast observer in initData, which starts QQ login.
            loginViewModel.postToast(2);
        } else if (v.getId() == binding.loginThirdPartyBinding.ivWechat.getId()) { // 微信登录
            if (!privacyChecked) {
                showToast(getString(R.string.tip_tick_privacy));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            loginViewModel.postToast(0);
        } else if (v.getId() == binding.loginThirdPartyBinding.ivWeibo.getId()) { // 微博
            if (!privacyChecked) {
                showToast(getString(R.string.tip_tick_privacy));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            loginViewModel.postToast(1);
        } else if (v.getId() == binding.ivCommunityBg.getId()) {
            // Tapping the background acts exactly like the back key, including the dispatcher
            // check.
            LoginActivity.this.onBackPressed();
        } else if (v.getId() == binding.ivTipQuestion.getId()) {
            TipDialog tipDialog = new TipDialog();
            tipDialog.setContentText(getString(R.string.tip_sign_in_with_wsid));
            tipDialog.show(getSupportFragmentManager(), "tipMessageFragment");
        } else if (v.getId() == binding.loginThirdPartyBinding.ivTwitter.getId()) { // twitter
            Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "twitter");
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The package name comes from a string resource. Login is refused with a toast when
            // that app is not installed.
            if (!ScreenUtils.isAppInstalled(this, getString(R.string.twitter_pkg))) {
                showToast(getString(R.string.no_install_app));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            startTwitterLogin();
        } else if (v.getId() == binding.loginThirdPartyBinding.ivFacebook.getId()) { // Facebook
            Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "facebook");
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!ScreenUtils.isAppInstalled(this, getString(R.string.facebook_pkg))) {
                showToast(getString(R.string.no_install_app));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            
            // Requests only public_profile. The outcome is delivered to the callback that
            // initFacebook registered.
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        } else if (v.getId() == binding.loginThirdPartyBinding.ivGoogle.getId()) {
            Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "google");
            // Google is signed out before the silent attempt, so the silent call starts after a
            // revoke request. This path does not check network or privacy.
            signOutGoogle();
            trySilentGoogleSignIn();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the content width because rotation can change whether a tablet is in
        // landscape.
        updateLogoWidth(newConfig);
    }
    
    /**
     * resultUrl is read first, then the binding is built and set as the content view before
     * listeners, fragments and the dialog use it. Facebook and Twitter are set up only with the G
     * flag. Tablets follow the user's orientation, other devices are locked to portrait, and the
     * width is computed last for the current configuration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            resultUrl = bundle.getString("resultUrl");
            AppLogger.logInfo("resultUrl", "LoginActivity onCreate resultUrl:" + resultUrl);
        }
        
        this.diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        binding.ivCommunityBg.setOnClickListener(this);
        binding.ivLoginBack.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivQq.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivWeibo.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivWechat.setOnClickListener(this);
        binding.ivTipQuestion.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivGoogle.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivTwitter.setOnClickListener(this);
        binding.loginThirdPartyBinding.ivFacebook.setOnClickListener(this);

        // 隐藏facebook和twitter登录
        binding.loginThirdPartyBinding.ivFacebook.setVisibility(View.GONE);
        // Click listeners stay attached to both hidden buttons, so showing them again restores
        // their handlers.
        binding.loginThirdPartyBinding.ivTwitter.setVisibility(View.GONE);
        
        initFragments();
        initDeviceDialog();
        
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            initFacebook();
            twitterAuthClient = new TwitterAuthClient();
        }
        
        if (DeviceState.getInstance().isTabletFlag()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        updateLogoWidth(getResources().getConfiguration());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before detaching, so no QR callback reaches this destroyed
        // activity through them.
        diffDevOAuth.removeAllListeners();
        diffDevOAuth.detach();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen records the open event again.
        Analytics.trackEventNameOnly("S_Open_Signin_Success");
    }
    
    /**
     * Unlike the base version that handleFallback calls, this override attaches resultUrl as the
     * intent data when it is set.
     */
    @Override
    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (resultUrl != null)
            intent.setData(Uri.parse(resultUrl));
        startActivity(intent);
    }
    
    /**
     * code is the index of the fragment being left and step the index being shown; isEnabled true
     * means forward. Example state (2, 7, true): fragment 2 gets a START slide, fragment 7 an END
     * slide, then one transaction shows 7 and hides every other fragment.
     */
    public void onViewStateChanged(LoginViewModel.LoginViewState state) {
        applyFragmentTransition(state.code, state.isEnabled(), true);
        applyFragmentTransition(state.code, state.isEnabled(), false);
        
        applyFragmentTransition(state.step, !state.isEnabled(), true);
        applyFragmentTransition(state.step, !state.isEnabled(), false);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int idx = 0; idx < fragments.size(); ++idx) {
            if (state.step == idx) {
                transaction.show(fragments.get(idx));
            } else {
                transaction.hide(fragments.get(idx));
            }
        }
        transaction.commit();
    }
    
    /**
     * The result is RESULT_FIRST_USER with resultUrl as data when set, and main is opened if it is
     * not already open. The refresh flag is 1 with the G flag, otherwise 1 only when sync is
     * needed; for example, flag off and no sync needed gives 0. It is passed with pendingLoginType
     * before finishing.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        if (this.resultUrl != null) {
            AppLogger.logInfo("resultUrl", "LoginActivity toMain resultUrl:" + resultUrl);
            intent.setData(Uri.parse(resultUrl));
        }
        
        setResult(RESULT_FIRST_USER, intent);
        if (!AppController.getApplication().isMainActivityOpen()) {
            LoginActivity.this.goToMain();
        }
        
        int refresh = DeviceState.getInstance().isMindMasterGFlag() ? 1 : UserSession.getInstance().getUserInfo().isSyncNeeded() ? 1 : 0;
        UserSession.getInstance().updateLoginState(AppController.getApplication(), refresh, pendingLoginType);

        finish();
    }
    
    /**
     * Fully initializes the SDK and registers the login callback. A success passes the access
     * token to loginByWeibo; an authorization error while a current token exists shows a relogin
     * toast and logs out, so the next attempt starts without that token.
     */
    public final void initFacebook() {

        FacebookSdk.fullyInitialize();
        callbackManager = CallbackManager.Factory.create();
        
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginViewModel.loginByWeibo(loginResult.getAccessToken().getToken());
            }
            
            @Override
            public void onCancel() {
            }
            
            @Override
            public void onError(FacebookException error) {
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        showShortToast(getString(R.string.tip_relogin));
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
    }
    
    /**
     * The indices here are the step numbers used by every LoginViewState. Each fragment is tagged
     * with its class name, and the RegisterFragment and ResetPasswordFragment classes come from
     * two packages, so the tags stay distinct. All fifteen are added in a single transaction.
     */
    public final void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(0, new LoginFragment2());
        fragments.add(1, new PhoneLoginFragment());
        fragments.add(2, new LoginFragment());
        fragments.add(3, new VerifyCodeFragment());
        fragments.add(4, new LoginInputFragment());
        fragments.add(5, new ResetPasswordFragment());
        fragments.add(6, new RegisterFragment());
        fragments.add(7, new BindPhoneFragment());
        fragments.add(8, new PhoneVerifyFragment());
        
        fragments.add(9, new AccountLoginFragment()); // 登陆
        fragments.add(10, new app.account.ui.RegisterFragment()); // 注册
        fragments.add(11, new app.account.ui.ResetPasswordFragment());
        
        fragments.add(12, new MobilePasswordFragment());
        fragments.add(13, new ChangePasswordFragment());
        fragments.add(14, new CheckPasswordFragment());
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int idx = 0; idx < fragments.size(); ++idx) {
            transaction.add(binding.loginContent.getId(), fragments.get(idx), fragments.get(idx).getClass().getName());
        }
        
        transaction.commit();
    }
    
    /**
     * On dismiss, the static sNeedsRefresh flag decides the outcome: if set, the loading LiveData
     * finishes the login; otherwise the overlay is hidden, stored login data is cleared and a null
     * dialog event is posted.
     */
    public final void initDeviceDialog() {
        deviceListDialog = new DeviceListDialog();
        deviceListDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DeviceListDialog.sNeedsRefresh) {
                    loginViewModel.getLoadingLiveData().setValue(true);
                } else {
                    binding.frameLoading.setVisibility(View.GONE);
                    AppController.getApplication().clearLoginData();
                    
                    loginViewModel.getDialogEvent().setValue(null);
                }
            }
        });
    }
    
    /**
     * Asks for an id token for the app's Google client id together with id, profile and email. A
     * successful silent sign-in with a non-null account sends the token to loginByWechat;
     * otherwise the interactive intent starts, and its result returns under REQUEST_GOOGLE_LOGIN.
     */
    public void trySilentGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ShareCredentials.getGoogleClientId())
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        client.silentSignIn()
                .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            String idToken = task.getResult().getIdToken();
                            loginViewModel.loginByWechat(idToken);
                        } else {
                            startActivityForResult(client.getSignInIntent(), REQUEST_GOOGLE_LOGIN);
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    }
                });
    }
    
    /**
     * Both calls are started without waiting for their tasks, so the revoke and sign-out may still
     * be running when the caller continues.
     */
    public void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ShareCredentials.getGoogleClientId())
                .build();
        
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        client.revokeAccess();
        client.signOut();
    }
    
    /**
     * Resizes the loginContent container, not an image. Only a tablet in landscape gets a fixed
     * width of 46% of the screen: width 1280 dp at density 2.0 gives 2.0 × 1280 × 0.46 = 1177.6,
     * cast to 1177 px.
     */
    public final void updateLogoWidth(final Configuration configuration) {
        boolean validAdjust = DeviceState.getInstance().isTabletFlag() &&
                configuration.screenWidthDp > configuration.screenHeightDp;
        
        int widthPx = validAdjust ? (int) (DensityUtils.getDensity(this)
                * configuration.screenWidthDp * 0.46f) : ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.loginContent.getLayoutParams();
        if (layoutParams != null) {
            // MATCH_CONSTRAINT gives phones and portrait tablets a panel stretched to its
            // constraints.
            layoutParams.width = widthPx;
            binding.loginContent.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * A success passes the token and secret to loginByQqAccount; a failure is only printed. The
     * SDK's activity result comes back through the Twitter branch of onActivityResult.
     */
    public void startTwitterLogin() {
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
            
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                loginViewModel.loginByQqAccount(authToken.token, authToken.secret);
            }
        });
    }

    /**
     * Handles QQ SDK callbacks both from tencent.login and from results forwarded by
     * onActivityResult. Only onComplete and onCancel act; warnings and errors are ignored.
     */
    public class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            String response = o.toString();
            // An empty response, or one that parses to null, ends the handling without a login
            // call or any message.
            if (response.isEmpty()) {
                return;
            }
            JSONObject jsonObject = (JSONObject) JSON.parse(response);
            if (jsonObject == null) {
                return;
            }
            try {
                String openId = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");

                String channel = AnalyticsReporter.getChannel();

                // Login proceeds only with a non-empty access token; the openid, analytics channel
                // and channel code go to bindPhoneNumber with it.
                if (!TextUtils.isEmpty(accessToken)) {
                    loginViewModel.bindPhoneNumber(accessToken, openId, channel, UsageTracker.getInstance().getChannelCode());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWarning(int code) {

        }

        @Override
        public void onCancel() {
            // A cancel is broadcast on the bus for other screens to react to; this activity does
            // nothing else with it.
            LiveDataBus.getInstance().getChannel("bus_key_qq_cancel").post(true);
        }

        @Override
        public void onError(UiError error) {

        }

    }
    
}
