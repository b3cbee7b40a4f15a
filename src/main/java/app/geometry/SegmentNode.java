/*
 * Marks a point on one curve of a contour, given by a curve, a parameter t and an anchor position,
 * and links such nodes through previous, next and nextAlt. The curve is cached together with the
 * contour's version. Once the version changes, getCurve drops the curve, t and cached length and
 * rebuilds them from the stored PathNode references by locating the anchor with parameterOf.
 * insertSorted keeps lists ordered by contour and position, sameLocation tests whether two nodes
 * coincide, and crossesPrevious decides whether this node and its previous one cross or only
 * touch.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SegmentNode
{
	public boolean flagged;
	/**
	 * Contour the cached curve came from; its version is compared with state to detect edits.
	 */
	public PathInfo contourRef;
	public Curve curve;
	public float t;
	public float offset;
	public SegmentNode previous, next, nextAlt;
	public PathNode startRef, endRef, tailRef;
	public Vec2 anchor;

	// contour version the cached curve belongs to
	public int state;

	// length along the contour, -1 while not computed
	public float cachedLength;

	public SegmentNode(Curve crv, float t)
	{
		// A parameter at the very end of a curve is moved to the start of the next one, so one
		// point has one form: t = 0.9999999 on curve 2 becomes t = 0 on curve 3. A curve with no
		// next curve keeps its t.
		if (t > 1 - 4e-7f)
		{
			Curve nextCurve = crv.getNextCurve();
			if (nextCurve != null)
			{
				crv = nextCurve;
				t = 0;
			}
		}

		this.flagged = false;
		state = 0;
		setCurve(crv);
		cachedLength = -1;
		this.t = t;
		offset = 0;
		this.anchor = new Vec2(crv.pointAt(t));
	}

	public SegmentNode(Curve crv, float t, Vec2 anchor, boolean flagged, float offset)
	{
		if (t > 1 - 4e-7f)
		{
			Curve nextCurve = crv.getNextCurve();
			if (nextCurve != null)
			{
				crv = nextCurve;
				t = 0;
			}
		}

		this.flagged = flagged;
		state = 0;
		setCurve(crv);
		cachedLength = -1;
		this.t = t;
		this.offset = offset;

		// A NaN anchor means none was given, so it is taken from the curve at t.
		if (anchor.isNaN())
			this.anchor = new Vec2(crv.pointAt(t));
		else
			this.anchor = new Vec2(anchor);
	}

	/**
	 * Returns a shallow copy of entries with each entry's previous node added in sorted position;
	 * duplicates are not checked.
	 */
	public static ArrayList<SegmentNode> cloneSorted(ArrayList<SegmentNode> entries)
	{
		ArrayList<SegmentNode> result = (ArrayList<SegmentNode>) entries.clone();
		for (int i = entries.size() - 1; i >= 0; --i)
		{
			insertSorted(result, entries.get(i).previous, false);
		}
		return result;
	}

	/**
	 * Inserts crossing into a list ordered first by contour sortKey and then by curve index plus
	 * t, and returns it. With checkExisting, a node at the same location is returned instead and
	 * nothing is inserted; the last match in list order wins. If the new node is flagged, the
	 * match and its previous node become flagged.
	 */
	public static SegmentNode insertSorted(ArrayList<SegmentNode> entries, SegmentNode crossing, boolean checkExisting)
	{
		int size = entries.size();

		if (size == 0)
		{
			entries.add(0, crossing);
			return crossing;
		}
		
		if (checkExisting)
		{
			// check for existing crossings
			size = entries.size();
			SegmentNode matching = null;

			for (int i = 0; i < size; ++i)
			{
				SegmentNode test = entries.get(i);
				if (!crossing.copyAnchor().isWithin(test.copyAnchor(), 2e-7f)) continue;
				if (crossing.sameLocation(test, false))
				{
					matching = test;
				}
			}

			if (matching != null)
			{
				if (crossing.flagged)
				{
					matching.previous.flagged = matching.flagged = true;
				}
				return matching;
			}
			
		}

		int b = 0, e = size - 1;

		// Equal keys move right, so a new node goes after those already present: with keys 0.2,
		// 1.5, 2.0 a new 1.5 is inserted at position 2.
		while (b <= e)
		{
			int mid = (b + e) >> 1;

			SegmentNode test = entries.get(mid);

			PathInfo b1 = crossing.getContour();
			PathInfo b2 = test.getContour();
			float result;

			if (b1 == b2) // same contour
			{
				// Index plus t gives one position along the contour, e.g. curve 2 at t 0.25 is
				// 2.25.
				result = (crossing.getIndex() + crossing.getT()) - (test.getIndex() + test.getT());
			}
			else
			{
				result = b1.sortKey - b2.sortKey;
			}

			if (result < 0)
				e = mid - 1;
			else
				b = mid + 1;
		}

		entries.add(b, crossing);
		return crossing;
	}

	public void setStartRef(PathNode startRef)
	{
		this.startRef = startRef;
	}

	/**
	 * Moves this node onto node's previous curve. setCurve clears startRef and stores the curve's
	 * start node in endRef. So startRef is set afterwards, and t becomes 0 only when node is that
	 * start node, otherwise 1.
	 */
	public void relinkTo(PathNode node)
	{
		setCurve(node.getPreviousCurve());
		setStartRef(node);
		t = ((node == endRef) ? 0 : 1);
		anchor.set(node.point);
	}

	public PathInfo getTangentPoint()
	{
		Curve c = getCurve();
		return (c != null) ? c.contourAt(getT()) : null;
	}

	/**
	 * Re-reads t by locating the anchor on node's curve. -100 is the not-found value, also used by
	 * getCurve for a discarded t. On failure t is left at -100 and null is returned.
	 */
	public Curve resolveCurve(PathNode node)
	{
		Curve test = (node != null) ? node.getCurve() : null;
		if (test != null)
		{
			t = test.parameterOf(anchor);
			if (t != -100)
			{
				setCurve(test);
				setStartRef(node);
				return test;
			}
		}

		return null;
	}

	/**
	 * Without a previous node there is nothing to cross. Two interior parameters cross unless
	 * isTangential holds. At a curve end, the directions into and out of the point are taken from
	 * the neighbouring curves and compared by angle.
	 */
	public boolean crossesPrevious()
	{
		if (previous == null)
			return false;

		float tA = getT(), tB = previous.getT();

		// whether each parameter lies inside its curve rather than at an end point
		boolean hasTA = tA > 4e-7f && tA < 1 - 4e-7f;
		boolean hasTB = tB > 4e-7f && tB < 1 - 4e-7f;

		if (hasTA && hasTB)
		{
			// fast tangential intersection check
			return !isTangential();
		}

		/* Algorithm below does a more costly crossing test */
		Curve a0 = getCurve(), a1 = a0, b0 = previous.getCurve(), b1 = b0;

		// get end curve
		if (tA <= 4e-7f) a0 = a0.getPreviousCurve();
		if (tB <= 4e-7f) b0 = b0.getPreviousCurve();
		if (tA >= 1 - 4e-7f) a1 = a1.getNextCurve();
		if (tB >= 1 - 4e-7f) b1 = b1.getNextCurve();

		// An end with no neighbouring curve gives false.
		if (a0 == null || a1 == null || b0 == null || b1 == null) return false;

		Vector<Float> vals = new Vector<>();

		if (!hasTA)
		{
			vals.add(a0.getLength());
			vals.add(a1.getLength());
		}

		if (!hasTB)
		{
			vals.add(b0.getLength());
			vals.add(b1.getLength());
		}

		// Probe distance is the shortest involved curve length over 64, e.g. lengths 10 and 32
		// give 10 / 64 = 0.15625.
		float v_b = vals.elementAt(0);
		for (int i = 1; i < vals.size(); ++i)
			v_b = Math.min(v_b, vals.elementAt(i));

		// short distance along the curves to probe their directions
		float t_S = v_b / 64.0f;
		Vec2 A = copyAnchor();
		// Each direction is a vector from the anchor. At an interior parameter it follows the
		// derivative, reversed for the incoming side; otherwise it points toward the point sampled
		// with getPoint at t_S or -t_S on the neighbouring curve.
		Vec2 tA1 = hasTA ? a1.derivativeAt(tA) : a1.getPoint(t_S, false).subtract(A);
		Vec2 tA0 = hasTA ? tA1.negate() : a0.getPoint(-t_S, false).subtract(A);
		Vec2 tB1 = hasTB ? b1.derivativeAt(tB) : b1.getPoint(t_S, false).subtract(A);
		Vec2 tB0 = hasTB ? tB1.negate() : b0.getPoint(-t_S, false).subtract(A);

		float a0_deg = tA0.getAngleDegrees();
		float a1_deg = tA1.getAngleDegrees();
		float b0_deg = tB0.getAngleDegrees();
		float b1_deg = tB1.getAngleDegrees();

		boolean intersects = false;

		if (hasTA)
		{
			// The nodes cross when one pair of directions is split by the other: exactly one of
			// them lies in the arc from the other pair's first angle to its second, and likewise
			// for the reverse arc. When A is interior the A directions are tested against arcs of
			// the B directions, otherwise the reverse.
			if ((isBetween(a0_deg, b0_deg, b1_deg) != isBetween(a1_deg, b0_deg, b1_deg)) && 
					(isBetween(a0_deg, b1_deg, b0_deg) != isBetween(a1_deg, b1_deg, b0_deg)))
			{
				intersects = true;
			}
		}
		else
		{
			if ((isBetween(b0_deg, a0_deg, a1_deg) != isBetween(b1_deg, a0_deg, a1_deg)) &&
					(isBetween(b0_deg, a1_deg, a0_deg) != isBetween(b1_deg, a1_deg, a0_deg)))
			{
				intersects = true;
			}
		}

		return intersects;
	}

	/**
	 * Open-interval test on angles that handles wrap-around: when min > max the range crosses 0,
	 * so with min 350 and max 10 a value of 5 is inside and 180 is not.
	 */
	public boolean isBetween(float v, float min, float max)
	{
		if (min < max)
		{
			return v > min && v < max;
		}
		else
		{
			return v > min || v < max;
		}
	}

	/**
	 * Returns false without a previous node or when the two tangents are not parallel.
	 */
	public boolean isTangential()
	{
		if (previous != null && getTangent().isParallelTo(previous.getTangent()))
		{
			Curve a = getCurve(), b = previous.getCurve();
			// two straight curves only count when their directions give no defined result
			return !a.isStraight() || !b.isStraight() || a.getDirection().intersect(b.getDirection()).isNaN();
		}

		return false;
	}

	/**
	 * True for the same node, or for the same contour with anchors within 2e-7 and matching
	 * positions; positions compare index plus t first, then lengths along the contour. Unless
	 * testOnlyAnchors, the previous nodes must match too. That check passes testOnlyAnchors true,
	 * so it goes only one level back.
	 */
	public boolean sameLocation(SegmentNode other, boolean testOnlyAnchors)
	{
		boolean valid = this == other;

		if (!valid && getContour() == other.getContour())
		{
			valid = copyAnchor().isWithin(other.copyAnchor(), 2e-7f);
			if (valid)
			{
				Curve a = getCurve(), b = other.getCurve();
				// Across the wrap between last and first curve the last one counts as index -1, so
				// t = 1 on the last curve gives 0 and matches t = 0 on the first.
				int a_idx = a.isLast() && b.isFirst() ? -1 : a.getIndex();
				int b_idx = b.isLast() && a.isFirst() ? -1 : b.getIndex();

				valid = abs((a_idx + getT()) - (b_idx + other.getT())) < 4e-07;

				if (!valid)
				{
					// fall back to the lengths along the contour, also across its wrap-around
					float len_diff = Math.abs(getAccumLength() - other.getAccumLength());
					valid = len_diff < 2e-7f || (Math.abs(getContour().getLength() - len_diff) < 2e-7f);
				}

				if (valid && !testOnlyAnchors)
				{
					valid = (previous == null && other.previous == null) || (previous != null && other.previous != null && previous.sameLocation(other.previous, true));
				}
			}
		}

		return valid;
	}

	/**
	 * Local float helper used by the tolerance checks here.
	 */
	private static float abs(float value)
	{
		return Math.abs(value);
	}

	public Curve getCurve()
	{
		// A changed contour version invalidates the cached curve, t and length; resolving again
		// through setCurve stores the new version.
		if (contourRef != null && contourRef.version != state)
		{
			t = -100;
			curve = null;
			cachedLength = -1;
		}

		if (curve != null)
		{
			return curve;
		}
		else
		{
			// Tries startRef, then endRef, then the node before tailRef; each try locates the
			// anchor on that node's curve.
			Curve test = resolveCurve(startRef);
			test = test != null ? test : resolveCurve(endRef);
			test = test != null ? test : resolveCurve(tailRef.getPreviousNode());
			return test;
		}
	}

	public float getOffsetLength()
	{
		Curve c = getCurve();
		float t_c = getT();
		// Length from the curve start to t, or 0 when the curve or t is unresolved.
		return (t_c != -100 && c != null) ? c.lengthBetween(0, t_c) : 0;
	}

	public int getIndex()
	{
		Curve c = getCurve();
		return (c != null) ? c.getIndex() : -1;
	}

	public Vec2 getPoint()
	{
		Curve c = getCurve();
		float t_c = getT();
		// INVALID_POINT is returned when the curve or t cannot be resolved.
		return (t_c != -100 && c != null) ? c.getPoint(t_c, true) : GeometryUtils.INVALID_POINT;
	}

	/**
	 * Sum of the lengths of all curves before this one plus the offset on it, cached with -1 as
	 * not computed. Curves of length 3 and 4 before an offset of 1.5 give 8.5.
	 */
	public float getAccumLength()
	{
		if (cachedLength == -1)
		{
			float value = 0;
			PathInfo c = getContour();
			int idx = getIndex();
			if (c != null && idx != -1)
			{
				List<Curve> curves = c.getCurves();
				for (int i = 0; i < idx; ++i)
				{
					value += curves.get(i).getLength();
				}
			}
			value += getOffsetLength();
			cachedLength = value;
		}
		return cachedLength;
	}

	public PathInfo getContour()
	{
		Curve c = getCurve();
		return (c != null) ? c.contour : null;
	}

	public Vec2 copyAnchor()
	{
		return new Vec2(anchor);
	}

	public Vec2 getTangent()
	{
		Curve c = getCurve();
		float t = getT();
		return (t != -100 && c != null) ? c.getTangent(t, true) : GeometryUtils.INVALID_POINT;
	}

	public float getT()
	{
		Curve c = getCurve();
		float val = t;
		// A discarded t is recomputed lazily from the anchor once a curve is available.
		if (c != null && val == -100)
		{
			val = t = c.parameterOf(anchor);
		}
		return val;
	}

	public SegmentNode getPrevious()
	{
		return previous;
	}

	public SegmentNode getNext()
	{
		return next;
	}

	public SegmentNode getNextAlt()
	{
		return nextAlt;
	}

	public PathNode getStartRef()
	{
		return startRef;
	}

	public void setCurve(Curve curve)
	{
		// A null curve leaves everything unchanged. Otherwise the contour and its current version
		// are recorded, startRef is cleared, endRef takes the curve's start node and tailRef its
		// end node.
		if (curve == null) return;
		contourRef = curve.contour;
		state = contourRef != null ? contourRef.version : 0;
		this.curve = curve;
		setStartRef(null);
		setEndRef(curve.getStartNode());
		setTailRef(curve.getEndNode());
	}

	public void setPrevious(SegmentNode previous)
	{
		this.previous = previous;
	}

	public void setNext(SegmentNode next)
	{
		this.next = next;
	}

	public void setNextAlt(SegmentNode nextAlt)
	{
		this.nextAlt = nextAlt;
	}

	/**
	 * Like relinkTo but with node's own curve, so t is 0 when node starts it and 1 otherwise.
	 */
	public void attachTo(PathNode node)
	{
		setCurve(node.getCurve());
		setStartRef(node);
		t = ((node == endRef) ? 0 : 1);
		anchor.set(node.point);
	}

	public void setEndRef(PathNode endRef)
	{
		this.endRef = endRef;
	}

	public void setTailRef(PathNode tailRef)
	{
		this.tailRef = tailRef;
	}
}
