/*
 * Hands the medal path from ImageLoader to a CoverDrawableTask posted on the holder's name view,
 * so the drawable is set on that view's UI thread.
 */
package app.community.feed;

import app.util.ImageLoader;

/**
 * 勋章图片下载完成后在控件线程上设置
 */
public class CoverLoadCallback implements ImageLoader.StringCallback {

    public final CommunityAdapter.PublishHolder holder;

    public CoverLoadCallback(CommunityAdapter adapter, CommunityAdapter.PublishHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(String result) {
        holder.binding.tvTemplateItemName.post(new CoverDrawableTask(this, result));
    }
}
