/*
 * An EditText for passwords that masks its text, puts an eye icon at its right end, and draws
 * either a bottom line or a rounded box around itself. The constructor runs initPaint, which sets
 * up one paint that onDraw reuses and starts the field masked through hidePassword. A release in
 * the right compound padding switches between hidePassword and showPassword, and passwordVisible
 * tracks which one ran last. onDraw paints the border after the text, chosen by lineStyle and
 * hasBackground.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.DensityUtils;

import com.melnoro.mindmasterg.R;

public class PwdRectEditText extends AppCompatEditText {
    public Context context;
    public Drawable eyeDrawable;
    public int lastTouchX = 0;
    public boolean passwordVisible;

    public Paint borderPaint;
    public RectF roundRect;

    public int baseLineColor;
    public int lineColor;
    public boolean lineStyle = true;
    public boolean hasBackground;


    public PwdRectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint(attrs);
    }

    public final void initPaint(AttributeSet attrs) {
        roundRect = new RectF();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, so a density of 3 gives a 6 px line.
        borderPaint.setStrokeWidth(2 * DensityUtils.getDensity(getContext()));
        lineColor = baseLineColor = context.getResources().getColor(R.color.fill_color_eceded);
        borderPaint.setColor(baseLineColor);
        hidePassword();
    }

    /**** 隐藏密码 ****/
    public final void hidePassword() {
        setTransformationMethod(new PasswordTransformationMethod());
        eyeDrawable = context.getResources().getDrawable(R.drawable.icon_hide_pwd);
        // Icon bounds are 18 by 18 dp, so a density of 2 gives a 36 by 36 px icon.
        int[] p = new int[]{0, 0, 18, 18};
        float density = DensityUtils.getDensity(context);
        eyeDrawable.setBounds((int) (p[0] * density), p[1],
                (int) (p[2] * density), (int) (p[3] * density));
        // setCompoundDrawables uses the bounds set just above, not the drawable's own size.
        setCompoundDrawables(null, null, eyeDrawable, null);
    }

    /**** 显示密码 ****/
    public final void showPassword() {
        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        eyeDrawable = context.getResources().getDrawable(R.drawable.icon_show_pwd);
        int[] p = new int[]{0, 0, 18, 18};
        float density = DensityUtils.getDensity(context);
        eyeDrawable.setBounds((int) (p[0] * density), p[1],
                (int) (p[2] * density), (int) (p[3] * density));
        setCompoundDrawables(null, null, eyeDrawable, null);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int w = getMeasuredWidth();
        if (lineStyle) {
            borderPaint.setColor(lineColor);
            // The line sits at height - 1 so it stays inside the view. It is shifted by scrollX so
            // it stays under the visible area when long text scrolls sideways.
            canvas.drawLine(scrollX, 0 + getHeight() - 1, w + scrollX,
                    0 + getHeight() - 1, borderPaint);
        } else {
            // The 1 px inset keeps the stroke from being cut off at the view's edges.
            roundRect.set(scrollX + 1, scrollY + 1, w + scrollX - 1, scrollY + getHeight() - 1);
            if (hasBackground) {
                // The paint is shared, so the outline branch sets its style and color back.
                borderPaint.setStyle(Paint.Style.FILL);
                borderPaint.setColor(Color.parseColor("#0A000000"));
            } else {
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(lineColor);
            }
            // The corner radius of 12 is in raw pixels and is not scaled by density.
            canvas.drawRoundRect(roundRect, 12, 12, borderPaint);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Redraws so the border is painted again after focus changes.
        invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eyeDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = (int) event.getX();
            // The touch counts only when it falls within the right compound padding, which covers
            // the icon. With width 300 and padding 60, a release at x = 250 gives 50 <= 60, so it
            // toggles.
            if (getWidth() - lastTouchX <= getCompoundPaddingRight()) {
                if (passwordVisible) {
                    hidePassword();
                    passwordVisible = false;
                } else {
                    showPassword();
                    passwordVisible = true;
                }
            }
        }
        // The event still reaches the superclass, so cursor placement and focus keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Unlike setLineStyle, this does not invalidate, so the change appears on the next redraw.
     */
    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public void setLineStyle(boolean lineStyle) {
        this.lineStyle = lineStyle;
        postInvalidate();
    }
}
