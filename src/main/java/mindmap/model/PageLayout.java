/*
 * Holds one page's shapes, pin point and size; each getter returns the live field, which callers
 * change in place.
 */
package mindmap.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PageLayout {
    public final List<ShapeData> shapes = new ArrayList<>();

    public List<ShapeData> getShapes() {
        return shapes;
    }

    public PointF getPin() {
        return pin;
    }

    /**
     * 页面 pin 坐标（X, Y）
     */
    public final PointF pin = new PointF();
    /**
     * Width at index 0, height at index 1.
     */
    public final int[] size = new int[2];

    public int[] getSize() {
        return size;
    }
}
