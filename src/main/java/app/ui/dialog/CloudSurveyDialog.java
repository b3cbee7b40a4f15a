/*
 * Shows a one-time storage-location survey as a full-screen dialog fragment whose centred card is
 * resized around the soft keyboard. showSurveyIfNeeded checks a preference counter and device
 * flags, then calls show, which is gated by the static sShown flag; onDismiss clears that flag
 * again. onAttach records screen size and status-bar height, which onCreateView then uses through
 * layoutDialog. A layout listener on the root compares the window's visible frame with the last
 * recorded rect and re-runs layoutDialog with the keyboard height. Option taps move selectedOption
 * and refresh the icons, and submit sends the chosen option to analytics before dismissing.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.CloudSurveyDialogBinding;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.util.TimeUtils;
import app.common.ToastUtils;

public class CloudSurveyDialog extends BaseDialogFragment2 implements View.OnClickListener {
    /**
     * Shows the survey only when the stored counter is still zero or below, the device flag is
     * set, and the date check has not expired.
     */
    public static void showSurveyIfNeeded(FragmentActivity activity) {
        int value = (Integer) PrefsUtils.getDefaultValue(activity, "submit_save_cloud_location_survey", 0);
        if (DeviceState.getInstance().isMindMasterGFlag() && value <= 0) {
            if (TimeUtils.isDateExpired("2024-8-8")) {
                return;
            }
            // The counter is written before show, so the survey is not offered again on later
            // calls even if this show is skipped or the dialog is closed without submitting.
            PrefsUtils.putDefaultValue(activity, "submit_save_cloud_location_survey", 1);
            CloudSurveyDialog cloudSurveyDialog = new CloudSurveyDialog();
            cloudSurveyDialog.show(activity.getSupportFragmentManager(), "CloudSurveyDialog");
        }
    }

    /**
     * Static, so it is shared by every instance: at most one survey can be showing at a time.
     */
    public static boolean sShown;

    public CloudSurveyDialogBinding binding;

    public int screenWidth;
    public int screenHeight;
    public Rect lastVisibleRect = new Rect();

    /**
     * Index of the chosen option: 0 app cloud, 1 local, 2 Google, 3 OneDrive, 4 other with free
     * text; 0 is the default selection.
     */
    public int selectedOption = 0;

    /**
     * Status-bar height in pixels, set in onAttach and subtracted when the card must shrink to fit
     * above the keyboard.
     */
    public int topInset = 0;

    //判断是否可以显示
    public boolean consumeShowFlag() {
        boolean shouldShow;
        if (!sShown) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }
        // Set on every call, so only the first caller gets true until resetShowFlag runs on
        // dismiss.
        sShown = true;
        return shouldShow;
    }

    //关闭对话框之后重制是否可以再次显示对话框
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        resetShowFlag();
    }

    public void resetShowFlag() {
        sShown = false;
    }

    public static void resizeForKeyboard(CloudSurveyDialog dialog, int keyboardHeight) {
        dialog.layoutDialog(keyboardHeight);
    }

    /**
     * Sizes the card to at most 80% of the shorter screen edge and centres it in the space above
     * the keyboard. Example: 1080x2340 screen on a phone, dimens of 900 and 1200 px, no keyboard
     * gives width 864, height 1200 and marginTop (2340-20-1200)/2 = 560.
     */
    public final void layoutDialog(int keyboardHeight) {
        int minEdge = Math.min(screenWidth, screenHeight);
        int widthSize_default_300 = (int) getResources().getDimension(R.dimen.width_size_default_300);
        int tempWidth = Math.min(widthSize_default_300, (int) (minEdge * 0.8f));

        int widthSize_default_400 = (int) getResources().getDimension(R.dimen.width_size_default_400);
        int tempHeight = Math.min(widthSize_default_400, (int) (minEdge * 0.8f));
        if (DeviceState.getInstance().isPhone()) {
            tempHeight = Math.min(widthSize_default_400, (int) (screenHeight * 0.8f));
        }

        int width = tempWidth;
        int height = tempHeight;
        int marginTop = (int) ((screenHeight - keyboardHeight - 20 - height) * 0.5f);

        // If the card does not fit, it is pinned near the top and shrunk. Example: keyboard 1200,
        // topInset 60 gives 2340-1200-60-20 = 1060 < 1200, so marginTop 2 and height
        // 2340-1200-60-4 = 1076.
        if (screenHeight - keyboardHeight - topInset - 20 < height) {
            marginTop = 2;
            height = screenHeight - keyboardHeight - topInset - 4;
        }

        // Requires cardSurvey to be a direct child of a ConstraintLayout, or this cast throws.
        ViewGroup.MarginLayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) binding.cardSurvey.getLayoutParams();
        constraintLayoutParams.topMargin = marginTop;
        constraintLayoutParams.width = width;
        constraintLayoutParams.height = height;
        binding.cardSurvey.setLayoutParams(constraintLayoutParams);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) binding.etOther.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.etOther.getWindowToken(), 0);
        }
    }

    public final void setupKeyboardListener() {
        // Seeds the rect that later layout passes are compared against, then lays out with no
        // keyboard.
        lastVisibleRect.set(0, ScreenUtils.getStatusBarHeight(getContext()), ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getNavigationBarHeight(getContext()));
        layoutDialog(0);

        binding.constraintLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            private void scrollToBottom() {
                final ScrollView scrollView = binding.scrollSurvey;
                scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height;
                Rect visibleDisplayFrame = new Rect();
                getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
                // The visible frame ending above the root's bottom means the keyboard covers part
                // of it. Example: bottom 2340, visible bottom 1440 gives a keyboard height of 900;
                // an unchanged frame returns early so the resize is not repeated.
                if (visibleDisplayFrame.bottom < bottom) {
                    if (!lastVisibleRect.equals(visibleDisplayFrame)) {
                        lastVisibleRect.set(visibleDisplayFrame);
                        height = bottom - lastVisibleRect.bottom;
                    } else {
                        return;
                    }
                } else if (!lastVisibleRect.equals(new Rect(left, top, right, bottom))) {
                    lastVisibleRect.set(left, top, right, bottom);
                    height = Math.abs(visibleDisplayFrame.bottom - lastVisibleRect.bottom);
                } else {
                    return;
                }

                resizeForKeyboard(CloudSurveyDialog.this, height);
                if (height > 0) {
                    // Delayed so the scroll runs after the new card height is applied, keeping the
                    // text field at the bottom in view.
                    binding.cardSurvey.postDelayed(this::scrollToBottom, 50);
                }
            }
        });
    }

    public final void bindClickListeners() {
        binding.linearAppCloud.setOnClickListener(this);
        binding.linearLocal.setOnClickListener(this);
        binding.linearGoogle.setOnClickListener(this);
        binding.linearOnedrive.setOnClickListener(this);
        binding.linearOthers.setOnClickListener(this);
        binding.tvSubmit.setOnClickListener(this);
        binding.constraintLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        // The cast requires the host context to be an Activity.
        this.screenHeight = ScreenUtils.getScreenHeight((Activity) context);
        this.topInset = ScreenUtils.getStatusBarHeight(context);
        ScreenUtils.init(getContext());
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(true);
        // Routes the dialog's dismissal to onDismiss, which clears sShown so the survey can be
        // shown again.
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The window fills the screen with a transparent background, so the card's top margin is
        // measured from the screen top and taps outside the card reach constraintLayout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        float density = DensityUtils.getDensity(requireContext());
        // Recomputed from the new configuration's dp size, because the values from onAttach
        // describe the old orientation.
        screenWidth = (int) (configuration.screenWidthDp * density);
        screenHeight = (int) (configuration.screenHeightDp * density);


        layoutDialog(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = CloudSurveyDialogBinding.inflate(inflater, container, false);

        // binding must be inflated first, since layoutDialog and the listeners read its views.
        configureWindow();
        layoutDialog(0);
        bindClickListeners();
        setupKeyboardListener();
        updateOptionIcons();

        return binding.getRoot();
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String str) {
        // A second show while one is visible is ignored.
        if (!consumeShowFlag()) {
            return;
        }
        super.show(fragmentManager, str);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view.getId() == binding.linearAppCloud.getId()) {
            selectedOption = 0;
            updateOptionIcons();
        } else if (view.getId() == binding.linearLocal.getId()) {
            selectedOption = 1;
            updateOptionIcons();
        } else if (view.getId() == binding.linearGoogle.getId()) {
            selectedOption = 2;
            updateOptionIcons();
        } else if (view.getId() == binding.linearOnedrive.getId()) {
            selectedOption = 3;
            updateOptionIcons();
        } else if (view.getId() == binding.linearOthers.getId()) {
            selectedOption = 4;
            updateOptionIcons();
        } else if (view.getId() == binding.tvSubmit.getId()) {
            submitSelection();
        } else if (view.getId() == binding.constraintLayout.getId()) {
            hideKeyboard();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void submitSelection() {
        if (selectedOption == 0) {
            Analytics.trackEvent("pop_window", "pop_window_option", "ExampleApp's Cloud");
        } else if (selectedOption == 1) {
            Analytics.trackEvent("pop_window", "pop_window_option", "Local files");
        } else if (selectedOption == 2) {
            Analytics.trackEvent("pop_window", "pop_window_option", "Google's Cloud");
        } else if (selectedOption == 3) {
            Analytics.trackEvent("pop_window", "pop_window_option", "Onedrive's Cloud");
        } else if (selectedOption == 4) {
            // The "other" option needs non-blank text; otherwise a toast is shown and the dialog
            // stays open.
            if (TextUtil.isBlank(binding.etOther.getText().toString())) {
                ToastUtils.showToast(getString(R.string.tip_should_input_feedback));
                return;
            } else {
                Analytics.trackEvent("pop_window", "pop_window_option", "文件签到");
            }
        }
        hideKeyboard();
        dismiss();
    }

    public void updateOptionIcons() {
        binding.ivAppCloud.setImageResource(selectedOption == 0 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.ivLocal.setImageResource(selectedOption == 1 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.ivGoogle.setImageResource(selectedOption == 2 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.ivOnedrive.setImageResource(selectedOption == 3 ? R.drawable.vector_select : R.drawable.vector_no_select);
        binding.ivOther.setImageResource(selectedOption == 4 ? R.drawable.vector_select : R.drawable.vector_no_select);
        // INVISIBLE rather than GONE keeps the text field's space, so the card's layout does not
        // jump when option 4 is toggled.
        binding.etOther.setVisibility(selectedOption == 4 ? View.VISIBLE : View.INVISIBLE);
    }
}
