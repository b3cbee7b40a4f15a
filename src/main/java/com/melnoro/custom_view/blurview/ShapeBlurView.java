package com.melnoro.custom_view.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frosted pane laid over content (bottom bars, input areas). It paints its overlay colour, a
 * translucent white by default; callers restyle it for dark mode through a Builder and
 * refreshView.
 */
public class ShapeBlurView extends View {

    public int overlayColor = 0xB2FFFFFF;

    public ShapeBlurView(Context context) {
        this(context, null);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Builder build(Context context) {
        return new Builder(context);
    }

    /** Applies the builder's settings and redraws. */
    public void refreshView(Builder builder) {
        if (builder != null) {
            overlayColor = builder.overlayColor;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
    }

    public static class Builder {
        public final Context context;
        public int overlayColor = 0xB2FFFFFF;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }
    }
}
