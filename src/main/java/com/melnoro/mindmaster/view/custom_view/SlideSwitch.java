/*
 * Draws the switch entirely in onDraw from the state and dark flags, inside the padding, choosing
 * the thumb's position and the track colour on each frame, so a state change only needs
 * invalidate. Touch goes through onTouchEvent, which toggles on finger lift by calling setState,
 * so the listener is told before performClick runs the view's click handling.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

/**
 * An on/off switch: a rounded track with a round thumb. A tap flips it and tells the listener;
 * setState does the same from code, setStateOnly changes the look without telling the listener.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    /**
     * Reused for both shapes; its colour is set before each one, so the track colour never carries
     * over to the thumb.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public boolean state;
    public boolean slideable = true;
    public boolean dark;
    public SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    /** Sets the state and tells the listener. */
    public void setState(boolean state) {
        setStateOnly(state);
        if (listener != null) {
            if (state) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    /** Sets the state without telling the listener. */
    public void setStateOnly(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the down event unconsumed, so the view receives no later
        // events of that gesture and the touch can go to views behind it.
        if (!slideable || !isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setState(!state);
            performClick();
        }
        // Consuming the down event is what lets the view receive the ACTION_UP that toggles it.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the inner height makes both ends of the track full semicircles; a 60 px tall track
        // gets radius 30.
        float radius = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(ContextCompat.getColor(getContext(), state ? R.color.fill_color_00C4A1
                : dark ? R.color.fill_color_333333 : R.color.fill_color_cccccc));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.fill_color_ffffff));
        // The thumb centre sits one radius in from the right end when on and from the left end
        // when off; with no padding, width 100 and height 40, on puts it at x 80 and off at x 20.
        float cx = state ? rect.right - radius : rect.left + radius;
        // Taking a tenth of the height off the radius leaves a ring of track colour around the
        // thumb; with h 40 the thumb radius is 16 against a track radius of 20.
        canvas.drawCircle(cx, rect.centerY(), radius - h / 10, paint);
    }
}
