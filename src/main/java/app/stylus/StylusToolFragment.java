/*
 * Runs the stylus toolbar: seven buttons go through onClick into selectTool, which maps an index
 * from 0 to 6 onto the selection markers, the color popup, the graffiti editor, the settings popup
 * and the about dialog, while -1 clears them all. State is shared with the screen through two
 * activity-scoped view models: the selected tool index and opacity go through penViewModel, and
 * theme and toolbar flags through sharedViewModel. For non-subscribers, graffiti editing is gated
 * by a stored recognition count; at 0, openGraffiti shows an upgrade prompt instead of the editor.
 * initPresenter has to run before onCreateView, since initColorPopup reads penViewModel.
 */
package app.stylus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.mindmaster.view.app_view.show_file.pen.GraffitiActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.huawei.stylus.penengine.HwPenEngineManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.ai.route.ImageViewModel;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ImageShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.member.order.VipLimitChecker;
import app.ui.binding.FragmentPenBinding;
import app.ui.binding.PenColorBinding;
import app.ui.binding.PenSettingBinding;
import app.util.PrefsUtils;
import app.util.TimeUtils;

import java.util.NoSuchElementException;

//手绘笔工具栏
public class StylusToolFragment extends BaseFragment2 implements View.OnClickListener {

    public FragmentPenBinding binding;

    public ColorPickerPopup colorPopup;
    public PopupWindow thicknessPopup;
    public StyleViewModel sharedViewModel;
    public ImageViewModel penViewModel;
    /**
     * Keeps the limit tip dialog to one showing per fragment instance.
     */
    public boolean limitTipShown = false;

    /**
     * Registered during construction, where the activity result API expects registration. A
     * missing result intent is ignored, and a missing graffiti_result extra counts as false.
     */
    public ActivityResultLauncher<String> graffitiLauncher = registerForActivityResult(new GraffitiResultContract(), new androidx.activity.result.ActivityResultCallback<Intent>() {
        @Override
        public void onActivityResult(Intent result) {
            if (result == null) return;
            boolean hasContent = result.getBooleanExtra("graffiti_result", false);
            onGraffitiResult(hasContent);
        }
    });

    /**
     * Only a true result from a non-subscriber counts. The stored count is read and lowered by one
     * locally, and only when that reaches 0 (stored value 1) is it written back through
     * setRecogLimit, which also shows the upgrade prompt; a stored 5 becomes 4 here but nothing is
     * stored.
     */
    public void onGraffitiResult(boolean result) {
        if (!result) {
            return;
        }
        boolean isVip = (int) PrefsUtils.getDefaultValue(requireContext(), "subscription", 0) == 1;
        if (isVip) {
            return;
        }
        int remaining = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "stylus_recog_limit", 0);
        --remaining;
        if (remaining == 0) {
            setRecogLimit(remaining, "Edit_Graffiti");
        }
    }

    /**
     * Starts GraffitiActivity with the input path as the data_path extra, and passes the returned
     * intent, or null, straight to the callback whatever the result code.
     */
    public class GraffitiResultContract extends androidx.activity.result.contract.ActivityResultContract<String, Intent> {
        @Override
        public Intent createIntent(Context context, String input) {
            Intent intent = new Intent(requireContext(), GraffitiActivity.class);
            intent.putExtra("data_path", input);
            return intent;
        }

        @Override
        public Intent parseResult(int resultCode, Intent result) {
            if (null == result) {
                return null;
            }
            return result;
        }
    }

    @Override
    public void initData() {
        // Any menu event except position 14 deselects every tool.
        penViewModel.getMenuEvent().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ImageViewModel.MenuEvent>() {
            @Override
            public void onChanged(ImageViewModel.MenuEvent form) {
                if (form.getMenuPosition() == 14) {
                    return;
                }
                selectTool(-1);
            }
        });
        sharedViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean integer) {
                applyThemeColors(integer);
            }
        });

        // Publishes the pen engine check once, when data is initialised.
        sharedViewModel.getBorderLive().setValue(isStylusSupported());
    }

    @Override
    public void initPresenter() {
        sharedViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        penViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    public void selectTool(int index) {
        // only the first four tools stay selected in the view model
        penViewModel.setSelectedIndex(index < 4 ? index : -1);

        // Any index other than 0, including -1, resets the color button's first layer to white.
        if (index != 0) {
            GradientDrawable shape = ((GradientDrawable) ((LayerDrawable) binding.ivPenColor.getDrawable()).getDrawable(0));
            shape.setColor(Color.WHITE);
        }

        // Only indexes 0 to 3 have markers; for 4 to 6 and -1, all four are hidden and unselected.
        binding.viewSelectPenColor.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        binding.viewSelectPenGraffiti.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        binding.viewSelectPenBoundary.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        binding.viewSelectPenSummary.setVisibility(index == 3 ? View.VISIBLE : View.GONE);

        binding.viewSelectPenColor.setSelected(index == 0);
        binding.viewSelectPenGraffiti.setSelected(index == 1);
        binding.viewSelectPenBoundary.setSelected(index == 2);
        binding.viewSelectPenSummary.setSelected(index == 3);

        // Choosing one popup dismisses the other, since only the chosen index keeps its popup.
        if (index == 0) {
            showColorPopup();
        } else if (colorPopup != null) {
            colorPopup.dismiss();
        }

        if (index == 4) {
            startGraffiti();
        }

        if (index == 5) {
            showThicknessPopup();
        } else if (thicknessPopup != null) {
            thicknessPopup.dismiss();
        }

        if (index == 6) {
            showAboutDialog();
        }

        // Any real selection, including the one-shot actions 4 to 6, sets the default flag to
        // true; -1 leaves it as it is.
        if (index >= 0) {
            sharedViewModel.getDefaultLive().setValue(true);
        }
    }

    /**
     * A true flag tints all seven icons white on translucent white backgrounds; false tints them
     * black on the light backgrounds.
     */
    public final void applyThemeColors(Boolean visible) {
        binding.ivPenColor.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenSummary.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenBoundary.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenGraffiti.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenQuestion.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenRelationship.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivPenSetting.setColorFilter(AppController.getColorCompat(visible ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        binding.viewSelectPenColor.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenGraffiti.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenSetting.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenQuestion.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenSummary.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenBoundary.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
        binding.viewSelectPenRelationship.setBackgroundResource(visible ? R.drawable.bg_round_6_19ffffff : R.drawable.bg_round_6_e6f9f6);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showColorPopup() {
        // Drops the popup below the color icon, shifted left by the 10 dimension.
        int xOffset = (int) -getResources().getDimension(R.dimen.width_size_default_10);
        colorPopup.showAsDropDown(binding.ivPenColor, xOffset, 0);
    }

    public final void startGraffiti() {
        String data = "";
        BackgroundController document = PageManager.getCurrentPage();
        ImageShape shape;
        // The path is taken only when a page, editor, active map and selected shape all exist and
        // the shape's pencil data is valid; otherwise the editor opens with an empty path.
        if (document != null && document.getEditor() != null && document.getEditor().getActiveMap() != null
                && document.getEditor().getSelectedShape() != null
                && (shape = document.getEditor().getSelectedShape().asFlags()) != null && shape.hasValidPencilData()) {
            data = shape.getPencilData().getPath();
        }
        openGraffiti(data);
    }

    public final void showAboutDialog() {
        StylusAboutDialog.newInstance(isStylusSupported()).show(getChildFragmentManager(), "StylusAboutDialogFragment");
    }

    public final void showThicknessPopup() {

        // From API 31 on, the Bluetooth connect permission is checked each time this popup is
        // asked for.
        if (Build.VERSION.SDK_INT > 30) {
            permissionChecker.checkPermission(getContext(), EDPermissionChecker.getBluetoothConnectPermission());
        }
        // The popup and its listeners are built once and reused, so the stylus_use_finger
        // preference is read only on first open, with 0 marking the only-stylus row.
        if (thicknessPopup == null) {
            PenSettingBinding penSettingBinding = PenSettingBinding.inflate(getLayoutInflater(), binding.layoutPen, false);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(AppController.getDimensionPx(R.dimen.width_size_default_14));
            float width = textPaint.measureText(AppController.getLocalizedString(R.string.tip_stylus_and_finger));
            // Width fits the measured tip text plus the 120 dimension, less the 46 dimension
            // without stylus support; e.g. text of 200 pixels with those dimensions at 240 and 92
            // pixels gives 440, or 348.
            int w = (int) (width + AppController.getDimensionPx(R.dimen.width_size_default_120));
            int h = (int) getResources().getDimension(R.dimen.width_size_default_132);
            thicknessPopup = new PopupWindow(penSettingBinding.getRoot(), (int) (w - (isStylusSupported() ? 0 : AppController.getDimensionPx(R.dimen.width_size_default_46))), h);
            thicknessPopup.setBackgroundDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.alpha_none, null));
            thicknessPopup.setOutsideTouchable(true);
            thicknessPopup.setTouchable(true);
            thicknessPopup.setFocusable(true);
            // Closing the popup in any way clears the tool selection.
            thicknessPopup.setOnDismissListener(this::onPopupDismissed);

            int fingerEnabled = (int) PrefsUtils.getDefaultValue(requireActivity(), "stylus_use_finger", 0);
            penSettingBinding.ivOnlyStylus.setSelected(fingerEnabled == 0);
            penSettingBinding.ivStylusAndFinger.setSelected(fingerEnabled == 1);
            // The only-stylus row marks itself and sends false to the view model; the
            // stylus-and-finger row marks itself and sends true.
            penSettingBinding.layoutOnlyStylus.setOnClickListener(v -> onFingerModeSelected(penSettingBinding, v));
            penSettingBinding.layoutStylusAndFinger.setOnClickListener(v -> onStylusModeSelected(penSettingBinding, v));
        }
        thicknessPopup.showAsDropDown(binding.ivPenSetting, 0, 0);
    }

    private void onPopupDismissed() {
        selectTool(-1);
    }

    @SensorsDataInstrumented
    private void onFingerModeSelected(PenSettingBinding view, View v) {
        view.ivOnlyStylus.setSelected(true);
        view.ivStylusAndFinger.setSelected(false);
        penViewModel.setVisibleState(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onStylusModeSelected(PenSettingBinding view, View v) {
        view.ivOnlyStylus.setSelected(false);
        view.ivStylusAndFinger.setSelected(true);
        penViewModel.setVisibleState(true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivPenColor.getId()) {
            // Each tool button toggles: it selects its index unless its marker is already
            // selected, in which case every tool is cleared.
            selectTool(!binding.viewSelectPenColor.isSelected() ? 0 : -1);
        } else if (v.getId() == binding.ivPenRelationship.getId()) {
            selectTool(!binding.viewSelectPenGraffiti.isSelected() ? 1 : -1);
        } else if (v.getId() == binding.ivPenBoundary.getId()) {
            selectTool(!binding.viewSelectPenBoundary.isSelected() ? 2 : -1);
        } else if (v.getId() == binding.ivPenSummary.getId()) {
            selectTool(!binding.viewSelectPenSummary.isSelected() ? 3 : -1);
        } else if (v.getId() == binding.ivPenGraffiti.getId()) {
            selectTool(!binding.viewSelectPenQuestion.isSelected() ? 4 : -1);
        } else if (v.getId() == binding.ivPenSetting.getId()) {
            selectTool(!binding.viewSelectPenSetting.isSelected() ? 5 : -1);
        } else if (v.getId() == binding.ivPenQuestion.getId()) {
            // The help button does not toggle; when TimeUtils.isFastClick(1000) reports a fast
            // click, the click is only tracked.
            if (TimeUtils.isFastClick(1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            selectTool(6);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPenBinding.inflate(inflater, container, false);

        binding.ivPenColor.setOnClickListener(this);
        binding.ivPenRelationship.setOnClickListener(this);
        binding.ivPenBoundary.setOnClickListener(this);
        binding.ivPenSummary.setOnClickListener(this);
        binding.ivPenGraffiti.setOnClickListener(this);
        binding.ivPenSetting.setOnClickListener(this);
        binding.ivPenQuestion.setOnClickListener(this);

        // Without the pen engine, the graffiti button is hidden.
        binding.ivPenGraffiti.setVisibility(isStylusSupported() ? View.VISIBLE : View.GONE);

        initColorPopup();
        return binding.getRoot();
    }

    public final void initColorPopup() {
        // The view's context is taken to be the hosting activity; a finishing activity gets no
        // popup.
        AppCompatActivity activity = (AppCompatActivity) binding.getRoot().getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (colorPopup == null) {
            PenColorBinding colorBinding = PenColorBinding.inflate(activity.getLayoutInflater(), binding.layoutPen, false);

            colorPopup = new ColorPickerPopup(colorBinding, new ColorPickerPopup.Callback() {
                @Override
                public void onColorSelected(int x) {
                    // Each picked value is passed to penViewModel through the static accessor.
                    getPenViewModel(StylusToolFragment.this).setOpacity(x);
                }
            });
            colorPopup.setBackgroundDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.drawable.alpha_none, null));
            // Seeds the view model with the popup's current color, so both agree before any pick.
            penViewModel.setOpacity(ColorUtils.parseColorString(colorPopup.getHexColor()));
        }
    }

    /**
     * True only on API 23 or later when the pen engine runtime reports itself available; a
     * NoSuchElementException from the check counts as unsupported.
     */
    public boolean isStylusSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return HwPenEngineManager.isEngineRuntimeAvailable(requireContext());
            } catch (NoSuchElementException e) {
                // pen engine not present on this device
            }
        }
        return false;
    }

    public void setRecogLimit(int limit, String type) {
        int maxLimit = 10;
        // A limit of 10 shows the tip dialog at most once per instance, and 0 shows the upgrade
        // prompt. Any limit is then stored and the enabled state set to true.
        if (limit == maxLimit) {
            if (!limitTipShown) {
                StylusLimitDialog.newInstance().show(requireActivity().getSupportFragmentManager(), "StylusLimitTipDialogFragment");
                limitTipShown = true;
            }
        } else if (limit == 0) {
            VipLimitChecker.checkAndShowUpgrade(15, requireActivity().getSupportFragmentManager());
        }

        PrefsUtils.putDefaultValue(requireActivity(), "stylus_recog_limit", limit);
        penViewModel.getEnabledState().setValue(true);
    }

    public int getStylusRecogLimit() {
        return (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "stylus_recog_limit", 0);
    }

    public void openGraffiti(String path) {
        // Subscribers always open the editor; others with a stored count of 0, which is the
        // default when nothing is stored, get the upgrade prompt instead.
        boolean isVip = (int) PrefsUtils.getDefaultValue(requireContext(), "subscription", 0) == 1;
        if (!isVip && getStylusRecogLimit() == 0) {
            setRecogLimit(0, "Edit_Graffiti");
        } else {
            graffitiLauncher.launch(path);
        }
    }

    /**
     * Static wrappers that only delegate to the given fragment.
     */
    public static void dispatchThemeChange(StylusToolFragment fragment, Boolean value) {
        fragment.applyThemeColors(value);
    }

    public static ImageViewModel getPenViewModel(StylusToolFragment fragment) {
        return fragment.penViewModel;
    }
}
