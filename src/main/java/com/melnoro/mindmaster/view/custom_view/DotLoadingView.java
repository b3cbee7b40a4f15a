/*
 * Three-dot loading animation with fixed grey colors and a fixed 150 ms step. onMeasure lays out
 * one square cell per dot in a centered row and stores each cell's inset rectangle in dots. onDraw
 * reads those rectangles, so a measure pass must run first. It then highlights currentIndex,
 * advances it and posts its next redraw.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DotLoadingView extends View {

    public int dotCount = 3;

    public int currentIndex;

    public int activeColor, inactiveColor;

    public float dotRadius;
    public Paint paint;
    public List<RectF> dots = new ArrayList<>();

    public DotLoadingView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        activeColor = Color.parseColor("#919191");
        inactiveColor = Color.parseColor("#cccccc");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == currentIndex ? activeColor : inactiveColor);
            RectF dotRect = dots.get(i);
            canvas.drawCircle(dotRect.centerX(), dotRect.centerY(), dotRadius, paint);
        }
        currentIndex++;
        if (currentIndex >= dotCount){
            currentIndex = 0;
        }
        postInvalidateDelayed(150);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // The cell side is the smaller of a third of the width and the full height. For example,
        // 300 x 60 gives min(100, 60) = 60, a 180 px row starting at x = 60.
        float l = Math.min((width / 3F), height);
        width = l * 3;
        float left = (getMeasuredWidth() - width) / 2;
        float top = (getMeasuredHeight() - l) / 2;
        dots.clear();
        final float inset = l * .3F;
        // With l = 60 the inset is 18 and the radius is (60 - 18) / 2 = 21. Only the centers of
        // the inset rectangles are used when drawing.
        dotRadius = (l - inset) / 2;
        for (int i = 0; i < dotCount; i++) {
            RectF rectF = new RectF(left, top, left + l, top + l);
            rectF.inset(inset, inset);
            dots.add(rectF);
            left += l;
        }
    }
}
