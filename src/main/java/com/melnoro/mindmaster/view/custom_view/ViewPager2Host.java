/*
 * Sits between an outer ViewPager2 ancestor and an inner ViewPager2 (its first child) and decides,
 * gesture by gesture, whether ancestors may intercept touches. Each intercept pass runs
 * handleTouch. On down it blocks interception. Once a move passes the touch slop, it keeps
 * blocking only while the inner pager can still page in the drag direction. On up or cancel it
 * releases the block. Both pagers are looked up in a posted task, so until that runs handleTouch
 * does nothing.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Hosts a ViewPager2 placed inside another ViewPager2 and decides
 * whether the parent may intercept touch events.
 */
public class ViewPager2Host extends FrameLayout {

    public ViewPager2 outerPager, innerPager;
    public int touchSlop = 0;
    public float downX = 0, downY = 0;

    public ViewPager2Host(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // The slop is in pixels already scaled for the device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Posted so that the lookup runs after the current pass, when the ancestors and the
        // inflated child can be reached.
        post(this::findViewPagers);
    }

    private void findViewPagers() {
        ViewParent popularPagerParent = getViewPager2Parent();

        if (popularPagerParent != null) {
            outerPager = (ViewPager2) popularPagerParent;
        }

        View inner = getChildAt(0);

        if (inner instanceof ViewPager2) {
            innerPager = (ViewPager2) inner;
        }
    }

    /**
     * Walks up the parent chain and returns the nearest ViewPager2, or null if there is none.
     */
    private ViewParent getViewPager2Parent() {
        ViewParent result = getParent();

        while (result != null) {
            if (result instanceof ViewPager2) {
                break;
            }

            result = result.getParent();
        }

        return result;
    }

    public final boolean canScrollInDirection(int orientation, int direction) {
        // Normalizes the direction to ±1; a zero direction counts as -1.
        direction = direction > 0 ? 1 : -1;

        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            return innerPager.canScrollHorizontally(direction);
        } else if (orientation == ViewPager2.ORIENTATION_VERTICAL) {
            return innerPager.canScrollVertically(direction);
        }

        return false;
    }

    /**
     * direction is the drag delta: a positive drag moves toward the previous page, so it needs
     * currentItem > 0; any other value, 0 included, needs a page after the current one.
     */
    public final boolean canPageScroll(int childAdapterCount, float direction) {
        int currentItem = innerPager.getCurrentItem();

        if (direction > 0) {
            return currentItem > 0;
        } else {
            //Positive scroll direction
            return currentItem < childAdapterCount - 1;
        }
    }

    public final void handleTouch(MotionEvent e) {
        ViewParent parent = getParent();

        if (outerPager == null || innerPager == null || parent == null) {
            return;
        }

        if (!innerPager.isUserInputEnabled()) {
            return;
        }

        RecyclerView.Adapter<?> adapter = innerPager.getAdapter();
        if (adapter == null) {
            return;
        }

       int outerOrientation = outerPager.getOrientation();

        // Checks whether the inner pager can scroll along the outer pager's axis; if it cannot
        // move either way, the outer pager is left to its default behavior.
        if (!canScrollInDirection(outerOrientation, 1) && !canScrollInDirection(outerOrientation, -1)) {
            return;
        }

        float x = e.getX();
        float y = e.getY();

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;

                // Blocks interception at once on touch down, so the outer pager cannot take the
                // gesture before its direction is known.
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = x - downX, dy = y - downY;

                boolean isVertical = outerOrientation != ViewPager2.ORIENTATION_HORIZONTAL;
                // The cross-axis movement is halved before it is compared with the slop; with a
                // horizontal outer pager, slop 16, dx 10 and dy 40, dy_min is 20, so the test
                // passes and the decision uses dx = 10.
                float dx_min = Math.abs(dx) * (isVertical ? 0.5f : 1);
                float dy_min = Math.abs(dy) * (isVertical ? 1 : 0.5f);

                if (dx_min > touchSlop || dy_min > touchSlop) {
                    int itemCount = adapter.getItemCount();
                    float check = isVertical ? dy : dx;

                    // true keeps the gesture in the inner pager; false lets the outer pager
                    // intercept and page.
                    parent.requestDisallowInterceptTouchEvent(canPageScroll(itemCount, check));
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Clears the block so that the next gesture starts from the default again.
                parent.requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);

        // This view never intercepts beyond FrameLayout's default; handleTouch only changes what
        // its ancestors may do.
        return super.onInterceptTouchEvent(ev);
    }
}
