/*
 * A stroke tool that draws its live curve with SRC transfer mode, so the stroke replaces the
 * pixels under it instead of blending with them. When the stroke ends, it takes the bounding box
 * of the stroke's points and passes the path, the box and the tool colour to the page's
 * applyBackgroundHighlight. The paint width is 15 and its alpha is 220.
 */
package app.stylus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.mindmap.layout.DiagramPage;

import java.util.List;

public class EraserTool extends StrokeTool {
    public PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    public int color;
    public DiagramPage document;
    public PorterDuffXfermode overMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    public int strokeWidth = 15;

    @Override
    public void handleFreeTouch(MotionEvent motionEvent, int i, PointF pointF) {
        super.handleFreeTouch(motionEvent, i, pointF);
    }

    @Override
    public void drawCurve(MotionEvent motionEvent, Paint paint, Canvas canvas, int i) {
        // SRC is set only while the base class draws and is reset to SRC_OVER afterwards, so later
        // drawing with the shared paint blends normally.
        paint.setXfermode(this.clearMode);
        super.drawCurve(motionEvent, paint, canvas, i);
        paint.setXfermode(this.overMode);
    }

    @Override
    public void applyPaint(Paint paint) {
        paint.setStrokeWidth((float) this.strokeWidth);
        paint.setColor(this.color);
        // The alpha is set after setColor because setColor replaces the alpha with the colour's
        // own.
        paint.setAlpha(220);
    }

    @Override
    public boolean onFinishWithPath(List<PointF> list, Path path) {
        // Without a page the stroke is discarded and false is returned.
        if (this.document == null) {
            return false;
        }
        // left and top start very high so the first point lowers them, while right and bottom
        // start at 0. Points (10, 20) and (30, 5) give the box (10, 5, 30, 20).
        RectF rectF = new RectF(2.14748365E9f, 2.14748365E9f, 0.0f, 0.0f);
        for (PointF pointF : list) {
            float f = pointF.x;
            if (f < rectF.left) {
                rectF.left = f;
            }
            if (f > rectF.right) {
                rectF.right = f;
            }
            float f2 = pointF.y;
            if (f2 < rectF.top) {
                rectF.top = f2;
            }
            if (f2 > rectF.bottom) {
                rectF.bottom = f2;
            }
        }
        return this.document.applyBackgroundHighlight(path, rectF, this.color);
    }

    @Override
    public void setDocument(DiagramPage diagramPage) {
        this.document = diagramPage;
    }

    public void setColor(int i) {
        this.color = i;
    }
}
