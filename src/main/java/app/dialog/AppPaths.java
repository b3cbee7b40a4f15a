/*
 * Shows a full-screen privacy consent dialog whose text links to the terms page and the privacy
 * page, and whose two buttons record the user's choice. onAttach captures the screen size.
 * onCreateView inflates the binding and runs setupContent, which configures the window, sizes and
 * centres the content card, builds the linked text and wires the buttons. A static flag shared by
 * all instances lets show() open the dialog only while no other instance is showing, and onDismiss
 * clears that flag. The agreed field is reset by show() and tells the back-key handler whether a
 * button has already been pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.PrivacyFragmentBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

public class AppPaths extends BaseDialogFragment2 implements DialogInterface.OnDismissListener {
    /**
     * Static, so it is shared across all instances. It is true from an accepted show() call until
     * onDismiss resets it.
     */
    public static boolean sIsShown;

    public PrivacyFragmentBinding binding;
    public PrivacyCallback listener;
    public int screenWidth;
    public int screenHeight;

    // 点击同意或取消后置为 true
    public boolean agreed;

    /**
     * Test-and-set in one step: it returns true only while the flag is clear, so a second show()
     * made before dismissal is ignored.
     */
    public boolean checkAndMarkShown() {
        boolean shouldShow = !sIsShown;
        sIsShown = true;
        return shouldShow;
    }

    /**
     * Callbacks to the host: onAgree after the agree button, cancel when the cancel button is
     * pressed, and dismiss when back is pressed before either button.
     */
    public interface PrivacyCallback {
        void onAgree();
        void cancel();
        void dismiss();
    }

    /**
     * Sizes the content card to 80% of the shorter screen side, capped by the
     * width_size_default_500 dimension, for both width and height, then centres it with margins.
     * Example: on a 1080 x 2340 screen with the cap resolving to 1500 px, width and height are
     * 864, the left margin is (1080 - 864) / 2 = 108 and the top margin is (2340 - 864) / 2 = 738.
     */
    public final void updateLayoutSize(boolean isPortrait) {
        int minSize = Math.min(screenWidth, screenHeight);
        float maxWidth = (int) getResources().getDimension(R.dimen.width_size_default_500);
        float targetWidth = minSize * 0.8f;
        int contentWidth = (int)Math.min(maxWidth, targetWidth);
        int contentLeftMargin = (int)((screenWidth - contentWidth) * 0.5f);

        int contentHeight = (int)Math.min((int)getResources().getDimension(R.dimen.width_size_default_500),
                minSize * 0.8f);
        int contentTopMargin = (int)((screenHeight - contentHeight) * 0.5f);

        // The cast requires the card's parent layout to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.contentRoot.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        params.leftMargin = contentLeftMargin;
        params.topMargin = contentTopMargin;
        binding.contentRoot.setLayoutParams(params);
    }

    public void resetShownFlag() {
        sIsShown = false;
    }

    /**
     * Must run after binding is inflated, because every step writes to binding views; onCreateView
     * calls it right after inflation.
     */
    public final void setupContent() {
        configureWindow();

        AppController controller = AppController.getApplication();
        updateLayoutSize(controller.isPortrait());

        // LinkMovementMethod is what makes the ClickableSpans below respond to taps. Without it
        // the phrases are tinted but do nothing when tapped.
        binding.privacyContentText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        // The opening paragraph depends on a device-state flag: one branch uses a fixed string,
        // the other formats the app name into its template.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            contentBuilder.append(AppController.getLocalizedString(R.string.tip_privacy_content1));
        } else {
            String content0 = AppController.getLocalizedString(R.string.tip_privacy_content0, getString(R.string.ed_app_name_cn));
            contentBuilder.append(content0);
        }

        // The terms phrase gets a colour span and a click span over its full length, so the whole
        // phrase is tinted and tappable. EXCLUSIVE_EXCLUSIVE keeps text appended later outside
        // both spans.
        SpannableStringBuilder termContentBuilder = new SpannableStringBuilder(getString(R.string.tip_privacy_content2));
        // 添加颜色
        termContentBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)),
                0,
                termContentBuilder.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加点击
        termContentBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                // Opens the terms page in WebActivity. The URL, title and show-title flag go under
                // keys read from string resources, so the receiver must read the same resource
                // keys.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra(getString(R.string.url), AppController.getLocalizedString(R.string.cn_term_url));
                intent.putExtra(getString(R.string.title_str), getString(R.string.tip_terms_of_service));
                intent.putExtra(getString(R.string.hide_title_str), false);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 0, termContentBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.append(termContentBuilder);

        contentBuilder.append(getString(R.string.tip_privacy_content3));

        // Gives the privacy-policy phrase the same colour-and-click treatment as the terms phrase.
        SpannableStringBuilder privacyContentBuilder = new SpannableStringBuilder(getString(R.string.tip_privacy_content4));
        // 添加颜色
        privacyContentBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fill_color_default)),
                0,
                privacyContentBuilder.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加点击
        privacyContentBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra(getString(R.string.url), AppController.getLocalizedString(R.string.cn_privacy_url));
                // The page title reuses the link text itself.
                intent.putExtra(getString(R.string.title_str), getString(R.string.tip_privacy_content4));
                intent.putExtra(getString(R.string.hide_title_str), false);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 0, privacyContentBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.append(privacyContentBuilder);

        // The final text runs in this order: intro, terms link, connector, privacy link, then two
        // closing strings.
        contentBuilder.append(getString(R.string.tip_privacy_content5));
        contentBuilder.append(getString(R.string.tip_privacy_content6));
        binding.privacyContentText.setText(contentBuilder);

        binding.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Set before dismissing, so the back-key handler no longer reports a dismissal for
                // this dialog.
                agreed = true;
                if (listener != null) {
                    // The host hears cancel before the preference is written and the dialog
                    // closes; the agree path reports only after dismiss.
                    listener.cancel();
                }
                // auto_report stores 2 for declined and 1 for agreed. has_show_privacy is written
                // only on the agree path.
                PrefsUtils.putDefaultValue(getContext(), "auto_report", 2);
                AppController.getApplication().setAutoReport(false);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        binding.agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                agreed = true;
                PrefsUtils.putDefaultValue(getContext(), "auto_report", 1);
                PrefsUtils.putDefaultValue(getContext(), "has_show_privacy", 1);
                AppController.getApplication().setAutoReport(true);
                // App services are started only after the choice is stored and auto report is
                // enabled.
                AppController.initAppServices();
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captured at attach so that updateLayoutSize has values before onCreateView runs.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Context context = requireContext();
        // The configuration gives sizes in dp; multiplying by density gives pixels, the same unit
        // getDimension returns. For example, 411 dp at density 2.625 becomes 1078 px.
        float density = DensityUtils.getDensity(context);
        screenWidth = (int) (newConfig.screenWidthDp * density);
        screenHeight = (int) (newConfig.screenHeightDp * density);

        updateLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PrivacyFragmentBinding.inflate(inflater, container, false);
        setupContent();
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clearing the static flag here lets the next show() call open the dialog again.
        super.onDismiss(dialog);
        resetShownFlag();
    }

    public void setPrivacyCallback(PrivacyCallback listener) {
        this.listener = listener;
    }

    public final void configureWindow() {
        // Without a dialog, for example when the fragment is used embedded, the listeners and
        // window styling are all skipped.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Routes the dialog's dismiss event to this fragment's onDismiss, which clears the shown
        // flag.
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the key unconsumed, so normal back handling still runs.
                // The host's dismiss callback fires only while no button has been pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK && !agreed) {
                    if (listener != null){
                        listener.dismiss();
                    }
                }
                return false;
            }
        });
        if (window == null) {
            return;
        }

        // The window fills the screen with a transparent background and a bottom-to-top animation.
        // The visible card is the content root that updateLayoutSize positions.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;
        params.x = 0;
        params.y = 0;

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Passes an empty arguments bundle; the dialog takes no parameters.
     */
    public static AppPaths newInstance() {
        Bundle args = new Bundle();
        AppPaths fragment = new AppPaths();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // A call made while another instance is showing is dropped, yet agreed is still reset on
        // this instance.
        if (checkAndMarkShown()) {
            super.show(manager, tag);
        }

        agreed = false;
    }
}
