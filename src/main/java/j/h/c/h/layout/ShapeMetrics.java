/*
 * Mutable holder for a shape's size, base position, aim point, outline rectangle and linked Topic,
 * zero or empty by default.
 */
package j.h.c.h.layout;

import android.graphics.RectF;

import app.mindmap.layout.Topic;
import app.sector.geom.PathPoint;

public class ShapeMetrics {
    public float mHeight = 0f;
    public float mWidth = 0f;
    public float mBaseX = 0f;
    public float mBaseY = 0f;
    public PathPoint mAimPos = new PathPoint();
    public RectF mOutline = new RectF();
    public Topic mShape = null;
}
