/*
 * Builds share URLs for catalog requests: the item listing uses get, and the download uses
 * getPlain with a FailureCallback, so its failures reach handleError unless auth is enabled.
 */
package app.net.api;

import app.http.FailureCallback;
import app.http.HttpRequester;
import app.net.url.ShareUrls;
import okhttp3.Callback;

public class CatalogApi extends HttpRequester {

    /**
     * 得到目录子项
     */
    public void getCatalog(int groupId, int shelfId, Callback callback) {
        get(ShareUrls.getShareItemUrl(groupId, shelfId), callback);
    }

    /**
     * 下载目录
     *
     * @param type     类型
     * @param callback 回调
     */
    public void downloadCatalog(int type, String url, FailureCallback callback) {
        getPlain(ShareUrls.getShareUrl(type, url), callback);
    }
}
