/*
 * Turns mind-map drawing data into SVG element trees made of DomNode objects. It covers font
 * styles as CSS text, paths as "d" strings, fills (solid, hatch, texture, linear, radial,
 * rectangular) as paths plus shared definitions, connector lines with arrowheads, shadow filters
 * and a topic's legend box. Definitions go into the caller's innerG group. gradientIdCache, keyed
 * by each definition's attribute text, lets a repeated fill reuse the id it got earlier. Static
 * counters supply id suffixes, and nothing in this class resets them or clears the cache. writeSvg
 * drives a whole page by scaling it, having it fill an svg root, and serializing the result.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.edobject.geometry.EDColor;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.sector.geom.PathPoints;
import j.h.c.h.svg.CharStyle;
import app.format.types.FillType;
import app.format.types.LineCap;
import app.util.BitmapUtils;
import app.util.TextUtil;

/**
 * Every member except writeSvg is static, and writeSvg reads no instance fields. All id numbering
 * and definition reuse therefore lives in static state that every caller in the process shares.
 */
public class ConnectorPainter {
    public static int margin = 30;
    /** Inset added to the origin of exported marker groups. */
    public static int connectorInset = 6;
    /** Height of one row of a topic's text block and of the relation tooltip box. */
    public static int rowHeight = 20;
    /**
     * Side length of the square icons in the legend rows of buildTextListBox. Icon-row text starts
     * 20 units past the row's left edge, which leaves room for a 16-unit icon plus a gap.
     */
    public static float legendIconSize = 16.0f;
    /**
     * When false, and a texture bitmap over the size cap scales to null, the image element refers
     * to a cached image id instead of embedding PNG data. When true, the embedding path is always
     * taken.
     */
    public static boolean useRasterFallback = true;
    /**
     * Height of each legend row. Each tspan baseline sits two thirds of a row plus 1 below the row
     * top, so with 20 a row starting at y 40 puts its text at about 54.33.
     */
    public static int legendRowHeight = 20;
    public static int defaultLineCap = 7;
    public static int unusedCounterH;
    public static int unusedCounterI;
    public static int unusedCounterK;
    // maps a key built from an element's attributes to the id of the shared definition
    public static Map<String, String> gradientIdCache = new HashMap<>();
    public static String defaultPrefix = "";
    /** Share path of the last share sign answer, stored by the svg sign loaders. */
    public static String sharePath;
    /**
     * Next numeric id for shadow paths. It is post-incremented, so the first shadow path gets id
     * 1.
     */
    public static int pathIdCounter = 1;
    /**
     * This and the counters below supply id suffixes for linear gradients (lg), radial gradients
     * (rg), patterns (pat), images (image), clip paths (clip) and filters (filter). Each is
     * post-incremented, so the first id in each family ends in 1 and later ones follow emission
     * order.
     */
    public static int linearGradientCounter = 1;
    public static int radialGradientCounter = 1;
    public static int patternCounter = 1;
    public static int imageCounter = 1;
    public static int clipPathCounter = 1;
    public static int filterCounter = 1;

    static {
        new ArrayList<>();
    }

    /**
     * Builds an inline CSS declaration string in a fixed order: fill, background, font size,
     * family, style or weight, then decoration. A null style gives an empty string. isStroke is
     * not read.
     */
    public static String buildCssStyle(CharStyle fontsyle, boolean isStroke) {
        String textDecSty = "";
        if (fontsyle == null) {
            return "";
        }
        // The color text is copied verbatim into the fill declaration, with no conversion or
        // validation.
        String strFill = "fill:" + fontsyle.getColor() + ";";
        String background = fontsyle.getBkColor();
        // The background and family declarations are wrapped only when their text is non-empty;
        // otherwise the raw value is concatenated unchanged.
        if (!TextUtils.isEmpty(background)) {
            background = "background-color:" + background + ";";
        }
        // The 0.75 factor turns the size into points, so size 16 yields font-size:12.0pt.
        // String.valueOf on a float always keeps a decimal part.
        String size = "font-size:" + String.valueOf(fontsyle.getSize() * 0.75f) + "pt;";
        String family = fontsyle.getFamily();
        if (!TextUtils.isEmpty(family)) {
            family = "font-family:" + family + ";";
        }
        boolean isBold = fontsyle.isBold();
        boolean isItalic = fontsyle.isItalic();
        String style;
        // Bold and italic combine into one string. When neither is set, an explicit
        // font-weight:normal is still written, so the result always carries a weight or style.
        if (isBold && isItalic) {
            style = "font-style:italic;font-weight:bold;";
        } else if (isItalic) {
            style = "font-style:italic;";
        } else if (isBold) {
            style = "font-weight:bold;";
        } else {
            style = "font-weight:normal;";
        }
        boolean isUnderline = fontsyle.isUnderline();
        boolean isStrikeOut = fontsyle.isStrikeOut();
        // Underline and strike-out share one text-decoration declaration with both values. When
        // neither is set, no decoration text is added.
        if (isUnderline && isStrikeOut) {
            textDecSty = "text-decoration:underline line-through;";
        } else if (isUnderline) {
            textDecSty = "text-decoration:underline;";
        } else if (isStrikeOut) {
            textDecSty = "text-decoration:line-through;";
        }
        return strFill + background + size + family + style + textDecSty;
    }

    /**
     * Builds the SVG for a connector line: the fill-derived elements first, then a group that
     * holds any arrowhead paths. An empty list comes back when the line fill is none or path is
     * null. trimBoth and the matrix transform are called on path itself, not on a copy, while the
     * untrimmed copy dPth2 is used to place the arrowheads and to build the fill elements.
     * SvgIds.applyStrokeStyle finally runs on each returned top-level node.
     */
    public static List<DomNode> buildStrokeElements(LineFormat line, DomNode innerG, RectF bounds, PathData path, Matrix matrix, int shp, Context ctx, boolean scaled) {
        DecimalFormat dif10 = TextUtil.getEnglishDecimalFormat("0");
        List<DomNode> fillElements = new ArrayList<>();
        if (!line.fill.isNone() && path != null) {
            // The copy is taken before trimming, so the fill elements and arrow positions follow
            // the full, untrimmed geometry.
            PathData dPth2 = PathData.obtain();
            dPth2.appendPath(path);
            // Trimming only runs when at least one arrow exists, because && short-circuits. Each
            // end is shortened by that arrow's measured length at the line weight, or by 0 when
            // that end has no arrow. The negated outcome becomes the isUserSpaceOnUse flag for the
            // fill elements.
            boolean matches = (!line.endArrow.isNone() || !line.beginArrow.isNone())
                    && path.trimBoth(!line.beginArrow.isNone() ? line.beginArrow.measure(line.weight, 1.0f, scaled) : 0.0f,
                            !line.endArrow.isNone() ? line.endArrow.measure(line.weight, 1.0f, scaled) : 0.0f);
            // isStroke is passed as true, so the fill's colors or gradient references land on
            // stroke attributes, with fill none where the branch sets it.
            List<DomNode> tFL = buildFillElements(line.fill, innerG, bounds, dPth2, true, !matches, ctx, false, 0.0f);
            fillElements.addAll(tFL);
            // The group joins the result right after the fill elements and before any arrow is
            // drawn into it, so in document order the arrowheads follow the line.
            DomNode arrowGroup = DomNode.newNodeWithTag("g");
            fillElements.add(arrowGroup);
            DomNode element = DomNode.newNodeWithTag("path");
            float weight = line.weight;
            // A weight of 1 is the SVG default width, so it is left out. Other weights pass
            // through the "0" pattern and are rounded to whole numbers, so 2.6 becomes 3.
            if (weight != 1.0f) {
                element.setIdAttribute("stroke-width", dif10.format(weight));
            }
            // Caps are matched by label. Any cap other than square or round writes nothing, which
            // leaves the SVG default butt cap.
            if (LineCap.SQUARE_CAP.getLabel().equals(line.cap.getLabel())) {
                element.setIdAttribute("stroke-linecap", "square");
            } else if (LineCap.ROUND_CAP.getLabel().equals(line.cap.getLabel())) {
                element.setIdAttribute("stroke-linecap", "round");
            }
            element.setIdAttribute("stroke-linejoin", "round");
            // Patterns with an id above 1 are dashed. Each dash length is multiplied by the
            // weight, so dashes 3 and 1 at weight 2 give "6.0,2.0". The substring call that drops
            // the trailing comma requires at least one dash entry.
            if (line.pattern.getPatternId() > 1) {
                Vector v = line.pattern.getDashes();
                String val = "";
                for (int i = 0; i < v.size(); i++) {
                    val = val + (Float) v.get(i) * line.weight + ",";
                }
                element.setIdAttribute("stroke-dasharray", val.substring(0, val.length() - 1));
            }
            // The matrix goes onto the trimmed line path here and onto each arrow path later.
            // dPth2 stays untransformed, so tangents are measured in source coordinates.
            if (matrix != null) {
                path.transform(matrix);
            }
            element.setIdAttribute("d", buildPathData(path, shp));
            element.setIdAttribute("fill", "none");
            // The line color is taken from the first fill element's stroke attribute, or is black
            // when buildFillElements returned no elements.
            element.setIdAttribute("stroke", tFL.size() > 0 ? tFL.get(0).getAttribute("stroke") : "#000000");
            if (line.beginArrow.getKind() != 0 || line.endArrow.getKind() != 0) {
                // The begin arrow is anchored at distance 0 of the untrimmed copy, and its tangent
                // there sets the arrow's rotation.
                if (line.beginArrow.getKind() != 0) {
                    float[] pos = new float[2];
                    float[] tan = new float[2];
                    RecordedPath auxPath = RecordedPath.obtain();
                    dPth2.drawTo(auxPath);
                    new PathMeasure(auxPath, false).getPosTan(0.0f, pos, tan);
                    auxPath.recycle();
                    // atan2 gives degrees in (-180, 180]. The flip below subtracts 180 from
                    // exactly 180 and adds 180 to everything else, so 90 becomes 270, -45 becomes
                    // 135 and 180 becomes 0.
                    float deg = (float) Math.toDegrees(Math.atan2(tan[1], tan[0]));
                    // the begin arrow points against the path direction
                    if (deg >= 180.0f) {
                        deg -= 180.0f;
                    } else if (deg <= 180.0f) {
                        deg += 180.0f;
                    }
                    RecordedPath arrPath = RecordedPath.obtain();
                    // drawTo writes the arrow shape at the line weight into arrPath. When it
                    // returns true, the arrow is drawn as an outline in the line width with no
                    // fill. When it returns false, the arrow is a solid shape, filled and stroked
                    // in the line color at width 1.
                    boolean filled = line.beginArrow.drawTo(arrPath, line.weight, 1.0f, scaled);
                    Matrix trans = new Matrix();
                    // The shape is rotated about the origin first and only then moved to the
                    // anchor point. Rotating after the move would swing the arrow around the
                    // origin instead.
                    trans.setRotate(deg);
                    arrPath.transform(trans);
                    arrPath.offset(pos[0], pos[1]);
                    PathData arrowPath = PathData.obtain();
                    arrowPath.loadFrom(arrPath);
                    arrowPath.translate(pos[0], pos[1]);
                    arrPath.recycle();
                    DomNode eBeginArrow = DomNode.newNodeWithTag("path");
                    // The arrow is attached to the group that is already in the result list, so it
                    // does not need to be added to fillElements.
                    arrowGroup.addChild(eBeginArrow);
                    eBeginArrow.setIdAttribute("stroke-linecap", "round");
                    if (filled) {
                        eBeginArrow.setIdAttribute("stroke-width", dif10.format(line.weight));
                        eBeginArrow.setIdAttribute("stroke-linejoin", "round");
                        eBeginArrow.setIdAttribute("fill", "none");
                        // Color and opacity are copied from the main line element, so the arrow
                        // matches the line. Values that are empty are skipped.
                        String strFill = element.getAttribute("stroke");
                        if (!TextUtils.isEmpty(strFill)) {
                            eBeginArrow.setIdAttribute("stroke", strFill);
                        }
                        String strOpa = element.getAttribute("stroke-opacity");
                        if (!TextUtils.isEmpty(strOpa)) {
                            eBeginArrow.setIdAttribute("stroke-opacity", strOpa);
                        }
                    } else {
                        eBeginArrow.setIdAttribute("stroke-width", "1");
                        String strFill2 = element.getAttribute("stroke");
                        if (!TextUtils.isEmpty(strFill2)) {
                            eBeginArrow.setIdAttribute("fill", strFill2);
                            eBeginArrow.setIdAttribute("stroke", strFill2);
                        }
                        String strOpa2 = element.getAttribute("stroke-opacity");
                        if (!TextUtils.isEmpty(strOpa2)) {
                            eBeginArrow.setIdAttribute("stroke-opacity", strOpa2);
                            eBeginArrow.setIdAttribute("fill-opacity", strOpa2);
                        }
                    }
                    if (matrix != null) {
                        arrowPath.transform(matrix);
                    }
                    // Arrow paths are serialized with cat 0, so any curved arrow outline stays a
                    // cubic curve.
                    eBeginArrow.setIdAttribute("d", buildPathData(arrowPath, 0));
                    arrowPath.recycle();
                }
                // The end arrow is anchored at the full measured length and keeps its tangent
                // angle unflipped, so it points along the path direction.
                if (!line.endArrow.isNone()) {
                    float[] pos2 = new float[2];
                    float[] tan2 = new float[2];
                    RecordedPath auxPath2 = RecordedPath.obtain();
                    dPth2.drawTo(auxPath2);
                    PathMeasure pm = new PathMeasure(auxPath2, false);
                    // Calling getPosTan at getLength returns the path's final point and the
                    // tangent there.
                    pm.getPosTan(pm.getLength(), pos2, tan2);
                    auxPath2.recycle();
                    float deg3 = (float) Math.toDegrees(Math.atan2(tan2[1], tan2[0]));
                    RecordedPath arrPath2 = RecordedPath.obtain();
                    boolean filled2 = line.endArrow.drawTo(arrPath2, line.weight, 1.0f, scaled);
                    Matrix trans3 = new Matrix();
                    trans3.setRotate(deg3);
                    arrPath2.transform(trans3);
                    arrPath2.offset(pos2[0], pos2[1]);
                    PathData arrowPath3 = PathData.obtain();
                    arrowPath3.loadFrom(arrPath2);
                    arrowPath3.translate(pos2[0], pos2[1]);
                    arrPath2.recycle();
                    DomNode eEndArrow = DomNode.newNodeWithTag("path");
                    arrowGroup.addChild(eEndArrow);
                    eEndArrow.setIdAttribute("stroke-linecap", "round");
                    if (filled2) {
                        eEndArrow.setIdAttribute("stroke-width", dif10.format(line.weight));
                        eEndArrow.setIdAttribute("stroke-linejoin", "round");
                        eEndArrow.setIdAttribute("fill", "none");
                        String strFill3 = element.getAttribute("stroke");
                        if (!TextUtils.isEmpty(strFill3)) {
                            eEndArrow.setIdAttribute("stroke", strFill3);
                        }
                        String strOpa3 = element.getAttribute("stroke-opacity");
                        if (!TextUtils.isEmpty(strOpa3)) {
                            eEndArrow.setIdAttribute("stroke-opacity", strOpa3);
                        }
                    } else {
                        eEndArrow.setIdAttribute("stroke-width", "1");
                        String strFill4 = element.getAttribute("stroke");
                        if (!TextUtils.isEmpty(strFill4)) {
                            eEndArrow.setIdAttribute("fill", strFill4);
                            eEndArrow.setIdAttribute("stroke", strFill4);
                        }
                        String strOpa4 = element.getAttribute("stroke-opacity");
                        if (!TextUtils.isEmpty(strOpa4)) {
                            eEndArrow.setIdAttribute("stroke-opacity", strOpa4);
                            eEndArrow.setIdAttribute("fill-opacity", strOpa4);
                        }
                    }
                    if (matrix != null) {
                        arrowPath3.transform(matrix);
                    }
                    eEndArrow.setIdAttribute("d", buildPathData(arrowPath3, 0));
                    arrowPath3.recycle();
                }
            }
            // The copy is recycled only after both arrows have been measured from it.
            dPth2.recycle();
            // The style is applied after the arrows exist, so it reaches each fill element and the
            // arrow group, but not the children inside the group directly.
            for (int i = 0; i < fillElements.size(); i++) {
                SvgIds.applyStrokeStyle(line, fillElements.get(i), false, true);
            }
        }
        return fillElements;
    }

    /**
     * Converts a FillStyle into the elements that paint path, adding shared definitions (pattern,
     * image, gradient, clipPath) to innerG. isStroke or isStrokeElement moves the paint from fill
     * to stroke, and isStrokeElement also writes strokeWid as the width. isUserSpaceOnUse picks
     * the gradient units. An empty list comes back for a hatch whose image cannot be saved, for a
     * texture without a bitmap, and for types no branch handles, such as conical.
     */
    public static List<DomNode> buildFillElements(FillStyle fs, DomNode innerG, RectF bounds, PathData path, boolean isStroke, boolean isUserSpaceOnUse, Context ctx, boolean isStrokeElement, float strokeWid) {
        FillType keyTyp2 = fs.getFillType();
        List<DomNode> arrayList = new ArrayList<>();
        // Hatch styles below 2 are drawn as a plain solid color, so the local type is downgraded
        // before branching. fs.getFillType() still reports hatch after this.
        if (keyTyp2 == FillType.PT_Hatch && fs.getStyle() < 2) {
            keyTyp2 = FillType.PT_SolidColor;
        }
        String strokeAttr = "stroke";
        if (keyTyp2 == FillType.PT_None) {
            DomNode element = DomNode.newNodeWithTag("path");
            arrayList.add(element);
            element.setAttribute("d", buildPathData(path, 0));
            // A none fill writes "fill none" on a fill path, or "stroke none" when painting a
            // stroke.
            element.setIdAttribute(!isStrokeElement && !isStroke ? "fill" : strokeAttr, "none");
        } else if (keyTyp2 == FillType.PT_SolidColor) {
            DomNode element7 = DomNode.newNodeWithTag("path");
            element7.setAttribute("d", buildPathData(path, 0));
            arrayList.add(element7);
            if (fs.getFillType() == FillType.PT_Hatch) {
                fs.getStyle();
            }
            // A solid fill uses only the first color of the style.
            EDColor edcFill = fs.getFirstColor();
            if (!isStrokeElement && !isStroke) {
                element7.setIdAttribute("fill", edcFill.getHexString());
            } else {
                element7.setIdAttribute("stroke", edcFill.getHexString());
                element7.setIdAttribute("fill", "none");
                if (isStrokeElement) {
                    element7.setIdAttribute("stroke-width", String.valueOf(strokeWid));
                }
            }
            // Opacity is written only when alpha is not 255, as a fraction with at most two
            // decimals, so alpha 128 gives 0.5.
            if (edcFill.getAlpha() != 255) {
                element7.setIdAttribute(!isStrokeElement && !isStroke ? "fill-opacity" : "stroke-opacity",
                        TextUtil.getEnglishDecimalFormat("0.##").format(edcFill.getAlpha() * 1.0f / 255.0f));
            }
        } else if (keyTyp2 != FillType.PT_Linear && keyTyp2 != FillType.PT_Radial && keyTyp2 != FillType.PT_Rectangle
                && keyTyp2 != FillType.PT_Conical) {
            // The hatch is drawn to a bitmap by saveHatchImage, re-encoded as base64 PNG inside an
            // image element, and tiled by a userSpaceOnUse pattern the size of the bounds that
            // refers to the image through use.
            if (keyTyp2 == FillType.PT_Hatch) {
                FillStyle.PooledPaint aux = FillStyle.PooledPaint.obtain();
                aux.setAntiAlias(true);
                fs.applyFillPaint(aux, bounds, ctx);
                String base64 = fs.saveHatchImage(aux, path, bounds);
                if (base64 != null) {
                    byte[] bytes = BitmapUtils.toBytes(base64);
                    DomNode ePattern = DomNode.newNodeWithTag("image");
                    ePattern.setIdAttribute("width", String.valueOf(bounds.width()));
                    ePattern.setIdAttribute("height", String.valueOf(bounds.height()));
                    // Base64.DEFAULT wraps the output in lines of 76 characters.
                    ePattern.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT));
                    DomNode imagePattern = DomNode.newNodeWithTag("pattern");
                    imagePattern.setIdAttribute("width", String.valueOf(bounds.width()));
                    imagePattern.setIdAttribute("height", String.valueOf(bounds.height()));
                    imagePattern.setIdAttribute("patternUnits", "userSpaceOnUse");
                    // The cache key combines the hatch style index with the pattern size. The same
                    // hatch on an equally sized shape reuses the first pattern's id, and its new
                    // image and pattern nodes are then never added to innerG.
                    String resultHatchPat = "pattern" + fs.getStyleIndex() + "width" + imagePattern.getAttribute("width") + "height" + imagePattern.getAttribute("height");
                    String hatchFillUrl;
                    if (gradientIdCache.containsKey(resultHatchPat)) {
                        hatchFillUrl = gradientIdCache.get(resultHatchPat);
                    } else {
                        innerG.addChild(ePattern);
                        String sHatchImgId = TextUtil.formatEnglish("image%s", String.valueOf(imageCounter++));
                        ePattern.setIdAttribute("id", sHatchImgId);
                        innerG.addChild(imagePattern);
                        // Ids are drawn from the counters only on a cache miss, so new patterns
                        // are numbered pat1, pat2 and onward in emission order.
                        hatchFillUrl = TextUtil.formatEnglish("pat%s", String.valueOf(patternCounter++));
                        imagePattern.setIdAttribute("id", hatchFillUrl);
                        DomNode eHatchImgRef = DomNode.newNodeWithTag("use");
                        eHatchImgRef.setIdAttribute("xlink:href", "#" + sHatchImgId);
                        gradientIdCache.put(resultHatchPat, hatchFillUrl);
                        imagePattern.addChild(eHatchImgRef);
                    }
                    DomNode element2 = DomNode.newNodeWithTag("path");
                    arrayList.add(element2);
                    element2.setAttribute("d", buildPathData(path, 0));
                    if (!isStrokeElement && !isStroke) {
                        element2.setIdAttribute("fill", "url(#" + hatchFillUrl + ")");
                    } else {
                        element2.setIdAttribute("stroke", "url(#" + hatchFillUrl + ")");
                        if (isStrokeElement) {
                            element2.setIdAttribute("stroke-width", String.valueOf(strokeWid));
                        }
                    }
                }
                // The pooled paint is recycled on both outcomes of this branch, including when no
                // image was produced.
                aux.recycle();
            } else if (keyTyp2 == FillType.PT_Texture) {
                FillStyle.PooledPaint aux2 = FillStyle.PooledPaint.obtain();
                aux2.setAntiAlias(true);
                // The bitmap is requested at the bounds size rounded to whole pixels. When
                // fs.isScaled, the image is declared at that rounded size; otherwise it is
                // declared at the bitmap's own width and height.
                Bitmap texBmp = fs.createFillBitmap(aux2, Math.round(bounds.width()), Math.round(bounds.height()), ctx);
                if (texBmp != null) {
                    // The texture cache key is the bitmap's hashCode plus the declared width and
                    // height.
                    String sImgKey = "image" + texBmp.hashCode();
                    String iw = String.valueOf(fs.isScaled() ? Math.round(bounds.width()) : texBmp.getWidth());
                    String ih = String.valueOf(fs.isScaled() ? Math.round(bounds.height()) : texBmp.getHeight());
                    String resultTexImg = sImgKey + "width" + iw + "height" + ih;
                    String sImgId;
                    if (gradientIdCache.containsKey(resultTexImg)) {
                        sImgId = gradientIdCache.get(resultTexImg);
                    } else {
                        // Embedded images are capped at the largest of 1000 and the rounded bounds
                        // width and height. A larger bitmap is scaled down with its aspect ratio
                        // kept, so 4000 by 2000 under a 1000 cap becomes 1000 by 500, using
                        // integer division.
                        int maxBmpSiz = Math.max(Math.max(1000, Math.round(bounds.width())), Math.round(bounds.height()));
                        Bitmap texBmp2;
                        if (texBmp.getWidth() <= maxBmpSiz && texBmp.getHeight() <= maxBmpSiz) {
                            texBmp2 = texBmp;
                        } else {
                            int newWidth = maxBmpSiz;
                            int newHeight = maxBmpSiz;
                            if (texBmp.getWidth() > texBmp.getHeight()) {
                                newHeight = texBmp.getHeight() * maxBmpSiz / texBmp.getWidth();
                            } else {
                                newWidth = texBmp.getWidth() * maxBmpSiz / texBmp.getHeight();
                            }
                            texBmp2 = BitmapUtils.scale(texBmp, newWidth, newHeight);
                        }
                        if (!useRasterFallback && texBmp2 == null) {
                            // refer to the image by id instead of embedding its data
                            String sFauxGradId = TextUtil.formatEnglish("image%swidth%sheight%s", texBmp.hashCode(), "0", "0");
                            String sFauxImgId;
                            if (gradientIdCache.containsKey(sFauxGradId)) {
                                sFauxImgId = gradientIdCache.get(sFauxGradId);
                            } else {
                                sFauxImgId = TextUtil.formatEnglish("image%s", String.valueOf(imageCounter++));
                                gradientIdCache.put(sFauxGradId, sFauxImgId);
                            }
                            DomNode eImg = DomNode.newNodeWithTag("image");
                            sImgId = TextUtil.formatEnglish("image%s", imageCounter++);
                            eImg.setIdAttribute("id", sImgId);
                            eImg.setIdAttribute("width", iw);
                            eImg.setIdAttribute("height", ih);
                            eImg.setIdAttribute("xlink:href", sFauxImgId);
                            innerG.addChild(eImg);
                        } else {
                            // Otherwise the bitmap, scaled or not, is embedded as base64 PNG data.
                            // Base64.DEFAULT line wrapping applies here as well.
                            byte[] texBmpData = BitmapUtils.toPngBytes(texBmp2);
                            DomNode eImg = DomNode.newNodeWithTag("image");
                            sImgId = TextUtil.formatEnglish("image%s", imageCounter++);
                            eImg.setIdAttribute("id", sImgId);
                            eImg.setIdAttribute("width", iw);
                            eImg.setIdAttribute("height", ih);
                            eImg.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(texBmpData, Base64.DEFAULT));
                            innerG.addChild(eImg);
                        }
                        // On both branches the new image id is cached under the texture key, so
                        // later fills with the same key skip creating the image.
                        gradientIdCache.put(resultTexImg, sImgId);
                    }
                    DomNode texturePattern = DomNode.newNodeWithTag("pattern");
                    texturePattern.setIdAttribute("patternUnits", "userSpaceOnUse");
                    texturePattern.setIdAttribute("width", iw);
                    texturePattern.setIdAttribute("height", ih);
                    // Nothing in this method sets a viewbox, so that part of the key is identical
                    // for every texture pattern, and only the image id and size tell keys apart.
                    String sTextPatRes = sImgId + "width" + texturePattern.getAttribute("width") + "height" + texturePattern.getAttribute("height") + "viewbox"
                            + texturePattern.getAttribute("viewbox");
                    String tfill;
                    if (gradientIdCache.containsKey(sTextPatRes)) {
                        tfill = gradientIdCache.get(sTextPatRes);
                    } else {
                        innerG.addChild(texturePattern);
                        tfill = TextUtil.formatEnglish("pat%s", patternCounter++);
                        texturePattern.setIdAttribute("id", tfill);
                        gradientIdCache.put(sTextPatRes, tfill);
                        DomNode eTexPatImg = DomNode.newNodeWithTag("use");
                        texturePattern.addChild(eTexPatImg);
                        eTexPatImg.setIdAttribute("xlink:href", "#" + sImgId);
                    }
                    DomNode element3 = DomNode.newNodeWithTag("path");
                    arrayList.add(element3);
                    element3.setAttribute("d", buildPathData(path, 0));
                    if (!isStrokeElement && !isStroke) {
                        element3.setIdAttribute("fill", "url(#" + tfill + ")");
                    } else {
                        element3.setIdAttribute("stroke", "url(#" + tfill + ")");
                        if (isStrokeElement) {
                            element3.setIdAttribute("stroke-width", String.valueOf(strokeWid));
                        }
                    }
                }
                aux2.recycle();
            }
        } else {
            // dif keeps one decimal for path coordinates, and dif1 keeps two for gradient
            // fractions.
            DecimalFormat dif = TextUtil.getEnglishDecimalFormat("0.#");
            DecimalFormat dif1 = TextUtil.getEnglishDecimalFormat("0.##");
            if (keyTyp2 == FillType.PT_Linear) {
                DomNode gradient = DomNode.newNodeWithTagAndCollections("linearGradient");
                String sGrad = buildGradientStops(gradient, "linear", fs.getStops());
                // With user-space units and a direction that is a multiple of 90, fixed percentage
                // vectors are used: 0 and 360 run left to right, 90 runs top to bottom, 180 runs
                // right to left and 270 runs bottom to top. These cases set no gradientUnits, so
                // the SVG default objectBoundingBox applies.
                if (fs.getLinearDirection() % 90 == 0 && isUserSpaceOnUse) {
                    if (fs.getLinearDirection() != 0 && fs.getLinearDirection() != 360) {
                        if (fs.getLinearDirection() == 90) {
                            gradient.setIdAttribute("x1", "0%");
                            gradient.setIdAttribute("y1", "0%");
                            gradient.setIdAttribute("x2", "0%");
                            gradient.setIdAttribute("y2", "100%");
                            sGrad = sGrad + "0%0%0%100%";
                        } else if (fs.getLinearDirection() == 180) {
                            gradient.setIdAttribute("x1", "100%");
                            gradient.setIdAttribute("y1", "0%");
                            gradient.setIdAttribute("x2", "0%");
                            gradient.setIdAttribute("y2", "0%");
                            sGrad = sGrad + "100%0%0%0%";
                        } else if (fs.getLinearDirection() == 270) {
                            gradient.setIdAttribute("x1", "0%");
                            gradient.setIdAttribute("y1", "100%");
                            gradient.setIdAttribute("x2", "0%");
                            gradient.setIdAttribute("y2", "0%");
                            sGrad = sGrad + "0%100%0%0%";
                        }
                    } else {
                        gradient.setIdAttribute("x1", "0%");
                        gradient.setIdAttribute("y1", "0%");
                        gradient.setIdAttribute("x2", "100%");
                        gradient.setIdAttribute("y2", "0%");
                        sGrad = sGrad + "0%0%100%0%";
                    }
                } else {
                    // Otherwise the end points are computed from the bounds, made relative to the
                    // bounds' top-left corner, and divided by width and height. For bounds 100 by
                    // 50 at (10,20), a point at (60,45) gives x 0.5 and y 0.5.
                    int size = fs.getStops().size();
                    float[] fStops = new float[size];
                    for (int i = 0; i < size; i++) {
                        fStops[i] = (Float) ((Pair2) fs.getStops().get(i)).getFirst();
                    }
                    PointF[] pnts = fs.computeGradientPoints(bounds, fs.getLinearDirection(), fStops);
                    pnts[0].offset(-bounds.left, -bounds.top);
                    pnts[1].offset(-bounds.left, -bounds.top);
                    gradient.setIdAttribute("x1", dif1.format(pnts[0].x / bounds.width()));
                    gradient.setIdAttribute("y1", dif1.format(pnts[0].y / bounds.height()));
                    gradient.setIdAttribute("x2", dif1.format(pnts[1].x / bounds.width()));
                    gradient.setIdAttribute("y2", dif1.format(pnts[1].y / bounds.height()));
                    if (isUserSpaceOnUse) {
                        gradient.setIdAttribute("gradientUnits", "userSpaceOnUse");
                    } else {
                        gradient.setIdAttribute("gradientUnits", "objectBoundingBox");
                    }
                    sGrad = sGrad + "x1" + gradient.getAttribute("x1") + "y1" + gradient.getAttribute("y1") + "x2" + gradient.getAttribute("x2") + "y2" + gradient.getAttribute("y2");
                }
                String tfill2 = "";
                boolean found = false;
                // The cache is scanned for an equal key. On a hit the stored id is reused, and the
                // gradient just built, stops included, is never added to innerG.
                for (String key : gradientIdCache.keySet()) {
                    if (key.equals(sGrad)) {
                        tfill2 = gradientIdCache.get(key);
                        found = true;
                    }
                }
                if (!found) {
                    innerG.addChild(gradient);
                    tfill2 = "lg" + linearGradientCounter++;
                    gradient.setIdAttribute("id", tfill2);
                    gradientIdCache.put(sGrad, tfill2);
                }
                DomNode element4 = DomNode.newNodeWithTag("path");
                arrayList.add(element4);
                element4.setAttribute("d", buildPathData(path, 0));
                if (!isStrokeElement && !isStroke) {
                    element4.setIdAttribute("fill", "url(#" + tfill2 + ")");
                } else {
                    element4.setIdAttribute("stroke", "url(#" + tfill2 + ")");
                    element4.setIdAttribute("fill", "none");
                    if (isStrokeElement) {
                        element4.setIdAttribute("stroke-width", String.valueOf(strokeWid));
                    }
                }
            } else if (keyTyp2 == FillType.PT_Radial) {
                // The center and the focus both come from the focus percentages, so focus 25,75
                // gives cx and fx 0.25 and cy and fy 0.75.
                DomNode gradient2 = DomNode.newNodeWithTagAndCollections("radialGradient");
                String sGrad2 = buildGradientStops(gradient2, "radial", fs.getStops());
                Math.sqrt(bounds.width() * bounds.width() + bounds.height() * bounds.height());
                int foc_x = fs.getFocusX();
                int foc_y = fs.getFocusY();
                String radius;
                // The radius is 1 only when both focus coordinates sit on an edge (0 or 100), and
                // 0.5 when the focus is exactly 50,50. Any other focus takes its distance from the
                // origin in percent units divided by 10000, so focus 60,80 gives 100 / 10000,
                // written as 0.01.
                if (foc_x != 100 && foc_x != 0 || foc_y != 100 && foc_y != 0) {
                    if (foc_x == 50 && foc_y == 50) {
                        radius = "0.5";
                    } else {
                        float neg_x = (foc_x * 0.01f - 0.5f) * bounds.width();
                        float neg_y = (foc_y * 0.01f - 0.5f) * bounds.height();
                        Math.sqrt(neg_x * neg_x + neg_y * neg_y);
                        radius = dif1.format(Math.sqrt(foc_x * foc_x + foc_y * foc_y) / 10000.0);
                    }
                } else {
                    radius = "1";
                }
                double cx = foc_x * 0.01f;
                gradient2.setIdAttribute("cx", dif1.format(cx));
                double cy = foc_y * 0.01f;
                gradient2.setIdAttribute("cy", dif1.format(cy));
                gradient2.setIdAttribute("fx", dif1.format(cx));
                gradient2.setIdAttribute("fy", dif1.format(cy));
                gradient2.setIdAttribute("r", radius);
                if (isUserSpaceOnUse) {
                    gradient2.setIdAttribute("gradientUnits", "userSpaceOnUse");
                } else {
                    gradient2.setIdAttribute("gradientUnits", "objectBoundingBox");
                }
                // The radial cache key is the stop text plus the cx, cy and r values.
                String sRadGradId = sGrad2 + "cx" + gradient2.getAttribute("cx") + "cy" + gradient2.getAttribute("cy") + "r" + gradient2.getAttribute("r");
                String tfill3;
                if (gradientIdCache.containsKey(sRadGradId)) {
                    tfill3 = gradientIdCache.get(sRadGradId);
                } else {
                    innerG.addChild(gradient2);
                    tfill3 = TextUtil.formatEnglish("rg%s", String.valueOf(radialGradientCounter++));
                    gradient2.setIdAttribute("id", tfill3);
                    gradientIdCache.put(sRadGradId, tfill3);
                }
                DomNode element5 = DomNode.newNodeWithTag("path");
                arrayList.add(element5);
                element5.setAttribute("d", buildPathData(path, 0));
                if (!isStrokeElement && !isStroke) {
                    element5.setIdAttribute("fill", "url(#" + tfill3 + ")");
                } else {
                    element5.setIdAttribute("stroke", "url(#" + tfill3 + ")");
                    element5.setIdAttribute("fill", "none");
                    if (isStrokeElement) {
                        element5.setIdAttribute("stroke-width", String.valueOf(strokeWid));
                    }
                }
            } else if (keyTyp2 == FillType.PT_Rectangle) {
                // A stroke gets one path carrying the last stop's color, plus an opacity when that
                // stop is not opaque. It returns before any clip path or gradient definition is
                // created.
                if (isStroke) {
                    // a stroke only takes the last stop color
                    int size = fs.getStops().size();
                    int[] fStops2 = new int[size];
                    for (int i = 0; i < size; i++) {
                        fStops2[i] = ((EDColor) ((Pair2) fs.getStops().get(i)).getSecond()).getArgb();
                    }
                    DomNode element6 = DomNode.newNodeWithTag("path");
                    arrayList.add(element6);
                    int last = size - 1;
                    element6.setIdAttribute("stroke", ColorUtils.colorIntToHex(fStops2[last]));
                    if (Color.alpha(fStops2[last]) != 255) {
                        element6.setIdAttribute("stroke-opacity", dif1.format(Color.alpha(fStops2[last]) / 255.0f));
                    }
                    return arrayList;
                }
                // The focus point is placed by percentage inside the bounds, so focus 25,50 on
                // bounds (0,0)-(200,100) lands at (50,50).
                float focusX = fs.getFocusX();
                float focusY = fs.getFocusY();
                PointF cenPnt = new PointF(bounds.centerX(), bounds.centerY());
                cenPnt.x = bounds.left + bounds.width() * focusX * 0.01f;
                cenPnt.y = bounds.top + bounds.height() * focusY * 0.01f;
                // The shape path becomes a clip path, so each triangle below is trimmed to the
                // shape outline. A new clip path is emitted on every call without consulting the
                // cache.
                DomNode clipPath = DomNode.newNodeWithTag("clipPath");
                innerG.addChild(clipPath);
                String sClipId = TextUtil.formatEnglish("clip%s", String.valueOf(clipPathCounter++));
                clipPath.setIdAttribute("id", sClipId);
                DomNode pathInClip = DomNode.newNodeWithTag("path");
                pathInClip.setIdAttribute("d", buildPathData(path, 0));
                clipPath.addChild(pathInClip);
                DomNode dxf13 = DomNode.newNodeWithTag("g");
                arrayList.add(dxf13);
                // start2 is the sign of focusX. The top and left triangles are drawn only when
                // focusX is above 0, the right triangle only when focusX is below 100, and the
                // bottom triangle only when focusY is below 100.
                int start2 = focusX > 0.0f ? 1 : focusX == 0.0f ? 0 : -1;
                // four triangles meeting at the focus point, each with its own gradient
                String sRes;
                if (start2 > 0) {
                    // The top triangle runs from the two top corners to the focus point, with a
                    // gradient from bottom to top. Its stop text starts sRes, which later
                    // triangles extend, but none of these four gradients is looked up in or stored
                    // into the cache.
                    DomNode gradient3 = DomNode.newNodeWithTag("linearGradient");
                    innerG.addChild(gradient3);
                    String sGradId = TextUtil.formatEnglish("lg%s", String.valueOf(linearGradientCounter++));
                    gradient3.setIdAttribute("id", sGradId);
                    gradient3.setIdAttribute("x1", "0%");
                    gradient3.setIdAttribute("y1", "100%");
                    gradient3.setIdAttribute("x2", "0%");
                    gradient3.setIdAttribute("y2", "0%");
                    sRes = buildGradientStops(gradient3, "", fs.getStops());
                    DomNode dRSRtPth = DomNode.newNodeWithTag("g");
                    dxf13.addChild(dRSRtPth);
                    dRSRtPth.setIdAttribute("clip-path", "url(#" + sClipId + ")");
                    DomNode topTrap = DomNode.newNodeWithTag("path");
                    dRSRtPth.addChild(topTrap);
                    topTrap.setIdAttribute("d",
                            "M" + dif.format(bounds.left) + "," + dif.format(bounds.top) + "L" + dif.format(bounds.right)
                            + "," + dif.format(bounds.top) + "L" + dif.format(cenPnt.x) + "," + dif.format(cenPnt.y)
                            + "z");
                    topTrap.setIdAttribute("fill", "url(#" + sGradId + ")");
                    topTrap.setIdAttribute("stroke", "url(#" + sGradId + ")");
                    // Each triangle is also stroked with its own gradient, at width 2 or at
                    // strokeWid for stroke elements, so neighbouring triangles overlap along their
                    // shared edges.
                    topTrap.setIdAttribute("stroke-width", isStrokeElement ? String.valueOf(strokeWid) : "2");
                } else {
                    sRes = "";
                }
                // The right triangle spans the right edge to the focus point, with its gradient
                // running left to right.
                if (focusX < 100.0f) {
                    DomNode gradient4 = DomNode.newNodeWithTag("linearGradient");
                    innerG.addChild(gradient4);
                    String sGradId2 = TextUtil.formatEnglish("lg%s", String.valueOf(linearGradientCounter++));
                    gradient4.setIdAttribute("id", sGradId2);
                    gradient4.setIdAttribute("x1", "0%");
                    gradient4.setIdAttribute("y1", "0%");
                    gradient4.setIdAttribute("x2", "100%");
                    gradient4.setIdAttribute("y2", "0%");
                    sRes = buildGradientStops(gradient4, sRes, fs.getStops());
                    DomNode rightTrapGrp = DomNode.newNodeWithTag("g");
                    dxf13.addChild(rightTrapGrp);
                    rightTrapGrp.setIdAttribute("clip-path", "url(#" + sClipId + ")");
                    DomNode rightTrap = DomNode.newNodeWithTag("path");
                    rightTrapGrp.addChild(rightTrap);
                    rightTrap.setIdAttribute("d",
                            "M" + dif.format(bounds.right) + "," + dif.format(bounds.top) + "L" + dif.format(bounds.right)
                            + "," + dif.format(bounds.bottom) + "L" + dif.format(cenPnt.x) + "," + dif.format(cenPnt.y)
                            + "z");
                    rightTrap.setIdAttribute("fill", "url(#" + sGradId2 + ")");
                    rightTrap.setIdAttribute("stroke", "url(#" + sGradId2 + ")");
                    rightTrap.setIdAttribute("stroke-width", isStrokeElement ? String.valueOf(strokeWid) : "2");
                }
                // The bottom triangle spans the bottom edge to the focus point, with its gradient
                // running top to bottom.
                if (focusY < 100.0f) {
                    DomNode gradient5 = DomNode.newNodeWithTag("linearGradient");
                    innerG.addChild(gradient5);
                    String sGradId3 = TextUtil.formatEnglish("lg%s", String.valueOf(linearGradientCounter++));
                    gradient5.setIdAttribute("id", sGradId3);
                    gradient5.setIdAttribute("x1", "0%");
                    gradient5.setIdAttribute("y1", "0%");
                    gradient5.setIdAttribute("x2", "0%");
                    gradient5.setIdAttribute("y2", "100%");
                    sRes = buildGradientStops(gradient5, sRes, fs.getStops());
                    DomNode groupDom = DomNode.newNodeWithTag("g");
                    dxf13.addChild(groupDom);
                    groupDom.setIdAttribute("clip-path", "url(#" + sClipId + ")");
                    DomNode botRtPath = DomNode.newNodeWithTag("path");
                    groupDom.addChild(botRtPath);
                    botRtPath.setIdAttribute("d",
                            "M" + dif.format(bounds.right) + "," + dif.format(bounds.bottom) + "L"
                            + dif.format(bounds.left) + "," + dif.format(bounds.bottom) + "L" + dif.format(cenPnt.x)
                            + "," + dif.format(cenPnt.y) + "z");
                    botRtPath.setIdAttribute("fill", "url(#" + sGradId3 + ")");
                    botRtPath.setIdAttribute("stroke", "url(#" + sGradId3 + ")");
                    botRtPath.setIdAttribute("stroke-width", isStrokeElement ? String.valueOf(strokeWid) : "2");
                }
                // The left triangle spans the left edge to the focus point, with its gradient
                // running right to left.
                if (start2 > 0) {
                    DomNode gradient6 = DomNode.newNodeWithTag("linearGradient");
                    innerG.addChild(gradient6);
                    String sGradId4 = TextUtil.formatEnglish("lg%s", String.valueOf(linearGradientCounter++));
                    gradient6.setIdAttribute("id", sGradId4);
                    gradient6.setIdAttribute("x1", "100%");
                    gradient6.setIdAttribute("y1", "0%");
                    gradient6.setIdAttribute("x2", "0%");
                    gradient6.setIdAttribute("y2", "0%");
                    buildGradientStops(gradient6, sRes, fs.getStops());
                    DomNode dLeftRtPth = DomNode.newNodeWithTag("g");
                    dxf13.addChild(dLeftRtPth);
                    dLeftRtPth.setIdAttribute("clip-path", "url(#" + sClipId + ")");
                    DomNode leftTrap = DomNode.newNodeWithTag("path");
                    dLeftRtPth.addChild(leftTrap);
                    leftTrap.setIdAttribute("d",
                            "M" + dif.format(bounds.left) + "," + dif.format(bounds.top) + "L" + dif.format(bounds.left)
                            + "," + dif.format(bounds.bottom) + "L" + dif.format(cenPnt.x) + "," + dif.format(cenPnt.y)
                            + "z");
                    leftTrap.setIdAttribute("fill", "url(#" + sGradId4 + ")");
                    leftTrap.setIdAttribute("stroke", "url(#" + sGradId4 + ")");
                    leftTrap.setIdAttribute("stroke-width", isStrokeElement ? String.valueOf(strokeWid) : "2");
                }
            }
        }
        return arrayList;
    }

    /**
     * Picks the line's fill when fillFlags is set and the shape fill otherwise, forwarding every
     * other argument. fillFlags doubles as isStroke, so a line fill is painted on stroke
     * attributes.
     */
    public static List<DomNode> buildFillElementsForTarget(ShapeStyle shape, DomNode innerG, RectF bounds, PathData path, boolean fillFlags, boolean circleOrNot, Context ctx, boolean lineJoin, float lineWidth) {
        return buildFillElements(fillFlags ? shape.line.getFill() : shape.fill, innerG, bounds, path, fillFlags, circleOrNot, ctx, lineJoin, lineWidth);
    }

    /**
     * Serializes PathData points into SVG path text with coordinates at one decimal and no
     * separators between commands. Kind 0 is a move, 1 a line and 4 a close, while 2 starts a
     * segment built from three points; any other kind writes nothing. For example, a move to
     * (0,0), a line to (10.3,5) and a close give "M0,0L10.3,5z".
     */
    public static String buildPathData(PathData path, int cat) {
        StringBuilder pBuilder = new StringBuilder();
        DecimalFormat dif = TextUtil.getEnglishDecimalFormat("0.#");
        for (int i = 0; i < path.getPoints().size(); i++) {
            int ipt = path.getPoints().get(i).getKind();
            if (ipt == 0) {
                pBuilder.append("M");
                pBuilder.append(dif.format(path.getPoints().get(i).getFirst().x));
                pBuilder.append(",");
                pBuilder.append(dif.format(path.getPoints().get(i).getFirst().y));
            } else if (ipt == 1) {
                pBuilder.append("L");
                pBuilder.append(dif.format(path.getPoints().get(i).getFirst().x));
                pBuilder.append(",");
                pBuilder.append(dif.format(path.getPoints().get(i).getFirst().y));
            } else if (ipt == 2) {
                // a curve segment takes this point and the next two
                if (cat == 102) {
                    // With cat 102 the curve is replaced by a single straight line to its end
                    // point.
                    pBuilder.append("L");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().y));
                } else if (cat == 103) {
                    // With cat 103 the segment becomes three straight lines through its points
                    // instead of a curve. Any other cat writes a cubic C command with both control
                    // points and the end point.
                    pBuilder.append("L");
                    pBuilder.append(dif.format(path.getPoints().get(i).p.x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i).getFirst().y));
                    pBuilder.append("L");
                    pBuilder.append(dif.format(path.getPoints().get(i + 1).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 1).getFirst().y));
                    pBuilder.append("L");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().y));
                } else {
                    pBuilder.append("C");
                    pBuilder.append(dif.format(path.getPoints().get(i).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i).getFirst().y));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 1).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 1).getFirst().y));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().x));
                    pBuilder.append(",");
                    pBuilder.append(dif.format(path.getPoints().get(i + 2).getFirst().y));
                }
                // Skips the two extra points the segment consumed. The path must contain them, or
                // the get(i + 2) calls above throw.
                i += 2;
            } else if (ipt == 4) {
                pBuilder.append("z");
            }
        }
        return pBuilder.toString();
    }

    /**
     * Builds a shadow copy of path as a filter definition added to innerG, plus a returned path
     * that uses it. A null path returns null. The copy is transformed by matrix when one is given,
     * or else by a matrix built from the shadow mode, and path itself is left unchanged. fillFlags
     * chooses an outlined shadow (colored stroke, no fill) over a filled one.
     */
    public static DomNode buildShadowFilter(ShapeStyle paSty, DomNode innerG, PathData path, boolean fillFlags, Matrix matrix) {
        ShadowFormat shadow = paSty.shadow;
        if (path == null) {
            return null;
        }
        RectF bounds = new RectF();
        PathData dPth = PathData.obtain();
        dPth.appendPath(path);
        RecordedPath auxPath = RecordedPath.obtain();
        dPth.drawTo(auxPath);
        // Bounds are measured before the transform, so the filter's width and height describe the
        // untransformed shape.
        auxPath.computeBounds(bounds, true);
        auxPath.recycle();
        Matrix trans;
        if (matrix == null) {
            trans = new Matrix();
            int mode = shadow.mode;
            // In mode 1 the copy is rotated by the shadow angle and scaled by scale percent about
            // its center, then offset, so scale 150 makes the shadow 1.5 times the shape. Modes
            // other than 1 and 3 leave trans as the identity.
            if (mode == 1) {
                float cx = bounds.centerX();
                float cy = bounds.centerY();
                trans.postRotate(shadow.angle, cx, cy);
                int scale = shadow.scale;
                trans.postScale(scale * 0.01f, scale * 0.01f, cx, cy);
                PointF off = shadow.offset;
                trans.postTranslate(off.x, off.y);
            } else if (mode == 3) {
                float cx2 = bounds.centerX();
                float cy2 = bounds.bottom;
                double classAng = (float) Math.toRadians(shadow.angle);
                trans.postScale(1.0f, (float) Math.cos(classAng), cx2, cy2);
                trans.postSkew((float) -Math.sin(classAng), 0.0f, cx2, cy2);
                trans.postScale(1.0f, shadow.scale * 0.01f, cx2, cy2);
                PointF off2 = shadow.offset;
                trans.postTranslate(off2.x, off2.y);
            }
        } else {
            trans = matrix;
        }
        dPth.transform(trans);
        DomNode shadowFilt = DomNode.newNodeWithTag("filter");
        // Filter ids come from filterCounter and are never cached, so each shadow gets its own
        // filter.
        shadowFilt.setIdAttribute("id", "filter" + String.valueOf(filterCounter++));
        innerG.addChild(shadowFilt);
        shadowFilt.setAttribute("width", String.valueOf(bounds.width()));
        shadowFilt.setAttribute("height", String.valueOf(bounds.height()));
        int mode = shadow.mode;
        // In mode 1 the filter offsets by 30,30 and blurs. The returned path carries a -30,-30
        // translate, applied further down.
        if (mode == 1) {
            DomNode shadowOffset = DomNode.newNodeWithTag("feOffset");
            shadowFilt.addChild(shadowOffset);
            shadowOffset.setAttribute("dx", String.valueOf(30));
            shadowOffset.setAttribute("dy", String.valueOf(30));
            DomNode shadowBlur = DomNode.newNodeWithTag("feGaussianBlur");
            shadowFilt.addChild(shadowBlur);
            shadowBlur.setAttribute("result", "blurOut");
            shadowBlur.setAttribute("in", "offOut");
            shadowBlur.setAttribute("stdDeviation", String.valueOf(shadow.blur));
        } else if (mode == 2) {
            DomNode flood = DomNode.newNodeWithTag("feFlood");
            shadowFilt.addChild(flood);
            flood.setAttribute("flood-opacity", "0");
            flood.setAttribute("result", "BackgroundImageFix");
            DomNode shapeBlend = DomNode.newNodeWithTag("feBlend");
            shadowFilt.addChild(shapeBlend);
            shapeBlend.setAttribute("mode", "normal");
            shapeBlend.setAttribute("in", "SourceGraphic");
            shapeBlend.setAttribute("in2", "BackgroundImageFix");
            shapeBlend.setAttribute("result", "shape");
            DomNode alphaMatrix = DomNode.newNodeWithTag("feColorMatrix");
            shadowFilt.addChild(alphaMatrix);
            alphaMatrix.setAttribute("type", "matrix");
            alphaMatrix.setAttribute("in", "SourceAlpha");
            alphaMatrix.setAttribute("result", "hardAlpha");
            alphaMatrix.setAttribute("values", "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1 0");
            DomNode innerOffset = DomNode.newNodeWithTag("feOffset");
            shadowFilt.addChild(innerOffset);
            innerOffset.setAttribute("dx", String.valueOf(shadow.offset.x));
            innerOffset.setAttribute("dy", String.valueOf(shadow.offset.y));
            DomNode innerBlur = DomNode.newNodeWithTag("feGaussianBlur");
            shadowFilt.addChild(innerBlur);
            innerBlur.setAttribute("stdDeviation", String.valueOf(shadow.blur));
            DomNode composite = DomNode.newNodeWithTag("feComposite");
            shadowFilt.addChild(composite);
            composite.setAttribute("in2", "hardAlpha");
            composite.setAttribute("operator", "arithmetic");
            composite.setAttribute("k2", "-1");
            composite.setAttribute("k3", "1");
            // The shadow color channels are scaled to the 0 to 1 range, so red 255 gives 1.0 and
            // alpha 128 gives about 0.502.
            int aarb = shadow.color.getArgb();
            float t1r = Color.red(aarb) / 255.0f;
            float t2r = Color.green(aarb) / 255.0f;
            float t3r = Color.blue(aarb) / 255.0f;
            float t4r = Color.alpha(aarb) / 255.0f;
            DomNode colorMatrix = DomNode.newNodeWithTag("feColorMatrix");
            shadowFilt.addChild(colorMatrix);
            colorMatrix.setAttribute("type", "matrix");
            // This matrix replaces RGB with those constants and multiplies the incoming alpha by
            // the shadow alpha.
            colorMatrix.setAttribute("values", "0 0 0 0 " + t1r + " 0 0 0 0 " + t2r + " 0 0 0 0 " + t3r + " 0 0 0 " + t4r + " 0");
            DomNode effectBlend = DomNode.newNodeWithTag("feBlend");
            shadowFilt.addChild(effectBlend);
            effectBlend.setAttribute("mode", "normal");
            effectBlend.setAttribute("in2", "shape");
            effectBlend.setAttribute("result", "effect1_innerShadow");
        } else if (mode == 3) {
            // Mode 3 applies only a blur, since its skew and offset were already baked into the
            // path geometry.
            DomNode shadowBlur2 = DomNode.newNodeWithTag("feGaussianBlur");
            shadowFilt.addChild(shadowBlur2);
            shadowBlur2.setAttribute("result", "blurOut");
            shadowBlur2.setAttribute("in", "offOut");
            shadowBlur2.setAttribute("stdDeviation", String.valueOf(shadow.blur));
        }
        DomNode dNewNode = DomNode.newNodeWithTag("path");
        // Shadow path ids are plain numbers from pathIdCounter, with no prefix.
        dNewNode.setAttribute("id", String.valueOf(pathIdCounter++));
        dNewNode.setAttribute("d", buildPathData(dPth, 0));
        if (fillFlags) {
            dNewNode.setAttribute("fill", "none");
            dNewNode.setAttribute("stroke", shadow.color.toRgbaString());
            dNewNode.setAttribute("stroke-width", "1");
        } else {
            dNewNode.setAttribute("fill", shadow.color.toRgbaString());
            dNewNode.setAttribute("stroke", "none");
        }
        if (shadow.mode == 1) {
            dNewNode.setAttribute("transform", "matrix(1 0 0 1 -30 -30)");
        }
        dNewNode.setAttribute("filter", "url(#" + shadowFilt.getAttribute("id") + ")");
        // The shape's line style is applied after the shadow color attributes are set.
        SvgIds.applyStrokeStyle(paSty.line, dNewNode, false, true);
        dPth.recycle();
        return dNewNode;
    }

    /**
     * Draws the legend box under a topic: a white rectangle with a grey border at the topic's
     * bottom edge. It holds one text row per line collected by measureTextLines, with an optional
     * resource row and task row that carry icons. Rows are legendRowHeight tall and separated by
     * grey rules. Each tspan is stretched or squeezed to the width a 9-point sans serif Paint
     * measures for its text.
     */
    public static void buildTextListBox(Topic paCop, DomNode innerG, DomNode NewElem, int toSize) {
        List<String> checkList = new ArrayList<>();
        Vector<TodoMark> vLinks = new Vector<>();
        boolean hLinks = paCop.collectVisibleLinks(vLinks);
        float maxWidth = 0.0f;
        float sizex;
        // Lines are measured only when there are visible links, a resource or a created task, and
        // the result sizex becomes the box width. Otherwise the width stays 0.
        if (!hLinks && paCop.getNotes().resource.isEmpty() && !paCop.getNotes().taskCreated) {
            sizex = 0.0f;
        } else {
            sizex = paCop.measureTextLines(checkList, vLinks, null);
        }
        // With visible links the box is still drawn even when no text line was collected.
        if (checkList.size() <= 0 && !hLinks) {
            return;
        }
        Paint aux = new Paint();
        aux.setTextSize(9.0f);
        aux.setTypeface(Typeface.SANS_SERIF);
        RectF out = new RectF();
        // layoutTextLines supplies only the box height here. The horizontal extent is replaced by
        // maxWidth and sizex.
        paCop.layoutTextLines(out, false);
        float mr = paCop.getLineStyle().weight;
        double halfSpacing = mr * 0.5;
        // Both edges shift by half the border weight, so the height is unchanged.
        out.top = (float) (out.top + halfSpacing);
        out.bottom = (float) (out.bottom + halfSpacing);
        // The box starts at x 0 unless the fish layout applies, in which case it is pushed left of
        // getWidth by its own width.
        if (paCop.hasFishLayout(true)) {
            maxWidth = paCop.getWidth() - sizex;
        }
        // The box spans x from maxWidth to maxWidth + sizex and starts half a border weight below
        // the topic height, so weight 2 and height 40 put its top at 41.
        float boxHeight = out.height();
        float halfMargin = mr * 0.5f;
        float right = sizex + maxWidth;
        RectF rectF = new RectF(maxWidth, paCop.getHeight() + halfMargin, right, paCop.getHeight() + halfMargin + boxHeight);
        PathData newPath = PathData.obtain();
        newPath.addRect(rectF);
        DomNode out2 = DomNode.newNodeWithTag("path");
        innerG.addChild(out2);
        out2.setIdAttribute("fill", "#ffffff");
        out2.setIdAttribute("stroke", "#c8c8c8");
        out2.setIdAttribute("d", buildPathData(newPath, 0));
        newPath.recycle();
        DomNode d = DomNode.newNodeWithTag("text");
        innerG.addChild(d);
        d.setIdAttribute("style", "fill:#646464;font-family:sans_serif;font-size:6.75pt");
        int lineCount = checkList.size();
        // y2 is the box bottom minus one row per line, so three lines in a box ending at 101 give
        // 41.
        float y2 = rectF.bottom - legendRowHeight * lineCount;
        // rows with an icon are stacked at the bottom of the box
        int hasIcon = 0;
        // Only the last line can become the resource row, and only when a resource exists and the
        // line starts with the word "resource". That word is removed before display, and the user
        // icon is drawn at the row's left.
        for (int y1 = 0; y1 < lineCount; y1++) {
            if (!paCop.getNotes().resource.isEmpty() && y1 == lineCount - 1 && checkList.get(y1).indexOf("resource") == 0) {
                RectF bmpar = new RectF(maxWidth + 2.0f, y2, right, legendRowHeight + y2);
                SvgIds.appendUserIcon(innerG, new RectF(bmpar.left, bmpar.top + 2.0f, bmpar.left + legendIconSize, bmpar.top + 2.0f + legendIconSize));
                bmpar.left += 20.0f;
                String nowTitle = checkList.get(y1).replaceFirst("resource", "");
                DomNode g = DomNode.newNodeWithTag("tspan");
                d.addChild(g);
                g.setEscapedText(nowTitle);
                g.setIdAttribute("x", String.valueOf(bmpar.left));
                // The baseline sits two thirds of a row plus 1 below the row top, so a row
                // starting at 41 gets y about 55.33.
                g.setIdAttribute("y", String.valueOf(bmpar.top + legendRowHeight * 2.0f / 3.0f + 1.0f));
                g.setIdAttribute("textLength", String.valueOf(aux.measureText(nowTitle)));
                g.setIdAttribute("lengthAdjust", "spacingAndGlyphs");
                hasIcon = 1;
                break;
            }
        }
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            // The task row is the last line when no resource row was drawn, and the line before it
            // otherwise. It sits one row lower when a resource row exists, and hasIcon then counts
            // both icon rows.
            if (paCop.getNotes().isTaskCreated() && (hasIcon == 0 && lineIndex == lineCount - 1 || hasIcon == 1 && lineIndex == lineCount - 2)) {
                float rowTop = y2 + legendRowHeight * hasIcon;
                RectF bmpar2 = new RectF(maxWidth + 2.0f, rowTop, right, legendRowHeight + rowTop);
                // A rule is drawn at the top of the task row only when a resource row sits above
                // it.
                if (hasIcon > 0) {
                    PathData bpath2 = PathData.obtain();
                    bpath2.addLinePair(bmpar2.left, bmpar2.top, bmpar2.right - 3.0f, bmpar2.top);
                    DomNode out3 = DomNode.newNodeWithTag("path");
                    innerG.addChild(out3);
                    out3.setIdAttribute("fill", "#ffffff");
                    out3.setIdAttribute("stroke", "#c8c8c8");
                    out3.setIdAttribute("stroke-width", "1");
                    out3.setIdAttribute("d", buildPathData(bpath2, 0));
                    bpath2.recycle();
                }
                SvgIds.appendBarsIcon(innerG, new RectF(bmpar2.left, bmpar2.top + 2.0f, bmpar2.left + legendIconSize, bmpar2.top + 2.0f + legendIconSize));
                bmpar2.left += 20.0f;
                DomNode g3 = DomNode.newNodeWithTag("tspan");
                d.addChild(g3);
                String sText = checkList.get(lineIndex);
                g3.setEscapedText(sText);
                g3.setIdAttribute("x", String.valueOf(bmpar2.left));
                g3.setIdAttribute("y", String.valueOf(bmpar2.top + legendRowHeight * 2.0f / 3.0f + 1.0f));
                g3.setIdAttribute("textLength", String.valueOf(aux.measureText(sText)));
                g3.setIdAttribute("lengthAdjust", "spacingAndGlyphs");
                hasIcon++;
                break;
            }
        }
        // Plain rows begin hasIcon rows below the box top and take the first lineCount - hasIcon
        // lines in order. Every row except the very first row of the box gets a rule above it.
        for (int lineIndex = 0; lineIndex < lineCount - hasIcon; lineIndex++) {
            int row = hasIcon + lineIndex;
            RectF bmpar4 = new RectF(maxWidth + 2.0f, paCop.getHeight() + legendRowHeight * row + halfMargin, right,
                    paCop.getHeight() + legendRowHeight * row + halfMargin + legendRowHeight);
            if (lineIndex != 0 || hasIcon > 0) {
                PathData bpath1 = PathData.obtain();
                bpath1.addLinePair(bmpar4.left, bmpar4.top, bmpar4.right - 3.0f, bmpar4.top);
                DomNode out4 = DomNode.newNodeWithTag("path");
                innerG.addChild(out4);
                out4.setIdAttribute("fill", "#ffffff");
                out4.setIdAttribute("stroke", "#c8c8c8");
                out4.setIdAttribute("stroke-width", "1");
                out4.setIdAttribute("d", buildPathData(bpath1, 0));
                bpath1.recycle();
            }
            // Plain text starts 3 units from the box's left edge, compared with 22 for rows that
            // carry an icon.
            bmpar4.left += 1.0f;
            String sp02 = checkList.get(lineIndex);
            DomNode g4 = DomNode.newNodeWithTag("tspan");
            d.addChild(g4);
            g4.setEscapedText(sp02);
            g4.setIdAttribute("x", String.valueOf(bmpar4.left));
            g4.setIdAttribute("y", String.valueOf(bmpar4.top + legendRowHeight * 2.0f / 3.0f + 1.0f));
            g4.setIdAttribute("textLength", String.valueOf(aux.measureText(sp02)));
            g4.setIdAttribute("lengthAdjust", "spacingAndGlyphs");
        }
    }

    /**
     * Adds one stop child per (offset, color) pair to grad and returns sGrad extended with each
     * stop's offset, color and opacity text, which callers use as a cache key. Offsets and
     * opacities keep two decimals, and opacity appears only for non-opaque colors, so offset 0.333
     * with alpha 64 gives offset 0.33 and stop-opacity 0.25.
     */
    public static String buildGradientStops(DomNode grad, String sGrad, Vector<Pair2<Float, EDColor>> gstp) {
        DecimalFormat ldf = TextUtil.getEnglishDecimalFormat("0.##");
        int nLst = gstp.size();
        float[] fStops = new float[nLst];
        int[] FStops2 = new int[gstp.size()];
        for (int i = 0; i < nLst; i++) {
            FStops2[i] = gstp.get(i).getSecond().getArgb();
            fStops[i] = gstp.get(i).getFirst().floatValue();
        }
        String sGrad3 = sGrad;
        for (int j = 0; j < gstp.size(); j++) {
            DomNode StopNode = DomNode.newNodeWithTag("stop");
            grad.addChild(StopNode);
            StopNode.setIdAttribute("offset", ldf.format(fStops[j]));
            StopNode.setIdAttribute("stop-color", ColorUtils.colorIntToHex(FStops2[j]));
            int intAlp2 = Color.alpha(FStops2[j]);
            if (intAlp2 != 255) {
                StopNode.setIdAttribute("stop-opacity", ldf.format(intAlp2 * 1.0f / 255.0));
            }
            sGrad3 = sGrad3 + "stop" + StopNode.getAttribute("offset") + StopNode.getAttribute("stop-color") + StopNode.getAttribute("stop-opacity");
        }
        return sGrad3;
    }

    /**
     * Writes page as a UTF-8 SVG document to out. The page is scaled to one tenth and given draw
     * flags 112 while writeSvgPage fills the svg root, and scale 1 with flags 0 are restored
     * afterwards. Any exception is printed and not rethrown.
     */
    public void writeSvg(DiagramPage page, FileOutputStream out, int iEvenToShape) {
        try {
            XmlSerializer retSvg = android.util.Xml.newSerializer();
            retSvg.setOutput(out, "utf-8");
            retSvg.startDocument("utf-8", null);
            // Scale and flags are set before the tree is built and are reset on both the normal
            // path and the exception path.
            page.setScale(0.1f, 0.1f);
            page.applyDrawFlags(112);
            DomNode rootSvg = DomNode.newNodeWithTagAndCollections("svg");
            page.writeSvgPage(rootSvg, iEvenToShape);
            // The whole DomNode tree is built first and only then streamed to the serializer, so
            // the page's scale and flags must stay in place until writeSvgPage returns.
            rootSvg.writeXml(retSvg);
            page.setScale(1.0f, 1.0f);
            page.applyDrawFlags(0);
            retSvg.endDocument();
            retSvg.flush();
            // out is closed here only after the document has been ended and flushed.
            out.close();
        } catch (Exception e) {
            page.setScale(1.0f, 1.0f);
            page.applyDrawFlags(0);
            e.printStackTrace();
        }
    }
}
