/*
 * Builds the NPS survey page URL on a fixed host that does not depend on NetConfig. Device,
 * product and user fields are packed into a fastjson object under short keys, serialised, and
 * appended as the unencoded source value after the language.
 */
package app.net.url;

import com.alibaba.fastjson.JSONObject;

public class NpsSurveyUrls {

    public static String getNpsSurveyUrl(String deviceId,String productId,int productCode,String softVersion,String userId,int userType,String lang){
        JSONObject source = new JSONObject();
        source.put("tid", deviceId);
        source.put("did", productId);
        source.put("pid", productCode);
        source.put("pv", softVersion);
        source.put("uid", userId);
        source.put("ut", userType);
        String showUrl = "https://wae.parent-vendor.example/nps2/?embed=mobile&theme=light&lang="+lang+"&source="+source.toJSONString();
        return showUrl;
    }
}
