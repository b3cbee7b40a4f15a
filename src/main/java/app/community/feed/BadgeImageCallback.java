/*
 * Receives the string result of a badge image load for one feed row and posts a BadgeImageTask to
 * that row's name view, so the view is updated on its own thread.
 */
package app.community.feed;

import app.util.ImageLoader;

public class BadgeImageCallback implements ImageLoader.StringCallback {
    public final PublishListAdapter.PublishItemHolder holder;

    public BadgeImageCallback(PublishListAdapter publishListAdapter, PublishListAdapter.PublishItemHolder publishItemHolder) {
        this.holder = publishItemHolder;
    }

    @Override
    public void onResult(String result) {
        holder.binding.mineName.post(new BadgeImageTask(this, result));
    }

}
