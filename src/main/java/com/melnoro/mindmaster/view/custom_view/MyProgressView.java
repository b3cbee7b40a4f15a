package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The transfer state of a cloud file, as a ring: 0 to 100 fills the ring, -1 (done or none) draws
 * nothing, -2 (upload failed) and -3 (download failed) draw a red ring that a tap retries, and
 * showLoading turns an arc until the next progress.
 */
public class MyProgressView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public float progress = -1;
    public boolean loading;
    public float loadingAngle;
    /** The cloud path of the file whose transfer is shown. */
    public String prefix;

    public MyProgressView(Context context) {
        this(context, null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setProgressOnly(float progress) {
        this.progress = progress;
        loading = false;
        invalidate();
    }

    public void showLoading() {
        loading = true;
        invalidate();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        rect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (loading) {
            paint.setColor(0xFF00C4A1);
            canvas.drawArc(rect, loadingAngle, 90, false, paint);
            loadingAngle = (loadingAngle + 10) % 360;
            postInvalidateDelayed(16);
        } else if (progress == -2 || progress == -3) {
            paint.setColor(Color.RED);
            canvas.drawOval(rect, paint);
        } else if (progress >= 0) {
            paint.setColor(0xFFE0E0E0);
            canvas.drawOval(rect, paint);
            paint.setColor(0xFF00C4A1);
            canvas.drawArc(rect, -90, Math.min(progress, 100) * 3.6f, false, paint);
        }
    }
}
