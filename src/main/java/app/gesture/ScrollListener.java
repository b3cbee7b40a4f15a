package app.gesture;

import android.view.MotionEvent;

/**
 * Same shape as GestureDetector's onScroll; distances are previous minus current position.
 */
public interface ScrollListener {
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
