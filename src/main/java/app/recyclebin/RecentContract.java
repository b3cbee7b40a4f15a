/*
 * A refresh call plus the LiveData where file results arrive.
 */
package app.recyclebin;

import androidx.lifecycle.MutableLiveData;

import app.cloud.file.CloudFileResult;

public interface RecentContract {
    void refresh();

    MutableLiveData<CloudFileResult> getResult();
}
