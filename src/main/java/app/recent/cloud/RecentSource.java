/*
 * Supplies recent cloud file results as LiveData and reloads them on request.
 */
package app.recent.cloud;

import androidx.lifecycle.MutableLiveData;

import app.cloud.file.CloudFileResult;

public interface RecentSource {
    MutableLiveData<CloudFileResult> getFiles();
    void refresh();
}
