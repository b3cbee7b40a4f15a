/*
 * Draws a one-row preview of a theme as square color swatches followed by the scheme name, inside
 * a rectangle given through setBounds rather than the view's own size. Nothing is drawn until a
 * ThemeColor is set, and neither setter triggers a redraw.
 */
package com.melnoro.mindmaster.view.app_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.sector.geom.ScreenScale;
import app.diagram.theme.ThemeColor;

/**
 * @Description 主题颜色UI
 */
public class ThemeColorsView extends View {
    public Paint paint;
    public RectF contentRect, swatchRect;
    public ThemeColor themeColors;
    public RectF bounds;

    public ThemeColorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        contentRect = new RectF();
        swatchRect = new RectF();
    }


    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == themeColors) {
            return;
        }
        // setBounds must have been called before a theme is drawn. The content area is the bounds
        // inset by 12 horizontally and 8 vertically, with 160 pixels kept free on the right for
        // the name.
        contentRect.set(bounds);
        contentRect.inset(12, 8);

        contentRect.right -= 160;

        int[] colors = themeColors.getPreviewColors();
        // The width is split evenly: a 600-wide area with 6 colors gives 100-wide square cells.
        // Each cell is centered vertically, raised by 1 pixel, and inset by 4 on every side to
        // leave gaps.
        float itemWidth = contentRect.width() / colors.length;
        float left = contentRect.left, top = contentRect.top + contentRect.height() / 2 - itemWidth / 2 - 1;
        for (int color : colors) {
            swatchRect.set(left, top, left + itemWidth, top + itemWidth);
            swatchRect.inset(4, 4);
            paint.setColor(color);
            canvas.drawRect(swatchRect, paint);
            left += itemWidth;
        }

        // The text size is 12 scaled by screen density. The name starts 10 pixels right of the
        // swatch area, with its baseline at the area's center plus the font descent.
        paint.setTextSize(ScreenScale.getDensity() * 12);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(themeColors.getSchemeName(), contentRect.right + 10, contentRect.centerY() + fm.descent, paint);
    }


    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setThemeColor(ThemeColor themeColors) {
        this.themeColors = themeColors;
    }
}
