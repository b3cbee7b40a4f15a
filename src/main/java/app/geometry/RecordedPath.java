/*
 * Extends android.graphics.Path so that each moveTo, lineTo, cubicTo, addRect, addOval and close
 * is also recorded as PathSegment points that can be read back. The native path receives the same
 * call afterwards. transform keeps the records in step by mapping each stored point with the same
 * matrix. Instances are shared through a static pool: initPool must run before obtain, and recycle
 * empties both the records and the native path before handing the object back.
 */
package app.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import app.pool.ObjectPool;
import app.pool.ObjectPools;
import app.pool.factory.RecordedPathPoolFactory;
import app.pool.factory.RecordedPathPoolPolicy;

import java.util.Vector;

public class RecordedPath extends Path {
	/**
	 * Static, so one pool serves all instances; it is null until initPool runs.
	 */
	public static ObjectPool<RecordedPath> pool;

	/**
	 * Only markClean changes it here; isDirty reports it.
	 */
	public boolean dirty;
	public Vector<PathSegment> segments;

	public RecordedPath()
	{
		segments = new Vector<>();
	}

	public static void initPool()
	{
		pool = ObjectPools.create(30, new RecordedPathPoolFactory(), new RecordedPathPoolPolicy());
	}

	public static RecordedPath obtain()
	{
		return pool.get();
	}

	public static void destroyPool()
	{
		pool.shutdown();
	}

	@Override
	public void addOval(float left, float top, float right, float bottom, Direction dir) {
		// The -360 sweep from angle 0 yields the start point plus 12 points, four quarters of
		// three, beginning at the right middle and going via the bottom. Each quarter is tagged 2,
		// 3, 3 like cubicTo, and the record uses this order whatever dir is given.
		Vector<PointF> points = new Vector<>();

		PointF start = CubicCurve.appendArcPoints(new RectF(left, top, right, bottom), 0, -360, points);
		segments.add(new PathSegment(start.x, start.y, 0));
		segments.add(new PathSegment(points.elementAt(0).x, points.elementAt(0).y, 2));
		segments.add(new PathSegment(points.elementAt(1).x, points.elementAt(1).y, 3));
		segments.add(new PathSegment(points.elementAt(2).x, points.elementAt(2).y, 3));
		segments.add(new PathSegment(points.elementAt(3).x, points.elementAt(3).y, 2));
		segments.add(new PathSegment(points.elementAt(4).x, points.elementAt(4).y, 3));
		segments.add(new PathSegment(points.elementAt(5).x, points.elementAt(5).y, 3));
		segments.add(new PathSegment(points.elementAt(6).x, points.elementAt(6).y, 2));
		segments.add(new PathSegment(points.elementAt(7).x, points.elementAt(7).y, 3));
		segments.add(new PathSegment(points.elementAt(8).x, points.elementAt(8).y, 3));
		segments.add(new PathSegment(points.elementAt(9).x, points.elementAt(9).y, 2));
		segments.add(new PathSegment(points.elementAt(10).x, points.elementAt(10).y, 3));
		segments.add(new PathSegment(points.elementAt(11).x, points.elementAt(11).y, 3));

		super.addOval(left, top, right, bottom, dir);
	}

	@Override
	public void addRect(float left, float top, float right, float bottom, Direction dir)
	{
		// A move and four lines back to the top-left corner, in this order regardless of dir.
		segments.add(new PathSegment(left, top, 0));
		segments.add(new PathSegment(right, top, 1));
		segments.add(new PathSegment(right, bottom, 1));
		segments.add(new PathSegment(left, bottom, 1));
		segments.add(new PathSegment(left, top, 1));

		super.addRect(left, top, right, bottom, dir);
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	public int segmentCount()
	{
		return segments.size();
	}

	@Override
	public void close()
	{
		// adds line to beginning of subpath
		for (int i = segments.size() - 1; i >= 0; --i)
		{
			PathSegment seg = segments.elementAt(i);

			if (seg.type == 0)
			{
				segments.add(new PathSegment(seg.x, seg.y, 1));
				break;
			}
		}

		super.close();
	}

	@Override
	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3)
	{
		segments.add(new PathSegment(x1, y1, 2));
		segments.add(new PathSegment(x2, y2, 3));
		segments.add(new PathSegment(x3, y3, 3));

		super.cubicTo(x1, y1, x2, y2, x3, y3);
	}

	public PointF pointAt(float t)
	{
		// t is a fraction of the length, 0 to 1. The measure is rebuilt on each call and, without
		// nextContour, covers only the first contour.
		PathMeasure pm = new PathMeasure(this, false);
		float[] pos = new float[2], tan = new float[2];
		pm.getPosTan(t * pm.getLength(), pos, tan);
		return new PointF(pos[0], pos[1]);
	}

	public void recycle()
	{
		// Records and native path are cleared before the object returns to the pool, where it may
		// be handed out again.
		segments.clear();
		reset();
		pool.recycle(this);
	}

	public void markClean()
	{
		dirty = false;
	}

	@Override
	public void lineTo(float x, float y)
	{
		segments.add(new PathSegment(x, y, 1));
		super.lineTo(x, y);
	}

	@Override
	public void moveTo(float x, float y)
	{
		segments.add(new PathSegment(x, y, 0));
		super.moveTo(x, y);
	}

	@Override
	public void transform(Matrix matrix)
	{
		// update stored points also
		for (int i = 0; i < segments.size(); ++i)
		{
			PathSegment seg = segments.elementAt(i);
			// mapPoints works on a float array, so each stored point is copied out, mapped and
			// written back in place.
			float[] fPts = new float[] { seg.x, seg.y };
			matrix.mapPoints(fPts);
			seg.x = fPts[0];
			seg.y = fPts[1];
		}

		super.transform(matrix);
	}

	// type: 0 move, 1 line, 2 first and 3 further points of a cubic
	public class PathSegment
	{
		public int type;
		public float x, y;

		public PathSegment(float px, float py, int t)
		{
			x = px;
			y = py;
			type = t;
		}
	}
}
