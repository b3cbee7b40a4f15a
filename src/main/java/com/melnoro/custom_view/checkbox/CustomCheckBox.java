package com.melnoro.custom_view.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melnoro.mindmasterg.R;

/**
 * Round check box drawn by hand: an outlined circle when unchecked, a filled circle with a tick
 * when checked. A tap toggles it while canClick is true; setCanClick(false) keeps a selected radio
 * option from being unticked by a second tap.
 */
public class CustomCheckBox extends View {

    public interface CheckedChangeListener {
        void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked);
    }

    public boolean checked;
    public boolean canClick = true;
    public CheckedChangeListener listener;
    public int checkedColor;
    /** Color of the ring drawn around an unchecked box. */
    public int floorColor = 0xFFBDBDBD;
    /** Color filling an unchecked box inside its ring. */
    public int uncheckedColor = Color.TRANSPARENT;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path tick = new Path();

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        checkedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        setOnClickListener(v -> {
            if (canClick) {
                setChecked(!checked, true, true);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false, true);
    }

    /**
     * @param animate kept for callers; the box is redrawn at once
     * @param notify  whether the listener hears of the change
     */
    public void setChecked(boolean checked, boolean animate, boolean notify) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        invalidate();
        if (changed && notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** Sets the state without telling the listener. */
    public void setCheckedSilently(boolean checked, boolean animate) {
        setChecked(checked, animate, false);
    }

    public void setFloorColor(int floorColor) {
        this.floorColor = floorColor;
        invalidate();
    }

    public void setUnCheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
        invalidate();
    }

    /** Redraws the box for its current state. */
    public void refreshCheckState() {
        invalidate();
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = Math.max(2f, size / 12f);
        float radius = size / 2f - stroke / 2f;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checkedColor);
            canvas.drawCircle(cx, cy, size / 2f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
            tick.reset();
            tick.moveTo(cx - size * 0.22f, cy);
            tick.lineTo(cx - size * 0.05f, cy + size * 0.17f);
            tick.lineTo(cx + size * 0.24f, cy - size * 0.15f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(uncheckedColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(floorColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
