/*
 * Drives the cloud file list. On a load start it fetches the shared item list from the server,
 * once per reset or whenever UserSession.tipEnabled is set, and copies the items into shareItems.
 * Their index is written into the shareId of matching local MapFile rows, then the folder is
 * reloaded and a CloudFileResult is posted to stateData. suppressRefresh lets the background share
 * sync update rows without triggering a reload.
 */
package app.cloud.file;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import account.password.ui.UserSession;
import app.account2.ItemApi;
import app.account2.ItemModel;
import app.account2.callback.ItemListCallback;
import app.mindmap.model.TopicSummary;
import app.model.holder.ObjectListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudFileListPresenter extends BaseFileListPresenter2 {

    /**
     * Cleared after the first fetch and set again by reset, so repeated loads reuse shareItems.
     */
    public boolean needsSync = true;
    public boolean suppressRefresh;
    /**
     * Replaced from the network callback and read on an io thread, hence a copy-on-write list.
     */
    public final List<TopicSummary> shareItems = new CopyOnWriteArrayList<>();

    public final ItemApi cloudLoader = new ItemModel(new ItemListCallback() {

        @Override
        public void onListResult(ObjectListResult res) {
            // Clearing tipEnabled here ends the forced refetch that onLoadStart performs while it
            // is set.
            UserSession.tipEnabled = false;
            if (res.getItems() != null) {
                shareItems.clear();
                shareItems.addAll(res.getItems());
                // The share sync runs on an io thread for the folder current when the result
                // arrives, and reloads only when suppressRefresh is off.
                disposables.add(
                        Observable.just(shareItems)
                                .observeOn(Schedulers.io())
                                .subscribe(objectItems -> updateShareStatus(currentFolder, System.currentTimeMillis(),
                                        objectItems, !suppressRefresh)));
            }
            super.onListResult(res);
        }
    });

    public final void loadRemoteFiles(){
        // Does nothing when logged out; the result arrives later through the cloudLoader callback.
        if (!UserSession.getInstance().isLoggedIn())
            return;

        cloudLoader.fetchList(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public void setSuppressRefresh(boolean suppressRefresh) {
        this.suppressRefresh = suppressRefresh;
    }

    @Override
    public void reset() {
        needsSync = true;
        super.reset();
    }


    @Override
    public void onLoadStart(CloudMapFileVO folder, long parentId) {
        if (needsSync || UserSession.tipEnabled) {
            loadRemoteFiles();
            needsSync = false;
        }
    }

    @Override
    public void onLoadSuccess(CloudMapFileVO folder, long startTime) {
        updateShareStatus(folder, startTime, shareItems, true);
    }

    @Override
    public void onMapFilesReady(CloudMapFileVO folder, List<CloudMapFileVO> files, String message, long startTime) {

        // Drops results for a folder that is no longer current, so a slow load cannot replace the
        // list now shown.
        if (folder.fileId != currentFolder.fileId) {
            return;
        }

        CloudFileResult.Builder builder = CloudFileResult.builder();
        builder.setFile(currentFolder);
        builder.setItems(files);
        builder.setMessage(message);
        CloudFileResult result = builder.build();

        stateData.postValue(result);
    }

    public final void updateShareStatus(CloudMapFileVO parent, long startTime, List<TopicSummary> shareItems, boolean refresh) {
        try {
            HashMap<String, TopicSummary> items = new HashMap<>();
            for (TopicSummary item : shareItems) {
                // Replaces the first "/Personal/Share/" with "/Personal/", so "/Personal/Share/a"
                // matches the local cloud path "/Personal/a".
                items.put(item.author.replaceFirst("/Personal/Share/", "/Personal/"), item);
            }
            List<MapFile> localFiles = getMapFileDao().findFilesByPaths(new ArrayList<>(), new ArrayList<>(items.keySet()));
            List<MapFile> modifyLocalFiles = new ArrayList<>();
            if (localFiles != null && localFiles.size() > 0) {
                for (MapFile file : localFiles) {
                    TopicSummary summary = items.get(file.getFileCloudPath());
                    if (file.shareId != summary.index) {
                        file.shareId = summary.index;
                        modifyLocalFiles.add(file);
                    }
                }
                // Saves the matched list only if at least one shareId changed.
                if (modifyLocalFiles.size() > 0) {
                    getMapFileDao().saveFiles(localFiles);
                }
            }
        } catch (Exception ignored) {}

        // Any error in the sync is swallowed, so this reload still runs; onLoadSuccess passes
        // refresh=true and therefore always reloads.
        if (refresh || !suppressRefresh) {
            loadMapFiles(parent, startTime);
        }
    }

}
