package app.sector.geom;

import android.graphics.PointF;

public class PathPoints {
    public PointF first;
    public PointF second;
    public int kind;

    /**
     * The given point is copied, so later changes to the caller's PointF do not reach this object.
     * second starts at (0, 0).
     */
    public PathPoints(PointF pointF, int kind) {
        this.first = new PointF(pointF.x, pointF.y);
        this.second = new PointF();
        this.kind = kind;
    }

    public PathPoints() {
        first = new PointF();
        second = new PointF();
        this.kind = 0;
    }

    public PathPoints(PathPoints other) {
        this.first = new PointF(other.first.x, other.first.y);
        this.second = new PointF(other.second.x, other.second.y);
        this.kind = other.kind;
    }

    /**
     * Same deep copy as the copy constructor; neither point is shared.
     */
    public PathPoints copy() {
        PathPoints result = new PathPoints();
        result.first = new PointF(this.first.x, this.first.y);
        result.second = new PointF(this.second.x, this.second.y);
        result.kind = this.kind;
        return result;
    }

    public int getKind() {
        return this.kind;
    }

    public PointF getFirst() {
        return first;
    }
}
