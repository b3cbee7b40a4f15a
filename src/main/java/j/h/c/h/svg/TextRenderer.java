/*
 * Lays out a shape's rich text and turns it into Canvas drawing, SVG DOM nodes, and saved state
 * (XML, KWText and TextRunState records). The text lives in layoutInfo; the box is a width in
 * primaryFont, a height in endPath and a centre in anchor. size, measuredWidth, baseSize, baseline
 * and widthAdjusted together decide the wrap width that availableWidth hands to every layout.
 * Loaders call updateLayout, which runs measureLayout before layoutLines so the natural width is
 * known when lines break. Path writers place text glyph by glyph along the first subpath of a
 * PathData, and SVG ids come from shared static counters.
 */
package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.file2.util.MapFileUtils;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.SvgIds;
import app.mindmap.layout.Topic;
import app.edit.command.TextRunState;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.format.types.ElementId;
import app.util.BitmapUtils;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.graphics.PathMeasure;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.Pair2;
import app.geometry.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.RecordedPath;
import java.util.Vector;
import app.mindmap.layout.FillStyle.PooledPaint;
import android.os.Build;
import android.text.Layout;
import app.sector.geom.ScreenScale;
import app.mindmap.layout.ConnectorPainter;
import app.sector.geom.PathPoints;
import java.util.Objects;
import com.melnoro.edbean.kiwi.KWText;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.graphics.Canvas;
import android.text.Html;
import app.geometry.SegmentNode;
import app.geometry.Vec2;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.XmlElement;
import app.sector.geom.AngleMath;
import android.graphics.Color;
import android.text.TextPaint;
import com.melnoro.edbean.kiwi.Rect;
import app.office.style.FontProps;
import app.office.style.ParagraphProps;

/**
 * SVG文本渲染器
 */
public class TextRenderer {

	/**
	 * One text run emitted by writeSvgText and kept per finished line in labelGroups. writeSvgText
	 * passes the run's font descent as the width argument, which is the value finishLine reads
	 * back as width; x is assigned by finishLine once the line has been aligned.
	 */
	public static class TextRun {

		public float x;
		public String text;
		public float width;

		public TextRun(int index, float x, float y, String text, float height, float width, int start, int end) {
			this.text = text;
			this.width = width;
		}
	}

    /**
     * Minimum height, in canvas pixels, that drawLayouts gives a paragraph whose text is the whole
     * content; a shorter layout is pushed down by half the difference before it is drawn.
     */
    private static final float DRAW_HEIGHT_PX = 14.0f;
	/**
	 * Centre of the text box in the host's local coordinates; getPosition copies it, and
	 * getTransformedPosition maps it through the host matrix onto the page.
	 */
	public PathPoint anchor;
	/**
	 * Holds the box width: getWidth reads it, and setXScale and copyXScale write it.
	 */
	public PathCoord primaryFont;
	/**
	 * Holds the box height: getHeight reads it, and setFontScale and setBorderStyle write it.
	 */
	public PathCoord endPath;
	/**
	 * Wrap mode. When true, availableWidth returns baseSize, appendXml writes WidthAdjusted=1, and
	 * writeSvgText wraps words at availableWidth instead of defaultWidth.
	 */
	public boolean widthAdjusted;
	/**
	 * Text model with the paragraphs, per-run character styles, paragraph styles and inline
	 * images; every layout, draw and export method reads from it.
	 */
	public TextModel layoutInfo;
	/**
	 * Bit set. Bits 2, 4 and 8 choose the path placement saved as AlongPath 1, 2 and 3, and 4 and
	 * 8 also pick where the baseline sits in path layouts. Bit 256 makes the next path draw
	 * relayout once and then clears itself; bit 1 narrows the width of empty text.
	 */
	public int flags;
	/**
	 * Second string stored after the text spans in TextRunState records; parseXml fills it from an
	 * HtmlText element.
	 */
	public String text;

	public DiagramShape host;
	/**
	 * Held weakly, so getContext returns null once the context has been collected.
	 */
	public WeakReference<Context> contextRef;
	/**
	 * Outline rectangle. It is saved and loaded only when a path placement bit is set, and
	 * drawTextLayout and drawOnPath reset it to the drawn glyph extent grown by 10 on each side.
	 */
	public RectF bounds;
	public RectF bounds2;
	public float[] pointBuffer = new float[2];
	/**
	 * Measured content size as [width, height], written by measureSize and layoutLines and then
	 * copied into the box through setXScale and setFontScale.
	 */
	public float[] size;

	/**
	 * Id of the last SVG group written by an export method; getLabelId returns it.
	 */
	public String groupId;
	/**
	 * Boxes keyed by consecutive indices from 0. buildLineBoxes puts one per character plus
	 * zero-width paragraph-break boxes, while layoutLines puts only the break boxes. Because keys
	 * are dense, get(size() - 1) is the last box.
	 */
	public SparseArray<CharInfo> textRuns;

	/**
	 * Paragraph index to line count, filled by layoutLines; drawLayouts uses it to give
	 * single-line paragraphs extra room.
	 */
	public SparseIntArray indexMap = new SparseIntArray();
	/**
	 * Height of each paragraph in unscaled units, filled by layoutLines; drawLayouts treats an
	 * empty list as not yet laid out.
	 */
	public List<Float> paragraphHeights = new ArrayList<>(1);
	/**
	 * Bottom y of each line that finishLine closes during writeSvgText, in order of closing.
	 */
	public List<Float> widths;
	/**
	 * Runs of each closed line, keyed by the position of the matching entry in widths.
	 */
	public SparseArray<List<TextRun>> labelGroups;
	/**
	 * Wrap width. It starts at defaultWidth and comes from WarpWidth or KWText on load;
	 * measureLayout and measureSize only ever raise it.
	 */
	public float baseSize;
	/**
	 * Set by measureLayout: 0 when no character is laid out, otherwise 12, because the min and max
	 * pair in its loop always ends on the 12 floor.
	 */
	public float scale;
	/**
	 * Natural width of the widest line, from measureLayout or measureSize; availableWidth caps the
	 * wrap width at it when not wrapping.
	 */
	public float measuredWidth;
	/**
	 * Fixed width limit set by setFixedWidth; the constructors reset it to defaultWidth, and
	 * writeSvg ellipsizes pending text to it.
	 */
	public float baseline;
	
	// 文本换行的宽度阈值
	public static int maxWidth = 1500;
	/**
	 * Default for baseSize and baseline, and the word-wrap limit in writeSvgText when wrap mode is
	 * off; appendXml omits WarpWidth when baseSize equals it.
	 */
	public static int defaultWidth = 500;
    /**
     * Last drawn glyph origin after a path draw, or the last break box's left and top after
     * layoutLines; getPoints returns this same array, not a copy.
     */
    public float[] position = new float[2];
    /**
     * Width that availableWidth returns for topics in sector layout.
     */
    public float sectorWidth;

	/**
	 * baseSize is set before copyFrom, so the source may replace it. baseline is set afterwards,
	 * so it always starts at defaultWidth.
	 */
	public TextRenderer(Context context, TextRenderer source, DiagramShape host) {
		// initialize must run first: it allocates the PathCoord, PathPoint, bounds, size and model
		// objects that copyFrom then writes into.
		initialize(context, host);
		baseSize = defaultWidth;
		copyFrom(source);
		baseline = defaultWidth;
	}

    public TextRenderer(Context context, DiagramShape host) {
        initialize(context, host);
        baseSize = defaultWidth;
        // 257 is bit 256 plus bit 1; normalizeFlags passes it through unchanged, so the first path
        // draw relayouts and empty text is measured narrow.
        flags = normalizeFlags(257);
        baseline = defaultWidth;
    }

	// Reads the values back in the order they were recorded; the index arrays are advanced as cursors.
	public void applyRenderData(TextRunState record, int[] intIndex, int[] floatIndex, int[] textIndex, TextFormat state, BackgroundController doc) {
		if (record == null) {
			return;
		}
		// Each block reads only when its mask bit is in record.kind and mirrors the matching block
		// of collectLayoutData; reading with a different kind than was written shifts every later
		// cursor.
		if ((record.kind & 0x2012) != 0) {
			flags = normalizeFlags(record.spanStarts.get(intIndex[0]++).intValue());
			// 14 is 2 | 4 | 8, so the four outline floats are present only when a path placement
			// bit is set in the flags just read.
			if (hasFlag(14)) {
				bounds.left = record.spanSizes.get(floatIndex[0]++).floatValue();
				bounds.top = record.spanSizes.get(floatIndex[0]++).floatValue();
				bounds.right = record.spanSizes.get(floatIndex[0]++).floatValue();
				bounds.bottom = record.spanSizes.get(floatIndex[0]++).floatValue();
			}
		}
		if ((record.kind & 0x2010) != 0) {
			// Nine floats then one int, in write order: size, box width and height, anchor,
			// baseSize, measuredWidth, baseline, and wrap mode stored as 1 for true.
			size[0] = record.spanSizes.get(floatIndex[0]++).floatValue();
			size[1] = record.spanSizes.get(floatIndex[0]++).floatValue();
			primaryFont.setValue(record.spanSizes.get(floatIndex[0]++).floatValue());
			endPath.setValue(record.spanSizes.get(floatIndex[0]++).floatValue());
			anchor.setXValue(record.spanSizes.get(floatIndex[0]++).floatValue());
			anchor.setYValue(record.spanSizes.get(floatIndex[0]++).floatValue());
			baseSize = record.spanSizes.get(floatIndex[0]++).floatValue();
			measuredWidth = record.spanSizes.get(floatIndex[0]++).floatValue();
			baseline = record.spanSizes.get(floatIndex[0]++).floatValue();
			widthAdjusted = record.spanStarts.get(intIndex[0]++).intValue() == 1;
		}
		if ((record.kind & 0x20) != 0) {
			// The color reads its own entries and advances intIndex itself, so it must come
			// before the mask int read below.
			getTextStyle().getColor().fromIntList(record.spanStarts, intIndex);
		}
		if ((record.kind & 0x800) != 0) {
			getTextStyle().setMask(record.spanStarts.elementAt(intIndex[0]++).intValue());
			getTextStyle().readFrom(record, intIndex, floatIndex, textIndex);
		}
		if ((record.kind & 0x30) != 0) {
			// Two spans follow in order: the styled body, which is loaded into the model, and the
			// plain second string.
			SpannableString string = record.spans.elementAt(textIndex[0]++);
			Shape shape = this.host;
			// Images resolve against the host document's cache directory, against an empty path
			// when the host has no document, or against doc's directory when there is no host.
			String dir = shape != null ? shape.getDocument() != null ? this.host.getDocument().getDocumentModel().getCacheDir() : "" : doc.getCacheDir();
			getTextModel().loadTextWithStyles(string, dir, state, 0, doc, null);
			text = record.spans.elementAt(textIndex[0]++).toString();
		}
	}

	/**
	 * Delegates to the model, which builds the spans including images resolved through doc.
	 */
	public SpannableStringBuilder toSpannable(BackgroundController doc) {
		return layoutInfo.toSpannableWithImages(doc);
	}
	
	public void setWrapText(boolean wrapText) {
		this.widthAdjusted = wrapText;
	}
	
	public RectF getBounds(){
		return this.bounds;
	}
	
	public void setXScale(float value) {
		primaryFont.setValue(value);
	}

	public void copyXScale(PathCoord other) {
		primaryFont.setValue(other.getValue());
	}

	public PathPoint getRenderer() {
		return anchor;
	}
	
	public float getEffectiveHeight() {
		// Sector layout uses baseline, wrap mode uses baseSize, otherwise the larger of baseSize
		// and scale; with baseSize 500 and scale 12 that gives 500.
		return isSector() ? baseline : (widthAdjusted ? baseSize : Math.max(baseSize, scale));
	}
	
	public void setFixedWidth(float width) {
		this.baseline = width;
	}

	public void setWrapText2Placeholder() {
	}
	
	public Spannable buildStyledText(CharStyle charStyle, CharSequence text, float scale) {
		// Every span below covers the whole text, so the result carries one uniform style.
		Spannable sb = new SpannableStringBuilder(text);
		
		// STEP 1: Foreground color
		String colorStr = charStyle.getColor();
		SpanUtils.setForegroundColor(sb, colorStr);
		
		// STEP 2: Background color
		String bkColorStr = charStyle.getBkColor();
		SpanUtils.setBackgroundColor(sb, bkColorStr);
		
		// STEP 3: Font size
		int sizeValue = (int) (charStyle.getSize() * scale);
		// The scaled size is truncated to whole pixels; size 13 at scale 1.5 gives 19.
		SpanUtils.setAbsoluteSize(sb, sizeValue);
		
		// STEP 4: Typeface with style
		String fontFamily = charStyle.getFamily();
		SpanUtils.setTypeface(fontFamily, sb, 0, sb.length());
		boolean isBold = charStyle.isBold();
		boolean isItalic = charStyle.isItalic();
		// Bold and italic together get one combined span rather than two separate ones.
		if (isBold && isItalic) {
			SpanUtils.setBoldItalic(sb);
		} else if (isBold) {
			SpanUtils.setBold(sb);
		} else if (isItalic) {
			SpanUtils.setItalic(sb);
		}
		
		// STEP 5: Underline
		boolean underline = charStyle.isUnderline();
		if (underline) {
			SpanUtils.setUnderline(sb);
		}
		
		// STEP 6: Strikethrough
		boolean strikethrough = charStyle.isStrikeOut();
		if (strikethrough) {
			SpanUtils.setStrikethrough(sb);
		}
		
		return sb;
	}
	
	public PointF getCenter() {
        // Starts from the page-bounds corner when there is a host, else from the anchor, then
        // moves by half the slack between box and content. Example: width 100 and size[0] 60 shift
        // x by 20; a content width under 12 counts as 12.
        PointF result;
        if (this.host != null) {
            RectF bounds = getPageBounds();
            result = new PointF(bounds.left, bounds.top);
        } else {
            result = getPosition();
        }
        float textWidth = Math.max(this.size[0], 12.0f);
        result.x = (float) (result.x + (getWidth() - textWidth) * 0.5d);
        result.y = (float) (result.y + (getHeight() - this.size[1]) * 0.5d);
        return result;
    }

    public Spannable buildSpanText(Paragraph para, float scaleFactor, int[] dimensionHolder) {
        // Each Line of the paragraph is one run; runs are appended in order, so each span's range
        // is that run's own slice of the builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Iterator it = para.getItems().iterator();
        while (it.hasNext()) {
            Paragraph.Line line = (Paragraph.Line) it.next();
            if (line.isMarked()) {
                int start = spannableStringBuilder.length();
                // A one-character placeholder carries the ImageSpan. Its flag is
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text appended next to it does not take the image.
                // Without a spec or host, the "p" stays as plain text.
                spannableStringBuilder.append("p");
                FontSpec fontSpec = layoutInfo.getImages().get(line.getMarker());
                if (!(fontSpec == null || this.host == null)) {
                    // The bitmap is decoded at the requested size (dimensionHolder, or the spec's
                    // indent and spacing times scaleFactor) and then scaled to exactly indent by
                    // spacing times scaleFactor.
                    Bitmap bitmap2 = BitmapUtils.decodeBitmap(fontSpec.resolvePath(this.host.getDocument().getDocumentModel()), dimensionHolder != null ? dimensionHolder[0] : (int) (fontSpec.indent * scaleFactor), dimensionHolder != null ? dimensionHolder[1] : (int) (fontSpec.spacing * scaleFactor));
                    Bitmap bitmap = BitmapUtils.scale(bitmap2, (int) (fontSpec.indent * scaleFactor), (int) (fontSpec.spacing * scaleFactor));
                    spannableStringBuilder.setSpan(new ImageSpan(getContext(), bitmap), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                CharStyle charStyle = layoutInfo.getCharStyle(line.getIndexKey());
                String textItem = line.getTextValue();
                // An empty run in an empty paragraph becomes a single space so the layout still
                // gets a line of the run's height; that space gets no background color.
                boolean isEmptyText = TextUtils.isEmpty(textItem) && TextUtils.isEmpty(para.getText());
                if (isEmptyText) {
                    textItem = " ";
                }
                int start = spannableStringBuilder.length();
                int len = textItem.length();
                spannableStringBuilder.append(textItem);
                int end = len + start;
                SpanUtils.setForegroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getColor()), start, end);
                if (!isEmptyText) {
                    SpanUtils.setBackgroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getBkColor()), start, end);
                }
                // The size is truncated after scaling, as in buildSpannable.
                SpanUtils.setAbsoluteSizeRange(spannableStringBuilder, (int) (charStyle.getSize() * scaleFactor), start, end);
                SpanUtils.setTypeface(charStyle.getFamily(), spannableStringBuilder, start, end);
                boolean bold = charStyle.isBold();
                boolean italic = charStyle.isItalic();
                if (bold && italic) {
                    SpanUtils.setBoldItalicRange(spannableStringBuilder, start, end);
                } else if (bold) {
                    SpanUtils.setBoldRange(spannableStringBuilder, start, end);
                } else if (italic) {
                    SpanUtils.setItalicRange(spannableStringBuilder, start, end);
                }
                boolean underline = charStyle.isUnderline();
                if (underline) {
                    SpanUtils.setUnderlineRange(spannableStringBuilder, start, end);
                }
                boolean strike = charStyle.isStrikeOut();
                if (strike) {
                    SpanUtils.setStrikethroughRange(spannableStringBuilder, start, end);
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Writes the label and text as SVG: a g group holding a text node, with background rects and
     * images added straight to parentNode. Characters are placed one at a time and wrapped, and
     * finishLine aligns and closes each line. usePercent places the box by anchor minus half its
     * size instead of getCenter, embeds images as base64, and uses textCss instead of textFillCss.
     * Nothing is written without a host.
     */
    public void writeSvgText(DomNode parentNode, boolean usePercent) {
        if (this.host != null) {
            // Recorded so getLabelId returns the id of this group.
            this.groupId = this.host.getIdText() + SvgIds.textAllIdSuffix;
            DomNode groupNode = DomNode.newNodeWithTagAndCollections("g");
            groupNode.updateDepth();
            groupNode.setIdAttribute("id", this.groupId);
            String textId = this.host.getIdText() + SvgIds.textIdSuffix;
            DomNode textNode = DomNode.newNodeWithTagAndCollections("text");
            textNode.setIdAttribute("id", textId);
            groupNode.addChild(textNode);
            float[] angleHolder = new float[1];
            List<DomNode> tspanList = new ArrayList<>();
            List<DomNode> rectList = new ArrayList<>();
            List<DomNode> imageList = new ArrayList<>();
            List<TextRun> textRuns = new ArrayList<>();
            float midAngle = 0.0f;
            int depth = 0;
            Topic topic = this.host.asListener();
            // For a sector topic, the depth decides between rotating by the sector angle and by
            // the shape rotation, and midAngle decides which side gets the label offset.
            if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                depth = topic.getAncestorDepth(false);
                midAngle = topic.computeSectorAngle(angleHolder, false, new PointF());
            }
            // finishLine appends to widths and labelGroups, so both start empty for each export.
            if (this.widths == null) {
                this.widths = new ArrayList<>();
            } else {
                this.widths.clear();
            }
            if (this.labelGroups == null) {
                this.labelGroups = new SparseArray<>();
            } else {
                this.labelGroups.clear();
            }
            if (this.host != null && this.host.isFlagged()) {
                groupNode.setAttribute("opacity", "0.3");
            }
            DomNode circleNode = DomNode.newNodeWithTag("circle");
            groupNode.addChild(circleNode);
            // Writes the numbering tspan into textNode and, when needed, the circle; the returned
            // marker width is reused as the label offset.
            float height = exportLabel(textNode, circleNode);
            float[] matrixValues = new float[9];
            Matrix labelMatrix = new Matrix();
            if (this.host != null) {
                PointF computeOffset;
                if (usePercent) {
                    // Top-left of the box: anchor centre minus half the width and height.
                    computeOffset = new PointF(this.anchor.getXValue() - this.primaryFont.getValue() / 2.0f, this.anchor.getYValue() - this.endPath.getValue() / 2.0f);
                } else {
                    computeOffset = getCenter();
                }
                ShapeNode pivot = this.host;
                pivot.asPage();
                float offset = 0.0f;
                if (topic != null && !TextUtils.isEmpty(topic.getShapeTextStyle().getText())) {
                    // The shallow test puts the offset on the half from 180 to 360 degrees, the
                    // deep test on the half from 270 through 90; the offset only takes effect in
                    // the deep branch below. Example: a deep topic at midAngle 45 gets offset
                    // height + 3.
                    boolean shallow = depth < LayoutConstants.DEFAULT_STEP;
                    if (shallow ? midAngle > 180.0f && midAngle < 360.0f : midAngle <= 90.0f || midAngle >= 270.0f) {
                        offset = height + 3.0f;
                    }
                }
                // Android post operations apply in call order: shift along x by the label offset,
                // rotate about the box centre, then move to the page position.
                if (depth >= LayoutConstants.DEFAULT_STEP) {
                    labelMatrix.postTranslate(offset, 0.0f);
                    labelMatrix.postRotate(angleHolder[0], getWidth() / 2.0f, getHeight() / 2.0f);
                } else if (pivot != null && Math.abs(pivot.getRotation()) > 0.001d && !usePercent) {
                    labelMatrix.postRotate(pivot.getRotation(), getWidth() / 2.0f, getHeight() / 2.0f);
                }
                // Callouts and summary topics sit 1 unit lower.
                if (this.host.getShapeType() == ElementId.ID4_Callout || this.host.getShapeType() == ElementId.ID4_SummaryTopic) {
                    labelMatrix.postTranslate(computeOffset.x, computeOffset.y + 1.0f);
                } else {
                    labelMatrix.postTranslate(computeOffset.x, computeOffset.y);
                }
                labelMatrix.getValues(matrixValues);
                // SVG matrix(a b c d e f) order is scale x, skew y, skew x, scale y, translate x,
                // translate y, which are value indices 0, 3, 1, 4, 2 and 5 of an Android Matrix.
                textNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
            }
            // The circle only has attributes when exportLabel drew one, and then it shares the
            // text's transform.
            if (circleNode.getAttributeCount() > 0) {
                circleNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
            }
            DecimalFormat newEnglishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
            FillStyle.PooledPaint obtain = FillStyle.PooledPaint.obtain();
            applyTextStyle(obtain);
            RectF rectF = new RectF();
            // Height of one line in the default style; a blank paragraph advances the cursor by
            // this much.
            float blankLineHeight = obtain.getFontMetrics().descent - obtain.getFontMetrics().ascent;
            float availableWidth = availableWidth();
            int imageIndex = 0;
            int charIndex = 0;
            int paragraphIndex = 0;
            // lineY is the top of the current line; curWidth is the x where the next character
            // goes.
            float lineY = 0.0f;
            for (Paragraph paragraph : layoutInfo.getParagraphs()) {
                if (paragraph.isBlank()) {
                    lineY += blankLineHeight;
                    continue;
                }
                StaticLayout.getDesiredWidth(buildSpanText(paragraph, 1.0f, null), obtain);
                ParagraphFormat findParagraphStyle = layoutInfo.getParaStyle(paragraph.getAlign());
                float maxLineHeight = 0.0f;
                float curWidth = 0.0f;
                float fontAscent = 0.0f;
                for (Paragraph.Line line : paragraph.getItems()) {
                    // The paint is reset per run so a previous run's underline or strike does not
                    // carry over.
                    obtain.reset();
                    obtain.setAntiAlias(true);
                    CharStyle findCharStyle = layoutInfo.getCharStyle(line.getIndexKey());
                    if (line.isMarked()) {
                        imageIndex++;
                        FontSpec fontSpec;
                        if (layoutInfo.getImages().indexOfKey(line.getMarker()) >= 0) {
                            fontSpec = layoutInfo.getImages().get(line.getMarker());
                        } else {
                            fontSpec = null;
                        }
                        if (fontSpec != null) {
                            // An image wraps to a new line only when it would pass availableWidth
                            // and the natural width also exceeds the box width.
                            if (fontSpec.indent + curWidth > availableWidth && measuredWidth > getWidth()) {
                                finishLine(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                                lineY += maxLineHeight;
                                curWidth = 0.0f;
                                maxLineHeight = 0.0f;
                            }
                            float[] fArr = new float[9];
                            labelMatrix.getValues(fArr);
                            DomNode newNodeWithTag = DomNode.newNodeWithTag("image");
                            if (this.host != null && this.host.isFlagged()) {
                                newNodeWithTag.setAttribute("opacity", "0.3");
                            }
                            // Ids come from a static counter shared with every other export.
                            newNodeWithTag.setAttribute("id", String.valueOf(SvgIds.imageIdSeq++));
                            newNodeWithTag.setAttribute("x", String.valueOf(curWidth));
                            newNodeWithTag.setAttribute("y", String.valueOf(lineY));
                            newNodeWithTag.setAttribute("width", String.valueOf(fontSpec.indent));
                            newNodeWithTag.setAttribute("height", String.valueOf(fontSpec.spacing));
                            if (usePercent) {
                                // Embed the image inline as base64 PNG
                                Bitmap loadBitmap = BitmapUtils.loadBitmap(fontSpec.resolvePath(this.host.getDocument().getDocumentModel()));
                                if (loadBitmap != null) {
                                    newNodeWithTag.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(BitmapUtils.toPngBytes(loadBitmap), Base64.DEFAULT));
                                    BitmapUtils.recycle(loadBitmap);
                                }
                            } else {
                                newNodeWithTag.setAttribute("xlink:href", fontSpec.resolvePath(this.host.getDocument().getDocumentModel()));
                            }
                            newNodeWithTag.setAttribute("transform", "matrix(" + fArr[0] + " " + fArr[3] + " " + fArr[1] + " " + fArr[4] + " " + fArr[2] + " " + fArr[5] + ")");
                            parentNode.addChild(newNodeWithTag);
                            imageList.add(newNodeWithTag);
                            // The image occupies indent by spacing, so it advances x by indent and
                            // may raise the line height to spacing.
                            curWidth = fontSpec.indent + curWidth;
                            maxLineHeight = Math.max(maxLineHeight, fontSpec.spacing);
                        }
                    } else {
                        if (findCharStyle.isStrikeOut()) {
                            obtain.setStrikeThruText(true);
                        }
                        if (findCharStyle.isUnderline()) {
                            obtain.setUnderlineText(true);
                        }
                        boolean bold = findCharStyle.isBold();
                        boolean italic = findCharStyle.isItalic();
                        int i = Typeface.NORMAL;
                        if (bold && italic) {
                            i = Typeface.BOLD_ITALIC;
                        } else if (bold) {
                            i = Typeface.BOLD;
                        } else if (italic) {
                            i = Typeface.ITALIC;
                        }
                        // The typeface is always sans-serif with the run's weight and slant; the
                        // run's family is not used when measuring here.
                        obtain.setTypeface(Typeface.create(Typeface.SANS_SERIF, i));
                        obtain.setTextSize(findCharStyle.getSize());
                        Paint.FontMetrics fontMetrics = obtain.getFontMetrics();
                        float descent = fontMetrics.descent;
                        float ascent = fontMetrics.ascent;
                        float runHeight = descent - ascent;
                        float absAscent = Math.abs(ascent);
                        // The line height and ascent keep the largest values of all runs placed on
                        // the current line.
                        maxLineHeight = Math.max(maxLineHeight, runHeight);
                        fontAscent = Math.max(fontAscent, absAscent);
                        boolean hasBkColor = findCharStyle.hasBkColor();
                        List<Integer> wordStarts = new ArrayList<>();
                        List<Integer> wordEnds = new ArrayList<>();
                        // splitWords fills matching lists of word start and end indices; each word
                        // is measured once at its start and then removed.
                        line.splitWords(wordStarts, wordEnds);
                        int length = line.getTextValue().length();
                        boolean oversized = false;
                        float wordWidth = 0.0f;
                        float runWidth = 0.0f;
                        String runText = "";
                        float runX = curWidth;
                        int next;
                        // Lay the text out character by character, wrapping at words or at the available width
                        for (int charPos = 0; charPos < length; charPos = next) {
                            String textValue = line.getTextValue();
                            next = charPos + 1;
                            String substring = textValue.substring(charPos, next);
                            // A full-width character whose UTF-8 form is longer than two bytes is
                            // measured as the ideograph U+4E00, giving all such characters one
                            // common width.
                            float charWidth = TextUtil.isFullWidth(substring) && substring.getBytes().length > 2 ? obtain.measureText("\u4e00") : obtain.measureText(substring);
                            // oversized latches true for the rest of the run once any character is
                            // wider than the wrap width.
                            if (!oversized) {
                                oversized = charWidth > availableWidth;
                            }
                            int wordIndex;
                            findWord: {
                                if (wordStarts.contains(charPos)) {
                                    // The list is searched from its end for the entry starting at
                                    // charPos; wordIndex then marks that entry for removal once
                                    // the character is handled.
                                    for (wordIndex = wordStarts.size() - 1; wordIndex >= 0; wordIndex--) {
                                        if (wordStarts.get(wordIndex).intValue() == charPos) {
                                            int wordEnd = wordEnds.get(wordIndex).intValue();
                                            if (charPos != wordEnd && wordEnd != 0) {
                                                wordWidth = obtain.measureText(line.getTextValue().substring(charPos, wordEnd));
                                            }
                                            break findWord;
                                        }
                                    }
                                }
                                wordIndex = -1;
                            }
                            // The character joins the current run unless it would cross
                            // availableWidth while measuredWidth exceeds getWidth(), or the
                            // current word would cross the wrap limit. That limit is
                            // availableWidth when wrapping and defaultWidth otherwise, and it is
                            // ignored when not wrapping and availableWidth is below defaultWidth.
                            // For example, with wrapping on, availableWidth 200, curWidth 150 and
                            // wordWidth 60, the total of 210 breaks the line before the word.
                            wrap: {
                                if (!(curWidth + charWidth > availableWidth) || !(measuredWidth > getWidth())) {
                                    boolean wrapText = widthAdjusted;
                                    if (!(curWidth + wordWidth > (wrapText ? availableWidth : defaultWidth)) || !wrapText && !(availableWidth >= defaultWidth)) {
                                        // On the last character runX moves back to where the
                                        // pending run began, curWidth minus runWidth.
                                        runX = charPos == length - 1 ? curWidth - runWidth : runX;
                                        runWidth += charWidth;
                                        runText = runText + substring;
                                        break wrap;
                                    }
                                }
                                boolean forced;
                                // A character wider than the wrap width, or any character after
                                // one in this run, is appended to the run and emitted at x 0
                                // instead of opening the next line.
                                if (!oversized && !(charWidth > availableWidth)) {
                                    forced = false;
                                } else {
                                    runText = runText + substring;
                                    runX = 0.0f;
                                    forced = true;
                                }
                                // Nothing pending: just close the line and carry this character's
                                // width into the next one.
                                if (TextUtils.isEmpty(runText) && !forced) {
                                    finishLine(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                                    lineY += maxLineHeight;
                                    maxLineHeight = runHeight;
                                    runWidth = charWidth;
                                } else {
                                    if (hasBkColor) {
                                        // The rect covers the run's measured width and height;
                                        // finishLine later adjusts its y, height and x.
                                        rectF.set(runX, lineY, runX + runWidth, lineY + runHeight);
                                        DomNode newNodeWithTag2 = DomNode.newNodeWithTag("rect");
                                        if (this.host != null && this.host.isFlagged()) {
                                            newNodeWithTag2.setAttribute("opacity", "0.3");
                                        }
                                        newNodeWithTag2.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                                        newNodeWithTag2.setAttribute("x", newEnglishDecimalFormat.format(rectF.left));
                                        newNodeWithTag2.setAttribute("y", newEnglishDecimalFormat.format(rectF.top));
                                        newNodeWithTag2.setAttribute("width", newEnglishDecimalFormat.format(rectF.width()));
                                        newNodeWithTag2.setAttribute("height", newEnglishDecimalFormat.format(rectF.height()));
                                        newNodeWithTag2.setAttribute("fill", findCharStyle.bkColorRgba());
                                        newNodeWithTag2.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
                                        parentNode.addChild(newNodeWithTag2);
                                        rectList.add(newNodeWithTag2);
                                    }
                                    DomNode newNodeWithTag3 = DomNode.newNodeWithTag("tspan");
                                    // A forced tspan joins the list only after finishLine has
                                    // cleared it, so it is aligned with the next line instead.
                                    if (!forced) {
                                        tspanList.add(newNodeWithTag3);
                                    }
                                    newNodeWithTag3.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
                                    textNode.addChild(newNodeWithTag3);
                                    newNodeWithTag3.setAttribute("x", newEnglishDecimalFormat.format(runX));
                                    String style;
                                    if (usePercent) {
                                        style = SvgIds.textCss(findCharStyle);
                                    } else {
                                        style = SvgIds.textFillCss(findCharStyle);
                                    }
                                    if (!TextUtils.isEmpty(style)) {
                                        newNodeWithTag3.setAttribute("style", style);
                                    }
                                    newNodeWithTag3.setText(runText, usePercent);
                                    // TextRun receives the font descent as its width argument;
                                    // finishLine reads it back when placing baselines.
                                    textRuns.add(new TextRun(charIndex, runX, runWidth, runText, findCharStyle.getSize(), descent, imageIndex, paragraphIndex));
                                    charIndex += runText.length();
                                    // After a forced run nothing is carried over and the width
                                    // resets to 0; otherwise the current character starts the next
                                    // run.
                                    if (forced) {
                                        substring = "";
                                        runWidth = 0.0f;
                                    } else {
                                        runWidth = charWidth;
                                    }
                                    // When the line list holds exactly one tspan, the top moves to
                                    // that tspan's y plus the first run's stored descent.
                                    if (forced && tspanList.size() == 1) {
                                        float firstY = TextUtil.parseFloatSafe(tspanList.get(0).getAttribute("y"));
                                        lineY = textRuns.get(0).width + firstY;
                                    }
                                    newNodeWithTag3.setAttribute("y", newEnglishDecimalFormat.format(lineY + absAscent));
                                    finishLine(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                                    if (forced) {
                                        tspanList.add(newNodeWithTag3);
                                    }
                                    // runWidth is 0 only after a forced run, which does not
                                    // advance to a new line.
                                    if (runWidth != 0.0f) {
                                        lineY += maxLineHeight;
                                        maxLineHeight = runHeight;
                                    }
                                }
                                // The new run starts at x 0 with the current character and this
                                // run's ascent.
                                runText = substring;
                                fontAscent = absAscent;
                                runX = 0.0f;
                                curWidth = 0.0f;
                            }
                            // A word is used once: its entry is removed and its width cleared, so
                            // later characters are tested alone.
                            if (wordIndex >= 0) {
                                wordStarts.remove(wordIndex);
                                wordEnds.remove(wordIndex);
                                wordWidth = 0.0f;
                            }
                            // The last character always closes the pending run into its own tspan.
                            if (charPos == length - 1) {
                                DomNode newNodeWithTag4 = DomNode.newNodeWithTag("tspan");
                                tspanList.add(newNodeWithTag4);
                                newNodeWithTag4.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
                                textNode.addChild(newNodeWithTag4);
                                newNodeWithTag4.setAttribute("x", newEnglishDecimalFormat.format(runX));
                                float max = 0.0f;
                                for (DomNode domNode : imageList) {
                                    float parseFloatSafe = TextUtil.parseFloatSafe(domNode.getAttribute("height"));
                                    if (parseFloatSafe > max) {
                                        max = parseFloatSafe;
                                    }
                                }
                                // The baseline sits at the larger of this run's ascent and the
                                // tallest image minus the descent. Example: lineY 0, image 20,
                                // descent 4 and ascent 12 give y 16.
                                float max2 = lineY + Math.max(max - descent, absAscent);
                                newNodeWithTag4.setAttribute("y", newEnglishDecimalFormat.format(max2));
                                if (hasBkColor) {
                                    // The rect spans from the ascent above the baseline down to
                                    // the descent below it.
                                    rectF.set(runX, max2 - runHeight + descent, runX + runWidth, max2 + descent);
                                    DomNode rectNode = DomNode.newNodeWithTag("rect");
                                    if (this.host != null && this.host.isFlagged()) {
                                        rectNode.setAttribute("opacity", "0.3");
                                    }
                                    rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                                    rectNode.setAttribute("x", newEnglishDecimalFormat.format(rectF.left));
                                    rectNode.setAttribute("y", newEnglishDecimalFormat.format(rectF.top));
                                    rectNode.setAttribute("width", newEnglishDecimalFormat.format(rectF.width()));
                                    rectNode.setAttribute("height", newEnglishDecimalFormat.format(rectF.height()));
                                    rectNode.setAttribute("fill", findCharStyle.bkColorRgba());
                                    rectNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
                                    parentNode.addChild(rectNode);
                                    rectList.add(rectNode);
                                }
                                String css = usePercent ? SvgIds.textCss(findCharStyle) : SvgIds.textFillCss(findCharStyle);
                                if (!TextUtils.isEmpty(css)) {
                                    newNodeWithTag4.setAttribute("style", css);
                                }
                                newNodeWithTag4.setText(runText, usePercent);
                                textRuns.add(new TextRun(charIndex, runX, runWidth, runText, findCharStyle.getSize(), descent, imageIndex, paragraphIndex));
                                charIndex += runText.length();
                            }
                            // Positions are measured from the line start; a wrap resets curWidth
                            // to 0 before this addition.
                            curWidth += charWidth;
                        }
                    }
                }
                // Lines still pending at the paragraph end: several tspans close like any line,
                // while a single tspan is closed and its y sets the next paragraph's top.
                if (tspanList.size() > 1) {
                    finishLine(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                    lineY += maxLineHeight;
                } else if (tspanList.size() == 1) {
                    float parsedYPos = TextUtil.parseFloatSafe(tspanList.get(0).getAttribute("y"));
                    float runWidth2 = textRuns.size() > 0 ? textRuns.get(0).width : 0.0f;
                    // A single short line is centred within the minimum height of 14
                    if (maxLineHeight < 14.0f && lineY == 0.0f && paragraphIndex + 1 == layoutInfo.getParagraphs().size() && textRuns.get(0).text.equals(paragraph.getText())) {
                        lineY += (14.0f - maxLineHeight) * 0.5f;
                    }
                    finishLine(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                    // The next paragraph starts at that tspan's y as read before finishLine, plus
                    // the first run's stored descent.
                    lineY = parsedYPos + runWidth2;
                }
                paragraphIndex++;
            }
            obtain.recycle();
            // The group is added after the rects and images, and SVG paints later siblings on top,
            // so text covers its backgrounds.
            parentNode.addChild(groupNode);
        }
    }

    /**
     * Writes the text along path as SVG: the group holds a text node that contains the path itself
     * and a textPath pointing at it. Each paragraph is one line with one tspan per run, every
     * glyph gets an explicit x, and dy steps between lines. The path may be reversed in place
     * first, which changes the caller's PathData.
     */
    public void writeSvgText(DomNode node, PathData path) {
        if (this.host == null) {
            return;
        }

        this.groupId = this.host.getIdText() + SvgIds.textAllIdSuffix;
        DomNode groupNode = DomNode.newNodeWithTagAndCollections("g");
        groupNode.updateDepth();
        groupNode.setIdAttribute("id", this.groupId);
        node.addChild(groupNode);
        String textId = this.host.getIdText() + SvgIds.textIdSuffix;
        DomNode textNode = DomNode.newNodeWithTagAndCollections("text");
        textNode.setIdAttribute("id", textId);
        groupNode.addChild(textNode);
        // Empty text still leaves the empty group and text node in the output.
        if (TextUtils.isEmpty(getTextModel().concatText())) {
            return;
        }

        // Reverse the path where the text would otherwise run upside down
        if (this.host == null || this.host.asListener() == null || this.host.asListener().getLayoutMode() != LayoutMode.OLyt_Sector) {
            // Non-sector paths are sampled at half their length. An angle from 90 to 180 or from
            // -180 up to -90 means the path runs leftwards; a tangent of (-1, 0.1) gives about 174
            // degrees, so the path is reversed.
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
            // Sector paths are reversed when the start angle's magnitude plus half the sweep
            // passes 180.
            path.reverseSegments();
        }
        PathBuilder builder = PathBuilder.obtain();
        path.toSubpaths(builder);
        PathInfo pathInfo = builder.firstSubpath();
        if (pathInfo != null) {
            Vector lineSizes = new Vector();
            Vector lineDescents = new Vector();
            Vector lineTexts = new Vector();
            DecimalFormat format = TextUtil.getEnglishDecimalFormat("0.#");
            DomNode pathNode = DomNode.newNodeWithTag("path");
            StringBuilder sb = new StringBuilder();
            // The path id comes from a static counter; the textPath and tspan counters below are
            // advanced the same way.
            long pathId = SvgIds.pathIdSeq;
            SvgIds.pathIdSeq = pathId + 1;
            sb.append(pathId);
            sb.append("");
            pathNode.setAttribute("id", sb.toString());
            pathNode.setAttribute("d", SvgIds.pathData(path, 0));
            pathNode.setAttribute("fill", "none");
            pathNode.setAttribute("stroke", "none");
            textNode.addChild(pathNode);
            DomNode textPathNode = DomNode.newNodeWithTag("textPath");
            StringBuilder sb2 = new StringBuilder();
            int textPathId = SvgIds.textPathIdSeq;
            SvgIds.textPathIdSeq = textPathId + 1;
            sb2.append(textPathId);
            sb2.append("");
            textPathNode.setAttribute("id", sb2.toString());
            textPathNode.setAttribute("xlink:href", "#" + pathNode.getNodeId());
            textNode.addChild(textPathNode);
            String textStyle = SvgIds.textCss(getTextStyle().getCharFormat());
            if (!TextUtils.isEmpty(textStyle)) {
                textNode.setAttribute("style", textStyle);
            }
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            int alignMode = 0;
            float totalHeight = 0.0f;
            float pathLength = -1.0f;
            for (Paragraph paragraph : getTextModel().getParagraphs()) {
                // Only the first paragraph's alignment is read: bit 4 gives centre (1), else bit 2
                // right (2), else bit 8 justified (3).
                if (pathLength == -1.0f) {
                    int alignment = getTextModel().getParaStyle(paragraph.getAlign()).getAlignment();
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
                // A line's width is the sum of its runs, its height the tallest bottom-to-top
                // extent, and its descent the largest descent.
                for (Paragraph.Line line : paragraph.getItems()) {
                    applyPaint(paint, getTextModel().getCharStyle(line.getIndexKey()));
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
            for (int paragraphIndex = 0; paragraphIndex < getTextModel().getParagraphs().size(); paragraphIndex++) {
                Paragraph paragraph2 = getTextModel().getParagraphs().get(paragraphIndex);
                // Every line starts centred on the path: with length 300 and width 100, x starts
                // at 100.
                float x = (pathLength - ((Float) ((Pair2) lineSizes.get(lineIndex)).getFirst()).floatValue()) * 0.5f;
                float dy;
                // dy is this line's baseline offset from the path. Flag 4 centres the block on the
                // path, flag 8 hangs it below, otherwise it sits above. Example: two 20-high lines
                // with flag 4 give -20+20 = 0, then 20, each minus its descent.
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
                // Gaps are marked per character: after each CJK character, before a CJK character
                // that follows a non-gap, and after whitespace that precedes a word. The last mark
                // is dropped so no gap trails the line.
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
                    if (gapAfter.size() > 0 && ((Boolean) gapAfter.lastElement()).booleanValue()) {
                        gapAfter.setElementAt(false, gapAfter.size() - 1);
                        gapCount--;
                    }
                    // With no gap found, marks go after every non-blank character except the last
                    // one before a space; a single word abc gets gaps after a and b.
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
                    if (spacing < 0.0f) {
                        spacing = 0.0f;
                    }
                }
                int glyphIndex = 0;
                for (int itemIndex = 0; itemIndex < paragraph2.getItems().size(); itemIndex++) {
                    Paragraph.Line line2 = paragraph2.getItems().get(itemIndex);
                    CharStyle charStyle = getTextModel().getCharStyle(line2.getIndexKey());
                    applyPaint(paint, charStyle);
                    String textValue2 = line2.getTextValue();
                    StringBuilder xList = new StringBuilder();
                    int start = 0;
                    // glyphIndex runs across all runs of the line, so it lines up with the
                    // per-character marks.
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
                    long tspanId = SvgIds.tspanIdSeq;
                    SvgIds.tspanIdSeq = tspanId + 1;
                    sb5.append(tspanId);
                    sb5.append("");
                    spanNode.setAttribute("id", sb5.toString());
                    textPathNode.addChild(spanNode);
                    spanNode.setEscapedText(textValue2);
                    String spanStyle = SvgIds.textCss(charStyle);
                    if (!TextUtils.isEmpty(spanStyle)) {
                        spanNode.setAttribute("style", spanStyle);
                    }
                    // textLength with spacingAndGlyphs makes renderers fit the run to the measured
                    // width.
                    spanNode.setAttribute("textLength", format.format(paint.measureText(textValue2)));
                    spanNode.setAttribute("lengthAdjust", "spacingAndGlyphs");
                    spanNode.setAttribute("x", xList.toString());
                    if (itemIndex == 0) {
                        // SVG dy is relative, so each line's first tspan moves by the difference
                        // from the previous line's offset.
                        spanNode.setAttribute("dy", String.valueOf(dy - previousDy));
                    }
                }
                lineIndex++;
                previousDy = dy;
            }
            paint.recycle();
        }
        // Released after the output, whether or not a subpath was found.
        builder.release();
    }

    /**
     * Builds drawing text for one paragraph, with sizes scaled by sizeScale. A marked line becomes a
     * placeholder "p". It carries an ImageSpan over an ALPHA_8 bitmap sized by imageSize when that is
     * non-null, otherwise by the font spec's indent and spacing times sizeScale. Bitmap.createBitmap
     * throws when either size is 0 or less.
     */
    public Spannable buildSpannable(Paragraph paragraph, float sizeScale, int[] imageSize) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (Paragraph.Line line : paragraph.getItems()) {
            if (line.isMarked()) {
                int imageAt = spannableStringBuilder.length();
                spannableStringBuilder.append((CharSequence) "p");
                FontSpec fontSpec = this.layoutInfo.getImages().get(line.getMarker());
                // Without a spec the placeholder p stays as plain text with no image.
                if (fontSpec != null) {
                    Bitmap createBitmap = Bitmap.createBitmap(imageSize != null ? imageSize[0] : (int) (fontSpec.indent * sizeScale), imageSize != null ? imageSize[1] : (int) (fontSpec.spacing * sizeScale), Bitmap.Config.ALPHA_8);
                    // The span is exclusive at both ends, so text inserted at either edge is not covered.
                    spannableStringBuilder.setSpan(new ImageSpan(getContext(), createBitmap), imageAt, imageAt + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                String textValue = line.getTextValue();
                if (TextUtils.isEmpty(textValue) && TextUtils.isEmpty(paragraph.getText())) {
                    // An empty run in an empty paragraph becomes a newline so the layout measures
                    // one line.
                    textValue = "\n";
                }
                CharStyle charStyle = this.layoutInfo.getCharStyle(line.getIndexKey());
                int runStart = spannableStringBuilder.length();
                int runEnd = textValue.length() + runStart;
                spannableStringBuilder.append((CharSequence) textValue);
                SpanUtils.setForegroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getColor()), runStart, runEnd);
                // Unlike buildSpanText, the background color is applied even to that placeholder.
                SpanUtils.setBackgroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(charStyle.getBkColor()), runStart, runEnd);
                // Sizes are truncated after scaling; 12 at sizeScale = 1.5 gives 18, and 11 gives 16.
                SpanUtils.setAbsoluteSizeRange(spannableStringBuilder, (int) (charStyle.getSize() * sizeScale), runStart, runEnd);
                SpanUtils.setTypeface(charStyle.getFamily(), spannableStringBuilder, runStart, runEnd);
                if (charStyle.isBold() && charStyle.isItalic()) {
                    SpanUtils.setBoldItalicRange(spannableStringBuilder, runStart, runEnd);
                } else if (charStyle.isBold()) {
                    SpanUtils.setBoldRange(spannableStringBuilder, runStart, runEnd);
                } else if (charStyle.isItalic()) {
                    SpanUtils.setItalicRange(spannableStringBuilder, runStart, runEnd);
                }
                if (charStyle.isUnderline()) {
                    SpanUtils.setUnderlineRange(spannableStringBuilder, runStart, runEnd);
                }
                if (charStyle.isStrikeOut()) {
                    SpanUtils.setStrikethroughRange(spannableStringBuilder, runStart, runEnd);
                }
            }
        }
        return spannableStringBuilder;
    }


	/**
	 * Lays out the labels along the sector arc and appends them as an SVG group.
	 * 
	 * @param root
	 *            the node the label group is added to
	 * @param pathData
	 *            the path the text follows
	 * @param inner
	 *            whether images are embedded as base64 data
	 */
	public void drawSectorLabels(DomNode root, PathData pathData, boolean inner) {
		if (getTextModel().isBlank())
			return;

		// offset is the sector's mid angle, and curved marks sector layout, which centres every
		// line.
		float offset = 0;
		boolean curved = false;
		if (host.asListener() != null
				&& host.asListener().getLayoutMode() == LayoutMode.OLyt_Sector) {
			offset = Math.abs(host.asListener().getStartAngle()) + host
					.asListener().getSweepAngle() * 0.5F;
			curved = true;
		} else {
			// Other hosts reverse a simple path in place, so the caller's PathData changes.
			if (pathData.isSimple()) {
				pathData.reverseSegments();
			}
		}
		// With a background color and a topic host, every line starts 3 units further along.
		float extraOffset = 0;
		if (host.asListener() != null && getTextStyle().getCharFormat().hasBkColor())
			extraOffset = 3.0f;

		PathBuilder tape_st = PathBuilder.obtain();
		pathData.toSubpaths(tape_st);

		PathInfo tape = tape_st.firstSubpath();
		if (tape == null) {
			tape_st.release();
			return;
		}

		// Per fitted line: width and height, descent, and the joined run text.
		Vector<Pair2<Float, Float>> line_size = new Vector<Pair2<Float, Float>>();
		Vector<Float> descent = new Vector<Float>();
		Vector<String> full_str_1 = new Vector<String>();

		DecimalFormat format = TextUtil.getEnglishDecimalFormat("0.#");
		

		PooledPaint paint = PooledPaint.obtain();

		float maxHeight;
		float full_height = 0;
		float pwd = 0;
		int pchr;
		int vrtLen = 0;
		float grade = -1;

		// The ring width bounds the total line height. Without a label owner the bound is -1, so
		// the first line already fails and no paragraph is written.
		if (host.hasLabelOwner())
			maxHeight = host.asListener().getRingWidth();
		else
			maxHeight = -1;

		// Measure the lines that fit; pchr ends at the first line that does not, or -1
		for (pchr = 0; pchr < getTextModel().getParagraphs().size(); pchr++) {
			Paragraph bdj = getTextModel().getParagraphs().get(pchr);
			if (grade == -1) {
				int align = getTextModel().getParaStyle(bdj.getAlign()).getAlignment();
				if ((align & 4) > 0) {
					vrtLen = 1;
				} else if ((align & 2) > 0) {
					vrtLen = 2;
				} else if ((align & 8) > 0) {
					vrtLen = 3;
				}

				if (vrtLen != 0 || curved)
					grade = tape.getLength();
				else
					grade = 0;
			}

			String fullStr = "";
			float h = 0;
			float hard_decs = 0;
			float smum = 0;
			for (Paragraph.Line runs : bdj.getItems()) {

				int ci = runs.getIndexKey();
				CharStyle chm = getTextModel().getCharStyle(ci);
				applyPaint(paint, chm);

				Paint.FontMetrics memval = paint.getFontMetrics();

				fullStr += runs.getTextValue();
				smum += paint.measureText(runs.getTextValue());

				hard_decs = Math.max(memval.bottom - memval.top, hard_decs);
				h = Math.max(memval.descent, h);
			}
			// lineBottom is the block height with this line added; full_height is only raised for
			// lines that fit.
			float lineBottom = full_height + hard_decs;
			if (lineBottom > maxHeight) {
				break;
			}

			Pair2<Float, Float> info = new Pair2<Float, Float>();
			info.setFirst(smum);
			info.setSecond(hard_decs);
			line_size.add(info);

			descent.add(h);
			full_str_1.add(fullStr);
			full_height = lineBottom;
		}
		// All paragraphs fit, so no stop index is kept.
		if (pchr >= getTextModel().getParagraphs().size())
			pchr = -1;

		groupId = (host.getIdText() + SvgIds.textAllIdSuffix);
		DomNode g = DomNode.newNodeWithTagAndCollections("g");
		g.updateDepth();
		g.setIdAttribute("id", groupId);
		String textId = (host.getIdText() + SvgIds.textIdSuffix);
		DomNode text = DomNode.newNodeWithTagAndCollections("text");
		text.setIdAttribute("id", textId);
		g.addChild(text);

		// The background is drawn as a band along the path, as tall as the text block but at most
		// baseline.
		if (getTextStyle().getCharFormat().hasBkColor()) {
			SvgIds.appendPath(g, pathData, 0, true, Math.min(full_height, baseline),
					getTextStyle().getCharFormat());
		}
		DomNode path = DomNode.newNodeWithTag("path");
		path.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
		path.setAttribute("d", SvgIds.pathData(pathData, 0));
		path.setAttribute("fill", "none");
		path.setAttribute("stroke", "none");
		g.addChild(path);

		if (host.isFlagged()) {
			g.setAttribute("opacity", "0.3");
		}
		DomNode textPath = DomNode.newNodeWithTag("textPath");
		textPath.setAttribute("id", String.valueOf(SvgIds.textPathIdSeq++));
		textPath.setAttribute("xlink:href", "#" + path.getNodeId());
		text.addChild(textPath);

		String style = SvgIds.textCss(getTextStyle().getCharFormat());
		if (!TextUtils.isEmpty(style))
			text.setAttribute("style", style);

		float ytag = 0;
		int j = 0;
		// Lines are written up to the first one that did not fit.
		for (int i = 0; i < getTextModel().getParagraphs().size(); i++) {
			if (pchr > -1 && pchr == i)
				break;

			Paragraph bdj = getTextModel().getParagraphs().get(i);
			// ytag is the baseline offset as in the other path writers: flag 4 centres, flag 8
			// hangs below, otherwise above, minus the line's descent.
			if (hasFlag(4)) {

				ytag = -0.5f * full_height;
				for (int k = 0; k <= j; k++) {
					ytag += line_size.get(k).getSecond();
				}
			} else if (hasFlag(8)) {
				ytag = 0;
				for (int k = 0; k <= j; k++) {
					ytag += line_size.get(k).getSecond();
				}
			} else {
				ytag = -full_height;
				for (int k = 0; k <= j; k++) {
					ytag += line_size.get(k).getSecond();
				}
			}
			if (descent.size() > j)
				ytag -= descent.get(j);

			float k = ytag;
			// Past 180 degrees the offset is mirrored to the other side of the path.
			if (offset > 180) {
				k = -ytag;
			}

			float length = host.asListener().getRadius();
			float radian = (float) (length * Math.PI);
			float r = tape.getLength();
			// The usable length shrinks in proportion to the radius at this line's offset; pi
			// cancels out. Example: radius 100, offset 20 and path 300 give 240.
			float f = (float) (((host.asListener().getRadius()) - k) * Math.PI);
			float g_length_k = f * r / radian;

			float nxAdd = extraOffset;
			// Centred and sector lines start at half the spare length, right-aligned lines at all
			// of it; a line longer than the room starts at extraOffset + 5.
			if (vrtLen == 1 || curved) {
				nxAdd = (g_length_k - line_size.get(j).getFirst()) * 0.5f
						+ extraOffset;
				if (nxAdd < 0)
					nxAdd = extraOffset + 5;
			} else if (vrtLen == 2) {
				nxAdd = g_length_k - line_size.get(j).getFirst() + extraOffset;
				if (nxAdd < 0)
					nxAdd = extraOffset + 5;
			}

			float word_spacing = 0;
			Vector<Boolean> coctNum = new Vector<Boolean>();

			// Justified: mark the characters after which extra spacing is added
			if (vrtLen == 3) {
				// Gap marks follow the same rules as the other path writers; the spare length is
				// the shrunken room minus the line width.
				String str = full_str_1.get(j);
				int sp = 0;
				boolean prefix = false;
				for (int prj = 0; prj < str.length(); prj++) {
					if (str.charAt(prj) != ' ' && str.charAt(prj) != '\n'
							&& str.charAt(prj) != '\t') {
						if (str.charAt(prj) > 0x4DFF
								&& str.charAt(prj) <= 0xA000
								|| str.charAt(prj) > 0x303F
								&& str.charAt(prj) < 0x3100
								|| str.charAt(prj) > 0x31EF
								&& str.charAt(prj) < 0x3200
								|| str.charAt(prj) > 0xABFF
								&& str.charAt(prj) < 0xD7B0) {
							if (coctNum.size() > 0 && !coctNum.lastElement()) {
								coctNum.setElementAt(true, coctNum.size() - 1);
								sp++;
							}
							coctNum.add(true);
							sp++;
							prefix = false;
						} else {
							if (prefix && !coctNum.lastElement()) {
								coctNum.setElementAt(true, coctNum.size() - 1);
								sp++;
							}
							coctNum.add(false);
							prefix = false;
						}
					} else {
						coctNum.add(false);
						prefix = true;
					}
				}
				if (coctNum.size() > 0 && coctNum.lastElement()) {
					coctNum.setElementAt(false, coctNum.size() - 1);
					sp--;
				}
				if (sp == 0) {
					coctNum.clear();
					boolean prespace = false;
					for (int prj = 0; prj < str.length(); prj++) {
						if (str.charAt(prj) != ' ' && str.charAt(prj) != '\n'
								&& str.charAt(prj) != '\t') {
							if (prespace && !coctNum.lastElement()) {
								coctNum.setElementAt(true, coctNum.size() - 1);
								sp++;
							}
							coctNum.add(true);
							sp++;
							prespace = false;
						} else {
							if (!prespace && coctNum.size() > 0
									&& coctNum.lastElement()) {
								coctNum.setElementAt(false, coctNum.size() - 1);
								sp--;
							}
							coctNum.add(false);
							prespace = true;
						}
					}
					if (coctNum.size() > 0 && coctNum.lastElement()) {
						coctNum.setElementAt(false, coctNum.size() - 1);
						sp--;
					}
				}
				if (sp > 0)
					word_spacing = (g_length_k - line_size.get(j).getFirst())
							/ sp;
				if (word_spacing < 0)
					word_spacing = 0;
			}
			int tot = 0;
			for (int ll = 0; ll < bdj.getItems().size(); ll++) {
				Paragraph.Line runs = bdj.getItems()
						.get(ll);

				if (runs.isMarked()) {
					FontSpec img = null;
					if (layoutInfo.getImages().indexOfKey(runs.getMarker()) >= 0)
						img = layoutInfo.getImages().get(runs.getMarker());
					if (img != null) {

						// An image is placed only when more than 20 units of room remain: a 10 by
						// 10 picture at the path point under nxAdd, rotated to the tangent, after
						// which the cursor moves 18.
						if (g_length_k - nxAdd > 20) {

							RecordedPath cax = RecordedPath.obtain();
							pathData.drawTo(cax);
							PathMeasure pathM = new PathMeasure();
							pathM.setPath(cax, false);
							Matrix matrix = new Matrix();
							float[] pos = new float[2];
							float[] tan = new float[2];
							pathM.getPosTan(nxAdd, pos, tan);
							double degree = Math.atan2(tan[1], tan[0]) * 180.0
									/ Math.PI;
							matrix.postRotate((float) degree);
							matrix.postTranslate(pos[0], pos[1]);
							cax.recycle();
							float vec[] = new float[9];
							matrix.getValues(vec);

							DomNode image = DomNode.newNodeWithTag("image");
							if (host.isFlagged()) {
								image.setAttribute("opacity", "0.3");
							}
							image.setAttribute("id",
									String.valueOf(SvgIds.imageIdSeq++));
							int gap = 4;
							int width = 10;
							image.setAttribute("x", String.valueOf(gap));
							image.setAttribute("y",
									String.valueOf(ytag - 5 - gap));
							image.setAttribute("width", String.valueOf(width));
							image.setAttribute("height", String.valueOf(width));
							if (inner) {
								Bitmap bm = BitmapUtils.decodeFile(img
										.resolvePath(host.getDocument()
												.getDocumentModel()));
								if (bm != null) {
									String encodedImage = Base64.encodeToString(
											BitmapUtils.toPngBytes(bm), Base64.DEFAULT);
									image.setIdAttribute(
											"xlink:href",
											"data:image/png;base64,"
													+ encodedImage);
									BitmapUtils.recycle(bm);
								}
							} else {
								image.setAttribute(
										"xlink:href",
										img.resolvePath(host.getDocument()
												.getDocumentModel()));
							}
							String ms1 = "matrix(" + vec[0] + " " + vec[3]
									+ " " + vec[1] + " " + vec[4] + " " + vec[2]
									+ " " + vec[5] + ")";
							image.setAttribute("transform", ms1);
							g.addChild(image);
							nxAdd += 18;
						}
					}
				} else {
					int ci = runs.getIndexKey();

					CharStyle chm = getTextModel().getCharStyle(ci);

					applyPaint(paint, chm);

					String ptStr = runs.getTextValue();
					StringBuilder offsets = new StringBuilder();

					float num = 0;
					if (pchr >= 4) {
						if (offset > 180) {
							if (i <= pchr / 4) {
								num = 10 * (pchr / 4.0f - i + 4);

							} else {
								num = 0;
							}

						} else {
							if (i >= pchr / 4 * 3) {

								num = 10 * (i - pchr / 4.0f * 3 + 4);
							} else if (i < pchr / 2) {
								num = 0;
							} else {
								num = 10 * (i - pchr / 2.0f + 4);
							}
							if (num < 0)
								num = 0;
						}
					} else {

						// With fewer lines, a multi-paragraph text reserves twice the font size
						// when more than 50 units would still remain.
						if (g_length_k > (chm.getSize() * 2)
								&& g_length_k - chm.getSize() * 2 > 50
								&& getTextModel().getParagraphs().size() > 1)
							num = chm.getSize() * 2;

					}

					String ls = (String) TextUtils
							.ellipsize(ptStr, paint, g_length_k - num,
									TextUtils.TruncateAt.END);

					// A run cut down to fewer than two characters ends the whole export, so
					// nothing from this call reaches root.
					if (!ls.equals(ptStr) && ls.length() < 2)
						return;

					int mat = 0;
					for (int prj = 0; prj < ls.length(); prj++) {
						String curr = ls.substring(prj, prj + 1);

						float charwidth = paint.measureText(curr);

						// Each glyph gets an explicit x along the path; nxAdd carries across the
						// runs of one line.
						offsets.append(format.format(nxAdd));
						offsets.append(" ");
						if (tot < coctNum.size() && coctNum.get(tot)) {
						    nxAdd += word_spacing;
                        }

						// Empirical per-line nudges of the glyph positions along the arc
						if (pchr >= 4) {
							if (offset > 180) {
								if (i == 0)
								    nxAdd += 8;
								else if (i < (pchr / 4))
									nxAdd += 4;
								else if (i >= (pchr / 4 * 3))
									nxAdd = (float) (nxAdd - 2.8);
								else if (i < (pchr / 2))
									nxAdd = nxAdd + 0;
								else if (i >= (pchr / 2))
									nxAdd-= 2;

							} else {
								if (i < (pchr / 4))
								    nxAdd -= 4;
								else if (i > (pchr / 4 * 3))
								    nxAdd += 6;
								else if (i <= (pchr / 2))
									nxAdd = (float) (nxAdd - 1.6);
								else if (i > (pchr / 2))
								    nxAdd += 1;
							}
						} else if (getTextModel().getParagraphs().size() > 1) {
							if (offset > 180) {
								if (i < (getTextModel().getParagraphs().size() / 2))
								    nxAdd += 1;
								else if (i >= getTextModel().getParagraphs()
										.size() / 2)
									if (i >= getTextModel().getParagraphs().size() / 2)
									    nxAdd -= 1;

							} else {
								if (i <= (getTextModel().getParagraphs().size() / 2))
								    nxAdd -= 2;
								else if (i > getTextModel().getParagraphs().size() / 2)
								    nxAdd += 1;
							}
						}
							nxAdd += charwidth;

						mat += charwidth;
						tot++;

					}
					{

						DomNode tspan = DomNode.newNodeWithTag("tspan");
						tspan.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
						textPath.addChild(tspan);
						tspan.setEscapedText(ls);

						String style2 = SvgIds.textCss(chm);
						if (!TextUtils.isEmpty(style2))
							tspan.setAttribute("style", style2);
						tspan.setAttribute("textLength", format.format(mat));
						tspan.setAttribute("lengthAdjust", "spacingAndGlyphs");
						tspan.setAttribute("x", offsets.toString());
						// Only the first run of a line moves down, by the change from the previous
						// line's offset.
						if (ll == 0)
							tspan.setAttribute("dy", String.valueOf(ytag - pwd));
					}
				}
			}
			// pwd keeps this line's offset for the next dy.
			pwd = ytag;
			j++;
		}

		paint.recycle();
		tape_st.release();

		root.addChild(g);
	}


	/** Gets the label id. */
	public String getLabelId() {
		return groupId;
	}

    /**
     * Writes the text as wrapped SVG tspans inside the box, limited to the arc or ring height of
     * sector topics. asStandard places the box by anchor minus half its size instead of getCenter
     * and embeds images as base64. Text taller than the host less 10 is skipped.
     */
    public void writeSvg(DomNode domNode, boolean asStandard) {
        if (getTextModel().isBlank()) {
            return;
        }
        float[] f_arcRect = {0.0F, 0.0F};
        if (this.host == null) {
            return;
        }
        if (getHeight() > this.host.getHeight() - 10) {
            return;
        }
        Topic topic = host.asListener();
        int depth = 0;
        float[] angle = new float[1];
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
            depth = topic.getAncestorDepth(false);
            topic.computeSectorAngle(angle, false, new PointF());
        }

        if (depth >= LayoutConstants.DEFAULT_STEP) {
            // Deep sector levels use the arc size, with the height reduced in steps: above 200 by
            // 160, above 80 by 60, above 40 by 30. Example: 120 becomes 60.
            f_arcRect = host.asListener().computeArcSize();
            if (f_arcRect[1] > 200) {
                f_arcRect[1] = f_arcRect[1] - 160F;
            } else if (f_arcRect[1] > 80F) {
                f_arcRect[1] = f_arcRect[1] - 60F;
            } else if (f_arcRect[1] > 40F) {
                f_arcRect[1] = f_arcRect[1] - 30F;
            }

        } else {
            // Outside deep sector levels only the height limit comes from the ring width, 0 for a
            // host that is not a topic.
            // f_arcRect[0] stays 0, so the width is not capped below.
            float ringWidth = topic != null ? topic.getRingWidth() : 0;
            f_arcRect[1] = ringWidth;
        }
        String idTxt = host.getIdText();

        groupId = idTxt + SvgIds.textAllIdSuffix;
        // Group
        DomNode groupdomNode = DomNode.newNodeWithTagAndCollections("g");
        groupdomNode.updateDepth();
        groupdomNode.setIdAttribute("id", groupId);
        // text
        idTxt = host.getIdText() + SvgIds.textIdSuffix;
        DomNode textNode = DomNode.newNodeWithTagAndCollections("text");

        textNode.setIdAttribute("id", idTxt);
        groupdomNode.addChild(textNode);
        DomNode circleNode = DomNode.newNodeWithTag("circle");
        groupdomNode.addChild(circleNode);

        if (host != null && host.isFlagged()) {
            groupdomNode.setAttribute("opacity", "0.3");
        }

        // Replaces the id set above with the next number from the shared text counter.
        textNode.setAttribute("id", String.valueOf(SvgIds.textIdSeq++));

        //layout the text.
        float g_svgHeight = exportLabel(textNode, circleNode);
        float width = availableWidth();

        // A positive arc width caps the wrap width.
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

            // On the right half the box moves half the label width along the sector angle; angle 0
            // and a 20-wide label move it 10 to the right.
            if (depth >= LayoutConstants.DEFAULT_STEP && (angle[0] <= 90 || angle[0] >= 270)) {
                pos.x = (float) (pos.x + g_svgHeight * .5 * Math.cos(Math.toRadians(angle[0])));
                pos.y = (float) (pos.y + g_svgHeight * .5 * Math.sin(Math.toRadians(angle[0])));
            }

            // A labelled topic that is not the main idea shifts down by half of how much the box
            // exceeds the height limit.
            if (host.hasLabelOwner() && !host.isMainIdea()) {
                float mid = (getHeight() - f_arcRect[1]) / 2;
                if (mid > 0) {
                    matrix.postTranslate(0, mid);
                }
            }

            if (host != null) {
                ShapeNode shapeNode = host;
                shapeNode.asPage();

                if (depth >= LayoutConstants.DEFAULT_STEP) {
                    // Deep levels rotate about a centre that uses the smaller of the box width and
                    // baseline.
                    matrix.postRotate(angle[0], Math.min(getWidth(), baseline) / 2, getHeight() / 2);
                } else if (Math.abs(shapeNode.getRotation()) > .001) {
                    matrix.postRotate(shapeNode.getRotation(), getWidth() / 2, getHeight() / 2);
                }
            }

            if (host.getShapeType() == ElementId.ID4_Callout || host.getShapeType() == ElementId.ID4_SummaryTopic) {
                matrix.postTranslate(pos.x, pos.y + 1);
            } else {
                matrix.postTranslate(pos.x, pos.y);
            }

            matrix.getValues(matrix2);
            String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
            textNode.setAttribute("transform", stdString);
        }
        if (circleNode.getAttributeCount() > 0) {
            String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
            circleNode.setAttribute("transform", stdString);

        }


        //layout other rects and images.
        DecimalFormat numberFormat = TextUtil.getEnglishDecimalFormat("0.#");
        // y is the top of the current line, starting slightly below 0.
        float y = .8f + 0;//top

        // Create a Paint object
        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        applyTextStyle(paint);

        float tempWidth = width;
        boolean loop = true;
        RectF rectF = new RectF();
        int countParas = layoutInfo.getParagraphs().size();
        for (int countPara = 0; countPara < countParas && loop == true; countPara++) {
            Paragraph para = layoutInfo.getParagraphs().get(countPara);

            // Images are decoded at 10 by 10; the layout only serves the height check further
            // down.
            Spannable spannable = buildSpanText(para, 1, new int[]{10, 10});
            StaticLayout staticLayout = new StaticLayout(spannable, paint, (int) tempWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

            //get all the lines.
            int runs = para.getItems().size();
            float bottm = 0;
            float x = 0;
            for (int j = 0; j < runs; j++) {
                Paragraph.Line line = para.getItems().get(j);
                boolean hasImg = line.isMarked();
                if (hasImg) {
                    FontSpec format = null;
                    int iconKey = line.getMarker();

                    if (layoutInfo.getImages().indexOfKey(iconKey) >= 0) {
                        format = layoutInfo.getImages().get(iconKey);
                    }
                    if (format != null) {
                        // Each image takes a 20-unit slot with a 10 by 10 picture 4 units in; it
                        // wraps only when the natural width exceeds the box.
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
                        domNode2.setAttribute("id", String.valueOf(SvgIds.imageIdSeq++));

                        domNode2.setAttribute("x", String.valueOf(x + 4));
                        domNode2.setAttribute("y", String.valueOf(y));
                        domNode2.setAttribute("width", String.valueOf(10));
                        domNode2.setAttribute("height", String.valueOf(10));
                        if (asStandard) { //save the image to svg file.
                            final String t_file = format.resolvePath(host.getDocument().getDocumentModel());
                            Bitmap bmp = BitmapUtils.loadBitmap(t_file);
                            if (bmp != null) {
                                byte[] b_png = BitmapUtils.toPngBytes(bmp);
                                String encodedImage = Base64.encodeToString(b_png, Base64.DEFAULT);
                                domNode2.setIdAttribute("xlink:href", "data:image/png;base64," + encodedImage);
                                BitmapUtils.recycle(bmp);
                            }
                        } else {

                            domNode2.setAttribute("xlink:href", format.resolvePath(host.getDocument().getDocumentModel()));
                        }

                        String stdString = "matrix(" + f_mat[0] + " " + f_mat[3] + " " + f_mat[1] + " " + f_mat[4] + " " + f_mat[2] + " " + f_mat[5] + ")";
                        domNode2.setAttribute("transform", stdString);
                        domNode.addChild(domNode2);

                        x = x + 20;
                    }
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

                // A positive height limit is checked against this run and against the whole
                // paragraph layout.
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
                    // An overflowing character flushes the pending text as a tspan and rect at its
                    // start, then moves down one line. Reaching the height limit stops everything;
                    // for a non-topic host the limit is 0, so the first wrap ends the output.
                    if (x + charWidth > tempWidth) {
                        if (!TextUtils.isEmpty(ellips)) {
                            //generate rect,first.
                            if (bkColor) {
                                rectF.set(f_encounterWidth, y, (f_encounterWidth + f_textWidth), y + heightItem);
                                DomNode domNode2 = DomNode.newNodeWithTag("rect");
                                domNode2.setAttribute("id", String.valueOf(SvgIds.nextRectId++));

                                domNode2.setAttribute("x", numberFormat.format(rectF.left));
                                domNode2.setAttribute("y", numberFormat.format(rectF.top));
                                domNode2.setAttribute("width", numberFormat.format(rectF.width()));
                                domNode2.setAttribute("height", numberFormat.format(rectF.height()));

                                domNode2.setAttribute("fill", style.getBkColor());

                                String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
                                domNode2.setAttribute("transform", stdString);
                                domNode.addChild(domNode2);
                            }

                            //generate tspan
                            DomNode domNode2 = DomNode.newNodeWithTag("tspan");

                            domNode2.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
                            textNode.addChild(domNode2);
                            domNode2.setAttribute("textLength", numberFormat.format(f_textWidth));
                            domNode2.setAttribute("lengthAdjust", "spacingAndGlyphs");
                            domNode2.setAttribute("x", numberFormat.format(f_encounterWidth));
                            domNode2.setAttribute("y", numberFormat.format(y - f_top));
                            String styStr = SvgIds.textCss(style);
                            if (!TextUtils.isEmpty(styStr)) {
                                domNode2.setAttribute("style", styStr);
                            }
                            domNode2.setText(ellips, asStandard);

                        }

                        y += bottm;
                        if (y >= f_arcRect[1]) {
                            x = 0;
                            loop = false;
                            break;
                        }

                        f_encounterWidth = 0;
                        x = 0;

                        f_textWidth = charWidth;
                        ellips = String.valueOf(sequence);

                    } else {
                        if (index == txtCount - 1) {
                            f_encounterWidth = x - f_textWidth;
                        }

                        f_textWidth = f_textWidth + charWidth;

                        String txt = ellips + sequence;
                        // Pending text is ellipsized to baseline; if that shortens it, the
                        // shortened text replaces it.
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
                        // The last character closes the run: its rect and tspan cover everything
                        // still pending.
                        rectF.set(f_encounterWidth, y, (f_encounterWidth + f_textWidth), y + heightItem);
                        DomNode domNode2 = DomNode.newNodeWithTag("rect");
                        domNode2.setAttribute("id", String.valueOf(SvgIds.nextRectId++));

                        domNode2.setAttribute("x", numberFormat.format(rectF.left));
                        domNode2.setAttribute("y", numberFormat.format(rectF.top));
                        domNode2.setAttribute("width", numberFormat.format(rectF.width()));
                        domNode2.setAttribute("height", numberFormat.format(rectF.height()));

                        domNode2.setAttribute("fill", style.getBkColor());

                        String stdString = "matrix(" + matrix2[0] + " " + matrix2[3] + " " + matrix2[1] + " " + matrix2[4] + " " + matrix2[2] + " " + matrix2[5] + ")";
                        domNode2.setAttribute("transform", stdString);
                        domNode.addChild(domNode2);
                    }

                    if (index == txtCount - 1) {
                        //generate tspan
                        DomNode domNode2 = DomNode.newNodeWithTag("tspan");

                        domNode2.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
                        textNode.addChild(domNode2);
                        domNode2.setAttribute("textLength", numberFormat.format(f_textWidth));
                        domNode2.setAttribute("lengthAdjust", "spacingAndGlyphs");
                        domNode2.setAttribute("x", numberFormat.format(f_encounterWidth));
                        domNode2.setAttribute("y", numberFormat.format(y - f_top));
                        String styStr = SvgIds.textCss(style);
                        if (!TextUtils.isEmpty(styStr)) {
                            domNode2.setAttribute("style", styStr);
                        }
                        domNode2.setText(ellips, asStandard);
                    }

                    //accumulate width
                    x += charWidth;


                }

            }
            y += bottm;
        }

        paint.recycle();
        domNode.addChild(groupdomNode);
    }

    public TextModel getTextModel() {
        return this.layoutInfo;
    }

    public TextFormat getTextStyle() {
        return this.layoutInfo.getDefaultStyle();
    }

    public LinkSet getLinks() {
        return this.layoutInfo.getAttributes();
    }

    public int getFlags() {
        // Only the low byte, so 257 reads as 1.
        return this.flags & 255;
    }

    /**
     * Measures the unwrapped natural size as [width, height] in unscaled units, stores the width
     * in measuredWidth and may raise baseSize; it does not write size or the box.
     */
    public float[] measureLayout() {
        float[] arr = new float[]{0.0F, 0.0F};
        this.scale = 0.0F;
        float density = 2.0F;
        if (this.getTextModel().isBlank()) {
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

            // Empty text: width 2 with flag 1, else the current box width; height is the default
            // font's line height plus 4.5.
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
                this.host.asRect().markDirty(true, true);
            }

            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            density = ScreenScale.getDensity();
            // Sizes scale by the density so measuring happens in pixels; the results are divided
            // back afterwards.
            paint.setTextSize(layoutInfo.getFontSize() * density);
            Spannable e = this.layoutInfo.toSpannable();
            StaticLayout layout = null;
            if (Build.VERSION.SDK_INT < 23) {
                // A width of Integer.MAX_VALUE means only explicit newlines break lines.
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
                // Height sums each line's ascent and descent, and width keeps the widest line.
                h += layout.getLineDescent(t_lineNum) + Math.abs(t_top);
                t_left = Math.max(Math.max(layout.getLineWidth(t_lineNum), paint.measureText(e, t_start, t_end)), t_left);
                float t_pre = 0.0F;

                for (int t_index = t_start; t_index < t_end; ++t_index) {
                    float t_left2 = layout.getPrimaryHorizontal(t_index + 1);
                    this.scale = Math.max(this.scale = Math.min(this.scale, t_left2 - t_pre), 12.0F);
                    t_pre = t_left2;
                }
            }
            paint.recycle();
            // Example: 200 px at density 2 gives 104 with the padding; height is floored at 14 px
            // before dividing, so 20 px gives 10.
            arr[0] = t_left / density + 4.0F; //extra padding.
            arr[1] = Math.max(14.0F, h) / density;
        }

        // baseSize is raised to scale, which this method leaves at 0 or 12.
        if (this.scale > this.baseSize) {
            this.baseSize = this.scale;
        }

        measuredWidth = arr[0];
        return arr;
    }

    /**
     * Writes the text as SVG in page coordinates: every tspan and rect is placed at anchor minus
     * half the box plus its line offset, so no transform is needed. Rects go straight to canvas
     * before the text element, and each paragraph is aligned by shifting its start x.
     */
    public void writeText(DomNode canvas) {
        if (!isTextEmpty()) {
            DomNode elem = DomNode.newNodeWithTagAndCollections("text");
            exportLabelAtAnchor(canvas, elem, DomNode.newNodeWithTag("circle"));
            if (this.host.isFlagged()) {
                elem.setAttribute("opacity", "0.3");
            }
            DecimalFormat usformat = TextUtil.getEnglishDecimalFormat("0.#");
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            RectF backHelper = new RectF();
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
                    // Alignment shifts the start by the spare width: bit 4 centres, bit 2
                    // right-aligns, and a paragraph wider than the box starts at 0.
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
                    float lineHeight = 0.0f;
                    for (Paragraph.Line line : paragraph.getItems()) {
                        paint.reset();
                        paint.setAntiAlias(true);
                        CharStyle charStyle = this.layoutInfo.getCharStyle(line.getIndexKey());
                        paint.setStrikeThruText(charStyle.isStrikeOut());
                        paint.setUnderlineText(charStyle.isUnderline());
                        boolean bold = charStyle.isBold();
                        boolean italic = charStyle.isItalic();
                        int styleMask = (bold && italic) ? 3 : bold ? 1 : italic ? 2 : 0;
                        paint.setTypeface(FontUtil.createTypeface(getContext(), charStyle.getFamily(), styleMask));
                        paint.setTextSize(charStyle.getSize());
                        Paint.FontMetrics metrics = paint.getFontMetrics();
                        // This ascent holds bottom minus top, the full line height, which is also
                        // the rect height.
                        float ascent = metrics.bottom - metrics.top;
                        lineHeight = Math.max(lineHeight, ascent);
                        boolean hasBackColor = charStyle.hasBkColor();
                        List<Integer> breaks = new ArrayList<>();
                        List<Integer> breakEnds = new ArrayList<>();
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
                            if (!fixedHeight) {
                                fixedHeight = charWidth > availableWidth;
                            }
                            // a word starts here: measure it up to its end
                            int isBreak = -1;
                            if (breaks.contains(i)) {
                                for (int k = breaks.size() - 1; k >= 0; k--) {
                                    if (breaks.get(k).intValue() == i) {
                                        int breakEnd = breakEnds.get(k).intValue();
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
                                boolean carried;
                                // The overflowing character is emitted at x 0 with the pending
                                // text when it, or an earlier one, is wider than the wrap width.
                                if (!fixedHeight && !(charWidth > availableWidth)) {
                                    carried = false;
                                } else {
                                    lineText = lineText + cs;
                                    carried = true;
                                    lineX = 0.0f;
                                }
                                // With nothing pending the line only advances.
                                if (TextUtils.isEmpty(lineText) && !carried) {
                                    yOffset += lineHeight;
                                    currentLineWidth = charWidth;
                                } else {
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
                                    tspan.setIdAttribute("y", usformat.format((double) (((yOffset + this.anchor.getYValue()) - (getHeight() / 2.0f)) - metrics.top)));
                                    String concatCss = ConnectorPainter.buildCssStyle(charStyle, false);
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
                                // The current character opens the next pending text at x 0.
                                lineText = cs;
                                xOffset = 0.0f;
                                lineX = 0.0f;
                            } else {
                                if (i == length - 1) {
                                    // On the last character lineX moves back to where the pending
                                    // text began.
                                    lineX = xOffset - currentLineWidth;
                                }
                                currentLineWidth += charWidth;
                                lineText = lineText + cs;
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
                                String concatCss = ConnectorPainter.buildCssStyle(charStyle, false);
                                if (!TextUtils.isEmpty(concatCss)) {
                                    tspan.setIdAttribute("style", concatCss);
                                }
                                tspan.setText(lineText, true);
                            }
                            xOffset += charWidth;
                        }

                    }
                    // Each paragraph ends one line height further down.
                    yOffset += lineHeight;
                }
            }

            paint.recycle();
            canvas.addChild(elem);
        }
    }

    /**
     * Writes state into saveState in the exact order applyRenderData reads it, block by block
     * under the same kind bits.
     */
    public void collectLayoutData(TextRunState saveState, BackgroundController doc) {
        if (saveState != null) {
            if ((saveState.kind & 0x2012) != 0) {
                saveState.spanStarts.add(Integer.valueOf(this.flags));
                if (hasFlag(14)) {
                    saveState.spanSizes.add(Float.valueOf(this.bounds.left));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.top));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.right));
                    saveState.spanSizes.add(Float.valueOf(this.bounds.bottom));
                }
            }
            if ((saveState.kind & 0x2010) != 0) {
                saveState.spanSizes.add(Float.valueOf(this.size[0]));
                saveState.spanSizes.add(Float.valueOf(this.size[1]));
                // Box width and height, from primaryFont and endPath.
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
                getTextStyle().getColor().toIntList(saveState.spanStarts);
            }
            if ((saveState.kind & 0x800) > 0) {
                saveState.spanStarts.add(Integer.valueOf(getTextStyle().getMask()));
                getTextStyle().writeTo(saveState);
            }
            if ((saveState.kind & 0x30) > 0) {
                // The body text as sized spans, followed by the second string or an empty one.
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

    public float getWidth() {
        return this.primaryFont.getValue();
    }

    public void updateBounds() {
        // The anchor is mapped through the host matrix and the box centred on it; centre (100, 50)
        // with a 40 by 20 box gives 80, 40, 120, 60.
        this.bounds.left = getTransformedPosition().x - (getWidth() / 2.0f);
        this.bounds.top = getTransformedPosition().y - (getHeight() / 2.0f);
        this.bounds.right = this.bounds.left + getWidth();
        this.bounds.bottom = this.bounds.top + getHeight();
    }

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

    public final float availableWidth() {
        // Example: not wrapping, measuredWidth 320 and baseSize and baseline both 500 give 320, so
        // short text never gets a wider wrap width than its own.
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

    public boolean isSector() {
        DiagramShape diagramElement = this.host;
        Topic element = diagramElement != null ? diagramElement.asListener() : null;
        return element != null && element.getLayout() == LayoutMode.OLyt_Sector;
    }

    public boolean hasFlagBits(int masked) {
        return (masked & this.flags) != 0;
    }

    public boolean hasFlag(int flags) {
        // Any shared bit counts, so hasFlag(14) is true for any of 2, 4 and 8.
        return (flags & this.flags) != 0;
    }

    /**
     * Measures each paragraph at its desired width and stacks the heights; the width is the widest
     * paragraph.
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
                        CharStyle charstyle = getTextModel().getCharStyles().get(line.getIndexKey());
                        if (charstyle != null && charstyle.getSize() > defaultFontSize) {
                            // The paint keeps the largest run size above the default, and it is
                            // not reset between paragraphs.
                            paint.setTextSize(charstyle.getSize());
                        }
                    }
                }
                ParagraphFormat style1 = getTextModel().getParaStyle(paragraph.getAlign());
                Spannable span = buildSpanText(paragraph, 1.0f, null);
                float width = Layout.getDesiredWidth(span, paint);
                int spacePercent = style1.getLineSpacing();
                // Line spacing is a percentage with 100 as the floor: 150 gives 1.5, 80 gives 1.0.
                float sp = Math.max(spacePercent * 1.0f / 100.0f, 1.0f);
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
     * Writes text along pathData in SVG, with the path definition in defs and the text in svg.
     * Sector paths reverse past 180 degrees, others when useReverse is set. Lines are measured
     * first, then written with per-glyph x positions and dy steps.
     */
    public void writeTextOnPath(DomNode svg, DomNode defs, PathData pathData, boolean useReverse) {
        if (!TextUtils.isEmpty(getTextModel().concatText())) {
            if (this.host.asListener() != null && this.host.asListener().getLayout() == LayoutMode.OLyt_Sector) {
                if (Math.abs(this.host.asListener().getStartAngle()) + (this.host.asListener().getSweepAngle() * 0.5f) > 180.0f) {
                    pathData.reverseSegments();
                }
            } else if (useReverse) {
                pathData.reverseSegments();
            }
            PathBuilder builder = PathBuilder.obtain();
            pathData.toSubpaths(builder);
            PathInfo mInfo = builder.firstSubpath();
            if (mInfo != null) {
                List<Pair2<Float, Float>> lineMetrics = new Vector<>();
                List<Float> drops = new Vector<>();
                List<String> lineTexts = new Vector<>();
                DecimalFormat usformat = TextUtil.getEnglishDecimalFormat("0.#");
                DomNode defn = DomNode.newNodeWithTag("path");
                defs.addChild(defn);
                int type = 0;
                // Ids use ConnectorPainter's counter in the form path followed by the number, not
                // SvgIds.
                String pathName = TextUtil.formatEnglish("path%s", new Object[]{ConnectorPainter.pathIdCounter++});
                defn.setIdAttribute("id", pathName);
                defn.setIdAttribute("d", ConnectorPainter.buildPathData(pathData, 0));
                DomNode tex = DomNode.newNodeWithTag("text");
                svg.addChild(tex);
                DomNode tspan = DomNode.newNodeWithTag("textPath");
                tspan.setIdAttribute("xlink:href", "#" + pathName);
                tex.addChild(tspan);
                String bodyText = ConnectorPainter.buildCssStyle(getTextStyle().getCharFormat(), false);
                if (!TextUtils.isEmpty(bodyText)) {
                    tex.setIdAttribute("style", bodyText);
                }
                if (this.host.isFlagged()) {
                    tex.setAttribute("opacity", "0.3");
                }
                FillStyle.PooledPaint pp = FillStyle.PooledPaint.obtain();
                float totalHeight = 0.0f;
                float pathLength = -1.0f;
                for (Paragraph p : getTextModel().getParagraphs()) {
                    // Only the first paragraph's alignment and the subpath length are read.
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
                int paraIndex = 0;
                float prevBaseLine = 0.0f;
                for (Paragraph p2 : getTextModel().getParagraphs()) {
                    // lines are always centered along the path
                    float pixOffset = (pathLength - lineMetrics.get(paraIndex).getFirst()) * 0.5f;
                    float baseLine;
                    if (hasFlag(4)) {
                        baseLine = (-totalHeight) * 0.5f;
                        for (int spaceCount = 0; spaceCount <= paraIndex; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    } else if (hasFlag(8)) {
                        baseLine = 0.0f;
                        for (int spaceCount = 0; spaceCount <= paraIndex; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    } else {
                        baseLine = -totalHeight;
                        for (int spaceCount = 0; spaceCount <= paraIndex; spaceCount++) {
                            baseLine += lineMetrics.get(spaceCount).getSecond();
                        }
                    }
                    if (drops.size() > paraIndex) {
                        baseLine -= drops.get(paraIndex);
                    }
                    // for justified text: true at each char after which extra spacing goes
                    Vector<Boolean> vector = new Vector<>();
                    // Justified lines divide the spare length among the marked gaps; other
                    // alignments add no extra spacing.
                    float spacing;
                    if (type == 3) {
                        String nextText = lineTexts.get(paraIndex);
                        int scnt = 0;
                        boolean flg = false;
                        for (int spaceCount = 0; spaceCount < nextText.length(); spaceCount++) {
                            char ch = nextText.charAt(spaceCount);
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
                        if (scnt > 0) {
                            spacing = (pathLength - lineMetrics.get(paraIndex).getFirst()) / scnt;
                        } else {
                            spacing = 0.0f;
                        }
                        if (spacing < 0.0f) {
                            spacing = 0.0f;
                        }
                    } else {
                        spacing = 0.0f;
                    }
                    int lastNum = 0;
                    for (int i = 0; i < p2.getItems().size(); i++) {
                        Paragraph.Line item = p2.getItems().get(i);
                        CharStyle cStyle2 = getTextModel().getCharStyle(item.getIndexKey());
                        applyPaint(pp, cStyle2);
                        String itemText = item.getTextValue();
                        StringBuilder spanText = new StringBuilder();
                        for (int j = 0; j < itemText.length(); j++) {
                            float res = pp.measureText(itemText.substring(j, j + 1));
                            spanText.append(usformat.format((double) pixOffset));
                            spanText.append(" ");
                            // lastNum counts characters across the line's runs, matching the
                            // marks.
                            if (lastNum < vector.size() && vector.get(lastNum)) {
                                pixOffset += spacing;
                            }
                            pixOffset += res;
                            lastNum++;
                        }
                        DomNode subNode = DomNode.newNodeWithTag("tspan");
                        tspan.addChild(subNode);
                        subNode.setEscapedText(itemText);
                        bodyText = ConnectorPainter.buildCssStyle(cStyle2, true);
                        if (!TextUtils.isEmpty(bodyText)) {
                            subNode.setIdAttribute("style", bodyText);
                        }
                        subNode.setIdAttribute("x", spanText.toString());
                        if (i == 0) {
                            // Only the first run of each line gets dy, relative to the previous
                            // line's baseline.
                            subNode.setIdAttribute("dy", String.valueOf(baseLine - prevBaseLine));
                        }
                    }
                    paraIndex++;
                    prevBaseLine = baseLine;
                }
                pp.recycle();
            }
            builder.release();
        }
    }

    public float getTextHeight() {
        // 0 when the host is not a topic or has no label; otherwise the topic's label height.
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getShapeTextStyle().getDisplayText())) {
            return 0.0f;
        }
        return this.host.asListener().getLabelHeight();
    }

    public void moveBy(float dx, float dy) {
        this.bounds.offset(dx, dy);
    }

    public void copyFrom(TextRenderer textRenderer) {
        // Flags are copied raw, without normalizeFlags.
        setMode(textRenderer.flags);
        this.bounds.set(textRenderer.bounds);
        copyXScale(textRenderer.primaryFont);
        // setBorderStyle copies the other renderer's height value.
        setBorderStyle(textRenderer.endPath);
        this.anchor.copyFrom(textRenderer.anchor);
        this.layoutInfo.copyFrom(textRenderer.layoutInfo);
        // bounds2 gets a new copy; bounds, size and the path values are copied into existing
        // objects.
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
     * Writes the topic numbering label as a tspan left of the text origin, at x = -width - 2 and y
     * = |ascent|, and draws a circle around it when the marker contains |. Width is measured on
     * the marker from getText while the tspan shows getDisplayText. Returns that marker width, or
     * 0 when there is no label.
     */
    public float exportLabel(DomNode domNode, DomNode circle) {
        if (this.host.asListener() != null && !TextUtils.isEmpty(this.host.asListener().getShapeTextStyle().getDisplayText())) {
            DecimalFormat decimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            String label = this.host.asListener().getShapeTextStyle().getDisplayText();
            String marker = this.host.asListener().getShapeTextStyle().getText();
            boolean contains = marker.contains("|");
            float measureText = paint.measureText(marker);
            DomNode builder = DomNode.newNodeWithTag("tspan");
            builder.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
            domNode.addChild(builder);
            float x = -measureText - 2.0f;
            float ascent = fontMetrics.ascent;
            builder.setAttribute("textLength", decimalFormat.format((double) measureText));
            builder.setAttribute("lengthAdjust", "spacingAndGlyphs");
            builder.setAttribute("x", decimalFormat.format((double) x));
            builder.setAttribute("y", decimalFormat.format(Math.abs((double) ascent)));
            CharStyle charStyle = this.getTextStyle().getCharFormat();
            String svgFontStyleStrNF = SvgIds.textFillCss(charStyle);
            if (!TextUtils.isEmpty(svgFontStyleStrNF)) {
                builder.setAttribute("style", svgFontStyleStrNF);
            }
            builder.setEscapedText(label);
            if (contains) {
                paint.setTextSize(charStyle.getSize());
                // Radius is half the larger of ascent and width: width 10 and ascent -12 give 6.
                float max = Math.max(-fontMetrics.ascent, measureText) * 0.5f;
                // bold typefaces get a thicker outline
                float strokeWidth = 1.0f;
                // Typeface style bit 1 is bold, which doubles the stroke.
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

            paint.recycle();
            return measureText;
        } else {
            return 0.0f;
        }
    }

    /**
     * Writes the topic label along connector as SVG: a hidden path, a text with a textPath and one
     * tspan, plus a circle near the start when the marker contains |. A simple non-sector path is
     * reversed in place first.
     */
    public void exportLabelOnPath(DomNode container, PathData connector) {
        Shape shape = this.host;
        if (shape == null || shape.asListener() == null) {
            return;
        }
        String marker = this.host.asListener().getShapeTextStyle().getText();
        String label = this.host.asListener().getShapeTextStyle().getDisplayText();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if ((this.host == null || this.host.asListener() == null
                || this.host.asListener().getLayoutMode() != LayoutMode.OLyt_Sector) && connector.isSimple()) {
            connector.reverseSegments();
        }

        PathBuilder subpaths = PathBuilder.obtain();
        connector.toSubpaths(subpaths);
        PathInfo pathData = subpaths.firstSubpath();
        if (pathData == null) {
            subpaths.release();
            return;
        }
        boolean contains = marker.contains("|");
        Vector<Pair2> visibleRanges = new Vector<>();
        DecimalFormat decimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
        DomNode path = DomNode.newNodeWithTag("path");
        path.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
        path.setAttribute("d", SvgIds.pathData(connector, 0));
        path.setAttribute("fill", "none");
        path.setAttribute("stroke", "none");
        container.addChild(path);
        DomNode text = DomNode.newNodeWithTag("text");
        if (this.host.isFlagged()) {
            text.setAttribute("opacity", "0.3");
        }
        text.setAttribute("id", String.valueOf(SvgIds.textIdSeq++));
        container.addChild(text);
        DomNode textPath = DomNode.newNodeWithTag("textPath");
        textPath.setAttribute("id", String.valueOf(SvgIds.textPathIdSeq++));
        textPath.setAttribute("xlink:href", "#" + path.getNodeId());
        text.addChild(textPath);
        String textStyle = SvgIds.textFillCss(this.getTextStyle().getCharFormat());
        if (!TextUtils.isEmpty(textStyle)) {
            text.setAttribute("style", textStyle);
        }

        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        ParagraphFormat paraFormat = this.getTextStyle().getParagraphFormat();
        int hAlignCode;
        float linSepPt;
        // Alignment comes from the default paragraph format: centre 1, right 2, justified 3. Only
        // aligned text uses the path length as room; with no format it is -1 and the offset stays
        // 0.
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
                linSepPt = pathData.getLength();
            } else {
                linSepPt = 0.0f;
            }
        } else {
            hAlignCode = 0;
            linSepPt = -1.0f;
        }

        CharStyle charStyle = this.getTextModel().getDefaultStyle().getCharFormat();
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

        // Centred labels start at half the spare room, right-aligned ones at all of it.
        float xOffset = hAlignCode == 1 ? (linSepPt - (Float) visibleRanges.get(0).getFirst()) * 0.5f
                : hAlignCode == 2 ? linSepPt - (Float) visibleRanges.get(0).getFirst() : 0.0f;

        float leftIndent;
        // There is a single line, so each loop runs once: flag 4 gives half the height, flag 8 the
        // full height, otherwise 0, then the descent is subtracted. Example: height 20 and descent
        // 5 with flag 4 give 5.
        if (hasFlag(4)) {
            leftIndent = -totalHeight * 0.5f;
            for (int lineIndex = 0; lineIndex <= 0; lineIndex++) {
                leftIndent += (Float) visibleRanges.get(lineIndex).getSecond();
            }
        } else if (hasFlag(8)) {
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
        float baselineOffset = leftIndent - descent;

        // marks word boundaries for justified text; CJK characters break individually
        Vector<Boolean> wordBreaks = new Vector<>();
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
            if (wordBreaks.size() > 0 && wordBreaks.lastElement()) {
                wordBreaks.setElementAt(Boolean.FALSE, wordBreaks.size() - 1);
                breakCount--;
            }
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
        // One x value is written per marker character, measured with the default style.
        for (int idx = 0; idx < marker.length(); idx = nextIdx) {
            nextIdx = idx + 1;
            float charWidth = paint.measureText(marker.substring(idx, nextIdx));
            xBuilder.append(decimalFormat.format((double) xOffset));
            xBuilder.append(" ");
            xOffset += charWidth;
        }

        DomNode textSpan = DomNode.newNodeWithTag("tspan");
        textSpan.setAttribute("id", String.valueOf(SvgIds.tspanIdSeq++));
        textPath.addChild(textSpan);
        textSpan.setEscapedText(label);
        String css = SvgIds.textFillCss(charStyle);
        if (!TextUtils.isEmpty(css)) {
            textSpan.setAttribute("style", css);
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

            float radius = Math.max(textHeight, markerWidth) * 0.5f + hyph;
            PointF startPoint = connector.getPoints().firstElement().getFirst();
            PointF endPoint = connector.getPoints().lastElement().getFirst();
            DomNode orSpan = DomNode.newNodeWithTag("circle");
            orSpan.setAttribute("stroke-width", decimalFormat.format((double) hyph));
            orSpan.setAttribute("stroke", charStyle.colorRgba());
            orSpan.setAttribute("fill", "none");
            orSpan.setAttribute("r", decimalFormat.format((double) radius));

            // The circle centre sits half the marker width from the start along the line to the
            // end point. Example: start (0,0), end (10,10) and width 8 give dx and dy of about
            // 2.83, a distance of 4.
            if (startPoint.x != endPoint.x) {
                // place the circle half the marker width along the connector's direction
                float angleTangent = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
                float deltaSquared = markerWidth * markerWidth / 4.0f / (angleTangent * angleTangent + 1.0f);
                float deltaX = (float) (startPoint.x > endPoint.x ? -Math.sqrt(deltaSquared) : Math.sqrt(deltaSquared));
                float deltaY = angleTangent * deltaX;

                orSpan.setAttribute("cx", decimalFormat.format((double) (startPoint.x + deltaX)));
                orSpan.setAttribute("cy", decimalFormat.format((double) (startPoint.y + deltaY)));
            } else {
                // A vertical connector shifts x left by half the marker width and y by half the dy
                // value, signed toward the end point.
                orSpan.setAttribute("cx", decimalFormat.format((double) (startPoint.x + markerWidth * 0.5f * (startPoint.x < endPoint.x ? 1 : -1))));
                orSpan.setAttribute("cy", decimalFormat.format((double) (startPoint.y + divValue * 0.5f * (startPoint.y < endPoint.y ? 1 : -1))));
            }

            container.addChild(orSpan);
        }

        paint.recycle();
        subpaths.release();
    }

    /**
     * Writes the label into text in page coordinates, left of the box: x is the box's left edge
     * minus the marker width minus 2, y is the anchor plus the font bottom. The circle is added to
     * root only when the marker contains |.
     */
    public void exportLabelAtAnchor(DomNode root, DomNode text, DomNode circle) {
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getShapeTextStyle().getDisplayText())) {
            return;
        }

        DecimalFormat df = TextUtil.getEnglishDecimalFormat("0.#");
        FillStyle.PooledPaint tmpPainter = FillStyle.PooledPaint.obtain();
        applyTextStyle(tmpPainter);
        Paint.FontMetrics fontMetrics = tmpPainter.getFontMetrics();

        String mainText = this.host.asListener().getShapeTextStyle().getDisplayText();
        String hyphenText = this.host.asListener().getShapeTextStyle().getText();

        boolean hyphenated = hyphenText.contains("|");

        float hyphenWidth = tmpPainter.measureText(hyphenText);

        DomNode tspan = DomNode.newNodeWithTag("tspan");
        text.addChild(tspan);

        float x = this.anchor.getXValue() - this.getWidth() / 2.0F - hyphenWidth - 2.0f;
        float y = this.anchor.getYValue() + fontMetrics.bottom;

        tspan.setIdAttribute("x", df.format((double) x));
        tspan.setIdAttribute("y", df.format((double) y));

        CharStyle charStyle = this.getTextStyle().getCharFormat();
        String styleStr = ConnectorPainter.buildCssStyle(this.getTextStyle().getCharFormat(), false);
        if (!TextUtils.isEmpty(styleStr)) {
            tspan.setIdAttribute("style", styleStr);
        }

        tspan.setEscapedText(mainText);

        if (hyphenated) {
            tmpPainter.setTextSize(charStyle.getSize());
            float hyphWidth = tmpPainter.measureText(hyphenText);
            // Radius is half the larger of ascent and marker width, plus 1.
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
            circle.setAttribute("cy", df.format((double) (y + fontMetrics.ascent * 0.5f + 1.5f)));

            root.addChild(circle);
        }

        tmpPainter.recycle();
    }

    /**
     * multiLine replaces the paragraphs line by line. Otherwise the input is appended character by
     * character to the existing model: a newline opens a new paragraph, and other characters
     * extend the last run of the last paragraph.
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
            if (Objects.equals(nextPart, "\n")) {
                paragraphs.add(new Paragraph());
            } else {
                Paragraph paragraph;
                if (paragraphs.size() == 0) {
                    paragraph = new Paragraph();
                    paragraphs.add(paragraph);
                } else {
                    String textNoBreaks = this.layoutInfo.concatText();
                    paragraph = paragraphs.get(paragraphs.size() - 1);

                    // A new paragraph also opens when the model's text already ends with a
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

    public void setTextLines(String text) {
        // split drops trailing empty strings: input of only newlines yields no lines and returns
        // with the model untouched, while an empty string yields one empty line and clears it.
        // Empty lines are skipped, so blank lines vanish.
        String[] arr = text.split("\n");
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
     * Fills textRuns with one box per character in unscaled units, in text order, by laying each
     * paragraph out at density scale inside size[0] and reading glyph edges with
     * getPrimaryHorizontal. Empty paragraphs get one zero-width box, and each non-empty paragraph
     * but the last ends with a zero-width break box.
     */
    public void buildLineBoxes() {
        this.textRuns.clear();

        if (getTextModel().isBlank()) {
            return;
        }

        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        float density = ScreenScale.getDensity();
        int index = 0;
        float left = 0.0F;
        float top = 0.0F;

        for (int paragraphIndex = 0; paragraphIndex < layoutInfo.getParagraphs().size(); ++paragraphIndex) {
            Paragraph paragraph = layoutInfo.getParagraphs().get(paragraphIndex);
            ParagraphFormat paragraphFormat = getTextModel().getParaStyle(paragraph.getAlign());
            Spannable spannableText = buildSpannable(paragraph, density, null);
            int maxWidth = (int) Math.ceil(size[0] * density);
            float lineSpacingMult = paragraphFormat.getLineSpacing() * 1.0F / 100.0F;
            Layout.Alignment alignment = paragraphFormat.getLayoutAlignment();
            StaticLayout layout;
            if (Build.VERSION.SDK_INT < 23) {
                layout = new StaticLayout(spannableText, paint, maxWidth, alignment, Math.max(lineSpacingMult, 1.0F), 1.0F, false);
            } else {
                layout = StaticLayout.Builder.obtain(spannableText, 0, spannableText.length(), paint, maxWidth).setAlignment(alignment).setLineSpacing(1.0F, Math.max(lineSpacingMult, 1.0F)).setIncludePad(false).build();
            }

            if (paragraph.isEmpty()) {
                // An empty paragraph takes its height from the previous box when there is one,
                // else from its own layout.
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
                        // The first character of the first line starts at the layout's own x, so
                        // alignment offsets are kept.
                        if (lineIndex == 0 && pos == lineStart) {
                            left = layout.getPrimaryHorizontal(pos) / density;
                            previousRight = left;
                        }

                        // At the start of a later line, the previous line's last box gets its
                        // right edge from this line's first position.
                        if (lineIndex > 0 && pos == lineStart) {
                            CharInfo prevRun = textRuns.get(textRuns.size() - 1);
                            prevRun.setRight(prevRun.getLeft() + nextLeft - left);
                        }

                        // the last character of a wrapped line keeps its full advance
                        float right = left + nextLeft - (pos == lineEnd - 1 && lineIndex != lineCount - 1 ? 0.0F : previousRight);
                        float bottom = top + lineHeight;
                        this.textRuns.put(index, new CharInfo(left, top, right, bottom, index));
                        ++index;
                        // At the end of a line the next box starts one line lower.
                        if (pos == lineEnd - 1) {
                            left = nextLeft;
                            top = bottom;
                        } else {
                            left += nextLeft - previousRight;
                        }

                        previousRight = nextLeft;
                    }
                }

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

	/**
	 * Reads a Text element: attributes first, then children up to the matching end tag. TextBlock
	 * loads the model, HtmlText the second string and Transform the box. Parse errors are printed,
	 * and the layout is rebuilt in every case.
	 */
	public void parseXml(XmlPullParser pullParser, int lang) {

		try {
			for (int i=0;i<pullParser.getAttributeCount();i++){
				if("AlongPath".equals(pullParser.getAttributeName(i))){
				// AlongPath 1, 2 and 3 become flags 2, 4 and 8, keeping the high byte.
				switch (Integer.parseInt(pullParser.getAttributeValue(i))){
					case 1:
						setAlignmentFlags(2);
						break;
					case 2:
						setAlignmentFlags(4);
						break;
					case 3:
						setAlignmentFlags(8);
						break;
				}
			}else if("AutoExtend".equals(pullParser.getAttributeName(i))){
					String vale = pullParser.getAttributeValue(i);
					if(!TextUtils.isEmpty(vale)){
						// Any non-empty AutoExtend value clears bit 1.
						clearAutoExtend(1);
					}
				}else if("WarpWidth".equals(pullParser.getAttributeName(i))){
					String w = pullParser.getAttributeValue(i);
					if(!TextUtils.isEmpty(w)){
						baseSize = TextUtil.parseFloatSafe(w);
					}
				}else if("WidthAdjusted".equals(pullParser.getAttributeName(i))){
					String isW = pullParser.getAttributeValue(i);
					if(!TextUtils.isEmpty(isW)){
						widthAdjusted = TextUtil.parseIntSafe(isW) != 0;
					}
				}
			}
			String tgName = pullParser.getName();
			while (!(pullParser.getEventType() == (XmlPullParser.END_TAG) && pullParser.getName().equals(tgName))) {
				// 已处理的标签停在其结束位置，其余的前进一步
				boolean advance = true;
				if (pullParser.getEventType() == (XmlPullParser.START_TAG) && pullParser.getName() != null) {
					String ttt = pullParser.getName();

					switch (ttt) {
					case "TextBlock":
						// TextBlock needs the host's document to resolve its resources.
						layoutInfo.parseBody(pullParser, 1, lang, host.getDocument().getDocumentModel());
						layoutInfo.consumeTaskTag(host.asListener());
						layoutInfo.normalizeStyles(lang);
						advance = false;
						break;

					case "HtmlText":
						text = pullParser.nextText();
						advance = false;
						break;

					case "Transform":
						parseChildElements(pullParser);
						advance = false;
						break;

					}
				}
				if(advance){
					pullParser.next();
				}
			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		updateLayout();
	}

	public void updateLayout() {
		// measureLayout must come first: layoutLines breaks lines at availableWidth, which depends
		// on the measuredWidth it sets.
		measureLayout();
		layoutLines();
	}

	public void readFromKWText(BackgroundController doc,KWText kwTexts) {
		// Modes 1, 2 and 3 add flags 2, 4 and 8 on top of existing bits, unlike parseXml, which
		// replaces the low byte.
		if (kwTexts._getMode() != null) {
			switch (kwTexts.getMode()){
				case 1:
					addFlags(2);
					break;
				case 2:
					addFlags(4);
					break;
				case 3:
					addFlags(8);
					break;
			}
		}
		if (kwTexts._getIsWidthAdjusted() != null) {
			widthAdjusted = kwTexts._getIsWidthAdjusted();
		}
		if (kwTexts._getWrapWidth() != null) {
			baseSize = kwTexts.getWrapWidth();
		}
		layoutInfo.loadFrom(doc,kwTexts);
		layoutInfo.consumeTaskTag((host!=null)?host.asListener() : null);
		layoutInfo.normalizeStyles(0);
		updateLayout();
	}


	/**
	 * Computes size at the wrap width from the model and copies it into the box; measuredWidth
	 * becomes the widest natural paragraph width.
	 */
	public void measureSize() {
		if (getTextModel().isBlank()) {
			if(host!=null && host.asRect()!=null) {
				host.asRect().setTextChanged(false);
			}

			PooledPaint paint = PooledPaint.obtain();
			paint.setTextSize(getTextStyle().getCharFormat().getSize());
			boolean bold = getTextStyle().getCharFormat().isBold();
			boolean italic= getTextStyle().getCharFormat().isItalic();
			int flag = Typeface.NORMAL;


			if(bold){
				if(italic){
					flag = Typeface.BOLD_ITALIC;
				}else {
					flag = Typeface.BOLD;
				}
			}else if(italic){
				flag = Typeface.ITALIC;
			}

			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, flag));

			// Empty text: width is baseSize when wrapping, 2 with flag 1, else 12; height is the
			// font's line height plus 4.5.
			if(widthAdjusted){
				size[0] = baseSize;
			}else {
				if (hasFlag(1)) {
					size[0] = 2;
				} else {
					size[0] = 12.0f;

				}
			}
			size[1] = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
			size[1] = (float) (size[1] + 4.5);
			paint.recycle();
		}else {
			if(host!=null && host.asRect()!=null) {
				host.asRect().setTextChanged(true);
			}

			size[0] = 0;
			size[1] = 0;
			measuredWidth = 0;
			scale = 0f;
			float tw = availableWidth();
			PooledPaint paint = PooledPaint.obtain();
			applyTextStyle(paint);
			float charFontSize = getTextModel().getFontSize();
			for (Paragraph paragraph : layoutInfo.getParagraphs()) {
				if (getTextModel().getCharStyles().size() > 0) {
					for (Paragraph.Line line : paragraph.getItems()) {
						CharStyle charStyle = getTextModel().getCharStyles().get(line.getIndexKey());
						if (charStyle != null) {
							if (charStyle.getSize() > charFontSize) {
								paint.setTextSize(charStyle.getSize());
							}
						}
					}
				}
				ParagraphFormat paraFormat = getTextModel().getParaStyle(paragraph.getAlign());
				Spannable spannable = buildSpanText(paragraph, 1.0f, null);


				float maxLineWidth1 = Layout.getDesiredWidth(spannable, paint);
				float averageSize = 12.0f;
				if (!TextUtil.isBlank(paragraph.getText())) {
					if (paragraph.getText().length() > 0) {
						// averageSize is the mean character width; 120 wide over 10 characters
						// gives 12. Wrapping never lets baseSize drop below it.
						averageSize = maxLineWidth1 / paragraph.getText().length();
					}
				}

				if(widthAdjusted){
					tw = Math.max(baseSize,averageSize);
					baseSize = tw;
				}

				// A wrap width within 5 of the natural width gets 5 extra so the line does not
				// break: width 200 and natural 203 lay out at 205, natural 300 wraps at 200.
				// Sector topics use the smaller of the two.
				int layoutWidth = (int) (isSector() ? Math.ceil(Math.min(tw, maxLineWidth1)) : Math.ceil(tw > maxLineWidth1 ? maxLineWidth1 : tw + ((maxLineWidth1 - tw) < 5.0f ? 5 : 0)));

				float lineSpacing = paraFormat.getLineSpacing() * 1.0f / 100;
				StaticLayout staticLayout =
						new StaticLayout(spannable,paint
								, layoutWidth, paraFormat.getLayoutAlignment(), Math.max(lineSpacing, 1.0f), 1.0f,
								false
						);
				size[0] = Math.max(staticLayout.getWidth(), size[0]);
				// For a wrap width of 12 or less each space adds one descent of height.
				if(widthAdjusted && tw <= 12.0f){
					size[1] += (float) staticLayout.getHeight();
					float tSize = paint.getFontMetrics().descent;
					if(tSize>0){
						for (int a=0;a<spannable.length();a++){
							if(spannable.charAt(a)==' '){
								size[1]+=tSize;
							}
						}

					}
				}else {
					size[1] += (float) staticLayout.getHeight();
				}
				measuredWidth = Math.max(maxLineWidth1, measuredWidth);
			}
			paint.recycle();


			// Floors: width 12, height 14, natural width 14.
			size[0] = Math.max(12.0f, size[0]);
			size[1] = Math.max(14.0f, size[1]);
			measuredWidth = Math.max(14.0f, measuredWidth);
		}

		setXScale(size[0]);
		setFontScale(size[1]);
	}

	/**
	 * Reads the children of Transform until its end tag. Outline's right and bottom are computed
	 * after all attributes are read, so attribute order does not matter.
	 */
	public void parseChildElements(XmlPullParser pullParser){
		try {
			String tgName = pullParser.getName();
			while (!(pullParser.getEventType() == (XmlPullParser.END_TAG) && pullParser.getName().equals(tgName))) {
				if (pullParser.getEventType() == (XmlPullParser.START_TAG)) {
					String tagName = pullParser.getName();
					float floatValue = 0;
					switch (tagName){
						case "Width":
							for (int i = 0;i<pullParser.getAttributeCount();i++){
								if(pullParser.getAttributeName(i).equals("V")){
									floatValue = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
									endPath.setValue(floatValue);
								}
							}
							break;
						case "Height":
							for (int i = 0;i<pullParser.getAttributeCount();i++){
								if(pullParser.getAttributeName(i).equals("V")){
									floatValue = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
									primaryFont.setValue(floatValue);
								}
							}
							break;
						case "CX":
							anchor.getX().parseXml(pullParser);
							break;
						case "CY":
							anchor.getY().parseXml(pullParser);
							break;
						case "Outline":{
							float width=0,height=0;
							for (int i = 0;i<pullParser.getAttributeCount();i++){
								if(pullParser.getAttributeName(i).equals("Width")){
									String width1 = pullParser.getAttributeValue(i);
									width = TextUtil.parseFloatSafe(width1);
								}else if(pullParser.getAttributeName(i).equals("Height")){
									height = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
								}else if(pullParser.getAttributeName(i).equals("X")){
									bounds.left = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
								}else if(pullParser.getAttributeName(i).equals("Y")){
									bounds.top = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
								}
							}
							bounds.right = bounds.left+width;
							bounds.bottom = bounds.top+height;
							break;
						}
					}
				}
				pullParser.next();
			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 布局行
	 */
	public void layoutLines() {

		// Recomputes size at the wrap width, per-paragraph heights, line counts and paragraph
		// break boxes; everything is cleared first so nothing survives from the last layout.
		position[0] = 0;
		position[1] = 0;
		textRuns.clear();
		indexMap.clear();
		paragraphHeights.clear();
		int tw = (int) Math.ceil(availableWidth());

		if (getTextModel().isBlank()) {
			if(host!=null && host.asRect()!=null) {
				host.asRect().setTextChanged(false);
			}

			PooledPaint paint = PooledPaint.obtain();
			paint.setTextSize(getTextStyle().getCharFormat().getSize());
			boolean bold = getTextStyle().getCharFormat().isBold();
			boolean italic= getTextStyle().getCharFormat().isItalic();
			int flag = Typeface.NORMAL;


			if(bold){
				if(italic){
					flag = Typeface.BOLD_ITALIC;
				}else {
					flag = Typeface.BOLD;
				}
			}else if(italic){
				flag = Typeface.ITALIC;
			}

			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, flag));

			if(widthAdjusted){
				size[0] = baseSize;
			}else {
				if (hasFlag(1)) {
					size[0] = 2;
				} else {
					size[0] = 12.0f;

				}
			}
			size[1] = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
			size[1] = (float) (size[1] + 4.5);
			paint.recycle();
		}else {
			if(host.asRect()!=null) {
				host.asRect().setTextChanged(true);
			}

			size[0] = 0;
			size[1] = 0;
			// Layouts run at density scale, and heights are divided back to unscaled units.
			float scale = ScreenScale.getDensity();
			int top;
			if (isSector()) {
				top = host.asListener().getAncestorDepth(false);
			} else {
				top = 0;
			}

			float[] floats = new float[]{0f, 0f};
			// Deep sector levels read the arc size that caps the height.
			if (top >= LayoutConstants.DEFAULT_STEP) {
				floats = host.asListener().computeArcSize();
			}

			PooledPaint paint = PooledPaint.obtain();
			paint.setAntiAlias(true);
			int k = 0;
			for (int i = 0; i < layoutInfo.getParagraphs().size(); i++) {
				Paragraph paragraph = layoutInfo.getParagraphs().get(i);
				ParagraphFormat paraFormat = getTextModel().getParaStyle(paragraph.getAlign());
				Spannable spannable = buildSpannable(paragraph, scale, null);
				int lineWidth = (int) Math.ceil(tw * scale);
				float lineSpacing = paraFormat.getLineSpacing() * 1.0f / 100;
				StaticLayout staticLayout;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					staticLayout =
							new StaticLayout(spannable,paint
									, lineWidth,paraFormat.getLayoutAlignment(), Math.max(lineSpacing, 1.0f), 1.0f, false);
				} else {
					staticLayout=StaticLayout.Builder
							.obtain(spannable, 0, spannable.length(), paint, lineWidth)
							.setAlignment(paraFormat.getLayoutAlignment())
							.setLineSpacing(1.0f, Math.max(lineSpacing, 1.0f))
							.setIncludePad(false)
							.build();
				}
				// Line count per paragraph, read by drawLayouts.
				indexMap.put(i, staticLayout.getLineCount());
				float mTextWidth = 0;

				if (TextUtils.isEmpty(paragraph.getText())) {
					// An empty paragraph takes the previous break box's height, if any, else its
					// own layout height.
					mTextWidth = staticLayout.getHeight() / scale;
					if (textRuns.size() > 0) {
						CharInfo charInfo = textRuns.get(textRuns.size() - 1);
						if (charInfo != null) {
							mTextWidth = charInfo.getBottom() - charInfo.getTop();
						}
					}

					textRuns.put(k, new CharInfo(0, position[1], 0, position[1] + mTextWidth, k));
					k++;
					position[1] += mTextWidth;
				} else {
					mTextWidth = staticLayout.getHeight() / scale;
					// Non-empty paragraphs other than the last add a break box at the current top.
					if (i == layoutInfo.getParagraphs().size() - 1 || TextUtils.isEmpty(paragraph.getText())) {
					} else {
						float newX = staticLayout.getHeight() / scale;
						if (textRuns.size() > 0) {
							CharInfo charInfo = textRuns.get(textRuns.size() - 1);
							if (charInfo != null) {
								newX = charInfo.getBottom() - charInfo.getTop();
							}
						}
						textRuns.put(k, new CharInfo(0, position[1], 0, position[1] + newX, k));
						k++;
					}
				}
				size[1] += mTextWidth;
				paragraphHeights.add(mTextWidth);
			}

			paint.recycle();
			// The width is the wrap width, not the natural one, floored at 12.
			size[0] = Math.max(12.0f, tw);
			size[1] = Math.max(14.0f, size[1]);
			// A deep sector text taller than its arc keeps the arc's area: arc 100 by 40 and width
			// 200 give height 20.
			if ( (top>= LayoutConstants.DEFAULT_STEP) && size[1] > floats[1]) {
				size[1] = (floats[0] * floats[1]) / size[0];
				size[1] = Math.max(14.0f, size[1]);
			}
		}

		setXScale(size[0]);
		setFontScale(size[1]);
		if (!isSector()) {
			if(widthAdjusted){
				if(measuredWidth > tw){
					setXScale(tw);
				}
			}
		}

		// position ends at the last break box's left and top.
		if (textRuns.size() > 0) {
			position[0] = textRuns.valueAt(textRuns.size() - 1).getLeft();
			position[1] = textRuns.valueAt(textRuns.size() - 1).getTop();
		}
	}

	public PointF getPosition() {
		return new PointF(anchor.getXValue(),anchor.getYValue());
	}

	/**
	 * 经形状矩阵变换后的位置
	 */
	public final PointF getTransformedPosition() {
		PointF point = getPosition();
		if (host != null) {
			Matrix matrix = new Matrix();
			host.getLocalMatrix(matrix);
			float[] points = {point.x, point.y};
			matrix.mapPoints(points);
			point.set(points[0], points[1]);
		}
		return point;
	}

	/**
	 * 按段落对齐方式调整一行中的元素位置，记录行位置后清空各列表
	 */
	public final void finishLine(List<TextRun> runs, List<DomNode> textNodes, List<DomNode> inlineNodes,
			List<DomNode> backgroundNodes, float top, ParagraphFormat paraFormat, float lineWidth, float lineHeight,
			float ascent, DecimalFormat decimalFormat) {
		// maxRunWidth is the largest run width field, which writeSvgText fills with the font
		// descent.
		float maxInlineHeight = 0;
		float maxRunWidth = 0;
		for (int i = 0; i < runs.size(); i++) {
			if (runs.get(i).width > maxRunWidth) {
				maxRunWidth = runs.get(i).width;
			}
		}
		for (int i = 0; i < inlineNodes.size(); i++) {
			DomNode node = inlineNodes.get(i);
			if ((paraFormat.getAlignment() & 4) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + (availableWidth() - lineWidth) * 0.5f));
			} else if ((paraFormat.getAlignment() & 2) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + availableWidth() - lineWidth));
			}
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
			if (maxInlineHeight < nodeHeight) {
				maxInlineHeight = nodeHeight;
			}
		}
		for (int i = 0; i < inlineNodes.size(); i++) {
			DomNode node = inlineNodes.get(i);
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
			// Images are bottom-aligned: when the text ascent is above the tallest image they rest
			// on the descent line, else they start at the top plus the height difference.
			if (ascent > maxInlineHeight) {
				node.setAttribute("y", decimalFormat.format(top + ascent + maxRunWidth - nodeHeight + maxInlineHeight - nodeHeight));
			} else {
				node.setAttribute("y", decimalFormat.format(top + maxInlineHeight - nodeHeight));
			}
		}
		int i = 0;
		int runIndex = 0;
		while (i < textNodes.size()) {
			DomNode node = textNodes.get(i);
			if ((paraFormat.getAlignment() & 4) > 0) {
				float x = TextUtil.parseFloatSafe(node.getAttribute("x")) + (availableWidth() - lineWidth) * 0.5f;
				node.setAttribute("x", decimalFormat.format(x));
				if (runIndex < runs.size()) {
					runs.get(runIndex).x = x;
				}
			} else if ((paraFormat.getAlignment() & 2) > 0) {
				float x = TextUtil.parseFloatSafe(node.getAttribute("x")) + availableWidth() - lineWidth;
				node.setAttribute("x", decimalFormat.format(x));
				if (runIndex < runs.size()) {
					runs.get(runIndex).x = x;
				}
			}
			// Text baselines sit at top plus ascent, or at the image bottom minus the descent when
			// an image is taller; top 0, image 20 and descent 3 give 17.
			if (ascent > maxInlineHeight) {
				node.setAttribute("y", decimalFormat.format(top + ascent));
			} else {
				node.setAttribute("y", decimalFormat.format(top + maxInlineHeight - maxRunWidth));
			}
			i++;
			runIndex++;
		}
		// The line's bottom and a copy of its runs are recorded before the lists are cleared.
		widths.add(top + lineHeight);
		labelGroups.put(widths.size() - 1, new ArrayList<>(runs));
		for (int j = 0; j < backgroundNodes.size(); j++) {
			DomNode node = backgroundNodes.get(j);
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
			float textHeight = ascent + maxRunWidth;
			// Rects grow to the taller of the text height and the tallest image.
			if (nodeHeight < Math.max(textHeight, maxInlineHeight)) {
				node.setAttribute("height", decimalFormat.format(Math.max(textHeight, maxInlineHeight)));
			}
			node.setAttribute("y", decimalFormat.format(top));
			if ((paraFormat.getAlignment() & 4) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + (availableWidth() - lineWidth) * 0.5f));
			} else if ((paraFormat.getAlignment() & 2) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + availableWidth() - lineWidth));
			}
		}
		// Callers keep adding the next line to these same lists, so they must be empty afterwards.
		inlineNodes.clear();
		runs.clear();
		textNodes.clear();
		backgroundNodes.clear();
	}

	/**
	 * 获取上下文
	 */
	public Context getContext() {
		return contextRef.get();
	}

	public void clearAutoExtend(int flags){
		// Clears the given bits; 256 removes the pending relayout request.
		this.flags = normalizeFlags(~flags & this.flags);
	}

	public void setText(String paramString) {
		// The model parses the string, then the layout is rebuilt.
		layoutInfo.setText(paramString);
		updateLayout();
	}

	public void clearFlag(int flag) {
		flags &= ~flag;
		flags = normalizeFlags(flags);
	}

	/**
	 * Draws the text glyph by glyph along textPath, limited to the ring width, then the label
	 * along labelPath. Both paths are scaled by the density in place, and bounds becomes the glyph
	 * extent in unscaled units grown by 10.
	 */
	public void drawTextLayout(Canvas canvas, PathData textPath, PathData labelPath) {
		Shape shape = this.host;
		if (shape == null) {
			return;
		}
		// A connector whose text has not changed is skipped.
		if (shape.asRect() != null && !this.host.asRect().isTextChanged()) {
			return;
		}
		if (this.host.getDocument() == null) {
			return;
		}
		Topic topic = this.host.asListener();
		float sectorAngle;
		boolean sector;
		if (topic != null) {
			if (topic.getLayout() == LayoutMode.OLyt_Sector) {
				sectorAngle = Math.abs(topic.getStartAngle()) + topic.getSweepAngle() * 0.5F;
				sector = true;
			} else {
				sectorAngle = 0.0F;
				sector = false;
			}
		} else {
			ConnectorShape connector = this.host.asRect();
			if (connector != null && !connector.isTextChanged()) {
				return;
			}
			if (textPath.points.size() > 1) {
				Math.atan2(textPath.points.lastElement().p.y - textPath.points.firstElement().p.y,
						textPath.points.lastElement().p.x - textPath.points.firstElement().p.x);
			}
			sectorAngle = 0.0F;
			sector = false;
		}
		// With no text only the label is drawn, and a pending relayout request is dropped.
		if (this.hasNoText()) {
			if (this.hasFlagBits(256)) {
				this.clearAutoExtend(256);
			}
			this.drawLabel(canvas, textPath);
			return;
		}
		this.position[0] = 0.0F;
		this.position[1] = 0.0F;
		if (this.hasFlagBits(256)) {
			this.updateLayout();
			this.clearAutoExtend(256);
		}
		// Without a label owner the limit is -1, so no line fits and only the background band and
		// label are drawn.
		float ringWidth = this.host.hasLabelOwner() ? this.host.asListener().getRingWidth() : -1.0F;
		float density = ScreenScale.getDensity();
		if (density != 1.0F) {
			textPath.scale(density, density);
			labelPath.scale(density, density);
		}
		double minX = AngleMath.minBound;
		double maxX = AngleMath.maxBound;
		double minY = AngleMath.minBound;
		double maxY = AngleMath.maxBound;
		PathBuilder pathBuilder = PathBuilder.obtain();
		textPath.toSubpaths(pathBuilder);
		PathInfo pathInfo = pathBuilder.firstSubpath();
		if (pathInfo != null) {
			// Per fitted line: width and height, rounded descent, and the joined run text.
			Vector<float[]> lineSizes = new Vector<>();
			Vector<Integer> lineDescents = new Vector<>();
			Vector<String> lineTexts = new Vector<>();
			PooledPaint paint = PooledPaint.obtain();
			int lastLine = 0;
			int align = 0;
			float available = -1.0F;
			float totalHeight = 0.0F;
			// Measure the paragraphs; stop at the first one that no longer fits into the ring width
			while (true) {
				if (lastLine >= this.layoutInfo.getParagraphs().size()) {
					lastLine = -1;
					break;
				}
				Paragraph paragraph = this.layoutInfo.getParagraphs().get(lastLine);
				if (available == -1.0F) {
					int alignment = this.layoutInfo.getParaStyle(paragraph.getAlign()).getAlignment();
					// Bit 4 sets centre, but bit 2 or 8 overrides it.
					if ((alignment & 4) > 0) {
						align = 1;
					}
					if ((alignment & 2) > 0) {
						align = 2;
					} else if ((alignment & 8) > 0) {
						align = 3;
					}
					// Only aligned or sector text uses the path length as room; plain left-aligned
					// text gets 0.
					if (align == 0 && !sector) {
						available = 0.0F;
					} else {
						available = pathInfo.getLength();
					}
				}
				StringBuilder lineText = new StringBuilder();
				int descent = 0;
				int height = 0;
				float width = 0.0F;
				for (Paragraph.Line run : paragraph.getItems()) {
					paint.reset();
					paint.setAntiAlias(true);
					CharStyle style = this.layoutInfo.getCharStyle(run.getIndexKey());
					paint.setTextSize(style.getSize() * density);
					boolean bold = style.isBold();
					boolean italic = style.isItalic();
					paint.setStrikeThruText(style.isStrikeOut());
					paint.setUnderlineText(style.isUnderline());
					int typefaceStyle = bold && italic ? 3 : bold ? 1 : italic ? 2 : 0;
					if (!TextUtils.isEmpty(style.getFamily())) {
						paint.setTypeface(FontUtil.createTypeface(this.getContext(), style.getFamily(), typefaceStyle));
					}
					paint.setColor(ColorUtils.parseColorString(style.getColor()));
					String runText = run.getTextValue();
					width += paint.measureText(runText);
					Paint.FontMetrics fontMetrics = paint.getFontMetrics();
					height = Math.round(Math.max(fontMetrics.bottom - fontMetrics.top, height));
					descent = Math.round(Math.max(fontMetrics.descent, descent));
					lineText.append(runText);
				}
				float lineHeight = height;
				float newTotalHeight = totalHeight + lineHeight;
				if (newTotalHeight > ringWidth * density) {
					break;
				}
				lineSizes.add(new float[]{width, lineHeight});
				lineDescents.add(descent);
				lineTexts.add(lineText.toString());
				lastLine++;
				totalHeight = newTotalHeight;
			}
			float spacing = 1.0F * density;
			// The band is the text block height plus one density unit, and a background color is
			// stroked along the whole path at that width.
			float bandWidth = totalHeight + spacing;
			if (this.getTextStyle().getCharFormat().hasBkColor()) {
				PooledPaint bkPaint = PooledPaint.obtain();
				bkPaint.setStrokeWidth(bandWidth);
				bkPaint.setColor(ColorUtils.parseColorString(this.getTextStyle().getCharFormat().getBkColor()));
				bkPaint.setStyle(Paint.Style.STROKE);
				RecordedPath bkPath = RecordedPath.obtain();
				textPath.drawTo(bkPath);
				canvas.save();
				canvas.drawPath(bkPath, bkPaint);
				canvas.restore();
				bkPaint.recycle();
				bkPath.recycle();
			}
			int lineIndex = 0;
			int paragraphIndex = 0;
			// lastLine is -1 when all lines fit; otherwise drawing stops at the first line that
			// did not.
			while (paragraphIndex < this.layoutInfo.getParagraphs().size() && (lastLine <= -1 || lastLine != paragraphIndex)) {
				Paragraph paragraph = this.layoutInfo.getParagraphs().get(paragraphIndex);
				float baselineOffset;
				if (this.hasFlag(4)) {
					baselineOffset = -bandWidth * 0.5F;
					for (int k = 0; k <= lineIndex; k++) {
						baselineOffset += lineSizes.get(k)[1];
					}
				} else if (this.hasFlag(8)) {
					baselineOffset = 0.0F;
					for (int k = 0; k <= lineIndex; k++) {
						baselineOffset += lineSizes.get(k)[1];
					}
				} else {
					baselineOffset = -bandWidth;
					for (int k = 0; k <= lineIndex; k++) {
						baselineOffset += lineSizes.get(k)[1];
					}
				}
				// bottomOffset is the baseline offset from the path and topOffset the line's top;
				// both feed the bounds.
				float bottomOffset = baselineOffset - lineDescents.get(lineIndex);
				float topOffset = bottomOffset - lineSizes.get(lineIndex)[1];
				float offset = 5.0F;
				float slack;
				if (align != 1 && !sector) {
					if (align != 2) {
						offset = 0.0F;
					} else {
						slack = available - lineSizes.get(lineIndex)[0];
						if (!(slack < 0.0F)) {
							offset = slack;
						}
					}
				} else {
					slack = (available - lineSizes.get(lineIndex)[0]) * 0.5F;
					if (!(slack < 0.0F)) {
						offset = slack;
					}
				}
				// For justified text: marks after which characters the extra gap is inserted
				Vector<Boolean> stretchAfter = new Vector<>();
				float extraGap;
				if (align == 3) {
					String line = lineTexts.get(lineIndex);
					int gapCount = 0;
					boolean afterSpace = false;
					for (int i = 0; i < line.length(); i++) {
						if (line.charAt(i) != ' ' && line.charAt(i) != '\n' && line.charAt(i) != '\t') {
							// CJK ideographs, kana and Hangul are stretched between every character
							if (line.charAt(i) > '\u4dff' && line.charAt(i) <= '\ua000'
									|| line.charAt(i) > '\u303f' && line.charAt(i) < '\u3100'
									|| line.charAt(i) > '\u31ef' && line.charAt(i) < '\u3200'
									|| line.charAt(i) > '\uabff' && line.charAt(i) < '\ud7b0') {
								if (stretchAfter.size() > 0 && !stretchAfter.lastElement()) {
									stretchAfter.setElementAt(Boolean.TRUE, stretchAfter.size() - 1);
									gapCount++;
								}
								stretchAfter.add(Boolean.TRUE);
								gapCount++;
							} else {
								if (afterSpace && !stretchAfter.lastElement()) {
									stretchAfter.setElementAt(Boolean.TRUE, stretchAfter.size() - 1);
									gapCount++;
								}
								stretchAfter.add(Boolean.FALSE);
							}
							afterSpace = false;
						} else {
							stretchAfter.add(Boolean.FALSE);
							afterSpace = true;
						}
					}
					if (stretchAfter.size() > 0 && stretchAfter.lastElement()) {
						stretchAfter.setElementAt(Boolean.FALSE, stretchAfter.size() - 1);
						gapCount--;
					}
					if (gapCount == 0) {
						// No gaps found: spread the space between all non-blank characters
						stretchAfter.clear();
						boolean spaceSeen = false;
						for (int i = 0; i < line.length(); i++) {
							if (line.charAt(i) != ' ' && line.charAt(i) != '\n' && line.charAt(i) != '\t') {
								if (spaceSeen && !stretchAfter.lastElement()) {
									stretchAfter.setElementAt(Boolean.TRUE, stretchAfter.size() - 1);
									gapCount++;
								}
								stretchAfter.add(Boolean.TRUE);
								gapCount++;
								spaceSeen = false;
							} else {
								if (!spaceSeen && stretchAfter.size() > 0 && stretchAfter.lastElement()) {
									stretchAfter.setElementAt(Boolean.FALSE, stretchAfter.size() - 1);
									gapCount--;
								}
								stretchAfter.add(Boolean.FALSE);
								spaceSeen = true;
							}
						}
						if (stretchAfter.size() > 0 && stretchAfter.lastElement()) {
							stretchAfter.setElementAt(Boolean.FALSE, stretchAfter.size() - 1);
							gapCount--;
						}
					}
					if (gapCount > 0) {
						extraGap = (available - lineSizes.get(lineIndex)[0]) / gapCount;
					} else {
						extraGap = 0.0F;
					}
					if (extraGap < 0.0F) {
						extraGap = 0.0F;
					}
				} else {
					extraGap = 0.0F;
				}
				int charIndex = 0;
				for (Paragraph.Line run : paragraph.getItems()) {
					paint.reset();
					paint.setAntiAlias(true);
					paint.setStrokeJoin(Paint.Join.ROUND);
					CharStyle style = this.layoutInfo.getCharStyle(run.getIndexKey());
					paint.setTextSize(style.getSize() * density);
					paint.setColor(ColorUtils.parseColorString(style.getColor()));
					boolean bold = style.isBold();
					boolean italic = style.isItalic();
					paint.setStrikeThruText(style.isStrikeOut());
					paint.setUnderlineText(style.isUnderline());
					int typefaceStyle;
					if (bold && italic) {
						typefaceStyle = 3;
					} else if (bold) {
						typefaceStyle = 1;
					} else if (italic) {
						typefaceStyle = 2;
					} else {
						typefaceStyle = 0;
					}
					// Sector topics deeper than 0 but below DEFAULT_STEP drop italic.
					if (topic != null && italic) {
						int depth;
						if (topic.getLayout() == LayoutMode.OLyt_Sector) {
							depth = topic.getAncestorDepth(false);
						} else {
							depth = 0;
						}
						if (depth > 0 && depth < LayoutConstants.DEFAULT_STEP) {
							typefaceStyle = bold ? 1 : 0;
						}
					}
					if (!TextUtils.isEmpty(style.getFamily())) {
						paint.setTypeface(FontUtil.createTypeface(this.getContext(), style.getFamily(), typefaceStyle));
					}
					String runText = run.getTextValue();
					float inset;
					// inset reserves room at the line end, with the same fan formula as
					// drawSectorLabels.
					if (lastLine >= 4) {
						if (sectorAngle > 180.0F) {
							if (paragraphIndex <= lastLine / 4) {
								inset = (lastLine / 4.0F - paragraphIndex + 4.0F) * 10.0F;
							} else {
								inset = 0.0F;
							}
						} else {
							if (paragraphIndex >= lastLine / 4 * 3) {
								inset = (paragraphIndex - lastLine / 4.0F * 3.0F + 4.0F) * 10.0F;
							} else if (paragraphIndex >= lastLine / 2) {
								inset = (paragraphIndex - lastLine / 2.0F + 4.0F) * 10.0F;
							} else {
								inset = 0.0F;
							}
							if (inset < 0.0F) {
								inset = 0.0F;
							}
						}
					} else if (available > style.getSize() * 2.0F && available - style.getSize() * 2.0F > 50.0F && this.getTextModel().getParagraphs().size() > 1) {
						inset = style.getSize() * 2.0F;
					} else {
						inset = 0.0F;
					}
					String shown = (String) TextUtils.ellipsize(runText, paint, available - inset, TextUtils.TruncateAt.END);
					// A run cut below two characters stops this line's remaining runs.
					if (!shown.equals(runText) && shown.length() < 2) {
						break;
					}
					int i = 0;
					while (i < shown.length()) {
						float charWidth = paint.measureText(String.valueOf(shown.charAt(i)));
						// The path point under the glyph centre is moved off the path by the
						// baseline offset along the normal, then back half a glyph along the
						// tangent, and the canvas is rotated to the tangent for the draw.
						SegmentNode node = pathInfo.segmentAt(offset + charWidth * 0.5F);
						if (node != null) {
							PointF bottom = node.copyAnchor().toPointF();
							PointF top = new PointF(bottom.x, bottom.y);
							Vec2 tangent = node.getTangent();
							float angle = tangent.getAngleDegrees();
							if (bottomOffset != 0.0F) {
								bottom.x -= tangent.y * bottomOffset;
								bottom.y += tangent.x * bottomOffset;
							}
							if (topOffset != 0.0F) {
								top.x -= tangent.y * topOffset;
								top.y += tangent.x * topOffset;
							}
							// Both points widen the extent in pixels before the glyph point is
							// moved.
							minX = Math.min(top.x, Math.min(minX, bottom.x));
							maxX = Math.max(top.x, Math.max(maxX, bottom.x));
							minY = Math.min(top.y, Math.min(minY, bottom.y));
							maxY = Math.max(top.y, Math.max(maxY, bottom.y));
							bottom.x = (float) (bottom.x - tangent.x * charWidth * 0.5);
							bottom.y = (float) (bottom.y - tangent.y * charWidth * 0.5);
							canvas.save();
							canvas.rotate(angle, bottom.x, bottom.y);
							canvas.drawText(String.valueOf(shown.charAt(i)), bottom.x, bottom.y, paint);
							canvas.restore();
							this.position[0] = bottom.x;
							this.position[1] = bottom.y;
						}
						// stretchAfter is indexed by the character count across runs.
						if (charIndex < stretchAfter.size() && stretchAfter.get(charIndex)) {
							offset += extraGap;
						}
						// Spacing corrections for text bent around a sector
						if (lastLine >= 4) {
							if (sectorAngle > 180.0F) {
								if (i == 0) {
									offset += 8.0F * density;
								} else {
									int quarter = lastLine / 4;
									if (i >= quarter) {
										if (i >= quarter * 3) {
											offset = (float) (offset - density * 2.8);
										} else {
											int half = lastLine / 2;
											if (i < half) {
												offset += density * 0.0F;
											} else if (i >= half) {
												offset -= density * 2.0F;
											}
										}
									} else {
										offset += density * 4.0F;
									}
								}
							} else {
								int quarter = lastLine / 4;
								if (i < quarter) {
									offset -= density * 4.0F;
								} else if (i > quarter * 3) {
									offset += 6.0F * density;
								} else {
									int half = lastLine / 2;
									if (i <= half) {
										offset = (float) (offset - density * 1.6);
									} else if (i > half) {
										offset += spacing;
									}
								}
							}
						} else if (this.getTextModel().getParagraphs().size() > 1) {
							if (sectorAngle > 180.0F) {
								if (i < this.getTextModel().getParagraphs().size() / 2) {
									offset += spacing;
								} else if (i >= this.getTextModel().getParagraphs().size() / 2) {
									offset -= spacing;
								}
							} else if (i <= this.getTextModel().getParagraphs().size() / 2) {
								offset -= density * 2.0F;
							} else if (i > this.getTextModel().getParagraphs().size() / 2) {
								offset += spacing;
							}
						}
						offset += charWidth;
						i++;
						charIndex++;
					}
				}
				paragraphIndex++;
				lineIndex++;
			}
			paint.recycle();
		}
		pathBuilder.release();
		double scaleFactor = density;
		// Bounds return to unscaled units and grow by 10 on every side.
		this.bounds.set((float) (minX / scaleFactor), (float) (minY / scaleFactor), (float) (maxX / scaleFactor), (float) (maxY / scaleFactor));
		this.bounds.inset(-10.0F, -10.0F);
		this.drawLabel(canvas, labelPath);
	}

	/**
	 * Writes a Text element under parent as the reverse of parseXml: mode, wrap attributes,
	 * Transform with box and anchor, Outline when a path bit is set, optional HtmlText, then the
	 * model's text block.
	 */
	public void appendXml(BackgroundController document, XmlElement parent, int index) {
		XmlElement textElement = XmlElement.createTagged("Text");
		parent.addChild(textElement);
		if (this.hasFlags()) {
			// Flag 2 wins over 4, and 4 over 8.
			if (this.hasFlag(2)) {
				textElement.attributes.put("AlongPath", "1");
			} else if (this.hasFlag(4)) {
				textElement.attributes.put("AlongPath", "2");
			} else if (this.hasFlag(8)) {
				textElement.attributes.put("AlongPath", "3");
			}
		}

		float warpWidth = this.baseSize;
		// WarpWidth is written only when wrapping with a width other than 500.
		if (warpWidth != defaultWidth && this.widthAdjusted) {
			textElement.setAttrString("WarpWidth", String.valueOf(warpWidth));
		}

		if (this.widthAdjusted) {
			textElement.setAttrObject("WidthAdjusted", 1);
		}

		XmlElement transform = XmlElement.createTagged("Transform");
		textElement.addChild(transform);
		XmlElement widthElement = XmlElement.createTagged("Width");
		widthElement.attributes.put("V", String.valueOf(this.primaryFont.getValue()));
		transform.addChild(widthElement);
		XmlElement heightElement = XmlElement.createTagged("Height");
		heightElement.attributes.put("V", String.valueOf(this.endPath.getValue()));
		transform.addChild(heightElement);
		this.anchor.getX().writeXml(transform, "CX");
		this.anchor.getY().writeXml(transform, "CY");
		if (this.hasFlag(14)) {
			XmlElement outline = XmlElement.createTagged("Outline");
			transform.addChild(outline);
			outline.attributes.put("X", String.valueOf(this.bounds.left));
			outline.attributes.put("Y", String.valueOf(this.bounds.top));
			outline.attributes.put("Width", String.valueOf(this.bounds.width()));
			outline.attributes.put("Height", String.valueOf(this.bounds.height()));
		}

		// HTML is kept only for text containing a <table or <pre tag.
		if (!this.isTextEmpty() && (this.getTextModel().concatText().contains("<table") || this.getTextModel().concatText().contains("<pre"))) {
			XmlElement htmlText = XmlElement.createTagged("HtmlText");
			textElement.addChild(htmlText);
			htmlText.text = Html.toHtml(this.toSpannable(document));
		}

		this.layoutInfo.writeTextBlock(document, textElement, index);
	}

    /**
     * Draws paragraph layouts on canvas in a frame moved to the box origin and rotated with the
     * shape or sector angle. flags bit 0x40 draws at scale 1 instead of the density. Deep sector
     * levels stop at the arc height, and the label is drawn last in the same frame.
     */
    public void drawContent(Canvas canvas, int flags) {
        if (this.host == null) {
            return;
        }
        float scale;
        if ((flags & 0x40) != 0) {
            scale = 1.0F;
        } else {
            scale = ScreenScale.getDensity();
        }
        if (getTextModel().getParagraphs().size() > 0) {
            canvas.save();
            Topic topic = this.host.asListener();
            int level;
            if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                level = topic.getAncestorDepth(false);
            } else {
                level = 0;
            }
            PointF origin = centerOrigin();
            float available = availableWidth();
            float[] angle = new float[1];
            if (topic != null) {
                topic.computeSectorAngle(angle, false, new PointF());
            }
            // sector text on the right half is pushed outwards along its angle
            if (level >= LayoutConstants.DEFAULT_STEP && (angle[0] <= 90.0F || angle[0] >= 270.0F)) {
                double half = available * 0.5;
                origin.x = (float) (origin.x + Math.cos(Math.toRadians(angle[0])) * half);
                origin.y = (float) (origin.y + half * Math.sin(Math.toRadians(angle[0])));
            }
            Matrix matrix = new Matrix();
            // Deep levels rotate about a centre that uses the smaller of width and baseline.
            if (level >= LayoutConstants.DEFAULT_STEP) {
                matrix.postRotate(angle[0], Math.min(getWidth(), baseline) * scale / 2.0F, getHeight() * scale / 2.0F);
            } else if (topic != null && Math.abs(topic.getRotation()) > 0.001) {
                matrix.postRotate(topic.getRotation(), getWidth() / 2.0F * scale, getHeight() / 2.0F * scale);
            }
            if (this.host.getShapeType() != ElementId.ID4_Callout && this.host.getShapeType() != ElementId.ID4_SummaryTopic) {
                matrix.postTranslate(origin.x * scale, origin.y * scale);
            } else {
                matrix.postTranslate(origin.x * scale, (origin.y + 1.0F) * scale);
            }
            canvas.concat(matrix);
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            if (host != null && host.isFlagged()) {
                paint.setAlpha(80);
            }
            float textWidth = availableWidth();
            float[] sectorSize = {0.0F, 0.0F};
            float offsetY;
            if (level >= LayoutConstants.DEFAULT_STEP) {
                sectorSize = this.host.asListener().computeArcSize();
                // A wider arc raises the wrap width.
                if (sectorSize[0] != 0.0F && textWidth < sectorSize[0]) {
                    textWidth = sectorSize[0];
                }
                // Text taller than the arc starts lower by the excess.
                if (size[1] > sectorSize[1]) {
                    offsetY = (size[1] - sectorSize[1]) * scale;
                    canvas.translate(0.0F, offsetY);
                } else {
                    offsetY = 0.0F;
                }
            } else {
                offsetY = 0.0F;
            }
            for (Paragraph para : layoutInfo.getParagraphs()) {
                ParagraphFormat format = getTextModel().getParaStyle(para.getAlign());
                Spannable spannable = buildSpanText(para, scale, level >= LayoutConstants.DEFAULT_STEP ? new int[]{10, 10} : null);
                int width;
                if (widthAdjusted) {
                    // In wrap mode, a wrap width above the natural width is replaced by size[0].
                    width = (int) ((textWidth > measuredWidth ? size[0] : textWidth) * scale);
                } else {
                    int indentLevel = para.level;
                    // Deep levels indent 10 units per paragraph level.
                    int indent = level >= LayoutConstants.DEFAULT_STEP ? indentLevel * 10 : 0;
                    width = (int) ((size[0] - indent) * scale);
                }
                // Spacing drops by 0.148 before the 1.0 floor, so only percentages above 114.8 add
                // spacing: 150 gives 1.352.
                float spacing = format.getLineSpacing() * 1.0F / 100.0F - 0.148F;
                StaticLayout img = new StaticLayout(spannable, paint, width, format.getLayoutAlignment(), Math.max(spacing, 1.0F), 1.0F, false);
                // A deep layout that would pass the arc height less 4 stops the loop.
                if (img.getHeight() + offsetY > sectorSize[1] * scale - 4.0F && level >= LayoutConstants.DEFAULT_STEP) {
                    break;
                }
                img.draw(canvas);
                canvas.translate(0.0F, img.getHeight());
                offsetY += (float) img.getHeight();
            }
            if (level >= LayoutConstants.DEFAULT_STEP) {
                // Moves back up before the label: by all of the offset for one paragraph, half of
                // it for more.
                canvas.translate(0.0F, layoutInfo.getParagraphs().size() <= 1 ? -offsetY : -offsetY / 2.0F);
            }
            drawLabel(canvas, flags);
            paint.recycle();
            canvas.restore();
        }
    }

    /**
     * Copies state into KWText as the reverse of readFromKWText: mode when a path bit is set,
     * autoextend false without bit 1, wrap width in wrap mode, outline with a path bit, then the
     * model.
     */
    public void applyToText(BackgroundController doc, KWText shape) {
        if (hasFlag(14)) {
            if (hasFlag(2)) {
                shape.setMode(1);
            } else if (hasFlag(4)) {
                shape.setMode(2);
            } else if (hasFlag(8)) {
                shape.setMode(3);
            }
        }
        if (!hasFlag(1)) {
            shape.setIsAutoExtend(false);
        }
        if (widthAdjusted) {
            shape.setIsWidthAdjusted(true);
            shape.setWrapWidth(baseSize);
        }
        if (hasFlag(14)) {
            Rect area = new Rect();
            area.setX(bounds.left);
            area.setY(bounds.top);
            area.setWidth(bounds.width());
            area.setHeight(bounds.height());
            shape.setOutline(area);
        }
        getTextModel().saveTo(doc, shape);
    }

    // Draws the topic label at the start of the path, optionally inside a circle
    public final void drawLabel(Canvas canvas, PathData path) {
        if (host != null && host.asListener() != null) {
            String label = this.host.asListener().getShapeTextStyle().getDisplayText();
            if (TextUtils.isEmpty(label)) {
                return;
            }
            PathBuilder segments = PathBuilder.obtain();
            path.toSubpaths(segments);
            PathInfo curve = segments.firstSubpath();
            if (curve == null) {
                return;
            }
            float offset = 0.0F;
            // The segment at 0 can be missing, so 0.01 is tried before giving up.
            SegmentNode segment = curve.segmentAt(0.0F);
            if (segment == null) {
                segment = curve.segmentAt(0.01F);
                if (segment == null) {
                    return;
                }
            }
            PointF start = segment.getPoint().toPointF();
            float angle = segment.getTangent().getAngleDegrees();
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            applyTextStyle(paint);
            if (this.host.isFlagged()) {
                paint.setColor(Color.argb(80, Color.red(paint.getColor()), Color.green(paint.getColor()),
                        Color.blue(paint.getColor())));
            }
            float density = ScreenScale.getDensity();
            paint.setTextSize(paint.getTextSize() * ScreenScale.getDensity());
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            canvas.save();
            canvas.rotate(angle, start.x, start.y);
            String marker = this.host.asListener().getShapeTextStyle().getText();
            boolean circled = marker.contains("|");
            float strokeWidth;
            if (paint.getTypeface() != null) {
                // Bold typefaces stroke at 1 density unit, others at 0.6.
                strokeWidth = ((paint.getTypeface().getStyle() & 1) == 1 ? 1.0F : 0.6F) * density;
            } else {
                strokeWidth = density;
            }
            float x = start.x;
            float y = start.y;
            if (circled) {
                float measureText = paint.measureText(marker);
                float abs = Math.abs(fontMetrics.descent - fontMetrics.ascent);
                // The circle's diameter is the diagonal of marker width and text height; the label
                // then starts after it plus 2 density units.
                offset = (float) Math.sqrt(measureText * measureText + abs * abs);
                float radius = offset * 0.5F;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                float centerX = x + radius - strokeWidth;
                canvas.drawCircle(centerX, y - (fontMetrics.descent + fontMetrics.ascent) * 0.1F, radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(strokeWidth * 0.6F);
                canvas.drawText(label, centerX - measureText * 0.5F, y - (fontMetrics.descent + fontMetrics.ascent) * 0.6F, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth * 0.6F);
            canvas.drawText(label, x + offset + density * 2.0F, y - (fontMetrics.descent + fontMetrics.ascent) * 0.6F, paint);
            paint.recycle();
            canvas.restore();
        }
    }

    /**
     * Applies the topic rotation about the box centre, then moves to origin, both in pixels unless
     * flags bit 0x40 asks for scale 1.
     */
    public void applyTransform(Canvas canvas, PointF origin, int flags, float rotation) {
        float scale;
        if ((flags & 0x40) != 0) {
            scale = 1.0F;
        } else {
            scale = ScreenScale.getDensity();
        }
        Topic topic = host.asListener();
        Matrix matrix = new Matrix();
        if (topic != null && Math.abs(topic.getRotation()) > 0.001) {
            matrix.postRotate(topic.getRotation(), getWidth() / 2.0F * scale, getHeight() / 2.0F * scale);
        }
        if (host.getShapeType() != ElementId.ID4_Callout && host.getShapeType() != ElementId.ID4_SummaryTopic) {
            matrix.postTranslate(origin.x * scale, origin.y * scale);
        } else {
            matrix.postTranslate(origin.x * scale, (origin.y + 1.0F) * scale);
        }
        canvas.concat(matrix);
    }

    /**
     * Draws the text centred on the midpoint of path. It relayouts on every call and translates
     * the canvas without saving it, so the translation remains after return. Text equal to the
     * host's type name is not drawn.
     */
    public void drawAtPathMiddle(Canvas canvas, PathData path) {
        if (this.host == null) {
            return;
        }
        position[0] = 0;
        position[1] = 0;
        RecordedPath recordedPath = RecordedPath.obtain();
        path.drawTo(recordedPath);
        float scale = ScreenScale.getDensity();
        updateLayout();
        PathMeasure measure = new PathMeasure(recordedPath, false);
        recordedPath.recycle();
        float[] pos = new float[2];
        float[] tan = new float[2];
        measure.getPosTan(measure.getLength() / 2, pos, tan);
        canvas.translate((pos[0] - getWidth() / 2) * scale, (pos[1] - getHeight() / 2) * scale);
        if (getTextModel().getParagraphs().size() > 0 && !getTextModel().concatText().equals(host.getTypeName())) {
            TextPaint paint = FillStyle.PooledPaint.obtain();
            paint.setAntiAlias(true);
            if (host != null && host.isFlagged()) {
                paint.setAlpha(80);
            }
            for (int i = 0; i < layoutInfo.getParagraphs().size(); ++i) {
                Paragraph para = layoutInfo.getParagraphs().get(i);
                ParagraphFormat format = getTextModel().getParaStyle(para.getAlign());
                Spannable spannable = buildSpanText(para, scale, null);
                int width = (int) Math.ceil(size[0] * scale);
                float spacing = format.getLineSpacing() * 1.000f / 100;
                Layout.Alignment alignment = format.getLayoutAlignment();
                StaticLayout img;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    img = new StaticLayout(spannable, paint, width, alignment, Math.max(spacing, 1.f), 1.f, false);
                } else {
                    img = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, width).setAlignment(alignment).setLineSpacing(1.f, Math.max(spacing, 1.f)).setIncludePad(false).build();
                }
                float lineHeight = img.getHeight();
                // A short paragraph that is the whole text is centred within 14 pixels.
                if (lineHeight < 14 && spannable.toString().equals(layoutInfo.concatText())) {
                    canvas.translate(0, 0.5f * (14 - lineHeight));
                }
                img.draw(canvas);
                canvas.translate(0, lineHeight + 0);
            }
        }
    }

    public void setFontScale(float scale) {
        this.endPath.setValue(scale);
    }

    public PointF centerOrigin() {
        PointF origin;
        if (host != null) {
            // The anchor is the box centre in the host's frame: the box's top left on the page.
            origin = getTransformedPosition();
            origin.offset(-getWidth() * 0.5f, -getHeight() * 0.5f);
        } else {
            origin = getCenter();
        }
        // The content is centred in the box: width 100 and size[0] 60 shift x by 20, with content
        // under 12 counted as 12.
        float max = Math.max(size[0], 12.0F);
        origin.x = (float) (origin.x + (getWidth() - max) * 0.5);
        origin.y = (float) (origin.y + (getHeight() - size[1]) * 0.5);
        return origin;
    }

    public void setBorderStyle(PathCoord pc) {
        endPath.setValue(pc.getValue());
    }

    public float[] getSize() {
        return size;
    }

    public void setWidthAdjusted(boolean adjusted) {
        this.widthAdjusted = adjusted;
    }

    /**
     * Compares against the concatenated text: whole or substring, with or without case.
     */
    public boolean matchesText(String text, boolean caseSensitive, boolean wholeMatch) {
        final String text2 = layoutInfo.concatText();
        if (wholeMatch) {
            if (caseSensitive) {
                return text2.equals(text);
            } else {
                return text2.equalsIgnoreCase(text);
            }
        } else {
            if (caseSensitive) {
                return text2.contains(text);
            } else {
                return text2.toLowerCase().contains(text.toLowerCase());
            }
        }
    }

    public void setMode(int mode) {

        // Stored as given, without normalizeFlags.
        this.flags = mode;
    }

    public SparseArray<CharInfo> getStyles() {
        return textRuns;
    }

    public Paint applyPaint(Paint paint, CharStyle style) {
        // Resetting clears color and decorations; only size, antialias and a sans-serif weight and
        // slant are set.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(style.getSize());
        boolean b = style.isBold();
        boolean i = style.isItalic();
        if (b && i) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (b) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (i) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        return paint;
    }

    public Paint applyTextStyle(FillStyle.PooledPaint paint) {
        TextFormat format = getTextStyle();
        paint.setAntiAlias(true);
        paint.setTextSize( format.getCharFormat().getSize());
        if (format.getCharFormat().isBold() && format.getCharFormat().isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (format.getCharFormat().isBold()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (format.getCharFormat().isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        paint.setStrikeThruText(format.getCharFormat().isStrikeOut());
        paint.setUnderlineText(format.getCharFormat().isUnderline());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(format.getCharFormat().getColor()));

        return paint;
    }

    public void setStyleSource(PathPoint source) {
        // The given PathPoint itself becomes the anchor, so changes through either reference are
        // shared.
        this.anchor = source;
    }

    public RectF getPageBounds() {
        RectF rf = new RectF();
        // sector layouts place the text around the anchor in the topic's coordinates
        if(host != null && host.asListener() != null && host.asListener().getLayout() == LayoutMode.OLyt_Sector && !host.canEditText(false)){
            float[] elems = new float[9];
            host.asListener().getMatrix().getValues(elems);
            rf.set(elems[Matrix.MTRANS_X] + anchor.getXValue() - getWidth() * 0.5f,
                    elems[Matrix.MTRANS_Y] + anchor.getYValue() - getHeight() * 0.5f,
                    elems[Matrix.MTRANS_X] + anchor.getXValue() + getWidth() * 0.5f,
                    elems[Matrix.MTRANS_Y] + anchor.getYValue() + getHeight() * 0.5f);

        }
        // Otherwise, or when that rect is empty, the box is placed at centerOrigin.
        if(rf.isEmpty()) {
            PointF p = this.centerOrigin();
            rf = new RectF(p.x, p.y, p.x + getWidth(), p.y + getHeight());
            rf.offset( rf.width() * 0.5f - getWidth() * 0.5f, rf.height() * 0.5f - getHeight() * 0.5f);
        }
        return rf;
    }

    public void setLayoutInfo(TextModel layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public float[] getPoints() {
        return this.position;
    }

    /**
     * Copies the properties selected by mode bits from format into the default style, also marking
     * each bit on the style when mode bit 2 is clear. With a document, a model with at most one
     * char or paragraph style also updates the matching document properties.
     */
    public void updateStyle(BackgroundController doc, TextFormat format, int mode) {
        boolean offset = (mode & 2) == 0;
        if (format != null && format.getCharFormat() != null) {
            if ((mode & 0x40) == 0x40) {
                getTextStyle().getCharFormat().setBold(format.getCharFormat().isBold());
                if (offset) {
                    getTextStyle().addFlags(0x40);
                }
            }
            if ((mode & 0x80) == 0x80) {
                getTextStyle().getCharFormat().setItalic(format.getCharFormat().isItalic());
                if (offset) {
                    getTextStyle().addFlags(0x80);
                }
            }
            if ((mode & 0x100) == 0x100) {
                getTextStyle().getCharFormat().setUnderline(format.getCharFormat().isUnderline());
                if (offset) {
                    getTextStyle().addFlags(0x100);
                }
            }
            if ((mode & 0x200) == 0x200) {
                getTextStyle().getCharFormat().setStrikeOut(format.getCharFormat().isStrikeOut());
                if (offset) {
                    getTextStyle().addFlags(0x200);
                }
            }
            if ((mode & 0x20) == 0x20) {
                getTextStyle().getCharFormat().setFamily(format.getCharFormat().getFamily());
                if (offset) {
                    getTextStyle().addFlags(0x20);
                }
            }
            if ((mode & 0x10) == 0x10) {
                getTextStyle().getCharFormat().setSize(format.getCharFormat().getSize());
                if (offset) {
                    getTextStyle().addFlags(0x10);
                }
            }
            if ((mode & 0x400) == 0x400) {
                getTextStyle().getCharFormat().setColor(format.getCharFormat().getColor());
                getTextStyle().getColor().copyFrom(format.getColor());
                if (offset) {
                    getTextStyle().addFlags(0x400);
                }
            }
            if ((mode & 0x800) == 0x800) {
                getTextStyle().getCharFormat().setBkColor(format.getCharFormat().getBkColor());
                if (offset) {
                    getTextStyle().addFlags(0x800);
                }
            }
            //间距
            if ((mode & 0x2000) == 0x2000) {
                getTextStyle().getParagraphFormat().setLineSpacing(format.getParagraphFormat().getLineSpacing());
                if (offset) {
                    getTextStyle().addFlags(0x2000);
                }
            }
            if (doc != null) {
                int index = getTextStyle().getCharFormat().getIndex();
                boolean oneParam = layoutInfo.getCharStyles().size() <= 1;
                // With exactly one run style its index is used, else the default style's.
                if (layoutInfo.getCharStyles().size() == 1) {
                    index = layoutInfo.getCharStyles().valueAt(0).getIndex();
                }
                if (oneParam) {
                    FontProps props = doc.getResources().getFontProps().get(index);
                    if (props != null) {
                        props.copyFrom(getTextStyle().getCharFormat());
                    }
                }

                oneParam = layoutInfo.getParaStyles().size() <= 1;
                if (layoutInfo.getParaStyles().size() == 1) {
                    index = layoutInfo.getParaStyles().valueAt(0).getIndex();
                }
                if (oneParam) {
                    ParagraphProps props = doc.getResources().getParagraphProps().get(index);
                    if (props != null) {
                        props.copyFrom(getTextStyle().getParagraphFormat());
                    }
                }
            }
        }
    }

    public float getScale() {
        return scale;
    }

    public void setAlignmentFlags(int mode) {
        // Keeps the high byte and replaces the low byte with mode.
        this.flags = (flags & 0xff00) | mode;
        flags = normalizeFlags(flags);
    }

    // Known mode values map onto themselves; any other value passes through unchanged
    public static int normalizeFlags(int mode) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 4;
            case 8:
                return 8;
            case 14:
                return 14;
            case 512:
                return 512;
            case 65280:
                return 65280;
            case 255:
                return 255;
            case 256:
                return 256;
            default:
                return mode;
        }
    }

    /**
     * Draws each paragraph as a StaticLayout from the box origin at pixel scale, or at scale 1
     * when cacheType bit 64 is set.
     */
    public void drawLayouts(Canvas canvas, int cacheType) {
        if (this.host == null) {
            return;
        }
        float scale = (cacheType & 64) != 0 ? 1.0f : ScreenScale.getDensity();
        if (getTextModel().getParagraphs().size() == 0) {
            return;
        }
        // paragraphHeights holds the per-paragraph heights and is filled lazily before the first draw.
        if (this.paragraphHeights.size() == 0) {
            layoutLines();
        }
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
            ParagraphFormat paraStyle = getTextModel().getParaStyle(paragraph.getAlign());
            align = paraStyle.getLayoutAlignment();
            Spannable concatText = buildSpanText(paragraph, scale, null);
            StaticLayout staticLayout;
            int ceil = (int) Math.ceil(this.size[0] * scale);
            // Unwrapped single-line paragraphs get 30 more pixels; centred ones move left 15 so
            // the centre stays, and move back after drawing.
            if (!this.widthAdjusted && this.indexMap.get(i) <= 1) {
                ceil = (int) ((this.size[0] * scale) + 30.0f);
                if (align == Layout.Alignment.ALIGN_CENTER) {
                    canvas.translate(-15.0f, 0.0f);
                }
            }
            float spacing = paraStyle.getLineSpacing() * 1.0f / 100.0f;
            if (Build.VERSION.SDK_INT < 23)
                staticLayout = new StaticLayout(concatText, paint, ceil, align, Math.max(spacing, 1),1.0f,false);
            else
                staticLayout = StaticLayout.Builder.obtain(concatText, 0, concatText.length(), paint, ceil).setAlignment(align)
                    .setLineSpacing(1.0f, Math.max(spacing, 1.0f)).setIncludePad(false).build();
            // The step is the larger of the layout height and the stored paragraph height in
            // pixels.
            float height = Math.max(staticLayout.getHeight(), this.paragraphHeights.size() > i ? this.paragraphHeights.get(i).floatValue() * scale : 0.0f);
            // An empty line is centered within the minimum line height
            if (height < DRAW_HEIGHT_PX && concatText.toString().equals(this.layoutInfo.concatText())){
                canvas.translate(0.0f,(DRAW_HEIGHT_PX - height)*0.5f);
            }
            staticLayout.draw(canvas);
            canvas.translate(0.0f, height + 0.0f);

            if (!this.widthAdjusted && this.indexMap.get(i) <= 1 && align == Layout.Alignment.ALIGN_CENTER) {
                canvas.translate(15.0f, 0.0f);
            }
        }
        paint.recycle();
        canvas.restore();
    }

    public boolean replaceText(BackgroundController doc, String find, String replacement, boolean caseSensitive, boolean wholeText, boolean replaceOnce) {
        // The format comes from the color theme for an edge host with a document, else stays
        // default; it is never null, so replaceMatches always restyles.
        TextFormat textFormat = new TextFormat();
        Shape shape = this.host;
        if (!(shape == null || shape.getDocument() == null || this.host.getDocument().getDocumentModel() == null || this.host.asEdge() == null)) {
            DiagramPage documentRef =  this.host.getDocument();
            documentRef.getColorTheme().applyRelationStyle(documentRef.getDocumentModel().getThemeStore(), textFormat, this.host.getShapeType(), this.host.asEdge().getDepthLevel(), documentRef.getColorTheme().hasRainbow() ? this.host.asEdge().getLayoutIndex(documentRef.getColorTheme().getRainbow()) : -1, true);
        }
        return replaceMatches(doc, find, replacement, caseSensitive, wholeText, replaceOnce, textFormat);
    }

    public void drawLabel(Canvas canvas, int cacheType) {
        // Nothing is drawn without a label or when cacheType bit 4 is set.
        if (this.host.asListener() == null || TextUtils.isEmpty(this.host.asListener().getShapeTextStyle().getDisplayText()) || (cacheType & 4) != 0) {
            return;
        }
        float density = (cacheType & 64) != 0 ? 1.0f : ScreenScale.getDensity();
        String numberText = this.host.asListener().getShapeTextStyle().getDisplayText();
        String format = this.host.asListener().getShapeTextStyle().getText();
        canvas.save();
        FillStyle.PooledPaint pooledPaint = FillStyle.PooledPaint.obtain();
        applyTextStyle(pooledPaint);
        if (this.host.isFlagged()) {
            pooledPaint.setColor(Color.argb(80, Color.red(pooledPaint.getColor()), Color.green(pooledPaint.getColor()), Color.blue(pooledPaint.getColor())));
        }
        // Label text is one point smaller than the default, then scaled.
        pooledPaint.setTextSize((pooledPaint.getTextSize() - 1.0f) * density);
        // A "|" in the format draws the number inside a circle
        boolean contains = format.contains("|");
        String formatText = format;
        Paint.FontMetrics fontMetrics = pooledPaint.getFontMetrics();
        float extent = -pooledPaint.measureText(formatText);
        float circleOffset = 0.0f;
        float strokeWidth = density;
        float textX = extent;
        boolean bold = true;
        if (pooledPaint.getTypeface() != null) {
            // Bold typefaces double the stroke width.
            if ((pooledPaint.getTypeface().getStyle() & 1) != 1) {
                bold = false;
            }
            strokeWidth *= bold ? 2.0f : 1.0f;
        }
        if (contains) {
            float measureText = pooledPaint.measureText(formatText);
            float ascent = Math.abs(fontMetrics.ascent);
            // With a circle, the diameter is the diagonal of marker width and ascent; the text
            // starts left of the origin by the width plus the diameter and 2 density units.
            extent = (float) Math.sqrt((double) ((measureText * measureText) + (ascent * ascent)));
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

    public boolean replaceMatches(BackgroundController doc, String replaceStr, String replacement, boolean caseSensitive, boolean wholeText, boolean replaceOnce, TextFormat textFormat) {
        // Empty search text, or one equal to its replacement, changes nothing.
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
            if ((caseSensitive && content.equals(replaceStr)) || (!caseSensitive && content.equalsIgnoreCase(replaceStr))) {
                spannableStringBuilder = spannableStringBuilder.replace(0, spannableStringBuilder.length(), replacement);
                replaced = true;
            }
        } else {
            // Each search resumes after the inserted replacement, so it is not matched again: aa
            // to a in aaaa gives aaa, then aa, and stops.
            int indexOf = caseSensitive ? content.indexOf(replaceStr, 0) : content.toLowerCase().indexOf(replaceStr.toLowerCase(), 0);
            while (indexOf >= 0) {
                spannableStringBuilder.replace(indexOf, replaceStr.length() + indexOf, replacement);
                int length = indexOf + replacement.length();
                indexOf = caseSensitive ? spannableStringBuilder.toString().indexOf(replaceStr, length) : spannableStringBuilder.toString().toLowerCase().indexOf(replaceStr.toLowerCase(), length);
                replaced = true;
                if (replaceOnce) {
                    break;
                }
            }
        }
        if (replaced && textFormat == null) {
            // Find and replace passes no format: the text is read back in the model's default one.
            this.layoutInfo.loadPlainText(new SpannableString(spannableStringBuilder), doc.getCacheDir(), 0, doc, null);
        } else if (replaced) {
            this.layoutInfo.loadTextWithStyles(new SpannableString(spannableStringBuilder), doc.getCacheDir(), textFormat, 0, doc, null);
        }
        return replaced;
    }

    /**
     * Draws every paragraph glyph by glyph along pathData, centred, without a ring limit or label.
     * The path may be reversed and scaled in place, and bounds becomes the glyph extent in
     * unscaled units grown by 10.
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
            // Sector paths reverse past 180 degrees; other simple paths always reverse.
            if (asListener.getLayout() == LayoutMode.OLyt_Sector && Math.abs(asListener.getStartAngle()) + (asListener.getSweepAngle() * 0.5f) > 180.0f) {
                pathData.reverseSegments();
            }
        } else {
            ConnectorShape rect = this.host.asRect();
            if (rect != null && !rect.isTextChanged()) {
                return;
            }
            if (pathData.isSimple()) {
                pathData.reverseSegments();
            }
        }

        if (hasFlagBits(256)) {
            updateLayout();
            clearAutoExtend(256);
        }
        float density = ScreenScale.getDensity();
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
            // Per paragraph: width and height, rounded descent, and the joined run text.
            Vector<float[]> sizes = new Vector<>();
            Vector<Integer> descents = new Vector<>();
            Vector<String> texts = new Vector<>();
            FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
            float totalHeight = 0.0f;
            float pathLength = -1.0f;
            int alignMode = 0;
            // First pass: measure each paragraph
            for (Paragraph paragraph : this.layoutInfo.getParagraphs()) {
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

            // The block height adds one density unit.
            float fullHeight = totalHeight + 1.0f * density;
            int index = 0;
            // Second pass: draw each character along the path
            for (Paragraph paragraph2 : this.layoutInfo.getParagraphs()) {
                float offsetX = (pathLength - sizes.get(index)[0]) * 0.5f;

                // Flag 4 centres the block on the path, flag 8 hangs it below, otherwise it sits
                // above.
                float baseline = hasFlag(4)?-fullHeight*0.5f:hasFlag(8)?0:-fullHeight;

                for (int k = 0; k <= index; k++) {
                    baseline += sizes.get(k)[1];
                }
                float textOffset = baseline - descents.get(index).intValue();
                float topOffset = textOffset - sizes.get(index)[1];
                float extraSpace = 0.0f;
                // For justified text, marks the characters after which the spare length is added
                Vector<Boolean> gaps = new Vector<>();
                if (alignMode == 3) {
                    String paragraphText = texts.get(index);
                    int gapCount = 0;
                    boolean afterSpace = false;
                    for (int c = 0; c < paragraphText.length(); c++) {
                        if (paragraphText.charAt(c) == ' ' || paragraphText.charAt(c) == 10 || paragraphText.charAt(c) == 9) {
                            gaps.add(Boolean.FALSE);
                            afterSpace = true;
                        } else {
                            // The same CJK ranges as the other path writers, written in decimal.
                            if ((paragraphText.charAt(c) > 19967 && paragraphText.charAt(c) <= 40960) || ((paragraphText.charAt(c) > 12351 && paragraphText.charAt(c) < 12544) || ((paragraphText.charAt(c) > 12783 && paragraphText.charAt(c) < 12800) || (paragraphText.charAt(c) > 44031 && paragraphText.charAt(c) < 55216)))) {
                                if (gaps.size() > 0 && !gaps.lastElement().booleanValue()) {
                                    gaps.setElementAt(true, gaps.size() - 1);
                                    gapCount++;
                                }
                                gaps.add(true);
                                gapCount++;
                            } else {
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
                    // Spare length is shared among the marked gaps and never goes negative.
                    if (gapCount > 0) {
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
                        // Each glyph is placed at its centre point on the path, offset by the
                        // baseline along the normal.
                        float measureText = paint.measureText(String.valueOf(textValue2.charAt(c)));
                        SegmentNode segment = pathInfo.segmentAt(offsetX + (measureText * 0.5f));
                        if (segment != null) {
                            PointF start = segment.getPoint().toPointF();
                            PointF pointF = new PointF(start.x, start.y);
                            Vec2 direction = segment.getTangent();
                            float angleDegrees = direction.getAngleDegrees();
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
                            start.x = (float) (start.x - direction.x * measureText * 0.5);
                            start.y = (float) (start.y - direction.y * measureText * 0.5);
                            canvas.save();
                            canvas.rotate(angleDegrees, start.x, start.y);
                            canvas.drawText(String.valueOf(textValue2.charAt(c)),start.x,start.y,paint);
                            canvas.restore();
                            float[] last = this.position;
                            last[0] = start.x;
                            last[1] = start.y;
                        }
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
        this.bounds.set((float) (minX / ((double) density)), (float) (minY / ((double) density)), (float) (maxX / ((double) density)), (float) (maxY / ((double) density)));
        this.bounds.inset(-10.0f, -10.0f);
    }

    /**
     * Replaces all text with one single-run paragraph, keeping one style: the second run style
     * when there are several, else the only one. Its clone becomes the default and sole run style,
     * keyed by the clone's position. Paragraph styles are dropped, the layout is rebuilt, and the
     * result is always true.
     */
    public boolean setTextKeepingStyle(String value) {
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
}
