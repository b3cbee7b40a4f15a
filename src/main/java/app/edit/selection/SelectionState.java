/*
 * Bundles a rectangle with a target MindShape and an integer kind; reset zeroes only the rectangle
 * and leaves target and kind as they were.
 */
package app.edit.selection;

import android.graphics.RectF;

import app.mindmap.layout.MindShape;

public class SelectionState {
    public final RectF bounds;
    public MindShape target;
    public int kind;

    public SelectionState() {
        super();
        this.bounds = new RectF();
    }

    public void reset() {
        bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
