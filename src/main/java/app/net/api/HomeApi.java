/*
 * Fetches the home data from the fixed product URL through getNoCache; it takes no arguments
 * besides the callback.
 */
package app.net.api;

import app.http.HttpRequester;
import app.net.url.ProductUrls;
import okhttp3.Callback;

public class HomeApi extends HttpRequester {

    /**
     * 得到首页数据
     *
     * @param callback 回调
     */
    public void getHomeData(Callback callback) {
        getNoCache(ProductUrls.getProductUrl(), callback);
    }
}
