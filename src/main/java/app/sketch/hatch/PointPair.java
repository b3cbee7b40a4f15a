/*
 * Holds start and end points, either new at zero or the given objects as passed.
 */
package app.sketch.hatch;

import android.graphics.PointF;

public class PointPair {
    public PointF start;
    public PointF end;

    public PointPair() {
        this.start = new PointF();
        this.end = new PointF();
    }

    public PointPair(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }
}
