/*
 * Callbacks for a comment screen: commenting, reporting, liking, deleting and expanding replies,
 * plus the start, result and end of publishing, with the published item given as an EDPublish.
 */
package app.community.comment.adapter;

import com.melnoro.edbean.data.EDPublish;

import app.mindmap.model.Comment2;

public interface CommentPublishListener {
    void onComment(Comment2 comment);

    void onPublishStarted();

    void onReport(Comment2 comment);

    void onLikeClick(Comment2 comment);

    void onExpandReplies(int parent, int lastSortIndex, int limit);

    void onDelete(Comment2 comment);

    void onPublished(EDPublish publish);

    void onPublishFinished();
}
