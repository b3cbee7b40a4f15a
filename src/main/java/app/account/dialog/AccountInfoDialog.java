/*
 * Shows an account-edit dialog whose layout depends on a type argument (type 0 reveals the
 * nickname section) and wires its buttons to two view models. Clicks start server requests through
 * AccountViewModel or AccountInfoViewModel. The results come back through LiveData observers
 * registered in onCreate, which show toasts, reset countdowns, notify the listeners and dismiss.
 * The two code buttons run one-second countdowns from 60 s that share the elapsedMillis counter.
 * initViewModels must run before observeViewModels, and the observers and click handler use
 * binding, which exists only after onCreateView.
 */
package app.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.account3.AccountViewModel;
import app.analytics3.AppController;
import app.common.ToastUtils;
import app.ui.binding.MineInfoEditBinding;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TokenUtils;

import java.lang.reflect.Field;

public class AccountInfoDialog extends DialogFragment implements View.OnClickListener {
    public int screenWidth;

    /**
     * Length of a code countdown in milliseconds; both countdown methods compare against it to
     * detect the end, and 60000 shows as 60s at the start.
     */
    public int countdownTotal = 60000;
    public String phone;
    /**
     * Milliseconds elapsed in the running countdown; it grows by 1000 per tick and is reset to 0
     * when a countdown ends, and both countdown methods read and write it.
     */
    public int elapsedMillis;
    /**
     * False while the bind-code countdown runs; setting it true makes the next pending tick reset
     * the label and stop.
     */
    public boolean countdownDone = true;
    public boolean passwordVisible;
    /**
     * When true, the resend countdown restores its label and stops on its next call; it is set
     * after a failed send-code result and cleared when a new send starts.
     */
    public boolean resendAllowed;
    public MineInfoEditBinding binding;
    public AccountInfoViewModel viewModel;
    public AccountViewModel phoneViewModel;
    public OnNickNameListener nickNameListener;
    public OnBindListener bindListener;
    /**
     * Layout type from the "type" argument; 0 selects the nickname layout and the nickname
     * auto-focus in onResume.
     */
    public int dialogType = 0;

    /**
     * Dialog that hides the soft keyboard when the user touches outside its window.
     */
    public class OutsideTouchDialog extends Dialog {

        public OutsideTouchDialog(Context context) {
            super(context);
            this.setCanceledOnTouchOutside(true);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * A touch counts as outside when it lies more than the window touch slop beyond the decor
         * view bounds; with slop 16 and width 600, x = -20 or x = 617 is outside, x = 610 is not.
         */
        public final boolean isOutsideTouch(Context context, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();

            return (x < -slop) || (y < -slop)
                    || (x > (decorView.getWidth() + slop))
                    || (y > (decorView.getHeight() + slop));
        }


        /**
         * Only the down event counts, so one gesture hides the keyboard at most once;
         * peekDecorView returns null before the window has a decor view.
         */
        public boolean isDismissTouch(Context context, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_DOWN
                    && isOutsideTouch(context, event)
                    && getWindow().peekDecorView() != null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Hides the keyboard before the base Dialog handles the touch, which may cancel the
            // dialog because cancel-on-touch-outside is set.
            if (isShowing() && isDismissTouch(getContext(), event)) {
                hideKeyboard();
            }

            return super.onTouchEvent(event);
        }
    }


    /**
     * The type travels in the arguments so it survives fragment re-creation; onCreate reads it
     * back.
     */
    public static AccountInfoDialog newInstance(int type) {
        AccountInfoDialog dialog = new AccountInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments the type stays 0, the nickname layout.
        if (getArguments() != null) {
            dialogType = getArguments().getInt("type", 0);
        }
        super.onCreate(savedInstanceState);
        // The view models must exist before observers are registered on their LiveData.
        initViewModels();
        observeViewModels();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use our custom Dialog
        return new OutsideTouchDialog(requireContext());
    }


    /**
     * Dismisses the dialog, allowing state loss.
     */
    @Override
    public void dismiss() {
        // Allowing state loss avoids the IllegalStateException a normal dismiss throws once the
        // host has saved its state.
        dismissAllowingStateLoss();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the width calculation in onStart; it is 0 until attach.
        screenWidth = ScreenUtils.getScreenWidth(context);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = MineInfoEditBinding.inflate(inflater, container, false);
        binding.tvGetCode.setOnClickListener(this);
        binding.tvGetBindCode.setOnClickListener(this);
        binding.ivClearCode.setOnClickListener(this);
        binding.ivClearMobile.setOnClickListener(this);
        binding.ivClearBindCode.setOnClickListener(this);
        binding.ivShowPwd.setOnClickListener(this);
        binding.tvConfirm.setOnClickListener(this);
        binding.tvCancel.setOnClickListener(this);

        // The new-password field rejects Chinese characters through the filter and starts masked,
        // matching passwordVisible = false.
        TextUtil.applyNoChineseFilter(binding.etNewPwd);
        binding.etNewPwd.setTransformationMethod(new PasswordTransformationMethod());
        applyTypeLayout();
        return binding.getRoot();
    }

    public final void applyTypeLayout() {
        // Only type 0 changes visibility here; for other types the layout's own visibility stands.
        if (dialogType == 0) {
            // change nick name layout
            binding.constraintNickname.setVisibility(View.VISIBLE);
        }
    }

    public void initViewModels() {
        phoneViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        viewModel = new ViewModelProvider(this).get(AccountInfoViewModel.class);
    }

    public void observeViewModels() {
        // LiveData delivers only while this fragment is at least started, which is after
        // onCreateView has set binding. On success the nickname is read back from preferences
        // (empty if absent), not taken from the result. It goes to the listener and the dialog
        // closes. The toast uses the server message unless that message is empty or whitespace.
        phoneViewModel.profileRepo.nameResult.observe(this, nameResult -> {
            if (nameResult.isSuccess()) {
                String nickName = (String) PrefsUtils.getDefaultValue(requireContext(), "nick_name", "");
                if (nickNameListener != null) {
                    nickNameListener.onNickNameChanged(nickName);
                }
                hideKeyboardAndDismiss();
                ToastUtils.show(TextUtil.isEmptyOrSpace(nameResult.getMessage()) ? getString(R.string.tip_update_success) : nameResult.getMessage());
            } else {
                ToastUtils.show(TextUtil.isEmptyOrSpace(nameResult.getMessage()) ? getString(R.string.tip_update_failed) : nameResult.getMessage());
            }
        });
        phoneViewModel.mobileBindRepo.bindResult.observe(this, modifyResult -> {
            // The retry hint appears only when the message equals one fixed text; any other result
            // hides it. A successful bind does not close the dialog here: it reloads user info,
            // and the userInfoResult observer below closes it.
            binding.tvToInputBindCodeAgain.setVisibility("该手机号码已被使用".equals(modifyResult.getMessage()) ? View.VISIBLE : View.INVISIBLE);
            if (modifyResult.isSuccess()) {
                viewModel.loadUserInfo();
            } else {
                ToastUtils.show(modifyResult.getMessage());
            }

        });
        phoneViewModel.socialBindRepo.resultLiveData.observe(this, modifyResult -> {
            // Same pattern as above, keyed on the code-invalid string resource.
            binding.tvToInputCodeAgain.setVisibility(getString(R.string.tip_code_invalidate).equals(modifyResult.getMessage()) ? View.VISIBLE : View.INVISIBLE);
            if (modifyResult.isSuccess()) {
                ToastUtils.show(getString(R.string.tip_update_success));
            } else {
                ToastUtils.show(modifyResult.getMessage());
            }

        });
        phoneViewModel.mobileCodeRepo.mobileCodeResult.observe(this, result -> {
            // A failed send ends the resend countdown early: resendAllowed makes
            // updateResendCountdown restore the get-code label, including from any tick still
            // pending.
            if (!result.isSuccess()) {
                resendAllowed = true;
                updateResendCountdown(countdownTotal);
            }
            ToastUtils.show(result.getMessage());
        });
        phoneViewModel.deviceRepo.resultLiveData.observe(this, result -> {
            // A failed request ends the bind-code countdown by passing the total, which sets
            // countdownDone so a pending tick stops.
            if (!result.isSuccess()) {
                updateCodeCountdown(countdownTotal);
            }
            ToastUtils.show(result.getMessage());
        });
        // Fires for every user info result without checking success, so any reply to loadUserInfo
        // notifies the listener with null, shows the binding toast and dismisses.
        viewModel.codeRepo.userInfoResult.observe(this, bindResult -> {
            if (bindListener != null) {
                bindListener.onBindSuccess(null);
            }
            ToastUtils.show(getString(R.string.tip_binding_success));
            hideKeyboardAndDismiss();
        });
    }


    /**
     * With no context the check is skipped and the method returns true.
     */
    public boolean checkNetworkAvailable() {
        // the network is turned off
        if (getContext() != null && !TokenUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getString(R.string.tip_net_cannot_use));
            return false;
        }
        return true;
    }


    public final void setTransparentBackground() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    /**
     * Sizes the dialog to 80% of the screen width, at most 800 on tablets.
     */
    @Override
    public void onStart() {
        super.onStart();

        setTransparentBackground();
        int width;
        // Width is 80% of the screen, capped at 800 on tablets: a 1080 screen gives 864; a tablet
        // screen of 1600 gives min(800, 1280) = 800.
        if (ScreenUtils.isTablet(AppController.getApplication())) {
            width = Math.min(800, (int) (screenWidth * 0.8f));
        } else {
            width = (int) (screenWidth * 0.8f);
        }
        // A zero width, as when screenWidth was never set, leaves the layout params untouched.
        if (width != 0) {
            ViewGroup.LayoutParams params = binding.llRoot.getLayoutParams();
            if (params == null) {
                binding.llRoot.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.llRoot.setLayoutParams(params);
            }
        }
    }

    /**
     * Removes this dialog in one transaction and adds it again in a new one,
     * after resetting the dismiss flags on this dialog by reflection.
     *
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The remove and the add are separate commits queued in that order, so the fragment leaves
        // the manager before it is added again under tag.
        FragmentTransaction transactionCompat = manager.beginTransaction();
        transactionCompat.remove(this);
        transactionCompat.commit();
        try {
            DialogFragment dialog = this;
            // Clears the private mDismissed and mShownByMe flags of DialogFragment by reflection
            // before the add; if a field lookup fails, the exception is printed and the add still
            // happens.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(dialog, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transactionCompat = manager.beginTransaction();
        transactionCompat.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        transactionCompat.commitAllowingStateLoss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every exit path calls trackViewOnClick, so each click is recorded once.
        if (v.getId() == binding.tvGetCode.getId()) {
            // Proceeds only when the network is up and the label reads the get-code text, meaning
            // no countdown is running.
            if (!checkNetworkAvailable() || !binding.tvGetCode.getText().equals(getString(R.string.get_code))) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The tip shows the phone masked by maskPhone; the countdown starts before the
            // request, so repeated taps fail the label check above.
            String tip = AppController.getLocalizedString(R.string.tip_has_send_mobile_code, TextUtil.maskPhone(phone));
            binding.tvUpdatePwdTip.setText(tip);
            binding.etUpdatePwdCode.requestFocus();
            resendAllowed = false;
            // Starting at 0 shows 60s and ticks each second until elapsedMillis reaches the total.
            updateResendCountdown(0);
            phoneViewModel.sendMobileCode(phone, "valid");
        } else if (v.getId() == binding.tvGetBindCode.getId()) {
            if (!checkNetworkAvailable() || !binding.tvGetBindCode.getText().equals(getString(R.string.get_code))) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Uses the number typed in the bind field, or empty when the field returns null, and
            // validates it before any request.
            String phone = binding.etBindMobile.getPhoneText() == null ? "" : binding.etBindMobile.getPhoneText().toString().trim();
            if (!TextUtil.isValidPhone(phone)) {
                ToastUtils.show(getString(R.string.invalid_mobile));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            binding.etUpdatePwdCode.requestFocus();
            // Same countdown flow as above, for the bind-code label; a failed deviceRepo result
            // ends it.
            updateCodeCountdown(0);
            phoneViewModel.loadDevices(phone, 99);

        } else if (v.getId() == binding.ivClearCode.getId()) {
            // Clear the verification code input
            binding.etUpdatePwdCode.setText("");
        } else if (v.getId() == binding.ivClearMobile.getId()) {
            binding.etBindMobile.setText("");
        } else if (v.getId() == binding.ivClearBindCode.getId()) {
            binding.etBindCode.setText("");
        } else if (v.getId() == binding.ivShowPwd.getId()) {
            // Toggles between the masked and the plain new password based on passwordVisible.
            if (passwordVisible) {
                hidePassword();
            } else {
                showPassword();
            }
        } else if (v.getId() == binding.tvCancel.getId()) {
            hideKeyboardAndDismiss();

        } else if (v.getId() == binding.ivClearCode.getId()) {
            binding.etUpdatePwdCode.setText("");
        } else if (v.getId() == binding.tvConfirm.getId()) {
            // Confirm always submits the nickname, whatever the type.
            submitNickName();
        } else if (v.getId() == binding.ivShowPwd.getId()) {
            if (passwordVisible) {
                hidePassword();
            } else {
                showPassword();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public void hideKeyboard() {
        View viewToFocus = null;
        // Picks the first focused of the three fields; if none is focused or its window token is
        // gone, nothing is hidden.
        if (binding.etNickname.isFocused()) {
            viewToFocus = binding.etNickname;
        } else if (binding.etNewPwd.isFocused()) {
            viewToFocus = binding.etNewPwd;
        } else if (binding.etUpdatePwdCode.isFocused()) {
            viewToFocus = binding.etUpdatePwdCode;
        }
        if (getContext() == null || viewToFocus == null || viewToFocus.getWindowToken() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(viewToFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideKeyboardAndDismiss() {
        hideKeyboard();
        dismiss();
    }

    public final void hidePassword() {
        // The cursor position is saved before the transformation is swapped and put back after it;
        // -1 means no selection, so nothing is restored.
        int selectionStart = binding.etNewPwd.getSelectionStart();
        binding.etNewPwd.setTransformationMethod(new PasswordTransformationMethod());
        binding.ivShowPwd.setImageResource(R.drawable.vector_hide_pwd);
        if (selectionStart > -1) {
            binding.etNewPwd.setSelection(selectionStart);
        }
        passwordVisible = false;
    }

    public final void showPassword() {
        int selectionStart = binding.etNewPwd.getSelectionStart();
        binding.etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        binding.ivShowPwd.setImageResource(R.drawable.vector_show_pwd);
        if (selectionStart > -1) {
            binding.etNewPwd.setSelection(selectionStart);
        }
        passwordVisible = true;
    }

    /**
     * Drives the bind-code label. Passing the total ends it: countdownDone true, elapsed 0,
     * get-code text. Any other value shows the remaining seconds and posts a tick one second
     * later. Trace from 0: it shows 60s; a tick sets elapsed to 1000, shows 59s and recurses.
     * After 60 ticks elapsed is 60000, so the recursion takes the end branch and restores the
     * label. A tick that finds countdownDone already true resets instead of counting.
     */
    public void updateCodeCountdown(int time) {
        if (time == countdownTotal) {
            countdownDone = true;
            elapsedMillis = 0;
            binding.tvGetBindCode.setText(getString(R.string.get_code));
        } else {
            countdownDone = false;
            binding.tvGetBindCode.setText((countdownTotal - elapsedMillis) / 1000 + "s");
            binding.tvGetBindCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (countdownDone) {
                        elapsedMillis = 0;
                        binding.tvGetBindCode.setText(getString(R.string.get_code));
                        return;
                    }
                    elapsedMillis += 1000;

                    binding.tvGetBindCode.setText((countdownTotal - elapsedMillis) / 1000 + "s");
                    updateCodeCountdown(elapsedMillis);
                }
            }, 1000);
        }


    }

    /**
     * Drives the get-code label like updateCodeCountdown, but stops on resendAllowed instead of a
     * done flag. Each tick adds 1000 before recursing, so a tick pending when resendAllowed turns
     * true still runs once. Its recursive call then takes the reset branch, leaving elapsedMillis
     * at 0 and the get-code text.
     */
    public void updateResendCountdown(int time) {
        if (time == countdownTotal || resendAllowed) {
            elapsedMillis = 0;
            binding.tvGetCode.setText(getString(R.string.get_code));
            return;
        }
        binding.tvGetCode.setText((countdownTotal - elapsedMillis) / 1000 + "s");
        binding.tvGetCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                elapsedMillis += 1000;
                binding.tvGetCode.setText((countdownTotal - elapsedMillis) / 1000 + "s");
                updateResendCountdown(elapsedMillis);
            }
        }, 1000);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AccountInfoDialog setNickNameListener(OnNickNameListener nickNameListener) {
        this.nickNameListener = nickNameListener;
        return this;
    }


    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the dialog leaves the resumed state.
        hideKeyboard();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // After 200 ms, and only if still resumed, focuses the nickname field for type 0 and asks
        // for the soft keyboard; other types set no field and return.
        binding.constraintUpdatePassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                View requestEdt = null;
                if (dialogType == 0) {
                    requestEdt = binding.etNickname;
                }
                if (requestEdt == null) {
                    return;
                }
                requestEdt.setFocusable(true);
                requestEdt.setFocusableInTouchMode(true);
                requestEdt.requestFocus();
                if (getContext() != null) {
                    InputMethodManager inputManager =
                            (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(requestEdt, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Rejects blank names, names over 20 characters and names containing one fixed word in any
     * letter case, each with a toast; for example a 21-character name gets the length-limit toast.
     * A valid name goes to updateProfile, whose result the nameResult observer handles.
     */
    public final void submitNickName() {
        String nickName = binding.etNickname.getText().toString();
        if (TextUtil.isBlank(nickName)) {
            ToastUtils.show(getString(R.string.tip_nick_name_no_null));
            return;
        }
        if (nickName.length() > 20 || nickName.toLowerCase().contains("acmesoft")) {
            ToastUtils.show(getString(R.string.tip_nickname_length_limit));
            return;
        }
        phoneViewModel.updateProfile(nickName);
    }

    /**
     * Receives the nickname read back from preferences after a successful update.
     */
    public interface OnNickNameListener {
        void onNickNameChanged(String nickName);
    }

    public interface OnBindListener {
        /**
         * Called with null once user info reloads after binding.
         */
        void onBindSuccess(String action);
    }
}
