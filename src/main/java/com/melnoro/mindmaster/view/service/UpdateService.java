/*
 * Downloads an APK in the background and shows its progress in one status-bar notification.
 * onStartCommand reads the "apkUrl" and "localPath" extras and posts the first notification. It
 * takes the file name without its extension as the title and hands both strings to a
 * FileDownloader, whose callback drives the rest. Progress callbacks update the shared builder,
 * notification and lastProgress fields. A holder reporting isPaused posts its summary on the
 * "bus_key_install_packages" LiveDataBus channel, a failed one removes the notification, and both
 * stop the service.
 */
package com.melnoro.mindmaster.view.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import app.model.holder.TimeSpanHolder;
import app.account2.DownloadCallback;
import app.account2.Downloader;
import app.account2.FileDownloader;
import app.analytics3.AppController;
import app.livedata.LiveDataBus;

import java.io.File;

public class UpdateService extends Service {
    public String apkName;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public Notification notification;
    /**
     * Used for notify and cancel, except the isPaused branch, which cancels the literal id 1; both
     * refer to the same notification only while this stays 1.
     */
    public int notificationId = 1;
    /**
     * Highest whole percentage shown so far; since it starts at 0, callbacks that compute 0% leave
     * the initial "0%" notification alone.
     */
    public int lastProgress;
    /**
     * Replaced by a new FileDownloader on each start command that carries both extras.
     */
    public Downloader downloader;
    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // A null intent carries no extras, so there is nothing to download and the service stops
        // at once.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(null, flags, startId);
        }
        String apkUrl = intent.getStringExtra("apkUrl");
        String localPath = intent.getStringExtra("localPath");
        // Both extras must be non-empty; otherwise the service stops without posting any
        // notification.
        if (!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(localPath)) {
            showProgressNotification();
            File apkFile = new File(localPath);
            apkName = apkFile.getName();
            // Example: a localPath ending in "mind.apk" gives apkName "mind"; a name with no dot
            // is kept whole.
            if (!TextUtils.isEmpty(apkName)) {
                int dotIndex = apkName.lastIndexOf(".");//取文件名稱
                if (dotIndex >= 0) {
                    apkName = apkName.substring(0, dotIndex);
                }
            }

            downloader = new FileDownloader(new DownloadCallback() {
                @Override
                public void onDownloadProgress(final TimeSpanHolder q) {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // isPaused is tested before isSuccess, so a holder reporting both takes the
                    // install path.
                    if (q.isPaused()) {
                        notificationManager.cancel(1);
                        // The summary becomes the LiveDataBus event; the literal id 1 matches
                        // notificationId only while that field keeps its initial value.
                        startInstall(UpdateService.this,q.getSummary());
                    } else if (!q.isSuccess()) {
                        // On failure no event is posted; the service stops and its notification is
                        // removed.
                        UpdateService.this.stopSelf();
                        notificationManager.cancel(notificationId);

                    } else {
                        // Only refresh the notification when the whole percentage grows
                        int progress = (int) (q.getStart() * 1.0F / q.getEnd() * 100.0F);
                        // Example: start 512 of end 2048 gives 512.0/2048*100 = 25; multiplying by
                        // 1.0F makes the division floating point, so it does not truncate to 0
                        // before scaling.
                        if (progress > lastProgress) {
                            // The percentage is recomputed here with the same formula, and the
                            // title is switched from the generic updating text to apkName.
                            notificationBuilder.setContentText(getString(R.string.tip_download_progress)+(int) (q.getStart() * 1.0F / q.getEnd() * 100.0F) + "%")
                                    .setProgress(100, (int) (q.getStart() * 1.0F / q.getEnd() * 100.0F), false).setContentTitle(apkName);
                            notification = notificationBuilder.build();
                            notificationManager.notify(notificationId, notification);
                            PushAutoTrackHelper.onNotify(notificationManager, notificationId, notification);
                            lastProgress = progress;
                        }
                    }
                }
            });
            // From here on, the notification is driven only by the callback above.
            downloader.download(apkUrl, localPath);
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the notification that the progress callbacks later reuse, so it must run before
     * download starts. On Android O and later it first registers the low-importance "mindmaster"
     * channel, because notifications posted there without a channel are not shown. It then posts
     * an indeterminate bar with "0%" under the notificationId.
     */
    public final void showProgressNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "mindmaster";
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.ed_app_name_cn), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(AppController.getApplication(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(AppController.getApplication());
        }
        notificationBuilder.setContentTitle(getString(R.string.tip_updating)).setSmallIcon(R.mipmap.ic_mindmaster).setLargeIcon
                (BitmapFactory.decodeResource(AppController.getApplication().getResources(), R.mipmap.ic_mindmaster)).setDefaults
                (Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentText(getString(R.string.tip_download_progress)+"0%");

        // Indeterminate until the first percentage above 0 replaces it with a determinate bar out
        // of 100.
        notificationBuilder.setProgress(100, 0, true);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);

        notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(notificationManager, notificationId, notification);
    }

    /**
     * Static entry point that just forwards to the instance's postInstallEvent.
     */
    public static void startInstall(UpdateService updateService, String summary) {
        updateService.postInstallEvent(summary);
    }

    /**
     * Posts the event before stopping, so observers receive it even though this service's work
     * ends here.
     */
    public final void postInstallEvent(String event) {
        LiveDataBus.getInstance().getChannel("bus_key_install_packages").post(event);
        this.stopSelf();
    }
}
