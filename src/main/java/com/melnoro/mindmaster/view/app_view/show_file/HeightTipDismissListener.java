/*
 * Handles dismissal of StorageTipTask's high-version-document dialog by running
 * checkPerformanceTip. It uses the same five captured values as the confirm listener and computes
 * the intro flag the same way: hasShowIntro, and more than 1048576 bytes free or a positive
 * subscription id.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import app.ui.dialog.PasswordDialog;

class HeightTipDismissListener implements PasswordDialog.DismissListener {
    private final StorageTipTask deps;
    private final boolean hasShowIntro;
    private final long maxRemainingVol;
    private final long userRemainingVol;
    private final int subscriptionId;

    public HeightTipDismissListener(StorageTipTask deps, boolean hasShowIntro, long maxRemainingVol, long userRemainingVol, int subscriptionId) {
        this.deps = deps;
        this.hasShowIntro = hasShowIntro;
        this.maxRemainingVol = maxRemainingVol;
        this.userRemainingVol = userRemainingVol;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void dismiss() {
        // Example: hasShowIntro true, max 2097152, used 0 leaves 2097152, which is above 1048576,
        // so the flag is true whatever the subscription.
        deps.activity.checkPerformanceTip(deps.document, hasShowIntro && (maxRemainingVol - userRemainingVol > 1048576L || subscriptionId > 0));
    }
}
