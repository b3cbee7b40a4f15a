/*
 * Describes a stack of rows inside a rectangle for a MindShape, with the row height chosen by
 * mode, and maps a touch point to a row code; the constructor calls reset, so mode starts at 2.
 */
package app.edit.selection;

import android.graphics.PointF;
import android.graphics.RectF;

import app.mindmap.layout.MindShape;

import java.util.Vector;

public class SelectionIndex {
    public final RectF bounds;
    public final Vector<Integer> indexes;
    public int mode;
    public MindShape target;

    public SelectionIndex() {
        indexes = new Vector<>();
        this.bounds = new RectF();
        reset();
    }

    public void reset() {
        target = null;
        this.bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
        mode = 2;
        indexes.clear();
    }

    public Vector<Integer> getIndexes() {
        return indexes;
    }

    public MindShape getTarget() {
        return target;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns -1 for an empty list, for a point outside the slack area or for a row past the end
     * of the list; otherwise it returns 50 plus the row.
     */
    public int hitIndex(PointF pointf) {
        if (indexes.size() == 0) {
            return -1;
        }
        // The slack is 8 units to the left and right, 1 unit above and 5 units below the
        // rectangle.
        if (pointf.x < bounds.left - 8.0f || pointf.x > bounds.left + bounds.width() + 8.0f || pointf.y < bounds.top - 1.0f || pointf.y > bounds.top + bounds.height() + 5.0f) {
            return -1;
        }
        // Example: mode 2, top 100 and y 150 give (int)(50/36) = 1, so the result is 51. A y just
        // above top truncates toward zero and still counts as row 0.
        int rowHeight = mode == 2 ? 36 : 22;
        int hitIndex = (int) ((pointf.y - bounds.top) / ((float) rowHeight));
        if (hitIndex < 0 || hitIndex >= indexes.size()) {
            return -1;
        }
        return 50 + hitIndex;
    }
}
