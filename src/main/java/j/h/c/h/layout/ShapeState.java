/*
 * Mutable layout state for one shape: its Topic, style, order, bounds, origin, pivot, path data
 * and rotation. copyFrom and clone both give fresh bounds, origin and pivot objects but share the
 * Topic, style and path data with the source.
 */
package j.h.c.h.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;
import app.geometry.PathData;

public class ShapeState implements Cloneable {
    public Topic shape = null;  // 节点引用
    public DiagramShape style = null;  // 节点样式
    public int order = 0;
    public RectF bounds = new RectF();  // 节点包围盒
    public PointF origin = new PointF();
    public PointF pivot = new PointF();
    public PathData item = PathData.obtain();
    public float rotation = 0f;

    public void copyFrom(ShapeState src) {
        shape = src.shape;
        style = src.style;
        order = src.order;
        bounds = new RectF(src.bounds);
        origin = new PointF(src.origin.x, src.origin.y);
        pivot = new PointF(src.pivot.x, src.pivot.y);
        item = src.item;
        rotation = src.rotation;
    }

    @Override
    public ShapeState clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded; the returned copy is built field by field, the
        // same way as copyFrom.
        super.clone();

        ShapeState state = new ShapeState();
        state.shape = shape;
        state.style = style;
        state.order = order;
        state.bounds = new RectF(bounds);
        state.origin = new PointF(origin.x, origin.y);
        state.pivot = new PointF(pivot.x, pivot.y);
        state.item = item;
        state.rotation = rotation;
        return state;
    }

    public PointF getOrigin() {
        return origin;
    }

    public float getRotation() {
        return rotation;
    }

    public PointF getPivot() {
        return pivot;
    }

    public RectF getBounds() {
        return bounds;
    }

    public DiagramShape getStyle() {
        return style;
    }

    public Topic getShape() {
        return shape;
    }

    /**
     * A state counts as valid only while both shape and style are set, so a reset state is
     * invalid.
     */
    public boolean isValid() {
        return shape != null && style != null;
    }

    /**
     * Clears in place instead of replacing objects, so clearing item also clears the path data of
     * any copy that shares it.
     */
    public void reset() {
        shape = null;
        style = null;
        order = 0;
        bounds.set(0, 0, 0, 0);
        origin.set(0, 0);
        pivot.set(0, 0);
        item.clearPoints();
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Keeps the caller's rectangle itself, not a copy, so later changes to it, including from
     * reset, are seen on both sides.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setShape(Topic shape) {
        this.shape = shape;
    }
}
