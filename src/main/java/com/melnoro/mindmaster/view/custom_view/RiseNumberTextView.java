/*
 * Animates a text label that counts from startValue to endValue over duration milliseconds, then
 * calls an optional listener. start() first picks the display form: large targets are scaled down,
 * given a suffix and always animated as floats. Otherwise mode chooses between the integer
 * animator, which prints raw ints, and the float animator, which formats each frame with floor
 * rounding and at most one decimal. start() sets state to 1 and the last frame of either animator
 * sets it back to 0, so a second start() does nothing while a run is active.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RiseNumberTextView extends AppCompatTextView {
    public float startValue;
    public float endValue;
    /**
     * 1 while an animation runs, 0 otherwise.
     */
    public int state = 0;
    public long duration = 1000;
    /**
     * 1 selects the integer animator and any other value the float animator; setIntValue sets 1,
     * and scaling in start() forces 2.
     */
    public int mode = 2;
    public boolean useGrouping = false;
    public RiseNumberTextView.OnEndListener onEndListener = null;
    public DecimalFormat decimalFormat = null;
    public String suffix = "";

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One DecimalFormat is reused for every frame and the pattern is applied again on each call.
     * FLOOR rounding rounds toward negative infinity, so 12.37 with pattern "0.#" shows as "12.3",
     * never "12.4".
     */
    public DecimalFormat formatWithPattern(String pattern) {
        if (this.decimalFormat == null) {
            this.decimalFormat = new DecimalFormat();
        }

        this.decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        this.decimalFormat.applyPattern(pattern);
        return this.decimalFormat;
    }

    public boolean differsFromEnd(float value) {
        // Values within 1e-6 of endValue count as equal, which absorbs float rounding.
        return Math.abs(this.endValue - value) > 1e-06;
    }

    public boolean isAnimating() {
        return this.state == 1;
    }

    public final void startFloatAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.startValue, this.endValue});
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The grouping pattern ",##0.#" turns 1234.56 into "1,234.5". Without grouping,
                // "0.#" gives "1234.5", and a whole value such as 250.0 drops the decimal and
                // shows as "250".
                if (RiseNumberTextView.this.useGrouping) {
                    RiseNumberTextView.this.setText(new StringBuilder().append(RiseNumberTextView.this.formatWithPattern(",##0.#")
                            .format(Double.parseDouble(animation.getAnimatedValue()
                                    .toString()))).append(RiseNumberTextView.this.suffix).toString());
                    // When the frame value's text equals endValue's text followed by the suffix,
                    // the label is rewritten from that string through the same pattern.
                    if (animation.getAnimatedValue().toString().equalsIgnoreCase(new StringBuilder()
                            .append(RiseNumberTextView.this.endValue).append(RiseNumberTextView.this.suffix).toString())) {
                        RiseNumberTextView.this.setText(RiseNumberTextView.this
                                .formatWithPattern(",##0.#").format(Double.parseDouble(new StringBuilder()
                                        .append(RiseNumberTextView.this.endValue).append(RiseNumberTextView.this.suffix).toString())));
                    }
                } else {
                    RiseNumberTextView.this.setText(new StringBuilder().append(RiseNumberTextView.this
                            .formatWithPattern("0.#").format(Double.parseDouble(animation.getAnimatedValue()
                                    .toString()))).append(RiseNumberTextView.this.suffix).toString());
                    if (animation.getAnimatedValue().toString().equalsIgnoreCase(new StringBuilder()
                            .append(RiseNumberTextView.this.endValue).append(RiseNumberTextView.this.suffix).toString())) {
                        RiseNumberTextView.this.setText(RiseNumberTextView.this
                                .formatWithPattern("0.#").format(Double.parseDouble(new StringBuilder()
                                        .append(RiseNumberTextView.this.endValue).append(RiseNumberTextView.this.suffix).toString())));
                    }
                }

                // The last frame reports fraction 1. It clears state, so start() may run again,
                // and then calls the listener after the final text has already been set.
                if (animation.getAnimatedFraction() >= 1.0F) {
                    RiseNumberTextView.this.state = 0;
                    if (RiseNumberTextView.this.onEndListener != null) {
                        RiseNumberTextView.this.onEndListener.onEnd();
                    }
                }

            }
        });
        animator.start();
    }

    public final void startIntAnimation() {
        // Both ends are cast to int, which drops fractions, so a target of 42.9 counts from 0 to
        // 42.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{(int) this.startValue, (int) this.endValue});
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RiseNumberTextView.this.setText(new StringBuilder().append(animation.getAnimatedValue().toString()).append(RiseNumberTextView.this.suffix).toString());
                if (animation.getAnimatedFraction() >= 1.0F) {
                    RiseNumberTextView.this.state = 0;
                    if (RiseNumberTextView.this.onEndListener != null) {
                        RiseNumberTextView.this.onEndListener.onEnd();
                    }
                }

            }
        });
        animator.start();
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void start() {
        if (!this.isAnimating()) {
            this.state = 1;
            // Large targets are shrunk in place: 250000 becomes 250 with suffix k. From 10,000,000
            // up, the value divided by 1000 is still at least 10000 and is divided by 10 again, so
            // 20000000 becomes 2000 with suffix w. After this, endValue holds the scaled number.
            if (this.endValue >= 100000.0F) {
                this.endValue /= 1000.0F;
                this.suffix = "k";
                if (this.endValue >= 10000.0F) {
                    this.endValue /= 10.0F;
                    this.suffix = "w";
                }

                this.mode = 2;
            } else {
                // Below 100000, any suffix left from an earlier start is cleared.
                this.suffix = "";
            }

            if (this.mode == 1) {
                this.startIntAnimation();
            } else {
                this.startFloatAnimation();
            }
        }
    }

    public RiseNumberTextView setIntValue(int intValue) {
        // The count always starts from 0 and uses the integer animator unless start() scales the
        // value.
        this.endValue = (float) intValue;
        this.mode = 1;
        this.startValue = 0.0F;
        return this;
    }

    public void setOnEnd(RiseNumberTextView.OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    public interface OnEndListener {
        void onEnd();
    }
}
