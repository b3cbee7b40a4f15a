package app.cloud.tab;

import androidx.lifecycle.LiveData;

import app.livedata.BroadcastLiveData;

/**
 * Events the file home sends to the cloud file list of each tab: search mode entered or left on
 * a page, and the end of a copy or move. The lists filter them on page index and tab type.
 */
public class TabEvents {

    public static class SearchMode {
        public final int pageIndex;
        public final boolean isSearching;

        public SearchMode(int pageIndex, boolean isSearching) {
            this.pageIndex = pageIndex;
            this.isSearching = isSearching;
        }
    }

    /** operationType 0 is a copy, any other value a move. */
    public static class CopyMoveResult {
        public final int tabType;
        public final boolean success;
        public final int operationType;

        public CopyMoveResult(int tabType, boolean success, int operationType) {
            this.tabType = tabType;
            this.success = success;
            this.operationType = operationType;
        }
    }

    public final BroadcastLiveData<SearchMode> searchMode = new BroadcastLiveData<>();
    public final BroadcastLiveData<CopyMoveResult> copyMoveResult = new BroadcastLiveData<>();

    public LiveData<SearchMode> searchModeEvent() {
        return searchMode;
    }

    public LiveData<CopyMoveResult> copyMoveResultEvent() {
        return copyMoveResult;
    }

    public void postSearchMode(int pageIndex, boolean isSearching) {
        searchMode.setValue(new SearchMode(pageIndex, isSearching));
    }

    public void postCopyMoveResult(int tabType, boolean success, int operationType) {
        copyMoveResult.setValue(new CopyMoveResult(tabType, success, operationType));
    }
}
