/*
 * A horizontally scrolling list that locks the nearest NoScrollViewPager ancestor while a finger
 * moves more vertically than horizontally. It unlocks the pager again on other moves and on
 * release.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerView extends RecyclerView {
    public float downX, downY;
    public ViewParent scrollParent;

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Walks up the parent chain until it reaches a NoScrollViewPager
    public final void requestNoScroll(boolean flag) {
        // scrollParent persists between calls, so each call steps one level above where the last
        // search stopped. A null parent restarts the walk from the direct parent.
        scrollParent = (scrollParent == null) ? getParent() : scrollParent.getParent();
        if (scrollParent instanceof NoScrollViewPager) {
            NoScrollViewPager viewPager = (NoScrollViewPager) scrollParent;
            viewPager.setNoScroll(flag);
        } else {
            requestNoScroll(flag);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event first unlocks the pager, and a vertical move can then lock it again.
        requestNoScroll(false);
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Locks the pager when vertical travel exceeds horizontal travel by more than 10
                // px. For example, a down at (100,100) and a move to (105,130) gives 30 - 5 = 25,
                // which locks, while a move to (140,110) gives 10 - 40 = -30, which unlocks.
                if (Math.abs(y - downY) - Math.abs(x - downX) > 10) {
                    requestNoScroll(true);
                } else {
                    requestNoScroll(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                requestNoScroll(false);
                break;

        }

        return super.dispatchTouchEvent(ev);
    }
}
