/*
 * Collects the current password and the new password twice, checks them locally, and asks the
 * activity-scoped AccountInfoViewModel to change the password. onCreateView inflates the binding
 * and wires the inputs, a click on the next button runs submitPasswordChange, and the result
 * arrives later through the observer registered in initPresenter. setLoading switches between the
 * waiting and the idle look: it is called with false before the request and with true when a
 * result comes back. On success the fragment shows a toast and asks the activity to go back; on
 * failure it shows the server message or a default text.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account.dialog.AccountInfoViewModel;
import app.agreement.PasswordUpdater;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.ui.binding.UpdatePwdBinding;
import app.util.TextUtil;

public class ChangePasswordFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every other method dereferences it, so they can run only after the
     * view exists.
     */
    public UpdatePwdBinding binding;
    public AccountInfoViewModel changePasswordViewModel;
    /**
     * Holds the last value posted to the presenter's bindTypeLiveData.
     */
    public int userType;
    /**
     * Passing true hides the progress bar and enables the next button; passing false shows the bar
     * and disables the button, so the form cannot be sent twice while a request is pending.
     */
    public final void setLoading(boolean loading) {
        binding.progressBarLogin.setVisibility(loading ? View.GONE : View.VISIBLE);
        binding.constraintToNext.setEnabled(loading);
    }
    /**
     * Each input rejects Chinese characters through TextUtil and masks its text. The progress bar
     * gets the same color for all four states the palette helper takes.
     */
    public final void setupPasswordInputs() {
        int loginColor = AppController.getColorCompat(R.color.fill_color_ffffff);
        TextUtil.applyNoChineseFilter(binding.etOldPassword);
        TextUtil.applyNoChineseFilter(binding.etPassword);
        TextUtil.applyNoChineseFilter(binding.etPasswordAgain);
        binding.etOldPassword.setTransformationMethod(new PasswordTransformationMethod());
        binding.etPassword.setTransformationMethod(new PasswordTransformationMethod());
        binding.etPasswordAgain.setTransformationMethod(new PasswordTransformationMethod());
        binding.constraintToNext.setOnClickListener(this);
        binding.progressBarLogin.setIndeterminateTintList(ColorPalette.createColorStateList(loginColor, loginColor, loginColor, loginColor));

    }


    /**
     * All three fields are trimmed before the checks, so surrounding spaces never count. The
     * checks run in order and stop at the first failure with a toast or a title message. Only when
     * all of them pass is the keyboard hidden, the loading look shown and verifyCode called with
     * the old and new password. For example, new "abcde1" and confirm "abcde2" pass the length and
     * format checks but stop at the equality check with tip_pwd_no_true.
     */
    public final void submitPasswordChange() {
        String oldPassword = binding.etOldPassword.getText().toString().trim();
        String newPassword = binding.etPassword.getText().toString().trim();
        String confirmPassword = binding.etPasswordAgain.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            showToastMessage(getString(R.string.tip_input_current_pwd));
        } else if (!TextUtil.isLengthInRange5To32(newPassword)) {
            showTitle(getString(R.string.tip_pwd_num_limit));
        } else if (TextUtils.isEmpty(newPassword)) {
            showTitle(getString(R.string.tip_input_pwd));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showTitle(getString(R.string.tip_input_confirm_pwd));
        } else if (!TextUtil.isValidPassword(newPassword)) {
            showToastMessage(getString(R.string.tip_password_format_error));
        } else if (!newPassword.equals(confirmPassword)) {
            showTitle(getString(R.string.tip_pwd_no_true));
        } else if(oldPassword.equals(newPassword)) {
            showToastMessage(getString(R.string.tip_pwd_equal));
        } else {
            hideKeyboard();
            setLoading(false);
            changePasswordViewModel.verifyCode(oldPassword, newPassword);
        }
    }

    /**
     * Both view models come from the activity's ViewModelProvider, so they are shared with other
     * fragments of the same activity.
     */
    @Override
    public void initPresenter() {
        LoginViewModel loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        changePasswordViewModel = new ViewModelProvider(requireActivity()).get(AccountInfoViewModel.class);

        // No screen-state filter applies here: every PasswordResult delivered while this
        // fragment's lifecycle is active is handled.
        changePasswordViewModel.accountRepo.passwordResult.observe(this, new Observer<PasswordUpdater.PasswordResult>() {
            @Override
            public void onChanged(PasswordUpdater.PasswordResult passwordResult) {
                // Restores the idle look before either branch runs.
                setLoading(true);
                if(passwordResult.isSuccess()) {
                    ChangePasswordFragment.showSuccessMessage(ChangePasswordFragment.this, getString(R.string.update_pwd_success));
                    requireActivity().onBackPressed();
                } else {
                    // An empty server message falls back to the local update_pwd_fail text.
                    String msg = TextUtils.isEmpty(passwordResult.getMessage()) ? getString(R.string.update_pwd_fail) : passwordResult.getMessage();
                    showErrorMessage(ChangePasswordFragment.this, msg);
                }
            }
        });

        getPresenter().bindTypeLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                userType = integer;
            }
        });
    }

    public static void showSuccessMessage(ChangePasswordFragment fragment, String message) {
        fragment.showToastMessage(message);
    }

    public static void applyLoading(ChangePasswordFragment fragment, boolean loading) {
        fragment.setLoading(loading);
    }

    public static void showErrorMessage(ChangePasswordFragment fragment, String s) {
        fragment.showToastMessage(s);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The back-press callback is registered only when the host implements BackPressHost, and
        // this fragment is passed as its lifecycle owner.
        if(context instanceof BackPressHost) {
            ((BackPressHost)context).getBackPressDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return callBackPressed(ChangePasswordFragment.this);
                }
            });
        }
    }

    public static boolean callBackPressed(ChangePasswordFragment fragment) {
        return fragment.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the next button submits; clicks on other views are just tracked.
        if (v.getId() == binding.constraintToNext.getId()) {
            submitPasswordChange();
        }
        // Reports every click to Sensors analytics after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UpdatePwdBinding.inflate(inflater, container, false);
        setupPasswordInputs();
        return binding.getRoot();
    }
    /**
     * Always returns false to the back-press dispatcher.
     */
    public final boolean onBackPressed() {
        return false;
    }

}
