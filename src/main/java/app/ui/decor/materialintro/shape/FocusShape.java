package app.ui.decor.materialintro.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.ui.decor.materialintro.target.IntroTarget;

/**
 * The hole an intro cuts around its target.
 */
public abstract class FocusShape {
    public IntroTarget target;
    public FocusType focusType;
    public FocusGravity focusGravity;
    public int padding;

    public FocusShape(IntroTarget target, FocusType focusType, FocusGravity focusGravity, int padding) {
        this.target = target;
        this.focusType = focusType;
        this.focusGravity = focusGravity;
        this.padding = padding;
    }

    public abstract void draw(Canvas canvas, Paint eraser, int padding);

    public abstract boolean isTouchInside(float x, float y);

    /** The point the hole is centered on: the target's center, or a quarter in from its left or right. */
    public Point getFocusPoint() {
        Point center = target.getPoint();
        int quarter = target.getView().getWidth() / 4;
        if (focusGravity == FocusGravity.LEFT) {
            return new Point(center.x - quarter, center.y);
        } else if (focusGravity == FocusGravity.RIGHT) {
            return new Point(center.x + quarter, center.y);
        }
        return center;
    }
}
