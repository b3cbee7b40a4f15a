package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.geometry.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.RecordedPath;
import app.geometry.SegmentNode;
import app.geometry.Vec2;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle.PooledPaint;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.mindmap.layout.XmlElement;
import app.sector.geom.AngleMath;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lays text out along a path, placing and rotating one character at a time, and writes the text
 * settings back to XML.
 */
public class TextRenderer {
	public static int maxWidth = 1500;
	public static int defaultWidth = 500;
	public RectF bounds;
	public DiagramShape host;
	public PathCoord widthCoord;
	public PathCoord heightCoord;
	public PathPoint pathPoint;
	public TextModel textModel;
	public String text;
	public float scale;
	public boolean widthAdjusted;
	public WeakReference<Context> contextRef;
	public RectF bounds2;
	public float[] size;
	public String groupId;
	public SparseArray<CharInfo> textRuns;
	public List<Float> widths;
	public SparseIntArray indexMap = new SparseIntArray();
	public List<Float> widths2 = new ArrayList<>(1);
	public float[] position = new float[2];
	public float baseSize;
	public int flags;
	public float baseline;

	public static class TextRun {
		public float ascent;
		public String text;
		public float width;

		public TextRun(int i, float f, float f2, String str, float f3, float f4, int i2, int i3) {
			this.text = str;
			this.width = f4;
		}
	}

	/**
	 * Draws the text on textPath and then the label on labelPath. It also sets bounds to the area
	 * the drawn characters cover, in unscaled units.
	 */
	public void drawTextLayout(Canvas canvas, PathData textPath, PathData labelPath) {
		Shape shape = this.host;
		if (shape == null) {
			return;
		}
		if (shape.asConnector() != null && !this.host.asConnector().isTextChanged()) {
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
				sectorAngle = Math.abs(topic.getCornerRadius()) + topic.getSweepAngle() * 0.5F;
				sector = true;
			} else {
				sectorAngle = 0.0F;
				sector = false;
			}
		} else {
			ConnectorShape connector = this.host.asConnector();
			if (connector != null && !connector.isTextChanged()) {
				return;
			}
			if (textPath.points.size() > 1) {
				Math.atan2(textPath.points.lastElement().point.y - textPath.points.firstElement().point.y,
						textPath.points.lastElement().point.x - textPath.points.firstElement().point.x);
			}
			sectorAngle = 0.0F;
			sector = false;
		}
		// Flag bit 256 is cleared even when there is no text, so the layout update is skipped
		// until the bit is set again.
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
		// Without a label owner the limit is -1. No paragraph passes the height check below, so no
		// characters are drawn.
		float ringWidth = this.host.hasLabelOwner() ? this.host.asListener().getRingWidth() : -1.0F;
		float density = ScreenScale.getDensity();
		// Both paths are scaled by density so that path lengths match text sizes, which are also
		// multiplied by density. Bounds are divided back at the end.
		if (density != 1.0F) {
			textPath.scale(density, density);
			labelPath.scale(density, density);
		}
		double minX = AngleMath.minBound;
		double maxX = AngleMath.maxBound;
		double minY = AngleMath.minBound;
		double maxY = AngleMath.maxBound;
		PathBuilder pathBuilder = PathBuilder.create();
		textPath.toSubpaths(pathBuilder);
		PathInfo pathInfo = pathBuilder.getInfo();
		if (pathInfo != null) {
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
				// A value of -1 means every paragraph fit. Otherwise lastLine is the first
				// paragraph that did not fit, and the drawing loop stops before it.
				if (lastLine >= this.textModel.getParagraphs().size()) {
					lastLine = -1;
					break;
				}
				Paragraph paragraph = (Paragraph) this.textModel.getParagraphs().get(lastLine);
				// Alignment and available length come only from the first paragraph. Bit 2
				// overrides bit 4, and bit 8 applies only when bit 2 is clear.
				if (available == -1.0F) {
					int alignment = this.textModel.getParaStyle(paragraph.getAlign()).getAlignment();
					if ((alignment & 4) > 0) {
						align = 1;
					}
					if ((alignment & 2) > 0) {
						align = 2;
					} else if ((alignment & 8) > 0) {
						align = 3;
					}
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
					CharStyle style = this.textModel.getCharStyle(run.getIndexKey());
					paint.setTextSize(style.getSize() * density);
					boolean bold = style.isBold();
					boolean italic = style.isItalic();
					paint.setStrikeThruText(style.isStrikeOut());
					paint.setUnderlineText(style.isUnderline());
					int typefaceStyle = bold && italic ? 3 : bold ? 1 : italic ? 2 : 0;
					if (!TextUtils.isEmpty(style.getFamily())) {
						paint.setTypeface(FontUtil.createTypeface(this.getContext(), style.getFamily(), typefaceStyle));
					}
					paint.setColor(ColorUtils.toArgb(style.getColor()));
					String runText = run.getTextValue();
					width += paint.measureText(runText);
					Paint.FontMetrics fontMetrics = paint.getFontMetrics();
					// Line height is the tallest run's box height (bottom minus top), rounded to
					// whole pixels.
					height = Math.round(Math.max(fontMetrics.bottom - fontMetrics.top, height));
					descent = Math.round(Math.max(fontMetrics.descent, descent));
					lineText.append(runText);
				}
				float lineHeight = height;
				float newTotalHeight = totalHeight + lineHeight;
				// The height of the lines together is capped by the ring width in pixels.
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
			// The background stroke is centred on the path and is the text height plus one density
			// pixel wide.
			float bandWidth = totalHeight + spacing;
			if (this.getTextStyle().getCharFormat().hasBkColor()) {
				PooledPaint bkPaint = PooledPaint.obtain();
				bkPaint.setStrokeWidth(bandWidth);
				bkPaint.setColor(ColorUtils.toArgb(this.getTextStyle().getCharFormat().getBkColor()));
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
			// Draws paragraphs 0 to lastLine - 1, or all of them when lastLine is -1.
			while (paragraphIndex < this.textModel.getParagraphs().size() && (lastLine <= -1 || lastLine != paragraphIndex)) {
				Paragraph paragraph = (Paragraph) this.textModel.getParagraphs().get(paragraphIndex);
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
				// The bottom is shifted by the line descent, and the top sits one line height
				// beyond the bottom.
				float bottomOffset = baselineOffset - lineDescents.get(lineIndex);
				float topOffset = bottomOffset - lineSizes.get(lineIndex)[1];
				// Centring (align 1 or sector) uses half the slack, and align 2 uses all of it.
				// When the line is longer than available, the start offset stays at 5.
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
					// No gap is added after the last character.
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
						// For example, 200 available, a line width of 170 and 3 gaps give an extra
						// 10 per gap. A negative result is clamped to 0.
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
					CharStyle style = this.textModel.getCharStyle(run.getIndexKey());
					paint.setTextSize(style.getSize() * density);
					paint.setColor(ColorUtils.toArgb(style.getColor()));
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
					// Sector topics at depths 1 to DEFAULT_STEP - 1 drop italic but keep bold.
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
					// This branch runs only when at least four paragraphs fit before one
					// overflowed. When everything fits, lastLine is -1.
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
					} else if (available > style.getSize() * 2.0F && available - style.getSize() * 2.0F > 50.0F && this.getStyle3().getParagraphs().size() > 1) {
						inset = style.getSize() * 2.0F;
					} else {
						inset = 0.0F;
					}
					// Each run is cut with an ellipsis to fit available minus inset. If that
					// leaves fewer than two characters, the rest of this paragraph's runs are
					// skipped.
					String shown = (String) TextUtils.ellipsize(runText, paint, available - inset, TextUtils.TruncateAt.END);
					if (!shown.equals(runText) && shown.length() < 2) {
						break;
					}
					int i = 0;
					while (i < shown.length()) {
						float charWidth = paint.measureText(String.valueOf(shown.charAt(i)));
						// The path is sampled at the character's centre, so the tangent matches
						// the middle of the glyph.
						SegmentNode node = pathInfo.pointAt(offset + charWidth * 0.5F);
						if (node != null) {
							PointF bottom = node.copyAnchor().toPointF();
							PointF top = new PointF(bottom.x, bottom.y);
							Vec2 tangent = node.getTangent();
							float angle = tangent.getAngleDegrees();
							// The pair (-tangent.y, tangent.x) is the path normal. The offsets
							// move the point across the path by that many pixels.
							if (bottomOffset != 0.0F) {
								bottom.x -= tangent.y * bottomOffset;
								bottom.y += tangent.x * bottomOffset;
							}
							if (topOffset != 0.0F) {
								top.x -= tangent.y * topOffset;
								top.y += tangent.x * topOffset;
							}
							// Bounds grow with the top and bottom of each character's centre line,
							// not with the full glyph box.
							minX = Math.min(top.x, Math.min(minX, bottom.x));
							maxX = Math.max(top.x, Math.max(maxX, bottom.x));
							minY = Math.min(top.y, Math.min(minY, bottom.y));
							maxY = Math.max(top.y, Math.max(maxY, bottom.y));
							// The point moves back half a character along the tangent, so drawText
							// starts at the glyph's left edge before the rotation about that
							// point.
							bottom.x = (float) (bottom.x - tangent.x * charWidth * 0.5);
							bottom.y = (float) (bottom.y - tangent.y * charWidth * 0.5);
							canvas.save();
							canvas.rotate(angle, bottom.x, bottom.y);
							canvas.drawText(String.valueOf(shown.charAt(i)), bottom.x, bottom.y, paint);
							canvas.restore();
							// This keeps the origin of the last drawn character. It stays 0,0 when
							// nothing is drawn.
							this.position[0] = bottom.x;
							this.position[1] = bottom.y;
						}
						// stretchAfter is indexed by charIndex, which runs over all runs of the
						// paragraph, matching the concatenated line text.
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
						} else if (this.getStyle3().getParagraphs().size() > 1) {
							if (sectorAngle > 180.0F) {
								if (i < this.getStyle3().getParagraphs().size() / 2) {
									offset += spacing;
								} else if (i >= this.getStyle3().getParagraphs().size() / 2) {
									offset -= spacing;
								}
							} else if (i <= this.getStyle3().getParagraphs().size() / 2) {
								offset -= density * 2.0F;
							} else if (i > this.getStyle3().getParagraphs().size() / 2) {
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
		// The builder is finished even when it returned no path info.
		pathBuilder.finish();
		double scaleFactor = density;
		// The bounds go back to unscaled units; at density 2, an x of 40 becomes 20.
		this.bounds.set((float) (minX / scaleFactor), (float) (minY / scaleFactor), (float) (maxX / scaleFactor), (float) (maxY / scaleFactor));
		// A negative inset grows the rectangle by 10 on every side.
		this.bounds.inset(-10.0F, -10.0F);
		this.drawLabel(canvas, labelPath);
	}

	/**
	 * Appends a Text element with the path mode, width settings, transform, optional outline and
	 * HTML text, then the text block itself.
	 */
	public void appendXml(MindDocument document, XmlElement parent, int index) {
		XmlElement textElement = XmlElement.createTagged("Text");
		parent.addChild(textElement);
		// Only one AlongPath value is written: flag 2 wins over 4, and 4 wins over 8.
		if (this.hasFlags()) {
			if (this.hasFlag(2)) {
				textElement.attributes.put("AlongPath", "1");
			} else if (this.hasFlag(4)) {
				textElement.attributes.put("AlongPath", "2");
			} else if (this.hasFlag(8)) {
				textElement.attributes.put("AlongPath", "3");
			}
		}

		float warpWidth = this.baseSize;
		// WarpWidth is written only when the width was adjusted and differs from defaultWidth.
		if (warpWidth != defaultWidth && this.widthAdjusted) {
			textElement.setAttrString("WarpWidth", String.valueOf(warpWidth));
		}

		if (this.widthAdjusted) {
			textElement.setAttrObject("WidthAdjusted", 1);
		}

		XmlElement transform = XmlElement.createTagged("Transform");
		textElement.addChild(transform);
		XmlElement widthElement = XmlElement.createTagged("Width");
		widthElement.attributes.put("V", String.valueOf(this.widthCoord.getValue()));
		transform.addChild(widthElement);
		XmlElement heightElement = XmlElement.createTagged("Height");
		heightElement.attributes.put("V", String.valueOf(this.heightCoord.getValue()));
		transform.addChild(heightElement);
		this.pathPoint.getX().writeXml(transform, "CX");
		this.pathPoint.getY().writeXml(transform, "CY");
		// Mask 14 combines the 2, 4 and 8 bits that select AlongPath.
		if (this.hasFlag(14)) {
			XmlElement outline = XmlElement.createTagged("Outline");
			transform.addChild(outline);
			outline.attributes.put("X", String.valueOf(this.bounds.left));
			outline.attributes.put("Y", String.valueOf(this.bounds.top));
			outline.attributes.put("Width", String.valueOf(this.bounds.width()));
			outline.attributes.put("Height", String.valueOf(this.bounds.height()));
		}

		// Text containing table or pre markup is also stored as HTML, in addition to the text
		// block written below.
		if (!this.isTextEmpty() && (this.getStyle3().concatText().contains("<table") || this.getStyle3().concatText().contains("<pre"))) {
			XmlElement htmlText = XmlElement.createTagged("HtmlText");
			textElement.addChild(htmlText);
			htmlText.text = Html.toHtml(this.toSpannable(document));
		}

		this.textModel.writeTextBlock(document, textElement, index);
	}
}
