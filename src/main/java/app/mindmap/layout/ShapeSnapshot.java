/*
 * Captures a topic's layout values at one moment into plain fields that can then be read and
 * changed without touching the topic.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of a topic's position, size, bounds and child ids.
 */
public class ShapeSnapshot {
    /**
     * The engine passed to the constructor; getKind returns the topic id, not this.
     */
    public LayoutEngine kind = null;
    public PointF position;
    public RectF bounds;
    public int topicId = 0;
    public float width;
    public float height;
    /**
     * The constructor fills this from the topic's super id.
     */
    public int depth = 0;
    public List<Integer> childIds = new ArrayList<>();

    public int getKind() {
        return topicId;
    }

    public float getHeight() {
        return height;
    }

    public RectF getBounds() {
        return bounds;
    }

    public PointF getPosition() {
        return position;
    }

    public void setHeight(float v) {
        height = v;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * Changes the existing point in place, while setPosition replaces it with the given object.
     */
    public void setPositionXY(float x, float y) {
        this.position.set(x, y);
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setWidth(float v) {
        width = v;
    }

    public int getChildCount() {
        return childIds.size();
    }

    public List<Integer> getChildIds() {
        return childIds;
    }

    public int getDepth() {
        return depth;
    }

    public float getWidth() {
        return width;
    }

    public ShapeSnapshot(Topic shape, LayoutEngine engine) {
        kind = engine;
        this.position = shape.getPositionData().toPointF();
        this.width = shape.getWidth();
        this.height = shape.getHeight();
        this.bounds = shape.getLocalBounds(false);
        this.topicId = shape.getId();
        this.depth = shape.getSuperId();

        // A topic that is being edited is recorded with no children, so its list stays empty
        // instead of being copied from the topic.
        if (!shape.isEditing()) {
            this.childIds = new ArrayList<>(
                    shape.getSubShapeIdList());
        } else {
            this.childIds = new ArrayList<>();
        }
    }

    /**
     * Starts with a zero position, empty bounds, id and depth 0, no engine and no children.
     */
    public ShapeSnapshot() {
        this.position = new PointF();
        this.bounds = new RectF();
    }
}
