/*
 * Holds and fills one outline row: indent lines, expand icon, editable text, and optional sections
 * for marks, images, labels, hyperlinks, attachments, comments and a note. Each optional section
 * sits in a ViewStub whose inflate listener builds its children from the current topic the first
 * time an update method makes it visible; later updates rebuild children themselves, and only once
 * the stub is inflated. Subclasses supply image views, content width and image loading. Width
 * helpers combine indent count, icon count and scale to size the row and to decide whether its
 * fixed parts already use up availableWidth. The topic field must be set before any update or
 * inflation runs.
 */
package app.mindmap.topic.select;

import app.util.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.SimpleKnifeEditText;
import com.melnoro.mindmaster.view.custom_view.TreeNodeLineView;
import com.melnoro.mindmasterg.R;
import com.google.android.flexbox.FlexboxLayout;

import app.sector.geom.ScreenScale;
import app.marks.Mark;
import app.analytics3.AppController;
import app.util.BitmapUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public abstract class OutlineTopicViewHolder extends RecyclerView.ViewHolder {

    /**
     * 缩进长度
     */
    public final static int INDENT_WIDTH = (int) (20 * ScreenScale.getDensity());

    /**
     * 布局
     */
    public ConstraintLayout topicLayout;

    public View selectView;

    /**
     * 缩进空间
     */
    public LinearLayout spaceLayout;

    /**
     * 折叠展开图标
     */
    public AppCompatImageView expandIcon;

    public View contentView;

    /**
     * 内容
     */
    public SimpleKnifeEditText contentEdit;

    /**
     * 标签
     */
    public ViewStub labelStub;
    /**
     * Null until labelStub first inflates; as with the other section layouts, the update methods
     * test this to decide whether to rebuild children themselves.
     */
    public FlexboxLayout labelLayout;

    /**
     * 标志
     */
    public ViewStub markStub;
    public FlexboxLayout markLayout;

    /**
     * 图片
     */
    public ViewStub imageStub;
    public LinearLayout imageLayout;

    /**
     * 超链接
     */
    public ViewStub hyperlinkStub;
    public FlexboxLayout hyperlinkLayout;

    /**
     * 附件
     */
    public ViewStub attachmentStub;
    public FlexboxLayout attachmentLayout;

    /**
     * 注释
     */
    public ViewStub commentStub;
    public FlexboxLayout commentLayout;

    /**
     * 备注
     */
    public TextView noteText;

    public TreeNodeLineView lineView;

    /**
     * Topic shown by the row; the update methods, width helpers and inflate listeners all read it,
     * and only isWidthExceeded and alignExpandIcon check it for null.
     */
    public TopicNode topic;

    /**
     * Multiplier for every fixed pixel size here, such as 30 for mark icons, 40 per icon in width
     * sums and 5 or 10 for padding and margins.
     */
    public float scale;

    /**
     * Row width budget that isWidthExceeded compares against indent and icon widths.
     */
    public int availableWidth;

    @SuppressLint("ClickableViewAccessibility")
    public OutlineTopicViewHolder(View itemView, float scale, int availableWidth) {
        super(itemView);
        topicLayout = itemView.findViewById(R.id.layout_item_outline_topic);
        contentEdit = itemView.findViewById(R.id.et_shape_content);
        spaceLayout = itemView.findViewById(R.id.ll_outline_space);
        expandIcon = itemView.findViewById(R.id.iv_node_expand);
        selectView = itemView.findViewById(R.id.view_item_select);

        this.scale = scale;
        this.availableWidth = availableWidth;

        // Runs inside the constructor, so an onNoteViewBound override runs before a subclass's own
        // field initializers and constructor body.
        initViews(itemView);
    }

    /**
     * 计算全部文字展示时的总宽度
     *
     * @return 主题宽度
     */
    public int computeWidth() {
        // Sums indent, expand icon with its margin, 40 per mark icon and the widest content part,
        // all scaled; e.g. scale 1, 2 indent views, 1 icon and a widest part of 200 give 2 *
        // INDENT_WIDTH + 45 + 40 + 200.
        int indentWidth = spaceLayout.getChildCount() * INDENT_WIDTH;
        //图标总宽度
        int iconWidth = (int) (40 * topic.getIcons().size() * scale);
        //折叠图标宽度 + 外边距
        int expandIconWidth = (int) ((40 + 5) * scale);

        // The editor's baseline is taken as the text extent, clamped at zero and then widened by
        // getContentWidth.
        int contentWidth = contentEdit.getBaseline();
        //内容宽度
        int textRight = Math.max(Math.max(0, contentWidth), getContentWidth());

        //标签宽度
        if (topic.hasLabels() || topic.hasTags() || topic.hasComments()) {
            // Labels, tags or comments reserve 40 scaled pixels beyond the baseline value.
            textRight = Math.max(textRight, (int) (40 * scale) + contentEdit.getBaseline());
        }

        //图片宽度
        if (!TextUtils.isEmpty(topic.getNote())) {
            // Image spans in the note can be wider than the text, so the widest intrinsic drawable
            // width also bounds the result.
            ImageSpan[] spans = topic.getNote().getSpans(0, topic.getNote().length(), ImageSpan.class);
            for (ImageSpan iSpan : spans) {
                Drawable drawable = iSpan.getDrawable();
                if (drawable != null) {
                    textRight = Math.max(textRight, drawable.getIntrinsicWidth());
                }
            }
        }
        return indentWidth + expandIconWidth + iconWidth + textRight;
    }

    /**
     * Looks up the stubs and registers one inflate listener per section; each listener fires once,
     * when its stub first becomes visible, and fills the new layout from topic.
     */
    public final void initViews(View itemView) {
        lineView = itemView.findViewById(R.id.line_shape_attachment);

        markStub = itemView.findViewById(R.id.stub_shape_mark);
        markStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                markLayout = view.findViewById(R.id.layout_shape_mark);
                // A layout without the expected id leaves the field null, so later updates keep
                // treating the section as not inflated and never fill it.
                if (markLayout == null) {
                    return;
                }
                updateMarksInto(markLayout);
            }
        });
        imageStub = itemView.findViewById(R.id.stub_shape_image);
        imageStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                imageLayout = view.findViewById(R.id.layout_shape_image);
                if (imageLayout == null) {
                    return;
                }
                // Images stack vertically, one per shape or marker.
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                addImages(imageLayout);
            }
        });
        labelStub = itemView.findViewById(R.id.stub_shape_label);
        labelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                labelLayout = view.findViewById(R.id.layout_shape_label);
                if (labelLayout == null) {
                    return;
                }
                // One text chip per link, with the same padding and margins as styleTextWithIcon
                // but no icon; updateLabels repeats this body when the count changes.
                for (int i = 0; i < topic.getLinks().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    labelLayout.addView(textView);
                    textView.setText(topic.getLinks().get(i).getDisplayString());
                    textView.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                    textView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_text_label));
                    textView.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    layoutParams.leftMargin = (int) (5 * scale);
                    layoutParams.rightMargin = (int) (5 * scale);
                    layoutParams.topMargin = (int) (5 * scale);
                    layoutParams.bottomMargin = (int) (5 * scale);
                    textView.setLayoutParams(layoutParams);
                }

            }
        });
        hyperlinkStub = itemView.findViewById(R.id.stub_shape_hyperlink);
        hyperlinkStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                hyperlinkLayout = view.findViewById(R.id.layout_shape_hyperlink);
                if (hyperlinkLayout == null) {
                    return;
                }
                // Tags become hyperlink chips; the body matches updateHyperlinks, so first
                // inflation and later rebuilds give the same children.
                for (int i = 0; i < topic.getTags().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    hyperlinkLayout.addView(textView);
                    textView.setText(topic.getTags().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_hyperlink_svg);
                    onHyperlinkViewCreated(textView);
                }

            }
        });
        attachmentStub = itemView.findViewById(R.id.stub_shape_attachment);
        attachmentStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                attachmentLayout = view.findViewById(R.id.layout_shape_attachment);
                if (attachmentLayout == null) {
                    return;
                }
                // Topic labels become attachment chips, matching updateAttachments.
                for (int i = 0; i < topic.getLabels().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    attachmentLayout.addView(textView);
                    textView.setText(topic.getLabels().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_attachment_svg);
                    onAttachmentViewCreated(textView);
                }
            }
        });
        commentStub = itemView.findViewById(R.id.stub_shape_comment);
        commentStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                commentLayout = view.findViewById(R.id.layout_shape_comment);
                if (commentLayout == null) {
                    return;
                }
                for (int i = 0; i < topic.getComments().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    commentLayout.addView(textView);
                    textView.setText(topic.getComments().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_comment_svg);
                    onCommentViewCreated(textView);
                }
            }
        });

        noteText = itemView.findViewById(R.id.et_shape_note);
        // Hook called once per holder during construction, not on each bind.
        onNoteViewBound(noteText);

    }

    /**
     * Extra content width from subclass parts, used in computeWidth as a lower bound for the text
     * extent.
     */
    public abstract int getContentWidth();

    /**
     * True when the width left after indentation is no more than icons plus expand icon; e.g.
     * scale 1, availableWidth 200, indent 120 and one icon give 80 <= 40 + 45, so true.
     */
    public boolean isWidthExceeded() {
        int indentWidth = spaceLayout.getChildCount() * INDENT_WIDTH;
        //图标总宽度
        int iconWidth = (int) (40 * (topic != null ? topic.getIcons().size() : 0) * scale);
        //折叠图标宽度 + 外边距
        float expandIconWidth = (40 + 5) * scale;
        return availableWidth - indentWidth <= iconWidth + expandIconWidth;
    }

    /**
     * Reads the image's natural size and, only when it is wider than width, makes the view at
     * least 500 pixels wide with height kept in proportion; e.g. 1200x800 at width 300 becomes
     * 500x333 by integer division. With a non-negative width, a zero natural width skips the
     * block, so the division never sees zero.
     */
    public <V extends ImageView> void loadImage(V imageView, final String imageUrl, int width) {
        int[] size = new int[2];
        BitmapUtils.getImageSize(imageUrl, size);
        if (size[0] > width) {
            width = Math.max(width, 500);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Params are reassigned only when the width changes, sparing a layout request.
            if (layoutParams.width != width) {
                layoutParams.width = width;
                layoutParams.height = width * size[1] / size[0];
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    public abstract <T extends ImageView> void loadImageUrl(T imageView, Context context, String imageUrl);

    public abstract <T extends ImageView> void loadImageFile(T imageView, Context context, String imagePath);

    /**
     * Centers the expand icon vertically on a band as tall as the editor's baseline, below its top
     * padding; e.g. baseline 40, icon 24, padding 8 give top 16. It calls layout directly without
     * a layout request, so a later layout pass of the parent can move the icon again.
     */
    public void alignExpandIcon() {
        int height = expandIcon.getHeight();
        int contentHeight = contentEdit.getBaseline();
        int topBound = (contentHeight - height) / 2 + contentEdit.getPaddingTop();
        if (expandIcon.getTop() != topBound) {
            expandIcon.layout(expandIcon.getLeft(), topBound, expandIcon.getRight(), topBound + height);
        }
        //如果Topic包含标志布局，通过顶部内边距来控制标志居中；
        if (topic != null && topic.hasIcons() && markLayout != null) {
            // Top padding centers 30-scaled marks on the expand icon; e.g. topBound 16, icon
            // height 40 and scale 1 give 16 + 5 = 21.
            int topMargin = (int) (topBound + (expandIcon.getHeight() - 30 * scale) / 2 );
            markLayout.setPadding(0, topMargin, 0, 0);
        }
    }

    /**
     * Adds one view per shape, then one per marker; updateImages compares tags by index and
     * refreshImageSizes looks for marker views at the end, so both rely on this order. Each view
     * is tagged with the value those checks recompute: the shape's id value, or the marker text
     * after its last slash.
     */
    public void addImages(LinearLayout imageLayout) {
        for (int i = 0; i < topic.getShapes().size(); i++) {
            ImageView imageView = createImageView(itemView.getContext());
            imageLayout.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.START;
            imageView.setLayoutParams(layoutParams);

            // Each shape is rendered to a bitmap by the topic and handed to the loader with a
            // signature built from the shape's hash code.
            RequestOptions options = new RequestOptions().signature(new ObjectKey(topic.getShapes().get(i).hashCode()));
            Bitmap bitmap = topic.renderBitmap(topic.getShapes().get(i));
            ImageLoader.loadBitmap(itemView.getContext(), bitmap, imageView, options);
            imageView.setTag(String.valueOf(topic.getShapes().get(i).getIdValue()));
        }
        for (int i = 0; i < topic.getMarkers().size(); i++) {
            ImageView imageView = createImageView(itemView.getContext());
            imageLayout.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.START;
            imageView.setLayoutParams(layoutParams);

            String imageUrl = topic.getMarkers().get(i).getMarkerText();
            loadImageUrl(imageView, itemView.getContext(), imageUrl);
            onImageBound(imageView, topic.getMarkers().get(i));
            // Without a slash, lastIndexOf gives -1 and the tag is the whole text; e.g.
            // "a/b/c.png" gives "c.png".
            int startIndex = imageUrl.lastIndexOf('/');
            imageView.setTag(imageUrl.substring(startIndex + 1));
        }
    }

    /**
     * Factory for every image and mark view; callers add each view to its parent before reading
     * its layout params.
     */
    public abstract ImageView createImageView(Context context);

    /**
     * With three or more icons the area is fixed at three 30-scaled cells, e.g. 90 at scale 1;
     * fewer icons wrap content. Params are reset only when the width changes.
     */
    public void updateMarksInto(ViewGroup markLayout) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (topic.getIcons().size() >= 3) {
            width = (int) (30 * scale) * 3;
        }
        ViewGroup.LayoutParams layoutParams = markLayout.getLayoutParams();
        if (layoutParams.width != width) {
            layoutParams.width = width;
            markLayout.setLayoutParams(layoutParams);
        }
        for (int i = 0; i < topic.getIcons().size(); i++) {
            Mark mark = topic.getIcons().get(i);
            ImageView imageView = createImageView(itemView.getContext());
            markLayout.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = (int) (30 * scale);
            params.height = (int) (30 * scale);
            imageView.setLayoutParams(params);

            // A non-empty resource file goes to loadImageUrl; otherwise the path, minus one
            // leading slash, goes to loadImageFile. The tag is the last path segment, which
            // updateMarks recomputes to detect changes.
            String imagePath = mark.getResourceFile();
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = mark.getPath();
                if (imagePath.indexOf('/') == 0) {
                    imagePath = imagePath.substring(1);
                }
                loadImageFile(imageView, itemView.getContext(), imagePath);
            } else {
                loadImageUrl(imageView, itemView.getContext(), imagePath);
            }
            imageView.setTag(imagePath.substring(imagePath.lastIndexOf('/') + 1));
        }
    }

    /**
     * Gives a chip the default text color, label background, scaled padding, a 15-scaled left icon
     * and 5-scaled margins; setCompoundDrawables draws only with the bounds set here. The margin
     * cast relies on each caller adding the view to its layout before this call.
     */
    public void styleTextWithIcon(TextView view, int iconDrawable) {
        view.setTextColor(AppController.getColorCompat(R.color.text_color_default));
        view.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_text_label));
        view.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));

        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), iconDrawable);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (15 * scale), (int) (15 * scale));
        }
        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding((int) (5 * scale));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) (5 * scale);
        layoutParams.rightMargin = (int) (5 * scale);
        layoutParams.topMargin = (int) (5 * scale);
        layoutParams.bottomMargin = (int) (5 * scale);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Attachment chips come from topic labels. Showing the stub inflates it on first use, where
     * the listener builds the chips; once inflated, every call clears and rebuilds them.
     */
    public void updateAttachments() {
        if (topic.hasLabels()) {
            boolean attachmentsInflated = attachmentLayout != null;

            attachmentStub.setVisibility(View.VISIBLE);
            if (attachmentsInflated) {
                attachmentLayout.removeAllViews();
                for (int i = 0; i < topic.getLabels().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    attachmentLayout.addView(textView);
                    textView.setText(topic.getLabels().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_attachment_svg);
                    onAttachmentViewCreated(textView);
                }
            }
        } else {
            attachmentStub.setVisibility(View.GONE);
        }
    }

    /**
     * Called once for each attachment chip after styling, both at inflation and on rebuild.
     */
    public void onAttachmentViewCreated(TextView view) {
    }

    /**
     * Same show, inflate or rebuild pattern as updateAttachments, keyed on hasComments.
     */
    public void updateComments() {
        if (topic.hasComments()) {
            boolean commentsInflated = commentLayout != null;

            commentStub.setVisibility(View.VISIBLE);
            if (commentsInflated) {
                commentLayout.removeAllViews();
                for (int i = 0; i < topic.getComments().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    commentLayout.addView(textView);
                    textView.setText(topic.getComments().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_comment_svg);
                    onCommentViewCreated(textView);
                }
            }
        } else {
            commentStub.setVisibility(View.GONE);
        }
    }

    public void onCommentViewCreated(TextView view) {
    }

    /**
     * Hyperlink chips come from topic tags, with the same show, inflate or rebuild pattern as
     * updateAttachments.
     */
    public void updateHyperlinks() {
        if (topic.hasTags()) {
            boolean hyperlinksInflated = hyperlinkLayout != null;

            hyperlinkStub.setVisibility(View.VISIBLE);
            if (hyperlinksInflated) {
                hyperlinkLayout.removeAllViews();
                for (int i = 0; i < topic.getTags().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    hyperlinkLayout.addView(textView);
                    textView.setText(topic.getTags().get(i));
                    styleTextWithIcon(textView, R.drawable.icon_hyperlink_svg);
                    onHyperlinkViewCreated(textView);
                }
            }
        } else {
            hyperlinkStub.setVisibility(View.GONE);
        }
    }

    public void onHyperlinkViewCreated(TextView view) {
    }

    /**
     * Resizes marker images once the image area has a size; markers are the last children, so 5
     * children and 2 markers visit indices 3 and 4. Before the first layout the width falls back
     * to the measured width.
     */
    public void refreshImageSizes() {
        if (!topic.hasAttachments()) {
            return;
        }

        boolean imagesInflated = imageLayout != null;
        if (imagesInflated) {
            int layoutWidth = imageLayout.getWidth() > 0 ? imageLayout.getWidth() : imageLayout.getMeasuredWidth();
            int startIndex = imageLayout.getChildCount() - topic.getMarkers().size();
            for (int i = 0; i < topic.getMarkers().size(); i++) {
                View childView = imageLayout.getChildAt(startIndex + i);
                if (!(childView instanceof ImageView)) {
                    continue;
                }
                ImageView imageView = (ImageView) childView;
                String imageUrl = topic.getMarkers().get(i).getMarkerText();
                loadImage(imageView, imageUrl, layoutWidth);
            }
        }
    }

    /**
     * Rebuilds the image area only when the child count differs from countAttachments or a child's
     * tag no longer matches the shape or marker expected at its index, so unchanged rows keep
     * their loaded images.
     */
    public void updateImages() {
        if (topic.hasAttachments()) {
            boolean imagesInflated = imageLayout != null;

            imageStub.setVisibility(View.VISIBLE);
            if (imagesInflated) {
                boolean childrenChanged = imageLayout.getChildCount() != topic.countAttachments();
                if (!childrenChanged) {
                    for (int i = 0; i < imageLayout.getChildCount(); i++) {
                        View view = imageLayout.getChildAt(i);
                        String tag;
                        // Indices below the shape count map to shapes; the rest map to markers
                        // offset by that count, as addImages lays them out.
                        if (i < topic.getShapes().size()) {
                            tag = String.valueOf(topic.getShapes().get(i).getIdValue());
                        } else {
                            String imageUrl = topic.getMarkers().get(i - topic.getShapes().size()).getMarkerText();
                            int startIndex = imageUrl.lastIndexOf('/');
                            tag = imageUrl.substring(startIndex + 1);
                        }

                        if (view == null || !tag.equals(view.getTag())) {
                            childrenChanged = true;
                            break;
                        }
                    }
                }

                if (childrenChanged) {
                    imageLayout.removeAllViews();
                    addImages(imageLayout);
                }
            }
        } else {
            imageStub.setVisibility(View.GONE);
        }
    }

    /**
     * Called for each marker view right after loadImageUrl, with the view and its marker.
     */
    public void onImageBound(ImageView imageView, Marker marker) {
    }

    /**
     * Label chips come from topic links. If inflated with a matching count, only the texts are
     * replaced in place; a count change clears and rebuilds with the listener's styling.
     */
    public void updateLabels() {
        if (topic.getLinks().size() == 0) {
            labelStub.setVisibility(View.GONE);
        } else {
            boolean markInflated = labelLayout != null;

            labelStub.setVisibility(View.VISIBLE);
            if (markInflated) {
                if (labelLayout.getChildCount() != topic.getLinks().size()) {
                    labelLayout.removeAllViews();
                    for (int i = 0; i < topic.getLinks().size(); i++) {
                        TextView textView = new TextView(itemView.getContext());
                        labelLayout.addView(textView);
                        textView.setText(topic.getLinks().get(i).getDisplayString());
                        textView.setTextColor(AppController.getColorCompat(R.color.text_color_default));
                        textView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_text_label));
                        textView.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                        layoutParams.leftMargin = (int) (5 * scale);
                        layoutParams.rightMargin = (int) (5 * scale);
                        layoutParams.topMargin = (int) (5 * scale);
                        layoutParams.bottomMargin = (int) (5 * scale);
                        textView.setLayoutParams(layoutParams);
                    }
                } else {
                    // Every child was added as a TextView by this method or the listener, so the
                    // cast holds while counts match.
                    for (int i = 0; i < topic.getLinks().size(); i++) {
                        ((TextView) labelLayout.getChildAt(i)).setText(topic.getLinks().get(i).getDisplayString());
                    }
                }
            }
        }
    }


    /**
     * Compares each mark view's tag with the last path segment of the icon's resource file, or its
     * path when that is empty, and rebuilds through updateMarksInto on any count or tag mismatch.
     */
    public void updateMarks() {
        if (topic.hasIcons()) {
            boolean markInflated = markLayout != null;

            markStub.setVisibility(View.VISIBLE);
            if (markInflated) {
                boolean childrenChanged = markLayout.getChildCount() != topic.getIcons().size();
                if (!childrenChanged) {
                    for (int i = 0; i < markLayout.getChildCount(); i++) {
                        View view = markLayout.getChildAt(i);
                        String imageUrl = topic.getIcons().get(i).getResourceFile();
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = topic.getIcons().get(i).getPath();
                        }
                        int startIndex = imageUrl.lastIndexOf('/');
                        String tag = imageUrl.substring(startIndex + 1);
                        if (view == null || !tag.equals(view.getTag())) {
                            childrenChanged = true;
                            break;
                        }
                    }
                }
                if (childrenChanged) {
                    markLayout.removeAllViews();
                    updateMarksInto(markLayout);
                }
            }
        } else {
            markStub.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty note hides the text view; otherwise the note is set and shown.
     */
    public void updateNote() {
        if (TextUtils.isEmpty(topic.getNote())) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setText(topic.getNote());
            noteText.setVisibility(View.VISIBLE);
        }
    }

    public void onNoteViewBound(TextView textView) {
    }

}
