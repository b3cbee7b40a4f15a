package app.geometry;

import android.graphics.PointF;

/**
 * Small helpers on PointF values used while building paths.
 */
public class PointMath
{
	/**
	 * True when both coordinates differ by no more than FloatMath.EPSILON.
	 */
	public static boolean samePoint(PointF a, PointF b)
	{
		return FloatMath.isNearZero(a.x - b.x) && FloatMath.isNearZero(a.y - b.y);
	}


	/**
	 * Taper factor for an outline: 0 at the start, rising linearly to 1 at value 1 and staying
	 * there.
	 */
	public static float taper(float value)
	{
		return Math.max(0f, Math.min(1f, value));
	}
}
