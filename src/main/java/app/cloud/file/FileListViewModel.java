/*
 * Runs batch cloud operations for a file browser and routes navigation to one of three presenters
 * chosen by viewMode: 2 selects dataModel, 1 selects mapModel, and any other value selects
 * browserModel. uploadFiles sends each entry to a recycle-bin mover, moveFiles sends each to a
 * recycle-bin remover, and deleteFiles deletes works by id through WorkDeleteRepo. Each batch
 * starts on ThreadPools, handles its items one after another with concatMap, appends each reply's
 * success to a shared list, and publishes progress and a final state through its own
 * BroadcastLiveData.
 */
package app.cloud.file;

import android.app.Application;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;

import app.livedata.BroadcastLiveData;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.search.source.SearchResultSource;
import app.cloud.importer.session.CloudSyncDispatcher;
import app.analytics3.AppController;
import account.password.ui.UserSession;
import app.community.action.WorkDeleteRepo;
import app.cloud.file.ops.AwsRecycleBinMover;
import app.cloud.file.ops.AwsRecycleBinRemover;
import app.cloud.file.ops.OssRecycleBinMover;
import app.cloud.file.ops.OssRecycleBinRemover;
import app.util.TokenUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class FileListViewModel extends AndroidViewModel {
    /**
     * The movers serve uploadFiles and the removers serve moveFiles; cloud type 1 picks the Aws
     * class and any other type picks the Oss class.
     */
    public OssRecycleBinMover folderRepo = new OssRecycleBinMover();
    public AwsRecycleBinMover fileRepo = new AwsRecycleBinMover();
    public OssRecycleBinRemover cloudRepo = new OssRecycleBinRemover();
    public AwsRecycleBinRemover moveRepo = new AwsRecycleBinRemover();

    /**
     * Progress of uploadFiles, set on the main thread.
     */
    public BroadcastLiveData<ImportOptions> uploadState = new BroadcastLiveData<>();

    /**
     * Progress of moveFiles, posted from an io thread.
     */
    public BroadcastLiveData<ImportOptions> deleteState = new BroadcastLiveData<>();

    /**
     * Handles the deleteFiles requests, one id at a time.
     */
    public WorkDeleteRepo recentRepo = new WorkDeleteRepo();

    /**
     * Progress of deleteFiles, posted from an io thread.
     */
    public BroadcastLiveData<ImportOptions> copyState = new BroadcastLiveData<>();

    public CloudFileListPresenter browserModel;
    public BaseFileListPresenter mapModel;
    public CloudSyncDispatcher dataModel;

    /**
     * The default of 0 selects browserModel.
     */
    public int viewMode;

    public FileListViewModel(Application application) {
        super(application);

        browserModel = new CloudFileListPresenter();
        mapModel = new CloudFilePresenter();
        dataModel = new CloudSyncDispatcher();
    }

    /**
     * Forwards to the presenter that viewMode selects; the other presenters keep their own folder
     * and history.
     */
    public void navigateTo(CloudMapFileVO vo, boolean isRoot) {
        if (viewMode == 2) {
            dataModel.navigateTo(vo, isRoot);
        } else if (viewMode == 1) {
            mapModel.navigateTo(vo, isRoot);
        } else {
            browserModel.navigateTo(vo, isRoot);
        }
    }

    /**
     * Only stores the mode, without navigating or reloading. Running batches read it again for
     * every state they publish, as endIndex.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Emits one BaseResponse with status "success" or "fail" and then completes, so steps that
     * never reach the network report through the same pipeline as network calls.
     */
    public Observable createStatusObservable(boolean success) {
        return Observable.create(
                new ObservableOnSubscribe<BaseResponse>() {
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
     * Sends the files in list order, and each request finishes before the next starts. Replies are
     * observed on the Android main thread, where uploadState.setValue is called; the other two
     * batches stay on io and use postValue. With an empty list, only onComplete runs, so the
     * division by files.size() below is never reached.
     */
    private void doUploadFiles(List files, List bools) {
        Observable.fromIterable(files)
                .concatMap(vo -> buildUploadRequest((CloudMapFileVO) vo))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Predicate<BaseResponse>() {
                    @Override
                    public boolean test(BaseResponse baseResponse) throws Exception {
                        // Keeps replies whose message is "file num is over limit", compared
                        // without regard to case, so they are counted and tipped below.
                        if ("file num is over limit".equalsIgnoreCase(baseResponse.getMsg())) {
                            return true;
                        }
                        return true;
                    }
                })
                .subscribe(
                        new Observer<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                bools.add(baseResponse.isSuccess());
                                ImportOptions options = new ImportOptions();
                                // startIndex holds the percent done. Example: with three files,
                                // the second reply gives (int)(100 × 2 / 3) = 66 and the title
                                // "2/3".
                                options.startIndex = (int) (100.0f * bools.size() / files.size());
                                options.title = bools.size() + "/" + files.size();
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                // Each failed reply adds one false to pendingFlags and sets label
                                // to a localized tip for the two known messages, or to null for
                                // any other message.
                                if (!baseResponse.isSuccess()) {
                                    options.pendingFlags.add(false);
                                    String tip = null;
                                    if ("file num is over limit".equalsIgnoreCase(baseResponse.getMsg())) {
                                        tip = AppController.getLocalizedString(R.string.tip_free_file_over_count);
                                    } else if ("folder contain different file type".equalsIgnoreCase(baseResponse.getMsg())) {
                                        tip = AppController.getLocalizedString(R.string.tip_contain_different_file_type);
                                    }
                                    options.label = tip;
                                }
                                uploadState.setValue(options);
                            }

                            @Override
                            public void onComplete() {
                                ImportOptions options = new ImportOptions();
                                // enabled marks the batch as finished; selectedFlags holds one
                                // success flag per reply, in request order.
                                options.enabled = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                uploadState.setValue(options);
                            }

                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ImportOptions options = new ImportOptions();
                                // enabled is true only if every item replied before the error.
                                // Example: an error after all three of three replies gives true,
                                // and after two gives false. hidden is set on every error.
                                options.enabled = bools.size() == files.size();
                                options.hidden = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                uploadState.setValue(options);
                            }
                        });
    }

    private ObservableSource buildUploadRequest(CloudMapFileVO vo) throws Throwable {
        // Subscribing on io keeps each request off the main thread while concatMap waits for it.
        return createUploadObservable(vo).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    /**
     * Offline, the local row at vo's cloud path is deleted and success is reported without any
     * request. Online, a folder whose cloud id is absent, not numeric or zero gets the same local
     * treatment. Any other entry goes to deleteToRecycleBin of the mover that its cloud type
     * selects.
     */
    public final Observable<BaseResponse> createUploadObservable(CloudMapFileVO vo) {
        if (TokenUtils.isNetworkAvailable(getApplication())) {
            Long fileId = null;
            try {
                fileId = Long.parseLong(vo.fileCloudId);
            } catch (Exception e) {
                // a non-numeric cloud id leaves fileId null
            }
            if (vo.isFolder() && (fileId == null || 0 == fileId)) {
                DatabaseManager.getMapFileDao().deleteFileByPath(vo.fileCloudPath);
                return createStatusObservable(true);
            }

            if (vo.getCloudType() == 1) {
                return fileRepo.deleteToRecycleBin(UserSession.getInstance().getUserId(), vo);
            } else {
                return folderRepo.deleteToRecycleBin(UserSession.getInstance().getUserId(), vo);
            }
        }
        DatabaseManager.getMapFileDao().deleteFileByPath(vo.fileCloudPath);
        return createStatusObservable(true);
    }

    /**
     * Same sequence as doUploadFiles, but replies are observed on io, progress is posted to
     * deleteState and failures carry no tip. Once the stream completes, the whole list is passed
     * to insertFiles of the local MapFileDao; an error skips that step.
     */
    private void doMoveFiles(List files, List bools) {
        Observable.fromIterable(files)
                .concatMap(vo -> buildMoveRequest((CloudMapFileVO) vo))
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(
                        new Observer<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                bools.add(baseResponse.isSuccess());
                                ImportOptions options = new ImportOptions();
                                options.startIndex = (int) (100.0f * bools.size() / files.size());
                                options.title = bools.size() + "/" + files.size();
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                if (!baseResponse.isSuccess()) {
                                    options.pendingFlags.add(false);
                                }
                                deleteState.postValue(options);
                            }

                            @Override
                            public void onComplete() {
                                ImportOptions options = new ImportOptions();
                                options.enabled = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                deleteState.postValue(options);
                                DatabaseManager.getMapFileDao().insertFiles(files);
                            }

                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ImportOptions options = new ImportOptions();
                                options.enabled = bools.size() == files.size();
                                options.hidden = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                deleteState.postValue(options);
                            }
                        });
    }

    private ObservableSource buildMoveRequest(CloudMapFileVO vo) throws Throwable {
        return createMoveObservable(vo).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    /**
     * Offline, returns a failed reply without any request, so the item counts as a failure in
     * progress. Online, cloud type 1 goes to moveRepo and any other type to cloudRepo, both
     * through deleteFromRecycleBin.
     */
    public final Observable<BaseResponse> createMoveObservable(CloudMapFileVO vo) {
        if (!TokenUtils.isNetworkAvailable(getApplication())) {
            return createStatusObservable(false);
        }
        if (vo.getCloudType() == 1) {
            return moveRepo.deleteFromRecycleBin(UserSession.getInstance().getUserId(), vo);
        }
        return cloudRepo.deleteFromRecycleBin(UserSession.getInstance().getUserId(), vo);
    }

    /**
     * Same sequence as doMoveFiles, keyed by integer ids and publishing to copyState.
     */
    private void doDeleteFiles(List ids, List bools) {
        Observable.fromIterable(ids)
                .concatMap(idd -> buildDeleteRequest((Integer) idd))
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(
                        new Observer<BaseResponse>() {
                            @Override
                            public void onNext(BaseResponse baseResponse) {
                                bools.add(baseResponse.isSuccess());
                                ImportOptions options = new ImportOptions();
                                options.startIndex = (int) (100.0f * bools.size() / ids.size());
                                options.title = bools.size() + "/" + ids.size();
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                if (!baseResponse.isSuccess()) {
                                    options.pendingFlags.add(false);
                                }
                                copyState.postValue(options);
                            }

                            @Override
                            public void onComplete() {
                                ImportOptions options = new ImportOptions();
                                options.enabled = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                copyState.postValue(options);
                                // Runs only when the stream completes, and removes the local row
                                // for every id in the batch, whether or not its reply succeeded.
                                for (int i = 0; i < ids.size(); i++) {
                                    DatabaseManager.getMapFileDao().deleteFile((Integer) ids.get(i));
                                }
                            }

                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ImportOptions options = new ImportOptions();
                                options.enabled = bools.size() == ids.size();
                                options.hidden = true;
                                options.selectedFlags = bools;
                                options.endIndex = viewMode;
                                copyState.postValue(options);
                            }
                        });
    }

    private ObservableSource buildDeleteRequest(Integer id) throws Throwable {
        return createDeleteObservable(id).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    /**
     * Offline, gives a failed reply; online, asks recentRepo to delete the work with this id for
     * the signed-in user.
     */
    public final Observable<BaseResponse> createDeleteObservable(Integer id) {
        if (!TokenUtils.isNetworkAvailable(getApplication())) {
            return createStatusObservable(false);
        }
        return recentRepo.deleteWork(UserSession.getInstance().getUserId(), id);
    }

    /**
     * The flags list starts empty, and its capacity is only a size hint. The observer appends one
     * flag per reply, and progress counts are taken from its size.
     */
    public void uploadFiles(List<CloudMapFileVO> files) {
        List<Boolean> bools = new ArrayList<>(files.size());
        ThreadPools.submit(() -> doUploadFiles(files, bools));
    }

    /**
     * Starts the recycle-bin removal batch on a pool thread, with its own empty flags list.
     */
    public void moveFiles(List<CloudMapFileVO> files) {
        List<Boolean> bools = new ArrayList<>(files.size());
        ThreadPools.submit(() -> doMoveFiles(files, bools));
    }

    /**
     * Starts the delete batch for these ids on a pool thread, with its own empty flags list.
     */
    public void deleteFiles(List<Integer> ids) {
        List<Boolean> bools = new ArrayList<>(ids.size());
        ThreadPools.submit(() -> doDeleteFiles(ids, bools));
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * dataModel answers through getCurrentFile, while the other two presenters answer through
     * getCurrentFolder.
     */
    public int getCurrentFolderId() {
        if (viewMode == 2) {
            return dataModel.getCurrentFile().fileId;
        } else if (viewMode == 1) {
            return mapModel.getCurrentFolder().fileId;
        }
        return browserModel.getCurrentFolder().fileId;
    }

    /**
     * Returns the presenter for the current mode as the source of search results.
     */
    public SearchResultSource getActivePresenter() {
        if (viewMode == 2) {
            return dataModel;
        } else if (viewMode == 1) {
            return mapModel;
        }
        return browserModel;
    }
}
