/*
 * Tracks a text label, its rectangle and the MindShape it belongs to; clear empties the label and
 * the rectangle but keeps the target.
 */
package app.edit.selection;

import android.graphics.RectF;

import app.mindmap.layout.MindShape;

public class LabelSelection {
    public final RectF bounds;
    public String label;
    public MindShape target;

    public LabelSelection(MindShape target) {
        this.target = target;
        this.bounds = new RectF();
        this.label = "";
    }

    /**
     * The target and label are shared by reference, while the rectangle values are copied into
     * this object's own final RectF.
     */
    public void copyFrom(LabelSelection other) {
        this.target = other.target;
        this.bounds.set(other.bounds);
        this.label = other.label;
    }

    public void clear() {
        this.label = "";
        this.bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public MindShape getTarget() {
        return this.target;
    }

    public void setTarget(MindShape iTarget) {
        this.target = iTarget;
    }
}
