/*
 * Searches the user's Personal cloud tree for files whose display names contain a keyword, and
 * keeps a list of search history tags. search resets the shared state and requests the root. Each
 * listing answered in onLoadResult is filtered by name, entries whose isFolder() is false are
 * requested in turn, and pendingCount tracks the open requests. When the count drops to zero, the
 * gathered results are posted once to stateLiveData. searchStartTime tags every request, so
 * answers from an older search are dropped.
 */
package app.cloud.move.model;

import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.analytics3.AppController;
import app.cloud.file.BaseFileListPresenter;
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

public class SearchListPresenter extends BaseFileListPresenter implements SearchListContract {
    public DiskCache historyStore;
    /**
     * true compares names exactly as given; false lowercases both the name and the keyword first.
     */
    public boolean exactMatch;
    public String keyword;
    public List<CloudMapFileVO> results = new ArrayList<>();
    //本次搜索的开始时间
    public long searchStartTime;

    /**
     * Open listing requests: raised in countAndRequest and lowered once per accepted answer in
     * onLoadResult.
     */
    public int pendingCount;

    public SearchListPresenter() {
    }

    /**
     * 搜索前调用，重置计数器和结果
     */
    public final synchronized void resetCount() {
        //重置计数
        pendingCount = 0;
        // The new timestamp is this search's token; onLoadResult ignores any answer that carries
        // an older one.
        searchStartTime = System.currentTimeMillis();
        // Cleared so results from the previous search are not posted with this one.
        results.clear();
        AppLogger.logInfo("SearchListPresenter", "startCount =searchAtomic" + pendingCount);
    }


    @Override
    public void search(String keyword, boolean exactMatch) {
        resetCount();
        this.keyword = keyword;
        this.exactMatch = exactMatch;
        //查找根目录
        CloudMapFileVO root = CloudFileConverter.createMineFileItem(AppController.getApplication().getUsername() + "/Personal/");
        // The root request is counted like any other, so pendingCount stays 1 until its answer
        // arrives.
        countAndRequest(root, searchStartTime);
    }


    /**
     * 保存搜索历史
     *
     * @param data 数据
     */
    @Override
    public void saveHistory(List<String> data) {
        try {
            if (data == null) {
                // A null list is saved as an empty one.
                data = new ArrayList<>();
            }
            if (getHistoryStore() != null) {
                // Store and serialisation errors are swallowed, so a failed save gives no signal.
                getHistoryStore().put("searchHistoryTags", GsonUtils.toJson(data));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public List<String> loadHistory() {
        // Starts empty so that a missing store or an early exception still returns a non-null
        // list.
        List<String> dir = new ArrayList<>();
        try {
            if (getHistoryStore() == null) {
                return dir;
            }
            String data = getHistoryStore().getAsString("searchHistoryTags");
            // When nothing parses from the store, history is read from the comma-separated file at
            // FileUtils.v() and saved to the store, then FileUtils.P is called on that file once the
            // store holds it; an unreadable file is kept. On any exception, dir is returned as it
            // stood.
            dir = (List<String>) GsonUtils.fromJsonGeneric(data, List.class, String.class);
            if (dir == null) {
                dir = readHistoryFile();
                if (dir == null) {
                    return new ArrayList<>();
                }
                saveHistory(dir);
                File cacheFile = new File(FileUtils.getHistoryFilePath());
                if (GsonUtils.toJson(dir).equals(getHistoryStore().getAsString("searchHistoryTags"))) {
                    FileUtils.deleteFile(cacheFile);
                }
            }
            return dir;
        } catch (Exception e) {
            return dir;
        }

    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadFiles(CloudMapFileVO parent, long startTime) {
        super.loadFiles(parent, startTime);
    }

    @Override
    public void fetchFiles(CloudMapFileVO parent, long startTime) {
        loadMapFiles(parent, startTime);
    }

    @Override
    public void onLoadResult(CloudMapFileVO parent, List<CloudMapFileVO> data, String message, long startTime) {
        if (this.searchStartTime != startTime) {
            return;
        }
        // Walks backwards because entries are removed by index during the loop; the removals also
        // change the caller's list.
        for (int i = data.size() - 1; i > -1; i--) {
            if (!data.get(i).isFolder()) {
                countAndRequest(data.get(i), startTime);
            }
            // Example with exactMatch false and keyword "Plan": "plan A" becomes "plan a",
            // contains "plan" and stays, while "Notes" is removed. A null keyword removes nothing.
            String fileName = this.exactMatch ? data.get(i).getFileDisplayName() : data.get(i).getFileDisplayName().toLowerCase();
            String keyword = this.keyword;
            if (keyword != null && !this.exactMatch) {
                keyword = keyword.toLowerCase();
            }
            if (keyword != null && !fileName.contains(keyword)) {
                data.remove(i);
            }
        }
        // Counted down even when every entry was filtered out, so an empty listing still lets the
        // search finish.
        pendingCount--;
        AppLogger.logInfo("SearchListPresenter", "数据回调" + parent.getFileDisplayName() + " =searchAtomic" + pendingCount + " isEndCount()=" + isFinished());
        // Checked again after the decrement, because another search may have reset the state
        // meanwhile.
        if (this.searchStartTime != startTime) {
            return;
        }
        if (results == null) {
            results = new ArrayList<>();
        }
        results.addAll(data);
        boolean isEnd = isFinished();
        if (isEnd) {
            CloudFileResult.Builder builder = CloudFileResult.builder();
            builder.setFile(parent);
            builder.setItems(results);
            builder.setMessage(message);
            // isEnd is always true inside this branch.
            builder.setPartial(isEnd);
            // postValue can be called from whichever thread delivered the listing. Only the final
            // answer posts, and it carries that answer's parent and message.
            stateLiveData.postValue(builder.build());
        }
    }

    public final DiskCache getHistoryStore() {
        if (historyStore == null) {
            // Opened once and kept in the field, so it stays bound to the username current on
            // first use.
            historyStore = DiskCache.open(new File(FileUtils.getUserDir(AppController.getApplication().getUsername()) + "search" + File.separator));
        }
        return historyStore;
    }


    public boolean isFinished() {
        // Also true if the count has gone below zero.
        return pendingCount <= 0;
    }

    synchronized public void countAndRequest(CloudMapFileVO parent, long startTime) {
        // Counted before loadFiles, so an answer delivered synchronously cannot drop the count to
        // zero early.
        pendingCount++;
        AppLogger.logInfo("SearchListPresenter", "请求数据" + parent.getFileDisplayName() + " =searchAtomic" + pendingCount);
        loadFiles(parent, startTime);
    }

    /** The tags of the legacy history file; null when it exists but cannot be read. */
    public final List<String> readHistoryFile() {
        var data = new ArrayList<String>();
        File file = new File(FileUtils.getHistoryFilePath());
        if (file.exists()) {
            try {
                byte[] bytes = FileUtils.readBytes(file);
                // Decoded with the platform default charset.
                String v = new String(bytes);
                // "".split(",") would yield one blank tag, so an empty file gives an empty list
                // instead.
                if (TextUtils.isEmpty(v)) {
                    return data;
                }
                // Example: "work,ideas" gives ["work", "ideas"]; tags are not trimmed.
                Collections.addAll(data, v.split(","));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data;
    }
}
