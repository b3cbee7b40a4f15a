/*
 * Clips a frame layout's children to rounded corners, each with its own radius. dispatchDraw draws
 * the children into an offscreen layer. Then, for each corner with a positive radius, it fills the
 * area between the square corner and a quarter circle with an opaque paint in DST_OUT mode, which
 * clears those pixels before restore composites the layer back. Radii are read once from XML
 * attributes; without attributes they stay 0 and nothing is clipped.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melnoro.mindmasterg.R;

/**
 * 实现支持圆角的Layout，可以按需设置四个圆角的半径
 */

public class RoundAngleFrameLayout extends FrameLayout {


    /**
     * Opaque white in DST_OUT mode: only its alpha matters, and full alpha erases the destination
     * pixels completely.
     */
    public Paint cornerPaint;

    public Paint layerPaint;

    public float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;


    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // common radius if others are not setup
            float ockRadius = array.getDimension(2, 0);

            // Attribute index 2 supplies the default for every corner; indices 3, 4, 0 and 1
            // override top-left, top-right, bottom-left and bottom-right in that order.
            topLeftRadius = array.getDimension(3, ockRadius);
            topRightRadius = array.getDimension(4, ockRadius);
            bottomLeftRadius = array.getDimension(0, ockRadius);
            bottomRightRadius = array.getDimension(1, ockRadius);

            array.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }


    public final void drawBottomLeftCorner(Canvas canvas){
        if(bottomLeftRadius > 0) {
            int h = getHeight();
            Path bottomLeftPath = new Path();
            // With radius 20 and height 100, the path runs from (0,80) to (0,100) to (20,100). The
            // arc in box (0,60,40,100) then sweeps from its bottom point back to (0,80), enclosing
            // just the corner sliver outside the curve.
            bottomLeftPath.moveTo(0, h - bottomLeftRadius);
            bottomLeftPath.lineTo(0, h);
            bottomLeftPath.lineTo(bottomLeftRadius, h);
            bottomLeftPath.arcTo(new RectF(0, h - bottomLeftRadius * 2,
                    bottomLeftRadius * 2, h), 90, 90);
            bottomLeftPath.close();
            canvas.drawPath(bottomLeftPath, cornerPaint);
        }
    }

    public final void drawBottomRightCorner(Canvas canvas){
        if(bottomRightRadius > 0) {
            int h = getHeight();
            int w = getWidth();
            Path bottomRightPath = new Path();
            bottomRightPath.moveTo(w - bottomRightRadius, h);
            bottomRightPath.lineTo(w, h);
            bottomRightPath.lineTo(w, h - bottomRightRadius);
            bottomRightPath.arcTo(new RectF(w - bottomRightRadius * 2, h - bottomRightRadius * 2,
                    w, h), 0, 90);
            bottomRightPath.close();
            canvas.drawPath(bottomRightPath, cornerPaint);
        }
    }

    public final void drawTopLeftCorner(Canvas canvas){
        if(topLeftRadius > 0) {
            Path topLeftPath = new Path();
            topLeftPath.moveTo(0, topLeftRadius);
            topLeftPath.lineTo(0, 0);
            topLeftPath.lineTo(topLeftRadius, 0);
            // The negative sweep runs counterclockwise from the top point (r,0) to the left point
            // (0,r). It starts at the path's current point, so no connecting line is added.
            topLeftPath.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            topLeftPath.close();
            canvas.drawPath(topLeftPath, cornerPaint);
        }
    }

    public final void drawTopRightCorner(Canvas canvas){
       if(topRightRadius > 0) {
            int w = getWidth();
            Path topRightPath = new Path();
            topRightPath.moveTo(w - topRightRadius, 0);
            topRightPath.lineTo(w, 0);
            topRightPath.lineTo(w, topRightRadius);
            topRightPath.arcTo(new RectF(w - topRightRadius * 2, 0, w,
                    topRightRadius * 2), 0, -90);
            topRightPath.close();
            canvas.drawPath(topRightPath, cornerPaint);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The layer gives DST_OUT only the children's pixels to erase. Drawing straight onto the
        // canvas would also clear whatever was already drawn beneath this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint,
                Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Corners must be cleared after super.dispatchDraw so they cut into the children's output,
        // and before restore so the result is blended back.
        canvas.restore();
    }
}
