/*
 * Holds two PointF values and an integer kind. Every constructor and copy builds new PointF
 * objects, so no instance shares points with its source.
 */
package app.sector.geom;

import android.graphics.PointF;

public class PathPoints {
    public PointF p;
    public PointF second;
    public int type;

    /**
     * Only the first point comes from the argument; the second starts at (0,0).
     */
    public PathPoints(PointF pointF, int type) {
        this.p = new PointF(pointF.x, pointF.y);
        this.second = new PointF();
        this.type = type;
    }

    public PathPoints() {
        p = new PointF();
        second = new PointF();
        this.type = 0;
    }

    public PathPoints(PathPoints other) {
        this.p = new PointF(other.p.x, other.p.y);
        this.second = new PointF(other.second.x, other.second.y);
        this.type = other.type;
    }

    public PathPoints copy() {
        PathPoints result = new PathPoints();
        result.p = new PointF(this.p.x, this.p.y);
        result.second = new PointF(this.second.x, this.second.y);
        result.type = this.type;
        return result;
    }

    public int getKind() {
        return this.type;
    }

    /**
     * Returns the internal PointF, so changes made through it alter this object.
     */
    public PointF getFirst() {
        return p;
    }
}
