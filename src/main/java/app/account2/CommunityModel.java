/*
 * Every request returns void, so a caller learns the outcome, or a failure, only through the
 * matching CommunityListener method and never from the call itself.
 */
package app.account2;

import java.util.List;

/**
 * Requests about users and their community: profiles, follows, comments, statistics, medals and categories. Results reach the CommunityListener.
 */
public interface CommunityModel {

    void submitReport(int userId, String content, String contact, String email, int type);

    void follow(int userId, int targetId, int action);

    void getUserProfile(int userId);

    void postComment(int userId, int workId, String content, int replyId);

    void getPendant();

    void getUserStatistics(int userId, int visitorId);

    /**
     * This call and getUsersMedals take a list of user ids, so one call covers several users.
     */
    void getUsersStat(List<Integer> userIds);

    void getUsersMedals(List<Integer> userIds);

    void getAlbumList();

    void getIndustryList();

    void getProfessionList(int userId, String language);

    /**
     * The owner (userId) and the one viewing (viewerId) are passed apart; type is a free string.
     */
    void getFollowList(String type, int userId, int page, int pageSize, int viewerId);

    void postReply(int userId, int commentId, String content, int replyId);

    void getFansList(int userId, int page, int pageSize, int viewerId);

    void getCommentList(int userId, int workId, int page, int pageSize, int sort, String type);

    void getReplyList(int userId, int commentId, String type, int page, int pageSize);
}
