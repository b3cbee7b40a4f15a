/*
 * Shows a bottom-anchored, full-screen dialog that offers share or export actions for the current
 * mind map or a given cloud file, and sends each choice to activity-scoped view models. The "type"
 * argument picks one of two layouts, and every later step branches on that same value. Clicks in
 * onClick start work in ExportViewModel or PublishViewModel. The results come back through the
 * observers registered in initViews, which open the poster screen, share files or show messages,
 * then clear the shared visible flag and dismiss. A static flag set in show and cleared in
 * onDismiss keeps a second instance from opening while one is on screen.
 */
package app.publish.cloud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.ToastUtils;
import app.view.GsonUtils;
import app.analytics.Analytics;
import app.mindmap.layout.PageManager;
import app.router.Router;
import app.ui.binding.ExportSetBinding;
import app.ui.binding.DialogExportShareSetBinding;
import app.editor.fragment.StyleViewModel;
import app.export.dialog.ExportViewModel;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import app.util.ScreenUtils;
import app.util.FileUtils;
import app.livedata.ExportMessage;
import app.analytics3.BaseDialogFragment2;
import app.analytics3.AppController;
import app.analytics3.AnalyticsReporter;
import app.theme.ThemeColors;
import app.flutter.bridge.FlutterHelper;
import app.member.order.VipLimitChecker;
import app.ui.dialog.PasswordDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * 导出/分享选项弹窗
 * */
public class ExportSetDialog extends BaseDialogFragment2 implements View.OnClickListener {

    /**
     * Filled by loadScreenSize in onAttach and again on configuration change, then applied to the
     * member background by updateContentSize.
     */
    public int screenWidth, screenHeight;
    /**
     * Only one of the two bindings is inflated: exportType 0 uses shareViewBinding and any other
     * value uses exportViewBinding, so the other stays null and every access is guarded by an
     * exportType check.
     */
    public ExportSetBinding exportViewBinding;
    public DialogExportShareSetBinding shareViewBinding;
    /**
     * Read from the "type" argument in onCreate, defaulting to 0 when it is absent; both static
     * factories pass 0.
     */
    public int exportType;
    /**
     * These view models are taken from the activity scope in initOnCreate, so values posted to
     * them from elsewhere in the activity reach this dialog's observers.
     */
    public ExportViewModel exportViewModel;
    public StyleViewModel mainViewModel;
    public PublishViewModel posterViewModel;

    /**
     * When set, a poster click loads this file instead of preparing AI data, the dark-mode styling
     * is skipped, and the three error preferences are loaded and saved.
     */
    public CloudMapFileVO cloudFile;

    /**
     * Loaded from default preferences in initViews with -1 as the fallback and written back in
     * onDismiss, both only while cloudFile is non-null.
     */
    public int errorCloudType;
    public int errorLastId;
    public int errorNextId;

    public static void showExportSetDialog(FragmentActivity activity) {
        showExportSetDialogFor(activity, null);
    }

    /**
     * The cloud file is attached before show so that initViews already sees it, and show does
     * nothing if another instance is still marked as shown.
     */
    public static void showExportSetDialogFor(FragmentActivity activity, CloudMapFileVO cloudFile) {
        ExportSetDialog exportShareSetDialog = new ExportSetDialog();
        Bundle bundle = new Bundle();
        // Type 0 selects the share layout, so dialogs opened through these factories always use
        // shareViewBinding.
        bundle.putInt("type", 0);
        exportShareSetDialog.setArguments(bundle);
        exportShareSetDialog.setCloudFile(cloudFile);
        exportShareSetDialog.show(activity.getSupportFragmentManager(), "exportSetDialog");
    }

    /**
     * Asks for a password before a loaded cloud file is published; the file and its flag come from
     * the records result of loadMindFileAsync.
     */
    private void showEncryptPasswordDialog(PublishViewModel.MindFileResult fileResult) {
        FragmentActivity context = requireActivity();
        PasswordDialog passwordDialog = PasswordDialog.newInstance(5);
        passwordDialog.setTitleText(context.getString(R.string.tip_encrypt_file));
        passwordDialog.setContent(context.getString(R.string.tip_encrypt_need_password));
        passwordDialog.setConfirmText(context.getString(R.string.confirm));
        passwordDialog.setCancelText(context.getString(R.string.cancel));

        passwordDialog.setFile(fileResult.getFile());

        passwordDialog.setDecryptListener(new PasswordDialog.OnEncryptPasswordListener() {
            @Override
            public void onEncryptPassword(String pass) {
                Analytics.trackEventPairNoContext(
                        "S_Open_Success",
                        "S_Open_Method",
                        "export_poster");

                // The mode passed here is the CLOUD value set in initOnCreate, unless other code
                // has changed it on the shared view model since.
                posterViewModel.dispatchByMode(fileResult.getFile(), posterViewModel.getPublishMode(), fileResult.getFlag());
            }

            @Override
            public void onDecryptSuccess() {

            }
        });
        passwordDialog.setCancelListener(new PasswordDialog.OnCancelListener() {
            @Override
            public void cancel() {
                // Cancelling only resets the shared visible flag; this dialog stays open.
                mainViewModel.clearVisibleFlag();
            }
        });
        passwordDialog.show(context.getSupportFragmentManager(), "openEncryptFileFragment");

    }

    @Override
    public void initViews() {
        if (exportType == 0) {
            // The Boolean picks light or dark colors: true gives white icons and text on a #252525
            // card, and false gives black or #333333 on white.
            mainViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isNightTheme) {
                    // Restyling is skipped for cloud files, matching the dark-mode check in
                    // setupViews.
                    if (cloudFile == null) {
                        if (exportType == 0) {
                            shareViewBinding.ivClose.setColorFilter(Color.parseColor(isNightTheme ? "#FFFFFF" : "#000000"));
                            shareViewBinding.tvTitle.setTextColor(Color.parseColor(isNightTheme ? "#FFFFFF" : "#333333"));
                            shareViewBinding.cardBg.setCardBackgroundColor(Color.parseColor(!isNightTheme ? "#FFFFFF" : "#252525"));
                        } else {
                            exportViewBinding.closeIcon.setColorFilter(Color.parseColor(isNightTheme ? "#FFFFFF" : "#000000"));
                            exportViewBinding.titleText.setTextColor(Color.parseColor(isNightTheme ? "#FFFFFF" : "#333333"));
                            exportViewBinding.cardBg.setCardBackgroundColor(Color.parseColor(!isNightTheme ? "#FFFFFF" : "#252525"));
                        }
                    }
                }
            });
        }
        // The second step of the cloud-file poster path: a file loaded by loadMindFileAsync
        // arrives here and opens the password dialog.
        posterViewModel.getRecordsLiveData().observe(getViewLifecycleOwner(), mindFile -> {

            showEncryptPasswordDialog(mindFile);
        });
        // The map is serialized to JSON and handed to the poster screen; the shared flag is then
        // cleared and this dialog closes.
        posterViewModel.svgLive.observe(getViewLifecycleOwner(), new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                FlutterHelper.openPoster(getActivity(), GsonUtils.toJson(map));

                mainViewModel.clearVisibleFlag();
                dismiss();
            }
        });
        // The non-cloud poster path, started by prepareAiData, ends here the same way as svgLive.
        exportViewModel.aiData.observe(getViewLifecycleOwner(), new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                FlutterHelper.openPoster(getActivity(), GsonUtils.toJson(map));

                mainViewModel.clearVisibleFlag();
                dismiss();
            }
        });

        // On an error, the message is shown and the flag is cleared, but the dialog is not
        // dismissed, so the user can pick again.
        exportViewModel.ideaError.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.show(s);
                mainViewModel.clearVisibleFlag();
            }
        });

        exportViewModel.exportUris.observe(getViewLifecycleOwner(), new Observer<ArrayList<Uri>>() {
            @Override
            public void onChanged(ArrayList<Uri> uris) {
                // A null or empty list counts as failure; one URI goes to shareUri and, for
                // example, three go to shareUris together.
                if (uris != null && uris.size() > 0) {
                    if (uris.size() == 1) {
                        FileUtils.shareUri(getContext(), uris.get(0));
                    } else {
                        FileUtils.shareUris(getContext(), uris);
                    }

                    // 62 为 PDF 导出
                    String tipMessage = AppController.getLocalizedString(exportViewModel.getExportFormat() == 62 ? R.string.tip_export_success : R.string.tip_export_img);
                    // The message is posted with 80, the value of Gravity.BOTTOM, which the event
                    // observer below maps to ToastUtils.showToast.
                    mainViewModel.getItemRefs().setValue(new ExportMessage(tipMessage, 80));
                } else {
                    String failToCreate = AppController.getLocalizedString(exportViewModel.getExportFormat() == 62 ? R.string.tip_fail_to_create_pdf : R.string.tip_fail_to_create_pic);
                    mainViewModel.getItemRefs().setValue(new ExportMessage(failToCreate, 80));
                }

                // This runs after both success and failure, so the dialog always closes once an
                // export result arrives.
                mainViewModel.clearVisibleFlag();
                dismiss();
            }
        });

        mainViewModel.getPageLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Keeps the export mode in step with the page value published by the main view
                // model.
                exportViewModel.setExportMode(integer);
            }
        });

        posterViewModel.getEventLiveData().observe(getViewLifecycleOwner(), new Observer<ExportMessage>() {
            @Override
            public void onChanged(ExportMessage exportMessage) {
                // Matches the values of Gravity.BOTTOM (80) and Gravity.CENTER (17); messages with
                // any other gravity are dropped.
                switch (exportMessage.gravity) {
                    case 80:
                        ToastUtils.showToast(AppController.getApplication(), exportMessage.message, false);
                        break;
                    case 17:
                        ToastUtils.show(AppController.getApplication(), exportMessage.message, false);
                        break;
                }
            }
        });

        if (cloudFile != null) {
            // Cast to int because getDefaultValue returns a general type; -1 is used when the key
            // has never been stored.
            errorCloudType = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_cloud_type", -1);
            errorLastId = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_last_id", -1);
            errorNextId = (int) PrefsUtils.getDefaultValue(requireContext(), "show_error_file_next_id", -1);
        }
    }

    @Override
    public void initOnCreate() {
        // Activity scope is needed so this dialog and its host share the same instances;
        // requesting them on the fragment would create separate ones.
        exportViewModel = new ViewModelProvider(getActivity()).get(ExportViewModel.class);
        mainViewModel = new ViewModelProvider(getActivity()).get(StyleViewModel.class);
        posterViewModel = new ViewModelProvider(getActivity()).get(PublishViewModel.class);
        posterViewModel.setPublishMode(PublishMode.CLOUD);
    }

    /**
     * Static, so the flag is shared by every instance in the process, not just this one.
     */
    public static boolean dialogShown = false;

    /**
     * Tests and sets the flag in one step: the first call returns true and sets it, and any later
     * call returns false until resetShownFlag runs.
     */
    public boolean tryMarkShown() {
        boolean notShown = !dialogShown;

        if (notShown) {
            dialogShown = true;
        }

        return notShown;
    }

    public final void updateContentSize() {
        View target;
        if (exportType == 0) {
            target = shareViewBinding.memberBg;
        } else {
            target = exportViewBinding.memberBgLayout;
        }
        // Deferred with post so the layout params are read after the current setup pass, not
        // during inflation in onCreateView.
        target.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                target.setLayoutParams(layoutParams);
            }
        });
    }

    public void resetShownFlag() {
        dialogShown = false;
    }

    /**
     * Called from onAttach, before any view exists, and again on each configuration change, so the
     * size always reflects the current screen.
     */
    public final void loadScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());

        ScreenUtils.init(getContext());
    }

    /**
     * Runs inside onCreateView right after inflation, so the binding for the current exportType is
     * already set when the window, size, listeners, badges and VIP icon are configured.
     */
    public final void setupViews() {
        configureWindow();
        updateContentSize();
        int titleStringId = R.string.tip_export_set_title;

        if (exportType == 0) {
            shareViewBinding.ivClose.setOnClickListener(this);
            shareViewBinding.layoutToUnlock.rootLayout.setOnClickListener(this);
            shareViewBinding.layoutPoster.rootView.setOnClickListener(this);
            shareViewBinding.layoutMind.rootView.setOnClickListener(this);

            // In this branch exportType is always 0, so the share title is used.
            shareViewBinding.tvTitle.setText(AppController.getLocalizedString(exportType == 0 ? titleStringId : R.string.tip_export_export_title));

            // A translucent black card with a white title is used only when a page is open, dark
            // mode is active and no cloud file is set.
            if (PageManager.getCurrentPage() != null && ThemeColors.isDarkModeActive() && cloudFile == null) {
                shareViewBinding.tvTitle.setTextColor(Color.WHITE);
                shareViewBinding.cardBg.setCardBackgroundColor(Color.parseColor("#1e000000"));
            }
        } else {
            exportViewBinding.closeIcon.setOnClickListener(this);
            exportViewBinding.unlockBinding.rootLayout.setOnClickListener(this);
            exportViewBinding.posterBinding.rootLayout.setOnClickListener(this);
            exportViewBinding.imageBinding.root.setOnClickListener(this);
            exportViewBinding.pdfBinding.root.setOnClickListener(this);
            exportViewBinding.titleText.setText(AppController.getLocalizedString(exportType == 0 ? titleStringId : R.string.tip_export_export_title));

            if (PageManager.getCurrentPage() != null && ThemeColors.isDarkModeActive() && cloudFile == null) {
                exportViewBinding.titleText.setTextColor(Color.WHITE);
                exportViewBinding.cardBg.setCardBackgroundColor(Color.parseColor("#1e000000"));
            }
        }

        setupBadges();
        updateVipVisibility();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        loadScreenSize();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Ids are looked up from whichever binding exists, so each comparison below matches a
        // button in the active layout.
        int closeIconId = exportType == 0 ? shareViewBinding.ivClose.getId() : exportViewBinding.closeIcon.getId();
        int unlockButtonId = exportType == 0 ? shareViewBinding.layoutToUnlock.rootLayout.getId() : exportViewBinding.unlockBinding.rootLayout.getId();
        int posterId = exportType == 0 ? shareViewBinding.layoutPoster.rootView.getId() : exportViewBinding.posterBinding.rootLayout.getId();
        // A button missing from the active layout gets 0, which no inflated view id equals, so
        // that branch can never match.
        int mindId = exportType == 0 ? shareViewBinding.layoutMind.rootView.getId() : 0;
        int imageId = exportType == 0 ? 0 : exportViewBinding.imageBinding.root.getId();
        int pdfId = exportType == 0 ? 0 : exportViewBinding.pdfBinding.root.getId();
        if (view.getId() == closeIconId) {
            dismiss();
        } else if (view.getId() == unlockButtonId) {
            // Opens the subscription route with a source label that identifies this dialog.
            Router.handleUrlWithSource(requireActivity(), "myapp://mindmaster.app/subscribe", "App-【导出/分享】无水印导出");
        } else if (view.getId() == posterId) {
            if (exportType == 0) {
                Analytics.trackEventPairNoContext("S_Poster", "S_Poster_Method", "Share");
                Analytics.trackEventPairNoContext("S_Share", "S_Share_Method", "Poster");

                AnalyticsReporter.reportShareSuccess("app_share", "app_share_poster");
            } else {
                Analytics.trackEventPairNoContext("S_Poster", "S_Poster_Method", "Export");
                Analytics.trackEventPairNoContext("S_Export", "S_Export_Method", "Poster");

                AnalyticsReporter.reportExportSuccess("app_export", "app_export_Poster");
            }

            // A cloud file goes through loadMindFileAsync, then the password dialog, then
            // dispatch; otherwise prepareAiData feeds the aiData observer.
            if (cloudFile != null) {
                posterViewModel.loadMindFileAsync(cloudFile);
            } else {
                exportViewModel.prepareAiData();
            }
            // Shows a loading toast at once, because the poster opens only when an observer above
            // fires.
            ToastUtils.show(R.string.loading_now);
        } else if (view.getId() == mindId) {
            AnalyticsReporter.reportShareSuccess("app_share", "app_share_mindmap");
            Analytics.trackEventPairNoContext("S_Share", "S_Share_Method", "File");

            // Signals the host through the shared view model and leaves the rest of the work to
            // it.
            mainViewModel.getRotateFlags().setValue(Boolean.TRUE);
            dismiss();
        } else if (view.getId() == imageId) {
            AnalyticsReporter.reportExportSuccess("app_export", "app_export_Image");
            Analytics.trackEventPairNoContext("S_Export", "S_Export_Method", "Photo");

            // Only a single-page map is exported from here; with more pages the dialog just
            // closes.
            int itemCount = PageManager.getCurrentPage().getPages().size();
            // 61 为图片导出
            exportViewModel.setExportFormat(61);
            if (itemCount == 1) {
                boolean hasPermission = EDPermissionChecker.hasPermission(getContext(), EDPermissionChecker.getWriteStoragePermission());
                // Without write permission, the save flag is raised on the shared view model and
                // the export is not started; the click is still tracked before returning.
                if (!hasPermission) {
                    mainViewModel.setSaveFlagTrue();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The export result arrives later through the exportUris observer, which shares or
                // reports failure and then dismisses.
                exportViewModel.startExport(exportViewBinding.getRootView(), requireActivity());
            } else {
                dismiss();
            }
        } else if (view.getId() == pdfId) {
            AnalyticsReporter.reportExportSuccess("app_export", "app_export_PDF");

            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rereads the screen size and resizes the member background, because rotation can swap
        // width and height.
        loadScreenSize();
        updateContentSize();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so exportType already holds the right value when the base
        // class's onCreate runs.
        exportType = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        super.onCreate(savedInstanceState);
        Analytics.trackEventPairNoContext("S_Share", "S_Share_Method", "ExportSetDailog" + exportType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout chosen here fixes which binding every later method may touch.
        if (exportType == 0) {
            shareViewBinding = DialogExportShareSetBinding.inflate(inflater, container, false);
            setupViews();
            return shareViewBinding.getRoot();
        } else {
            exportViewBinding = ExportSetBinding.inflate(inflater, container, false);
            setupViews();
            return exportViewBinding.getRootView();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static flag lets the next show call open a dialog again.
        resetShownFlag();
        mainViewModel.clearVisibleFlag();

        // Saves the error values that initViews loaded, using the same keys.
        if (cloudFile != null) {
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_cloud_type", errorCloudType);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_last_id", errorLastId);
            PrefsUtils.putDefaultValue(requireContext(), "show_error_file_next_id", errorNextId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the subscription on each resume, for example after returning from the
        // subscription page opened by the unlock button.
        updateVipVisibility();
    }

    public final void setupExportPictureItem() {
        exportViewBinding.imageBinding.ivSetBg.setImageResource(R.drawable.vector_export_set_image);
        exportViewBinding.imageBinding.ivSetIcon.setImageResource(R.drawable.vector_export_set_image_icon);
        exportViewBinding.imageBinding.tvSetTitle.setText(getString(R.string.export_picture));
    }

    public void setCloudFile(CloudMapFileVO cloudFileVO) {
        this.cloudFile = cloudFileVO;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // A call made while another instance is showing is ignored without an error.
        if (tryMarkShown()) {
            super.show(manager, tag);
        }
    }

    public final void setupMindItem() {
        shareViewBinding.layoutMind.ivSetBg.setImageResource(R.drawable.vector_export_set_mind);
        shareViewBinding.layoutMind.ivSetIcon.setImageResource(R.drawable.vector_export_set_mind_icon);
        shareViewBinding.layoutMind.tvSetTitle.setText(getString(R.string.tip_export_set_title_mind));
    }

    public final void setupPdfItem() {
        exportViewBinding.pdfBinding.ivSetBg.setImageResource(R.drawable.vector_export_set_pdf);
        exportViewBinding.pdfBinding.ivSetIcon.setImageResource(R.drawable.vector_export_set_pdf_icon);
        exportViewBinding.pdfBinding.tvSetTitle.setText(getString(R.string.export_pdf));
    }

    public final void setupPosterItem() {
        if (exportType == 0) {
            shareViewBinding.layoutPoster.ivSetBg.setImageResource(R.drawable.vector_export_set_poster);
            shareViewBinding.layoutPoster.ivSetIcon.setImageResource(R.drawable.vector_export_set_poster_icon);
            shareViewBinding.layoutPoster.tvSetTitle.setText(getString(R.string.tip_export_set_title_poster));
            shareViewBinding.layoutPoster.tvSetDesc.setText(getString(R.string.tip_export_set_desc_poster));
            shareViewBinding.layoutPoster.tvSetDesc.setVisibility(View.VISIBLE);
        } else {
            exportViewBinding.posterBinding.ivSetBg.setImageResource(R.drawable.vector_export_set_poster);
            exportViewBinding.posterBinding.ivSetIcon.setImageResource(R.drawable.vector_export_set_poster_icon);
            exportViewBinding.posterBinding.tvSetTitle.setText(getString(R.string.tip_export_set_title_poster));
            exportViewBinding.posterBinding.tvSetDesc.setText(getString(R.string.tip_export_set_desc_poster));
            exportViewBinding.posterBinding.tvSetDesc.setVisibility(View.VISIBLE);
        }
    }

    public final void updateVipVisibility() {
        // The VIP image on the unlock button is hidden for subscribers and shown otherwise.
        boolean hasVip = VipLimitChecker.hasSubscription();
        if (exportType == 0) {
            shareViewBinding.layoutToUnlock.unlockVipImage.setVisibility(hasVip ? View.GONE : View.VISIBLE);
        } else {
            exportViewBinding.unlockBinding.unlockVipImage.setVisibility(hasVip ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The poster item is filled for every type; type 0 adds the mind item and type 1 hides the
     * mind row and fills the picture and PDF items, while any other type gets only the poster.
     */
    public final void setupBadges() {
        setupPosterItem();
        if (exportType == 0) {
            setupMindItem();
            // TimeUtils.isBeforeDate selects the hot badge while it returns true and the new badge
            // afterwards.
            shareViewBinding.ivSubscriptPoster.setImageResource(TimeUtils.isBeforeDate("2023-9-20") ? R.drawable.vector_subscript_hot : R.drawable.vector_subscript_new);
        } else if (exportType == 1) {
            exportViewBinding.mindLayout.setVisibility(View.GONE);
            exportViewBinding.exportLayout.setVisibility(View.VISIBLE);
            setupExportPictureItem();
            setupPdfItem();
            exportViewBinding.posterIcon.setImageResource(TimeUtils.isBeforeDate("2023-9-20") ? R.drawable.vector_subscript_hot : R.drawable.vector_subscript_new);
        }
    }

    /**
     * Returns early if there is no dialog or window yet; otherwise makes the window transparent,
     * full screen and anchored to the bottom.
     */
    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // Routes the dialog's dismiss to onDismiss, which resets the shown flag and saves the
        // error preferences.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The light status-bar flag exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Filling the whole screen lets the member background, sized by updateContentSize, cover
        // it, while touches outside still cancel the dialog.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.verticalMargin = 0.0F;
        layoutParams.horizontalMargin = 0.0F;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
