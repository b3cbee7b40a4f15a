/*
 * Lets a logged-in user submit a password, checked for emptiness and length, through the
 * activity-scoped AccountViewModel's bindEmail call, together with the account and country code
 * read from the current UserSession. The fragment follows the shared LoginViewModel state and acts
 * on emailRepo results only while that state's step is 14. On success it shows a toast and leaves
 * through the activity's back handling. Otherwise it shows the server message, or a default
 * failure text when that message is empty.
 */
package account.password.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.SetPwdByLoginCodeFragmentBinding;
import app.account3.AccountViewModel;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.util.TextUtil;

public class CheckPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    public SetPwdByLoginCodeFragmentBinding binding;
    public String account;
    public LoginViewModel baseViewModel;
    public AccountViewModel checkViewModel;
    /**
     * Latest state posted by LoginViewModel; it stays null until the first emission, and while it
     * is null every emailRepo result is ignored.
     */
    public LoginViewModel.LoginViewState currentState;
    public int fromStep;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SetPwdByLoginCodeFragmentBinding.inflate(inflater, container, false);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement BackPressHost register the callback, so inside any other host
        // this fragment never takes part in back handling.
        if (context instanceof BackPressHost) {
            ((BackPressHost) context).getBackPressDispatcher()
                    .addCallback(this, new BackPressedCallback() {
                        @Override
                        public boolean handleBackPressed() {
                            return CheckPasswordFragment.this.onBackPressed();
                        }
                    });
        }
    }

    /**
     * Returning false leaves every back press unclaimed on this screen.
     */
    public final boolean onBackPressed() {
        return false;
    }

    @Override
    public void initPresenter() {
        // Both ViewModels come from the activity's store, so they are shared with the other
        // fragments of the flow; this is why the result observer checks the step before reacting.
        baseViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        checkViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        baseViewModel.getUiState().observe(this, state -> {
            this.currentState = state;
        });

        checkViewModel.emailRepo.resultLiveData.observe(this, result -> {
            if (currentState == null || currentState.step != 14) return;
            // Passing true hides the progress bar and re-enables the submit button; it runs before
            // the success and failure branches, so both outcomes end with the form usable again.
            setLoading(true);
            if (result.isSuccess()) {
                showToastMessage(getString(R.string.update_pwd_success));
                requireActivity().onBackPressed();
            } else {
                showToastMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.update_pwd_fail) : result.getMessage());
            }
        });

        baseViewModel.fromStepLiveData.observe(this, value -> fromStep = value);
    }

    public final void initViews() {
        // The title joins the localized prefix with the session's share link, masked by
        // TextUtil.maskPhone.
        binding.sendTitleText.setText(AppController.getLocalizedString(R.string.tip_curr_bind_mobile) +  TextUtil.maskPhone(UserSession.getInstance().getUserInfo().getShareLink()));
        TextUtil.applyNoChineseFilter(binding.passwordInput);
        binding.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        binding.nextConstraint.setOnClickListener(this);

        final int colorNormal = AppController.getColorCompat(R.color.fill_color_ffffff);
        final ColorStateList csl = ColorPalette.createColorStateList(colorNormal, colorNormal, colorNormal, colorNormal);
        binding.loadingBar.setIndeterminateTintList(csl);
    }

    public final void setLoading(boolean enabled) {
        binding.loadingBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.nextConstraint.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.nextConstraint.getId()) {
            submitCheckPassword();
        }
    }

    public final void submitCheckPassword() {
        // The account is read from the session on every submit, so it always matches the current
        // user info rather than any earlier value.
        account = UserSession.getInstance().getUserInfo().getShareLink();
        String pwd = binding.passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showTitle(getString(R.string.tip_input_pwd));
            return;
        }
        if (!TextUtil.isLengthInRange5To32(pwd)) {
            showTitle(getString(R.string.tip_pwd_num_limit));
            return;
        }

        hideKeyboard();
        // Passing false shows the progress bar and disables the button, which blocks a second
        // submit until the emailRepo observer re-enables it.
        setLoading(false);
        String countryCode = UserSession.getInstance().getUserInfo().getSecret();
        checkViewModel.bindEmail(account, pwd, countryCode);
    }
}
