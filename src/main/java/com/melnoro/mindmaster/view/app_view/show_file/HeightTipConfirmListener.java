/*
 * Handles confirm on StorageTipTask's high-version-document dialog. It continues opening through
 * checkPerformanceTip with the task's document. The intro flag is set only when hasShowIntro holds
 * and either more than 1048576 bytes of storage remain or the subscription id is positive.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import app.ui.dialog.PasswordDialog;

class HeightTipConfirmListener implements PasswordDialog.OnConfirmListener {
    private final StorageTipTask deps;
    private final boolean hasShowIntro;
    private final long maxRemainingVol;
    private final long userRemainingVol;
    private final int subscriptionId;

    public HeightTipConfirmListener(StorageTipTask deps, boolean hasShowIntro, long maxRemainingVol, long userRemainingVol, int subscriptionId) {
        this.deps = deps;
        this.hasShowIntro = hasShowIntro;
        this.maxRemainingVol = maxRemainingVol;
        this.userRemainingVol = userRemainingVol;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void onConfirm() {
        // Example: max 5242880 and used 4718592 leave 524288, which is not above 1048576, so with
        // subscription 0 the flag is false.
        deps.activity.checkPerformanceTip(deps.document, hasShowIntro && (maxRemainingVol - userRemainingVol > 1048576L || subscriptionId > 0));
    }
}
