/*
 * Runs the account security screen. It has a main panel with the email row, the password row and
 * three slide switches for Twitter, Facebook and Google. Two sub-panels, one for binding an email
 * and one for changing the password, slide in over it. pageState records which panel is showing,
 * and goBack uses it either to finish the activity or to slide back to the main panel. Input is
 * checked here and passed to AccountPresenter or SocialBindPresenter, whose results return through
 * the AccountView and SocialBindView callbacks; every callback that touches views does so inside
 * runOnUiThread. The switches and the twitterBound, facebookBound and googleBound flags are
 * rebuilt from the ids stored in PrefsUtils by refreshBindingStates, while sign-in results from
 * the three providers arrive in onActivityResult before any bind request is sent.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;

import core.app.data.event.AccountBindStatusEvent;
import core.app.data.event.AccountCheckEvent;
import core.app.data.event.BindEmailEvent;
import core.app.data.event.EmailCheckEvent;
import core.app.data.event.FacebookBindEvent;
import core.app.data.event.FacebookUnbindEvent;
import core.app.data.event.GoogleBindEvent;
import core.app.data.event.GoogleUnbindEvent;
import core.app.data.event.ProfileEvent;
import core.app.data.event.SendEmailCodeEvent;
import core.app.data.event.SocialBindStatusEvent;
import core.app.data.event.TwitterBindEvent;
import core.app.data.event.TwitterUnbindEvent;
import core.app.data.event.UpdatePasswordEvent;
import core.app.data.event.UserInfoEvent;
import core.app.ui.account.AccountPresenter;
import core.app.ui.account.AccountPresenterImpl;
import core.app.ui.account.AccountView;
import core.app.ui.account.SocialBindPresenter;
import core.app.ui.account.SocialBindPresenterImpl;
import core.app.ui.account.SocialBindView;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.device.DeviceInfo;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmaster.view.custom_view.PwdRectEditText;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

/**
 * 设置账户安全页面:绑定邮箱，密码，第三方账号
 */
public class AccountSecurityActivity extends EDBaseActivity implements View.OnClickListener, SocialBindView, AccountView {

    private TextView getCodeButton, confirmBindEmailButton, confirmUpdatePwdButton;
    private ClearEditText codeInput, emailInput;
    private PwdRectEditText addPwdInput, currentPwdInput, pwdAgainInput, newPwdInput;
    private View line2View, bindEmailView, updatePwdView;
    private ImageView backButton, emailIcon;
    private TextView emailTipText, titleText, bindTipText, twitterText, facebookText, googleText;
    private SlideSwitch twitterSwitch, facebookSwitch, googleSwitch;
    private ConstraintLayout securityLayout, inputEmailLayout, updatePwdLayout;
    /**
     * pageState is 0 for the main panel, 1 for the bind-email panel and 2 for the change-password
     * panel. onClick sets it and goBack reads it. loginType is read once in onCreate: 1 is the
     * email-account case, and 2, 3 or 4 hide the Twitter, Facebook or Google row.
     */
    private int pageState = 0, loginType;
    // 页面滑动动画
    private TranslateAnimation mainSlideOutAnim, subSlideInAnim, mainSlideInAnim, subSlideOutAnim;

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the resend countdown as of the last tick. Zero means no countdown is
     * running; onClick and startGetCodeCountdown both test it before starting another.
     */
    private long countDownMillis;
    /**
     * Bound email taken from preferences, with null or the text "null" turned into an empty
     * string. While it is empty, the change-password panel cannot be opened; onBindEmail fills it
     * after a successful bind.
     */
    private String email;

    private AccountPresenter accountPresenter;
    private SocialBindPresenter socialBindPresenter;

    private CallbackManager callbackManager;
    private TwitterAuthClient twitterLogin;

    /**
     * The activity's own record of which social accounts are bound. The switch listeners compare a
     * slide against these flags, and every bind, unbind and refresh path rewrites them.
     */
    private boolean twitterBound, facebookBound, googleBound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        setStatusBarColor(getResources().getColor(R.color.white), true);
        // Views must be bound before the switches are set up, because setupSlideSwitches registers
        // listeners on the switch fields and the presenters report back into these views.
        bindViews();
        accountPresenter = new AccountPresenterImpl(this, this);
        socialBindPresenter = new SocialBindPresenterImpl(this, this);
        setupSlideSwitches();
        initSlideAnimations();
        // The stored value is cast to String; a missing value and the literal text "null" are both
        // treated as no email bound.
        if ((email = (String) PrefsUtils.getDefaultValue(this, "email", "")) == null || "null".equals(email))
            email = "";
        loginType = AppController.getApplication().getLoginType();
        if (loginType == 1) {
            //邮箱账号登录的
            if (!TextUtils.isEmpty(email)) {
                // A bound email is shown as plain text and emailTipText is disabled, with the edit
                // icon hidden; with no email the icon shows and the row reads un_binding.
                emailTipText.setText(email);
                emailIcon.setVisibility(View.GONE);
                emailTipText.setEnabled(false);
            } else {
                emailIcon.setVisibility(View.VISIBLE);
                emailTipText.setText(getString(R.string.un_binding));
            }
        } else if (loginType == 2 || loginType == 3 || loginType == 4) {
            //第三方账号登录的
            if (loginType == 2) {
                // The row for the provider that matches loginType is hidden: 2 hides Twitter, 3
                // hides Facebook and 4 hides Google. The email row below is filled the same way as
                // in the email-account branch, and any other loginType leaves the rows as the
                // layout defines them.
                twitterText.setVisibility(View.GONE);
                twitterSwitch.setVisibility(View.GONE);
            } else if (loginType == 3) {
                facebookText.setVisibility(View.GONE);
                facebookSwitch.setVisibility(View.GONE);
            } else if (loginType == 4) {
                googleText.setVisibility(View.GONE);
                googleSwitch.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(email)) {
                emailTipText.setText(email);
                emailIcon.setVisibility(View.GONE);
                emailTipText.setEnabled(false);
            } else {
                emailIcon.setVisibility(View.VISIBLE);
                emailTipText.setText(getString(R.string.un_binding));
            }
        }

        // Twitter
        twitterLogin = new TwitterAuthClient();
        // Facebook
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity. It fires only after onActivityResult forwards a result to
        // callbackManager, following logInWithReadPermissions from the Facebook switch.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Only authorization errors are acted on. If a token is still cached, the user is
                // asked to log in again and the SDK session is logged out; other errors leave the
                // switch as it is, with no message.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        showToast(getString(R.string.tip_relogin));
                        LoginManager.getInstance().logOut();
                    } else {
                        showErrorToast(error.getMessage());
                    }
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Sends the Facebook access token with the user id, session id, device id,
                // channel, model and the fixed client name to bindFacebook; the outcome comes back
                // in onFacebookBind.
                int userId = AppController.getApplication().getUserId();
                String accessToken = loginResult.getAccessToken().getToken();
                String sessionId = AppController.getApplication().getSessionId();
                String deviceId = String.valueOf(DeviceInfo.getDeviceId());
                String channel = ScreenUtils.getChannel(AccountSecurityActivity.this);
                String model = ScreenUtils.getDeviceModel();
                socialBindPresenter.bindFacebook(userId, accessToken, sessionId, deviceId, channel, "master-android", model);
            }
        });
        // The status query runs through the presenter chosen by loginType; both reply paths end in
        // refreshBindingStates.
        loadBindingStatus();
        // Clears any Facebook login held by the SDK before the user can slide the Facebook switch.
        LoginManager.getInstance().logOut();
    }

    /**
     * Each switch's open() starts that provider's sign-in and its close() asks for confirmation to
     * unbind. Both return early when the matching bound flag already agrees with the new position,
     * so a slide that would not change the binding does nothing.
     */
    private void setupSlideSwitches() {
        //Twitter//
        twitterSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (twitterBound) {
                    return;
                }
                // Twitter binding needs the Twitter app installed. Without it the switch is put
                // back off and an error toast is shown.
                if (!ScreenUtils.isAppInstalled(AccountSecurityActivity.this, getString(R.string.twitter_pkg))) {
                    showErrorToast(getString(R.string.no_install_app));
                    twitterSwitch.setState(false);
                    return;
                }
                // The result reaches this callback only after onActivityResult forwards the
                // matching request code to twitterLogin.
                twitterLogin.authorize(AccountSecurityActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void failure(TwitterException error) {
                        // A failed or cancelled authorization only turns the switch back off; no
                        // message is shown.
                        twitterSwitch.setState(false);
                    }

                    @Override
                    public void success(Result<TwitterSession> result) {
                        int userId = AppController.getApplication().getUserId();
                        // The token's secret is sent as accessToken and the token string as
                        // twitterId; the outcome returns in onTwitterBind.
                        final String accessToken = result.data.getAuthToken().secret;
                        String twitterId = result.data.getAuthToken().token;
                        String sessionId = AppController.getApplication().getSessionId();
                        String deviceId = String.valueOf(DeviceInfo.getDeviceId());
                        String channel = ScreenUtils.getChannel(AccountSecurityActivity.this);
                        String model = ScreenUtils.getDeviceModel();
                        socialBindPresenter.bindTwitter(userId, twitterId, accessToken, sessionId, deviceId, channel, "master-android", model);
                    }
                });
            }

            @Override
            public void close() {
                if (!twitterBound) {
                    return;
                }
                showTwitterBindDialog();
            }
        });
        //Facebook//
        facebookSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (facebookBound) {
                    return;
                }
                // The same installed-app check as Twitter, using the Facebook package name.
                if (!ScreenUtils.isAppInstalled(AccountSecurityActivity.this, getString(R.string.facebook_pkg))) {
                    showErrorToast(getString(R.string.no_install_app));
                    facebookSwitch.setState(false);
                    return;
                }
                // Asks only for public_profile. The outcome arrives in the FacebookCallback
                // registered in onCreate, which calls bindFacebook on success.
                LoginManager.getInstance().logInWithReadPermissions(AccountSecurityActivity.this, Arrays.asList("public_profile"));
            }

            @Override
            public void close() {
                if (!facebookBound) {
                    return;
                }
                showFacebookBindDialog();
            }
        });
        //Google//
        googleSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (googleBound) {
                    return;
                }
                // Google has no installed-app check. The request code 1 must match the branch in
                // onActivityResult, or the sign-in result would be ignored.
                startGoogleSignIn(1);
            }

            @Override
            public void close() {
                if (!googleBound) {
                    return;
                }
                showGoogleBindDialog();
            }
        });
    }

    /**
     * Builds four 150 ms linear horizontal slides, measured in the animated view's own width. The
     * main panel moves from 0 to -1 to leave to the left, or from -1 to 0 to return. A sub-panel
     * moves from 0 to 1 to leave to the right, or from 1 to 0 to enter.
     */
    private void initSlideAnimations() {
        mainSlideOutAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F
        );
        mainSlideOutAnim.setDuration(150);
        mainSlideOutAnim.setInterpolator(new LinearInterpolator());
        mainSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation does not move the view itself, so the main panel would
                // reappear in place when the slide ends; hiding it here keeps it off screen.
                securityLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Callers make securityLayout visible before starting this slide, because mainSlideOutAnim
        // left it invisible.
        mainSlideInAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F

        );
        mainSlideInAnim.setDuration(150);
        mainSlideInAnim.setInterpolator(new LinearInterpolator());
        mainSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        subSlideOutAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F
        );
        subSlideOutAnim.setDuration(150);
        subSlideOutAnim.setInterpolator(new LinearInterpolator());
        subSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One listener serves both sub-panels, so both are hidden; whichever one was not
                // showing is already invisible.
                inputEmailLayout.setVisibility(View.INVISIBLE);
                updatePwdLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        subSlideInAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F
        );
        // Callers set the sub-panel visible before starting this slide; the layout keeps both
        // sub-panels invisible until then.
        subSlideInAnim.setDuration(150);
        subSlideInAnim.setInterpolator(new LinearInterpolator());
        subSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Looks up every view, gives the input fields their background and line style, and routes the
     * six clickable views to onClick.
     */
    private void bindViews() {
        newPwdInput = (PwdRectEditText) findViewById(R.id.et_security_pwd);
        titleText = (TextView) findViewById(R.id.tv_security_title);
        bindEmailView = findViewById(R.id.view_security_bind_email);
        updatePwdView = findViewById(R.id.view_security_update_pwd);
        emailIcon = (ImageView) findViewById(R.id.iv_security_email);
        emailTipText = (TextView) findViewById(R.id.tv_security_email_tip);
        backButton = (ImageView) findViewById(R.id.iv_security_back);
        emailInput = (ClearEditText) findViewById(R.id.et_security_input_email);
        addPwdInput = (PwdRectEditText) findViewById(R.id.et_security_input_add_pwd);
        codeInput = (ClearEditText) findViewById(R.id.et_security_input_add_code);
        getCodeButton = (TextView) findViewById(R.id.tv_security_input_get_code);
        currentPwdInput = (PwdRectEditText) findViewById(R.id.et_security_current_pwd);
        pwdAgainInput = (PwdRectEditText) findViewById(R.id.et_security_pwd_again);
        securityLayout = (ConstraintLayout) findViewById(R.id.constraintLayout_security);
        inputEmailLayout = (ConstraintLayout) findViewById(R.id.constraintLayout_input_email);
        updatePwdLayout = (ConstraintLayout) findViewById(R.id.constraintLayout_update_pwd);
        confirmUpdatePwdButton = (TextView) findViewById(R.id.tv_confirm_update_pwd);
        twitterSwitch = (SlideSwitch) findViewById(R.id.switch_security_twitter);
        facebookSwitch = (SlideSwitch) findViewById(R.id.switch_security_facebook);
        googleSwitch = (SlideSwitch) findViewById(R.id.switch_security_google);

        confirmBindEmailButton = (TextView) findViewById(R.id.tv_confirm_bind_email);
        emailInput.setHasBackground(true);
        addPwdInput.setLineStyle(false);
        addPwdInput.setHasBackground(true);
        currentPwdInput.setHasBackground(true);
        currentPwdInput.setLineStyle(false);
        pwdAgainInput.setHasBackground(true);
        pwdAgainInput.setLineStyle(false);
        newPwdInput.setHasBackground(true);
        newPwdInput.setLineStyle(false);
        codeInput.setHasBackground(true);
        line2View = findViewById(R.id.view_line2);
        bindTipText = (TextView) findViewById(R.id.tv_security_bind_tip);
        twitterText = (TextView) findViewById(R.id.tv_security_twitter);
        facebookText = (TextView) findViewById(R.id.tv_security_facebook);
        googleText = (TextView) findViewById(R.id.tv_security_google);
        // All six listeners point at this activity; onClick tells the views apart by id.
        confirmBindEmailButton.setOnClickListener(this);
        bindEmailView.setOnClickListener(this);
        updatePwdView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmUpdatePwdButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view's id with one known view's id, so at most one
        // branch runs per click.
        if (view.getId() == confirmBindEmailButton.getId()) {
            // This local email shadows the field; the field changes only after the server confirms
            // the bind in onBindEmail.
            String email = emailInput.getText().toString();
            String pwd = addPwdInput.getText().toString();
            String code = codeInput.getText().toString();
            // Checks run in order (email format, then password format, then a non-empty code), and
            // only the first failure is reported; nothing is sent until all pass.
            if (!(TextUtil.isEmail(email))) {
                showToast(getString(R.string.tip_invalid_email));
                return;
            }

            if (!TextUtil.isValidPassword(pwd)) {
                //密码格式错误
                showToast(getString(R.string.tip_password_format_error));
            } else if (TextUtils.isEmpty(code)) {
                //验证码为空
                showToast(getString(R.string.tip_code_cannot_null));
            } else {
                //请求接口绑定邮箱
                accountPresenter.bindEmail(AppController.getApplication().getUserId(), email, pwd, code);
            }
        } else if (view.getId() == confirmUpdatePwdButton.getId()) {
            // The current password is only checked for being non-empty, not for format. For
            // example, if the new password passes isValidPassword but the repeat differs by one
            // character, only tip_pwd_no_true is shown and nothing is sent.
            String currentPwd = currentPwdInput.getText().toString();
            String newPwd = newPwdInput.getText().toString();
            String pwdAgain = pwdAgainInput.getText().toString();

            if (TextUtils.isEmpty(currentPwd)) {
                //当前密码不能为空
                showToast(getString(R.string.tip_input_current_pwd));
            } else if (!TextUtil.isValidPassword(newPwd)) {
                //密码格式错误
                showToast(getString(R.string.tip_password_format_error));
            } else if (!newPwd.equals(pwdAgain)) {
                //两次密码输入不一致
                showToast(getString(R.string.tip_pwd_no_true));
            } else {
                //请求接口更新密码
                accountPresenter.updatePassword(currentPwd, newPwd, pwdAgain, AppController.getApplication().getUserId());
            }
        } else if (view.getId() == backButton.getId()) {
            //返回按钮
            goBack();
        } else if (view.getId() == bindEmailView.getId()) {
            //跳转绑定邮箱界面
            if (loginType == 1) {
                //邮箱账号登录，不响应
                return;
            }

            // The main panel slides out to the left while the email panel is made visible and
            // slides in from the right. The email and password fields are cleared here; the code
            // field is cleared in goBack.
            pageState = 1;
            securityLayout.startAnimation(mainSlideOutAnim);
            inputEmailLayout.setVisibility(View.VISIBLE);
            inputEmailLayout.startAnimation(subSlideInAnim);
            titleText.setText(getString(R.string.tip_update_email));
            emailInput.setText("");
            addPwdInput.setText("");
        } else if (view.getId() == updatePwdView.getId()) {
            //跳转更新密码界面
            if (!TextUtils.isEmpty(email)) {
                // Changing the password is offered only once an email is bound; otherwise a toast
                // asks the user to bind one first.
                pageState = 2;
                securityLayout.startAnimation(mainSlideOutAnim);
                updatePwdLayout.setVisibility(View.VISIBLE);
                updatePwdLayout.startAnimation(subSlideInAnim);
                titleText.setText(getString(R.string.tip_update_pwd));
                currentPwdInput.setText("");
                newPwdInput.setText("");
                pwdAgainInput.setText("");
            } else {
                showToast(getString(R.string.tip_binding_email_first));
            }
        } else if (view.getId() == getCodeButton.getId()) {
            //获取验证码
            String email = emailInput.getText().toString();
            // The email is checked first, then the running countdown: a nonzero countdownMillis
            // means a code was requested less than a minute ago.
            if (!TextUtil.isEmail(email)) {
                showToast(getString(R.string.tip_invalid_email));
                return;
            }
            //倒计时还在进行，不能点击
            if (countDownMillis != 0) {
                return;
            }
            // The button is disabled and the countdown started as soon as the request is sent,
            // whatever the server answers.
            accountPresenter.sendEmailCode(email, AppController.getApplication().getSessionId(), AppController.getApplication().getToken());
            getCodeButton.setEnabled(false);
            startGetCodeCountdown();
        }

    }

    /**
     * Runs a 60-second timer that ticks once a second. The label shows whole seconds left:
     * millisUntilFinished of 59400 gives 59400 / 1000 = 59, shown as "59s". onFinish sets
     * countDownMillis back to 0 and re-enables the button, which lifts both guards. The early
     * return stops a second timer from starting while one is running.
     */
    private void startGetCodeCountdown() {
        if (countDownMillis != 0) {
            return;
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownMillis = millisUntilFinished;
                getCodeButton.setText(countDownMillis / 1000 + "s");
            }

            @Override
            public void onFinish() {
                countDownMillis = 0;
                getCodeButton.setText(getResources().getString(R.string.get_code));
                getCodeButton.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * With loginType 1 the query goes through accountPresenter and is answered in
     * onAccountBindStatus; otherwise it goes through socialBindPresenter and is answered in
     * onSocialBindStatus.
     */
    private void loadBindingStatus() {
        if (loginType == 1) {
            //刷新绑定状态
            accountPresenter.queryBindStatus(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        } else {
            //刷新绑定状态
            socialBindPresenter.queryBindStatus(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
        }
    }

    /**
     * Clears the code field and hides the keyboard on every call. With pageState 0 it finishes the
     * activity. With 1 or 2 it resets pageState to 0, makes the main panel visible before it
     * slides in, slides the sub-panel out (its listener then hides it) and restores the title.
     */
    private void goBack() {
        if (codeInput != null) codeInput.setText("");
        hideSoftInput();
        if (pageState == 0) {
            finish();
        } else if (pageState == 1) {
            pageState = 0;
            securityLayout.setVisibility(View.VISIBLE);
            securityLayout.startAnimation(mainSlideInAnim);
            inputEmailLayout.startAnimation(subSlideOutAnim);
            titleText.setText(getString(R.string.account_security));
        } else if (pageState == 2) {
            pageState = 0;
            securityLayout.setVisibility(View.VISIBLE);
            securityLayout.startAnimation(mainSlideInAnim);
            updatePwdLayout.startAnimation(subSlideOutAnim);
            titleText.setText(getString(R.string.account_security));
        }
    }

    @Override
    public void onUserInfoRefreshed(UserInfoEvent event) {

    }

    /**
     * On success the flag and the stored Twitter id are cleared; on failure the account stays
     * bound and the switch that was slid off is turned back on.
     */
    @Override
    public void onTwitterUnbind(final TwitterUnbindEvent event) {
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                twitterBound = false;
                PrefsUtils.putDefaultValue(AccountSecurityActivity.this, "twitter", "");
            } else {
                twitterBound = true;
            }
            // setState is called only when the switch disagrees with the flag.
            if (twitterSwitch.getState() != twitterBound) {
                twitterSwitch.setState(twitterBound);
            }
        });
    }

    /**
     * On success the switch is turned on and the status is queried again, so the stored ids, and
     * in turn refreshBindingStates, match the server. On failure the switch goes off and a tip is
     * chosen from the server message.
     */
    @Override
    public void onTwitterBind(final TwitterBindEvent event) {
        runOnUiThread(() -> {
            String tip = "";

            if (event.isSuccess()) {
                twitterBound = true;
                if (!twitterSwitch.getState()) {
                    twitterSwitch.setState(twitterBound);
                }
                //刷新绑定状态
                socialBindPresenter.queryBindStatus(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
                tip = getString(R.string.tip_binding_success);
            } else {
                twitterBound = false;
                if (twitterSwitch.getState()) {
                    twitterSwitch.setState(twitterBound);
                }
                // Two known server texts map to tip_bind_exit_account. Any other non-empty message
                // is shown as received, and an empty one falls back to tip_binding_fail.
                if ("account already exists".equals(event.getMessage()) || "This twitter account has been taken.".equals(event.getMessage())) {
                    tip = getString(R.string.tip_bind_exit_account);
                } else if (!TextUtils.isEmpty(event.getMessage())) {
                    tip = event.getMessage();
                } else {
                    tip = getString(R.string.tip_binding_fail);
                }

            }
            showResultToast(tip);
        });
    }

    /**
     * Works like onTwitterBind, but checks its own "taken" text for Facebook.
     */
    @Override
    public void onFacebookBind(final FacebookBindEvent event) {
        runOnUiThread(() -> {
            String tip = "";

            if (event.isSuccess()) {
                facebookBound = true;
                if (!facebookSwitch.getState()) {
                    facebookSwitch.setState(facebookBound);
                }
                //刷新绑定状态
                socialBindPresenter.queryBindStatus(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
                tip = getString(R.string.tip_binding_success);
            } else {
                facebookBound = false;
                if (facebookSwitch.getState()) {
                    facebookSwitch.setState(facebookBound);
                }
                if ("account already exists".equals(event.getMessage()) || "This facebook account has been taken.".equals(event.getMessage())) {
                    tip = getString(R.string.tip_bind_exit_account);
                } else if (!TextUtils.isEmpty(event.getMessage())) {
                    tip = event.getMessage();
                } else {
                    tip = getString(R.string.tip_binding_fail);
                }
            }
            showResultToast(tip);
        });
    }

    /**
     * On success the flag and the stored Facebook id are cleared; on failure the switch is put
     * back on to show it is still bound.
     */
    @Override
    public void onFacebookUnbind(final FacebookUnbindEvent event) {
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                facebookBound = false;
                PrefsUtils.putDefaultValue(AccountSecurityActivity.this, "facebook", "");
            } else {
                facebookBound = true;
            }
            if (facebookSwitch.getState() != facebookBound) {
                facebookSwitch.setState(facebookBound);
            }
        });
    }

    /**
     * Works like the Twitter and Facebook bind handlers, except for the "taken" case; "account
     * already exists" is not matched here.
     */
    @Override
    public void onGoogleBind(final GoogleBindEvent event) {
        runOnUiThread(() -> {
            String tip = "";

            if (event.isSuccess()) {
                googleBound = true;
                if (!googleSwitch.getState()) {
                    googleSwitch.setState(googleBound);
                }
                //刷新绑定状态
                socialBindPresenter.queryBindStatus(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
                tip = getString(R.string.tip_binding_success);
            } else {
                googleBound = false;
                if (googleSwitch.getState()) {
                    googleSwitch.setState(googleBound);
                }
                if ("This google account has been taken.".equals(event.getMessage())) {
                    tip = getString(R.string.tip_bind_exit_account);
                    // When the Google account is taken, the tip is shown, the Google SDK access is
                    // revoked, and the method returns so the toast at the end is not shown twice.
                    showResultToast(tip);
                    revokeGoogleAccess();
                    return;
                } else if (!TextUtils.isEmpty(event.getMessage())) {
                    tip = event.getMessage();
                } else {
                    tip = getString(R.string.tip_binding_fail);
                }

            }
            showResultToast(tip);
        });
    }

    /**
     * On success the stored Google id is cleared and the Google SDK access is revoked and signed
     * out as well; on failure the switch is put back on.
     */
    @Override
    public void onGoogleUnbind(final GoogleUnbindEvent event) {
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                googleBound = false;
                PrefsUtils.putDefaultValue(AccountSecurityActivity.this, "google", "");
                //调用sdk
                revokeGoogleAccess();
            } else {
                googleBound = true;
            }
            if (googleSwitch.getState() != googleBound) {
                googleSwitch.setState(googleBound);
            }
        });
    }

    /**
     * Only a successful status reply is acted on, by refreshing the switches from preferences; a
     * failure is ignored.
     */
    @Override
    public void onAccountBindStatus(final AccountBindStatusEvent event) {
        if (event.isSuccess()) {
            runOnUiThread(this::refreshBindingStates);
        }
    }

    /**
     * Only success shows a toast. A failed send leaves the countdown running and the button
     * disabled until the timer ends.
     */
    @Override
    public void onSendEmailCode(SendEmailCodeEvent event) {
        if (event.isSuccess()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tip_has_send_email_code));
                }
            });
        }
    }

    @Override
    public void onUserInfoReceived(UserInfoEvent event) {

    }

    /**
     * On success the field takes the typed email and shows it on the row, the panel slides back,
     * and the email is saved. On failure an expired token goes to handleTokenExpired; otherwise a
     * message equal to the email_has_regis string shows tip_email_has_regis, another non-empty
     * message is shown as received, and an empty one shows tip_update_email_fail.
     */
    @Override
    public void onBindEmail(final BindEmailEvent event) {
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                //成功
                if (emailInput != null)
                    email = emailInput.getText().toString();

                if (emailTipText != null)
                    emailTipText.setText(email);

                showToast(getString(R.string.tip_update_email_success));
                goBack();
                // The field set above is what gets stored, and its new non-empty value is what
                // lets onClick open the change-password panel from now on.
                PrefsUtils.putDefaultValue(AccountSecurityActivity.this, "email", email);
            } else {
                if (event.isTokenExpired()) {
                    handleTokenExpired();
                } else {
                    if (getString(R.string.email_has_regis).equals(event.getMessage())) {
                        String tip = getString(R.string.tip_email_has_regis);
                        showToast(tip);
                    } else if (!TextUtils.isEmpty(event.getMessage())) {
                        String tip = event.getMessage();
                        showToast(tip);
                    } else {
                        showToast(getString(R.string.tip_update_email_fail));
                    }
                }
            }
        });
    }

    @Override
    public void onEmailCheck(EmailCheckEvent event) {

    }

    @Override
    public void onUserInfoUpdated(UserInfoEvent event) {

    }

    @Override
    public void onUserInfoChecked(UserInfoEvent event) {

    }

    /**
     * Only the exact server text "Password error." gets its own tip. Any other failure shows
     * update_pwd_fail without the server message; success slides back to the main panel.
     */
    @Override
    public void onUpdatePassword(final UpdatePasswordEvent event) {
        runOnUiThread(() -> {
            if (event.isSuccess()) {
                //成功
                showToast(getString(R.string.update_pwd_success));
                goBack();
            } else {
                if ("Password error.".equals(event.getMessage())) {
                    showToast(getString(R.string.tip_current_pwd_error));
                } else {
                    showToast(getString(R.string.update_pwd_fail));
                }
            }
        });
    }

    @Override
    public void onProfileUpdated(ProfileEvent event) {

    }

    @Override
    public void onAccountCheck(AccountCheckEvent event) {

    }

    /**
     * Success refreshes the switches and an expired token goes to handleTokenExpired; any other
     * failure is ignored.
     */
    @Override
    public void onSocialBindStatus(SocialBindStatusEvent event) {
        if (event.isSuccess()) {
            event.getMessage();
            runOnUiThread(this::refreshBindingStates);

        } else if (event.isTokenExpired()) {
            runOnUiThread(this::handleTokenExpired);
        }
    }

    /**
     * Rebuilds the switches from preferences every time the screen returns to the foreground,
     * including after the provider sign-in screens close.
     */
    protected void onResume() {
        super.onResume();
        //刷新绑定状态
        refreshBindingStates();

    }


    /**
     * 刷新绑定开关的状态
     */
    private void refreshBindingStates() {

        // An id counts as bound unless it is empty or the text "null". For example, a stored
        // "null" for Facebook sets facebookBound to false and turns the switch off. setState is
        // called only when the switch disagrees with the flag.
        String twitterId = (String) PrefsUtils.getDefaultValue(AccountSecurityActivity.this, "twitter", "");
        String facebookId = (String) PrefsUtils.getDefaultValue(AccountSecurityActivity.this, "facebook", "");
        String googleId = (String) PrefsUtils.getDefaultValue(AccountSecurityActivity.this, "google", "");

        if (TextUtils.isEmpty(twitterId) || "null".equals(twitterId)) {
            twitterBound = false;
        } else {
            twitterBound = true;
        }
        if (twitterSwitch.getState() != twitterBound) {
            twitterSwitch.setState(twitterBound);
        }

        if (TextUtils.isEmpty(facebookId) || "null".equals(facebookId)) {
            facebookBound = false;
        } else {
            facebookBound = true;
        }
        if (facebookSwitch.getState() != facebookBound) {
            facebookSwitch.setState(facebookBound);
        }

        if (TextUtils.isEmpty(googleId) || "null".equals(googleId)) {
            googleBound = false;
        } else {
            googleBound = true;
        }
        if (googleSwitch.getState() != googleBound) {
            googleSwitch.setState(googleBound);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating getCodeButton after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callbackManager first; only request code 140 is
        // forwarded to twitterLogin, and only code 1 is handled as a Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 140) {
            twitterLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails. A null account returns without
                // sending anything and leaves the switch where the user slid it.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    return;
                }
                int userId = AppController.getApplication().getUserId();
                // The ID token is sent as accessToken; it is present only because
                // startGoogleSignIn asks for it with requestIdToken. The outcome returns in
                // onGoogleBind.
                String accessToken = account.getIdToken();
                String sessionId = AppController.getApplication().getSessionId();
                String deviceId = String.valueOf(DeviceInfo.getDeviceId());
                String channel = ScreenUtils.getChannel(AccountSecurityActivity.this);
                String model = ScreenUtils.getDeviceModel();
                socialBindPresenter.bindGoogle(userId, accessToken, sessionId, deviceId, channel, "master-android", model);
            } catch (ApiException e) {
                // The switch goes back to the stored state. Status 12500 also shows the tip to
                // update Google services; any other failure is only logged.
                googleSwitch.setState(googleBound);
                if (e.getStatusCode() == 12500) {
                    showToast(getString(R.string.tip_should_update_google_services_framework));
                }
                e.printStackTrace();
            }
        }
        // super runs last, after every SDK has seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back button follows the same path as the on-screen back button, so from a
        // sub-panel it returns to the main panel instead of closing the screen.
        goBack();
    }

    /**
     * Requests an ID token for AppController.googleClientId plus id, profile and email. The caller's request
     * code must be 1 to be handled in onActivityResult.
     */
    public void startGoogleSignIn(int requestCode) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppController.googleClientId)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // A new client is built for each call; the request code passed in is returned unchanged to
        // onActivityResult.
        startActivityForResult(client.getSignInIntent(), requestCode);
    }

    /**
     * Builds a client with email and ID-token options, then starts revokeAccess and signOut
     * without waiting for either. It runs after a Google unbind succeeds and when a Google account
     * is reported as taken.
     */
    public void revokeGoogleAccess() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(AppController.googleClientId)
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        if (client != null) {
            client.revokeAccess();
            client.signOut();
        }
    }

    /**
     * Confirm sends the unbind request. Cancelling the dialog with Cancel, back or an outside tap
     * re-syncs the switches from the stored ids, turning the slid-off switch back on.
     */
    private void showTwitterBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm only sends the unbind request. The switch and flag are settled when
                // onTwitterUnbind reports back.
                socialBindPresenter.unbindTwitter(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss(), so that Cancel also runs the OnCancelListener
                // and turns the switch back on.
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.confirm_bind_twitter);
        builder.setTitle(R.string.tip);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The cancel listener is attached after show(); it still covers back presses and outside
        // taps, because those happen later.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindingStates();
            }
        });
        Context context = dialog.getContext();
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. AlertDialog creates
        // its buttons only on show(), so they are styled afterwards.
        dialog.getButton(-1).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-2).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-1).setAllCaps(false);
        dialog.getButton(-2).setAllCaps(false);
    }

    /**
     * Works like the Twitter dialog: confirm sends unbindFacebook, whose outcome returns in
     * onFacebookUnbind, and cancelling re-syncs the switches from preferences.
     */
    private void showFacebookBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                socialBindPresenter.unbindFacebook(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.confirm_bind_facebook);
        builder.setTitle(R.string.tip);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindingStates();
            }
        });
        Context context = dialog.getContext();

        dialog.getButton(-1).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-2).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-1).setAllCaps(false);
        dialog.getButton(-2).setAllCaps(false);
    }

    /**
     * Works like the Twitter dialog: confirm sends unbindGoogle, whose outcome returns in
     * onGoogleUnbind, which also revokes Google access on success.
     */
    private void showGoogleBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                socialBindPresenter.unbindGoogle(AppController.getApplication().getUserId(), AppController.getApplication().getToken());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.confirm_bind_google);
        builder.setTitle(R.string.tip);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshBindingStates();
            }
        });
        Context context = dialog.getContext();
        dialog.getButton(-1).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-2).setTextColor(context.getResources().getColor(R.color.fill_color_default));
        dialog.getButton(-1).setAllCaps(false);
        dialog.getButton(-2).setAllCaps(false);
    }
}
