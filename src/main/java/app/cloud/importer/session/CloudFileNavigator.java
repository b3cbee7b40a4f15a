/*
 * Browses a folder tree of map files that combines a Dropbox listing with rows in the local
 * database, keeping the open folders on a stack whose top is currentFile. openFolder sets
 * currentFile and calls refresh. With network, refresh calls onRefreshStart, lists the folder on
 * Dropbox, caches the raw entries, merges them into the database in mergeDropboxEntries and calls
 * onFilesLoaded. Without network, it reads the stored rows, and publishFileList turns them into
 * CloudMapFileVO items for onLoadResult. Subclasses supply both result hooks; three LRU caches
 * keyed by folder fileId carry state between these steps, and reset cancels the pending Rx work
 * held in disposables.
 */
package app.cloud.importer.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.search.source.SearchResultSource;
import app.file2.DatabaseManager;
import app.file2.FileStore;
import app.file2.MapFileDao;
import app.download.DownloadRecord;
import app.file2.util.MapFileUtils;
import app.net.client.api.ServiceFactory;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.cloud.dropbox.home.ApiClientHolder;
import app.util.PrefsUtils;
import app.util.TokenUtils;

import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.DbxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

public abstract class CloudFileNavigator implements SearchResultSource {
    /**
     * Holds the opened folders from root to current. The constructor seeds it with a root item,
     * and it is left empty only briefly inside navigateBack, navigateTo and reset.
     */
    public final Stack<CloudMapFileVO> navigationStack = new Stack<>();
    public CloudMapFileVO currentFile;
    public final AwsCloudFileApiService awsApi;
    public MapFileDao mapDao;
    public FileStore dropboxSync;
    /**
     * Raw Dropbox entries per folder fileId, up to 100 folders. The stored list is the same object
     * that mergeDropboxEntries later filters in place.
     */
    public androidx.collection.LruCache<Integer, List<Metadata>> actionCache = new androidx.collection.LruCache<>(100);
    /**
     * Merged items per folder from the last Dropbox sync; publishFileList reads price and publish
     * state from it.
     */
    public androidx.collection.LruCache<Integer, List<CloudMapFileVO>> fileCache = new androidx.collection.LruCache<>(100);
    /**
     * Database rows per folder, up to 20 folders, written by both the merge and publishFileList.
     */
    public androidx.collection.LruCache<Integer, List<MapFile>> mapFileCache = new androidx.collection.LruCache<>(20);
    public final MutableLiveData<CloudFileResult> stateLiveData;
    /**
     * Holds the subscriptions started here so reset can cancel them. reset replaces it, because a
     * disposed CompositeDisposable disposes anything added to it afterwards.
     */
    public io.reactivex.rxjava3.disposables.CompositeDisposable disposables;

    public CloudFileNavigator() {
        // Starts at the root item so navigateBack always has something to pop.
        currentFile = CloudFileConverter.createMineFileItem("");
        navigationStack.push(currentFile);
        awsApi = ServiceFactory.createService(AwsCloudFileApiService.class);
        stateLiveData = new MutableLiveData<>();
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    }

    @Override
    public MutableLiveData<CloudFileResult> getResults() {
        return stateLiveData;
    }

    /**
     * Pops the current folder, reopens the one beneath it and returns true. From the root the
     * stack empties, so navigateTo(null) recreates and opens the root and false is returned:
     * [root, A, B] opens A, while [root] opens a new root.
     */
    public boolean navigateBack() {
        if (navigationStack.size() > 0) {
            CloudMapFileVO item = navigationStack.pop();
            if (navigationStack.size() > 0) {
                item = navigationStack.lastElement();
                openFolder(item);
                return true;
            }
        }
        navigateTo(null, false);
        return false;
    }

    /**
     * Clears actionCache and mapFileCache but keeps fileCache, then reopens the root.
     */
    public void reset() {
        disposables.dispose();
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        actionCache.evictAll();
        mapFileCache.evictAll();
        navigationStack.clear();
        navigateTo(null, false);
    }

    /**
     * Without a linked Dropbox account the folder is reported as empty with success status.
     * Otherwise the listing runs, and all its callbacks fire on an io scheduler thread, not the
     * main thread.
     */
    public void syncFromDropbox(com.dropbox.core.v2.DbxClientV2 client, CloudMapFileVO folder, long lastModified) {
        final int fileId = folder.fileId;
        boolean isDropboxLinked = isDropboxLinked();
        if (!isDropboxLinked) {
            onLoadResult(folder, new ArrayList<>(), "success", lastModified);
            return;
        }
        Observable.just(folder.getFileCloudPath())
                .map(new io.reactivex.rxjava3.functions.Function<String, ListFolderResult>() {
                    @Override
                    public ListFolderResult apply(String path) throws Throwable {
                        // A DbxException makes the mapper return null. RxJava rejects null items,
                        // so that case reaches onError and is reported with error status.
                        try {
                            return client.files().listFolder(path);
                        } catch (DbxException ex) {
                            return null;
                        }
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new Observer<ListFolderResult>() {
                    @Override
                    public void onNext(ListFolderResult value) {
                        if (value == null) return;
                        List<Metadata> entries = value.getEntries();
                        // Caching comes first, and the same list is then filtered by
                        // mergeDropboxEntries. onFilesLoaded runs only after the merge has filled
                        // fileCache and the database.
                        cacheActions(fileId, entries);
                        mergeDropboxEntries(fileId, entries);
                        onFilesLoaded(folder, lastModified);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoadResult(folder, new ArrayList<>(), "error", lastModified);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                        // Registering the subscription lets reset dispose a listing still in
                        // flight.
                        disposables.add(d);
                    }
                });
    }

    /**
     * Reads the folder's children for the current user from the local map DAO and passes them to
     * publishFileList on an io thread.
     */
    public void fetchMapFilesFromServer(CloudMapFileVO folder, long lastModified) {
        int fileId = folder.fileId;
        disposables.add(getMapDao().queryFilesAsync(UserSession.getInstance().getUserId(), fileId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(mapFiles -> dispatchLoadedFiles(folder, lastModified, mapFiles)));
    }

    public CloudMapFileVO getCurrentFile() {
        return currentFile;
    }

    /**
     * Created lazily on first use with the application context; getMapDao works the same way.
     */
    public FileStore getDropboxSync() {
        if (dropboxSync == null) {
            dropboxSync = DatabaseManager.createDropboxStore(AppController.getApplication());
        }
        return dropboxSync;
    }

    public MapFileDao getMapDao() {
        if (mapDao == null) {
            mapDao = DatabaseManager.createCloudMapDao(AppController.getApplication());
        }
        return mapDao;
    }

    /**
     * Linked means that both the access token in the "dropbox-sample" preferences and the stored
     * account id, which DropboxAccountSession writes, are non-empty.
     */
    public boolean isDropboxLinked() {
        SharedPreferences prefs = AppController.getApplication().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        String accountId = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "dropbox_account_id", "");
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(accountId);
    }

    /**
     * Returns with no result when the permission check fails. Online refreshes go to Dropbox and
     * announce themselves through onRefreshStart; offline ones only read the database.
     */
    public void refresh() {
        if (!EDPermissionChecker.hasPermission(AppController.getApplication(), EDPermissionChecker.getNoPermission())) {
            return;
        }
        boolean hasNet = TokenUtils.isNetworkAvailable(AppController.getApplication());
        if (hasNet) {
            onRefreshStart(currentFile, System.currentTimeMillis());
            syncFromDropbox(ApiClientHolder.getClient(), currentFile, System.currentTimeMillis());
        } else {
            fetchMapFilesFromServer(currentFile, System.currentTimeMillis());
        }
    }

    // Reconciles the Dropbox listing of a folder with the locally stored map files
    public void mergeDropboxEntries(int fileId, List<Metadata> entries) {
        // A null listing changes nothing. Stored rows for the folder are cached and indexed by
        // cloud path, so rows matching a listed item can be struck off, leaving only rows Dropbox
        // no longer lists.
        if (entries == null) return;
        List<MapFile> savedFiles = getMapDao().queryFilesPage(UserSession.getInstance().getUserId(), fileId);
        mapFileCache.put(fileId, savedFiles);

        Map<String, MapFile> paths2SavedFiles = new HashMap<>();
        if (savedFiles != null && savedFiles.size() > 0) {
            for (MapFile file : savedFiles) {
                paths2SavedFiles.put(file.fileCloudPath, file);
            }
        }

        // Only folders and .emmx files are kept in the listing
        List<String> paths = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Walks backwards so that removing a non-EMMX file does not shift entries not yet visited.
        // Folders and EMMX files add their lower-case path to ids, and EMMX files also add their
        // display path to paths. The suffix test is case-sensitive, and entries that are neither
        // folder nor file stay in the list but are ignored later.
        for (int i = entries.size() - 1; i > -1; i--) {
            Metadata entry = entries.get(i);
            if (entry instanceof FolderMetadata) {
                ids.add(entry.getPathLower());
                paths2SavedFiles.remove(entry.getPathLower());
            }
            if (entry instanceof FileMetadata) {
                if (entry.getName().endsWith(".emmx")) {
                    paths.add(((FileMetadata) entry).getPathDisplay());
                    ids.add(((FileMetadata) entry).getPathLower());
                    paths2SavedFiles.remove(((FileMetadata) entry).getPathLower());
                } else {
                    entries.remove(i);
                }
            }
        }
        // Saved files missing from the listing, unless they still carry local modifications
        Map<Integer, MapFile> ids2EntryMapFiles = new HashMap<>();
        for (MapFile file : paths2SavedFiles.values()) {
            ids2EntryMapFiles.put(file.fileId, file);
        }

        // Rows that still have a download record with a non-zero modify flag are dropped; the rest
        // are passed to insertFiles.
        List<DownloadRecord> downTasks = getDropboxSync().getFilesByIds(new ArrayList<>(ids2EntryMapFiles.keySet()));
        if (downTasks != null) {
            for (DownloadRecord downTask : downTasks) {
                if (downTask.getModifyFlag() != 0) {
                    ids2EntryMapFiles.remove(downTask.fileId);
                }
            }
        }

        List<MapFile> mapFiles = new ArrayList<>(ids2EntryMapFiles.values());
        getMapDao().insertFiles(mapFiles);

        // Every row found is marked with cloud type 2 and indexed by cloud path. Folder rows
        // (fileType 0) are also indexed by cloud id, which lets folders be found by their
        // lower-case path.
        List<MapFile> cachedFiles = getMapDao().findFilesByPaths(paths, ids);
        Map<String, MapFile> id2MapFile = new HashMap<>();
        for (MapFile item : cachedFiles) {
            if (item.fileType == 0) {
                id2MapFile.put(item.fileCloudId, item);
            }
            item.setCloudType(2);
            id2MapFile.put(item.fileCloudPath, item);
        }

        List<CloudMapFileVO> updateFiles = new ArrayList<>();
        List resultFiles = new ArrayList<>();
        for (Metadata entry : entries) {
            if (entry instanceof FolderMetadata) {
                MapFile storedFile = id2MapFile.get(entry.getPathLower());
                CloudMapFileVO mergeFile = CloudFileConverter.fromDownloadTask(storedFile, entry, fileId);
                resultFiles.add(mergeFile);
                if (!mergeFile.equals(storedFile)) {
                    updateFiles.add(mergeFile);
                }
            }
            if (entry instanceof FileMetadata) {
                FileMetadata dropboxFile = (FileMetadata) entry;
                // A file is looked up by display path first, then by lower-case path. When both
                // find different rows, the lower-case row is moved to a generated unique name in
                // the same parent, given user id 0 and saved, so the display-path row owns the
                // entry.
                MapFile storedFile = id2MapFile.get(dropboxFile.getPathDisplay());
                MapFile storedFile2 = id2MapFile.get(dropboxFile.getPathLower());
                if (storedFile == null) {
                    storedFile = storedFile2;
                } else if (storedFile2 != null && storedFile.getFileId() != storedFile2.getFileId()) {
                    storedFile2.setFileCloudPath(MapFileUtils.getParentPath(storedFile2.getFileCloudPath()) + MapFileUtils.generateUniqueName());
                    storedFile2.setUserId(0);
                    getMapDao().insertFile(storedFile2);
                }
                CloudMapFileVO mergeFile = CloudFileConverter.fromDownloadTask(storedFile, (FileMetadata) entry, fileId);
                resultFiles.add(mergeFile);
                // Only merged items that differ from their stored row, including items with no
                // row, are written back; the full merged list goes into fileCache.
                if (!mergeFile.equals(storedFile)) {
                    updateFiles.add(mergeFile);
                }
            }
        }

        fileCache.put(fileId, resultFiles);
        getMapDao().updateCloudFiles(updateFiles);
    }

    /**
     * Turns stored rows into items keyed by cloud path, so a later row with the same path replaces
     * an earlier one. Sizes of zero or less are computed through MapFileUtils, and the result
     * order follows HashMap iteration, not row order.
     */
    public void publishFileList(CloudMapFileVO folder, List<MapFile> fileList, long lastModified) {
        int fileId = folder.fileId;
        mapFileCache.put(fileId, fileList);
        List<Integer> ids = new ArrayList<>();
        HashMap fileMap = new HashMap<>();
        for (MapFile item : fileList) {
            ids.add(item.fileId);
            MapFile vo = CloudFileConverter.toCloudFileVO(item);
            if (vo.fileCloudSize <= 0) {
                vo.fileCloudSize = MapFileUtils.getFileSize(vo);
            }
            fileMap.put(item.getFileCloudPath(), vo);
        }
        // Carry price and publish state over from the Dropbox listing
        List<CloudMapFileVO> cache = fileCache.get(fileId);
        if (cache != null) {
            for (CloudMapFileVO cloudMapFileVO : cache) {
                CloudMapFileVO item = (CloudMapFileVO) fileMap.get(cloudMapFileVO.getFileCloudPath());
                if (item != null) {
                    item.setPrice(cloudMapFileVO.price);
                    item.setPublish(cloudMapFileVO.publish);
                }
            }
        }
        // Download records for the same ids are handed with the items to markStatus before the
        // list is reported as success.
        List<DownloadRecord> downTasks = getDropboxSync().getFilesByIds(ids);
        HashMap<Integer, DownloadRecord> downTaskMap = new HashMap<>();
        if (downTasks != null) {
            for (DownloadRecord item : downTasks) {
                downTaskMap.put(item.fileId, item);
            }
        }
        ArrayList resultList = new ArrayList<>(fileMap.values());
        CloudFileConverter.markStatus(resultList, downTaskMap);
        onLoadResult(folder, resultList, "success", lastModified);
    }

    /**
     * A null item resets to a new root, and toRoot makes the item the only entry. Otherwise the
     * item is pushed, first popping the current folder when it has the same fileId, so reopening
     * folder 7 replaces it instead of stacking it twice.
     */
    public void navigateTo(CloudMapFileVO item, final boolean toRoot) {
        if (item == null) {
            navigationStack.clear();
            item = CloudFileConverter.createMineFileItem("");
        } else if (toRoot) {
            navigationStack.clear();
        } else {
            if (currentFile.fileId == item.fileId && navigationStack.size() > 0) {
                navigationStack.pop();
            }
        }
        navigationStack.add(item);
        openFolder(item);
    }

    public void cacheActions(int fileId, List<Metadata> entries) {
        actionCache.put(fileId, entries);
    }

    /**
     * currentFile must be set before refresh, which reads it to choose the folder to load.
     */
    public final void openFolder(CloudMapFileVO folder) {
        currentFile = folder;
        refresh();
    }

    /**
     * Called with status "success" or "error"; it may run on an io thread.
     */
    public abstract void onLoadResult(CloudMapFileVO parent, List<CloudMapFileVO> items, String status, long lastModified);

    /**
     * Called after a Dropbox listing has been merged, with the merged items in fileCache under the
     * folder's fileId.
     */
    public abstract void onFilesLoaded(CloudMapFileVO item, long lastModified);

    /**
     * No-op hook, called only for online refreshes and before the Dropbox listing starts.
     */
    public void onRefreshStart(CloudMapFileVO currentFile, long lastModified) {
    }

    /**
     * Forwards the untyped list from the DAO query to publishFileList.
     */
    private void dispatchLoadedFiles(CloudMapFileVO currentFile, long lastModified,
                                     List mapFiles) throws Throwable {
        publishFileList(currentFile, mapFiles, lastModified);
    }

}
