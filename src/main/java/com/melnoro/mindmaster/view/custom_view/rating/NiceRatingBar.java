/*
 * Each of the five stars owns an equal-width cell of the view. Touch maps the lift position to a
 * cell index, and drawing fills a cell's star when its index is below the rating. The rating is a
 * float, so a value set from code such as 2.5 fills three stars, while touch only gives whole
 * numbers.
 */
package com.melnoro.mindmaster.view.custom_view.rating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars. Lifting a finger on the n-th star sets the rating to n and tells the
 * listener; stars up to the rating are filled, the rest are grey.
 */
public class NiceRatingBar extends View {

    public interface RatingListener {
        void onRatingChanged(float newRating);
    }

    public static final int STAR_COUNT = 5;

    public float rating;
    public RatingListener ratingListener;
    public int filledColor = 0xFFFFC107;
    public int emptyColor = 0xFFE0E0E0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path star = new Path();

    public NiceRatingBar(Context context) {
        this(context, null);
    }

    public NiceRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRatingListener(RatingListener listener) {
        this.ratingListener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift changes the rating, and a zero width is skipped because it is the
        // divisor.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Cell index plus one: on a 500 px view each cell is 100 px, so x 250 gives star 3;
            // the clamp covers lifts to the left or right of the view.
            int n = (int) (event.getX() / (getWidth() / (float) STAR_COUNT)) + 1;
            setRating(Math.max(1, Math.min(STAR_COUNT, n)));
            if (ratingListener != null) {
                ratingListener.onRatingChanged(rating);
            }
        }
        // Every event is consumed, the down event included, since without that the up event would
        // not arrive.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) STAR_COUNT;
        // The outer radius is 45% of the smaller of cell width and height, so each star fits its
        // cell with a small gap.
        float outer = Math.min(cell, getHeight()) * 0.45f;
        float inner = outer * 0.4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            star.reset();
            // Ten points, 36 degrees apart, alternate between the outer and inner radius starting
            // straight up at −90°, which traces a five-pointed star.
            for (int k = 0; k < 10; k++) {
                double angle = Math.PI / 5 * k - Math.PI / 2;
                float r = k % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (k == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? filledColor : emptyColor);
            canvas.drawPath(star, paint);
        }
    }
}
