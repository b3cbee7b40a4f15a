package app.stylus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.mindmap.layout.DiagramPage;
import app.sector.geom.GeometryUtil;

import java.util.List;

/**
 * Base for stylus tools. It keeps the path state of one stroke. The hooks do nothing and the
 * finish methods report false unless a subclass overrides them.
 */
public abstract class StrokeTool {
    public Path curvePath = new Path();
    public PointF endPoint = new PointF();
    public Path linePath = new Path();
    public PointF lastPoint = new PointF();
    /**
     * simplifyPath raises this to the largest distance found, and reset() leaves it unchanged.
     * MarkerTool sets it again before each pass.
     */
    public float maxDistance = StylusInputController.strokeWidth;
    public PointF midPoint = new PointF();
    public PointF startPoint = new PointF();

    public void applyPaint(Paint paint) {
    }

    public boolean onFinish(List<PointF> list) {
        return false;
    }

    public boolean onFinishWithPath(List<PointF> list, Path path) {
        return false;
    }

    public void setDocument(DiagramPage diagramPage) {
    }

    public void reset() {
        this.curvePath.reset();
        this.startPoint.set(0.0f, 0.0f);
        this.midPoint.set(0.0f, 0.0f);
        this.endPoint.set(0.0f, 0.0f);
        this.linePath.reset();
        this.lastPoint.set(0.0f, 0.0f);
    }

    // Distance from point (f3, f4) to the line y = f * x + f2.
    public float distanceToLine(float f, float f2, float f3, float f4) {
        return Math.abs((f3 * f) - f4 + f2) / ((float) Math.sqrt((double) ((f * f) + 1.0f)));
    }

    public void handleFreeTouch(MotionEvent motionEvent, int i, PointF pointF) {
        // Only DOWN starts a new subpath.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastPoint.set(pointF);
            this.linePath.moveTo(pointF.x, pointF.y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.linePath.lineTo(pointF.x, pointF.y);
            this.lastPoint.set(pointF);
        }
    }

    public void drawCurve(MotionEvent motionEvent, Paint paint, Canvas canvas, int i) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.curvePath.reset();
            this.startPoint.set(motionEvent.getX(), motionEvent.getY());
            this.curvePath.moveTo(this.startPoint.x, this.startPoint.y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // i counts the points of the stroke. The second point draws a straight segment. From
            // the fourth point on, the three-point window slides forward.
            if (i == 2) {
                this.midPoint.set(motionEvent.getX(), motionEvent.getY());
                this.curvePath.lineTo(this.midPoint.x, this.midPoint.y);
            } else {
                if (i > 3) {
                    this.startPoint.set(this.midPoint);
                    this.midPoint.set(this.endPoint);
                }
                this.endPoint.set(motionEvent.getX(), motionEvent.getY());
                // Smooth the stroke with a quadratic curve between segment midpoints.
                this.curvePath.reset();
                // Example: start (0,0), mid (10,0), end (10,10). The curve moves to (5,0) and
                // bends through control (10,0) to (10,5).
                this.curvePath.moveTo((this.startPoint.x + this.midPoint.x) * 0.5f, (this.startPoint.y + this.midPoint.y) * 0.5f);
                Path path = this.curvePath;
                PointF pointF = this.midPoint;
                float f = pointF.x;
                float f2 = pointF.y;
                PointF pointF2 = this.endPoint;
                path.quadTo(f, f2, (pointF2.x + f) * 0.5f, (pointF2.y + f2) * 0.5f);
            }
            canvas.drawPath(this.curvePath, paint);
        }
    }

    // Recursively keeps the point farthest from the chord between points i and i2.
    public void simplifyPath(int i, int i2, List<PointF> list, List<PointF> list2) {
        float slope = GeometryUtil.slope(list2.get(i).x, list2.get(i).y, list2.get(i2).x, list2.get(i2).y);
        float f = list2.get(i).y - (list2.get(i).x * slope);
        int i3 = -1;
        for (int i4 = i + 1; i4 < i2; i4++) {
            float distanceToLine = distanceToLine(slope, f, list2.get(i4).x, list2.get(i4).y);
            if (distanceToLine > this.maxDistance) {
                this.maxDistance = distanceToLine;
                i3 = i4;
            }
        }
        if (i3 != -1) {
            simplifyPath(i, i3, list, list2);
            // The left half is added first, then the split point, then the right half, so kept
            // points stay in stroke order. Points i and i2 themselves are not added here.
            list.add(list2.get(i3));
            simplifyPath(i3, i2, list, list2);
        }
    }
}
