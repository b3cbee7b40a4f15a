/*
 * Owns the cloud, publish and collect services for a community screen and turns their callbacks
 * into LiveData events. The constructor first builds the callback objects and then the services
 * that take them: collectService gets callbackListener, downloadService gets cloudListener and
 * socialService gets downloadListener. The public load and share methods start requests with the
 * current user id and token. Results come back through those callbacks, which post to the
 * SingleEventLiveData fields for observers. Publish results are first given locally cached image
 * paths and sizes, found through the application's entry list.
 */
package app.cloud.move.model;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.eddata2.entity.CloudMapFileVO;

import account.password.ui.UserSession;
import app.account2.CloudFileController;
import app.account2.CloudFileListener;
import app.account2.ItemApi;
import app.account2.ItemModel;
import app.account2.ServerApiClient;
import app.account2.ShapeStateBinder;
import app.account2.WorkView;
import app.account2.CloudFileCallback;
import app.account2.callback.ItemListCallback;
import app.account2.callback.PublishListListener;
import app.account2.style.ShapeState;
import app.analytics3.AppController;
import app.cloud.file.ops.AwsFolderSizeQuery;
import app.cloud.file.ops.OssFolderSizeQuery;
import app.cloud.file.rename.CloudFileViewModel;
import app.convert.dialog.FileOpeViewModel;
import app.file2.DatabaseManager;
import app.livedata.SingleEventLiveData;
import app.mindmap.model.FileEntry;
import app.model.holder.CloudMapFileResult;
import app.model.holder.FileEntryHolder;
import app.model.holder.FileListHolder;
import app.model.holder.HeadTailHolder;
import app.model.holder.MapFileListHolder;
import app.model.holder.ObjectListResult;
import app.model.holder.PublishListWithToken;
import app.util.BitmapUtils;
import app.util.DeviceState;
import app.util.ImageLoader;

import java.io.File;

public class CommunityViewModel extends AndroidViewModel {
    /**
     * Exposed as plain LiveData through getLoadingState, so observers cannot set it.
     */
    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * shareMap picks between these two folder size queries by a device flag.
     */
    public OssFolderSizeQuery legacyRepo = new OssFolderSizeQuery();
    public AwsFolderSizeQuery repo = new AwsFolderSizeQuery();
    public final ShapeState dataSource = new ShapeState();
    public final CloudFileCallback callbackListener;
    public final ItemListCallback cloudListener;
    public final PublishListListener downloadListener;
    public final CloudFileViewModel dataCache;
    public final CloudFileListener collectService;
    public final ItemApi downloadService;
    public final WorkView socialService;
    public final FileOpeViewModel publishStore;
    public final SearchListContract mapService;
    public final RecycleBinRepository localStore;
    public SingleEventLiveData<FileListHolder> resultLiveData;
    public SingleEventLiveData<MapFileListHolder> fileLiveData;
    public SingleEventLiveData<PublishListWithToken> publishLiveData;
    public SingleEventLiveData<ObjectListResult> cloudLiveData;
    public SingleEventLiveData<CloudMapFileResult> collectLiveData;

    public CommunityViewModel(Application application) {
        super(application);
        new CloudFileCallback() {
        };
        // Passed to CloudFileController below, so load and restore results from that controller
        // arrive here.
        this.callbackListener = new CloudFileCallback() {
            // Flags that a sync is needed. On success, it then deletes the local map record for
            // the head path on an io thread and re-enables sync once that is done; super runs at
            // once without waiting for the delete.
            public void onHeadTail(HeadTailHolder headTailHolder) {
                UserSession.getInstance().markSyncNeeded();
                if (headTailHolder.isSuccess()) {
                    io.reactivex.rxjava3.core.Observable.just(headTailHolder.getHead()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(remote -> {
                        DatabaseManager.getMapFileDao().deleteByPath(remote);
                        UserSession.syncEnabled = true;
                    });
                }
                super.onHeadTail(headTailHolder);
            }

            // Moves the file under the entry's index if its parent differs, then stores the
            // entry's name for it before passing the entry on.
            public void onFileEntry(FileEntryHolder fileEntry) {
                CloudMapFileVO cv = fileEntry.getFile();
                if (fileEntry.getIndex() != cv.getParentId()) {
                    cv.setParentId(fileEntry.getIndex());
                }
                DatabaseManager.getMapFileDao().updateFileName(cv, fileEntry.getName());
                super.onFileEntry(fileEntry);
            }

            public void onCloudMapFiles(CloudMapFileResult result) {
                // postValue lets this run off the main thread; observers receive the value on the
                // main thread.
                CommunityViewModel.this.collectLiveData.postValue(result);
            }
        };
        this.cloudListener = new ItemListCallback() {
            public void onObjectList(ObjectListResult objListResult) {
                CommunityViewModel.this.cloudLiveData.postValue(objListResult);
            }
        };
        this.downloadListener = new PublishListListener() {
            // For a successful page, each publish gets a local image path: from the cache when
            // findLocalPath finds one, or else from an image load. The list is posted whether or
            // not the call succeeded.
            public void showProfile(PublishListWithToken publishList) {
                if (publishList.isSuccess()) {
                    for (int i = 0; i < publishList.getPublishes().size(); i++) {
                        ImageLoader.StringCallback callback;
                        // The one-element array and the copied index let the anonymous callback
                        // use these values, because captured locals must be effectively final.
                        String[] filePath = new String[]{CommunityViewModel.this.findLocalPath(publishList.getPublishes().get(i))};
                        if (TextUtils.isEmpty(filePath[0])) {
                            final int index = i;
                            callback = new ImageLoader.StringCallback() {
                                public void onResult(String path) {
                                    // A loaded path counts only if the file exists. Its two
                                    // measured sizes go into downloadCount and ratingCount and the
                                    // path into category. A new entry named by the tags is also
                                    // added, so findLocalPath reuses it next time.
                                    if (new File(path).exists()) {
                                        filePath[0] = path;
                                        int[] imageSize = new int[2];
                                        BitmapUtils.getImageSize(filePath[0], imageSize);
                                        publishList.getPublishes().get(index).setDownloadCount(imageSize[0]);
                                        publishList.getPublishes().get(index).setRatingCount(imageSize[1]);
                                        FileEntry fileEntry = new FileEntry();
                                        fileEntry.setTimestamp(System.currentTimeMillis());
                                        fileEntry.setPath(filePath[0]);
                                        fileEntry.setName(publishList.getPublishes().get(index).getTags());
                                        if (AppController.getApplication().getListeners() != null) {
                                            AppController.getApplication().getListeners().add(fileEntry);
                                        }
                                        publishList.getPublishes().get(index).setCategory(filePath[0]);
                                    }
                                }
                            };
                            ImageLoader.loadFilePath(AppController.getApplication(), publishList.getPublishes().get(i).getTags(), callback);
                        } else {
                            // For a cached path, the image is measured and the same three fields
                            // are filled without loading.
                            int[] imageSize2 = new int[2];
                            BitmapUtils.getImageSize(filePath[0], imageSize2);
                            publishList.getPublishes().get(i).setDownloadCount(imageSize2[0]);
                            publishList.getPublishes().get(i).setRatingCount(imageSize2[1]);
                            publishList.getPublishes().get(i).setCategory(filePath[0]);
                        }
                    }
                }
                CommunityViewModel.this.publishLiveData.postValue(publishList);
            }
        };
        this.dataCache = new CloudFileViewModel();
        // Each service receives its callback here, so the final callback fields have to be
        // assigned above first.
        this.collectService = new CloudFileController(this.callbackListener);
        this.downloadService = new ItemModel(this.cloudListener);
        this.socialService = new ServerApiClient(this.downloadListener);
        this.publishStore = new FileOpeViewModel();
        new ShapeStateBinder(this.dataSource);
        // The map search implementation is fixed at construction by the device alias check.
        if (DeviceState.getInstance().isMindMasterGAlias()) {
            this.mapService = new SearchListPresenter();
        } else {
            this.mapService = new SearchListPresenter2();
        }
        this.localStore = new RecycleBinRepository();
        this.resultLiveData = new SingleEventLiveData<>();
        new SingleEventLiveData<>();
        this.fileLiveData = new SingleEventLiveData<>();
        this.publishLiveData = new SingleEventLiveData<>();
        this.cloudLiveData = new SingleEventLiveData<>();
        this.collectLiveData = new SingleEventLiveData<>();
    }

    /**
     * Starts a load with the current user id and token; results arrive through callbackListener.
     */
    public void loadRecent() {
        this.collectService.onLoadRecent(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public void loadFiles() {
        this.collectService.onLoadFiles(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    /**
     * Results of this fetch arrive through cloudListener, which posts them to cloudLiveData.
     */
    public void fetchList() {
        this.downloadService.fetchList(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public CloudFileCallback getCallbackListener() {
        return this.callbackListener;
    }

    public SingleEventLiveData<FileListHolder> getResultLiveData() {
        return this.resultLiveData;
    }

    public FileOpeViewModel getPublishStore() {
        return this.publishStore;
    }

    /**
     * Scans the application's entries in order for one named like the publish tags whose file
     * still exists. Returns its path, or an empty string, which showProfile treats as not cached.
     */
    public final String findLocalPath(EDPublish publish) {
        for (int i = 0; i < AppController.getApplication().getListeners().size(); i++) {
            if (AppController.getApplication().getListeners().get(i) != null && AppController.getApplication().getListeners().get(i).getName().equals(publish.getTags()) && new File(AppController.getApplication().getListeners().get(i).getPath()).exists()) {
                return AppController.getApplication().getListeners().get(i).getPath();
            }
        }
        return "";
    }

    public SingleEventLiveData<PublishListWithToken> getPublishLiveData() {
        return this.publishLiveData;
    }

    public SingleEventLiveData<MapFileListHolder> getFileLiveData() {
        return this.fileLiveData;
    }

    public SingleEventLiveData<CloudMapFileResult> getCollectLiveData() {
        return this.collectLiveData;
    }

    public SingleEventLiveData<ObjectListResult> getCloudLiveData() {
        return this.cloudLiveData;
    }

    public ItemListCallback getCloudListener() {
        return this.cloudListener;
    }

    public LiveData<Boolean> getLoadingState() {
        return this.loadingState;
    }

    /**
     * Sends workId and the current user id to the folder size query chosen by the device flag.
     */
    public void shareMap(String workId) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            this.repo.getFolderSize(UserSession.getInstance().getUserId(), workId);
        } else {
            this.legacyRepo.getFolderSize(UserSession.getInstance().getUserId(), workId);
        }
    }

    /**
     * Passes the type and status to collectService's restore; the result comes back through
     * callbackListener.
     */
    public void updatePublishState(int publishType, int status) {
        this.collectService.onRestore(publishType, status);
    }

    /**
     * Calls saveWorkDetail with the literal collect and the app's language code; socialService was
     * built with downloadListener.
     */
    public void shareCollect() {
        String languageCode = AppController.getApplication().getLanguageCode();
        this.socialService.saveWorkDetail(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "collect", languageCode);
    }

    /**
     * Searches with the second argument false on whichever implementation the constructor chose.
     */
    public void searchMaps(String keyword) {
        this.mapService.search(keyword, false);
    }
}
