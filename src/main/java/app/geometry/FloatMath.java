package app.geometry;

/**
 * Float comparisons with a fixed tolerance.
 */
public class FloatMath
{
	public static final float EPSILON = 1e-5f;


	public static boolean isNearZero(float value)
	{
		return value >= -EPSILON && value <= EPSILON;
	}
}
