/*
 * Completes an open on the UI thread, reached from openDocument. It reads the subscription and
 * cloud-storage preferences and reports a near-full quota. It then either shows the
 * high-version-document dialog, whose three HeightTip listeners receive this task and the same
 * values, or goes straight to checkPerformanceTip and the edit-mode tip. Last, it shows the
 * error-file recovery toast once.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import android.view.Gravity;

import com.melnoro.mindmasterg.R;

import app.livedata.ExportMessage;
import app.analytics.Analytics;
import app.mindmap.doc.layout.BackgroundController;
import app.sector.geom.ScreenScale;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.ui.dialog.PasswordDialog;
import app.util.PrefsUtils;

/**
 * The fields are package-visible so the HeightTip listeners can reach the activity and the
 * document.
 */
final class StorageTipTask implements Runnable {
    final ShowContainerActivity activity;
    final boolean remindHighVersion;
    final BackgroundController document;
    final int fileId;

    public StorageTipTask(ShowContainerActivity activity, boolean remindHighVersion, BackgroundController document, int fileId) {
        this.activity = activity;
        this.remindHighVersion = remindHighVersion;
        this.document = document;
        this.fileId = fileId;
    }

    @Override
    public void run() {
        // The subscription id comes from "user_spid". syncListener in the activity reads
        // "subscription" instead.
        int subscriptionId = (Integer) PrefsUtils.getDefaultValue(activity, "user_spid", 0);

        long userRemainingVol = (Long) PrefsUtils.getDefaultValue(activity, "used_stroge", 0L);
        long maxRemainingVol = (Long) PrefsUtils.getDefaultValue(activity, "max_storage", 0L);

        // True while "is_show_intro_edit" is still 0.
        boolean hasShowIntro = ((Integer) PrefsUtils.getDefaultValue(activity, "is_show_intro_edit", 0)).intValue() == 0;

        // less than 1 MB of cloud storage left without a subscription
        if (maxRemainingVol - userRemainingVol <= 1048576L && subscriptionId == 0) {
            // Example: max 104857600 and used 104333312 leave 524288, which is at most 1048576, so
            // with "user_spid" 0 this reports.
            Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.BUY_LIMIT, AnalyticsReporter.SPACE_LIMIT);
            activity.onSyncUploadFail();
        }

        // The reminder needs the preference on, a caller that opened an existing archive, and a
        // high-version document. While it shows, the edit-mode tip is skipped.
        if ((Boolean) PrefsUtils.getOtherValue(activity, "remind_open_doc_height", Boolean.TRUE) && remindHighVersion && document.isHighVersionDoc()) {
            PasswordDialog dialogFragment = PasswordDialog.newInstance(2);
            dialogFragment.setTitleText(activity.getString(R.string.tip_open_hign_version_doc));
            dialogFragment.setConfirmText(activity.getString(R.string.tip_open_file));
            dialogFragment.setCancelText(activity.getString(R.string.tip_cancel));
            dialogFragment.setConfirmListener(new HeightTipConfirmListener(this, hasShowIntro, maxRemainingVol, userRemainingVol, subscriptionId));
            dialogFragment.setCancelListener(new HeightTipCancelListener(this));
            dialogFragment.setDismissListener(new HeightTipDismissListener(this, hasShowIntro, maxRemainingVol, userRemainingVol, subscriptionId));
            dialogFragment.show(activity.getSupportFragmentManager(), "tipHeightVersionFragment");
        } else {
            // The intro flag is computed as in the listeners: hasShowIntro, and more than 1048576
            // bytes free or a positive subscription id.
            activity.checkPerformanceTip(document, hasShowIntro && (maxRemainingVol - userRemainingVol > 1048576L || subscriptionId > 0));
            if (!UserSession.firstInstall) {
                activity.showEditModeTip();
            }
        }

        // the file recovered from an earlier error is being opened again
        int lastErrorFileId = (Integer) PrefsUtils.getDefaultValue(activity, "show_error_file_last_id", -1);
        // Only positive ids match. The keys are reset afterwards, so the recovery toast shows once
        // per recorded file.
        if (lastErrorFileId > 0 && lastErrorFileId == fileId) {
            document.setErrorMode(true);
            activity.docViewModel.getItemRefs().postValue(new ExportMessage(activity.getString(R.string.tip_recover_error_file),
                    Gravity.TOP, 0, (int) (ScreenScale.getDensity() * 50.0F)));
            PrefsUtils.putDefaultValue(activity, "show_error_file_last_id", -1);
            PrefsUtils.putDefaultValue(activity, "show_error_file_recover_tip", 1);
            PrefsUtils.putDefaultValue(activity, "show_error_file_cloud_type", -1);
        }
    }
}
