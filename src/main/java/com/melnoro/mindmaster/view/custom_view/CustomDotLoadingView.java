/*
 * Draws a row of filled circles as a looping loading indicator, with one dot in the active color
 * and the rest in the inactive color. The constructor reads colors, count, delay, size and spacing
 * from styled attributes. onMeasure fits the dots into the padded area and stores dotTop and
 * dotLeft. onDraw paints from those values, advances currentDot and schedules its own next redraw
 * after frameDelay milliseconds, so the animation keeps running while the view is drawn.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class CustomDotLoadingView extends View {

    public int currentDot = 0;
    public int dotCount = 3;

    public int activeColor, inactiveColor;
    public int dotSize, dotSpacing;
    /**
     * Keeps the size from the attributes so each measure pass starts from it, not from a dotSize
     * already shrunk by an earlier pass.
     */
    private int configuredDotSize;

    public int frameDelay;
    public int dotTop = 0, dotLeft = 0;

    public Paint paint;

    public CustomDotLoadingView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CustomDotLoadingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.CustomDotLoadingView, defStyle, 0);
        activeColor = typedArray.getColor(5, 0xFF919191);
        inactiveColor = typedArray.getColor(4, 0xFFCCCCCC);
        dotCount = typedArray.getColor(0, 3);
        frameDelay = typedArray.getColor(3, 300);
        dotSize = typedArray.getDimensionPixelSize(1, DensityUtils.dpToPx(getContext(), 0.0F));
        configuredDotSize = dotSize;
        dotSpacing = typedArray.getDimensionPixelSize(2, DensityUtils.dpToPx(getContext(), 0.0F));
        initPaint();
        typedArray.recycle();
    }


    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float r = dotSize / 2;
        int offset = dotLeft;
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == currentDot ? activeColor : inactiveColor);
            canvas.drawCircle(offset + r, dotTop + r, r, paint);
            offset += dotSize + dotSpacing;
        }
        // Wraps the active index, so with 3 dots it runs 0, 1, 2, 0.
        currentDot = (currentDot + 1) % dotCount;
        postInvalidateDelayed(frameDelay);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int top = getPaddingTop();
        int left = getPaddingStart();
        int width = getMeasuredWidth() - left - getPaddingEnd();
        int height = getMeasuredHeight() - top - getPaddingBottom();

        //check dotSize
        if (configuredDotSize <= 0) {
            // A configured size of zero or less makes the dots as tall as the padded height.
            dotSize = height;
        } else {
            dotSize = Math.min(configuredDotSize, height);
        }

        //check dotCount
        if (dotCount > 0) {
            //缩小size，填充宽度
            int total = dotCount * dotSize + dotSpacing * (dotCount - 1);
            // The required width counts every dot plus one spacing between each pair. The size is
            // reduced only when this overflows the row.
            if (total > width) {
                // Sizes the dots so that dots and equal-width gaps fill the row. For example,
                // width 100 with 3 dots gives 100 / 5 = 20.
                dotSize = width / (dotCount * 2 - 1);
            }
        } else {
            //计算dotCount
            dotCount = (width / dotSize + 1) / 2;
        }

        //check position
        if (dotCount > 0) {
            // Centers the dots both ways. With width 100, 3 dots of 20 and spacing 10, 40 px
            // remain after the dots, the spacing takes 20, so dotLeft = left + 10.
            dotTop = top + (height - dotSize) / 2;
            width -= dotCount * dotSize;
            int remain = width - dotSpacing * (dotCount - 1);
            dotLeft = left + remain / 2;
        }
    }
}
