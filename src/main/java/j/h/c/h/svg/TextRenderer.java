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
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.core.data.io.MapFileUtils;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindDocument;
import app.mindmap.core.layout.PaintPool;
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

/**
 * SVG文本渲染器
 */
public class TextRenderer {

	/**
	 * Only text and width are kept; the other constructor arguments are dropped.
	 */
	public static class TextRun {
		public float offset;
		public String text;
		public float width;

		public TextRun(int charIndex, float x, float runWidth, String text, float fontSize, float width, int imageIndex, int paragraphIndex) {
			this.text = text;
			this.width = width;
		}
	}

	public PathPoint anchor;
	public PathCoord primaryFont;
	public PathCoord endPath;
	public boolean widthAdjusted;
	public TextModel layoutInfo;
	public int flags;
	public String text;

	public DiagramShape host;
	public WeakReference<Context> contextRef;
	public RectF bounds;
	public RectF bounds2;
	public float[] pointBuffer = new float[2];
	public float[] size;

	public String groupId;
	public SparseArray<CharInfo> textRuns;

	public SparseIntArray indexMap = new SparseIntArray();
	public List<Float> widths2 = new ArrayList<>(1);
	public List<Float> widths;
	public SparseArray<List<TextRun>> labelGroups;
	public float baseSize;
	public float scale;
	public float measuredWidth;
	public float baseline;
	
	// 文本换行的宽度阈值
	public static int wideWidth = 1500;
	/**
	 * This is the wrap limit for text that is not wrapping, and the starting value for baseSize
	 * and baseline.
	 */
	public static int narrowWidth = 500;

	/**
	 * baseSize is set before copyFrom, so the source may replace it. baseline is set afterwards,
	 * so it always starts at narrowWidth.
	 */
	public TextRenderer(Context context, TextRenderer source, DiagramShape host) {
		init(context, host);
		baseSize = narrowWidth;
		copyFrom(source);
		baseline = narrowWidth;
	}

	// Reads the values back in the order they were recorded; the index arrays are advanced as cursors.
	public void restoreState(TextRunState record, int[] intIndex, int[] floatIndex, int[] textIndex, TextStyleState state, MindDocument doc) {
		if (record == null) {
			return;
		}
		// Any bit in this mask reads one int of flags, plus four bound floats when flag 14 is set.
		// The mask shares bits with the next block, so records with that block's bits always pass
		// through here first.
		if ((record.flags & 0x2012) != 0) {
			flags = decodeFlags(record.ints.get(intIndex[0]++).intValue());
			if (hasFlag(14)) {
				bounds.left = record.floats.get(floatIndex[0]++).floatValue();
				bounds.top = record.floats.get(floatIndex[0]++).floatValue();
				bounds.right = record.floats.get(floatIndex[0]++).floatValue();
				bounds.bottom = record.floats.get(floatIndex[0]++).floatValue();
			}
		}
		// This block consumes nine floats and one int in a fixed order. A writer must emit them in
		// exactly this order, or every later value is misread.
		if ((record.flags & 0x2010) != 0) {
			size[0] = record.floats.get(floatIndex[0]++).floatValue();
			size[1] = record.floats.get(floatIndex[0]++).floatValue();
			primaryFont.setValue(record.floats.get(floatIndex[0]++).floatValue());
			endPath.setValue(record.floats.get(floatIndex[0]++).floatValue());
			anchor.setXValue(record.floats.get(floatIndex[0]++).floatValue());
			anchor.setYValue(record.floats.get(floatIndex[0]++).floatValue());
			baseSize = record.floats.get(floatIndex[0]++).floatValue();
			measuredWidth = record.floats.get(floatIndex[0]++).floatValue();
			scale = record.floats.get(floatIndex[0]++).floatValue();
			widthAdjusted = record.ints.get(intIndex[0]++).intValue() == 1;
		}
		if ((record.flags & 0x20) != 0) {
			// The format reads its own entries and advances intIndex itself, so it must come
			// before the mode int read below.
			getStyleState().getFormat().readFrom(record.ints, intIndex);
			getStyleState().getEditor().setFormatText(getStyleState().getFormat().toString());
		}
		if ((record.flags & 0x800) != 0) {
			getStyleState().getEditor().reset();
			getStyleState().setMode(record.ints.elementAt(intIndex[0]++).intValue());
			// This consumes further entries from all three cursors. The blocks that follow must be
			// read after it.
			getStyleState().restore(record, intIndex, floatIndex, textIndex);
		}
		if ((record.flags & 0x30) != 0) {
			SpannableString string = record.texts.elementAt(textIndex[0]++);
			Shape shape = this.host;
			// With a host, the directory comes from the host's document, or is empty when the host
			// has none. Without a host, doc supplies it, so doc must be non-null in that case.
			String dir = shape != null ? shape.getDocument() != null ? MapFileUtils.getFileDir(this.host.getDocument().getDocumentModel().getFilePath()) : "" : doc.getFileDir();
			getTextModel().setContent(string, dir, state, 0, doc, null);
			// This block consumes two text entries: the styled content and then the plain text.
			text = record.texts.elementAt(textIndex[0]++).toString();
		}
	}

	public SpannableStringBuilder toSpannable(MindDocument doc) {
		return layoutInfo.documentSpannable(doc);
	}
	
	/**
	 * This chooses the wrap limit in writeSvgText and the branch taken in getEffectiveHeight.
	 */
	public void setWrapText(boolean wrapText) {
		this.widthAdjusted = wrapText;
	}
	
	public RectF getBounds(){
		return this.bounds;
	}
	
	/**
	 * When writeSvgText exports with usePercent, half of this value is subtracted from the anchor
	 * x to find the left edge.
	 */
	public void setXScale(float value) {
		primaryFont.setValue(value);
	}

	public void copyXScale(PathCoord other) {
		primaryFont.setValue(other.getValue());
	}

	public PathPoint getRenderer() {
		return anchor;
	}
	
	/**
	 * Sectors use the fixed width, wrapped text uses baseSize, and other text uses the larger of
	 * baseSize and scale. For example, 500 and 620 give 620.
	 */
	public float getEffectiveHeight() {
		return isSector() ? baseline : (widthAdjusted ? baseSize : Math.max(baseSize, scale));
	}
	
	public void setFixedWidth(float width) {
		this.baseline = width;
	}

	public void setWrapText2Placeholder() {
	}
	
	public Spannable buildStyledText(CharStyle charStyle, CharSequence text, float scale) {
		Spannable sb = new SpannableStringBuilder(text);
		
		// STEP 1: Foreground color
		String colorStr = charStyle.getColor();
		SpanUtils.setForegroundColor(sb, colorStr);
		
		// STEP 2: Background color
		String bkColorStr = charStyle.getBkColor();
		SpanUtils.setBackgroundColor(sb, bkColorStr);
		
		// STEP 3: Font size
		int sizeValue = (int) (charStyle.getSize() * scale);
		SpanUtils.setAbsoluteSize(sb, sizeValue);
		
		// STEP 4: Typeface with style
		String fontFamily = charStyle.getFamily();
		SpanUtils.setTypeface(fontFamily, sb, 0, sb.length());
		boolean isBold = charStyle.isBold();
		boolean isItalic = charStyle.isItalic();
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
	
	public PointF computeOffset() {
        PointF result;
        if (this.host != null) {
            RectF bounds = getBounds2();
            result = new PointF(bounds.left, bounds.top);
        } else {
            result = getPosition();
        }
        // The text width is floored at 12 before centring. With a box 100 wide, text 40 wide gives
        // x + 30, and text 5 wide gives x + 44.
        float textWidth = Math.max(this.size[0], 12.0f);
        result.x = (float) (result.x + (getWidth() - textWidth) * 0.5d);
        result.y = (float) (result.y + (getHeight() - this.size[1]) * 0.5d);
        return result;
    }

    public Spannable buildSpanText(Paragraph para, float scaleFactor, int[] dimensionHolder) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Iterator it = para.getItems().iterator();
        while (it.hasNext()) {
            Paragraph.Line line = (Paragraph.Line) it.next();
            if (line.isMarked()) {
                int start = spannableStringBuilder.length();
                // A one-character placeholder carries the ImageSpan. Flag 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text appended next to it does not take the image.
                // Without a spec or host, the "p" stays as plain text.
                spannableStringBuilder.append("p");
                FontSpec fontSpec = (FontSpec) layoutInfo.getImageSpecs().get(line.getMarker());
                if (!(fontSpec == null || this.host == null)) {
                    // dimensionHolder, when given, sets the decode size. The result is always
                    // scaled to the spec size times scaleFactor.
                    Bitmap bitmap2 = BitmapUtils.decodeBitmap(fontSpec.resolvePath(this.host.getDocument().getDocumentModel()), dimensionHolder != null ? dimensionHolder[0] : (int) (fontSpec.indent * scaleFactor), dimensionHolder != null ? dimensionHolder[1] : (int) (fontSpec.spacing * scaleFactor));
                    Bitmap bitmap = BitmapUtils.scaleBitmap(bitmap2, (int) (fontSpec.indent * scaleFactor), (int) (fontSpec.spacing * scaleFactor));
                    spannableStringBuilder.setSpan(new ImageSpan(getContext(), bitmap), start, start + 1, 33);
                }
            } else {
                CharStyle charStyle = layoutInfo.findCharStyle(line.getIndexKey());
                String textItem = line.getTextValue();
                // An empty run in an empty paragraph becomes a space so the line keeps its height.
                // The background colour is skipped for that space.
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
     * Output is produced only when host is set. The group holds the text node and a circle. Images
     * and background rects are added straight to parentNode with the label transform copied onto
     * each. The group is appended last, so in the parent's child order those images and rects come
     * before the text.
     */
    public void writeSvgText(DomNode parentNode, boolean usePercent) {
        if (this.host != null) {
            this.groupId = this.host.getIdText() + SvgIds.GROUP_SUFFIX;
            DomNode groupNode = DomNode.newNodeWithTagAndCollections("g");
            groupNode.updateDepth();
            groupNode.setIdAttribute("id", this.groupId);
            String textId = this.host.getIdText() + SvgIds.TEXT_SUFFIX;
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
            // Depth and the angle are computed only for sector layout. Otherwise both stay 0 and
            // no sector rotation applies.
            if (topic != null && topic.getLayout() == LayoutMode.OLyt_Sector) {
                depth = topic.getAncestorDepth(false);
                midAngle = topic.computeSectorAngle(angleHolder, false, new PointF());
            }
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
            float height = placeLabel(textNode, circleNode);
            float[] matrixValues = new float[9];
            Matrix labelMatrix = new Matrix();
            if (this.host != null) {
                PointF computeOffset;
                if (usePercent) {
                    computeOffset = new PointF(this.anchor.getXValue() - this.primaryFont.getValue() / 2.0f, this.anchor.getYValue() - this.endPath.getValue() / 2.0f);
                } else {
                    computeOffset = getCenter();
                }
                ShapeNode pivot = this.host;
                pivot.asPage();
                float offset = 0.0f;
                if (topic != null && !TextUtils.isEmpty(topic.getStyle2().getValue())) {
                    boolean shallow = depth < LayoutConstants.DEFAULT_STEP;
                    // Near the root, the label is pushed only when the angle lies strictly between
                    // 180 and 360. Deeper down, it is pushed when the angle is at most 90 or at
                    // least 270.
                    if (shallow ? midAngle > 180.0f && midAngle < 360.0f : midAngle <= 90.0f || midAngle >= 270.0f) {
                        offset = height + 3.0f;
                    }
                }
                // Order matters: the radial offset is applied first, then the rotation about the
                // box centre, then the move to the final position.
                if (depth >= LayoutConstants.DEFAULT_STEP) {
                    labelMatrix.postTranslate(offset, 0.0f);
                    labelMatrix.postRotate(angleHolder[0], getWidth() / 2.0f, getHeight() / 2.0f);
                } else if (pivot != null && Math.abs(pivot.getRotation()) > 0.001d && !usePercent) {
                    labelMatrix.postRotate(pivot.getRotation(), getWidth() / 2.0f, getHeight() / 2.0f);
                }
                if (this.host.getShapeType() == ElementId.ID4_Callout || this.host.getShapeType() == ElementId.ID4_SummaryTopic) {
                    // Callouts and summary topics sit one unit lower than other shapes.
                    labelMatrix.postTranslate(computeOffset.x, computeOffset.y + 1.0f);
                } else {
                    labelMatrix.postTranslate(computeOffset.x, computeOffset.y);
                }
                labelMatrix.getValues(matrixValues);
                // Android's Matrix is row-major, with indices 0 to 5 holding scaleX, skewX,
                // transX, skewY, scaleY and transY. Reading them as 0,3,1,4,2,5 gives the a b c d
                // e f order that SVG's matrix() expects.
                textNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
            }
            // The circle gets the label's transform only if placeLabel gave it attributes.
            if (circleNode.getAttributeCount() > 0) {
                circleNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
            }
            // This keeps at most one decimal place: 12.34 becomes "12.3" and 12.0 becomes "12".
            DecimalFormat newEnglishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
            // The paint is pooled and reset for every line; it must be recycled once all
            // paragraphs are done.
            PaintPool.PooledPaint obtain = PaintPool.PooledPaint.obtain();
            applyTextStyle(obtain);
            RectF rectF = new RectF();
            // A blank paragraph emits nothing and only advances by the base paint's line height.
            float blankLineHeight = obtain.getFontMetrics().descent - obtain.getFontMetrics().ascent;
            float availableWidth = availableWidth();
            int imageIndex = 0;
            int charIndex = 0;
            int paragraphIndex = 0;
            float lineY = 0.0f;
            for (Paragraph paragraph : layoutInfo.getParagraphList()) {
                if (paragraph.isBlank()) {
                    lineY += blankLineHeight;
                    continue;
                }
                StaticLayout.getDesiredWidth(buildSpanText(paragraph, 1.0f, null), obtain);
                ParagraphFormat findParagraphStyle = layoutInfo.findParagraphStyle(paragraph.getAlign());
                float maxLineHeight = 0.0f;
                float curWidth = 0.0f;
                float fontAscent = 0.0f;
                for (Paragraph.Line line : paragraph.getItems()) {
                    // Resetting per line keeps strike, underline and size from one style leaking
                    // into the next.
                    obtain.reset();
                    obtain.setAntiAlias(true);
                    CharStyle findCharStyle = layoutInfo.findCharStyle(line.getIndexKey());
                    if (line.isMarked()) {
                        imageIndex++;
                        FontSpec fontSpec;
                        if (layoutInfo.getImageSpecs().indexOfKey(line.getMarker()) >= 0) {
                            fontSpec = (FontSpec) layoutInfo.getImageSpecs().get(line.getMarker());
                        } else {
                            fontSpec = null;
                        }
                        if (fontSpec != null) {
                            // An image wraps to a new line only when it would overflow and
                            // measuredWidth exceeds getWidth().
                            if (fontSpec.indent + curWidth > availableWidth && measuredWidth > getWidth()) {
                                alignColumns(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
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
                            // These counters are static, so ids stay unique across exports but
                            // depend on the order of calls.
                            newNodeWithTag.setAttribute("id", String.valueOf(SvgIds.imageCounter++));
                            newNodeWithTag.setAttribute("x", String.valueOf(curWidth));
                            newNodeWithTag.setAttribute("y", String.valueOf(lineY));
                            newNodeWithTag.setAttribute("width", String.valueOf(fontSpec.indent));
                            newNodeWithTag.setAttribute("height", String.valueOf(fontSpec.spacing));
                            if (usePercent) {
                                // Embed the image inline as base64 PNG
                                Bitmap loadBitmap = BitmapUtils.loadBitmap(fontSpec.resolvePath(this.host.getDocument().getDocumentModel()));
                                // If the bitmap cannot be loaded, the image node has no href. The
                                // bitmap is recycled right after encoding.
                                if (loadBitmap != null) {
                                    newNodeWithTag.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(BitmapUtils.compressToPng(loadBitmap), 0));
                                    BitmapUtils.recycleBitmap(loadBitmap);
                                }
                            } else {
                                newNodeWithTag.setAttribute("xlink:href", fontSpec.resolvePath(this.host.getDocument().getDocumentModel()));
                            }
                            newNodeWithTag.setAttribute("transform", "matrix(" + fArr[0] + " " + fArr[3] + " " + fArr[1] + " " + fArr[4] + " " + fArr[2] + " " + fArr[5] + ")");
                            parentNode.addChild(newNodeWithTag);
                            imageList.add(newNodeWithTag);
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
                        // Measurement always uses sans-serif at the unscaled style size. The
                        // style's family is not applied to the paint.
                        obtain.setTypeface(Typeface.create(Typeface.SANS_SERIF, i));
                        obtain.setTextSize(findCharStyle.getSize());
                        Paint.FontMetrics fontMetrics = obtain.getFontMetrics();
                        float descent = fontMetrics.descent;
                        float ascent = fontMetrics.ascent;
                        float runHeight = descent - ascent;
                        float absAscent = Math.abs(ascent);
                        maxLineHeight = Math.max(maxLineHeight, runHeight);
                        fontAscent = Math.max(fontAscent, absAscent);
                        boolean hasBkColor = findCharStyle.hasBkColor();
                        List<Integer> wordStarts = new ArrayList<>();
                        List<Integer> wordEnds = new ArrayList<>();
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
                            float charWidth = TextUtil.isFullWidth(substring) && substring.getBytes().length > 2 ? obtain.measureText("\u4e00") : obtain.measureText(substring);
                            if (!oversized) {
                                oversized = charWidth > availableWidth;
                            }
                            int wordIndex;
                            // If this character starts a word, the whole word is measured so the
                            // wrap test can move the entire word to the next line. Searching from
                            // the end means the last matching start wins. An empty word, or one
                            // ending at 0, keeps the previous wordWidth.
                            findWord: {
                                if (wordStarts.contains(charPos)) {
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
                            // availableWidth when wrapping and narrowWidth otherwise, and it is
                            // ignored when not wrapping and availableWidth is below narrowWidth.
                            // For example, with wrapping on, availableWidth 200, curWidth 150 and
                            // wordWidth 60, the total of 210 breaks the line before the word.
                            wrap: {
                                if (!(curWidth + charWidth > availableWidth) || !(measuredWidth > getWidth())) {
                                    boolean wrapText = widthAdjusted;
                                    if (!(curWidth + wordWidth > (wrapText ? availableWidth : narrowWidth)) || !wrapText && !(availableWidth >= narrowWidth)) {
                                        // On the last character, runX is moved back to where the
                                        // current run began.
                                        runX = charPos == length - 1 ? curWidth - runWidth : runX;
                                        runWidth += charWidth;
                                        runText = runText + substring;
                                        break wrap;
                                    }
                                }
                                boolean forced;
                                // A run becomes forced once any character seen so far in this
                                // line, or this one, is wider than availableWidth. The character
                                // is then kept in the emitted run at x 0 instead of being carried
                                // to the next line.
                                if (!oversized && !(charWidth > availableWidth)) {
                                    forced = false;
                                } else {
                                    runText = runText + substring;
                                    runX = 0.0f;
                                    forced = true;
                                }
                                // An empty run that is not forced just closes the line, and this
                                // character begins the next one.
                                if (TextUtils.isEmpty(runText) && !forced) {
                                    alignColumns(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                                    lineY += maxLineHeight;
                                    maxLineHeight = runHeight;
                                    runWidth = charWidth;
                                } else {
                                    if (hasBkColor) {
                                        rectF.set(runX, lineY, runX + runWidth, lineY + runHeight);
                                        DomNode newNodeWithTag2 = DomNode.newNodeWithTag("rect");
                                        if (this.host != null && this.host.isFlagged()) {
                                            newNodeWithTag2.setAttribute("opacity", "0.3");
                                        }
                                        newNodeWithTag2.setAttribute("id", String.valueOf(SvgIds.rectCounter++));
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
                                    if (!forced) {
                                        tspanList.add(newNodeWithTag3);
                                    }
                                    newNodeWithTag3.setAttribute("id", String.valueOf(SvgIds.tspanCounter++));
                                    textNode.addChild(newNodeWithTag3);
                                    newNodeWithTag3.setAttribute("x", newEnglishDecimalFormat.format(runX));
                                    String style;
                                    if (usePercent) {
                                        style = SvgIds.toStyleAttr(findCharStyle);
                                    } else {
                                        style = SvgIds.toPlainStyleAttr(findCharStyle);
                                    }
                                    if (!TextUtils.isEmpty(style)) {
                                        newNodeWithTag3.setAttribute("style", style);
                                    }
                                    newNodeWithTag3.setText(runText, usePercent);
                                    textRuns.add(new TextRun(charIndex, runX, runWidth, runText, findCharStyle.getSize(), descent, imageIndex, paragraphIndex));
                                    charIndex += runText.length();
                                    if (forced) {
                                        substring = "";
                                        runWidth = 0.0f;
                                    } else {
                                        runWidth = charWidth;
                                    }
                                    // After a forced break, while only the first tspan is
                                    // recorded, lineY restarts from that tspan's baseline plus the
                                    // first run's stored descent.
                                    if (forced && tspanList.size() == 1) {
                                        float firstY = TextUtil.parseFloatSafe(tspanList.get(0).getAttribute("y"));
                                        lineY = textRuns.get(0).width + firstY;
                                    }
                                    // The y attribute is the baseline, that is, the line top plus
                                    // the ascent magnitude.
                                    newNodeWithTag3.setAttribute("y", newEnglishDecimalFormat.format(lineY + absAscent));
                                    alignColumns(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                                    // A forced tspan joins the list only after alignColumns, so
                                    // that alignment pass leaves it out.
                                    if (forced) {
                                        tspanList.add(newNodeWithTag3);
                                    }
                                    // lineY only advances when a character was carried over into
                                    // the next line; after a forced break runWidth is 0, so it
                                    // does not.
                                    if (runWidth != 0.0f) {
                                        lineY += maxLineHeight;
                                        maxLineHeight = runHeight;
                                    }
                                }
                                // The carried character starts the next run at x 0 and resets the
                                // ascent used for the new line.
                                runText = substring;
                                fontAscent = absAscent;
                                runX = 0.0f;
                                curWidth = 0.0f;
                            }
                            // A word's entry is removed once its start is passed, so its width
                            // drives at most one wrap decision.
                            if (wordIndex >= 0) {
                                wordStarts.remove(wordIndex);
                                wordEnds.remove(wordIndex);
                                wordWidth = 0.0f;
                            }
                            // The last character flushes whatever run remains as a final tspan.
                            if (charPos == length - 1) {
                                DomNode newNodeWithTag4 = DomNode.newNodeWithTag("tspan");
                                tspanList.add(newNodeWithTag4);
                                newNodeWithTag4.setAttribute("id", String.valueOf(SvgIds.tspanCounter++));
                                textNode.addChild(newNodeWithTag4);
                                newNodeWithTag4.setAttribute("x", newEnglishDecimalFormat.format(runX));
                                float max = 0.0f;
                                for (DomNode domNode : imageList) {
                                    float parseFloatSafe = TextUtil.parseFloatSafe(domNode.getAttribute("height"));
                                    if (parseFloatSafe > max) {
                                        max = parseFloatSafe;
                                    }
                                }
                                // The last run's baseline sits at the bottom of the tallest image
                                // on the line, or one ascent down if that is lower. For example,
                                // an image of 40 with descent 4 and ascent 14 gives lineY + 36.
                                float max2 = lineY + Math.max(max - descent, absAscent);
                                newNodeWithTag4.setAttribute("y", newEnglishDecimalFormat.format(max2));
                                if (hasBkColor) {
                                    // Since ascent is negative, the rect spans from baseline minus
                                    // |ascent| to baseline plus descent.
                                    rectF.set(runX, max2 - runHeight + descent, runX + runWidth, max2 + descent);
                                    DomNode rectNode = DomNode.newNodeWithTag("rect");
                                    if (this.host != null && this.host.isFlagged()) {
                                        rectNode.setAttribute("opacity", "0.3");
                                    }
                                    rectNode.setAttribute("id", String.valueOf(SvgIds.rectCounter++));
                                    rectNode.setAttribute("x", newEnglishDecimalFormat.format(rectF.left));
                                    rectNode.setAttribute("y", newEnglishDecimalFormat.format(rectF.top));
                                    rectNode.setAttribute("width", newEnglishDecimalFormat.format(rectF.width()));
                                    rectNode.setAttribute("height", newEnglishDecimalFormat.format(rectF.height()));
                                    rectNode.setAttribute("fill", findCharStyle.bkColorRgba());
                                    rectNode.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1] + " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
                                    parentNode.addChild(rectNode);
                                    rectList.add(rectNode);
                                }
                                String str = usePercent ? SvgIds.toStyleAttr(findCharStyle) : SvgIds.toPlainStyleAttr(findCharStyle);
                                if (!TextUtils.isEmpty(str)) {
                                    newNodeWithTag4.setAttribute("style", str);
                                }
                                newNodeWithTag4.setText(runText, usePercent);
                                textRuns.add(new TextRun(charIndex, runX, runWidth, runText, findCharStyle.getSize(), descent, imageIndex, paragraphIndex));
                                charIndex += runText.length();
                            }
                            // curWidth advances even right after the reset above, so a carried
                            // character already counts toward the new line's width.
                            curWidth += charWidth;
                        }
                    }
                }
                // With several tspans the line is aligned and lineY moves down by its height. With
                // one, lineY is set from that tspan's baseline plus the first run's stored
                // descent. With none, lineY is left as it is.
                if (tspanList.size() > 1) {
                    alignColumns(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                    lineY += maxLineHeight;
                } else if (tspanList.size() == 1) {
                    float parsedYPos = TextUtil.parseFloatSafe(tspanList.get(0).getAttribute("y"));
                    float runWidth2 = textRuns.size() > 0 ? textRuns.get(0).width : 0.0f;
                    // A single short line is centred within the minimum height of 14
                    if (maxLineHeight < 14.0f && lineY == 0.0f && paragraphIndex + 1 == layoutInfo.getParagraphList().size() && textRuns.get(0).text.equals(paragraph.getText())) {
                        lineY += (14.0f - maxLineHeight) * 0.5f;
                    }
                    alignColumns(textRuns, tspanList, imageList, rectList, lineY, findParagraphStyle, curWidth, maxLineHeight, fontAscent, newEnglishDecimalFormat);
                    lineY = parsedYPos + runWidth2;
                }
                paragraphIndex++;
            }
            obtain.recycle();
            parentNode.addChild(groupNode);
        }
    }

}
