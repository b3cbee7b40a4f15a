package app.geometry;

/**
 * Float precision version of Android RectF.
 * It contains 4 values: x, y, width and height, in that order.
 */
public class FloatRect
{
	public FloatRect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}


	/**
	 * Copy constructor.
	 */
	public FloatRect(FloatRect other)
	{
		set(other);
	}


	/**
	 * Default constructor.
	 */
	public FloatRect()
	{

	}


	/**
	 * Computed in double and narrowed back to float.
	 */
	public Vec2 getCenter()
	{
		return new Vec2((float)(x + width * 0.5), (float)(y + height * 0.5));
	}


	/**
	 * Returns a rect of the same size centered at center.
	 */
	public FloatRect centeredAt(Vec2 center)
	{
		return new FloatRect(
				(float)(center.x - width * 0.5),
				(float)(center.y - height * 0.5),
				width, height);
	}


	/**
	 * Returns true if the point is inside the rect, excluding borders.
	 */
	public boolean contains(Vec2 point)
	{
		// Comparisons are strict, so points on an edge are outside, and a rect of zero width or
		// height contains nothing.
		return point.x > x && point.x < x + width &&
		       point.y > y && point.y < y + height;
	}


	/**
	 *  Returns true if the rectangles intersect.
	 */
	public boolean intersects(FloatRect other)
	{
		// Comparisons are inclusive, so rects that only touch at an edge or corner still
		// intersect.
		return (other.x + other.width >= x) &&
		       (other.y + other.height >= y) &&
		       (other.x <= x + width) &&
		       (other.y <= y + height);
	}


	/**
	 * Returns the union of this rect and other.
	 */
	public FloatRect union(FloatRect other)
	{
		// A rect with a non-positive width or height is ignored, and a copy of the other one is
		// returned. Example: (0,0,2,2) with (1,1,3,3) gives (0,0,4,4).
		if ((other.width <= 0) || (other.height <= 0))
		{
			return new FloatRect(this);
		}
		else if ((width <= 0) || (height <= 0))
		{
			return new FloatRect(other);
		}

		final float left = Math.min(x, other.x);
		final float top = Math.min(y, other.y);
		final float right = Math.max(x + width, other.x + other.width);
		final float bottom = Math.max(y + height, other.y + other.height);
		return new FloatRect(left, top, right - left, bottom - top);
	}


	/**
	 * Expand the rectangle to include point, if it's not already inside it. Like {@link #union} for a point.
	 */
	public FloatRect includePoint(Vec2 point)
	{
		// Unlike union, an empty rect is not special here. The default rect at the origin
		// including (5,3) becomes (0,0,5,3).
		final float left = Math.min(x, point.x);
		final float top = Math.min(y, point.y);
		final float right = Math.max(x + width, point.x);
		final float bottom = Math.max(y + height, point.y);
		return new FloatRect(left, top, right - left, bottom - top);
	}


	/**
	 * Returns whether the rectangle extents are empty.
	 */
	public boolean isEmpty()
	{
		// Negative extents also count as empty.
		return (width < 1e-12) || (height < 1e-12);
	}


	/**
	 * Make the extents of the rectangle empty.
	 */
	public void setEmpty()
	{
		x = y = width = height = 0;
	}


	/**
	 * Copy other to this rect.
	 */
	public void set(FloatRect other)
	{
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}


	public float getArea()
	{
		return width * height;
	}


	public float x;
	public float y;
	public float width;
	public float height;
}
