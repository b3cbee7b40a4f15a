/*
 * Shows the export choices as a two-column grid of format cards and turns a tapped card into an
 * export through the activity-scoped ExportViewModel, StyleViewModel and PublishViewModel. The
 * file comes from the "mapFile" argument when one is given, which is non-local mode. Otherwise it
 * comes from the current page, which is local mode. Results come back only through the LiveData
 * observers registered in initData, such as shared URIs, an exported path, poster data, errors and
 * loading flags, and most of them end by calling refresh or dismiss. A card tap sets ready, which
 * gates both clearView and onTaskState; for a local document showing an error, the tap first
 * requests a mode-5 save, and the export runs when that save result arrives. Loading and closing
 * go through the ExportCallback host when one is set; without a host, loading uses a local
 * ProgressDialogFragment.
 */
package app.export.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.custom_view.CustomGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.SpacingItemDecoration;
import app.flutter.bridge.FlutterHelper;
import app.livedata.ExportMessage;
import app.livedata.ItemState;
import app.livedata.LiveDataBus;
import app.member.order.VipLimitChecker;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.editor.fragment.StyleViewModel;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishViewModel;
import app.router.Router;
import app.common.ToastUtils;
import app.ui.binding.DialogExportMultiformatBinding;
import app.ui.dialog.PasswordDialog;
import app.ui.dialog.ProgressDialogFragment;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.view.GsonUtils;
import app.view.base.MapView;
import app.view.base.MapViewKt;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导出底部弹窗 - 多格式选择
 */
public class ExportDialogFragment extends BaseFragment2 implements MapView {
    /**
     * Inflated in onCreateView; setupViews, applyTheme and updateWatermarkVisibility all read it,
     * so they can only run after the view exists.
     */
    public DialogExportMultiformatBinding binding;
    /**
     * Obtained from the activity in initPresenter, so the format, mode and start page set on it
     * persist beyond this dialog within the same activity.
     */
    public ExportViewModel viewModel;
    public ExportCallback host;
    /**
     * Filled from the "mapFile" argument in onCreateView. When non-null the dialog works in
     * non-local mode and reads and saves the three error prefs.
     */
    public CloudMapFileVO mapFile;
    /**
     * Only used when host is null: clearView replaces it with a fresh progress dialog and refresh
     * dismisses it.
     */
    public ProgressDialogFragment loadingDialog;
    public FormatAdapter formatAdapter;
    /**
     * False until the first format tap. While false, clearView shows no loading UI and onTaskState
     * ignores save results, so saves made before any tap never start an export.
     */
    public boolean ready=false;
    public StyleViewModel mainViewModel;
    public PublishViewModel posterViewModel;

    /**
     * These three values are loaded from default prefs in initData (with -1 passed as the default)
     * and written back in onDestroy, both only when mapFile is non-null.
     */
    public int errorCloudType;
    public int errorLastId;
    public int errorNextId;

    /**
     * Arguments start empty, so a caller wanting non-local mode must put a "mapFile" parcelable
     * into them before onCreateView runs.
     */
    public static ExportDialogFragment newInstance() {
        Bundle args = new Bundle();
        ExportDialogFragment fragment = new ExportDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host receives clearView, refresh, closeSettings and showPdfSettings calls. Without it,
     * loading falls back to loadingDialog, dismiss does nothing, and the PDF settings step is
     * skipped.
     */
    public void setHost(ExportCallback host) {
        this.host = host;
    }

    @Override
    public void initViews() {
        // Needs binding and viewModel already set, because setupViews reads both and creates
        // formatAdapter.
        setupViews();
    }

    /**
     * Picks the file and mode, then wires every observer. It needs initPresenter's view models and
     * setupViews' formatAdapter, because the page-mode and theme observers write to the adapter.
     */
    @Override
    public void initData() {
        if (mapFile != null) {
            viewModel.setMapFile(mapFile);
            viewModel.setUseLocal(false);
        }else {
            BackgroundController page = PageManager.getCurrentPage();
            if (page != null) {
                viewModel.setMapFile(page.getCloudFile());
            }
            viewModel.setUseLocal(true);
        }
        // Save results drive the deferred export that onFormatSelected starts through
        // refreshExportState; see onTaskState.
        mainViewModel.getStyleManager().getSaveResults().observe(this,
                p->{
                    onTaskState(p);
                });
        // The Boolean on this bus channel is ignored: the adapter and the unlock row re-read
        // subscription status from VipLimitChecker.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_subscription_change", Boolean.class)
                .observe(this, this::onSubscriptionChanged);

        viewModel.getLoading().observe(this,
                this::onLoadingChanged);
        viewModel.getExportedPath().observe(this, this::showToast);
        // Each records emission opens a new password dialog for that result.
        posterViewModel.getRecordsLiveData().observe(this, this::showEncryptPasswordDialog);
        // Poster data is serialized to JSON and handed to Flutter, then loading is hidden and the
        // dialog closed; the aiData observer below does exactly the same.
        posterViewModel.getSvgLive().observe(this, new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                FlutterHelper.openPoster(getActivity(), GsonUtils.toJson(map));
                refresh();
                dismiss();
            }
        });
        viewModel.aiData.observe(this, new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                FlutterHelper.openPoster(getActivity(), GsonUtils.toJson(map));
                refresh();
                dismiss();
            }
        });
        // Errors only toast and hide loading; unlike the success paths, the dialog stays open so
        // another format can be picked.
        viewModel.ideaError.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                ToastUtils.showToast(error);
                refresh();
            }
        });
        // A null or empty list counts as failure. One URI uses the single-share call, two or more
        // use the multi-share call, and in every case loading is hidden and the dialog closed
        // afterwards.
        viewModel.exportUris.observe(this, new Observer<ArrayList<Uri>>() {
            @Override
            public void onChanged(ArrayList<Uri> list) {
                if (list != null && list.size() > 0) {
                    if (list.size() == 1) {
                        FileUtils.shareUri(getContext(), list.get(0));
                    } else {
                        FileUtils.shareUris(getContext(), list);
                    }
                    String title;
                    // Format 62 gets its own success and failure strings; every other format
                    // shares the other pair.
                    if(viewModel.getExportFormat()== 62){
                        title = AppController.getLocalizedString(R.string.tip_export_success);
                    }else {
                        title = AppController.getLocalizedString(R.string.tip_export_img);
                    }
                    showTitle(title);
                } else {
                    String title;
                    if(viewModel.getExportFormat()== 62){
                        title = AppController.getLocalizedString(R.string.tip_fail_to_create_pdf);
                    }else {
                        title = AppController.getLocalizedString(R.string.tip_fail_to_create_pic);
                    }
                    showTitle(title);
                }
                refresh();
                dismiss();
            }
        });
        // A page-mode change sets the export mode and rebuilds the whole card list from it.
        mainViewModel.getPageLive().observe(this,new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                viewModel.setExportMode(mode);
                formatAdapter.setFormats(viewModel.buildFormatList());
            }
        });
        // The Boolean from getVisibleLive is applied as the dark-mode flag.
        mainViewModel.getVisibleLive().observe(this, this::applyTheme);
        posterViewModel.getEventLiveData().observe(this, new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage event) {
                // Gravity 80 and 17 both show the message as a toast; any other value shows
                // nothing.
                int eventType = event.gravity;
                switch (eventType){
                    case 80:
                    {
                        ToastUtils.show(AppController.getApplication(),event.message,false);
                        break;
                    }
                    case 17:
                    {
                        ToastUtils.show(AppController.getApplication(),event.message,false);
                        break;
                    }
                }
            }
        });
        // Unlike the other observers, this one is bound to the view lifecycle, so it stops when
        // the view is destroyed even if the fragment object remains.
        posterViewModel.getLoadingLiveData().observe(
                getViewLifecycleOwner(),
                this::onProgressChanged
        );
        if(mapFile!=null) {
            errorCloudType = (int)PrefsUtils.getDefaultValue(requireContext(), "show_error_file_cloud_type", -1);
            errorLastId = (int)PrefsUtils.getDefaultValue(requireContext(), "show_error_file_last_id", -1);
            errorNextId = (int)PrefsUtils.getDefaultValue(requireContext(), "show_error_file_next_id", -1);
        }
    }

    /**
     * Acts only after a tap. A dirty result at position 5, the same number refreshExportState
     * passes to saveWithMode, re-runs the export with the format stored in onFormatSelected. Any
     * other result, null included, just hides loading.
     */
    private void onTaskState(ItemState state){
        if(ready){
            if(state!=null&&state.position==5&&state.dirty){
                viewModel.exportWithCurrentFormat(viewModel.getMapFile());
            }else{
                refresh();
            }
        }
    }

    /**
     * Rebinding every card lets each VIP badge reflect the new status, since FormatAdapter reads
     * it only while binding.
     */
    private void onSubscriptionChanged(Boolean isVip) {
        formatAdapter.notifyDataSetChanged();
        updateWatermarkVisibility();
    }
    /**
     * True shows loading, which clearView limits to after the first tap, and false hides it;
     * onProgressChanged applies the same rule to the poster view model's flag.
     */
    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            clearView();
        } else {
            refresh();
        }
    }

    private void showToast(String path) {
        // Blank paths are dropped; any other path is handed with the hosting activity to
        // openExportedFile.
        if(TextUtil.isBlank(path)){
            return;
        }
        viewModel.openExportedFile(requireActivity(),path);
    }

    /**
     * Builds a PasswordDialog for the result's file. Entering a password logs an open event and
     * dispatches the file with the poster view model's current publish mode and the result's flag;
     * cancelling only hides loading.
     */
    private void showEncryptPasswordDialog(PublishViewModel.MindFileResult result) {
        final FragmentActivity activity = requireActivity();
        final PasswordDialog tempPsdDialog = PasswordDialog.newInstance(5);
        tempPsdDialog.setTitleText(activity.getString(R.string.tip_encrypt_file));
        tempPsdDialog.setContent(activity.getString(R.string.tip_encrypt_need_password));
        tempPsdDialog.setConfirmText(activity.getString(R.string.confirm));
        tempPsdDialog.setCancelText(activity.getString(R.string.cancel));
        tempPsdDialog.setFile(result.getFile());
        tempPsdDialog.setDecryptListener(
                new PasswordDialog.OnEncryptPasswordListener() {
                    @Override
                    public void onEncryptPassword(String password) {
                        Analytics.trackEventPairNoContext("S_Open_Success", "S_Open_Method","export_poster");
                        posterViewModel.dispatchByMode(result.getFile(),posterViewModel.getPublishMode(),result.getFlag());
                    }

                    @Override
                    public void onDecryptSuccess() {

                    }
                });
        tempPsdDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
            @Override
            public void cancel() {
                refresh();
            }
        });
        // Shown on the activity's fragment manager rather than this fragment's child manager, so
        // it is not nested under this dialog.
        tempPsdDialog.show(activity.getSupportFragmentManager(),
                "openEncryptFileFragment");
    }

    private void onProgressChanged(Boolean isProgress) {
        if (isProgress) {
            clearView();
        } else {
            refresh();
        }
    }


    /**
     * Applies tablet or phone chrome, then builds the format grid. It creates formatAdapter, which
     * initData's observers, onSubscriptionChanged and applyTheme all assume exists.
     */
    public void setupViews() {
        // Close button
        binding.closeIcon.setOnClickListener(this::onCloseClick);
        // Tablets get a rounded card with 6dp side padding, 12dp top list padding and no divider;
        // phones get the bottom-sheet background, no root padding, 18dp top list padding and a
        // visible divider.
        if(DeviceState.getInstance().isTabletFlag()){
            binding.rootView.setBackgroundResource(R.drawable.bg_round_12_ffffff);
            binding.rootView.setPadding(DensityUtils.dpToPx(requireContext(),6f),0,DensityUtils.dpToPx(requireContext(),6f),0);
            binding.formatsList.setPadding(
                    DensityUtils.dpToPx(requireContext(),18f),
                    DensityUtils.dpToPx(requireContext(),12f),
                    DensityUtils.dpToPx(requireContext(),18f),
                    DensityUtils.dpToPx(requireContext(),6f)
            );
            binding.divider.setVisibility(View.GONE);
        }else{
            binding.rootView.setBackgroundResource(R.drawable.bg_bottom_sheet_show_mind);
            binding.rootView.setPadding(0,0,0,0);
            binding.formatsList.setPadding(
                    DensityUtils.dpToPx(requireContext(),18f),
                    DensityUtils.dpToPx(requireContext(),18f),
                    DensityUtils.dpToPx(requireContext(),18f),
                    DensityUtils.dpToPx(requireContext(),6f)
            );
            binding.divider.setVisibility(View.VISIBLE);
        }

        // Setup format adapter
        formatAdapter = new FormatAdapter();
        // The initial list comes from the view model's current export mode; pageLive changes
        // rebuild it later.
        formatAdapter.setFormats(viewModel.buildFormatList());
        binding.formatsList.setAdapter(formatAdapter);

        // Setup grid layout manager
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(requireContext(), 2);
        binding.formatsList.setLayoutManager(layoutManager);

        binding.formatsList.addItemDecoration(new SpacingItemDecoration(
                8,
                2,
                new int[]{0,0,0,0},

                DensityUtils.dpToPx(requireContext(),12f),
                DensityUtils.dpToPx(requireContext(),12f)));

        // Handle format click
        formatAdapter.setOnFormatClickListener(this::onFormatSelected);

        // Remove watermark layout click - jump to subscription page
        binding.exportUnlockLayout.setOnClickListener(this::onRemoveWatermarkClick);

        // Show/hide remove watermark layout based on VIP status
        updateWatermarkVisibility();
    }
    /**
     * dismiss only acts through the host, so with no host this button just records the click.
     */
    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Starts the save whose result onTaskState turns into an export; the 5 here must match the
     * position checked there.
     */
    public final void refreshExportState(){
        mainViewModel.getStyleManager().saveWithMode(5);
    }

    /**
     * Routes a tapped card by format type: 60 goes to the poster flow, 61 and 62 to the paged
     * export or its settings, and 63 to exportEmmx. Any other type goes to exportToFormat, with a
     * save first when a local document shows an error.
     */
    private void onFormatSelected(ExportFormat format) {
        // Set before the VIP check, so even a blocked tap enables loading UI and save-result
        // handling from now on.
        ready = true;
        // Check if user has right to export this format
        if (!VipLimitChecker.checkAndNavigateExport(format.getFormatType(),
                requireActivity())) {
            // A false result from the check ends the tap with no export.
            return;
        }
        int type = format.getFormatType();
        BackgroundController document = PageManager.getCurrentPage();
        // Shadows the field: it prefers the argument file and falls back to the current page's
        // file, so it is null only when both are missing.
        CloudMapFileVO mapFile = this.mapFile;
        if(document!=null&&mapFile==null){
            mapFile = document.getCloudFile();
        }
        // Handle different format types
        if (60 ==  type) {
            // Type 60 tests the field, not the fallback. Only an argument file loads through the
            // poster view model; local mode prepares data through viewModel instead.
            AnalyticsReporter.reportExportSuccess("app_export","app_export_Poster");
            if(this.mapFile!=null){
                posterViewModel.loadMindFileAsync(this.mapFile);
            }else{
                viewModel.prepareAiData();
            }
        } else if (
                61 ==  type
                        ||  62 ==  type
        ) {
            viewModel.setExportFormat(type);
            // The page count stays 1 for cloud files. In local mode it is the current document's
            // page count, also stored as the start page; with no document there is nothing to
            // export.
            int page=1;
            if(viewModel.isUseLocal()){
                if(document==null) return;
                page = document.getPages().size();
                viewModel.setStartPage(page);
            }
            // Subscribers skip the settings for cloud files and single-page documents
            if (VipLimitChecker.hasSubscription() && 61 == type) {
                if (!viewModel.isUseLocal()) {
                    viewModel.startExport(binding.getRoot(), requireActivity());
                    return;
                }
                if (page <= 1) {
                    viewModel.startExport(binding.getRoot(), requireActivity());
                    return;
                }
            }
            // Reached by every type-62 tap that gets past the local-document check, and by
            // non-subscribers. Example: a subscriber tapping 61 on a local 3-page document has
            // page 3 and lands here, while a 1-page document would have exported above. Without a
            // host nothing happens.
            if (host != null) {
                host.showPdfSettings();
            }
        } else if (63 == type) {
            // The resolved file may be null when there is neither an argument file nor a current
            // page.
            viewModel.exportEmmx(requireActivity(), mapFile);
        } else {
            // For a local document showing an error, the export is deferred: loading is shown, a
            // mode-5 save is requested and the format stored, and onTaskState later calls
            // exportWithCurrentFormat once a dirty position-5 result arrives.
            if(viewModel.isUseLocal()&&document !=null&& document.isErrorVisible()){
                clearView();
                refreshExportState();
                viewModel.setExportFormat(format.getFormatType());
                return;
            }
            // Any other case exports immediately with the resolved file.
            viewModel.exportToFormat(mapFile, format.getFormatType());
        }

    }

    @SensorsDataInstrumented
    private void onRemoveWatermarkClick(View view) {
        // Jump to subscription page
        Router.handleUrlWithSource(requireActivity(), "myapp://mindmaster.app/subscribe","App-【导出/分享】无水印导出");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Hides the unlock row for subscribers and shows it otherwise; it runs at setup and again on
     * every subscription change.
     */
    public final void updateWatermarkVisibility() {
        if (VipLimitChecker.hasSubscription()) {
            binding.exportUnlockLayout.setVisibility(View.GONE);
        } else {
            binding.exportUnlockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolours the title, close icon, divider and background for the given mode, picking tablet
     * or phone backgrounds as setupViews does, and passes the flag on so every card is rebound.
     */
    public final void applyTheme(boolean isDark) {
        binding.titleText.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_ffffff :R.color.fill_color_000000));
        binding.closeIcon.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_909090 : R.color.fill_color_333333));
        if(DeviceState.getInstance().isTabletFlag()){
            binding.rootView.setBackgroundResource(isDark ? R.drawable.bg_round_12_252525 : R.drawable.bg_round_12_ffffff);
        }else {
            binding.rootView.setBackgroundResource(isDark ? R.drawable.bg_round_12top_252525: R.drawable.bg_bottom_sheet_show_mind);
        }
        binding.divider.setBackgroundResource(isDark ? R.color.white_alpha_8 : R.color.black_alpha_10);
        formatAdapter.setDarkMode(isDark);
    }

    @Override
    public void initPresenter() {
        // Activity-scoped view models outlive this dialog and share state with other fragments of
        // the same activity. The poster view model is switched to export mode here, so its
        // dispatches use that mode.
        viewModel = new ViewModelProvider(requireActivity()).get(ExportViewModel.class);
        viewModel.setPermissionChecker(permissionChecker);
        mainViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        posterViewModel = new ViewModelProvider(requireActivity()).get(PublishViewModel.class);
        posterViewModel.setPublishMode(PublishMode.EXPORT);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The argument file is read right after, and
        // initData and onFormatSelected rely on the field it fills.
        binding = DialogExportMultiformatBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mapFile = args.getParcelable("mapFile");
        }
        // Makes the status bar transparent with dark status-bar content while this fragment is
        // shown.
        ImmersionBar systemBar = ImmersionBar.with(this);
        systemBar.transparentStatusBar();
        systemBar.statusBarDarkFont(true);
        systemBar.init();
        return binding.getRoot();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-passes the permission checker on each resume; the check skips this when initPresenter
        // has not yet created the view model.
        if (viewModel != null){
            viewModel.setPermissionChecker(permissionChecker);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Persists the error values only in non-local mode, mirroring the read in initData.
        if(mapFile!=null){
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_cloud_type", errorCloudType);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_last_id", errorLastId);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_next_id", errorNextId);
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsResult(String requestCode, boolean allGranted, List<String> granted, List<String> denied) {

    }

    @Override
    public void clearView() {
        try {
            if(!ready)
                return;
            if(host !=null)
            {
                host.clearView();
            }else{
                // Any previous local dialog is dismissed first and each new one gets a
                // time-stamped tag, so repeated calls leave one visible dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = ProgressDialogFragment.newInstance("");
                loadingDialog.show(getChildFragmentManager(),
                        "ProgressDialogFragment" + System.currentTimeMillis());

            }
        }catch (Exception e){
            // Any exception is reported to analytics with the class name instead of being thrown.
            AnalyticsReporter.reportBusinessException("Flutter show loading exception", "show loading " + this.getClass().getSimpleName() + "=" + e.getMessage());
        }
    }

    @Override
    public void refresh() {
        try{
            if (host != null) {
                host.refresh();
            }else{
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Closes only through host.closeSettings; with no host this does nothing.
     */
    public void dismiss(){
        if (host != null) {
            host.closeSettings();
        }
    }

    @Override
    public void showMessage(String msg) {
        // Forwards the message to MapViewKt.bindTitle with this view.
        MapViewKt.bindTitle(this,msg);
    }

    @Override
    public void showProgress(int progress) {
        // Forwards the value to MapViewKt.setPenWidth with this view.
        MapViewKt.setPenWidth(this,progress);
    }
}
