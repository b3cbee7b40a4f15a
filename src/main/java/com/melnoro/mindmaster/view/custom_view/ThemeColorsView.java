/*
 * Draws a horizontal row of square color swatches from a ThemeColor's preview colors, then writes
 * the scheme name to their right in a color that follows dark mode. Bounds are not derived from
 * the view's size: setBounds must supply a rectangle before a draw happens with a non-null
 * themeColor, because onDraw reads it.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.sector.geom.ScreenScale;
import app.diagram.theme.ThemeColor;
import app.theme.ThemeColors;

/**
 * Row of theme color swatches followed by the scheme name.
 */
public class ThemeColorsView extends View {

    public Paint paint;
    public ThemeColor themeColor;
    public RectF bounds;
    public RectF colorArea;
    public RectF swatchRect;

    public ThemeColorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        colorArea = new RectF();
        swatchRect = new RectF();
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (themeColor == null) {
            return;
        }

        // The swatch area is the bounds inset 12 px left and right and 8 px top and bottom, with a
        // further 160 px cut from the right to leave room for the name.
        colorArea.set(bounds);
        colorArea.inset(12f, 8f);
        colorArea.right -= 160f;

        int[] colors = themeColor.getPreviewColors();
        // Cells are equal shares of the area's width and are square, so their height follows the
        // width; a 300-px area with 5 colors gives 60-px cells.
        float cellSize = colorArea.width() / colors.length;

        float left = colorArea.left;
        // Centers the row of squares vertically in the area, then lifts it 1 px.
        float top = colorArea.top + colorArea.height() / 2f - cellSize / 2f - 1f;

        for (int color : colors) {
            swatchRect.set(left, top, left + cellSize, top + cellSize);
            // Insetting each cell by 4 px on every side leaves an 8-px gap between neighbouring
            // swatches.
            swatchRect.inset(4f, 4f);
            paint.setColor(color);
            canvas.drawRect(swatchRect, paint);
            left += cellSize;
        }

        // The text size is 12 scaled by screen density, so it keeps the same physical size across
        // screens.
        paint.setTextSize(ScreenScale.getDensity() * 12f);
        paint.setColor(ThemeColors.isDarkModeActive() ? ThemeColors.colorSurfaceWhite : ThemeColors.colorDark);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The name starts 10 px past the area's right edge, with its baseline at the area's
        // vertical center pushed down by the font descent.
        canvas.drawText(
            themeColor.getSchemeName(),
            colorArea.right + 10f,
            colorArea.centerY() + fontMetrics.descent,
            paint);
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setThemeColor(ThemeColor themeColor) {
        this.themeColor = themeColor;
    }
}
