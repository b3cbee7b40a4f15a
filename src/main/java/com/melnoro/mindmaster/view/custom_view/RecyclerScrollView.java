/*
 * Lets the scroll view take a vertical drag away from its children once the finger has moved
 * farther than the system touch slop from where it went down. Distance is measured in raw screen
 * coordinates. Shorter moves and all other events go to the standard interception logic.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {
    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public int downY;
    public int touchSlop;

    private void setSlop(Context c) {
        ViewConfiguration conf = ViewConfiguration.get(c);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) ev.getRawY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
