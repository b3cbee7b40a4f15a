/*
 * Loads a cloud folder's file list for display. Every onFilesLoaded call fetches from the server.
 * A refresh fetches only while canRefresh is set and Dropbox is linked, and reset sets canRefresh
 * again. Results are posted to stateLiveData only when they belong to the current folder.
 */
package app.cloud.importer.session;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.cloud.file.CloudFileResult;

import java.util.List;

/**
 * Cloud file list loader; fetches the list from the server on the first refresh only.
 */
public class CloudSyncDispatcher extends CloudFileNavigator {

    public boolean canRefresh = true;

    /**
     * 重置数据
     */
    @Override
    public void reset() {
        canRefresh = true;
        super.reset();
    }

    @Override
    public void onFilesLoaded(CloudMapFileVO folder, long requestTime) {
        fetchMapFilesFromServer(folder, requestTime);
    }

    @Override
    public void onRefreshStart(CloudMapFileVO folder, long refreshTime) {
        if (canRefresh && isDropboxLinked()) {
            //从服务端拉取文件列表
            fetchMapFilesFromServer(folder, refreshTime);
            // The flag is cleared only after a fetch has been issued, so a refresh while Dropbox
            // is unlinked does not use up the one allowed refresh.
            canRefresh = false;
        }
    }

    @Override
    public void onLoadResult(CloudMapFileVO folder, List<CloudMapFileVO> dbFiles, String hint, long requestTime) {
        // Results for a folder that is no longer current are dropped. This stops a late response
        // from replacing the list of the folder now shown.
        if (folder.fileId != currentFile.fileId) {
            return;
        }
        CloudFileResult.Builder builder = CloudFileResult.builder();
        builder.setFile(currentFile);
        builder.setItems(dbFiles);
        builder.setMessage(hint);
        CloudFileResult res = builder.build();
        stateLiveData.postValue(res);
    }
}
