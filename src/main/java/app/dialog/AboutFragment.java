package app.dialog;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.mindmaster.view.app_view.main.MainActivityContainer;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.model.holder.HeadlineHolder;
import app.account2.UpdateChecker;
import app.account2.UpdateCheckerImpl;
import app.account2.style.ViewCallback;
import app.home.tabs.MainLaunchConfig;
import app.router.Router;
import app.common.ToastUtils;
import app.ui.binding.AboutBinding2;
import app.ui.dialog.PasswordDialog;
import app.util.ClipboardUtil;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;
import app.thirdparty.ThirdPartyAccountManager;
import app.report.ReportClient;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AboutFragment extends BaseFragment2 implements View.OnClickListener, EDPermissionChecker.PermissionResultListener {
    public AboutViewModel viewModel;
    public AboutBinding2 binding;
    public String downloadUrl;
    public String versionName;

    /**
     * Passes the build channel with the fixed arguments 137 and 0. The answer arrives later
     * through the observer set up in initPresenter.
     */
    public final void requestUpdate() {
        viewModel.checkVersion(MainLaunchConfig.getChannel(), 137, 0);
    }

    public void downloadApk(String apkUrl, String versionName) {
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(versionName)) {
            return;
        }
        // Stops when write permission is missing. The download then resumes from
        // onPermissionsResult.
        if (!permissionChecker.checkPermission(requireContext(), EDPermissionChecker.getWriteStoragePermission())) {
            return;
        }
        String rootPath = FileUtils.getDownloadDir(AppController.getApplication());
        File file = new File(rootPath);
        // Creates the download directory and any missing parents before the file path is handed to
        // installUpdate.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Dots are stripped from the version, so "10.2.1" gives the app-name string plus
        // "_1021.apk". The name is appended to rootPath without adding a separator.
        String appPath = rootPath + getString(R.string.MindMaster_str) + "_" + versionName.replaceAll("[.]", "") + ".apk";
        AppController.installUpdate(requireContext(), apkUrl, appPath);
    }

    public void showUpdateDialog(final String downloadUrl, String versionName) {
        PasswordDialog dialog = PasswordDialog.newInstance(2);
        dialog.setTitleText(getString(R.string.tip_find_new_version) + versionName);
        dialog.setConfirmText(getString(R.string.tip_download_upgrade));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmListener(new PasswordDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses this method's parameters, which match the fields set by the observer just
                // before the dialog is shown.
                downloadApk(downloadUrl, versionName);
            }
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "tipDetermineFragment");
    }

    @Override
    public void onPermissionsResult(String type, boolean allGranted, List<String> grantedList, List<String> rejectList) {
        // A partial grant does nothing, so the user has to confirm the download again.
        if (!allGranted) {
            return;
        }
        downloadApk(downloadUrl, versionName);
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(this).get(AboutViewModel.class);
        viewModel.updateState.getUpdateLiveData().observe(this, new Observer<HeadlineHolder>() {
            @Override
            public void onChanged(HeadlineHolder value) {
                // Unsuccessful checks are ignored without any message to the user.
                if (!value.isSuccess()) {
                    return;
                }

                // An empty headline means no newer build. Otherwise the headline is the download
                // URL and the subtitle is the version name.
                if (TextUtils.isEmpty(value.getHeadline())) {
                    showTitle(getString(R.string.tip_current_version_is_newest));
                    return;
                }
                // Saved in fields so onPermissionsResult can resume the download after the
                // permission prompt.
                downloadUrl = value.getHeadline();
                versionName = value.getSubtitle();

                showUpdateDialog(downloadUrl, versionName);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == binding.taskBackIcon.getId()){
            // Inside MainActivityContainer the back icon does nothing. Any other host activity is
            // finished.
            if(!(requireActivity() instanceof MainActivityContainer)){
                requireActivity().finish();
            }
        }else if(v.getId() == binding.scoreText.getId()){
            final Uri uri = Uri.parse("market://details?id=" + requireContext().getPackageName());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store page only if some installed app can handle the market URI. Otherwise
            // it shows a hint.
            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showTitle(getString(R.string.tip_not_install_app_store));
            }
        }else if(v.getId() == binding.officialWebsiteText.getId()){
            // The MindMasterG flag chooses between the global and the domestic site, as it does
            // for terms and privacy below.
            String url = DeviceState.getInstance().isMindMasterGFlag() ?
                    getString(R.string.global_mindmaster_url) :
                    getString(R.string.mindmaster_url);
            Router.handleAction(getActivity(), ActionData.newBuilder().withUrl(url).withTitle("")
                    .build());
        }else if(v.getId() == binding.checkUpdateText.getId()){
            // Each early return tracks the click itself because it skips the shared tracking call
            // at the end.
            if(!checkNetwork()){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            requestUpdate();
        }else if(v.getId() == binding.termsText.getId()){
            String url =  DeviceState.getInstance().isMindMasterGFlag() ?
                AppController.getLocalizedString(R.string.global_term_url) :
                AppController.getLocalizedString(R.string.cn_term_url);
            Router.handleAction(getActivity(), ActionData.newBuilder().withUrl(url).withTitle(getString(R.string.tip_terms_of_service))
                .build());
        }else if(v.getId() == binding.privacyPolicyText.getId()){
            String url =  DeviceState.getInstance().isMindMasterGFlag() ?
                AppController.getLocalizedString(R.string.global_privacy_url) :
                AppController.getLocalizedString(R.string.cn_privacy_url);
            Router.handleAction(getActivity(), ActionData.newBuilder().withUrl(url).withTitle(getString(R.string.tip_privacy_policy))
                .build());
        }else if(v.getId() == binding.tpnsPushText.getId()){
            // The row has text only in debug builds with a non-empty token, so a blank row copies
            // nothing.
            if(TextUtil.isBlank(binding.tpnsPushText.getText().toString())){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Copies a fresh token rather than the text shown in the row.
            String token = ThirdPartyAccountManager.getInstance().getPushToken(requireContext());
            ClipboardUtil.copyText(requireContext(), token);
            ToastUtils.show(requireContext(), AppController.getLocalizedString(R.string.tip_has_copy_link), false);
        }else if(v.getId() == binding.sensorDidText.getId()){
            if(TextUtil.isBlank(binding.sensorDidText.getText().toString())){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String did = ReportClient.getDistinctId();
            ClipboardUtil.copyText(requireContext(), did);
            ToastUtils.show(requireContext(), AppController.getLocalizedString(R.string.tip_has_copy_link), false);
        }
        // Reached by every branch that does not return early, so each click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AboutBinding2.inflate(inflater, container, false);
        binding.taskBackIcon.setOnClickListener(this);
        binding.scoreText.setOnClickListener(this);
        binding.officialWebsiteText.setOnClickListener(this);
        binding.privacyPolicyText.setOnClickListener(this);
        binding.termsText.setOnClickListener(this);
        binding.checkUpdateText.setOnClickListener(this);

        // The version shown comes from the installed package, prefixed with "V".
        binding.appVersionText.setText("V" + ScreenUtils.getVersionName(requireContext()));

        // Fills the current year into the localized authorization string.
        String authorization = AppController.getLocalizedString(R.string.tip_auth, Calendar.getInstance().get(Calendar.YEAR));
        binding.authorizationText.setText(authorization);
        binding.appNameText.setText(getString(DeviceState.getInstance().isMindMasterGFlag() ? R.string.ed_app_name_global : R.string.ed_app_name_phone));

        // Preference values: 1 means on, 2 means off, and 0 means never set. Only 1 turns the
        // switch on, so 0 and 2 both leave the switch in its default state.
        if ((Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "auto_report", 0) == 1) {
            binding.reportSwitch.setState(true);
        }

        binding.reportSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Stores the choice and applies it to the application at once.
                PrefsUtils.putDefaultValue(requireContext(), "auto_report", 1);
                AppController.getApplication().setAutoReport(true);
            }

            @Override
            public void close() {
                PrefsUtils.putDefaultValue(requireContext(), "auto_report", 2);
                AppController.getApplication().setAutoReport(false);
            }
        });

        // The token row is shown and made clickable only in debug builds with a non-empty token.
        // In other builds it keeps its layout visibility and has no click listener.
        if(ScreenUtils.isDebug(requireContext())){
            String token = ThirdPartyAccountManager.getInstance().getPushToken(requireContext());
            if(!TextUtils.isEmpty(token)){
                binding.tpnsPushText.setVisibility(View.VISIBLE);
                binding.tpnsPushText.setText("点击复制腾讯云推送token\n" + token);
                binding.tpnsPushText.setOnClickListener(this);
            }
        }

        // Same pattern for the analytics distinct id.
        if(ScreenUtils.isDebug(requireContext())){
            String did = ReportClient.getDistinctId();
            if(!TextUtils.isEmpty(did)){
                binding.sensorDidText.setVisibility(View.VISIBLE);
                binding.sensorDidText.setText("点击复制神策推送did\n" + did);
                binding.sensorDidText.setOnClickListener(this);
            }
        }

        return binding.getRootView();
    }

    /**
     * The update state and the checker share one ViewCallback, so results posted by the checker
     * reach the fragment's observer.
     */
    public static class AboutViewModel extends androidx.lifecycle.AndroidViewModel {
        public final ViewCallback updateState = new ViewCallback();
        /**
         * Field initializers run in order, so updateState already exists when it is passed to the
         * checker.
         */
        public final UpdateChecker updateRepo = new UpdateCheckerImpl(updateState);

        public AboutViewModel(Application application) {
            super(application);
        }

        public void checkVersion(String channel, int versionCode, int ext) {
            updateRepo.checkUpdate(channel, versionCode, ext);
        }
    }
}
