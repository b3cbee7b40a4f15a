/*
 * Hosts the export flow as a dialog fragment that swaps two child fragments in R.id.fl_content:
 * the format picker first, then the PDF settings page. Each child is reused once created and
 * receives this dialog's arguments and the dialog itself as host or callback. Children go back
 * through showExportFormats, which pops the back stack to the format entry, and close through
 * closeSettings or dismissDialog. As a MapView it shows and hides a loading dialog through
 * clearView and refresh. On phones it sits undimmed at the bottom with the BottomDialog style.
 */
package app.export.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.ViewModelProvider;

import androidx.fragment.app.FragmentTransaction;

import app.analytics3.AnalyticsReporter;
import app.analytics3.BaseDialogFragment;
import app.editor.fragment.StyleViewModel;
import app.ui.dialog.ProgressDialogFragment;
import app.util.ClickUtils;
import app.util.DeviceState;
import app.view.base.MapView;
import app.view.base.MapViewKt;

import com.gyf.immersionbar.ImmersionBar;

// 导出对话框：先显示导出格式页，再显示导出设置页
public class ExportDialog extends BaseDialogFragment implements MapView , ExportCallback {
    public ExportDialogFragment exportFormatsFragment;
    public PdfSettingFragment pdfSettingsFragment;
    public StyleViewModel viewModel;
    public ProgressDialogFragment loadingDialog;

    /**
     * Returns null when ClickUtils reports a fast repeated click, so callers must check before
     * showing it. The optional map file travels under the "mapFile" key to both child pages.
     */
    public static ExportDialog newInstance(@Nullable CloudMapFileVO mapFile) {
        if (ClickUtils.isFastClick()) return null;
        Bundle args = new Bundle();
        ExportDialog fragment = new ExportDialog();
        if (mapFile != null)
            args.putParcelable("mapFile", mapFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void initArguments() {
        // Uses the activity-scoped StyleViewModel, which dismiss later resets.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceState.getInstance().isTabletFlag()) {
            setStyle(STYLE_NORMAL, R.style.BottomDialog);
        }
    }

    @Nullable
    @Override public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Outside touches leave the dialog open.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (!DeviceState.getInstance().isTabletFlag()) {
            window.setDimAmount(0);
            attributes.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_shadow_container;
    }

    @Override
    public int getDialogWidth() {
        return getMaxDialogWidth();
    }

    @Override public void initData() {
        super.initData();
        // The format page is added before the status bar is styled, so the dialog opens on that
        // page.
        showExportFormatsFragment();
        ImmersionBar barHelper = ImmersionBar.with(this);
        barHelper.transparentStatusBar();
        barHelper.statusBarDarkFont(true);
        barHelper.init();
    }



    public final void showExportFormatsFragment() {
        if (exportFormatsFragment == null) {
            exportFormatsFragment = ExportDialogFragment.newInstance();
            exportFormatsFragment.setArguments(getArguments());
            exportFormatsFragment.setHost(this);
        }

        // Each show adds a named back-stack entry, and showExportFormats relies on the
        // "showExportFormatsFragment" name to pop back.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, exportFormatsFragment, "ExportDialogFragment");
        transaction.addToBackStack("showExportFormatsFragment");
        // commitAllowingStateLoss lets the swap run even after instance state is saved, at the
        // cost of the change not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showPdfSettings() {
        showPdfSettingsFragment();
    }

    public final void showPdfSettingsFragment() {
        if (pdfSettingsFragment == null) {
            pdfSettingsFragment = new PdfSettingFragment();
            pdfSettingsFragment.setArguments(getArguments());
            pdfSettingsFragment.setCallback(this);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replaces the format page in the same container; its back-stack entry is the one
        // showExportFormats pops.
        transaction.replace(R.id.fl_content, pdfSettingsFragment, "ExportSettingFragment");
        transaction.addToBackStack("showExportPdfSettingFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showExportFormats() {
        // Flag 0 pops only the entries above the named one, so the format page stays and the
        // settings page goes.
        getChildFragmentManager().popBackStack("showExportFormatsFragment", 0);
    }

    @Override
    public void closeSettings() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets opacity to 0 on every dismiss, including the closeSettings and dismissDialog
        // paths. viewModel must already be set by initArguments.
        viewModel.getOpacityLive().setValue(0);
    }

    @Override  public void showMessage(String tipsStr) {
        // Forwards to MapViewKt.bindTitle with this dialog as receiver; showTitle and showProgress
        // forward to MapViewKt the same way.
        MapViewKt.bindTitle(this,tipsStr);
    }

    @Override
    public void showTitle(String tipsStr) {
        MapViewKt.setPenColor(this,tipsStr);
    }

    @Override
    public void showProgress(int pageIndex) {
        MapViewKt.setPenWidth(this,pageIndex);
    }


    @Override
    public void clearView() {
        try {
            if (loadingDialog!=null) loadingDialog.dismiss();
            // A new progress dialog replaces any previous one, and the timestamp keeps each shown
            // instance's tag distinct.
            loadingDialog = ProgressDialogFragment.newInstance("");
            loadingDialog.show(this.getChildFragmentManager(),"ProgressDialogFragment"+System.currentTimeMillis());
        }catch (Exception e){
            // Failures while showing are reported rather than thrown, so the export goes on
            // without a spinner.
            AnalyticsReporter.reportBusinessException("Flutter show loading exception","show loading "+getClass().getSimpleName()+"="+e.getMessage());
        }
    }

    @Override
    public void refresh() {
        try {
            // Hides the dialog started by clearView. The field still holds the dismissed instance,
            // which clearView dismisses again before replacing it.
            if (loadingDialog!=null) loadingDialog.dismiss();
        }catch (Exception ignored){
        }
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }
}
