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

    // Distance from point (px, py) to the line y = slope * x + intercept.
    public float distanceToLine(float slope, float intercept, float px, float py) {
        return Math.abs((px * slope) - py + intercept) / ((float) Math.sqrt((double) ((slope * slope) + 1.0f)));
    }

    public void handleFreeTouch(MotionEvent motionEvent, int pointCount, PointF pointF) {
        // Only DOWN starts a new subpath.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastPoint.set(pointF);
            this.linePath.moveTo(pointF.x, pointF.y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.linePath.lineTo(pointF.x, pointF.y);
            this.lastPoint.set(pointF);
        }
    }

    public void drawCurve(MotionEvent motionEvent, Paint paint, Canvas canvas, int pointCount) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.curvePath.reset();
            this.startPoint.set(motionEvent.getX(), motionEvent.getY());
            this.curvePath.moveTo(this.startPoint.x, this.startPoint.y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // pointCount counts the points of the stroke. The second point draws a straight segment. From
            // the fourth point on, the three-point window slides forward.
            if (pointCount == 2) {
                this.midPoint.set(motionEvent.getX(), motionEvent.getY());
                this.curvePath.lineTo(this.midPoint.x, this.midPoint.y);
            } else {
                if (pointCount > 3) {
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
                PointF mid = this.midPoint;
                float midX = mid.x;
                float midY = mid.y;
                PointF end = this.endPoint;
                path.quadTo(midX, midY, (end.x + midX) * 0.5f, (end.y + midY) * 0.5f);
            }
            canvas.drawPath(this.curvePath, paint);
        }
    }

    // Recursively keeps the point farthest from the chord between points start and end.
    public void simplifyPath(int start, int end, List<PointF> kept, List<PointF> points) {
        float slope = GeometryUtil.slope(points.get(start).x, points.get(start).y, points.get(end).x, points.get(end).y);
        float intercept = points.get(start).y - (points.get(start).x * slope);
        int farthest = -1;
        for (int i = start + 1; i < end; i++) {
            float distance = distanceToLine(slope, intercept, points.get(i).x, points.get(i).y);
            if (distance > this.maxDistance) {
                this.maxDistance = distance;
                farthest = i;
            }
        }
        if (farthest != -1) {
            simplifyPath(start, farthest, kept, points);
            // The left half is added first, then the split point, then the right half, so kept
            // points stay in stroke order. Points start and end themselves are not added here.
            kept.add(points.get(farthest));
            simplifyPath(farthest, end, kept, points);
        }
    }
}
