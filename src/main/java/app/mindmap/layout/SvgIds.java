/*
 * Builds SVG element trees of DomNode objects for mind-map drawing: inline CSS strings from
 * character and paragraph formats, path "d" strings from PathData, paint for solid, hatch, texture
 * and gradient fills, line shapes with arrowheads, shadow filters and the notes box under a topic.
 * Every element id comes from a static counter that is read and then incremented. Shared
 * definitions are appended to the single static defsElement, and patternCache lets equal fills
 * reuse one definition. buildShapeGroups drives buildFillElements, buildShadowFilter and
 * applyStrokeStyle, and reset() clears all shared state before a new document.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.icons.SvgIcons;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.ParagraphFormat;
import app.format.types.FillType;
import app.format.types.LineCap;
import app.util.TextUtil;

import com.melnoro.edbean.edobject.geometry.EDColor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SvgIds {
    /**
     * Width and height of the user and bars icons placed on notes lines; the text on those lines
     * is then moved 20 units right to clear the icon.
     */
    public static float iconSize = 16.0f;
    /**
     * Shared by every fill type and emptied only by reset(). Keys are built from a definition's
     * content (stops, direction, tile size, image source, focus), and values are the ids of nodes
     * already added to defsElement, so a later fill with the same key refers to the earlier node
     * instead of adding a copy.
     */
    public static Map<String, String> patternCache = new HashMap();
    /**
     * Each counter holds the next id to hand out for its element kind. Builders read it and then
     * store the value plus one, so ids of one kind rise 1, 2, 3 until reset() restarts them.
     */
    public static long groupIdSeq = 1;
    public static long imageIdSeq = 1;
    public static long useIdSeq = 1;
    public static long pathIdSeq = 1;
    public static long nextRectId = 1;
    public static long maskIdSeq = 1;
    public static long shadowIdSeq = 1;
    public static long symbolIdSeq = 1;
    public static long stopIdSeq = 1;
    public static long textIdSeq = 1;
    public static long hatchIdSeq = 1;
    public static long tspanIdSeq = 1;
    public static long linearGradientIdSeq = 1;
    public static long radialGradientIdSeq = 1;
    public static long clipPathIdSeq = 1;
    public static long patternIdSeq = 1;
    public static long filterIdSeq = 1;
    public static long animationIdSeq = 1;
    public static long markerIdSeq = 1;
    public static long lineIdSeq = 1;
    public static long circleIdSeq = 1;
    public static long polygonIdSeq = 1;
    public static int textPathIdSeq = 1;
    /** Ids of the div, span and img elements of the HTML text editor. */
    public static long divIdCounter = 1;
    public static long spanIdCounter = 1;
    public static long imgIdCounter = 1;
    /**
     * Single defs element that holds every shared definition made here. Fills and shadows return
     * only url(#id) references into it, so the returned nodes need this element in the same output
     * document. reset() empties its child list in place and keeps the object.
     */
    public static DomNode defsElement = DomNode.newNodeWithTag("defs");
    public static String ID_PREFIX = "shape_";
    public static String textIdSuffix = "_text";
    public static String textImageIdSuffix = "_textimage";
    public static String textAllIdSuffix = "_text_all";
    public static String divCssClass1 = "mdivcss-1";
    public static String divCssClass2 = "mdivcss-2";

    /**
     * Inline CSS for HTML text, concatenated in a fixed order: colour, background, font size in
     * px, family, weight and style, then decoration. A null style gives an empty string, and plain
     * text still gets an explicit normal font weight.
     */
    public static String textStyleCss(CharStyle charStyle) {
        String decoration = "";
        if (charStyle == null) {
            return decoration;
        }
        String color = "color:" + charStyle.colorRgba() + ";";
        String bkColor = charStyle.getBkColor();
        // A non-empty background colour is replaced by a full background declaration built from
        // bkColorRgba rather than the raw value.
        if (!TextUtils.isEmpty(bkColor)) {
            bkColor = "background:" + charStyle.bkColorRgba() + ";";
        }
        String fontSize = "font-size:" + String.valueOf(charStyle.getSize()) + "px;";
        String family = charStyle.getFamily();
        // Any non-empty family is written as the generic sans_serif family; the family's own name
        // never reaches the CSS.
        if (!TextUtils.isEmpty(family)) {
            family = "font-family:sans_serif;";
        }
        boolean isBold = charStyle.isBold();
        boolean isItalic = charStyle.isItalic();
        String fontStyle;
        // Bold together with italic is tested first so both declarations are written; otherwise
        // only the matching one is.
        if (isBold && isItalic) {
            fontStyle = "font-style:italic;font-weight:bold;";
        } else if (isItalic) {
            fontStyle = "font-style:italic;";
        } else if (isBold) {
            fontStyle = "font-weight:bold;";
        } else {
            fontStyle = "font-weight:normal;";
        }
        boolean isUnderline = charStyle.isUnderline();
        boolean isStrikeOut = charStyle.isStrikeOut();
        // Underline and strike-out are merged into one text-decoration value because in CSS a
        // second text-decoration declaration would replace the first, not add to it. With neither
        // flag set, decoration stays empty.
        if (isUnderline && isStrikeOut) {
            decoration = "text-decoration:underline line-through;";
        } else if (isUnderline) {
            decoration = "text-decoration:underline;";
        } else if (isStrikeOut) {
            decoration = "text-decoration:line-through;";
        }
        return color + bkColor + fontSize + family + fontStyle + decoration;
    }

    /**
     * Variant of textStyleCss for SVG text that writes the colour as fill, the property SVG uses
     * for glyph colour. A null style gives an empty string.
     */
    public static String textFillCss(CharStyle charStyle) {
        String decoration = "";
        if (charStyle == null) {
            return "";
        }
        String color = "fill:" + charStyle.colorRgba() + ";";
        String bkColor = !TextUtils.isEmpty("") ? "background-color:" + charStyle.bkColorRgba() + ";" : "";
        String fontSize = "font-size:" + String.valueOf(charStyle.getSize()) + "px;";
        String family = "Arial";
        if (!TextUtils.isEmpty("Arial")) {
            family = "font-family:sans_serif;";
        }
        // Weight, style and decoration follow the same rules as textStyleCss, so bold italic
        // underlined text ends with
        // "font-style:italic;font-weight:bold;text-decoration:underline;".
        boolean isBold = charStyle.isBold();
        boolean isItalic = charStyle.isItalic();
        String fontStyle;
        if (isBold && isItalic) {
            fontStyle = "font-style:italic;font-weight:bold;";
        } else if (isItalic) {
            fontStyle = "font-style:italic;";
        } else if (isBold) {
            fontStyle = "font-weight:bold;";
        } else {
            fontStyle = "font-weight:normal;";
        }
        boolean isUnderline = charStyle.isUnderline();
        boolean isStrikeOut = charStyle.isStrikeOut();
        if (isUnderline && isStrikeOut) {
            decoration = "text-decoration:underline line-through;";
        } else if (isUnderline) {
            decoration = "text-decoration:underline;";
        } else if (isStrikeOut) {
            decoration = "text-decoration:line-through;";
        }
        return color + bkColor + fontSize + family + fontStyle + decoration;
    }

    /**
     * SVG counterpart of textStyleCss. The colour goes into fill, while background and family are
     * handled as there, including sans_serif for any non-empty family. A null style gives an empty
     * string.
     */
    public static String textCss(CharStyle charStyle) {
        String decoration = "";
        if (charStyle == null) {
            return decoration;
        }
        String color = "fill:" + charStyle.colorRgba() + ";";
        String bkColor = charStyle.getBkColor();
        if (!TextUtils.isEmpty(bkColor)) {
            bkColor = "background:" + charStyle.bkColorRgba() + ";";
        }
        String fontSize = "font-size:" + String.valueOf(charStyle.getSize()) + "px;";
        String family = charStyle.getFamily();
        if (!TextUtils.isEmpty(family)) {
            family = "font-family:sans_serif;";
        }
        boolean isBold = charStyle.isBold();
        boolean isItalic = charStyle.isItalic();
        String fontStyle;
        if (isBold && isItalic) {
            fontStyle = "font-style:italic;font-weight:bold;";
        } else if (isItalic) {
            fontStyle = "font-style:italic;";
        } else if (isBold) {
            fontStyle = "font-weight:bold;";
        } else {
            fontStyle = "font-weight:normal;";
        }
        boolean isUnderline = charStyle.isUnderline();
        boolean isStrikeOut = charStyle.isStrikeOut();
        if (isUnderline && isStrikeOut) {
            decoration = "text-decoration:underline line-through;";
        } else if (isUnderline) {
            decoration = "text-decoration:underline;";
        } else if (isStrikeOut) {
            decoration = "text-decoration:line-through;";
        }
        return color + bkColor + fontSize + family + fontStyle + decoration;
    }

    /**
     * Appends one path coloured with the style's background colour: stroked at strokeWidth when
     * stroked is set, filled otherwise. The style must not be null.
     */
    public static void appendPath(DomNode domNode, PathData pathData, int curveMode, boolean stroked, float strokeWidth, CharStyle charStyle) {
        DomNode newNodeWithTag = DomNode.newNodeWithTag("path");
        // Reads the current counter and then advances it, so this path takes the next free path
        // id.
        long id = pathIdSeq;
        pathIdSeq = 1 + id;
        newNodeWithTag.setAttribute("id", String.valueOf(id));
        newNodeWithTag.setAttribute("d", pathData(pathData, curveMode));
        // bkColorRgba supplies the colour text. The opacity test below instead parses getBkColor
        // with Color.parseColor, which throws IllegalArgumentException for a string it cannot
        // parse.
        String bkColorRgba = charStyle.bkColorRgba();
        if (stroked) {
            newNodeWithTag.setAttribute("stroke", bkColorRgba);
            newNodeWithTag.setAttribute("fill", "none");
            newNodeWithTag.setAttribute("stroke-width", String.valueOf(strokeWidth));
        } else {
            newNodeWithTag.setAttribute("fill", bkColorRgba);
            newNodeWithTag.setAttribute("stroke", "none");
        }
        newNodeWithTag.setAttribute("lineCap", "butt");
        // Opacity is written only below full alpha, as alpha / 255 with at most two decimals. It
        // goes on stroke-opacity or fill-opacity to match how the path is painted: alpha 128 gives
        // 0.50196, written "0.5".
        if (Color.alpha(Color.parseColor(charStyle.getBkColor())) != 255) {
            newNodeWithTag.setAttribute(stroked ? "stroke-opacity" : "fill-opacity", TextUtil.getEnglishDecimalFormat("0.##").format((Color.alpha(Color.parseColor(charStyle.getBkColor())) * 1.0f) / 255.0f));
        }
        domNode.addChild(newNodeWithTag);
    }

    /**
     * Builds the groups for a line shape: the first g holds the line, followed by a g for the
     * begin arrow and one for the end arrow when they apply. The list is empty when the line fill
     * is none or pathData is null. Shadow paths are added to domNode, not to the returned groups.
     * pathData may be shortened in place at its ends, which changes the caller's path.
     */
    public static List<DomNode> buildShapeGroups(ShapeStyle shapeStyle, DomNode domNode, RectF rectF, PathData pathData, Matrix matrix, int i2, float f2, boolean z2, boolean z3) {
        LineFormat lineFormat = shapeStyle.getLine();
        ArrayList arrayList = new ArrayList();
        if (lineFormat.fill.isNone() || pathData == null) {
            return arrayList;
        }
        // A full copy is taken before any trimming, so both arrowheads are placed on the ends of
        // the untrimmed line, not on the shortened one.
        PathData obtain = PathData.obtain();
        obtain.appendPath(pathData);
        DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
        long j2 = groupIdSeq;
        groupIdSeq = 1 + j2;
        newNodeWithTag.setAttribute("id", String.valueOf(j2));
        boolean z4 = false;
        // pathData is trimmed only when f2 is zero and at least one arrow exists. Each end is cut
        // by its arrow's measured length at the line weight, or 0 for an absent arrow. z4 records
        // trimBoth's result: the line fill gets its negation as z3, and the arrow fills get z4
        // itself.
        if (f2 == 0.0f && (!lineFormat.endArrow.isNone() || !lineFormat.beginArrow.isNone()) && pathData.trimBoth(!lineFormat.beginArrow.isNone() ? lineFormat.beginArrow.measure(lineFormat.weight, 1.0f, z3) : 0.0f, !lineFormat.endArrow.isNone() ? lineFormat.endArrow.measure(lineFormat.weight, 1.0f, z3) : 0.0f)) {
            z4 = true;
        }
        // When the shadow is enabled and its mode is not 2, a shadow path of the whole line is
        // added to domNode here. Mode 2 is skipped everywhere in this method.
        if (!shapeStyle.shadow.isDisabled() && shapeStyle.shadow.mode != 2) {
            DomNode buildShadowFilter = buildShadowFilter(shapeStyle, pathData, true, null);
            if (buildShadowFilter != null) {
                domNode.addChild(buildShadowFilter);
            }
        }
        // The line is drawn in stroke mode (z2 true) with width f2, so a solid fill becomes a
        // stroke at least one unit wide.
        newNodeWithTag.addChildren(buildFillElements(lineFormat.fill, rectF, pathData, matrix, i2, true, !z4, f2, false, 0.0f));
        arrayList.add(newNodeWithTag);
        // Only the line group is styled with dashed true. Both arrow groups below pass dashed
        // false, so dash patterns are not applied to the arrowheads.
        applyStrokeStyle(lineFormat, newNodeWithTag, false, true);
        // Arrowheads are built only when z2 is set, f2 is zero and at least one arrow kind is
        // non-zero. Otherwise the copy is recycled and the single line group is returned.
        if (!z2 || f2 != 0.0f || (lineFormat.beginArrow.getKind() == 0 && lineFormat.endArrow.getKind() == 0)) {
            obtain.recycle();
            return arrayList;
        }
        if (lineFormat.beginArrow.getKind() != 0) {
            float[] fArr = new float[2];
            float[] fArr2 = new float[2];
            RecordedPath obtain2 = RecordedPath.obtain();
            obtain.drawTo(obtain2);
            PathMeasure pathMeasure = new PathMeasure(obtain2, false);
            // Position and unit tangent at distance 0, the start of the untrimmed line.
            pathMeasure.getPosTan(0.0f, fArr, fArr2);
            obtain2.recycle();
            // The tangent angle is turned half a turn so the begin arrow faces back out of the
            // line: tangent (1,0) gives 0 and becomes 180, tangent (0,1) gives 90 and becomes 270.
            // atan2 returns at most 180 degrees, so the subtracting branch runs only at exactly
            // 180, giving 0.
            float degrees = (float) Math.toDegrees(Math.atan2(fArr2[1], fArr2[0]));
            if (degrees >= 180.0f) {
                degrees -= 180.0f;
            } else {
                degrees += 180.0f;
            }
            RecordedPath obtain3 = RecordedPath.obtain();
            // The arrow outline is drawn around the origin at the line weight. The returned flag
            // serves both as roundCaps for the group's stroke style and as stroke mode for the
            // arrow's fill.
            boolean drawTo = lineFormat.beginArrow.drawTo(obtain3, lineFormat.weight, 1.0f, z3);
            Matrix matrix2 = new Matrix();
            matrix2.setRotate(degrees);
            // The rotation is about the origin, so it must come before the translation to the
            // line's start below. In the other order the arrow would swing around the origin
            // instead of turning in place.
            obtain3.transform(matrix2);
            PathData obtain4 = PathData.obtain();
            obtain4.loadFrom(obtain3);
            obtain4.translate(fArr[0], fArr[1]);
            obtain3.recycle();
            DomNode newNodeWithTag2 = DomNode.newNodeWithTag("g");
            long j3 = groupIdSeq;
            groupIdSeq = 1 + j3;
            newNodeWithTag2.setAttribute("id", String.valueOf(j3));
            applyStrokeStyle(lineFormat, newNodeWithTag2, drawTo, false);
            // The arrow's shadow transform uses the bounds of the whole line, not of the arrow:
            // rotate by the shadow angle and scale about the line's centre, then move by the
            // shadow offset.
            if (!shapeStyle.shadow.isDisabled() && shapeStyle.shadow.mode != 2) {
                PathData obtain5 = PathData.obtain();
                obtain5.appendPath(pathData);
                RecordedPath obtain6 = RecordedPath.obtain();
                obtain5.drawTo(obtain6);
                RectF rectF2 = new RectF();
                obtain6.computeBounds(rectF2, true);
                obtain6.recycle();
                obtain5.recycle();
                Matrix matrix3 = new Matrix();
                ShadowFormat shadowFormat = shapeStyle.shadow;
                if (shadowFormat.mode == 3) {
                    matrix2.postSkew((float) Math.tan(shadowFormat.angle), 0.0f);
                }
                matrix3.postRotate(shapeStyle.shadow.angle, rectF2.centerX(), rectF2.centerY());
                // The shadow scale is a percentage: 100 keeps the size, 50 halves it.
                matrix3.postScale(shapeStyle.shadow.scale * 0.01f, shapeStyle.shadow.scale * 0.01f, rectF2.centerX(), rectF2.centerY());
                PointF pointF = shapeStyle.shadow.offset;
                matrix3.postTranslate(pointF.x, pointF.y);
                DomNode buildShadowFilter2 = buildShadowFilter(shapeStyle, obtain4, true, matrix3);
                if (buildShadowFilter2 != null) {
                    domNode.addChild(buildShadowFilter2);
                }
            }
            // obtain4 is already rotated and placed, so it is passed as the shape path. pathData()
            // turns it into the d string during this call, which is why it can be recycled right
            // after.
            newNodeWithTag2.addChildren(buildFillElements(lineFormat.fill, rectF, obtain4, matrix, i2, drawTo, z4, f2, false, 0.0f));
            arrayList.add(newNodeWithTag2);
            obtain4.recycle();
        }
        if (!lineFormat.endArrow.isNone()) {
            float[] fArr3 = new float[2];
            float[] fArr4 = new float[2];
            RecordedPath obtain7 = RecordedPath.obtain();
            obtain.drawTo(obtain7);
            PathMeasure pathMeasure2 = new PathMeasure(obtain7, false);
            // sample the tangent slightly before the end so the arrow follows the line direction
            pathMeasure2.getPosTan(pathMeasure2.getLength() > 1.8f ? pathMeasure2.getLength() - 1.8f : pathMeasure2.getLength(), fArr3, fArr4);
            float degrees2 = (float) Math.toDegrees(Math.atan2(fArr4[1], fArr4[0]));
            // Only fArr3, the position, is used from this second call; degrees2 comes from the
            // earlier sample. For a line of length 50 the angle is taken at 48.2 and the arrow is
            // placed at 50, while a line of 1.8 or less takes both at its end.
            pathMeasure2.getPosTan(pathMeasure2.getLength(), fArr3, fArr4);
            RecordedPath obtain8 = RecordedPath.obtain();
            // Unlike the begin arrow, no half turn is added, so the end arrow keeps the line's own
            // direction.
            boolean drawTo2 = lineFormat.endArrow.drawTo(obtain8, lineFormat.weight, 1.0f, z3);
            obtain8.computeBounds(new RectF(), false);
            // Rotation and translation are combined in one matrix, with postTranslate applied
            // after the rotation, and the result is applied once the outline is loaded into
            // PathData.
            Matrix matrix4 = new Matrix();
            matrix4.setRotate(degrees2);
            matrix4.postTranslate(fArr3[0], fArr3[1]);
            PathData obtain9 = PathData.obtain();
            obtain9.loadFrom(obtain8);
            obtain9.transform(matrix4);
            obtain8.recycle();
            DomNode newNodeWithTag3 = DomNode.newNodeWithTag("g");
            long j4 = groupIdSeq;
            groupIdSeq = 1 + j4;
            newNodeWithTag3.setAttribute("id", String.valueOf(j4));
            applyStrokeStyle(lineFormat, newNodeWithTag3, drawTo2, false);
            if (!shapeStyle.shadow.isDisabled() && shapeStyle.shadow.mode != 2) {
                PathData obtain10 = PathData.obtain();
                obtain10.appendPath(pathData);
                RecordedPath obtain11 = RecordedPath.obtain();
                obtain10.drawTo(obtain11);
                RectF rectF3 = new RectF();
                obtain11.computeBounds(rectF3, true);
                obtain11.recycle();
                obtain10.recycle();
                Matrix matrix5 = new Matrix();
                ShadowFormat shadowFormat2 = shapeStyle.shadow;
                if (shadowFormat2.mode == 3) {
                    matrix4.postSkew((float) Math.tan(shadowFormat2.angle), 0.0f);
                }
                matrix5.postRotate(shapeStyle.shadow.angle, rectF3.centerX(), rectF3.centerY());
                matrix5.postScale(shapeStyle.shadow.scale * 0.01f, shapeStyle.shadow.scale * 0.01f, rectF3.centerX(), rectF3.centerY());
                PointF pointF2 = shapeStyle.shadow.offset;
                matrix5.postTranslate(pointF2.x, pointF2.y);
                DomNode buildShadowFilter3 = buildShadowFilter(shapeStyle, obtain9, true, matrix5);
                if (buildShadowFilter3 != null) {
                    domNode.addChild(buildShadowFilter3);
                }
            }
            // Same fill rules as the begin arrow: stroke mode follows this arrow's drawTo flag,
            // and z4 tells whether the line was trimmed.
            newNodeWithTag3.addChildren(buildFillElements(lineFormat.fill, rectF, obtain9, matrix, i2, drawTo2, z4, f2, false, 0.0f));
            arrayList.add(newNodeWithTag3);
            obtain7.recycle();
            obtain9.recycle();
        }
        // The untrimmed copy goes back to the pool only after both arrows have read their
        // positions from it.
        obtain.recycle();
        return arrayList;
    }

    /**
     * Returns the nodes that paint one shape with fillStyle. Shared patterns, gradients and clip
     * paths go into defsElement once per cache key, and the returned nodes refer to them by
     * url(#id). z2 selects stroke painting and z4 adds a stroke-width of f3; with either set, a
     * non-zero f2 switches back to filling. With neither, the shape is filled with no stroke.
     */
    public static List<DomNode> buildFillElements(FillStyle fillStyle, RectF rectF, PathData pathData, Matrix matrix, int i2, boolean z2, boolean z3, float f2, boolean z4, float f3) {
        ArrayList arrayList = new ArrayList();
        // The caller's rectF is mapped in place, so after this call it holds the transformed
        // rectangle, and every later use in this method sees those coordinates.
        if (matrix != null && rectF != null) {
            matrix.mapRect(rectF);
        }
        PathData pathData2;
        // Without a path the shape falls back to the rectangle itself, or to an empty path when
        // rectF is also null.
        if (pathData == null) {
            pathData2 = new PathData();
            if (rectF != null) {
                pathData2.addRect(rectF);
            }
        } else {
            pathData2 = pathData;
        }
        // Solid, hatch and texture fills each return one path, and linear and radial gradients
        // return one path each. A non-stroked rectangle gradient returns up to four clipped
        // groups.
        FillType fillType = fillStyle.getFillType();
        if (fillType == FillType.PT_None) {
            DomNode newNodeWithTag = DomNode.newNodeWithTag("path");
            long j2 = pathIdSeq;
            pathIdSeq = 1 + j2;
            newNodeWithTag.setAttribute("id", String.valueOf(j2));
            newNodeWithTag.setAttribute("d", pathData(pathData2, i2));
            newNodeWithTag.setAttribute("fill", "none");
            newNodeWithTag.setAttribute("stroke", "none");
        } else if (fillType == FillType.PT_SolidColor) {
            DomNode newNodeWithTag2 = DomNode.newNodeWithTag("path");
            long j3 = pathIdSeq;
            pathIdSeq = 1 + j3;
            newNodeWithTag2.setAttribute("id", String.valueOf(j3));
            newNodeWithTag2.setAttribute("d", pathData(pathData2, i2));
            EDColor firstColor = fillStyle.getFirstColor();
            // With neither stroke mode nor extra width, the result is a plain fill with no stroke.
            if (!z4 && !z2) {
                newNodeWithTag2.setAttribute("fill", firstColor.toRgbaString());
                newNodeWithTag2.setAttribute("stroke", "none");
            } else {
                if (z2) {
                    newNodeWithTag2.setAttribute("stroke", firstColor.toRgbaString());
                    newNodeWithTag2.setAttribute("fill", "none");
                    // In stroke mode the width is f2 but at least 1: f2 = 0.4 is written as "1.0",
                    // and f2 = 3 stays "3.0".
                    if (f2 < 1.0f) {
                        f2 = 1.0f;
                    }
                    newNodeWithTag2.setAttribute("stroke-width", String.valueOf(f2));
                } else if (f2 != 0.0f) {
                    newNodeWithTag2.setAttribute("fill", firstColor.toRgbaString());
                    newNodeWithTag2.setAttribute("stroke", "none");
                } else {
                    newNodeWithTag2.setAttribute("stroke", firstColor.toRgbaString());
                    newNodeWithTag2.setAttribute("fill", "none");
                    newNodeWithTag2.setAttribute("stroke-width", String.valueOf(1));
                }
                if (z4) {
                    newNodeWithTag2.setAttribute("stroke-width", String.valueOf(f3));
                }
            }
            // The opacity attribute is always written, named after the stroke mode: alpha 255
            // gives "1", and alpha 51 gives 51 / 255 = "0.2".
            if (firstColor.getAlpha() != 255) {
                newNodeWithTag2.setAttribute(z2 ? "stroke-opacity" : "fill-opacity", TextUtil.getEnglishDecimalFormat("0.##").format((firstColor.getAlpha() * 1.0f) / 255.0f));
            } else {
                newNodeWithTag2.setAttribute(z2 ? "stroke-opacity" : "fill-opacity", "1");
            }
            arrayList.add(newNodeWithTag2);
        } else if (fillType != FillType.PT_Linear && fillType != FillType.PT_Radial && fillType != FillType.PT_Rectangle && fillType != FillType.PT_Conical) {
            // Hatch needs at least two stops: stop 0 gives the hatch colour and opacity, and stop
            // 1 gives the background colour and opacity of the tile.
            if (fillType == FillType.PT_Hatch) {
                DomNode newNodeWithTag3 = DomNode.newNodeWithTag("path");
                long j4 = pathIdSeq;
                pathIdSeq = 1 + j4;
                newNodeWithTag3.setAttribute("id", String.valueOf(j4));
                newNodeWithTag3.setAttribute("d", pathData(pathData2, i2));
                // These opacities use String.valueOf without rounding, so alpha 128 becomes
                // "0.5019608". The same text enters the cache key.
                String valueOf = String.valueOf((fillStyle.getStops().get(0).getSecond().getAlpha() * 1.0f) / 255.0f);
                String valueOf2 = String.valueOf((fillStyle.getStops().get(1).getSecond().getAlpha() * 1.0f) / 255.0f);
                String rgbaString = fillStyle.getStops().get(0).getSecond().toRgbaString();
                String rgbaString2 = fillStyle.getStops().get(1).getSecond().toRgbaString();
                DomNode newNodeWithTag4 = DomNode.newNodeWithTag("g");
                long j5 = groupIdSeq;
                groupIdSeq = 1 + j5;
                newNodeWithTag4.setAttribute("id", String.valueOf(j5));
                // Background square of the tile, 32 by 32 at the origin, painted in the second
                // stop's colour.
                DomNode newNodeWithTag5 = DomNode.newNodeWithTag("rect");
                long j6 = nextRectId;
                nextRectId = 1 + j6;
                newNodeWithTag5.setAttribute("id", String.valueOf(j6));
                newNodeWithTag5.setAttribute("x", "0");
                newNodeWithTag5.setAttribute("y", "0");
                newNodeWithTag5.setAttribute("width", "32");
                newNodeWithTag5.setAttribute("height", "32");
                newNodeWithTag5.setAttribute("fill", rgbaString2);
                newNodeWithTag5.setAttribute("fill-opacity", valueOf2);
                newNodeWithTag4.addChild(newNodeWithTag5);
                float[] fArr = {32.0f, 32.0f};
                // createIcon receives the hatch style index, colour, opacity and the size array.
                // The pattern size is read from fArr after the call, so it is 32 by 32 unless
                // createIcon writes new values into the array.
                DomNode[] domNodeArr = SvgIcons.createIcon(fillStyle.getStyleIndex(), rgbaString, valueOf, fArr);
                if (domNodeArr != null) {
                    for (int i3 = 0; i3 < domNodeArr.length; i3++) {
                        newNodeWithTag4.addChild(domNodeArr[i3]);
                    }
                }
                DomNode newNodeWithTag6 = DomNode.newNodeWithTag("pattern");
                long j7 = patternIdSeq;
                patternIdSeq = 1 + j7;
                newNodeWithTag6.setAttribute("id", String.valueOf(j7));
                newNodeWithTag6.setAttribute("width", String.valueOf(fArr[0]));
                newNodeWithTag6.setAttribute("height", String.valueOf(fArr[1]));
                newNodeWithTag6.setAttribute("patternUnits", "userSpaceOnUse");
                // The key holds the hatch style index, the tile size, both colours and both
                // opacities.
                String cacheKey = "pattern" + fillStyle.getStyleIndex() + "width" + newNodeWithTag6.getAttribute("width") + "height" + newNodeWithTag6.getAttribute("height") + "fill" + rgbaString + "bg" + rgbaString2 + "opacity" + valueOf + "," + valueOf2;
                // str ends up holding the pattern id that the path's fill or stroke refers to.
                String str;
                // On a hit, the freshly built g and pattern are dropped, though their ids are
                // already taken, so numbering skips values. On a miss, both the tile group and the
                // pattern go into defs, and the pattern draws the tile through a use element
                // pointing at the group's id.
                if (patternCache.containsKey(cacheKey)) {
                    str = patternCache.get(cacheKey);
                } else {
                    defsElement.addChild(newNodeWithTag4);
                    defsElement.addChild(newNodeWithTag6);
                    str = newNodeWithTag6.getNodeId();
                    DomNode newNodeWithTag7 = DomNode.newNodeWithTag("use");
                    long j8 = useIdSeq;
                    useIdSeq = 1 + j8;
                    newNodeWithTag7.setAttribute("id", String.valueOf(j8));
                    newNodeWithTag7.setAttribute("xlink:href", "#" + newNodeWithTag4.getNodeId());
                    newNodeWithTag6.addChild(newNodeWithTag7);
                    patternCache.put(cacheKey, str);
                }
                // With z2 or z4, a non-zero f2 fills with the pattern and a zero f2 strokes with
                // it. setAttributeIfAbsent adds the f3 width because this branch sets no width
                // before it.
                if (z4 || z2) {
                    if (f2 != 0.0f) {
                        newNodeWithTag3.setAttribute("fill", "url(#" + str + ")");
                    } else {
                        newNodeWithTag3.setAttribute("stroke", "url(#" + str + ")");
                        newNodeWithTag3.setAttribute("fill", "none");
                    }
                    if (z4) {
                        newNodeWithTag3.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                    }
                } else {
                    newNodeWithTag3.setAttribute("stroke", "none");
                    newNodeWithTag3.setAttribute("fill", "url(#" + str + ")");
                }
                arrayList.add(newNodeWithTag3);
            } else if (fillType == FillType.PT_Texture) {
                String format;
                if (fillStyle.isUseBackground()) {
                    format = "file:///android_asset/" + fillStyle.getImageUrl();
                } else {
                    format = fillStyle.getImageUrl();
                }
                DomNode newNodeWithTag8 = DomNode.newNodeWithTag("path");
                long j9 = pathIdSeq;
                pathIdSeq = 1 + j9;
                newNodeWithTag8.setAttribute("id", String.valueOf(j9));
                newNodeWithTag8.setAttribute("d", pathData(pathData2, i2));
                String imageKey = "image" + format;
                String str6;
                String str7;
                // With scaling, the tile takes the rectangle's size rounded to whole units, so
                // 120.4 by 80.6 gives "120" and "81". Without scaling, or without a rectangle, the
                // tile is 50 by 50.
                if (rectF != null) {
                    str6 = fillStyle.isScaled() ? String.valueOf(Math.round(rectF.width())) : "50";
                    str7 = fillStyle.isScaled() ? String.valueOf(Math.round(rectF.height())) : "50";
                } else {
                    str6 = "50";
                    str7 = "50";
                }
                String cacheKey2 = imageKey + "width" + str6 + "height" + str7;
                String str8;
                if (patternCache.containsKey(cacheKey2)) {
                    str8 = patternCache.get(cacheKey2);
                } else {
                    DomNode newNodeWithTag9 = DomNode.newNodeWithTag("pattern");
                    long j10 = patternIdSeq;
                    patternIdSeq = 1 + j10;
                    newNodeWithTag9.setAttribute("id", String.valueOf(j10));
                    newNodeWithTag9.setAttribute("patternUnits", "userSpaceOnUse");
                    newNodeWithTag9.setAttribute("width", str6);
                    newNodeWithTag9.setAttribute("height", str7);
                    // imagePatternKey extends the same text with the pattern's viewbox attribute,
                    // and it is the key stored in patternCache below.
                    String imagePatternKey = imageKey + "width" + newNodeWithTag9.getAttribute("width") + "height" + newNodeWithTag9.getAttribute("height") + "viewbox" + newNodeWithTag9.getAttribute("viewbox");
                    if (patternCache.containsKey(imagePatternKey)) {
                        str8 = patternCache.get(imagePatternKey);
                    } else {
                        // The image is sized to the whole tile, so one copy of the image repeats
                        // once per tile.
                        DomNode newNodeWithTag10 = DomNode.newNodeWithTag("image");
                        long j11 = imageIdSeq;
                        imageIdSeq = 1 + j11;
                        newNodeWithTag10.setAttribute("id", String.valueOf(j11));
                        newNodeWithTag10.setAttribute("width", str6);
                        newNodeWithTag10.setAttribute("height", str7);
                        newNodeWithTag10.setAttribute("xlink:href", format);
                        newNodeWithTag9.addChild(newNodeWithTag10);
                        defsElement.addChild(newNodeWithTag9);
                        str8 = newNodeWithTag9.getNodeId();
                        patternCache.put(imagePatternKey, str8);
                        DomNode newNodeWithTag11 = DomNode.newNodeWithTag("use");
                        long j12 = useIdSeq;
                        useIdSeq = 1 + j12;
                        newNodeWithTag11.setAttribute("id", String.valueOf(j12));
                        newNodeWithTag9.addChild(newNodeWithTag11);
                        newNodeWithTag11.setAttribute("xlink:href", "#" + str8);
                    }
                }
                // Same stroke and fill rules as the hatch branch, with the image pattern as the
                // paint.
                if (z4 || z2) {
                    if (f2 != 0.0f) {
                        newNodeWithTag8.setAttribute("fill", "url(#" + str8 + ")");
                    } else {
                        newNodeWithTag8.setAttribute("stroke", "url(#" + str8 + ")");
                        newNodeWithTag8.setAttribute("fill", "none");
                    }
                    if (z4) {
                        newNodeWithTag8.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                    }
                } else {
                    newNodeWithTag8.setAttribute("stroke", "none");
                    newNodeWithTag8.setAttribute("fill", "url(#" + str8 + ")");
                }
                arrayList.add(newNodeWithTag8);
            }
        } else {
            // "0.#" keeps one decimal for path coordinates in the rectangle gradient. "0.##" keeps
            // two for percentages and radial values, so 33.333 becomes "33.33".
            DecimalFormat englishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
            DecimalFormat englishDecimalFormat2 = TextUtil.getEnglishDecimalFormat("0.##");
            if (fillType == FillType.PT_Linear) {
                DomNode newNodeWithTag12 = DomNode.newNodeWithTag("path");
                long j13 = pathIdSeq;
                pathIdSeq = 1 + j13;
                newNodeWithTag12.setAttribute("id", String.valueOf(j13));
                newNodeWithTag12.setAttribute("d", pathData(pathData2, i2));
                DomNode newNodeWithTag13 = DomNode.newNodeWithTag("linearGradient");
                long j14 = linearGradientIdSeq;
                linearGradientIdSeq = 1 + j14;
                newNodeWithTag13.setAttribute("id", String.valueOf(j14));
                // The stops are added to the gradient node now, and the returned key already
                // covers them after the "linear" prefix. The vector coordinates are appended
                // below, so equal stops with different directions get different keys.
                String buildGradientStops = buildGradientStops(newNodeWithTag13, "linear", fillStyle.getStops());
                // With z3 set, a direction that is a multiple of 90 uses fixed percentage vectors:
                // 0 or 360 runs left to right, 90 top to bottom, 180 right to left and 270 bottom
                // to top.
                if (fillStyle.getLinearDirection() % 90 == 0 && z3) {
                    if (fillStyle.getLinearDirection() != 0 && fillStyle.getLinearDirection() != 360) {
                        if (fillStyle.getLinearDirection() == 90) {
                            newNodeWithTag13.setAttribute("x1", "0%");
                            newNodeWithTag13.setAttribute("y1", "0%");
                            newNodeWithTag13.setAttribute("x2", "0%");
                            newNodeWithTag13.setAttribute("y2", "100%");
                            buildGradientStops = buildGradientStops + "0%0%0%100%";
                        } else if (fillStyle.getLinearDirection() == 180) {
                            newNodeWithTag13.setAttribute("x1", "100%");
                            newNodeWithTag13.setAttribute("y1", "0%");
                            newNodeWithTag13.setAttribute("x2", "0%");
                            newNodeWithTag13.setAttribute("y2", "0%");
                            buildGradientStops = buildGradientStops + "100%0%0%0%";
                        } else if (fillStyle.getLinearDirection() == 270) {
                            newNodeWithTag13.setAttribute("x1", "0%");
                            newNodeWithTag13.setAttribute("y1", "100%");
                            newNodeWithTag13.setAttribute("x2", "0%");
                            newNodeWithTag13.setAttribute("y2", "0%");
                            buildGradientStops = buildGradientStops + "0%100%0%0%";
                        }
                    } else {
                        newNodeWithTag13.setAttribute("x1", "0%");
                        newNodeWithTag13.setAttribute("y1", "0%");
                        newNodeWithTag13.setAttribute("x2", "100%");
                        newNodeWithTag13.setAttribute("y2", "0%");
                        buildGradientStops = buildGradientStops + "0%0%100%0%";
                    }
                } else {
                    // Any other angle, or z3 unset, takes its end points from
                    // computeGradientPoints over the rectangle, the direction and the stop
                    // offsets. Nothing is set when rectF is null, and the key then holds only the
                    // stops.
                    int size = fillStyle.getStops().size();
                    float[] fArr2 = new float[size];
                    for (int i4 = 0; i4 < size; i4++) {
                        fArr2[i4] = fillStyle.getStops().get(i4).getFirst().floatValue();
                    }
                    if (rectF != null) {
                        PointF[] computeGradientPoints = fillStyle.computeGradientPoints(rectF, fillStyle.getLinearDirection(), fArr2);
                        // The points are made relative to the rectangle's top-left and written as
                        // percentages of its size: left 10, width 200 and a point at x 60 give (60
                        // - 10) / 200 × 100 = 25%.
                        computeGradientPoints[0].offset(-rectF.left, -rectF.top);
                        computeGradientPoints[1].offset(-rectF.left, -rectF.top);
                        newNodeWithTag13.setAttribute("x1", englishDecimalFormat2.format((computeGradientPoints[0].x / rectF.width()) * 100.0f) + "%");
                        newNodeWithTag13.setAttribute("y1", englishDecimalFormat2.format((computeGradientPoints[0].y / rectF.height()) * 100.0f) + "%");
                        newNodeWithTag13.setAttribute("x2", englishDecimalFormat2.format((computeGradientPoints[1].x / rectF.width()) * 100.0f) + "%");
                        newNodeWithTag13.setAttribute("y2", englishDecimalFormat2.format((computeGradientPoints[1].y / rectF.height()) * 100.0f) + "%");
                        // reflect mirrors the gradient beyond its end points instead of holding
                        // the end colours.
                        newNodeWithTag13.setAttribute("spreadMethod", "reflect");
                        buildGradientStops = buildGradientStops + "x1" + newNodeWithTag13.getAttribute("x1") + "y1" + newNodeWithTag13.getAttribute("y1") + "x2" + newNodeWithTag13.getAttribute("x2") + "y2" + newNodeWithTag13.getAttribute("y2");
                    }
                }
                // The new node's id is kept only on a cache miss, when the node is also added to
                // defs. On a hit the earlier gradient's id is used, and the new node, stops
                // included, stays out of the document.
                String nodeId3 = newNodeWithTag13.getNodeId();
                if (patternCache.containsKey(buildGradientStops)) {
                    nodeId3 = patternCache.get(buildGradientStops);
                } else {
                    patternCache.put(buildGradientStops, nodeId3);
                    defsElement.addChild(newNodeWithTag13);
                }
                // With z2 or z4, a non-zero f2 fills with the gradient and a zero f2 strokes with
                // it; otherwise the shape is filled.
                if (z4 || z2) {
                    if (f2 != 0.0f) {
                        newNodeWithTag12.setAttribute("fill", "url(#" + nodeId3 + ")");
                        newNodeWithTag12.setAttribute("stroke", "none");
                    } else {
                        newNodeWithTag12.setAttribute("stroke", "url(#" + nodeId3 + ")");
                        newNodeWithTag12.setAttribute("fill", "none");
                    }
                    if (z4) {
                        newNodeWithTag12.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                    }
                } else {
                    newNodeWithTag12.setAttribute("fill", "url(#" + nodeId3 + ")");
                    newNodeWithTag12.setAttribute("stroke", "none");
                }
                arrayList.add(newNodeWithTag12);
            } else if (fillType == FillType.PT_Radial) {
                // rectF must not be null in this branch. The radius is based on the larger side of
                // rectF, while the centre starts from the bounds of the path itself.
                float width = rectF.width() > rectF.height() ? rectF.width() : rectF.height();
                RecordedPath obtain = RecordedPath.obtain();
                pathData2.drawTo(obtain);
                RectF rectF3 = new RectF();
                obtain.computeBounds(rectF3, false);
                obtain.recycle();
                DomNode newNodeWithTag14 = DomNode.newNodeWithTag("path");
                long j15 = pathIdSeq;
                pathIdSeq = 1 + j15;
                newNodeWithTag14.setAttribute("id", String.valueOf(j15));
                newNodeWithTag14.setAttribute("d", pathData(pathData2, i2));
                DomNode newNodeWithTag15 = DomNode.newNodeWithTag("radialGradient");
                long j16 = radialGradientIdSeq;
                radialGradientIdSeq = 1 + j16;
                newNodeWithTag15.setAttribute("id", String.valueOf(j16));
                String buildGradientStops2 = buildGradientStops(newNodeWithTag15, "radial", fillStyle.getStops());
                int focusX = fillStyle.getFocusX();
                int focusY = fillStyle.getFocusY();
                // radius in percent of the larger side, derived from the focus position
                int radiusPercent = (focusX != 100 && focusX != 0) || (focusY != 100 && focusY != 0)
                        ? (focusX == 50 && focusY == 50 ? 50 : (int) Math.sqrt(focusX * focusX + focusY * focusY)) : 100;
                // Radius from the focus: (50,50) gives 50, (30,40) gives sqrt(900 + 1600) = 50 and
                // (20,0) gives 20. When both values are 0 or 100, as in (0,100), the radius is
                // 100. For a 200 by 100 rectangle with focus (30,40), r = 50 × 0.01 × 200 = 100.
                float focusXRatio = focusX * 0.01f;
                // The centre is the path bounds' top-left moved by the focus percentages of
                // rectF's size: bounds left 10, width 200 and focusX 30 give cx = 10 + 60 = 70. fx
                // and fy repeat the same values, so the focal point is the centre.
                newNodeWithTag15.setAttribute("cx", englishDecimalFormat2.format(rectF3.left + rectF.width() * focusXRatio));
                float focusYRatio = focusY * 0.01f;
                newNodeWithTag15.setAttribute("cy", englishDecimalFormat2.format(rectF3.top + rectF.height() * focusYRatio));
                newNodeWithTag15.setAttribute("fx", englishDecimalFormat2.format(rectF3.left + focusXRatio * rectF.width()));
                newNodeWithTag15.setAttribute("fy", englishDecimalFormat2.format(rectF3.top + focusYRatio * rectF.height()));
                newNodeWithTag15.setAttribute("r", englishDecimalFormat2.format(radiusPercent * 0.01f * width));
                // gradientUnits follows z3; the coordinates above are computed the same way in
                // both cases.
                if (z3) {
                    newNodeWithTag15.setAttribute("gradientUnits", "userSpaceOnUse");
                } else {
                    newNodeWithTag15.setAttribute("gradientUnits", "objectBoundingBox");
                }
                newNodeWithTag15.setAttribute("spreadMethod", "reflect");
                // The cache key covers the stops plus the cx, cy and r values written above.
                String cacheKey3 = buildGradientStops2 + "cx" + newNodeWithTag15.getAttribute("cx") + "cy" + newNodeWithTag15.getAttribute("cy") + "r" + newNodeWithTag15.getAttribute("r");
                String str8;
                if (patternCache.containsKey(cacheKey3)) {
                    str8 = patternCache.get(cacheKey3);
                } else {
                    defsElement.addChild(newNodeWithTag15);
                    str8 = newNodeWithTag15.getNodeId();
                    patternCache.put(cacheKey3, str8);
                }
                if (z4 || z2) {
                    if (f2 != 0.0f) {
                        newNodeWithTag14.setAttribute("fill", "url(#" + str8 + ")");
                        newNodeWithTag14.setAttribute("stroke", "none");
                    } else {
                        newNodeWithTag14.setAttribute("stroke", "url(#" + str8 + ")");
                        newNodeWithTag14.setAttribute("fill", "none");
                    }
                    if (z4) {
                        newNodeWithTag14.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                    }
                } else {
                    newNodeWithTag14.setAttribute("fill", "url(#" + str8 + ")");
                    newNodeWithTag14.setAttribute("stroke", "none");
                }
                arrayList.add(newNodeWithTag14);
            } else {
                String str18 = "stroke";
                if (fillType == FillType.PT_Rectangle) {
                    // In stroke mode no gradient is built. The outline is painted in the last
                    // stop's colour, as a fill instead when f2 is non-zero, with an opacity
                    // attribute only below full alpha, and the method returns at once.
                    if (z2) {
                        DomNode newNodeWithTag16 = DomNode.newNodeWithTag("path");
                        long j17 = pathIdSeq;
                        pathIdSeq = 1 + j17;
                        newNodeWithTag16.setAttribute("id", String.valueOf(j17));
                        newNodeWithTag16.setAttribute("d", pathData(pathData2, i2));
                        int size3 = fillStyle.getStops().size();
                        int[] iArr = new int[size3];
                        for (int i5 = 0; i5 < size3; i5++) {
                            iArr[i5] = fillStyle.getStops().get(i5).getSecond().getArgb();
                        }
                        if (f2 != 0.0f) {
                            str18 = "fill";
                        }
                        int last = size3 - 1;
                        newNodeWithTag16.setAttribute(str18, ColorUtils.colorToHex(iArr[last]));
                        if (Color.alpha(iArr[last]) != 255) {
                            newNodeWithTag16.setAttribute(str18 + "-opacity", englishDecimalFormat2.format((Color.alpha(iArr[last]) * 1.0f) / 255.0f));
                        }
                        arrayList.add(newNodeWithTag16);
                        return arrayList;
                    }
                    // The focus point is placed by percentages of rectF: a 100 by 50 rectangle at
                    // the origin with focus (25,50) puts it at (25,25). The clip path holds the
                    // shape's own outline, so every triangle below is cut to the shape.
                    float focusX2 = fillStyle.getFocusX();
                    float focusY2 = fillStyle.getFocusY();
                    PointF pointF2 = new PointF(rectF.centerX(), rectF.centerY());
                    pointF2.x = rectF.left + (rectF.width() * focusX2 * 0.01f);
                    pointF2.y = rectF.top + (rectF.height() * focusY2 * 0.01f);
                    String sb2 = "rectangle" + focusX2 + focusY2 + pointF2.x + pointF2.y;
                    DomNode newNodeWithTag17 = DomNode.newNodeWithTag("clipPath");
                    long j18 = clipPathIdSeq;
                    clipPathIdSeq = 1 + j18;
                    newNodeWithTag17.setAttribute("id", String.valueOf(j18));
                    String nodeId5 = newNodeWithTag17.getNodeId();
                    DomNode newNodeWithTag18 = DomNode.newNodeWithTag("path");
                    long j19 = pathIdSeq;
                    pathIdSeq = 1 + j19;
                    newNodeWithTag18.setAttribute("id", String.valueOf(j19));
                    newNodeWithTag18.setAttribute("d", pathData(pathData2, i2));
                    newNodeWithTag17.addChild(newNodeWithTag18);
                    // each side of the rectangle is filled by a triangle running from the edge to the focus point
                    if (((double) focusY2) > 0.0d) {
                        DomNode newNodeWithTag19 = DomNode.newNodeWithTag("linearGradient");
                        long j20 = linearGradientIdSeq;
                        linearGradientIdSeq = 1 + j20;
                        newNodeWithTag19.setAttribute("id", String.valueOf(j20));
                        newNodeWithTag19.setAttribute("x1", "0%");
                        newNodeWithTag19.setAttribute("y1", "100%");
                        newNodeWithTag19.setAttribute("x2", "0%");
                        newNodeWithTag19.setAttribute("y2", "0%");
                        newNodeWithTag19.setAttribute("spreadMethod", "reflect");
                        // The direction text is passed as the key prefix, so the four triangle
                        // gradients get four different cache keys even with identical stops.
                        String buildGradientStops3 = buildGradientStops(newNodeWithTag19, "0%100%0%0%", fillStyle.getStops());
                        String str2;
                        if (patternCache.containsKey(buildGradientStops3)) {
                            str2 = patternCache.get(buildGradientStops3);
                        } else {
                            str2 = newNodeWithTag19.getNodeId();
                            patternCache.put(buildGradientStops3, str2);
                            defsElement.addChild(newNodeWithTag19);
                        }
                        sb2 = sb2 + buildGradientStops3;
                        DomNode newNodeWithTag20 = DomNode.newNodeWithTag("g");
                        long j21 = groupIdSeq;
                        groupIdSeq = 1 + j21;
                        newNodeWithTag20.setAttribute("id", String.valueOf(j21));
                        arrayList.add(newNodeWithTag20);
                        // Every triangle group is clipped by the same clip path. Its id is known
                        // before the clip path itself is added to defs at the end.
                        newNodeWithTag20.setAttribute("clip-path", "url(#" + nodeId5 + ")");
                        DomNode newNodeWithTag21 = DomNode.newNodeWithTag("path");
                        long j22 = pathIdSeq;
                        pathIdSeq = 1 + j22;
                        newNodeWithTag21.setAttribute("id", String.valueOf(j22));
                        newNodeWithTag20.addChild(newNodeWithTag21);
                        // The top triangle spans the top edge and the focus. Its apex sits 0.1
                        // past the focus, away from the edge, as the other three do in their own
                        // directions, so neighbouring triangles overlap slightly at the focus.
                        newNodeWithTag21.setAttribute("d", "M" + englishDecimalFormat.format(rectF.left) + "," + englishDecimalFormat.format(rectF.top) + "L" + englishDecimalFormat.format(rectF.right) + "," + englishDecimalFormat.format(rectF.top) + "L" + englishDecimalFormat.format(pointF2.x) + "," + englishDecimalFormat.format(pointF2.y + 0.1d) + "z");
                        newNodeWithTag21.setAttribute("fill", "url(#" + str2 + ")");
                        newNodeWithTag21.setAttribute("stroke", "none");
                        // With z4, each triangle is also stroked with its own gradient at width
                        // f3.
                        if (z4) {
                            newNodeWithTag21.setAttribute("stroke", "url(#" + str2 + ")");
                            newNodeWithTag21.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                        }
                    }
                    if (((double) focusX2) < 100.0d) {
                        DomNode newNodeWithTag22 = DomNode.newNodeWithTag("linearGradient");
                        long j23 = linearGradientIdSeq;
                        linearGradientIdSeq = 1 + j23;
                        newNodeWithTag22.setAttribute("id", String.valueOf(j23));
                        newNodeWithTag22.setAttribute("x1", "0%");
                        newNodeWithTag22.setAttribute("y1", "0%");
                        newNodeWithTag22.setAttribute("x2", "100%");
                        newNodeWithTag22.setAttribute("y2", "0%");
                        newNodeWithTag22.setAttribute("spreadMethod", "reflect");
                        // The right triangle's gradient runs left to right, between the focus and
                        // the right edge.
                        String buildGradientStops4 = buildGradientStops(newNodeWithTag22, "0%0%100%0%", fillStyle.getStops());
                        String str3;
                        if (patternCache.containsKey(buildGradientStops4)) {
                            str3 = patternCache.get(buildGradientStops4);
                        } else {
                            str3 = newNodeWithTag22.getNodeId();
                            patternCache.put(buildGradientStops4, str3);
                            defsElement.addChild(newNodeWithTag22);
                        }
                        sb2 = sb2 + buildGradientStops4;
                        DomNode newNodeWithTag23 = DomNode.newNodeWithTag("g");
                        long j24 = groupIdSeq;
                        groupIdSeq = 1 + j24;
                        newNodeWithTag23.setAttribute("id", String.valueOf(j24));
                        arrayList.add(newNodeWithTag23);
                        newNodeWithTag23.setAttribute("clip-path", "url(#" + nodeId5 + ")");
                        DomNode newNodeWithTag24 = DomNode.newNodeWithTag("path");
                        long j25 = pathIdSeq;
                        pathIdSeq = 1 + j25;
                        newNodeWithTag24.setAttribute("id", String.valueOf(j25));
                        newNodeWithTag23.addChild(newNodeWithTag24);
                        newNodeWithTag24.setAttribute("d", "M" + englishDecimalFormat.format(rectF.right) + "," + englishDecimalFormat.format(rectF.top) + "L" + englishDecimalFormat.format(rectF.right) + "," + englishDecimalFormat.format(rectF.bottom) + "L" + englishDecimalFormat.format(pointF2.x - 0.1d) + "," + englishDecimalFormat.format(pointF2.y) + "z");
                        newNodeWithTag24.setAttribute("fill", "url(#" + str3 + ")");
                        newNodeWithTag24.setAttribute("stroke", "none");
                        if (z4) {
                            newNodeWithTag24.setAttribute("stroke", "url(#" + str3 + ")");
                            newNodeWithTag24.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                        }
                    }
                    if (((double) focusY2) < 100.0d) {
                        DomNode newNodeWithTag25 = DomNode.newNodeWithTag("linearGradient");
                        long j26 = linearGradientIdSeq;
                        linearGradientIdSeq = 1 + j26;
                        newNodeWithTag25.setAttribute("id", String.valueOf(j26));
                        newNodeWithTag25.setAttribute("x1", "0%");
                        newNodeWithTag25.setAttribute("y1", "0%");
                        newNodeWithTag25.setAttribute("x2", "0%");
                        newNodeWithTag25.setAttribute("y2", "100%");
                        newNodeWithTag25.setAttribute("spreadMethod", "reflect");
                        // The bottom triangle's gradient runs top to bottom, between the focus and
                        // the bottom edge.
                        String buildGradientStops5 = buildGradientStops(newNodeWithTag25, "0%0%0%100%", fillStyle.getStops());
                        String str4;
                        if (patternCache.containsKey(buildGradientStops5)) {
                            str4 = patternCache.get(buildGradientStops5);
                        } else {
                            str4 = newNodeWithTag25.getNodeId();
                            patternCache.put(buildGradientStops5, str4);
                            defsElement.addChild(newNodeWithTag25);
                        }
                        sb2 = sb2 + buildGradientStops5;
                        DomNode newNodeWithTag26 = DomNode.newNodeWithTag("g");
                        long j27 = groupIdSeq;
                        groupIdSeq = 1 + j27;
                        newNodeWithTag26.setAttribute("id", String.valueOf(j27));
                        arrayList.add(newNodeWithTag26);
                        newNodeWithTag26.setAttribute("clip-path", "url(#" + nodeId5 + ")");
                        DomNode newNodeWithTag27 = DomNode.newNodeWithTag("path");
                        long j28 = pathIdSeq;
                        pathIdSeq = 1 + j28;
                        newNodeWithTag27.setAttribute("id", String.valueOf(j28));
                        newNodeWithTag26.addChild(newNodeWithTag27);
                        newNodeWithTag27.setAttribute("d", "M" + englishDecimalFormat.format(rectF.right) + "," + englishDecimalFormat.format(rectF.bottom) + "L" + englishDecimalFormat.format(rectF.left) + "," + englishDecimalFormat.format(rectF.bottom) + "L" + englishDecimalFormat.format(pointF2.x) + "," + englishDecimalFormat.format(pointF2.y - 0.1d) + "z");
                        newNodeWithTag27.setAttribute("fill", "url(#" + str4 + ")");
                        newNodeWithTag27.setAttribute("stroke", "none");
                        if (z4) {
                            newNodeWithTag27.setAttribute("stroke", "url(#" + str4 + ")");
                            newNodeWithTag27.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                        }
                    }
                    if (((double) focusX2) > 0.0d) {
                        DomNode newNodeWithTag28 = DomNode.newNodeWithTag("linearGradient");
                        long j29 = linearGradientIdSeq;
                        linearGradientIdSeq = 1 + j29;
                        newNodeWithTag28.setAttribute("id", String.valueOf(j29));
                        newNodeWithTag28.setAttribute("x1", "100%");
                        newNodeWithTag28.setAttribute("y1", "0%");
                        newNodeWithTag28.setAttribute("x2", "0%");
                        newNodeWithTag28.setAttribute("y2", "0%");
                        newNodeWithTag28.setAttribute("spreadMethod", "reflect");
                        // The left triangle's gradient runs right to left, between the focus and
                        // the left edge.
                        String buildGradientStops6 = buildGradientStops(newNodeWithTag28, "100%0%0%0%", fillStyle.getStops());
                        String str5;
                        if (patternCache.containsKey(buildGradientStops6)) {
                            str5 = patternCache.get(buildGradientStops6);
                        } else {
                            str5 = newNodeWithTag28.getNodeId();
                            patternCache.put(buildGradientStops6, str5);
                            defsElement.addChild(newNodeWithTag28);
                        }
                        sb2 = sb2 + buildGradientStops6;
                        DomNode newNodeWithTag29 = DomNode.newNodeWithTag("g");
                        long j30 = groupIdSeq;
                        groupIdSeq = 1 + j30;
                        newNodeWithTag29.setAttribute("id", String.valueOf(j30));
                        arrayList.add(newNodeWithTag29);
                        newNodeWithTag29.setAttribute("clip-path", "url(#" + nodeId5 + ")");
                        DomNode newNodeWithTag30 = DomNode.newNodeWithTag("path");
                        long j31 = pathIdSeq;
                        pathIdSeq = 1 + j31;
                        newNodeWithTag30.setAttribute("id", String.valueOf(j31));
                        newNodeWithTag29.addChild(newNodeWithTag30);
                        newNodeWithTag30.setAttribute("d", "M" + englishDecimalFormat.format(rectF.left) + "," + englishDecimalFormat.format(rectF.top) + "L" + englishDecimalFormat.format(rectF.left) + "," + englishDecimalFormat.format(rectF.bottom) + "L" + englishDecimalFormat.format(pointF2.x + 0.1d) + "," + englishDecimalFormat.format(pointF2.y) + "z");
                        newNodeWithTag30.setAttribute("fill", "url(#" + str5 + ")");
                        newNodeWithTag30.setAttribute("stroke", "none");
                        if (z4) {
                            newNodeWithTag30.setAttribute("stroke", "url(#" + str5 + ")");
                            newNodeWithTag30.setAttributeIfAbsent("stroke-width", String.valueOf(f3));
                        }
                    }
                    // sb2 joins the focus values and the keys of all drawn triangles and is stored
                    // with the clip path's id. The clip path itself is added to defs on every
                    // call, whether or not the key was already present.
                    if (!patternCache.containsKey(sb2)) {
                        String clipId = newNodeWithTag17.getNodeId();
                        patternCache.put(sb2, clipId);
                    }
                    defsElement.addChild(newNodeWithTag17);
                }
            }
        }
        return arrayList;
    }

    /**
     * Alignment is read as bit flags in a fixed order: 4 for centre, 2 for right, 8 for justify. A
     * value with several bits takes the first match, so 6 gives centre. Null, or none of these
     * bits, gives left.
     */
    public static String textAlignCss(ParagraphFormat paragraphFormat) {
        String str = "text-align:left;";
        if (paragraphFormat == null) {
            return str;
        }
        if ((paragraphFormat.getAlignment() & 4) > 0) {
            str = "text-align:center;";
        } else if ((paragraphFormat.getAlignment() & 2) > 0) {
            str = "text-align:right;";
        } else if ((paragraphFormat.getAlignment() & 8) > 0) {
            str = "text-align:justify;";
        }
        return str;
    }

    /**
     * Serialises the points into an SVG path string with no separators between commands, such as
     * "M0,0L10,0L10,5z". Kind 0 is a move, 1 a line, 2 a curve spanning this point and the next
     * two, and 4 a close; other kinds add nothing. Coordinates keep at most one decimal, so 12.34
     * is written "12.3".
     */
    public static String pathData(PathData pathData, int curveMode) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat englishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.#");
        for (int i = 0; i < pathData.getPoints().size(); i++) {
            int kind = pathData.getPoints().get(i).getKind();
            if (kind != 0) {
                if (kind != 1) {
                    if (kind != 2) {
                        if (kind == 4) {
                            sb.append("z");
                        }
                    } else {
                        // a curve uses this point and the next two
                        if (curveMode == 102) {
                            // Mode 102 replaces the curve with a straight line to its end point.
                            sb.append("L");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().y));
                        } else if (curveMode == 103) {
                            // Mode 103 replaces the curve with a polyline through both control
                            // points and the end point.
                            sb.append("L");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().y));
                            sb.append("L");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 1).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 1).getFirst().y));
                            sb.append("L");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().y));
                        } else {
                            // Any other mode writes a cubic Bézier, with the two control points
                            // first and the end point last.
                            sb.append("C");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().y));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 1).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 1).getFirst().y));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().x));
                            sb.append(",");
                            sb.append(englishDecimalFormat.format(pathData.getPoints().get(i + 2).getFirst().y));
                        }
                        // Skips the two points the curve has consumed. A curve point therefore
                        // needs at least two more points after it in the list.
                        i += 2;
                    }
                } else {
                    sb.append("L");
                    sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().x));
                    sb.append(",");
                    sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().y));
                }
            } else {
                sb.append("M");
                sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().x));
                sb.append(",");
                sb.append(englishDecimalFormat.format(pathData.getPoints().get(i).getFirst().y));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a filter in defsElement and returns a path of the shadow shape that uses it; the
     * caller still has to add that path. A null path gives null and adds nothing. The path is
     * copied first, so the caller's PathData is never transformed.
     */
    public static DomNode buildShadowFilter(ShapeStyle shapeStyle, PathData pathData, boolean outlined, Matrix matrix) {
        ShadowFormat shadowFormat = shapeStyle.shadow;
        if (pathData == null) {
            return null;
        }
        RectF rectF = new RectF();
        PathData obtain = PathData.obtain();
        obtain.appendPath(pathData);
        RecordedPath obtain2 = RecordedPath.obtain();
        obtain.drawTo(obtain2);
        obtain2.computeBounds(rectF, true);
        obtain2.recycle();
        // Without a given matrix, one is built from the shadow mode; modes other than 1 and 3 keep
        // the identity.
        if (matrix == null) {
            Matrix matrix2 = new Matrix();
            int mode = shadowFormat.mode;
            if (mode == 1) {
                float centerX = rectF.centerX();
                float centerY = rectF.centerY();
                // Mode 1 rotates by the shadow angle and scales by the percentage about the
                // shape's centre, then moves by the offset.
                matrix2.postRotate(shadowFormat.angle, centerX, centerY);
                matrix2.postScale(shadowFormat.scale * 0.01f, shadowFormat.scale * 0.01f, centerX, centerY);
                PointF pointF = shadowFormat.offset;
                matrix2.postTranslate(pointF.x, pointF.y);
            } else if (mode == 3) {
                float centerX2 = rectF.centerX();
                float bottom = rectF.bottom;
                float degrees = shadowFormat.angle;
                // Mode 3 pivots on the bottom centre: the height is multiplied by cos(angle),
                // skewed horizontally by -sin(angle), then scaled by the percentage and moved by
                // the offset. At 60 degrees the height halves and the skew factor is about -0.866.
                matrix2.postScale(1.0f, (float) Math.cos(Math.toRadians(degrees)), centerX2, bottom);
                matrix2.postSkew((float) (-Math.sin(Math.toRadians(degrees))), 0.0f, centerX2, bottom);
                matrix2.postScale(1.0f, shadowFormat.scale * 0.01f, centerX2, bottom);
                PointF pointF2 = shadowFormat.offset;
                matrix2.postTranslate(pointF2.x, pointF2.y);
            }
            matrix = matrix2;
        }
        // The copy is transformed, but the filter width and height below still come from the
        // untransformed bounds.
        obtain.transform(matrix);
        DomNode newNodeWithTag = DomNode.newNodeWithTag("filter");
        long filterId = filterIdSeq;
        filterIdSeq = 1 + filterId;
        // Filter ids carry a "filter" prefix, such as "filter3", and the same value is read back
        // for the url reference at the end.
        newNodeWithTag.setAttributeIfAbsent("id", "filter" + String.valueOf(filterId));
        defsElement.addChild(newNodeWithTag);
        newNodeWithTag.setAttribute("width", String.valueOf(rectF.width()));
        newNodeWithTag.setAttribute("height", String.valueOf(rectF.height()));
        int mode = shadowFormat.mode;
        if (mode == 1) {
            // Mode 1 offsets by a fixed 30 on both axes and blurs by the shadow's blur value.
            DomNode newNodeWithTag2 = DomNode.newNodeWithTag("feOffset");
            newNodeWithTag.addChild(newNodeWithTag2);
            newNodeWithTag2.setAttribute("dx", String.valueOf(30));
            newNodeWithTag2.setAttribute("dy", String.valueOf(30));
            DomNode newNodeWithTag3 = DomNode.newNodeWithTag("feGaussianBlur");
            newNodeWithTag.addChild(newNodeWithTag3);
            newNodeWithTag3.setAttribute("result", "blurOut");
            newNodeWithTag3.setAttribute("in", "offOut");
            newNodeWithTag3.setAttribute("stdDeviation", String.valueOf(shadowFormat.blur));
        } else if (mode == 2) {
            // Mode 2 builds an inner shadow: a transparent flood, the source blended over it as
            // "shape", and then the source alpha alone as "hardAlpha".
            DomNode newNodeWithTag4 = DomNode.newNodeWithTag("feFlood");
            newNodeWithTag.addChild(newNodeWithTag4);
            newNodeWithTag4.setAttribute("flood-opacity", "0");
            newNodeWithTag4.setAttribute("result", "BackgroundImageFix");
            DomNode newNodeWithTag5 = DomNode.newNodeWithTag("feBlend");
            newNodeWithTag.addChild(newNodeWithTag5);
            newNodeWithTag5.setAttribute("mode", "normal");
            newNodeWithTag5.setAttribute("in", "SourceGraphic");
            newNodeWithTag5.setAttribute("in2", "BackgroundImageFix");
            newNodeWithTag5.setAttribute("result", "shape");
            DomNode newNodeWithTag6 = DomNode.newNodeWithTag("feColorMatrix");
            newNodeWithTag.addChild(newNodeWithTag6);
            newNodeWithTag6.setAttribute("type", "matrix");
            newNodeWithTag6.setAttribute("in", "SourceAlpha");
            newNodeWithTag6.setAttribute("result", "hardAlpha");
            // Each row of this 4 by 5 matrix produces one output channel. The colour rows are all
            // zero and the last row copies alpha, so hardAlpha is black with the source's alpha.
            newNodeWithTag6.setAttribute("values", "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1 0");
            DomNode offsetNode = DomNode.newNodeWithTag("feOffset");
            newNodeWithTag.addChild(offsetNode);
            offsetNode.setAttribute("dx", String.valueOf(shadowFormat.offset.x));
            offsetNode.setAttribute("dy", String.valueOf(shadowFormat.offset.y));
            DomNode newNodeWithTag7 = DomNode.newNodeWithTag("feGaussianBlur");
            newNodeWithTag.addChild(newNodeWithTag7);
            newNodeWithTag7.setAttribute("stdDeviation", String.valueOf(shadowFormat.blur));
            // Arithmetic with k2 = -1 and k3 = 1 gives hardAlpha minus the shifted, blurred input.
            // This keeps only the part of the shape that the moved blur does not cover.
            DomNode newNodeWithTag8 = DomNode.newNodeWithTag("feComposite");
            newNodeWithTag.addChild(newNodeWithTag8);
            newNodeWithTag8.setAttribute("in2", "hardAlpha");
            newNodeWithTag8.setAttribute("operator", "arithmetic");
            newNodeWithTag8.setAttribute("k2", "-1");
            newNodeWithTag8.setAttribute("k3", "1");
            int argb = shadowFormat.color.getArgb();
            float red = Color.red(argb) / 255.0f;
            float green = Color.green(argb) / 255.0f;
            float blue = Color.blue(argb) / 255.0f;
            float alpha = Color.alpha(argb) / 255.0f;
            DomNode newNodeWithTag9 = DomNode.newNodeWithTag("feColorMatrix");
            newNodeWithTag.addChild(newNodeWithTag9);
            newNodeWithTag9.setAttribute("type", "matrix");
            // The composite is recoloured to the shadow colour, with channels in 0 to 1 (red 255
            // becomes 1.0) and its alpha scaled by the shadow alpha, then blended over "shape".
            newNodeWithTag9.setAttribute("values", "0 0 0 0 " + red + " 0 0 0 0 " + green + " 0 0 0 0 " + blue + " 0 0 0 " + alpha + " 0");
            DomNode newNodeWithTag10 = DomNode.newNodeWithTag("feBlend");
            newNodeWithTag.addChild(newNodeWithTag10);
            newNodeWithTag10.setAttribute("mode", "normal");
            newNodeWithTag10.setAttribute("in2", "shape");
            newNodeWithTag10.setAttribute("result", "effect1_innerShadow");
        } else if (mode == 3) {
            // Mode 3 only blurs; its position and slant come from the matrix.
            DomNode newNodeWithTag11 = DomNode.newNodeWithTag("feGaussianBlur");
            newNodeWithTag.addChild(newNodeWithTag11);
            newNodeWithTag11.setAttribute("result", "blurOut");
            newNodeWithTag11.setAttribute("in", "offOut");
            newNodeWithTag11.setAttribute("stdDeviation", String.valueOf(shadowFormat.blur));
        }
        DomNode newNodeWithTag12 = DomNode.newNodeWithTag("path");
        long pathId = pathIdSeq;
        pathIdSeq = 1 + pathId;
        newNodeWithTag12.setAttribute("id", String.valueOf(pathId));
        newNodeWithTag12.setAttribute("d", pathData(obtain, 0));
        // outlined draws the shadow as an outline in the shadow colour; otherwise it is filled with
        // that colour.
        if (outlined) {
            newNodeWithTag12.setAttribute("fill", "none");
            newNodeWithTag12.setAttribute("stroke", shadowFormat.color.toRgbaString());
            newNodeWithTag12.setAttribute("stroke-width", "1");
        } else {
            newNodeWithTag12.setAttribute("fill", shadowFormat.color.toRgbaString());
            newNodeWithTag12.setAttribute("stroke", "none");
        }
        if (shadowFormat.mode == 1) {
            // compensates the fixed feOffset of 30 applied by the filter
            newNodeWithTag12.setAttribute("transform", "matrix(1 0 0 1 -30 -30)");
        }
        newNodeWithTag12.setAttribute("filter", "url(#" + newNodeWithTag.getAttribute("id") + ")");
        // The line's stroke style is applied last, so on a path the line weight replaces the "1"
        // stroke width set above, and caps and dashes follow the line.
        applyStrokeStyle(shapeStyle.line, newNodeWithTag12, false, true);
        obtain.recycle();
        return newNodeWithTag12;
    }

    /**
     * Draws the notes box below the topic shape. Nothing is added unless showNotes is set and the
     * topic has at least one line. The line texts and their rectangles are read from branchRoot
     * after layoutTextLines.
     */
    public static void appendTextElement(Topic topic, DomNode domNode, boolean showNotes) {
        // The paint is used only to measure each line; its width becomes the tspan's textLength.
        Paint createTextPaint = topic.createTextPaint();
        RectF rectF = new RectF();
        // layoutTextLines receives rectF; only the height of rectF is read below.
        topic.layoutTextLines(rectF, false);
        int size = topic.branchRoot.lines.size();
        if (size > 0 && showNotes) {
            DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
            long j2 = groupIdSeq;
            groupIdSeq = 1 + j2;
            newNodeWithTag.setAttribute("id", String.valueOf(j2));
            domNode.addChild(newNodeWithTag);
            float width = topic.branchRoot.width;
            Matrix matrix = new Matrix();
            topic.getRootMatrix(matrix);
            float[] fArr = new float[9];
            matrix.getValues(fArr);
            // Android's matrix array holds scale x, skew x, translate x, skew y, scale y and
            // translate y at indices 0 to 5. SVG matrix(a b c d e f) wants them in the order 0, 3,
            // 1, 4, 2, 5.
            newNodeWithTag.setAttribute("transform", "matrix(" + fArr[0] + " " + fArr[3] + " " + fArr[1] + " " + fArr[4] + " " + fArr[2] + " " + fArr[5] + ")");
            float borderWeight = topic.getLineStyle().weight;
            // Both edges move down by half the border weight, so the height used below does not
            // change.
            double top = rectF.top;
            double halfWeight = borderWeight * 0.5;
            rectF.top = (float) (top + halfWeight);
            rectF.bottom = (float) (rectF.bottom + halfWeight);
            float boxLeft = 0.0f;
            // In a fish layout the box is right-aligned to the topic: topic width 200 and notes
            // width 150 give a left edge of 50.
            if (topic.hasFishLayout(true)) {
                boxLeft = topic.getWidth() - width;
            }
            float height = rectF.height();
            float halfBorder = borderWeight * 0.5f;
            // The box starts half a border below the topic's bottom: weight 2, topic height 40 and
            // text height 30 give top 41 and bottom 71.
            RectF rectF2 = new RectF(boxLeft, topic.getHeight() + halfBorder, width + boxLeft, topic.getHeight() + halfBorder + height);
            PathData obtain = PathData.obtain();
            obtain.addRect(rectF2);
            DomNode newNodeWithTag2 = DomNode.newNodeWithTag("path");
            long j3 = pathIdSeq;
            pathIdSeq = 1 + j3;
            newNodeWithTag2.setAttribute("id", String.valueOf(j3));
            newNodeWithTag.addChild(newNodeWithTag2);
            // White box with a light grey border, added before the text so the text is drawn over
            // it.
            newNodeWithTag2.setAttribute("fill", "rgb(255,255,255)");
            newNodeWithTag2.setAttribute("stroke", "rgb(200,200,200)");
            newNodeWithTag2.setAttribute("d", pathData(obtain, 0));
            obtain.recycle();
            DomNode newNodeWithTag3 = DomNode.newNodeWithTag("text");
            long j4 = textIdSeq;
            textIdSeq = 1 + j4;
            newNodeWithTag3.setAttribute("id", String.valueOf(j4));
            newNodeWithTag.addChild(newNodeWithTag3);
            // the resource line, if any, is the last one
            int i3 = 0;
            // specialLines ends as 1 when a resource line is drawn and 0 otherwise; the loop can
            // match only at the last index.
            int specialLines;
            while (true) {
                if (i3 >= size) {
                    specialLines = 0;
                    break;
                }
                // A resource line is drawn only when the notes carry a resource and the last line
                // starts with "resource". Only the first occurrence of that word is removed from
                // the shown text. specialLines counts the special lines found at the end.
                if (!TextUtils.isEmpty(topic.getNotes().resource) && i3 == size - 1 && topic.branchRoot.lines.get(i3).indexOf("resource") == 0) {
                    RectF rectF3 = new RectF(topic.branchRoot.lineRects.get(i3));
                    // Icons are iconSize square and sit 2 below the line top; the text then starts
                    // 20 further right.
                    appendUserIcon(newNodeWithTag, new RectF(rectF3.left, rectF3.top + 2.0f, rectF3.left + iconSize, rectF3.top + 2.0f + iconSize));
                    rectF3.left += 20.0f;
                    String replaceFirst = topic.branchRoot.lines.get(i3).replaceFirst("resource", "");
                    DomNode newNodeWithTag4 = DomNode.newNodeWithTag("tspan");
                    long j5 = tspanIdSeq;
                    tspanIdSeq = 1 + j5;
                    newNodeWithTag4.setAttribute("id", String.valueOf(j5));
                    newNodeWithTag3.addChild(newNodeWithTag4);
                    newNodeWithTag4.setEscapedText(replaceFirst);
                    newNodeWithTag4.setAttribute("style", "fill:rgb(100,100,100);font-family:sans_serif;font-size:9px");
                    newNodeWithTag4.setAttribute("x", String.valueOf(rectF3.left));
                    // The baseline is 13.333333 + 1 below the line top. textLength with
                    // spacingAndGlyphs stretches or squeezes the glyphs to the measured width.
                    newNodeWithTag4.setAttribute("y", String.valueOf(rectF3.top + 13.333333f + 1.0f));
                    newNodeWithTag4.setAttribute("textLength", String.valueOf(createTextPaint.measureText(replaceFirst)));
                    newNodeWithTag4.setAttribute("lengthAdjust", "spacingAndGlyphs");
                    specialLines = 1;
                    break;
                }
                i3++;
            }
            // the date line comes right before the resource line, or last without one
            int i5 = 0;
            // Scans for the single date line and stops after drawing it.
            while (i5 < size) {
                if (!topic.getNotes().isTaskCreated() || (specialLines != 0 || i5 != size - 1) && (specialLines != 1 || i5 != size - 2)) {
                    i5++;
                    continue;
                }
                RectF rectF4 = new RectF(topic.branchRoot.lineRects.get(i5));
                // When a resource line was found, a grey separator runs along this line's top,
                // ending 3 short of its right edge.
                if (specialLines > 0) {
                    PathData obtain2 = PathData.obtain();
                    obtain2.addLinePair(rectF4.left, rectF4.top, rectF4.right - 3.0f, rectF4.top);
                    DomNode newNodeWithTag5 = DomNode.newNodeWithTag("path");
                    newNodeWithTag.addChild(newNodeWithTag5);
                    long j6 = pathIdSeq;
                    pathIdSeq = 1 + j6;
                    newNodeWithTag5.setAttribute("id", String.valueOf(j6));
                    newNodeWithTag5.setAttribute("fill", "rgb(255,255,255)");
                    newNodeWithTag5.setAttribute("stroke", "rgb(200,200,200)");
                    newNodeWithTag5.setAttribute("stroke-width", "1");
                    newNodeWithTag5.setAttribute("d", pathData(obtain2, 0));
                    obtain2.recycle();
                }
                appendBarsIcon(newNodeWithTag, new RectF(rectF4.left, rectF4.top + 2.0f, rectF4.left + iconSize, rectF4.top + 2.0f + iconSize));
                rectF4.left += 20.0f;
                DomNode newNodeWithTag6 = DomNode.newNodeWithTag("tspan");
                long j7 = tspanIdSeq;
                tspanIdSeq = 1 + j7;
                newNodeWithTag6.setAttribute("id", String.valueOf(j7));
                newNodeWithTag3.addChild(newNodeWithTag6);
                String lineText = topic.branchRoot.lines.get(i5);
                newNodeWithTag6.setEscapedText(lineText);
                newNodeWithTag6.setAttribute("style", "fill:rgb(100,100,100);font-family:sans_serif;font-size:9px");
                newNodeWithTag6.setAttribute("x", String.valueOf(rectF4.left));
                newNodeWithTag6.setAttribute("y", String.valueOf(rectF4.top + 13.333333f + 1.0f));
                newNodeWithTag6.setAttribute("textLength", String.valueOf(createTextPaint.measureText(lineText)));
                newNodeWithTag6.setAttribute("lengthAdjust", "spacingAndGlyphs");
                // From here specialLines counts both special lines, and the regular loop stops
                // before them.
                specialLines++;
                break;
            }
            // Regular lines are the first size - specialLines lines. Their tspans come after the
            // special ones in the text element, which does not matter because each carries absolute
            // x and y.
            for (int i2 = 0; i2 < size - specialLines; i2++) {
                // A separator goes on top of every regular line except the first, and on the first
                // one too whenever a special line exists.
                RectF rectF5 = new RectF(topic.branchRoot.lineRects.get(i2));
                if (i2 != 0 || specialLines > 0) {
                    PathData obtain3 = PathData.obtain();
                    obtain3.addLinePair(rectF5.left, rectF5.top, rectF5.right - 3.0f, rectF5.top);
                    DomNode newNodeWithTag7 = DomNode.newNodeWithTag("path");
                    newNodeWithTag.addChild(newNodeWithTag7);
                    long j8 = pathIdSeq;
                    pathIdSeq = 1 + j8;
                    newNodeWithTag7.setAttribute("id", String.valueOf(j8));
                    newNodeWithTag7.setAttribute("fill", "rgb(255,255,255)");
                    newNodeWithTag7.setAttribute("stroke", "rgb(200,200,200)");
                    newNodeWithTag7.setAttribute("stroke-width", "1");
                    newNodeWithTag7.setAttribute("d", pathData(obtain3, 0));
                    obtain3.recycle();
                }
                // Regular lines have no icon and are shifted only 1 to the right.
                float f4 = 1.0f + rectF5.left;
                rectF5.left = f4;
                String lineText = topic.branchRoot.lines.get(i2);
                DomNode newNodeWithTag8 = DomNode.newNodeWithTag("tspan");
                long j9 = tspanIdSeq;
                tspanIdSeq = 1 + j9;
                newNodeWithTag8.setAttribute("id", String.valueOf(j9));
                newNodeWithTag3.addChild(newNodeWithTag8);
                newNodeWithTag8.setEscapedText(lineText);
                newNodeWithTag8.setAttribute("style", "fill:rgb(100,100,100);font-family:sans_serif;font-size:9px");
                newNodeWithTag8.setAttribute("x", String.valueOf(f4));
                newNodeWithTag8.setAttribute("y", String.valueOf(rectF5.top + 13.333333f + 1.0f));
                newNodeWithTag8.setAttribute("textLength", String.valueOf(createTextPaint.measureText(lineText)));
                newNodeWithTag8.setAttribute("lengthAdjust", "spacingAndGlyphs");
            }
        }
    }

    /**
     * Adds one stop per pair to domNode in vector order and returns keyPrefix followed by each
     * stop's offset, colour and opacity, which callers use as a cache key. The stops are added
     * even when the caller later finds the key cached.
     */
    public static String buildGradientStops(DomNode domNode, String keyPrefix, Vector<Pair2<Float, EDColor>> vector) {
        DecimalFormat englishDecimalFormat = TextUtil.getEnglishDecimalFormat("0.##");
        int size = vector.size();
        float[] offsets = new float[size];
        int[] colors = new int[vector.size()];
        for (int i = 0; i < size; i++) {
            colors[i] = vector.get(i).getSecond().getArgb();
            offsets[i] = vector.get(i).getFirst().floatValue();
        }
        String key = keyPrefix;
        for (int i = 0; i < vector.size(); i++) {
            DomNode newNodeWithTag = DomNode.newNodeWithTag("stop");
            long id = stopIdSeq;
            stopIdSeq = 1 + id;
            newNodeWithTag.setAttribute("id", String.valueOf(id));
            domNode.addChild(newNodeWithTag);
            // Offsets are fractions written as percentages with up to two decimals: 0.5 becomes
            // "50%" and 0.333 becomes "33.3%".
            newNodeWithTag.setAttribute("offset", englishDecimalFormat.format(offsets[i] * 100.0f) + "%");
            newNodeWithTag.setAttribute("stop-color", ColorUtils.colorToHex(colors[i]));
            int alpha = Color.alpha(colors[i]);
            // stop-opacity is written only below full alpha: alpha 128 gives "0.5".
            if (alpha != 255) {
                newNodeWithTag.setAttribute("stop-opacity", englishDecimalFormat.format((1.0f * alpha) / 255.0d));
            }
            key = key + "stop" + newNodeWithTag.getAttribute("offset") + newNodeWithTag.getAttribute("stop-color") + newNodeWithTag.getAttribute("stop-opacity");
        }
        return key;
    }

    /**
     * Walks the subtree depth-first and styles every path element found, the node itself included.
     * Other tags are left unchanged, but their children are still visited. A null node does
     * nothing, and only children present at the time of the call are reached.
     */
    public static void applyStrokeStyle(LineFormat lineFormat, DomNode domNode, boolean roundCaps, boolean dashed) {
        if (domNode == null) {
            return;
        }
        if ("path".equals(domNode.getTagName())) {
            // Every path gets the line weight as stroke-width, overwriting any width set on it
            // earlier.
            domNode.setAttribute("stroke-width", String.valueOf(lineFormat.weight));
            // roundCaps forces round caps and joins whatever cap the line has. A square cap sets only
            // the cap. Any other cap leaves both attributes unset.
            if (roundCaps || LineCap.ROUND_CAP.getLabel().equals(lineFormat.cap.getLabel())) {
                domNode.setAttribute("stroke-linecap", "round");
                domNode.setAttribute("stroke-linejoin", "round");
            } else if (LineCap.SQUARE_CAP.getLabel().equals(lineFormat.cap.getLabel())) {
                domNode.setAttribute("stroke-linecap", "square");
            }
            // Dashes are written only with dashed set and more than one dash. Each length is scaled by
            // the line weight: a pattern of 3 and 1 at weight 2 gives "6.0,2.0". Removing the trailing
            // comma needs at least one entry in the dash vector.
            if (dashed && lineFormat.pattern.getDashes().size() > 1) {
                Vector<Float> dashes = lineFormat.pattern.getDashes();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < dashes.size(); i++) {
                    sb.append(dashes.get(i).floatValue() * lineFormat.weight);
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                domNode.setAttribute("stroke-dasharray", sb.toString());
            }
        }
        for (int i = 0; i < domNode.getChildren().size(); i++) {
            applyStrokeStyle(lineFormat, domNode.getChildren().get(i), roundCaps, dashed);
        }
    }

    /**
     * Clears the cache and empties defsElement in place together, so no cached id outlives its
     * definition. It then restarts every counter at 1, so the next document numbers its elements
     * from 1 again.
     */
    public static void reset() {
        patternCache.clear();
        defsElement.getChildren().clear();
        groupIdSeq = 1L;
        imageIdSeq = 1L;
        useIdSeq = 1L;
        pathIdSeq = 1L;
        nextRectId = 1L;
        maskIdSeq = 1L;
        shadowIdSeq = 1L;
        symbolIdSeq = 1L;
        stopIdSeq = 1L;
        textIdSeq = 1L;
        hatchIdSeq = 1L;
        tspanIdSeq = 1L;
        linearGradientIdSeq = 1L;
        radialGradientIdSeq = 1L;
        clipPathIdSeq = 1L;
        patternIdSeq = 1L;
        filterIdSeq = 1L;
        animationIdSeq = 1L;
        markerIdSeq = 1L;
        lineIdSeq = 1L;
        circleIdSeq = 1L;
        polygonIdSeq = 1L;
        textPathIdSeq = 1;
        divIdCounter = 1L;
        spanIdCounter = 1L;
        imgIdCounter = 1L;
    }

    /**
     * Draws a fixed icon with its origin at the rectangle's top-left, ignoring the rectangle's
     * size. Two layers share one inner translation: first the outline filled and stroked in
     * #FFFFFF, then the same outline with an inner contour filled in #009C6C over it.
     */
    public static void appendUserIcon(DomNode domNode, RectF rectF) {
        DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
        domNode.addChild(newNodeWithTag);
        newNodeWithTag.setAttribute("transform", "translate(" + rectF.left + ", " + rectF.top + ")");
        DomNode newNodeWithTag2 = DomNode.newNodeWithTag("g");
        newNodeWithTag.addChild(newNodeWithTag2);
        newNodeWithTag2.setAttribute("transform", "translate(1.402745, 0.403540)");
        newNodeWithTag2.setAttribute("fill", "#FFFFFF");
        newNodeWithTag2.setAttribute("stroke", "#FFFFFF");
        DomNode newNodeWithTag3 = DomNode.newNodeWithTag("path");
        newNodeWithTag2.addChild(newNodeWithTag3);
        newNodeWithTag3.setAttributeIfAbsent("d", "M 6.59725528,14.5964603 C 2.61325528,14.5964603 0.597255275,13.6604603 0.597255275,11.8124603 C 0.597255275,10.4924603 2.67725528,9.62846034 4.74925528,9.34046034 L 4.74925528,9.06846034 C 3.50925528,8.15646034 2.90125528,6.56446034 2.90125528,4.22046034 C 2.90125528,1.94846034 4.26125528,0.596460343 6.54125528,0.596460343 L 6.66125528,0.596460343 C 8.94125528,0.596460343 10.3012553,1.94846034 10.3012553,4.22046034 C 10.3012553,5.10046034 10.3012553,7.71646034 8.46125528,9.06846034 L 8.45325528,9.34046034 C 10.5252553,9.63646034 12.5972553,10.4924603 12.5972553,11.8124603 C 12.5972553,13.6604603 10.5812553,14.5964603 6.59725528,14.5964603 Z");
        DomNode newNodeWithTag4 = DomNode.newNodeWithTag("g");
        newNodeWithTag.addChild(newNodeWithTag4);
        newNodeWithTag4.setAttribute("transform", "translate(1.402745, 0.403540)");
        newNodeWithTag4.setAttribute("fill", "#009C6C");
        DomNode newNodeWithTag5 = DomNode.newNodeWithTag("path");
        newNodeWithTag4.addChild(newNodeWithTag5);
        newNodeWithTag5.setAttributeIfAbsent("d", "M 6.59725528,14.5964603 C 2.61325528,14.5964603 0.597255275,13.6604603 0.597255275,11.8124603 C 0.597255275,10.4924603 2.67725528,9.62846034 4.74925528,9.34046034 L 4.74925528,9.06846034 C 3.50925528,8.15646034 2.90125528,6.56446034 2.90125528,4.22046034 C 2.90125528,1.94846034 4.26125528,0.596460343 6.54125528,0.596460343 L 6.66125528,0.596460343 C 8.94125528,0.596460343 10.3012553,1.94846034 10.3012553,4.22046034 C 10.3012553,5.10046034 10.3012553,7.71646034 8.46125528,9.06846034 L 8.45325528,9.34046034 C 10.5252553,9.63646034 12.5972553,10.4924603 12.5972553,11.8124603 C 12.5972553,13.6604603 10.5812553,14.5964603 6.59725528,14.5964603 Z M 6.53504688,1.59646034 C 5.31420706,1.59646034 3.86786181,2.05106518 3.86786181,4.23787119 C 3.86786181,6.33845904 4.39663319,7.69443552 5.46972806,8.38418079 C 5.60969696,8.47039895 5.68745745,8.62715923 5.68745745,8.79959555 L 5.68745745,9.7558333 C 5.6952335,9.99881175 5.51638436,10.2026001 5.27532682,10.2339522 C 3.05915263,10.4690926 1.59725528,11.3234362 1.59725528,11.785879 C 1.59725528,13.2829398 4.31887269,13.5964603 6.59725528,13.5964603 C 8.87563786,13.5964603 11.5972553,13.2829398 11.5972553,11.785879 C 11.5972553,11.3234362 10.1275819,10.4612546 7.91918374,10.2339522 C 7.67812619,10.2026001 7.49927705,9.99097373 7.51482915,9.74799529 L 7.5381573,8.79175753 C 7.5381573,8.62715923 7.62369384,8.47823696 7.75588669,8.3920188 C 8.83675761,7.70227354 9.34220084,6.38548712 9.34220084,4.2457092 C 9.34220084,2.05890319 7.88807954,1.59646034 6.66723972,1.59646034 L 6.53504688,1.59646034 Z");
    }

    /**
     * Draws a fixed icon of rectangles and one polygon, translated to the rectangle's top-left.
     * Paint order matters: the #FFFFFF backing rectangles are added first, and the #009C6C parts
     * are painted over them.
     */
    public static void appendBarsIcon(DomNode domNode, RectF rectF) {
        DomNode newNodeWithTag = DomNode.newNodeWithTag("g");
        domNode.addChild(newNodeWithTag);
        newNodeWithTag.setAttribute("transform", "translate(" + rectF.left + ", " + rectF.top + ")");
        newNodeWithTag.setAttribute("width", String.valueOf(rectF.width()));
        newNodeWithTag.setAttribute("height", String.valueOf(rectF.height()));
        DomNode newNodeWithTag2 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag2);
        newNodeWithTag2.setAttribute("stroke", "#FFFFFF");
        newNodeWithTag2.setAttribute("fill", "#FFFFFF");
        newNodeWithTag2.setAttribute("x", "4");
        newNodeWithTag2.setAttribute("y", "1");
        newNodeWithTag2.setAttribute("width", "2");
        newNodeWithTag2.setAttribute("height", "4");
        newNodeWithTag2.setAttribute("rx", "0.5");
        DomNode newNodeWithTag3 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag3);
        newNodeWithTag3.setAttribute("stroke", "#FFFFFF");
        newNodeWithTag3.setAttribute("fill", "#FFFFFF");
        newNodeWithTag3.setAttribute("x", "10");
        newNodeWithTag3.setAttribute("y", "1");
        newNodeWithTag3.setAttribute("width", "2");
        newNodeWithTag3.setAttribute("height", "4");
        newNodeWithTag3.setAttribute("rx", "0.5");
        DomNode newNodeWithTag4 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag4);
        newNodeWithTag4.setAttribute("stroke", "#FFFFFF");
        newNodeWithTag4.setAttribute("fill", "#FFFFFF");
        newNodeWithTag4.setAttribute("x", "1");
        newNodeWithTag4.setAttribute("y", "5");
        newNodeWithTag4.setAttribute("width", "14");
        newNodeWithTag4.setAttribute("height", "10");
        newNodeWithTag4.setAttribute("rx", "1");
        DomNode newNodeWithTag5 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag5);
        newNodeWithTag5.setAttribute("stroke", "#FFFFFF");
        newNodeWithTag5.setAttribute("fill", "#009C6C");
        newNodeWithTag5.setAttribute("x", "1");
        newNodeWithTag5.setAttribute("y", "2");
        newNodeWithTag5.setAttribute("width", "14");
        newNodeWithTag5.setAttribute("height", "2");
        newNodeWithTag5.setAttribute("rx", "0.5");
        DomNode newNodeWithTag6 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag6);
        newNodeWithTag6.setAttribute("fill", "#009C6C");
        newNodeWithTag6.setAttribute("x", "1");
        newNodeWithTag6.setAttribute("y", "2");
        newNodeWithTag6.setAttribute("width", "14");
        newNodeWithTag6.setAttribute("height", "2");
        newNodeWithTag6.setAttribute("rx", "0.5");
        DomNode newNodeWithTag7 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag7);
        newNodeWithTag7.setAttribute("stroke", "#009C6C");
        newNodeWithTag7.setAttribute("fill", "#FFFFFF");
        newNodeWithTag7.setAttribute("x", "1.5");
        newNodeWithTag7.setAttribute("y", "5.5");
        newNodeWithTag7.setAttribute("width", "13");
        newNodeWithTag7.setAttribute("height", "9");
        newNodeWithTag7.setAttribute("rx", "1");
        DomNode newNodeWithTag8 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag8);
        newNodeWithTag8.setAttribute("stroke", "#009C6C");
        newNodeWithTag8.setAttribute("fill", "#009C6C");
        newNodeWithTag8.setAttribute("x", "4.5");
        newNodeWithTag8.setAttribute("y", "1.5");
        newNodeWithTag8.setAttribute("width", "1");
        newNodeWithTag8.setAttribute("height", "3");
        newNodeWithTag8.setAttribute("rx", "0.5");
        DomNode newNodeWithTag9 = DomNode.newNodeWithTag("rect");
        newNodeWithTag.addChild(newNodeWithTag9);
        newNodeWithTag9.setAttribute("stroke", "#009C6C");
        newNodeWithTag9.setAttribute("fill", "#009C6C");
        newNodeWithTag9.setAttribute("stroke-width", "2");
        newNodeWithTag9.setAttribute("x", "11");
        newNodeWithTag9.setAttribute("y", "2");
        newNodeWithTag9.setAttribute("width", "1");
        newNodeWithTag9.setAttribute("height", "2");
        newNodeWithTag9.setAttribute("rx", "0.5");
        DomNode newNodeWithTag10 = DomNode.newNodeWithTag("polygon");
        newNodeWithTag.addChild(newNodeWithTag10);
        newNodeWithTag10.setAttribute("fill", "#009C6C");
        newNodeWithTag10.setAttribute("points", "3 11.9959669 3 8 13 8 13 11.9959669 12.0040372 12 11 9.99798343 5 9.99798343 3.99848497 11.9974804");
    }
}
