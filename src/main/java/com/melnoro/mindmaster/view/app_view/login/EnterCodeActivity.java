/*
 * Signs a user in with a code sent by SMS to the phone number passed in the intent extras.
 * onCreate wires the views, starts watching the clipboard for six-digit codes and calls
 * requestCode, which either resumes a countdown carried over in static fields or starts a full one
 * and asks for a new code. The code is submitted by the button or as soon as the code field
 * reports it is complete, and CodeLoginViewModel forwards it to the account presenter. LiveData
 * observers registered in observeViewModel then chain a device check after a successful login,
 * which may register the device, rebind its token or show a ban notice, before navigateAfterLogin
 * leaves the screen.
 */
package com.melnoro.mindmaster.view.app_view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.app_view.member.PayAdActivity;
import com.melnoro.mindmaster.view.app_view.other.WebShowActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.CodeEditText;
import com.melnoro.mindmasterg.R;
import com.google.android.material.snackbar.Snackbar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.device.DeviceInfo;
import common.app.data.result.BanResult;
import common.app.data.result.DeviceResult;
import common.app.data.result.AccountListResult;
import lib.common.net.account.ErrorMessageEvent;
import lib.common.net.account.LoginResult;
import common.app.logic.account.AccountPresenter;
import common.app.logic.account.AccountPresenterImpl;
import common.app.logic.account.DevicePresenter;
import common.app.logic.account.DevicePresenterImpl;
import common.app.logic.account.source.DeviceRepository;
import common.app.logic.account.source.UserRepository;
import account.password.ui.UserSession;
import common.app.logic.manager.user.state.SmsObserver;
import common.app.logic.manager.user.config.AccountConfig;
import app.analytics3.AppController;
import common.app.logic.manager.app.AnalyticsHelper;
import common.app.logic.manager.session.SessionManager;
import app.net.url.NetConfig;
import app.core.util.AppUtils;
import app.util.PrefsUtils;
import shared.mind.util.ValidateUtils;
import app.analytics.Analytics;

import java.util.List;

/**
 * Serves as its own click listener for the login button, the switch-to-password link and the
 * resend link, all found in onCreate.
 */
public class EnterCodeActivity extends EDBaseActivity implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    public Button quickLoginButton;
    public TextView codeMsgView;
    public CodeEditText codeInput;
    /**
     * Filled only by the code field's finish listener; submitCode refuses to send while it is null
     * or empty.
     */
    public String code;
    /**
     * Stays null when the intent carries no extras; requestCode and submitCode send it as it is.
     */
    public String phone;
    public TextView switchToPwdView;
    public TextView getCodeView;
    public TextView notCodeHintView;
    public TextView codeView;
    /**
     * Cancelled in onDestroy, and cancelled then finished by hand in the error observer so the
     * resend link is restored at once.
     */
    public CountDownTimer countDownTimer;
    /**
     * A value of 60000 means no countdown is in progress; onTick lowers it each second and
     * onFinish puts it back to 60000.
     */
    public static int codeCountdownMillis = 60 * 1000;
    /** The number the last code was sent to, and when (elapsedRealtime) its countdown ends. */
    public static String codeCountdownPhone;
    /**
     * Written only when requestCode starts a full countdown, as the current elapsedRealtime plus
     * 60000.
     */
    public static long codeCountdownEnd;
    public ConstraintLayout rootLayout;
    /**
     * Assigned in observeViewModel; requestCode and submitCode dereference it, so it must be set
     * before they run.
     */
    public CodeLoginViewModel viewModel;
    @SuppressLint("HandlerLeak")
    public Handler handler;
    /**
     * Kept so onDestroy can detach the same listener instance from the ClipboardManager.
     */
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    public SmsObserver smsObserver;

    public EnterCodeActivity() {
    }

    /**
     * Closes every LoginActivity in the app's activity list, then may prompt for a password before
     * finishing this screen.
     */
    @Override
    public void navigateAfterLogin() {
        List<Activity> activities = AppController.getApplication().getActivityList();
        // Walking from the end keeps the index valid even if finishing an activity removes it from
        // the list.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null && activity.getClass().equals(LoginActivity.class)) {
                activity.finish();
            }
        }
        int userHasPwd = (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "user_has_pwd", 0);
        if (userHasPwd <= 0) {
            int setPwCount = (int) PrefsUtils.getDefaultValue(AppController.getApplication().getAppContext(), "set_pw_count", 0);
            // The password prompt is shown at most three times: with set_pw_count at 2 it is
            // stored as 3 and shown, and the next login skips it.
            if (setPwCount < 3) {
                PrefsUtils.putDefaultValue(this, "set_pw_count", setPwCount + 1);
                openActivity(this, SetPasswordActivity.class, null);
                finish();
                return;
            }
        }
        if (WebShowActivity.showPayAd) {
            Intent intent = new Intent(EnterCodeActivity.this, PayAdActivity.class);
            startActivity(intent);
        } else {
            // Result code 1 with an empty intent reports to the caller that sign-in finished
            // without the pay ad.
            setResult(1, new Intent());
        }
        finish();
    }

    /**
     * Holds one repository and presenter pair for the account and one for the device. Calls go
     * through the presenters, while the activity observes the repositories' LiveData, which live
     * as long as this view model.
     */
    public static class CodeLoginViewModel extends AndroidViewModel {
        public final UserRepository userRepo = new UserRepository();
        public final AccountPresenter loginRepo = new AccountPresenterImpl(userRepo);
        public final DeviceRepository deviceRepo = new DeviceRepository();
        public final DevicePresenter sessionRepo = new DevicePresenterImpl(deviceRepo);

        public CodeLoginViewModel(Application application) {
            super(application);
        }

        public static UserRepository getUserRepo(CodeLoginViewModel model) {
            return model.userRepo;
        }

        public static DeviceRepository getDeviceRepo(CodeLoginViewModel model) {
            return model.deviceRepo;
        }

        /**
         * Calls addDevice on the device presenter with the user id, token and device id.
         */
        public void login(int uid, String token, String deviceId) {
            sessionRepo.addDevice(uid, token, deviceId);
        }

        /**
         * Calls updateDeviceToken on the device presenter with the user id and token.
         */
        public void bindAccount(int uid, String token) {
            sessionRepo.updateDeviceToken(uid, token);
        }

        /**
         * Calls checkDevice on the device presenter with the user id and token.
         */
        public void updateAccount(int uuid, String token) {
            sessionRepo.checkDevice(uuid, token);
        }


        public void sendCode(String phone, String eventType) {
            loginRepo.sendCode(phone, eventType);
        }

        /**
         * All arguments pass through unchanged in this order; submitCode gives an empty
         * equipmentId.
         */
        public void verifyCode(String phone, String code, String equipmentId, String source, String deviceId, int action) {
            loginRepo.loginByCode(phone, code, equipmentId, source, deviceId, action);
        }
    }

    /**
     * Registers five lifecycle-bound observers. A successful login leads through refreshLoginState
     * to updateAccount; the device, ban and account-list results then decide whether to register
     * the device, rebind its token, block the user or move on.
     */
    @Override
    public void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(CodeLoginViewModel.class);
        CodeLoginViewModel.getUserRepo(viewModel).getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult result) {
                // On success, login state and analytics id are set before the device check starts,
                // because callCheckLogin reads the uid and token from UserSession.
                if (result.isSuccess()) {
                    UserSession.justLoggedIn = true;
                    UserSession.needRefresh = true;
                    UserSession.getInstance().updateLoginState(EnterCodeActivity.this, 1, 5);
                    AnalyticsHelper.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
                    callCheckLogin(EnterCodeActivity.this);
                } else {
                    // submitCode disabled the button; turning it back on lets the user retry.
                    quickLoginButton.setEnabled(true);
                    // Results marked as handled have already been reported, so no second tip is
                    // shown.
                    if (!result.isHandled()) {
                        showTip(result.getMessage());
                    }
                }
            }
        });
        CodeLoginViewModel.getUserRepo(viewModel).getErrorMessage().observe(this, new Observer<ErrorMessageEvent>() {
            @Override
            public void onChanged(ErrorMessageEvent event) {
                if (!ValidateUtils.isEmpty(event.getMessage())) {
                    // For an unknown or invalid number the countdown is stopped.
                    // CountDownTimer.cancel does not run onFinish, so it is called directly to
                    // re-enable the resend link and reset codeCountdownMillis to 60000, letting
                    // the next request send a new code.
                    if (getString(R.string.tip_mobile_not_found).equals(event.getMessage())
                            || getString(R.string.invalid_mobile).equals(event.getMessage())) {
                        if (null != countDownTimer) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    }
                    showTip(event.getMessage());
                }
            }
        });
        CodeLoginViewModel.getDeviceRepo(viewModel).getDeviceResult().observe(this, new Observer<DeviceResult>() {
            @Override
            public void onChanged(DeviceResult result) {
                // On success the device is registered with the current device id and token; on
                // failure the device check is marked skipped and navigation goes ahead anyway.
                if (result.isSuccess()) {
                    String deviceId = AppUtils.getDeviceId();
                    String token = AppController.getApplication().getDeviceToken();
                    getViewModel(EnterCodeActivity.this).login(UserSession.getInstance().getUserId(), token, deviceId);
                } else {
                    UserSession.deviceCheckSkipped = true;
                    navigateAfterLogin();
                }
            }
        });
        CodeLoginViewModel.getDeviceRepo(viewModel).getBanResult().observe(this, new Observer<BanResult>() {
            @Override
            public void onChanged(BanResult banResult) {
                // Results that failed are ignored, so the screen stays as it is.
                if (!banResult.isSuccess()) {
                    return;
                }
                if (!banResult.isAllowed()) {
                    // A banned device that may not proceed has its login undone: the session is
                    // cleared, the app logs out, the login state is set back to 0 and a snackbar
                    // links to the account URL. A ban that still allows proceeding only marks the
                    // check skipped.
                    if (!banResult.canProceed()) {
                        quickLoginButton.setEnabled(true);
                        SessionManager.getInstance().clear();
                        AppController.getApplication().logout();
                        UserSession.getInstance().updateLoginState(AppController.getApplication().getAppContext(), 0, 0);
                        // The account URL fills the format slot of the ban message.
                        Snackbar snackbar = Snackbar.make(rootLayout, String.format(AppController.getLocalizedString(R.string.tip_ban_device), NetConfig.accountUrl), Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.tip_to_update, new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(getString(R.string.action_view));
                                intent.setData(Uri.parse(NetConfig.accountUrl));
                                startActivity(intent);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // The snackbar text is allowed three lines so a long ban message is not
                        // cut short.
                        TextView msgView = snackbar.getView().findViewById(R.id.snackbar_text);
                        msgView.setMaxLines(3);
                        snackbar.show();
                        return;
                    } else {
                        UserSession.deviceCheckSkipped = true;
                    }
                }
                navigateAfterLogin();
            }
        });
        CodeLoginViewModel.getDeviceRepo(viewModel).getAccountListResult().observe(this, new Observer<AccountListResult>() {
            @Override
            public void onChanged(AccountListResult listResult) {
                if (!listResult.isSuccess()) {
                    return;
                }
                // The device id and token are read before the null check, but nothing happens with
                // them when the list is null: the observer returns and the screen stays.
                SparseArray<DeviceInfo> users = listResult.getDevices();
                String deviceId = AppUtils.getDeviceId();
                String token = AppController.getApplication().getDeviceToken();
                if (null == users) {
                    return;
                }
                boolean flag = false;
                for (int i = 0; i < users.size(); i++) {
                    // Fetching by keyAt(i) visits each stored entry in index order.
                    DeviceInfo user = users.get(users.keyAt(i));
                    // Looks for this Android device among the account's devices by device id. When
                    // the stored token differs, the current one is passed to bindAccount.
                    if ("android".equals(user.getPlatform())) {
                        if (deviceId.equals(user.getDeviceId())) {
                            if (!token.equals(user.getToken())) {
                                getViewModel(EnterCodeActivity.this).bindAccount(UserSession.getInstance().getUserId(), token);
                            }
                            flag = true;
                            break;
                        }
                    }
                }
                // Without a match the device is registered through login. With a match navigation
                // goes on, after rebinding if the token was stale: an Android entry with this
                // device id but an older token triggers bindAccount and then navigateAfterLogin.
                if (!flag) {
                    getViewModel(EnterCodeActivity.this).login(UserSession.getInstance().getUserId(), token, deviceId);
                } else {
                    navigateAfterLogin();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_code_login);
        setStatusBar(ContextCompat.getColor(this, R.color.fill_color_ffffff), true);
        // phone keeps its previous value, null on a fresh instance, when the intent has no extras.
        if (null != getIntent() && null != getIntent().getExtras()) {
            phone = String.valueOf(getIntent().getExtras().getString("phone"));
        }
        rootLayout = findViewById(R.id.constraint_quick_login);
        codeMsgView = findViewById(R.id.tv_code_msg);
        codeInput = findViewById(R.id.et_login_code);
        ValidateUtils.showKeyboard(codeInput);
        quickLoginButton = findViewById(R.id.btn_setin_quick_login);
        switchToPwdView = findViewById(R.id.tv_switch_to_pwd);
        getCodeView = findViewById(R.id.tv_get_code_obtain);
        notCodeHintView = findViewById(R.id.tv_not_code_to_click);
        codeView = findViewById(R.id.tv_code);
        ValidateUtils.showKeyboard(codeInput);
        quickLoginButton.setOnClickListener(this);
        switchToPwdView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // Completing the code field stores the code and submits it straight away, without a button
        // press.
        codeInput.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence text, int start) {
                code = text.toString();
                callSubmitCode(EnterCodeActivity.this);
            }
        });
        // The number is shown with a fixed +86 prefix.
        codeMsgView.setText("+86 " + phone);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message id 1 matches the one the clipboard listener sends; other ids are
                // ignored.
                if (msg.what == 1) {
                    // 在此处更新UI，使用msg.obj作为数据
                    String data = (String) msg.obj;
                    codeInput.setText(data);
                }
            }
        };
        listenClipboard();
        // Runs on every creation, so a reopened screen either resumes the carried-over countdown
        // or sends a fresh code.
        requestCode();
    }


    /**
     * Cancelling the timer stops ticks touching views of a destroyed activity. Because cancel
     * skips onFinish, codeCountdownMillis keeps the last tick's value, which requestCode resumes
     * from next time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != smsObserver) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (null != clipListener) {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public void onPermissionsResult(String permission, boolean grant, List<String> g, List<String> d) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == quickLoginButton.getId()) {
            submitCode();
        } else if (view.getId() == switchToPwdView.getId()) {
            // Switching to password login simply finishes this screen.
            finish();
        } else if (view.getId() == getCodeView.getId()) {
            AnalyticsHelper.trackEvent(AppController.getApplication().getAppContext(), AnalyticsHelper.EVENT_GET_CODE,
                    AnalyticsHelper.PARAM_RESEND);
            // The resend link is disabled while a countdown runs, so this is reached only after
            // one ends or before any began.
            requestCode();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Disables the resend link and greys the texts for the countdown; onFinish restores the
     * colours and re-enables the link.
     */
    public final void startCountdown(int time) {
        getCodeView.setEnabled(false);
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_cccccc));
                notCodeHintView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_cccccc));
                codeView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_cccccc));
                // Seconds are cut down by integer division: 42000 ms left shows "(42s)", 41500 ms
                // shows "(41s)".
                getCodeView.setText(getString(R.string.tip_send_code_again) + "(" + millisUntilFinished / 1000 + "s)");
                codeCountdownMillis = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                getCodeView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_default));
                notCodeHintView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_000000));
                codeView.setTextColor(ContextCompat.getColor(EnterCodeActivity.this, R.color.fill_color_000000));
                getCodeView.setEnabled(true);
                getCodeView.setText(getString(R.string.tip_send_code_again));
                codeCountdownMillis = 60 * 1000;
            }
        }.start();
        // Set at once because the first tick arrives later through the timer's handler, and
        // requestCode compares this value right after the call.
        codeCountdownMillis = time;
    }

    public final void requestCode() {
        // Without a network no countdown starts and no code is sent.
        if (!checkNetwork()) {
            return;
        }
        // A countdown carried over from an earlier screen goes on only for the number its code went
        // to, with the time it really has left; another number, or one that ran out meanwhile,
        // starts a full countdown.
        long left = codeCountdownEnd - SystemClock.elapsedRealtime();
        // A value below 60000 means an earlier countdown was cut short, so the carried-over time
        // is checked before use.
        if (codeCountdownMillis < 60 * 1000) {
            codeCountdownMillis = TextUtils.equals(phone, codeCountdownPhone) && left > 0 ? (int) left : 60 * 1000;
        }
        startCountdown(codeCountdownMillis);
        // codeCountdownMillis is static, so it outlives this activity and carries the remaining
        // time into the next instance. The SMS is sent only when a full 60000 ms countdown starts.
        // If the screen is reopened for the same number with 42000 ms left, the timer resumes from
        // 42 s and no new code is requested.
        if (60 * 1000 - codeCountdownMillis == 0) {
            codeCountdownPhone = phone;
            // Stored so a later instance can compute how much of this countdown remains.
            codeCountdownEnd = SystemClock.elapsedRealtime() + 60 * 1000;
            // The event type "login" goes with the request.
            viewModel.sendCode(phone, "login");
        }
    }

    /**
     * Any app changing the clipboard fires the listener while this screen exists; it detaches only
     * in onDestroy.
     */
    public final void listenClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboardManager.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                ClipData.Item item = clip.getItemAt(0);
                CharSequence text = item.getText();
                // non-text clips (images, URIs) carry no text
                if (text == null) {
                    return;
                }
                String clipData = text.toString();
                // check if clipData is a 6-digit numeric string
                if (!TextUtils.isEmpty(clipData) && ValidateUtils.isNumeric(clipData) && clipData.length() == 6) {
                    // update UI
                    getHandler(EnterCodeActivity.this).obtainMessage(1, clipData).sendToTarget();
                }
            }
        });
    }

    // submit code
    public final void submitCode() {
        AnalyticsHelper.trackEvent(this, AnalyticsHelper.EVENT_LOGIN,
                AnalyticsHelper.PARAM_QUICK_LOGIN);
        // With no code a tip is shown and nothing is sent, so the button stays enabled.
        if (TextUtils.isEmpty(code)) {
            showTip(getString(R.string.tip_input_code));
            return;
        }
        showLoading();
        // The device id sent here is the analytics distinct id, not the AppUtils device id used
        // for device registration.
        String deviceId = AnalyticsHelper.getDistinctId(AppController.getApplication().getAppContext());
        // Stays disabled until a failed login or a blocking ban result turns it back on,
        // preventing repeated submits.
        quickLoginButton.setEnabled(false);
        viewModel.verifyCode(phone, code, "", AppController.getApplication().getSource(), deviceId, AccountConfig.getInstance().getLoginType());
        Analytics.trackEvent("S_Signin", "S_Signin_Method", "phone_quick");
    }

    /**
     * Starts the device check only for a logged-in session and clears deviceCheckSkipped for this
     * new attempt; otherwise nothing is sent and the screen waits.
     */
    public final void refreshLoginState() {
        if (UserSession.getInstance().isLoggedIn()) {
            viewModel.updateAccount(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
            UserSession.deviceCheckSkipped = false;
        }
    }

    /**
     * Static bridges like this let the anonymous observers and listeners reach the instance's
     * members.
     */
    public static void callCheckLogin(EnterCodeActivity enterCodeActivity) {
        enterCodeActivity.refreshLoginState();
    }

    public static void callSubmitCode(EnterCodeActivity enterCodeActivity) {
        enterCodeActivity.submitCode();
    }

    public static CodeLoginViewModel getViewModel(EnterCodeActivity enterCodeActivity) {
        return enterCodeActivity.viewModel;
    }

    public static Handler getHandler(EnterCodeActivity enterCodeActivity) {
        return enterCodeActivity.handler;
    }

    /**
     * Overwrites the shared countdown value and returns what was stored.
     */
    public static int setCodeCountdownMillis(int value) {
        codeCountdownMillis = value;
        return codeCountdownMillis;
    }
}
