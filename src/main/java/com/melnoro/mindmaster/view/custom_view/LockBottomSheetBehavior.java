package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behavior whose touch, drag, nested-scroll and fling handling can be switched off.
 * While locked, every override below declines the event or does nothing, so the sheet stays where
 * it is.
 */
public class LockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<View> {
    public boolean locked = false;

    public LockBottomSheetBehavior() {
        super();
    }

    public LockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean z(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        return !locked && super.z(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void B(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target) {
        if (!locked)
            super.B(coordinatorLayout, child, target);
    }


    @Override
    public void p(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (!locked)
            super.p(coordinatorLayout, child, target, dx, dy, consumed);
    }

    @Override
    public boolean o(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        return !locked && super.o(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public boolean k(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        return !locked && super.k(parent, child, event);
    }

    @Override
    public boolean D(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        return !locked && super.D(parent, child, event);
    }


    /**
     * Checked on every callback, so it takes effect from the next event, even in the middle of a
     * gesture.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
