/*
 * Loads the user's recent-file list from one of two cloud services and keeps the local file
 * database in step with it. It then publishes the resulting list through resultLiveData.
 * loadRecent picks a service, and a successful response goes to processRecentList, which filters
 * the entries and looks up matching local records. mergeWithCloud then passes stale entries to
 * removeFiles, updates changed recent records and saves records for new entries, after which
 * fetchCloudFiles queries the database and publishFiles posts the list. recentByPath and the
 * cached mapFiles carry state from one refresh to the next: the first supplies recent ids when
 * publishing, and the second tells the next merge which shown files to drop.
 */
package app.recent.cloud;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.RecentFileData;
import com.melnoro.ednet.retrofit.service.file.AwsCloudFileApiService;
import com.melnoro.ednet.retrofit.service.file.OssCloudFileApiService;

import androidx.lifecycle.MutableLiveData;

import app.file2.DatabaseManager;
import app.file2.MapFileDao;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import account.password.ui.UserSession;
import app.util.TextUtil;
import app.util.AppLogger;
import app.util.DeviceState;
import app.analytics3.AppController;
import app.file2.util.MapFileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class RecentFilePresenter implements RecentSource {

    /**
     * Only the database query subscription from fetchCloudFiles is added here; disposing it stops
     * a pending publish.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The list last published by publishFiles; mergeWithCloud compares it with the next remote
     * list to find files that have left it. It is null until the first publish.
     */
    public List<MapFile> mapFiles;
    public MapFileDao fileManager;
    /**
     * Holds the remote recent entries that passed the filter in processRecentList, keyed by cloud
     * path, and publishFiles reads it to attach recent ids. It is cleared and refilled on each
     * non-empty response.
     */
    public Map<String, RecentFileData> recentByPath = new ConcurrentHashMap<>();
    public final OssCloudFileApiService ossApi;
    public final AwsCloudFileApiService awsApi;
    /**
     * Receives one CloudFileResult per load: either a success result with the merged list or an
     * error result with no items.
     */
    public final MutableLiveData<CloudFileResult> resultLiveData = new MutableLiveData<>();

    public RecentFilePresenter(Context context) {
        ossApi = ServiceFactory.createService(OssCloudFileApiService.class);
        awsApi = ServiceFactory.createService(AwsCloudFileApiService.class);
    }

    @Override
    public void refresh() {
        loadRecent();
    }

    @Override
    public MutableLiveData<CloudFileResult> getFiles() {
        return resultLiveData;
    }

    public final void loadRecentFromAws() {
        // Callbacks run on the io scheduler, which is why results go out with postValue rather
        // than setValue, since setValue must be called on the main thread.
        awsApi.getRecentRecordList(UserSession.getInstance().getUserId()).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(new ResponseObserver<BaseResponse<List<RecentFileData>>>() {
            @Override
            public void onFailure(BaseResponse rsp) {
                super.onFailure(rsp);
                // An error result is posted only when nothing, or an empty result, is shown yet,
                // so a failed refresh leaves a previously published list on screen.
                if (resultLiveData.getValue() == null || resultLiveData.getValue().isEmpty()) {
                    CloudFileResult.Builder builder = CloudFileResult.builder();
                    builder.setItems(new ArrayList<>());
                    builder.setMessage("error");
                    resultLiveData.postValue(builder.build());
                }
            }

            @Override
            public void onSuccess(BaseResponse<List<RecentFileData>> rsp) {
                AppLogger.logInfo("RecentPresenterV2", "recentListFromApiService onSuccess = " + rsp.data);
                // A null or empty list is handled inside processRecentList, which then just
                // republishes the local files.
                processRecentList(rsp.data);
            }
        });
    }

    public final void loadRecentFromOss() {
        ossApi.getRecentRecordList(UserSession.getInstance().getUserId())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<List<RecentFileData>>>() {
                    @Override
                    public void onFailure(BaseResponse rsp) {
                        super.onFailure(rsp);
                        // Same rule as the AWS path: an error replaces only an absent or empty
                        // result.
                        if (resultLiveData.getValue() == null || resultLiveData.getValue().isEmpty()) {
                            CloudFileResult.Builder builder = CloudFileResult.builder();
                            builder.setItems(new ArrayList<>());
                            builder.setMessage("error");
                            resultLiveData.postValue(builder.build());
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<RecentFileData>> rsp) {
                        AppLogger.logInfo("RecentPresenterV2", "recentListFromApiService onSuccess = " + rsp.data);
                        processRecentList(rsp.data);
                    }
                });
    }

    public final void loadRecent() {
        // The DeviceState flag selects the AWS endpoint, and otherwise the OSS one is used; both
        // feed the same processRecentList path.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            loadRecentFromAws();
        } else {
            loadRecentFromOss();
        }
    }

    public MapFileDao getFileManager() {
        // Created lazily on first use from the application context, then reused for every database
        // call.
        if (fileManager == null) {
            fileManager = DatabaseManager.createMapFileDao(AppController.getApplication());
        }
        return fileManager;
    }

    @SuppressLint("CheckResult")
    public final void processRecentList(List<RecentFileData> recentFileDataList) {
        // With no remote entries nothing is merged, and the local files are queried and published
        // as they are.
        if (null == recentFileDataList || recentFileDataList.isEmpty()) {
            fetchCloudFiles();
            return;
        }

        // recentByPath is rebuilt from scratch so ids from an older response don't linger. A
        // second map is filled alongside it because mergeWithCloud removes entries from that map
        // as it matches them, while publishFiles still needs the full set.
        recentByPath.clear();
        Map<String, RecentFileData> map = new ConcurrentHashMap<>();
        for (RecentFileData recentFileData : recentFileDataList) {
            // An entry is skipped when it lacks file info or a cloud id, has a blank path, lies
            // outside the user's Personal folder, or has a size of zero or less. For username u1,
            // u1/Personal/a/b passes the path test, while u1/Shared/b and u2/Personal/b do not.
            if (recentFileData.cloudFileInfoData == null
                    || recentFileData.fileCloudId == null
                    || TextUtil.isBlank(recentFileData.cloudFileInfoData.fileCloudPath)
                    || !recentFileData.cloudFileInfoData.fileCloudPath.startsWith(AppController.getApplication().getUsername() + "/Personal/")
                    || recentFileData.cloudFileInfoData.fileCloudSize <= 0) {
                continue;
            }
            recentByPath.put(recentFileData.cloudFileInfoData.fileCloudPath, recentFileData);
            map.put(recentFileData.cloudFileInfoData.fileCloudPath, recentFileData);
        }
        // Looks up local records for the kept paths; the lambda's mapFiles is the lookup result,
        // not the field of the same name.
        getFileManager().findFilesAsync(new ArrayList<>(), new ArrayList<>(map.keySet()))
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(mapFiles -> mergeWithCloud(map, mapFiles));
    }

    /**
     * Runs on the io thread after the local lookup. remoteList starts as the filtered remote
     * entries and shrinks as local matches are found, so by the third step it holds only entries
     * that have no local record.
     */
    private void mergeWithCloud(Map<String, RecentFileData> remoteList, List<MapFile> localFiles) throws Throwable {
        // Previously shown files that are no longer in the remote recent list
        List<TimestampFlag> removeList = new ArrayList<>();
        // mapFiles is the previously published list; on the first load it is null, and then
        // nothing is removed.
        if (mapFiles != null && mapFiles.size() > 0) {
            for (MapFile f : mapFiles) {
                if (remoteList.get(f.getFileCloudPath()) == null) {
                    removeList.add(new TimestampFlag(f.getFileId(), false));
                }
            }
        }
        getFileManager().removeFiles(removeList);

        // Local files that are in the remote recent list
        List<TimedEntry> updateList = new ArrayList<>();
        for (MapFile mapFile : localFiles) {
            if (mapFile == null) {
                continue;
            }
            // Uses remove rather than get so that a matched entry is taken out and is not treated
            // as new below.
            RecentFileData remoteFile = remoteList.remove(mapFile.getFileCloudPath());
            if (remoteFile != null) {
                // A write is queued only when the local record is not yet marked recent or its
                // openedAt differs. Objects.equals treats two nulls as equal, so a missing time on
                // both sides causes no update.
                if (!mapFile.recentFlag || !Objects.equals(remoteFile.openedAt, mapFile.openedAt)) {
                    updateList.add(new TimedEntry(mapFile.fileId, true, remoteFile.openedAt));
                }
            }
        }
        getFileManager().updateChanges(updateList);


        // Remote entries without a local record yet
        Map<String, String> parentFolders = new LinkedHashMap<>();
        for (Map.Entry<String, RecentFileData> f : remoteList.entrySet()) {
            for (String parentFolder : MapFileUtils.parentPaths(f.getKey())) {
                parentFolders.put(parentFolder, parentFolder);
            }
        }

        localFiles = getFileManager().findFilesByPaths(new ArrayList<>(), new ArrayList<>(parentFolders.values()));
        ConcurrentHashMap<String, MapFile> localFileByPath = new ConcurrentHashMap<>();
        if (localFiles != null) {
            for (MapFile f : localFiles) {
                localFileByPath.put(f.getFileCloudPath(), f);
                // Paths that already have a local record are dropped, leaving only those that
                // still need one.
                parentFolders.remove(f.getFileCloudPath());
            }
        }
        for (String path : parentFolders.keySet()) {
            // The parent record comes either from a generated mine-path item or from a local
            // record found above or saved earlier in this loop.
            String normalizePath = MapFileUtils.getParentPath(path);
            MapFile local = null;
            if (MapFileUtils.isMinePath(normalizePath)) {
                local = CloudFileConverter.createMineFileItem(normalizePath);
            } else {
                local = localFileByPath.get(normalizePath);
            }
            // When no parent record is available, the path is skipped and gets no local record in
            // this pass.
            if (local != null) {
                RecentFileData remote = remoteList.get(path);
                MapFile mf = CloudFileConverter.fromRecentFile(local.fileId, path, remote);
                getFileManager().saveFile(mf);
                // The id is read back from the stored row by path. The record is then added to
                // localFileByPath so that a later path whose parent is this one can be saved in
                // the same pass.
                mf.setFileId(getFileManager().findFileByPath(path).fileId);
                localFileByPath.put(mf.getFileCloudPath(), mf);
            }
        }
        // Publishing starts only after all the database writes above have been issued.
        fetchCloudFiles();
    }

    /**
     * Queries every stored file for the current user and hands the list to publishFiles on the io
     * thread.
     */
    public final void fetchCloudFiles() {
        disposables.add(getFileManager()
                .queryFileAsync(UserSession.getInstance().getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(this::publishFiles));
    }

    private void publishFiles(List<MapFile> files) throws Throwable {
        // Cached for the next mergeWithCloud call.
        mapFiles = files;
        List<CloudMapFileVO> cloudMapFileVOList = CloudFileConverter.toCloudFileList(files);
        for (CloudMapFileVO languageCloudFileData : cloudMapFileVOList) {
            // Only files present in the latest filtered remote response get a recent id; the
            // others keep whatever the converter set.
            RecentFileData remote = recentByPath.get(languageCloudFileData.getFileCloudPath());
            if (remote != null) {
                languageCloudFileData.setRecentId(remote.recentId);
            }
        }
        CloudFileResult.Builder builder = CloudFileResult.builder();
        builder.setItems(cloudMapFileVOList);
        builder.setMessage("success");
        resultLiveData.postValue(builder.build());
    }
}
