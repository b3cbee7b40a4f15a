/*
 * Draws a small marker icon around a centre point, either on an Android Canvas or as SVG child
 * elements, and also handles hit tests, flag changes and matrix moves of that centre. Both draw
 * and toSvg return at once when the hidden bit is set. They draw a fixed grey figure when the
 * inactive bit is set. Otherwise they pick a fill and stroke pair from the other flag bits in a
 * fixed order, then switch on the shape code. All geometry reads static size fields shared by
 * every instance; the no-argument constructor, draw (scaled) and toSvg (unscaled) each rewrite
 * them, so they hold whatever the last of these set.
 */
package app.mindmap.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import app.icons.LayoutState;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.sector.geom.GeometryUtil;
import app.sector.geom.ScreenScale;

public class ShapeIcon {

    /**
     * Shape codes read by the switches in draw and toSvg. The values are not contiguous, and a
     * code that matches no case draws nothing once the colours are chosen.
     */
    public static final int SHAPE_RECT      = 10;
    public static final int SHAPE_BOX       = 11;
    public static final int SHAPE_WINDOW    = 12;
    public static final int SHAPE_COLOR     = 13;
    public static final int SHAPE_EXPAND    = 14;
    public static final int SHAPE_ELLIPSE   = 1;
    public static final int SHAPE_RING      = 2;
    public static final int SHAPE_SPOT      = 3;
    public static final int SHAPE_CHECK     = 4;
    public static final int SHAPE_CROSS     = 23;
    public static final int SHAPE_SQUARE    = 21;
    public static final int SHAPE_DIAMOND   = 22;
    public static final int SHAPE_ROUND_RECT= 24;


    /**
     * Bit masks tested as (flags & mask) > 0. FLAG_HIDDEN stops all output and FLAG_INACTIVE swaps
     * the shape for a grey figure. FLAG_LOCKED or FLAG_INACTIVE makes containsPoint return false.
     * The other bits that draw and toSvg test (0x10 up to 0x1000) only choose colours.
     */
    public static final int FLAG_HIDDEN     = 1;
    public static final int FLAG_LOCKED     = 2;
    public static final int FLAG_INACTIVE   = 4;

    /**
     * Pixel lengths of 1, 2, 3, 4, 5, 6 and 8 units, each Math.round(n * scale). They are static,
     * so every instance shares them, and they stay 0 until something assigns them. Math.round
     * rounds halves up: at scale 1.5, sizeUnit becomes 2, sizeTriple becomes 5 (4.5 rounded) and
     * sizeEight becomes 12.
     */
    public static int sizeUnit;
    public static int sizeDouble;
    public static int sizeTriple;
    public static int sizeQuad;
    public static int sizePenta;
    public static int sizeSix;
    public static int sizeEight;

    /**
     * Checked only by the no-argument constructor. While it is false, each such construction
     * recomputes the shared sizes from the screen density.
     */
    public static boolean scaleApplied;

    /**
     * Icon centre in unscaled coordinates; draw multiplies it by its scale factor and toSvg uses
     * it as is. The two-argument constructor and setCenter keep the caller's PointF object itself,
     * and setCenterXY and transform change that object in place.
     */
    public PointF center;
    public int shape;
    public int flags;

    /**
     * Half the side of the SHAPE_ROUND_RECT outer square, and extra hit slop for that shape in
     * containsPoint. draw does not scale it, and it stays 0 unless assigned.
     */
    public int cornerRadius;


    /**
     * Opaque colours used by draw, which pairs them as fill and stroke by flag bit. Some names do
     * not match the role draw gives them; for example, blueStrokeColor is used there as a fill and
     * whiteFillColor as a stroke.
     */
    public int greenFillColor = Color.argb(255, 0x5b, 0xd7, 0x5b);
    public int whiteStrokeColor = Color.argb(255, 255, 255, 255);
    public int darkGreenStrokeColor = Color.argb(255, 0, 128, 0);
    public int orangeFillColor = Color.argb(255, 255, 153, 0);
    public int whiteFillColor = Color.argb(255, 255, 255, 255);
    public int darkOrangeStrokeColor = Color.argb(255, 0xe7, 0x5c, 0x00);
    public int pinkFillColor = Color.argb(255, 0xf2, 0x38, 0xf9);
    public int whiteAltFillColor = Color.argb(255, 255, 255, 255);
    public int purpleStrokeColor = Color.argb(255, 0xd0, 0x00, 0xcf);
    public int yellowFillColor = Color.argb(255, 255, 204, 0);
    public int paleYellowStrokeColor = Color.argb(255, 255, 255, 153);
    public int darkGreyColor = Color.argb(255, 0x44, 0x44, 0x44);
    public int pinkStrokeColor = Color.argb(255, 0xf2, 0x38, 0xf9);
    public int whiteAltStrokeColor = Color.argb(255, 255, 255, 255);
    public int purpleFillColor = Color.argb(255, 0xd0, 0x00, 0xcf);
    public int blueStrokeColor = Color.argb(255, 0x3c, 0x40, 0xff);
    public int whiteBlueFillColor = Color.argb(255, 255, 255, 255);
    public int redStrokeColor = Color.argb(255, 0xd0, 0x00, 0x03);
    public int greyFillColor = Color.argb(255, 0xbf, 0xbf, 0xbf);
    public int whiteGreyFillColor = Color.argb(255, 255, 255, 255);
    public int midGreyColor = Color.argb(255, 0x60, 0x60, 0x60);
    public int lightBlueFillColor = Color.argb(255, 0x4b, 0xa6, 0xff);
    public int paleBlueFillColor = Color.argb(255, 0xd2, 0xe9, 0xff);
    public int blueFillColor = Color.argb(255, 0, 0x6f, 0xbd);
    public int orangeStrokeColor = Color.argb(255, 255, 153, 0);


    /**
     * The same colours as CSS rgba() strings with alpha 1, written straight into SVG fill and
     * stroke attributes by toSvg. toSvg pairs them with a darker or contrasting stroke instead of
     * the white that draw uses.
     */
    public String greenFillRgba = "rgba(91, 215, 91, 1)";
    public String whiteStrokeRgba = "rgba(255, 255, 255, 1)";
    public String greenStrokeRgba = "rgba(0, 128, 0, 1)";
    public String orangeFillRgba = "rgba(255, 153, 0, 1)";
    public String whiteFillRgba = "rgba(255, 255, 255, 1)";
    public String darkOrangeStrokeRgba = "rgba(231, 92, 0, 1)";
    public String pinkFillRgba = "rgba(242, 56, 249, 1)";
    public String whiteAltFillRgba = "rgba(255, 255, 255, 1)";
    public String purpleStrokeRgba = "rgba(208, 0, 207, 1)";
    public String yellowFillRgba = "rgba(255, 204, 0, 1)";
    public String paleYellowStrokeRgba = "rgba(255, 255, 153, 1)";
    public String darkGreyRgba = "rgba(68, 68, 68, 1)";
    public String pinkStrokeRgba = "rgba(242, 56, 249, 1)";
    public String whiteAltStrokeRgba = "rgba(255, 255, 255, 1)";
    public String purpleFillRgba = "rgba(208, 0, 207, 1)";
    public String blueStrokeRgba = "rgba(60, 64, 255, 1)";
    public String whiteBlueFillRgba = "rgba(255, 255, 255, 1)";
    public String redStrokeRgba = "rgba(208, 0, 3, 1)";
    public String greyFillRgba = "rgba(191, 191, 191, 1)";
    public String whiteGreyFillRgba = "rgba(255, 255, 255, 1)";
    public String midGreyRgba = "rgba(96, 96, 96, 1)";
    public String lightBlueFillRgba = "rgba(75, 166, 255, 1)";
    public String paleBlueFillRgba = "rgba(210, 233, 255, 1)";
    public String blueFillRgba = "rgba(0, 111, 189, 1)";
    public String orangeStrokeRgba = "rgba(255, 153, 0, 1)";


    /**
     * Builds an icon at (0,0) with SHAPE_BOX and no flags. When scaleApplied is false and the
     * density differs from 1 by more than 1e-5, it refreshes the shared sizes from the density;
     * density 2 gives sizeUnit 2 and sizeEight 16. At density 1 the sizes keep their current
     * values, which are 0 if nothing has set them yet.
     */
    public ShapeIcon() {
        center = new PointF();
        shape = SHAPE_BOX;
        flags = 0;

        if (!scaleApplied) {
            float scaleFactor = ScreenScale.getDensity();
            if (Math.abs(scaleFactor - 1) > 0.000_01f) {
                sizeUnit = Math.round(1 * scaleFactor);
                sizeDouble = Math.round(2 * scaleFactor);
                sizeTriple = Math.round(3 * scaleFactor);
                sizeQuad = Math.round(4 * scaleFactor);
                sizePenta = Math.round(5 * scaleFactor);
                sizeSix = Math.round(6 * scaleFactor);
                Math.round(7 * scaleFactor);
                sizeEight = Math.round(8 * scaleFactor);
            }
        }
    }

    /**
     * Keeps p itself as the centre and leaves the shared sizes alone, so they hold what the last
     * draw, toSvg or no-argument construction set.
     */
    public ShapeIcon(PointF p, int shape, int flags) {
        center = p;
        this.shape = shape;
        this.flags = flags;
    }

    /**
     * Paints the icon on cnv with the centre and sizes multiplied by scaleFactor. Most shapes are
     * filled and then stroked with the same gradient paint, so the outline also shows the
     * gradient; the stroke width stays at the Paint default.
     */
    public void draw(Canvas cnv, float scaleFactor) {

        // query flags and return if 'hide' flag set
        if ((flags & FLAG_HIDDEN) > 0)
            return;

        // Taken from the pool only after the hidden check, so a hidden icon takes nothing. It is
        // recycled before each later return.
        RecordedPath path = RecordedPath.obtain();


        // NB draw around centre
        int drawX, drawY;

        // Scales the centre only when scaleFactor differs from 1 by more than 1e-5. Both branches
        // round to whole pixels: centre (10.4, 7.6) gives (21, 15) at scale 2 and (10, 8) at scale
        // 1.
        if (Math.abs(scaleFactor - 1.f) > 0.000_01f) {
            drawX = Math.round(center.x * scaleFactor);
            drawY = Math.round(center.y * scaleFactor);
        } else {
            drawX = Math.round(center.x);
            drawY = Math.round(center.y);
        }

        // Rewrites the shared static sizes on every call, so any draw or toSvg at another scale
        // since the last call no longer matters; every size used below in this method comes from
        // here.
        sizeUnit = Math.round(1 * scaleFactor);
        sizeDouble = Math.round(2 * scaleFactor);
        sizeTriple = Math.round(3 * scaleFactor);
        sizeQuad = Math.round(4 * scaleFactor);
        sizePenta = Math.round(5 * scaleFactor);
        sizeSix = Math.round(6 * scaleFactor);
        Math.round(7 * scaleFactor);
        sizeEight = Math.round(8 * scaleFactor);

        // A new anti-aliased Paint on every call. midGreyColor is only the base colour: the shader
        // set further down takes over the colour, and SHAPE_CROSS clears the shader and sets red.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(midGreyColor);

        RectF hostRect = new RectF();

        Rect iconBounds;

        // An inactive icon ignores shape and colour flags. It draws a grey-to-white gradient block
        // spanning drawX-3..drawX+3 and drawY-1..drawY+4, with three lines forming an arch over
        // its top edge that rises to drawY-4, then returns.
        if ((flags & FLAG_INACTIVE) > 0) {             // inactive
            // draw some nasty doodle
            iconBounds = new Rect(drawX -sizeQuad, drawY -sizeQuad, drawX -sizeQuad + sizeEight,drawY -sizeQuad + sizeEight);
            int[] colours = new int[] {greyFillColor, whiteGreyFillColor};
            // The gradient runs along the diagonal of an 8-unit square centred on the icon, from
            // its top-left to its bottom-right corner; MIRROR tiling reflects the colours beyond
            // those corners.
            Shader sh = new LinearGradient(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom, colours,
                    new float[]{0, 1},
                    Shader.TileMode.MIRROR);
            paint.setShader(sh);
            cnv.drawRect(drawX -sizeTriple, drawY -sizeUnit, drawX -sizeTriple +sizeSix, drawY -sizeUnit +sizePenta, paint);
            cnv.drawRect(drawX -sizeTriple, drawY -sizeUnit, drawX -sizeTriple +sizeSix, drawY -sizeUnit +sizePenta, paint);
            cnv.drawLine(drawX -sizeDouble, drawY -sizeUnit, drawX -sizeDouble, drawY -sizeQuad, paint);
            cnv.drawLine(drawX -sizeUnit, drawY -sizeQuad, drawX +sizeUnit, drawY -sizeQuad, paint);
            cnv.drawLine(drawX +sizeDouble, drawY -sizeQuad, drawX +sizeDouble, drawY -sizeUnit, paint);
            path.recycle();
            return;
        }

        // The first matching bit wins, in this order: 0x10, 0x800, 0x20, 0x40, 0x1000, 0x200,
        // 0x400, 0x100. For example, flags 0x30 has both 0x10 and 0x20 and takes the 0x10 pair.
        // When none of these bits is set, the fill is green and the stroke white.
        int fillColor, strokeColor;

        // pick colour scheme from the flags
        if ((flags & 0x10) > 0) {
            fillColor = orangeFillColor;
            strokeColor = whiteFillColor;
        } else if ((flags & 0x800) > 0) {
            fillColor = blueStrokeColor;
            strokeColor = whiteBlueFillColor;
        } else if ((flags & 0x20) > 0) {
            fillColor = orangeStrokeColor;
            strokeColor = whiteFillColor;
        } else if ((flags & 0x40) > 0) {
            fillColor = lightBlueFillColor;
            strokeColor = paleBlueFillColor;
        } else if ((flags & 0x1000) > 0) {
            fillColor = greyFillColor;
            strokeColor = whiteGreyFillColor;
        } else if ((flags & 0x200) > 0) {
            fillColor = pinkFillColor;
            strokeColor = whiteAltFillColor;
        } else if ((flags & 0x400) > 0) {
            fillColor = yellowFillColor;
            strokeColor = paleYellowStrokeColor;
        } else if ((flags & 0x100) > 0) {
            fillColor = pinkStrokeColor;
            strokeColor = whiteAltStrokeColor;
        } else {
            fillColor = greenFillColor;
            strokeColor = whiteStrokeColor;
        }
        // Same 8-unit diagonal bounds as the inactive case. The colour array puts strokeColor at
        // the top-left corner and fillColor at the bottom-right.
        iconBounds = new Rect(drawX -sizeQuad, drawY -sizeQuad, drawX -sizeQuad + sizeEight,drawY -sizeQuad + sizeEight);

        int[] colours = new int[]{strokeColor, fillColor};
        Shader sh = new LinearGradient(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom, colours,
                new float[]{0, 1},
                Shader.TileMode.MIRROR);
        if (shape == SHAPE_SQUARE) {                    // vertical gradient for the diamond icon
            // Both x coordinates are iconBounds.right, so the colour changes only with y:
            // strokeColor at the top of the 8-unit square, fillColor at the bottom.
            sh = new LinearGradient(iconBounds.right, iconBounds.top, iconBounds.right, iconBounds.bottom, colours,
                    new float[]{0, 1},
                    Shader.TileMode.MIRROR);
        }
        paint.setShader(sh);

        // Each case fills and then strokes with the same paint, reading the scaled statics; at
        // scale 1, SHAPE_BOX spans centre ±3. A shape code with no case draws nothing.
        switch (shape) {
            case SHAPE_ELLIPSE:
                // The move goes to angle 0 of the oval, the middle of its right edge. The oval is
                // added as its own contour, so no connecting segment is drawn before it.
                path.moveTo(drawX +sizeQuad, drawY + 0);
                // An 8-unit circle centred on the icon; centre (10,10) at scale 1 gives bounds
                // 6..14 on both axes.
                hostRect.set(drawX -sizeQuad, drawY -sizeQuad, drawX -sizeQuad +sizeEight, drawY -sizeQuad +sizeEight);
                path.addOval(hostRect, Path.Direction.CW);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                break;
            // A 6-unit circle with a plus sign over its middle. Each arm spans centre ±1 and is
            // drawn with the same paint, which is still in STROKE style.
            case SHAPE_RING:
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                path.addOval(hostRect, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                cnv.drawLine(drawX -sizeUnit, drawY, drawX +sizeUnit, drawY, paint);
                cnv.drawLine(drawX, drawY -sizeUnit, drawX, drawY +sizeUnit, paint);
                break;
            // The same 6-unit circle with an X whose ends sit at ±2 on both axes. Those ends are
            // about 2.83 units from the centre, so they stay inside the circle's radius of 3.
            case SHAPE_SPOT:
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                path.addOval(hostRect, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                cnv.drawLine(drawX -sizeDouble, drawY -sizeDouble, drawX +sizeDouble, drawY +sizeDouble, paint);
                cnv.drawLine(drawX +sizeDouble, drawY -sizeDouble, drawX -sizeDouble, drawY +sizeDouble, paint);
                break;
            case SHAPE_CHECK:
                // The bounds run from -3 to +2 on each axis, so this 5-unit circle is centred half
                // a unit up and left of the centre point.
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizePenta, drawY -sizeTriple +sizePenta);
                path.addOval(hostRect, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                break;
            case SHAPE_SQUARE:
                // A square turned 45 degrees, with vertices 4 units above, right of, below and
                // left of the centre; its diagonals are 8 units long. This is the only shape with
                // the vertical gradient.
                path.moveTo(drawX +0, drawY -sizeQuad);
                path.lineTo(drawX +sizeQuad, drawY +0);
                path.lineTo(drawX +0, drawY + sizeQuad);
                path.lineTo(drawX -sizeQuad, drawY +0);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                break;
            case SHAPE_DIAMOND:
                // The same turned square with 3-unit half-diagonals, so 6-unit diagonals; it uses
                // the diagonal gradient.
                path.moveTo(drawX +0, drawY -sizeTriple);
                path.lineTo(drawX +sizeTriple, drawY +0);
                path.lineTo(drawX +0, drawY +sizeTriple);
                path.lineTo(drawX -sizeTriple, drawY +0);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                break;
            case SHAPE_RECT:
                // The smallest square, 4 units across at centre ±2.
                hostRect.set(drawX -sizeDouble, drawY -sizeDouble, drawX -sizeDouble +sizeQuad, drawY -sizeDouble +sizeQuad);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawRect(hostRect,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawRect(hostRect,paint);
                break;
            case SHAPE_BOX:
                // A 6-unit square at centre ±3. WINDOW, COLOR and EXPAND draw the same square and
                // add marks to it.
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawRect(hostRect,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawRect(hostRect,paint);
                break;
            case SHAPE_WINDOW:
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawRect(hostRect,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawRect(hostRect,paint);
                // A plus sign of ±1 arms, like SHAPE_RING's, drawn over the stroked box.
                cnv.drawLine(drawX -sizeUnit, drawY, drawX +sizeUnit, drawY, paint);
                cnv.drawLine(drawX, drawY -sizeUnit, drawX, drawY +sizeUnit, paint);
                break;
            case SHAPE_COLOR:
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawRect(hostRect,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawRect(hostRect,paint);
                // Only the horizontal bar, ±1 around the centre, so the box shows a minus sign.
                cnv.drawLine(drawX -sizeUnit, drawY, drawX +sizeUnit, drawY, paint);
                break;
            case SHAPE_EXPAND:
                // Only the fill of the box is drawn. The switch to STROKE applies just to the two
                // diagonals of the ±1 X, so this box has no outline.
                hostRect.set(drawX -sizeTriple, drawY -sizeTriple, drawX -sizeTriple +sizeSix, drawY -sizeTriple +sizeSix);
                paint.setStyle(Paint.Style.FILL);
                cnv.drawRect(hostRect,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawLine(drawX -sizeUnit, drawY -sizeUnit, drawX +sizeUnit, drawY +sizeUnit, paint);
                cnv.drawLine(drawX +sizeUnit, drawY -sizeUnit, drawX -sizeUnit, drawY +sizeUnit, paint);
                break;
            case SHAPE_CROSS:
                // The shader is cleared first, because a paint with a shader takes its colour from
                // the shader and would ignore the red. The X is plain opaque red, with ends at ±2.
                paint.setShader(null);
                paint.setColor(Color.argb(0xFF, 0xFF, 0, 0));
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawLine(drawX -sizeDouble, drawY -sizeDouble, drawX +sizeDouble, drawY +sizeDouble, paint);
                cnv.drawLine(drawX +sizeDouble, drawY -sizeDouble, drawX -sizeDouble, drawY +sizeDouble, paint);
                break;
            case SHAPE_ROUND_RECT:
                // Left is drawX - r and right is drawX - r + r + r = drawX + r, so the outer
                // square spans centre ±cornerRadius. The second square is inset by sizeDouble on
                // every side and added to the same path. For example, r 6 at centre (10,10) and
                // scale 1 gives an outer square 4..16 and an inner one 6..14; the square corners
                // are not rounded.
                RectF iconRect = new RectF(drawX -cornerRadius, drawY -cornerRadius, drawX -cornerRadius +cornerRadius +cornerRadius,
                        drawY -cornerRadius +cornerRadius +cornerRadius);

                path.addRect(iconRect, Path.Direction.CW);
                iconRect.inset(sizeDouble, sizeDouble);
                path.addRect(iconRect, Path.Direction.CW);

                paint.setStyle(Paint.Style.FILL);
                cnv.drawPath(path,paint);
                paint.setStyle(Paint.Style.STROKE);
                cnv.drawPath(path,paint);
                break;
        }

        path.recycle();
    }

    /**
     * Adds SVG elements for the icon as children of the given node, always at scale 1. Each
     * element's id comes from an SvgIds counter that is read and then incremented, so ids depend
     * on how many elements were added before. Marks inside shapes are stroked in the fill colour,
     * and outlines get a darker partner colour.
     */
    public void toSvg(DomNode nd) {

        // query flags and return if 'hide' flag set
        if ((flags & FLAG_HIDDEN) > 0)
            return;

        int drawX, drawY;
        // The centre is rounded but not scaled, so SVG coordinates match the unscaled space that
        // containsPoint and transform use.
        drawX = Math.round(center.x);
        drawY = Math.round(center.y);

        // Resetting the shared sizes to 1..8 makes this output independent of the scale of the
        // last draw; the next draw sets them again.
        sizeUnit = Math.round(1 * 1.f);
        sizeDouble = Math.round(2 * 1.f);
        sizeTriple = Math.round(3 * 1.f);
        sizeQuad = Math.round(4 * 1.f);
        sizePenta = Math.round(5 * 1.f);
        sizeSix = Math.round(6 * 1.f);
        Math.round(7 * 1.f);
        sizeEight = Math.round(8 * 1.f);

        // The same grey block and arch as draw's inactive figure, but flat: midGreyRgba for both
        // fill and stroke. The rect's x, y, width and height (drawX-3, drawY-1, 6, 5) describe the
        // block draw paints from corner to corner.
        if ((flags & FLAG_INACTIVE) > 0) {
            // draw some nasty doodle

            DomNode rect0 = DomNode.newNodeWithTag("rect");
            rect0.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            rect0.setAttribute("x", String.valueOf(drawX - sizeTriple));
            rect0.setAttribute("y", String.valueOf(drawY - sizeUnit));
            rect0.setAttribute("width", String.valueOf(sizeSix));
            rect0.setAttribute("height", String.valueOf(sizePenta));
            rect0.setAttribute("fill", midGreyRgba);
            rect0.setAttribute("stroke", midGreyRgba);
            nd.addChild(rect0);

            DomNode line1 = DomNode.newNodeWithTag("line");
            line1.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            line1.setAttribute("x1", String.valueOf(drawX - sizeDouble));
            line1.setAttribute("y1", String.valueOf(drawY - sizeUnit));
            line1.setAttribute("x2", String.valueOf(drawX - sizeDouble));
            line1.setAttribute("y2", String.valueOf(drawY - sizeQuad));
            line1.setAttribute("stroke", midGreyRgba);
            nd.addChild(line1);

            DomNode line2 = DomNode.newNodeWithTag("line");
            line2.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            line2.setAttribute("x1", String.valueOf(drawX - sizeUnit));
            line2.setAttribute("y1", String.valueOf(drawY - sizeQuad));
            line2.setAttribute("x2", String.valueOf(drawX + sizeUnit));
            line2.setAttribute("y2", String.valueOf(drawY - sizeQuad));
            line2.setAttribute("stroke", midGreyRgba);
            nd.addChild(line2);

            DomNode line3 = DomNode.newNodeWithTag("line");
            line3.setAttribute("id",String.valueOf(SvgIds.lineIdSeq++));
            line3.setAttribute("x1" , String.valueOf (drawX + sizeDouble));
            line3.setAttribute("y1" , String.valueOf (drawY - sizeQuad));
            line3.setAttribute("x2" , String.valueOf (drawX + sizeDouble));
            line3.setAttribute("y2" , String.valueOf (drawY - sizeUnit));
            line3.setAttribute("stroke" , midGreyRgba);
            nd.addChild(line3);

            return;
        }

        // Same bit order as draw, but each fill here gets a contrasting stroke; for example, 0x800
        // gives a blue fill with a red stroke and 0x400 gives yellow with dark grey.
        String fillColor, strokeColor;

        // pick colour scheme from the flags
        if ((flags & 0x10) > 0) {
            fillColor = orangeFillRgba;
            strokeColor = darkOrangeStrokeRgba;
        } else if ((flags & 0x800) > 0) {
            fillColor = blueStrokeRgba;
            strokeColor = redStrokeRgba;
        } else if ((flags & 0x20) > 0) {
            fillColor = orangeStrokeRgba;
            strokeColor = darkOrangeStrokeRgba;
        } else if ((flags & 0x40) > 0) {
            fillColor = lightBlueFillRgba;
            strokeColor = blueFillRgba;
        } else if ((flags & 0x1000) > 0) {
            fillColor = greyFillRgba;
            strokeColor = midGreyRgba;
        } else if ((flags & 0x200) > 0) {
            fillColor = pinkFillRgba;
            strokeColor = purpleStrokeRgba;
        } else if ((flags & 0x400) > 0) {
            fillColor = yellowFillRgba;
            strokeColor = darkGreyRgba;
        } else if ((flags & 0x100) > 0) {
            fillColor = pinkStrokeRgba;
            strokeColor = purpleFillRgba;
        } else {
            fillColor = greenFillRgba;
            strokeColor = greenStrokeRgba;
        }

        // While LayoutState reports the view as not idle, the shape switch is skipped. Instead,
        // two unfilled elements in the stroke colour are added: a path built by
        // PathData.addRoundRect and a rectangle. The method then returns.
        if (!LayoutState.isViewStateIdle()) {

            // The bottom is drawY - 3 + 3 = drawY, so before the inset the rect is 4 wide and 2
            // tall, just above the centre. The inset changes only the horizontal sides and narrows
            // it to 2 wide; centre (10,10) gives 9..11 by 8..10.
            RectF hostRect = new RectF(drawX - sizeDouble, drawY - sizeDouble, drawX - sizeDouble + sizeQuad, drawY - sizeTriple + sizeTriple);
            hostRect.inset((float) sizeUnit, 0);

            PathData pathData = PathData.obtain();
            pathData.addRoundRect(hostRect, 180.f, 360.f);
            DomNode arrow = DomNode.newNodeWithTag("path");
            arrow.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
            arrow.setAttribute("d", SvgIds.pathData(pathData, 0));
            arrow.setAttribute("fill", "none");
            arrow.setAttribute("stroke", strokeColor);
            nd.addChild(arrow);
            pathData.recycle();

            // hostRect is reused as a 4 by 6 box around the centre, but the emitted rect covers
            // only its lower half: y is the centre line and the height is half of 6. Centre
            // (10,10) gives x 8.0, y 10.0, width 4.0 and height 3.0. These values are floats, so
            // the attributes have a decimal point, unlike the integer attributes elsewhere.
            hostRect.set(drawX - sizeDouble, drawY - sizeTriple, drawX - sizeDouble + sizeQuad, drawY - sizeTriple + sizeSix);
            DomNode lineNd = DomNode.newNodeWithTag("rect");
            lineNd.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            lineNd.setAttribute("x", String.valueOf(hostRect.left));
            lineNd.setAttribute("y", String.valueOf(hostRect.centerY()));
            lineNd.setAttribute("width", String.valueOf(hostRect.width()));
            lineNd.setAttribute("height", String.valueOf(hostRect.height() * 0.5f));
            lineNd.setAttribute("fill", "none");
            lineNd.setAttribute("stroke", strokeColor);
            nd.addChild(lineNd);
            return;
        }

        // Each shape repeats draw's geometry at scale 1. Each path-based case takes its own
        // PathData from the pool and recycles it after SvgIds.pathData has turned it into the d
        // attribute.
        switch (shape) {
            case SHAPE_ELLIPSE:
                PathData pathData = PathData.obtain();
                // Like draw, it moves to the right-edge midpoint (drawX+4, drawY) before adding
                // the 8-unit circle. The circle is built here with addRoundRect and the arguments
                // 0 and 360.
                pathData.moveTo(drawX + sizeQuad, drawY + 0);
                RectF hostRect = new RectF(drawX - sizeQuad, drawY - sizeQuad, drawX - sizeQuad + sizeEight, drawY - sizeQuad + sizeEight);
                pathData.addRoundRect(hostRect, 0, 360);
                pathData.closePath();
                DomNode elipNode = DomNode.newNodeWithTag("path");
                elipNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                elipNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                elipNode.setAttribute("fill", fillColor);
                elipNode.setAttribute("stroke", strokeColor);
                nd.addChild(elipNode);
                pathData.recycle();
                break;
            case SHAPE_RING:
                pathData = PathData.obtain();
                // A 6-unit circle at centre ±3. The two ±1 arms that follow are stroked with
                // fillColor, not strokeColor.
                hostRect = new RectF(drawX - sizeTriple, drawY - sizeTriple, drawX - sizeTriple + sizeSix, drawY - sizeTriple + sizeSix);
                pathData.addOval(hostRect);
                DomNode ringNode = DomNode.newNodeWithTag("path");
                nd.addChild(ringNode);
                ringNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                ringNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                ringNode.setAttribute("fill", fillColor);
                ringNode.setAttribute("stroke", strokeColor);
                DomNode lne0 = DomNode.newNodeWithTag("line");
                lne0.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lne0.setAttribute("x1", String.valueOf(drawX - sizeUnit));
                lne0.setAttribute("y1", String.valueOf(drawY));
                lne0.setAttribute("x2", String.valueOf(drawX + sizeUnit));
                lne0.setAttribute("y2", String.valueOf(drawY));
                lne0.setAttribute("stroke", fillColor);
                nd.addChild(lne0);
                DomNode lne0b = DomNode.newNodeWithTag("line");
                lne0b.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lne0b.setAttribute("x1", String.valueOf(drawX));
                lne0b.setAttribute("y1", String.valueOf(drawY - sizeUnit));
                lne0b.setAttribute("x2", String.valueOf(drawX));
                lne0b.setAttribute("y2", String.valueOf(drawY + sizeUnit));
                lne0b.setAttribute("stroke", fillColor);
                nd.addChild(lne0b);
                pathData.recycle();
                break;
            case SHAPE_SPOT:
                pathData = PathData.obtain();
                // The same 6-unit circle with a ±2 X stroked in fillColor.
                hostRect = new RectF(drawX - sizeTriple, drawY - sizeTriple, drawX - sizeTriple + sizeSix, drawY - sizeTriple + sizeSix);
                pathData.addOval(hostRect);
                DomNode circleNode = DomNode.newNodeWithTag("path");
                nd.addChild(circleNode);
                circleNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                circleNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                circleNode.setAttribute("fill", fillColor);
                circleNode.setAttribute("stroke", strokeColor);
                DomNode spotLine = DomNode.newNodeWithTag("line");
                nd.addChild(spotLine);
                spotLine.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                spotLine.setAttribute("x1", String.valueOf(drawX - sizeDouble));
                spotLine.setAttribute("y1", String.valueOf(drawY - sizeDouble));
                spotLine.setAttribute("x2", String.valueOf(drawX + sizeDouble));
                spotLine.setAttribute("y2", String.valueOf(drawY + sizeDouble));
                spotLine.setAttribute("stroke", fillColor);
                DomNode spotLineB = DomNode.newNodeWithTag("line");
                nd.addChild(spotLineB);
                spotLineB.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                spotLineB.setAttribute("x1", String.valueOf(drawX + sizeDouble));
                spotLineB.setAttribute("y1", String.valueOf(drawY - sizeDouble));
                spotLineB.setAttribute("x2", String.valueOf(drawX - sizeDouble));
                spotLineB.setAttribute("y2", String.valueOf(drawY + sizeDouble));
                spotLineB.setAttribute("stroke", fillColor);
                pathData.recycle();
                break;
            case SHAPE_CHECK:
                pathData = PathData.obtain();
                // The same off-centre 5-unit circle as in draw: -3..+2 on each axis around the
                // centre.
                hostRect = new RectF(drawX - sizeTriple, drawY - sizeTriple, drawX - sizeTriple + sizePenta, drawY - sizeTriple + sizePenta);
                pathData.addOval(hostRect);
                DomNode circle2Node = DomNode.newNodeWithTag("path");
                nd.addChild(circle2Node);
                circle2Node.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                circle2Node.setAttribute("d", SvgIds.pathData(pathData, 0));
                circle2Node.setAttribute("fill", fillColor);
                circle2Node.setAttribute("stroke", strokeColor);
                pathData.recycle();
                break;
            case SHAPE_SQUARE:
                pathData = PathData.obtain();
                // A turned square with vertices 4 units from the centre, closed back to the top
                // vertex. Unlike draw, there is no gradient; the fill is flat.
                pathData.moveTo(drawX + 0, drawY - sizeQuad);
                pathData.lineTo(drawX + sizeQuad, drawY + 0);
                pathData.lineTo(drawX + 0, drawY + sizeQuad);
                pathData.lineTo(drawX - sizeQuad, drawY + 0);
                pathData.closePath();
                DomNode rhombusNode = DomNode.newNodeWithTag("path");
                nd.addChild(rhombusNode);
                rhombusNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                rhombusNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                rhombusNode.setAttribute("fill", fillColor);
                rhombusNode.setAttribute("stroke", strokeColor);
                pathData.recycle();
                break;
            case SHAPE_DIAMOND:
                pathData = PathData.obtain();
                // The same turned square with 3-unit half-diagonals.
                pathData.moveTo(drawX + 0, drawY - sizeTriple);
                pathData.lineTo(drawX + sizeTriple, drawY + 0);
                pathData.lineTo(drawX + 0, drawY + sizeTriple);
                pathData.lineTo(drawX - sizeTriple, drawY + 0);
                pathData.closePath();
                rhombusNode = DomNode.newNodeWithTag("path");
                nd.addChild(rhombusNode);
                rhombusNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                rhombusNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                rhombusNode.setAttribute("fill", fillColor);
                rhombusNode.setAttribute("stroke", strokeColor);
                pathData.recycle();
                break;
            case SHAPE_RECT:
                DomNode rect0 = DomNode.newNodeWithTag("rect");
                rect0.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                // SVG rect x and y are the top-left corner, so x = drawX - 2 with width 4 matches
                // draw's ±2 square; centre (10,10) gives x 8, width 4.
                rect0.setAttribute("x", String.valueOf(drawX - sizeDouble));
                rect0.setAttribute("y", String.valueOf(drawY - sizeDouble));
                rect0.setAttribute("width", String.valueOf(sizeQuad));
                rect0.setAttribute("height", String.valueOf(sizeQuad));
                rect0.setAttribute("fill", fillColor);
                rect0.setAttribute("stroke", strokeColor);
                nd.addChild(rect0);
                break;
            case SHAPE_BOX:
                DomNode rectNode = DomNode.newNodeWithTag("rect");
                rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                // Top-left drawX-3, drawY-3 with side 6 matches draw's ±3 box. WINDOW, COLOR and
                // EXPAND repeat this rect.
                rectNode.setAttribute("x", String.valueOf(drawX - sizeTriple));
                rectNode.setAttribute("y", String.valueOf(drawY - sizeTriple));
                rectNode.setAttribute("width", String.valueOf(sizeSix));
                rectNode.setAttribute("height", String.valueOf(sizeSix));
                rectNode.setAttribute("fill", fillColor);
                rectNode.setAttribute("stroke", strokeColor);
                nd.addChild(rectNode);
                break;
            case SHAPE_WINDOW:
                rectNode = DomNode.newNodeWithTag("rect");
                rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                rectNode.setAttribute("x", String.valueOf(drawX - sizeTriple));
                rectNode.setAttribute("y", String.valueOf(drawY - sizeTriple));
                rectNode.setAttribute("width", String.valueOf(sizeSix));
                rectNode.setAttribute("height", String.valueOf(sizeSix));
                rectNode.setAttribute("fill", fillColor);
                rectNode.setAttribute("stroke", strokeColor);
                nd.addChild(rectNode);
                // A plus sign of ±1 arms, stroked with fillColor.
                DomNode line = DomNode.newNodeWithTag("line");
                line.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                line.setAttribute("x1", String.valueOf(drawX - sizeUnit));
                line.setAttribute("y1", String.valueOf(drawY));
                line.setAttribute("x2", String.valueOf(drawX + sizeUnit));
                line.setAttribute("y2", String.valueOf(drawY));
                line.setAttribute("stroke", fillColor);
                nd.addChild(line);
                DomNode line2 = DomNode.newNodeWithTag("line");
                line2.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                line2.setAttribute("x1", String.valueOf(drawX));
                line2.setAttribute("y1", String.valueOf(drawY - sizeUnit));
                line2.setAttribute("x2", String.valueOf(drawX));
                line2.setAttribute("y2", String.valueOf(drawY + sizeUnit));
                line2.setAttribute("stroke", fillColor);
                nd.addChild(line2);
                break;
            case SHAPE_COLOR:
                rectNode = DomNode.newNodeWithTag("rect");
                rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                rectNode.setAttribute("x", String.valueOf(drawX - sizeTriple));
                rectNode.setAttribute("y", String.valueOf(drawY - sizeTriple));
                rectNode.setAttribute("width", String.valueOf(sizeSix));
                rectNode.setAttribute("height", String.valueOf(sizeSix));
                rectNode.setAttribute("fill", fillColor);
                rectNode.setAttribute("stroke", strokeColor);
                nd.addChild(rectNode);
                // Only the horizontal ±1 bar, stroked with fillColor.
                line = DomNode.newNodeWithTag("line");
                line.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                line.setAttribute("x1", String.valueOf(drawX - sizeUnit));
                line.setAttribute("y1", String.valueOf(drawY));
                line.setAttribute("x2", String.valueOf(drawX + sizeUnit));
                line.setAttribute("y2", String.valueOf(drawY));
                line.setAttribute("stroke", fillColor);
                nd.addChild(line);
                break;
            case SHAPE_EXPAND:
                // The rect here has a stroke attribute as well as a fill. The two ±1 diagonals
                // that follow are stroked with fillColor.
                rectNode = DomNode.newNodeWithTag("rect");
                rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                rectNode.setAttribute("x", String.valueOf(drawX - sizeTriple));
                rectNode.setAttribute("y", String.valueOf(drawY - sizeTriple));
                rectNode.setAttribute("width", String.valueOf(sizeSix));
                rectNode.setAttribute("height", String.valueOf(sizeSix));
                rectNode.setAttribute("fill", fillColor);
                rectNode.setAttribute("stroke", strokeColor);
                nd.addChild(rectNode);
                line = DomNode.newNodeWithTag("line");
                line.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                line.setAttribute("x1", String.valueOf(drawX - sizeUnit));
                line.setAttribute("y1", String.valueOf(drawY - sizeUnit));
                line.setAttribute("x2", String.valueOf(drawX + sizeUnit));
                line.setAttribute("y2", String.valueOf(drawY + sizeUnit));
                line.setAttribute("stroke", fillColor);
                nd.addChild(line);
                line2 = DomNode.newNodeWithTag("line");
                line2.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                line2.setAttribute("x1", String.valueOf(drawX + sizeUnit));
                line2.setAttribute("y1", String.valueOf(drawY - sizeUnit));
                line2.setAttribute("x2", String.valueOf(drawX - sizeUnit));
                line2.setAttribute("y2", String.valueOf(drawY + sizeUnit));
                line2.setAttribute("stroke", fillColor);
                nd.addChild(line2);
                break;
            case SHAPE_CROSS:
                // There is no shader to clear here; the ±2 X is stroked with the fillColor chosen
                // by the flags rather than red.
                DomNode lne1 = DomNode.newNodeWithTag("line");
                lne1.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lne1.setAttribute("x1", String.valueOf(drawX - sizeDouble));
                lne1.setAttribute("y1", String.valueOf(drawY - sizeDouble));
                lne1.setAttribute("x2", String.valueOf(drawX + sizeDouble));
                lne1.setAttribute("y2", String.valueOf(drawY + sizeDouble));
                lne1.setAttribute("stroke", fillColor);
                nd.addChild(lne1);
                DomNode lne1b = DomNode.newNodeWithTag("line");
                lne1b.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lne1b.setAttribute("x1", String.valueOf(drawX + sizeDouble));
                lne1b.setAttribute("y1", String.valueOf(drawY - sizeDouble));
                lne1b.setAttribute("x2", String.valueOf(drawX - sizeDouble));
                lne1b.setAttribute("y2", String.valueOf(drawY + sizeDouble));
                lne1b.setAttribute("stroke", fillColor);
                nd.addChild(lne1b);
                break;
            case SHAPE_ROUND_RECT:
                pathData = PathData.obtain();
                // Outer square at centre ±cornerRadius and inner square inset by 2, both in one
                // path with fill and stroke; cornerRadius 5 at centre (0,0) gives -5..5 and -3..3.
                RectF iconRect = new RectF(drawX - cornerRadius, drawY - cornerRadius, drawX - cornerRadius + cornerRadius + cornerRadius,
                        drawY - cornerRadius + cornerRadius + cornerRadius);
                pathData.addRect(iconRect);
                iconRect.inset(sizeDouble, sizeDouble);
                pathData.addRect(iconRect);
                DomNode roundRectNode = DomNode.newNodeWithTag("path");
                nd.addChild(roundRectNode);
                roundRectNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                roundRectNode.setAttribute("d", SvgIds.pathData(pathData, 0));
                roundRectNode.setAttribute("fill", fillColor);
                roundRectNode.setAttribute("stroke", strokeColor);
                pathData.recycle();
                break;
        }
    }

    /**
     * Returns the live centre object, not a copy, so changing it moves the icon.
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * True when any bit of flagCode is set in flags, so a mask such as 0x30 matches when either
     * 0x10 or 0x20 is present. The test is > 0, so a mask whose only common bit is 0x8000_0000
     * gives a negative result and returns false.
     */
    public boolean hasFlag(int flagCode) {
        return (flagCode & flags) > 0;
    }

    /**
     * Locked or inactive icons never report a hit. Otherwise, GeometryUtil.isNear compares pt with
     * the unscaled centre using slop, so pt must be in center's coordinates, not in draw's scaled
     * pixels. For SHAPE_ROUND_RECT the slop grows by cornerRadius; slop 8 with radius 6 gives 14.
     */
    public boolean containsPoint(PointF pt, float slop) {
        if (((flags & FLAG_LOCKED) > 0) || ((flags & FLAG_INACTIVE) > 0))
            return false;

        if (shape == SHAPE_ROUND_RECT)
            slop += cornerRadius;
        return GeometryUtil.isNear(pt, center, slop);
    }

    /**
     * Clears first, then sets, so a bit named in both arguments ends up set. XOR with all ones is
     * the bitwise complement of clearFlagsCode; for example, flags 0x13 with clear 0x11 and set
     * 0x4 gives 0x02, then 0x06. A zero argument skips its step.
     */
    public void updateFlags(int setFlagsCode, int clearFlagsCode) {
        if (clearFlagsCode != 0) {
            flags &= (0xFFFF_FFFF ^ clearFlagsCode);
        }
        if (setFlagsCode != 0) {
            flags |= setFlagsCode;
        }
    }

    /**
     * Accepts any int. A code with no case in the switches draws nothing, though toSvg still emits
     * its non-idle figure while the view is not idle.
     */
    public void setShape(int shape) {
        this.shape = shape;
    }

    /**
     * Writes into the current PointF object, so any caller holding that object, such as one that
     * passed it to setCenter or got it from getCenter, sees the change.
     */
    public void setCenterXY(float x, float y) {
        center.x = x;
        center.y = y;
    }

    /**
     * Replaces the reference without copying, so later setCenterXY and transform calls write into
     * pt itself.
     */
    public void setCenter(PointF pt) {
        center = pt;
    }

    /**
     * Maps the centre through matrix using a two-element array and writes the result back into the
     * same PointF. Only the centre moves; sizes and cornerRadius are unchanged, so a scale-by-2
     * matrix maps (3,4) to (6,8) and leaves the icon the same size.
     */
    public void transform(Matrix matrix) {
        float[] points = new float[2];
        points[0] = center.x;
        points[1] = center.y;
        matrix.mapPoints(points);
        center.set(points[0], points[1]);
    }
}
