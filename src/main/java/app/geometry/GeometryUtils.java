package app.geometry;

/**
 * Shared geometry values and ellipse helpers.
 */
public class GeometryUtils
{
	/**
	 * Returned where no point can be computed; test it with Vec2.isNaN.
	 */
	public static final Vec2 INVALID_POINT = new Vec2(Float.NaN, Float.NaN);


	/**
	 * Point of the ellipse inscribed in r at the given angle, with y growing downwards: 0 gives
	 * the right middle, 90 the bottom middle and -90 the top middle.
	 */
	public static Vec2 pointOnEllipse(FloatRect r, float degrees)
	{
		double radians = degrees * Math.PI / 180;
		float rx = r.width * 0.5f;
		float ry = r.height * 0.5f;
		return new Vec2((float)(r.x + rx + rx * Math.cos(radians)), (float)(r.y + ry + ry * Math.sin(radians)));
	}
}
