package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.format.types.ElementId;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.SvgIds;
import app.mindmap.layout.Topic;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.util.BitmapUtils;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a shape's rich text into SVG text, tspan, rect and image nodes, and measures that text
 * for sizing.
 */
public class TextRenderer {
    public DiagramShape host;
    public PathPoint anchor;
    public PathCoord endPath;
    public boolean widthAdjusted;
    public int flags;
    public String groupId;
    public RectF bounds2;
    public float scale;
    public float baseline;
    public PathCoord primaryFont;
    public float measuredWidth;
    public float baseSize;
    public static int maxWidth = 1500;
    public static int defaultWidth = 500;
    public TextModel layoutInfo;
    public String textContent;
    public WeakReference<Context> contextRef;
    public SparseArray<TextBlock> blocks;
    public List<Float> lineWidths;
    public SparseArray<List<LineEntry>> lineEntries;
    public SparseIntArray indexMap = new SparseIntArray();
    public List<Float> widths2 = new ArrayList<>(1);
    public float[] position = new float[2];

    public static class LineEntry {
        public float offset;
        public String text;
        public float width;

        public LineEntry(int index, float left, float top, String text, float height, float width, int start, int end) {
            this.text = text;
            this.width = width;
        }
    }

    public void writeSvg(DomNode domNode, boolean asStandard) {
        if (getStyle3().isBlank()) {
            return;
        }
        float[] f_arcRect = {0.0F, 0.0F};
        if (this.host == null) {
            return;
        }
        // Text taller than the host minus a 10-unit margin is not written at all.
        if (getHeight() > this.host.getHeight3() - 10) {
            return;
        }
        Topic topic = host.asListener();
        int depth = 0;
        float[] angle = new float[1];
        // depth and angle are only computed for sector layout. Elsewhere depth stays 0, and none
        // of the sector branches below apply.
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
            depth = topic.getAncestorDepth(false);
            topic.computeSectorAngle(angle, false, new PointF());
        }

        if (depth >= LayoutConstants.DEFAULT_STEP) {
            f_arcRect = host.asListener().computeArcSize();
            // Arc heights are shrunk in steps. For example, 250 becomes 90, 100 becomes 40, and 50
            // becomes 20. Values of 40 or less stay unchanged.
            if (f_arcRect[1] > 200) {
                f_arcRect[1] = f_arcRect[1] - 160F;
            } else if (f_arcRect[1] > 80F) {
                f_arcRect[1] = f_arcRect[1] - 60F;
            } else if (f_arcRect[1] > 40F) {
                f_arcRect[1] = f_arcRect[1] - 30F;
            }

        } else {
            // Outside deep sector levels only the height limit comes from the ring width.
            // f_arcRect[0] stays 0, so the width is not capped below.
            float ringWidth = host.asListener().getRingWidth();
            f_arcRect[1] = ringWidth;
        }
        String idTxt = host.getIdText();

        groupId = idTxt + SvgIds.GROUP_SUFFIX;
        // Group
        DomNode groupdomNode = DomNode.newNodeWithTagAndCollections("g");
        groupdomNode.updateDepth();
        groupdomNode.setIdAttribute("id", groupId);
        // text
        idTxt = host.getIdText() + SvgIds.TEXT_SUFFIX;
        DomNode textNode = DomNode.newNodeWithTagAndCollections("text");

        textNode.setIdAttribute("id", idTxt);
        groupdomNode.addChild(textNode);
        DomNode circleNode = DomNode.newNodeWithTag("circle");
        groupdomNode.addChild(circleNode);

        if (host != null && host.isFlagged()) {
            groupdomNode.setAttribute("opacity", "0.3");
        }

        textNode.setAttribute("id", String.valueOf(SvgIds.textCounter++));

        //layout the text.
        float g_svgHeight = layoutTextNode(textNode, circleNode);
        float width = availableWidth();

        if (f_arcRect[0] > 0) {
            width = Math.min(width, f_arcRect[0]);
        }
        float[] matrix2 = new float[9];
        Matrix matrix = new Matrix();
        PointF pos;
        if (host != null) {
            if (asStandard) {
                pos = new PointF(anchor.getXValue() - getWidth() / 2, anchor.getYValue() - getHeight() / 2);
            } else {
                //move text also.
                pos = getCenter();
            }

            // Only on the right half of the circle (angle up to 90 or from 270) is the text pushed
            // outward by half its laid-out height along the angle.
            if (depth >= LayoutConstants.DEFAULT_STEP && (angle[0] <= 90 || angle[0] >= 270)) {
                pos.x = (float) (pos.x + g_svgHeight * .5 * Math.cos(Math.toRadians(angle[0])));
                pos.y = (float) (pos.y + g_svgHeight * .5 * Math.sin(Math.toRadians(angle[0])));
            }

            if (host.hasLabelOwner() && !host.isMainIdea()) {
                // A label owned by another topic is centred vertically within the arc height. No
                // shift is applied if the text is already taller.
                float mid = (getHeight() - f_arcRect[1]) / 2;
                if (mid > 0) {
                    matrix.postTranslate(0, mid);
                }
            }

            if (host != null) {
                ShapeNode shapeNode = host;
                shapeNode.asPage();

                if (depth >= LayoutConstants.DEFAULT_STEP) {
                    // Sector text rotates about the centre of the narrower of its width and
                    // baseline.
                    matrix.postRotate(angle[0], Math.min(getWidth(), baseline) / 2, getHeight() / 2);
                } else if (Math.abs(shapeNode.getRotation()) > .001) {
                    matrix.postRotate(shapeNode.getRotation(), getWidth() / 2, getHeight() / 2);
                }
            }

            if (host.getShapeType() == ElementId.ID4_Callout || host.getShapeType() == ElementId.ID4_SummaryTopic) {
                // Callout and summary shapes sit one unit lower.
                matrix.postTranslate(pos.x, pos.y + 1);
            } else {
                matrix.postTranslate(pos.x, pos.y);
            }

            matrix.getValues(matrix2);
            // Android Matrix values are ordered scaleX, skewX, transX, skewY, scaleY, transY, so
            // indices 0,3,1,4,2,5 give the SVG matrix(a b c d e f) order. Reordering them would
            // swap skew and translation.
            String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
            textNode.setAttribute("transform", stdString);
        }
        // The circle shares the text transform only if layout gave it attributes. Otherwise it is
        // left bare.
        if (circleNode.getAttributeCount() > 0) {
            String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
            circleNode.setAttribute("transform", stdString);

        }


        //layout other rects and images.
        DecimalFormat f = TextUtil.getEnglishDecimalFormat("0.#");
        // Layout of rects and images starts 0.8 below the top.
        float y = .8f + 0;//top

        // Create a Paint object
        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        applyTextStyle(paint);

        float tempWidth = width;
        boolean loop = true;
        RectF rectF = new RectF();
        int countParas = layoutInfo.getParagraphs().size();
        // Once loop turns false, no further paragraph is laid out.
        for (int countPara = 0; countPara < countParas && loop == true; countPara++) {
            Paragraph para = layoutInfo.getParagraphs().get(countPara);

            Spannable spannable = buildSpanText(para, 1, new int[]{10, 10});
            StaticLayout staticLayout = new StaticLayout(spannable, paint, (int) tempWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

            //get all the lines.
            int runs = para.getItems().size();
            float bottm = 0;
            float x = 0;
            for (int j = 0; j < runs; j++) {
                Paragraph.Line line = para.getItems().get(j);
                boolean hasImg = line.isMarked();
                // A marked run is an icon slot 20 wide, holding a 10x10 image at x + 4. It wraps
                // only when the slot overflows and the measured width exceeds the shape width.
                if (hasImg) {
                    FontSpec format = null;
                    int iconKey = line.getMarker();

                    if (layoutInfo.getImages().indexOfKey(iconKey) >= 0) {
                        format = layoutInfo.getImages().get(iconKey);
                    }
                    if (format != null) {
                        bottm = Math.max(bottm, 20);

                        if (x + 20 > tempWidth && measuredWidth > getWidth()) {
                            x = 0;
                            y += bottm;
                        }
                        float[] f_mat = new float[9];
                        matrix.getValues(f_mat);
                        //save png into svg.
                        DomNode domNode2 = DomNode.newNodeWithTag("image");
                        if (host != null && host.isFlagged()) {
                            domNode2.setAttribute("opacity", "0.3");
                        }
                        domNode2.setAttribute("id", String.valueOf(SvgIds.imageCounter++));

                        domNode2.setAttribute("x", String.valueOf(x + 4));
                        domNode2.setAttribute("y", String.valueOf(y));
                        domNode2.setAttribute("width", String.valueOf(10));
                        domNode2.setAttribute("height", String.valueOf(10));
                        // Standard output embeds the bitmap as a base64 PNG data URI. Otherwise
                        // only the file path is referenced. If the bitmap fails to load, the image
                        // has no href.
                        if (asStandard) { //save the image to svg file.
                            final String t_file = format.resolvePath(host.getDocument().getFilePath());
                            Bitmap bmp = BitmapUtils.loadBitmap(t_file);
                            if (bmp != null) {
                                byte[] b_png = BitmapUtils.toByteArray(bmp);
                                String encodedImage = Base64.encodeToString(b_png, Base64.DEFAULT);
                                domNode2.setIdAttribute("xlink:href", "data:image/png;base64," + encodedImage);
                                BitmapUtils.recycle(bmp);
                            }
                        } else {

                            domNode2.setAttribute("xlink:href", format.resolvePath(host.getDocument().getFilePath()));
                        }

                        String stdString = "matrix(" + f_mat[0] + " " + f_mat[3] + " " + f_mat[1] + " " + f_mat[4] + " " + f_mat[2] + " " + f_mat[5] + ")";
                        domNode2.setAttribute("transform", stdString);
                        domNode.addChild(domNode2);

                        x = x + 20;
                    }
                    // A marked run never produces text, even when its image key is not found.
                    continue;
                }

                //get style.
                // Reset the paint object for each piece of text
                paint.reset();
                paint.setAntiAlias(true);
                CharStyle style = layoutInfo.getCharStyle(line.getIndexKey());
                boolean bold = style.isBold();
                boolean italic = style.isItalic();
                int f_style = android.graphics.Typeface.NORMAL;
                if (bold && italic) {
                    f_style = Typeface.BOLD_ITALIC;
                } else if (bold) {
                    f_style = Typeface.BOLD;
                } else if (italic) {
                    f_style = Typeface.ITALIC;
                }

                // Apply the style to the paint object
                paint.setStrikeThruText(style.isStrikeOut());
                paint.setUnderlineText(style.isUnderline());
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, f_style));
                paint.setTextSize(style.getSize());
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float f_bottom = fontMetrics.descent;
                float f_top = fontMetrics.ascent;
                float heightItem = (fontMetrics.bottom - fontMetrics.top);

                float txtMaxHeight = Math.max(bottm, heightItem);

                // The height limit applies only when there is a positive arc height.
                if (f_arcRect[1] > 0) {
                    if (txtMaxHeight >= f_arcRect[1] || staticLayout.getHeight() > f_arcRect[1]) {
                        // too tall: the first paragraph stops at once, a later one writes this run and then stops
                        if (countPara == 0) {
                            loop = false;
                        }

                        if (loop == false) {
                            break;
                        }
                        loop = false;
                    }
                }

                bottm = Math.max(bottm, heightItem);
                boolean bkColor = style.hasBkColor();
                String ellips = "";
                int txtCount = line.getTextValue().length();

                float f_encounterWidth = x;
                float f_textWidth = 0;
                for (int index = 0; index < txtCount; index++) {
                    CharSequence sequence = line.getTextValue().substring(index, index + 1);
                    float charWidth = paint.measureText((String) sequence);
                    // Wrapping is per character. When the next glyph would pass the width, the
                    // text gathered so far is flushed as a rect and tspan, and the overflowing
                    // glyph starts the next line at x = 0.
                    if (x + charWidth > tempWidth) {
                        if (!TextUtils.isEmpty(ellips)) {
                            //generate rect,first.
                            if (bkColor) {
                                rectF.set(f_encounterWidth, y, (f_encounterWidth + f_textWidth), y + heightItem);
                                DomNode domNode2 = DomNode.newNodeWithTag("rect");
                                domNode2.setAttribute("id", String.valueOf(SvgIds.rectCounter++));

                                domNode2.setAttribute("x", f.format(rectF.left));
                                domNode2.setAttribute("y", f.format(rectF.top));
                                domNode2.setAttribute("width", f.format(rectF.width()));
                                domNode2.setAttribute("height", f.format(rectF.height()));

                                domNode2.setAttribute("fill", style.getBkColor());

                                String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
                                domNode2.setAttribute("transform", stdString);
                                domNode.addChild(domNode2);
                            }

                            //generate tspan
                            DomNode domNode2 = DomNode.newNodeWithTag("tspan");

                            domNode2.setAttribute("id", String.valueOf(SvgIds.tspanCounter++));
                            textNode.addChild(domNode2);
                            domNode2.setAttribute("textLength", f.format(f_textWidth));
                            domNode2.setAttribute("lengthAdjust", "spacingAndGlyphs");
                            domNode2.setAttribute("x", f.format(f_encounterWidth));
                            // Font ascent is negative, so y - ascent moves from the line top to
                            // the baseline. For example, y 0.8 with ascent -11 gives 11.8.
                            domNode2.setAttribute("y", f.format(y - f_top));
                            String styStr = SvgIds.toStyleString(style);
                            if (!TextUtils.isEmpty(styStr)) {
                                domNode2.setAttribute("style", styStr);
                            }
                            domNode2.setText(ellips, asStandard);

                        }

                        y += bottm;
                        // Output stops once the next line would start at or below the arc height.
                        // When f_arcRect[1] is 0, y >= 0 always holds, so the first wrap ends all
                        // output.
                        if (y >= f_arcRect[1]) {
                            x = 0;
                            loop = false;
                            break;
                        }

                        f_encounterWidth = 0;
                        x = 0;

                        // The wrapped glyph begins the new segment with its own width.
                        f_textWidth = charWidth;
                        ellips = String.valueOf(sequence);

                    } else {
                        // On the last glyph this is the start of the current segment: x before
                        // this glyph, minus the width already gathered.
                        if (index == txtCount - 1) {
                            f_encounterWidth = x - f_textWidth;
                        }

                        f_textWidth = f_textWidth + charWidth;

                        String txt = ellips + sequence;
                        // The run is cut to baseline width. If the ellipsized result no longer
                        // contains the full text, it was truncated, and the truncated form
                        // replaces the accumulated text.
                        CharSequence t_text = TextUtils.ellipsize(txt, paint, baseline, TextUtils.TruncateAt.END);

                        if (!String.valueOf(t_text).contains(txt)) {
                            if (index == txtCount - 1) {
                                f_encounterWidth = x - baseline;
                            }
                            txt = String.valueOf(t_text);
                        }

                        ellips = txt;

                    }

                    //check if the last one
                    if (bkColor && index == txtCount - 1) { //last one, draw what we have
                        rectF.set(f_encounterWidth, y, (f_encounterWidth + f_textWidth), y + heightItem);
                        DomNode domNode2 = DomNode.newNodeWithTag("rect");
                        domNode2.setAttribute("id", String.valueOf(SvgIds.rectCounter++));

                        domNode2.setAttribute("x", f.format(rectF.left));
                        domNode2.setAttribute("y", f.format(rectF.top));
                        domNode2.setAttribute("width", f.format(rectF.width()));
                        domNode2.setAttribute("height", f.format(rectF.height()));

                        domNode2.setAttribute("fill", style.getBkColor());

                        String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
                        domNode2.setAttribute("transform", stdString);
                        domNode.addChild(domNode2);
                    }

                    if (index == txtCount - 1) {
                        //generate tspan
                        DomNode domNode2 = DomNode.newNodeWithTag("tspan");

                        domNode2.setAttribute("id", String.valueOf(SvgIds.tspanCounter++));
                        textNode.addChild(domNode2);
                        // textLength with spacingAndGlyphs makes the SVG viewer stretch or squeeze
                        // the glyphs to the width measured here, so its own font metrics cannot
                        // shift the layout.
                        domNode2.setAttribute("textLength", f.format(f_textWidth));
                        domNode2.setAttribute("lengthAdjust", "spacingAndGlyphs");
                        domNode2.setAttribute("x", f.format(f_encounterWidth));
                        domNode2.setAttribute("y", f.format(y - f_top));
                        String styStr = SvgIds.toStyleString(style);
                        if (!TextUtils.isEmpty(styStr)) {
                            domNode2.setAttribute("style", styStr);
                        }
                        domNode2.setText(ellips, asStandard);
                    }

                    //accumulate width
                    x += charWidth;


                }

            }
            // After each paragraph, y moves down by its tallest run.
            y += bottm;
        }

        // The paint is returned to its pool and must not be used after this.
        paint.recycle();
        // The group is appended after the background rects and images added to domNode, so the
        // text paints on top of them.
        domNode.addChild(groupdomNode);
    }

    public TextModel getStyle3() {
        return this.layoutInfo;
    }

    public TextStyle getTextStyle() {
        return this.layoutInfo.getTextStyle();
    }

    public LinkSet getLayoutStyle() {
        return this.layoutInfo.getAttributes();
    }

    /**
     * Only the low 8 bits are exposed. For example, 0x1234 reads as 0x34.
     */
    public int getFlags() {
        return this.flags & 255;
    }

    /**
     * Returns width and height in density-independent units, and also sets scale, baseSize and
     * measuredWidth.
     */
    public float[] measureLayout() {
        float[] arr = new float[]{0.0F, 0.0F};
        this.scale = 0.0F;
        float density = 2.0F;
        if (this.getStyle3().isBlank()) {
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            paint.setTextSize(this.getTextStyle().getCharFormat().getSize());
            boolean bold = this.getTextStyle().getCharFormat().isBold();
            boolean italic = this.getTextStyle().getCharFormat().isItalic();
            int f_style = Typeface.NORMAL;
            if (bold && italic) {
                f_style = Typeface.BOLD_ITALIC;
            } else if (bold) {
                f_style = Typeface.BOLD;
            } else if (italic) {
                f_style = Typeface.ITALIC;
            }
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, f_style));

            // For blank text the width is 2 when flag 1 is set, or the primary font value
            // otherwise. The height is one font line plus 4.5.
            if (this.hasFlag(1)) {
                arr[0] = density;
            } else {
                arr[0] = this.primaryFont.getValue();
            }
            arr[1] = (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
            arr[1] = (float) ((double) arr[1] + 4.5D);
            paint.recycle();
        } else {
            if (this.host != null && this.host.asRect() != null) {
                this.host.asRect().markDirty(true);
            }

            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            density = ScreenScale.getDensity();
            paint.setTextSize(layoutInfo.getFontSize() * density);
            Spannable e = this.layoutInfo.toSpannable();
            StaticLayout layout = null;
            // StaticLayout.Builder exists only from API 23, so older devices use the constructor.
            if (Build.VERSION.SDK_INT < 23) {
                // The maximum int width means lines break only at explicit breaks in the text,
                // never by wrapping.
                layout = new StaticLayout(e, paint, 2147483647, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            } else {
                layout = StaticLayout.Builder.obtain(e, 0, e.length(), paint, 2147483647)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(1.0f, 1.0f)
                        .setIncludePad(false)
                        .build();
            }
            float t_left = 0.0F;
            float h = 0.0F;

            for (int t_lineNum = 0; t_lineNum < layout.getLineCount(); ++t_lineNum) {
                final int t_start = layout.getLineStart(t_lineNum);
                final int t_end = layout.getLineEnd(t_lineNum);
                final int t_top = layout.getLineAscent(t_lineNum);
                // The height is the sum of every line's ascent and descent.
                h += layout.getLineDescent(t_lineNum) + Math.abs(t_top);
                // The wider of the layout line width and the measured text is used, so neither can
                // undercount.
                t_left = Math.max(Math.max(layout.getLineWidth(t_lineNum), paint.measureText(e, t_start, t_end)), t_left);
                float t_pre = 0.0F;

                for (int t_index = t_start; t_index < t_end; ++t_index) {
                    float t_left2 = layout.getPrimaryHorizontal(t_index + 1);
                    // scale starts at 0, so min() never exceeds the current value, and max() then
                    // lifts it to 12. Once any character is visited, scale ends at exactly 12;
                    // with no characters it stays 0.
                    this.scale = Math.max(this.scale = Math.min(this.scale, t_left2 - t_pre), 12.0F);
                    t_pre = t_left2;
                }
            }
            paint.recycle();
            // For example, 200 px at density 2 gives 104 after the 4-unit padding.
            arr[0] = t_left / density + 4.0F; //extra padding.
            // The 14 floor applies in pixels before the division. For example, h 10 at density 2
            // gives 7.
            arr[1] = Math.max(14.0F, h) / density;
        }

        // baseSize only ever grows.
        if (this.scale > this.baseSize) {
            this.baseSize = this.scale;
        }

        measuredWidth = arr[0];
        return arr;
    }
}
