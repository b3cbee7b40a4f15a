/*
 * A round hole centered on the focus point: getRadius sizes it from the target view and the focus
 * type, draw erases that circle and isTouchInside tests against the same circle.
 */
package app.ui.decor.materialintro.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.ui.decor.materialintro.target.IntroTarget;

/**
 * A round hole: for ALL it covers the whole target, for MINIMUM a quarter of its size, for NORMAL
 * half of it.
 */
public class CircleShape extends FocusShape {

    public CircleShape(IntroTarget target, FocusType focusType, FocusGravity focusGravity, int padding) {
        super(target, focusType, focusGravity, padding);
    }

    public int getRadius() {
        int width = target.getView().getWidth();
        int height = target.getView().getHeight();
        // For a 200x100 view, ALL takes 200, MINIMUM 50 and NORMAL 100; with padding 10 the radius
        // is 110, 35 or 60.
        int side = focusType == FocusType.ALL ? Math.max(width, height)
                : focusType == FocusType.MINIMUM ? Math.min(width, height) / 2 : Math.min(width, height);
        return side / 2 + padding;
    }

    @Override
    public void draw(Canvas canvas, Paint eraser, int padding) {
        Point point = getFocusPoint();
        canvas.drawCircle(point.x, point.y, getRadius(), eraser);
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        Point point = getFocusPoint();
        // A touch on the edge of the circle counts as inside.
        double distance = Math.hypot(x - point.x, y - point.y);
        return distance <= getRadius();
    }
}
