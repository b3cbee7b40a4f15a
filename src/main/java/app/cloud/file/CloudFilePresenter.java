/*
 * Concrete presenter that also copies share ids from a share list fetched through ItemModel onto
 * local records, then shows the folder from the local database. A refresh while firstLoad or
 * UserSession.tipEnabled is set calls saveAll, whose callback replaces selectedFiles and runs
 * syncMapFiles on an io thread. fetchFiles, reached after a server listing, runs syncMapFiles with
 * the last list received. Results reach stateLiveData only for the folder still being shown.
 */
package app.cloud.file;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import app.account2.ItemApi;
import app.account2.ItemModel;
import app.account2.callback.ItemListCallback;
import app.mindmap.model.TopicSummary;
import app.model.holder.ObjectListResult;
import account.password.ui.UserSession;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudFilePresenter extends BaseFileListPresenter {
    /**
     * Set back to true by reset, so the next refresh fetches the share list again.
     */
    public boolean firstLoad = true;

    /**
     * While true, a sync started by the share list callback updates share ids but does not reload
     * the folder.
     */
    public boolean syncing;

    public final List<TopicSummary> selectedFiles = new CopyOnWriteArrayList<>();

    public final ItemApi fileSaver = new ItemModel(
            new ItemListCallback() {
                @Override
                public void onListResult(ObjectListResult model) {
                    // Cleared here, so later refreshes don't fetch the list again until the flag
                    // is set elsewhere.
                    UserSession.tipEnabled = false;
                    if (model.getItems() != null) {
                        selectedFiles.clear();
                        selectedFiles.addAll(model.getItems());
                        disposables.add(
                                Observable.just(selectedFiles)
                                        .observeOn(
                                                Schedulers.io()
                                        )
                                        .subscribe(files -> {
                                            // Observable.just passes the live list, not a copy;
                                            // remote is !syncing, so no reload happens while
                                            // syncing is set.
                                            syncMapFiles(currentFolder, System.currentTimeMillis(), files, !syncing);
                                        })
                        );
                    }
                    super.onListResult(model);
                }
            }
    );

    /**
     * Returns without fetching when no user is logged in.
     */
    public final void saveAll() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        fileSaver.fetchList(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    @Override
    public void reset() {
        firstLoad = true;
        super.reset();
    }

    @Override
    public void fetchFiles(CloudMapFileVO folder, long time) {
        syncMapFiles(folder, time, selectedFiles, true);
    }

    @Override
    public void onResumeRefresh(CloudMapFileVO folder, long time) {
        if (firstLoad || UserSession.tipEnabled) {
            saveAll();
            firstLoad = false;
        }
    }

    @Override
    public void onLoadResult(
            CloudMapFileVO folder,
            List<CloudMapFileVO> items,
            String message,
            long time) {
        // Drops results for a folder the user has already left; postValue is used because loads
        // finish on io threads.
        if (folder.recentId != currentFolder.recentId) {
            return;
        }
        CloudFileResult.Builder result
                = CloudFileResult.builder();
        result.setFile(currentFolder);
        result.setItems(items);
        result.setMessage(message);
        CloudFileResult build = result.build();
        stateLiveData.postValue(build);
    }

    public final void syncMapFiles(
            CloudMapFileVO folder,
            long time,
            List<TopicSummary> items,
            boolean remote) {
        // Any exception in the share id step is ignored, so the folder load below still runs.
        try {
            Map<String, TopicSummary> summaries = new HashMap<>();
            for (TopicSummary item : items) {
                // Example: author "/Personal/Share/docs/a" becomes the key "/Personal/docs/a"; two
                // summaries with the same key keep the later one.
                summaries.put(item.author.replaceFirst("/Personal/Share/", "/Personal/"), item);
            }
            List<MapFile> mapFiles = getFileDb().findFilesByPaths(new ArrayList<>(),
                    new ArrayList<>(summaries.keySet()));
            List<MapFile> itemsToBeUpdate = new ArrayList<>();
            if (mapFiles != null && mapFiles.size() > 0) {
                for (MapFile mapFile : mapFiles) {
                    TopicSummary topicSummary = summaries.get(mapFile.getFileCloudPath());
                    if (mapFile.shareId != topicSummary.index) {
                        mapFile.shareId = topicSummary.index;
                        itemsToBeUpdate.add(mapFile);
                    }
                }
                if (itemsToBeUpdate.size() > 0) {
                    // When any share id changed, every matched record is saved, not only the
                    // changed ones.
                    getFileDb().saveFiles(mapFiles);
                }
            }
        } catch (Exception ignored) {
        }

        // With remote true the folder always reloads; with remote false it reloads only when
        // syncing is off.
        if (!remote && syncing) {
            return;
        }

        loadMapFiles(folder, time);
    }
}
