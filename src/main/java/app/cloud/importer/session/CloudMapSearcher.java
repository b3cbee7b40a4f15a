/*
 * Searches a cloud drive tree for display names containing a keyword and publishes the gathered
 * matches once every outstanding load has answered. search resets state, stamps a start time and
 * starts the first load at the root item. Each load goes through beginSearch, which counts it in
 * pendingSearchCount. Each answer arrives in onLoadResult, which filters the items, may start
 * further loads, decrements the count and appends matches to results. The start time travels with
 * every request, so answers stamped by an older search are ignored. Keyword history is kept in a
 * per-account DiskCache and moved over from an older comma-separated file on first load.
 */
package app.cloud.importer.session;

import android.text.TextUtils;

import app.analytics3.AppController;
import app.cloud.dropbox.home.ApiClientHolder;
import app.cloud.file.CloudFileConverter;
import app.cloud.file.CloudFileResult;
import app.cloud.move.model.SearchListContract;
import app.util.AppLogger;
import app.util.DiskCache;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.view.GsonUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 云端文件搜索
 */
public class CloudMapSearcher extends CloudFileNavigator implements SearchListContract {

    public static final String TAG = CloudMapSearcher.class.getName();

    public List<CloudMapFileVO> results = new ArrayList<>();
    public String keyword;
    /**
     * Stamp of the current search; onLoadResult drops any answer carrying a different value.
     */
    public long searchStartTime;
    public int pendingSearchCount;//记录还没回调的子目录数量，非线程安全
    public boolean caseSensitive = false;
    /**
     * Opened lazily by getHistoryStore, so read it through that method rather than through the
     * field.
     */
    public DiskCache historyStore;


    @Override
    public void search(final String keyword, final boolean caseSensitive) {
        resetSearch();
        this.keyword = keyword;
        this.caseSensitive = caseSensitive;
        // Passes the stamp resetSearch just set, so only this search's answers are accepted.
        beginSearch(CloudFileConverter.createMineFileItem(""), searchStartTime);

    }

    /**
     * 对一个节点发起搜索，并记录待回调的数量
     *
     * @param startNode 要搜索的节点
     */
    public synchronized void beginSearch(CloudMapFileVO startNode, long startTime) {
        // Counted before the request is sent, so an answer that comes back at once cannot drive
        // the count to zero early.
        pendingSearchCount++;
        searchFile(startNode, startTime);
    }

    @Override
    public void onFilesLoaded(CloudMapFileVO node, long startTime) {
        // Hands the node to the superclass fetch with the same stamp, keeping the search
        // generation attached to the request.
        fetchMapFilesFromServer(node, startTime);
    }

    /**
     * 搜索历史
     *
     * @param keywordsWhichNeedToBeSaved 要保存的历史数据
     */
    @Override
    public void saveHistory(List<String> keywordsWhichNeedToBeSaved) {
        try {
            if (keywordsWhichNeedToBeSaved == null) {
                keywordsWhichNeedToBeSaved = new ArrayList<>();
            }
            if (getHistoryStore() != null) {
                // Exceptions from serialising or writing are swallowed, so a failed save is
                // silent.
                getHistoryStore().put("searchHistoryTags", GsonUtils.toJson(keywordsWhichNeedToBeSaved));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public List<String> loadHistory() {
        List<String> keywordsHistory = new ArrayList<>();
        try {
            if (getHistoryStore() == null) {
                return keywordsHistory;
            }
            // A null result means nothing is stored under the key yet. The legacy file is then
            // read, copied into the store and deleted once the store holds it, so later loads skip
            // this branch. An unreadable file is kept for the next load.
            keywordsHistory = GsonUtils.fromJsonGeneric(getHistoryStore().getAsString("searchHistoryTags"), List.class, String.class);

            // 旧版本的历史保存在文件中，迁移后删除该文件
            if (keywordsHistory == null) {
                keywordsHistory = readHistoryFile();
                if (keywordsHistory == null) {
                    return new ArrayList<>();
                }
                saveHistory(keywordsHistory);
                // Because saveHistory hides failures, reading the value back is the only proof the
                // write landed.
                if (GsonUtils.toJson(keywordsHistory).equals(getHistoryStore().getAsString("searchHistoryTags"))) {
                    FileUtils.deleteFile(new File(FileUtils.getHistoryFilePath()));
                }
            }
        } catch (Exception e) {
        }
        return keywordsHistory;
    }

    /**
     * The legacy file is one comma-separated string. "a,b," gives [a, b], because split drops
     * trailing empty strings. A missing or empty file gives an empty list, an unreadable one null.
     */
    public final List<String> readHistoryFile() {
        List<String> keywordsHistory = new ArrayList<>();
        File historyFile = new File(FileUtils.getHistoryFilePath());
        if (historyFile.exists()) {
            byte[] content;
            try {
                content = FileUtils.readBytes(historyFile);
                // Decodes with the platform default charset.
                String elementStr = new String(content);
                if (TextUtils.isEmpty(elementStr)) {
                    return keywordsHistory;
                }
                Collections.addAll(keywordsHistory, elementStr.split(","));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return keywordsHistory;
    }

    public final synchronized void resetSearch() {
        // Shares the lock with beginSearch, so a reset and a new count do not interleave. The
        // fresh clock stamp makes every answer still in flight from an earlier search stale.
        pendingSearchCount = 0;
        searchStartTime = System.currentTimeMillis();
        results.clear();
    }


    @Override
    public void onLoadResult(CloudMapFileVO node, List<CloudMapFileVO> mapFileItems, String msg, long startTime) {
        // Stale answer from an earlier search: it returns before touching the count or the
        // results.
        if (searchStartTime != startTime) {
            return;
        }
        String metadataNameTmp;
        //从后往前遍历，以便直接在原列表里执行移除操作
        for (int i = mapFileItems.size() - 1; i > -1; i--) {
            // An item whose isFolder() is false starts its own counted load with the same stamp.
            // This happens before the name check, so the load starts even if the name does not
            // match.
            if (!mapFileItems.get(i).isFolder()) {
                beginSearch(mapFileItems.get(i), startTime);
            }
            // Example: keyword "Map", case-insensitive, and name "MyMAP.emmx" gives "mymap.emmx",
            // which contains "map", so the item stays. With caseSensitive true it is removed. A
            // null keyword removes nothing.
            metadataNameTmp = caseSensitive ? mapFileItems.get(i).getFileDisplayName() : mapFileItems.get(i).getFileDisplayName().toLowerCase();
            String keywordTmp = keyword;
            if (keywordTmp != null && !caseSensitive)
                keywordTmp = keyword.toLowerCase();
            if (keywordTmp != null && !metadataNameTmp.contains(keywordTmp)) {
                mapFileItems.remove(i);
            }
        }

        // Marks this node's load as answered; the search counts as complete once the count falls
        // to zero or below.
        pendingSearchCount--;
        AppLogger.logInfo(TAG, "\u6570\u636e\u56de\u8c03" + node.fileCloudPath + " =searchAtomic" + pendingSearchCount + " isEndCount()=" + isSearchComplete());
        if (searchStartTime == startTime) {
            if (results == null) {
                results = new ArrayList<>();
            }
            // Matches accumulate across all answers of one search, and only resetSearch clears
            // them.
            results.addAll(mapFileItems);
            boolean endCount = isSearchComplete();
            // Nothing is posted while loads are pending. The single post carries the node of the
            // last answer with every accumulated match, and setPartial receives true here.
            if (endCount) {
                CloudFileResult cloudFileResult = CloudFileResult.builder()
                        .setFile(node)
                        .setItems(results)
                        .setMessage(msg)
                        .setPartial(endCount)
                        .build();
                stateLiveData.postValue(cloudFileResult);
            }
        }

    }

    /**
     * 对传入的文件夹发起查询
     *
     * @param parentMapFileItem 要查询的文件夹
     */
    public void searchFile(CloudMapFileVO parentMapFileItem, long startTime) {
        // Each load uses whatever client ApiClientHolder returns at call time.
        super.syncFromDropbox(ApiClientHolder.getClient(), parentMapFileItem, startTime);
    }

    @Override
    public void refresh() {

    }

    public final DiskCache getHistoryStore() {
        if (historyStore == null) {
            // The account id is read from preferences on first use only; later calls reuse this
            // store even if the stored id changes.
            String accountId = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "dropbox_account_id", "");
            historyStore = DiskCache.open(new File(FileUtils.getUserDir(accountId) + "search" + File.separator));
        }
        return historyStore;
    }

    public boolean isSearchComplete() {
        // Using <= rather than == still reports completion if the count dips below zero.
        return pendingSearchCount <= 0;
    }
}
