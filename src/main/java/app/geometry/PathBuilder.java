package app.geometry;

import app.pool.ObjectPool;
import app.pool.ObjectPools;
import app.pool.factory.PathBuilderPoolFactory;
import app.pool.factory.PathBuilderPoolPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the subpaths of a PathData as PathInfo, for measuring, splitting and intersecting.
 * Instances come from obtain and go back with release.
 */
public class PathBuilder
{
	public static ObjectPool<PathBuilder> pool;

	public Vector<PathInfo> subpaths;


	public PathBuilder()
	{
		subpaths = new Vector<PathInfo>();
	}


	public static void initPool()
	{
		pool = ObjectPools.create(20, new PathBuilderPoolFactory(), new PathBuilderPoolPolicy());
	}


	/**
	 * Without a pool, or when the pool gives null, a new builder is made.
	 */
	public static PathBuilder obtain()
	{
		PathBuilder o = pool != null ? pool.get() : null;
		if (o == null)
		{
			o = new PathBuilder();
		}
		return o;
	}


	/**
	 * Empties the builder and gives it back to the pool, if there is one.
	 */
	public void release()
	{
		reset();
		if (pool != null)
		{
			pool.recycle(this);
		}
	}


	public boolean isReusable()
	{
		return subpaths.isEmpty();
	}


	public void reset()
	{
		subpaths.clear();
	}


	public void setSubpaths(Vector<PathInfo> subpaths)
	{
		this.subpaths.clear();
		for (int i = 0; i < subpaths.size(); ++i)
		{
			insertSubpath(subpaths.get(i), -1);
		}
	}


	/**
	 * Inserts pi at index, or appends it for -1, and makes this builder its owner.
	 */
	public void insertSubpath(PathInfo pi, int index)
	{
		pi.owner = this;
		if (index < 0 || index > subpaths.size())
		{
			subpaths.add(pi);
		}
		else
		{
			subpaths.add(index, pi);
		}
		renumber();
	}


	/**
	 * Removes pi from the subpaths.
	 */
	public void cut(PathInfo pi)
	{
		subpaths.remove(pi);
		renumber();
	}


	public PathInfo firstSubpath()
	{
		return subpaths.size() > 0 ? subpaths.firstElement() : null;
	}


	/**
	 * All curves of all subpaths, in order.
	 */
	public ArrayList<Curve> curves()
	{
		ArrayList<Curve> result = new ArrayList<Curve>();
		for (int i = 0; i < subpaths.size(); ++i)
		{
			result.addAll(subpaths.get(i).getCurves());
		}
		return result;
	}


	/**
	 * Splits the first subpath at dist along it, or at -dist from its end when negative. The part
	 * before the split becomes subpath 0 and the rest follows it.
	 */
	public void trim(float dist)
	{
		PathInfo first = firstSubpath();
		if (first == null)
		{
			return;
		}
		SegmentNode seg = first.segmentAt(dist >= 0 ? dist : first.getLength() + dist);
		if (seg != null)
		{
			first.splitAt(seg);
		}
	}


	/**
	 * Mode 4 closes every subpath, merging a last node that repeats the first; any other mode
	 * opens them.
	 */
	public void setMode(int mode)
	{
		for (int i = 0; i < subpaths.size(); ++i)
		{
			if (mode == 4)
			{
				subpaths.get(i).finish(1.0f);
			}
			else
			{
				subpaths.get(i).setClosed(false);
			}
		}
	}


	/**
	 * Points where curves of this builder cross curves of other, ordered along this builder's
	 * subpaths. Each SegmentNode lies on a curve of this builder.
	 */
	public ArrayList<SegmentNode> intersections(PathBuilder other)
	{
		ArrayList<SegmentNode> result = new ArrayList<SegmentNode>();
		ArrayList<Curve> mine = curves();
		ArrayList<Curve> theirs = other.curves();
		for (int i = 0; i < mine.size(); ++i)
		{
			Curve a = mine.get(i);
			float[] va = a.getValues();
			for (int j = 0; j < theirs.size(); ++j)
			{
				ArrayList<float[]> hits = new ArrayList<float[]>();
				intersectValues(va, 0, 1, theirs.get(j).getValues(), 0, 1, 0, hits);
				for (int k = 0; k < hits.size(); ++k)
				{
					SegmentNode seg = new SegmentNode(a, hits.get(k)[0]);
					boolean known = false;
					for (int m = 0; m < result.size() && !known; ++m)
					{
						known = result.get(m).getContour() == seg.getContour()
								&& result.get(m).copyAnchor().isWithin(seg.copyAnchor(), Curve.TOLERANCE * 10);
					}
					if (!known)
					{
						result.add(seg);
					}
				}
			}
		}
		Collections.sort(result, new Comparator<SegmentNode>()
		{
			@Override
			public int compare(SegmentNode s1, SegmentNode s2)
			{
				PathInfo c1 = s1.getContour(), c2 = s2.getContour();
				if (c1 != c2)
				{
					return Float.compare(c1.sortKey, c2.sortKey);
				}
				return Float.compare(s1.getIndex() + s1.getT(), s2.getIndex() + s2.getT());
			}
		});
		return result;
	}


	/**
	 * Writes into out the union of the first closed subpaths of this builder and other: the
	 * outline of the area covered by either. When their outlines do not cross, out gets the outer
	 * one if one holds the other, else both. Only the first subpath of each builder is used.
	 */
	public void combineInto(PathBuilder other, PathBuilder out)
	{
		PathInfo a = firstSubpath();
		PathInfo b = other.firstSubpath();
		if (a == null || b == null)
		{
			if (a != null) out.insertSubpath(copyOf(a, out), -1);
			if (b != null) out.insertSubpath(copyOf(b, out), -1);
			return;
		}
		ArrayList<Vec2> polyA = flatten(a), polyB = flatten(b);
		ArrayList<Vec2> union = unitePolygons(polyA, polyB);
		if (union == null)
		{
			if (contains(polyA, polyB.get(0)))
			{
				out.insertSubpath(copyOf(a, out), -1);
			}
			else if (contains(polyB, polyA.get(0)))
			{
				out.insertSubpath(copyOf(b, out), -1);
			}
			else
			{
				out.insertSubpath(copyOf(a, out), -1);
				out.insertSubpath(copyOf(b, out), -1);
			}
			return;
		}
		PathInfo result = new PathInfo(out);
		result.startAt(union.get(0).x, union.get(0).y);
		for (int i = 1; i < union.size(); ++i)
		{
			result.addLine(union.get(i).x, union.get(i).y);
		}
		result.finish(FloatMath.EPSILON);
		out.insertSubpath(result, -1);
	}


	private static PathInfo copyOf(PathInfo pi, PathBuilder owner)
	{
		PathInfo copy = new PathInfo(owner);
		for (int i = 0; i < pi.nodes.size(); ++i)
		{
			copy.addNode(pi.nodes.get(i).clone());
		}
		copy.closed = pi.closed;
		copy.changed();
		return copy;
	}


	/**
	 * The subpath as a polygon: straight curves give their end point, other curves 16 points.
	 */
	private static ArrayList<Vec2> flatten(PathInfo pi)
	{
		ArrayList<Vec2> poly = new ArrayList<Vec2>();
		poly.add(new Vec2(pi.nodes.get(0).point));
		List<Curve> list = pi.getCurves();
		for (int i = 0; i < list.size(); ++i)
		{
			Curve c = list.get(i);
			int steps = c.isLinear() ? 1 : 16;
			float[] v = c.getValues();
			for (int s = 1; s <= steps; ++s)
			{
				poly.add(Curve.evaluate(v, s / (float) steps));
			}
		}
		// the closing point repeats the start
		if (poly.size() > 1 && poly.get(0).isWithin(poly.get(poly.size() - 1), FloatMath.EPSILON))
		{
			poly.remove(poly.size() - 1);
		}
		return poly;
	}


	/**
	 * Even-odd point in polygon test.
	 */
	private static boolean contains(ArrayList<Vec2> poly, Vec2 p)
	{
		boolean inside = false;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++)
		{
			Vec2 a = poly.get(i), b = poly.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x)
			{
				inside = !inside;
			}
		}
		return inside;
	}


	/**
	 * Outline of the union of two simple polygons, traced from a vertex of a outside b and
	 * switching polygon at each crossing. Null when the outlines do not cross.
	 */
	private static ArrayList<Vec2> unitePolygons(ArrayList<Vec2> a, ArrayList<Vec2> b)
	{
		// with both outlines turning the same way, going on forward at a crossing leaves the other
		if (signedArea(a) * signedArea(b) < 0)
		{
			b = new ArrayList<Vec2>(b);
			Collections.reverse(b);
		}
		// polygons with the crossings inserted; the links tie each crossing to its copy in the other
		ArrayList<Vec2> pa = new ArrayList<Vec2>(), pb = new ArrayList<Vec2>();
		ArrayList<Integer> linkA = new ArrayList<Integer>(), linkB = new ArrayList<Integer>();
		ArrayList<float[]> crossings = new ArrayList<float[]>();	// edge a, u on it, edge b, u on it
		for (int i = 0; i < a.size(); ++i)
		{
			Vec2 a1 = a.get(i), a2 = a.get((i + 1) % a.size());
			for (int j = 0; j < b.size(); ++j)
			{
				Vec2 b1 = b.get(j), b2 = b.get((j + 1) % b.size());
				Vec2 r = a2.subtract(a1), s = b2.subtract(b1);
				float den = r.cross(s);
				if (Math.abs(den) <= 1e-12f)
					continue;
				Vec2 d = b1.subtract(a1);
				float u = d.cross(s) / den, w = d.cross(r) / den;
				if (u >= 0 && u < 1 && w >= 0 && w < 1)
				{
					crossings.add(new float[] {i, u, j, w});
				}
			}
		}
		if (crossings.isEmpty())
			return null;
		int n = crossings.size();
		int[] posA = new int[n], posB = new int[n];
		buildWithCrossings(a, crossings, 0, pa, linkA, posA);
		buildWithCrossings(b, crossings, 2, pb, linkB, posB);
		// start from a vertex of a outside b
		int start = -1;
		for (int i = 0; i < pa.size() && start < 0; ++i)
		{
			if (linkA.get(i) < 0 && !contains(b, pa.get(i)))
				start = i;
		}
		if (start < 0)
			return null;
		ArrayList<Vec2> result = new ArrayList<Vec2>();
		boolean onA = true;
		int idx = start;
		int guard = 0, limit = 2 * (pa.size() + pb.size());
		do
		{
			ArrayList<Vec2> poly = onA ? pa : pb;
			ArrayList<Integer> link = onA ? linkA : linkB;
			result.add(poly.get(idx));
			int k = link.get(idx);
			if (k >= 0 && guard > 0)
			{
				// switch to the other outline at this crossing
				onA = !onA;
				idx = onA ? posA[k] : posB[k];
				ArrayList<Vec2> next = onA ? pa : pb;
				ArrayList<Vec2> otherPoly = onA ? b : a;
				// a step forward must leave the other outline, else the outlines are not simple
				Vec2 ahead = next.get((idx + 1) % next.size());
				Vec2 probe = new Vec2((next.get(idx).x + ahead.x) * 0.5f, (next.get(idx).y + ahead.y) * 0.5f);
				if (contains(otherPoly, probe))
				{
					return null;
				}
			}
			idx = (idx + 1) % (onA ? pa : pb).size();
			guard++;
		}
		while (!(onA && idx == start) && guard < limit);
		return result;
	}


	private static float signedArea(ArrayList<Vec2> poly)
	{
		float area = 0;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++)
		{
			area += poly.get(j).cross(poly.get(i));
		}
		return area * 0.5f;
	}


	/**
	 * Copies poly into out with the crossings inserted on their edges in order; link gets the
	 * crossing number of each inserted point (-1 for vertices) and pos the index of each crossing.
	 */
	private static void buildWithCrossings(ArrayList<Vec2> poly, ArrayList<float[]> crossings, int col,
			ArrayList<Vec2> out, ArrayList<Integer> link, int[] pos)
	{
		for (int i = 0; i < poly.size(); ++i)
		{
			out.add(poly.get(i));
			link.add(-1);
			ArrayList<Integer> onEdge = new ArrayList<Integer>();
			for (int k = 0; k < crossings.size(); ++k)
			{
				if ((int) crossings.get(k)[col] == i)
					onEdge.add(k);
			}
			final int c = col;
			final ArrayList<float[]> cr = crossings;
			Collections.sort(onEdge, new Comparator<Integer>()
			{
				@Override
				public int compare(Integer k1, Integer k2)
				{
					return Float.compare(cr.get(k1)[c + 1], cr.get(k2)[c + 1]);
				}
			});
			Vec2 p1 = poly.get(i), p2 = poly.get((i + 1) % poly.size());
			for (int k : onEdge)
			{
				float u = crossings.get(k)[col + 1];
				pos[k] = out.size();
				out.add(new Vec2(p1.x + (p2.x - p1.x) * u, p1.y + (p2.y - p1.y) * u));
				link.add(k);
			}
		}
	}


	/**
	 * Crossings of two cubics given by their values, found by subdividing both while their
	 * control boxes overlap. Each hit added to out is {t on v1, t on v2}.
	 */
	public static void intersectValues(float[] v1, float t1a, float t1b, float[] v2, float t2a, float t2b, int depth, List<float[]> out)
	{
		float eps = Curve.TOLERANCE;
		if (!boxesOverlap(v1, v2, eps))
			return;
		boolean flat1 = isFlat(v1, eps), flat2 = isFlat(v2, eps);
		// Flat curves still meet at the chords' crossing only when their parameters span little: a
		// straight cubic's t does not run evenly along its chord.
		if ((flat1 && flat2 && Math.max(t1b - t1a, t2b - t2a) < 1e-3f) || depth > 40)
		{
			Vec2 r = new Vec2(v1[6] - v1[0], v1[7] - v1[1]), s = new Vec2(v2[6] - v2[0], v2[7] - v2[1]);
			float den = r.cross(s);
			if (Math.abs(den) <= 1e-12f)
				return;
			Vec2 d = new Vec2(v2[0] - v1[0], v2[1] - v1[1]);
			float u = d.cross(s) / den, w = d.cross(r) / den;
			float tol = 1e-5f;
			if (u < -tol || u > 1 + tol || w < -tol || w > 1 + tol)
				return;
			u = Math.max(0, Math.min(1, u));
			w = Math.max(0, Math.min(1, w));
			float t1 = t1a + (t1b - t1a) * u, t2 = t2a + (t2b - t2a) * w;
			for (int i = 0; i < out.size(); ++i)
			{
				if (Math.abs(out.get(i)[0] - t1) < 1e-4f && Math.abs(out.get(i)[1] - t2) < 1e-4f)
					return;
			}
			out.add(new float[] {t1, t2});
			return;
		}
		if (flat1 == flat2 ? (t1b - t1a) >= (t2b - t2a) : !flat1)
		{
			float[][] parts = Curve.subdivide(v1, 0.5f);
			float tm = (t1a + t1b) * 0.5f;
			intersectValues(parts[0], t1a, tm, v2, t2a, t2b, depth + 1, out);
			intersectValues(parts[1], tm, t1b, v2, t2a, t2b, depth + 1, out);
		}
		else
		{
			float[][] parts = Curve.subdivide(v2, 0.5f);
			float tm = (t2a + t2b) * 0.5f;
			intersectValues(v1, t1a, t1b, parts[0], t2a, tm, depth + 1, out);
			intersectValues(v1, t1a, t1b, parts[1], tm, t2b, depth + 1, out);
		}
	}


	private static boolean boxesOverlap(float[] v1, float[] v2, float eps)
	{
		return Math.min(Math.min(v1[0], v1[2]), Math.min(v1[4], v1[6])) - eps <= Math.max(Math.max(v2[0], v2[2]), Math.max(v2[4], v2[6]))
				&& Math.min(Math.min(v2[0], v2[2]), Math.min(v2[4], v2[6])) - eps <= Math.max(Math.max(v1[0], v1[2]), Math.max(v1[4], v1[6]))
				&& Math.min(Math.min(v1[1], v1[3]), Math.min(v1[5], v1[7])) - eps <= Math.max(Math.max(v2[1], v2[3]), Math.max(v2[5], v2[7]))
				&& Math.min(Math.min(v2[1], v2[3]), Math.min(v2[5], v2[7])) - eps <= Math.max(Math.max(v1[1], v1[3]), Math.max(v1[5], v1[7]));
	}


	/**
	 * True when both control points lie within eps of the chord.
	 */
	private static boolean isFlat(float[] v, float eps)
	{
		float dx = v[6] - v[0], dy = v[7] - v[1];
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len <= eps)
		{
			return Math.abs(v[2] - v[0]) <= eps && Math.abs(v[3] - v[1]) <= eps && Math.abs(v[4] - v[0]) <= eps && Math.abs(v[5] - v[1]) <= eps;
		}
		float d1 = Math.abs((v[2] - v[0]) * dy - (v[3] - v[1]) * dx) / len;
		float d2 = Math.abs((v[4] - v[0]) * dy - (v[5] - v[1]) * dx) / len;
		return d1 <= eps && d2 <= eps;
	}


	private void renumber()
	{
		for (int i = 0; i < subpaths.size(); ++i)
		{
			subpaths.get(i).sortKey = i;
		}
	}
}
