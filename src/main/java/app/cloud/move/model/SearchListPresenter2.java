/*
 * Searches the user's Personal cloud folder for files whose display name contains a keyword, and
 * keeps a tag history in a per-user disk cache. search resets state and requests the root folder.
 * requestData raises pendingCount and calls loadFolder, and onLoadSuccess passes the loaded folder
 * on to loadMapFiles. The onMapFilesReady callback filters each listing, queues further requests,
 * lowers the counter and adds the matches to results. Only when the counter reaches zero is the
 * accumulated list posted to stateData as one result.
 */
package app.cloud.move.model;

import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.analytics3.AppController;
import app.cloud.file.BaseFileListPresenter2;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.util.AppLogger;
import app.util.DiskCache;
import app.util.FileUtils;
import app.view.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchListPresenter2 extends BaseFileListPresenter2 implements SearchListContract {
    public long startTime;
    /**
     * Requests issued but not yet answered in the current search; zero or below means the search
     * is finished.
     */
    public int pendingCount;

    public List<CloudMapFileVO> results = new ArrayList<>();
    public String keyword;
    public DiskCache searchCache;
    public boolean caseSensitive;

    /**
     * Must run before the root request: it zeroes the counter so the root brings it to 1, and the
     * new startTime makes callbacks from any earlier search fail the generation check.
     */
    public final synchronized void resetSearch() {
        pendingCount = 0;
        startTime = System.currentTimeMillis();
        results.clear();
        AppLogger.logInfo("SearchListPresenter", "startCount" +
            " =searchAtomic" + pendingCount);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void search(String keyword, boolean caseSensitive) {
        resetSearch();
        this.keyword = keyword;
        this.caseSensitive = caseSensitive;
        // The search always starts at the Personal folder under the current username.
        CloudMapFileVO file = CloudFileConverter.createMineFileItem(
                AppController.getApplication().getUsername() + "/Personal/");
        requestData(file, startTime);
    }

    @Override
    public void loadFolder(CloudMapFileVO curFile, long startTime) {
        super.loadFolder(curFile, startTime);
    }

    @Override
    public void onLoadSuccess(CloudMapFileVO file, long startTime) {
        loadMapFiles(file, startTime);
    }

    @Override
    public void onMapFilesReady(CloudMapFileVO file, List<CloudMapFileVO> items,
                                   String message, long startTime) {
        // startTime works as a search generation: resetSearch stamps a new value, so callbacks from an
        // earlier search are dropped here and cannot leak into the new results.
        if (this.startTime != startTime) {
            return;
        }

        // Walks backwards so that removing a non-matching item does not shift the indices still to
        // be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!items.get(i).isFolder()) {
                requestData(items.get(i), startTime);
            }
            String fileDisplayName;
            if (caseSensitive) {
                fileDisplayName = items.get(i).getFileDisplayName();
            } else {
                fileDisplayName = items.get(i).getFileDisplayName().toLowerCase();
            }
            // With caseSensitive false both sides are lowercased: keyword "Map" becomes "map" and
            // "MyMap.png" becomes "mymap.png", which contains it, so the item stays. A null
            // keyword keeps every item.
            String key = this.keyword == null || caseSensitive ? this.keyword : this.keyword.toLowerCase();
            if (key != null && !fileDisplayName.contains(key)) {
                items.remove(i);
            }
        }
        // This listing counts as answered only after its follow-up requests were counted above, so
        // the counter cannot reach zero while those are outstanding.
        pendingCount--;
        AppLogger.logInfo("SearchListPresenter", "数据回调" + file
                .getFileDisplayName() + " =searchAtomic" + pendingCount + " isEndCount()=" + isEndCount());
        if (this.startTime == startTime) {
            if (this.results == null) {
                this.results = new ArrayList<>();
            }
            this.results.addAll(items);

            boolean isEnd = isEndCount();
            //只有当完成时才展示
            if (isEnd) {
                // Nothing is posted for intermediate listings; the single result carries every
                // match gathered across this search, with the file and message of the last
                // callback.
                CloudFileResult.Builder builder = CloudFileResult.builder();
                builder.setFile(file);
                builder.setItems(this.results);
                builder.setMessage(message);
                builder.setPartial(isEnd);
                CloudFileResult result = builder.build();
                stateData.postValue(result);
            }
        }
    }

    @Override
    public void saveHistory(List<String> tags) {
        try {
            // A null list is stored as an empty list. Without a cache nothing is stored, and
            // serialising or write errors are swallowed.
            if (tags == null) {
                tags = new ArrayList<>();
            }
            if (getSearchCache() != null) {
                getSearchCache().put("searchHistoryTags", GsonUtils.toJson(tags));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public List<String> loadHistory() {
        List<String> tags = new ArrayList<>();
        try {
            if (getSearchCache() == null) {
                return tags;
            }
            tags = GsonUtils.fromJsonGeneric(getSearchCache().getAsString("searchHistoryTags"), List.class, String.class);
            // No cached entry, so the history is read from the history file, stored in the cache,
            // and the file is deleted once the cache holds it. An unreadable file is kept.
            if (tags == null) {
                // migrate the legacy history file into the cache
                tags = readHistoryFile();
                if (tags == null) {
                    return new ArrayList<>();
                }
                try {
                    saveHistory(tags);
                    // Compares the cached string with the JSON just written, since saveHistory
                    // swallows failures; only a matching entry lets the file be deleted.
                    if (GsonUtils.toJson(tags).equals(getSearchCache().getAsString("searchHistoryTags"))) {
                        FileUtils.deleteFile(new File(FileUtils.getHistoryFilePath()));
                    }
                } catch (Exception e) {
                }
            }
            return tags;
        } catch (Exception e) {
            return tags;
        }

    }

    public synchronized void requestData(CloudMapFileVO file, long startTime) {
        // Raised before loadFolder is called, so a callback for this request always finds it
        // counted.
        pendingCount++;
        AppLogger.logInfo("SearchListPresenter", "请求数据" + file
                .getFileDisplayName() + " =searchAtomic" + pendingCount);
        loadFolder(file, startTime);
    }

    public boolean isEndCount() {

        // Also true before any request, while the counter is still zero.
        return pendingCount <= 0;
    }

    /** The tags of the legacy history file; null when it exists but cannot be read. */
    public final List<String> readHistoryFile() {
        List<String> tags = new ArrayList<>();
        File historyFile = new File(FileUtils.getHistoryFilePath());
        if (historyFile.exists()) {
            try {
                String string = new String(FileUtils.readBytes(historyFile));
                if (TextUtils.isEmpty(string)) {
                    return tags;
                } else {
                    // The file holds comma-separated tags: "a,b" yields [a, b]. Split drops
                    // trailing empty strings, so "a,b," gives the same.
                    Collections.addAll(tags, string.split(","));
                    return tags;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return tags;
    }

    public final DiskCache getSearchCache() {
        // Opened lazily on first use in a "search" folder under the user's directory, then reused.
        if (searchCache == null) {
            searchCache = DiskCache.open(new File(
                    FileUtils.getUserDir(AppController.getApplication().getUsername())
                            + "search" + File.separator));
        }
        return searchCache;
    }
}
