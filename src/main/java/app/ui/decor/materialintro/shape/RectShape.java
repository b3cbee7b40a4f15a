/*
 * A rounded rectangle the size of the target view plus padding, centered on the focus point; draw
 * and isTouchInside both use getRect.
 */
package app.ui.decor.materialintro.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.ui.decor.materialintro.target.IntroTarget;

/**
 * A rectangular hole with rounded corners: the target's bounds around the focus point, grown by
 * padding on each side.
 */
public class RectShape extends FocusShape {

    public RectShape(IntroTarget target, FocusType focusType, FocusGravity focusGravity, int padding) {
        super(target, focusType, focusGravity, padding);
    }

    public RectF getRect() {
        Point point = getFocusPoint();
        // For a 100x40 view with padding 10 centered at (200, 300), the rect spans 140 to 260
        // horizontally and 270 to 330 vertically.
        float halfWidth = target.getView().getWidth() / 2f + padding;
        float halfHeight = target.getView().getHeight() / 2f + padding;
        return new RectF(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth, point.y + halfHeight);
    }

    @Override
    public void draw(Canvas canvas, Paint eraser, int padding) {
        // The corner radius is the draw argument, not the padding field.
        canvas.drawRoundRect(getRect(), padding, padding, eraser);
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        return getRect().contains(x, y);
    }
}
