/*
 * Draws a hue bar with a round indicator and maps a touch position to a color. The touch sets
 * fraction, the 0-to-1 place along the bar. getColor interpolates linearly between the two COLORS
 * stops around that place, and onDraw places and fills the indicator from the same fraction.
 * Because both the gradient and getColor spread the seven stops evenly, the painted bar and the
 * reported color agree. barRect is set only in onDraw, so touches are ignored until the view has
 * been drawn once.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of all hues (red, yellow, green, cyan, blue, magenta, red) with a round indicator. Dragging
 * the indicator picks the color under it and tells the listener.
 */
public class ColorPickerView extends View {
    /**
     * Seven stops make six equal segments of 60 degrees of hue each. Red at both ends makes the
     * bar wrap around the color circle.
     */
    public static final int[] COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public interface ColorPickerListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF barRect = new RectF();
    public Orientation orientation = Orientation.HORIZONTAL;
    public ColorPickerListener listener;
    public int indicatorColor = Color.WHITE;
    /** Where the indicator stands on the bar, 0 (start) to 1 (end). */
    public float fraction;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 3dp, used for the ring drawn around the indicator.
        indicatorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Measuring depends on orientation, so a change needs a new layout as well as a redraw.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setOnColorPickerChangeListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        // Example: fraction 0.25 gives position 1.5, so i is 1 and t is 0.5, between yellow and
        // green. Red becomes 255 + (0 - 255) * 0.5 = 127, giving rgb(127, 255, 0).
        float position = fraction * (COLORS.length - 1);
        // At fraction 1, position is 6, which would index past the last segment. Clamping i to 5
        // with t = 1 returns COLORS[6], red.
        int i = Math.min((int) position, COLORS.length - 2);
        float t = position - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    /** Moves the indicator to the hue of the color rgb (red, green, blue, 0 to 255). */
    public void setIndicatorPosition(int[] rgb) {
        float[] hsv = new float[3];
        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);
        // Matches getColor because the stops are 60 degrees apart: pure green has hue 120, which
        // gives 1/3, then position 2, then COLORS[2]. Grays have hue 0 and land at the start. The
        // listener is not told.
        fraction = hsv[0] / 360f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cross axis asks for 32dp, which resolveSize adjusts to an exact or at-most spec. The
        // long axis takes the default size.
        int thickness = (int) (32 * getResources().getDisplayMetrics().density);
        if (orientation == Orientation.HORIZONTAL) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(thickness, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        // radius is half the cross size. The bar is as thick as radius and is inset by radius at
        // both long ends, so the indicator circle (0.75 radius) stays inside the view at fractions
        // 0 and 1. For example, height 64 gives a bar from y 16 to 48, starting at x 32.
        float radius = (horizontal ? getHeight() : getWidth()) / 2f;
        float barHalf = radius / 2;
        if (horizontal) {
            barRect.set(radius, radius - barHalf, getWidth() - radius, radius + barHalf);
        } else {
            barRect.set(radius - barHalf, radius, radius + barHalf, getHeight() - radius);
        }
        // Null positions spread the colors evenly, the same spacing getColor assumes.
        barPaint.setShader(new LinearGradient(barRect.left, barRect.top, horizontal ? barRect.right : barRect.left,
                horizontal ? barRect.top : barRect.bottom, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, barHalf, barHalf, barPaint);
        float cx = horizontal ? barRect.left + barRect.width() * fraction : radius;
        float cy = horizontal ? radius : barRect.top + barRect.height() * fraction;
        // The shared paint is filled with the picked color, then set back to STROKE for the ring
        // in indicatorColor.
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, radius * 0.75f, indicatorPaint);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setColor(indicatorColor);
        canvas.drawCircle(cx, cy, radius * 0.75f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        float length = horizontal ? barRect.width() : barRect.height();
        // barRect is still empty before the first onDraw, so the event is not consumed.
        if (length <= 0) {
            return false;
        }
        float offset = horizontal ? event.getX() - barRect.left : event.getY() - barRect.top;
        // Clamped so that dragging past either end stays at 0 or 1. For example, a bar from x 32
        // that is 200 wide, touched at x 132, gives 0.5.
        fraction = Math.max(0f, Math.min(1f, offset / length));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag. After the break, ACTION_DOWN
                // also reaches the onColorChanged call below.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // On release or cancel, the final color is reported before the stop callback.
                    // The shared report below is skipped by returning here.
                    listener.onColorChanged(this, getColor());
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
        }
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
        invalidate();
        return true;
    }
}
