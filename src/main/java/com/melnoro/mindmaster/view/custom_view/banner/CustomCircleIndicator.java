package com.melnoro.mindmaster.view.custom_view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.youth.banner.indicator.CircleIndicator;

/**
 * Circle indicator drawn on a rounded background: the background is bgRadius round, filled with
 * bgColor, and leaves paddingH / paddingV around the circles. Call requestLayout after changing
 * the padding.
 */
public class CustomCircleIndicator extends CircleIndicator {
    public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float bgRadius;
    public int paddingH;
    public int paddingV;

    public CustomCircleIndicator(Context context) {
        super(context);
    }

    public void setBgRadius(float bgRadius) {
        this.bgRadius = bgRadius;
    }

    public void setBgColor(int bgColor) {
        bgPaint.setColor(bgColor);
    }

    public void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }

    public void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth() + 2 * paddingH, getMeasuredHeight() + 2 * paddingV);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Like the circles, the background is not drawn for a single page.
        if (config.getIndicatorSize() <= 1) {
            return;
        }
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), bgRadius, bgRadius, bgPaint);
        canvas.save();
        canvas.translate(paddingH, paddingV);
        super.onDraw(canvas);
        canvas.restore();
    }
}
