/*
 * Draws a single vertical line down the horizontal middle of the view. Its color follows two
 * flags: the darker active color when activated, the normal line color otherwise, and transparent
 * when disabled. Both setters redraw at once, and setLayoutSize sets the view's size through its
 * layout params.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

public class TreeNodeLineView extends View {

    public Paint paint;
    public int lineColor;
    public int activeColor;

    public boolean enabled, activated;

    public TreeNodeLineView(Context context) {
        super(context);
        init();
    }

    public TreeNodeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);

        lineColor = ContextCompat.getColor(getContext(), R.color.fill_color_cecdcd);
        activeColor = ContextCompat.getColor(getContext(), R.color.fill_color_8d8d8d);
        paint.setColor(lineColor);

        enabled = true;
        activated = false;
    }

    public void setLayoutSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // A view with no layout params yet gets new plain ViewGroup.LayoutParams; otherwise the
        // existing ones are changed in place. setLayoutParams then applies them in both cases.
        if (layoutParams == null) layoutParams = new ViewGroup.LayoutParams(width, height);
        else {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        setLayoutParams(layoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (enabled) {
            // The paint color is chosen on each draw, so the most recent flag values always decide
            // it.
            paint.setColor(activated ? activeColor : lineColor);
        } else {
            // A disabled view still draws, but in a transparent color, so the line disappears
            // while the view keeps its space.
            paint.setColor(Color.TRANSPARENT);
        }

        // The line runs from top to bottom at x = width / 2 with a 2-px stroke.
        canvas.drawLine(getWidth() * 0.5f, 0f, getWidth() * 0.5f, getHeight(), paint);
    }

    @Override
    public void setActivated(boolean activated) {
        // Only the local field is updated here, and it is what onDraw reads.
        this.activated = activated;

        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;

        // Invalidating makes the new enabled state show on the next draw.
        invalidate();
    }
}
