/*
 * Browses one user's cloud folders, keeping a stack of visited folders and reloading whenever the
 * current folder changes. When the network is up, refresh asks the cloud API for the folder
 * listing, merges it into the local MapFile table through syncCloudFiles and then reports through
 * onLoadSuccess. If that request fails, or the device is offline, it reads the local table instead
 * and reports the converted rows through onMapFilesReady. Three LRU caches keyed by folder id
 * carry the raw listing, the merged entries and the local rows between these steps. All loads run
 * on the RxJava io scheduler under one CompositeDisposable, which reset cancels.
 */
package app.cloud.file;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileInfoData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileListData;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import androidx.collection.LruCache;

import app.file2.DatabaseManager;
import app.file2.FileStore;
import app.file2.MapFileDao;
import app.download.DownloadRecord;
import app.file2.util.MapFileUtils;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.search.source.SearchResultSource;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.util.AppLogger;
import app.util.TokenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Subclasses supply onLoadSuccess and onMapFilesReady, and may replace loadFolder or onLoadStart
 * to change what a load does.
 */
public abstract class BaseFileListPresenter2 implements SearchResultSource {

    /**
     * Visited folders, with the shown folder on top. navigateTo and goBack keep this stack, while
     * setCurrent alone never pushes, so after reset the stack is empty.
     */
    public final Stack<CloudMapFileVO> history = new Stack<>();

    public CloudMapFileVO currentFolder;

    /**
     * Raw cloud listing per folder id, for at most 100 folders; only cacheFileList writes it.
     */
    public LruCache<Integer, CloudFileListData> fileListCache = new LruCache<>(100);
    /**
     * Merged entries per folder id, for at most 100 folders, written by syncCloudFiles.
     */
    public LruCache<Integer, List<CloudMapFileVO>> childCache = new LruCache<>(100);
    /**
     * Local rows last read for a folder, for at most 20 folders.
     */
    public LruCache<Integer, List<MapFile>> mapFileCache = new LruCache<>(20);

    public final OssCloudFileApiService cloudFileApi;

    public final androidx.lifecycle.MutableLiveData<CloudFileResult> stateData;

    public io.reactivex.rxjava3.disposables.CompositeDisposable disposables;
    public FileStore remoteRepo;
    public MapFileDao mapFileDao;

    /**
     * Starts at a root item and pushes it, so goBack from the first folder opened returns here. No
     * load starts until navigateTo, setCurrent or refresh is called.
     */
    public BaseFileListPresenter2() {
        currentFolder = CloudFileConverter.createMineFileItem("");
        history.push(currentFolder);

        cloudFileApi = ServiceFactory.createService(OssCloudFileApiService.class);
        stateData = new androidx.lifecycle.MutableLiveData<>();
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    }

    /**
     * Turns the local rows of one folder into view entries with cloud type 0. Rows are keyed by
     * cloud path, so two rows with the same path leave only the later one. A size of zero or less
     * is filled in from MapFileUtils.getFileSize. markStatus then sets each entry's state from the
     * download records found by file id, and the entries come out in HashMap order, not query
     * order.
     */
    private void handleMapFiles(int folderId, CloudMapFileVO vo, long time, List list)
            throws Throwable {
        mapFileCache.put(folderId, list);

        List<Integer> ids = new ArrayList<>();
        Map<String, CloudMapFileVO> map = new HashMap<>();
        for (Iterator<MapFile> iterator = ((List<MapFile>) list).iterator(); iterator.hasNext(); ) {
            MapFile file = iterator.next();
            ids.add(file.fileId);

            CloudMapFileVO vo1 = CloudFileConverter.toCloudFileVO(file);
            vo1.setCloudType(0);
            if (vo1.fileCloudSize <= 0) {
                vo1.fileCloudSize = MapFileUtils.getFileSize(vo1);
            }

            String key = file.getFileCloudPath();
            map.put(key, vo1);
        }

        // Price and publish come only from a cloud listing, so they are copied from the entries
        // syncCloudFiles left for this folder, matched by cloud path.
        List<CloudMapFileVO> cache = childCache.get(folderId);
        if (cache != null)
            for (CloudMapFileVO child : cache) {
                CloudMapFileVO cached = map.get(child.getFileCloudPath());
                if (cached != null) {
                    cached.setPrice(child.price);
                    cached.setPublish(child.publish);
                }
            }

        // A file id with no DownloadRecord simply has no entry in rs.
        List<DownloadRecord> ds = getRemoteRepo().getFilesByIds(ids);
        HashMap<Integer, DownloadRecord> rs = new HashMap<>();
        if (ds != null)
            for (DownloadRecord run : ds) {
                rs.put(run.fileId, run);
            }

        ArrayList<CloudMapFileVO> result = new ArrayList<>(map.values());
        CloudFileConverter.markStatus(result, rs);
        onMapFilesReady(vo, result, "success", time);
    }

    @Override
    public androidx.lifecycle.MutableLiveData<CloudFileResult> getResults() {
        return stateData;
    }

    /**
     * Pops the shown folder, shows the one beneath it and returns true. Example: history [root, A]
     * becomes [root] and root is reloaded. If nothing is left, navigateTo(null, false) pushes a
     * new root item and the call returns false.
     */
    public boolean goBack() {
        if (history.size() > 0) {
            history.pop();
            if (history.size() > 0) {
                setCurrent(history.lastElement());
                return true;
            }
        }
        navigateTo(null, false);
        return false;
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so a fresh one must
     * replace it before new loads are queued. Loads that were cancelled here no longer call back.
     */
    public void reset() {
        disposables.dispose();
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        fileListCache.evictAll();
        mapFileCache.evictAll();

        history.clear();
        // setCurrent reloads the root without pushing it.
        setCurrent(CloudFileConverter.createMineFileItem(""));
    }

    /**
     * Requests the listing of vo's folder for the signed-in user. On success the raw data is
     * cached, merged into the local table and then onLoadSuccess runs, in that order, so the
     * subclass sees the merged rows. On failure the local rows are shown through loadMapFiles.
     * Both callbacks run on the io scheduler.
     */
    public void loadCloudFiles(CloudMapFileVO vo, long loadTime) {
        int folderId = vo.fileId;
        // Adding the subscription in doOnSubscribe lets reset cancel this request.
        cloudFileApi.getCloudFileList(
                        UserSession.getInstance().getUserId(),
                        MapFileUtils.formatPath(vo.fileCloudPath, 0))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .doOnSubscribe(disposables::add)
                .subscribe(
                        new ResponseObserver<BaseResponse<CloudFileListData>>() {
                            @Override
                            public void onSuccess(
                                    BaseResponse<CloudFileListData> response) {
                                cacheFileList(folderId, response.data);
                                syncCloudFiles(folderId, response.data);
                                onLoadSuccess(vo, loadTime);
                            }

                            @Override
                            public void onFailure(BaseResponse response) {
                                super.onFailure(response);
                                loadMapFiles(vo, loadTime);
                            }
                        });
    }

    /**
     * The step refresh uses when the device is online; here it only loads the cloud listing.
     */
    public void loadFolder(CloudMapFileVO vo, long loadTime) {
        loadCloudFiles(vo, loadTime);
    }

    /**
     * Reads the folder's rows from the local table on the io scheduler and hands them to
     * handleMapFiles, which ends in onMapFilesReady.
     */
    public void loadMapFiles(CloudMapFileVO vo, long loadTime) {
        int folderId = vo.fileId;

        disposables.add(
                getMapFileDao()
                        .queryFilesAsync(UserSession.getInstance().getUserId(), folderId)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .subscribe(
                                list -> {
                                    handleMapFiles(folderId, vo, loadTime, list);
                                }));
    }

    public CloudMapFileVO getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Created from the application context on first use and reused afterwards.
     */
    public FileStore getRemoteRepo() {
        if (remoteRepo == null) {
            remoteRepo = DatabaseManager.createFileStore(AppController.getApplication());
        }
        return remoteRepo;
    }

    /**
     * Created on first use and reused, like the file store.
     */
    public MapFileDao getMapFileDao() {
        if (mapFileDao == null) {
            mapFileDao = DatabaseManager.createMapFileDao(AppController.getApplication());
        }
        return mapFileDao;
    }

    /**
     * Reloads the current folder, and setCurrent calls it, so every navigation triggers a load. It
     * does nothing when the permission check returns false. Online, onLoadStart runs before
     * loadFolder; offline, only the local table is read and onLoadStart is skipped.
     */
    public void refresh() {
        if (!EDPermissionChecker.hasPermission(
                AppController.getApplication(), EDPermissionChecker.getNoPermission())) {
            return;
        }

        if (TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            onLoadStart(currentFolder, System.currentTimeMillis());
            loadFolder(currentFolder, System.currentTimeMillis());
        } else {
            loadMapFiles(currentFolder, System.currentTimeMillis());
        }
    }

    /**
     * Called after an online listing has been cached and merged; cacheTime is the time refresh
     * passed to loadFolder.
     */
    public abstract void onLoadSuccess(CloudMapFileVO vo, long cacheTime);

    // Hook for subclasses; does nothing by default.
    public void onLoadStart(CloudMapFileVO vo, long cacheTime) {
    }

    /**
     * Receives local rows converted to view entries; handleMapFiles always passes "success" as the
     * message.
     */
    public abstract void onMapFilesReady(
            CloudMapFileVO vo, List<CloudMapFileVO> files, String message, long cacheTime);

    /**
     * Merges one cloud listing into the local MapFile table. Local rows whose path is absent from
     * the listing, and whose download record is missing or has modifyFlag 0, are passed to
     * insertFiles. Listed entries are then matched to stored rows (files by cloud id first,
     * otherwise by path), converted, cached in childCache, and written with updateCloudFiles when
     * they differ. Files without info or a cloud id are skipped in both passes.
     */
    public void syncCloudFiles(int folderId, CloudFileListData data) {
        if (data == null) return;

        List<MapFile> oldFiles =
                getMapFileDao().queryFilesPage(UserSession.getInstance().getUserId(), folderId);
        mapFileCache.put(folderId, oldFiles);
        // 新旧文件的原始路径映射关系，用新文件的路径去匹配旧文件记录
        Map<String, MapFile> oldMap = new HashMap<>();
        if (oldFiles != null && oldFiles.size() > 0) {
            for (MapFile file : oldFiles) {
                oldMap.put(file.fileCloudPath, file);
            }
        }

        // 新文件的原始路径
        List<String> cloudIds = new ArrayList<>();
        List<String> cloudPaths = new ArrayList<>();

        if (data.folders != null) {
            for (CloudFileData vo : data.folders) {
                cloudPaths.add(vo.prefix);
                // Removing every listed path leaves in oldMap only the local rows that the cloud
                // no longer lists.
                oldMap.remove(vo.prefix);
            }
        }

        // cloudId和cloudPath
        if (data.files != null) {
            for (CloudFileData v : data.files) {
                CloudFileInfoData info = v.info;
                if (info == null) {
                    continue;
                }

                String cloudId = info.fileCloudId;
                if (cloudId == null) {
                    continue;
                }

                cloudIds.add(cloudId);
                cloudPaths.add(v.fileCloudPath);
                oldMap.remove(v.fileCloudPath);
            }
        }

        // 如果文件已经推送曲线云并没有被修改，则删除
        Map<Integer, MapFile> tmp = new HashMap<>();
        for (MapFile mapFile : oldMap.values()) {
            tmp.put(mapFile.fileId, mapFile);
        }

        List<DownloadRecord> ds = getRemoteRepo().getFilesByIds(new ArrayList<>(tmp.keySet()));
        if (ds != null)
            for (DownloadRecord run : ds) {
                // A nonzero modifyFlag keeps the row out of newList, so local changes that were
                // not pushed are left alone here.
                if (run.getModifyFlag() != 0) {
                    tmp.remove(run.fileId);
                }
            }

        // 删除已经没有的文件
        List<MapFile> newList = new ArrayList<>(tmp.values());
        getMapFileDao().insertFiles(newList);

        List<MapFile> oldCloudFiles = getMapFileDao().findFilesByPaths(cloudIds, cloudPaths);
        Map<String, MapFile> cloudMap = new HashMap<>();
        for (MapFile run : oldCloudFiles) {
            // 新文件优先通过cloudId，它的原始路径可能变了
            // 新文件没有cloudId再通过cloudPath
            if (run.fileType == 0) {
                // Only rows with fileType 0 can also be found by cloud id; folders are matched by
                // their prefix path alone.
                cloudMap.put(run.fileCloudId, run);
            }
            cloudMap.put(run.fileCloudPath, run);
        }

        List<CloudMapFileVO> files = new ArrayList<>();
        List<CloudMapFileVO> result = new ArrayList<>();
        if (data.folders != null) {
            for (CloudFileData v : data.folders) {
                MapFile file = cloudMap.get(v.prefix);
                CloudMapFileVO vo = CloudFileConverter.fromCloudFile(file, v, folderId, false, 0);
                result.add(vo);
                // Only converted entries that do not equal their stored row are queued for
                // updateCloudFiles.
                if (!vo.equals(file)) {
                    files.add(vo);
                }
            }
        }

        if (data.files != null) {
            for (CloudFileData v : data.files) {
                CloudFileInfoData info = v.info;
                if (info == null) {
                    continue;
                }

                String cloudId = info.fileCloudId;
                if (cloudId == null) {
                    continue;
                }

                MapFile file1 = cloudMap.get(cloudId);
                MapFile file2 = cloudMap.get(v.fileCloudPath);
                // With no id match, the path match is used, and that may be null too.
                if (file1 == null) {
                    file1 = file2;
                } else {
                    if (file2 == null) {
                        /*
                        cloudId匹配，但文件路径没匹配上，表示文件被重命名
                        */
                        file1.setFileCloudPath(v.fileCloudPath);
                        // Example: a stored row with this cloud id at /a/old receives the listed
                        // path /a/new, and its display name becomes what MapFileUtils.getFileName
                        // returns for /a/new.
                        file1.setFileDisplayName(MapFileUtils.getFileName(v.fileCloudPath));
                    } else {
                        /*
                        cloudId和cloudPath匹配的是两个不同的文件，表示有一个新文件上传
                        */
                        if (file1.getFileId() != file2.getFileId()) {
                            // The record that held the listed path is renamed to
                            // MapFileUtils.getParentPath of that path followed by a generated unique
                            // name, given user id 0 and saved as its own row. This leaves the path
                            // to the id-matched record, which becomes the entry for this file.
                            String name = MapFileUtils.generateUniqueName();
                            String cloudPath = MapFileUtils.getParentPath(v.fileCloudPath) + name;
                            file2.setFileDisplayName(name);
                            file2.setFileCloudPath(cloudPath);
                            file2.setUserId(0);
                            getMapFileDao().insertFile(file2);
                        }
                    }
                }

                CloudMapFileVO vo = CloudFileConverter.fromCloudFile(file1, v, folderId, true, 0);
                result.add(vo);
                if (!vo.equals(file1)) {
                    files.add(vo);
                }
            }
        }
        AppLogger.logInfo("BaseFileListPresenter", "待插入的记录：" + files.size());
        // Stored even when no rows are queued, so that handleMapFiles can later copy price and
        // publish from these entries.
        childCache.put(folderId, result);
        getMapFileDao().updateCloudFiles(files);
    }

    /**
     * Shows folder and pushes it. A null folder or isRoot clears the stack first, and null also
     * replaces the folder with a new root item. Opening a folder with the same id as the shown one
     * pops the top first, so repeated calls do not stack duplicates.
     */
    public void navigateTo(CloudMapFileVO folder, boolean isRoot) {
        if (folder == null) {
            history.clear();
            folder = CloudFileConverter.createMineFileItem("");
        } else {
            if (isRoot) {
                history.clear();
            } else if (currentFolder.fileId == folder.fileId) {
                if (history.size() > 0) {
                    history.pop();
                }
            }
        }
        history.add(folder);
        setCurrent(folder);
    }

    /**
     * androidx LruCache rejects null values, so a response without data is not cached.
     */
    public void cacheFileList(int folderId, CloudFileListData data) {
        if (data != null) fileListCache.put(folderId, data);
    }

    /**
     * Every change of folder passes through here and reloads at once.
     */
    public final void setCurrent(CloudMapFileVO folder) {
        currentFolder = folder;
        refresh();
    }
}
