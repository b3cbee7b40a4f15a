/*
 * Progress callback for a transfer that ignores every update except completion: when done is true
 * it posts a LoadVersionFilesTask to the UI thread of the revert callback's activity, passing
 * itself so the task can read its paths.
 */
package com.melnoro.mindmaster.view.app_view;

import app.common.transfer.callback.ProgressCallback;

class CopyProgressListener implements ProgressCallback {
    final String targetPath;
    final VersionRevertCallback revertCallback;
    final String sourcePath;

    public CopyProgressListener(VersionRevertCallback callback, String targetPath, String sourcePath){
        revertCallback = callback;
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
    }

    @Override
    public void onProgress(long offset, long length, boolean done, boolean failed, String path, String serial) {
        if(done){
            revertCallback.activity.runOnUiThread(new LoadVersionFilesTask(this));
        }
    }
}
