/*
 * Returns the mobile product configuration endpoint under NetConfig.userApiUrl.
 */
package app.net.url;

public class ProductUrls {
    public static String getProductUrl(){
        return NetConfig.userApiUrl + "/api/conf/mobile/product";
    }
}
