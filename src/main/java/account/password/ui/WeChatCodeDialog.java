/*
 * Shows a WeChat login QR code supplied by the activity-scoped LoginViewModel, or hands the user
 * off to the installed WeChat app. initArguments fetches the shared view model, onViewCreated
 * binds the views and click handlers, and initListeners subscribes to page-state codes and QR
 * image bytes, which drive handleState and showQrCode. Once an image has been shown, the
 * codeLoaded flag keeps later error codes from replacing it.
 */
package account.password.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;
import app.util.ImageLoader;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

/**
 * func: 微信 dialog
 */
public class WeChatCodeDialog extends BaseDialogFragment {

    public LoginViewModel viewModel;
    public ImageView qrCodeImage;
    public TextView errorText;
    public ProgressBar progressBar;
    /**
     * Set only by showQrCode after a non-empty image loads; never reset here, so the retry error
     * is suppressed for the rest of this instance.
     */
    public boolean codeLoaded = false;

    public WeChatCodeDialog() {
    }

    /**
     * The arguments bundle is empty.
     */
    public static WeChatCodeDialog newInstance() {
        Bundle args = new Bundle();
        WeChatCodeDialog fragment = new WeChatCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wechat_code;
    }

    /**
     * 显示弹出对话框
     *
     * @param manager 栈管理器
     * @param tag 标签
     */
    public void show(FragmentManager manager, String tag) {
        // Removes any copy of this fragment already in the manager before showing it again; any
        // exception from either transaction is printed and swallowed, so a failed show leaves the
        // dialog hidden instead of crashing.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * code must be non-null, because each comparison with an int literal unboxes it.
     */
    private void handleState(Integer code) {
        // Code 1 shows the spinner only while no QR code is visible, so an existing code is not
        // covered.
        if (code == 1) {
            if (qrCodeImage.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (code == 0) {
                dismiss();
            } else if (!codeLoaded) {
                qrCodeImage.setVisibility(View.INVISIBLE);
                // 显示重试按钮
                if (code == -4 || code == -5) {
                    errorText.setText(getString(R.string.tip_wx_code_time_out));
                    errorText.setClickable(true);
                } else {
                    errorText.setText(getString(R.string.tip_wx_no_code));
                    errorText.setClickable(false);
                }
                errorText.setVisibility(View.VISIBLE);
            }
            // Every code other than 1 and 0 ends by hiding the spinner, even when codeLoaded skips
            // the error text.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showQrCode(byte[] imageBytes) {
        if (imageBytes != null && imageBytes.length > 0) {
            qrCodeImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ImageLoader.loadBytes(getContext(), imageBytes, qrCodeImage);
            codeLoaded = true;
        } else {
            // Null or empty bytes hide only the image; the error text, spinner and codeLoaded stay
            // as they were.
            qrCodeImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // The two observers use different owners: the view's lifecycle for page events, the
        // fragment's own lifecycle for images.
        viewModel.getPageEvent().observe(getViewLifecycleOwner(), this::handleState);
        viewModel.getImageLiveData().observe(this, this::showQrCode);
    }

    @Override
    public void initArguments() {
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrCodeImage = view.findViewById(R.id.iv_wx_code);
        errorText = view.findViewById(R.id.tv_error_text);
        progressBar = view.findViewById(R.id.progress_wx_code);

        view.findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.tv_to_wx).setOnClickListener(this::onWeChatLoginClick);
        errorText.setOnClickListener(this::onRetryClick);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onWeChatLoginClick(View view) {
        // The click is still tracked on the early-return path, so every tap is recorded.
        if (!AppController.getWxApi().isWXAppInstalled()) {
            ToastUtils.showToast(getContext(), getString(R.string.tip_uninstall_wechat), false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Requests user-info scope with a fixed state value; the dialog is dismissed right after
        // sending, and the result is handled outside this class.
        req.scope = "snsapi_userinfo";
        req.state = "edrawsoftmindmaster_wx_login";
        AppController.getWxApi().sendReq(req);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 点击重试
     */
    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        // Resets the shared login state and hides the retry text; a new code arrives only through
        // the observers above.
        viewModel.resetLoginState();
        errorText.setVisibility(View.GONE);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
