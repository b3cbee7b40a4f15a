/*
 * Provides a focusable text field whose text never shows: it draws nothing, paints text
 * transparent and hides the cursor, leaving only its translucent background. Input methods get the
 * HwInputConnection built in the constructor, and its commits are forwarded to the current
 * InputViewListener. Stylus touches go through a GestureDetector that reports single and double
 * taps. Other touches request focus and report a tap when the finger lifts within 20 px of where
 * it went down.
 */
package com.melnoro.mindmaster.view.custom_view.hw_global_writing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.ui.decor.handwriting.CommitListener;
import app.ui.decor.handwriting.HwInputConnection;
import app.ui.decor.handwriting.InputViewListener;

public class HWGWEditView extends AppCompatEditText implements View.OnTouchListener {
    public GestureDetector gestureDetector;

    /**
     * Handed to every input method that asks, so committed text reaches onTextCommitted of
     * whichever listener is set at commit time.
     */
    public final HwInputConnection inputConnection;

    public final PointF touchDownPoint = new PointF();
    /**
     * A no-op default, so the callbacks need no null check before setViewListener is called.
     */
    public InputViewListener viewListener = new InputViewListener() {
        @Override
        public void onTextCommitted(CharSequence s) {

        }

        @Override
        public boolean onTap(MotionEvent event) {
            return false;
        }
    };

    /**
     * A single tap is reported only once the detector rules out a double tap, and a double tap is
     * reported on its second down.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            return viewListener.onTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return viewListener.onTap(e);
        }
    };


    public HWGWEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inputConnection = new HwInputConnection(this, false, new CommitListener() {
            @Override
            public void onCommit(CharSequence s) {
                viewListener.onTextCommitted(s);
            }
        });
        initView(context);
    }

    public final void initView(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_alpha20));
        setFocusable(true);
        setCursorVisible(false);
        setTextColor(Color.TRANSPARENT);

        setOnTouchListener(this);

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return inputConnection;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int actionMasked = event.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            touchDownPoint.set(event.getX(), event.getY());
        }

        // stylus input is handled by the gesture detector, other touches report short taps
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            // Stylus events skip the focus request and the 20 px check below.
            return gestureDetector.onTouchEvent(event);
        }

        requestFocus();

        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            final float dx = Math.abs(event.getX() - touchDownPoint.x);
            final float dy = Math.abs(event.getY() - touchDownPoint.y);
            // Example: down at (100,100) and up at (115,90) give dx 15 and dy 10, which is a tap;
            // up at (125,100) gives dx 25, which is not. A cancel is judged the same way.
            if (dx < 20 && dy < 20) {
                // The action of the event object itself is rewritten to ACTION_DOWN before onTap
                // sees it.
                event.setAction(MotionEvent.ACTION_DOWN);
                viewListener.onTap(event);
            }
        }
        // Returning true consumes every non-stylus event, so the EditText's own onTouchEvent never
        // runs for it.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    public void setViewListener(InputViewListener viewListener) {
        this.viewListener = viewListener;
    }
}
