package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.melnoro.edbean.kiwi.KWText;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindDocument;
import app.mindmap.core.model.PaintPool.PooledPaint;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.util.TextUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文本布局类
 */
public class TextRenderer {

	/**
	 * 布局形状
	 */
	public DiagramShape host;

	/**
	 * 标志位
	 */
	public int flags;

	/**
	 * 文本
	 */
	public String text;
	/**
	 * 布局样式信息
	 */
	public TextModel layoutInfo;
	/**
	 * 列表向量
	 */
	public List<Float> widths;

	public static class TextRun {

		public float x;
		public String text;
		public float width;

		public TextRun(int index, float x, float y, String text, float height, float width, int start, int end) {
			this.text = text;
			this.width = width;
		}
	}

	// --------------------------------------------------------------------------
	// 文本边界
	// --------------------------------------------------------------------------
	public RectF bounds;

	public float height;

	public float scale;
	public float[] size; // [x, y] w, h

	public SparseIntArray indexMap = new SparseIntArray();
	public float measuredWidth = 0;
	public WeakReference<Context> contextRef;
	public PathPoint anchor;
	public PathCoord endPath;
	public PathCoord primaryFont;
	public float baseSize;
	/**
	 * 样式中使用固定宽度
	 */
	public boolean widthAdjusted;

	public void parseXml(XmlPullParser pullParser, int lang) {

		try {
			for (int i=0;i<pullParser.getAttributeCount();i++){
				if("AlongPath".equals(pullParser.getAttributeName(i))){
				// AlongPath 1, 2, 3 set flag bits 2, 4, 8. Other numbers are ignored. A
				// non-numeric value throws NumberFormatException, which the catch below does not
				// handle.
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
						// Any non-empty AutoExtend value clears bit 1, whatever the value is.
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
			// Precondition: the parser sits on this element's start tag. Parsing stops at the
			// first end tag with the same name.
			while (!(pullParser.getEventType() == (XmlPullParser.END_TAG) && pullParser.getName().equals(tgName))) {
				// 已处理的标签停在其结束位置，其余的前进一步
				boolean advance = true;
				if (pullParser.getEventType() == (XmlPullParser.START_TAG) && pullParser.getName() != null) {
					String ttt = pullParser.getName();

					switch (ttt) {
					case "TextBlock":
						layoutInfo.parseBody(pullParser, 1, lang, host.getDocument().getDocVersion());
						layoutInfo.applyCheckState(host.asListener());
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
		// Layout is rebuilt even after a parse exception, so any partially read values are laid
		// out.
		updateLayout();
	}

	public void updateLayout() {
		measureLayout();
		layoutLines();
	}

	public void readFromKWText(MindDocument doc,KWText kwTexts) {
		if (kwTexts._getMode() != null) {
			// Same mode-to-bit mapping as AlongPath in parseXml. Absent fields leave the current
			// values unchanged.
			switch (kwTexts.getMode()){
				case 1:
					addFlag(2);
					break;
				case 2:
					addFlag(4);
					break;
				case 3:
					addFlag(8);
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
		// host may be null here, in which case a null listener is passed.
		layoutInfo.applyCheckState((host!=null)?host.asListener() : null);
		layoutInfo.normalizeStyles(0);
		updateLayout();
	}

	public SparseArray<CharInfo> textRuns;


	public void measureSize() {
		if (getStyle3().isBlank()) {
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
			// Blank text is one line high: font bottom minus top plus 4.5. A 20 px font box gives
			// 24.5.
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
			float charFontSize = getStyle3().getFontSize();
			for (Paragraph paragraph : layoutInfo.getParagraphs()) {
				// The paint is set to any line style larger than the base font size; the last such
				// one wins. It is not reset, so it carries into later paragraphs.
				if (getStyle3().getCharStyles().size() > 0) {
					for (Paragraph.Line line : paragraph.getItems()) {
						CharStyle charStyle = getStyle3().getCharStyles().get(line.getIndexKey());
						if (charStyle != null) {
							if (charStyle.getSize() > charFontSize) {
								paint.setTextSize(charStyle.getSize());
							}
						}
					}
				}
				ParagraphFormat paraFormat = getStyle3().getParaStyle(paragraph.getAlign());
				Spannable spannable = buildSpanText(paragraph, 1.0f, null);


				float maxLineWidth1 = Layout.getDesiredWidth(spannable, paint);
				float averageSize = 12.0f;
				if (!TextUtil.isBlank(paragraph.getText())) {
					if (paragraph.getText().length() > 0) {
						// Average width per character. For example, 120 px over 10 characters
						// gives 12.
						averageSize = maxLineWidth1 / paragraph.getText().length();
					}
				}

				if(widthAdjusted){
					// With a fixed width, the width grows to at least one average character.
					// baseSize is written back, so it never shrinks across paragraphs.
					tw = Math.max(baseSize,averageSize);
					baseSize = tw;
				}

				// Layout width here, with tw the available width and d the desired one-line width:
				// sectors use ceil(min(tw, d)). Otherwise, when tw > d, d is used; when d
				// overshoots tw by under 5, tw + 5 is used so the text stays on one line; else tw.
				// For tw = 100: d = 80 gives 80, d = 103 gives 105, d = 110 gives 100 and wraps.
				int layoutWidth = (int) (isSector() ? Math.ceil(Math.min(tw, maxLineWidth1)) : Math.ceil(tw > maxLineWidth1 ? maxLineWidth1 : tw + ((maxLineWidth1 - tw) < 5.0f ? 5 : 0)));

				// Line spacing is stored in percent and used as a multiplier of at least 1. 150
				// gives 1.5; 80 gives 1.0.
				float lineSpacing = paraFormat.getLineSpacing() * 1.0f / 100;
				StaticLayout staticLayout =
						new StaticLayout(spannable,paint
								, layoutWidth, paraFormat.getLayoutAlignment(), Math.max(lineSpacing, 1.0f), 1.0f,
								false
						);
				size[0] = Math.max(staticLayout.getWidth(), size[0]);
				// When the fixed width is at most about one character, each space adds one font
				// descent to the height.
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


			// Measured text is never smaller than 12 by 14.
			size[0] = Math.max(12.0f, size[0]);
			size[1] = Math.max(14.0f, size[1]);
			measuredWidth = Math.max(14.0f, measuredWidth);
		}

		setXScale(size[0]);
		setFontScale(size[1]);
	}

	public void parseChildElements(XmlPullParser pullParser){
		try {
			String tgName = pullParser.getName();
			// On return the parser rests on this element's end tag. parseXml relies on this and
			// does not advance after "Transform".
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
							anchor.getPathX().read(pullParser);
							break;
						case "CY":
							anchor.getPathY().read(pullParser);
							break;
						// A missing Width or Height counts as 0. A missing X or Y keeps the
						// previous left or top.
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

		position[0] = 0;
		position[1] = 0;
		textRuns.clear();
		indexMap.clear();
		widths2.clear();
		int tw = (int) Math.ceil(availableWidth());

		if (getStyle3().isBlank()) {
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
			// Unlike the blank branch, host is dereferenced without a null check, so it must be
			// set when the text is not blank.
			if(host.asRect()!=null) {
				host.asRect().setTextChanged(true);
			}

			size[0] = 0;
			size[1] = 0;
			float scale = ScreenScale.getDensity();
			int top;
			if (isSector()) {
				top = host.asListener().getAncestorDepth(false);
			} else {
				top = 0;
			}

			float[] floats = new float[]{0f, 0f};
			// Only sector nodes at least DEFAULT_STEP deep use the arc size. Everything else keeps
			// {0, 0}.
			if (top >= LayoutConstants.DEFAULT_STEP) {
				floats = host.asListener().computeArcSize();
			}

			PooledPaint paint = PooledPaint.obtain();
			paint.setAntiAlias(true);
			int k = 0;
			for (int i = 0; i < layoutInfo.getParagraphs().size(); i++) {
				Paragraph paragraph = layoutInfo.getParagraphs().get(i);
				ParagraphFormat paraFormat = getStyle3().getParaStyle(paragraph.getAlign());
				Spannable spannable = buildSpannable(paragraph, scale, null);
				// Layout runs in device pixels (tw times density). Heights are divided back by
				// density into layout units. With tw = 100 and density 2 the layout is 200 px
				// wide, and a 60 px layout height counts as 30.
				int lineWidth = (int) Math.ceil(tw * scale);
				float lineSpacing = paraFormat.getLineSpacing() * 1.0f / 100;
				StaticLayout staticLayout;
				// Both paths pass the same values: spacing multiplier max(lineSpacing, 1), extra
				// spacing 1, no font padding.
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
				// Maps paragraph index to its wrapped line count.
				indexMap.put(i, staticLayout.getLineCount());
				float mTextWidth = 0;

				if (TextUtils.isEmpty(paragraph.getText())) {
					mTextWidth = staticLayout.getHeight() / scale;
					// textRuns keys run 0..k-1 without gaps, so size() - 1 is also the last key.
					// An empty paragraph copies the previous entry's height, or uses its own
					// layout height if there is none.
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
					// The last paragraph never gets a CharInfo entry. Only empty paragraphs
					// advance position[1].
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
				widths2.add(mTextWidth);
			}

			paint.recycle();
			// The width is the available width, not the measured one.
			size[0] = Math.max(12.0f, tw);
			size[1] = Math.max(14.0f, size[1]);
			// For deep sector nodes the height may not exceed the arc height. It is recomputed so
			// width times height keeps the arc area. With floats = {40, 30} and width 60, height
			// becomes 20, still floored at 14.
			if ( (top>= LayoutConstants.DEFAULT_STEP) && size[1] > floats[1]) {
				size[1] = (floats[0] * floats[1]) / size[0];
				size[1] = Math.max(14.0f, size[1]);
			}
		}

		setXScale(size[0]);
		setFontScale(size[1]);
		if (!isSector()) {
			// measuredWidth comes from the last measure pass. A fixed-width text wider than tw
			// gets its x scale set to tw.
			if(widthAdjusted){
				if(measuredWidth > tw){
					setXScale(tw);
				}
			}
		}

		if (textRuns.size() > 0) {
			position[0] = textRuns.valueAt(textRuns.size() - 1).getX();
			position[1] = textRuns.valueAt(textRuns.size() - 1).getY();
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
		// Without a host the anchor position is returned untransformed.
		if (host != null) {
			Matrix matrix = new Matrix();
			host.getMatrix(matrix);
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
		float maxInlineHeight = 0;
		float maxRunWidth = 0;
		// maxRunWidth is the widest run on the line. It is later added to heights and offsets.
		for (int i = 0; i < runs.size(); i++) {
			if (runs.get(i).width > maxRunWidth) {
				maxRunWidth = runs.get(i).width;
			}
		}
		for (int i = 0; i < inlineNodes.size(); i++) {
			DomNode node = inlineNodes.get(i);
			// Bit 4 centres and bit 2 right-aligns; centring wins if both are set. With layout
			// width 200 and line width 150, nodes shift by 25 or 50.
			if ((paraFormat.getAlignFlags() & 4) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + (getLayoutWidth() - lineWidth) * 0.5f));
			} else if ((paraFormat.getAlignFlags() & 2) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + getLayoutWidth() - lineWidth));
			}
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
			if (maxInlineHeight < nodeHeight) {
				maxInlineHeight = nodeHeight;
			}
		}
		for (int i = 0; i < inlineNodes.size(); i++) {
			DomNode node = inlineNodes.get(i);
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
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
			if ((paraFormat.getAlignFlags() & 4) > 0) {
				float x = TextUtil.parseFloatSafe(node.getAttribute("x")) + (getLayoutWidth() - lineWidth) * 0.5f;
				node.setAttribute("x", decimalFormat.format(x));
				// Run x follows its text node by index. Text nodes beyond the run count only move
				// the node.
				if (runIndex < runs.size()) {
					runs.get(runIndex).x = x;
				}
			} else if ((paraFormat.getAlignFlags() & 2) > 0) {
				float x = TextUtil.parseFloatSafe(node.getAttribute("x")) + getLayoutWidth() - lineWidth;
				node.setAttribute("x", decimalFormat.format(x));
				if (runIndex < runs.size()) {
					runs.get(runIndex).x = x;
				}
			}
			if (ascent > maxInlineHeight) {
				node.setAttribute("y", decimalFormat.format(top + ascent));
			} else {
				node.setAttribute("y", decimalFormat.format(top + maxInlineHeight - maxRunWidth));
			}
			i++;
			runIndex++;
		}
		widths.add(top + lineHeight);
		// labelGroups is keyed by the line's index in widths and holds a copy, because runs is
		// cleared below.
		labelGroups.put(widths.size() - 1, new ArrayList<>(runs));
		for (int j = 0; j < backgroundNodes.size(); j++) {
			DomNode node = backgroundNodes.get(j);
			float nodeHeight = TextUtil.parseFloatSafe(node.getAttribute("height"));
			float textHeight = ascent + maxRunWidth;
			// Background height only grows, to max(ascent + maxRunWidth, maxInlineHeight).
			if (nodeHeight < Math.max(textHeight, maxInlineHeight)) {
				node.setAttribute("height", decimalFormat.format(Math.max(textHeight, maxInlineHeight)));
			}
			node.setAttribute("y", decimalFormat.format(top));
			if ((paraFormat.getAlignFlags() & 4) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + (getLayoutWidth() - lineWidth) * 0.5f));
			} else if ((paraFormat.getAlignFlags() & 2) > 0) {
				node.setAttribute("x", decimalFormat.format(TextUtil.parseFloatSafe(node.getAttribute("x")) + getLayoutWidth() - lineWidth));
			}
		}
		// All four lists are emptied so the caller can reuse them for the next line.
		inlineNodes.clear();
		runs.clear();
		textNodes.clear();
		backgroundNodes.clear();
	}

	public SparseArray<List<TextRun>> labelGroups;
	public List<Float> widths2 = new ArrayList<>(1);
	public float[] position = new float[2];

	/**
	 * 获取上下文
	 */
	public Context getContext() {
		return contextRef.get();
	}

	public void clearAutoExtend(int flags){
		this.flags = normalizeFlags(~flags & this.flags);
	}

	public void setText(String paramString) {
		layoutInfo.setText(paramString);
		updateLayout();
	}

	public void clearFlag(int f) {
		flags &= ~f;
		flags = normalizeFlags(flags);
	}

}
