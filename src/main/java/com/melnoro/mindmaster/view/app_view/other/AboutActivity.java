/*
 * Runs the About screen: the logo, title and link targets depend on the isMindMasterGFlag switch,
 * and links open through Router. Checking for updates goes through AboutViewModel, whose
 * UpdateChecker reports into infoStore; initData observes that LiveData and, when a headline is
 * present, stores it as the download URL and the subtitle as the version, then offers them in a
 * confirm dialog. Confirming calls downloadApk, which needs write-storage permission;
 * onPermissionsResult retries it from the stored fields. A switch stores the error-report choice
 * under "auto_report" and applies it to the application. Debug builds add two rows that copy the
 * push token and the analytics distinct id.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.account2.UpdateChecker;
import app.account2.UpdateCheckerImpl;
import app.account2.style.ViewCallback;
import app.analytics3.AppController;
import app.common.ToastUtils;
import app.config.ConfigBizHelper;
import app.home.tabs.MainLaunchConfig;
import app.model.holder.HeadlineHolder;
import app.thirdparty.ThirdPartyAccountManager;
import app.report.ReportClient;
import app.router.Router;
import app.ui.binding.AboutBinding;
import app.ui.dialog.PasswordDialog;
import app.util.ClipboardUtil;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AboutActivity extends EDBaseActivity implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {

    public AboutViewModel viewModel;
    /**
     * Holds the last offered update so the permission callback can restart the download; set only
     * by the update observer.
     */
    public String downloadUrl;
    public String versionName;
    public AboutBinding binding;


    /**
     * Created through ViewModelProvider, so the checker and its callback store survive
     * configuration changes of the activity.
     */
    public static class AboutViewModel extends AndroidViewModel {

        /**
         * Passed into UpdateCheckerImpl below, which reports through it; initData observes its
         * update LiveData.
         */
        public final ViewCallback infoStore = new ViewCallback();

        public final UpdateChecker infoManager = new UpdateCheckerImpl(infoStore);

        public AboutViewModel(Application application) {
            super(application);
        }

        public void requestUpdateCheck(String channel, int version, int language) {
            infoManager.checkUpdate(channel, version, language);
        }

    }

    @Override
    public void onPermissionsResult(String tag, boolean has, List<String> grantedList, List<String> deniedList) {
        // A denial drops the download silently; a grant retries with the stored URL and version.
        if (!has) {
            return;
        }
        downloadApk(downloadUrl, versionName);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(AboutViewModel.class);

        viewModel.infoStore.getUpdateLiveData().observe(this, new Observer<HeadlineHolder>() {
            @Override
            public void onChanged(HeadlineHolder data) {
                // A disabled result is ignored with no toast.
                if (!data.isEnabled()) {
                    return;
                }

                // An update is offered only when the G flag is off and the headline is non-empty;
                // any other result reports the current version as newest.
                if (!DeviceState.getInstance().isMindMasterGFlag() && !TextUtils.isEmpty(data.getHeadline())) {
                    downloadUrl = data.getHeadline();
                    versionName = data.getSubtitle();
                    showUpdateDialog(downloadUrl, versionName);
                } else {
                    showShortToast(getString(R.string.tip_current_version_is_newest));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == binding.ivAboutBack.getId()) {
            finish();
        } else if (v.getId() == binding.tvOfficialWebsite.getId()) {
            String officialUrl;
            // The G flag picks the global site string; otherwise the regional one is used.
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                officialUrl = getString(R.string.global_mindmaster_url);
            } else {
                officialUrl = getString(R.string.mindmaster_url);
            }
            Router.handleAction(this, ActionData.newBuilder().withUrl(officialUrl).withTitle("").build());
        } else if (v.getId() == binding.tvCheckUpdate.getId()) {
            // Each early return tracks the click itself, because the tracking call at the end
            // would be skipped.
            if (!checkNetwork()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // With the G flag set, no server request is made and the version is always reported as
            // newest.
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                showShortToast(getString(R.string.tip_current_version_is_newest));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Reaches the server update check; requestStoragePermission sends the request directly
            // and prompts for nothing.
            requestStoragePermission();
        } else if (v.getId() == binding.tvTermsOfService.getId()) {
            String termsUrl;
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                // Terms and privacy links use localized strings chosen by the same flag as the
                // website link.
                termsUrl = AppController.getLocalizedString(R.string.global_term_url);
            } else {
                termsUrl = AppController.getLocalizedString(R.string.cn_term_url);
            }

            Router.handleAction(this, ActionData.newBuilder()
                    .withUrl(termsUrl)
                    .withTitle(getString(R.string.tip_terms_of_service))
                    .build());
        } else if (v.getId() == binding.tvPrivacyPolicy.getId()) {
            String privacyUrl;
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                privacyUrl = AppController.getLocalizedString(R.string.global_privacy_url);
            } else {
                privacyUrl = AppController.getLocalizedString(R.string.cn_privacy_url);
            }

            Router.handleAction(this, ActionData.newBuilder()
                    .withUrl(privacyUrl)
                    .withTitle(getString(R.string.tip_privacy_policy))
                    .build());
        } else if (v.getId() == binding.tvTpnsPush.getId()) {
            // A blank label means the row was never filled in, so there is nothing to copy.
            if (TextUtil.isBlank(binding.tvTpnsPush.getText().toString())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Copies a freshly fetched token, not the label text with its prefix.
            ClipboardUtil.copyText(this, ThirdPartyAccountManager.getInstance().getPushToken(this));
            ToastUtils.show(this, AppController.getLocalizedString(R.string.tip_has_copy_link), false);
        } else if (v.getId() == binding.tvSensorDid.getId()) {
            if (TextUtil.isBlank(binding.tvSensorDid.getText().toString())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Copies the analytics distinct id, read again at click time.
            ClipboardUtil.copyText(getApplicationContext(), ReportClient.getDistinctId());
            ToastUtils.show(AppController.getLocalizedString(R.string.tip_has_copy_link));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AboutBinding.inflate(getLayoutInflater());

        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);

        binding.ivAppLogo.setImageResource(DeviceState.getInstance().isMindMasterGFlag() ?
                R.drawable.vector_about_logo_en :
                R.drawable.vector_about_logo_cn);

        binding.tvAboutTitle.setText(getResources().getString(DeviceState.getInstance().isMindMasterGFlag() ?
                R.string.tip_about_edrawmind :
                R.string.about));


        binding.ivAboutBack.setOnClickListener(this);
        binding.tvOfficialWebsite.setOnClickListener(this);
        binding.tvPrivacyPolicy.setOnClickListener(this);
        binding.tvTermsOfService.setOnClickListener(this);
        binding.tvCheckUpdate.setOnClickListener(this);

        // This local shadows the versionName field, so the update version is untouched; e.g. a
        // version name of "10.1.2" shows as "V10.1.2".
        String versionName = "V" + ScreenUtils.getVersionName(this);
        binding.tvVersionName.setText(versionName);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String authTip = AppController.getLocalizedString(R.string.tip_auth, currentYear);
        binding.tvAuthorization.setText(authTip);

        // The stored value is 1 for on, 2 for off and 0 when never set; only 1 turns the switch on
        // here.
        int data = (int) PrefsUtils.getDefaultValue(AppController.getAppContext(), "auto_report", 0);
        if (data == 1) {
            binding.switchSendReportError.setState(true);
        }
        // Each toggle both persists the choice and applies it to the running application at once.
        binding.switchSendReportError.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                PrefsUtils.putDefaultValue(AboutActivity.this, "auto_report", 1);
                AppController.getApplication().setAutoReport(true);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(AboutActivity.this, "auto_report", 2);
                AppController.getApplication().setAutoReport(false);
            }
        });

        // Debug-only rows get a prefixed label and a click listener; release builds never wire
        // them.
        if (ScreenUtils.isDebug(this)) {
            binding.tvTpnsPush.setVisibility(View.VISIBLE);
            binding.tvTpnsPush.setText("点击复制腾讯云推送token\n" + ThirdPartyAccountManager.getInstance().getPushToken(this));
            binding.tvTpnsPush.setOnClickListener(this);
        }

        if (ScreenUtils.isDebug(getApplicationContext())) {
            String did = ReportClient.getDistinctId();
            // The distinct-id row appears only when the id is non-empty.
            if (!TextUtils.isEmpty(did)) {
                binding.tvSensorDid.setVisibility(View.VISIBLE);
                binding.tvSensorDid.setText("点击复制神策推送did\n" + did);
                binding.tvSensorDid.setOnClickListener(this);
            }
        }

        // The view tree is attached after all binding setup, and unsupported rows are hidden last.
        setContentView(binding.getRoot());
        hideUnsupportedViews();
    }

    /**
     * Sends the update check with the launch channel and the fixed arguments 137 and 0 for version
     * and language.
     */
    public final void requestStoragePermission() {
        viewModel.requestUpdateCheck(MainLaunchConfig.getChannel(),
                137,
                0);
    }

    public void hideUnsupportedViews() {
        // Hides both the website row and its arrow when links are disabled.
        if (!ConfigBizHelper.isEdrawLinksEnabled()) {
            binding.tvOfficialWebsite.setVisibility(View.GONE);
            binding.ivOfficialWebsiteMore.setVisibility(View.GONE);
        }
    }


    public void downloadApk(String url, String versionName) {
        // Without both a URL and a version there is nothing to name the file after, so it returns.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(versionName)) {
            return;
        }

        // Without permission it returns; onPermissionsResult reruns this with the stored fields
        // when a grant is reported.
        boolean hasPermission = permissionChecker.checkPermission(this, EDPermissionChecker.getWriteStoragePermission());

        if (!hasPermission) {
            return;
        }

        String rootDir = FileUtils.getDownloadDir(AppController.getAppContext());
        File downloadFolder = new File(rootDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        // Dots are removed, so version "10.1.2" gives "_1012" and the target is the download dir,
        // the app name string and "_1012.apk", joined without an added separator.
        String fileName = "_" + versionName.replaceAll("[.]", "");
        AppController.installUpdate(this, url, rootDir + getString(R.string.MindMaster_str) + fileName + ".apk");
    }

    public void showUpdateDialog(String url, String versionName) {
        // Argument 2 is passed to newInstance as given.
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(getString(R.string.tip_find_new_version) + versionName);
        dialog.setConfirmText(getString(R.string.tip_download_upgrade));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses the URL and version captured for this dialog, not the activity fields.
                downloadApk(url, versionName);
            }
        });
        dialog.show(getSupportFragmentManager(), "tipDetermineFragment");
    }

}
