package app.geometry;

import java.util.List;

/**
 * Cubic bezier between two consecutive nodes of a PathInfo. The control points are the start
 * node's point and out handle and the end node's in handle and point, handles being relative to
 * their node. Parameters t run from 0 at the start node to 1 at the end node.
 */
public class Curve
{
	// Gauss-Legendre abscissae and weights on [-1, 1], 8 points
	private static final double[] GAUSS_X = {-0.9602898564975363, -0.7966664774136267, -0.5255324099163290,
			-0.1834346424956498, 0.1834346424956498, 0.5255324099163290, 0.7966664774136267, 0.9602898564975363};
	private static final double[] GAUSS_W = {0.1012285362903763, 0.2223810344533745, 0.3137066458778873,
			0.3626837833783620, 0.3626837833783620, 0.3137066458778873, 0.2223810344533745, 0.1012285362903763};

	// how far a point may lie from the curve and still count as on it
	public static final float TOLERANCE = 1e-3f;

	public PathInfo contour;
	public PathNode startNode;
	public PathNode endNode;
	public int index;

	private float length = -1;


	public Curve(PathInfo contour, PathNode startNode, PathNode endNode, int index)
	{
		this.contour = contour;
		this.startNode = startNode;
		this.endNode = endNode;
		this.index = index;
	}


	/**
	 * Absolute control points x0, y0, x1, y1, x2, y2, x3, y3.
	 */
	public float[] getValues()
	{
		Vec2 p0 = startNode.point, p3 = endNode.point;
		return new float[] {p0.x, p0.y, p0.x + startNode.outHandle.x, p0.y + startNode.outHandle.y,
				p3.x + endNode.inHandle.x, p3.y + endNode.inHandle.y, p3.x, p3.y};
	}


	public PathNode getStartNode()
	{
		return startNode;
	}


	public PathNode getEndNode()
	{
		return endNode;
	}


	public int getIndex()
	{
		return index;
	}


	public boolean isFirst()
	{
		return index == 0;
	}


	public boolean isLast()
	{
		return contour == null || index == contour.getCurves().size() - 1;
	}


	/**
	 * The next curve of the contour; on a closed contour the last curve is followed by the first.
	 */
	public Curve getNextCurve()
	{
		if (contour == null)
			return null;
		List<Curve> curves = contour.getCurves();
		if (index + 1 < curves.size())
			return curves.get(index + 1);
		return contour.closed && curves.size() > 0 ? curves.get(0) : null;
	}


	public Curve getPreviousCurve()
	{
		if (contour == null)
			return null;
		List<Curve> curves = contour.getCurves();
		if (index > 0 && index <= curves.size())
			return curves.get(index - 1);
		return contour.closed && curves.size() > 0 ? curves.get(curves.size() - 1) : null;
	}


	/**
	 * True when both handles are zero.
	 */
	public boolean isLinear()
	{
		return startNode.outHandle.isZero() && endNode.inHandle.isZero();
	}


	/**
	 * True when the curve draws a straight line: both handles are zero, or they lie on the chord
	 * and point inwards without passing its ends.
	 */
	public boolean isStraight()
	{
		Vec2 h1 = startNode.outHandle, h2 = endNode.inHandle;
		if (h1.isZero() && h2.isZero())
			return true;
		Vec2 v = endNode.point.subtract(startNode.point);
		if (v.isZero() || !v.isParallelTo(h1) || !v.isParallelTo(h2))
			return false;
		float div = v.dot(v), s1 = v.dot(h1) / div, s2 = v.dot(h2) / div;
		return s1 >= 0 && s1 <= 1 && s2 <= 0 && s2 >= -1;
	}


	/**
	 * The chord from the start node to the end node.
	 */
	public Line getDirection()
	{
		return new Line(startNode.point, endNode.point);
	}


	/**
	 * The contour the point at t lies on, which is the contour of this curve.
	 */
	public PathInfo contourAt(float t)
	{
		return contour;
	}


	public static Vec2 evaluate(float[] v, float t)
	{
		float mt = 1 - t;
		float a = mt * mt * mt, b = 3 * mt * mt * t, c = 3 * mt * t * t, d = t * t * t;
		return new Vec2(a * v[0] + b * v[2] + c * v[4] + d * v[6], a * v[1] + b * v[3] + c * v[5] + d * v[7]);
	}


	public static Vec2 derivative(float[] v, float t)
	{
		float mt = 1 - t;
		float a = 3 * mt * mt, b = 6 * mt * t, c = 3 * t * t;
		return new Vec2(a * (v[2] - v[0]) + b * (v[4] - v[2]) + c * (v[6] - v[4]),
				a * (v[3] - v[1]) + b * (v[5] - v[3]) + c * (v[7] - v[5]));
	}


	/**
	 * Splits values at t with de Casteljau: the first array covers 0..t, the second t..1.
	 */
	public static float[][] subdivide(float[] v, float t)
	{
		float x1 = v[0] + (v[2] - v[0]) * t, y1 = v[1] + (v[3] - v[1]) * t;
		float x2 = v[2] + (v[4] - v[2]) * t, y2 = v[3] + (v[5] - v[3]) * t;
		float x3 = v[4] + (v[6] - v[4]) * t, y3 = v[5] + (v[7] - v[5]) * t;
		float x4 = x1 + (x2 - x1) * t, y4 = y1 + (y2 - y1) * t;
		float x5 = x2 + (x3 - x2) * t, y5 = y2 + (y3 - y2) * t;
		float x6 = x4 + (x5 - x4) * t, y6 = y4 + (y5 - y4) * t;
		return new float[][] {{v[0], v[1], x1, y1, x4, y4, x6, y6}, {x6, y6, x5, y5, x3, y3, v[6], v[7]}};
	}


	public Vec2 pointAt(float t)
	{
		return evaluate(getValues(), t);
	}


	public Vec2 derivativeAt(float t)
	{
		return derivative(getValues(), t);
	}


	/**
	 * With isTime, value is the parameter t; otherwise it is a length along the curve, measured
	 * from the end when negative.
	 */
	public Vec2 getPoint(float value, boolean isTime)
	{
		return pointAt(isTime ? value : timeAt(value));
	}


	/**
	 * Unit tangent at value (a parameter with isTime, else a length as in getPoint). Where the
	 * derivative vanishes, as at an end with a zero handle, the direction is taken a little
	 * further along the curve.
	 */
	public Vec2 getTangent(float value, boolean isTime)
	{
		float t = isTime ? value : timeAt(value);
		float[] v = getValues();
		Vec2 d = derivative(v, t);
		if (d.isZero())
		{
			float t2 = t < 0.5f ? t + 1e-3f : t - 1e-3f;
			d = t < 0.5f ? evaluate(v, t2).subtract(evaluate(v, t)) : evaluate(v, t).subtract(evaluate(v, t2));
			if (d.isZero())
			{
				d = new Vec2(v[6] - v[0], v[7] - v[1]);
			}
		}
		float len = d.length();
		return len > 0 ? d.scale(1 / len) : d;
	}


	public float getLength()
	{
		if (length < 0)
		{
			length = lengthBetween(0, 1);
		}
		return length;
	}


	/**
	 * Arc length between parameters a and b, by Gauss-Legendre integration over eight pieces.
	 */
	public float lengthBetween(float a, float b)
	{
		float[] v = getValues();
		if (isLinear())
		{
			return evaluate(v, a).distanceTo(evaluate(v, b));
		}
		double sum = 0;
		int pieces = 8;
		double step = (b - a) / (double) pieces;
		for (int p = 0; p < pieces; ++p)
		{
			double lo = a + p * step, half = step * 0.5, mid = lo + half;
			for (int i = 0; i < GAUSS_X.length; ++i)
			{
				sum += GAUSS_W[i] * half * derivative(v, (float) (mid + half * GAUSS_X[i])).length();
			}
		}
		return (float) Math.abs(sum);
	}


	/**
	 * Parameter at the given length from the start, or from the end when negative. Lengths past
	 * the curve give 0 or 1.
	 */
	public float timeAt(float offset)
	{
		float total = getLength();
		if (offset < 0)
		{
			offset = total + offset;
		}
		if (offset <= 0)
			return 0;
		if (offset >= total)
			return 1;
		float lo = 0, hi = 1, t = offset / total;
		for (int i = 0; i < 40; ++i)
		{
			float diff = lengthBetween(0, t) - offset;
			if (Math.abs(diff) < 1e-4f)
				break;
			if (diff > 0)
				hi = t;
			else
				lo = t;
			float speed = derivativeAt(t).length();
			float next = speed > 0 ? t - diff / speed : -1;
			// Newton's step, or bisection when it would leave the bracket
			t = next > lo && next < hi ? next : (lo + hi) * 0.5f;
		}
		return t;
	}


	/**
	 * The nearest point of the curve to point, as a SegmentNode whose offset holds the distance.
	 */
	public SegmentNode nearestPoint(Vec2 point)
	{
		float[] v = getValues();
		float t = nearestTime(v, point);
		Vec2 p = evaluate(v, t);
		return new SegmentNode(this, t, p, false, p.distanceTo(point));
	}


	/**
	 * Parameter where the curve passes through point, within TOLERANCE, or -100 if it does not.
	 */
	public float parameterOf(Vec2 point)
	{
		if (startNode.point.isWithin(point, TOLERANCE))
			return 0;
		if (endNode.point.isWithin(point, TOLERANCE))
			return 1;
		float[] v = getValues();
		float t = nearestTime(v, point);
		return evaluate(v, t).isWithin(point, TOLERANCE) ? t : -100;
	}


	/**
	 * Like parameterOf, but 0 where the point is not on the curve.
	 */
	public float tAt(Vec2 point)
	{
		float t = parameterOf(point);
		return t == -100 ? 0 : t;
	}


	/**
	 * Samples 101 parameters, then refines around the best one, halving the step.
	 */
	private float nearestTime(float[] v, Vec2 point)
	{
		int count = 100;
		float minT = 0;
		float minDist = Float.MAX_VALUE;
		for (int i = 0; i <= count; ++i)
		{
			float t = i / (float) count;
			float dist = evaluate(v, t).distanceOrSquared(point, true);
			if (dist < minDist)
			{
				minDist = dist;
				minT = t;
			}
		}
		float step = 1f / (2 * count);
		while (step > 1e-6f)
		{
			float tl = Math.max(0, minT - step), tr = Math.min(1, minT + step);
			float dl = evaluate(v, tl).distanceOrSquared(point, true);
			float dr = evaluate(v, tr).distanceOrSquared(point, true);
			if (dl < minDist)
			{
				minDist = dl;
				minT = tl;
			}
			else if (dr < minDist)
			{
				minDist = dr;
				minT = tr;
			}
			else
			{
				step *= 0.5f;
			}
		}
		return minT;
	}
}
