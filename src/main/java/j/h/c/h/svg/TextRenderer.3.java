package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.core.model.shape.PaintPool.PooledPaint;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.SvgIds;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.core.model.shape.path.PathBuilder;
import app.geometry.PathData;
import app.geometry.PathInfo;
import app.geometry.RecordedPath;
import app.util.BitmapUtils;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class TextRenderer {

	public static int maxWidth = 1500;
	public static int defaultWidth = 500;

	public DiagramShape host;
	public PathCoord endPath;
	public PathCoord primaryFont;
	public PathPoint anchor;
	public TextModel layoutInfo;
	public String text;
	public float scale;
	public boolean widthAdjusted;
	public WeakReference<Context> contextRef;
	public RectF bounds2;
	public float[] size;
	/** The group id. */
	public String groupId;
	public SparseArray<CharInfo> textRuns;
	public SparseArray<List<TextRun>> labelGroups;
	public float[] position = new float[2];
	public float baseSize;
	public int flags;
	public float baseline;

	public static class TextRun {
		public float ascent;
		public String text;
		public float width;

		public TextRun(int index, float ascent, float descent, String text,
				float top, float width, int beginIndex, int endIndex) {
			this.text = text;
			this.width = width;
		}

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
		if (getStyle3().isBlank())
			return;

		float offset = 0;
		boolean curved = false;
		if (host.asListener() != null
				&& host.asListener().getLayoutMode() == LayoutMode.OLyt_Sector) {
			// Midpoint angle of the sector, |start| + sweep / 2; for start -30 and sweep 60 this
			// gives 60. Values above 180 flip the line offsets further down.
			offset = (float) (Math.abs(host.asListener().getStartAngle()) + host
					.asListener().getSweepAngle() * 0.5F);
			curved = true;
		} else {
			if (pathData.isSimple()) {
				pathData.reverseSegments();
			}
		}
		float extraOffset = 0;
		// A label background gets 3 units of padding before the first character.
		if (host.asListener() != null && host.asListener().getLabelFormat().hasBkColor())
			extraOffset = 3.0f;

		PathBuilder tape_st = PathBuilder.obtain();
		pathData.toSubpaths(tape_st);

		PathInfo tape = tape_st.getPathInfo();
		if (tape == null) {
			// The builder goes back to its pool here, because the method returns before the
			// recycle at the end.
			tape_st.recycle();
			return;
		}

		Vector<Pair2<Float, Float>> line_size = new Vector<Pair2<Float, Float>>();
		Vector<Float> descent = new Vector<Float>();
		Vector<String> full_str_1 = new Vector<String>();

		// An English format keeps '.' as the decimal separator in SVG numbers whatever the device
		// locale.
		DecimalFormat format = TextUtil.getEnglishDecimalFormat("0.#");
		

		PooledPaint paint = PooledPaint.obtain();

		float maxHeight;
		float full_height = 0;
		float pwd = 0;
		int pchr;
		int vrtLen = 0;
		float grade = -1;

		if (host.hasLabelOwner())
			maxHeight = host.asListener().getMaxTextHeight();
		else
			maxHeight = -1;

		// Measure the lines that fit; pchr ends at the first line that does not, or -1
		for (pchr = 0; pchr < getStyle3().getParagraphs().size(); pchr++) {
			Paragraph bdj = getStyle3().getParagraphs().get(pchr);
			// Alignment is read only from the first paragraph and then applies to every line. Bit
			// 4 centres the line, bit 2 pushes it to the end, and bit 8 spreads it out.
			if (grade == -1) {
				int align = getStyle3().getParaStyle(bdj.getAlign()).getAlignment();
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
				CharStyle chm = getStyle3().getCharStyle(ci);
				applyPaint(paint, chm);

				Paint.FontMetrics memval = paint.getFontMetrics();

				fullStr += runs.getTextValue();
				smum += paint.measureText(runs.getTextValue());

				hard_decs = Math.max(memval.bottom - memval.top, hard_decs);
				h = Math.max(memval.descent, h);
			}
			float lineBottom = full_height + hard_decs;
			// With no label owner maxHeight is -1, and lineBottom is never negative, so the first
			// paragraph already stops the loop and no line is drawn.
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
		// Here pchr is -1 when every paragraph fit, or else the index of the first paragraph that
		// did not. The drawing loop stops there, and the nudges below treat it as the drawn line
		// count.
		if (pchr >= getStyle3().getParagraphs().size())
			pchr = -1;

		// getLabelId returns this value, which comes from the last call that got past the
		// measuring step.
		groupId = (host.getIdText() + SvgIds.groupIdSuffix);
		DomNode g = DomNode.newNodeWithTagAndCollections("g");
		g.updateDepth();
		g.setIdAttribute("id", groupId);
		String textId = (host.getIdText() + SvgIds.textIdSuffix);
		DomNode text = DomNode.newNodeWithTagAndCollections("text");
		text.setIdAttribute("id", textId);
		g.addChild(text);

		if (getTextStyle().getCharFormat().hasBkColor()) {
			SvgIds.appendBackground(g, pathData, 0, true, Math.min(full_height, baseline),
					getTextStyle().getCharFormat());
		}
		DomNode path = DomNode.newNodeWithTag("path");
		// The counters are static, so ids stay distinct across every group built.
		path.setAttribute("id", String.valueOf(SvgIds.pathCounter++));
		path.setAttribute("d", SvgIds.toPathString(pathData, 0));
		path.setAttribute("fill", "none");
		path.setAttribute("stroke", "none");
		g.addChild(path);

		if (host.isFlagged()) {
			g.setAttribute("opacity", "0.3");
		}
		DomNode textPath = DomNode.newNodeWithTag("textPath");
		textPath.setAttribute("id", String.valueOf(SvgIds.textPathCounter++));
		textPath.setAttribute("xlink:href", "#" + path.getNodeId());
		text.addChild(textPath);

		String style = SvgIds.buildStyle(getTextStyle().getCharFormat());
		if (!TextUtils.isEmpty(style))
			text.setAttribute("style", style);

		float ytag = 0;
		int j = 0;
		for (int i = 0; i < getStyle3().getParagraphs().size(); i++) {
			if (pchr > -1 && pchr == i)
				break;

			Paragraph bdj = getStyle3().getParagraphs().get(i);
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
			// Past 180 degrees the sign of the offset is reversed, so lines shrink or grow from
			// the other side of the arc.
			if (offset > 180) {
				k = -ytag;
			}

			float length = host.asListener().getRadius();
			// The usable length shrinks with the line's distance k from the radius: r * (radius -
			// k) / radius. For radius 100, k 20 and a path 300 long, this gives 240.
			float radian = (float) (length * Math.PI);
			float r = tape.getLength();
			float f = (float) (((host.asListener().getRadius()) - k) * Math.PI);
			float g_length_k = f * r / radian;

			float nxAdd = extraOffset;
			if (vrtLen == 1 || curved) {
				nxAdd = (g_length_k - line_size.get(j).getFirst()) * 0.5f
						+ extraOffset;
				// A line wider than the arc would start at a negative position, so it starts just
				// after the padding instead.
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
				// If no gap was found, a second pass marks characters by whitespace alone, so a
				// plain text line is still spread.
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
				// The spare length is split evenly over the gaps: 240 available, 200 measured and
				// 8 gaps give 5 each. It never goes below 0.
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

						// An image is drawn only when more than 20 units of arc remain. It is
						// rotated to the path tangent at the current position.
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
									String.valueOf(SvgIds.imageCounter++));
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
												.getResourceDir()));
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
												.getResourceDir()));
							}
							// Android's row-major 3x3 values map to SVG matrix(a b c d e f) as
							// scaleX, skewY, skewX, scaleY, transX, transY.
							String ms1 = "matrix(" + vec[0] + " " + vec[3]
									+ " " + vec[1] + " " + vec[4] + " " + vec[2]
									+ " " + vec[5] + ")";
							image.setAttribute("transform", ms1);
							g.addChild(image);
							// This skips the image's width of 10 plus a gap of 4 on each side.
							nxAdd += 18;
						}
					}
				} else {
					int ci = runs.getIndexKey();

					CharStyle chm = getStyle3().getCharStyle(ci);

					applyPaint(paint, chm);

					String ptStr = runs.getTextValue();
					StringBuilder offsets = new StringBuilder();

					float num = 0;
					// Length is held back before ellipsizing, and more of it for lines near the
					// ends. With pchr 8 and i 7 below 180 degrees, num is 10 * (7 - 6 + 4) = 50.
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

						// With fewer lines, twice the font size is held back, but only on
						// multi-paragraph labels and only when more than 50 would still remain.
						if (g_length_k > (chm.getSize() * 2)
								&& g_length_k - chm.getSize() * 2 > 50
								&& getStyle3().getParagraphs().size() > 1)
							num = chm.getSize() * 2;

					}

					String ls = (String) TextUtils
							.ellipsize(ptStr, paint, g_length_k - num,
									TextUtils.TruncateAt.END);

					// When a run shrinks below two characters, the method returns before root
					// receives the group.
					if (!ls.equals(ptStr) && ls.length() < 2)
						return;

					int mat = 0;
					for (int prj = 0; prj < ls.length(); prj++) {
						String curr = ls.substring(prj, prj + 1);

						float charwidth = paint.measureText(curr);

						// Each character gets an absolute position along the path. nxAdd carries
						// over, so the next run continues where this one ended.
						offsets.append(format.format(nxAdd));
						offsets.append(" ");
						// tot counts characters across all runs of the line, keeping it aligned
						// with coctNum, which was built from the joined string.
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
						} else if (getStyle3().getParagraphs().size() > 1) {
							if (offset > 180) {
								if (i < (getStyle3().getParagraphs().size() / 2))
								    nxAdd += 1;
								else if (i >= getStyle3().getParagraphs()
										.size() / 2)
									if (i >= getStyle3().getParagraphs().size() / 2)
									    nxAdd -= 1;

							} else {
								if (i <= (getStyle3().getParagraphs().size() / 2))
								    nxAdd -= 2;
								else if (i > getStyle3().getParagraphs().size() / 2)
								    nxAdd += 1;
							}
						}
							nxAdd += charwidth;

						mat += charwidth;
						tot++;

					}
					{

						DomNode tspan = DomNode.newNodeWithTag("tspan");
						tspan.setAttribute("id", String.valueOf(SvgIds.tspanCounter++));
						textPath.addChild(tspan);
						tspan.setEscapedText(ls);

						String style2 = SvgIds.buildStyle(chm);
						if (!TextUtils.isEmpty(style2))
							tspan.setAttribute("style", style2);
						// spacingAndGlyphs stretches the rendered run to the summed width, keeping
						// it in line with the positions above.
						tspan.setAttribute("textLength", format.format(mat));
						tspan.setAttribute("lengthAdjust", "spacingAndGlyphs");
						tspan.setAttribute("x", offsets.toString());
						if (ll == 0)
							tspan.setAttribute("dy", String.valueOf(ytag - pwd));
					}
				}
			}
			pwd = ytag;
			j++;
		}

		paint.recycle();
		tape_st.recycle();

		root.addChild(g);
	}


	/** Gets the label id. */
	public String getLabelId() {
		return groupId;
	}

}
