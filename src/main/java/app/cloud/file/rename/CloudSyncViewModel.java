/*
 * Picks a free name for each item being copied or moved into a target folder, then sends the work
 * to a backend operation object chosen by the item's cloud type. uploadInBackground hands a batch
 * to UploadTask on a worker pool. UploadTask reads the target folder's existing children from the
 * local database. For type 2 it renames the whole batch at once through copyFiles or moveFiles;
 * otherwise it runs submitUpload for each item in turn. UploadCallback turns each response into an
 * ImportOptions record posted to uploadProgressLiveData, and a final record marks completion or
 * error. The name lists built in run are shared and grown by every item of the batch, so later
 * items avoid names taken by earlier ones.
 */
package app.cloud.file.rename;

import android.app.Application;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;

import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.cloud.file.ImportOptions;
import account.password.ui.UserSession;
import app.cloud.file.ops.AwsCopyFileOps;
import app.cloud.file.ops.AwsCopyFolderOps;
import app.cloud.file.ops.AwsCreateFolderOps;
import app.cloud.file.ops.AwsMoveFileOps;
import app.cloud.file.ops.AwsMoveFileTask;
import app.cloud.file.ops.AwsMoveFolderOps;
import app.cloud.file.ops.AwsMoveFolderTask;
import app.cloud.file.ops.OssCopyFileOps;
import app.cloud.file.ops.OssCopyFolderOps;
import app.cloud.file.ops.OssCreateFolderOps;
import app.cloud.file.ops.OssMoveFileOps;
import app.cloud.file.ops.OssMoveFileTask;
import app.cloud.file.ops.OssMoveFolderOps;
import app.cloud.file.ops.OssMoveFolderTask;
import app.cloud.dropbox.home.CloudMapUploader;
import app.cloud.dropbox.home.CloudSyncer;
import app.cloud.dropbox.home.MapFileInfoLoader;
import app.cloud.dropbox.home.MapFileQuery;
import app.analytics3.AppController;
import app.util.TokenUtils;
import app.livedata.BroadcastLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudSyncViewModel extends AndroidViewModel {

    /**
     * Backend objects for the default branch of each dispatcher: fileUploadRequest serves
     * uploadSingleFile, folderUploadRequest uploadSingleFolder, folderCopyRequest copySingleFile,
     * folderMoveRequest moveSingleFile, and fileDeleteRequest serves operateOnFile for type 0.
     */
    public OssCopyFileOps fileUploadRequest = new OssCopyFileOps();
    public OssCopyFolderOps folderUploadRequest = new OssCopyFolderOps();
    public OssMoveFileOps folderCopyRequest = new OssMoveFileOps();
    public OssMoveFolderOps folderMoveRequest = new OssMoveFolderOps();
    public OssCreateFolderOps fileDeleteRequest = new OssCreateFolderOps();

    /**
     * Used by renameSingleFile and removeSingleFile for any type other than 1; whatever these
     * calls produce is not passed back to callers.
     */
    public OssMoveFileTask fileCopyRequest = new OssMoveFileTask();
    public OssMoveFolderTask fileMoveRequest = new OssMoveFolderTask();

    /**
     * Counterparts of the fields above, used when an item's cloud type is 1.
     */
    public AwsCopyFileOps cloudFileUploadRequest = new AwsCopyFileOps();
    public AwsCopyFolderOps cloudFolderUploadRequest = new AwsCopyFolderOps();
    public AwsMoveFileOps cloudFileCopyRequest = new AwsMoveFileOps();
    public AwsMoveFolderOps cloudFolderCopyRequest = new AwsMoveFolderOps();
    public AwsCreateFolderOps cloudFileRenameRequest = new AwsCreateFolderOps();
    public AwsMoveFileTask cloudFileMoveRequest = new AwsMoveFileTask();
    public AwsMoveFolderTask cloudFileRemoveRequest = new AwsMoveFolderTask();

    /**
     * These back copyFiles, moveFiles and the type 2 branch of operateOnFile; the batch calls
     * return nothing, so the type 2 paths report success at once.
     */
    public CloudMapUploader cloudFolderMoveRequest = new CloudMapUploader();
    public CloudSyncer cloudFolderRemoveRequest = new CloudSyncer();
    public MapFileQuery cloudFolderRenameRequest = new MapFileQuery();

    public MapFileInfoLoader fileSyncCoordinator = new MapFileInfoLoader();

    public BroadcastLiveData<ImportOptions> uploadProgressLiveData = new BroadcastLiveData<>();
    public BroadcastLiveData<ImportOptions> uploadResultLiveData = new BroadcastLiveData<>();

    public CloudSyncViewModel(Application application) {
        super(application);
    }

    /**
     * Emits one BaseResponse and completes without contacting any backend; each subscription
     * builds a fresh response. It stands in for the result when an item is offline, when its path
     * would not change, and on type 2 paths that finish through batch calls.
     */
    public Observable<BaseResponse> createResult(boolean success) {
        return Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Throwable {
                BaseResponse response = new BaseResponse();
                response.setStatus(success ? "success" : "fail");
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }

    /**
     * Passes the paths straight to fetchFileInfos and does not wait for a result.
     */
    public void deleteFiles(List<String> oldPaths) {
        fileSyncCoordinator.fetchFileInfos(oldPaths);
    }

    /**
     * Returns at once while the work runs on the worker pool. index becomes UploadTask.type, which
     * picks the branch in run. result starts empty and gains one flag per response.
     */
    public void uploadInBackground(final int mode, MapFile mapFile, final int index, List<CloudMapFileVO> files) {
        List<Boolean> result = new ArrayList<>(files.size());
        ThreadPools.getWorkerPool().submit(new UploadTask(this, index, mapFile, files, mode, result));
    }

    /**
     * One background batch. results is the same list handed to every ImportOptions it posts, so
     * observers see it grow.
     */
    public class UploadTask implements Runnable {

        public final CloudSyncViewModel owner;
        public final int type;
        public final MapFile parent;
        public final List files;
        public final int mode;
        public final List results;

        public UploadTask(CloudSyncViewModel owner, int type, MapFile parent, List files, int mode, List results) {
            this.owner = owner;
            this.type = type;
            this.parent = parent;
            this.files = files;
            this.mode = mode;
            this.results = results;
        }

        /**
         * Subscribes on the io scheduler. Because concatMap subscribes to these one at a time, two
         * items never grow the shared name lists at once.
         */
        private ObservableSource<BaseResponse> uploadOne(List folderNames, List fileNames, String rootPath, int mode, int parentId, CloudMapFileVO fileVO) throws Throwable {
            return submitUpload(fileVO, folderNames, fileNames, rootPath, mode, parentId).subscribeOn(Schedulers.io());
        }

        @Override
        public void run() {

            // Only type 2 takes the batch branch; every other type maps to 0 and the per-item
            // branch.
            int cloudType = type == 2 ? 1 : 0;
            // A null parent means the root, which is queried as parent id 0.
            int parentId = (parent == null ? 0 : parent.fileId);
            String rootPath;

            List<MapFile> mapFiles;
            if (cloudType != 0) {
                // Batch root is empty at top level; otherwise it is the parent's cloud path with a
                // separator added.
                rootPath = parent == null ? "" : (parent.getFileCloudPath() + File.separator);
                mapFiles = DatabaseManager.getCloudMapDao().queryFiles(UserSession.getInstance().getUserId(), parentId);
            } else {
                // Per-item root is '<username>/Personal/' at top level; otherwise it is the
                // parent's cloud path as stored, with no separator added.
                rootPath = parent == null ? (AppController.getApplication().getUsername() + "/Personal/") : parent.getFileCloudPath();
                mapFiles = DatabaseManager.getMapFileDao().queryFiles(UserSession.getInstance().getUserId(), parentId);
            }
            List folderNames = new ArrayList();
            List fileNames = new ArrayList();
            for (MapFile file : mapFiles) {
                if (file.isFolder()) {
                    folderNames.add(file.getFileDisplayName());
                } else {
                    fileNames.add(file.getFileDisplayName());
                }
            }
            if (cloudType != 0) {
                int len = files.size();
                List oldPaths = new ArrayList();
                List newPaths = new ArrayList();
                // Walks the batch from last to first, so oldPaths and newPaths list entries in
                // reverse order of files.
                for (int i = len - 1; i >= 0; i--) {
                    CloudMapFileVO cloudMapFile = (CloudMapFileVO) files.get(i);
                    String fileName = cloudMapFile.getFileDisplayName();
                    String oldPath = cloudMapFile.getFileCloudPath();

                    String newPath;
                    if (cloudMapFile.isFolder()) {
                        String displayName = fileName;
                        int j = 1;
                        // Matching ignores case. Example: with 'A' and 'a(1)' present, 'A' clashes
                        // and becomes 'A(1)', which clashes with 'a(1)' and becomes 'A(2)'; the
                        // final pass finds no match.
                        for (int k = 0; k < folderNames.size(); k++) {
                            String name = (String) folderNames.get(k);
                            if (name.equalsIgnoreCase(displayName)) {
                                displayName = fileName + "(" + j + ")";
                                // rescan all names after picking a new candidate
                                k = -1;
                                j++;
                            }
                        }

                        // Folder entries get MapFileUtils.EMMX_SUFFIX. An item whose path would
                        // not change is left out of the batch and reserves no name.
                        newPath = rootPath + displayName + MapFileUtils.EMMX_SUFFIX;
                        if (!oldPath.equals(newPath)) {
                            folderNames.add(displayName);
                            oldPaths.add(oldPath);
                            newPaths.add(newPath);
                        }
                    } else {
                        String displayName = fileName;

                        // Matching is case-sensitive here: with 'B' and 'B(1)' present, 'B'
                        // becomes 'B(2)', while 'b' would not clash with 'B'.
                        for (int j = 1; fileNames.contains(displayName); j++) {
                            displayName = fileName + "(" + j + ")";
                        }

                        // Non-folder entries end with a separator instead of a suffix.
                        newPath = rootPath + displayName + File.separator;
                        if (!oldPath.equals(newPath)) {
                            fileNames.add(displayName);
                            oldPaths.add(oldPath);
                            newPaths.add(newPath);
                        }
                    }
                }

                // Mode 0 copies the batch, and any other mode moves it under parentId. Both calls
                // receive the full files list, including items skipped above.
                if (mode == 0) {
                    owner.copyFiles(oldPaths, newPaths, files);
                } else {
                    owner.moveFiles(oldPaths, newPaths, parentId, files);
                }
            } else {
                final int uploadParentId = parentId;
                // concatMap keeps responses in the order of files and starts each item only after
                // the previous one completes. UploadCallback relies on this to find the file
                // behind each response.
                Observable.fromIterable(files).concatMap(vo -> uploadOne(folderNames, fileNames, rootPath, mode, uploadParentId, (CloudMapFileVO) vo)).
                observeOn(Schedulers.io())
                .filter(new Predicate<BaseResponse>() {
                    @Override
                    public boolean test(BaseResponse baseResponse) throws Exception {
                        // Keeps every response, the two quota messages included, so each item is reported.
                        return true;
                    }
                }).
                subscribe(new UploadCallback(this, rootPath));
            }
        }

        /**
         * onNext runs once per processed item; the stream then ends with either onError or
         * onComplete.
         */
        public class UploadCallback implements Observer<BaseResponse> {

            public final UploadTask task;
            public final String rootPath;

            public UploadCallback(UploadTask task, String rootPath) {
                this.task = task;
                this.rootPath = rootPath;
            }

            @Override
            public void onNext(BaseResponse response) {
                // After this add, the list's size is the number of items handled, and size()-1 is
                // this item's index in files, provided each item yields exactly one response.
                task.results.add(Boolean.valueOf(response.isSuccess()));

                ImportOptions importOptions = new ImportOptions();
                // Percent done, truncated: the first of three responses gives (int)(1 * 100 / 3) =
                // 33, and the third gives 100. An empty batch never reaches onNext, so
                // files.size() is never zero here.
                importOptions.startIndex = (int) (task.results.size() * 100.0f / task.files.size());
                importOptions.title = task.results.size() + "/" + task.files.size();
                importOptions.selectedFlags = task.results;
                importOptions.endIndex = task.type;

                if (response.isSuccess()) {
                    if (task.mode == 0) {
                        // Only successful copies (mode 0) are saved to the local map file table,
                        // under the normalized root path; moves are not saved here.
                        DatabaseManager.getMapFileDao().saveCloudFile((CloudMapFileVO) task.files.get(task.results.size() - 1), MapFileUtils.normalizePath(rootPath));
                    }
                } else {
                    // A failure adds one false to pendingFlags. Only the two exact quota messages
                    // (case-insensitive) map to localized tips; any other message leaves label
                    // null.
                    importOptions.pendingFlags.add(false);

                    String tip = null;
                    if ("file num is over limit".equalsIgnoreCase(response.getMsg())) {
                        tip = AppController.getLocalizedString(R.string.tip_free_file_over_count);
                    } else if ("storage space is not enought".equalsIgnoreCase(response.getMsg())) {
                        tip = AppController.getLocalizedString(R.string.tip_sync_upload_fail);
                    }

                    importOptions.label = tip;
                }

                task.owner.uploadProgressLiveData.postValue(importOptions);
            }

            /**
             * The Disposable is not kept, so nothing here can cancel the chain; it runs until it
             * completes or errors.
             */
            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {

            }

            /**
             * An error ends the stream, so items after the failing one are never tried. The record
             * is marked hidden and carries the flags gathered so far.
             */
            @Override
            public void onError(Throwable throwable) {
                ImportOptions importOptions = new ImportOptions();
                importOptions.hidden = true;
                importOptions.selectedFlags = task.results;
                importOptions.endIndex = task.type;
                task.owner.uploadProgressLiveData.postValue(importOptions);
            }

            /**
             * Posted after the last item, or at once for an empty batch.
             */
            @Override
            public void onComplete() {
                ImportOptions importOptions = new ImportOptions();
                importOptions.enabled = true;
                importOptions.selectedFlags = task.results;
                importOptions.endIndex = task.type;
                task.owner.uploadProgressLiveData.postValue(importOptions);
            }
        }
    }

    /**
     * Type 1 goes to cloudFileUploadRequest. Type 2 sends a one-item batch through copyFiles and
     * reports success without waiting. Any other value goes to fileUploadRequest.
     */
    public Observable<BaseResponse> uploadSingleFile(int userId, String oldPath, String newPath, CloudMapFileVO fileVO) {
        Observable<BaseResponse> res;

        switch (fileVO.getCloudType()) {
            case 1:
                res = cloudFileUploadRequest.copyFile(userId, oldPath, newPath, "mobile", fileVO);
                break;
            case 2:
                List<String> oldPaths = new ArrayList<>();
                List<String> newPaths = new ArrayList<>();
                List<CloudMapFileVO> fileVOS = new ArrayList<>();

                oldPaths.add(oldPath);
                newPaths.add(newPath);
                fileVOS.add(fileVO);

                copyFiles(oldPaths, newPaths, fileVOS);
                res = createResult(true);
                break;
            default:
                res = fileUploadRequest.copyFile(userId, oldPath, newPath, "mobile", fileVO);
                break;
        }

        return res;
    }

    /**
     * Only type 1 uses cloudFolderUploadRequest; every other type, 2 included, goes to
     * folderUploadRequest.
     */
    public Observable<BaseResponse> uploadSingleFolder(int userId, String oldPath, String newPath, CloudMapFileVO fileVO) {
        final Observable<BaseResponse> res;
        if (fileVO.getCloudType() == 1) {
            res = cloudFolderUploadRequest.copyFolder(userId, oldPath, newPath, "mobile", fileVO);
        } else {
            res = folderUploadRequest.copyFolder(userId, oldPath, newPath, "mobile", fileVO);
        }
        return res;
    }

    /**
     * Type 2 queries the path, types 1 and 0 call createFolder on their own backend, and any other
     * value does nothing.
     */
    public void operateOnFile(String path, int userId, int cloudType) {
        if (cloudType == 2) {
            cloudFolderRenameRequest.queryMapFile(path);
        } else if (cloudType == 1) {
            cloudFileRenameRequest.createFolder(userId, path);
        } else if (cloudType == 0) {
            fileDeleteRequest.createFolder(userId, path);
        }
    }

    /**
     * Batch call for the type 2 paths; it returns nothing, so callers cannot learn the outcome.
     */
    public void copyFiles(List<String> oldPaths, List<String> newPaths, List<CloudMapFileVO> fileVOS) {
        cloudFolderMoveRequest.uploadCloudMaps(oldPaths, newPaths, fileVOS);
    }

    /**
     * Batch counterpart of copyFiles that also passes the target parentId.
     */
    public void moveFiles(List<String> oldPaths, List<String> newPaths, int parentId, List<CloudMapFileVO> fileVOS) {
        cloudFolderRemoveRequest.uploadAndSync(oldPaths, newPaths, parentId, fileVOS);
    }

    /**
     * Calls moveFile with parentId on the type 1 or default backend. For type 2 it sends a
     * one-item batch to moveFiles and reports success straight away. submitUpload reaches it for
     * folder entries when mode is not 0.
     */
    public Observable<BaseResponse> copySingleFile(int userId, String oldPath, String newPath, int parentId, CloudMapFileVO fileVO) {
        final Observable<BaseResponse> res;

        switch (fileVO.getCloudType()) {
            case 1:
                res = cloudFileCopyRequest.moveFile(userId, oldPath, newPath, "mobile", parentId, fileVO);
                break;
            case 2:
                List<String> oldPaths = new ArrayList<>();
                List<String> newPaths = new ArrayList<>();
                List<CloudMapFileVO> fileVOS = new ArrayList<>();

                oldPaths.add(oldPath);
                newPaths.add(newPath);
                fileVOS.add(fileVO);

                moveFiles(oldPaths, newPaths, parentId, fileVOS);
                res = createResult(true);
                break;
            default:
                res = folderCopyRequest.moveFile(userId, oldPath, newPath, "mobile", parentId, fileVO);
                break;
        }

        return res;
    }

    //移动操作
    public Observable<BaseResponse> moveSingleFile(int userId, String oldPath, String newPath, int parentId, CloudMapFileVO fileVO) {

        // Type 1 uses moveFolder on cloudFolderCopyRequest, and any other type uses
        // folderMoveRequest. submitUpload reaches it for non-folder entries when mode is not 0.
        final Observable<BaseResponse> res;
        if (fileVO.getCloudType() == 1) {
            res = cloudFolderCopyRequest.moveFolder(userId, oldPath, newPath, "mobile", parentId, fileVO);
        } else {
            res = folderMoveRequest.moveFolder(userId, oldPath, newPath, "mobile", parentId, fileVO);
        }
        return res;
    }

    //重命名操作
    public void renameSingleFile(int userId, String oldPath, String newPath, int parentId, CloudMapFileVO fileVO) {

        // The result of moveFile, if any, is dropped, so the caller gets no outcome.
        if (fileVO.getCloudType() == 1) {
            cloudFileMoveRequest.moveFile(userId, oldPath, newPath, "mobile", parentId, fileVO);
        } else {
            fileCopyRequest.moveFile(userId, oldPath, newPath, "mobile", parentId, fileVO);
        }
    }

    public void removeSingleFile(int userId, String oldPath, String newPath, int parentId, CloudMapFileVO fileVO) {
        // Same dispatch as renameSingleFile, but through moveFolder on the two folder task
        // objects.
        if (fileVO.getCloudType() == 1) {
            cloudFileRemoveRequest.moveFolder(userId, oldPath, newPath, "mobile", parentId, fileVO);
        } else {
            fileMoveRequest.moveFolder(userId, oldPath, newPath, "mobile", parentId, fileVO);
        }
    }

    /**
     * Per-item step of UploadTask.run. It checks the network, picks a free name against the shared
     * lists and reserves it, formats both paths for the item's cloud type, and returns the
     * matching backend call.
     */
    private Observable<BaseResponse> submitUpload(CloudMapFileVO fileVO, List<String> folderNames, List<String> fileNames, String rootPath, int mode, int parentId) {
        // An offline item fails at once and reserves no name; each later item repeats this check
        // when its turn comes.
        if (!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
            return createResult(false);
        }

        String fileName = fileVO.getFileDisplayName();
        String oldPath = fileVO.getFileCloudPath();

        int i;

        if (fileVO.isFolder()) {
            // Unlike the batch branch, matching is case-sensitive: with 'Map' and 'Map(1)' taken,
            // the name becomes 'Map(2)'.
            String displayName = fileName;

            // append "(n)" until the name is not taken yet
            for (i = 1; folderNames.contains(displayName); i++) {
                displayName = fileName + "(" + i + ")";
            }

            // Folder entries get the EMMX suffix and go to uploadSingleFile in mode 0, or to
            // copySingleFile otherwise.
            String newPath = rootPath + displayName + MapFileUtils.EMMX_SUFFIX;

            // A path that would not change reserves nothing and falls through to a 'fail' result,
            // so it counts as a failed item.
            if (!oldPath.equals(newPath)) {
                folderNames.add(displayName);

                String oldPath2 = MapFileUtils.formatPath(oldPath, fileVO.getCloudType());
                String newPath2 = MapFileUtils.formatPath(newPath, fileVO.getCloudType());

                return (mode == 0) ? uploadSingleFile(UserSession.getInstance().getUserId(), oldPath2, newPath2, fileVO) : copySingleFile(UserSession.getInstance().getUserId(), oldPath2, newPath2, parentId, fileVO);
            }
        } else {
            String displayName = fileName;

            for (i = 1; fileNames.contains(displayName); i++) {
                displayName = fileName + "(" + i + ")";
            }

            // Non-folder entries end with a separator and go to uploadSingleFolder in mode 0, or
            // to moveSingleFile otherwise.
            String newPath = rootPath + displayName + File.separator;

            if (!oldPath.equals(newPath)) {
                fileNames.add(displayName);

                String oldPath2 = MapFileUtils.formatPath(oldPath, fileVO.getCloudType());
                String newPath2 = MapFileUtils.formatPath(newPath, fileVO.getCloudType());

                return (mode == 0) ? uploadSingleFolder(UserSession.getInstance().getUserId(), oldPath2, newPath2, fileVO) : moveSingleFile(UserSession.getInstance().getUserId(), oldPath2, newPath2, parentId, fileVO);
            }
        }

        // Reached only when the chosen path equals the old one.
        return createResult(false);
    }
}
