/*
 * Shows a screen that opens the installed HD app, or downloads it when it is not installed. The
 * back icon only closes the screen. The download button looks for the package
 * AppConstants.HD_PACKAGE_NAME and starts it through its launch intent when it is present.
 * Otherwise the button picks one of two APK URLs by channel, changes its own label and passes the
 * URL and a local file path to AppController.installUpdate. Every click is passed to
 * SensorsDataAutoTrackHelper after the handler's own work.
 */
package com.melnoro.mindmaster.view.app_view.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.common.base.event.DownloadEvent;
import app.account2.DownloadCallback;
import app.common.ui.download.DownloadPresenter;
import app.analytics3.AppController;
import app.net.AppConstants;
import app.core.util.AppUtils;
import app.util.FileUtils;

public class DownloadHDActivity extends AppCompatActivity implements DownloadCallback {

    public TextView downloadButton;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_hd);

        backButton = findViewById(R.id.iv_download_back);
        downloadButton = findViewById(R.id.tv_to_download);

        new DownloadPresenter(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The installed check comes first, so an existing copy is opened instead of being
                // downloaded again.
                if (AppUtils.isAppInstalled(DownloadHDActivity.this, AppConstants.HD_PACKAGE_NAME)) {
                    Intent intent = DownloadHDActivity.this.getPackageManager().getLaunchIntentForPackage(AppConstants.HD_PACKAGE_NAME);
                    DownloadHDActivity.this.startActivity(intent);
                } else {
                    String path;
                    // The default channel downloads the first APK and every other channel
                    // downloads the second.
                    if (AppUtils.isDefaultChannel()) {
                        path = "https://downloads.example/download/app-tablet-release.apk";
                    } else {
                        path = "https://downloads.example/download/app-tablet-huawei-release.apk";
                    }
                    downloadButton.setText(AppController.getLocalizedString(R.string.tip_download_now));
                    final String filePath;
                    // The path joins the download directory, the localized app name and _HD.apk
                    // with plain concatenation, so any separator has to come from the
                    // getDownloadDir value.
                    filePath = FileUtils.getDownloadDir() + getString(R.string.MindMaster_str) + "_HD.apk";
                    AppController.installUpdate(DownloadHDActivity.this, path, filePath);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Required by DownloadCallback; the body is empty, so download events leave this screen
     * unchanged.
     */
    @Override
    public void onDownloadEvent(DownloadEvent downloadEvent) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
