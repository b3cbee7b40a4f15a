/*
 * Cuts its measured height to expansion times the height its children need, so a fraction from 0
 * to 1 opens the content gradually. setExpanded either jumps straight to 0 or 1 or runs a
 * ValueAnimator from the current fraction. Each value goes to setExpansion, which works out the
 * state, hides the view at 0, requests layout and tells the listener.
 */
package com.melnoro.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that opens and closes its content by animating its height. States: COLLAPSED (0),
 * COLLAPSING (1), EXPANDING (2), EXPANDED (3); the listener hears each step.
 */
public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public float expansion;
    public int state = COLLAPSED;
    public int duration = 300;
    public ValueAnimator animator;
    public OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        // isExpanded counts EXPANDING as expanded, so asking to expand during an expand does
        // nothing, while asking to collapse reverses it from the current fraction.
        if (expand == isExpanded()) {
            return;
        }
        float target = expand ? 1 : 0;
        if (animator != null) {
            // Cancelling first stops an earlier animation from writing fractions after the new
            // target is set.
            animator.cancel();
        }
        if (!animate) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // The first frame repeats the start value; passing it on would make an expand from 0 read as COLLAPSED.
                if (fraction != expansion) {
                    setExpansion(fraction);
                }
            }
        });
        // Set before start so isExpanded reports the new direction before the first frame arrives.
        state = expand ? EXPANDING : COLLAPSING;
        animator.start();
    }

    /** Shows the fraction (0 to 1) of the content's height. */
    public void setExpansion(float fraction) {
        // The state comes from comparing with the previous fraction: 0 and 1 give COLLAPSED and
        // EXPANDED, a smaller value between them gives COLLAPSING and a larger one EXPANDING, and
        // an equal value keeps the state.
        if (fraction == 0) {
            state = COLLAPSED;
        } else if (fraction == 1) {
            state = EXPANDED;
        } else if (fraction < expansion) {
            state = COLLAPSING;
        } else if (fraction > expansion) {
            state = EXPANDING;
        }
        expansion = fraction;
        setVisibility(state == COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(fraction, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: children measuring 200 px at expansion 0.25 give a height of 50 px.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
