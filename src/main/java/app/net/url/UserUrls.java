/*
 * Builds user, work, tag and follow URLs, read from NetConfig on each call. Most use masterApiUrl,
 * while the vip-first work endpoints use userApiUrl. Optional ids are added only when positive,
 * and list-style builders leave a trailing "?" so repeated parameters can follow.
 */
package app.net.url;

import java.util.List;

/**
 * 用户相关地址
 */
public class UserUrls {
    public static String getAlbumUrl(){
        return NetConfig.masterApiUrl + "/api/album";
    }
    
    public static String getPendantUrl(){
        return NetConfig.masterApiUrl + "/api/pendant";
    }
    
    public static String getWorkDeleteUrl(int userId){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/workint/delete";
    }
    
    public static String getVipFirstWorkUrl(int userId, String token){
        // Unlike the neighbouring work endpoints, this one uses userApiUrl and fixes type=mind.
        return NetConfig.userApiUrl + "/api/user/" + userId + "/work/vipfirst?type=mind&token=" + token;
    }
    
    public static String getFocusUrl(int userId){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/focus";
    }
    
    public static String getFocusListUrl(String type, int userId, int offset, int count, int uid){
        // A uid of 0 or less adds nothing; for example, uid 12 yields "&uid=12".
        String pageUid = (uid > 0 ? "&uid=" + uid : "");
        // Only the exact string "follow" selects the creator list. Any other type, null included,
        // falls through to the fans list with the same offset, count and uid suffix.
        return "follow".equals(type) ? NetConfig.masterApiUrl + "/api/user/" + userId + "/focus/creator?offset=" + offset + "&count=" + count + pageUid
                : NetConfig.masterApiUrl + "/api/user/" + userId + "/focus/fans?offset=" + offset + "&count=" + count + pageUid;
    }
    
    public static String getHotTagUrl(int number, String language){
        return NetConfig.masterApiUrl + "/api/tag/hot?count=" + number + "&lang=" + language;
    }
    
    public static String getUserAttrUrl(int userId, String token, String type, String language){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/attr/" + type + "?token=" + token + "&lang=" + language;
    }
    
    public static String getMedalUsersUrl(){
        return NetConfig.masterApiUrl+"/management/medal/users/";
    }
    
    public static String getWorkListUrl(int userId,String token){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/workint/list?choose=1&token=" + token;
    }
    
    public static String getUserAttrInfoUrl(int userId, int uid){
        // Here uid opens the query with "?" because no other parameter precedes it; uid 5 yields
        // .../attr/info?uid=5.
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/attr/info"+( uid > 0 ? "?uid=" + uid : "" );
    }
    
    public static String getPublishReportUrl(int publishId){
        return NetConfig.masterApiUrl + "/api/publish/report/" + publishId;
    }
    
    public static String getTagClassUrl(){
        return NetConfig.masterApiUrl + "/api/tagcls";
    }
    
    public static String getUserAttrRootUrl(int userId){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/attr";
    }
    
    public static String getUserWorkintUrl(int userId){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/workint";
    }
    
    public static String getWorkUrl(int workId){
        return NetConfig.masterApiUrl + "/api/work/" + workId;
    }
    
    public static String getSignWorkReportUrl(){
        return NetConfig.masterApiUrl + "/api/sign/work/report";
    }
    
    public static String getVipFirstWorkPrefixUrl(int memberId){
        // Ends with "?" so the caller can append the query itself.
        return NetConfig.userApiUrl + "/api/user/" + memberId + "/work/vipfirst?";
    }
    
    public static String getUserBasicUrl(int userId){
        return NetConfig.masterApiUrl + "/api/user/" + userId + "/basic";
    }
    
    public static String getPublishProfileUrl(List<Integer> uids){
        StringBuilder pulishUrl = new StringBuilder(NetConfig.masterApiUrl + "/api/publish/profile?");
        // A null or empty list leaves the URL ending in "?". Ids {3, 5} give
        // ...profile?&ids[]=3&ids[]=5.
        if (uids != null && uids.size() > 0){
            for (int index = 0; index < uids.size(); index++){
                pulishUrl.append("&ids[]=").append(uids.get(index));
            }
        }
        return pulishUrl.toString();
    }
    
    public static String getWorkInfoUrl(int publishId){
        // The user id in the path is fixed to 0, and the work is selected by the work_id query
        // value.
        return NetConfig.masterApiUrl + "/api/user/0/work/info?work_id=" + publishId;
    }
    
    /**
     * The search box passes the work id after an '@', which is dropped here.
     */
    public static String getWorkShareUrl(String workId){
        return NetConfig.masterApiUrl + "/api/work/" + workId.replace("@", "") + "/share";
    }
}
