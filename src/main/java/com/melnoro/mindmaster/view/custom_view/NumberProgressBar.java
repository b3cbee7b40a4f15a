/*
 * A progress bar drawn in onDraw from progress and maxProgress. The setters keep 0 ≤ progress ≤
 * maxProgress and maxProgress ≥ 1. Each draw sizes the text from the view height, reserves its
 * width at the right end, then paints the background and the reached part as rounded rectangles.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat horizontal progress bar: the reached part in the progress color over the background
 * color, rounded, with the progress as "n/max" text at its end when hasProgressText is set.
 */
public class NumberProgressBar extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int progress;
    public int maxProgress = 100;
    public int bgColor = Color.LTGRAY;
    public int progressColor = Color.GREEN;
    public boolean hasProgressText = true;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0 to maxProgress, so the reached part never overflows the track.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // At least 1, so the division in onDraw never divides by zero. The current progress is cut
        // down to the new maximum.
        this.maxProgress = Math.max(1, maxProgress);
        this.progress = Math.min(progress, this.maxProgress);
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setHasProgressText(boolean hasProgressText) {
        this.hasProgressText = hasProgressText;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        String text = progress + "/" + maxProgress;
        // The text size is 80% of the view height and is set before measureText, which depends on
        // it.
        paint.setTextSize(getHeight() * 0.8f);
        if (hasProgressText) {
            // Reserves the text width plus half the height as a gap between bar and text.
            right -= paint.measureText(text) + getHeight() / 2f;
        }
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        rect.set(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Example: left 0, right 200, progress 30 of 100 gives a reached part ending at x 60.
        rect.right = left + (right - left) * progress / maxProgress;
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (hasProgressText) {
            // The text is right-aligned at the padding edge. Subtracting half of descent plus
            // ascent centers it vertically.
            canvas.drawText(text, getWidth() - getPaddingRight() - paint.measureText(text),
                    getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
