/*
 * Receives the replied-to user's medal file path from ImageLoader and posts a
 * ReplyMedalDrawableRunnable onto that name view, so the drawable is applied on the UI thread.
 */
package app.community.comment.adapter;

import app.util.ImageLoader;

//加载勋章
public class ReplyAvatarLoadCallback implements ImageLoader.StringCallback {
    public final CommentAdapter.CommentViewHolder holder;

    public ReplyAvatarLoadCallback(CommentAdapter adapter, CommentAdapter.CommentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(String path) {
        this.holder.tvNameReplied.post(new ReplyMedalDrawableRunnable(this, path));
    }
}
