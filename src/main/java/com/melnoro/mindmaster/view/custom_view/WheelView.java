/*
 * Keeps the scroll position in its own float mScrollX rather than the view's scroll, so that item
 * i is centred when mScrollX equals i times mItemWidth. Every item gets the same width, taken from
 * the widest text at the centre size, so an index and an offset convert by plain division. Every
 * position change goes through scrollByOffset, which clamps the offset, updates mCenterIndex and
 * fires the change callback. Drags call it directly, while flings and settles run an OverScroller
 * whose frames reach it from computeScroll. When the scroller finishes, onScrollEnd either settles
 * onto the centre item or reports the selection.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal wheel of text items (the OCR language picker). The item under the centre is drawn at
 * the centre text size; dragging or flinging scrolls the row, which then settles on the nearest
 * item. onWheelItemChanged reports each item that passes the centre, onWheelItemSelected the item
 * it settles on.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheel, int pos);

        void onWheelItemSelected(WheelView wheel, int pos);
    }

    /**
     * setItems stores the list it is given, not a copy, and items are drawn in list order.
     */
    public List<String> mItems = new ArrayList<>();
    public int mCenterIndex;
    public float mCenterTextSize;
    public float mNormalTextSize;
    public float mTopSpace;
    public float mIntervalFactor = 1.2f;
    public boolean mCenterMarkEnable = true;
    public boolean mSmallMarkEnable = true;
    public boolean mCursorEnable = true;
    public int mHighlightColor = 0xFF00C4A1;
    public int mTextColor = Color.GRAY;
    public float mItemWidth;
    /**
     * Pixel distance from the position where item 0 is centred; it stays within 0..mItemWidth ×
     * (size − 1).
     */
    public float mScrollX;
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OverScroller mScroller;
    public VelocityTracker mVelocityTracker;
    public float mLastX;
    public OnWheelItemSelectedListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mCenterTextSize = sp(18);
        mNormalTextSize = sp(14);
        mTopSpace = dp(4);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<String>() : items;
        // Keeps the old centre if it is still valid, otherwise moves to the last item; an empty
        // list gives index 0.
        mCenterIndex = Math.min(mCenterIndex, Math.max(0, mItems.size() - 1));
        measureItemWidth();
        // Jumps straight to the centre item, with no animation and no callback.
        mScrollX = mCenterIndex * mItemWidth;
        invalidate();
    }

    public void setCenterMarkEnable(boolean enable) {
        mCenterMarkEnable = enable;
        invalidate();
    }

    public void setSmallMarkEnable(boolean enable) {
        mSmallMarkEnable = enable;
        invalidate();
    }

    public void setCursorEnable(boolean enable) {
        mCursorEnable = enable;
        invalidate();
    }

    /** In sp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = sp(size);
        measureItemWidth();
        // The item width depends on the centre size, so the offset is rebuilt to keep the same
        // item centred.
        mScrollX = mCenterIndex * mItemWidth;
        requestLayout();
    }

    /** In sp. */
    public void setNormalTextSize(float size) {
        mNormalTextSize = sp(size);
        requestLayout();
    }

    /** Space above the text, in dp. */
    public void setTopSpace(float space) {
        mTopSpace = dp(space);
        requestLayout();
    }

    /** Item width as a multiple of the widest item's text at the centre size. */
    public void setIntervalFactor(float factor) {
        mIntervalFactor = factor;
        measureItemWidth();
        mScrollX = mCenterIndex * mItemWidth;
        invalidate();
    }

    public void setmCenterIndex(int index) {
        // An empty list has nothing to select, so the index is left as it is.
        if (mItems.isEmpty()) return;
        mCenterIndex = Math.max(0, Math.min(index, mItems.size() - 1));
        // Stops any fling or settle, so it cannot carry the wheel away from the new index.
        mScroller.forceFinished(true);
        mScrollX = mCenterIndex * mItemWidth;
        invalidate();
    }

    public int getSelectedPosition() {
        return mCenterIndex;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mListener = listener;
    }

    public void measureItemWidth() {
        mPaint.setTextSize(mCenterTextSize);
        float widest = 0;
        for (String item : mItems) {
            widest = Math.max(widest, mPaint.measureText(item));
        }
        // The widest text at the centre size, at least 24 dp, times the factor, plus 16 dp; at
        // density 2 a 60 px widest item gives max(60, 48) × 1.2 + 32 = 104 px.
        mItemWidth = Math.max(widest, dp(24)) * mIntervalFactor + dp(16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mCenterTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The text's line height with mTopSpace above and below, plus 8 dp for the marks and the
        // vertical padding; the width takes whatever the parent offers.
        int height = (int) (mTopSpace * 2 + fm.descent - fm.ascent + dp(8)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty() || mItemWidth <= 0) return;
        float centerX = getWidth() / 2f;
        mPaint.setTextSize(mCenterTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so subtracting it puts the top of the text mTopSpace below the
        // padding.
        float baseline = getPaddingTop() + mTopSpace - fm.ascent;
        // Only items within half the width of the centre are drawn, plus one more on each side for
        // items that are partly visible; with width 400, item width 100 and mScrollX 500: first =
        // max(0, 3 − 1) = 2 and last = min(size − 1, 7 + 1) = 8.
        int first = Math.max(0, (int) ((mScrollX - centerX) / mItemWidth) - 1);
        int last = Math.min(mItems.size() - 1, (int) ((mScrollX + centerX) / mItemWidth) + 1);
        for (int i = first; i <= last; i++) {
            // Item i's centre is its own offset minus the scroll, measured from the view's centre.
            float x = centerX + i * mItemWidth - mScrollX;
            boolean center = i == mCenterIndex;
            mPaint.setTextSize(center ? mCenterTextSize : mNormalTextSize);
            mPaint.setColor(center ? mHighlightColor : mTextColor);
            canvas.drawText(mItems.get(i), x, baseline, mPaint);
            if (mSmallMarkEnable) {
                mPaint.setColor(mTextColor);
                canvas.drawLine(x, getHeight() - dp(6), x, getHeight(), mPaint);
            }
        }
        // The centre mark uses a 2 dp stroke, set back to 0 afterwards so the small marks are
        // drawn at hairline width.
        if (mCenterMarkEnable || mCursorEnable) {
            mPaint.setColor(mHighlightColor);
            mPaint.setStrokeWidth(dp(2));
            canvas.drawLine(centerX, getHeight() - dp(10), centerX, getHeight(), mPaint);
            mPaint.setStrokeWidth(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) return false;
        // One tracker per gesture: obtained on first use and recycled on release.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling stops the wheel where it is.
                mScroller.forceFinished(true);
                mLastX = event.getX();
                // Keeps a parent that scrolls from taking the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive offset, which brings later items to the
                // centre.
                scrollByOffset(mLastX - event.getX());
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; the wheel scrolls against the finger, so the
                // fling uses the negated value, bounded by the offsets of the first and last
                // items.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Slow releases skip the fling and animate straight to the current centre item.
                if (Math.abs(velocity) > dp(300)) {
                    mScroller.fling((int) mScrollX, 0, (int) -velocity, 0, 0, (int) (mItemWidth * (mItems.size() - 1)), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    public void scrollByOffset(float dx) {
        mScrollX = Math.max(0, Math.min(mScrollX + dx, mItemWidth * (mItems.size() - 1)));
        // Rounding picks the nearest item: with width 100, offset 149 is item 1 and offset 150 is
        // item 2.
        int index = Math.round(mScrollX / mItemWidth);
        if (index != mCenterIndex) {
            mCenterIndex = index;
            if (mListener != null) mListener.onWheelItemChanged(this, index);
        }
        invalidate();
    }

    public void settle() {
        // Animates from the current offset to the centre item's exact offset over 200 ms.
        mScroller.startScroll((int) mScrollX, 0, (int) (mCenterIndex * mItemWidth - mScrollX), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Applies the scroller's position through the same clamped path as a drag, so change
            // callbacks also fire during flings and settles.
            scrollByOffset(mScroller.getCurrX() - mScrollX);
            if (mScroller.isFinished()) {
                onScrollEnd();
            }
            postInvalidateOnAnimation();
        }
    }

    public void onScrollEnd() {
        // A fling can stop between items, so ending more than 1 px from the centre item starts a
        // settle; this repeats until the offset is within 1 px, and only then is the selection
        // reported.
        if (Math.abs(mCenterIndex * mItemWidth - mScrollX) > 1) {
            settle();
        } else if (mListener != null) {
            mListener.onWheelItemSelected(this, mCenterIndex);
        }
    }
}
