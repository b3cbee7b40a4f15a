/*
 * Binds one row of an outline list to the data in shapeData. The row has editable content, an
 * indent made of child views in spaceLayout, an expand icon, a note, and six lazily inflated
 * ViewStub sections: marks, images with attachments, badges, and three lists of icon labels. Each
 * stub's inflate listener fills its section the first time it appears. After that, the refresh
 * methods compare or rebuild the children and set the stub visible or gone. Subclasses supply
 * image loading, the image view type, the minimum content width and optional click hooks.
 * shapeData must be set before any stub inflates or any refresh runs.
 */
package app.mindmap.selection;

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

import app.analytics3.AppController;
import app.marks.Mark;
import app.sector.geom.ScreenScale;
import app.theme.ThemeColors;
import app.util.BitmapUtils;
import app.util.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public abstract class OutlineItemHolder extends RecyclerView.ViewHolder {
    public AppCompatImageView expandIcon;
    public TextView noteView;
    /**
     * Each stub is inflated at most once; until then the matching layout field below stays null,
     * which the refresh methods use to tell whether a section has been built yet.
     */
    public ViewStub markStub, imageStub, labelStub, hyperlinkStub, attachmentStub, commentStub;
    public SimpleKnifeEditText contentEdit;
    public LinearLayout spaceLayout;
    public FlexboxLayout markLayout, labelLayout, attachmentLayout, hyperlinkLayout, commentLayout;
    public LinearLayout imageLayout;
    public ConstraintLayout outlineLayout;
    public TreeNodeLineView lineView;
    /**
     * Supplies every list this holder shows; it is not assigned here, so it is null right after
     * construction and must be set before any section is bound.
     */
    public EditCallback shapeData;
    public View selectView, activeSpaceView;
    /**
     * Width in pixels of one indent level, 20 density-independent units fixed when the class
     * loads; at density 2 it is 40 px.
     */
    public static final int indentStep = (int) (20 * ScreenScale.getDensity());
    /**
     * Width the row may take, given at construction and compared in isCrowded against indent plus
     * mark width.
     */
    public int availableWidth;
    /**
     * Multiplier applied to every hard-coded size in this class, such as the 30-unit mark cells
     * and 5-unit paddings.
     */
    public float scale;
    public float[] imageSize;

    /**
     * View lookups come before bindViews, which wires the stubs and calls the bindNoteView hook;
     * because that hook runs inside this constructor, a subclass override runs before the
     * subclass's own fields are initialized.
     */
    @SuppressLint("ClickableViewAccessibility")
    public OutlineItemHolder(View itemView, float scale, int width) {
        super(itemView);

        outlineLayout = itemView.findViewById(R.id.layout_item_outline_topic);
        contentEdit = itemView.findViewById(R.id.et_shape_content);
        spaceLayout = itemView.findViewById(R.id.ll_outline_space);
        expandIcon = itemView.findViewById(R.id.iv_node_expand);
        selectView = itemView.findViewById(R.id.view_item_select);
        this.scale = scale;
        this.availableWidth = width;
        bindViews(itemView);
        imageSize = new float[2];
    }

    /**
     * Sums the indent, a mark column of 40 units per mark plus 45 units, and a content part; with
     * two indent levels of 40 px, three marks and scale 1.5 the first two give 80 + (int) 180 +
     * (int) 67.5 = 327.
     */
    public int measureWidth() {
        int spaceWidth = indentStep * spaceLayout.getChildCount();
        int markWidth = (int) (40 * shapeData.getMarkers().size() * this.scale) + (int) (45 * this.scale);
        int actualWidth = contentEdit.getBaseline();
        // A negative baseline is clamped to zero before the subclass minimum applies.
        actualWidth = Math.max(Math.max(actualWidth, 0), getMinWidth());
        // The extra 40-unit cell is added to the raw baseline, not to the value after the minimum,
        // so it only wins when baseline plus cell exceeds that value.
        if (shapeData.hasHyperlinks() || shapeData.hasLabels() || shapeData.hasComments()) {
            int cellWidth = (int) (40 * this.scale);
            actualWidth = Math.max(actualWidth, cellWidth + contentEdit.getBaseline());
        }
        // Image spans inside the note can make the row wider than its text; spans without a
        // drawable are skipped.
        if (!TextUtils.isEmpty(shapeData.getNote())){
            for (ImageSpan imageSpan : shapeData.getNote().getSpans(0, shapeData.getNote().length(), ImageSpan.class)) {
                Drawable drawable = imageSpan.getDrawable();
                if (drawable != null) {
                    actualWidth = Math.max(actualWidth, drawable.getIntrinsicWidth());
                }
            }
        }
        return spaceWidth + markWidth + actualWidth;
    }

    /**
     * Lower bound for the content part of measureWidth.
     */
    public abstract int getMinWidth();

    // True when the width left after the indent cannot hold the marks and the expand area.
    public boolean isCrowded() {
        // Example: availableWidth 300, two indent levels of 40 px, two marks at scale 2 gives 300
        // - 80 = 220 against 160 + 90 = 250, so the row is crowded; with shapeData unset the mark
        // count is taken as zero.
        return availableWidth - (indentStep * spaceLayout.getChildCount()) <=
                (int)(40 * (shapeData != null ? shapeData.getMarkers().size() : 0) * this.scale) + 45 * this.scale;
    }

    /**
     * Only registers inflate listeners; no section is built until its stub is inflated, which
     * happens when a refresh method first sets it visible. Being final, subclasses cannot change
     * it even though the constructor calls it.
     */
    public final void bindViews(View view) {
        lineView = view.findViewById(R.id.line_shape_attachment);
        markStub = view.findViewById(R.id.stub_shape_mark);
        markStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                markLayout = inflated.findViewById(R.id.layout_shape_mark);
                // If the inflated layout lacks this id, markLayout stays null and refreshMarks
                // will never fill it.
                if (markLayout == null)
                    return;
                fillMarks(markLayout);
            }
        });
        imageStub = view.findViewById(R.id.stub_shape_image);
        imageStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                imageLayout = inflated.findViewById(R.id.layout_shape_image);
                if (imageLayout == null)
                    return;
                // Images and attachments stack vertically, one per line.
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                fillImages(imageLayout);
            }
        });
        labelStub = view.findViewById(R.id.stub_shape_label);
        labelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                labelLayout = inflated.findViewById(R.id.layout_shape_label);
                if (labelLayout == null)
                    return;
                // Badge views are styled inline rather than through applyIconLabel, so they get
                // the same colors, padding and margins but no icon; refreshLabels repeats this
                // code and both must change together.
                for (int i = 0; i < shapeData.getBadges().size(); i++) {
                    TextView textView = new TextView(view.getContext());
                    // The view is added before its params are read because addView gives it the
                    // parent's default params; the cast assumes these are margin params.
                    labelLayout.addView(textView);
                    textView.setText(shapeData.getBadges().get(i).getDisplayString());
                    textView.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
                    textView.setBackground(ContextCompat.getDrawable(view.getContext(), ThemeColors.isDarkModeActive() ? R.drawable.bg_text_label_dark : R.drawable.bg_text_label));
                    textView.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));
                    ViewGroup.MarginLayoutParams flexParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    flexParams.leftMargin = (int) (5 * scale);
                    flexParams.rightMargin = (int) (5 * scale);
                    flexParams.topMargin = (int) (5 * scale);
                    flexParams.bottomMargin = (int) (5 * scale);
                    textView.setLayoutParams(flexParams);
                }
            }
        });
        hyperlinkStub = view.findViewById(R.id.stub_shape_hyperlink);
        hyperlinkStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                hyperlinkLayout = inflated.findViewById(R.id.layout_shape_hyperlink);
                if (hyperlinkLayout == null)
                    return;
                // Entries come from getLabels(), each shown with the hyperlink icon and passed to
                // the hyperlink click hook.
                for (int i = 0; i < shapeData.getLabels().size(); i++) {
                    TextView textView = new TextView(view.getContext());
                    hyperlinkLayout.addView(textView);
                    textView.setText(shapeData.getLabels().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_hyperlink_svg_dark : R.drawable.icon_hyperlink_svg);
                    bindHyperlinkClick(textView);
                }
            }
        });
        attachmentStub = view.findViewById(R.id.stub_shape_attachment);
        attachmentStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                attachmentLayout = inflated.findViewById(R.id.layout_shape_attachment);
                if (attachmentLayout == null)
                    return;
                // Entries come from getHyperlinks(), each shown with the attachment icon and
                // passed to the attachment click hook.
                for (int i = 0; i < shapeData.getHyperlinks().size(); i++) {
                    TextView textView = new TextView(view.getContext());
                    attachmentLayout.addView(textView);
                    textView.setText(shapeData.getHyperlinks().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_attachment_svg_dark : R.drawable.icon_attachment_svg);
                    bindAttachmentClick(textView);
                }
            }
        });
        commentStub = view.findViewById(R.id.stub_shape_comment);
        commentStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                commentLayout = inflated.findViewById(R.id.layout_shape_comment);
                if (commentLayout == null)
                    return;
                // One comment-icon label per entry of getComments().
                for (int i = 0; i < shapeData.getComments().size(); i++) {
                    TextView textView = new TextView(view.getContext());
                    commentLayout.addView(textView);
                    textView.setText(shapeData.getComments().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_comment_svg_dark : R.drawable.icon_comment_svg);
                    bindCommentClick(textView);
                }

            }
        });
        noteView = view.findViewById(R.id.et_shape_note);
        // Runs while the constructor is still executing.
        bindNoteView(noteView);
    }

    /**
     * Empty hooks for subclasses to attach tap handling; each label or image view is passed once,
     * right after it is created.
     */
    public void bindNoteView(TextView noteView) {
    }

    public void bindImageClick(ImageView imageView, ImageAttachment attachment) {
    }

    public void bindHyperlinkClick(TextView textView) {
    }

    public void bindCommentClick(TextView textView) {
    }

    public void bindAttachmentClick(TextView textView) {
    }

    /**
     * Loads the file at path; used for attachments and for marks that name a resource file.
     */
    public abstract <T extends ImageView> void loadImage(T image, Context context, String path);

    /**
     * Used for marks without a resource file, with their path stripped of a leading slash.
     */
    public abstract <T extends ImageView> void loadFallbackImage(T image, Context context, String path);

    /**
     * Adds one 30-unit square view per mark; it does not clear container, so callers must pass an
     * empty one, as refreshMarks does after removeAllViews.
     */
    public void fillMarks(ViewGroup container) {
        int width;
        // Three or more marks fix the column at three cells across, e.g. scale 2 gives 60 * 3 =
        // 180 px; fewer marks let the column wrap its content.
        if (shapeData.getMarkers().size() >= 3) {
            width = ((int) (30 * scale)) * 3;
        } else {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Params are only reassigned when the width differs, avoiding an extra layout request on
        // every refill.
        if (container.getLayoutParams().width != width) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width;
            container.setLayoutParams(params);
        }
        for (int i = 0; i < shapeData.getMarkers().size(); i++) {
            Mark mark = shapeData.getMarkers().get(i);
            ImageView imageView = createImageView(itemView.getContext());
            container.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewGroup.LayoutParams pms = imageView.getLayoutParams();
            pms.width = (int) (30 * scale);
            pms.height = (int) (30 * scale);
            imageView.setLayoutParams(pms);
            String filePath = mark.getResourceFile();
            // With no resource file the mark's path is used, and a leading slash is dropped before
            // the fallback loader gets it.
            if (TextUtils.isEmpty(filePath)) {
                filePath = mark.getPath();
                if (filePath.indexOf('/') == 0)
                    filePath = filePath.substring(1);
                loadFallbackImage(imageView, itemView.getContext(), filePath);
            } else {
                loadImage(imageView, itemView.getContext(), filePath);
            }
            // The tag keeps only the text after the last slash, or the whole string when there is
            // none; refreshMarks derives the same name to detect changes, so both derivations must
            // stay in step.
            imageView.setTag(filePath.substring(filePath.lastIndexOf('/') + 1));
        }
    }

    /**
     * Supplies every image view that fillMarks and fillImages add.
     */
    public abstract ImageView createImageView(Context context);

    /**
     * Appends all images first, then all attachments, to an empty container; refreshImages and
     * updateImageSizes rely on this order and on the tags set here.
     */
    public void fillImages(LinearLayout container) {
        for (int i = 0; i < shapeData.getImages().size(); i++) {
            ImageView imageView = createImageView(itemView.getContext());
            container.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));

            // Reading params after addView yields the container's LinearLayout params, which the
            // cast requires.
            LinearLayout.LayoutParams pms = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            pms.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pms.gravity = Gravity.START;
            imageView.setLayoutParams(pms);

            // The Glide signature keys the cache on the image's hash code, so images with
            // different hash codes get separate cache entries even in recycled views.
            RequestOptions options = new RequestOptions().signature(new ObjectKey(shapeData.getImages().get(i).hashCode()));
            // Images are drawn into a bitmap by shapeData rather than read from a file.
            Bitmap clipArtBitmap = shapeData.renderToBitmap(shapeData.getImages().get(i));
            ImageLoader.loadBitmap(itemView.getContext(), clipArtBitmap, imageView, options);
            // Images are tagged with their id, attachments below with their file name;
            // refreshImages compares against both forms.
            imageView.setTag(String.valueOf(shapeData.getImages().get(i).getId()));
        }
        for (int i = 0; i < shapeData.getAttachments().size(); i++) {
            ImageView imageView = createImageView(itemView.getContext());
            container.addView(imageView);
            imageView.setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
            LinearLayout.LayoutParams pms = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            pms.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pms.gravity = Gravity.START;
            imageView.setLayoutParams(pms);
            String filePath = shapeData.getAttachments().get(i).getPath();
            loadImage(imageView, itemView.getContext(), filePath);
            // The hook receives the attachment itself, whose id identifies its node.
            bindImageClick(imageView, shapeData.getAttachments().get(i));
            imageView.setTag(filePath.substring(filePath.lastIndexOf('/') + 1));
        }
    }

    /**
     * Styles a label already added to a flex layout: theme-dependent text color and background,
     * padding, a 15-unit icon on the left and 5-unit margins. The view must already have a parent,
     * because its params are read and cast to margin params.
     */
    public void applyIconLabel(TextView textView, int iconId) {
        textView.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        textView.setBackground(ContextCompat.getDrawable(itemView.getContext(), ThemeColors.isDarkModeActive() ? R.drawable.bg_text_label_dark : R.drawable.bg_text_label));
        textView.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), iconId);
        if (drawable != null) {
            // setCompoundDrawables draws at the drawable's bounds, so they must be set first; a
            // missing drawable just leaves the label without an icon.
            drawable.setBounds(0, 0, (int) (15 * scale), (int) (15 * scale));
        }
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding((int) (5 * scale));
        ViewGroup.MarginLayoutParams flexParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        flexParams.leftMargin = (int) (5 * scale);
        flexParams.rightMargin = (int) (5 * scale);
        flexParams.topMargin = (int) (5 * scale);
        flexParams.bottomMargin = (int) (5 * scale);
        textView.setLayoutParams(flexParams);
    }

    /**
     * Resizes view only when the image file is wider than maxWidth; the new width is maxWidth but
     * never below 500, keeping the aspect ratio. A 1000 x 600 image becomes 800 x 480 with
     * maxWidth 800, and 500 x 300 with maxWidth 300.
     */
    public <V extends ImageView> void fitImageWidth(V view, String path, int maxWidth) {
        int[] size = new int[2];
        BitmapUtils.getImageSize(path, size);
        // With a non-negative maxWidth, size[0] is positive inside this branch, so the height
        // division cannot divide by zero.
        if (size[0] > maxWidth) {
            int newWidth = Math.max(maxWidth, 500);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Skipping an unchanged width avoids a layout request each time sizes are updated.
            if (params.width != newWidth) {
                params.width = newWidth;
                params.height = newWidth * size[1] / size[0];
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Centers the expand icon on the content's first text line and aligns the marks with it; it
     * reads heights and baselines, so call it after layout. With top padding 10, baseline 50 and
     * icon height 30 the icon top is 10 + 10 = 20.
     */
    public void alignExpandIcon() {
        int contentBaseline = contentEdit.getBaseline();
        int bitmapHeight = expandIcon.getHeight();
        int bitmapTop = contentEdit.getPaddingTop() + (contentBaseline - bitmapHeight) / 2;
        if (expandIcon.getTop() != bitmapTop)
            expandIcon.layout(expandIcon.getLeft(), bitmapTop, expandIcon.getRight(), bitmapTop + bitmapHeight);

        if (shapeData != null && shapeData.hasMarkers() && markLayout != null) {
            // Top padding that centers a 30-unit mark cell on the icon; icon top 20, icon height
            // 30 and scale 1 give 20.
            int pt = (int) (bitmapTop + (expandIcon.getHeight() - 30 * scale) / 2);
            markLayout.setPadding(0, pt, 0, 0);
        }
    }

    /**
     * Rebuilds the image section only when its children stop matching the data by count or by tag;
     * otherwise existing views are kept. If the section is not yet inflated, setting the stub
     * visible inflates it and the listener fills it, so it is never filled twice.
     */
    public void refreshImages() {
        if (shapeData.hasAttachmentsOrImages()) {
            if (imageLayout != null) {
                boolean needRefill = false;
                if (imageLayout.getChildCount() != shapeData.getAttachmentAndImageCount()) {
                    needRefill = true;
                } else {
                    // Images come first in the layout, followed by the attachments.
                    for (int i = 0; i < imageLayout.getChildCount(); i++) {
                        View imageView = imageLayout.getChildAt(i);
                        String path;
                        if (i < shapeData.getImages().size()) {
                            path = String.valueOf(shapeData.getImages().get(i).getId());
                        } else {
                            // The attachment index is the child index minus the image count, and
                            // only its file name is compared, matching the tag fillImages sets.
                            path = shapeData.getAttachments().get(i - shapeData.getImages().size()).getPath();
                            path = path.substring(path.lastIndexOf('/') + 1);
                        }
                        // A null child or any tag mismatch forces a full refill.
                        if (imageView == null || !path.equals(imageView.getTag())) {
                            needRefill = true;
                            break;
                        }
                    }
                }

                if (needRefill) {
                    imageLayout.removeAllViews();
                    fillImages(imageLayout);
                }

            }
            imageStub.setVisibility(View.VISIBLE);
        } else {
            imageStub.setVisibility(View.GONE);
        }
    }

    /**
     * Limits each attachment view to the image layout's width, using the measured width before the
     * layout has a size. Attachments are the last children: with 2 images and 3 attachments the
     * first attachment is child 5 - 3 = 2. Image children are not resized.
     */
    public void updateImageSizes() {
        if (shapeData.hasAttachmentsOrImages() && imageLayout != null){
            int maxWidth = imageLayout.getWidth() > 0
                    ? imageLayout.getWidth() : imageLayout.getMeasuredWidth();
            int imgIndex = imageLayout.getChildCount() - shapeData.getAttachments().size();
            for (int i = 0; i < shapeData.getAttachments().size(); i++) {
                View imageView = imageLayout.getChildAt(imgIndex + i);
                // The instanceof check also skips a null child when the layout holds fewer views
                // than expected.
                if (imageView instanceof ImageView) {
                    String path = shapeData.getAttachments().get(i).getPath();
                    fitImageWidth((ImageView) imageView, path, maxWidth);
                }
            }
        }
    }

    /**
     * Same pattern as refreshImages: refill only on a count or tag mismatch, with names derived as
     * in fillMarks.
     */
    public void refreshMarks() {
        if (shapeData.hasMarkers()) {
            if (markLayout != null) {
                boolean needRefill = false;
                if (markLayout.getChildCount() != shapeData.getMarkers().size()) {
                    needRefill = true;
                } else {
                    for (int i = 0; i < markLayout.getChildCount(); i++) {
                        View markView = markLayout.getChildAt(i);
                        String path = shapeData.getMarkers().get(i).getResourceFile();
                        if (TextUtils.isEmpty(path))
                            path = shapeData.getMarkers().get(i).getPath();
                        // The leading slash dropped in fillMarks does not matter here, since only
                        // the part after the last slash is compared.
                        path = path.substring(path.lastIndexOf('/') + 1);
                        if (markView == null || !path.equals(markView.getTag())) {
                            needRefill = true;
                            break;
                        }
                    }
                }
                if (needRefill) {
                    markLayout.removeAllViews();
                    fillMarks(markLayout);
                }
            }
            markStub.setVisibility(View.VISIBLE);
        } else {
            markStub.setVisibility(View.GONE);
        }
    }

    /**
     * Only a change in badge count triggers a rebuild; with an equal count the existing views are
     * kept as they are.
     */
    public void refreshLabels() {
        if (shapeData.getBadges().size() == 0) {
            labelStub.setVisibility(View.GONE);
        } else {
            if (labelLayout != null) {
                boolean needRefill = false;
                if (labelLayout.getChildCount() != shapeData.getBadges().size()) {
                    needRefill = true;
                }
                if (needRefill) {
                    labelLayout.removeAllViews();
                    for (int i = 0; i < shapeData.getBadges().size(); i++) {
                        TextView textView = new TextView(itemView.getContext());
                        labelLayout.addView(textView);
                        textView.setText(shapeData.getBadges().get(i).getDisplayString());
                        textView.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
                        textView.setBackground(ContextCompat.getDrawable(itemView.getContext(), ThemeColors.isDarkModeActive() ? R.drawable.bg_text_label_dark : R.drawable.bg_text_label));
                        textView.setPadding((int) (10 * scale), (int) (5 * scale), (int) (10 * scale), (int) (5 * scale));
                        ViewGroup.MarginLayoutParams flexParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                        flexParams.leftMargin = (int) (5 * scale);
                        flexParams.rightMargin = (int) (5 * scale);
                        flexParams.topMargin = (int) (5 * scale);
                        flexParams.bottomMargin = (int) (5 * scale);
                        textView.setLayoutParams(flexParams);
                    }
                }

            }
            labelStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike refreshImages and refreshMarks, this and the next two methods rebuild the whole
     * section on every call once it is inflated.
     */
    public void refreshHyperlinks() {
        if (shapeData.hasLabels()) {
            if (hyperlinkLayout != null) {
                hyperlinkLayout.removeAllViews();
                for (int i = 0; i < shapeData.getLabels().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    hyperlinkLayout.addView(textView);
                    textView.setText(shapeData.getLabels().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_hyperlink_svg_dark : R.drawable.icon_hyperlink_svg);
                    bindHyperlinkClick(textView);
                }
            }
            hyperlinkStub.setVisibility(View.VISIBLE);
        } else {
            hyperlinkStub.setVisibility(View.GONE);
        }
    }

    public void refreshAttachments() {
        // Driven by hasHyperlinks() and filled from getHyperlinks(), matching the attachment
        // stub's inflate listener.
        if (shapeData.hasHyperlinks()) {
            if (attachmentLayout != null) {
                attachmentLayout.removeAllViews();
                for (int i = 0; i < shapeData.getHyperlinks().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    attachmentLayout.addView(textView);
                    textView.setText(shapeData.getHyperlinks().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_attachment_svg_dark : R.drawable.icon_attachment_svg);
                    bindAttachmentClick(textView);
                }
            }
            attachmentStub.setVisibility(View.VISIBLE);
        } else {
            attachmentStub.setVisibility(View.GONE);
        }
    }

    public void refreshComments() {
        // Before inflation, only the visibility change runs, and the inflate listener builds the
        // labels.
        if (shapeData.hasComments()) {
            if (commentLayout != null) {
                commentLayout.removeAllViews();
                for (int i = 0; i < shapeData.getComments().size(); i++) {
                    TextView textView = new TextView(itemView.getContext());
                    commentLayout.addView(textView);
                    textView.setText(shapeData.getComments().get(i));
                    applyIconLabel(textView, ThemeColors.isDarkModeActive() ? R.drawable.icon_comment_svg_dark : R.drawable.icon_comment_svg);
                    bindCommentClick(textView);
                }
            }
            commentStub.setVisibility(View.VISIBLE);
        } else {
            commentStub.setVisibility(View.GONE);
        }
    }

    public void refreshNote() {
        // TextUtils.isEmpty treats a null note as empty; otherwise the note is shown with its
        // spans, including the image spans measureWidth accounts for.
        if (TextUtils.isEmpty(shapeData.getNote())) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setText(shapeData.getNote());
            noteView.setVisibility(View.VISIBLE);
        }
    }
}
