package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of posting a comment, with the work, text and reply id that were sent. The first flag marks success, the second a transport failure.
 */
public class CommentResultHolder extends BaseState {
    public int workId;
    public String content;
    public int replyId;

    public CommentResultHolder(boolean enabled, boolean flagged, int workId, String content, int replyId) {
        super(enabled, flagged);
        this.workId = workId;
        this.content = content;
        this.replyId = replyId;
    }

    public int getWorkId() {
        return workId;
    }

    public String getContent() {
        return content;
    }

    public int getReplyId() {
        return replyId;
    }
}
