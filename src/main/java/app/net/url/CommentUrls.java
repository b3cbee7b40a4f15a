/*
 * Builds comment endpoint URLs under NetConfig.masterApiUrl, read on each call. getUserCommentUrl
 * and getUserCommentBaseUrl produce the same path for the same id.
 */
package app.net.url;

/**
 * 评论相关地址
 */
public class CommentUrls {

    public static String getUserCommentUrl(int publishId){
        return NetConfig.masterApiUrl+"/api/user/"+publishId+"/comment";
    }

    public static String getUserCommentBaseUrl(int workId){
        return NetConfig.masterApiUrl+"/api/user/"+workId+"/comment";
    }

    /**
     * Every query value, sort included, is concatenated without encoding. For example, userId 3,
     * publishId 7, offset 0, count 20, reverse 1 and sort "time" give
     * .../api/7/comment?offset=0&count=20&reverse=1&sort=time&user_id=3.
     */
    public static String getCommentListUrl(int userId,int publishId,int offset,int count,int reverse,String sort){
        return NetConfig.masterApiUrl+"/api/"+publishId+"/comment?offset="+offset+"&count="+count+"&reverse="+reverse+"&sort="+sort+"&user_id="+userId;
    }

    public static String getCommentLikeUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/comment/like";
    }

    public static String getCommentReplyUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/comment/reply";
    }

    public static String getCommentReportUrl(int userId){
        return NetConfig.masterApiUrl+"/api/user/"+userId+"/comment/report";
    }

    /**
     * Same scheme as the comment list, on the /comment/reply path, with comment_id inserted after
     * count.
     */
    public static String getCommentReplyListUrl(int commentId,int userId,int publishId,int offset,int count,int reverse,String sort){
        return NetConfig.masterApiUrl+"/api/"+publishId+"/comment/reply?offset="+offset+"&count="+count+"&comment_id="+commentId+"&reverse="+reverse+"&sort="+sort+"&user_id="+userId;
    }
}
