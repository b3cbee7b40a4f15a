/*
 * Shows the phone-number entry page of login. It builds the tappable agreement text, requires the
 * privacy box to be ticked and the number to be valid, then hands the number to the shared
 * LoginViewModel and posts step 3. The view model comes from the activity in initPresenter and
 * must already exist when onCreateView runs, because initPrivacyText reads it. The checkbox state
 * is kept in step with privacyAgreed in both directions. pageModeLiveData from the presenter
 * decides whether the link back to one-key login is shown.
 */
package account.password.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmasterg.R;

import app.ui.binding.QuickLoginBinding;
import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics.Analytics;
import app.util.TextUtil;
import app.util.TimeUtils;

public class PhoneLoginFragment extends BaseFragment2 implements View.OnClickListener {

    public QuickLoginBinding binding;
    /**
     * Activity-scoped, so this page and VerifyCodeFragment share one LoginViewModel instance; set
     * in initPresenter.
     */
    public LoginViewModel viewModel;

    //控件显示总控
    public int pageMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = QuickLoginBinding.inflate(inflater, container, false);
        initPrivacyText();
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // privacyAgreed is also written by the checkbox listener in initPrivacyText, so every page
        // sharing this view model sees one agreement value.
        viewModel.privacyAgreed.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean agreed) {
                //观察复选框状态
                binding.checkboxAuth.setCheckedSilently(agreed, false);
            }
        });
        // Mode 0 shows the one-key switch link and any other mode hides it; for example, mode 1
        // gives GONE.
        getPresenter().pageModeLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                pageMode = mode;
                //获取当前的页面模式
                binding.tvSwitchToOneKey.setVisibility(pageMode != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }


    /**
     * Called from onCreateView, so viewModel must already be set; the 12 is passed on to
     * buildAgreementText unchanged.
     */
    public final void initPrivacyText() {
        //初始化隐私政策文本
        String privacyStr = getString(R.string.tip_login_read_privacy);
        Spannable spannableText = viewModel.buildAgreementText(getContext(), privacyStr, 12);
        binding.tvAuth.setText(spannableText);
        binding.tvAuth.setClickable(true);
        // LinkMovementMethod lets clickable spans in the agreement text receive taps, and the
        // transparent highlight keeps a tapped span from being tinted.
        binding.tvAuth.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvAuth.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        binding.checkboxAuth.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkView, boolean isChecked) {
                //点击复选框
                viewModel.privacyAgreed.setValue(isChecked);
            }
        });
        binding.tvSwitchToOneKey.setOnClickListener(this);
        binding.tvSwitchToPwd.setOnClickListener(this);
        binding.tvGetCode.setOnClickListener(this);
        // The phone field rejects spaces and Chinese characters before any validation runs.
        SimpleKnifeEditText.setEditTextInhibitInputSpace(binding.etLoginPhone);
        TextUtil.applyNoChineseFilter(binding.etLoginPhone);
        binding.etLoginPhone.setClearTextListener(new RectEditText.ClearTextListener() {
            @Override
            public void onClear() {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Any edit hides the inline invalid-number message that sendCode shows.
                if (binding.tvErrorPhone.getVisibility() == View.VISIBLE) {
                    binding.tvErrorPhone.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == binding.tvGetCode.getId()) {
            //点击验证码，拉去验证码
            if (!binding.checkboxAuth.isChecked()) {
                showToastMessage(getString(R.string.tip_tick_privacy));
                return;
            }
            sendCode();
        } else if (v.getId() == binding.tvSwitchToPwd.getId()) {
            //点击密码登录
            if (TimeUtils.isFastClick()) {
                return;
            }
            //密码登录,
            viewModel.postUiState(new LoginViewModel.LoginViewState(1, 2, true));
        } else if (v.getId() == binding.tvSwitchToOneKey.getId()) {
            //返回一键登录
            viewModel.postUiState(new LoginViewModel.LoginViewState(1, 0, false));
        }
    }

    /**
     * Tracks the click, then validates the trimmed number. The number is set on messageEvent
     * before step 3 is posted, and VerifyCodeFragment's messageEvent observer stores it as phone
     * and requests the code.
     */
    public final void sendCode() {
        Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.VERIFY_CODE_CLICK, AnalyticsReporter.LOGIN);
        Editable editable = binding.etLoginPhone.getText();
        // A null Editable is reported with a title, unlike a badly formed number, which gets the
        // inline error below.
        if (editable == null) {
            showTitle(getString(R.string.invalid_mobile));
            return;
        }
        String trim = binding.etLoginPhone.getText().toString().trim();
        if (TextUtil.isValidPhone(trim)) {
            //手机号格式正确,跳转到快捷验证页面
            hideKeyboard();
            viewModel.messageEvent.setValue(trim);
            viewModel.postUiState(new LoginViewModel.LoginViewState(1, 3, true));
        } else {
            // Marks the field as errored and shows the inline message, which the text-change
            // listener hides on the next edit.
            binding.etLoginPhone.setState(RectEditText.STATE_ERROR);
            binding.tvErrorPhone.setText(getString(R.string.invalid_mobile));
            binding.tvErrorPhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is registered only when the host activity implements BackPressHost, with
        // this fragment as its owner.
        if (context instanceof BackPressHost) {
            //注册物理返回
            ((BackPressHost) context).getBackPressedDispatcher().addCallback(this, new BackPressedCallback() {
                @Override
                public boolean handleBackPressed() {
                    return triggerHandleBackEvent(PhoneLoginFragment.this);
                }
            });
        }
    }

    /**
     * Returns false in every case; the static helper below only forwards to it.
     */
    public final boolean onBackPressed() {
        return false;
    }

    public static boolean triggerHandleBackEvent(PhoneLoginFragment phoneLoginFragment) {
        return phoneLoginFragment.onBackPressed();
    }
}
