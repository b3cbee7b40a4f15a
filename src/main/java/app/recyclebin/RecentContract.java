package app.recyclebin;

import i.r.u;

import app.cloud.file.CloudFileResult;

/**
 * Source of the recent-file list: refresh starts a reload, and results arrive through the object
 * getResult returns.
 */
public interface RecentContract {
    void refresh();

    u<CloudFileResult> getResult();
}
