/*
 * Draws three slanted parallelogram segments in a row and, while the view is visible, shifts their
 * colors one slot every 250 ms so the one distinct color appears to move. onMeasure fixes the
 * geometry: the width comes from an exact spec or the fallback width, the height is a quarter of
 * the width, and one unit is an eighth of the width. onVisibilityChanged turns the animation flag
 * on or off. Each draw then posts at most one delayed rotation, which invalidates the view and so
 * leads to the next draw.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melnoro.mindmasterg.R;

public class ThreeColorProgress extends View {

    /**
     * rotateColors reorders this array in place, and segment i is painted with colors[i].
     */
    public int[] colors;

    public Paint paint;
    public int width; //fallback width when not measured exactly
    public int height;
    public int unit; //width / 8

    public Rect rect;
    public float[] bottomLeft;
    public float[] bottomRight;
    public Matrix skewMatrix;
    public Path path;

    /**
     * animating is set by visibility changes, and rotationPosted stops more than one rotation from
     * being queued at a time.
     */
    public boolean animating;
    public boolean rotationPosted;

    public ThreeColorProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.ThreeColorProgress);

            // Both attribute values default to 0; the width serves as the fallback in onMeasure,
            // and the height is overwritten there.
            width = array.getInteger(1, 0);
            height = array.getInteger(0, 0);

            array.recycle();
        } else {
            width = 32;
            height = 8;
        }

        // One accent color and two copies of a lighter color; rotation moves the accent from
        // segment to segment.
        colors = new int[]{
            getResources().getColor(R.color.fill_color_00C4A1),
            getResources().getColor(R.color.fill_color_bff0e9),
            getResources().getColor(R.color.fill_color_bff0e9)
        };

        Rect fullRect = new Rect();
        rect = new Rect();

        bottomLeft = new float[2];
        bottomRight = new float[2];

        skewMatrix = new Matrix();
        // The skew maps x to x + 0.125·y, so points on the bottom edge shift right by height/8;
        // for height 8 that is 1 px, which gives the segments their slant.
        skewMatrix.postSkew(0.125f, 0f);

        path = new Path();
    }

    public final void drawSegments(Canvas canvas) {
        int avgWidth, segmentsWidth;

        avgWidth = unit;

        // Each segment is 1.5 units wide and the loop steps 3 units, so there is a 1.5-unit gap
        // between segments; three segments starting at L, L+3u and L+6u end at L+7.5u.
        segmentsWidth = (int) (avgWidth * 1.5f);

        // Centers a span of 8 units in the width; width 70 gives unit 8 by truncation, 8 units =
        // 64, so left starts at 3.
        int left = (int) ((width - avgWidth * 8) * 0.5f);

        for (int i = 0; i < colors.length; i++) {

            rect.set(left, 0, left + segmentsWidth, height);

            bottomLeft[0] = rect.left;
            bottomLeft[1] = rect.bottom;
            skewMatrix.mapPoints(bottomLeft);

            bottomRight[0] = rect.right;
            bottomRight[1] = rect.bottom;
            skewMatrix.mapPoints(bottomRight);

            // Only the bottom corners are skewed, so the top edge stays level and the shape is a
            // parallelogram leaning to the right.
            path.reset();
            path.moveTo(rect.left, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(bottomRight[0], bottomRight[1]);
            path.lineTo(bottomLeft[0], bottomLeft[1]);
            path.lineTo(rect.left, rect.top);
            path.close();

            paint.setColor(colors[i]);
            canvas.drawPath(path, paint);

            left += avgWidth * 3;
        }

        // A draw posts the next rotation unless one is already pending, forming one chain that
        // stops once animating is false.
        if (animating && !rotationPosted) {
            rotationPosted = true;
            ThreeColorProgress.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rotationPosted = false;
                    rotateColors();
                    invalidate();
                }
            }, 250);
        }
    }

    /**
     * Moves every color one slot toward the end and wraps the last to index 0, so [A,B,B] becomes
     * [B,A,B], then [B,B,A], then [A,B,B] again.
     */
    public final void rotateColors() {
        if (colors.length <= 1) { return; }

        int firstTmp = 0;

        for (int i = colors.length - 1; i >= 0; i--) {

            if (i == colors.length - 1) {
                firstTmp = colors[i];
                continue;
            }

            colors[i + 1] = colors[i];

            if (i == 0) { colors[i] = firstTmp; }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw
        drawSegments(canvas);
    }

    /**
     * Only an EXACTLY spec gives a size; a return of 0 tells onMeasure to use the fallback width
     * instead.
     */
    public final int exactSize(int specMode, int specSize) {
        switch (specMode) {
        case MeasureSpec.EXACTLY:
            return specSize;
        case MeasureSpec.AT_MOST:
            return 0;
        case MeasureSpec.UNSPECIFIED:
            return 0;
        }

        return 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(widthMeasureSpec);

        int measuredWidth = exactSize(widthMode, widthSize);
        if (measuredWidth == 0) {
            measuredWidth = this.width;
        }
        width = measuredWidth;

        // A floor of 8 px keeps the unit at no less than 1 px.
        if (width < 8) {
            width = 8;
        }

        // The height is always width/4, whatever the attributes gave; for width 64 that is 16.
        height = (int) (width * 0.25f);

        unit = (int) (width / 8f);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Becoming visible sets the flag and invalidates, and that draw posts the first rotation.
        // Hiding clears the flag, so a rotation that is already pending still runs once, but the
        // draw it triggers posts nothing more.
        if (visibility == View.VISIBLE) {
            if (!animating) {
                animating = true;
                invalidate();
            }
        } else {
            animating = false;
        }
    }
}
