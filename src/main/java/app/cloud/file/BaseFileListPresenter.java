/*
 * Drives a folder list of cloud files for the signed-in user: it merges the server's listing with
 * local database records and publishes the merged list through getResults. Every folder change
 * goes through setCurrentFolder, which always calls refresh. refresh uses fetchCloudFiles when the
 * network is available and the local-only loadMapFiles otherwise. A successful server fetch caches
 * the listing, reconciles it into the local database with syncFileList, then hands off to the
 * subclass's fetchFiles; a failure falls back to loadMapFiles. loadMapFiles ends in onFilesLoaded,
 * which adds cached cloud fields and download records before calling the subclass's onLoadResult.
 */
package app.cloud.file;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileListData;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import androidx.collection.LruCache;
import androidx.lifecycle.MutableLiveData;

import app.analytics3.AppController;
import app.download.DownloadRecord;
import app.file2.DatabaseManager;
import app.file2.FileStore;
import app.file2.MapFileDao;
import app.file2.util.MapFileUtils;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.search.source.SearchResultSource;
import app.util.AppLogger;
import app.util.TokenUtils;
import account.password.ui.UserSession;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class BaseFileListPresenter implements SearchResultSource {

    public final AwsCloudFileApiService cloudApi;
    public final MutableLiveData<CloudFileResult> stateLiveData;
    /**
     * Replaced by a new instance in reset, because a disposed CompositeDisposable disposes
     * anything added to it afterwards; don't keep a long-lived reference to it.
     */
    public CompositeDisposable disposables;
    /**
     * Created on first use by getDataManager; read it through that getter, as the field may still
     * be null.
     */
    public FileStore dataManager;
    /**
     * Created on first use by getFileDb; read it through that getter, as the field may still be
     * null.
     */
    public MapFileDao fileDb;
    /**
     * These caches are keyed by folder fileId and hold at most 100, 100 and 20 entries.
     */
    public LruCache<Integer, AwsCloudFileListData> fileListCache = new LruCache<>(100);
    /**
     * Filled by syncFileList with the VOs built from the server listing; onFilesLoaded reads it
     * only to copy price and publish onto local records with the same cloud path.
     */
    public LruCache<Integer, List<CloudMapFileVO>> childrenCache = new LruCache<>(100);
    /**
     * Holds the local records last read for a folder, written both by syncFileList and by
     * onFilesLoaded.
     */
    public LruCache<Integer, List<MapFile>> mapFileCache = new LruCache<>(20);

    /**
     * Starts as the root item from createMineFileItem; change it through setCurrentFolder or
     * navigateTo so that a refresh follows.
     */
    public CloudMapFileVO currentFolder;
    /**
     * Visited folders, with the current one on top after navigateTo; goBack pops the top and shows
     * the next one down, which stays on the stack.
     */
    public final Stack<CloudMapFileVO> history = new Stack<>();

    /**
     * Turns local records for a folder into the list passed to onLoadResult: each record becomes a
     * cloud VO with cloud type 1, and a size of zero or less is computed from the file. Entries
     * are keyed by cloud path, so two records with the same path leave only the later one, while
     * fileIds still lists both.
     */
    private void onFilesLoaded(
            int recentId,
            CloudMapFileVO folder,
            long time,
            List<MapFile> files) throws Throwable {

        mapFileCache.put(recentId, files);

        List<Integer> fileIds = new ArrayList<>();
        Map result = new HashMap<>();
        for (MapFile it : files) {
            fileIds.add(it.fileId);
            MapFile mapFile = CloudFileConverter.toCloudFileVO(it);
            mapFile.setCloudType(1);
            if (mapFile.fileCloudSize <= 0L) {
                mapFile.fileCloudSize = MapFileUtils.getFileSize(mapFile);
            }
            result.put(it.getFileCloudPath(), mapFile);
        }

        // price and publish come only from the listing that syncFileList cached; with no cached
        // children for this folder they stay as the record had them.
        List<CloudMapFileVO> lst = childrenCache.get(recentId);
        if (lst != null) {
            for (CloudMapFileVO item : lst) {
                CloudMapFileVO mapFile = (CloudMapFileVO) result.get(item.getFileCloudPath());
                if (mapFile != null) {
                    mapFile.setPrice(item.price);
                    mapFile.setPublish(item.publish);
                }
            }
        }

        // Download records for these ids are indexed by fileId so markStatus can set each item's
        // status; a null result leaves the index empty.
        List<DownloadRecord> items = getDataManager().getFilesByIds(fileIds);
        Map<Integer, DownloadRecord> summaries = new HashMap<>();
        if (items != null) {
            for (DownloadRecord i : items) {
                summaries.put(i.fileId, i);
            }
        }
        // The order of this list follows HashMap iteration, not the database order.
        ArrayList arrayList = new ArrayList<>(result.values());
        CloudFileConverter.markStatus(arrayList, summaries);
        onLoadResult(folder, arrayList, "success", time);
    }

    /**
     * Pushes the root item without calling setCurrentFolder, so constructing the presenter starts
     * no load; a refresh or navigation call is needed first.
     */
    public BaseFileListPresenter() {
        this.currentFolder = CloudFileConverter.createMineFileItem("");
        history.push(currentFolder);
        this.cloudApi = ServiceFactory.createService(AwsCloudFileApiService.class);
        this.stateLiveData = new MutableLiveData<>();
        disposables = new CompositeDisposable();
    }

    /**
     * Hook that refresh runs just before a network load; it does nothing here.
     */
    public void onResumeRefresh(CloudMapFileVO folder, long time) {

    }

    @Override
    public MutableLiveData<CloudFileResult> getResults() {
        return stateLiveData;
    }

    /**
     * Example: history [root, A, B] pops B, shows A and returns true, with A still on the stack.
     * From [root], popping leaves the stack empty, so navigateTo(null, false) rebuilds [root] and
     * this returns false.
     */
    public boolean goBack() {

        if (history.size() > 0) {
            // 先弹出当前页
            history.pop();
            if (history.size() > 0) {
                // 再回退上一页
                setCurrentFolder(history.lastElement());
                return true;
            }
        }

        // 历史为空时重置到根目录
        navigateTo(null, false);
        return false;
    }

    /**
     * Cancels pending requests and replaces the container, clears the listing and local-record
     * caches and the history, then shows a fresh root, which triggers refresh. childrenCache is
     * kept, and the new root is not pushed, so a later goBack goes through navigateTo(null,
     * false).
     */
    public void reset() {
        disposables.dispose();
        disposables = new CompositeDisposable();
        fileListCache.evictAll();
        mapFileCache.evictAll();
        history.clear();
        setCurrentFolder(CloudFileConverter.createMineFileItem(""));
    }

    public void fetchCloudFiles(
            CloudMapFileVO folder,
            long time) {
        // Captured as a local so that the callbacks cache and reconcile under the id of the folder
        // that was requested.
        final int recentId = folder.fileId;
        // The subscription and the callbacks both run on the io scheduler, so onSuccess does its
        // database work off the main thread; doOnSubscribe adds the request to disposables so that
        // reset can cancel it.
        cloudApi
                .getCloudFileList(
                        UserSession.getInstance().getUserId(),
                        MapFileUtils.formatPath(folder.fileCloudPath, 1))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(
                        io.reactivex.rxjava3.schedulers.Schedulers.io()
                )
                .doOnSubscribe(disposables::add)
                .subscribe(
                        new ResponseObserver<BaseResponse<AwsCloudFileListData>>() {
                            @Override
                            public void onSuccess(BaseResponse<AwsCloudFileListData> res) {
                                // The order matters: the listing is cached and reconciled into the
                                // database before fetchFiles, so the subclass's load reads records
                                // that already match the server.
                                cacheFileList(recentId, res.data);
                                syncFileList(recentId, res.data);
                                fetchFiles(folder, time);
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                // When the request fails, the folder is still shown from the local
                                // database.
                                loadMapFiles(folder, time);
                            }
                        }
                );
    }

    public void loadFiles(
            CloudMapFileVO folder,
            long time
    ) {
        fetchCloudFiles(folder, time);
    }

    /**
     * Reads the folder's records for the current user on an io thread and passes them to
     * onFilesLoaded; the subscription goes into disposables so that reset cancels it.
     */
    public void loadMapFiles(
            CloudMapFileVO folder,
            long time
    ) {
        final int recentId = folder.fileId;
        disposables.add(
                getFileDb()
                        .queryFilesAsync(UserSession.getInstance().getUserId(), recentId)
                        .subscribeOn(
                                io.reactivex.rxjava3.schedulers.Schedulers.io()
                        )
                        .observeOn(
                                io.reactivex.rxjava3.schedulers.Schedulers.io()
                        )
                        .subscribe(files -> {
                            onFilesLoaded(recentId, folder, time, files);
                        })
        );
    }

    /**
     * Receives the merged list for folder; onFilesLoaded passes "success" as message, and time is
     * the value given to the load.
     */
    public abstract void onLoadResult(
            CloudMapFileVO folder,
            List<CloudMapFileVO> items,
            String message,
            long time);

    /**
     * Called after a successful server fetch and reconciliation; the subclass decides how the
     * final list is loaded.
     */
    public abstract void fetchFiles(CloudMapFileVO folder, long time);

    public CloudMapFileVO getCurrentFolder() {
        return currentFolder;
    }

    public FileStore getDataManager() {
        if (dataManager == null) {
            dataManager = DatabaseManager.createFileStore(AppController.getApplication());
        }
        return dataManager;
    }

    public MapFileDao getFileDb() {
        if (fileDb == null) {
            fileDb = DatabaseManager.createMapFileDao(AppController.getApplication());
        }
        return fileDb;
    }

    /**
     * Does nothing unless the permission check passes. Each branch reads the clock separately, so
     * onResumeRefresh and loadFiles can receive slightly different times.
     */
    public void refresh() {
        if (!EDPermissionChecker.hasPermission(
                AppController.getApplication(),
                EDPermissionChecker.getNoPermission())) {
            return;
        }
        if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            onResumeRefresh(currentFolder, System.currentTimeMillis());
            loadFiles(currentFolder, System.currentTimeMillis());
        } else {
            loadMapFiles(currentFolder, System.currentTimeMillis());
        }
    }

    /**
     * Reconciles the server listing for folder recentId with local records; a null listing changes
     * nothing. Local records whose path the server no longer reports are handled first, then every
     * folder and file on the server becomes a VO that goes into childrenCache, and the ones that
     * differ from the stored record are saved.
     */
    public void syncFileList(
            int recentId,
            AwsCloudFileListData data
    ) {
        if (data == null) {
            return;
        }

        List<MapFile> cachedFiles = getFileDb().queryFilesPage(
                UserSession.getInstance().getUserId(),
                recentId
        );
        mapFileCache.put(recentId, cachedFiles);

        Map<String, MapFile> preCacheFiles = new HashMap<>();
        if (cachedFiles != null && cachedFiles.size() > 0) {
            for (MapFile it : cachedFiles) {
                preCacheFiles.put(it.fileCloudPath, it);
            }
        }

        // cloudIds and cloudPaths collect what the server reported: folders give only a path
        // (prefix), and files without info or a file id are skipped entirely, here and in the
        // second pass.
        List<String> cloudIds = new ArrayList<>();
        List<String> cloudPaths = new ArrayList<>();
        List<AwsCloudFileData> items;

        items = data.folders;
        if (items != null) {
            for (AwsCloudFileData it : items) {
                cloudPaths.add(it.prefix);
                preCacheFiles.remove(it.prefix);
            }
        }

        items = data.files;
        if (items != null) {
            for (AwsCloudFileData it : items) {
                if (it.info == null || it.info.getFileId() == null) {
                    continue;
                }
                cloudIds.add(it.info.getFileId());
                cloudPaths.add(it.fileCloudPath);
                preCacheFiles.remove(it.fileCloudPath);
            }
        }

        // After the two loops above, preCacheFiles holds only local records whose cloud path the
        // server did not report; they are re-keyed by local fileId, those whose download record
        // has a nonzero modify flag are dropped, and the rest go to insertFiles.
        Map<Integer, MapFile> preLocalFiles = new HashMap<>();
        for (MapFile it : preCacheFiles.values()) {
            preLocalFiles.put(it.fileId, it);
        }

        List<DownloadRecord> summaries = getDataManager().getFilesByIds(
                new ArrayList<>(preLocalFiles.keySet()));
        if (summaries != null) {
            for (DownloadRecord item : summaries) {
                if (item.getModifyFlag() != 0L) {
                    preLocalFiles.remove(item.fileId);
                }
            }
        }
        ArrayList<MapFile> preLocalFileList = new ArrayList<>(preLocalFiles.values());
        getFileDb().insertFiles(preLocalFileList);

        // One table mixes two kinds of key: cloud ids, only for records with fileType 0, and cloud
        // paths for all records, so a lookup by id finds nothing for other types.
        List<MapFile> mapFiles = getFileDb().findFilesByPaths(cloudIds, cloudPaths);
        Map<String, MapFile> mapFileTable = new HashMap<>();
        for (MapFile mapFile : mapFiles) {
            if (mapFile.fileType == 0) {
                mapFileTable.put(mapFile.fileCloudId, mapFile);
            }
            mapFileTable.put(mapFile.fileCloudPath, mapFile);
        }

        List<CloudMapFileVO> itemsToBeUpdate = new ArrayList<>();
        List itemsToBeCache = new ArrayList<>();

        items = data.folders;
        if (items != null) {
            for (AwsCloudFileData it : items) {
                MapFile oldItem = mapFileTable.get(it.prefix);
                CloudMapFileVO item = CloudFileConverter.fromAwsFile(
                        oldItem,
                        it,
                        recentId,
                        false,
                        1
                );
                itemsToBeCache.add(item);
                // Only VOs that differ from the stored record are written back, but every VO goes
                // into childrenCache.
                if (!item.equals(oldItem)) {
                    itemsToBeUpdate.add(item);
                }
            }
        }
        items = data.files;
        if (items != null) {
            for (AwsCloudFileData it : items) {
                if (it.info == null || it.info.getFileId() == null) {
                    continue;
                }

                MapFile onCloudOldItem = mapFileTable.get(it.info.getFileId());
                MapFile onPathOldItem = mapFileTable.get(it.fileCloudPath);

                MapFile oldItem;
                // Four cases: no match by id uses the match by path, which may be null. A match
                // only by id gets its path and name rewritten to the server's. Two different local
                // records found moves the path match aside. The same record found both ways is
                // used as is.
                if (onCloudOldItem == null) {
                    // 按云端ID未找到时，使用按路径找到的记录
                    oldItem = onPathOldItem;
                } else if (onPathOldItem == null) {
                    // 只按云端ID找到时，修复其文件路径
                    oldItem = onCloudOldItem;
                    oldItem.setFileCloudPath(it.fileCloudPath);
                    oldItem.setFileDisplayName(MapFileUtils.getFileName(it.fileCloudPath));
                } else if (onCloudOldItem.getFileId() != onPathOldItem.getFileId()) {
                    // 云端ID与路径对应不同的本地文件时，给按路径找到的记录换一个新名称和路径
                    String newId = MapFileUtils.generateUniqueName();
                    String newPath = MapFileUtils.getParentPath(it.fileCloudPath) + newId;
                    onPathOldItem.setFileDisplayName(newId);
                    onPathOldItem.setFileCloudPath(newPath);
                    onPathOldItem.setUserId(0);
                    getFileDb().insertFile(onPathOldItem);
                    oldItem = onCloudOldItem;
                } else {
                    oldItem = onCloudOldItem;
                }

                CloudMapFileVO item = CloudFileConverter.fromAwsFile(
                        oldItem,
                        it,
                        recentId,
                        true,
                        1
                );
                itemsToBeCache.add(item);
                if (!item.equals(oldItem)) {
                    itemsToBeUpdate.add(item);
                }
            }
        }
        AppLogger.logInfo("BaseFileListPresenter", "待插入的记录：" + itemsToBeUpdate.size());
        childrenCache.put(recentId, itemsToBeCache);
        getFileDb().updateCloudFiles(itemsToBeUpdate);
    }

    /**
     * Pushes item and shows it, which refreshes. A null item resets to a fresh root with an empty
     * history beneath it, and clearHistory makes item the only entry. Otherwise an item with the
     * current folder's recentId replaces the top entry: history [root, A] and navigateTo(A2,
     * false) with the same recentId gives [root, A2].
     */
    public void navigateTo(
            CloudMapFileVO item,
            boolean clearHistory
    ) {
        if (item == null) {
            // 回到根目录
            history.clear();
            item = CloudFileConverter.createMineFileItem("");
        } else if (clearHistory) {
            // 清空历史记录
            history.clear();
        } else if (currentFolder.recentId == item.recentId &&
                history.size() > 0) {
            // 如果当前页和要前往的页面是同一页，就等同于刷新一次“当前页”
            history.pop();
        }
        history.add(item);
        setCurrentFolder(item);
    }

    public void cacheFileList(
            int recentId,
            AwsCloudFileListData data
    ) {
        // A null listing is not cached, so the previous entry for that folder stays.
        if (data != null) fileListCache.put(recentId, data);
    }

    /**
     * Final so that subclasses cannot skip the refresh that every folder change triggers.
     */
    public final void setCurrentFolder(CloudMapFileVO folder) {
        this.currentFolder = folder;
        refresh();
    }
}
