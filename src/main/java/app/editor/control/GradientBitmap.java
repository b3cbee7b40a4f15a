/*
 * Renders a preview bitmap of a gradient whose colour bands spread out as rectangles from a corner
 * or from the centre. render allocates the bitmap, borrows a pooled paint, picks one draw method
 * from the origin pair and recycles the paint afterwards. Each draw method splits the bitmap into
 * triangles along a diagonal, or both diagonals for the centre. It fills each triangle with a
 * linear gradient running away from the origin, so the bands bend where the triangles meet.
 */
package app.editor.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.sector.geom.ScreenScale;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.Pair2;

import java.util.Vector;

public class GradientBitmap {
    /**
     * Ordered pairs of offset and colour; the offsets go straight to LinearGradient as positions,
     * which needs at least two colours.
     */
    public Vector<Pair2<Float, EDColor>> colorStops;
    public int width = 110;
    public int height = 50;
    // origin point of the gradients
    public int originX;
    public int originY;

    public GradientBitmap(int width, int height, int originX, int originY, Vector<Pair2<Float, EDColor>> colorStops) {
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.colorStops = colorStops;
    }

    public Bitmap render() {
        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        paint.setStyle(Paint.Style.FILL);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(out);
        // Only these five exact origin pairs are matched; any other pair draws nothing and returns
        // the new, fully transparent bitmap.
        if (originX == 0 && originY == 0) {
            drawTopLeft(canvas, paint);
        } else if (originX == 100 && originY == 0) {
            drawTopRight(canvas, paint);
        } else if (originX == 50 && originY == 50) {
            drawCenter(canvas, paint);
        } else if (originX == 0 && originY == 100) {
            drawBottomLeft(canvas, paint);
        } else if (originX == 100 && originY == 100) {
            drawBottomRight(canvas, paint);
        }
        // Recycled only after every draw call, so the paint must not be kept past this point.
        paint.recycle();

        return out;
    }

    /**
     * Splits along the diagonal from (0,0) to (width,height). The upper-right triangle gets a
     * horizontal gradient and the lower-left a vertical one, so a pixel follows the larger of
     * x/width and y/height. For 110x50, the diagonal passes through (55,25), so (55,10) lies above
     * it and gets the colour at offset 0.5.
     */
    public final void drawTopLeft(Canvas canvas, FillStyle.PooledPaint paint) {

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();

        float[] colorsLoc = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];
        for (int i = 0; i < colorsLoc.length; i++) {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            colorsLoc[i] = colorStops.get(i).getFirst();
        }
        // The gradient spans the full width, so offsets 0 to 1 run from the left edge to the right
        // edge.
        paint.setShader(new LinearGradient(0, 0, width, 0, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        // Shares the diagonal with the first triangle and is drawn after it, so it covers the seam
        // pixels.
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        paint.setShader(new LinearGradient(0, 0, 0, height, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    /**
     * Splits along the anti-diagonal from (0,height) to (width,0). The upper-left triangle grades
     * upward from the bottom edge and the lower-right grades rightward from the left edge, both
     * measured from the bottom-left corner.
     */
    public final void drawBottomLeft(Canvas canvas, FillStyle.PooledPaint paint) {

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(0, height);
        path.close();

        float[] colorsLoc = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];
        for (int i = 0; i < colorsLoc.length; i++) {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            colorsLoc[i] = colorStops.get(i).getFirst();
        }
        paint.setShader(new LinearGradient(0, height, 0, 0, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        paint.setShader(new LinearGradient(0, height, width, height, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    /**
     * Same anti-diagonal split, but the upper-left triangle grades leftward from the right edge
     * and the lower-right grades downward from the top edge.
     */
    public final void drawTopRight(Canvas canvas, FillStyle.PooledPaint paint) {

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(0, height);
        path.close();

        float[] colorsLoc = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];
        for (int i = 0; i < colorsLoc.length; i++) {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            colorsLoc[i] = colorStops.get(i).getFirst();
        }
        paint.setShader(new LinearGradient(width, 0, 0, 0, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        paint.setShader(new LinearGradient(width, 0, width, height, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    /**
     * Main-diagonal split, with the upper-right triangle grading upward from the bottom edge and
     * the lower-left grading leftward from the right edge.
     */
    public final void drawBottomRight(Canvas canvas, FillStyle.PooledPaint paint) {

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.close();

        float[] colorsLoc = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];
        for (int i = 0; i < colorsLoc.length; i++) {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            colorsLoc[i] = colorStops.get(i).getFirst();
        }
        paint.setShader(new LinearGradient(0, height, 0, 0, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        paint.setShader(new LinearGradient(width, height, 0, height, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }

    /**
     * Four triangles meet at the centre, each with a gradient from the centre to the middle of its
     * own edge, so offset 1 lands at half the width or height. For 110x50, the left and right
     * gradients run 55 pixels and the top and bottom ones 25.
     */
    public final void drawCenter(Canvas canvas, FillStyle.PooledPaint paint) {

        Path path = new Path();
        path.moveTo(0, 0);
        // The apex sits right of the centre by ScreenScale.getDensity(), so this triangle overlaps
        // its neighbours. Past the centre the gradient parameter goes negative, and MIRROR repeats
        // the colours near offset 0 there, keeping the overlap continuous.
        path.lineTo(width / 2f + ScreenScale.getDensity(), height / 2f);
        path.lineTo(0, height);
        path.close();

        float[] colorsLoc = new float[colorStops.size()];
        int[] colors = new int[colorStops.size()];
        for (int i = 0; i < colorsLoc.length; i++) {
            colors[i] = colorStops.get(i).getSecond().getArgb();
            colorsLoc[i] = colorStops.get(i).getFirst();
        }
        paint.setShader(new LinearGradient(width / 2f, height / 2f, 0, height / 2f, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height / 2f);
        path.close();

        paint.setShader(new LinearGradient(width / 2f, height / 2f, width / 2f, 0, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(width, 0);
        path.lineTo(width, height);
        // Shifted left of the centre in the same way, so the right triangle also overlaps around
        // the centre point.
        path.lineTo(width / 2f - ScreenScale.getDensity(), height / 2f);
        path.close();

        paint.setShader(new LinearGradient(width / 2f, height / 2f, width, height / 2f, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);

        // Drawn last, so this triangle covers the edges it shares with the others.
        path = new Path();
        path.moveTo(width, height);
        path.lineTo(0, height);
        path.lineTo(width / 2f, height / 2f);
        path.close();

        paint.setShader(new LinearGradient(width / 2f, height / 2f, width / 2f, height, colors, colorsLoc, Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
    }
}
