/*
 * A FrameLayout that paints a white rounded card with a shadow layer behind its children. The
 * padding, equal to the shadow radius, keeps the children inside the card and leaves room for the
 * shadow.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow of rounded corners under its content. The padding leaves room
 * for the shadow.
 */
public class ShadowLayout extends FrameLayout {
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int shadowColor = 0x33000000;
    public float shadowRadius;
    public float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 6 * density;
        cornerRadius = 8 * density;
        // A shadow layer on shapes other than text is drawn only in software before Android 9,
        // which is why this layer type is set.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // Padding equals the shadow radius, so the card drawn in dispatchDraw lines up with the
        // children's area.
        int pad = (int) shadowRadius;
        setPadding(pad, pad, pad, pad);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        shadowPaint.setColor(0xFFFFFFFF);
        // The shadow is blurred by shadowRadius and shifted down by a third of it. It is drawn
        // only under an opaque shape, hence the white fill.
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 3, shadowColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
        // The children are drawn after the card, so they sit on top of it.
        super.dispatchDraw(canvas);
    }
}
