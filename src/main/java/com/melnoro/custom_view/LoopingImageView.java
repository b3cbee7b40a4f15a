/*
 * start runs an Animatable drawable, or else a repeating scaleY pulse (1 to 0.4 to 1 over 800 ms)
 * that is created once and reused. stop halts both kinds and resets the scale.
 */
package com.melnoro.custom_view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that plays in a loop while started: an animated drawable runs, any other image pulses.
 */
public class LoopingImageView extends AppCompatImageView {
    public ObjectAnimator animator;

    public LoopingImageView(Context context) {
        this(context, null);
    }

    public LoopingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
            // Returns here so an animated drawable is not also pulsed.
            return;
        }
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.4f, 1f);
            animator.setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.start();
    }

    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
        if (animator != null) {
            animator.cancel();
            // cancel leaves the scale wherever the last frame put it, so full height is set back
            // here.
            setScaleY(1f);
        }
    }
}
