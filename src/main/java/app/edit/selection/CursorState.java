/*
 * Holds a caret-style rectangle and origin point whose objects are created once and reused, while
 * reset zeroes both of them in place.
 */
package app.edit.selection;

import android.graphics.PointF;
import android.graphics.RectF;

public class CursorState {
    public final RectF bounds;
    public final PointF origin;

    public CursorState() {
        super();
        this.bounds = new RectF();
        this.origin = new PointF();
    }

    public void reset() {
        this.bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.origin.set(0.0f, 0.0f);
    }
}
