/*
 * About screen that shows the version, opens the store page and social pages, and holds a
 * crash-report switch. It also runs a self-update flow. checkUpdate fetches a version record on a
 * background executor and posts it to UpdateHandler as message 1. The handler compares the server
 * versionCode with the installed one and may show the update dialog. Accepting the dialog calls
 * startDownload, which checks the storage permission, shows the progress dialog through message 2
 * and starts the Downloader. Progress comes back through onDownloadProgress as message 3 and ends
 * in dispatchDownloadState. The handler sets newVersionName and downloadUrl, and startDownload
 * reads them.
 */
package com.melnoro.mindmaster.view.app_view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.common.bean.event.DownloadState;
import lib.common.app.presenter.DefaultDownloader;
import lib.common.app.presenter.DownloadListener;
import app.account2.Downloader;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.core.util.thread.ThreadPool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * 关于页面
 *
 */
public class AboutActivity extends EDBaseActivity implements View.OnClickListener, DownloadListener {

    public ImageView backButton;
    public ImageView appLogo;
    public TextView versionNameView;
    public TextView officialWebsiteView;
    public TextView facebookView;
    public TextView twitterView;
    public TextView scoreView;
    public TextView checkUpdateView;
    public SlideSwitch reportSwitch;
    public AlertDialog updateDialog;
    /**
     * Created in onCreate on the UI thread, so its messages run there. The background fetch and
     * the download callbacks post to it instead of touching views.
     */
    public UpdateHandler updateHandler;
    /**
     * The installed app's version code, compared with the server's versionCode.
     */
    public int versionCode;
    /**
     * Set from the server record by UpdateHandler. It is used in the dialog message and the
     * download file name.
     */
    public String newVersionName;
    public String downloadUrl;

    /**
     * Created on the first startDownload and reused afterwards. Message 2 shows it, and
     * dispatchDownloadState updates and dismisses it.
     */
    public ProgressDialog downloadDialog;

    public Downloader updater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setStatusBar(getResources().getColor(R.color.white), true);
        backButton = findViewById(R.id.iv_about_back);
        scoreView = findViewById(R.id.tv_score);
        checkUpdateView = findViewById(R.id.tv_check_update);
        officialWebsiteView = findViewById(R.id.tv_official_website);
        twitterView = findViewById(R.id.tv_official_twitter);
        facebookView = findViewById(R.id.tv_official_facebook);
        appLogo = findViewById(R.id.iv_app_logo);

        versionNameView = findViewById(R.id.tv_app_version_name);
        reportSwitch = findViewById(R.id.switch_send_report_error);

        backButton.setOnClickListener(this);
        scoreView.setOnClickListener(this);
        officialWebsiteView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        versionNameView.setText(getString(R.string.tip_current_version_code) + ScreenUtils.getVersionName(this));
        updateHandler = new UpdateHandler(this);

        versionCode = ScreenUtils.getVersionCode(this);
        String versionName = ScreenUtils.getVersionName(this);
        updater = new DefaultDownloader(AboutActivity.this);

        // The switch writes "auto_report" as 1 for on and 2 for off. Only 1 turns the switch on
        // here. The default 0 and the value 2 leave it in its layout state.
        if ((Integer) PrefsUtils.getDefaultValue(this, "auto_report", 0) == 1) {
            reportSwitch.setState(true);
        }

        reportSwitch.setSlideListener(new SlideSwitch.SlideListener() {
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

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            // Cancelling first stops any download started from this screen before the activity
            // finishes.
            if (updater != null) {
                updater.cancel();
            }
            finish();
        } else if (v.getId() == scoreView.getId()) {
            //跳转Google score
            String url = "market://details?id=" + getPackageName();
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showToast(getString(R.string.tip_not_install_app_store));
            }
        } else if (v.getId() == officialWebsiteView.getId()) {
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_view));
            intent.setData(Uri.parse(getString(R.string.mindmaster_url)));
            startActivity(intent);
        } else if (v.getId() == checkUpdateView.getId()) {
            // With no network, the click does nothing.
            if (!isNetworkAvailable()) {
                return;
            }
            //检测版本信息
            checkUpdate();
        } else if (v.getId() == twitterView.getId()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://twitter.com/sampleapps"));
            startActivity(intent);
        } else if (v.getId() == facebookView.getId()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getFacebookUrl(this)));
            startActivity(intent);
        }
    }

    public String getFacebookUrl(Context context) {
        String FACEBOOK_URL = "https://www.facebook.com/" + "sampleapps";
        String FACEBOOK_PAGE_ID = "sampleapps";
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL;
        }
    }

    /**
     * The network read runs on ThreadPool's executor, off the UI thread. Every line of the
     * response is joined without separators and sent to UpdateHandler as message 1. An IOException
     * only prints its stack trace, so the user sees no message for it.
     */
    public final void checkUpdate() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://update.example/update/mmandroidversion.php");
                    URLConnection connection = url.openConnection();
                    try (InputStream in = connection.getInputStream();
                         InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                         BufferedReader bufferedReader = new BufferedReader(reader)) {
                        StringBuilder builder = new StringBuilder();
                        String str;
                        while ((str = bufferedReader.readLine()) != null) {
                            builder.append(str);
                        }
                        updateHandler.sendMessage(updateHandler.obtainMessage(1, builder.toString()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPool.getExecutor().submit(runnable);
    }


    /**
     * Static bridge that the handler uses to pass a DownloadState to the activity it holds.
     */
    public static void updateDownloadState(AboutActivity activity, DownloadState downloadState) {
        activity.dispatchDownloadState(downloadState);
    }

    /**
     * A successful state that is not finished sets the bar's maximum and position, both narrowed
     * to int. A finished state dismisses the dialog and opens the file at getFilePath. Any failure
     * shows a toast and dismisses the dialog. startDownload must already have created
     * downloadDialog.
     */
    public final void dispatchDownloadState(DownloadState downloadState) {
        if (downloadState.isSuccess()) {
            if (downloadState.isFinished()) {
                downloadDialog.dismiss();
                openApk(downloadState.getFilePath());
            } else {
                downloadDialog.setMax((int) downloadState.getTotal());
                downloadDialog.setProgress((int) downloadState.getProgress());
            }
        } else {
            showToast(getString(R.string.tip_download_fail));
            downloadDialog.dismiss();
        }
    }

    public void startDownload() {
        // On API 29 and above, the write permission counts as granted without a check.
        int WriteExternalPermission = Build.VERSION.SDK_INT >= 29 ? PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the grant, it requests the permission with code 102 and returns.
        // onRequestPermissionsResult calls startDownload again if the permission is granted.
        if (WriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_external_rationale), 102);
            return;
        }

        if (downloadDialog == null) {
            downloadDialog = new ProgressDialog(AboutActivity.this);
            downloadDialog.setTitle(getString(R.string.tip_download_now));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        final String fileDir = FileUtils.getDirectory(AppController.getAppContext());
        File preDir = new File(fileDir);
        if (!preDir.exists()) {
            preDir.mkdirs();
        }

        // The dialog is shown through the handler as message 2, like every other dialog update.
        updateHandler.sendEmptyMessage(2);

        // Dots are stripped from the version name for the file name. For example, "2.3.1" becomes
        // "231", giving the app name followed by _231.apk.
        String versionCode = newVersionName.replaceAll("[.]", "");
        String target = fileDir
                + getString(R.string.ed_app_name)
                + "_" + versionCode
                + ".apk";

        // If that file already exists, a millisecond timestamp is added to the name so the earlier
        // download is kept.
        if (new File(target).exists()) {
            target = fileDir
                    + getString(R.string.ed_app_name)
                    + "_" + versionCode
                    + "_" + System.currentTimeMillis()
                    + ".apk";
        }

        updater.download(downloadUrl, target);
    }

    @Override
    public void onDownloadProgress(DownloadState downloadState) {
        // The state is posted as message 3 instead of updating the dialog here, so
        // dispatchDownloadState runs on the handler's UI thread.
        updateHandler.sendMessage(updateHandler.obtainMessage(3, downloadState));
    }

    /**
     * Message codes: 1 carries the version record string, 2 shows the download dialog, and 3
     * carries a DownloadState. As an inner class it writes newVersionName and downloadUrl
     * directly, and reaches methods through activityRef.
     */
    public class UpdateHandler extends Handler {

        public WeakReference<AboutActivity> activityRef;

        public UpdateHandler(AboutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, calling any message callback or handleMessage. The
            // codes below are handled after it.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    String version = String.valueOf(msg.obj);
                    // OrderedField keeps the keys in their JSON order. A null result skips all
                    // version handling.
                    JSONObject object = JSON.parseObject(version, Feature.OrderedField);
                    if (object != null) {
                        String newVersionCode = null;
                        if (object.containsKey("versionCode")) {
                            newVersionCode = object.getString("versionCode");
                        }

                        if (object.containsKey("versionName")) {
                            newVersionName = object.getString("versionName");
                        }

                        if (object.containsKey("url")) {
                            downloadUrl = object.getString("url");
                        }

                        // All three values must be non-empty. The server versionCode is then
                        // parsed as an int, and an update is offered only if it is larger. For
                        // example, with a local 120, a server "121" shows the dialog and "120"
                        // shows the newest-version toast.
                        if (!TextUtils.isEmpty(newVersionCode) && !TextUtils.isEmpty(newVersionName) && !TextUtils.isEmpty(downloadUrl)) {
                            if (versionCode < Integer.parseInt(newVersionCode)) {
                                activityRef.get().showUpdateDialog();
                            } else {
                                // 应用未更新
                                activityRef.get().showToast(getString(R.string.tip_current_version_is_newest));
                            }
                        } else {
                            // If the activity has already been collected, it returns without a
                            // toast.
                            if (activityRef == null || activityRef.get() == null) {
                                return;
                            }
                            activityRef.get().showToast(getString(R.string.tip_obtain_version));
                        }
                    }
                    break;
                case 2:
                    downloadDialog.show();
                    break;
                case 3:
                    AboutActivity.updateDownloadState(activityRef.get(), (DownloadState) msg.obj);
                    break;
            }
        }
    }

    /**
     * If the file no longer exists, it returns without doing anything. Otherwise the file is
     * opened through a URI from FileUtils.getUriForFile with the package-archive MIME type. The
     * read grant lets the installer open that URI. NEW_TASK is set first and the grant is added
     * after it, so both flags apply.
     */
    public final void openApk(final String fileName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final File file = new File(fileName);

        if (!file.exists()) {
            return;
        }

        final Uri uri = FileUtils.getUriForFile(this, file);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * The dialog is built once and reused, and its message is reset on every call with the latest
     * newVersionName. The buttons are styled after show(), because getButton returns them only
     * once the dialog has been created.
     */
    public void showUpdateDialog() {
        if (updateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.tip));
            builder.setIcon(R.mipmap.ic_mindmaster);
            builder.setPositiveButton(getString(R.string.tip_download_upgrade), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            updateDialog = builder.create();
        }
        updateDialog.setMessage(getString(R.string.tip_find_new_version) + newVersionName);
        updateDialog.show();
        updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
        updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.fill_color_default));
        updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }

    @Override
    public void onBackPressed() {
        // Cancels any running download, the same as the back button in the layout.
        super.onBackPressed();
        if (updater != null) {
            updater.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults is ignored. For code 102, a grant retries startDownload. A denial
        // where the system no longer shows a rationale, meaning the user chose not to be asked
        // again, opens the denied dialog. Other codes go to the superclass.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 102: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startDownload();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                            // Permission Denied
                            showPermissionDeniedDialog();
                        }
                    }

                    break;
                }
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

    }
}
