/*
 * An EditText for passwords that draws its own border and shows an eye icon at the right end. A
 * tap released over the right compound padding swaps between masked and plain text, along with the
 * icon. onDraw paints either a bottom line or a rounded outline in lineColor, chosen by lineStyle,
 * and setLineStyle triggers a redraw. Construction sets the stroke from the screen density, starts
 * masked and applies TextUtil.applyNoChineseFilter to the field.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;
import app.util.TextUtil;

public class PwdEditText extends AppCompatEditText {
    public boolean passwordVisible;
    public Drawable eyeIcon;
    public Paint paint;
    public RectF bounds;
    public int touchX = 0;
    public int lineColor;
    public int defaultColor;
    public Context context;
    public boolean lineStyle = true;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public final void init() {
        bounds = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        // A stroke of 2 dp, converted to pixels with the density factor.
        paint.setStrokeWidth(2 * DensityUtils.getDensity(getContext()));
        defaultColor = context.getResources().getColor(R.color.fill_color_eceded);
        lineColor = defaultColor;
        paint.setColor(defaultColor);
        hidePassword();



        TextUtil.applyNoChineseFilter(this);
    }

    public final void hidePassword() {
        passwordVisible = false;
        setTransformationMethod(new PasswordTransformationMethod());
        eyeIcon = context.getResources().getDrawable(R.drawable.icon_hide_pwd);
        // The icon is 18 dp square; only the right and bottom values are scaled and top stays 0.
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set before the
        // call.
        int[] bounds = {0, 0, 18, 18};
        final float density = DensityUtils.getDensity(context);
        eyeIcon.setBounds((int)(bounds[0]*density), bounds[1], (int)(bounds[2] * density), (int)(bounds[3] * density));
        setCompoundDrawables(null, null, eyeIcon, null);
    }

    public final void showPassword() {
        passwordVisible = true;
        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        eyeIcon = context.getResources().getDrawable(R.drawable.icon_show_pwd);
        int[] bounds = {0, 0, 18, 18};
        final float density = DensityUtils.getDensity(context);
        eyeIcon.setBounds((int)(bounds[0]*density), bounds[1], (int)(bounds[2] * density), (int)(bounds[3] * density));
        setCompoundDrawables(null, null, eyeIcon, null);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = getScrollX(); //获取滑动距离;
        int width = getMeasuredWidth();

        paint.setColor(lineColor);

        if (lineStyle) {
            // Adding scrollX keeps the line under the visible area when the text scrolls sideways.
            // Using height - 1 puts the stroke on the last pixel row.
            canvas.drawLine(scrollX, getHeight() - 1, width + scrollX, getHeight() - 1, paint);
        }else {
            // Inset by 1 px on each side so the rounded outline stays inside the view.
            bounds.set(scrollX + 1, getScrollY() + 1, width + scrollX - 1, getScrollY() + getHeight() - 1);
            canvas.drawRoundRect(bounds, 10, 10, paint);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eyeIcon != null && event.getAction() == MotionEvent.ACTION_UP) {

            touchX = (int) event.getX();
            // getCompoundPaddingRight includes the icon width, so this matches releases over the
            // icon strip. The event still goes to super so normal cursor handling runs.
            if (getWidth() - touchX <= getCompoundPaddingRight()) {
                if (passwordVisible) {
                    hidePassword();
                } else {
                    showPassword();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setLineStyle(boolean lineStyle){
        this.lineStyle = lineStyle;
        postInvalidate();
    }
}
