/*
 * Builds mind-file URLs under NetConfig.masterApiUrl for a user id; the plain path serves listing,
 * and /convert is a separate endpoint.
 */
package app.net.url;

import android.text.TextUtils;

public class MindFileUrls {
    public static String getMindFileUrl(int userId,String u,String token){
        // When u is null or empty, neither u nor token is appended; otherwise both are added,
        // token included even if it is null.
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/mindfile"+(TextUtils.isEmpty(u)?"":"?u="+u+"&token="+token);
    }
    public static String getMindFileConvertUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/mindfile/convert";
    }
}
