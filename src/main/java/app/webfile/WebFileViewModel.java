/*
 * Backs the web file screen. It forwards list, search and delete requests to the loader, searcher
 * and deleter, and exposes LiveData for folder, refresh, search and batch state. It also keeps
 * search history in a per-user disk cache, which is opened lazily on first use. The first time
 * history is read, any older comma-separated history file is moved into that cache.
 */
package app.webfile;

import android.app.Application;
import android.text.TextUtils;

import com.melnoro.ednet.retrofit.model.webfile.WebFileData;

import androidx.lifecycle.MutableLiveData;

import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.util.DiskCache;
import app.util.FileUtils;
import app.view.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebFileViewModel extends androidx.lifecycle.AndroidViewModel {

    public WebFileListLoader listLoader;
    public WebFileDeleter deleter;
    public WebFileSearcher searcher;
    public DiskCache diskCache;
    /**
     * Set by readHistoryFile when the history file cannot be read, and checked right after by
     * getSearchHistory. It is only meaningful just after that call.
     */
    private boolean historyReadFailed;


    public static class FolderState {
        public FolderState(int webFolderId, int localOpenType) {
            this.folderId = webFolderId;
        }

        /**
         * An id of 0 or below means no folder is open.
         */
        public boolean hasFolder() {
            return folderId > 0;
        }

        public int folderId;
    }

    public SingleEventLiveData<FolderState> folderState;
    public SingleEventLiveData<Boolean> refreshing;
    public SingleEventLiveData<Boolean> searchEnabled;
    public SingleEventLiveData<Boolean> historyLoaded;

    public static class FileBatch {
        public FileBatch(List<WebFileData> items, int selectionMode) {
            this.files = items;
            this.count = selectionMode;
        }

        public final List<WebFileData> files;
        public final int count;

        public List<WebFileData> getFiles() {
            return files;
        }
    }

    public MutableLiveData<FileBatch> batches;
    public MutableLiveData<Integer> counts;

    public WebFileViewModel(Application application) {
        super(application);

        listLoader = new WebFileListLoader();
        deleter = new WebFileDeleter();
        searcher = new WebFileSearcher();
        // data
        folderState = new SingleEventLiveData<>();
        refreshing = new SingleEventLiveData<>();
        searchEnabled = new SingleEventLiveData<>();
        historyLoaded = new SingleEventLiveData<>();
        batches = new MutableLiveData<>();
        counts = new MutableLiveData<>();
    }

    public void setFolder(int id, int count) {
        // For ids of 0 or below, -1 is passed as the second constructor argument instead of count.
        folderState.setValue(new FolderState(id, id <= 0 ? -1 : count));
    }

    public void deleteFiles(List<String> field, List<Integer> folders) {
        deleter.deleteFiles(field, folders);
    }

    public final DiskCache getCache() {
        if (diskCache == null) {
            // The cache directory sits under the current user's directory. The username is read
            // only on the first call, because the opened cache is kept afterwards.
            String searchDir = FileUtils.getUserDir(AppController.getApplication().getUsername()) + "search" + File.separator;
            diskCache = DiskCache.open(new File(searchDir));
        }

        return diskCache;
    }

    public void loadFiles(int id) {
        listLoader.loadFiles(id);
    }

    public void searchFiles(String key) {
        searcher.search(key);
    }

    public final List<String> readHistoryFile() {
        historyReadFailed = false;
        List<String> tags = new ArrayList<>();
        File file = new File(FileUtils.getHistoryFilePath());
        // A missing file gives an empty list without setting the failure flag.
        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(file);
                // Bytes are decoded with the platform default charset and split on commas. For
                // example, "pdf,report" gives [pdf, report].
                String history = new String(bytes);
                if (TextUtils.isEmpty(history)) {
                    return tags;
                }
                String[] items = history.split(",");
                Collections.addAll(tags, items);
            } catch (IOException e) {
                // A read error is logged and flagged so the old file is kept. Any tags already added are returned.
                historyReadFailed = true;
                e.printStackTrace();
            }
        }

        return tags;
    }

    public List<String> getSearchHistory() {
        List<String> tags = new ArrayList<>();
        try {
            if (getCache() == null) {
                return tags;
            }
            String cache = getCache().getAsString("searchHistoryTags");
            // Parses the cached JSON array as a list of strings through an unchecked cast.
            tags = (List<String>) GsonUtils.fromJsonGeneric(cache, List.class, String.class);
            // No tags in the cache means the history is taken from the old history file, stored in
            // the cache, and the file is deleted once the cache holds it. Later calls then read only from the cache.
            if (tags == null) {
                // migrate the old history file into the cache
                tags = readHistoryFile();
                // On a read failure nothing is saved and the file is kept, so the next call tries
                // the move again.
                if (historyReadFailed) {
                    return tags;
                }
                saveSearchHistory(tags);
                // The file is deleted only if the cache now holds exactly the saved JSON, so a
                // failed write leaves the file for a later attempt.
                if (GsonUtils.toJson(tags).equals(getCache().getAsString("searchHistoryTags"))) {
                    FileUtils.deleteFile(new File(FileUtils.getHistoryFilePath()));
                }
            }
        } catch (Exception e) {
        }
        // Any exception is swallowed, and whatever tags held at that point is returned.
        return tags;
    }

    public void saveSearchHistory(List<String> list) {
        try {
            if (list == null) {
                // A null list is stored as an empty JSON array, which clears the history.
                list = new ArrayList<>();
            }
            if (getCache() == null) {
                return;
            }

            getCache().put("searchHistoryTags", GsonUtils.toJson(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshing(boolean refreshing) {
        // LiveData.setValue must be called on the main thread, unlike the postValue calls in the
        // loaders.
        this.refreshing.setValue(refreshing);
    }

}
