/*
 * Runs a search by putting the text, bookId and page number into the URL from SoftwareUrls and
 * fetching it with getNoCache.
 */
package app.net.api;

import app.http.HttpRequester;
import app.net.url.SoftwareUrls;
import okhttp3.Callback;

public class SearchApi extends HttpRequester {

    /**
     * 搜索
     *
     * @param text     文本
     * @param callback 回调
     */
    public void searchBooks(String text, int bookId, int pageNum, Callback callback) {
        getNoCache(SoftwareUrls.getSoftwareInfoUrl(text, bookId, pageNum), callback);
    }
}
