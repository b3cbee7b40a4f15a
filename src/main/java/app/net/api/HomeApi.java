package app.net.api;

import app.http.HttpRequester;
import app.net.url.ProductUrls;
import q.g;

public class HomeApi extends HttpRequester {

    /**
     * 得到首页数据
     *
     * @param callback 回调
     */
    public void getHomeData(g callback) {
        // The home data comes from the product URL with no parameters.
        getNoCache(ProductUrls.getProductUrl(), callback);
    }
}
