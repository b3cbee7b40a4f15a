/*
 * Draws a small fill-pattern swatch: the view measures itself to a fixed tile size looked up in
 * patternSizes by its style index, and draw() switches on the same index to one of fifteen
 * painters. Most painters first fill the whole canvas with one of the two colors, then draw dots,
 * circles or lines in the other color through the single shared mPaint. Because both measuring and
 * drawing index patternSizes by style, a style outside 0 to 14 makes onMeasure throw, while draw
 * falls to the default case and paints nothing past the base View. The setters only assign fields
 * and request no redraw, so a caller sets colors and style before the view is measured or drawn.
 */
package com.melnoro.edbean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class HatchView extends View
{
    /**
     * Shared by every painter; each painter that draws with it sets its color first, so no color
     * carries over from a previous style.
     */
    public Paint mPaint;

    /**
     * Index into patternSizes and into the draw switch; valid values are 0 to 14, and the default
     * 0 paints a white 20 by 20 tile.
     */
    public int style;

    /**
     * Both colors default to 0, a fully transparent ARGB value, until set. Styles 2 to 6 fill with
     * fgColor and mark with bgColor, styles 7 to 14 do the reverse, style 1 fills with both in
     * turn and style 0 uses neither.
     */
    public int fgColor;
    public int bgColor;

    // Tile width and height for each style
    public static int[][] patternSizes = new int[][]{
            {20, 20}, {20, 20}, {5, 5}, {10, 7}, {11, 12},
            {5, 5}, {8, 8}, {10, 7}, {5, 5}, {10, 10},
            {10, 10}, {10, 10}, {10, 10}, {10, 10}, {10, 10}
    };

    public HatchView(Context context)
    {
        super(context);
        mPaint = new Paint();
    }

    public void setBgColor(int color)
    {
        bgColor = color;
    }

    public void setForeColor(int color)
    {
        fgColor = color;
    }

    public void setmWidth(final int width)
    {
    }

    public void setmHeight(final int height)
    {
    }

    public int getStyle()
    {
        return style;
    }

    public int getBgColor()
    {
        return bgColor;
    }

    public int getForeColor()
    {
        return fgColor;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored, so the view always asks for exactly its tile
        // size, for example 10 by 7 for style 3. Because patternSizes is static, changing an entry
        // resizes every instance with that style.
        setMeasuredDimension(patternSizes[style][0], patternSizes[style][1]);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The base View draws first, so the pattern painted below covers its background.
        super.draw(canvas);
        switch (style)
        {
            case 0:
                drawBlank(canvas);
                break;
            case 1:
                drawBackground(canvas);
                break;
            case 2:
                drawCenterDot(canvas);
                break;
            case 3:
                drawDiagonalDots(canvas);
                break;
            case 4:
                drawSixDots(canvas);
                break;
            case 5:
                drawFourDots(canvas);
                break;
            case 6:
                drawCircleGrid(canvas);
                break;
            case 7:
                drawDiagonalDotsInverted(canvas);
                break;
            case 8:
                drawCenterDotInverted(canvas);
                break;
            case 9:
                drawHorizontalLine(canvas);
                break;
            case 10:
                drawVerticalLines(canvas);
                break;
            case 11:
                drawCrossLines(canvas);
                break;
            case 12:
                drawSlashHatch(canvas);
                break;
            case 13:
                drawBackslashHatch(canvas);
                break;
            case 14:
                drawDiagonalCross(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Painters read the tile size of the current style. With style 12's 10 by 10 tile the loop
     * takes i = 2 and 6, placing tiny dots at (8, 2) and (4, 6) on the anti-diagonal, and the line
     * then joins the top-right corner to the bottom-left one. The loop bound uses only the tile
     * width.
     */
    public final void drawSlashHatch(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        int offset = 2;
        int increment = 4;
        for (int i = offset; i < patternSizes[style][0]; i += increment)
            canvas.drawCircle(patternSizes[style][0] - i, i, 0.4f, mPaint);
        canvas.drawLine(patternSizes[style][0], 0, 0, patternSizes[style][1], mPaint);
    }

    /**
     * Mirror of drawSlashHatch: on a 10 by 10 tile the dots land at (2, 2) and (6, 6) on the main
     * diagonal, which the line then follows from top-left to bottom-right.
     */
    public final void drawBackslashHatch(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        int offset = 2;
        int increment = 4;
        for (int i = offset; i < patternSizes[style][0]; i += increment)
            canvas.drawCircle(i, i, 0.4f, mPaint);
        canvas.drawLine(0, 0, patternSizes[style][0], patternSizes[style][1], mPaint);
    }

    /**
     * Starting at 1 with a step of 2 gives i = 1, 3, 5, 7 and 9 on a 10 by 10 tile, so ten small
     * dots sit on the two diagonals. After both diagonal lines are drawn, larger dots of radius
     * 0.8 mark the crossing at (5, 5) and the corner at (10, 10).
     */
    public final void drawDiagonalCross(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        int offset = 1;
        int increment = 2;
        for (int i = offset; i < patternSizes[style][0]; i += increment)
        {
            canvas.drawCircle(patternSizes[style][0] - i, i, 0.4f, mPaint);
            canvas.drawCircle(i, i, 0.4f, mPaint);
        }
        canvas.drawLine(patternSizes[style][0], 0, 0, patternSizes[style][1], mPaint);
        canvas.drawLine(0, 0, patternSizes[style][0], patternSizes[style][1], mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] / 2), (float) (patternSizes[style][1] / 2), 0.8f, mPaint);
        canvas.drawCircle(patternSizes[style][0], patternSizes[style][1], 0.8f, mPaint);
    }

    /**
     * Integer division picks the center: the 5 by 5 tile gives (2, 2), half a pixel left and up of
     * the true middle.
     */
    public final void drawCenterDot(Canvas canvas)
    {
        canvas.drawColor(fgColor);
        mPaint.setColor(bgColor);
        canvas.drawCircle((float) (patternSizes[style][0] / 2), (float) (patternSizes[style][1] / 2), 1f, mPaint);
    }

    /**
     * On the 10 by 7 tile of style 3, integer math gives 10 / 6 = 1, 35 / 6 = 5, 40 / 6 = 6 and 7
     * / 3 = 2, so the dots sit at (1, 5) low on the left and (6, 2) high on the right.
     */
    public final void drawDiagonalDots(Canvas canvas)
    {
        canvas.drawColor(fgColor);
        mPaint.setColor(bgColor);
        canvas.drawCircle(patternSizes[style][0] / 6, (float) (patternSizes[style][1] * 5 / 6), 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] * 4 / 6), (float) (patternSizes[style][1] / 3), 1f, mPaint);
    }

    /**
     * Each quarter position is shifted one pixel right and up. On the 11 by 12 tile of style 4 the
     * dots fall at (3, 2), (3, 8), (6, 5), (9, 2) and (9, 8), and the last one, shifted left
     * instead, lands at (1, 11) near the bottom edge.
     */
    public final void drawSixDots(Canvas canvas)
    {
        canvas.drawColor(fgColor);
        mPaint.setColor(bgColor);
        canvas.drawCircle((float) (patternSizes[style][0] / 4) + 1, (float) (patternSizes[style][1] / 4) - 1, 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] / 4) + 1, (float) (patternSizes[style][1] * 3 / 4) - 1, 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] / 2) + 1, (float) (patternSizes[style][1] / 2) - 1, 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] * 3 / 4) + 1, (float) (patternSizes[style][1] / 4) - 1, 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] * 3 / 4) + 1, (float) (patternSizes[style][1] * 3 / 4) - 1, 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] / 4) - 1, (float) (patternSizes[style][1]) - 1, 1f, mPaint);
    }

    /**
     * On the 5 by 5 tile of style 5, 5 / 4 is 1 and 15 / 4 is 3, so the two dots sit at (1, 1) and
     * (3, 3).
     */
    public final void drawFourDots(Canvas canvas)
    {
        canvas.drawColor(fgColor);
        mPaint.setColor(bgColor);
        canvas.drawCircle(patternSizes[style][0] / 4, (float) (patternSizes[style][1] / 4), 1f, mPaint);
        canvas.drawCircle(patternSizes[style][0] * 3 / 4, (float) (patternSizes[style][1] * 3 / 4), 1f, mPaint);
    }

    /**
     * The radius is an eighth of the tile width, rounded down in two integer steps. The 8 by 8
     * tile of style 6 gives radius 1, so the ten circles sit at odd coordinates such as (1, 1),
     * (5, 1) and (7, 7) on a grid of spacing 2. A tile narrower than 8 gives radius 0.
     */
    public final void drawCircleGrid(Canvas canvas)
    {
        canvas.drawColor(fgColor);
        mPaint.setColor(bgColor);
        float radius = (float) ((patternSizes[style][0] / 4) / 2);
        canvas.drawCircle(radius, radius, radius, mPaint);
        canvas.drawCircle(radius * 5, radius, radius, mPaint);
        canvas.drawCircle(radius, radius * 3, radius, mPaint);
        canvas.drawCircle(radius * 3, radius * 3, radius, mPaint);
        canvas.drawCircle(radius * 7, radius * 3, radius, mPaint);
        canvas.drawCircle(radius, radius * 5, radius, mPaint);
        canvas.drawCircle(radius * 5, radius * 5, radius, mPaint);
        canvas.drawCircle(radius * 3, radius * 7, radius, mPaint);
        canvas.drawCircle(radius * 5, radius * 7, radius, mPaint);
        canvas.drawCircle(radius * 7, radius * 7, radius, mPaint);
    }

    /**
     * Same dot positions as drawDiagonalDots with the two colors swapped; style 7 shares style 3's
     * 10 by 7 tile.
     */
    public final void drawDiagonalDotsInverted(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        canvas.drawCircle(patternSizes[style][0] / 6, (float) (patternSizes[style][1] * 5 / 6), 1f, mPaint);
        canvas.drawCircle((float) (patternSizes[style][0] * 4 / 6), (float) (patternSizes[style][1] / 3), 1f, mPaint);
    }

    /**
     * Same as drawCenterDot with the colors swapped; style 8 also uses a 5 by 5 tile, so the dot
     * lands at (2, 2).
     */
    public final void drawCenterDotInverted(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        canvas.drawCircle((float) (patternSizes[style][0] / 2), (float) (patternSizes[style][1] / 2), 1f, mPaint);
    }

    /**
     * On the 10 by 10 tile of style 9, the line runs across the tile at y = 5.
     */
    public final void drawHorizontalLine(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        canvas.drawLine(0, (float) (patternSizes[style][1] / 2), patternSizes[style][0], (float) (patternSizes[style][1] / 2), mPaint);
    }

    /**
     * On the 10 by 10 tile of style 10, the line runs down the tile at x = 5.
     */
    public final void drawVerticalLines(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        canvas.drawLine((float) (patternSizes[style][0] / 2), 0, (float) (patternSizes[style][0] / 2), patternSizes[style][1], mPaint);
    }

    /**
     * Combines the two lines above into a plus sign that crosses at (5, 5) on a 10 by 10 tile.
     */
    public final void drawCrossLines(Canvas canvas)
    {
        canvas.drawColor(bgColor);
        mPaint.setColor(fgColor);
        canvas.drawLine(0, (float) (patternSizes[style][1] / 2), patternSizes[style][0], (float) (patternSizes[style][1] / 2), mPaint);
        canvas.drawLine((float) (patternSizes[style][0] / 2), 0, (float) (patternSizes[style][0] / 2), patternSizes[style][1], mPaint);
    }

    /**
     * drawColor blends over what is already on the canvas, so an opaque fgColor hides the bgColor
     * fill completely; bgColor shows through only when fgColor is translucent.
     */
    public final void drawBackground(Canvas canvas)
    {
        canvas.drawColor(bgColor); //先画背景
        canvas.drawColor(fgColor);
    }

    /**
     * Style 0 ignores both color fields.
     */
    public final void drawBlank(Canvas canvas)
    {       //空白
        canvas.drawColor(Color.WHITE);
    }
}
