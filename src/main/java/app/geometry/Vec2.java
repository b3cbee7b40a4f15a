/*
 * Two-dimensional float vector used for points and offsets. Most operations return a new Vec2 and
 * leave this one unchanged; set and setLength change it in place, and rotate and transform can
 * return this very object. Near-zero and approximate-equality checks go through
 * FloatMath.isNearZero on each component.
 */
package app.geometry;

import android.graphics.PointF;

public class Vec2
{
	public Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}


	public Vec2(Vec2 other)
	{
		set(other);
	}


	public Vec2()
	{
		this(0, 0);
	}


	public Vec2 add(Vec2 other)
	{
		return new Vec2(x + other.x, y + other.y);
	}


	public float cross(Vec2 other)
	{
		return x * other.y - y * other.x;
	}


	public float dot(Vec2 other)
	{
		return x * other.x + y * other.y;
	}


	public boolean isApproxEqual(Vec2 other)
	{
		// Both component differences must be near zero on their own.
		return FloatMath.isNearZero(x - other.x) && FloatMath.isNearZero(y - other.y);
	}


	/**
	 * The tolerance is relative to the product of the two lengths, so the test does not depend on
	 * scale; a zero vector counts as parallel to any vector, since both sides are then zero.
	 */
	public static boolean isParallel(float ax, float ay, float bx, float by)
	{
		float crossProduct = ax * by - ay * bx;
		return Math.abs(crossProduct) <= Math.sqrt((ax * ax + ay * ay) * (bx * bx + by * by)) * 1e-07;
	}


	public boolean isZero()
	{
		return FloatMath.isNearZero(x) && FloatMath.isNearZero(y);
	}


	public boolean isNaN()
	{
		return Float.isNaN(x) || Float.isNaN(y);
	}


	public boolean isParallelTo(Vec2 other)
	{
		return isParallel(x, y, other.x, other.y);
	}


	public float length()
	{
		return (float)Math.sqrt(x * x + y * y);
	}


	public float distanceTo(Vec2 other)
	{
		float dx = other.x - x;
		float dy = other.y - y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}


	/**
	 * The squared form skips the square root, which is enough when only comparing distances.
	 */
	public float distanceOrSquared(Vec2 other, boolean squared)
	{
		float dx = other.x - x;
		float dy = other.y - y;
		float res = dx * dx + dy * dy;
		return squared ? res : (float)Math.sqrt(res);
	}


	/**
	 * Inclusive: a point exactly distance away counts as within.
	 */
	public boolean isWithin(Vec2 other, float distance)
	{
		return distanceTo(other) <= distance;
	}


	public float getAngle()
	{
		// Radians as given by atan2; a near-zero vector yields 0 instead of a direction taken from
		// rounding noise.
		return isZero() ? 0 : (float)Math.atan2(y, x);
	}


	/**
	 * Returns the signed angle from this to other vector in degrees, from -180 to 180.
	 */
	public float getAngleTo(Vec2 other)
	{
		// Example: from (1,0) to (0,1) the cross product is 1 and the dot product 0, giving 90;
		// the reverse order gives -90.
		float dot = this.dot(other);
		float cross = this.cross(other);
		float angle = (float)(Math.atan2(cross, dot)*180.0/Math.PI);
		return angle;
	}


	/// Returns the angle of the vector in degrees.
	public float getAngleDegrees()
	{
		return (float)(getAngle() * 180 / Math.PI);
	}


	/**
	 * Scales the vector to the given length, keeping its direction.
	 */
	public void setLength(float length)
	{
		// The vector must have nonzero length, since with zero length the factor is infinite or
		// NaN and the components become NaN.
		float factor = length / length();
		x *= factor;
		y *= factor;
	}


	public Vec2 subtract(Vec2 other)
	{
		return new Vec2(x - other.x, y - other.y);
	}


	/**
	 * Returns this vector scaled by f
	 */
	public Vec2 scale(float f)
	{
		return new Vec2(x * f, y * f);
	}


	public Vec2 negate()
	{
		return new Vec2(-x, -y);
	}


	public Vec2 rotate(float rotationDegrees)
	{
		if (rotationDegrees == 0)
		{
			// The same object is returned for a zero rotation, so a caller that changes the result
			// also changes this vector.
			return this;
		}

		// Standard rotation matrix: (1,0) rotated by 90 gives about (0,1).
		Vec2 out = new Vec2(this);
		float radians = (float)(rotationDegrees * Math.PI / 180);
		float rcos = (float)Math.cos(radians);
		float rsin = (float)Math.sin(radians);
		float x1 = out.x;
		float y1 = out.y;
		out.set(x1 * rcos - y1 * rsin, x1 * rsin + y1 * rcos);
		return out;
	}


	public void set(float x, float y)
	{
		this.x = x;
		this.y = y;
	}


	public void set(Vec2 point)
	{
		x = point.x;
		y = point.y;
	}


	/**
	 * Returns true if the point is inside the rect.
	 */
	public boolean isInside(FloatRect rect)
	{
		// Borders are excluded, as in FloatRect.contains.
		return rect.contains(this);
	}


	public PointF toPointF()
	{
		return new PointF(x, y);
	}


	public Vec2 transform(Transform2D matrix)
	{
		// With no matrix the same object is returned, not a copy.
		return matrix != null ? matrix.apply(this) : this;
	}


	public float x;
	public float y;
}
