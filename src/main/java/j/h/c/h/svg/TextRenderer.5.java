package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.ConnectorPainter;
import app.mind.core.model.DiagramElement;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.Topic;
import app.edit.command.TextRunState;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.mind.core.model.path.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TextRenderer {
    public static int defaultWidth = 500;

    public static class TextRun {
        public float width;
        public String text;
        public float height;


        public TextRun(int cursor, float ascent, float width, String text, float width2, float height, int i, int backColor) {
            this.text = text;
            this.height = height;
        }
    }

    public SparseIntArray indexMap = new SparseIntArray();
    public float[] position = new float[2];
    public float baseline;
    public float sectorWidth;
    public List<Float> widths;
    public List<Float> widths2 = new ArrayList<>(1);
    public String text;
    public RectF bounds2;
    public TextModel layoutInfo;
    public boolean widthAdjusted;
    public PathPoint anchor;
    public WeakReference<Context> contextRef;
    public float[] size;
    public float measuredWidth;
    public float baseSize;
    public SparseArray<CharInfo> textRuns;
    public PathCoord endPath;
    public PathCoord primaryFont;
    public int flags;
    public DiagramShape host;
    public RectF bounds;

    /**
     * Emits one text element with a tspan per wrapped row. Background rects go straight into
     * canvas while elem is appended only after the loop, so the rects come before the text in
     * document order and draw beneath it. Nothing is written when the text is empty.
     */
    public void writeText(DomNode canvas) {
        if (!isTextEmpty()) {
            DomNode elem = DomNode.newNodeWithTagAndCollections("text");
            applyBaseAttributes(canvas, elem, DomNode.newNodeWithTag("circle"));
            if (this.host.isFlagged()) {
                elem.setAttribute("opacity", "0.3");
            }
            // An English-locale format keeps the decimal separator a dot on any device locale. It
            // writes at most one decimal, so 12.34 becomes "12.3" and 12.0 becomes "12".
            DecimalFormat usformat = TextUtil.getEnglishDecimalFormat("0.#");
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            RectF backHelper = new RectF();
            // This is the base style's font height, since ascent is negative. Blank paragraphs
            // advance y by it; ascent -9.3 and descent 2.4 give 11.7.
            float padding = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
            float availableWidth = availableWidth();
            float yOffset = 0.0f;

            for (Paragraph paragraph : this.layoutInfo.getParagraphs()) {
                if (paragraph.isBlank()) {
                    yOffset += padding;
                } else {
                    float paraWidth = StaticLayout.getDesiredWidth(buildSpanText(paragraph, 1.0f, null), paint);
                    int align = this.layoutInfo.getParaStyle(paragraph.getAlign()).getAlignment();
                    float xOffset = 0.0f;
                    // Bit 4 centres the paragraph in the box and bit 2 pushes it to the right
                    // edge. A paragraph wider than the box, or with neither bit set, starts at 0.
                    // With width 200 and paraWidth 120, centring gives 40 and right alignment
                    // gives 80.
                    if ((4 & align) > 0) {
                        if (getWidth() < paraWidth) {
                            xOffset = 0.0f;
                        } else {
                            xOffset = (getWidth() - paraWidth) * 0.5f;
                        }
                    } else if ((align & 2) <= 0) {
                        xOffset = 0.0f;
                    } else if (getWidth() < paraWidth) {
                        xOffset = 0.0f;
                    } else {
                        xOffset = getWidth() - paraWidth;
                    }
                    // lineHeight is the tallest bottom-to-top height of the runs so far in this
                    // paragraph. It is not reset between runs.
                    float lineHeight = 0.0f;
                    for (Paragraph.Line line : paragraph.getItems()) {
                        // The paint is reset for each run so the previous run's style does not
                        // leak into it. Anti-aliasing has to be set again after the reset.
                        paint.reset();
                        paint.setAntiAlias(true);
                        CharStyle charStyle = this.layoutInfo.getCharStyle(line.getIndexKey());
                        paint.setStrikeThruText(charStyle.isStrikeOut());
                        paint.setUnderlineText(charStyle.isUnderline());
                        boolean bold = charStyle.isBold();
                        boolean italic = charStyle.isItalic();
                        // The mask follows the Typeface style values: 1 bold, 2 italic, 3 both.
                        int styleMask = (bold && italic) ? 3 : bold ? 1 : italic ? 2 : 0;
                        paint.setTypeface(FontUtil.createTypeface(getContext(), charStyle.getFamily(), styleMask));
                        paint.setTextSize(charStyle.getSize());
                        Paint.FontMetrics metrics = paint.getFontMetrics();
                        // Despite its name, this holds the full line height from top to bottom,
                        // which is also the background rect's height.
                        float ascent = metrics.bottom - metrics.top;
                        lineHeight = Math.max(lineHeight, ascent);
                        boolean hasBackColor = charStyle.hasBkColor();
                        List<Integer> breaks = new ArrayList<>();
                        List<Integer> breakEnds = new ArrayList<>();
                        // Fills parallel lists of word start and end indices. Entries are removed
                        // once their word is placed without a wrap.
                        line.splitWords(breaks, breakEnds);
                        int length = line.getTextValue().length();
                        // x at which the pending text run starts
                        float lineX = xOffset;
                        String lineText = "";
                        boolean fixedHeight = false;
                        float breakWidth = 0.0f;
                        float currentLineWidth = 0.0f;
                        for (int i = 0; i < length; i++) {
                            String cs = line.getTextValue().substring(i, i + 1);
                            float charWidth = paint.measureText(cs);
                            // fixedHeight latches true once any single char is wider than
                            // availableWidth. From then on every wrap appends the current char to
                            // the row being flushed instead of starting the next row with it.
                            if (!fixedHeight) {
                                fixedHeight = charWidth > availableWidth;
                            }
                            // a word starts here: measure it up to its end
                            int isBreak = -1;
                            if (breaks.contains(i)) {
                                // Scanning from the end picks the last entry with this start.
                                for (int k = breaks.size() - 1; k >= 0; k--) {
                                    if (breaks.get(k).intValue() == i) {
                                        int breakEnd = breakEnds.get(k).intValue();
                                        // An empty word, or an end of 0, leaves breakWidth at its
                                        // previous value.
                                        if (i != breakEnd && breakEnd != 0) {
                                            breakWidth = paint.measureText(line.getTextValue().substring(i, breakEnd));
                                        }
                                        isBreak = k;
                                        break;
                                    }
                                }
                            }
                            // wrap when the char overflows the line, or the word starting here does
                            if (xOffset + charWidth > availableWidth && measuredWidth > getWidth() && (widthAdjusted || availableWidth >= defaultWidth)
                                    || xOffset + breakWidth > (widthAdjusted ? availableWidth : defaultWidth) && breakWidth <= availableWidth && yOffset + lineHeight <= getHeight()) {
                                // This is reached on a wrap. The word test is skipped for a word
                                // wider than availableWidth, since no row could hold it. It is
                                // also skipped once the next row would pass getHeight(), so the
                                // rest of the text stays on the current row.
                                boolean carried;
                                if (!fixedHeight && !(charWidth > availableWidth)) {
                                    carried = false;
                                } else {
                                    lineText = lineText + cs;
                                    carried = true;
                                    lineX = 0.0f;
                                }
                                if (TextUtils.isEmpty(lineText) && !carried) {
                                    yOffset += lineHeight;
                                    currentLineWidth = charWidth;
                                } else {
                                    // Coordinates are relative to the box and are turned into
                                    // canvas ones by adding the anchor and subtracting half the
                                    // box size, so the anchor is the box centre. Anchor (300,200),
                                    // box 100x40, lineX 10 and yOffset 0 give x 260 and y 180.
                                    if (hasBackColor) {
                                        backHelper.set((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f), (yOffset + this.anchor.getYValue()) - (getHeight() / 2.0f), ((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f)) + currentLineWidth, ((yOffset + ascent) + this.anchor.getYValue()) - (getHeight() / 2.0f));
                                        DomNode backRect = DomNode.newNodeWithTag("rect");
                                        backRect.setIdAttribute("x", usformat.format((double) backHelper.left));
                                        backRect.setIdAttribute("y", usformat.format((double) backHelper.top));
                                        backRect.setIdAttribute("width", usformat.format((double) backHelper.width()));
                                        backRect.setIdAttribute("height", usformat.format((double) backHelper.height()));
                                        backRect.setIdAttribute("fill", charStyle.bkColorRgba());
                                        canvas.addChild(backRect);
                                    }
                                    DomNode tspan = DomNode.newNodeWithTag("tspan");
                                    elem.addChild(tspan);
                                    tspan.setIdAttribute("x", usformat.format((double) ((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f))));
                                    // The baseline here sits -metrics.top below the row top, while
                                    // the last row uses -metrics.ascent.
                                    tspan.setIdAttribute("y", usformat.format((double) (((yOffset + this.anchor.getYValue()) - (getHeight() / 2.0f)) - metrics.top)));
                                    String concatCss = ConnectorPainter.buildStyleString(charStyle, false);
                                    if (!TextUtils.isEmpty(concatCss)) {
                                        tspan.setIdAttribute("style", concatCss);
                                    }
                                    tspan.setEscapedText(lineText);
                                    if (carried) {
                                        cs = "";
                                        currentLineWidth = 0.0f;
                                    } else {
                                        currentLineWidth = charWidth;
                                    }
                                    yOffset += lineHeight;
                                }
                                // After a wrap the pending row holds the char that caused it, or
                                // nothing if it was carried. The pen is zeroed here and the char
                                // width is added at the end of the loop body, so the pen ends up
                                // just after the char that now opens the row.
                                lineText = cs;
                                xOffset = 0.0f;
                                lineX = 0.0f;
                            } else {
                                // On the last char, the row start is recovered from the pen before
                                // this char is added. With an aligned start of 40 and three
                                // earlier chars of width 10, xOffset is 70 and currentLineWidth is
                                // 30, so lineX is 40.
                                if (i == length - 1) {
                                    lineX = xOffset - currentLineWidth;
                                }
                                currentLineWidth += charWidth;
                                lineText = lineText + cs;
                                // The placed word is dropped so it is not measured again. The
                                // chars after it test with breakWidth 0.
                                if (isBreak >= 0) {
                                    breaks.remove(isBreak);
                                    breakEnds.remove(isBreak);
                                    breakWidth = 0.0f;
                                }
                            }
                            if (hasBackColor && i == length - 1) {
                                backHelper.set((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f), (yOffset + this.anchor.getYValue()) - (getHeight() / 2.0f), ((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f)) + currentLineWidth, ((yOffset + ascent) + this.anchor.getYValue()) - (getHeight() / 2.0f));
                                DomNode backRect = DomNode.newNodeWithTag("rect");
                                backRect.setIdAttribute("x", usformat.format((double) backHelper.left));
                                backRect.setIdAttribute("y", usformat.format((double) backHelper.top));
                                backRect.setIdAttribute("width", usformat.format((double) backHelper.width()));
                                backRect.setIdAttribute("height", usformat.format((double) backHelper.height()));
                                backRect.setIdAttribute("fill", charStyle.bkColorRgba());
                                canvas.addChild(backRect);
                            }
                            if (i == length - 1) {
                                DomNode tspan = DomNode.newNodeWithTag("tspan");
                                elem.addChild(tspan);
                                tspan.setIdAttribute("x", usformat.format((double) ((lineX + this.anchor.getXValue()) - (getWidth() / 2.0f))));
                                tspan.setIdAttribute("y", usformat.format((double) (((yOffset + this.anchor.getYValue()) - (getHeight() / 2.0f)) - metrics.ascent)));
                                String concatCss = ConnectorPainter.buildStyleString(charStyle, false);
                                if (!TextUtils.isEmpty(concatCss)) {
                                    tspan.setIdAttribute("style", concatCss);
                                }
                                tspan.setText(lineText, true);
                            }
                            xOffset += charWidth;
                        }

                    }
                    // A paragraph always ends by advancing y by its tallest line.
                    yOffset += lineHeight;
                }
            }

            // The paint goes back to the pool. elem is added last so the background rects added
            // earlier precede it.
            paint.recycle();
            canvas.addChild(elem);
        }
    }

    /**
     * Appends fields to saveState in a fixed order, grouped by bits of kind. A kind matching
     * several masks writes several groups in the order below, and whoever reads the lists must
     * consume them in that same order. A null saveState writes nothing.
     */
    public void collectLayoutData(TextRunState saveState, MindDocument doc) {
        if (saveState != null) {
            if ((saveState.kind & 0x2012) != 0) {
                saveState.spanStarts.add(Integer.valueOf(this.flags));
                // hasFlag(14) is true when any of bits 2, 4 or 8 of flags is set. The four bounds
                // values are then written as left, top, right, bottom.
                if (hasFlag(14)) {
                    saveState.spanSizes.add(Float.valueOf(this.bounds.left));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.top));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.right));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.bottom));
                }
            }
            // This group writes nine floats, then widthAdjusted as 1 or 0 into the int list.
            if ((saveState.kind & 0x2010) != 0) {
                saveState.spanSizes.add(Float.valueOf(this.size[0]));
                saveState.spanSizes.add(Float.valueOf(this.size[1]));
                saveState.spanSizes.add(Float.valueOf(getWidth()));
                saveState.spanSizes.add(Float.valueOf(getHeight()));
                saveState.spanSizes.add(Float.valueOf(this.anchor.getXValue()));
                saveState.spanSizes.add(Float.valueOf(this.anchor.getYValue()));
                saveState.spanSizes.add(Float.valueOf(this.baseSize));
                saveState.spanSizes.add(Float.valueOf(this.measuredWidth));
                saveState.spanSizes.add(Float.valueOf(this.baseline));
                saveState.spanStarts.add(Integer.valueOf(this.widthAdjusted ? 1 : 0));
            }
            if ((saveState.kind & 0x20) > 0) {
                getTextStyle().getColor().appendTo(saveState.spanStarts);
            }
            if ((saveState.kind & 0x800) > 0) {
                saveState.spanStarts.add(Integer.valueOf(getTextStyle().getMask()));
                getTextStyle().writeTo(saveState);
            }
            // Two spans are added: the styled body from the text model, then the plain text, or ""
            // when it is null or empty.
            if ((saveState.kind & 0x30) > 0) {
                SpannableString bodySpan = new SpannableString(this.layoutInfo.toSpannableSized(doc, 0, true));
                saveState.spans.add(bodySpan);
                SpannableString titleSpan = new SpannableString(TextUtils.isEmpty(this.text) ? "" : this.text);
                saveState.spans.add(titleSpan);
            }
        }
    }

    public float getHeight() {
        return this.endPath.getValue();
    }

    /**
     * The position is the box centre, so this gives the top-left corner. Centre (150,80) with a
     * 100x40 box gives (100,60).
     */
    public PointF centerOrigin() {
        PointF result = getTransformedPosition();
        result.x -= getWidth() * 0.5f;
        result.y -= getHeight() * 0.5f;
        return result;
    }

    public float getWidth() {
        return this.primaryFont.getValue();
    }

    /**
     * The box is centred on the transformed position.
     */
    public void updateBounds() {
        this.bounds.left = getTransformedPosition().x - (getWidth() / 2.0f);
        this.bounds.top = getTransformedPosition().y - (getHeight() / 2.0f);
        this.bounds.right = this.bounds.left + getWidth();
        this.bounds.bottom = this.bounds.top + getHeight();
    }

    /**
     * Must run before any other method, since every field it sets starts out null. The Context is
     * held weakly so the renderer does not keep it reachable.
     */
    public final void initialize(Context context, DiagramShape host) {
        this.contextRef = new WeakReference<>(context);
        this.host = host;
        this.primaryFont = new PathCoord();
        this.endPath = new PathCoord();
        this.anchor = new PathPoint();
        this.layoutInfo = new TextModel(context);
        this.bounds = new RectF();
        this.bounds2 = new RectF();
        this.size = new float[2];
        this.widthAdjusted = false;
        this.textRuns = new SparseArray<>();
    }

    /**
     * Sector layout uses sectorWidth and a fixed width uses baseSize. Otherwise the width is at
     * least the larger of baseSize and baseline, capped at measuredWidth. With measured 300,
     * baseSize 120 and baseline 200 the result is 200; with measured 150 it is 150.
     */
    public final float availableWidth() {
        return isSector()
                ? sectorWidth
                : widthAdjusted
                ? baseSize
                : Math.min(measuredWidth, Math.max(baseSize, baseline));
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(this.layoutInfo.concatText());
    }

    public final boolean hasFlags() {
        return this.flags != 0;
    }

    /**
     * Returns false when there is no host or the host has no Topic.
     */
    public boolean isSector() {
        DiagramElement diagramElement = this.host;
        Topic element = diagramElement != null ? diagramElement.asListener() : null;
        return element != null && element.getLayout() == LayoutMode.OLyt_Sector;
    }

    public boolean hasFlagBits(int masked) {
        return (masked & this.flags) != 0;
    }

    public boolean hasFlag(int flags) {
        return (flags & this.flags) != 0;
    }

    /**
     * Returns {width, height}: the widest paragraph laid out unwrapped, and the sum of the layout
     * heights. It returns {0,0} without a host or text. Text size is raised only by runs larger
     * than the model default, and it carries over to later paragraphs.
     */
    public float[] measureBounds() {
        float[] dim = new float[2];
        if (this.host != null && !isTextEmpty()) {
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            float defaultFontSize = getTextModel().getFontSize();
            for (Paragraph paragraph : this.layoutInfo.getParagraphs()) {
                if (getTextModel().getCharStyles().size() > 0) {

                    for (Paragraph.Line line : paragraph.getItems()) {
                        CharStyle charstyle = (CharStyle) getTextModel().getCharStyles().get(line.getIndexKey());
                        if (charstyle != null && charstyle.getSize() > defaultFontSize) {
                            paint.setTextSize(charstyle.getSize());
                        }
                    }
                }
                ParagraphFormat style1 = getTextModel().getParaStyle(paragraph.getAlign());
                Spannable span = buildSpanText(paragraph, 1.0f, null);
                float width = Layout.getDesiredWidth(span, paint);
                int spacePercent = style1.getLineSpacing();
                // Line spacing is a percent with a floor of 1.0, so 150 gives 1.5 and 80 gives
                // 1.0.
                float sp = Math.max(spacePercent * 1.0f / 100.0f, 1.0f);
                // The layout width is the desired width rounded up, so only explicit line breaks
                // split the paragraph. 120.3 becomes 121.
                StaticLayout layout = new StaticLayout(span, paint, (int) Math.ceil((double) width), style1.getLayoutAlignment(), sp, 1.0f, false);
                dim[0] = Math.max(layout.getWidth(), dim[0]);
                dim[0] = Math.max(dim[0], width);
                dim[1] = dim[1] + ((float) layout.getHeight());
            }
            paint.recycle();
        }
        return dim;
    }

    public boolean isFixedSize() {
        return this.widthAdjusted;
    }

    public boolean hasNoText() {
        return TextUtils.isEmpty(getTextModel().concatText());
    }


    /**
     * Writes the path into defs under a fresh id, then a text element with a textPath pointing at
     * it. Each run becomes a tspan with one x value per char. Nothing is written for empty text.
     */
    public void writeTextOnPath(DomNode svg, DomNode defs, PathData pathData, boolean useReverse) {
        if (!TextUtils.isEmpty(getTextModel().concatText())) {
            if (this.host.asListener() != null && this.host.asListener().getLayout() == LayoutMode.OLyt_Sector) {
                // In sector layout useReverse is ignored. The path is reversed when the absolute
                // corner radius plus half the sweep exceeds 180. For example, 150 + 80/2 = 190, so
                // it is reversed.
                if (Math.abs(this.host.asListener().getCornerRadius()) + (this.host.asListener().getSweepAngle() * 0.5f) > 180.0f) {
                    pathData.reverseSegments();
                }
            } else if (useReverse) {
                pathData.reverseSegments();
            }
            PathBuilder builder = PathBuilder.create();
            pathData.toSubpaths(builder);
            PathInfo mInfo = builder.build();
            // A null path info writes only the defs path and text nodes built so far. The builder
            // is released either way.
            if (mInfo != null) {
                List<Pair2<Float, Float>> lineMetrics = new Vector<>();
                List<Float> drops = new Vector<>();
                List<String> lineTexts = new Vector<>();
                DecimalFormat usformat = TextUtil.getEnglishDecimalFormat("0.#");
                DomNode defn = DomNode.newNodeWithTag("path");
                defs.addChild(defn);
                int type = 0;
                // The static counter increases on every call, so each path id differs from earlier
                // ones.
                String pathName = TextUtil.formatEnglish("path%s", new Object[]{ConnectorPainter.idCounter++});
                defn.setIdAttribute("id", pathName);
                defn.setIdAttribute("d", ConnectorPainter.buildPathData(pathData, 0));
                DomNode tex = DomNode.newNodeWithTag("text");
                svg.addChild(tex);
                DomNode tspan = DomNode.newNodeWithTag("textPath");
                tspan.setIdAttribute("xlink:href", "#" + pathName);
                tex.addChild(tspan);
                String bodyText = ConnectorPainter.buildStyleString(getTextStyle().getCharFormat(), false);
                if (!TextUtils.isEmpty(bodyText)) {
                    tex.setIdAttribute("style", bodyText);
                }
                if (this.host.isFlagged()) {
                    tex.setAttribute("opacity", "0.3");
                }
                FillStyle.PooledPaint pp = FillStyle.PooledPaint.obtain();
                float totalHeight = 0.0f;
                float pathLength = -1.0f;
                // First pass, one entry per paragraph: total width, tallest line, largest descent
                // and joined text. The alignment type and the path length come from the first
                // paragraph only.
                for (Paragraph p : getTextModel().getParagraphs()) {
                    if (pathLength == -1.0f) {
                        int align = getTextModel().getParaStyle(p.getAlign()).getAlignment();
                        if ((4 & align) > 0) {
                            type = 1;
                        } else if ((2 & align) > 0) {
                            type = 2;
                        } else if ((8 & align) > 0) {
                            type = 3;
                        }
                        pathLength = mInfo.getLength();
                    }
                    StringBuilder sb = new StringBuilder();
                    float drop = 0.0f;
                    float vOffset = 0.0f;
                    float res = 0.0f;
                    for (Paragraph.Line lItem : p.getItems()) {
                        applyPaint(pp, getTextModel().getCharStyle(lItem.getIndexKey()));
                        Paint.FontMetrics fMet = pp.getFontMetrics();
                        res += pp.measureText(lItem.getTextValue());
                        vOffset = Math.max(fMet.bottom - fMet.top, vOffset);
                        drop = Math.max(fMet.descent, drop);
                        sb.append(lItem.getTextValue());
                    }
                    Pair2<Float, Float> pr = new Pair2<>();
                    pr.setFirst(Float.valueOf(res));
                    pr.setSecond(Float.valueOf(vOffset));
                    lineMetrics.add(pr);
                    drops.add(Float.valueOf(drop));
                    lineTexts.add(sb.toString());
                    totalHeight += vOffset;
                }
                int i2 = 0;
                float prevBaseLine = 0.0f;
                for (Paragraph p2 : getTextModel().getParagraphs()) {
                    // lines are always centered along the path
                    float pixOffset = (pathLength - lineMetrics.get(i2).getFirst()) * 0.5f;
                    float baseLine;
                    // The baseline is measured from the path, with positive values going down.
                    // Flag 4 centres the block of paragraphs on the path, flag 8 starts it at the
                    // path, and otherwise the block ends at the path. Cumulative heights through
                    // this paragraph are added and its largest descent is subtracted. For heights
                    // 20 and 20 with descents 5 under flag 4, the baselines are -5 and 15.
                    if (hasFlag(4)) {
                        baseLine = (-totalHeight) * 0.5f;
                        for (int spaceCount = 0; spaceCount <= i2; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    } else if (hasFlag(8)) {
                        baseLine = 0.0f;
                        for (int spaceCount = 0; spaceCount <= i2; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    } else {
                        baseLine = -totalHeight;
                        for (int spaceCount = 0; spaceCount <= i2; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    }
                    if (drops.size() > i2) {
                        baseLine -= drops.get(i2);
                    }
                    // for justified text: true at each char after which extra spacing goes
                    Vector<Boolean> vector = new Vector<>();
                    float spacing;
                    if (type == 3) {
                        String nextText = lineTexts.get(i2);
                        int scnt = 0;
                        boolean flg = false;
                        for (int spaceCount = 0; spaceCount < nextText.length(); spaceCount++) {
                            char ch = nextText.charAt(spaceCount);
                            // Outside CJK, a char that follows whitespace marks the char before
                            // it, so the extra space lands between words. A CJK char marks both
                            // its neighbour and itself, giving spacing between every char.
                            if (ch != ' ' && ch != '\n' && ch != '\t') {
                                // CJK ideographs, kana and Hangul: spacing between every char
                                if (ch > '\u4dff' && ch <= '\ua000'
                                        || ch > '\u303f' && ch < '\u3100'
                                        || ch > '\u31ef' && ch < '\u3200'
                                        || ch > '\uabff' && ch < '\ud7b0') {
                                    if (vector.size() > 0 && !vector.lastElement()) {
                                        vector.setElementAt(Boolean.TRUE, vector.size() - 1);
                                        scnt++;
                                    }
                                    vector.add(Boolean.TRUE);
                                    scnt++;
                                } else {
                                    if (flg && !vector.lastElement()) {
                                        vector.setElementAt(Boolean.TRUE, vector.size() - 1);
                                        scnt++;
                                    }
                                    vector.add(Boolean.FALSE);
                                }
                                flg = false;
                            } else {
                                vector.add(Boolean.FALSE);
                                flg = true;
                            }
                        }
                        // The last char never carries spacing, so nothing is added after the line
                        // ends.
                        if (vector.size() > 0 && vector.lastElement()) {
                            vector.setElementAt(Boolean.FALSE, vector.size() - 1);
                            scnt--;
                        }
                        if (scnt == 0) {
                            // no gaps found: spread between all non-blank chars
                            vector.clear();
                            int previous = 0;
                            for (int spaceCount = 0; spaceCount < nextText.length(); spaceCount++) {
                                if (nextText.charAt(spaceCount) != ' ' && nextText.charAt(spaceCount) != '\n' && nextText.charAt(spaceCount) != '\t') {
                                    if (previous != 0 && !vector.lastElement()) {
                                        vector.setElementAt(Boolean.TRUE, vector.size() - 1);
                                        scnt++;
                                    }
                                    vector.add(Boolean.TRUE);
                                    scnt++;
                                    previous = 0;
                                } else {
                                    if (previous == 0 && vector.size() > 0 && vector.lastElement()) {
                                        vector.setElementAt(Boolean.FALSE, vector.size() - 1);
                                        scnt--;
                                    }
                                    vector.add(Boolean.FALSE);
                                    previous = 1;
                                }
                            }
                            if (vector.size() > 0 && vector.lastElement()) {
                                vector.setElementAt(Boolean.FALSE, vector.size() - 1);
                                scnt--;
                            }
                        }
                        // Spacing is the unused path length shared over the marked gaps. With a
                        // path of 300, text of 240 and 4 gaps, each gap gets 15. When the text is
                        // longer than the path the result is clamped to 0.
                        if (scnt > 0) {
                            spacing = (pathLength - lineMetrics.get(i2).getFirst()) / scnt;
                        } else {
                            spacing = 0.0f;
                        }
                        if (spacing < 0.0f) {
                            spacing = 0.0f;
                        }
                    } else {
                        spacing = 0.0f;
                    }
                    // lastNum runs across all runs of the paragraph because the marks were built
                    // from the paragraph's joined text. The bounds check gives no spacing past the
                    // last mark.
                    int lastNum = 0;
                    for (int i = 0; i < p2.getItems().size(); i++) {
                        Paragraph.Line item = (Paragraph.Line) p2.getItems().get(i);
                        CharStyle cStyle2 = getTextModel().getCharStyle(item.getIndexKey());
                        applyPaint(pp, cStyle2);
                        String itemText = item.getTextValue();
                        StringBuilder spanText = new StringBuilder();
                        for (int j = 0; j < itemText.length(); j++) {
                            float res = pp.measureText(itemText.substring(j, j + 1));
                            // The x list holds one space-separated value per char, each advanced
                            // by that char's width plus any gap spacing.
                            spanText.append(usformat.format((double) pixOffset));
                            spanText.append(" ");
                            if (lastNum < vector.size() && vector.get(lastNum)) {
                                pixOffset += spacing;
                            }
                            pixOffset += res;
                            lastNum++;
                        }
                        DomNode subNode = DomNode.newNodeWithTag("tspan");
                        tspan.addChild(subNode);
                        subNode.setEscapedText(itemText);
                        bodyText = ConnectorPainter.buildStyleString(cStyle2, true);
                        if (!TextUtils.isEmpty(bodyText)) {
                            subNode.setIdAttribute("style", bodyText);
                        }
                        subNode.setIdAttribute("x", spanText.toString());
                        // dy is a relative shift, so only the first run of a paragraph sets it, as
                        // the distance from the previous baseline. Baselines -5 and 15 give dy -5
                        // and then 20.
                        if (i == 0) {
                            subNode.setIdAttribute("dy", String.valueOf(baseLine - prevBaseLine));
                        }
                    }
                    i2++;
                    prevBaseLine = baseLine;
                }
                pp.recycle();
            }
            builder.release();
        }
    }
}
