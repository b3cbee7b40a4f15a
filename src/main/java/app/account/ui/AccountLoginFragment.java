/*
 * Password login screen: it validates the email and password, submits them through the
 * activity-scoped LoginViewModel, and after a success asks whether to remember the password. A
 * local lock of lockDuration per account is kept in preferences under "limit_account" as a JSON
 * array of {account, limit_time}. saveAccountLimit writes entries when the server returns the lock
 * message, attemptLogin refuses locked accounts, and restoreAccountLock plus startLockCountdown
 * remove the entry when the lock expires. initPresenter assigns both view models, and initData and
 * the click handlers rely on them, so it must run before either.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import account.password.ui.LoginViewModel;
import account.password.ui.UserSession;
import app.account.dialog.AccountInfoViewModel;
import app.agreement.UserInfoViewModel;
import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.login.page.thirdparty.UserLoginViewModel;
import app.model.holder.ShellState;
import app.ui.binding.EnterAccountBinding;
import app.ui.dialog.PasswordDialog;
import app.util.PrefsUtils;
import app.util.StringEncoder;
import app.util.TextUtil;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;

/**
 * func: 密码登录
 */
public class AccountLoginFragment extends BaseFragment2 implements View.OnClickListener {
    public EnterAccountBinding binding;
    public LoginViewModel loginViewModel;
    public LoginViewModel.LoginViewState loginState;
    public AccountInfoViewModel wxViewModel;
    public CountDownTimer lockTimer;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour of lock per account.
     */
    public long lockDuration = 60 * 60 * 1000;
    /**
     * Any dialog event hides the login spinner and re-enables the button; it is subscribed only
     * while the UI step is 9 (see initData).
     */
    public final Observer<ShellState> loadingObserver  = new Observer<ShellState>() {
        @Override
        public void onChanged(ShellState state) {
            setLoading(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EnterAccountBinding.inflate(inflater, container, false);
        setupPasswordField();
        return binding.getRoot();
    }

    /**
     * @hide 设置字段
     */
    public final void setupPasswordField() {
        int tintColor = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBarLogin.setIndeterminateTintList(ColorPalette.createColorStateList(tintColor, tintColor, tintColor, tintColor));
        binding.etLoginPassword.setTransformationMethod(new PasswordTransformationMethod());
        SimpleKnifeEditText.setEditTextInhibitInputSpace(binding.etLoginPassword);
        TextUtil.applyNoChineseFilter(binding.etLoginPassword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreSavedAccount();
        binding.constraintToLogin.setOnClickListener(this);
        binding.tvRegister.setOnClickListener(this);
        binding.tvForgetPw.setOnClickListener(this);
    }

    /**
     * @hide 恢复登录之前登录的账号
     */
    public final void restoreSavedAccount() {
        String savedAccount = (String)PrefsUtils.getDefaultValue(AppController.getApplication(), "remember_account", "");
        String savedPassword = (String)PrefsUtils.getDefaultValue(AppController.getApplication(), "password", "");
        // Both fields are cleared first, so nothing is prefilled unless the saved account is a
        // valid email and a non-empty encoded password exists; the password is stored encoded and
        // decoded here.
        binding.etLoginAccount.setText("");
        binding.etLoginPassword.setText("");
        if (!TextUtils.isEmpty(savedPassword) && TextUtil.isValidEmail(savedAccount)) {
            binding.etLoginAccount.setText(savedAccount);
            binding.etLoginPassword.setText(StringEncoder.decode(savedPassword));
            binding.etLoginAccount.setSelection(savedAccount.length());
        }

        binding.etLoginAccount.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onClear() {
                // Clearing the account also clears the password, so a restored password cannot be
                // sent with a different account.
                binding.etLoginPassword.setText("");
            }

            @Override
            public void onAfterTextChanged(Editable editable) {
                if (binding.tvErrorAccount.getVisibility() == View.VISIBLE) {
                    binding.tvErrorAccount.setVisibility(View.GONE);
                }
            }
        });
        binding.etLoginPassword.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                if (binding.tvErrorPasswd.getVisibility() == View.VISIBLE) {
                    binding.tvErrorPasswd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClear() {
            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each branch checks the network and tracks the click before returning early; only the
        // login branch also logs its analytics event before the check.
        if (v.getId() == binding.tvForgetPw.getId()) {
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Posts a view state built from 9, 4 and true; the register branch posts 9, 10 and
            // true.
            loginViewModel.postUiState(new LoginViewModel.LoginViewState(
                    9,
                    4,
                    true));
        } else if (v.getId() == binding.constraintToLogin.getId()) {
            Analytics.trackEventNameValue(v.getContext(), AnalyticsReporter.LOGIN_CLICK, AnalyticsReporter.PASSWORD);
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            attemptLogin();
        } else if (v.getId() == binding.tvRegister.getId()) {
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Analytics.trackEventNameOnly("S_Click_Register");
            loginViewModel.postUiState(new LoginViewModel.LoginViewState(
                    9,
                    10,
                    true));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * @hide 尝试登录
     */
    public final void attemptLogin() {
        Analytics.trackEventPairNoContext("S_Signin", "S_Signin_Method", "account");

        hideKeyboard();
        // Both inputs are trimmed. The email is validated first, so the password error appears
        // only once the email passes.
        String email = binding.etLoginAccount.getText() != null ? binding.etLoginAccount.getText().toString().trim() : "";
        String password = binding.etLoginPassword.getText() != null ? binding.etLoginPassword.getText().toString().trim() : "";
        boolean isEmailValid = TextUtil.isValidEmail(email);
        boolean isPasswordValid = !TextUtil.isBlank(password);
        if (!isEmailValid) {
            binding.etLoginAccount.setState(GeneratedChatData.ERROR_FAILED);
            binding.tvErrorAccount.setVisibility(View.VISIBLE);
            binding.tvErrorAccount.setText(getString(R.string.tip_invalid_email));
            return;
        }

        if (!isPasswordValid) {
            binding.etLoginPassword.setState(GeneratedChatData.ERROR_FAILED);
            binding.tvErrorPasswd.setVisibility(View.VISIBLE);
            binding.tvErrorPasswd.setText(getString(R.string.tip_invalid_passwd));
            return;
        }

        // 检查账号是否被锁定
        String limitAccountJson = (String)PrefsUtils.getDefaultValue(getContext(), "limit_account", "");
        if (!TextUtils.isEmpty(limitAccountJson)) {
            // Any entry for this email whose limit_time is under an hour old blocks the attempt;
            // e.g. locked at T, a try at T+30 min gives 1,800,000 < 3,600,000 and is refused,
            // while one at T+61 min passes.
            JSONArray jsonArray = JSON.parseArray(limitAccountJson);
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String account = jsonObject.getString("account");
                    long time = jsonObject.getLong("limit_time");
                    if (!TextUtils.isEmpty(email) && email.equals(account)
                            && System.currentTimeMillis() - time < lockDuration) {

                        showTitle(getContext().getString(R.string.tip_limit_account));
                        return;
                    }
                }
            }
        }
        // Only the account is stored here; the password is kept or cleared by the
        // remember-password dialog after a success.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_account", email);
        loginViewModel.verifyCode(email, password);
        // setLoading(false) shows the spinner and disables the button until a result observer
        // calls setLoading(true).
        setLoading(false);
    }

    @Override
    public void initPresenter() {
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        wxViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);
    }

    /**
     * @hide 账号锁定倒计时
     */
    public final void startLockCountdown(long time) {
        // Only one timer exists at a time; the previous one is cancelled before it is replaced.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        // Countdown interval equals its total, so onTick does no work and onFinish fires once
        // after time ms.
        lockTimer = new CountDownTimer(time, time) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Skipped once the fragment is detached; onDestroyView also cancels the timer so
                // onFinish cannot reach a destroyed binding.
                if (!isDetached()) {
                    removeAccountLimit();
                }
            }
        };
        lockTimer.start();
    }

    /**
     * @hide 解除账号锁定
     */
    public final void removeAccountLimit() {
        // Unlocks whatever account is in the field when the timer ends, which may differ from the
        // one that was locked.
        String email = binding.etLoginAccount.getText().toString();
        String limitAccountJson = (String)PrefsUtils.getDefaultValue(getContext(), "limit_account", "");
        JSONArray jsonArray = JSON.parseArray(limitAccountJson);
        if (jsonArray != null && jsonArray.size() != 0) {
            // Iterates backwards so removing an entry does not shift the ones still to be visited;
            // the array is written back only when it was non-empty.
            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String account = jsonObject.getString("account");
                if (!TextUtils.isEmpty(email) && email.equals(account)) {
                    jsonArray.remove(jsonObject);
                }
            }
            PrefsUtils.putDefaultValue(getContext(), "limit_account", jsonArray.toJSONString());
        }
    }

    @Override
    public void initData() {
        loginViewModel.smsLogin.loginResults.observe(this.getViewLifecycleOwner(), new Observer<UserLoginViewModel.UserLoginResult>() {
            @Override
            public void onChanged(UserLoginViewModel.UserLoginResult result) {
                if (result.isSuccess()) {
                    // On success: sets step 1, then asks whether to remember the password. Each
                    // outcome stores remember_pw and loads user info; cancel or dismiss without
                    // confirm also clears the saved password.
                    loginViewModel.stepEvent.setValue(1);
                    // One-element array so the anonymous listeners can share a mutable flag; it
                    // lets dismiss skip the clearing after a confirm.
                    final boolean[] isAgree = new boolean[1];
                    PasswordDialog passwordDialog = PasswordDialog.newInstance(2);
                    passwordDialog.setTitleText(getString(R.string.tip_rember_pwd));
                    passwordDialog.setConfirmText(getString(R.string.confirm));
                    passwordDialog.setCancelText(getString(R.string.cancel));
                    passwordDialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            isAgree[0] = true;
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_pw", 1);
                            wxViewModel.loadUserInfo();
                        }
                    });
                    passwordDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", "");
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_pw", 0);
                            wxViewModel.loadUserInfo();
                        }
                    });
                    passwordDialog.setDismissListener(new PasswordDialog.DismissListener() {
                        @Override
                        public void dismiss() {
                            if (isAgree[0]) return;
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "password", "");
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "remember_pw", 0);
                            wxViewModel.loadUserInfo();
                        }
                    });
                    passwordDialog.show(getChildFragmentManager(), "tipDetermineFragment");
                    return;
                }
                // On failure: the session login state is reset, the button restored and the server
                // message shown.
                UserSession.getInstance().updateLoginState(AppController.getApplication(), 0, 0);
                setLoading(true);
                showToastMessage(result.getMessage());
                String tip = getString(R.string.tip_limit_account);
                // A lock is detected only when the server message exactly equals the localized
                // lock tip; it then records the lock and starts a full one-hour countdown.
                if (tip.equals(result.getMessage())) {
                    saveAccountLimit();
                    startLockCountdown(lockDuration);
                }
            }
        });
        loginViewModel.getUiState().observe(this.getViewLifecycleOwner(), new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                // While the step is 9, dialog events restore the button. Observing again with the
                // same observer and owner is a no-op in LiveData, so repeated step-9 states do not
                // add copies.
                if (loginViewState.step == 9) {
                    loginViewModel.getDialogEvent().observe(
                            AccountLoginFragment.this.getViewLifecycleOwner(),
                            loadingObserver);
                } else {
                    loginViewModel.getDialogEvent().removeObserver(loadingObserver);
                }
            }
        });

        wxViewModel.codeRepo.userInfoResult.observe(this, new Observer<UserInfoViewModel.UserInfoResult>() {
            @Override
            public void onChanged(UserInfoViewModel.UserInfoResult userInfoResult) {
                // User-info results are ignored when a known UI state has a step other than 9;
                // with no state cached yet they are still shown.
                if (loginState != null && loginState.step != 9) {
                    return;
                }
                setLoading(true);
                showTitle(userInfoResult.getMessage());
            }
        });

        // Fragment-scoped observer that caches the latest state for the user-info check above, and
        // on code 9 restarts any unexpired lock countdown.
        loginViewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                loginState = loginViewState;
                if (loginState != null && loginState.code == 9) {
                    restoreAccountLock();
                }
            }
        });
    }

    /**
     * @hide 保存登录验证上限
     */
    public final void saveAccountLimit() {
        String account = binding.etLoginAccount.getText().toString();
        String limitAccountJson = (String)PrefsUtils.getDefaultValue(getContext(), "limit_account", "");
        boolean isHasAccount = false;
        JSONArray jsonArray = JSON.parseArray(limitAccountJson);
        if (jsonArray != null && jsonArray.size() > 0) {
            // Backward walk: for the current account it marks the entry found and refreshes
            // limit_time only when the old lock has expired; other accounts' expired entries are
            // pruned. E.g. a@x locked 2 h ago gets limit_time = now, b@y locked 2 h ago is
            // removed, a@x locked 10 min ago keeps its time and unlocks in 50 min.
            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String limitAccount = jsonObject.getString("account");
                long time = jsonObject.getLong("limit_time");
                if (!TextUtils.isEmpty(account) && account.equals(limitAccount)) {
                    isHasAccount = true;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - time > lockDuration) {
                        jsonObject.put("limit_time", Long.valueOf(System.currentTimeMillis()));
                    }
                } else {
                    if (System.currentTimeMillis() - time > lockDuration) {
                        jsonArray.remove(jsonObject);
                    }
                }
            }
        } else {
            jsonArray = new JSONArray();
        }
        // No existing entry for the account means a new one stamped with the current time is
        // appended.
        if (!isHasAccount) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", account);
            jsonObject.put("limit_time", System.currentTimeMillis());
            jsonArray.add(jsonObject);
        }
        PrefsUtils.putDefaultValue(getContext(), "limit_account", jsonArray.toJSONString());
    }

    /**
     * @hide 恢复锁定
     */
    public final void restoreAccountLock() {
        String account = binding.etLoginAccount.getText().toString();
        String limitAccountJson = (String)PrefsUtils.getDefaultValue(getContext(), "limit_account", "");
        JSONArray jsonArray = JSON.parseArray(limitAccountJson);
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String limitAccount = jsonObject.getString("account");
                long time = jsonObject.getLong("limit_time");
                if (!TextUtils.isEmpty(account) && account.equals(limitAccount)) {
                    if (System.currentTimeMillis() - time < lockDuration) {
                        long currentTime = System.currentTimeMillis();
                        // 剩余的锁定时间
                        startLockCountdown(lockDuration - (currentTime - time));
                    }
                }
            }
            // Writes the array back unchanged; this method only reads the entries.
            PrefsUtils.putDefaultValue(getContext(), "limit_account", jsonArray.toJSONString());
        }
    }

    /**
     * @hide 按钮加载效果
     */
    public final void setLoading(boolean isLoading) {
        // true hides the spinner and enables the button; false shows the spinner and disables the
        // button.
        binding.progressBarLogin.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        binding.constraintToLogin.setEnabled(isLoading);
    }

    @Override
    public void onDestroyView() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers a back callback owned by this fragment only when the host implements
        // BackPressHost.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return onBackPressed();
                }
            });
        }
    }

    @Override
    public void hideKeyboard() {
        View view = binding.getRoot().findFocus();
        InputMethodManager imm = (InputMethodManager) binding.getRoot().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the focused view's window token, or the root's when nothing has focus.
            imm.hideSoftInputFromWindow((view == null ? binding.getRoot() : view).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final boolean onBackPressed() {
        // Always returns false, so the callback never consumes a back press.
        return false;
    }
}
