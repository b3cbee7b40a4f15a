/*
 * Holds the stroke settings of a drawn line (fill, weight, cap, corner rounding, dash pattern id
 * and an arrow tip for each end) and moves them between three forms: XML read by parse and written
 * by toXml, shared style records read by applyStyle and written by saveToShape, and pixels drawn
 * by draw. draw copies the given path and trims it at each end by the arrow sizes. It then strokes
 * it with a pooled paint whose width, cap, dash effect and shader come from these fields, and
 * draws each arrow tip turned to the line's direction at its end. The inner DashPattern maps a
 * pattern id to dash lengths from the static table, scaled by the paint's stroke width.
 */
package app.mindmap.core.layout;

import app.mindmap.layout.XmlElement;

import app.mindmap.layout.ArrowTip;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.XmlAttrs;
import app.mindmap.layout.FillStyle;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.format.types.LineCap;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.KWShapeFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LineFormat implements Cloneable {

    /**
     * Held weakly, so getContext returns null once the context has been garbage collected; clone
     * passes that possibly null value on to the new format.
     */
    public WeakReference<Context> context;

    public FillStyle fill;
    /**
     * Line width in format units; draw multiplies it by strokeWidthInches to get the paint's
     * stroke width in pixels.
     */
    public float weight;
    public LineCap cap;
    public float rounding;
    public DashPattern pattern;
    /**
     * Set by parse whenever a recognised child element is read, and carried over by clone and
     * copyFrom; reset leaves it alone.
     */
    public boolean modified;

    public ArrowTip beginArrow;
    public ArrowTip endArrow;

    /**
     * The member objects are created before reset runs, because reset calls into fill, pattern and
     * both arrows; it also leaves the pattern id at 1, a solid line.
     */
    public LineFormat(Context context) {
        weight = 1;
        cap = LineCap.FLAT_CAP;
        rounding = 0;
        modified = false;
        this.context = new WeakReference<>(context);
        fill = new FillStyle();
        pattern = new DashPattern();
        beginArrow = new ArrowTip();
        endArrow = new ArrowTip();
        reset();
    }

    /**
     * Returns every value to its default except modified; the member objects are reset in place,
     * not replaced.
     */
    public void reset(){
        fill.reset();
        weight = 1;
        cap = LineCap.FLAT_CAP;
        rounding = 0;
        pattern.setPatternId(1);
        beginArrow.reset();
        endArrow.reset();
    }

    @Override
    public LineFormat clone() {
        // The copy gets its own fill, pattern and arrow objects, so changing the clone never
        // touches this format's members.
        LineFormat result = new LineFormat(getContext());
        result.fill = fill.clone();
        result.weight = weight;
        result.rounding = this.rounding;
        result.cap = this.cap;
        result.pattern.copyFrom(this.pattern);
        result.beginArrow.copyFrom(this.beginArrow);
        result.endArrow.copyFrom(this.endArrow);
        result.modified = this.modified;
        return result;
    }

    public Context getContext(){
        return context.get();
    }

    /**
     * Resets first so that values held only by the members are cleared before the source values
     * are copied in; the copies go into this format's own objects, not by reference.
     */
    public void copyFrom(LineFormat source) {
        reset();
        fill.copyFrom(source.fill);
        weight = source.weight;
        cap = source.cap;
        rounding = source.rounding;
        pattern.setPatternId(source.pattern.getPatternId());
        beginArrow.copyFrom(source.beginArrow);
        endArrow.copyFrom(source.endArrow);
        this.modified = source.modified;
    }


    /**
     * Each field is copied only when none of the bits tested for it are set in mask, so a zero
     * mask copies everything except fill, which this method never touches. For example, a mask of
     * 0x100 keeps this format's cap and copies the rest.
     */
    public void copyFromMasked(LineFormat source, int mask) {
        if ((mask & 0x1020) == 0) {
            weight = source.weight;
        }
        if ((mask & 0x100) == 0) {
            cap = source.cap;
        }
        if ((mask & 0x200) == 0) {
            rounding = source.rounding;
        }
        if ((mask & 0x20040) == 0) {
            pattern.setPatternId(source.pattern.getPatternId());
        }
        if ((mask & 0x10080) == 0) {
            // Unlike copyFrom, the arrows are taken by reference, so afterwards both formats share
            // the same ArrowTip objects and a change through one shows in the other.
            beginArrow = source.beginArrow;
            endArrow = source.endArrow;
        }
    }

    // Dash lengths per pattern id, in multiples of the stroke width.
    public static float [][] dashPatterns =  {

            {0},

            {1},

            {11,5},
            {2,5},
            {11,5,2.5f,5},
            {11,5,2.5f,5,2.5f,5},
            {11,5,11,5,2.5f,5},

            {25,5,6,5},
            {25,5,6,5,6,5},

            {6,4},
            {2.5f,2.5f},
            {6,2.5f,2.5f,2.5f},
            {6,2.5f,2.5f,2.5f,2.5f,2.5f},
            {6,2.5f,6,2.5f,2.5f,2.5f},

            {12,3,4,3},
            {12,3,4,3,4,3},

            {21,10},
            {2.5f,10},
            {21,10,2.5f,10},
            {21,10,2.5f,10,2.5f,10},
            {21,10,21,10,2.5f,10},

            {52,10,10,10},
            {52,10,10,10,10,10},
            {3.8f,1.2f},

    };


    /**
     * Not static, so applyPathEffect reads the enclosing format's rounding; a clone made here
     * stays tied to the same enclosing format.
     */
    public class DashPattern implements Cloneable {

        public int patternId;

        public void copyFrom(DashPattern source) {
            patternId = source.patternId;
        }

        @Override
        public DashPattern clone(){
            DashPattern result = new DashPattern();
            result.patternId = patternId;
            return result;
        }

        public int getPatternId() {
            return patternId;
        }

        public void setPatternId(int patternId) {
            this.patternId = patternId;
        }

        /**
         * Returns the pattern's raw lengths, not yet scaled by stroke width, stopping at the first
         * zero or negative entry. Id 0, whose only entry is 0, gives an empty list, id 1 gives the
         * single length 1, and any id above 23, the last row of the table, also gives an empty
         * list.
         */
        public Vector<Float> getDashes() {
            Vector<Float> dashes = new Vector<Float>();
            if(patternId > 23) {
                return dashes;
            }
            float[] pattern = dashPatterns[patternId];

            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i] > 0) {
                    dashes.add(pattern[i]);
                } else {
                    break;
                }

            }

            return dashes;
        }

        /**
         * The corner effect, built from the enclosing format's rounding, is used on its own for
         * ids below 2 or above 23, which have no dash row to apply.
         */
        public void applyPathEffect(Paint paint) {
            CornerPathEffect cornerEffect = new CornerPathEffect(rounding  );

            if (patternId < 2 || patternId > 23) {
                paint.setPathEffect(cornerEffect);
                return;
            }
            // Replaced further down before anything is drawn, since setPathEffect is called again
            // with the composed effect.
            paint.setPathEffect(new DashPathEffect(new float[]{1, 2, 4, 8}, 0));

            float[] pattern = dashPatterns[patternId];
            float[] scaled = new float[pattern.length];

            // Table lengths are multiples of the line width. For example, id 2 {11,5} on a paint 4
            // wide becomes {44,20}. Entries after a zero or negative one stay 0 in scaled.
            for (int i = 0; i < pattern.length; i++) {
                if(pattern[i] <= 0.0) {
                    break;
                } else {
                    scaled[i] = pattern[i] * paint.getStrokeWidth();
                }
            }
            DashPathEffect dash = new DashPathEffect(scaled, 0);

            // ComposePathEffect applies the inner corner effect first and dashes the rounded path
            // afterwards, so the dashes follow the rounded corners.
            ComposePathEffect composeDashCorner = new ComposePathEffect(dash, cornerEffect);
            paint.setPathEffect(composeDashCorner);
        }
    }

    /**
     * Distance, in line widths, by which the begin arrow tip is pushed out past the path start.
     */
    private static final float ARROWPAD = 1.2f;

    /**
     * An empty fill draws nothing, not even arrows. Each arrow is measured and drawn only when
     * withArrows is set and that arrow is not none.
     */
    public void draw(PathData path, Canvas canvas, RectF bounds, float strokeWidthInches, float scaleUnitsToInches, Matrix localTransform, boolean shouldInvertTransform, boolean withArrows, boolean arrowGap) {
        if (fill.isNone()) {
            return;
        }

        float startAngle = 0;
        float endAngle = 0;
        float[] endPoint = new float[2];
        float[] startPoint = new float[2];
        float[] tanArray = new float[2];
        float[] endTanArray = new float[2];
        float[] ptArray = new float[2];


        // A pooled copy is trimmed and stroked so the caller's path is never changed; it goes back
        // to the pool at the end of the method.
        PathData localPath = PathData.obtain();
        localPath.appendPath(path);
        if(withArrows && (!beginArrow.isNone() || !endArrow.isNone()) ){

            RecordedPath src = RecordedPath.obtain();
            path.drawTo(src);

            PathMeasure measure = new PathMeasure(src, false);

            // The end points are taken from the untrimmed path and kept in startPoint and
            // endPoint; both arrow tips are later placed at these points, not at the trimmed ends.
            measure.getPosTan(0, startPoint, tanArray);
            measure.getPosTan(measure.getLength(), endPoint, endTanArray);

            float startTrim = 0;
            if(!beginArrow.isNone()){
                 startTrim = beginArrow.measure(weight, scaleUnitsToInches, arrowGap);
            }
            float endTrim = 0;
            if(!endArrow.isNone()){
                endTrim = endArrow.measure(weight, scaleUnitsToInches, arrowGap);
            }

            // Shortening the line by each arrow's measured length keeps the stroke from showing
            // beyond the tip. The trimmed path is measured again only for its end tangents, and
            // the positions written to ptArray are not used.
            localPath.trimBoth(startTrim, endTrim);
            src.reset();
            localPath.drawTo(src);
            measure.setPath(src, false);


            measure.getPosTan(0, ptArray, tanArray);
            measure.getPosTan(measure.getLength(), ptArray, endTanArray);
            // atan2 gives the direction in radians in the range -pi to pi, converted to degrees
            // for Matrix.setRotate. For example, a tangent of (0,1) gives 90.
            startAngle = (float) (Math.atan2(tanArray[1], tanArray[0]) * 180 / Math.PI);
            endAngle = (float) (Math.atan2(endTanArray[1], endTanArray[0]) * 180 / Math.PI);

            src.recycle();
        }


        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // With LineCap.NONE the pooled paint's cap is left as obtained; any cap other than round
        // or square becomes BUTT.
        if(cap != LineCap.NONE) {
            if(LineCap.ROUND_CAP == cap) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            } else if(LineCap.SQUARE_CAP == cap) {
                paint.setStrokeCap(Paint.Cap.SQUARE);
            }else {
                paint.setStrokeCap(Paint.Cap.BUTT);
            }
        }

        if(shouldInvertTransform) {
            localPath.addOutline(localPath, 1.2f, 6);

        }


        // The width is rounded to whole pixels. For example, weight 1.5 at 3 gives 4.5, which
        // rounds to 5.
        paint.setStrokeWidth(Math.round(weight * strokeWidthInches));

        // Ids 0 and 1 are solid lines, so no path effect is set for them here.
        if(pattern.getPatternId() > 1) {
            pattern.applyPathEffect(paint);
        }
        // The shader comes last because it needs the bounds and local transform to place the fill
        // across the shape.
        fill.applyShader(paint, bounds, localTransform, getContext());


        RecordedPath outlinePath = RecordedPath.obtain();


        localPath.drawTo(outlinePath);
        canvas.drawPath(outlinePath, paint);
        outlinePath.recycle();


        // An on length of 1 with no gap draws solid, so the arrow tips that follow are not dashed
        // like the line.
        paint.setPathEffect(new DashPathEffect(new float[]{1,0} , 0));

        if(withArrows && (!beginArrow.isNone() || !endArrow.isNone()) ){
            paint.setStrokeCap(Paint.Cap.ROUND);
            if(!beginArrow.isNone()) {
                RecordedPath arrowTipPath = RecordedPath.obtain();
                // The boolean from drawTo decides below whether the tip is stroked at line width
                // or filled with a 1-pixel stroke.
                boolean strokeForArrowTip = beginArrow.drawTo(arrowTipPath, weight, scaleUnitsToInches, arrowGap);
                // The begin arrow points against the path direction.
                if(startAngle >= 180) {
                    // Adding or subtracting 180 reverses the direction. For example, a line
                    // heading right has angle 0, so its begin tip is turned to 180 and points
                    // left, out of the line. The second test holds for every angle below 180, so
                    // exactly one branch always runs.
                    startAngle -= 180;
                } else  if(startAngle <= 180) {
                    startAngle += 180;
                }

                Matrix matrix = new Matrix();
                    matrix.setRotate(startAngle);
                    // The rotated tip is shifted outward along the line by 1.2 line widths. For
                    // example, on a left-to-right line, weight 1 at 10 moves it 12 units left of
                    // the path start.
                    double startRad = Math.toRadians(startAngle);
                    float arrowPad = weight * strokeWidthInches * ARROWPAD;
                    matrix.postTranslate(startPoint[0] + arrowPad * (float) Math.cos(startRad), startPoint[1] + arrowPad * (float) Math.sin(startRad));
                arrowTipPath.transform(matrix, arrowTipPath);

                if(strokeForArrowTip) {
                    // Stroked tips use the unrounded line width, unlike the line itself, which
                    // uses the rounded width.
                    paint.setStrokeWidth(weight * strokeWidthInches);
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    paint.setStrokeWidth(1);
                    paint.setStyle(Paint.Style.FILL);
                }

                canvas.drawPath(arrowTipPath, paint);


                arrowTipPath.recycle();
            }

            // The end tip keeps the path's own direction and is placed at the untrimmed end point
            // with no extra pad.
            if(!endArrow.isNone()) {
                RecordedPath arrowTipPath = RecordedPath.obtain();
                boolean strokeForArrowTip = endArrow.drawTo(arrowTipPath, weight, scaleUnitsToInches, arrowGap);
                RectF bbox = new RectF();
                arrowTipPath.computeBounds(bbox, false);
                Matrix matrix = new Matrix();
                matrix.setRotate(endAngle);
                matrix.postTranslate(endPoint[0], endPoint[1]);
                arrowTipPath.transform(matrix, arrowTipPath);


                if (strokeForArrowTip) {
                    paint.setStrokeWidth(weight * strokeWidthInches);
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    paint.setStrokeWidth(1);
                    paint.setStyle(Paint.Style.FILL);
                }

                canvas.drawPath(arrowTipPath, paint);

                arrowTipPath.recycle();
            }

        }

       // Both pooled objects are returned only here, after every draw call has used them; an early
       // return before this point would keep them out of the pool.
       paint.recycle();
       localPath.recycle();


    }

    public FillStyle getFill() {
        return fill;
    }

    public DashPattern getPattern() {
        return pattern;
    }

    public ArrowTip getEndArrow() {
        return endArrow;
    }

    public float getRounding() {
        return rounding;
    }

    public ArrowTip getBeginArrow() {
        return beginArrow;
    }

    public float getWeight() {
        return weight;
    }


    /**
     * A format counts as empty when its fill is none, the same test that makes draw return early.
     */
    public boolean isEmpty() {
        return fill.isNone();
    }

    public boolean isSameAs(LineFormat lineFormat) {
        // isLessThan also holds for equal values, so testing both ways means equal within 0.001.
        return LayoutConstants.isLessThan(weight, lineFormat.weight) &&
                LayoutConstants.isLessThan(lineFormat.weight, weight) &&
                cap == lineFormat.cap &&
                LayoutConstants.isLessThan(rounding, lineFormat.rounding) &&
                LayoutConstants.isLessThan(lineFormat.rounding, rounding) &&
                pattern.patternId == lineFormat.pattern.patternId &&
                beginArrow.isSameAs(lineFormat.beginArrow) &&
                endArrow.isSameAs(lineFormat.endArrow) &&
                fill.isSameAs(lineFormat.fill);

    }

    /**
     * Expects the parser on the start tag of the format element and reads until the first end tag
     * with that same name, so it also stops early if an element of that name is nested inside.
     * Unknown children are skipped. Parser and I/O errors are printed and end the loop, keeping
     * whatever values were already read.
     */
    public void parse(XmlPullParser parser) {
        try {
            String startName = parser.getName();
            while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(startName))) {
                if(XmlPullParser.START_TAG == parser.getEventType() && parser.getName() != null) {
                    switch(parser.getName()) {

                        case "LineFill":
                            // Delegated to the fill, which reads its own content from the same
                            // parser, so parsing here continues from wherever the fill left the
                            // parser.
                            fill.parseFill(parser, parser.getName());
                            modified = true;
                            break;
                        case "LineWeight":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("V".equals(parser.getAttributeName(i))){
                                    // Only the attribute named V is read; if it is absent the
                                    // weight stays as it was, but modified is still set.
                                    weight = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                }
                            }
                            modified = true;
                            break;
                        case "LineCap":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("V".equals(parser.getAttributeName(i))){
                                    cap = LineCap.fromLabel(parser.getAttributeValue(i));
                                }
                            }
                            modified = true;
                            break;
                        case "Rounding":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("V".equals(parser.getAttributeName(i))){
                                    rounding = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                }
                            }
                            modified = true;
                            break;
                        case "LinePattern":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("ID".equals(parser.getAttributeName(i))){
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric ID, and the catch below does not handle that
                                    // type, so it reaches the caller.
                                    pattern.setPatternId(Integer.parseInt(parser.getAttributeValue(i)));
                                }
                            }
                            modified = true;
                            break;
                        case "BeginArrow":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("ID".equals(parser.getAttributeName(i))){
                                    // ID and Size are read independently, so an element with only
                                    // one of them changes only that part of the arrow.
                                    beginArrow.setKind(Integer.parseInt(parser.getAttributeValue(i)));
                                } else if("Size".equals(parser.getAttributeName(i))) {
                                    beginArrow.setSize(TextUtil.parseFloatSafe(parser.getAttributeValue(i)));
                                }
                            }
                            modified = true;
                            break;
                        case "EndArrow":
                            for(int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                                if("ID".equals(parser.getAttributeName(i))){
                                    endArrow.setKind(Integer.parseInt(parser.getAttributeValue(i)));
                                } else if("Size".equals(parser.getAttributeName(i))) {
                                    endArrow.setSize(TextUtil.parseFloatSafe(parser.getAttributeValue(i)));
                                }
                            }
                            modified = true;
                            break;
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException|IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A lineID that is not in the style table leaves the format unchanged. Otherwise the fill is
     * reset at once, and a zero field in the stored style means keep the current value here.
     */
    public void applyStyle(BackgroundController context, int lineID) {

        if(context.getResources().getStyles().indexOfKey(lineID) < 0) {
            return;
        }
        fill.reset();

        app.office.style.LineFormat lineFormat = context.getResources().getStyles().get(lineID);

            if (lineFormat.getWeight() != 0) {
                weight = lineFormat.getWeight();
            }
            if (lineFormat.getRounding() != 0) {
                rounding = lineFormat.getRounding();
            }
            if (lineFormat.getPattern() != 0) {
                pattern.setPatternId((int) lineFormat.getPattern());
            }
            // An arrow is taken over only when the style gives both a non-zero id and a non-zero
            // size.
            if (lineFormat.getBeginId() != 0 && lineFormat.getBeginSize() != 0) {
                beginArrow.setKindAndSize((int) lineFormat.getBeginId(), lineFormat.getBeginSize());
            }
            if (lineFormat.getEndId() != 0 && lineFormat.getEndSize() != 0) {
                endArrow.setKindAndSize((int) lineFormat.getEndId(), lineFormat.getEndSize());
            }

            if (lineFormat.getFillId() != 0) {
                fill.loadFromFill(context, (int) lineFormat.getFillId());
            }

            String lineCap = lineFormat.getLineCap();

            // A cap label other than Round, Square or Flat, or an empty one, keeps the current
            // cap.
            if (!TextUtils.isEmpty(lineCap)) {
                if (lineCap.equals("Round")) {
                    cap = LineCap.ROUND_CAP;
                } else if (lineCap.equals("Square")) {
                    cap = LineCap.SQUARE_CAP;
                } else if (lineCap.equals("Flat")) {
                    cap = LineCap.FLAT_CAP;
                }
            }


    }

    /**
     * Writes a LineFormat child under element. Weight and fill are always written; cap, rounding,
     * pattern and arrows only when they differ from the defaults that reset sets, so values left
     * out are read back as those defaults.
     */
    public void toXml(XmlElement element) {
        XmlElement parent = XmlElement.createTagged("LineFormat");
        element.addChild(parent);
        XmlAttrs.addFloatChild(parent, "LineWeight", this.weight);
        if(cap == LineCap.ROUND_CAP) {
            XmlAttrs.addStringChild(parent, "LineCap", "Round");
        } else if(cap == LineCap.SQUARE_CAP) {
            XmlAttrs.addStringChild(parent, "LineCap", "Square");
        } // else flat is default

        if(rounding > 0) {
            XmlAttrs.addFloatChild(parent, "Rounding", rounding);
        }

        if(pattern.getPatternId() > 1) {
            XmlElement patternEl = XmlElement.createTagged("LinePattern");
            parent.addChild(patternEl);
            patternEl.attributes.put("ID", String.valueOf(pattern.getPatternId()));
        }
        if(!beginArrow.isNone()) {
            XmlElement arrow = XmlElement.createTagged("BeginArrow");
            parent.addChild(arrow);
            // A negative size writes ID 0 for the begin arrow, while the end arrow below only
            // clamps a negative kind to 0.
            arrow.attributes.put("ID", String.valueOf(beginArrow.getSize() < 0 ? 0 : beginArrow.getKind()));
            arrow.attributes.put("Size", String.valueOf(beginArrow.size));
        }
        if(!endArrow.isNone()) {
            XmlElement arrow = XmlElement.createTagged("EndArrow");
            parent.addChild(arrow);
            arrow.attributes.put("ID", String.valueOf(Math.max(endArrow.getKind(), 0)));
            arrow.attributes.put("Size", String.valueOf(endArrow.size));
        }

        fill.writeXml(parent, "LineFill");

    }

    /**
     * Builds a style record from the current values, adds it to the resource style table, and
     * returns the id that addStyle gives it. That id is also stored on shapeFormat when one is
     * passed, which is how applyStyle can later load it back.
     */
    public int saveToShape(BackgroundController context, KWShapeFormat shapeFormat) {
        app.office.style.LineFormat lineFormat = new app.office.style.LineFormat();
        if(weight != 0) {
            // Weight and rounding are cut to whole numbers, so 1.75 is stored as 1 and the
            // fraction is lost on a round trip through applyStyle.
            lineFormat.setWeight((int) weight);
        }
        if(cap == LineCap.ROUND_CAP) {
            lineFormat.setLineCap(LineCap.ROUND_CAP.getLabel());
        } else if(cap == LineCap.SQUARE_CAP) {
            lineFormat.setLineCap(LineCap.SQUARE_CAP.getLabel());
        } // else flat is default

        if(rounding > 0) {
            lineFormat.setRounding((int) rounding);
        }

        if(pattern.getPatternId() > 1) {
            lineFormat.setPattern(pattern.getPatternId());
        }
        if(!beginArrow.isNone()) {
            lineFormat.setBeginId(Math.max(beginArrow.getKind(), 0));
            lineFormat.setBeginSize((long) beginArrow.getSize());
        }
        if(!endArrow.isNone()) {
            lineFormat.setEndId(Math.max(endArrow.getKind(), 0));
            lineFormat.setEndSize((long) endArrow.getSize());
        }
        // The fill is turned into a fill id before the style is added, so the record points at a
        // fill that exists in the resources.
        lineFormat.setFillId(fill.toFillId(context, null));
        SparseArray lineStyles = context.getResources().getStyles();
        int styleId = context.getResources().addStyle(lineStyles, lineFormat);
        if(shapeFormat != null) {
            shapeFormat.setLineID(styleId);
        }
        return styleId;
    }

    public void clearFill() {
        fill.clear();
    }

    public void setRounding(float rounding) {
        this.rounding = rounding;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
