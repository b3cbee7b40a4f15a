/*
 * Holds list pages keyed by page number, counting from 1, and tracks loadedPage, the end of the
 * unbroken run of stored pages that starts at page 1. getNextPage, which is loadedPage + 1, is the
 * page to fetch next.
 */
package app.net.client.paging;

import android.util.SparseArray;

import java.util.List;

/**
 * ListItemData表示列表中的项目。
 */
public class PagedData<ListItemData> {

    public int pageSize = 20;
    public SparseArray<List<ListItemData>> items = new SparseArray<>();
    public int loadedPage = 0;

    public static <T> PagedData<T> create(int pageSize) {
        return new PagedData<T>().setPageSize(pageSize);
    }

    public PagedData<ListItemData> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public synchronized void putPage(int page, List<ListItemData> pageContent) {
        items.put(page, pageContent);
        if (page > loadedPage) {
            // Example: with pages 1 and 3 stored, loadedPage is 1; storing page 2 then scans from
            // 2 through 3 and sets it to 3.
            loadedPage = findLastContiguousPage(getNextPage());
        }
    }

    public final synchronized int findLastContiguousPage(int start) {
        int lastPage = start - 1;
        // The scan stops at the first missing page, or once page exceeds the count of stored
        // pages.
        for (int page = start; page <= items.size() && items.get(page) != null; page++) {
            lastPage = page;
        }
        return lastPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public synchronized boolean isEmpty() {
        return loadedPage == 0;
    }

    public synchronized int getNextPage() {
        return loadedPage + 1;
    }

    public synchronized void clear() {
        loadedPage = 0;
        items.clear();
    }
}
