package app.mindmap.core.layout.svg;

import j.h.c.h.svg.FontUtil;




import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.ParagraphFormat;
import j.h.c.h.svg.CharInfo;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.Paragraph;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.core.layout.RectShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.sector.geom.AngleMath;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.geometry.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.SegmentNode;
import app.geometry.Vec2;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class App {
    private static final float DRAW_HEIGHT_PX = 14.0f;
    public static int maxHeight = 500;
    public static int maxWidth = 1500;
    public RectF bounds,bounds2;
    public DiagramShape host;
    public PathCoord endPath;
    public PathPoint pathPoint;
    public TextModel layoutInfo;
    public String text;
    public float scaleFactor;
    public boolean widthAdjusted;
    public WeakReference<Context> contextRef;
    public String label;
    public SparseIntArray indexMap = new SparseIntArray();
    public SparseArray<CharInfo> textRuns;
    public List<Float> widths2 = new ArrayList<>(1);
    public List<Float> widths;
    public float[] position = new float[2], size;
    public PathCoord primaryFont;
    public float offset;
    public int state;
    public float ratio;

    public void drawLayouts(Canvas canvas, int cacheType) {
        if (this.host == null) {
            return;
        }
        // Bit 64 of cacheType draws at unit scale; otherwise sizes are multiplied by screen
        // density.
        float scale = (cacheType & 64) != 0 ? 1.0f : ScreenScale.getDensity();
        if (getStyle3().getParagraphs().size() == 0) {
            return;
        }
        // widths2 holds the per-paragraph heights and is filled lazily before the first draw.
        if (this.widths2.size() == 0) {
            layoutLines();
        }
        // Brackets the transform and every per-paragraph translate, so the caller's canvas state
        // is restored afterwards.
        canvas.save();
        applyTransform(canvas, getCenter(), cacheType, 0.0f);
        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        paint.setAntiAlias(true);
        if (this.host != null && this.host.isFlagged()) {
            paint.setAlpha(80);
        }
        for (int i = 0; i < this.layoutInfo.getParagraphs().size(); i++) {
            Layout.Alignment align;
            Paragraph paragraph = this.layoutInfo.getParagraphs().get(i);
            ParagraphFormat paraStyle = getStyle3().getParaStyle(paragraph.getAlign());
            align = paraStyle.getLayoutAlignment();
            Spannable concatText = buildSpanText(paragraph, scale, null);
            StaticLayout staticLayout;
            // Rounds up so a line measured at exactly size[0] does not wrap. For example, 100.2 at
            // scale 2 gives 201.
            int ceil = (int) Math.ceil(this.size[0] * scale);
            // An indexMap value of 0 or 1 (0 also when absent) on an unadjusted width gets 30 px
            // extra so the text does not wrap. Centered text is shifted left by half of that to
            // keep its center.
            if (!this.widthAdjusted && this.indexMap.get(i) <= 1) {
                ceil = (int) ((this.size[0] * scale) + 30.0f);
                if (align == Layout.Alignment.ALIGN_CENTER) {
                    canvas.translate(-15.0f, 0.0f);
                }
            }
            // Spacing is stored as a percentage: 150 becomes 1.5. Values below 100 are raised to 1
            // on both API paths.
            float spacing = paraStyle.getLineSpacing() * 1.0f / 100.0f;
            if (Build.VERSION.SDK_INT < 23)
                staticLayout = new StaticLayout(concatText, paint, ceil, align, Math.max(spacing, 1),1.0f,false);
            else
                staticLayout = StaticLayout.Builder.obtain(concatText, 0, concatText.length(), paint, ceil).setAlignment(align)
                    .setLineSpacing(1.0f, Math.max(spacing, 1.0f)).setIncludePad(false).build();
            // Advances by the larger of the laid-out height and the stored height for this
            // paragraph. A paragraph with no stored entry uses the layout height.
            float height = Math.max(staticLayout.getHeight(), this.widths2.size() > i ? this.widths2.get(i).floatValue() * scale : 0.0f);
            // An empty line is centered within the minimum line height
            if (height < DRAW_HEIGHT_PX && concatText.toString().equals(this.layoutInfo.concatText())){
                // For example, a height of 10 shifts down by 2 so the line sits in the middle of
                // the 14 px minimum.
                canvas.translate(0.0f,(DRAW_HEIGHT_PX - height)*0.5f);
            }
            staticLayout.draw(canvas);
            canvas.translate(0.0f, height + 0.0f);

            // Undoes the -15 shift under the same condition as above; the two checks must stay
            // identical or centered paragraphs drift sideways.
            if (!this.widthAdjusted && this.indexMap.get(i) <= 1 && align == Layout.Alignment.ALIGN_CENTER) {
                canvas.translate(15.0f, 0.0f);
            }
        }
        paint.recycle();
        canvas.restore();
    }

    /**
     * Theme formatting by level and branch is applied only when the host has a page, a document
     * and an edge; otherwise a default TextFormat is passed on.
     */
    public boolean replaceText(BackgroundController doc, String find, String replacement, boolean caseSensitive, boolean wholeText, boolean replaceOnce) {
        TextFormat textFormat = new TextFormat();
        Shape shape = this.host;
        if (!(shape == null || shape.getDocumentRef() == null || this.host.getDocumentRef().getDocument2() == null || this.host.asEdge() == null)) {
            DiagramPage documentRef =  this.host.getDocumentRef();
            documentRef.getColorTheme().applyTextFormat(documentRef.getDocument2().getThemeIndex(), textFormat, this.host.getShapeType(), this.host.asEdge().getLevel(), this.host.asEdge().getBranchIndex(documentRef.getColorTheme().getMode()),true);
        }
        return replaceMatches(doc, find, replacement, caseSensitive, wholeText, replaceOnce, textFormat);
    }

    /**
     * Returns without drawing when there is no topic, the numbering text is empty, or bit 4 of
     * cacheType is set.
     */
    public void drawLabel(Canvas canvas, int cacheType) {
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getNumbering().getText()) || (cacheType & 4) != 0) {
            return;
        }
        float density = (cacheType & 64) != 0 ? 1.0f : ScreenScale.getDensity();
        String numberText = this.host.asListener().getNumbering().getText();
        String format = this.host.asListener().getNumbering().getFormat();
        canvas.save();
        FillStyle.PooledPaint pooledPaint = FillStyle.PooledPaint.obtain();
        applyTextStyle(pooledPaint);
        if (this.host.highlighted) {
            pooledPaint.setColor(Color.argb(80, Color.red(pooledPaint.getColor()), Color.green(pooledPaint.getColor()), Color.blue(pooledPaint.getColor())));
        }
        // Label text is one unit smaller than the topic text before density scaling.
        pooledPaint.setTextSize((pooledPaint.getTextSize() - 1.0f) * density);
        // A "|" in the format draws the number inside a circle
        boolean contains = format.contains("|");
        String formatText = format;
        Paint.FontMetrics fontMetrics = pooledPaint.getFontMetrics();
        float extent = -pooledPaint.measureText(formatText);
        float circleOffset = 0.0f;
        // Stroke is one density unit, doubled only when a typeface is set and is bold.
        float strokeWidth = density;
        float textX = extent;
        boolean bold = true;
        if (pooledPaint.getTypeface() != null) {
            if ((pooledPaint.getTypeface().getStyle() & 1) != 1) {
                bold = false;
            }
            strokeWidth *= bold ? 2.0f : 1.0f;
        }
        if (contains) {
            float measureText = pooledPaint.measureText(formatText);
            float ascent = Math.abs(fontMetrics.ascent);
            // Circle diameter is the diagonal of the text box. For example, width 30 and ascent 40
            // give 50.
            extent = (float) Math.sqrt((double) ((measureText * measureText) + (ascent * ascent)));
            // The label sits left of the origin: format width plus diameter, plus 2 density units
            // when there is number text.
            textX = -(pooledPaint.measureText(formatText) + extent) - (TextUtils.isEmpty(numberText) ? 0.0f : density * 2.0f);
            float radius = extent * 0.5f;
            pooledPaint.setStyle(Paint.Style.STROKE);
            pooledPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle((radius + textX) - strokeWidth, (-fontMetrics.ascent) * 0.6f, radius, pooledPaint);
            pooledPaint.setStyle(Paint.Style.FILL);
            pooledPaint.setStrokeWidth(strokeWidth * 0.6f);
            canvas.drawText(numberText, ((textX + radius) - strokeWidth) - (measureText * 0.5f), 0.0f - fontMetrics.ascent, pooledPaint);
        }
        pooledPaint.setStyle(Paint.Style.FILL);
        pooledPaint.setStrokeWidth(0.6f * strokeWidth);
        if (contains) {
            circleOffset = extent;
        }
        canvas.drawText(numberText, textX + circleOffset + (2.0f * density), 0.0f - fontMetrics.ascent, pooledPaint);
        pooledPaint.recycle();
        canvas.restore();
    }

    /**
     * Returns false for empty find text, find equal to replacement, or empty content. The layout
     * is reloaded only when something was replaced.
     */
    public boolean replaceMatches(BackgroundController doc, String replaceStr, String replacement, boolean caseSensitive, boolean wholeText, boolean replaceOnce, TextFormat textFormat) {
        if (TextUtils.isEmpty(replaceStr) || replaceStr.equals(replacement)) {
            return false;
        }
        SpannableStringBuilder spannableStringBuilder = toSpannable(doc);
        String content = spannableStringBuilder.toString();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean replaced = false;
        if (wholeText) {
            // The whole text is swapped when it matches
            if ((caseSensitive && content.contains(replaceStr)) || (!caseSensitive && content.equalsIgnoreCase(replaceStr))) {
                spannableStringBuilder = spannableStringBuilder.replace(0, spannableStringBuilder.length(), replacement);
                replaced = true;
            }
        } else {
            int indexOf = caseSensitive ? content.indexOf(replaceStr, 0) : content.toLowerCase().indexOf(replaceStr.toLowerCase(), 0);
            while (indexOf >= 0) {
                spannableStringBuilder.replace(indexOf, replaceStr.length() + indexOf, replacement);
                // Searching resumes after the inserted text, so a replacement containing the find
                // text is not matched again. For example, "a" to "aa" on "a" ends after one pass.
                int length = indexOf + replacement.length();
                // Reads the builder again each time because earlier replacements shift offsets.
                indexOf = caseSensitive ? spannableStringBuilder.toString().indexOf(replaceStr, length) : spannableStringBuilder.toString().toLowerCase().indexOf(replaceStr.toLowerCase(), length);
                replaced = true;
                if (replaceOnce) {
                    break;
                }
            }
        }
        if (replaced) {
            this.layoutInfo.loadTextWithStyles(new SpannableString(spannableStringBuilder), doc.getCacheDir(), textFormat, 0, doc, null);
        }
        return replaced;
    }

    /**
     * Draws each character along pathData, rotated to its segment, and records the covered area in
     * bounds. pathData is changed in place: it may be reversed and is scaled by density.
     */
    public void drawOnPath(Canvas canvas, PathData pathData) {
        Shape shape = this.host;
        if (shape == null) {
            return;
        }
        if (shape.asRect() != null && !this.host.asRect().isTextChanged()) {
            return;
        }
        if (this.host.getDocument() == null) {
            return;
        }
        if (hasNoText()) {
            if (hasFlagBits(256)) {
                clearAutoExtend(256);
            }
            return;
        }
        float[] point = this.position;
        point[0] = 0.0f;
        point[1] = 0.0f;
        Topic asListener = this.host.asListener();
        if (asListener != null) {
            // Sector topics where |corner radius| plus half the sweep exceeds 180 get the path
            // direction reversed before layout.
            if (asListener.getLayout() == LayoutMode.OLyt_Sector && Math.abs(asListener.getCornerRadius()) + (asListener.getSweepAngle() * 0.5f) > 180.0f) {
                pathData.reverseSegments();
            }
        } else {
            RectShape rect = this.host.asRect();
            if (rect != null && !rect.isTextChanged()) {
                return;
            }
            if (pathData.isSimple()) {
                pathData.reverseSegments();
            }
        }

        // Bit 256 asks for a relayout before drawing; it is cleared once done, and also cleared on
        // the no-text return.
        if (hasFlagBits(256)) {
            updateLayout();
            clearAutoExtend(256);
        }
        float density = ScreenScale.getDensity();
        // The path is scaled to pixels here; bounds are divided back by density at the end.
        if (density != 1.0f) {
            pathData.scale(density, density);
        }
        double minX = AngleMath.minBound;
        double maxX = AngleMath.maxBound;
        double minY = AngleMath.minBound;
        double maxY = AngleMath.maxBound;
        PathBuilder pathBuilder = PathBuilder.obtain();
        pathData.toSubpaths(pathBuilder);
        PathInfo pathInfo = pathBuilder.firstSubpath();
        if (pathInfo != null) {
            Vector<float[]> sizes = new Vector<>();
            Vector<Integer> descents = new Vector<>();
            Vector<String> texts = new Vector<>();
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            float totalHeight = 0.0f;
            float pathLength = -1.0f;
            int alignMode = 0;
            // First pass: measure each paragraph
            for (Paragraph paragraph : this.layoutInfo.getParagraphs()) {
                // Alignment and path length are read only once, from the first paragraph; -1 means
                // "not read yet". Bit 2 or 8 overrides bit 4, and only alignMode 3 changes drawing
                // below.
                if (pathLength == -1.0f) {
                    int alignment = this.layoutInfo.getParaStyle(paragraph.getAlign()).getAlignment();
                    if ((alignment & 4) > 0) {
                        alignMode = 1;
                    }
                    if ((alignment & 2) > 0) {
                        alignMode = 2;
                    } else if ((alignment & 8) > 0) {
                        alignMode = 3;
                    }
                    pathLength = pathInfo.getLength();
                }
                StringBuilder sb = new StringBuilder();
                int lineHeight = 0;
                int descent = 0;
                float width = 0.0f;
                for (Paragraph.Line line : paragraph.getItems()) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    CharStyle charStyle = this.layoutInfo.getCharStyle(line.getIndexKey());
                    paint.setTextSize(charStyle.getSize() * ScreenScale.getDensity());
                    boolean isBold = charStyle.isBold();
                    boolean isItalic = charStyle.isItalic();
                    paint.setStrikeThruText(charStyle.isStrikeOut());
                    int styles = isBold && isItalic ? 1 | 2 : isBold ? 1 : isItalic ? 2 : 0;
                    if (charStyle.isUnderline()) {
                        paint.setUnderlineText(true);
                    }
                    if (!TextUtils.isEmpty(charStyle.getFamily())) {
                        paint.setTypeface(FontUtil.createTypeface(getContext(), charStyle.getFamily(), styles));
                    }
                    paint.setColor(ColorUtils.parseColorString(charStyle.getColor()));
                    String textValue = line.getTextValue();
                    width += paint.measureText(textValue);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // Paragraph height is the tallest run's bottom minus top, and descent is the
                    // largest run descent, both rounded.
                    lineHeight = Math.round(Math.max(fontMetrics.bottom - fontMetrics.top, lineHeight));
                    descent = Math.round(Math.max(fontMetrics.descent, descent));
                    sb.append(textValue);
                }
                float[] lineSize = new float[2];
                lineSize[0] = width;
                float height = lineSize[1] = lineHeight;
                sizes.add(lineSize);
                descents.add(Integer.valueOf(descent));
                texts.add(sb.toString());
                totalHeight += height;
            }

            // Adds one density unit to the summed paragraph heights.
            float fullHeight = totalHeight + 1.0f * density;
            int index = 0;
            // Second pass: draw each character along the path
            for (Paragraph paragraph2 : this.layoutInfo.getParagraphs()) {
                // Each paragraph starts centered on the path. For example, path 300 and text 200
                // start at 50.
                float offsetX = (pathLength - sizes.get(index)[0]) * 0.5f;

                // hasFlag(4) centers the block on the path, hasFlag(8) starts it at the path, and
                // otherwise the whole block sits on the negative side.
                float baseline = hasFlag(4)?-fullHeight*0.5f:hasFlag(8)?0:-fullHeight;

                // Adds heights of paragraphs 0 through index. For example, heights 20 and 24 add
                // 44 for the second paragraph.
                for (int k = 0; k <= index; k++) {
                    baseline += sizes.get(k)[1];
                }
                // textOffset is the baseline minus its descent, and topOffset is the line top.
                // Both are distances along the path normal.
                float textOffset = baseline - descents.get(index).intValue();
                float topOffset = textOffset - sizes.get(index)[1];
                float extraSpace = 0.0f;
                // For justified text, marks the characters after which the spare length is added
                Vector<Boolean> gaps = new Vector<>();
                if (alignMode == 3) {
                    String paragraphText = texts.get(index);
                    int gapCount = 0;
                    boolean afterSpace = false;
                    // First scheme: a character in the listed ranges takes a share after itself
                    // and after the character before it. Any other character marks the whitespace
                    // just before it. A trailing mark is removed so no spare length lands after
                    // the last character.
                    for (int c = 0; c < paragraphText.length(); c++) {
                        if (paragraphText.charAt(c) == ' ' || paragraphText.charAt(c) == 10 || paragraphText.charAt(c) == 9) {
                            gaps.add(Boolean.FALSE);
                            afterSpace = true;
                        } else {
                            if ((paragraphText.charAt(c) > 19967 && paragraphText.charAt(c) <= 40960) || ((paragraphText.charAt(c) > 12351 && paragraphText.charAt(c) < 12544) || ((paragraphText.charAt(c) > 12783 && paragraphText.charAt(c) < 12800) || (paragraphText.charAt(c) > 44031 && paragraphText.charAt(c) < 55216)))) {
                                if (gaps.size() > 0 && !gaps.lastElement().booleanValue()) {
                                    gaps.setElementAt(true, gaps.size() - 1);
                                    gapCount++;
                                }
                                gaps.add(true);
                                gapCount++;
                            } else {
                                // afterSpace is only true after an element was added, so
                                // lastElement never sees an empty vector here.
                                if (afterSpace && !gaps.lastElement().booleanValue()) {
                                    gaps.setElementAt(true, gaps.size() - 1);
                                    gapCount++;
                                }
                                gaps.add(false);
                            }
                            afterSpace = false;
                        }
                    }
                    if (gaps.size() > 0 && gaps.lastElement().booleanValue()) {
                        gaps.setElementAt(false, gaps.size() - 1);
                        gapCount--;
                    }
                    // When no character qualified, fall back to spreading the spare length between
                    // letters. Every non-whitespace character gets a share, except one followed by
                    // whitespace; that share moves to the last whitespace before the next word. A
                    // trailing mark is dropped here as well.
                    if (gapCount == 0) {
                        gaps.clear();
                        boolean inSpace = false;
                        for (int c = 0; c < paragraphText.length(); c++) {
                            if (paragraphText.charAt(c) == ' ' || paragraphText.charAt(c) == 10 || paragraphText.charAt(c) == 9) {
                                if (!inSpace && gaps.size() > 0 && gaps.lastElement().booleanValue()) {
                                    gaps.setElementAt(false, gaps.size() - 1);
                                    gapCount--;
                                }
                                gaps.add(false);
                                inSpace = true;
                            } else {
                                // inSpace is only true after an element was added, so lastElement
                                // has something to read.
                                if (inSpace && !gaps.lastElement().booleanValue()) {
                                    gaps.setElementAt(true, gaps.size() - 1);
                                    gapCount++;
                                }
                                gaps.add(true);
                                gapCount++;
                                inSpace = false;
                            }
                        }
                        if (gaps.size() > 0 && gaps.lastElement().booleanValue()) {
                            gaps.setElementAt(false, gaps.size() - 1);
                            gapCount--;
                        }

                    }
                    if (gapCount > 0) {
                        // Spare length is split evenly over the marked gaps. For example, path
                        // 300, text 240 and 4 gaps gives 15 each. Text longer than the path is
                        // clamped to 0 below.
                        extraSpace = (pathLength - sizes.get(index)[0]) / gapCount;
                    }
                    if (extraSpace < 0.0f) {
                        extraSpace = 0.0f;
                    }
                }
                int charIndex = 0;
                for (Paragraph.Line line2 : paragraph2.getItems()) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    CharStyle charStyle2 = this.layoutInfo.getCharStyle(line2.getIndexKey());
                    paint.setTextSize(charStyle2.getSize() * ScreenScale.getDensity());
                    boolean isBold2 = charStyle2.isBold();
                    boolean isItalic2 = charStyle2.isItalic();
                    paint.setStrikeThruText(charStyle2.isStrikeOut());
                    int styles2 = isBold2 && isItalic2 ? 1 | 2 : isBold2 ? 1 : isItalic2 ? 2 : 0;
                    if (charStyle2.isUnderline()) {
                        paint.setUnderlineText(true);
                    }
                    if (!TextUtils.isEmpty(charStyle2.getFamily())) {
                        paint.setTypeface(FontUtil.createTypeface(getContext(), charStyle2.getFamily(), styles2));
                    }
                    paint.setColor(ColorUtils.parseColorString(charStyle2.getColor()));
                    String textValue2 = line2.getTextValue();
                    for (int c = 0; c < textValue2.length(); c++) {
                        float measureText = paint.measureText(String.valueOf(textValue2.charAt(c)));
                        // Each character is placed at the path point under its horizontal center.
                        // Past the path end no segment is found, so the character is skipped but
                        // still advances offsetX.
                        SegmentNode segment = pathInfo.findSegment(offsetX + (measureText * 0.5f));
                        if (segment != null) {
                            PointF start = segment.getPoint().toPointF();
                            PointF pointF = new PointF(start.x, start.y);
                            Vec2 direction = segment.getDirection();
                            float angleDegrees = direction.getAngleDegrees();
                            // Moves along the normal (-dy, dx) of the segment direction by the
                            // offset.
                            if (textOffset != 0.0f) {
                                start.x -= direction.y * textOffset;
                                start.y += direction.x * textOffset;
                            }
                            if (topOffset != 0.0f) {
                                pointF.x -= direction.y * topOffset;
                                pointF.y += direction.x * topOffset;
                            }
                            minX = Math.min(pointF.x, Math.min(minX, start.x));
                            maxX = Math.max(pointF.x, Math.max(maxX, start.x));
                            minY = Math.min(pointF.y, Math.min(minY, start.y));
                            maxY = Math.max(pointF.y, Math.max(maxY, start.y));
                            // Steps back half the character width along the path so drawText's
                            // left origin leaves the character centered on the sampled point.
                            start.x = (float) (start.x - direction.x * measureText * 0.5);
                            start.y = (float) (start.y - direction.y * measureText * 0.5);
                            canvas.save();
                            canvas.rotate(angleDegrees, start.x, start.y);
                            canvas.drawText(String.valueOf(textValue2.charAt(c)),start.x,start.y,paint);
                            canvas.restore();
                            // position ends holding the start point of the last drawn character;
                            // it was reset to 0,0 above.
                            float[] last = this.position;
                            last[0] = start.x;
                            last[1] = start.y;
                        }
                        // gaps is indexed per character across all runs of the paragraph, not per
                        // run. It stays empty unless alignMode is 3, so no spare length is added
                        // otherwise.
                        if (charIndex < gaps.size() && gaps.get(charIndex).booleanValue()) {
                            offsetX += extraSpace;
                        }
                        offsetX += measureText;
                        charIndex++;
                    }
                }
                index++;
            }
            paint.recycle();
        }
        pathBuilder.release();
        // Bounds are stored in unscaled units and padded by 10 on every side. With no path info
        // they keep the AngleMath start values.
        this.bounds.set((float) (minX / ((double) density)), (float) (minY / ((double) density)), (float) (maxX / ((double) density)), (float) (maxY / ((double) density)));
        this.bounds.inset(-10.0f, -10.0f);
    }

    /**
     * Replaces all text with one paragraph holding value. It keeps the second char style when
     * there are several, otherwise the only one, and always returns true.
     */
    public boolean setText2(String value) {
        this.layoutInfo.getParagraphs().clear();
        Paragraph paragraph = new Paragraph();
        Paragraph.Line addItem = paragraph.addItem();
        this.layoutInfo.getParagraphs().add(paragraph);
        CharStyle charStyle2 = null;
        int size = this.layoutInfo.getCharStyles().size();
        if (size > 1) {
            charStyle2 = this.layoutInfo.getCharStyles().valueAt(1);
        } else if (size == 1) {
            charStyle2 = this.layoutInfo.getCharStyles().valueAt(0);
        }
        this.layoutInfo.getCharStyles().clear();
        if (charStyle2 != null) {
            CharStyle clone = charStyle2.clone();
            charStyle2.setPosition(0);
            this.layoutInfo.getDefaultStyle().setCharFormat(clone);
            this.layoutInfo.getCharStyles().append(clone.getPosition(), clone);
        }
        this.layoutInfo.getParaStyles().clear();
        addItem.setTextUtf8(value);
        updateLayout();
        return true;
    }

    public static class TextRun {

        public float ascent, width;
        public String text;

        public TextRun(int index, float x, float y, String text, float height, float width, int start, int end) {
            this.text = text;
            this.width = width;
        }
    }

}
