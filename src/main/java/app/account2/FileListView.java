package app.account2;

import app.model.holder.AddCommentResult;
import app.model.holder.CommentLevelResult;
import app.model.holder.CommentListResult;
import app.model.holder.EditCommentResult;
import app.model.holder.LikeCommentResult;
import app.model.holder.QuoteCommentResult;
import app.model.holder.ReplyListResult;

/**
 * Receives the result of each CommentRepository request; the result's first flag marks success,
 * the second a transport failure.
 */
public interface FileListView {

    void onEditComment(EditCommentResult result);

    void onCommentLevel(CommentLevelResult result);

    void onLikeComment(LikeCommentResult result);

    void onAddComment(AddCommentResult result);

    void onReplyList(ReplyListResult result);

    void onQuoteComment(QuoteCommentResult result);

    void onCommentList(CommentListResult result);
}
