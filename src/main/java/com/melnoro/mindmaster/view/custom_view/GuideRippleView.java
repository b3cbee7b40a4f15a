/*
 * Draws a fixed inner ring and a pale ring that repeatedly swells outward from it and falls back.
 * onSizeChanged derives the centre and radii from the smaller side and starts an endlessly
 * repeating ValueAnimator. On each frame the update listener turns the interpolated fraction into
 * outerRadius and ringWidth, sets the outer stroke width and requests a redraw, which onDraw
 * renders. Attaching to a window restarts a cancelled animator, and detaching cancels it.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

public class GuideRippleView extends View {
    // 画笔
    public Paint innerPaint, outerPaint;
    // 扩散的圆的半径
    public float outerRadius;
    // 内核圆的半径
    public float innerRadius = 0;
    /**
     * Outermost radius the ripple reaches, half the smaller side; stays 0 until onSizeChanged
     * runs.
     */
    public float maxRadius = 0;
    //中心点坐标
    public float centerX, centerY;
    // 扩散圆范围
    public float ringWidth;

    // 圆的颜色
    public int rippleColor;
    // 动画
    public ValueAnimator animator;
    // 扩散圆个数
    public int rippleCount = 5;

    public GuideRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * Attribute index 0 gives the inner ring colour and index 2 the ripple count, while the outer
     * ring colour is fixed; the TypedArray is recycled once read.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.GuideRippleView, defStyle, 0);
        rippleColor = a.getColor(0, ContextCompat.getColor(context, R.color.fill_color_00C4A1));
        a.getColor(5, Color.parseColor("#e0f8f4"));
        rippleCount = a.getInt(2, rippleCount);
        a.recycle();
        innerPaint = new Paint();
        innerPaint.setColor(rippleColor);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setAntiAlias(true);
        outerPaint.setAlpha(255);
        outerPaint.setColor(Color.parseColor("#e0f8f4"));
    }

    /**
     * Cancelling any previous animator first keeps a single animator driving the radii when the
     * size changes again.
     */
    public final void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Example: innerRadius 73, maxRadius 100 and fraction 0.5 give outerRadius 86.5
                // and ringWidth 13.5.
                outerRadius = innerRadius + (maxRadius - innerRadius) * value;
                ringWidth = outerRadius - innerRadius;
                outerPaint.setStrokeWidth(ringWidth);
                postInvalidate();
            }
        });
        animator.setInterpolator(new WaveInterpolator());
        // The ripple never stops by itself.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    // 前段为正弦上升，后段为正弦平方的插值器
    public class WaveInterpolator implements TimeInterpolator {
        public static final float A = 1;
        public static final float L = 6;

        @Override
        public float getInterpolation(float input) {
            float result = 0;
            float x = input * L;
            float start = (A - 1.0f) * L;
            if (x >= start && x < (A - 0.6666666f) * L) {
                float period = L * 0.33333334f;
                result = (float) (Math.sin(3.1416f / period * (x - period / 2.0f - start)) * 0.5 + 0.5);
            } else if (x >= (A - 0.6666666f) * L && x < L) {
                result = (float) Math.pow(Math.sin(3.1416f / (0.6666666f * L) * (x - 2.6666667f * L / 2.0f - start)) * 0.5 + 0.5, 2.0);
            }
            return result;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画扩散的圆
        canvas.drawCircle(centerX, centerY, outerRadius - ringWidth * 0.5f, outerPaint);
        // 画内核
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = Math.min(w, h) / 2f;
        centerY = Math.min(w, h) / 2f;

        outerRadius = innerRadius;
        maxRadius = (int) (Math.min(w, h) / 2f);
        innerRadius = 0.73f * maxRadius;
        innerPaint.setStrokeWidth(maxRadius * 0.065f);
        startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
