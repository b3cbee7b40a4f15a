/*
 * Drives the email registration form: it checks the typed email and password, lets the user pick
 * an area through CountryPickerDialog, and submits all three through a LoginViewModel shared
 * across the activity. Taps reach the single onClick handler, which either submits, posts a new
 * view state, or opens the picker. submitRegister turns the spinner on, and the register result
 * observer in initData turns it off, then on success calls verifyCode with the account and
 * password carried by the result. setupTermsText builds the agreement line whose terms and privacy
 * phrases open a web page.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.download.Language;
import account.password.ui.LoginViewModel;
import app.login.page.thirdparty.MobileRegisterViewModel;
import app.ui.binding.FragmentRegisterGlobalBinding;
import app.util.TextUtil;

public class RegisterFragment  extends BaseFragment2 implements View.OnClickListener {

    public FragmentRegisterGlobalBinding binding;
    public LoginViewModel viewModel;
    public String selectedArea;
    public LoginViewModel.LoginViewState accountState;
    /**
     * Passing false shows the spinner and disables the register button; passing true hides the
     * spinner and enables the button again.
     */
    public final void setLoading(boolean isLoading) {
        int visibility = isLoading ? View.GONE : View.VISIBLE;
        binding.progressBarLogin.setVisibility(visibility);
        binding.constraintToRegis.setEnabled(isLoading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRegisterGlobalBinding.inflate(inflater, container, false);
        setupTermsText();
        bindClickListeners();
        // The same white color is passed for every state, so the spinner tint does not change with
        // its state.
        int color = AppController.getColorCompat(R.color.fill_color_ffffff);
        binding.progressBarLogin.setIndeterminateTintList(
                ColorPalette.createColorStateList(color, color, color, color));
        // Both fields get TextUtil's input filter before any text is typed.
        TextUtil.applyNoChineseFilter(binding.etLoginAccount);
        TextUtil.applyNoChineseFilter(binding.etLoginPassword);
        return binding.getRoot();
    }

    /**
     * The fragment is the one listener for all three views; onClick tells them apart by view id.
     */
    public final void bindClickListeners() {
        binding.tvSwitchToLogin.setOnClickListener(this);
        binding.constraintToRegis.setOnClickListener(this);
        binding.etArea.setOnClickListener(this);
    }

    @SuppressLint("StringFormatInvalid")
    public final void setupTermsText() {
        String str1 = getString(R.string.tip_had_read_and_agree);
        String str2 = getString(R.string.terms_of_service);
        // Spaces on both sides of the connective separate the terms and privacy phrases in the
        // built sentence.
        String str3 = " " + getString(R.string.tip_and) + " ";

        String str4 = getString(R.string.privacy_policy);
        SpannableStringBuilder spannableStringBuilder;
        // For Japanese, str1 is used as a format string with the two linked phrases as its
        // argument, so they can sit inside the sentence; other languages append them after str1.
        if (AppController.getApplication().getLanguageCode().equals(Language.JP.getCode())){
            String tempStr = str2 + str3 + str4;
            // String.format fills the placeholder in str1; if str1 has no placeholder, the phrases
            // are left out and the search below finds nothing.
            String allStr = String.format(str1,tempStr);
            spannableStringBuilder = new SpannableStringBuilder(allStr);
            // A base color covers the whole text first; each link range then gets its own color
            // span on top.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor( "#4C000000")), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Offsets are found by searching because the formatted sentence can place the phrases
            // anywhere.
            int startIndex2 = allStr.indexOf(str2);
            // Both link spans depend on finding the terms phrase; if it is absent, the line keeps
            // only its base color.
            if (startIndex2 >= 0) {
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Each link opens WebActivity with a URL, a page title and a hide-title
                        // flag of false, under extra keys that are themselves string resources
                        // rather than constants.
                        Intent intent = new Intent(RegisterFragment.this.getContext(), WebActivity.class);
                        intent.putExtra(RegisterFragment.this.getString(R.string.url), AppController.getLocalizedString(R.string.global_term_url));
                        intent.putExtra(RegisterFragment.this.getString(R.string.title_str), RegisterFragment.this.getString(R.string.tip_terms_of_service));
                        intent.putExtra(RegisterFragment.this.getString(R.string.hide_title_str), false);
                        startActivity(intent);
                    }
                }, startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)), startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int startIndex3 = allStr.indexOf(str4);
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(RegisterFragment.this.getContext(), WebActivity.class);
                        intent.putExtra(RegisterFragment.this.getString(R.string.url), AppController.getLocalizedString(R.string.global_privacy_url));
                        intent.putExtra(RegisterFragment.this.getString(R.string.title_str), RegisterFragment.this.getString(R.string.tip_privacy_policy));
                        intent.putExtra(RegisterFragment.this.getString(R.string.hide_title_str), false);
                        startActivity(intent);
                    }
                }, startIndex3, startIndex3 + str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)), startIndex3, startIndex3 + str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else {
            // Example: if str1 has 10 characters and str2 has 16, the terms span covers 11 to 27
            // after the joining space, and the privacy span starts at 11 + 16 plus the length of
            // str3, which already includes its two spaces; the closing period lies outside both
            // spans.
            String str5 = str1 + " " + str2 + str3 + str4 + ".";
            spannableStringBuilder = new SpannableStringBuilder(str5);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor( "#4C000000")), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startIndex2 = (str1 + " ").length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(RegisterFragment.this.getContext(), WebActivity.class);
                    intent.putExtra(RegisterFragment.this.getString(R.string.url), AppController.getLocalizedString(R.string.global_term_url));
                    intent.putExtra(RegisterFragment.this.getString(R.string.title_str), RegisterFragment.this.getString(R.string.tip_terms_of_service));
                    intent.putExtra(RegisterFragment.this.getString(R.string.hide_title_str), false);
                    startActivity(intent);
                }
            }, startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)), startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startIndex3 = (str1 + " " + str2 + str3).length();
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(RegisterFragment.this.getContext(), WebActivity.class);
                    intent.putExtra(RegisterFragment.this.getString(R.string.url), AppController.getLocalizedString(R.string.global_privacy_url));
                    intent.putExtra(RegisterFragment.this.getString(R.string.title_str), RegisterFragment.this.getString(R.string.tip_privacy_policy));
                    intent.putExtra(RegisterFragment.this.getString(R.string.hide_title_str), false);
                    startActivity(intent);
                }
            }, startIndex3, startIndex3 + str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)), startIndex3, startIndex3 + str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        binding.tvAssess.setText(spannableStringBuilder);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the phrases
        // would be colored but would not respond.
        binding.tvAssess.setClickable(true);
        binding.tvAssess.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvAssess.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 避免点击后的背景色
    }

    public final void submitRegister() {
        // Both values are trimmed, so leading or trailing spaces in the password are dropped
        // before the length check and the request.
        hideKeyboard();
        String email = binding.etLoginAccount.getText().toString().trim();
        String loginPassword = binding.etLoginPassword.getText().toString().trim();
        if(!TextUtil.isValidEmail(email)){
            showTitle(getString(R.string.tip_invalid_email));
            return;
        }
        // Each failed check shows its message and returns before any loading state, analytics
        // event or request.
        if(!TextUtil.isLengthInRange6To16(loginPassword)){
            showTitle(getString(R.string.tip_pwd_num_limit));
            return;
        }
        // The spinner stays on and the register button disabled until the register result observer
        // calls setLoading(true).
        setLoading(false);
        Analytics.trackEventPairNoContext("S_Register", "S_Register_Method", "account");
        // selectedArea stays null until a country has been picked in the dialog, and is passed as
        // it is.
        viewModel.submitRegister(email,loginPassword,selectedArea);
    }

    @Override
    public void initData() {
        // accountState keeps the latest UI state from the shared view model; this file only
        // records it.
        viewModel.getUiState().observe(this, new Observer<LoginViewModel.LoginViewState>() {
            @Override
            public void onChanged(LoginViewModel.LoginViewState loginViewState) {
                accountState = loginViewState;
            }
        });
        // 观察注册结果
        viewModel.registerService.loginResult.observe(this, new Observer<MobileRegisterViewModel.MobileRegisterResult>() {
            @Override
            public void onChanged(MobileRegisterViewModel.MobileRegisterResult result) {
                // Any result, success or failure, hides the spinner and re-enables the button, so
                // a failed attempt can be retried.
                setLoading(true);
                if (!result.isSuccess()) {
                    showTitle(result.getMessage());
                }else {
                    showTitle(getString(R.string.regist_succes));
                    String email = result.getAccount();
                    String pwd = result.getPassword();
                    // On success the account and password come from the result rather than the
                    // form fields and go to verifyCode.
                    viewModel.verifyCode(email,pwd);
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        // Scoping to the activity gives this fragment the same LoginViewModel instance as any
        // other fragment of that activity that asks for it.
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.constraintToRegis.getId()){
            // Registration is attempted only when checkNetwork passes; field validation runs after
            // that check.
            if (!checkNetwork()) return;
            submitRegister();
        }else if (v.getId() == binding.tvSwitchToLogin.getId()){
            // Posts a new view state with the values shown; observers of getUiState, including the
            // one in initData, receive it.
            viewModel.postUiState(new LoginViewModel.LoginViewState(10, 9, false));
        }else if (v.getId() == binding.etArea.getId()){
            // A new dialog is made on each tap, so its isShown guard starts out false every time.
            CountryPickerDialog dialog = CountryPickerDialog.newInstance();
            dialog.setOnPickListener(new CountryPickerDialog.OnCountryPickListener() {
                @Override
                public void onCountrySelected(String country) {
                    // The picked name is both kept for submitRegister and shown in the area field.
                    selectedArea = country;
                    binding.etArea.setText(country);
                }
            });
            dialog.show(getChildFragmentManager(), "PickAreaDialog");
        }
    }
}
