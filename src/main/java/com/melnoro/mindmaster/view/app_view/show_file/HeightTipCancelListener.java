/*
 * Handles cancel on the high-version-document dialog that StorageTipTask shows, by leaving the
 * editor through exitWithResult(false).
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import app.ui.dialog.PasswordDialog;

class HeightTipCancelListener implements PasswordDialog.OnCancelListener {
    private final StorageTipTask deps;

    public HeightTipCancelListener(StorageTipTask deps) {
        this.deps = deps;
    }

    @Override
    public void cancel() {
        deps.activity.exitWithResult(false);
    }
}
