package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.SparseArray;

import app.geometry.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.mindmap.layout.ConnectorPainter;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.Shape;
import app.mindmap.layout.SvgIds;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.PathPoints;
import app.sector.geom.ScreenScale;
import app.util.TextUtil;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Holds a shape's label layout: box, anchor, paragraph model and per-character boxes. The SVG
 * export methods write nodes for the host's label and marker text.
 */
public class TextRenderer {
    public WeakReference<Context> contextRef;
    public boolean widthAdjusted;

    public float scale;
    public float measuredWidth;
    public float baseSize;
    public float baseline;
    public float[] position = new float[2];
    public float[] size;
    public RectF bounds2;
    public PathCoord primaryFont;
    public PathCoord endPath;
    public TextModel layoutInfo;
    public String text;
    public PathPoint anchor;

    public RectF bounds;
    public DiagramShape host;
    public List<Float> widths;
    public List<Float> widths2 = new ArrayList<>(1);
    public SparseArray<CharInfo> textRuns;
    public int flags;

    public static class TextRun {
        public TextRun(int shapeId, float x, float y, String text, float height, float width, int lineIndex, int runIndex) {
            this.text = text;
            this.width = width;
        }

        public String text;
        public float width;
        public float ascent;
    }

    /**
     * Returns 0 when there is no listener or the label is empty.
     */
    public float getTextHeight() {
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getLabelInfo().getLabel())) {
            return 0.0f;
        }
        return this.host.asListener().getLabelHeight();
    }

    /**
     * Only bounds moves; anchor and bounds2 keep their values.
     */
    public void moveBy(float dx, float dy) {
        this.bounds.offset(dx, dy);
    }

    /**
     * Writes into this object's existing bounds, anchor, layoutInfo and size, so these must be
     * non-null; size needs at least two entries. bounds2 gets a new RectF, so later changes to the
     * source's bounds2 do not show here.
     */
    public void copyFrom(TextRenderer textRenderer) {
        setMode(textRenderer.flags);
        this.bounds.set(textRenderer.bounds);
        copyXScale(textRenderer.primaryFont);
        setBorderStyle(textRenderer.endPath);
        this.anchor.copyFrom(textRenderer.anchor);
        this.layoutInfo.copyFrom(textRenderer.layoutInfo);
        this.bounds2 = new RectF(textRenderer.bounds2);
        float[] ownSize = this.size;
        float[] otherSize = textRenderer.size;
        ownSize[0] = otherSize[0];
        ownSize[1] = otherSize[1];
        this.baseSize = textRenderer.baseSize;
        this.baseline = textRenderer.baseline;
        this.measuredWidth = textRenderer.measuredWidth;
        this.scale = textRenderer.scale;
        this.widthAdjusted = textRenderer.widthAdjusted;
    }

    /**
     * Returns the measured marker width, or 0 when there is no listener or the label is empty.
     */
    public float exportLabel(DomNode domNode, DomNode circle) {
        if (this.host.asListener() != null && !TextUtils.isEmpty(this.host.asListener().getLabelInfo().getLabel())) {
            DecimalFormat decimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
            FillStyle.Paint2 paint = FillStyle.Paint2.obtain();
            applyTextStyle(paint);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            String label = this.host.asListener().getLabelInfo().getLabel();
            String marker = this.host.asListener().getLabelInfo().getMarkerText();
            boolean contains = marker.contains("|");
            float measureText = paint.measureText(marker);
            DomNode builder = DomNode.newNodeWithTag("tspan");
            builder.setAttribute("id", String.valueOf(SvgIds.tspanId++));
            domNode.addChild(builder);
            // Places the marker text left of the origin with a 2-unit gap: width 10 gives x = −12.
            float x = -measureText - 2.0f;
            float ascent = fontMetrics.ascent;
            // spacingAndGlyphs stretches or squeezes the glyphs to exactly this measured width.
            builder.setAttribute("textLength", decimalFormat.format((double) measureText));
            builder.setAttribute("lengthAdjust", "spacingAndGlyphs");
            builder.setAttribute("x", decimalFormat.format((double) x));
            // y is the baseline; using |ascent| puts the top of the glyphs at 0.
            builder.setAttribute("y", decimalFormat.format(Math.abs((double) ascent)));
            CharStyle charStyle = this.getTextStyle().getCharFormat();
            String svgFontStyleStrNF = SvgIds.getFontStyle(charStyle);
            if (!TextUtils.isEmpty(svgFontStyleStrNF)) {
                builder.setAttribute("style", svgFontStyleStrNF);
            }
            builder.setEscapedText(label);
            if (contains) {
                paint.setTextSize(charStyle.getSize());
                // Ascent 12 and width 10 give radius 6, centred on the middle of the marker span.
                float max = Math.max(-fontMetrics.ascent, measureText) * 0.5f;
                // bold typefaces get a thicker outline
                float strokeWidth = 1.0f;
                if (paint.getTypeface() != null) {
                    if ((paint.getTypeface().getStyle() & 1) != 0) {
                        strokeWidth = 2.0f;
                    } else {
                        strokeWidth = 1.0f;
                    }
                }
                circle.setAttribute("stroke-width", decimalFormat.format((double) strokeWidth));
                circle.setAttribute("stroke", charStyle.colorRgba());
                circle.setAttribute("fill", "none");
                circle.setAttribute("r", decimalFormat.format((double) max));
                circle.setAttribute("cx", decimalFormat.format((double) (x + measureText * 0.5f)));
                circle.setAttribute("cy", decimalFormat.format((double) (-ascent * 0.5f + 1.5f)));
            }

            // Returned to the pool; every path that obtained the paint reaches this line.
            paint.recycle();
            return measureText;
        } else {
            return 0.0f;
        }
    }

    public void exportLabelOnPath(DomNode container, PathData connector) {
        Shape shape = this.host;
        if (shape == null || shape.asListener() == null) {
            return;
        }
        String marker = this.host.asListener().getLabelInfo().getMarkerText();
        String label = this.host.asListener().getLabelInfo().getLabel();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if ((this.host == null || this.host.asListener() == null
                || this.host.asListener().getLayoutMode() != LayoutMode.OLyt_Sector) && connector.isSimple()) {
            connector.reverseSegments();
        }

        PathBuilder subpaths = PathBuilder.obtain();
        connector.toSubpaths(subpaths);
        PathInfo pathData = subpaths.getFirstPath();
        // The pooled builder must be returned on this early exit too; the paint is not yet
        // obtained.
        if (pathData == null) {
            subpaths.recycle();
            return;
        }
        boolean contains = marker.contains("|");
        Vector<Pair2> visibleRanges = new Vector<>();
        DecimalFormat decimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
        DomNode path = DomNode.newNodeWithTag("path");
        path.setAttribute("id", String.valueOf(SvgIds.pathId++));
        // This path is drawn with neither fill nor stroke. It exists only as the target of the
        // textPath href below, which reads the id set just above.
        path.setAttribute("d", SvgIds.toPathString(connector, 0));
        path.setAttribute("fill", "none");
        path.setAttribute("stroke", "none");
        container.addChild(path);
        DomNode text = DomNode.newNodeWithTag("text");
        if (this.host.isFlagged()) {
            text.setAttribute("opacity", "0.3");
        }
        text.setAttribute("id", String.valueOf(SvgIds.textId++));
        container.addChild(text);
        DomNode textPath = DomNode.newNodeWithTag("textPath");
        textPath.setAttribute("id", String.valueOf(SvgIds.textPathId++));
        textPath.setAttribute("xlink:href", "#" + path.getNodeId());
        text.addChild(textPath);
        String textStyle = SvgIds.getFontStyle(this.getTextStyle().getCharFormat());
        if (!TextUtils.isEmpty(textStyle)) {
            text.setAttribute("style", textStyle);
        }

        FillStyle.Paint2 paint = FillStyle.Paint2.obtain();
        ParagraphFormat paraFormat = this.getTextStyle().getParagraphFormat();
        int hAlignCode;
        float linSepPt;
        // Bits are tested in this order: 4 (centre), 2 (end) and 8 (justify). The first match
        // wins, so a value with both 4 and 2 centres.
        if (paraFormat != null) {
            if ((paraFormat.getAlignment() & 4) > 0) {
                hAlignCode = 1;
            } else if ((paraFormat.getAlignment() & 2) > 0) {
                hAlignCode = 2;
            } else if ((paraFormat.getAlignment() & 8) > 0) {
                hAlignCode = 3;
            } else {
                hAlignCode = 0;
            }
            if (hAlignCode != 0) {
                // Only non-default alignment needs the path length; the default leaves the start
                // offset at 0.
                linSepPt = pathData.getLength();
            } else {
                linSepPt = 0.0f;
            }
        } else {
            hAlignCode = 0;
            // Without a paragraph format the code stays 0, so the −1 never reaches xOffset.
            linSepPt = -1.0f;
        }

        CharStyle charStyle = this.getStyle3().getDefaultStyle().getCharFormat();
        applyPaint(paint, charStyle);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineWidth = paint.measureText(label);
        float descent = fontMetrics.descent;
        float lineHeight = descent - fontMetrics.ascent;
        Pair2 pair = new Pair2();
        pair.setFirst(lineWidth);
        pair.setSecond(lineHeight);
        visibleRanges.add(pair);
        float totalHeight = 0.0f + lineHeight;

        // For path length 200 and label width 80, centring starts at 60 and end alignment starts
        // at 120.
        float xOffset = hAlignCode == 1 ? (linSepPt - (Float) visibleRanges.get(0).getFirst()) * 0.5f
                : hAlignCode == 2 ? linSepPt - (Float) visibleRanges.get(0).getFirst() : 0.0f;

        // There is exactly one line, so each loop adds its height h once. That gives h / 2 when
        // bit 4 is set, h when bit 8 is set, and 0 otherwise.
        float leftIndent;
        if (hasAlignment(4)) {
            leftIndent = -totalHeight * 0.5f;
            for (int lineIndex = 0; lineIndex <= 0; lineIndex++) {
                leftIndent += (Float) visibleRanges.get(lineIndex).getSecond();
            }
        } else if (hasAlignment(8)) {
            leftIndent = 0.0f;
            for (int lineIndex = 0; lineIndex <= 0; lineIndex++) {
                leftIndent += (Float) visibleRanges.get(lineIndex).getSecond();
            }
        } else {
            leftIndent = -totalHeight;
            for (int lineIndex = 0; lineIndex <= 0; lineIndex++) {
                leftIndent += (Float) visibleRanges.get(lineIndex).getSecond();
            }
        }
        // With ascent −12 and descent 4 (h = 16): bit 4 gives 4, bit 8 gives 12, and neither gives
        // −4. This becomes the tspan's dy, shifting the text across the path.
        float baselineOffset = leftIndent - descent;

        // marks word boundaries for justified text; CJK characters break individually
        Vector<Boolean> wordBreaks = new Vector<>();
        // Word-break flags are built only for justified text. A TRUE after a character marks a
        // break after it, and whitespace turns the preceding flag TRUE.
        if (hAlignCode == 3) {
            int breakCount = 0;
            boolean afterSpace = false;
            for (int idx = 0; idx < label.length(); idx++) {
                char ch = label.charAt(idx);
                if (ch != ' ' && ch != '\n' && ch != '\t') {
                    if (ch > '\u4dff' && ch <= '\ua000'
                            || ch > '\u303f' && ch < '\u3100'
                            || ch > '\u31ef' && ch < '\u3200'
                            || ch > '\uabff' && ch < '\ud7b0') {
                        if (wordBreaks.size() > 0 && !wordBreaks.lastElement()) {
                            wordBreaks.setElementAt(Boolean.TRUE, wordBreaks.size() - 1);
                            breakCount++;
                        }
                        wordBreaks.add(Boolean.TRUE);
                        breakCount++;
                    } else {
                        // afterSpace is set only after an element was added, so lastElement cannot
                        // hit an empty vector.
                        if (afterSpace && !wordBreaks.lastElement()) {
                            wordBreaks.setElementAt(Boolean.TRUE, wordBreaks.size() - 1);
                            breakCount++;
                        }
                        wordBreaks.add(Boolean.FALSE);
                    }
                    afterSpace = false;
                } else {
                    wordBreaks.add(Boolean.FALSE);
                    afterSpace = true;
                }
            }
            // No break is kept after the final character.
            if (wordBreaks.size() > 0 && wordBreaks.lastElement()) {
                wordBreaks.setElementAt(Boolean.FALSE, wordBreaks.size() - 1);
                breakCount--;
            }
            // With no break found, every non-space character is flagged TRUE instead. The flag on
            // the last character before a run of whitespace is cleared.
            if (breakCount == 0) {
                wordBreaks.clear();
                boolean inSpace = false;
                for (int idx = 0; idx < label.length(); idx++) {
                    char ch = label.charAt(idx);
                    if (ch != ' ' && ch != '\n' && ch != '\t') {
                        if (inSpace && !wordBreaks.lastElement()) {
                            wordBreaks.setElementAt(Boolean.TRUE, wordBreaks.size() - 1);
                        }
                        wordBreaks.add(Boolean.TRUE);
                        inSpace = false;
                    } else {
                        if (!inSpace && wordBreaks.size() > 0 && wordBreaks.lastElement()) {
                            wordBreaks.setElementAt(Boolean.FALSE, wordBreaks.size() - 1);
                        }
                        wordBreaks.add(Boolean.FALSE);
                        inSpace = true;
                    }
                }
                if (wordBreaks.size() > 0 && wordBreaks.lastElement()) {
                    wordBreaks.setElementAt(Boolean.FALSE, wordBreaks.size() - 1);
                }
            }
        }

        StringBuilder xBuilder = new StringBuilder();
        int nextIdx;
        // Emits one x per marker character, advancing by each character's own measured width;
        // kerning between neighbours is not applied. xOffset 60 with widths 5 and 7 gives "60 65
        // ".
        for (int idx = 0; idx < marker.length(); idx = nextIdx) {
            nextIdx = idx + 1;
            float charWidth = paint.measureText(marker.substring(idx, nextIdx));
            xBuilder.append(decimalFormat.format((double) xOffset));
            xBuilder.append(" ");
            xOffset += charWidth;
        }

        DomNode textSpan = DomNode.newNodeWithTag("tspan");
        textSpan.setAttribute("id", String.valueOf(SvgIds.tspanId++));
        textPath.addChild(textSpan);
        textSpan.setEscapedText(label);
        String str = SvgIds.getFontStyle(charStyle);
        if (!TextUtils.isEmpty(str)) {
            textSpan.setAttribute("style", str);
        }

        textSpan.setAttribute("x", xBuilder.toString());
        float divValue = baselineOffset - 0.0f;
        textSpan.setAttribute("dy", String.valueOf(divValue));

        if (contains) {
            paint.setTextSize(charStyle.getSize());
            float markerWidth = paint.measureText(marker);
            float textHeight = -fontMetrics.ascent;
            float hyph = 1.0f;
            if (paint.getTypeface() != null) {
                if ((paint.getTypeface().getStyle() & 1) != 0) {
                    hyph = 2.0f;
                } else {
                    hyph = 1.0f;
                }
            }

            // Half the larger of text height and marker width, plus the stroke width, so the
            // outline clears the glyphs.
            float radius = Math.max(textHeight, markerWidth) * 0.5f + hyph;
            // Reads the first and last point groups, so the connector must hold at least one point
            // here.
            PointF startPoint = ((PathPoints) connector.getPoints().firstElement()).getFirst();
            PointF endPoint = ((PathPoints) connector.getPoints().lastElement()).getFirst();
            DomNode orSpan = DomNode.newNodeWithTag("circle");
            orSpan.setAttribute("stroke-width", decimalFormat.format((double) hyph));
            orSpan.setAttribute("stroke", charStyle.colorRgba());
            orSpan.setAttribute("fill", "none");
            orSpan.setAttribute("r", decimalFormat.format((double) radius));

            // Equal x coordinates would make the slope a division by zero, so that case offsets
            // the centre by fixed amounts instead.
            if (startPoint.x != endPoint.x) {
                // place the circle half the marker width along the connector's direction
                float angleTangent = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
                // Solves dx² · (1 + slope²) = (markerWidth / 2)², so the centre lies markerWidth /
                // 2 from the start point along the straight line toward the end point. For
                // markerWidth 10, start (0,0) and end (3,4): slope 4/3, deltaSquared 9, centre
                // (3,4).
                float deltaSquared = markerWidth * markerWidth / 4.0f / (angleTangent * angleTangent + 1.0f);
                float deltaX = (float) (startPoint.x > endPoint.x ? -Math.sqrt(deltaSquared) : Math.sqrt(deltaSquared));
                float deltaY = angleTangent * deltaX;

                orSpan.setAttribute("cx", decimalFormat.format((double) (startPoint.x + deltaX)));
                orSpan.setAttribute("cy", decimalFormat.format((double) (startPoint.y + deltaY)));
            } else {
                orSpan.setAttribute("cx", decimalFormat.format((double) (startPoint.x + markerWidth * 0.5f * (startPoint.x < endPoint.x ? 1 : -1))));
                orSpan.setAttribute("cy", decimalFormat.format((double) (startPoint.y + divValue * 0.5f * (startPoint.y < endPoint.y ? 1 : -1))));
            }

            container.addChild(orSpan);
        }

        paint.recycle();
        subpaths.recycle();
    }

    public void exportLabelAtAnchor(DomNode root, DomNode text, DomNode circle) {
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getLabelInfo().getLabel())) {
            return;
        }

        DecimalFormat df = TextUtil.getEnglishDecimalFormat("0.#");
        FillStyle.Paint2 tmpPainter = FillStyle.Paint2.obtain();
        applyTextStyle(tmpPainter);
        Paint.FontMetrics fontMetrics = tmpPainter.getFontMetrics();

        String mainText = this.host.asListener().getLabelInfo().getLabel();
        String hyphenText = this.host.asListener().getLabelInfo().getMarkerText();

        boolean hyphenated = hyphenText.contains("|");

        float hyphenWidth = tmpPainter.measureText(hyphenText);

        DomNode tspan = DomNode.newNodeWithTag("tspan");
        text.addChild(tspan);

        // Anchor x 100, box width 60 and marker width 10 give 100 − 30 − 10 − 2 = 58, putting the
        // marker left of the box.
        float x = this.anchor.getXValue() - this.getWidth() / 2.0F - hyphenWidth - 2.0f;
        float y = this.anchor.getYValue() + fontMetrics.bottom;

        tspan.setIdAttribute("x", df.format((double) x));
        tspan.setIdAttribute("y", df.format((double) y));

        CharStyle charStyle = this.getTextStyle().getCharFormat();
        String styleStr = ConnectorPainter.buildFontStyle(this.getTextStyle().getCharFormat(), false);
        if (!TextUtils.isEmpty(styleStr)) {
            tspan.setIdAttribute("style", styleStr);
        }

        tspan.setEscapedText(mainText);

        if (hyphenated) {
            tmpPainter.setTextSize(charStyle.getSize());
            float hyphWidth = tmpPainter.measureText(hyphenText);
            // One unit larger than in exportLabel, with no stroke width added.
            float radius = Math.max(-fontMetrics.ascent, hyphWidth) * 0.5f + 1.0f;

            float strokeWidth = 1.0f;
            if (tmpPainter.getTypeface() != null) {
                if ((tmpPainter.getTypeface().getStyle() & 1) != 0) {
                    strokeWidth = 2.0f;
                } else {
                    strokeWidth = 1.0f;
                }
            }

            circle.setAttribute("stroke-width", df.format((double) strokeWidth));
            circle.setAttribute("stroke", charStyle.colorRgba());
            circle.setAttribute("fill", "none");
            circle.setAttribute("r", df.format((double) radius));
            circle.setAttribute("cx", df.format((double) (x + hyphWidth * 0.5f)));
            circle.setAttribute("cy", df.format((double) (y * 0.5f + 1.5f)));

            // The circle is attached to root only when the marker contains "|"; otherwise the
            // passed circle stays unattached.
            root.addChild(circle);
        }

        tmpPainter.recycle();
    }

    /**
     * The single-line path appends to existing paragraphs without clearing them. Empty input
     * changes nothing.
     */
    public void setText(String input, boolean multiLine) {
        if (multiLine) {
            this.setTextLines(input);
            return;
        }

        if (TextUtils.isEmpty(input)) {
            return;
        }

        Vector<Paragraph> paragraphs = this.layoutInfo.getParagraphs();
        this.layoutInfo.textWithNewlines();
        int next;
        for (int i = 0; i < input.length(); i = next) {
            next = i + 1;
            String nextPart = input.substring(i, next);
            // Each "\n" opens a new paragraph; every other character goes onto the last line of
            // the last paragraph.
            if (Objects.equals(nextPart, "\n")) {
                paragraphs.add(new Paragraph());
            } else {
                Paragraph paragraph;
                if (paragraphs.size() == 0) {
                    paragraph = new Paragraph();
                    paragraphs.add(paragraph);
                } else {
                    String textNoBreaks = this.layoutInfo.textWithNewlines();
                    paragraph = paragraphs.get(paragraphs.size() - 1);

                    // A new paragraph is also started when the model's text currently ends in a
                    // newline.
                    if (textNoBreaks.length() > 0 && textNoBreaks.charAt(textNoBreaks.length() - 1) == '\n') {
                        paragraph = new Paragraph();
                        paragraphs.add(paragraph);
                    }
                }

                Vector<Paragraph.Line> items = paragraph.getItems();
                if (items.size() == 0) {
                    paragraph.addItem().setTextUtf8(nextPart);
                } else {
                    Paragraph.Line line = items.get(items.size() - 1);
                    line.setTextUtf8(line.getTextValue() + nextPart);
                }
            }
        }
    }

    /**
     * Replaces all paragraphs with one paragraph per non-empty line. Blank lines produce none, so
     * "a\n\nb" gives two paragraphs.
     */
    public void setTextLines(String text) {
        String[] arr = text.split("\n");
        // split drops trailing empty strings, so input made only of newlines gives length 0. That
        // returns without clearing the old paragraphs. "" gives one empty string, which clears and
        // adds nothing.
        if (arr.length == 0) {
            return;
        }

        Vector<Paragraph> paragraphs = this.layoutInfo.getParagraphs();
        paragraphs.clear();

        for (int i = 0; i < arr.length; ++i) {
            if (!TextUtils.isEmpty(arr[i]) && !arr[i].equals("\n")) {
                Paragraph paragraph2 = new Paragraph();
                paragraphs.add(paragraph2);
                paragraph2.addItem().setTextUtf8(arr[i]);
            }
        }
    }

    public DiagramShape getElement() {
        return this.host;
    }

    public void addFlags(int flag) {
        this.flags = normalizeFlags(flag | this.flags);
    }

    /**
     * Rebuilds textRuns with one box per character, in layout units (pixels divided by density),
     * plus zero-width boxes for empty paragraphs and paragraph ends.
     */
    public void buildLineBoxes() {
        this.textRuns.clear();

        // A blank style leaves textRuns empty.
        if (getStyle3().isBlank()) {
            return;
        }

        FillStyle.Paint2 paint = FillStyle.Paint2.obtain();
        float density = ScreenScale.getDensity();
        int index = 0;
        float left = 0.0F;
        float top = 0.0F;

        for (int paragraphIndex = 0; paragraphIndex < layoutInfo.getParagraphs().size(); ++paragraphIndex) {
            Paragraph paragraph = layoutInfo.getParagraphs().get(paragraphIndex);
            ParagraphFormat paragraphFormat = getStyle3().getParaStyle(paragraph.getAlign());
            Spannable spannableText = buildSpannable(paragraph, density, null);
            // Width 100 at density 2.75 wraps at 275 pixels.
            int maxWidth = (int) Math.ceil(size[0] * density);
            // The percentage 150 becomes 1.5. Values below 100 are raised to 1, so lines are never
            // packed tighter than single spacing.
            float lineSpacingMult = paragraphFormat.getLineSpacing() * 1.0F / 100.0F;
            Layout.Alignment alignment = paragraphFormat.getLayoutAlignment();
            StaticLayout layout;
            // StaticLayout.Builder exists only from API 23.
            if (Build.VERSION.SDK_INT < 23) {
                layout = new StaticLayout(spannableText, paint, maxWidth, alignment, Math.max(lineSpacingMult, 1.0F), 1.0F, false);
            } else {
                layout = StaticLayout.Builder.obtain(spannableText, 0, spannableText.length(), paint, maxWidth).setAlignment(alignment).setLineSpacing(1.0F, Math.max(lineSpacingMult, 1.0F)).setIncludePad(false).build();
            }

            // An empty paragraph still gets one zero-width box. It copies the previous box's
            // height, or uses its own first-line height when none exists.
            if (paragraph.isEmpty2()) {
                float ascent = layout.getLineAscent(0) / density;
                float lineHeight = layout.getLineDescent(0) / density + Math.abs(ascent);
                if (textRuns.size() > 0) {
                    CharInfo lastRun = textRuns.get(textRuns.size() - 1);
                    lineHeight = lastRun.getBottom() - lastRun.getTop();
                }

                float bottom = top + lineHeight;
                textRuns.put(index, new CharInfo(left, top, left, bottom, index));
                ++index;
                top = bottom;
            } else {
                int lineCount = layout.getLineCount();
                left = 0.0F;

                for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    int lineStart = layout.getLineStart(lineIndex);
                    int lineEnd = layout.getLineEnd(lineIndex);
                    float ascent = layout.getLineAscent(lineIndex) / density;
                    float lineHeight = layout.getLineDescent(lineIndex) / density + Math.abs(ascent);
                    float previousRight = left;

                    int charPos;
                    for (int pos = lineStart; pos < lineEnd; pos = charPos) {
                        charPos = pos + 1;
                        float nextLeft = layout.getPrimaryHorizontal(charPos) / density;
                        if (lineIndex == 0 && pos == lineStart) {
                            left = layout.getPrimaryHorizontal(pos) / density;
                            previousRight = left;
                        }

                        if (lineIndex > 0 && pos == lineStart) {
                            // Keys are handed out from 0 in steps of one, so the entry at size − 1
                            // is the box added last. Here that is the final character of the
                            // previous line, whose right edge is redone from this line's first
                            // advance.
                            CharInfo prevRun = textRuns.get(textRuns.size() - 1);
                            prevRun.setRight(prevRun.getLeft() + nextLeft - left);
                        }

                        // the last character of a wrapped line keeps its full advance
                        float right = left + nextLeft - (pos == lineEnd - 1 && lineIndex != lineCount - 1 ? 0.0F : previousRight);
                        float bottom = top + lineHeight;
                        this.textRuns.put(index, new CharInfo(left, top, right, bottom, index));
                        ++index;
                        if (pos == lineEnd - 1) {
                            left = nextLeft;
                            top = bottom;
                        } else {
                            left += nextLeft - previousRight;
                        }

                        previousRight = nextLeft;
                    }
                }

                // Every non-empty paragraph except the last ends in a zero-width box standing for
                // its line break.
                if (paragraphIndex != layoutInfo.getParagraphs().size() - 1 && !TextUtils.isEmpty(paragraph.getText())) {
                    float ascent = layout.getLineAscent(0) / density;
                    float height = layout.getLineDescent(0) / density + Math.abs(ascent);
                    if (textRuns.size() > 0) {
                        CharInfo prevRun = textRuns.get(textRuns.size() - 1);
                        height = prevRun.getBottom() - prevRun.getTop();
                    }

                    textRuns.put(index, new CharInfo(left, top, left, top + height, index));
                    ++index;
                }
            }
        }

        paint.recycle();
    }
}
