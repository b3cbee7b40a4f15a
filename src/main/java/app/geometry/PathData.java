/*
 * Keeps a vector path as a flat list of typed points (move, line, the three entries of a cubic,
 * close) and edits it in place. Most geometric operations turn the points into PathBuilder
 * subpaths with toSubpaths, work on those curves (trim, intersect, combine, outline), then write
 * the result back with setFromCurves, which appends through appendCurve. A cubic is always stored
 * as three consecutive entries typed 2, 3, 3, and drawTo, toSubpaths and isSimple read them as one
 * group. Instances are shared through a static pool: initPool must run before obtain or recycle,
 * and a recycled object is cleared and must not be used again. toSubpaths also normalises the
 * point list, so even read-only-looking queries such as hasPointNear can change it.
 */
package app.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.sector.geom.PathPoints;
import app.pool.ObjectPool;
import app.pool.ObjectPools;
import app.pool.factory.PathDataPoolFactory;
import app.pool.factory.PathDataPoolPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Point types in the vector: 0 starts a subpath, 1 is a line end, 2 begins a cubic whose next two
 * entries (both 3) are the second control and the end, and 4 closes the current subpath.
 */
public class PathData {
	/**
	 * Shared pool behind obtain and recycle; it is null until initPool assigns it, so both calls
	 * need initPool to have run first.
	 */
	public static ObjectPool<PathData> pool;
	
	/**
	 * Only cleared in this class (constructor and clearChanged); isChanged just reports it.
	 */
	public boolean changed;
	// point types: 0 move, 1 line, 2 first control of a cubic, 3 second control / cubic end, 4 close
	public Vector<PathPoints> points;
	
	/**
	 * Reuses a pooled instance when the pool hands one back, otherwise allocates a new one; pooled
	 * instances were emptied by recycle, so either way the caller gets an empty path.
	 */
	static public PathData obtain() {
		PathData o = pool.get();
		if(o == null) {
			o = new PathData();
		}
		return o;
	}

	public PathData() {
		changed = false;
		points = new Vector<PathPoints>();
	}
	
	/**
	 * Converts this path to subpaths and reports whether any curve's nearest point to p lies
	 * closer than range; the builder is released on both the early-true exit and the final false
	 * exit.
	 */
	public boolean hasPointNear(PointF p, float range) {
		PathBuilder builder = PathBuilder.obtain();
		this.toSubpaths(builder);
		for (int i=0; i < builder.subpaths.size(); i++) {
			List<Curve> curves = builder.subpaths.get(i).getCurves();
			for (int p1=0; p1 < curves.size(); p1++) {
				Curve c = curves.get(p1);
				// Strict comparison, so a curve exactly range away does not count as near.
				if (c.nearestPoint(new Vec2(p.x, p.y)).offset < range) {
					builder.release();
					return true;
				}
			}
		}
		builder.release();
		return false;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
	public void lineTo(float x, float y) {
		lineTo(new PointF(x, y));
	}
	
	/**
	 * No move is inserted on an empty path; toSubpaths later retypes a leading non-move entry as a
	 * move.
	 */
	public void lineTo(PointF p) {
		points.add(new PathPoints(p, 1));
	}
	
	/**
	 * Replaces this path with a sampled offset polyline of source: each source subpath is walked
	 * in steps of distBetweenPoints, and every sample is pushed sideways from the path by a width
	 * that depends on distance through PointMath.taper. Example: a 35-long subpath with steps of
	 * 10 gets samples at 10, 20 and 30, then its end point. An empty source leaves this path
	 * untouched.
	 */
	public void addOutline(PathData source, float outlineWidth, float distBetweenPoints) {
		if (source.pointCount() == 0) {
			return;
		}
		PathData result = PathData.obtain();
		
		PathBuilder sourceBuilder = PathBuilder.obtain();		
		source.toSubpaths(sourceBuilder);
		
		for (int pathCount=0; pathCount < sourceBuilder.subpaths.size(); pathCount++) {	
			PathInfo srcInfo = sourceBuilder.subpaths.get(pathCount);
			if (srcInfo == null) {
				continue;
			}
			
			// Index of the last node, used to pick the end point of an open subpath.
			int numberAnchors = srcInfo.nodes.size() - 1;
			float srcPathLength = srcInfo.getLength();
			PointF finderPt = new PointF();
			PathData src = PathData.obtain();
			PointF startPt = new PointF();
			PointF endPt = new PointF();
			startPt.set(srcInfo.nodes.get(0).point.toPointF());
			// A closed subpath ends on its own start point so the outline returns to where it
			// began.
			endPt.set(srcInfo.isClosed() ? startPt : srcInfo.nodes.get(numberAnchors).point.toPointF());
			src.moveTo(startPt);
			
			final float taperToCurvePercent = 0.05f;
			for (float distFromStart=distBetweenPoints; distFromStart < srcPathLength; distFromStart+=distBetweenPoints) {
				// The sideways distance is outlineWidth scaled by taper of 5% of the distance
				// travelled, so it changes along the path instead of staying constant.
				float finderLine = PointMath.taper(taperToCurvePercent * distFromStart) * outlineWidth;
				
				SegmentNode segment = srcInfo.segmentAt(distFromStart);
				if (segment != null) {
					Vec2 v = segment.getTangent();
					PointF np = segment.copyAnchor().toPointF();

					// (v.y, -v.x) is the tangent turned a quarter turn, so the sample moves off
					// the path perpendicular to it; if segmentAt returns null, finderPt keeps its
					// previous value and that point is added again.
					finderPt.x = np.x + v.y * finderLine;
					finderPt.y = np.y - v.x * finderLine;
				}
				src.lineTo(finderPt);
			}
			src.lineTo(endPt);
			if (srcInfo.isClosed()) {
				src.closePath();
			}
			result.appendPath(src);
			src.recycle();
		}
		// Copy into this path before recycling result, because recycle clears result's points.
		replaceWith(result);
		sourceBuilder.release();
		result.recycle();
	}

	public void moveTo(float x, float y) {
		moveTo(new PointF(x, y));
	}
	
	public void moveTo(PointF p1) {
		PathPoints pp = new PathPoints(p1, 0);
		points.add(pp);
	}
	
	/**
	 * Clears the points before returning the object to the pool so the next obtain receives an
	 * empty path; the caller must drop its reference afterwards.
	 */
	public void recycle() {
		reset();
		pool.recycle(this);
	}

	public void clearChanged() {
		changed = false;
	}
	
	public void clearPoints() {
		points.clear();
	}
	
	/**
	 * Reverses every subpath in place: interior entries are mirrored end to end (types and
	 * points), then all points shift one slot toward the start and the old start point goes last.
	 * Example: M A, L B, L C, L D becomes M D, L C, L B, L A. A cubic M A, 2 c1, 3 c2, 3 B first
	 * comes out as types 0,3,3,2 and the final pass retypes it to M B, 2 c2, 3 c1, 3 A.
	 */
	public void reverseSegments()
	{
		// reverse order of points and handles for shape so you can fill hollow areas
		int endingIndex = points.size() -1;
		// Used only by the type-fixing pass after all subpaths are reversed.
		int fixIndex = 0;
		int newStartIndex = 1;
		int startIndex = 0;
		// Each pass handles one subpath from startIndex up to the entry before the next move or
		// close point; an empty path never enters the loop.
		while ( newStartIndex < points.size() ) {
			// find the end of the current subpath
			for(; newStartIndex < points.size(); newStartIndex++) {
				PathPoints p = points.get(newStartIndex);
				if ( p != null ) {
					if ( p.type == 0 || p.type == 4 ) {
						endingIndex = newStartIndex - 1;
						break;
					}
				}
			}
			
			// No further move or close was found, so the last subpath runs to the end of the list.
			if ( newStartIndex >= points.size() ) {
				newStartIndex = points.size() - 1;
				endingIndex = newStartIndex;
			}
			
			// must do start point first!
			PointF tempP = new PointF();
			// The shift loop below overwrites the start slot, so its point is saved to become the
			// new last point.
			tempP.set(points.elementAt(startIndex).p);
			
			int e = endingIndex;
			// Swaps pairs from both ends of the interior toward the middle; the start entry keeps
			// its move type and is excluded.
			for(int i = startIndex + 1; i < e; i++, e--) {
				// swap the types
				int tempT = points.elementAt(i).type;
				points.elementAt(i).type = points.elementAt(e).type;
				points.elementAt(e).type = tempT;

				// swap the points
				PointF swapP = new PointF();
				swapP.set(points.elementAt(i).p);
				points.elementAt(i).p.set(points.elementAt(e).p);
				points.elementAt(e).p.set(swapP);
			}
			
			// Moves each point one slot toward the start while leaving types where they are, which
			// completes the reversal of the point order.
			while (startIndex < endingIndex) {
				// only set the point
				PointF target = points.elementAt(startIndex).p;
				startIndex++;
				target.set(points.elementAt(startIndex).p);
			}
			points.elementAt(endingIndex).p.set(tempP);

			// A close entry stays after its reversed subpath and is skipped, so the next subpath
			// begins at the following move.
			if ( points.elementAt(newStartIndex).type == 4 )
				newStartIndex++;
			
			startIndex = newStartIndex;
			newStartIndex = startIndex + 1;
			endingIndex = e;
		}
		
		// now fix the cubic control types after reversal
		for(; fixIndex < points.size(); fixIndex++) {
			// Reversed cubics read 3,3,2; the first 3 of such a run becomes 2 and the next two
			// become 3, and the index jumps past the group so it is not reprocessed.
			if ( points.elementAt(fixIndex).type == 3 && fixIndex < points.size() - 2 ) {
				points.elementAt(fixIndex).type = 2;
				points.elementAt(fixIndex + 1).type = 3;
				fixIndex += 2;
				points.elementAt(fixIndex).type = 3;
			}
		}
	}
		
	/**
	 * Round all points in a path.
	*/
	public void roundPoints() {
		// Math.round rounds halves toward positive infinity, so 2.5 becomes 3 and -2.5 becomes -2;
		// close entries keep their coordinates.
		for(int i = 0; i < points.size(); i++) {
			PathPoints directions = points.elementAt(i);

			if (directions.type != 4) {
				directions.p.x = Math.round(directions.p.x);
				directions.p.y = Math.round(directions.p.y);
			}
		}
	}
	
	/**
	 * Matrix.setScale without a pivot scales about the origin, so the path also moves unless it
	 * touches (0,0).
	 */
	public void scale(float dx, float dy) {
		Matrix m = new Matrix();
		m.setScale(dx, dy);
		transform(m);
	}
	
	/**
	 * Builds a new PathPoints from each entry of pd, after dropping this path's own points;
	 * changed is not touched.
	 */
	public void copyFrom(PathData pd) {
		points.clear();
		for (int i=0; i < pd.points.size(); i++) {
			points.add(new PathPoints(pd.points.get(i)));
		}
	}
	
	/**
	 * Replaces each sharp corner between two straight lines with a cubic of radius rad, cut down
	 * per corner to half of the shorter neighbouring segment. Example: corner (0,0) between
	 * (-100,0) and (0,100) with rad 10 moves the incoming line end to (-10,0), adds controls
	 * (-4.48,0) and (0,4.48) and ends the cubic at (0,10) before the line to (0,100). Corners that
	 * touch a cubic, and nearly straight or doubled-back corners, are copied unchanged. A zero
	 * radius returns at once.
	 */
	public void roundCorners(float rad) {
		if(rad == 0 ) {
			return;
		}
	
		Vector<PathPoints> newPath = new Vector<PathPoints>();
		
		PointF p1 = new PointF();
		PointF p2 = new PointF();
		PointF p3 = new PointF();

		float p1p2dist;
		float p2p3dist;
		float angle1;
		float angle2;
		float angleDiff;
		// Index of the current subpath's move in the old list, used by the close case to find its
		// first segment.
		int subpathStart = -1;
		// Index of the same move in newPath, so the close case can move it to the end of the
		// rounded corner.
		int newSubpathStart = -1;
		
		// Fraction of the corner offset at which both cubic controls are placed.
		float kappa = 0.448f;
		// Keeps the requested radius so each corner starts from it again after an earlier corner
		// shortened rad.
		float reqRad = rad;
	   
		for(int i = 0; i < points.size(); i++) {
			if(points.elementAt(i).type == 0) {
				newPath.add(new PathPoints(points.elementAt(i)));
				newSubpathStart = newPath.size() - 1;
				subpathStart = i;
			} 
			else if(points.elementAt(i).type == 1) {
				// A line straight after a move has no corner at its start yet.
				if(points.elementAt(i - 1).type == 0) {
					newPath.add(new PathPoints(points.elementAt(i)));
				} 
				else if(points.elementAt(i - 1).type == 1) {
					p1.set(points.elementAt(i - 2).p);
					p2.set(points.elementAt(i - 1).p);
					p3.set(points.elementAt(i).p);
					
					// Calculate vector between P2P1 and the X axis.
					angle1 = (float) Math.atan2(p1.y - p2.y, p1.x - p2.x);
	 
					// Calculate vector between P2P3 and the X axis.
					angle2 = (float) Math.atan2(p3.y - p2.y, p3.x - p2.x);
	 
					// Calculate angular difference between the two vectors;
					angleDiff = (angle2 - angle1);
	 
					// Bypass if lines between P1P2 and P2P3 are parallel
					if(Math.abs(angleDiff) < 0.001 || Math.abs(Math.abs(angleDiff) - Math.PI) < 0.001) {
						newPath.add(new PathPoints(points.elementAt(i)));
						continue;
					}
	 
					// Calculate distances between the points in the path
					p1p2dist = (float) Math.sqrt(Math.pow(p1.x -  p2.x, 2) + Math.pow(p1.y - p2.y, 2));
					p2p3dist = (float) Math.sqrt(Math.pow(p2.x -  p3.x, 2) + Math.pow(p2.y - p3.y, 2));
	 
					// Limit the radius of the roundings to 1/2 of the neighboring path
					// segments.
					rad = reqRad;
					// Example: with rad 10 and a 12-long incoming segment, 12 < 20, so rad becomes
					// 6 for this corner.
					if(p1p2dist < rad * 2) {
						// rad is reset to the requested radius before each corner, so a shortened
						// radius applies to this corner only.
						rad = p1p2dist * 0.5f;
					}
					if(p2p3dist < rad * 2) {
						rad = p2p3dist * 0.5f;
					}
	 
					float tmpx1 = (float) Math.cos(angle1) * rad;
					float tmpy1 = (float) Math.sin(angle1) * rad;
	 
					float tmpx2 = (float) Math.cos(angle2) * rad;
					float tmpy2 = (float) Math.sin(angle2) * rad;
					
					// snap tiny offsets to zero
					if(Math.abs(tmpx1) < 0.01) {
						tmpx1 = 0;
					}
					if(Math.abs(tmpy1) < 0.01) {
						tmpy1 = 0;
					}
					if(Math.abs(tmpx2) < 0.01) {
						tmpx2 = 0;
					}
					if(Math.abs(tmpy2) < 0.01) {
						tmpy2 = 0;
					}
	 
					PointF roundpoint = new PointF();
					PointF roundpoint2 = new PointF();
					PointF frontctl2 = new PointF();
					PointF backctl1 = new PointF();
					
					roundpoint.x = p2.x + tmpx1;
					roundpoint.y = p2.y + tmpy1;
					roundpoint2.x = p2.x + tmpx2;
					roundpoint2.y = p2.y + tmpy2;
					
					frontctl2.x = p2.x + tmpx1 * kappa;
					frontctl2.y = p2.y + tmpy1 * kappa;
					backctl1.x = p2.x + tmpx2 * kappa;
					backctl1.y = p2.y + tmpy2 * kappa;
	
					// adjust the previous point to be the start of the round curve
					PathPoints elles = newPath.lastElement();
					elles.p.set(roundpoint);

					PathPoints c1 = new PathPoints(frontctl2, 2);
					PathPoints c2 = new PathPoints(backctl1, 3);
					PathPoints ec = new PathPoints(roundpoint2, 3);
					newPath.add(c1);
					newPath.add(c2);
					newPath.add(ec);
					// The original line end, reached from the end of the curve, is kept as the
					// next straight segment.
					newPath.add(new PathPoints(points.elementAt(i)));
				}
				else {
					newPath.add(new PathPoints(points.elementAt(i)));
				}
			}
			else if(points.elementAt(i).type == 4) {
				// Rounds the corner at the point just before the close, using the subpath's first
				// segment as the outgoing edge; both edges must be lines.
				if(points.elementAt(subpathStart + 1).type == 1 && 
					points.elementAt(i - 1).type == 1) {
 
					p1.set(points.elementAt(i - 2).p);
					p2.set(points.elementAt(i - 1).p);
					// The outgoing edge runs to the first line end after the move, because the
					// close itself carries no segment of its own.
					p3.set(points.elementAt(subpathStart + 1).p);
	 
					// Calculate vector between P2P1 and the X axis.
					angle1 = (float) Math.atan2(p1.y - p2.y, p1.x - p2.x);
	 
					// Calculate vector between P2P3 and the X axis.
					angle2 = (float) Math.atan2(p3.y - p2.y, p3.x - p2.x);
	 
					// Calculate angular difference between the two vectors;
					angleDiff = (angle2 - angle1);

					// Bypass if lines between P1P2 and P2P3 are parallel
					if(Math.abs(angleDiff) < 0.001 || Math.abs(Math.abs(angleDiff) - Math.PI) < 0.001) {
						newPath.add(new PathPoints(points.elementAt(i)));
						continue;
					}

					// Calculate distances between the points in the path
					p1p2dist = (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
					p2p3dist = (float) Math.sqrt(Math.pow(p2.x - p3.x, 2) + Math.pow(p2.y - p3.y, 2));
					rad = reqRad;
	 
					// Limit the radius of the roundings to 1/2 of the neighboring path
					// segments.
					if(p1p2dist < rad * 2) {
						rad = p1p2dist * 0.5f;
					}
					if(p2p3dist < rad * 2) {
						rad = p2p3dist * 0.5f;
					}
	 
					float tmpx1 = (float) Math.cos(angle1) * rad;
					float tmpy1 = (float) Math.sin(angle1) * rad;
	 
					float tmpx2 = (float) Math.cos(angle2) * rad;
					float tmpy2 = (float) Math.sin(angle2) * rad;
	
					// snap tiny offsets to zero
					if(Math.abs(tmpx1) < 0.01) {
						tmpx1 = 0;
					}
					if(Math.abs(tmpy1) < 0.01) {
						tmpy1 = 0;
					}
					if(Math.abs(tmpx2) < 0.01) {
						tmpx2 = 0;
					}
					if(Math.abs(tmpy2) < 0.01) {
						tmpy2 = 0;
					}
					
					PointF roundpoint = new PointF();
					PointF roundpoint2 = new PointF();
					PointF frontctl2 = new PointF();
					PointF backctl1 = new PointF();
						
					roundpoint.x = p2.x + tmpx1;
					roundpoint.y = p2.y + tmpy1;
					roundpoint2.x = p2.x + tmpx2;
					roundpoint2.y = p2.y + tmpy2;
													
					frontctl2.x = p2.x + tmpx1 * kappa;
					frontctl2.y = p2.y + tmpy1 * kappa;
					backctl1.x = p2.x + tmpx2 * kappa;
					backctl1.y = p2.y + tmpy2 * kappa;
	
					PathPoints elles = newPath.lastElement();
					elles.p.set(roundpoint);

					PathPoints c1 = new PathPoints(frontctl2, 2);
					PathPoints c2 = new PathPoints(backctl1, 3);
					PathPoints ec = new PathPoints(roundpoint2, 3);
					newPath.add(c1);
					newPath.add(c2);
					newPath.add(ec);

					// the subpath now starts at the end of the rounded corner
					newPath.elementAt(newSubpathStart).p.set(roundpoint2);
					PathPoints en = new PathPoints(roundpoint2, 4);
					newPath.add(en);
				}
				else {
					newPath.add(new PathPoints(points.elementAt(i)));
				}
			}
			else {
				newPath.add(new PathPoints(points.elementAt(i)));
			}
		}
		// Swaps the rebuilt list in only after the whole scan, since each corner reads its
		// neighbours from the unmodified old points.
		points.clear();
		points.addAll(newPath);
		newPath.clear();
	}
	
	/**
	 * Shortens a single-subpath path by startDist at the start and endDist at the end and returns
	 * true. It returns false and leaves the points as they were when there are zero or several
	 * subpaths, or when the two cuts together reach the whole length. Example: length 100 with 50
	 * and 50 gives 100 >= 100, so it returns false.
	 */
	public boolean trimBoth(float startDist, float endDist) {
		PathBuilder builder;
		PathBuilder ctempdest;
		
		builder = PathBuilder.obtain();
		ctempdest = PathBuilder.obtain();
		this.toSubpaths(builder);
		if (builder.subpaths.size() == 1) {
			if ((startDist + endDist) >= builder.subpaths.firstElement().getLength()) {
				builder.release();
				ctempdest.release();
				return false;
			}
			
			// Trims smaller than 0.0001 are skipped, so zero means no cut at that end.
			if (Math.abs(startDist - 0) > 0.0001f) {
				builder.trim(startDist);
				// After trim, subpath 0 is dropped and the rest is written back as the new points.
				builder.subpaths.remove(0);
				this.clearPoints();
				this.setFromCurves(builder);
			}
	
			if (Math.abs(endDist - 0) > 0.0001f) {
				// Rebuilt from the already start-trimmed points, so endDist is measured on the
				// shortened path.
				this.toSubpaths(ctempdest);
				// A negative distance is passed for the end cut, and the last subpath is then
				// dropped instead of the first.
				ctempdest.trim(-endDist);
				if (ctempdest.subpaths.size() > 0) {
					ctempdest.subpaths.remove(ctempdest.subpaths.size()-1);
				}
				this.clearPoints();
				this.setFromCurves(ctempdest);
			}

			builder.release();
			ctempdest.release();
			
			return true;
		} else {
			builder.release();
			ctempdest.release();
		}
		return false;
	}
	
	/**
	 * Unlike closePath, which appends a close entry to the last subpath, this rebuilds every
	 * subpath through applyMode with 4.
	 */
	public void close() {
		applyMode(4);
	}
	
	/**
	 * Subpaths are built before clearPoints because they are read from the current points;
	 * setFromCurves then writes back the builder's subpaths after setMode has been applied.
	 */
	public void applyMode(int closedState) {
		PathBuilder builder = PathBuilder.obtain();
		toSubpaths(builder);
		builder.setMode(closedState);
		clearPoints();
		setFromCurves(builder);
		builder.release();
	}
	
	/**
	 * Replaces this path with a filled outline around the first subpath of outside: two offset
	 * sides whose half-width falls linearly from width at the start to endSize at the end, a
	 * rounded cap behind the start, a pointed cap past the end when endSize is positive, and the
	 * right side reversed so the outline runs round. Straight pieces add one offset point at their
	 * end; curved pieces are sampled in steps of about distBetweenLines, skipping some steps on
	 * long curves. An outside with no points or no first subpath leaves this path unchanged.
	 */
	public void addTaperedStroke(PathData outside, float width, float endSize, float distBetweenLines, int strokeEndType) {
		if (outside == null || outside.getPoints() == null || outside.getPoints().size() < 1) {
			return;
		}
		
		PathBuilder sourceBuilder = PathBuilder.obtain();		
		outside.toSubpaths(sourceBuilder);
		PathInfo srcInfo = sourceBuilder.firstSubpath();
		if (srcInfo == null) {
			sourceBuilder.release();
			return;
		}

		// straight distance between the first and the last point
		double srcInfoLength = 0;
		if (outside.getPoints().size() > 1) {
			PointF p1 = outside.getPoints().firstElement().p;
			PointF p2 = outside.getPoints().lastElement().p;
			srcInfoLength = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
		}
		float srcPathLength = srcInfo.getLength();
		
		PointF tempDPtr = new PointF();		// left side point
		PointF tempDPtr2 = new PointF();	// right side point
	
		boolean widthTapersDown = false;
		if (strokeEndType == 2 || strokeEndType == 10)	{
			widthTapersDown = true;
		}

		// Width lost over the whole length. Example: width 10, endSize 2, length 200, distance 50
		// gives 10 - 50 * 8 / 200 = 8.
		float effectiveEnd = width - endSize;
		float distFromStart = 0;
		float currentWidth = width - ((distFromStart * effectiveEnd) / srcPathLength);
		if (distFromStart > srcPathLength) {
			distFromStart = srcPathLength;
		}
		
		SegmentNode segment = srcInfo.segmentAt(distFromStart);
		if (segment != null) {
			Vec2 v = segment.getTangent();
			PointF np = segment.copyAnchor().toPointF();

			// The left point is the anchor moved by (-v.y, v.x) times the width and the right
			// point by the opposite vector, so both sit across the path from each other.
			tempDPtr.x = np.x - v.y * currentWidth;
			tempDPtr.y = np.y + v.x * currentWidth;
			tempDPtr2.x = np.x + v.y * currentWidth;
			tempDPtr2.y = np.y - v.x * currentWidth;
		}
		
		PathData leftSide = PathData.obtain();
		PathData rightSide = PathData.obtain();
		leftSide.moveTo(tempDPtr);
		rightSide.moveTo(tempDPtr2);

		List<Curve> curves = srcInfo.getCurves();
		// previousWasDash and partialDashCount decide which sample steps on curves are emitted;
		// the count carries over from one curve to the next.
		boolean previousWasDash = true;		// first line will be a dash
		int partialDashCount = 0;
		for (int i=0; i < curves.size(); i++) {
			Curve c = curves.get(i);
			float ccCurveLength = c.getLength();
			
			if (c.isLinear() == false) {
				// Each curved piece is built in its own temporary pair starting at the current
				// side points, then joined onto the full sides.
				PathData lSide = PathData.obtain();
				PathData rSide = PathData.obtain();
				lSide.moveTo(tempDPtr);
				rSide.moveTo(tempDPtr2);

				float nextStopSpot = ccCurveLength + distFromStart;
				float dblBasis = distBetweenLines;

				// halve the step until the curve gets at least four of them (not below 2)
				while (ccCurveLength / dblBasis < 4 && dblBasis >= 2.0f) {
					dblBasis *= 0.5f;
				}
				currentWidth = width - ((distFromStart * effectiveEnd) / srcPathLength);

				if (distFromStart > srcPathLength) {
					distFromStart = srcPathLength;
				}

				segment = srcInfo.segmentAt(distFromStart);
				if (segment != null) {
					Vec2 v = segment.getTangent();
					PointF np = segment.copyAnchor().toPointF();
					
					tempDPtr.x = np.x - v.y * currentWidth;
					tempDPtr.y = np.y + v.x * currentWidth;
					tempDPtr2.x = np.x + v.y * currentWidth;
					tempDPtr2.y = np.y - v.x * currentWidth;
				}
				
				// The 0.1 margin keeps float drift from adding a tiny extra step at the end of a
				// curve or of the path.
				while (distFromStart < (nextStopSpot - 0.1) && distFromStart < (srcPathLength - 0.1)) {
					distFromStart += dblBasis;
					int adjustedDashType;

					// if we are past the end of the curve, make this final dash end on the endpoint
					if (distFromStart > nextStopSpot) {
						distFromStart = nextStopSpot;
						adjustedDashType = 0;
					} else {
						if (widthTapersDown) {
							adjustedDashType = 1;
						} else {
							adjustedDashType = 2;
						}
						
						// the more curve is left, the more steps are skipped between dashes
						float remaining = nextStopSpot - distFromStart;
						if (remaining < 30) {
							adjustedDashType = 0;
						}
						else if (remaining < 80) {
							if (widthTapersDown) {
								adjustedDashType = 0;
							} else {
								adjustedDashType = 1;
							}
						}
						else if (srcInfoLength > 200) {
							if (srcInfoLength > 15000 && remaining > 1500) {
								adjustedDashType = 200;								
							} else if (srcInfoLength > 8000 && remaining > 900) {
								adjustedDashType = 120;								
							} else if (srcInfoLength > 5000 && remaining > 600) {
								adjustedDashType = 80;								
							} else if (srcInfoLength > 3000 && remaining > 390) {
								adjustedDashType = 50;								
							} else if (srcInfoLength > 2000 && remaining > 320) {
								adjustedDashType = 40;								
							} else if (srcInfoLength > 1500 && remaining > 250) {
								adjustedDashType = 30;								
							} else if (srcInfoLength > 1000 && remaining > 200) {
								adjustedDashType = 20;								
							} else if (srcInfoLength > 600 && remaining > 140) {
								if (widthTapersDown) {
									adjustedDashType = 9;
								} else {
									adjustedDashType = 10;
								}
							} else if (srcInfoLength > 300 && remaining > 100) {
								if (widthTapersDown) {
									adjustedDashType = 4;
								} else {
									adjustedDashType = 5;
								}
							} else if (srcInfoLength > 200 && remaining > 80) {
								if (widthTapersDown) {
									adjustedDashType = 2;
								} else {
									adjustedDashType = 3;
								}
							}
						}
					}
					
					// After an emitted point, later steps only count up; with type 2, two steps
					// are skipped and the third step is emitted. Type 0 always falls through to
					// emit.
					if (previousWasDash == false && adjustedDashType != 0) {
						partialDashCount++;
						if (partialDashCount >= adjustedDashType) {
							previousWasDash = true;
							partialDashCount = 0;
						}
					}
					else {
						// Recomputed at the new distance so the width keeps tapering along the
						// curve.
						currentWidth = width - ((distFromStart * effectiveEnd) / srcPathLength);

						segment = srcInfo.segmentAt(distFromStart);
						if (segment != null) {
							Vec2 v = segment.getTangent();
							PointF np = segment.copyAnchor().toPointF();

							tempDPtr.x = np.x - v.y * currentWidth;
							tempDPtr.y = np.y + v.x * currentWidth;
							tempDPtr2.x = np.x + v.y * currentWidth;
							tempDPtr2.y = np.y - v.x * currentWidth;
						}
						
						lSide.lineTo(tempDPtr);
						rSide.lineTo(tempDPtr2);

						previousWasDash = false;
					}
				}
				
				// Each piece goes through close() and is then joined, with a line added only when
				// it does not start where the side currently ends.
				lSide.close();
				leftSide.appendJoined(lSide, true);
				rSide.close();
				rightSide.appendJoined(rSide, true);
				lSide.recycle();
				rSide.recycle();
			} else {
				// line - add it
				distFromStart = distFromStart + c.getLength();

				currentWidth = width - ((distFromStart * effectiveEnd) / srcPathLength);
				if (distFromStart > srcPathLength) {
					distFromStart = srcPathLength;
				}
				
				segment = srcInfo.segmentAt(distFromStart);
				if (segment != null) {
					Vec2 v = segment.getTangent();
					PointF np = segment.copyAnchor().toPointF();

					tempDPtr.x = np.x - v.y * currentWidth;
					tempDPtr.y = np.y + v.x * currentWidth;
					tempDPtr2.x = np.x + v.y * currentWidth;
					tempDPtr2.y = np.y - v.x * currentWidth;
				}
				
				leftSide.lineTo(tempDPtr);
				rightSide.lineTo(tempDPtr2);
			}
		}

		PathData leftEndCap = PathData.obtain();
		PathData rightEndCap = PathData.obtain();
		
		// cap at the start of the stroke
		if (leftSide.points.size() > 1 && rightSide.points.size() > 1) {
			float capSize = width * 1.2f;
			float backSize = width * 0.55f;
			float ctl_dist = 0.6f;
			
			PointF leftBackCtrl = new PointF();
			PointF rightBackCtrl = new PointF();
			PointF lNext = new PointF();
			PointF rNext = new PointF();
			lNext.set(leftSide.points.get(0).p);
			rNext.set(leftSide.points.get(1).p);
			
			float k = capSize * ctl_dist;
			// percentOffEnd = k / (k + pdist) makes (l - p*r) / (1 - p) equal l + (l - r) * k /
			// pdist, a point k beyond l, away from r. Example: l (0,0), r (10,0), k 6 gives p
			// 0.375 and control (-6,0).
			float pdist = (float) Math.sqrt((lNext.x-rNext.x)*(lNext.x-rNext.x) + (lNext.y-rNext.y)*(lNext.y-rNext.y));
			float percentOffEnd = k/(k + pdist); 
			// Two coincident points give no direction, so the control falls back onto the point
			// itself and the division by 1 - p is avoided.
			if (pdist == 0) {
				leftBackCtrl.x = lNext.x;
				leftBackCtrl.y = lNext.y;
			} else {
				leftBackCtrl.x = (lNext.x - percentOffEnd*rNext.x)/(1-percentOffEnd);
				leftBackCtrl.y = (lNext.y - percentOffEnd*rNext.y)/(1-percentOffEnd);
			}

			lNext.set(rightSide.points.get(0).p);
			rNext.set(rightSide.points.get(1).p);
			
			pdist = (float) Math.sqrt((lNext.x-rNext.x)*(lNext.x-rNext.x) + (lNext.y-rNext.y)*(lNext.y-rNext.y));
			if (pdist == 0) {
				rightBackCtrl.x = lNext.x;
				rightBackCtrl.y = lNext.y;
			} else {
				percentOffEnd = k/(k + pdist); 
				rightBackCtrl.x = (lNext.x - percentOffEnd*rNext.x)/(1-percentOffEnd);
				rightBackCtrl.y = (lNext.y - percentOffEnd*rNext.y)/(1-percentOffEnd);
			}
			
			PointF tp = new PointF();
			tp.set(outside.points.get(0).p);
			
			// The cap is drawn in path-local axes, reaching capSize back along negative x and
			// backSize to each side, then turned to the start tangent's angle.
			segment = srcInfo.segmentAt(0);
			if (segment != null) {
				float ang = segment.getTangent().getAngleDegrees();
				PointF tp2 = new PointF(tp.x - capSize, tp.y - backSize);
				PointF tp3 = new PointF(tp.x - capSize, tp.y);
				PointF tailForwardSource = new PointF(tp.x - capSize, tp.y + backSize);
				
				// rotate the cap points around the path start to follow its direction
				Matrix m = new Matrix();
				m.setTranslate(tp.x,  tp.y);
				m.preRotate(ang);
				m.preTranslate(-tp.x, -tp.y);
				float src[] = {tp2.x, tp2.y};
				m.mapPoints(src);
				tp2.x = src[0];
				tp2.y = src[1];
				float src2[] = {tp3.x, tp3.y};
				m.mapPoints(src2);
				tp3.x = src2[0];
				tp3.y = src2[1];
				float src3[] = {tailForwardSource.x, tailForwardSource.y};
				m.mapPoints(src3);
				tailForwardSource.x = src3[0];
				tailForwardSource.y = src3[1];
				
				// Runs from the right side's first point round the tip behind the start to the
				// left side's first point, so the left side can follow on without a joining line.
				leftEndCap.moveTo(rightSide.points.get(0).p);
				leftEndCap.cubicTo(rightBackCtrl, tp2, tp3);
				leftEndCap.cubicTo(tailForwardSource, leftBackCtrl, leftSide.points.get(0).p);
			}
		}
		
		// cap at the end of the stroke
		if (endSize > 0 && leftSide.points.size() > 1 && rightSide.points.size() > 1) {
			float capSize = 1.2f * endSize;
			float k = 0.6f * capSize;
			float backSize = endSize * 0.55f;
			
			PointF leftBackCtrl = new PointF();
			PointF rightBackCtrl = new PointF();
			
			PointF lNext = new PointF();
			PointF rNext = new PointF();
			lNext.set(leftSide.points.get(leftSide.points.size()-1).p);
			rNext.set(leftSide.points.get(leftSide.points.size()-2).p);
			
			float pdist = (float) Math.sqrt((lNext.x-rNext.x)*(lNext.x-rNext.x) + (lNext.y-rNext.y)*(lNext.y-rNext.y));
			float percentOffEnd = k/(pdist + k); 
			if (pdist == 0) {
				leftBackCtrl.x = lNext.x;
				leftBackCtrl.y = lNext.y;
			} else {
				leftBackCtrl.x = (lNext.x - percentOffEnd*rNext.x)/(1-percentOffEnd);
				leftBackCtrl.y = (lNext.y - percentOffEnd*rNext.y)/(1-percentOffEnd);
			}

			lNext.set(rightSide.points.get(rightSide.points.size()-1).p);
			rNext.set(rightSide.points.get(rightSide.points.size()-2).p);
			
			pdist = (float) Math.sqrt((lNext.x-rNext.x)*(lNext.x-rNext.x) + (lNext.y-rNext.y)*(lNext.y-rNext.y));
			percentOffEnd = k/(pdist + k); 
			if (pdist == 0) {
				rightBackCtrl.x = lNext.x;
				rightBackCtrl.y = lNext.y;
			} else {
				rightBackCtrl.x = (lNext.x - percentOffEnd*rNext.x)/(1-percentOffEnd);
				rightBackCtrl.y = (lNext.y - percentOffEnd*rNext.y)/(1-percentOffEnd);
			}

			PointF tp = new PointF();
			tp.set(outside.points.get(outside.points.size() - 1).p);
							
			// Sampling at the full length gives the tangent at the path end.
			segment = srcInfo.segmentAt(srcPathLength);
			if (segment != null) {
				float ang = segment.getTangent().getAngleDegrees();
				PointF tp2 = new PointF(tp.x + capSize, tp.y + backSize);
				PointF tp3 = new PointF(tp.x + capSize, tp.y);
				PointF tailForwardSource = new PointF(tp.x + capSize, tp.y - backSize);
				
				// rotate the cap points around the path end to follow its direction
				Matrix m = new Matrix();
				m.setTranslate(tp.x,  tp.y);
				m.preRotate(ang);
				m.preTranslate(-tp.x, -tp.y);
				float src[] = {tp2.x, tp2.y};
				m.mapPoints(src);
				tp2.x = src[0];
				tp2.y = src[1];
				float src2[] = {tp3.x, tp3.y};
				m.mapPoints(src2);
				tp3.x = src2[0];
				tp3.y = src2[1];
				float src3[] = {tailForwardSource.x, tailForwardSource.y};
				m.mapPoints(src3);
				tailForwardSource.x = src3[0];
				tailForwardSource.y = src3[1];
				
				// Goes from the end of the left side round the tip to the end of the right side,
				// which is where the reversed right side starts.
				rightEndCap.moveTo(leftSide.points.get(leftSide.points.size()-1).p);
				rightEndCap.cubicTo(leftBackCtrl, tp2, tp3);
				rightEndCap.cubicTo(tailForwardSource, rightBackCtrl, rightSide.points.get(rightSide.points.size()-1).p);
			}
		}
		
		// Cleared only here, after every read of outside; the outline order is start cap, left
		// side, end cap, then the reversed right side back toward the start.
		clearPoints();
		appendPath(leftEndCap);
		appendJoined(leftSide, true);

		appendJoined(rightEndCap, true);

		// Reversing makes the right side run from the end back to the start, so closePath finishes
		// the loop at the start cap's move.
		rightSide.reverseSegments();
		appendJoined(rightSide, true);

		closePath();

		leftEndCap.recycle();
		rightEndCap.recycle();
		leftSide.recycle();
		rightSide.recycle();

		// Released last because srcInfo and the segments read above come from this builder.
		sourceBuilder.release();
	}
	
	/**
	 * Replays the points into rp after resetting it; a type 2 entry takes the next two entries as
	 * one cubic, and a 2 with fewer than two entries after it is dropped. A lone type 3 draws
	 * nothing.
	 */
	public void drawTo(RecordedPath rp) {
		rp.reset();
		for(int i = 0; i < points.size(); i++) {
			PathPoints directions = points.elementAt(i);
			if (directions.type == 0) {
				rp.moveTo(directions.p.x, directions.p.y);
			} else if (directions.type == 1) {
				rp.lineTo(directions.p.x, directions.p.y);
			} else if (directions.type == 2) {
				if (i < points.size() - 2) {
					PathPoints p2 = points.elementAt(i + 1);
					PathPoints p3 = points.elementAt(i + 2);
					PathPoints p1 = directions;
					i += 2;
					
					rp.cubicTo(p1.p.x, p1.p.y, p2.p.x, p2.p.y, p3.p.x, p3.p.y);
				}
			} else if (directions.type == 4) {
				rp.close();
			} 
		}
	}
	
	/**
	 * Normalises the points first (which changes this path) and then starts a new PathInfo at each
	 * move. Lines, cubics and closes go to the open PathInfo; because a non-empty list then always
	 * begins with a move, none of them is silently lost. A close calls finish(1.0f) on the current
	 * subpath. The resulting list is handed to sbuilder.
	 */
	public void toSubpaths(PathBuilder sbuilder) {
		removeRedundantMoves();
		
		Vector<PathInfo> subpaths = new Vector<PathInfo>();
		PathInfo currentPathInfo = null;
		
		int count = points.size();
		for(int i=0; i < count; i++) {
			switch(points.get(i).type) {
				case 0:
					currentPathInfo = new PathInfo(sbuilder);
					subpaths.add(currentPathInfo);
					currentPathInfo.startAt(points.get(i).p.x, points.get(i).p.y);
					break;
				case 1:	{
					if (currentPathInfo != null) {
						currentPathInfo.addLine(points.get(i).p.x, points.get(i).p.y);
					}
					break;
				}
				case 2:
					if (i < points.size() - 2 && currentPathInfo != null) {
						Vec2 v1 = new Vec2(points.get(i).p.x, points.get(i).p.y);
						Vec2 v2 = new Vec2(points.get(i + 1).p.x, points.get(i + 1).p.y);
						i += 2;
						Vec2 v3 = new Vec2(points.get(i).p.x, points.get(i).p.y);
						currentPathInfo.addCurve(v1,  v2, v3);
					}
					break;
				case 3:
					// Index i already skipped these when their type 2 entry was handled.
					break;		// consumed together with the preceding control point
				case 4:
					if (currentPathInfo != null) {
						currentPathInfo.finish(1.0f);
					}
					break;
			}
		}
		sbuilder.setSubpaths(subpaths);
	}
	 
	/**
	 * Maps every entry in place, control points and close entries included, so curves keep their
	 * shape under the matrix.
	 */
	public void transform(Matrix m) {
		for(int i = 0; i < points.size(); i++) {
			PathPoints point = points.elementAt(i);
			float[] src = new float[2];
			src[0] = point.p.x;
			src[1] = point.p.y;
			m.mapPoints(src);
			point.p.x = src[0]; 
			point.p.y = src[1];
		}
	}
	
	public void translate(float dx, float dy) {
		for(int i = 0; i < points.size(); i++) {
			points.elementAt(i).p.x += dx;
			points.elementAt(i).p.y += dy;
		}
	}
	
	/**
	 * Starts a new subpath at (x1,y1) when the path is empty or closed; otherwise it links from
	 * the current end with a line, unless (x1,y1) already matches it by PointMath.samePoint. Then
	 * it adds a line to (x2,y2).
	 */
	public void addLinePair(float x1, float y1, float x2, float y2) {
		if (points.size() == 0 || points.lastElement().type == 4) {
			moveTo(x1, y1);
		}
		else {
			// avoid zero length segments
			if ( !PointMath.samePoint(points.lastElement().p, new PointF(x1, y1)) ) {
				lineTo(x1, y1);
			}
		}
		
		lineTo(x2, y2);
	}
	
	/**
	 * Both paths become subpaths, sbA.combineInto(sbB, sbC) produces the combined subpaths, and
	 * this path's points are replaced with them; cstroke is only read.
	 */
	public void combineWith(PathData cstroke) {
		PathBuilder sbA = PathBuilder.obtain();
		PathBuilder sbB = PathBuilder.obtain();
		
		this.toSubpaths(sbA);
		cstroke.toSubpaths(sbB);
		
		PathBuilder sbC = PathBuilder.obtain();

		sbA.combineInto(sbB, sbC);

		if (sbC != null) {
			this.clearPoints();
			setFromCurves(sbC);
			sbC.release();
		}
		
		sbA.release();
		sbB.release();
	}

	public void addSegment(PointF a, PointF b) {
		addLinePair(a.x, a.y, b.x, b.y);
	}
	
	/**
	 * Appends to tempGregs a decoration along every non-degenerate subpath of this path.
	 * ptBehavior picks the shape: 0 arcs on alternating sides, 1 or 2 arcs on one side, 3 a
	 * zigzag, 4 or 5 spikes on one side, 6 lines across the path in alternating directions. Each
	 * subpath is split into about length / segLength equal pieces. This path is only normalised by
	 * toSubpaths.
	 */
	public void addPattern(PathData tempGregs, int ptBehavior, float segLength, float distFromRibbonToArcs, float nibSize) {
		PathBuilder sbPattern = PathBuilder.obtain();
		this.toSubpaths(sbPattern);
		
		// -1 asks for arcs half a segment away from the path.
		if (distFromRibbonToArcs == -1) {
			distFromRibbonToArcs = segLength * 0.5f;
		}
		// Distance along the tangent from the arc apex to its controls.
		float extra = distFromRibbonToArcs * nibSize;
		PointF closeCtrl = new PointF();
		
		for(int pathCount=0; pathCount < sbPattern.subpaths.size(); pathCount++) {
			PathInfo borderInfo = sbPattern.subpaths.get(pathCount);

			// don't bother with degenerate paths
			if (borderInfo.isDegenerate()) {
				continue;
			}
		
			float lineLength = borderInfo.getLength();
			float dblNumberOfObjects = lineLength / segLength;
			int numberOfObjects = Math.round(dblNumberOfObjects);
			
			// closed paths with alternating patterns need an even number of pieces
			if (borderInfo.isClosed() && (ptBehavior == 0 || ptBehavior == 3 || ptBehavior == 6)
					&& (numberOfObjects % 2) != 0) {
				// Rounds toward the true count. Example: length 91, segLength 10 gives 9.1,
				// rounded 9, odd and below 9.1, so 10; length 105 gives 10.5, rounded 11, so 10.
				if (numberOfObjects < dblNumberOfObjects) 
					numberOfObjects++;
				else
					numberOfObjects--;
			}
			// When the rounded count is 0, this division gives infinity, but the loop below runs
			// zero times.
			float distanceBtwnObjects = lineLength / numberOfObjects;
		
			PointF firstPoint = borderInfo.nodes.get(0).getPosition().toPointF();
			// Separate object from firstPoint; it tracks the running end point or outgoing control
			// while firstPoint is kept for closing.
			PointF lastPoint = borderInfo.nodes.get(0).getPosition().toPointF();
			tempGregs.moveTo(lastPoint);
			
			int side = -1;
			float brdrDistTrvld = 0;
			for (; numberOfObjects > 0; numberOfObjects--)  {
				if (ptBehavior == 0) {
					// arcs alternating on both sides of the line
					SegmentNode segment = borderInfo.segmentAt(brdrDistTrvld + (brdrDistTrvld > 0 ? distanceBtwnObjects : distanceBtwnObjects * 0.5f));
					if (segment != null) {
						PointF np = segment.copyAnchor().toPointF();
						Vec2 v = segment.getTangent();
						// side flips between -1 and 1 after each piece, moving consecutive apexes
						// to opposite sides.
						np.x += v.y * distFromRibbonToArcs * side;
						np.y -= v.x * distFromRibbonToArcs * side;
						PointF pp1 = new PointF(np.x, np.y);
						PointF pp2 = new PointF(np.x, np.y);
						pp2.x -= v.x * extra;
						pp2.y -= v.y * extra;
						pp1.x += v.x * extra;
						pp1.y += v.y * extra;
						
						// On a closed path the move just added is swapped for the first apex, and
						// its incoming control is kept in closeCtrl for the final arc back to it.
						if (brdrDistTrvld == 0 && borderInfo.isClosed()) {
							// replace the starting move so the closing arc joins up
							tempGregs.points.remove(tempGregs.points.size()-1);
							tempGregs.moveTo(np);
							firstPoint.set(np);
							closeCtrl.set(pp2);
						} else {
							// lastPoint is the previous apex's outgoing control, or the start on
							// the first piece, so arcs join smoothly.
							tempGregs.cubicTo(lastPoint, pp2, np);
						}
						lastPoint.set(pp1);
					}
					side *= -1;
					brdrDistTrvld += brdrDistTrvld > 0 ? distanceBtwnObjects : distanceBtwnObjects * 0.5f;
				} else if (ptBehavior == 1 || ptBehavior == 2) {
					// arcs on one side of the line
					SegmentNode segment = borderInfo.segmentAt(distanceBtwnObjects * 0.5f + brdrDistTrvld);
					brdrDistTrvld += distanceBtwnObjects;
					SegmentNode endSegment = borderInfo.segmentAt(brdrDistTrvld);
					if (segment != null && endSegment != null) {
						PointF np = segment.copyAnchor().toPointF();
						Vec2 v = segment.getTangent();
						if (ptBehavior == 2) {
							np.x -= v.y * distFromRibbonToArcs;
							np.y += v.x * distFromRibbonToArcs;
						} else {
							np.x += v.y * distFromRibbonToArcs;
							np.y -= v.x * distFromRibbonToArcs;
						}
						PointF pp1 = new PointF(np.x, np.y);
						PointF pp2 = new PointF(np.x, np.y);
						pp2.x -= v.x * extra;
						pp2.y -= v.y * extra;
						pp1.x += v.x * extra;
						pp1.y += v.y * extra;
						PointF np2 = endSegment.copyAnchor().toPointF();
						tempGregs.cubicTo(lastPoint, pp2, np);
						// Returns to the path at the end of this piece, using that end point as
						// both the second control and the end.
						tempGregs.cubicTo(pp1, np2, np2);
						lastPoint.set(np2);
					}
				} else if (ptBehavior == 3) {
					// zigzag alternating on both sides of the line
					SegmentNode segment = borderInfo.segmentAt((brdrDistTrvld > 0 ? distanceBtwnObjects : distanceBtwnObjects * 0.5f) + brdrDistTrvld);
					if (segment != null) {
						PointF np = segment.copyAnchor().toPointF();
						Vec2 v = segment.getTangent();
						np.x += v.y * distFromRibbonToArcs * side;
						np.y -= v.x * distFromRibbonToArcs * side;
						// As in pattern 0, a closed path starts the zigzag at its first offset
						// point instead of the path start.
						if (brdrDistTrvld == 0 && borderInfo.isClosed()) {
							firstPoint.set(np);
							tempGregs.points.remove(tempGregs.points.size()-1);
							tempGregs.moveTo(np);
						} else {
							tempGregs.lineTo(np);
						}
					}
					side *= -1;
					brdrDistTrvld = (float) (brdrDistTrvld + (brdrDistTrvld > 0 ? distanceBtwnObjects : distanceBtwnObjects * 0.5));
				} else if (ptBehavior == 4 || ptBehavior == 5) {
					// spikes on one side of the line
					SegmentNode segment = borderInfo.segmentAt(distanceBtwnObjects * 0.5f + brdrDistTrvld);
					brdrDistTrvld += distanceBtwnObjects;
					SegmentNode endSegment = borderInfo.segmentAt(brdrDistTrvld);
					if (segment != null && endSegment != null) {
						PointF np = segment.copyAnchor().toPointF();
						Vec2 v = segment.getTangent();
						if (ptBehavior == 5) {
							np.x -= v.y * distFromRibbonToArcs;
							np.y += v.x * distFromRibbonToArcs;
						} else {
							np.x += v.y * distFromRibbonToArcs;
							np.y -= v.x * distFromRibbonToArcs;
						}
						PointF np2 = endSegment.copyAnchor().toPointF();
						// Out to the apex and straight back to the path at the end of the piece.
						tempGregs.lineTo(np);
						tempGregs.lineTo(np2);
					}
				} else if (ptBehavior == 6) {
					// lines crossing the path, alternating direction
					SegmentNode segment = borderInfo.segmentAt(brdrDistTrvld);
					if (segment != null) {
						PointF np = segment.copyAnchor().toPointF();
						PointF opposite = new PointF(np.x, np.y);
						Vec2 v = segment.getTangent();
						np.x += v.y * distFromRibbonToArcs * side;
						np.y -= v.x * distFromRibbonToArcs * side;
						opposite.x -= v.y * distFromRibbonToArcs * side;
						opposite.y += v.x * distFromRibbonToArcs * side;
						// First piece only: an open path keeps its start move and draws one line
						// across, while a closed path starts on one side of the line.
						if (brdrDistTrvld == 0) {
							if (borderInfo.isClosed()) {
								tempGregs.points.remove(tempGregs.points.size()-1);
								tempGregs.moveTo(np);
								tempGregs.lineTo(opposite);
							} else {
								tempGregs.lineTo(opposite);
							}
						} else {
							tempGregs.lineTo(np);
							tempGregs.lineTo(opposite);
						}
					}
					brdrDistTrvld += distanceBtwnObjects;
					side *= -1;
				}
			}
			
			// finish the pattern at the end of the path
			if (ptBehavior == 0) {
				// A closed path ends with an arc into the first apex using closeCtrl; an open path
				// ends with an arc to its last node.
				if (borderInfo.isClosed()) {
					tempGregs.cubicTo(lastPoint, closeCtrl, firstPoint);
				} else {
					PointF endPt = borderInfo.nodes.get(borderInfo.nodes.size() - 1).getPosition().toPointF();
					tempGregs.cubicTo(lastPoint, endPt, endPt);
				}
			} else if (ptBehavior == 3) {
				if (borderInfo.isClosed()) {
					tempGregs.lineTo(firstPoint);
				} else {
					tempGregs.lineTo(borderInfo.nodes.get(borderInfo.nodes.size() - 1).getPosition().toPointF());
				}
			} else if (ptBehavior == 6 && !borderInfo.isClosed()) {
				SegmentNode segment = borderInfo.segmentAt(brdrDistTrvld);
				if (segment != null) {
					PointF np = segment.copyAnchor().toPointF();
					PointF opposite = new PointF(np.x, np.y);
					Vec2 v = segment.getTangent();
					np.x += v.y * distFromRibbonToArcs * side;
					np.y -= v.x * distFromRibbonToArcs * side;
					opposite.x -= v.y * distFromRibbonToArcs * side;
					opposite.y += v.x * distFromRibbonToArcs * side;
					tempGregs.lineTo(np);
				}
				tempGregs.lineTo(borderInfo.nodes.get(borderInfo.nodes.size() - 1).getPosition().toPointF());
			}
			// Closed source subpaths give closed patterns.
			if (borderInfo.isClosed()) {
				tempGregs.closePath();
			}
		}
		sbPattern.release();
	}
	
	/**
	 * Adds the first count points of pts as one polyline, starting a subpath or joining the
	 * current one the same way addLinePair does.
	 */
	public void addPolyline(PointF[] pts, int count) {
		if (points.size() == 0 || points.lastElement().type == 4) {
			moveTo(pts[0]);
		}
		else {
			if ( !PointMath.samePoint(points.lastElement().p, pts[0]) ) {
				lineTo(pts[0]);
			}
		}
		
		for (int i=1; i < count; i++) {
			lineTo(pts[i]);
		}
	}

	/**
	 * Copies pdata's entries unchanged, so its leading move starts a separate subpath here; an
	 * empty pdata adds nothing.
	 */
	public void appendPath(PathData pdata) {
		if (pdata.isEmpty()) {
			return;
		}
		points.add(new PathPoints(pdata.points.firstElement()));
		for (int i=1; i < pdata.points.size(); i++) {
			points.add(new PathPoints(pdata.points.elementAt(i)));
		}		
	}
	
	/**
	 * With fillGaps on a non-empty path, pdata continues the current subpath: its first point is
	 * added as a line when it differs from this path's end, and dropped when it is the same point.
	 * Otherwise its first entry keeps its own type, usually a move that starts a new subpath.
	 */
	public void appendJoined(PathData pdata, boolean fillGaps) {
		if (pdata.isEmpty()) {
			return;
		}
		if (points.size() > 0 && fillGaps) {
			// join with a line unless the added path starts where this one ends
			if (PointMath.samePoint(pdata.points.firstElement().p, points.lastElement().p) == false) {
				points.add(new PathPoints(pdata.points.firstElement()));
				points.lastElement().type = 1;
			}
		}
		else {
			points.add(new PathPoints(pdata.points.firstElement()));
		}
		for (int i=1; i < pdata.points.size(); i++) {
			points.add(new PathPoints(pdata.points.elementAt(i)));
		}
	}
	
	/**
	 * Goes top-left, top-right, bottom-right, bottom-left; closePath adds the line back to
	 * top-left and the close entry.
	 */
	public void addRect(RectF rect) {
		moveTo(rect.left,rect.top);
		lineTo(rect.right, rect.top);
		lineTo(rect.right, rect.bottom);
		lineTo(rect.left, rect.bottom);
		closePath();
	}

	/**
	 * appendArcPoints fills out with control, control, end triples and returns the start point; an
	 * empty rect adds nothing.
	 */
	public void addRoundRect(RectF arc, float cx, float cy) {
		if (arc.isEmpty()) {
			return;
		}
		Vector<PointF> out = new Vector<PointF>();
		
		PointF topleft = CubicCurve.appendArcPoints(arc, -cx, -cy, out);
		// Starts a subpath when the path is empty or closed, otherwise draws a line to the start
		// of the rounded shape.
		if (points.size() == 0 || points.lastElement().type == 4) {
			moveTo(topleft);
		}
		else {
			lineTo(topleft);
		}
		for (int i=0; i < out.size(); i+=3) {
			cubicTo(out.elementAt(i), out.elementAt(i+1), out.elementAt(i+2));
		}
	}
	
	/**
	 * Same effect as copyFrom: this path ends up with new PathPoints built from source's entries.
	 */
	public void replaceWith(PathData source) {	
		points.removeAllElements();
		for (int i=0; i < source.points.size(); i++) {
			points.add(new PathPoints(source.points.get(i)));
		}
	}
	
	/**
	 * Forces the first entry to be a move and drops any move directly followed by another move,
	 * keeping the later one. Example: types 0,0,0,1 collapse to 0,1, since pprev is re-read after
	 * each removal. A trailing lone move remains.
	 */
	public void removeRedundantMoves() {
		if (points.size() > 0) {
			if (points.firstElement().type != 0) {
				points.firstElement().type = 0;
			}
			int pprev = 0;
			for (int i=1; i < points.size(); i++) {
				if (pprev == 0 && points.elementAt(i).type == 0) {
					points.removeElementAt(i-1);
					i--;
				}
				pprev = points.elementAt(i).type;
			}
		}
	}
	
	public void reset() {
		points.clear();
	}
	
	/**
	 * Closes the current subpath: it finds the latest move, draws a line back to it unless the
	 * last point already matches by PointMath.samePoint (then it snaps that point exactly onto
	 * it), and appends a close entry. Example: move (0,0), lines to (10,0) and (10,10) gain a line
	 * to (0,0) and a close at (0,0). Fewer than two points, or a path already ending in a close,
	 * are left as they are.
	 */
	public void closePath() {
		if (points.size() < 2) {
			return;
		}
		
		// ignore redundant 'closePath' points
		if (points.lastElement().type == 4) {
			return;
		}
		
		PointF b = new PointF();
		PointF np = new PointF();
		np.set(points.lastElement().p);
		for (int i=points.size()-1; i >= 0; i--) {
			if (points.elementAt(i).type == 0) {
				b.set(points.elementAt(i).p);
				break;
			}
		}
		if (PointMath.samePoint(b, np)) {
			points.lastElement().p.set(b);
		} else {
			lineTo(b);
		}
		points.add(new PathPoints(b, 4));
	}
	
	public int pointCount() {
		return points.size();
	}
	
	/**
	 * Returns one point per intersection that pb1.intersections reports between this path and pd2;
	 * the local points vector hides the field of the same name.
	 */
	public Vector<PointF> intersectPoints(PathData pd2) {
		PathBuilder pb1 = PathBuilder.obtain();
		PathBuilder pb2 = PathBuilder.obtain();
		this.toSubpaths(pb1);
		pd2.toSubpaths(pb2);

		ArrayList<SegmentNode> segments = pb1.intersections(pb2);
				
		Vector<PointF> points = new Vector<PointF>();
		for (int i=0; i < segments.size(); i++) {
			points.add(new PointF(segments.get(i).copyAnchor().x, segments.get(i).copyAnchor().y));
		}
		
		pb1.release();
		pb2.release();
		
		return points;
	}
	
	/**
	 * The end point has the same type 3 as the second control; readers tell them apart only by
	 * position after the type 2 entry.
	 */
	public void cubicTo(PointF c1, PointF c2, PointF c3) {
		points.add(new PathPoints(c1, 2));
		points.add(new PathPoints(c2, 3));
		points.add(new PathPoints(c3, 3));
	}
	
	// returns 'true' if the paths intersect
	public boolean intersectFirst(PathData otherpd, PointF intersectpt) {
		return intersectAndCut(otherpd, intersectpt, false);
	}
	
	/**
	 * Splits only this path's first subpath at the first reported intersection and stores that
	 * intersection in intersectpt. With cutOff false this path becomes just the piece splitAt
	 * returns; with cutOff true it becomes what pbA holds after cut removes that piece. When there
	 * is no intersection, the points stay as they were and false is returned.
	 */
	public boolean intersectAndCut(PathData otherpd, PointF intersectpt, boolean cutOff) {
		PathBuilder pbA = PathBuilder.obtain();
		PathBuilder pbB = PathBuilder.obtain();
		PathBuilder pbC = null;
		
		this.toSubpaths(pbA);
		otherpd.toSubpaths(pbB);
		ArrayList<SegmentNode> segs = pbA.intersections(pbB);

		if (segs.size() > 0) {
			intersectpt.set(segs.get(0).copyAnchor().toPointF());
			
			PathInfo frontSubpath = pbA.subpaths.get(0).splitAt(segs.get(0));
			if (cutOff) {
				pbA.cut(frontSubpath);
				this.clearPoints();
				setFromCurves(pbA);
			}
			else {
				pbC = PathBuilder.obtain();
				pbC.insertSubpath(frontSubpath, -1);
				pbA.cut(frontSubpath);
				this.clearPoints();
				setFromCurves(pbC);
				pbC.release();
			}
			pbA.release();
			pbB.release();
			
			return true;
		}
		
		pbA.release();
		pbB.release();
		
		return false;
	}

	/**
	 * Draws a full ellipse as four cubics from the twelve points appendArcPoints returns, closed
	 * at its start; a lone trailing move is removed first so it does not leave an empty subpath.
	 */
	public void addOval(RectF arc) {
		if (arc.isEmpty()) {
			return;
		}
		Vector<PointF> out = new Vector<PointF>();		
		PointF topleft = CubicCurve.appendArcPoints(arc, 0f, -360f, out);
		
		if (points.size() > 0 && points.lastElement().type == 0) {
			points.removeElementAt(points.size()-1);
		}
		
		moveTo(topleft);
		cubicTo(out.elementAt(0), out.elementAt(1), out.elementAt(2));
		cubicTo(out.elementAt(3), out.elementAt(4), out.elementAt(5));
		cubicTo(out.elementAt(6), out.elementAt(7), out.elementAt(8));
		cubicTo(out.elementAt(9), out.elementAt(10), out.elementAt(11));		
		points.add(new PathPoints(topleft, 4));
	}
	
	/**
	 * Replaces the points with rp's segments; clampType turns any type outside 0 to 4 into a move,
	 * so 7 becomes 0.
	 */
	public void loadFrom(RecordedPath rp) {
		this.points.clear();
		for (int i=0; i < rp.segments.size(); i++) {
			RecordedPath.PathSegment ps = rp.segments.elementAt(i);
			points.add(new PathPoints(new PointF(ps.x, ps.y), clampType(ps.type)));
		}
	}
	
	/**
	 * Must be called before any obtain or recycle, since both use pool.
	 */
	public static void initPool() {
		pool = ObjectPools.create(20, new PathDataPoolFactory(), new PathDataPoolPolicy());
	}
	
	public static void shutdownPool() {
		pool.shutdown();
	}
	
	/**
	 * Linear blend from a to b, not clamped: 0 gives a, 1 gives b. Example: (0,0) to (10,20) at
	 * 0.25 gives (2.5,5); values outside 0 to 1 extrapolate.
	 */
	static public PointF interpolate(PointF a, PointF b, float percent) {
		return new PointF(a.x + (b.x - a.x) * percent, a.y + (b.y - a.y) * percent);
	}
	
	/**
	 * Appends one subpath: a move at the first node, then for each node pair a line when both
	 * facing handles are zero, or a cubic whose controls are the handles added to their node
	 * points. Example: node (10,0) with out handle (5,0) gives control (15,0). A closed subpath
	 * adds the closing segment from the last node to the first and then closePath. A single node
	 * adds nothing.
	 */
	public void appendCurve(PathInfo pi) {
		if (pi.nodes.size() > 1) {
			PathNode last = pi.nodes.get(0);
			int numNodes = pi.nodes.size() - 1;

			for (int i = 0; i < numNodes; i++) {
				PathNode pt1s = pi.nodes.get(i);
				PathNode pt2s = pi.nodes.get(i + 1);
				last = pt2s;
				
				Vec2 pt1 = new Vec2(pt1s.point);
				Vec2 ctrlpt1 = new Vec2(pt1s.outHandle);
				Vec2 pt2 = new Vec2(pt2s.point);
				Vec2 ctrlpt2 = new Vec2(pt2s.inHandle);
				if (i == 0) {
					moveTo(pt1.x,  pt1.y);
				}
				if (ctrlpt1.x == 0 && ctrlpt1.y == 0 && ctrlpt2.x == 0 && ctrlpt2.y == 0) {
					lineTo(pt2.x, pt2.y);
				} else {
					ctrlpt1=ctrlpt1.add(pt1);
					ctrlpt2=ctrlpt2.add(pt2);
					cubicTo(new PointF(ctrlpt1.x, ctrlpt1.y), new PointF(ctrlpt2.x, ctrlpt2.y), new PointF(pt2.x, pt2.y));
				}
			}
			
			if (pi.isClosed()) {
				PathNode pt1s = pi.nodes.get(0);

				Vec2 pt2 = new Vec2(last.point);
				Vec2 ctrlpt2 = new Vec2(last.outHandle);
				Vec2 pt1 = new Vec2(pt1s.point);
				Vec2 ctrlpt1 = new Vec2(pt1s.inHandle);
				if (ctrlpt2.x == 0 && ctrlpt2.y == 0 && ctrlpt1.x == 0 && ctrlpt1.y == 0) {
					lineTo(pt1.x, pt1.y);
				} else {
					ctrlpt2 = ctrlpt2.add(pt2);
					ctrlpt1 = ctrlpt1.add(pt1);
					cubicTo(new PointF(ctrlpt2.x, ctrlpt2.y), new PointF(ctrlpt1.x, ctrlpt1.y), new PointF(pt1.x, pt1.y));
				}
				// The closing segment ends exactly on the move point, so closePath snaps instead
				// of adding another line and then appends the close entry.
				closePath();
			}
		}
	}
	
	/**
	 * Appends without clearing, so callers clear the points first when they want a replacement.
	 */
	public void setFromCurves(PathBuilder sb) {
		int numNodes = sb.subpaths.size();
		for (int i=0; i < numNodes; i++) {
			appendCurve(sb.subpaths.get(i));
		}
	}
	
	/**
	 * Without maxPt, returns the summed length of the builder's curves. With maxPt, it adds whole
	 * curves until one gives a nonzero tAt, then adds that curve's length up to t and stops.
	 * Example: curves of 30 and 40 with maxPt 10 into the second give 40. If no curve gives a
	 * nonzero t, including maxPt at the very start, the result is 0.
	 */
	public float lengthTo(Vec2 maxPt) {
		PathBuilder sb = PathBuilder.obtain();
		toSubpaths(sb);
		ArrayList<Curve> curves = sb.curves();
		float totalLength = 0;
		float t = 0;
		if (maxPt != null) {
			for (int i=0; i < curves.size(); i++) {
				Curve c = curves.get(i);
				t = c.tAt(maxPt);
				if (t != 0) {
					totalLength += c.lengthBetween(0, t);
					break;
				} else {
					totalLength += c.getLength();
				}
			}
			sb.release();
			return t != 0 ? totalLength : 0;
		} else {
			for (int i=0; i < curves.size(); i++) {
				Curve c = curves.get(i);
				totalLength += c.getLength();
			}
			sb.release();
			return totalLength;
		}
	}
	
	/**
	 * Returns the live vector, so changes made through it change this path.
	 */
	public Vector<PathPoints> getPoints() {
		return points;
	}

	// checks only the first subpath
	public boolean isSimple() {
		PathInfo subpathNearIntersection = new PathInfo(null);
		for (int i=0; i < points.size(); i++) {
			if (points.get(i).type == 0 && i > 0) {
				break;
			}
			switch(points.get(i).type) {
			case 0:
				subpathNearIntersection.startAt(points.get(i).p.x, points.get(i).p.y);
				break;
			case 1:	{
				subpathNearIntersection.addLine(points.get(i).p.x, points.get(i).p.y);
				break;
			}
			case 2:
				if (i < points.size() - 2) {
					Vec2 v1 = new Vec2(points.get(i).p.x, points.get(i).p.y);
					Vec2 v2 = new Vec2(points.get(i + 1).p.x, points.get(i + 1).p.y);
					i += 2;
					Vec2 v3 = new Vec2(points.get(i).p.x, points.get(i).p.y);
					subpathNearIntersection.addCurve(v1,  v2, v3);
				}
				break;
			case 3:
				break;		// consumed together with the preceding control point
			case 4:
				subpathNearIntersection.finish(1.0f);
				break;
			}
		}
		return subpathNearIntersection.isValid();
	}

	public boolean isEmpty() {
		return points.size() == 0;
	}
	
	/**
	 * Maps any type outside 0 to 4 onto 0 (move).
	 */
	public int clampType(int type) {
		if (type < 0 || type > 4) {
			type = 0;
		}
		return type;
	}

	/**
	 * As android Path.arcTo: a line (or a move, on an empty or closed path) to the start of the arc
	 * of oval from startAngle over sweepAngle degrees (clockwise, y down), then the arc as cubics of
	 * at most 90 degrees each.
	 */
	public void arcTo(RectF oval, float startAngle, float sweepAngle) {
		float rx = oval.width() * 0.5f, ry = oval.height() * 0.5f, cx = oval.centerX(), cy = oval.centerY();
		// Splits the sweep into the fewest pieces of at most 90 degrees each. Example: 180 gives 2
		// and 100 gives 2; a zero sweep still makes one piece, a zero-length cubic at the start
		// point.
		int n = Math.max(1, (int) Math.ceil(Math.abs(sweepAngle) / 90f));
		double step = Math.toRadians(sweepAngle) / n;
		double a = Math.toRadians(startAngle);
		// 4/3·tan(step/4) is the usual cubic handle length for a unit-circle arc of angle step.
		// Example: 90-degree pieces give about 0.5523.
		float k = (float) (4.0 / 3.0 * Math.tan(step / 4));
		// Angles are measured from the positive x axis toward positive y. Example: oval
		// (0,0,100,50) at 0 degrees starts at (100,25).
		PointF start = new PointF(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a));
		if (points.size() == 0 || points.lastElement().type == 4) {
			moveTo(start);
		} else {
			lineTo(start);
		}
		for (int i = 0; i < n; i++, a += step) {
			float c0 = (float) Math.cos(a), s0 = (float) Math.sin(a), c1 = (float) Math.cos(a + step), s1 = (float) Math.sin(a + step);
			// (-sin, cos) is the circle's tangent direction, so the first control is the piece
			// start pushed k along it and the second is the piece end pulled back by k.
			// Multiplying by rx and ry stretches the circle into the oval.
			cubicTo(new PointF(cx + rx * (c0 - k * s0), cy + ry * (s0 + k * c0)),
					new PointF(cx + rx * (c1 + k * s1), cy + ry * (s1 - k * c1)),
					new PointF(cx + rx * c1, cy + ry * s1));
		}
	}
}
