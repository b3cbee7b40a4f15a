/*
 * Drives the export settings panel inflated from DialogExportPdfBinding. It wires clicks and
 * mirrors two pairs of radio-style checkboxes (auto or fixed PDF size, all or current range) into
 * ExportViewModel. It also themes the views and reacts to LiveData. The host must call
 * initViewModels before createView, because setupListeners reads size, range and format from
 * ExportViewModel, and bindLiveData after the view exists. Export starts from the export buttons
 * or StyleViewModel.exportFlags. ExportViewModel's loading and exportUris streams then drive the
 * callback's loading dialog, the result tip, file sharing and the return to the format page.
 */
package app.export.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ai.route.ImageViewModel;
import app.editor.fragment.StyleViewModel;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.ui.binding.DialogExportPdfBinding;
import app.util.DeviceState;
import app.util.FileUtils;

import java.util.ArrayList;

public
abstract class ExportPanelController implements View.OnClickListener {
    public DialogExportPdfBinding binding;
    public StyleViewModel viewModel;
    public ExportViewModel exportViewModel;
    public ImageViewModel settingsViewModel;
    /**
     * Optional: every use is null-checked, so the panel runs without a host callback.
     */
    public ExportCallback callback;
    /**
     * True means auto size (PDF size 1), false means fixed size (2).
     */
    public boolean firstOptionSelected = true;
    /**
     * True means the whole range (1), false means the current one (2).
     */
    public boolean secondOptionSelected = true;
    public BaseFragment2 fragment;

    public ExportPanelController(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View view) {
        // Closes through the subclass first, then clears the visible flag and resets the
        // ImageViewModel menu.
        dismissPanel();
        viewModel.clearVisibleFlag();
        settingsViewModel.resetMenu();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    private void onSubscriptionChanged(Boolean aBoolean) {
        // The new value is ignored; visibility is recomputed from VipLimitChecker.hasSubscription.
        updatePreviewVisibility();
    }
    private void onLoadingChanged(Boolean aBoolean) {
        if (callback!=null) {
            // true shows the loading dialog through clearView; false hides it through refresh.
            if (aBoolean) callback.clearView();
            else callback.refresh();
        }
    }

    @SensorsDataInstrumented
    private void onFormatClicked(View view) {
        showFormats();
        viewModel.clearVisibleFlag();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Listeners and initial state are set right after inflation, so exportViewModel must
        // already exist.
        binding = DialogExportPdfBinding.inflate(inflater, container, false);
        setupListeners();
        return binding.getRoot();
    }

    public void onDismissed()
    {
        viewModel.clearVisibleFlag();
    }

    public void onResumed(EDPermissionChecker permissionChecker){
        onExportOpened();
        // Hands the current permission checker to ExportViewModel on every resume. The exportUris
        // observer clears it after each export.
        if (exportViewModel != null) exportViewModel.setPermissionChecker(permissionChecker);
    }

    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    public abstract void dismissPanel();

    public abstract void showFormats();

    public final void applyTheme(boolean b) {
        // Tablets get fully rounded backgrounds and phones get top-rounded or bottom-sheet ones.
        // true picks the 252525 and dark resources throughout.
        if (DeviceState.getInstance().isTabletFlag())
        binding.rootConstraint.setBackgroundResource(b ? R.drawable.bg_round_12_252525 : R.drawable.bg_round_12_ffffff);
        else binding.rootConstraint.setBackgroundResource(b ? R.drawable.bg_round_12top_252525 : R.drawable.bg_bottom_sheet_show_mind);

        binding.tvExportTitle.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_000000));
        binding.tvToExportWithWatermark.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_eef0f2) : AppController.getColorCompat(R.color.fill_color_909090));
        binding.ivExportClose.setColorFilter(b ? AppController.getColorCompat(R.color.fill_color_909090) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.ivExportBack.setColorFilter(b ? AppController.getColorCompat(R.color.fill_color_909090) : AppController.getColorCompat(R.color.fill_color_333333));

        binding.dividerExport.setBackgroundResource(b ? R.color.white_alpha_8 : R.color.black_alpha_10);

        // The same device flag that hides the size row chooses the global or default example
        // image.
        if (DeviceState.getInstance().isMindMasterGFlag())
        binding.ivExportExample.setImageResource(b ? R.drawable.bg_export_example_dark_global : R.drawable.bg_export_example_global);
        else binding.ivExportExample.setImageResource(b ? R.drawable.bg_export_example_dark : R.drawable.bg_export_example);

        binding.llExportPdfSize.setBackgroundResource(b ? R.drawable.bg_round_8_white_alpha_5 : R.drawable.bg_round_8_f8f8f8);
        binding.llExportRange.setBackgroundResource(b ? R.drawable.bg_round_8_white_alpha_5 :  R.drawable.bg_round_8_f8f8f8);

        binding.tvExportSizeTitle.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.tvExportAutoSize.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.tvExportFixSize.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));

        binding.tvExportRangeTitle.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.tvExportRangeAll.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));
        binding.tvExportRangeCurrent.setTextColor(b ? AppController.getColorCompat(R.color.fill_color_ffffff) : AppController.getColorCompat(R.color.fill_color_333333));

        // Checkbox floor and unchecked colours switch on the same flag.
        binding.rangeCurrentCheckBox.setFloorColor(b ? 0x4DA1A1A1 : 0xFFDDDDDD );
        binding.rangeCurrentCheckBox.setUnCheckedColor( b ? 0xFF404040 : 0xFFF6F6F6);
        binding.rangeAllCheckBox.setFloorColor(b ? 0x4DA1A1A1 : 0xFFDDDDDD);
        binding.rangeAllCheckBox.setUnCheckedColor(b ? 0xFF404040 : 0xFFF6F6F6);
        binding.fixSizeCheckBox.setFloorColor(b ? 0x4DA1A1A1 : 0xFFDDDDDD);
        binding.fixSizeCheckBox.setUnCheckedColor(b ? 0xFF404040 : 0xFFF6F6F6);
        binding.autoSizeCheckBox.setFloorColor(b ? 0x4DA1A1A1 : 0xFFDDDDDD );
        binding.autoSizeCheckBox.setUnCheckedColor( b ? 0xFF404040 : 0xFFF6F6F6);

    }

    public final void updatePreviewVisibility() {
        // Subscribers see the VIP buttons without the example image; everyone else sees the free
        // buttons and the example.
        if (VipLimitChecker.hasSubscription()) {
            binding.llExportBtnsVip.setVisibility(View.VISIBLE);
            binding.llExportBtnsFree.setVisibility(View.GONE);
            binding.ivExportExample.setVisibility(View.GONE);
        } else {
            binding.llExportBtnsVip.setVisibility(View.GONE);
            binding.llExportBtnsFree.setVisibility(View.VISIBLE);
            binding.ivExportExample.setVisibility(View.VISIBLE);
        }



    }

    public final void updateFirstOptionUi() {
        // Both boxes are set from one flag, so exactly one of auto and fixed size shows checked.
        binding.autoSizeCheckBox.setChecked(firstOptionSelected);
        binding.autoSizeCheckBox.refreshCheckState();

        binding.fixSizeCheckBox.setChecked(!firstOptionSelected);
        binding.fixSizeCheckBox.refreshCheckState();
    }

    public final void updateSecondOptionUi() {
        binding.rangeAllCheckBox.setChecked(secondOptionSelected);
        binding.rangeAllCheckBox.refreshCheckState();

        binding.rangeCurrentCheckBox.setChecked(!secondOptionSelected);
        binding.rangeCurrentCheckBox.refreshCheckState();
    }

    @SensorsDataInstrumented
    public final void onFirstOptionClicked(View view) {
        firstOptionSelected = true;
        // The view model is updated before the check, so size 1 is stored even when the box is
        // already checked and the UI refresh is skipped.
        exportViewModel.setPdfSize(1);

        if (binding.autoSizeCheckBox.isChecked()) {
            // Tracking still runs on the early return, as on every exit.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        updateFirstOptionUi();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public final void onSecondOptionClicked(View view) {
        firstOptionSelected = false;
        // Stores fixed size 2; updateFirstOptionUi then checks fixed size and unchecks auto size.
        exportViewModel.setPdfSize(2);

        if (binding.fixSizeCheckBox.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        updateFirstOptionUi();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public final void onDefaultOptionClicked(View view) {
        secondOptionSelected = true;
        // Stores range 1 for all; the current-range handler below mirrors this with 2.
        exportViewModel.setExportRange(1);

        if (binding.rangeAllCheckBox.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        updateSecondOptionUi();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public final void onAltOptionClicked(View view) {
        secondOptionSelected = false;
        exportViewModel.setExportRange(2);

        if (binding.rangeCurrentCheckBox.isChecked()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        updateSecondOptionUi();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Empty hook, called on resume and on every page change.
     */
    public final void onExportOpened() { }

    public View getRootView() {
        return binding.getRoot();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == binding.tvToExport.getId()//普通导出
                ||v.getId()==binding.tvToExportWithWatermark.getId()) {//添加水印
            // Both export buttons start the same export with the root view and activity, and then
            // the host is asked to show the PDF settings page.
            exportViewModel.startExport(binding.getRoot(), fragment.requireActivity());

            if (callback!=null) callback.showPdfSettings();
        }
        else if (v.getId() == binding.constraintExportToUnlock.getId()) {
            // Opens the subscription flow for the current export format.
            VipLimitChecker.openExportSubscribe(v.getContext(),exportViewModel.getExportFormat());
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void bindLiveData(LifecycleOwner owner){


        //监听订阅状态变化
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_subscription_change", Boolean.class)
                .observe(owner, this::onSubscriptionChanged);
        exportViewModel.getLoading().observe(owner, b -> onLoadingChanged(b));

        viewModel.getPageLive().observe(owner, new Observer<Integer>() {
            @Override public void onChanged(Integer page) {
                // Each page change sets the export mode to that page value.
                exportViewModel.setExportMode(page);
                onExportOpened();
            }
        });

        //监听主题变化
        viewModel.getVisibleLive().observe(owner, new Observer<Boolean>() {
            @Override public void onChanged(Boolean visible) {
                // The visible value is used as the theme flag for applyTheme.
                applyTheme(visible);
            }
        });

        exportViewModel.exportUris.observe(owner, new Observer<ArrayList<Uri>>() {
            @Override public void onChanged(ArrayList<Uri> exportUrIsArray) {
                // A null or empty list counts as failure. Format 62 takes the PDF success and
                // failure strings and any other format the image ones. One URI is shared alone;
                // several are shared together.
                if (exportUrIsArray!=null&&exportUrIsArray.size()>0){
                    String tipsStr = exportViewModel.getExportFormat() == 62 ? AppController.getLocalizedString(R.string.tip_export_success)
                            : AppController.getLocalizedString(R.string.tip_export_img);
                    if (callback!=null) callback.showTitle(tipsStr);
                    if (exportUrIsArray.size() == 1)
                        FileUtils.shareUri(binding.getRoot().getContext(), exportUrIsArray.get(0));
                    else FileUtils.shareUris(binding.getRoot().getContext(), exportUrIsArray);
                }else {
                    String tipsStr = exportViewModel.getExportFormat() == 62 ? AppController.getLocalizedString(R.string.tip_fail_to_create_pdf)
                            : AppController.getLocalizedString(R.string.tip_fail_to_create_pic);
                    if (callback!=null) callback.showTitle(tipsStr);
                }

                // Whatever the outcome, re-enables the button that the exportFlags observer
                // disabled, hides the loading dialog, drops the permission checker and returns to
                // the format page.
                binding.tvToExport.setEnabled(true);
                if (callback!=null) callback.refresh();
                exportViewModel.setPermissionChecker(null);
                showFormats();
            }
        });

        viewModel.exportFlags.observe(owner,new Observer<Boolean>() {
            @Override public void onChanged(Boolean export) {
                // The button stays disabled until the exportUris observer re-enables it.
                binding.tvToExport.setEnabled(false);
                exportViewModel.startExport(binding.getRoot(), fragment.requireActivity());

            }
        });

    }

    public void initViewModels(FragmentActivity activity, EDPermissionChecker permissionChecker){
        // StyleViewModel is fetched from the activity, the same scope ExportDialog uses, so both
        // share its state.
        viewModel = new ViewModelProvider(activity).get(StyleViewModel.class);
        exportViewModel = new ViewModelProvider(activity).get(ExportViewModel.class);
        exportViewModel.setPermissionChecker(permissionChecker);
        settingsViewModel = new ViewModelProvider(activity).get(ImageViewModel.class);
    }

    public final void setupListeners() {
        // Tablets start on the light rounded background until applyTheme runs.
        if (DeviceState.getInstance().isTabletFlag())
        binding.rootConstraint.setBackgroundResource(R.drawable.bg_round_12_ffffff);
        updatePreviewVisibility();
        binding.ivExportBack.setOnClickListener(this::onFormatClicked);
        binding.ivExportClose.setOnClickListener(this::onCloseClicked);

        //包月跳转解锁
        binding.constraintExportToUnlock.setOnClickListener(this);
        //普通导出，添加水印导出
        binding.tvToExport.setOnClickListener(this);
        binding.tvToExportWithWatermark.setOnClickListener(this);

        binding.llExportAutoSize.setOnClickListener(this::onFirstOptionClicked);
        binding.autoSizeCheckBox.setOnClickListener(this::onFirstOptionClicked);
        binding.llExportFixSize.setOnClickListener(this::onSecondOptionClicked);
        binding.fixSizeCheckBox.setOnClickListener(this::onSecondOptionClicked);

        // Restores the checked boxes from the view model, so reopening keeps the previous choice:
        // size 1 checks auto size and any other value checks fixed size.
        firstOptionSelected = exportViewModel.getPdfSize() == 1;
        updateFirstOptionUi();

        binding.llExportRangeAll.setOnClickListener(this::onDefaultOptionClicked);
        binding.rangeAllCheckBox.setOnClickListener(this::onDefaultOptionClicked);
        binding.llExportRangeCurrent.setOnClickListener(this::onAltOptionClicked);
        binding.rangeCurrentCheckBox.setOnClickListener(this::onAltOptionClicked);

        // Range 1 checks all; any other value checks current.
        secondOptionSelected = exportViewModel.getExportRange() == 1 ;
        updateSecondOptionUi();

        // Format 62 shows the PDF title and size row; other formats show the image title and hide
        // the row.
        if (62 == exportViewModel.getExportFormat()) {
            binding.tvExportTitle.setText(R.string.tip_export_to_pdf);
            binding.llExportPdfSize.setVisibility(View.VISIBLE);
        } else {
            binding.tvExportTitle.setText(R.string.tip_export_to_image);
            binding.llExportPdfSize.setVisibility(View.GONE);
        }

        // The range row shows only when isUseLocal() is true and getStartPage() exceeds 1. For
        // example, start page 3 shows it and start page 1 hides it.
        if (exportViewModel.isUseLocal() && exportViewModel.getStartPage() > 1) binding.llExportRange.setVisibility(View.VISIBLE);
        else binding.llExportRange.setVisibility(View.GONE);


        // This flag hides the size row even for format 62, overriding the branch above.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            binding.ivExportExample.setImageResource(R.drawable.bg_export_example_global);

            binding.llExportPdfSize.setVisibility(View.GONE);   // hide PDF size selection
        } else {
            binding.ivExportExample.setImageResource(R.drawable.bg_export_example);
        }

    }
}
