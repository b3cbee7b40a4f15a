/*
 * A bottom sheet behaviour whose dragging can be switched off with setLocked(true). While it is
 * locked, each overridden nested-scroll, fling and touch hook returns false or does nothing. When
 * unlocked, each hook defers to BottomSheetBehavior.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<View> {
    /**
     * Starts unlocked, so the sheet behaves as a normal bottom sheet until setLocked(true) is
     * called.
     */
    public boolean locked = false;

    public LockBottomSheetBehavior() {
        super();
    }

    public LockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // The && short-circuits, so while locked the parent behaviour is never consulted and the
        // nested scroll is refused.
        return !locked && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        // While locked, the parent's end-of-scroll handling is skipped entirely.
        if (!locked)
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }


    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Skipping the parent leaves consumed untouched, so the scrolling child keeps the whole
        // distance.
        if (!locked)
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        // Refusing to intercept leaves the touch stream to the sheet's children.
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }


    /**
     * Takes effect on the next hook call; it does not change the sheet's current state.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
