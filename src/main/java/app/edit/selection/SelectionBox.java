/*
 * Marks a rectangle owned by one MindShape with an integer mode, which defaults to 2, and tests
 * touch points against that rectangle.
 */
package app.edit.selection;

import android.graphics.PointF;
import android.graphics.RectF;

import app.mindmap.layout.MindShape;

public class SelectionBox {
    public final MindShape owner;
    public final RectF bounds;
    public int mode;

    public SelectionBox(MindShape requested) {
        owner = requested;
        bounds = new RectF();
        mode = 2;
    }

    public boolean hitTest(PointF pointf) {
        // Modes 8 and 7 get a tolerance: a copy of bounds is grown by 6 on each side, so a 10×10
        // box accepts points over a 22×22 area.
        if (mode == 8 || mode == 7) {
            RectF rectf = new RectF(bounds);
            rectf.inset(-6.0f, -6.0f);
            return rectf.contains(pointf.x, pointf.y);
        }

        return bounds.contains(pointf.x, pointf.y);
    }

    public RectF getBounds() {
        return bounds;
    }

    public MindShape getOwner() {
        return owner;
    }

    /**
     * Returns whatever TopicDecorator.clampMarkerType makes of the field, not the raw mode.
     */
    public int getMode() {
        return TopicDecorator.clampMarkerType(mode);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }
}
