/*
 * Builds cubic Bezier approximations of elliptical arcs and clips cubic curves by parameter.
 * buildArcCurves lays out thirteen quarter-ellipse points around the rectangle and picks the
 * quadrants that a start angle and sweep cover. It converts the angle inside each end quadrant to
 * a curve parameter with solveArcParameter and trims the end curves with clipRange, which uses
 * splitInto. It appends three points per curve to the caller's list and returns the start point
 * separately. appendArcPoints is the android.graphics wrapper around it.
 */
package app.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Vector;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.min;
import static java.lang.Math.sin;

/**
 * A class representing a cubic curve.
 */
public class CubicCurve
{

	// Bezier parameter on a quarter-circle curve for the given angle
	public static float solveArcParameter(float degrees)
	{
		// Exact ends of the quarter are snapped: near 0 returns 0, and within a relative 1e-5 of
		// 90 returns 1, so degrees = 90 gives exactly 1 without iterating.
		if (abs(degrees) <= 1e-5f) return 0;
		if (abs(degrees - 90) * 1e5f <= min(abs(degrees), 90)) return 1;

		float angle = (float) (PI * degrees / 180);
		float kx = (float) cos(angle), ky = (float) sin(angle);
		// Linear guess as the starting point, e.g. degrees = 45 starts at tx = 0.5.
		float tx = degrees / 90.0f, ty;

		// newton's method, two steps against the cosine
		tx = (float) (tx - ((tx * 0.3431457505100002 + -1.3431457505100002) * tx * tx + 1.0 - kx)
				/ ((tx * 1.02943725153 + -2.6862915010200004) * tx));
		ty = (float) (tx - ((0.3431457505100002 * tx + -1.3431457505100002) * tx * tx + 1.0 - kx)
				/ ((1.02943725153 * tx + -2.6862915010200004) * tx));
		// two more steps against the sine
		tx = (float) (ty - (((ty * -0.3431457505100002 - 3.3137084989799996 + 3.0) * ty + 1.6568542494899998) * ty - ky)
				/ ((ty * -1.02943725153 - 6.627416997959999 + 6.0) * ty + 1.6568542494899998));
		tx = (float) (tx - (((-0.3431457505100002 * tx - 3.3137084989799996 + 3.0) * tx + 1.6568542494899998) * tx - ky)
				/ ((-1.02943725153 * tx - 6.627416997959999 + 6.0) * tx + 1.6568542494899998));

		// The result is the mean of the estimate after the cosine steps (ty) and the estimate
		// after the sine steps (tx).
		return (float) ((ty + tx) * 0.5);
	}	
	
	/**
	 * The RectF becomes a FloatRect of left, top, width and height, and each appended Vec2 is
	 * converted and added to pts in order. The start point is returned, not added.
	 */
	public static PointF appendArcPoints(RectF rect, float startDeg, float sweepDeg, Vector<PointF> pts)
	{
		Vector<Vec2> cPts = new Vector<>();
		Vec2 startPt = buildArcCurves(new FloatRect(rect.left, rect.top, rect.width(), rect.height()), startDeg, sweepDeg, cPts);

		for (int i = 0; i < cPts.size(); ++i)
			pts.add(cPts.elementAt(i).toPointF());

		return startPt.toPointF();
	}
	
	/**
	 * Appends three points per cubic (first control, second control, end) to pts and returns the
	 * arc's start point, which is not appended. Returns a default Vec2 and appends nothing when
	 * any input is NaN or the rectangle is empty.
	 */
	public static Vec2 buildArcCurves(FloatRect r, float startDeg, float sweepDeg, Vector<Vec2> pts)
	{
		// x != x is true only for NaN, so this rejects NaN in any coordinate or angle.
		if (r.x != r.x || r.y != r.y || r.width != r.width || r.height != r.height || startDeg != startDeg || sweepDeg != sweepDeg)
		{
			return new Vec2();
		}

		if (r.isEmpty()) return new Vec2();
		float left = r.x;
		float top = r.y;
		float w = r.width;
		float h2 = 0.5f * w;
		// control point distance of a quarter-circle Bezier
		float kw = (float) (h2 * 0.55228474983);
		float h = r.height;
		float h3 = 0.5f * h;
		float kh = (float) (h3 * 0.55228474983);
		float centerX = left + h2;
		float centerY = top + h3;
		float bottom = top + h;
		Vec2[] cPts = new Vec2[16];

		// Sweeps beyond a full turn are clamped, so 720 is drawn as one circle.
		if (sweepDeg > 360)
		{
			sweepDeg = 360;
		}
		else if (sweepDeg < -360)
		{
			sweepDeg = -360;
		}

		// Points 0 to 12 run from the right middle through bottom, left and top back to the right
		// middle, three per quarter. A +360 sweep appends them in reverse (11 down to 0) and
		// starts at point 12, so it travels via the top first.
		if (startDeg == 0 && sweepDeg == 360)
		{
			// complete circle
			cPts[0] = new Vec2(left + w, centerY);
			cPts[1] = new Vec2(left + w, centerY + kh);
			cPts[2] = new Vec2(centerX + kw, bottom);
			cPts[3] = new Vec2(centerX, bottom);
			cPts[4] = new Vec2(centerX - kw, bottom);
			cPts[5] = new Vec2(left, centerY + kh);
			cPts[6] = new Vec2(left, centerY);
			cPts[7] = new Vec2(left, centerY - kh);
			cPts[8] = new Vec2(centerX - kw, top);
			cPts[9] = new Vec2(centerX, top);
			cPts[10] = new Vec2(centerX + kw, top);
			cPts[11] = new Vec2(left + w, centerY - kh);
			cPts[12] = new Vec2(left + w, centerY);

			for (int i=11; i >= 0; --i)
			{
				pts.add(cPts[i]);
			}

			return cPts[12];
		}
		else if (startDeg == 0 && sweepDeg == -360)
		{
			cPts[0] = new Vec2(left + w, centerY);
			cPts[1] = new Vec2(left + w, centerY + kh);
			cPts[2] = new Vec2(centerX + kw, bottom);
			cPts[3] = new Vec2(centerX, bottom);
			cPts[4] = new Vec2(centerX - kw, bottom);
			cPts[5] = new Vec2(left, centerY + kh);
			cPts[6] = new Vec2(left, centerY);
			cPts[7] = new Vec2(left, centerY - kh);
			cPts[8] = new Vec2(centerX - kw, top);
			cPts[9] = new Vec2(centerX, top);
			cPts[10] = new Vec2(centerX + kw, top);
			cPts[11] = new Vec2(left + w, centerY - kh);
			cPts[12] = new Vec2(left + w, centerY);

			// -360 appends points 1 through 12 and starts at point 0, travelling via the bottom
			// first; RecordedPath.addOval relies on this order.
			for (int i=1; i <= 12; ++i)
			{
				pts.add(cPts[i]);
			}

			return cPts[0];
		}
		else
		{
			// convert degrees to quadrant indices
			int startQuadrant = (int) floor(startDeg / 90);
			float endDeg = startDeg + sweepDeg;
			int endQuadrant = (int) floor(endDeg / 90);

			// convert angles to parameterized forms
			float startParam = (startDeg - 90 * startQuadrant) / 90;
			float endParam = (endDeg - 90 * endQuadrant) / 90;
			int step = sweepDeg > 0 ? 1 : -1;

			// A negative sweep walks each quadrant backwards, so the fractions are mirrored: start
			// 30 with sweep -60 gives startParam 2/3 and, in quadrant -1, endParam 1/3.
			if (step < 0)
			{
				startParam = 1 - startParam;
				endParam = 1 - endParam;
			}

			// A start at the very end of its quadrant begins at the next quadrant with no
			// clipping.
			if (abs(startParam - 1) <= 1e-5f)
			{
				startParam = 0;
				startQuadrant += step;
			}

			// An end exactly on a quadrant boundary finishes the previous quadrant at parameter 1
			// instead of adding an empty curve. Start 0 with sweep 90 gives endQuadrant 1 and
			// endParam 0; this becomes quadrant 0 at 1, so one unclipped quarter is produced.
			if (abs(endParam) <= 1e-5f)
			{
				endParam = 1;
				endQuadrant -= step;
			}

			// The angle within the quadrant, 0..90, is mapped to the Bezier parameter of that
			// angle on the quarter curve.
			startParam = solveArcParameter(90 * startParam);
			endParam = solveArcParameter(90 * endParam);

			float topLeftX = left;
			float topLeftY = top;
			float bottomRightX = left + w;
			float bottomRightY = top + h;

			cPts[0] = new Vec2(bottomRightX, centerY);
			cPts[1] = new Vec2(bottomRightX, centerY + kh);
			cPts[2] = new Vec2(centerX + kw, bottomRightY);
			cPts[3] = new Vec2(centerX, bottomRightY);
			cPts[4] = new Vec2(centerX - kw, bottomRightY);
			cPts[5] = new Vec2(topLeftX, centerY + kh);
			cPts[6] = new Vec2(topLeftX, centerY);
			cPts[7] = new Vec2(topLeftX, centerY - kh);
			cPts[8] = new Vec2(centerX - kw, topLeftY);
			cPts[9] = new Vec2(centerX, topLeftY);
			cPts[10] = new Vec2(centerX + kw, topLeftY);
			cPts[11] = new Vec2(bottomRightX, centerY - kh);
			cPts[12] = new Vec2(bottomRightX, centerY);			

			// The adjustments above can push the start past the end. For example, start 0 with
			// sweep 0 leaves startQuadrant 0 and endQuadrant -1, so nothing is appended and point
			// 12, the right middle, is returned.
			if (startQuadrant == endQuadrant + step)
			{
				// empty sweep: return the quadrant's boundary point
				int index = ((3 - ((startQuadrant % 4) + 4) % 4) * 3);

				// Returns the quadrant's first point in walking direction.
				if (0 < step)
					return cPts[index + 3];
				else
					return cPts[index];
			}
			else
			{
				CubicCurve crv;
				// startParam 0 and endParam 1 mean the full quarter, so no clip is needed at that
				// end.
				boolean startClip = !(abs(startParam) <= 1e-5f);
				boolean endClip = !(abs(endParam - 1) <= 1e-5f);
				int index;
				// The exact start and end come from GeometryUtils.pointOnEllipse with the angles
				// negated, not from the approximating curves.
				Vec2 startPt = GeometryUtils.pointOnEllipse(r, -startDeg);
				Vec2 endPt = GeometryUtils.pointOnEllipse(r, -startDeg - sweepDeg);

				for (int q = startQuadrant; q != endQuadrant + step; q += step)
				{
					// ((q % 4) + 4) % 4 maps negative quadrants into 0..3. Quadrant 0 uses points
					// 9..12, 1 uses 6..9, 2 uses 3..6 and 3 uses 0..3.
					index = ((3 - ((q % 4) + 4) % 4) * 3);

					// A positive step runs each quarter from its higher-numbered point to its
					// lower one, e.g. quadrant 0 from the right middle (12) to the top middle (9);
					// a negative step runs the other way.
					if (0 < step)
					{
						crv = fromPoints(cPts[index + 3], cPts[index + 2], cPts[index + 1], cPts[index]);
					}
					else
					{
						crv = fromPoints(cPts[index], cPts[index + 1], cPts[index + 2], cPts[index + 3]);
					}

					// check near parameter
					if (startQuadrant == endQuadrant && abs(endParam - startParam) * 1e5f <= Math.min(abs(startParam), abs(endParam)))
					{
						// return point
						return startPt;
					}

					if (q == startQuadrant)
					{
						// A one-quadrant arc clips both ends in a single call. Otherwise the first
						// quadrant keeps its tail from startParam and the last keeps its head up
						// to endParam.
						if (q == endQuadrant && endClip)
						{
							crv = crv.clipRange(startParam, endParam);
						}
						else if (startClip)
						{
							crv = crv.clipRange(startParam, 1);
						}
					}
					else if (q == endQuadrant && endClip)
					{
						crv = crv.clipRange(0, endParam);
					}

					// add to points
					pts.add(crv.getControl1());
					pts.add(crv.getControl2());
					pts.add(crv.getEndPoint());
				}

				// pts may already hold the caller's points; only its final element is replaced.
				if (pts.size() > 0)
				{
					// replace last point with correct end point
					pts.setElementAt(endPt, pts.size() - 1);
				}

				return startPt;
			}
		}
	}

	
	/**
	 * p0 and p3 become the end points and p1, p2 the control points.
	 */
	public static CubicCurve fromPoints(Vec2 p0, Vec2 p1, Vec2 p2, Vec2 p3)
	{
		CubicCurve curve = new CubicCurve();
		curve.x0 = p0.x;
		curve.y0 = p0.y;
		curve.x1 = p1.x;
		curve.y1 = p1.y;
		curve.x2 = p2.x;
		curve.y2 = p2.y;
		curve.x3 = p3.x;
		curve.y3 = p3.y;
		return curve;
	}
	
	/**
	 * Start (x0, y0), controls (x1, y1) and (x2, y2), end (x3, y3).
	 */
	public float x0, y0, x1, y1, x2, y2, x3, y3;
	
	public CubicCurve()
	{
	}
	
	public CubicCurve(CubicCurve curve)
	{
		this.x0 = curve.x0;
		this.y0 = curve.y0;
		this.x1 = curve.x1;
		this.y1 = curve.y1;
		this.x2 = curve.x2;
		this.y2 = curve.y2;
		this.x3 = curve.x3;
		this.y3 = curve.y3;
	}
	
	/**
	 * Returns the part of this curve between startT and endT: a new curve, unless both are near 0,
	 * when this same instance comes back. The first split leaves the part from startT on in c0.
	 * endT is then rescaled to that remaining part, e.g. startT 0.25 and endT 0.75 split it at 0.5
	 * / 0.75 = 0.667, and c1 receives the first piece.
	 */
	public CubicCurve clipRange(float startT, float endT)
	{
		if (abs(startT) < 1e-4f && abs(endT) < 1e-4f) return this;

		CubicCurve c0 = new CubicCurve(this);
		CubicCurve c1 = new CubicCurve();
		
		c0.splitInto(startT, c1);
		c0.splitInto((endT - startT) / (1 - startT), c1);

		return c1;
	}	
	
	// de Casteljau split at t: crv gets the first part, this curve keeps the rest
	public void splitInto(float t, CubicCurve crv)
	{
		crv.x0 = x0;
		crv.y0 = y0;
		crv.x1 = x0 + (x1 - x0) * t;
		crv.y1 = y0 + (y1 - y0) * t;
		crv.x2 = x1 + (x2 - x1) * t;
		crv.y2 = y1 + (y2 - y1) * t;
		x2 = x2 + (x3 - x2) * t;
		y2 = y2 + (y3 - y2) * t;
		x1 = crv.x2 + (x2 - crv.x2) * t;
		y1 = crv.y2 + (y2 - crv.y2) * t;
		crv.x2 = crv.x1 + (crv.x2 - crv.x1) * t;
		crv.y2 = crv.y1 + (crv.y2 - crv.y1) * t;
		crv.x3 = x0 = crv.x2 + (x1 - crv.x2) * t;
		crv.y3 = y0 = crv.y2 + (y1 - crv.y2) * t;
	}	

	/**
	 * Each getter returns a new Vec2, so points appended by buildArcCurves are distinct objects.
	 */
	public Vec2 getControl1()
	{
		return new Vec2(x1, y1);
	}

	public Vec2 getControl2()
	{
		return new Vec2(x2, y2);
	}

	public Vec2 getEndPoint()
	{
		return new Vec2(x3, y3);
	}	
}
