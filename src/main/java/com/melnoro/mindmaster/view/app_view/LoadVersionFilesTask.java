/*
 * Runs on the UI thread once a transfer completes. It passes the listener's two paths to the unzip
 * helper, then copies the sourcePath directory to the callback's targetPath. It lists that
 * directory's files, sorts their absolute paths, hands them to the activity's showPages and hides
 * the preview loading frame.
 */
package com.melnoro.mindmaster.view.app_view;

import android.view.View;

import app.util.ZipArchiver;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadVersionFilesTask implements Runnable {

    private final CopyProgressListener listener;

    public LoadVersionFilesTask(CopyProgressListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        ZipArchiver.unzipFile(listener.targetPath, listener.sourcePath);
        FileUtils.copyDir(listener.sourcePath, listener.revertCallback.targetPath);
        File file = new File(listener.revertCallback.targetPath);
        File[] files = file.listFiles();
        List<String> sortedPaths = new ArrayList<>();
        for(int i = 0; i < files.length; ++i){
            sortedPaths.add(files[i].getAbsolutePath());
        }
        // Shorter paths sort first, so ".../9.svg" comes before ".../10.svg" even though '1' is
        // less than '9'.
        Collections.sort(sortedPaths, new SortedPathComparator());
        listener.revertCallback.activity.showPages(sortedPaths);
        listener.revertCallback.activity.previewFrame.setVisibility(View.GONE);
    }
}
