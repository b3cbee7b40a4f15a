/*
 * Full-screen, transparent dialog fragment whose visible box is sized and centred inside it by
 * margins. The screen size comes from onAttach and is refreshed on each configuration change,
 * after which updateLayoutSize recomputes the box. A checkbox stores whether to remind again under
 * "remind_open_doc_height", the cancel text dismisses the dialog, and every dismissal is reported
 * to the optional DismissCallback.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.OpenHighVersionDocDialogBinding;
import app.util.DensityUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

public class RemindDialog extends BaseDialogFragment2 {
    public OpenHighVersionDocDialogBinding binding;
    /**
     * May be null, in which case onDismiss skips the callback.
     */
    public DismissCallback listener;
    /**
     * Screen sizes in pixels. updateLayoutSize reads them, so they must be set before it runs.
     */
    public int screenWidth;
    public int screenHeight;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = OpenHighVersionDocDialogBinding.inflate(inflater, container, false);
        binding.remindCheckBox.setOnCheckedChangeListener(new CustomCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox customCheckBox, boolean isChecked) {
                // The preference follows the box: checking it turns the reminder off, and
                // unchecking it turns the reminder back on.
                PrefsUtils.putOtherValue(getContext(), "remind_open_doc_height", !isChecked);
            }
        });
        binding.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // setupWindow returns early if getDialog is null at this point, which leaves the window at
        // its defaults.
        setupWindow();
        updateLayoutSize(AppController.getApplication().isPortrait());
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts dp to px and truncates: 411 dp at density 2.625 is 1078.875, stored as 1078.
        float density = DensityUtils.getDensity(requireContext());
        screenWidth = (int) (newConfig.screenWidthDp * density);
        screenHeight = (int) (newConfig.screenHeightDp * density);
        updateLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public final void updateLayoutSize(boolean isPortrait) {
        // Both sides are based on the shorter screen edge and capped by a dimension. On a 1080 x
        // 2340 screen with maxWidth 1050 and maxHeight 630: width = min(1050, 864) = 864, x =
        // (1080 - 864) / 2 = 108, height = min(630, 864) = 630, y = (2340 - 630) / 2 = 855.
        final int shortSide = Math.min(screenWidth, screenHeight);
        final int maxWidth = (int) getResources().getDimension(R.dimen.width_size_default_400);
        int width = (int) Math.min(maxWidth, shortSide * 0.8f);
        int x = (int) ((screenWidth - width) * 0.5f);
        final int maxHeight = (int) getResources().getDimension(R.dimen.width_size_default_240);
        int height = (int) Math.min(maxHeight, shortSide * 0.8f);
        int y = (int) ((screenHeight - height) * 0.5f);

        // The cast requires rootView's parent to use MarginLayoutParams. The margins position the
        // box because the window itself fills the screen with no offset.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.rootView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = x;
        params.topMargin = y;
        binding.rootView.setLayoutParams(params);
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Runs after super.onDismiss, for any dismissal, including a touch outside the dialog.
            listener.dismiss();
        }
    }

    public final void setupWindow() {
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // Routes the dialog's dismissal to this fragment's onDismiss.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The light status bar flag, which requests dark status icons, exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window fills the screen with zero margins and offsets, so the margins set in
        // updateLayoutSize are measured from the screen edges.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0;
        params.horizontalMargin = 0;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Called when the dialog closes; its dismiss does not close anything itself.
     */
    public interface DismissCallback {
        void dismiss();
    }
}
