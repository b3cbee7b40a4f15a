/*
 * Static helpers that take angles in degrees for sine and cosine, plus one that gives a Paint a
 * dashed stroke, alongside mutable static fields that any caller can read or change.
 */
package app.sector.geom;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class AngleMath {

    public static double minBound = 1.7E308;
    public static double maxBound = -1.7E308;

    public static float cosDeg(final float n) {
        return (float)Math.cos(toRadians(n));
    }

    public static void applyDashEffect(final Paint paint) {
        // The pattern draws 4 units on and 4 off, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] { 4.0f, 4.0f }, 0.0f));
    }

    public static float sinDeg(final float n) {
        return (float)Math.sin(toRadians(n));
    }

    public static float toRadians(final float n) {
        return (float)(n * 3.141592653589793 / 180.0);
    }

    public static float scale = 1f;
    public static int limit = 14000;
}
