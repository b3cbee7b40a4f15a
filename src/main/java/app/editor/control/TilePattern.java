/*
 * Renders small repeating fill tiles as bitmaps. The type field picks both the tile size from
 * sizes and the drawing routine in render, and color and backgroundColor supply the two inks.
 * render creates an ARGB_4444 bitmap of sizes[type], wraps it in a Canvas and hands that canvas to
 * one draw method. That method floods the tile and then draws dots or lines with a pooled paint.
 * Every draw method reads sizes[type] again, so it assumes the canvas it gets was sized for this
 * instance's type.
 */
package app.editor.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.mindmap.layout.FillStyle;

public class TilePattern {
    public int backgroundColor;
    public int color;
    /**
     * Index into sizes and into render's switch, valid from 0 through 14; any other value makes
     * render throw ArrayIndexOutOfBoundsException when it indexes sizes, before the switch is
     * reached.
     */
    public int type;

    /**
     * Tile width and height in pixels for each type, in the same order as render's cases. The
     * array is public, static and mutable, so changing it alters every later render and the
     * coordinates of every draw method.
     */
    public static int[][] sizes = new int[][] {
            {20, 20}, //white
            {20, 20}, //solid color
            {5, 5}, //single pattern
            {10, 7}, //two dot pattern
            {11, 12}, //six dot pattern
            {5, 5}, // four dot pattern
            {8, 8}, // dot grid pattern
            {10, 7}, //inverted two dot pattern
            {5, 5}, //inverted single pattern
            {10, 10}, //horizontal line pattern
            {10, 10}, //vertical line pattern
            {10, 10}, //cross line pattern
            {10, 10}, //up diagonal dot pattern
            {10, 10}, //down diagonal dot pattern
            {10, 10}  //cross diagonal dot pattern
    };

    public TilePattern(int type, int color, int backgroundColor) {
        this.type = type;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns a new bitmap on each call; the paint comes from FillStyle.PooledPaint.obtain, and
     * the draw methods set only its color.
     */
    public Bitmap render() {
        FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
        // ARGB_4444 stores four bits per channel, so color and backgroundColor are reduced to 16
        // levels per channel in the tile.
        Bitmap bitmap = Bitmap.createBitmap(sizes[type][0], sizes[type][1], Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        switch (type) {
            case 0:
                drawWhite(canvas);
                break;
            case 1:
                drawSolid(canvas);
                break;
            case 2:
                drawCenterDot(canvas, paint);
                break;
            case 3:
                drawTwoDots(canvas, paint);
                break;
            case 4:
                drawSixDots(canvas, paint);
                break;
            case 5:
                drawFourDots(canvas, paint);
                break;
            case 6:
                drawNineDots(canvas, paint);
                break;
            case 7:
                drawTwoDotsInverted(canvas, paint);
                break;
            case 8:
                drawCenterDotInverted(canvas, paint);
                break;
            case 9:
                drawHorizontalLine(canvas, paint);
                break;
            case 10:
                drawVerticalLine(canvas, paint);
                break;
            case 11:
                drawCross(canvas, paint);
                break;
            case 12:
                drawDiagonalDotsUp(canvas, paint);
                break;
            case 13:
                drawDiagonalDotsDown(canvas, paint);
                break;
            case 14:
                drawCrossDiagonal(canvas, paint);
                break;
        }
        return bitmap;
    }

    /**
     * Ignores both color fields and fills the 20 x 20 tile with white.
     */
    public final void drawWhite(Canvas c) {
        c.drawColor(Color.WHITE);
    }

    /**
     * drawColor blends source-over, so backgroundColor shows through only where color is
     * translucent; an opaque color hides it completely.
     */
    public final void drawSolid(Canvas c) {
        c.drawColor(backgroundColor);
        c.drawColor(color);
    }

    /**
     * For type 10 (10 x 10) the line runs at x = 5 from the top edge to the bottom edge, so tiled
     * copies form vertical stripes 10 pixels apart.
     */
    public final void drawVerticalLine(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);
        c.drawLine(sizes[type][0]/2f, 0, sizes[type][0]/2f, sizes[type][1], paint);
    }

    /**
     * Draws the horizontal center line, then the vertical one; for type 11 they cross at (5, 5).
     */
    public final void drawCross(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);

        c.drawLine(0, sizes[type][1]/2f, sizes[type][0], sizes[type][1]/2f, paint);

        c.drawLine(sizes[type][0] / 2f, 0, sizes[type][0] / 2f, sizes[type][1], paint);
    }

    /**
     * For type 12 (10 x 10) the loop runs with i = 2 and i = 6, placing 0.4-radius dots at (8, 2)
     * and (4, 6). It then draws a line from the top-right corner to the bottom-left corner.
     */
    public final void drawDiagonalDotsUp(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);
        for (int i = 2; i < sizes[type][0]; i += 4) {
            c.drawCircle(sizes[type][0] - i, i, 0.4f, paint);
        }
        c.drawLine(sizes[type][0], 0, 0, sizes[type][1], paint);
    }

    /**
     * Mirror of drawDiagonalDotsUp: for type 13 the dots land at (2, 2) and (6, 6), and the line
     * runs from the top-left corner to the bottom-right corner.
     */
    public final void drawDiagonalDotsDown(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);
        for (int i = 2; i < sizes[type][0]; i += 4) {
            c.drawCircle(i, i, 0.4f, paint);
        }
        c.drawLine(0, 0, sizes[type][0], sizes[type][1], paint);
    }

    /**
     * For type 14 the loop steps i = 1, 3, 5, 7, 9 and puts one dot on each diagonal per step, for
     * example (9, 1) and (1, 1) when i = 1; the two diagonal lines come next.
     */
    public final void drawCrossDiagonal(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);
        for (int i = 1; i < sizes[type][0]; i += 2) {
            c.drawCircle(sizes[type][0] - i, i, 0.4f, paint);
            c.drawCircle(i, i, 0.4f, paint);
        }
        c.drawLine(sizes[type][0],0, 0, sizes[type][1], paint);
        c.drawLine(0, 0, sizes[type][0], sizes[type][1], paint);
        //larger dots at the crossing points
        c.drawCircle(sizes[type][0]/2f, sizes[type][1]/2f, 0.8f, paint);
        // This dot is centered on (10, 10), the bottom-right corner, so only part of it falls
        // inside the tile.
        c.drawCircle(sizes[type][0], sizes[type][1], 0.8f, paint);
    }

    /**
     * This routine, drawTwoDots, drawSixDots, drawFourDots and drawNineDots flood with color and
     * draw dots in backgroundColor, the reverse of the other patterned routines. For type 2 (5 x
     * 5) one dot of radius 1 sits at (2.5, 2.5).
     */
    public final void drawCenterDot(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(color);
        paint.setColor(backgroundColor);

        c.drawCircle(sizes[type][0]/2f, sizes[type][1]/2f, 1f, paint);
    }

    public final void drawTwoDots(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(color);
        paint.setColor(backgroundColor);

        // For type 3 (10 x 7), 7 * 5 is multiplied as an int (35) before dividing by 6f, so the
        // first dot is at (1.67, 5.83) and the second at (6.67, 2.33).
        c.drawCircle(sizes[type][0] / 6f, sizes[type][1]*5/6f, 1f, paint);
        c.drawCircle(sizes[type][0] * 4 / 6f, sizes[type][1] / 3f, 1f, paint);
    }

    public final void drawSixDots(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(color);
        paint.setColor(backgroundColor);

        // For type 4 (11 x 12) the six centers are (3.75, 2), (3.75, 8), (6.5, 5), (9.25, 2),
        // (9.25, 8) and (1.75, 11); the +1 and -1 offsets move the first five off the quarter
        // grid.
        c.drawCircle(sizes[type][0]/4f+1, sizes[type][1]/4f-1, 1f, paint);
        c.drawCircle(sizes[type][0]/4f+1, sizes[type][1] * 3/4f-1, 1f, paint);
        c.drawCircle(sizes[type][0]/2f+1, sizes[type][1]/2f-1, 1f, paint);
        c.drawCircle(sizes[type][0]*3/4f+1, sizes[type][1]/4f-1, 1f, paint);
        c.drawCircle(sizes[type][0]*3/4f+1, sizes[type][1]*3/4f-1, 1f, paint);
        c.drawCircle(sizes[type][0]/4f-1, sizes[type][1]-1, 1f, paint);

    }

    public final void drawFourDots(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(color);
        paint.setColor(backgroundColor);

        // For type 5 (5 x 5) the dots sit at (1.25, 1.25) and (3.75, 3.75).
        c.drawCircle(sizes[type][0]/4f, sizes[type][1]/4f, 1f, paint);
        c.drawCircle(sizes[type][0]*3/4f, sizes[type][1]*3/4f, 1f, paint);
    }

    public final void drawNineDots(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(color);
        paint.setColor(backgroundColor);

        // For type 6 (8 x 8), r = 8 / 4 / 2 = 1, so ten dots of radius 1 are drawn with centers on
        // the odd coordinates 1, 3, 5 and 7.
        float r = sizes[type][0] / 4f / 2f;
        c.drawCircle(r, r, r, paint);
        c.drawCircle(5*r, r, r, paint);
        c.drawCircle(3*r, 3*r, r, paint);
        c.drawCircle(r, 3*r, r, paint);
        c.drawCircle(7*r, 3*r, r, paint);
        c.drawCircle(5*r, 5*r, r, paint);
        c.drawCircle(r, 5*r, r, paint);
        c.drawCircle(3*r, 7*r, r, paint);
        c.drawCircle(5*r, 7*r, r, paint);
        c.drawCircle(7*r, 7*r, r, paint);
    }

    /**
     * Same positions as drawTwoDots with the colors swapped: backgroundColor floods the tile and
     * the dots use color.
     */
    public final void drawTwoDotsInverted(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);

        c.drawCircle(sizes[type][0] / 6f, sizes[type][1]*5/6f, 1f, paint);
        c.drawCircle(sizes[type][0] * 4 / 6f, sizes[type][1] / 3f, 1f, paint);
    }

    /**
     * Same dot as drawCenterDot with the colors swapped: backgroundColor floods the tile and the
     * dot uses color.
     */
    public final void drawCenterDotInverted(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);

        c.drawCircle(sizes[type][0]/2f, sizes[type][1]/2f, 1f, paint);
    }

    public final void drawHorizontalLine(Canvas c, FillStyle.PooledPaint paint) {
        c.drawColor(backgroundColor);
        paint.setColor(color);

        // For type 9 (10 x 10) the line runs at y = 5 across the full width.
        c.drawLine(0, sizes[type][1]/2f, sizes[type][0], sizes[type][1]/2f, paint);
    }
}
