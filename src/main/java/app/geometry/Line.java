package app.geometry;

/**
 * Straight segment between two points, as given by Curve.getDirection.
 */
public class Line
{
	public Vec2 from;
	public Vec2 to;


	public Line(Vec2 from, Vec2 to)
	{
		this.from = new Vec2(from);
		this.to = new Vec2(to);
	}


	/**
	 * Point where the two segments cross, or GeometryUtils.INVALID_POINT when they are parallel
	 * or do not meet within both segments.
	 */
	public Vec2 intersect(Line other)
	{
		Vec2 v1 = to.subtract(from);
		Vec2 v2 = other.to.subtract(other.from);
		float cross = v1.cross(v2);
		if (Math.abs(cross) <= 1e-12f)
		{
			return GeometryUtils.INVALID_POINT;
		}
		Vec2 d = other.from.subtract(from);
		float u1 = d.cross(v2) / cross;
		float u2 = d.cross(v1) / cross;
		float eps = 1e-6f;
		if (u1 < -eps || u1 > 1 + eps || u2 < -eps || u2 > 1 + eps)
		{
			return GeometryUtils.INVALID_POINT;
		}
		return new Vec2(from.x + v1.x * u1, from.y + v1.y * u1);
	}
}
