/*
 * Receives the commenter's medal file path from ImageLoader and posts a MedalDrawableRunnable onto
 * the commenter's name view, so the drawable is applied on the UI thread.
 */
package app.community.comment.adapter;

import app.util.ImageLoader;

//加载勋章
public class AvatarLoadCallback implements ImageLoader.StringCallback {
    public final CommentAdapter.CommentViewHolder holder;

    public AvatarLoadCallback(CommentAdapter adapter, CommentAdapter.CommentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(String path) {
        this.holder.tvNameCurrent.post(new MedalDrawableRunnable(this, path));
    }
}
