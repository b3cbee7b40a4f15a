/*
 * Receives every progress, completion and failure report from FileDownloader as a TimeSpanHolder.
 */
package app.account2;

import app.model.holder.TimeSpanHolder;

public interface DownloadCallback {
    void onDownloadProgress(TimeSpanHolder result);
}
