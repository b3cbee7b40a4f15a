package app.geometry;

import java.util.Vector;

/**
 * Affine 2D transform: x' = a * x + c * y + tx, y' = b * x + d * y + ty. The default is the
 * identity.
 */
public class Transform2D
{
	public float a = 1, b = 0, c = 0, d = 1, tx = 0, ty = 0;


	public Transform2D()
	{
	}


	public Transform2D(float a, float b, float c, float d, float tx, float ty)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.tx = tx;
		this.ty = ty;
	}


	/**
	 * Returns the transformed point as a new vector.
	 */
	public Vec2 apply(Vec2 point)
	{
		return new Vec2(a * point.x + c * point.y + tx, b * point.x + d * point.y + ty);
	}


	/**
	 * Transforms in place the first count points of vec, stored as x, y pairs.
	 */
	public void write(Vector<Float> vec, int count)
	{
		for (int i = 0; i < count; ++i)
		{
			float x = vec.get(2 * i);
			float y = vec.get(2 * i + 1);
			vec.set(2 * i, a * x + c * y + tx);
			vec.set(2 * i + 1, b * x + d * y + ty);
		}
	}
}
