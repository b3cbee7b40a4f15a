/*
 * Shows a list of strings as a vertical wheel whose position is one pixel value, scrollOffset:
 * item i sits in the middle band when scrollOffset equals i times itemHeightSpace. Dragging
 * changes that offset directly. Lifting the finger hands it to a Scroller that either flings or
 * settles onto the nearest row, and computeScroll copies the Scroller's position back frame by
 * frame. Setters that replace the data or the row height first stop any running animation, so it
 * cannot move the new offset.
 */
package com.melnoro.custom_view.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: drag or fling it up and down, it settles with one item in the middle band
 * (the curtain), and getCurrentPosition gives that item's index in the data list.
 */
public class WheelPickView extends View {
    /**
     * onMeasure asks for room for this many rows, and onDraw draws half of it (two, by integer
     * division) plus one more row on each side of the middle one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> dataList = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private int textColor = 0xFF999999;
    private int selectedItemTextColor = 0xFF000000;
    private int itemHeightSpace;
    /**
     * Pixels scrolled from the first item. clampOffset keeps it between 0 and maxOffset after
     * every drag step and animation frame.
     */
    private int scrollOffset;
    private float lastY;

    public WheelPickView(Context context) {
        this(context, null);
    }

    public WheelPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        // 40dp, so at density 3 each row is 120px, the number used in the examples below.
        itemHeightSpace = (int) (40 * density);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Fully transparent, so only the two border lines mark the band until setCurtainColor is
        // called.
        curtainPaint.setColor(0x00000000);
        borderPaint.setColor(0x19000000);
        borderPaint.setStrokeWidth(Math.max(1, density));
    }

    public void setDataList(List<String> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Index of the item in the middle band, 0 when the list is empty. */
    public int getCurrentPosition() {
        if (dataList.isEmpty()) {
            return 0;
        }
        // With 120px rows, offset 170 gives 1.42 and index 1, while offset 180 gives 1.5 and index
        // 2.
        int position = Math.round((float) scrollOffset / itemHeightSpace);
        return Math.max(0, Math.min(dataList.size() - 1, position));
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainPaint.setColor(color);
        invalidate();
    }

    public void setCurtainBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setItemHeightSpace(int height) {
        // Read before the height changes so the same item stays centered: index 3 with rows shrunk
        // from 120 to 90px gives offset 270.
        int position = getCurrentPosition();
        // At least 1, since the height divides the offset in getCurrentPosition, snap and onDraw.
        itemHeightSpace = Math.max(1, height);
        scroller.forceFinished(true);
        scrollOffset = position * itemHeightSpace;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeightSpace * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - itemHeightSpace / 2f;
        float bottom = centerY + itemHeightSpace / 2f;
        canvas.drawRect(0, top, getWidth(), bottom, curtainPaint);
        canvas.drawLine(0, top, getWidth(), top, borderPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, borderPaint);
        if (dataList.isEmpty()) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so moving the baseline by minus their half sum
        // puts the glyphs' vertical middle on the item's center.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int current = getCurrentPosition();
        // Offset 600 with 120px rows gives rows 2 to 8. The extra row on each side covers rows
        // that are half scrolled into view, because the division truncates.
        int first = Math.max(0, scrollOffset / itemHeightSpace - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(dataList.size() - 1, scrollOffset / itemHeightSpace + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float itemCenter = centerY + i * itemHeightSpace - scrollOffset;
            textPaint.setColor(i == current ? selectedItemTextColor : textColor);
            String text = dataList.get(i);
            canvas.drawText(text == null ? "" : text, getWidth() / 2f, itemCenter + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - event.getY());
                scrollOffset = clampOffset(scrollOffset + dy);
                // Moves lastY only by the whole pixels applied, so a 2.6px move adds 2 now and
                // leaves 0.6 for the next event.
                lastY -= dy;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The offset grows as the finger moves up, which is a negative y velocity,
                    // hence the minus. The end point is then moved onto a row, so a fling ending
                    // at 530 stops at 480.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    int end = snap(scroller.getFinalY());
                    scroller.setFinalY(end);
                } else {
                    // Too slow to fling, so this slides from the current offset to the nearest
                    // row.
                    int end = snap(scrollOffset);
                    scroller.startScroll(0, scrollOffset, 0, end - scrollOffset);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing. While the Scroller is moving, each frame takes its position and
        // asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampOffset(scroller.getCurrY());
            invalidate();
        }
    }

    private int maxOffset() {
        // The offset that centers the last item, and 0 for an empty list.
        return Math.max(0, (dataList.size() - 1) * itemHeightSpace);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(maxOffset(), offset));
    }

    private int snap(int offset) {
        return clampOffset(Math.round((float) offset / itemHeightSpace) * itemHeightSpace);
    }
}
