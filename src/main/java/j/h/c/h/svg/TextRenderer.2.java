package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.SvgIds;
import app.core.mindmap.layout.geometry.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.RecordedPath;
import app.core.mindmap.layout.style.StyleEntry;
import app.core.mindmap.layout.style.StyleGroup;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// Lays out a shape's text, writes it as SVG and builds the spannable text used for drawing.
public class TextRenderer {
    public DiagramShape host;
    public StyleEntry primaryStyle;
    public StyleEntry secondaryStyle;
    public StyleGroup styleGroup;
    public TextModel textModel;
    public String content;
    public float scale;
    public boolean dirty;
    public WeakReference<Context> contextRef;
    public RectF bounds;
    public String groupId;
    public SparseArray<TextItem> items;
    public List<Float> widths;
    public SparseArray<List<TextRun>> runs;
    public SparseIntArray indexMap = new SparseIntArray();
    public List<Float> widths2 = new ArrayList<>(1);
    public float[] position = new float[2];
    public float textWidth;
    public float textHeight;

    public static class TextRun {
        public float ascent;
        public String text;
        public float width;

        public TextRun(int code, float width1, float height, String str, float width, float height2, int ascent, int descent) {
            this.text = str;
            this.width = height2;
        }
    }

    public SpannableStringBuilder toSpannable(MindDocument mindDocument) {
        return textModel.toSpannable(mindDocument, 0, true);
    }

    /**
     * Adds to node a <g> whose id is the host id plus the group suffix, holding one <text>. It
     * returns before that when host is null. When the text is empty, only the empty group and text
     * element are written. The given path may be reversed in place before its subpaths are read.
     */
    public void writeSvgText(DomNode node, PathData path) {
        if (this.host == null) {
            return;
        }

        this.groupId = this.host.getIdText() + SvgIds.textGroupSuffix;
        DomNode groupNode = DomNode.newNodeWithTagAndCollections("g");
        groupNode.updateDepth();
        groupNode.setIdAttribute("id", this.groupId);
        node.addChild(groupNode);
        String textId = this.host.getIdText() + SvgIds.textSuffix;
        DomNode textNode = DomNode.newNodeWithTagAndCollections("text");
        textNode.setIdAttribute("id", textId);
        groupNode.addChild(textNode);
        // The group and text element are added before this check, so their ids appear in the
        // output even when there is no text.
        if (TextUtils.isEmpty(getStyle3().concatText())) {
            return;
        }

        // Reverse the path where the text would otherwise run upside down
        if (this.host == null || this.host.asListener() == null || this.host.asListener().getLayoutMode() != LayoutMode.OLyt_Sector) {
            RecordedPath recorded = RecordedPath.obtain();
            path.drawTo(recorded);
            PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(recorded, false);
            float[] pos = new float[2];
            float[] tan = new float[2];
            pathMeasure.getPosTan(pathMeasure.getLength() * 0.5f, pos, tan);
            recorded.recycle();
            float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
            if ((degrees >= 90.0f && degrees <= 180.0f) || (degrees >= -180.0f && degrees < -90.0f)) {
                path.reverseSegments();
            }
        } else if ((Math.abs(this.host.asListener().getStartAngle()) + (this.host.asListener().getSweepAngle() * 0.5f)) > 180.0f) {
            path.reverseSegments();
        }
        PathBuilder builder = PathBuilder.obtain();
        path.toSubpaths(builder);
        PathInfo pathInfo = builder.getPathInfo();
        // With no path info only the empty text element remains, but the builder is still recycled
        // below.
        if (pathInfo != null) {
            Vector lineSizes = new Vector();
            Vector lineDescents = new Vector();
            Vector lineTexts = new Vector();
            DecimalFormat format = TextUtil.newDecimalFormat("0.#");
            DomNode pathNode = DomNode.newNodeWithTag("path");
            StringBuilder sb = new StringBuilder();
            // Ids come from counters shared through SvgIds, so every path, textPath and tspan
            // written gets a distinct number.
            int pathId = SvgIds.pathId;
            SvgIds.pathId = pathId + 1;
            sb.append(pathId);
            sb.append("");
            pathNode.setAttribute("id", sb.toString());
            pathNode.setAttribute("d", SvgIds.toPathData(path, 0));
            pathNode.setAttribute("fill", "none");
            pathNode.setAttribute("stroke", "none");
            textNode.addChild(pathNode);
            DomNode textPathNode = DomNode.newNodeWithTag("textPath");
            StringBuilder sb2 = new StringBuilder();
            int textPathId = SvgIds.textPathId;
            SvgIds.textPathId = textPathId + 1;
            sb2.append(textPathId);
            sb2.append("");
            textPathNode.setAttribute("id", sb2.toString());
            textPathNode.setAttribute("xlink:href", "#" + pathNode.getNodeId());
            textNode.addChild(textPathNode);
            String textStyle = SvgIds.toStyle(getTextStyle().getCharFormat());
            if (!TextUtils.isEmpty(textStyle)) {
                textNode.setAttribute("style", textStyle);
            }
            FillStyle.Paint2 paint = FillStyle.Paint2.obtain();
            int alignMode = 0;
            float totalHeight = 0.0f;
            float pathLength = -1.0f;
            // The first pass measures each paragraph as a single line. Width is the sum of its
            // runs, height the largest bottom - top, and descent the largest descent. Alignment
            // and path length are read only on the first paragraph, with -1 marking not yet read.
            for (Paragraph paragraph : getStyle3().getParagraphs()) {
                if (pathLength == -1.0f) {
                    int alignment = getStyle3().getParaStyle(paragraph.getAlign()).getAlignment();
                    if ((alignment & 4) > 0) {
                        alignMode = 1;
                    } else if ((alignment & 2) > 0) {
                        alignMode = 2;
                    } else if ((alignment & 8) > 0) {
                        alignMode = 3;
                    }
                    pathLength = pathInfo.getLength();
                }
                StringBuilder lineText = new StringBuilder();
                float lineHeight = 0.0f;
                float lineDescent = 0.0f;
                float lineWidth = 0.0f;
                for (Paragraph.Line line : paragraph.getItems()) {
                    applyPaint(paint, getStyle3().getCharStyle(line.getIndexKey()));
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    lineWidth += paint.measureText(line.getTextValue());
                    lineHeight = Math.max(fontMetrics.bottom - fontMetrics.top, lineHeight);
                    lineDescent = Math.max(fontMetrics.descent, lineDescent);
                    lineText.append(line.getTextValue());
                }
                Pair2 size = new Pair2();
                size.setFirst(Float.valueOf(lineWidth));
                size.setSecond(Float.valueOf(lineHeight));
                lineSizes.add(size);
                lineDescents.add(Float.valueOf(lineDescent));
                lineTexts.add(lineText.toString());
                totalHeight += lineHeight;
            }
            int lineIndex = 0;
            float glyphWidth = 0.0f;
            float previousDy = 0.0f;
            for (int paragraphIndex = 0; paragraphIndex < getStyle3().getParagraphs().size(); paragraphIndex++) {
                Paragraph paragraph2 = getStyle3().getParagraphs().get(paragraphIndex);
                // Each line is centred on the path. A path of 200 and a line of 120 start the
                // first glyph at x = 40.
                float x = (pathLength - ((Float) ((Pair2) lineSizes.get(lineIndex)).getFirst()).floatValue()) * 0.5f;
                float dy;
                // dy is the baseline offset: the heights of the lines up to and including this
                // one, less this line's descent. It is shifted by -total/2 under flag 4, by 0
                // under flag 8, and by -total otherwise. For two lines of 20 under flag 4, the
                // baselines sit at 0 and 20 before the descents.
                if (hasFlag(4)) {
                    dy = (-totalHeight) * 0.5f;
                    for (int i = 0; i <= lineIndex; i++) {
                        dy += ((Float) ((Pair2) lineSizes.get(i)).getSecond()).floatValue();
                    }
                } else if (hasFlag(8)) {
                    dy = 0.0f;
                    for (int i = 0; i <= lineIndex; i++) {
                        dy += ((Float) ((Pair2) lineSizes.get(i)).getSecond()).floatValue();
                    }
                } else {
                    dy = -totalHeight;
                    for (int i = 0; i <= lineIndex; i++) {
                        dy += ((Float) ((Pair2) lineSizes.get(i)).getSecond()).floatValue();
                    }
                }
                if (lineDescents.size() > lineIndex) {
                    dy -= ((Float) lineDescents.get(lineIndex)).floatValue();
                }
                // For justified text, marks after which glyphs the extra spacing goes
                Vector gapAfter = new Vector();
                float spacing = 0.0f;
                if (alignMode == 3) {
                    String text = (String) lineTexts.get(lineIndex);
                    int gapCount = 0;
                    boolean afterSpace = false;
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\t') {
                            gapAfter.add(Boolean.FALSE);
                            afterSpace = true;
                        } else if ((text.charAt(i) > '\u4dff' && text.charAt(i) <= '\ua000') || ((text.charAt(i) > '\u303f' && text.charAt(i) < '\u3100') || ((text.charAt(i) > '\u31ef' && text.charAt(i) < '\u3200') || (text.charAt(i) > '\uabff' && text.charAt(i) < '\ud7b0')))) {
                            if (gapAfter.size() > 0 && !((Boolean) gapAfter.lastElement()).booleanValue()) {
                                gapAfter.setElementAt(true, gapAfter.size() - 1);
                                gapCount++;
                            }
                            gapAfter.add(true);
                            gapCount++;
                            afterSpace = false;
                        } else {
                            if (afterSpace && !((Boolean) gapAfter.lastElement()).booleanValue()) {
                                gapAfter.setElementAt(true, gapAfter.size() - 1);
                                gapCount++;
                            }
                            gapAfter.add(false);
                            afterSpace = false;
                        }
                    }
                    // A gap after the last glyph is dropped so the line ends at the path's end.
                    if (gapAfter.size() > 0 && ((Boolean) gapAfter.lastElement()).booleanValue()) {
                        gapAfter.setElementAt(false, gapAfter.size() - 1);
                        gapCount--;
                    }
                    // With no gaps found, such as a single word, the gap goes after every
                    // non-space glyph except one followed by whitespace. "abc" gets two gaps,
                    // after a and b.
                    if (gapCount == 0) {
                        gapAfter.clear();
                        boolean inSpace = false;
                        for (int i = 0; i < text.length(); i++) {
                            if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\t') {
                                if (!inSpace && gapAfter.size() > 0 && ((Boolean) gapAfter.lastElement()).booleanValue()) {
                                    gapAfter.setElementAt(false, gapAfter.size() - 1);
                                    gapCount--;
                                }
                                gapAfter.add(false);
                                inSpace = true;
                            } else {
                                if (inSpace && !((Boolean) gapAfter.lastElement()).booleanValue()) {
                                    gapAfter.setElementAt(true, gapAfter.size() - 1);
                                    gapCount++;
                                }
                                gapAfter.add(true);
                                gapCount++;
                                inSpace = false;
                            }
                        }
                        if (gapAfter.size() > 0 && ((Boolean) gapAfter.lastElement()).booleanValue()) {
                            gapAfter.setElementAt(false, gapAfter.size() - 1);
                            gapCount--;
                        }
                    }
                    if (gapCount > 0) {
                        spacing = (pathLength - ((Float) ((Pair2) lineSizes.get(lineIndex)).getFirst()).floatValue()) / gapCount;
                    }
                    // A line longer than the path gets no negative spacing; it simply overruns.
                    if (spacing < 0.0f) {
                        spacing = 0.0f;
                    }
                }
                // glyphIndex runs across all runs of the line, because gapAfter was built from the
                // joined line text.
                int glyphIndex = 0;
                for (int itemIndex = 0; itemIndex < paragraph2.getItems().size(); itemIndex++) {
                    Paragraph.Line line2 = paragraph2.getItems().get(itemIndex);
                    CharStyle charStyle = getStyle3().getCharStyle(line2.getIndexKey());
                    applyPaint(paint, charStyle);
                    String textValue2 = line2.getTextValue();
                    StringBuilder xList = new StringBuilder();
                    int start = 0;
                    // One x value is written per char, as an absolute offset along the path.
                    while (start < textValue2.length()) {
                        int end = start + 1;
                        glyphWidth = paint.measureText(textValue2.substring(start, end));
                        xList.append(format.format(x));
                        xList.append(" ");
                        if (glyphIndex < gapAfter.size() && ((Boolean) gapAfter.get(glyphIndex)).booleanValue()) {
                            x += spacing;
                        }
                        x += glyphWidth;
                        glyphIndex++;
                        start = end;
                    }
                    DomNode spanNode = DomNode.newNodeWithTag("tspan");
                    StringBuilder sb5 = new StringBuilder();
                    int tspanId = SvgIds.tspanId;
                    SvgIds.tspanId = tspanId + 1;
                    sb5.append(tspanId);
                    sb5.append("");
                    spanNode.setAttribute("id", sb5.toString());
                    textPathNode.addChild(spanNode);
                    spanNode.setEscapedText(textValue2);
                    String spanStyle = SvgIds.toStyle(charStyle);
                    if (!TextUtils.isEmpty(spanStyle)) {
                        spanNode.setAttribute("style", spanStyle);
                    }
                    spanNode.setAttribute("textLength", format.format(glyphWidth));
                    spanNode.setAttribute("lengthAdjust", "spacingAndGlyphs");
                    spanNode.setAttribute("x", xList.toString());
                    // dy is relative in SVG, so only the first tspan of a line carries it, minus
                    // the previous line's dy.
                    if (itemIndex == 0) {
                        spanNode.setAttribute("dy", String.valueOf(dy - previousDy));
                    }
                }
                lineIndex++;
                previousDy = dy;
            }
            paint.recycle();
        }
        builder.recycle();
    }

    /**
     * Builds drawing text for one paragraph, with sizes scaled by f. A marked line becomes a
     * placeholder "p". It carries an ImageSpan over an ALPHA_8 bitmap sized by iArr when that is
     * non-null, otherwise by the font spec's indent and spacing times f. Bitmap.createBitmap
     * throws when either size is 0 or less.
     */
    public Spannable buildSpannable(Paragraph paragraph, float f, int[] iArr) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (Paragraph.Line line : paragraph.getItems()) {
            if (line.isMarked()) {
                int length = spannableStringBuilder.length();
                spannableStringBuilder.append((CharSequence) "p");
                FontSpec fontSpec = (FontSpec) this.textModel.getFontSpecs().get(line.getMarker());
                // Without a font spec for the marker, the "p" stays as plain text with no span.
                if (fontSpec != null) {
                    Bitmap createBitmap = Bitmap.createBitmap(iArr != null ? iArr[0] : (int) (fontSpec.indent * f), iArr != null ? iArr[1] : (int) (fontSpec.spacing * f), Bitmap.Config.ALPHA_8);
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is
                    // not covered.
                    spannableStringBuilder.setSpan(new ImageSpan(getContext(), createBitmap), length, length + 1, 33);
                }
            } else {
                String textValue = line.getTextValue();
                // An empty run in an empty paragraph becomes "\n" so the paragraph still takes a
                // line.
                if (TextUtils.isEmpty(textValue) && TextUtils.isEmpty(paragraph.getText())) {
                    textValue = "\n";
                }
                CharStyle charStyle = this.textModel.getCharStyle(line.getIndexKey());
                int length2 = spannableStringBuilder.length();
                int length3 = textValue.length() + length2;
                spannableStringBuilder.append((CharSequence) textValue);
                SpanUtils.setForegroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getColor()), length2, length3);
                SpanUtils.setBackgroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getBkColor()), length2, length3);
                // Sizes are truncated after scaling; 12 at f = 1.5 gives 18, and 11 gives 16.
                SpanUtils.setAbsoluteSizeRange(spannableStringBuilder, (int) (charStyle.getSize() * f), length2, length3);
                SpanUtils.setTypeface(charStyle.getFamily(), spannableStringBuilder, length2, length3);
                // Bold and italic together use one combined span rather than two.
                if (charStyle.isBold() && charStyle.isItalic()) {
                    SpanUtils.setBoldItalicRange(spannableStringBuilder, length2, length3);
                } else if (charStyle.isBold()) {
                    SpanUtils.setBoldRange(spannableStringBuilder, length2, length3);
                } else if (charStyle.isItalic()) {
                    SpanUtils.setItalicRange(spannableStringBuilder, length2, length3);
                }
                if (charStyle.isUnderline()) {
                    SpanUtils.setUnderlineRange(spannableStringBuilder, length2, length3);
                }
                if (charStyle.isStrikeOut()) {
                    SpanUtils.setStrikethroughRange(spannableStringBuilder, length2, length3);
                }
            }
        }
        return spannableStringBuilder;
    }
}
