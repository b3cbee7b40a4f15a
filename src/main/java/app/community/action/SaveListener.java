/*
 * Finishes one cover download. When the file has been fully written, it records the file in the
 * application's FileEntry list under the cover URL and copies the two values
 * BitmapUtils.getImageSize reports into the publish, along with the local path. It then counts the
 * cover down on the counter it shares with the CoverCallback.
 */
package app.community.action;

import app.analytics3.AppController;
import app.mindmap.model.FileEntry;
import app.util.BitmapUtils;

import java.io.File;

class SaveListener implements WorkCoverLoader.DownloadListener {

    private final CoverCallback coverCallback;

    SaveListener(CoverCallback coverCallback) {

        this.coverCallback = coverCallback;
    }

    @Override
    public void onWriteResult(boolean failed, boolean finish, String fileName) {
        File file = new File(fileName);
        // The entry is registered only after a successful, complete write, so findCachedPath can
        // later find the file by the cover URL stored as its name.
        if (!failed && finish && file.exists()) {

            FileEntry fileListener = new FileEntry();
            fileListener.setPath(fileName);
            fileListener.setTimestamp(System.currentTimeMillis());
            fileListener.setPath(fileName);
            fileListener.setName(coverCallback.publish.getTags());
            if (AppController.getApplication().getListeners() != null) {
                AppController.getApplication().addListener(fileListener);
            }

            int[] dpis = new int[2];
            BitmapUtils.getImageSize(fileName, dpis);
            coverCallback.publish.setDownloadCount(dpis[0]);
            coverCallback.publish.setRatingCount(dpis[1]);
            coverCallback.publish.setCategory(fileName);
        }
        // Failed writes also arrive with finish true, so a cover counts down whether or not it was
        // saved.
        if (finish) {
            if (coverCallback.remaining.decrementAndGet() == 0) {
                coverCallback.liveData.postValue(coverCallback.list);
            }
        }

    }
}
