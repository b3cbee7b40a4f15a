/*
 * Binds a flat list of topics from a TopicSelector into outline rows of a RecyclerView.
 * onCreateViewHolder inflates one row layout and wraps it in OutlineTopicItemViewHolder with the
 * adapter's scale and available width. onBindViewHolder stores the topic on the holder, picks the
 * expand icon, matches the indent lines to the topic's level, sets the text and asks the holder to
 * refresh each optional section. The nested holder supplies the base holder's abstract parts:
 * content width from its image area, image view creation and image loading.
 */
package app.mindmap.topic.select;

import app.util.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.TreeNodeLineView;
import com.melnoro.mindmasterg.R;

import app.util.BitmapUtils;

public class OutlineTopicAdapter extends OutlineAdapter {

    /**
     * Supplies both the row count and the topic at each position, and is read again on every bind.
     */
    public TopicSelector selector;

    /**
     * Copied into each holder only when the holder is created, as is availableWidth, so later
     * changes leave existing rows as they were.
     */
    public float scale;

    public int availableWidth;

    public OutlineTopicAdapter(TopicSelector selector, float scale, int availableWidth) {
        this.selector = selector;
        this.scale = scale;
        this.availableWidth = availableWidth;
    }

    @Override
    public int getItemCount() {
        return selector.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders made by onCreateViewHolder are always of this type; any other holder is left
        // untouched.
        if (!(holder instanceof OutlineTopicItemViewHolder)) {
            return;
        }
        OutlineTopicItemViewHolder currentViewHolder = (OutlineTopicItemViewHolder) holder;
        TopicNode topic = selector.getTopicAt(position);
        if (topic == null) {
            return;
        }

        // Must be set before the update calls below and before any section stub inflates, because
        // both read it.
        currentViewHolder.topic = topic;

        // Leaf topics get the plain node icon; topics with children get the collage icon when
        // floating and the expand icon otherwise.
        if (topic.getChildren().size() == 0) {
            currentViewHolder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
        } else {
            currentViewHolder.expandIcon.setImageResource(topic.isFloating() ? R.drawable.icon_outline_topic_collage : R.drawable.icon_outline_topic_expand);
        }

        // Only the difference between level and existing indent views is added or removed, so
        // recycled rows reuse their line views; e.g. level 3 with 1 view adds 2, level 1 with 4
        // views removes 3 from the front, and equal counts remove none.
        int spaceChildCount = topic.getLevel() - currentViewHolder.spaceLayout.getChildCount();
        if (spaceChildCount > 0) {
            for (int i = 0; i < Math.abs(spaceChildCount); i++) {
                TreeNodeLineView lineView = new TreeNodeLineView(currentViewHolder.itemView.getContext());
                lineView.setLayoutSize(OutlineTopicViewHolder.INDENT_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
                currentViewHolder.spaceLayout.addView(lineView);

            }
        } else {
            currentViewHolder.spaceLayout.removeViews(0, Math.abs(spaceChildCount));

        }

        // Recycled line views may keep state from an earlier row, so each is reset to enabled and
        // not activated.
        for (int i = 0; i < currentViewHolder.spaceLayout.getChildCount(); i++) {
            currentViewHolder.spaceLayout.getChildAt(i).setEnabled(true);
            currentViewHolder.spaceLayout.getChildAt(i).setActivated(false);
        }

        currentViewHolder.contentEdit.setText(topic.getText());

        //样式
        currentViewHolder.updateMarks();
        currentViewHolder.updateImages();
        currentViewHolder.updateLabels();
        currentViewHolder.updateHyperlinks();
        currentViewHolder.updateAttachments();
        currentViewHolder.updateComments();
        currentViewHolder.updateNote();
    }

    /**
     * Every view type gets the same row layout, inflated without attaching so RecyclerView can add
     * it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outline_topic, parent, false);
        return new OutlineTopicItemViewHolder(view, scale, availableWidth);
    }

    public static class OutlineTopicItemViewHolder extends OutlineTopicViewHolder {

        public OutlineTopicItemViewHolder(View itemView, float previewScale, int viewportWidth) {
            super(itemView, previewScale, viewportWidth);
        }

        /**
         * Returns 0 unless the row's fixed parts already fill the available width, the topic has
         * attachments and the image area is inflated; then returns the larger of the area's
         * measured width and any image drawable's intrinsic width, e.g. measured 300 with a
         * 640-wide bitmap gives 640.
         */
        @Override
        public int getContentWidth() {
            int imageWidth = 0;
            //如果大于屏幕实际可展示宽度，采集测量实际宽度
            if (isWidthExceeded() && topic.hasAttachments()) {
                if (imageLayout != null) {
                    imageWidth = imageLayout.getMeasuredWidth();
                    int containerWidth = imageWidth;
                    for (int i = 0; i < imageLayout.getChildCount(); i++) {
                        View child = imageLayout.getChildAt(i);
                        if (child instanceof ImageView) {
                            Drawable drawable = ((ImageView) child).getDrawable();
                            if (drawable != null) {
                                containerWidth = Math.max(containerWidth, drawable.getIntrinsicWidth());
                            }
                        }
                    }
                    imageWidth = Math.max(containerWidth, imageWidth);
                }
            }

            return imageWidth;
        }

        @Override
        public <V extends ImageView> void loadImage(V imageView, String imageUrl, int width) {
            // The base call may resize the layout params first; the bitmap is then decoded at
            // those params' width and height and set directly.
            super.loadImage(imageView, imageUrl, width);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            Bitmap bitmap = BitmapUtils.decodeBitmap(imageUrl, layoutParams.width, layoutParams.height);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public ImageView createImageView(Context context) {
            return new ImageView(context);
        }

        @Override
        public <T extends ImageView> void loadImageUrl(T imageView, Context context, String imageUrl) {
        }

        /**
         * Mark icons come from the app's assets by relative path; updateMarksInto strips one
         * leading slash before calling this.
         */
        @Override
        public <T extends ImageView> void loadImageFile(T imageView, Context context, String imagePath) {
            ImageLoader.loadAsset(context, imagePath, imageView);
        }

    }


}
