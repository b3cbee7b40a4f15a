/*
 * Static plane-geometry helpers for PointF and RectF: distance, orientation of three points,
 * bounding box, nearness, slope, rectangle closeness and an inclusive range test.
 */
package app.sector.geom;

import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtil {
    public GeometryUtil() {
        super();
    }

    public static float distance(PointF pointf, PointF pointf2) {
        return (float) Math.sqrt((double) (((pointf.x - pointf2.x) * (pointf.x - pointf2.x)) + ((pointf.y - pointf2.y) * (pointf.y - pointf2.y))));
    }

    /**
     * Takes the cross product of p−p3 and p2−p3. A magnitude under 1 counts as collinear: the
     * result is 3 when p3.x lies in [p2.x, p.x] and 4 otherwise. Otherwise a positive value gives
     * 1 and a negative one 2. Example: (2,0), (0,2), (0,0) give 4, so the result is 1.
     */
    public static int orientation(PointF pointf, PointF pointf2, PointF pointf3) {
        double v = (((pointf.x - pointf3.x) * (pointf2.y - pointf3.y)) - ((pointf.y - pointf3.y) * (pointf2.x - pointf3.x)));
        if (v < 1.0 && v > -1.0) {
            return GeometryUtil.inRange(pointf3.x, pointf2.x, pointf.x) ? 3 : 4;
        }
        if (v > 0.0) {
            return 1;
        }

        return 2;
    }

    /**
     * Offsetting an empty rect moves left and right together, so left and top become the minimum
     * coordinates before the width and height are added. Example: (3,7) and (1,2) give (1,2,3,7).
     */
    public static RectF boundingRect(PointF pointf, PointF pointf2) {
        RectF rectf = new RectF();
        rectf.offset(Math.min(pointf.x, pointf2.x), 0.0f);
        rectf.offset(0.0f, Math.min(pointf.y, pointf2.y));
        rectf.right = rectf.left + Math.abs(pointf.x - pointf2.x);
        rectf.bottom = rectf.top + Math.abs(pointf.y - pointf2.y);
        return rectf;
    }

    /**
     * True when each coordinate lies within v of the other point, edges included, so the test area
     * is a square rather than a circle.
     */
    public static boolean isNear(PointF pointf, PointF pointf2, float v) {
        return GeometryUtil.inRange(pointf.x, pointf2.x - v, pointf2.x + v) && GeometryUtil.inRange(pointf.y, pointf2.y - v, pointf2.y + v);
    }

    /**
     * Slope from (v,v1) to (v2,v3). For a vertical line tan(89°) is about 57.29, so a rise of 2
     * returns about 114.6.
     */
    public static float slope(float v, float v1, float v2, float v3) {
        if (v == v2) {
            // vertical line: multiply by the tangent of 89 degrees (in radians)
            return (v3 - v1) * ((float) Math.tan(1.5533430342749535));
        }
        return (v3 - v1) / (v2 - v);
    }

    /**
     * First requires horizontal overlap or a horizontal gap of at most minGap. It then compares
     * only the facing edges, using a strict < minGap: A's bottom against B's top when A's center
     * is not lower, otherwise A's top against B's bottom. Example: A (0,0,10,10), B (0,12,10,20)
     * and minGap 5 give |10−12| = 2, so the result is true.
     */
    public static boolean isClose(RectF rectA, RectF rectB, int minGap) {
        PointF ctrA = new PointF(rectA.centerX(), rectA.centerY());
        PointF ctrB = new PointF(rectB.centerX(), rectB.centerY());
        if ((rectA.left <= rectB.right || rectA.left - rectB.right <= minGap) && (rectA.right >= rectB.left || rectB.left - rectA.right <= minGap)) {
            if (ctrA.y <= ctrB.y) {
                if (Math.abs(rectA.bottom - rectB.top) < minGap) {
                    return true;
                }
                return false;
            } else if (Math.abs(rectA.top - rectB.bottom) < minGap) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean inRange(float v, float v1, float v2) {
        return v >= v1 && v <= v2;
    }
}
