/*
 * Drives publishing of a mind map. A file is located or downloaded, unzipped and opened into a
 * page. Then, depending on publishMode, it becomes a text draft, a topic tree for a poster, a
 * preview share result, or a folder of thumbnails, outline.json, SVG files and config.json.
 * Loading work runs on ThreadPools workers whose futures are kept in pendingTasks, so onCleared
 * and clearState can cancel them, and each outcome reaches the UI through the LiveData fields,
 * bracketed by showLoading and hideLoading. The exported paths collect in publishFilePaths; once
 * the server returns an upload target, through publishListener or as PublishPathInfoData in
 * uploadToS3, each file is posted and uploadCounter fires mindFileResultLive when the finished
 * count equals the list size. A DeviceState flag picks between the cloud and local presenters and
 * raises the draft text limit.
 */
package app.publish.cloud;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.PriceRangeData;
import com.melnoro.ednet.retrofit.model.community.PublishPathInfoData;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.AndroidViewModel;

import app.executor.ThreadPools;
import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.model.MindMapNode;
import app.model.holder.ArrayHolder;
import app.model.holder.PublishPathResult;
import app.model.holder.UpdatePublishEvent;
import app.download.DownloadRecord;
import app.http.TransferListener;
import app.account2.CloudModel;
import app.account2.PublishView;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.account2.callback.PublishListListener;
import app.account2.publish.PublishListener;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileListPresenter;
import app.cloud.file.CloudFilePresenter;
import app.cloud.file.CloudFileResult;
import app.cloud.sync.EmptyFileSyncListener;
import app.cloud.sync.TaskManager;
import app.file2.DatabaseManager;
import app.file2.util.MapFileUtils;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.analytics3.AppController;
import app.flutter.bridge.PosterDataFactory;
import account.password.ui.UserSession;
import app.livedata.DistinctLiveData;
import app.livedata.ExportMessage;
import app.livedata.SingleEventLiveData;
import app.share.file.ShareDialogFragment.ShareResult;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.TextUtil;
import app.util.ZipArchiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PublishViewModel - ViewModel for the map publishing workflow.
 *
 * Loads the map file, exports its pages, outline and SVG files,
 * builds text drafts and uploads the exported files.
 */
public class PublishViewModel extends AndroidViewModel {

    /**
     * Fallback price bounds, used whenever no server range is stored; with one decimal place they
     * describe a range from 3.0 to 20.0.
     */
    private static final float DEFAULT_MIN_SCORE = 3.0f;
    private static final float DEFAULT_MAX_SCORE = 20.0f;
    /**
     * Limits on the combined length of title and outline text in buildTextDraft; the larger one
     * applies when the DeviceState flag is set.
     */
    private static final int MAX_TEXT_LENGTH_CE = 800;
    private static final int MAX_TEXT_LENGTH_PRO = 1200;
    /**
     * Static, so one value is shared by every instance in the process; fetchPriceRange and
     * setCurrentPriceRange overwrite it for all of them.
     */
    public static PriceRangeData defaultPriceRange = PriceRangeData
            .newBuilder()
            .minPrice(DEFAULT_MIN_SCORE)
            .maxPrice(DEFAULT_MAX_SCORE)
            .decimalPlaces(1)
            .build();
    public final String logTag = getClass().getName();
    public final SingleEventLiveData<PriceRangeData> priceRangeLive = new SingleEventLiveData<>();
    public final androidx.lifecycle.MutableLiveData<String> messageLive = new androidx.lifecycle.MutableLiveData<>();
    public final SingleEventLiveData<Boolean> successLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<Boolean> checkLive = new SingleEventLiveData<>();
    public final androidx.lifecycle.MutableLiveData<Boolean> successFlagLive = new androidx.lifecycle.MutableLiveData<>();
    public final SingleEventLiveData<Boolean> refreshLive = new SingleEventLiveData<>();
    public final androidx.lifecycle.MutableLiveData<Boolean> falseFlagLive = new androidx.lifecycle.MutableLiveData<>(false);
    public final androidx.lifecycle.MutableLiveData<Integer> pageCountLive = new androidx.lifecycle.MutableLiveData<>();
    public final DistinctLiveData<Integer> stepLive = new DistinctLiveData<>();
    public final androidx.lifecycle.MutableLiveData<String> titleLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<List<String>> publishFilesLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<Integer> pageCountEvent = new androidx.lifecycle.MutableLiveData<>();
    public final SingleEventLiveData<Integer> stepCountLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<Map> svgMapLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<Map> svgLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<Boolean> textDoneLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<Boolean> flagLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<ShareResult> resultLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> errorLive = new SingleEventLiveData<>();
    /**
     * Receives the server's answers to the publish requests sent through publishService, which is
     * built with this listener further down. A usable answer starts uploading every path in
     * publishFilePaths on a pool thread.
     */
    public final PublishListener publishListener = new PublishListener() {

        @Override
        public void onCount(UpdatePublishEvent event) {
            AppLogger.logError(logTag, "updatePublishWork result = " + event.toString());
            // Both path and uri are needed because they are concatenated into the upload URL; if
            // either is empty, the loading indicator is turned off and nothing is uploaded.
            if (!TextUtils.isEmpty(event.getPath()) && !TextUtils.isEmpty(event.getUri())) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String path = event.getPath() + event.getUri();
                        for (int i = 0; i < publishFilePaths.size(); i++) {
                            String publishFilePath = publishFilePaths.get(i);
                            // Splits each path into directory, bare name and extension. For
                            // example, "/cache/m/page1.svg" gives prefix "/cache/m/", fileName
                            // "page1" and extension "svg". A name with no dot makes lastIndexOf
                            // return -1, so substring(0, -1) throws and ends the loop for the
                            // remaining files.
                            int last = publishFilePath.lastIndexOf(File.separator) + 1;
                            String name = publishFilePath.substring(last);
                            int lastPoint = name.lastIndexOf(".");
                            String prefix = publishFilePath.substring(0, last);
                            String fileName = name.substring(0, lastPoint);
                            String extension = name.substring(lastPoint + 1);
                            // Arguments are positional: uploadOssFile joins its sixth and seventh
                            // arguments, here the bare name and the extension, into "page1.svg",
                            // and counts the finished upload toward mindFileResultLive.
                            uploadOssFile(path, event.getSvgId(), event.getPolicy(),
                                          event.getSign(), prefix, fileName, extension,
                                          event.getHost());
                        }
                    }
                };
                // The future is kept so onCleared or clearState can cancel the loop if the screen
                // goes away mid-upload.
                pendingTasks.add(ThreadPools.submit(runnable));
            } else {
                hideLoading();
            }
        }

        @Override
        public void onUserList(PublishPathResult event) {
            AppLogger.logError(logTag, "request callback success, we need do other operated " +
                    "in the below = " + event.toString() + " & publishFilePaths size = " + publishFilePaths
                    .size());
            // Unlike onCount, an unsuccessful response also stops here, not only a missing path or
            // uri.
            if (!event.isSuccess() || TextUtils.isEmpty(event.getPath()) ||
                    TextUtils.isEmpty(event.getUri())) {
                AppLogger.logError(logTag,
                                   "isSuccess = " + event.isSuccess() + " path = " + event.getPath
                                           () + " uri = " + event.getUri());
                hideLoading();
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Same split-and-upload loop as onCount, except that the identifier passed
                    // second comes from getId rather than getSvgId.
                    String path = event.getPath() + event.getUri();
                    for (int i = 0; i < publishFilePaths.size(); i++) {
                        String publishFilePath = publishFilePaths.get(i);
                        int last = publishFilePath.lastIndexOf(File.separator) + 1;
                        String name = publishFilePath.substring(last);
                        int lastPoint = name.lastIndexOf(".");
                        String prefix = publishFilePath.substring(0, last);
                        String fileName = name.substring(0, lastPoint);
                        String extension = name.substring(lastPoint + 1);
                        uploadOssFile(path, event.getId(), event.getPolicy(),
                                      event.getSign(), prefix, fileName, extension,
                                      event.getHost());
                    }
                }
            };
            pendingTasks.add(ThreadPools.submit(runnable));
        }
    };
    /**
     * Turns the server's JSON array of names into a list of strings for publishFilesLive. An
     * unsuccessful result posts nothing, so observers keep whatever list they had.
     */
    public final PublishListListener listener = new PublishListListener() {

        @Override
        public void showNotice(ArrayHolder result) {
            if (!result.isSuccess()) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < result.getArray().size(); i++) {
                list.add((result.getArray().getString(i)));
            }
            publishFilesLive.postValue(list);
        }
    };
    /**
     * Field initializers run in textual order, so both listeners above already exist when these
     * services are constructed with them.
     */
    public final PublishView publishService = new CloudModel(publishListener);
    public final WorkView uploadService = new ServerApiClient(listener);
    public final DistinctLiveData<Boolean> loadingLive = new DistinctLiveData<>();
    public final SingleEventLiveData<Boolean> loadingFlagLive = new SingleEventLiveData<>();
    /**
     * For the text modes, recordsLive carries an encrypted file back to the UI; for the other
     * modes the same case is signalled on loadingFlagLive (see loadMindFileLocal).
     */
    public final SingleEventLiveData<MindFileResult> recordsLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<ExportMessage> eventLive = new SingleEventLiveData<>();
    public final SingleEventLiveData<OssUploadResult> mindFileResultLive = new
            SingleEventLiveData<>();
    /**
     * Ordered paths of the current export. exportAsFiles or prepareResult fill it, and every
     * upload loop reads it; its size is also the number of uploads that must report done before
     * mindFileResultLive fires.
     */
    public final List<String> publishFilePaths = new ArrayList<>();
    /**
     * Counts finished uploads across the whole batch. It goes back to 0 each time a batch
     * completes, and when exportAsFiles or prepareResult fills publishFilePaths anew.
     */
    public final AtomicInteger uploadCounter = new AtomicInteger(0);
    /**
     * Holds one of the PublishMode constants. loadMindFileAsync reads it when it starts, and
     * download callbacks read it again later, so it must be set before loading begins.
     */
    public int publishMode;
    /**
     * Copy-on-write, because futures are added from worker threads (the listener callbacks and
     * loadMindFileLocal) while onCleared and clearState iterate the list.
     */
    public final List<Future<?>> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, because loadMindFile removes entries from a pool thread.
     */
    public final List<MapFile> mindFiles = new CopyOnWriteArrayList<>();
    public boolean textEnabled;
    public CommunityApiService communityApi;
    /**
     * Set by exportAsFiles and prepareResult, then carried into each OssUploadResult.
     */
    public int pageCount;
    public String publishPrefix = "";
    public CloudMapFileVO currentMindFile = null;
    /**
     * -1 means this model has no page added. It is volatile because dispatchByMode writes it on a
     * worker thread while onCleared reads it on the main thread.
     */
    public volatile int pageId = -1;
    public CloudFileListPresenter localStore = new CloudFileListPresenter();
    public CloudFilePresenter cloudStore = new CloudFilePresenter();
    /**
     * Cloud path of the last file whose failed unzip triggered a re-download; loadMindFileLocal
     * compares against it to avoid downloading the same file in a loop.
     */
    public String lastPrefix = "";
    public int unusedIndex = 0;
    /**
     * Used instead of publishService by publishFile and startOperation when the DeviceState flag
     * is set.
     */
    public PublishPathLoader localRecords = new PublishPathLoader();
    public UpdatePublishPathLoader localSync = new UpdatePublishPathLoader();

    public PublishViewModel(Application application) {
        super(application);
        // A map may be exported here before any editor has run: exportAsFiles counts the topics
        // still reading their type's name (Topic.buildOutlineTree), which the editor host loads.
        PageManager.initialize(application);
    }

    /**
     * Rebuilds the default only when the static was set to null, for example by
     * setCurrentPriceRange(null); otherwise it returns the value stored last, which may be a
     * server range.
     */
    public static PriceRangeData getOrCreateDefaultPriceRange() {
        if (defaultPriceRange == null) {
            defaultPriceRange = PriceRangeData
                    .newBuilder()
                    .minPrice(DEFAULT_MIN_SCORE)
                    .maxPrice(DEFAULT_MAX_SCORE)
                    .decimalPlaces(1)
                    .build();
        }
        return defaultPriceRange;
    }

    public static PriceRangeData getCurrentPriceRange() {
        return defaultPriceRange;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public static PriceRangeData setCurrentPriceRange(PriceRangeData priceRange) {
        defaultPriceRange = priceRange;
        return priceRange;
    }

    /**
     * Calls goBack on whichever presenter the DeviceState flag selects: cloudStore when the flag
     * is set, localStore otherwise. getPublishTaskState and getCurrentFile use the same choice.
     */
    public void refreshRecords() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            cloudStore.goBack();
        } else {
            localStore.goBack();
        }
    }

    public void setPublishMode(int publishMode) {
        this.publishMode = publishMode;
    }

    public void triggerRefreshEvent() {
        refreshLive.setValue(true);
    }

    /**
     * pageCountEvent is a plain MutableLiveData, and setValue on it must run on the main thread;
     * the loading paths use postValue instead.
     */
    public void postPageCount(int size) {
        pageCountEvent.setValue(size);
    }

    /**
     * Rejects files whose formatted cloud name is non-empty and does not end in the localized
     * extension string. Otherwise it starts a download and, when that finishes, loads the file
     * with a null record, so loadMindFileLocal treats it as unmodified.
     */
    public final void prepareMindFile(CloudMapFileVO mindFile) {
        String fileName = MapFileUtils.formatPath(mindFile.getFileCloudPath(), mindFile.getCloudType());
        // An empty formatted name skips this check and the download still starts.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(AppController.getLocalizedString(R.string.emmx))) {
            eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.can_no_ope_this_file), Gravity.BOTTOM));
            AppLogger.logInfo(logTag, "Don't operated this file type");
            hideLoading();
            return;
        }
        showLoading();
        // A file never cached gets its cache path assigned and saved before the download, so the
        // download task and the later load see the same path.
        if (TextUtils.isEmpty(mindFile.getFileLocalPath())) {
            mindFile.setFileLocalPath(CloudFileConverter.getCloudCachePath(mindFile.getCloudType()));
            DatabaseManager.getMapFileDao().save(mindFile);
        }
        TaskManager.getInstance().startDownloadTask(mindFile, new EmptyFileSyncListener() {
            @Override
            public void onFinish(TaskManager.TaskKey key) {
                // publishMode is read when the download finishes, not when it started.
                loadMindFileLocal(mindFile, publishMode, null);
            }

            @Override
            public void onFail(TaskManager.TaskKey key, int code, String msg) {
                super.onFail(key, code, msg);
                eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_download_fail), Gravity.BOTTOM));
                hideLoading();
            }
        });
    }

    // loadMindFile and its download and unzip callbacks call these from worker threads.
    public void showLoading() {
        loadingLive.postValue(true);
    }

    public void postSuccessFlag(boolean success) {
        successFlagLive.setValue(success);
    }

    public void resetStepCount() {
        stepCountLive.setValue(0);
    }

    public androidx.lifecycle.MutableLiveData<CloudFileResult> getPublishTaskState() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return cloudStore.getResults();
        }
        return localStore.getResults();
    }

    public void loadMindFileAsync(CloudMapFileVO mindFile) {
        // These modes open the publish form (pager page 1) before loading starts.
        if (publishMode == PublishMode.MODE_SVG || publishMode == PublishMode.MODE_PDF
                || publishMode == PublishMode.MODE_LOCAL_FILE) {
            // Plain MutableLiveData.setValue, so this method must be called on the main thread.
            pageCountLive.setValue(1);
        }
        // Stored before the worker starts, so getCurrentMindFile already returns this file while
        // loading runs.
        currentMindFile = mindFile;
        pendingTasks.add(ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                loadMindFile(mindFile, publishMode);
            }
        }));
    }

    public final CommunityApiService getCommunityApi() {
        // Created on first use and then reused from the field.
        if (communityApi == null) {
            communityApi = ServiceFactory.createService(CommunityApiService.class);
        }
        return communityApi;
    }

    public void resetPublishStep() {
        pageCountLive.setValue(0);
    }

    public LiveData<String> getErrorMessageLive() {
        return messageLive;
    }

    /**
     * The task this starts is an upload, so local changes are sent first. On success, the new ETag
     * is copied onto the file, the file is saved, its modify flag is cleared in the store that
     * matches its cloud type, and the file is loaded with a null record.
     */
    public final void downloadAndLoad(CloudMapFileVO mindFile, int type) {
        TaskManager.getInstance().startUploadTask(mindFile, new EmptyFileSyncListener() {

            @Override
            public void onFinish(TaskManager.TaskKey key) {
                super.onFinish(key);
                mindFile.setETag(key.mapFile.getETag());
                // Cloud type 2 is saved through getCloudMapDao and flagged in getDropboxStore;
                // every other type uses the map file DAO and the file store, matching the record
                // lookup in loadMindFile.
                if (mindFile.getCloudType() == 2) {
                    DatabaseManager.getCloudMapDao().save(mindFile);
                    DatabaseManager.getDropboxStore().setFileFlag(mindFile.getFileId(), false);
                } else {
                    DatabaseManager.getMapFileDao().save(mindFile);
                    DatabaseManager.getFileStore().setFileFlag(mindFile.getFileId(), false);
                }
                loadMindFileLocal(mindFile, type, null);
            }

            @Override
            public void onFail(TaskManager.TaskKey key, int code, String msg) {
                super.onFail(key, code, msg);
                // A failed ShareResult is posted only for the two modes whose success path,
                // prepareResult, also answers on resultLive.
                if (type == PublishMode.MODE_CURRENT || type == PublishMode.MODE_PREVIEW) {
                    resultLive.postValue(new ShareResult(false, "", mindFile.getShareId()));
                }
                // Picks the message. An empty msg shows the generic upload failure. If a known
                // localized tip ends with msg, the full tip is shown instead of the fragment.
                // Anything else is shown as given. For example, a msg equal to the last words of
                // the over-count tip displays that whole tip.
                if (TextUtils.isEmpty(msg)) {
                    eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_sync_upload_fail), Gravity.BOTTOM));
                } else if (AppController.getLocalizedString(R.string.tip_sync_upload_fail).endsWith(msg)) {
                    eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_sync_upload_fail), Gravity.BOTTOM));
                } else if (AppController.getLocalizedString(R.string.tip_free_file_over_count).endsWith(msg)) {
                    eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_free_file_over_count), Gravity.BOTTOM));
                } else {
                    eventLive.postValue(new ExportMessage(msg, Gravity.BOTTOM));
                }
            }
        });
    }

    public CloudMapFileVO getCurrentFile() {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return cloudStore.getCurrentFolder();
        }
        return localStore.getCurrentFolder();
    }

    public void postFinishFlag() {
        successLive.setValue(true);
    }

    public LiveData<Boolean> getSuccessLive() {
        return successFlagLive;
    }

    public void postCancelFlag() {
        checkLive.setValue(true);
    }

    public void postStepValue(int pageCount) {
        stepLive.setValue(pageCount);
    }

    public LiveData<Boolean> getRefreshLive() {
        return refreshLive;
    }

    public SingleEventLiveData<MindFileResult> getRecordsLiveData() {
        return recordsLive;
    }

    /**
     * Posts one file to url with the given form fields. Only onProgress with done set counts
     * toward completion. The prefix argument, not the request URL, becomes OssUploadResult.prefix,
     * and the publishPrefix field becomes its filePath.
     */
    public final void saveSvgAndNotify(String url, String path, Map<String, String> map, String prefix) {
        publishService.publishPost(url, path, map, new TransferListener() {

            @Override
            public void onStart() {
                AppLogger.logError(logTag, "savePublishSvg fail");
            }

            @Override
            public void onResult(long bytesWrite, long contentLength, boolean done, String eTag, int timeCost) {
                AppLogger.logError(logTag, "onDownloadProgress callBack bytesWrite = " + bytesWrite +
                        " & contentLength = " + contentLength + " & done = " + done);
            }

            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done, String eTag) {
                if (done) {
                    // Example: with five paths, the fifth done report raises the counter to 5,
                    // resets it to 0 and posts the result once. An upload that never reports done
                    // keeps the count below the size, so no result is posted for that batch.
                    if (uploadCounter.incrementAndGet() == publishFilePaths.size()) {
                        uploadCounter.set(0);
                        mindFileResultLive.postValue(new OssUploadResult(pageCount, prefix, publishPrefix));
                    }
                }
            }
        });
    }

    public SingleEventLiveData<Boolean> getPublishFlagLive() {
        return loadingFlagLive;
    }

    public void sendPublishEvent() {
        uploadService.showWorkCover(5, AppController.getApplication().getLanguageCode());
    }

    public LiveData<List<String>> getPublishFilesLive() {
        return publishFilesLive;
    }

    public LiveData<Boolean> getPublishSuccessLive() {
        return falseFlagLive;
    }

    public DistinctLiveData<Integer> getStepLive() {
        return stepLive;
    }

    public androidx.lifecycle.MutableLiveData<Integer> getPageCountLive() {
        return pageCountLive;
    }

    /**
     * The request runs on the RxJava io scheduler, and both callbacks run on the Android main
     * thread, which is why setValue is used on priceRangeLive.
     */
    public void fetchPriceRange() {
        getCommunityApi()
                .getPriceRange()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse<PriceRangeData>>() {

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // 如果 getCurrentPriceRange() 返回 null，使用默认值
                        if (getCurrentPriceRange() == null) {
                            setCurrentPriceRange(PriceRangeData
                                    .newBuilder()
                                    .minPrice(DEFAULT_MIN_SCORE)
                                    .maxPrice(DEFAULT_MAX_SCORE)
                                    .decimalPlaces(1)
                                    .build());
                        }

                        // Posts a new object built from the stored bounds, so observers receive a
                        // separate instance rather than the shared static one.
                        PriceRangeData newRange = PriceRangeData.newBuilder().minPrice(getCurrentPriceRange().getMinPrice()).maxPrice(getCurrentPriceRange().getMaxPrice()).decimalPlaces(getCurrentPriceRange().getDecimalPlaces()).build();
                        priceRangeLive.setValue(newRange);
                    }

                    @Override
                    public void onSuccess(BaseResponse<PriceRangeData> moduleApp) {
                        // A successful response replaces the shared static range for every
                        // instance before it is posted.
                        setCurrentPriceRange(moduleApp.data);
                        priceRangeLive.setValue(moduleApp.data);
                    }
                });
    }

    public SingleEventLiveData<Map> getSvgLive() {
        return svgLive;
    }

    public SingleEventLiveData<PriceRangeData> getPriceRangeLiveData() {
        return priceRangeLive;
    }

    public PublishListener getPublishListener() {
        return publishListener;
    }

    public SingleEventLiveData<Boolean> getCheckLiveData() {
        return checkLive;
    }

    public CloudMapFileVO getCurrentMindFile() {
        return currentMindFile;
    }

    /**
     * With the DeviceState flag set, the path request goes through localRecords; otherwise
     * publishService sends it, and the answer comes back through publishListener.
     */
    public void publishFile(int fileId, String fileName) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            localRecords.loadPublishPath();
        } else {
            publishService.showPublishTitle(fileId, fileName);
        }
    }

    /**
     * Depth-first walk that writes one line per topic with text, skipping the main idea itself.
     * Leading spaces are stripped from the topic text, so indentation comes only from depth.
     */
    public void appendTopicText(Topic parent, StringBuilder target, int index) {
        if (parent == null) {
            return;
        }

        String text = parent.ensureTextHolder().getTextModel().concatText();
        while (text != null && text.length() > 0 && text.charAt(0) == ' ') {
            text = text.substring(1);
        }

        if (!parent.isMainIdea() && !TextUtils.isEmpty(text)) {
            // Topics whose depth minus one is 0 get their position number, for example "2.Budget"
            // for the second child. Deeper topics get one space per level instead, so a depth
            // value of 3 gives two leading spaces and no number.
            int depth = parent.getDepth(false) - 1;
            // The newline goes before each entry except the first, so the text has no leading or
            // trailing line break.
            if (target.length() > 0) {
                target.append("\n");
            }
            if (depth == 0) {
                target.append(index);
                target.append(".");
            } else {
                for (int i = 0; i < depth; i++) {
                    target.append(" ");
                }
            }
            target.append(text);
        }

        // Children are looked up by id and numbered from 1 by their position; a null lookup result
        // is ignored by the check at the top of the recursive call.
        for (int i = 0; i < parent.getSubShapeIdList().size(); ++i) {
            Topic child = parent.getDocument().getTopicById(parent.getSubShapeIdList().get(i));
            appendTopicText(child, target, i + 1);
        }
    }

    /**
     * Fills map with "text" (trimmed topic text) and "children" (one map per sub-topic). maxDepth
     * of 0 or less means no limit.
     */
    public void buildTopicTree(Topic topic, Map<String, Object> map, int maxDepth, int currentDepth) {
        if (topic == null || map == null) {
            return;
        }
        // With maxDepth 5 and a start depth of 1, topics at depths 1 to 5 are written; a call at
        // depth 6 returns before writing anything.
        if (maxDepth > 0) {
            if (currentDepth > maxDepth) {
                return;
            }
        }

        String text = topic.ensureTextHolder().getTextModel().concatText().trim();
        map.put("text", text);
        List<Map<String, Object>> children = new ArrayList<>();
        map.put("children", children);
        for (int i = 0; i < topic.getSubShapeIdList().size(); ++i) {
            Map<String, Object> child = new HashMap<>();
            buildTopicTree(topic.getDocument().getTopicById(topic.getSubShapeIdList().get(i)),
                           child,
                           maxDepth,
                           currentDepth + 1);
            // The child map is added even when the recursive call returned early, so a topic past
            // the limit, or a null one, appears as an empty map in its parent's children list.
            children.add(child);
        }
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLive;
    }

    public LiveData<Integer> getStepCountLive() {
        return stepCountLive;
    }

    public LiveData<String> getTitleLive() {
        return titleLive;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Futures are cancelled with interruption; the list is not cleared, since the model is
        // being discarded.
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        if (pageId != -1) {
            PageManager.removePage(pageId);
        }
    }

    public SingleEventLiveData<Boolean> getSuccessStateLive() {
        return successLive;
    }

    public SingleEventLiveData<ExportMessage> getEventLiveData() {
        return eventLive;
    }

    public int getPublishMode() {
        return publishMode;
    }

    /**
     * With the DeviceState flag set, only the page count goes to localSync; otherwise all three
     * arguments go to publishService.showPublishTags.
     */
    public void startOperation(int fileId, int pageCount, String secondLog) {
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            localSync.loadUpdatePublishPath(pageCount);
        } else {
            publishService.showPublishTags(fileId, pageCount, secondLog);
        }
    }

    public LiveData<OssUploadResult> getMindFileResultLiveData() {
        return mindFileResultLive;
    }

    public LiveData<Integer> getPageCountEvent() {
        return pageCountEvent;
    }

    public void hideLoading() {
        loadingLive.postValue(false);
    }

    /**
     * Chooses how to reach a loadable copy of the file. Local-file mode loads directly. Text modes
     * load directly when a local path is known. With no local path the file is downloaded. A
     * modified record leads to upload-then-load or to dropping a vanished file. Otherwise the file
     * is loaded if the cached archive exists, or downloaded if not.
     */
    public void loadMindFile(CloudMapFileVO mindFile, int type) {
        AppLogger.logInfo(logTag, "loadMindFile params type = " + type);
        showLoading();
        DownloadRecord record;
        // The download record comes from the store that matches the cloud type, and its modify
        // flag decides the branches below.
        if (mindFile.getCloudType() == 2) {
            record = DatabaseManager.getDropboxStore().getFile(mindFile.getFileId());
        } else {
            record = DatabaseManager.getFileStore().getFile(mindFile.getFileId());
        }

        if (type == PublishMode.MODE_LOCAL_FILE) {
            loadMindFileLocal(mindFile, type, record);
        } else {
            DownloadRecord finalRecord = record;
            if ((type == PublishMode.MODE_TEXT_DRAFT || type == PublishMode.MODE_TEXT_OUTPUT) &&
                    !TextUtils.isEmpty(mindFile.getFileLocalPath())) {
                loadMindFileLocal(mindFile, type, finalRecord);
            } else {
                if (TextUtils.isEmpty(mindFile.getFileLocalPath())) {
                    prepareMindFile(mindFile);
                } else {
                    File cachedMindFile = new File(mindFile.getFileLocalPath());
                    // A positive modify flag marks local changes. If neither the cached archive
                    // nor the unzipped folder exists, the database entry is deleted instead of
                    // trying to upload.
                    if (finalRecord != null && finalRecord.getModifyFlag() > 0L) {
                        if (!cachedMindFile.exists() && !(new File(MapFileUtils.getFileDir
                                (mindFile)).exists())) {
                            DatabaseManager.getMapFileDao().deleteFile(mindFile.getFileId());
                            mindFiles.remove(mindFile);
                            eventLive.postValue(new ExportMessage(AppController.getLocalizedString(R.string.tip_file_not_exits), Gravity.BOTTOM));
                            // Set together with removing the vanished file from mindFiles and the
                            // database.
                            UserSession.syncEnabled = true;
                            hideLoading();
                        } else {
                            downloadAndLoad(mindFile, type);
                        }
                    } else {
                        if (!cachedMindFile.exists()) {
                            prepareMindFile(mindFile);
                        } else {
                            loadMindFileLocal(mindFile, type, finalRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards all arguments unchanged to publishService.publishVideo.
     */
    public void uploadPublishInfo(int fileId, String title, String secondLog, String tag, String secondTag, float
            progress, String primaryLog, boolean operated, List<String> isCanUpload, String policy, int
                                          uri, boolean signature) {
        publishService.publishVideo(fileId,
                                    title,
                                    secondLog,
                                    tag,
                                    secondTag,
                                    progress,
                                    primaryLog,
                                    operated,
                                    isCanUpload,
                                    policy,
                                    uri,
                                    signature);
    }

    /**
     * Forwards all arguments unchanged to publishService.publishMedia.
     */
    public void submitRequest(int fileId, int pageCount, String title, String pageType, float progress, boolean title1,
            List<String> publishCallback, String secondLog, int pageCount1, boolean secondEntry) {
        publishService.publishMedia(fileId,
                                    pageCount,
                                    title,
                                    pageType,
                                    progress,
                                    title1,
                                    publishCallback,
                                    secondLog,
                                    pageCount1,
                                    secondEntry);
    }

    public void updateFile(CloudMapFileVO mindFile) {
        showLoading();
        // The local presenter is used only when the DeviceState flag is clear and the file is null
        // or not of cloud type 1; every other case navigates in cloudStore.
        if (!DeviceState.getInstance().isMindMasterGFlag() && (mindFile == null || mindFile.getCloudType() != 1)) {
            localStore.navigateTo(mindFile, true);
        } else {
            cloudStore.navigateTo(mindFile, true);
        }
    }

    /**
     * Opens the document for the given mode and routes it to one export step. Local-file and
     * current modes reuse the manager's current page. Every other mode opens the file into a
     * freshly added page that this model owns through pageId.
     */
    public void dispatchByMode(CloudMapFileVO mindFile, int type, boolean useNewAPI) {
        BackgroundController doc;
        if (type == PublishMode.MODE_LOCAL_FILE || type == PublishMode.MODE_CURRENT) {
            doc = PageManager.getCurrentPage();
        } else {
            // The page added by an earlier call is removed first, so repeated loads keep at most
            // one added page.
            if (pageId != -1) {
                PageManager.removePage(pageId);
            }
            doc = PageManager.addPage(AppController.getApplication());
            // Read right after addPage, so it is the index of the page just added.
            pageId = PageManager.getInstance().getCurrentIndex();
            // If opening fails, the added page stays registered under pageId and is removed by the
            // next dispatch, clearState or onCleared.
            if (doc.openCloudFile(mindFile, useNewAPI)) {
                doc.getCloudFile().setShareId(mindFile.getShareId());
                doc.getEditor().clearSelection();
                doc.getEditor().refreshView();
                doc.getEditor().setSelectionMode(0);
            } else {
                hideLoading();
                return;
            }
        }

        if (type == PublishMode.MODE_TEXT_DRAFT) {
            buildTextDraft(doc);
        } else if (type == PublishMode.MODE_TEXT_OUTPUT) {
            generateTextOutput(doc);
        } else if (type == PublishMode.MODE_CURRENT || type == PublishMode.MODE_PREVIEW) {
            prepareResult(doc);
        } else {
            exportAsFiles(doc, mindFile);
        }
    }

    /**
     * Makes sure the archive is unzipped, then dispatches. Encrypted files are handed back to the
     * UI instead of being opened. A null file only hides loading.
     */
    public final void loadMindFileLocal(CloudMapFileVO mindFile, int type, DownloadRecord record) {
        if (mindFile == null) {
            AppLogger.logError(logTag, "mindFile is null");
            hideLoading();
            return;
        }

        titleLive.postValue(mindFile.getFileDisplayName());
        boolean isExists = MapFileUtils.isUnzipped(mindFile);
        String localPath = MapFileUtils.getFileDir(mindFile);
        boolean unzipSuccess = false;
        boolean isDownloading = false;
        // The first unzip attempt runs on the calling thread; isDownloading records that it was
        // needed and later reaches MindFileResult.flag.
        if (!isExists) {
            unzipSuccess = ZipArchiver.unzipFile(mindFile.getFileLocalPath(), localPath);
            isDownloading = true;
        } else {
            unzipSuccess = true;
        }
        boolean finalUnzipSuccess = unzipSuccess;
        boolean finalIsDownloading = isDownloading;
        if (!finalUnzipSuccess) {
            AppLogger.logInfo(logTag, "preDownloadPrefix = " + lastPrefix + " & getPrefix = " +
                    mindFile.getFileCloudPath());
            // Re-download guard. The first unzip failure for a path downloads again and remembers
            // the path. A second failure for the same path, with the archive still on disk, only
            // hides loading, because the download callback would otherwise call back here
            // indefinitely.
            if (lastPrefix.equals(mindFile.getFileCloudPath()) && new File(mindFile.getFileLocalPath()).exists()) {
                hideLoading();
            } else {
                prepareMindFile(mindFile);
                lastPrefix = mindFile.getFileCloudPath();
            }
        } else {
            // Unzip returned true but the folder still does not count as unzipped, so the archive
            // is checked and unzipped again on a worker.
            if (!MapFileUtils.isUnzipped(mindFile)) {
                // An empty archive cannot be unzipped, so loading stops.
                if (FileUtils.getFileSize(new File(mindFile.getFileLocalPath())) == 0) {
                    AppLogger.logError(logTag, "file size is 0");
                    hideLoading();
                    return;
                }
                // The folder is deleted before the second unzip, so no leftover files are mixed
                // with the new ones.
                FileUtils.deleteFile(localPath);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean unzipSuccess = ZipArchiver.unzipFile(mindFile.getFileLocalPath(),
                                                                     localPath);
                        AppLogger.logError(logTag, "unZipFile isSuccess = " + unzipSuccess);
                        if (!unzipSuccess) {
                            // When the record has local changes, both the folder and the archive
                            // are deleted after a failed unzip.
                            if (record != null && record.getModifyFlag() > 0L) {
                                FileUtils.deleteFile(localPath);
                                FileUtils.deleteFile(mindFile.getFileLocalPath());
                            }
                            hideLoading();
                        } else {
                            // For encrypted files, text modes post recordsLive with the file, and
                            // other modes post loadingFlagLive; the document is never opened here.
                            if (MapFileUtils.isEncrypted(mindFile)) {
                                if (record != null && record.getModifyFlag() > 0L) {
                                    FileUtils.deleteFile(new File(localPath));
                                }
                                if (type == PublishMode.MODE_TEXT_OUTPUT || type == PublishMode.MODE_TEXT_DRAFT) {
                                    recordsLive.postValue(new MindFileResult(mindFile,
                                                                     finalIsDownloading));
                                } else {
                                    hideLoading();
                                    loadingFlagLive.postValue(true);
                                }
                                hideLoading();
                            } else {
                                dispatchByMode(mindFile, type, false);
                            }
                        }
                    }
                };
                pendingTasks.add(ThreadPools.submit(runnable));
            } else {
                //  已经有本地，直接开启
                if ((type == PublishMode.MODE_SVG ||
                        type == PublishMode.MODE_PREVIEW ||
                        type == PublishMode.MODE_CURRENT ||
                        type == PublishMode.MODE_TEXT_OUTPUT || type == PublishMode.MODE_TEXT_DRAFT) && MapFileUtils.isEncrypted(mindFile)) {
                    if (type == PublishMode.MODE_TEXT_OUTPUT || type == PublishMode.MODE_TEXT_DRAFT) {
                        recordsLive.postValue(new MindFileResult(mindFile,
                                                         finalIsDownloading));
                    } else {
                        hideLoading();
                        loadingFlagLive.postValue(true);
                    }
                } else {
                    dispatchByMode(mindFile, type, false);
                }
            }
        }
    }

    /**
     * Takes the main idea of the first page as the title and refuses a blank title with a centred
     * message. Otherwise it builds the topic tree down to depth 5 and posts the poster data on
     * svgLive.
     */
    public final void generateTextOutput(BackgroundController doc) {
        DiagramPage mainPage = doc.getPages().get(0);
        Topic mainIdea = mainPage.findMainIdea();
        String title = mainIdea.ensureTextHolder().getTextModel().concatText();
        String msg = null;
        if (title.trim().length() == 0) {
            msg = doc.getContext().getString(R.string.tip_input_mainidea);
        }
        if (!TextUtils.isEmpty(msg)) {
            eventLive.postValue(new ExportMessage(msg, Gravity.CENTER));
            hideLoading();
            return;
        }
        Map<String, Object> topicTree = new HashMap<>();
        buildTopicTree(mainIdea, topicTree, 5, 1);
        Map<String, Object> json = PosterDataFactory.buildPosterData(doc.getCloudFile(), title, topicTree);
        svgLive.postValue(json);
        hideLoading();
    }

    /**
     * Uploads every exported file on one pool thread as a form post with fields from data.
     * Completion is counted in saveSvgAndNotify.
     */
    public void uploadToS3(PublishPathInfoData data) {
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < publishFilePaths.size(); i++) {
                    String filePath = publishFilePaths.get(i);
                    File file = new File(filePath);
                    String fileName = file.getName();
                    // A name without a dot gets an empty extension, which is passed to getMimeType
                    // as is.
                    int lastIndex = fileName.lastIndexOf(".");
                    String extension = "";
                    if (lastIndex >= 0) {
                        extension = fileName.substring(lastIndex + 1);
                    }

                    // LinkedHashMap keeps insertion order, so the form fields are sent in the
                    // order written here. For example, path "u/1/" and uri "abc/" with "thumb.png"
                    // give key "u/1/abc/thumb.png".
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Policy", data.getPolicy());
                    params.put("Content-Type", TextUtil.getMimeType(extension));
                    params.put("X-Amz-Algorithm", data.getAlgorithm());
                    params.put("X-Amz-Credential", data.getCredential());
                    params.put("X-Amz-Date", data.getDate());
                    params.put("X-Amz-Signature", data.getSignature());
                    params.put("acl", data.getAcl());
                    params.put("key", data.getPath() + data.getUri() + file.getName());
                    // This local variable shadows the field of the same name; it is passed as the
                    // prefix of the result, while the field keeps the map's cloud path.
                    String publishPrefix = data.getPath() + data.getUri();
                    saveSvgAndNotify(data.getAction(), filePath, params, publishPrefix);
                }
            }
        };
        pendingTasks.add(ThreadPools.submit(uploadTask));
    }

    /**
     * Rebuilds the file's output folder, writes one PNG thumbnail per page, then outline.json, the
     * SVG files and config.json, adding each path to publishFilePaths in that order. Finally it
     * records the prefix and page count and posts whether the map is mostly text.
     */
    public final void exportAsFiles(BackgroundController doc, CloudMapFileVO mindFile) {
        // The counter is reset with the list, so completion is counted only against this export.
        publishFilePaths.clear();
        uploadCounter.set(0);
        String outputPath = MapFileUtils.getFileDir(mindFile);
        File file = new File(outputPath);
        // Any earlier export in the folder is deleted so no stale file is picked up.
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
        file.mkdirs();

        JSONArray configArray = new JSONArray();
        ArrayList<MindMapNode> children = new ArrayList<>();
        MindMapNode rootNode = new MindMapNode(children);
        rootNode.setText(new SpannableStringBuilder(mindFile.getFileDisplayName()));
        AtomicInteger textCount = new AtomicInteger(0);
        AtomicInteger totalCount = new AtomicInteger(0);
        for (int i = 0; i < doc.getPages().size(); i++) {
            JSONObject pageInfo = new JSONObject();
            // One config entry is added per page index, even for a null page, so entry i lines up
            // with page i when SVG names are written later.
            configArray.add(pageInfo);
            DiagramPage page = doc.getPages().get(i);
            if (page != null) {
                // 输出页面缩略图
                String pageInfoName = i == 0 ? "thumb" : page.getName();
                String thumbName = pageInfoName + ".png";
                pageInfo.put("thumb", thumbName);
                pageInfo.put("title", page.getName());
                String thumbPath = outputPath + File.separator + thumbName;
                Bitmap bmp = page.renderThumbnail(65616);
                // A failed render on any page ends the whole export after hiding loading; paths
                // added before that stay in publishFilePaths.
                if (bmp == null) {
                    AppLogger.logError(logTag, "bmp result is null");
                    hideLoading();
                    return;
                }
                doc.saveBitmap(thumbPath, bmp, AppController.getLocalizedString(R.string.PNG), 100);
                publishFilePaths.add(thumbPath);
                // 输出页面层级 topic
                Topic start = page.findMainIdea();
                // When the main idea cannot be drawn, the outline starts from the first topic
                // found by findFirstTopicWithFlag; a page with no start topic adds nothing to the
                // outline.
                if (!start.canDraw(0)) {
                    start = page.findFirstTopicWithFlag();
                }

                if (start != null) {
                    ArrayList<MindMapNode> nodeList = new ArrayList<>();
                    MindMapNode parent = new MindMapNode(nodeList);
                    // textCount and totalCount keep adding up across all pages and feed the ratio
                    // at the end.
                    start.buildOutlineTree(parent, textCount, totalCount);
                    children.add(parent);
                }
            }
        }

        String jsonPath = outputPath + File.separator + "outline.json";
        File jsonFile = new File(jsonPath);
        try {
            // The outline root is named after the file's display name and has one child per page
            // that had a start topic.
            FileUtils.writeBytes(jsonFile, rootNode.toJson().toJSONString().getBytes());
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
            return;
        }
        publishFilePaths.add(jsonPath);
        // 输出 SVG
        List<String> outputSvg = doc.exportSvg(outputPath + File.separator,
                                               AppController.getLocalizedString(R.string.main_str));
        if (outputSvg != null) {
            publishFilePaths.addAll(outputSvg);
            // SVG names are paired with config entries by position: the file name of the i-th SVG
            // path goes into entry i.
            for (int i = 0; i < outputSvg.size(); i++) {
                String path = outputSvg.get(i);
                int lastFileSeparator = path.lastIndexOf(File.separator);
                path = path.substring(lastFileSeparator + 1);
                configArray.getJSONObject(i).put("svg", path);
            }
        }

        String configFile = outputPath + File.separator + "config.json";
        AppLogger.logInfo(logTag, "configPath = " + configFile);
        // 输出配置文件
        try {
            FileUtils.writeBytes(new File(configFile), configArray.toString().getBytes());
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
            return;
        }
        publishFilePaths.add(configFile);

        // These two values go into the OssUploadResult posted when all uploads finish.
        publishPrefix = mindFile.getFileCloudPath();
        pageCount = doc.getPages().size();
        // When totalCount is 0 the float division gives NaN and the comparison is false, so the
        // copy warning needs at least one counted topic. Example: 6 topics out of 10 still reading
        // their type's name gives 0.6 and the warning shows, while 5 out of 10 does not.
        boolean isTextDoc = textCount.get() * 1.0f / totalCount.get() >= 0.6f;
        // The mostly-text flag is read through getPublishSuccessLive.
        falseFlagLive.postValue(isTextDoc);
        hideLoading();
    }

    /**
     * Exports preview files for the current or preview modes and posts them with the share id,
     * cloud id, prefix and page count. Counter and list are reset first, as in exportAsFiles.
     */
    public final void prepareResult(BackgroundController doc) {
        publishFilePaths.clear();
        uploadCounter.set(0);
        List<String> resultPaths = doc.exportPreview();
        publishFilePaths.addAll(resultPaths);
        publishPrefix = doc.getCloudFile().getFileCloudPath();
        pageCount = doc.getPages().size();
        resultLive.postValue(new ShareResult(publishFilePaths,
                                     doc.getCloudFile().getShareId(),
                                     doc.getCloudFile().getFileCloudId(),
                                     publishPrefix,
                                     pageCount));
    }

    /**
     * Builds the numbered outline text from the first page. When text output is off, it posts
     * textDoneLive and stops before any validation. Otherwise it checks the title and the length
     * and posts title and content on svgMapLive.
     */
    public final void buildTextDraft(BackgroundController doc) {
        DiagramPage mainPage = doc.getPages().get(0);
        StringBuilder text = new StringBuilder();
        Topic mainTopic = mainPage.findMainIdea();
        // 子主题编号
        appendTopicText(mainTopic, text, 0);
        String title = mainTopic.ensureTextHolder().getTextModel().concatText();
        if (!textEnabled) {
            textDoneLive.postValue(true);
            hideLoading();
            return;
        }

        String msg = null;
        int maxLength = MAX_TEXT_LENGTH_CE;
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            maxLength = MAX_TEXT_LENGTH_PRO;
        }
        if (title.trim().length() == 0) {
            msg = doc.getContext().getString(R.string.tip_input_mainidea);
        } else {
            // Title and body lengths are added. Example: a 30-character title with 780 characters
            // of outline gives 810, which is refused under the 800 limit but accepted under 1200.
            int contentLength = title.length();
            contentLength += text.length();
            if (contentLength > maxLength) {
                msg = doc.getContext().getString(R.string.tip_support_text_size_generated);
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            eventLive.postValue(new ExportMessage(msg, Gravity.CENTER));
            hideLoading();
            return;
        }
        // Outline text made only of spaces and newlines is sent as an empty string.
        if (text.toString().trim().length() == 0) {
            text.delete(0, text.length());
        }
        Map<String, String> result = new HashMap<>();
        result.put("title", title);
        result.put("content", text.toString());
        svgMapLive.postValue(result);
        hideLoading();
    }

    public void postErrorMessage(String message) {
        errorLive.setValue(message);
    }

    /**
     * Sends one file through publishService.publishDraft, naming it from the sixth and seventh
     * parameters joined by a dot. Completion is counted against publishFilePaths, and the request
     * URL becomes OssUploadResult.prefix.
     */
    public final void uploadOssFile(String url,
                                    String policy,
                                    String signature,
                                    String algorithm,
                                    String date,
                                    String prefix,
                                    String suffix,
                                    String host) {
        AppLogger.logError(logTag, "request upload ossFile");
        publishService.publishDraft(url,
                                    policy,
                                    signature,
                                    algorithm,
                                    date,
                                    prefix + "." + suffix,
                                    suffix,
                                    host,
                                    new TransferListener() {

                                        @Override
                                        public void onStart() {
                                            AppLogger.logError(logTag, "savePublishSvg fail");
                                        }

                                        @Override
                                        public void onResult(long bytesWrite,
                                                             long contentLength,
                                                             boolean done,
                                                             String eTag, int timeCost) {
                                            AppLogger.logError(logTag, "onDownloadProgress " +
                                                    "callBack bytesWrite = " + bytesWrite + " & " +
                                                    "contentLength = " + contentLength + " & done " +
                                                    "" + "= " + done);
                                        }

                                        @Override
                                        public void onProgress(long bytesWrite,
                                                               long contentLength,
                                                               boolean done,
                                                               String eTag) {
                                            AppLogger.logError(logTag, "onUploadProgress " +
                                                    "callBack bytesWrite = " + bytesWrite + " & " +
                                                    "contentLength = " + contentLength + " & done " +
                                                    "" + "= " + done + " & eTag = " + eTag);
                                            if (done) {
                                                // Shares uploadCounter with saveSvgAndNotify, so
                                                // both upload routes count toward the same total.
                                                if (uploadCounter.incrementAndGet() == publishFilePaths.size()) {
                                                    uploadCounter.set(0);
                                                    mindFileResultLive.postValue(new OssUploadResult
                                                            (pageCount, url, publishPrefix));
                                                }
                                            }
                                        }
                                    });
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    /**
     * Completion event for one upload batch: page count, the prefix given by the upload route, and
     * the map's cloud path in filePath.
     */
    public static class OssUploadResult {
        public int pageCount;
        public String prefix;
        public String filePath;

        public OssUploadResult(int pageCount, String prefix, String filePath) {
            this.pageCount = pageCount;
            this.prefix = prefix;
            this.filePath = filePath;
        }
    }

    /**
     * Carries an encrypted file back to the text-mode UI; flag is true when loadMindFileLocal had
     * to unzip the archive on this load.
     */
    public static class MindFileResult {
        public CloudMapFileVO file;
        public boolean flag;
        public MindFileResult(CloudMapFileVO file, boolean flag) {
            this.file = file;
            this.flag = flag;
        }

        public CloudMapFileVO getFile() {
            return file;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    /**
     * Called when the share dialog closes: stops the loads started here and removes the page
     * dispatchByMode added, so nothing of the dismissed share stays open. The ViewModel stays
     * usable for the next share.
     */
    public void clearState() {
        // Unlike onCleared, this also empties the list and resets pageId, so the next dispatch
        // does not remove a page that is already gone.
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        pendingTasks.clear();
        if (pageId != -1) {
            PageManager.removePage(pageId);
            pageId = -1;
        }
    }
}
