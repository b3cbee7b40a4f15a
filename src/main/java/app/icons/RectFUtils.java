/*
 * Static helpers that change a RectF in place. They move each edge separately, move the rectangle
 * to a point, set width or height from the left or top edge, and test floats against a small
 * tolerance.
 */
package app.icons;

import android.graphics.PointF;
import android.graphics.RectF;

public class RectFUtils {
    /**
     * Each edge moves on its own, so adjustLeft 5 with adjustRight 5 shifts the rectangle right by
     * 5 and keeps its width.
     */
    public static void offsetEdges(RectF rect, float adjustLeft, float adjustTop, float adjustRight, float adjustBottom) {
        rect.left += adjustLeft;
        rect.top += adjustTop;
        rect.right += adjustRight;
        rect.bottom += adjustBottom;
    }

    public static void moveTo(RectF rect, PointF targetPoint) {
        rect.offsetTo(targetPoint.x, targetPoint.y);
    }

    public static boolean isNearZero(float value) {
        // Inclusive tolerance of 1e-5, so both 0.00001 and -0.00001 count as zero.
        return Math.abs(value) <= 0.00001f;
    }

    public static void setHeight(RectF rect, float height) {
        rect.bottom = rect.top + height;
    }

    public static void setWidth(RectF rect, float width) {
        rect.right = rect.left + width;
    }
}
