/*
 * Turns raw touch events into scale gestures reported to a Listener. The owner passes every
 * MotionEvent to onTouchEvent, which averages the pointers into a focal point and a span. It calls
 * onScaleBegin once the span moves past the slop, then onScale on each move until the stream ends
 * or the pointer set changes. An anchored mode starts from a double tap seen by the inner
 * GestureDetector (mode 1) or from a held stylus button (mode 2); its focus stays at the anchor
 * and its span is the vertical distance from it. Listeners read getScaleFactor and the focus
 * during their callbacks.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScaleDetector {
    public final Context context;
    public final Listener listener;
    public float mCurrSpanX;
    public float mCurrSpanY;
    public float mFocusX;
    public float mFocusY;
    public long mCurrTime;
    public boolean mInProgress;
    public float mCurrSpan;
    public float mPrevSpan;
    public float mInitialSpan;
    public final Handler mHandler;
    public int mSpanSlop;
    public float mAnchoredScaleStartX;
    public float mAnchoredScaleStartY;
    public int mMinSpan;
    public boolean mQuickScaleEnabled;
    public GestureDetector mGestureDetector;
    public boolean mStylusScaleEnabled;
    /**
     * 0 means no anchored scale, 1 a double-tap-and-drag, and 2 a stylus-button scale; isActive
     * tests for non-zero.
     */
    public int mAnchoredScaleMode = 0;
    public boolean mEventBeforeOrAboveStartingGestureEvent;

    public ScaleDetector(Context context, Listener listener) {
        this(context, listener, null);
    }

    public ScaleDetector(Context context, Listener listener, Handler handler) {
        this.context = context;
        this.listener = listener;
        // Twice the system touch slop: the span must change by more than this before a scale
        // begins, and anchored mode also needs a span at least this large.
        this.mSpanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        this.mMinSpan = 1;
        this.mHandler = handler;
        // Both checks read the app's declared target SDK, not the version of the device it runs
        // on.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Quick scale is enabled by default after JB_MR2
            setQuickScaleEnabled(true);
        }
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Stylus scale gestures are enabled by default after LMP_MR1
            setStylusScaleEnabled(true);
        }
    }

    public static interface Listener {
        public boolean onScale(ScaleDetector detector);

        public void onScaleEnd(ScaleDetector detector);

        public boolean onScaleBegin(ScaleDetector detector);
    }

    public float getCurrSpan() {
        return this.mCurrSpan;
    }

    public float getFocusX() {
        return this.mFocusX;
    }

    public float getFocusY() {
        return this.mFocusY;
    }

    /**
     * In regular mode, a previous span of 200 and a current span of 250 give 1.25. In anchored
     * mode, previous 200 and current 240 give a spanDiff of 0.1; a drag below the anchor while the
     * span grows returns 1.1, and a drag above it returns 0.9, so up and down swipes zoom in
     * opposite directions.
     */
    public float getScaleFactor() {
        if (isActive()) {
            // Drag is active
            boolean scaleUp = (this.mEventBeforeOrAboveStartingGestureEvent && this.mCurrSpan < this.mPrevSpan) ||
                    (!this.mEventBeforeOrAboveStartingGestureEvent && this.mCurrSpan > this.mPrevSpan);
            // Dampen the scale factor based on how far (vertically) the user has scrolled
            // from the "anchor point."
            float spanDiff = Math.abs(1 - (this.mCurrSpan / this.mPrevSpan)) * 0.5f;

            // A previous span of zero also lands here, so the infinite ratio computed above is
            // never returned.
            if (this.mPrevSpan <= this.mSpanSlop) {
                // Just starting the drag; ignore this event.
                return 1;
            } else {
                return scaleUp ? 1 + spanDiff : 1 - spanDiff;
            }
        } else {
            // Regular multi-pointer scale
            if (this.mPrevSpan > 0) {
                return this.mCurrSpan / this.mPrevSpan;
            } else {
                return 1;
            }
        }
    }

    public final boolean isActive() {
        return this.mAnchoredScaleMode != 0;
    }

    public boolean isInProgress() {
        return this.mInProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {

        this.mCurrTime = event.getEventTime();

        final int action = event.getActionMasked();

        // The gesture detector sees the event first, so a double tap it recognises can switch to
        // mode 1 before this event's focus is computed.
        if(mQuickScaleEnabled){
            this.mGestureDetector.onTouchEvent(event);
        }

        final int count = event.getPointerCount();
        final boolean isStylusButtonDown = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;

        final boolean anchoredScaleCancelled =
                this.mAnchoredScaleMode == 2 && !isStylusButtonDown;
        final boolean streamComplete = action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL || anchoredScaleCancelled;

        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            // Reset any scale in progress with the listener.
            // If it's an ACTION_DOWN we're beginning a new event stream.
            if (this.mInProgress) {
                this.listener.onScaleEnd(this);
                this.mInProgress = false;
                this.mInitialSpan = 0;
                this.mAnchoredScaleMode = 0;
            } else if (isActive() && streamComplete) {
                // An anchored mode that never reached onScaleBegin is cleared here without an
                // onScaleEnd call.
                this.mInProgress = false;
                this.mInitialSpan = 0;
                this.mAnchoredScaleMode = 0;
            }

            if (streamComplete) {
                return true;
            }
        }

        if (!this.mInProgress && this.mStylusScaleEnabled && !isActive()
                && !streamComplete && isStylusButtonDown) {
            // Start of a button scale gesture
            this.mAnchoredScaleStartX = event.getX();
            this.mAnchoredScaleStartY = event.getY();
            this.mAnchoredScaleMode = 2;
            this.mInitialSpan = 0;
        }
        // Any change in the pointer set re-baselines the spans below, so the scale factor does not
        // jump when fingers are added or removed.
        final boolean configChange = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN
                || anchoredScaleCancelled; 

        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        // On ACTION_POINTER_UP the lifting pointer is skipped and the divisor drops by one; for
        // example, with three fingers and one lifting, only the other two are averaged.
        final int div = pointerUp ? count - 1 : count;
        final float focusX;
        final float focusY;
        if (isActive()) {
            // In anchored scale mode, the focal pt is always where the double tap
            // or button press took place.
            focusX = mAnchoredScaleStartX;
            focusY = mAnchoredScaleStartY;

            mEventBeforeOrAboveStartingGestureEvent = event.getY() < mAnchoredScaleStartY;

        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) continue;
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            focusX = sumX / div;
            focusY = sumY / div;
        }

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;

            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        // The span is twice the mean distance from the focus. Two fingers at x 100 and 300 on one
        // line give a focus of 200 and a span of 200, the distance between them. With one anchored
        // finger, the span is twice its vertical distance from the anchor.
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float span;
        if (isActive()) {
            span = spanY;
        } else {
            span = (float) Math.hypot(spanX, spanY);
        }

        // Dispatch begin/end events as needed.
        // If the configuration changes, notify the app to reset its current state by beginning
        // a fresh scale event stream.
        final boolean wasInProgress = this.mInProgress;
        this.mFocusX = focusX;
        this.mFocusY = focusY;
        // A pinch ends when the fingers come closer than mMinSpan or the pointer set changes;
        // anchored scales are not ended here.
        if (!isActive() && this.mInProgress && (span < this.mMinSpan || configChange)) {
            this.listener.onScaleEnd(this);
            this.mInProgress = false;
            this.mInitialSpan = span;
        }
        if (configChange) {
            this.mCurrSpanX = spanX;
            this.mCurrSpanY = spanY;
            this.mInitialSpan = this.mPrevSpan = this.mCurrSpan = span;
        }

        final int minSpan = isActive() ? this.mSpanSlop : this.mMinSpan;
        // A scale begins when the span is large enough and either one was running before this
        // event, so a pointer change restarts it at once, or the span has moved more than the slop
        // from its starting value. If onScaleBegin returns false, later events try again.
        if (!this.mInProgress && span >= minSpan &&
                (wasInProgress || Math.abs(span - this.mInitialSpan) > this.mSpanSlop)) {
            this.mCurrSpanX = spanX;
            this.mCurrSpanY = spanY;
            this.mPrevSpan = this.mCurrSpan = span;

            this.mInProgress = this.listener.onScaleBegin(this);
        }

        // Handle motion; focal point and span/scale factor are changing.
        if (action == MotionEvent.ACTION_MOVE) {
            this.mCurrSpanX = spanX;
            this.mCurrSpanY = spanY;
            this.mCurrSpan = span;
            boolean updatePrev = true;
            if (this.mInProgress) {
                // If onScale returns false, the previous span is kept, so the next factor is
                // measured against the older span and small moves add up.
                updatePrev = this.listener.onScale(this);
            }
            if (updatePrev) {
                this.mPrevSpan = this.mCurrSpan;
            }
        }

        return true;
    }

    public void setQuickScaleEnabled(boolean scales) {
        this.mQuickScaleEnabled = scales;
        if (this.mQuickScaleEnabled && this.mGestureDetector == null) {
            GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double tap: start watching for a swipe
                    ScaleDetector.this.mAnchoredScaleStartX = e.getX();
                    ScaleDetector.this.mAnchoredScaleStartY = e.getY();
                    // Mode 1 lasts until the stream ends on UP or CANCEL; the stylus-button check
                    // never clears it.
                    ScaleDetector.this.mAnchoredScaleMode = 1;
                    return true;
                }
            };
            this.mGestureDetector = new GestureDetector(this.context, gestureListener, this.mHandler);
        }
    }

    public void setStylusScaleEnabled(boolean scales) {
        // This is read only when a stylus scale would start; a stylus scale already running goes
        // on until the button is released.
        this.mStylusScaleEnabled = scales;
    }
}
