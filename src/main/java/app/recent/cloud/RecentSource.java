package app.recent.cloud;

import i.r.u;

import app.cloud.file.CloudFileResult;

/**
 * Supplies the recent cloud file list and a way to ask for it again.
 */
public interface RecentSource {
    u<CloudFileResult> getFiles();
    void refresh();
}
