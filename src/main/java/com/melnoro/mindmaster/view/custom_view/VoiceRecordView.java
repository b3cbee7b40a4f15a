/*
 * Draws the icon_voice bitmap tinted white in the lower part of the view and, above it, a white
 * arc that cycles through positions. init loads the bitmap and allocates the paint and rects once.
 * Each onDraw recomputes the icon box from the current size, tints the icon through an SRC_IN
 * layer, places arcRect over it, and lets drawWave draw one frame and advance animationState. It
 * then schedules another draw in 200 ms, so the animation runs for as long as the view keeps being
 * drawn. When a dimension is not exact, the view measures to 100 px plus padding.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.melnoro.mindmasterg.R;

import app.util.BitmapUtils;

public class VoiceRecordView extends View {
    public Paint paint;
    public RectF bounds;
    /**
     * Frame index from 0 to 3, advanced once per drawWave call.
     */
    public int animationState;
    public Bitmap icon;
    public Rect dstRect;
    public Rect srcRect;
    public Xfermode xfermode;

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Draws at most one arc per call. Frame 0 is blank, then an arc inset by 40, then by 20, then
     * the full arcRect, so one cycle lasts about 800 ms at the 200 ms redraw rate.
     */
    public final void drawWave(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        switch (animationState) {
            case 0: {
                animationState++;
                break;
            }
            case 1: {
                animationState++;
                RectF oval = new RectF(arcRect);
                oval.inset(40, 40);
                int saveCount = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
                paint.setColor(Color.WHITE);
                // Both arc sizes are centred on 270 degrees, which points straight up on a canvas:
                // 215 plus half of 110 and 225 plus half of 90 both give 270.
                canvas.drawArc(oval, 215, 110, false, paint);
                canvas.restoreToCount(saveCount);
                break;
            }
            case 2: {
                animationState++;
                RectF oval1 = new RectF(arcRect);
                oval1.inset(20, 20);
                int saveCount = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval1, 225, 90, false, paint);
                canvas.restoreToCount(saveCount);
                break;
            }
            case 3: {
                animationState = 0;
                RectF oval2 = new RectF(arcRect);
                int saveCount = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval2, 225, 90, false, paint);
                canvas.restoreToCount(saveCount);
                break;
            }
        }
    }

    public RectF arcRect;

    public final void init(Context context) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(getResources().getColor(R.color.fill_color_cecdcd));
        paint.setStrokeWidth(8);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // The measured size is still 0 here; onDraw resets bounds from the real size on every
        // frame.
        bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        icon = BitmapUtils.loadBitmap(context, R.drawable.icon_voice);
        srcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        dstRect = new Rect();
        arcRect = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        bounds.round(dstRect);
        dstRect.inset(10, 10);
        dstRect.top = (int) (bounds.height() * 0.4);
        dstRect.bottom = (int) (bounds.height() * 0.8);
        // keep the icon's aspect ratio around the original horizontal center
        float centerX = dstRect.centerX();
        // Example: in a 100x100 view the inset box spans 10 to 90, so centerX is 50 and the height
        // from 40 to 80 is 40. A 50x80 bitmap gives 40*50/80 = 25, so left is (int)37.5 = 37 and
        // right is (int)62.5 = 62.
        dstRect.left = (int) (centerX - dstRect.height() * srcRect.width() / srcRect.height() * 0.5f);
        dstRect.right = (int) (centerX + dstRect.height() * srcRect.width() / srcRect.height() * 0.5f);
        paint.setColor(getResources().getColor(R.color.fill_color_cecdcd));
        paint.setStyle(Paint.Style.FILL);
        // The bitmap goes into its own layer, and the white rect drawn with SRC_IN keeps white
        // only where icon pixels exist, so the icon's shape turns white. The xfermode is cleared
        // before the layer is restored so later drawing composites normally.
        int saveCount = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(icon, srcRect, dstRect, paint);
        paint.setXfermode(xfermode);
        paint.setColor(Color.WHITE);
        canvas.drawRect(dstRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // The arc box spans the icon's width and 20% to 60% of the height, overlapping the top of
        // the icon, which starts at 40%.
        arcRect.set(dstRect.left, (int) (bounds.height() * 0.2), dstRect.right, (int) (bounds.height() * 0.6));
        drawWave(canvas);
        // Re-arms a redraw on every draw, which is what drives the animation.
        postInvalidateDelayed(200);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // In AT_MOST and UNSPECIFIED modes the view uses 100 px of content plus padding, ignoring
        // any AT_MOST limit; for example, padding of 8 on each side gives 116.
        if (widthMode != MeasureSpec.EXACTLY) {
            measuredWidth = 100 + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            measuredHeight = 100 + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
