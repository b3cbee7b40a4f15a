/*
 * Converts closed outlines into hand-drawn style fills (hachure lines, cross-hatching, zigzags,
 * triangular teeth and dots) built from jittered cubic strokes. An outline is first sampled into
 * points, either along an Android PathMeasure or from the path's own points. The points are then
 * rotated so the wanted fill angle becomes horizontal. A scanline pass over a sorted edge table
 * yields horizontal spans one gap apart, which are rotated back and stroked. Randomness comes from
 * Math.random scaled by the style's roughness, so every call gives a different result. Several
 * methods write into the ShapeStyle and point vectors they are given, and callers see those
 * changes afterwards.
 */
package app.sketch.hatch;

import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.util.TextUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SketchFiller
{
    /**
     * Shared instance, created on the first getInstance call; the field is public, so it can also
     * be replaced directly.
     */
    public static SketchFiller instance = null;

    /**
     * The class keeps no per-instance state, so the shared instance behaves the same as any new
     * one.
     */
    public static SketchFiller getInstance()
    {
        if ( instance == null )
            instance = new SketchFiller();

        return instance;
    }

    /**
     * Full turn in radians as a float, used as the loop limit when sampling ellipse points.
     */
    public static float TWO_PI = (float) (2 * Math.PI);

    // makes a number pseudo random by multiplying it by a ShapeStyle's roughness factor
    public float jitter( float min, float max, ShapeStyle style, float iterFactor )
    {
        // Picks a uniform value in [min, max) and scales it by roughness times iterFactor. For
        // example, min -2, max 2, roughness 1.5, iterFactor 1 and a random draw of 0.25 give 1.5 *
        // (0.25 * 4 - 2) = -1.5. A roughness of 0 makes every jitter 0, which removes all
        // randomness from the strokes.
        return style.roughness * iterFactor * (nextRandom(style) * (max - min) + min);
    }

    public float randomOffset( float number, ShapeStyle style, float iterFactor )
    {
        // Symmetric range around zero: randomOffset(3, style, 1) with roughness 1 lies in [-3, 3).
        return jitter(-number, number, style, iterFactor);
    }

    public Vector<PointPair> hatchPolygon( Vector<PointF> boundaryPoints, ShapeStyle style )
    {
        // Spans are only found horizontally, so the polygon is turned by paintAngle, scanned, and
        // the spans are turned back by -paintAngle, which leaves lines at paintAngle. A fillOffset
        // of 0 gives 90 degrees, which means vertical lines.
        float paintAngle = 90f + style.fillOffset;
        float hachureGap = style.dashOffset;

        // A negative dashOffset means the gap is derived from fillAlpha instead; for example,
        // fillAlpha 2 gives a gap of 8.
        if ( hachureGap < 0 )
            hachureGap = style.fillAlpha * 4f;
        // The scanline loop advances y by this gap, so a gap of 0 would never retire any edge; the
        // 0.1 floor keeps the loop moving.
        hachureGap = Math.max( hachureGap, 0.1f );

        PointF pivot = style.origin;

        // The caller's boundary points are rotated in place. When the angle is 0 or negative, for
        // example fillOffset -90, no rotation is done in either direction.
        if ( paintAngle > 0.0f )
            rotatePoints( boundaryPoints, pivot, paintAngle );

        // scanlineFill also appends the first point to boundaryPoints through buildEdgeTable, so
        // the vector grows by one.
        Vector<PointPair> lines = scanlineFill( boundaryPoints, hachureGap );

        if ( paintAngle > 0.0f )
            rotateSegments( lines, pivot, -paintAngle );

        return lines;
    }

    // returns float in range [0-1)
    public float nextRandom( ShapeStyle style )
    {
        // The style argument is not read. Each value comes from Math.random, so results are not
        // repeatable between calls.
        return (float) Math.random();
    }

    public void rotateSegment( PointPair segment, PointF pivot, float degrees )
    {
        float cx = pivot.x;
        float cy = pivot.y;

        // Rotates both endpoints in place about the pivot, from +x toward +y for positive degrees;
        // for example, pivot (0,0), 90 degrees maps (1,0) to about (0,1).
        float angle = (float) ((degrees) * (Math.PI / 180f));    // Convert to radians
        float rotatedX = (float) Math.cos(angle);
        float rotatedY = (float) Math.sin(angle);

        PointF start = segment.start;
        float tx = start.x - cx;
        float ty = start.y - cy;
        // tx and ty are both read before set replaces the point, so each new coordinate is
        // computed from the old position.
        start.set( (cx + (rotatedX * tx) - (rotatedY * ty)),
                   (cy + (rotatedX * ty) + (rotatedY * tx)) );

        PointF end = segment.end;
        tx = end.x - cx;
        ty = end.y - cy;
        end.set( (cx + (rotatedX * tx) - (rotatedY * ty)),
                 (cy + (rotatedX * ty) + (rotatedY * tx)) );
    }

    public void rotateSegments( Vector<PointPair> segments, PointF pivot, float degrees )
    {
        if ( segments.size() <= 0 )
            return;

        // postRotate on an identity Matrix rotates about (pivot.x, pivot.y), giving the same
        // mapping as rotateSegment; endpoints are changed in place.
        Matrix m = new Matrix();
        m.postRotate( degrees, pivot.x, pivot.y );

        if ( segments.size() > 0 )
        {
            for ( PointPair pp : segments )
            {
                // mapPoints writes its result back into the array it is given, so each endpoint
                // gets its own two-element buffer before being copied into the PointF.
                float[] points = new float[2];
                points[0] = pp.start.x;
                points[1] = pp.start.y;

                m.mapPoints( points );
                pp.start.set( points[0], points[1] );

                points = new float[2];
                points[0] = pp.end.x;
                points[1] = pp.end.y;

                m.mapPoints( points );
                pp.end.set( points[0], points[1] );
            }
        }
    }

    public void rotatePoints( Vector<PointF> points, PointF center, float degrees )
    {
        if ( points.size() <= 0 )
            return;

        // Same pivot rotation as rotateSegments, applied to every point of the caller's vector in
        // place.
        Matrix m = new Matrix();
        m.postRotate( degrees, center.x, center.y );

        for ( PointF pt : points )
        {
            float[] points2 = new float[2];
            points2[0] = pt.x;
            points2[1] = pt.y;

            m.mapPoints( points2 );
            pt.set( points2[0], points2[1] );
        }
    }

    /**
     * Finds horizontal spans inside the polygon at y = lowest yMin, lowest yMin + gap, and so on.
     * It keeps an active edge table and moves each active edge's x by slope * gap per step, and
     * span ends are rounded to whole units.
     */
    public Vector<PointPair> scanlineFill( Vector<PointF> boundaryPoints, float gap )
    {
        Vector<PointPair> segments = new Vector<>();

        // Fewer than three vertices cannot enclose area; returning here also leaves the input
        // vector unmodified.
        if ( boundaryPoints.size() < 3 )
            return segments;

        Vector<EdgeEntry> edgeTable = buildEdgeTable(boundaryPoints);
        Vector<EdgeEntry> activeEdgeTable = new Vector<>();

        // If every edge is horizontal, buildEdgeTable drops them all and there is nothing to scan.
        if ( edgeTable.size() < 1 )
            return segments;

        // The edge table is sorted by yMin, so the first entry gives the starting scanline.
        float y = edgeTable.elementAt(0).yMin;

        while ( edgeTable.size() > 0 || activeEdgeTable.size() > 0 )
        {
            // Runs backwards so that remove(i) does not shift entries not yet visited. Edges lying
            // wholly below y (yMax < y) are also moved, so short edges skipped between two
            // scanlines still leave the table and the loop can end. For example, with gap 5, an
            // edge from y 1.2 to 2.0 is moved at y 5 and dropped straight away by the step below.
            for ( int i = edgeTable.size() - 1; i >= 0; i-- )
            {
                if ((edgeTable.get(i).yMin <= y && edgeTable.get(i).yMax >= y) || (edgeTable.get(i).yMax < y) )
                {
                    EdgeEntry edge = edgeTable.get(i);
                    edgeTable.remove( i );
                    activeEdgeTable.add( edge );
                }
            }

            // Edges are collected first because removing from a Vector while for-each iterates it
            // throws ConcurrentModificationException. An edge is dropped once y reaches its yMax,
            // so a vertex shared by two edges is crossed only once.
            Vector<EdgeEntry> remove = new Vector<>();

            for ( EdgeEntry e : activeEdgeTable )
                if ( y >= e.yMax )
                    remove.add( e );

            for ( EdgeEntry e : remove )
                activeEdgeTable.remove( e );

            // sort active edges by x, largest first
            if ( activeEdgeTable.size() > 0 )
            {
                // Active edges are ordered by descending x, so each pair below runs from right to
                // left.
                Collections.sort(activeEdgeTable, new Comparator<EdgeEntry>() {
                    @Override
                    public int compare( EdgeEntry o1, EdgeEntry o2 )
                    {
                        if ( o1.x < o2.x )
                            return 1;
                        if ( o1.x > o2.x )
                            return -1;

                        return 1;
                    }
                });
            }

            // Pairs edges 0-1, 2-3 and so on (even-odd rule), and an odd leftover edge is ignored.
            // For example, edges at x 40, 30, 20 and 10 give spans 40 to 30 and 20 to 10, while
            // the stretch from 30 to 20 lies outside the polygon.
            if ( activeEdgeTable.size() > 1 )
            {
                for ( int i = 0; i + 1 < activeEdgeTable.size(); i += 2 )
                {
                    // Math.round on a float returns an int, so span ends snap to whole units here,
                    // unlike fillPolygon.
                    PointF start = new PointF( Math.round(activeEdgeTable.get(i).x), y );
                    PointF end = new PointF( Math.round(activeEdgeTable.get(i + 1).x), y );

                    segments.add( new PointPair( start, end ) );
                }
            }

            y += gap;

            // slope is dx/dy, so x follows the edge to the next scanline; for example, slope 0.5
            // and gap 4 move x by 2.
            for ( EdgeEntry active : activeEdgeTable )
                active.x += active.slope * gap;
        }

        return segments;
    }

    /**
     * Same scanline pass as scanlineFill, but x is kept fractional, and each span is stroked
     * straight into the returned PathData instead of being collected.
     */
    public PathData fillPolygon( Vector<PointF> boundaryPoints, float gap, ShapeStyle style )
    {
        PathData pathData = new PathData();

        // Returns before buildEdgeTable runs, so short inputs are not extended with a closing
        // point.
        if ( boundaryPoints.size() < 3 )
            return new PathData();

        Vector<EdgeEntry> edgeTable = buildEdgeTable(boundaryPoints);
        Vector<EdgeEntry> activeEdgeTable = new Vector<>();

        if ( edgeTable.size() < 1 )
            return new PathData();

        float y = edgeTable.firstElement().yMin;

        while ( edgeTable.size() > 0 || activeEdgeTable.size() > 0 )
        {
            if ( edgeTable.size() > 0 )
            {
                for ( int i = edgeTable.size() - 1; i > -1; i-- )
                {
                    if ((edgeTable.get(i).yMin <= y && edgeTable.get(i).yMax >= y) || (edgeTable.get(i).yMax < y) )
                    {
                        EdgeEntry edge = edgeTable.get(i);
                        edgeTable.remove( i );
                        // Insertion at the front has no effect on output because the active table
                        // is re-sorted on every scanline.
                        activeEdgeTable.add( 0, edge );
                    }
                }
            }

            Vector<EdgeEntry> remove = new Vector<>();

            for ( EdgeEntry e : activeEdgeTable )
                if ( y >= e.yMax )
                    remove.add( e );

            for ( EdgeEntry e : remove )
                activeEdgeTable.remove( e );

            // sort active edges by x, largest first
            if ( activeEdgeTable.size() > 0 )
            {
                Collections.sort(activeEdgeTable, new Comparator<EdgeEntry>() {
                    @Override
                    public int compare( EdgeEntry o1, EdgeEntry o2 )
                    {
                        if ( o1.x < o2.x )
                            return 1;
                        if ( o1.x > o2.x )
                            return -1;

                        return 1;
                    }
                });
            }

            if ( activeEdgeTable.size() > 1 )
            {
                for ( int i = 0; i + 1 < activeEdgeTable.size(); i += 2 )
                {
                    PointF start = new PointF( activeEdgeTable.get(i).x, y );
                    PointF end = new PointF( activeEdgeTable.get(i + 1).x, y );
                    PointPair segment = new PointPair( start, end );

                    addSegmentToPath( segment, style, pathData );
                }
            }

            y += gap;

            for ( EdgeEntry active : activeEdgeTable )
                active.x += active.slope * gap;
        }

        return pathData;
    }

    /**
     * Same as fillPolygon, except that each span is rotated by rotation degrees about the origin
     * before it is stroked. hachureFill passes -paintAngle to undo the rotation it applied to the
     * sampled points.
     */
    public PathData fillPolygonRotated( Vector<PointF> boundaryPoints, float gap, ShapeStyle style, int rotation )
    {
        PathData pathData = new PathData();

        if ( boundaryPoints.size() < 3 )
            return new PathData();

        Vector<EdgeEntry> edgeTable = buildEdgeTable(boundaryPoints);
        Vector<EdgeEntry> activeEdgeTable = new Vector<>();

        if ( edgeTable.size() < 1 )
            return new PathData();

        float y = edgeTable.firstElement().yMin;

        while ( edgeTable.size() > 0 || activeEdgeTable.size() > 0 )
        {
            if ( edgeTable.size() > 0 )
            {
                for ( int i = edgeTable.size() - 1; i > -1; i-- )
                {
                    if ((edgeTable.get(i).yMin <= y && edgeTable.get(i).yMax >= y) || (edgeTable.get(i).yMax < y) )
                    {
                        EdgeEntry edge = edgeTable.get(i);
                        edgeTable.remove( i );
                        activeEdgeTable.add( 0, edge );
                    }
                }
            }

            Vector<EdgeEntry> remove = new Vector<>();

            for ( EdgeEntry e : activeEdgeTable )
                if ( y >= e.yMax )
                    remove.add( e );

            for ( EdgeEntry e : remove )
                activeEdgeTable.remove( e );

            // sort active edges by x, largest first
            if ( activeEdgeTable.size() > 0 )
            {
                Collections.sort(activeEdgeTable, new Comparator<EdgeEntry>() {
                    @Override
                    public int compare( EdgeEntry o1, EdgeEntry o2 )
                    {
                        if ( o1.x < o2.x )
                            return 1;
                        if ( o1.x > o2.x )
                            return -1;

                        return 1;
                    }
                });
            }

            if ( activeEdgeTable.size() > 1 )
            {
                for ( int i = 0; i + 1 < activeEdgeTable.size(); i += 2 )
                {
                    PointF start = new PointF( activeEdgeTable.get(i).x, y );
                    PointF end = new PointF( activeEdgeTable.get(i + 1).x, y );
                    PointPair segment = new PointPair( start, end );
                    // The pivot is the origin because hachureFill rotated the samples about the
                    // origin.
                    rotateSegment( segment, new PointF(0,0), rotation );
                    addSegmentToPath( segment, style, pathData );
                }
            }

            y += gap;

            for ( EdgeEntry active : activeEdgeTable )
                active.x += active.slope * gap;
        }

        return pathData;
    }

    /**
     * Works out the tooth size (offset) and line spacing before hatching. For example, dashOffset
     * -1, fillAlpha 2 and curveStep -1 give gap 8 and offset 8. Lines then sit 16 apart, and the
     * teeth are built with offset 8.
     */
    public PathCommandList fillShape( Vector<PointF> boundaryPoints, ShapeStyle style )
    {
        float gap = style.dashOffset;
        if ( gap < 0 )
            gap = style.fillAlpha * 4f;

        float offset = style.curveStep;
        if ( offset < 0 )
            offset = gap;

        // hatchPolygon reads its spacing from dashOffset, so the sum is written into the style;
        // this change stays, and a later call starts from the new value.
        style.dashOffset = gap + offset;
        Vector<PointPair> lines = hatchPolygon( boundaryPoints, style );

        PathCommandList clippedCurve = new PathCommandList();
        ShapeType type = ShapeType.OST_FillSketch;

        // Each hatch line becomes a row of triangular teeth whose size comes from offset.
        Vector<PathCommand> commands = hachureLines( lines, offset, style );

        clippedCurve.commands = commands;
        return clippedCurve;
    }

    // turns each line into a row of sketched zigzag strokes
    public Vector<PathCommand> hachureLines( Vector<PointPair> lines, float offset, ShapeStyle style )
    {
        Vector<PathCommand> commands = new Vector<PathCommand>();

        for ( PointPair pp : lines )
        {
            int numPairs = Math.round(lineLength(pp) / (2f * offset));
            PointF start = pp.start;
            PointF end = pp.end;
            // Only the local references are swapped, so end is the point with the smaller x and
            // the PointPair is left unchanged. With equal x, the division below gives an infinite
            // value, and atan turns it into plus or minus 90 degrees.
            if ( !(start.x > end.x) )    // big X first
            {
                PointF temp = start;
                start = pp.end;
                end = temp;
            }

            // atan returns an angle between -90 and 90 degrees, so cos is never negative, and
            // stepping from end always moves toward the larger-x point.
            float slopeRadians = (float) Math.atan((start.y - end.y) / (start.x - end.x));

            for ( int n = 0; n < numPairs; n++ )
            {
                // Hypotenuse of a right triangle whose legs are both offset, that is offset * sqrt
                // 2; it does not change inside the loop.
                float distance = (float) Math.sqrt(Math.pow(offset, 2.0) * 2.0);
                double distFromEnd = (n * 2) * offset;
                // Tooth n spans the distances 2n * offset to 2(n + 1) * offset from end along the
                // line.
                float x = (float) (end.x + (distFromEnd * Math.cos(slopeRadians)));
                float y = (float) (end.y + (distFromEnd * Math.sin(slopeRadians)));

                PointF start2 = new PointF( x, y );

                distFromEnd = ((n + 1) * 2) * offset;
                x = (float) (end.x + (distFromEnd * Math.cos(slopeRadians)));
                y = (float) (end.y + (distFromEnd * Math.sin(slopeRadians)));
                PointF end2 = new PointF( x, y );

                double dist = distance;
                double angle = slopeRadians + (Math.PI / 4);  // +45

                // Going offset * sqrt 2 at 45 degrees from the tooth start puts the apex offset
                // along the line and offset across it, above the tooth's middle. For example, a
                // horizontal line with offset 5 gives an apex at start2 + (5, 5).
                float x1 = (float) (start2.x + (dist * Math.cos(angle)));
                float y1 = (float) (start2.y + (dist * Math.sin(angle)));
                PointF apex = new PointF(x1, y1);

                // Each tooth is drawn as two sketched strokes, base start to apex and apex to base
                // end.
                Vector<PathCommand> sideA = sketchLine(start2.x, start2.y, apex.x, apex.y, style);
                Vector<PathCommand> sideB = sketchLine(apex.x, apex.y, end2.x, end2.y, style);

                commands.addAll( sideA );
                commands.addAll( sideB );
            }
        }

        return commands;
    }

    // generate ellipse points
    public void addEllipsePoints( float increment, float cx, float cy, float rx, float ry, float offset, float overlap, ShapeStyle style, Vector<PointF> corePoints, Vector<PointF> allPoints )
    {
        // Fills corePoints with points on the ellipse, and fills allPoints with the same points
        // plus extra lead-in and trailing points. buildCurves uses the first and last entries of
        // allPoints only as neighbours, so these extras let the curve reach the whole ring.
        if ( style.roughness == 0f )
        {
            // The smooth branch samples four times as densely as the increment it was given.
            increment = increment / 4f;

            // A lead-in point one step before angle 0 gives the first curve segment a neighbour.
            allPoints.add( new PointF( (float) (cx + rx * Math.cos(-increment)), (float) (cy + ry * Math.sin(-increment)) ) );

            for ( float radians = 0; radians <= TWO_PI; radians = radians + increment )
            {
                double angle = radians;

                PointF point = new PointF( (float) (cx + rx * Math.cos(angle)), (float) (cy + ry * Math.sin(angle)) );
                corePoints.add( point );
                allPoints.add( point );
            }

            // Points at angle 0 and one step past it close the ring and serve as the final
            // neighbours for buildCurves.
            allPoints.add( new PointF( (float) (cx + rx * Math.cos(0f)), (float) (cy + ry * Math.sin(0f)) ) );
            allPoints.add( new PointF( (float) (cx + rx * Math.cos(increment)), (float) (cy + ry * Math.sin(increment)) ) );
        }
        else
        {
            // increment is turn angle in radians; start near -90 degrees
            float rad = (float) (randomOffset( 0.5f, style, 1f ) - (Math.PI / 2));

            // The lead-in point sits at 90 percent of each radius.
            double x1 = rx * 0.9;
            double y1 = ry * 0.9;
            double startAngle = rad - increment;

            // Starts one increment before rad. Every point is shifted by up to offset times
            // roughness on each axis.
            allPoints.add( new PointF( (float) (randomOffset(offset, style, 1) + cx + (float) Math.cos(startAngle) * x1), (float) (randomOffset(offset, style, 1) + cy + (float) Math.sin(startAngle) * y1) ) );

            // The 0.01 margin stops the loop just short of repeating the start angle.
            for ( float angle = rad; angle < (TWO_PI + rad - 0.01f); angle = angle + increment )
            {
                double x = angle;
                PointF point = new PointF( (float) (cx + randomOffset(offset, style, 1) + (rx * Math.cos(x))), (float) (cy + randomOffset(offset, style, 1) + (ry * Math.sin(x))) );
                corePoints.add( point );
                allPoints.add( point );
            }

            // Three extra points follow: one past the start by half the overlap, one at start plus
            // overlap at 98 percent of the radius, and one at start plus half the overlap at 90
            // percent. The stroke therefore runs back over its beginning, and with overlap 0, as
            // generateEllipse passes, all three lie at the start angle.
            float endTurnAngle = TWO_PI + rad;
            double x = endTurnAngle + (overlap * 0.5);
            float x2 = (float) (cx + randomOffset(offset, style, 1) + (rx * Math.cos(x)));
            float y2 = (float) (cy + randomOffset(offset, style, 1) + (ry * Math.sin(x)));
            allPoints.add( new PointF( x2, y2 ) );

            double angle = rad + overlap;
            float x3 = (float) (cx + randomOffset(offset, style, 1) + 0.98 * rx * Math.cos(angle));
            float y3 = (float) (cy + randomOffset(offset, style, 1) + 0.98 * ry * Math.sin(angle));
            allPoints.add( new PointF( x3, y3 ) );

            double radiansX = rad + (overlap * 0.5);
            float x4 = (float) (cx + randomOffset(offset, style, 1) + x1 * Math.cos(radiansX));
            float y4 = (float) (cy + randomOffset(offset, style, 1) + y1 * Math.sin(radiansX));
            allPoints.add( new PointF( x4, y4 ) );
        }
    }

    // build curve commands through the given points
    public Vector<PathCommand> buildCurves( Vector<PointF> points, PointF movePoint, ShapeStyle style )
    {
        // Converts the points to cubic curves where points[i] and points[i+1] are the ends and
        // points[i-1] and points[i+2] set the tangents. The path starts at points[1], so the first
        // and last points are only used as neighbours, and fewer than two points give an empty
        // result.
        int len = points.size();
        Vector<PathCommand> result = new Vector<PathCommand>();

        if (len > 3)
        {
            // s acts as a tension factor: style.angle 0 gives full tangents, and 1 makes the
            // control points equal to the ends.
            float s = 1f - style.angle;

            PathCommand move = new PathCommand();
            move.type = PathOpType.OT_Move;
            move.points.add( points.elementAt(1) );
            result.add( move );

            int i = 1;
            // Runs i from 1 through len - 3, so four points give exactly one curve.
            for( ; i < len - 2; i++ )
            {
                PointF cachedVertArray = points.elementAt(i);

                PointF p0 = new PointF( cachedVertArray.x, cachedVertArray.y );

                // Control point 1 is points[i] + s * (points[i+1] - points[i-1]) / 6. For example,
                // s = 1 with points (0,0), (6,0), (12,6), (18,6) gives (8,1).
                PointF p1 = new PointF( cachedVertArray.x + (s * points.elementAt(i + 1).x - s * points.elementAt(i - 1).x) / 6f,
                                                cachedVertArray.y + (s * points.elementAt(i + 1).y - s * points.elementAt(i - 1).y) / 6f );

                // Control point 2 is points[i+1] + s * (points[i] - points[i+2]) / 6; in the same
                // example, (12,6) + (-12,-6)/6 = (10,5).
                PointF p2 = new PointF( points.elementAt(i + 1).x + (s * points.elementAt(i).x - s * points.elementAt(i + 2).x) / 6,
                                                points.elementAt(i + 1).y + (s * points.elementAt(i).y - s * points.elementAt(i + 2).y) / 6 );

                PointF p3 = new PointF( points.elementAt(i + 1).x, points.elementAt(i + 1).y );

                PathCommand pc = new PathCommand();
                pc.type = PathOpType.OT_BcurveTo;
                pc.points.add( p1 );
                pc.points.add( p2 );
                pc.points.add( p3 );

                result.add( pc );
            }
        }
        else if ( len == 3 )
        {
            float eps = style.strokeWidth;

            PathCommand move = new PathCommand();
            move.type = PathOpType.OT_Move;
            move.points.add( points.elementAt(1) );
            result.add( move );

            // With only three points, one cubic runs from points[1] to points[2], and its control
            // points lie on those two ends, which gives a straight segment.
            PathCommand pc = new PathCommand();
            pc.type = PathOpType.OT_BcurveTo;
            pc.points.add( points.elementAt(1) );
            pc.points.add( points.elementAt(2) );
            pc.points.add( points.elementAt(2) );
            result.add( pc );
        }
        else if ( len == 2 )
        {
            // Two points become a sketched line rather than a curve.
            Vector<PathCommand> line = doubleLine( points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, style, false );
            result.addAll( line );
        }

        return result;
    }

    public Vector<PathCommand> sketchLine( float x1, float y1, float x2, float y2, ShapeStyle style )
    {
        // With filling false, style.filled decides whether one stroke or two are drawn.
        return doubleLine(x1, y1, x2, y2, style, false);
    }

    // this results in two lines unless a single stroke is requested
    public Vector<PathCommand> doubleLine( float x1, float y1, float x2, float y2, ShapeStyle style, boolean filling )
    {
        // The flag that limits output to one pass depends on the caller: dashed when filling,
        // filled otherwise. Without it, a plain pass and an overlay pass are drawn, each with its
        // own random offsets.
        boolean singleStroke = filling ? style.dashed : style.filled;
        Vector<PathCommand> opSetA = buildLinePath(x1, y1, x2, y2, style, true, false);

        if ( singleStroke )
            return opSetA;

        // The overlay pass uses the half-size jitter, so it stays closer to the true line than the
        // first pass.
        Vector<PathCommand> opSetB = buildLinePath(x1, y1, x2, y2, style, true, true);
        Vector<PathCommand> commands = new Vector<>();
        commands.addAll( opSetA );
        commands.addAll( opSetB );

        return commands;
    }

    public void addSketchLine( PathData path, float x1, float y1, float x2, float y2, ShapeStyle style, boolean filling )
    {
        boolean singleStroke = filling ? style.dashed : style.filled;
        // Writes the same one or two passes as doubleLine straight into path.
        addLinePath(path, x1, y1, x2, y2, style, true, false);

        if ( singleStroke )
            return;

        addLinePath(path, x1, y1, x2, y2, style, true, true);
    }

    public Vector<PathCommand> buildLinePath( float x1, float y1, float x2, float y2, ShapeStyle style, boolean move, boolean overlay )
    {
        // Builds one sketched stroke as an optional move plus one cubic. The control points sit at
        // fractions diverge and 2 * diverge along the line, and each is shifted by a random bow
        // and a random offset.
        float lengthSq = (float) (Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
        float length = (float) Math.sqrt( lengthSq );

        // setting sd = 1 for length < 200 and sd = 0.4 for length > 500
        float sd = 1f;
        // Jitter scale falls with length. For example, length 350 gives -0.0016668 * 350 +
        // 1.233334, about 0.65, while the formula gives about 0.9 at 200 and 0.4 at 500.
        if ( length < 200f )
            sd = 1f;
        else if ( length > 500f )
            sd = 0.4f;
        else
            sd = (-0.0016668f * length) + 1.233334f;

        float offset = style.strokeWidth;

        // Caps offset at a tenth of the length (offset^2 * 100 > length^2 means offset > length /
        // 10). For example, strokeWidth 4 on a 30-long line gives 1600 > 900, so offset becomes 3.
        if ( (offset * offset * 100) > lengthSq )
            offset = length / 10.0f;

        float halfOffset = offset / 2.0f;
        // diverge lies in [0.2, 0.4), so the first control point falls 20 to 40 percent along the
        // line and the second 40 to 80 percent.
        float diverge = 0.2f + nextRandom(style) * 0.2f;

        // The bow on each axis scales with the other axis's extent. For example, bowing 1,
        // strokeWidth 2 and y2 - y1 = 100 give 1 before jitter, and the jitter then yields a value
        // in [-1, 1) times roughness times sd.
        float midDispX = style.bowing * style.strokeWidth * (y2 - y1) / 200f;
        float midDispY = style.bowing * style.strokeWidth * (x2 - x1) / 200f;
        midDispX = randomOffset(midDispX, style, sd);
        midDispY = randomOffset(midDispY, style, sd);

        Vector<PathCommand> commands = new Vector<PathCommand>();

        boolean rounded = style.rounded;
        // x1a jitters by half the offset (overlay stroke), y1a by the full offset
        float x1a = randomOffset(halfOffset, style, sd);
        float y1a = randomOffset(offset, style, sd);

        if ( move )
        {
            if (overlay)
            {
                Vector<PointF> moveVec = new Vector<PointF>();
                // The overlay start shifts by the same x1a on both axes. The plain start below
                // draws two fresh offsets, and a rounded style keeps both starts exact.
                moveVec.add( new PointF( x1 + (rounded ? 0 : x1a), y1 + (rounded ? 0 : x1a) ) );
                PathCommand pcMove = new PathCommand( PathOpType.OT_Move, moveVec );
                commands.add(pcMove);
            }
            else
            {
                Vector<PointF> moveVec = new Vector<PointF>();
                moveVec.add( new PointF( x1 + (rounded ? 0 : randomOffset(offset, style, sd)), y1 + (rounded ? 0 : randomOffset(offset, style, sd)) ) );
                PathCommand pcMove = new PathCommand( PathOpType.OT_Move, moveVec );
                commands.add(pcMove);
            }
        }

        if ( overlay )
        {
            // All three overlay points share the shift x1a, and the bow is added only to the two
            // control points; a rounded style leaves the end point unshifted.
            PointF point1 = new PointF( (x1 + ((x2 - x1) * diverge)) + x1a + midDispX, (y1 + ((y2 - y1) * diverge)) + x1a + midDispY );
            PointF point2 = new PointF( (x1 + (2f * (x2 - x1) * diverge)) + x1a + midDispX, (y1 + (2f * (y2 - y1) * diverge)) + x1a + midDispY );
            PointF point3 = new PointF( (x2 + (rounded ? 0f : x1a)), (y2 + (rounded ? 0f : x1a)) );

            Vector<PointF> bezierVec = new Vector<PointF>();
            bezierVec.add( point1 );
            bezierVec.add( point2 );
            bezierVec.add( point3 );
            PathCommand pc = new PathCommand( PathOpType.OT_BcurveTo, bezierVec );

            commands.add(pc);
        }
        else
        {
            PointF point1 = new PointF( (x1 + ((x2 - x1) * diverge)) + y1a + midDispX, (y1 + ((y2 - y1) * diverge)) + y1a + midDispY );
            PointF point2 = new PointF( (x1 + (2f * (x2 - x1) * diverge)) + y1a + midDispX, (y1 + (2f * (y2 - y1) * diverge)) + y1a + midDispY );
            PointF point3 = new PointF( (x2 + (rounded ? 0f : y1a)), (y2 + (rounded ? 0f : y1a)) );

            Vector<PointF> bezierVec = new Vector<PointF>();
            bezierVec.add( point1 );
            bezierVec.add( point2 );
            bezierVec.add( point3 );
            PathCommand pc = new PathCommand( PathOpType.OT_BcurveTo, bezierVec );

            commands.add(pc);
        }

        return commands;
    }

    public void addLinePath( PathData pathData, float x1, float y1, float x2, float y2, ShapeStyle style, boolean move, boolean overlay )
    {
        float lengthSq = (float) (Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
        float length = (float) Math.sqrt( lengthSq );

        // setting sd = 1 for length < 200 and sd = 0.4 for length > 500
        float sd = 1f;
        if ( length < 200f )
            sd = 1f;
        else if ( length > 500f )
            sd = 0.4f;
        else
            sd = (-0.0016668f * length) + 1.233334f;

        float offset = style.strokeWidth;

        if ( (offset * offset * 100) > lengthSq )
            offset = length / 10.0f;

        float halfOffset = offset / 2.0f;
        float diverge = 0.2f + nextRandom(style) * 0.2f;

        float midDispX = style.bowing * style.strokeWidth * (y2 - y1) / 200f;
        float midDispY = style.bowing * style.strokeWidth * (x2 - x1) / 200f;
        midDispX = randomOffset(midDispX, style, sd);
        midDispY = randomOffset(midDispY, style, sd);

        // x1a jitters by half the offset (overlay stroke), y1a by the full offset
        float x1a = randomOffset(halfOffset, style, sd);
        float y1a = randomOffset(offset, style, sd);
        boolean rounded = style.rounded;

        if ( move )
        {
            if (overlay)
                pathData.moveTo( x1 + (rounded ? 0 : x1a), y1 + (rounded ? 0 : x1a) );
            else
                pathData.moveTo( x1 + (rounded ? 0 : randomOffset(offset, style, sd)), y1 + (rounded ? 0 : randomOffset(offset, style, sd)) );
        }

        if ( overlay )
        {
            PointF point1 = new PointF( (x1 + ((x2 - x1) * diverge)) + x1a + midDispX, (y1 + ((y2 - y1) * diverge)) + x1a + midDispY );
            PointF point2 = new PointF( (x1 + (2f * (x2 - x1) * diverge)) + x1a + midDispX, (y1 + (2f * (y2 - y1) * diverge)) + x1a + midDispY );
            PointF point3 = new PointF( (x2 + (rounded ? 0f : x1a)), (y2 + (rounded ? 0f : x1a)) );

            pathData.cubicTo( point1, point2, point3 );
        }
        else
        {
            PointF point1 = new PointF( (x1 + ((x2 - x1) * diverge)) + y1a + midDispX, (y1 + ((y2 - y1) * diverge)) + y1a + midDispY );
            PointF point2 = new PointF( (x1 + (2f * (x2 - x1) * diverge)) + y1a + midDispX, (y1 + (2f * (y2 - y1) * diverge)) + y1a + midDispY );
            PointF point3 = new PointF( (x2 + (rounded ? 0f : y1a)), (y2 + (rounded ? 0f : y1a)) );

           pathData.cubicTo( point1, point2, point3 );
        }
    }

    // closes the polygon and builds its sorted edge table
    public Vector<EdgeEntry> buildEdgeTable( Vector<PointF> boundaryPoints )
    {
        // Appends the first point to close the polygon, which changes the caller's vector. A
        // second call adds another copy, and the zero-length edge that copy forms is dropped by
        // the horizontal test below.
        boundaryPoints.add( boundaryPoints.firstElement() );
        int size = boundaryPoints.size();
        Vector<EdgeEntry> globalEdgeTable = new Vector<>();
        for ( int i = 0; i < size - 1; i++ )
        {
            PointF start = boundaryPoints.get(i);
            PointF end = boundaryPoints.get(i + 1);

            // Edges with equal end y, as judged by TextUtil.floatEquals, cross no scanline and
            // would divide by zero in the slope.
            if ( !TextUtil.floatEquals( start.y, end.y ) )
            {
                float ymin = Math.min(start.y, end.y);
                // Each entry stores yMin, yMax, the x at yMin, and dx/dy. For example, (0,0) to
                // (10,20) gives yMin 0, yMax 20, x 0 and slope 0.5.
                globalEdgeTable.add(new EdgeEntry(ymin,
                        Math.max(start.y, end.y),
                        TextUtil.floatEquals( ymin, start.y ) ? start.x : end.x,
                        (end.x - start.x) / (end.y - start.y)));
            }
        }

        // Orders edges by yMin, then by x, then by yMax, so scanlineFill can start from the first
        // entry.
        Collections.sort(globalEdgeTable, new Comparator<EdgeEntry>() {
            @Override
            public int compare( EdgeEntry o1, EdgeEntry o2 )
            {
                if ( o1.yMin < o2.yMin )
                    return -1;
                if ( o1.yMin > o2.yMin )
                    return 1;
                if ( o1.x < o2.x )
                    return -1;
                if ( o1.x > o2.x )
                    return 1;
                return o1.yMax < o2.yMax ? -1 : 1;
            }
        });

        return globalEdgeTable;
    }

    // places small sketched ellipses along each line
    public PathCommandList dotFill( Vector<PointPair> lines, ShapeStyle style )
    {
        // Turns each hatch line into small sketched ellipses placed along its y extent at the
        // line's mid x. This placement suits the vertical lines that dotFillPath asks for.
        Vector<PathCommand> commands = new Vector<>();
        float gap = style.dashOffset;
        if ( gap < 0 )
            gap = style.fillAlpha * 4f;
        gap = Math.max( gap, 0.1f );

        float fillWeight = style.fillWeight;
        // A negative fillWeight falls back to half of fillAlpha; it is passed as the ellipse's
        // width and height, so dot radii start at half of it.
        if ( fillWeight < 0 )
            fillWeight = style.fillAlpha / 2f;

        // dots are spaced a fixed 4 units apart; gap is not used for the spacing
        for ( PointPair pp : lines )
        {
            float lineLength = lineLength( pp );
            // The dot count is ceil(length / 4) - 1, and offset is what is left over, in (0, 4].
            // For example, length 10 gives 2 dots and offset 2, while length 0 gives -1, so no
            // dots are drawn.
            int total = (int) ( Math.ceil( lineLength / 4f ) - 1 );
            float offset = lineLength - (total * 4f);

            // Dot centres move from mid x - 1 by a random amount in [-1, 1).
            float x = (pp.start.x + pp.end.x) / 2f - 1;
            float y = Math.min( pp.start.y, pp.end.y );
            for ( int i = 0; i < total; i++ )
            {
                float centerX = x - 1f + nextRandom(style) * 2f * 1f;
                // With length 10, dot i starts at min y + 2 + 4i - 1, that is y + 1 and y + 5. A
                // random shift in [0, 2) is then added.
                float centerY = nextRandom(style) * 2f * 1f + (y + offset + i * 4f - 1f);
                PathCommandList ops = ellipseShape( centerX, centerY, fillWeight, fillWeight, style );

                commands.addAll( ops.commands );
            }
        }

        PathCommandList list = new PathCommandList();
        list.commands = commands;

        return list;
    }

    public PathCommandList ellipseShape( float cx, float cy, float rx, float ry, ShapeStyle style )
    {
        // rx and ry are full width and height here; computeEllipseParams halves them.
        Vector3 vec3 = computeEllipseParams(rx, ry, style);

        PathCommandList list = generateEllipse(cx, cy, style, vec3).paths;

        return list;
    }

    public SketchDrawable generateEllipse( float x, float y, ShapeStyle style, Vector3 vec3 )
    {
        Vector<PointF> coreOnly = new Vector<>(1);
        Vector<PointF> allPoints = new Vector<>(1);
        Vector<PathCommand> core = new Vector<>(1);

        // Jitters each point by up to 1.5 times roughness, with no closing overlap; only allPoints
        // is used for the curves.
        addEllipsePoints( vec3.z, x, y, vec3.x, vec3.y, 1.5f, 0f, style, coreOnly, allPoints );

        core.addAll( buildCurves( allPoints, new PointF(0f, 0f), style ) );

        SketchDrawable data = new SketchDrawable();
        data.paths.commands.addAll( core );

        return data;
    }

    // computes the jittered radii (x, y) and the angle increment (z) of an ellipse
    public Vector3 computeEllipseParams( float w, float h, ShapeStyle style )
    {
        // psq is the square root of 2 pi times the RMS of the half sizes, roughly the root of the
        // perimeter. For example, w = h = 20 gives sqrt(62.83), about 7.93.
        float psq = (float) Math.sqrt( TWO_PI * Math.sqrt( (Math.pow(w / 2f, 2.0) + Math.pow(h / 2f, 2.0)) * 0.5 ) );
        int curveStepCount = style.hachureCount;
        // Uses at least hachureCount steps, and more for large ellipses. For example, hachureCount
        // 9 and psq 7.93 give max(9, 9 / 14.14 * 7.93 = 5.05), so 9 steps.
        float stepCount = (float) Math.ceil( Math.max( curveStepCount, curveStepCount / Math.sqrt(200.0) * psq ) );
        // The increment is 4 pi / stepCount, 80 degrees for 9 steps; the smooth branch of
        // addEllipsePoints quarters it again.
        float increment = TWO_PI * 2f / stepCount;
        float rx = (float) Math.abs(w * 0.5);
        float ry = (float) Math.abs(h * 0.5);
        // Each radius moves by up to radius * (1 - hachureGap) times roughness, so hachureGap 1
        // keeps the radii exact.
        float variance = 1f - style.hachureGap;
        rx = rx + randomOffset(rx * variance, style, 1f);
        ry = ry + randomOffset(variance * ry, style, 1f);

        return new Vector3(rx, ry, increment);
    }

    public PathData crossHatch( PathData path, ShapeStyle style, boolean overSample )
    {
        // Hatches the outline twice, at the style's angle and then 90 degrees further on, and
        // joins the two results.
        PathData pathA = hachureFill( path, style );
        // This change stays in style, so each later call turns both passes another 90 degrees.
        style.fillOffset = style.fillOffset + 90f;

        PathData pathB = hachureFill( path, style );

        pathA.appendPath( pathB );
        return pathA;
    }

    public PathData dotFillPath( PathData path, ShapeStyle style, boolean overSample )
    {
        // fillOffset 0 makes hatchPolygon use 90 degrees, which gives the vertical lines dotFill
        // expects; the style keeps this value afterwards.
        style.fillOffset = 0f;

        Vector<PointF> points = new Vector<PointF>();
        pathToPoints( points, path, overSample );

        // The sampled points are rotated in place about style.origin and then rotated back as
        // segments.
        Vector<PointPair> lines = hatchPolygon( points, style );

        PathCommandList list = dotFill( lines, style );
        PathData pathData = toPath( list );

        return pathData;
    }

    public PathData applyFillStyle( PathData path, ShapeStyle style )
    {
        // Chooses the fill by exact, case-sensitive string match; any other value returns the
        // input path unchanged.
        if ( style.fillStyle.equals("dot") )
        {
            path = dotFillPath( path, style, false );
        }
        else if ( style.fillStyle.equals("hachure") )
        {
            path = hachurePath( path, style, false );
        }
        else if ( style.fillStyle.equals("zig") )
        {
            path = zigzag( path, style, false );
        }
        else if ( style.fillStyle.equals("zigLine") )
        {
            path = zigzagLine( path, style, false );
        }
        else if ( style.fillStyle.equals("crossHach") )
        {
            path = crossHatch( path, style, false );
        }

        return path;
    }

    public PathData hachurePath( PathData path, ShapeStyle style, boolean overSample )
    {
        // The overSample flag has no effect here; sampling always goes through PathMeasure.
        return hachureFill( path, style );
    }

    public void addSegmentToPath( PointPair segment, ShapeStyle style, PathData pathData )
    {
        // filling false means style.filled decides between one and two strokes per span.
        addSketchLine( pathData, segment.start.x, segment.start.y, segment.end.x, segment.end.y, style, false );
    }

    // converts point pairs to a sketched path
    public PathData segmentsToPath( Vector<PointPair> segments, ShapeStyle style )
    {
        // Each pair becomes one or two sketched strokes, each beginning with its own moveTo, so
        // the strokes are not joined.
        PathData pathData = new PathData();

        for ( PointPair pp : segments )
            addSketchLine( pathData, pp.start.x, pp.start.y, pp.end.x, pp.end.y, style, false );

        return pathData;
    }

    public PathData hachureFill( PathData path, ShapeStyle style )
    {
        // Samples the outline along its length and rotates each sample about the origin by
        // paintAngle. It then scans with fillPolygonRotated, which rotates each span back before
        // stroking it. Unlike hatchPolygon, negative angles are rotated too.
        float paintAngle = 90f + style.fillOffset;
        float hachureGap = style.dashOffset;

        if ( hachureGap < 0 )
            hachureGap = style.fillAlpha * 4f;
        hachureGap = Math.max( hachureGap, 0.1f );

        double angleRadians = (float) (paintAngle * (Math.PI / 180f));    // Convert to radians
        float rotatedX = (float) Math.cos(angleRadians);
        float rotatedY = (float) Math.sin(angleRadians);

        Vector<PointF> points = new Vector<PointF>();

        // The recorded path is released with recycle once sampling ends, after the PathMeasure's
        // last use.
        RecordedPath recordedPath = RecordedPath.obtain();

        path.drawTo(recordedPath);
        PathMeasure pathMeasure = new PathMeasure(recordedPath, false);
        // PathMeasure reports the length of its current contour only, and nextContour is not
        // called, so only the first contour is sampled.
        float contourLength = pathMeasure.getLength();
        float[] point = {0f, 0f};
        float[] tangent = {0f, 0f};
        float interval = 1f;

        // sample the outline more sparsely the longer it is
        if ( contourLength > 1000 )
            interval = 35f;
        else if ( contourLength > 800 )
            interval = 25f;
        else if ( contourLength > 500 )
            interval = 15f;
        else
            interval = 5f;

        // Samples at 0, interval, 2 * interval and so on, up to the length. For example, a length
        // of 900 uses interval 25 and gives 37 points.
        for ( float distance = 0f; distance <= contourLength; distance += interval )
        {
            pathMeasure.getPosTan(distance, point, tangent);
            PointF p = new PointF( point[0], point[1] );

            // This is the standard rotation by paintAngle about the origin, using cos and sin
            // computed once above.
            if ( TextUtil.floatEquals( paintAngle, 0f ) == false )
                p = new PointF( point[0] * rotatedX - point[1] * rotatedY, point[0] * rotatedY + point[1] * rotatedX ); // rotate pts

            points.add( p );
        }

        recordedPath.recycle();

        PathData data;
        // The (int) cast drops any fraction toward zero; for example, paintAngle 90.7 rotates
        // spans back by -90 degrees.
        if ( TextUtil.floatEquals( paintAngle, 0f ) == false )
            data = fillPolygonRotated( points, hachureGap, style, (int) -paintAngle );
        else
            data = fillPolygon( points, hachureGap, style );

        return data;
    }

    public PathData zigzagFill( PathData path, ShapeStyle style )
    {
        // Same sampling and rotation as hachureFill, but the spans come from scanlineFill and are
        // then split into V shapes before stroking.
        float paintAngle = 90f + style.fillOffset;
        float hachureGap = style.dashOffset;

        if ( hachureGap < 0 )
            hachureGap = style.fillAlpha * 4f;
        hachureGap = Math.max( hachureGap, 0.1f );

        double angleRadians = (float) (paintAngle * (Math.PI / 180f));    // Convert to radians
        float rotatedX = (float) Math.cos(angleRadians);
        float rotatedY = (float) Math.sin(angleRadians);

        Vector<PointF> points = new Vector<PointF>();

        RecordedPath recordedPath = RecordedPath.obtain();

        // Only the first contour is measured, for the same PathMeasure reason as in hachureFill.
        path.drawTo(recordedPath);
        PathMeasure pathMeasure = new PathMeasure(recordedPath, false);
        float contourLength = pathMeasure.getLength();
        float[] point = {0f, 0f};
        float[] tangent = {0f, 0f};
        float interval = 1f;

        // sample the outline more sparsely the longer it is
        if ( contourLength > 1000 )
            interval = 35f;
        else if ( contourLength > 800 )
            interval = 25f;
        else if ( contourLength > 500 )
            interval = 15f;
        else
            interval = 5f;

        for ( float distance = 0f; distance <= contourLength; distance += interval )
        {
            pathMeasure.getPosTan(distance, point, tangent);
            PointF p = new PointF( point[0], point[1] );

            if ( TextUtil.floatEquals( paintAngle, 0f ) == false )
                p = new PointF( point[0] * rotatedX - point[1] * rotatedY, point[0] * rotatedY + point[1] * rotatedX ); // rotate pts

            points.add( p );
        }

        recordedPath.recycle();

        PointF pivot = new PointF(0,0);

        // Span ends are rounded to whole units in rotated space before being turned back.
        Vector<PointPair> lines = scanlineFill( points, hachureGap );

        // Points were rotated only when paintAngle is non-zero, so the spans are rotated back
        // under the same condition and about the same origin.
        if ( TextUtil.floatEquals( paintAngle, 0f ) == false )
            rotateSegments( lines, pivot, -paintAngle );

        // shift each line's start to both sides, forming the zigzag
        {
            // magnitude of the offset
            float offsetX = (float) (hachureGap * 0.5f * Math.cos( (float) (style.fillOffset * (Math.PI / 180f)) ));    // Convert to radians
            // For example, gap 8 and fillOffset 0 give offsetX 4 and offsetY 0.
            float offsetY = (float) (hachureGap * 0.5f * Math.sin( (float) (style.fillOffset * (Math.PI / 180f)) ));    // Convert to radians

            Vector<PointPair> left = new Vector<>();

            for ( PointPair pp : lines )
            {
                // Each span is replaced by two lines that share its end. Their starts are pushed
                // to opposite sides, by (-offsetX, +offsetY) and (+offsetX, -offsetY).
                PointPair line = new PointPair();
                line.start = new PointF( pp.start.x - offsetX, pp.start.y + offsetY );
                line.end.set( pp.end );
                left.add( line );

                line = new PointPair();
                line.start = new PointF( pp.start.x + offsetX, pp.start.y - offsetY );
                line.end.set( pp.end );
                left.add( line );
            }

            lines = left;
        }

        // Both lines of every pair are stroked separately, each with its own sketch jitter.
        return segmentsToPath( lines, style );
    }

    public PathData toPath( PathCommandList list )
    {
        // Move commands use their first point, curve commands their first three points; commands
        // of any other type are skipped.
        PathData path = new PathData();

        for ( PathCommand cmd : list.commands )
        {
            if ( cmd.type == PathOpType.OT_Move )
            {
                path.moveTo( cmd.points.get(0).x, cmd.points.get(0).y );
            }
            else if ( cmd.type == PathOpType.OT_BcurveTo )
            {
                path.cubicTo( cmd.points.get(0), cmd.points.get(1), cmd.points.get(2) );
            }
        }

        return path;
    }

    public void pathToPoints( Vector<PointF> points, PathData path, boolean overSample )
    {
        // Without oversampling, the path is sampled along the first contour at the same
        // length-based interval as hachureFill, with no rotation.
        if ( overSample == false )
        {
            RecordedPath recordedPath = RecordedPath.obtain();
            path.drawTo(recordedPath);
            PathMeasure pathMeasure = new PathMeasure(recordedPath, false);
            float contourLength = pathMeasure.getLength();
            float[] point = {0f, 0f};
            float[] tangent = {0f, 0f};
            float interval = 1f;

            // sample the outline more sparsely the longer it is
            if ( contourLength > 1000 )
                interval = 35f;
            else if ( contourLength > 800 )
                interval = 25f;
            else if ( contourLength > 500 )
                interval = 15f;
            else
                interval = 5f;

            for ( float distance = 0f; distance <= contourLength; distance += interval )
            {
                pathMeasure.getPosTan(distance, point, tangent);
                PointF p = new PointF( point[0], point[1] );
                points.add( p );
            }
            recordedPath.recycle();
        }
        else
        {
            // Otherwise the path's own points are walked. Entries of type 0 and type 1 are copied
            // as single points, while type 2 entries are expanded into samples along a cubic.
            for (int i = 0; i < path.points.size(); i++)
            {
                if ( path.points.get(i).type == 0 )
                {
                    points.add( new PointF( path.points.get(i).p.x, path.points.get(i).p.y ) );
                }
                else if ( path.points.get(i).type == 1 )
                {
                    points.add( new PointF( path.points.get(i).p.x, path.points.get(i).p.y ) );
                }
                else if ( path.points.get(i).type == 2 )
                {
                    // The cubic starts at the previous entry. Entries i, i + 1 and i + 2 become
                    // its control and end points only when at least two entries follow.
                    RecordedPath recordedPath = RecordedPath.obtain();
                    recordedPath.moveTo( path.points.get(i-1).p.x, path.points.get(i-1).p.y );

                    if ( i < path.points.size() - 2 )
                    {
                        recordedPath.cubicTo( path.points.get(i).p.x, path.points.get(i).p.y,
                                path.points.get(i+1).p.x, path.points.get(i+1).p.y,
                                path.points.get(i+2).p.x, path.points.get(i+2).p.y);
                        // the two control points were consumed as well
                        i += 2;
                    }

                    // Samples at fractions 0, 3/len, 6/len and so on, and finally at 1. For
                    // example, len 7 gives 0, 3/7, 6/7 and 1, while len 0 gives only the start
                    // point.
                    float len = recordedPath.segmentCount();
                    PointF pointF = recordedPath.pointAt(0);
                    points.add( new PointF( pointF.x, pointF.y ) );

                    PointF last = new PointF( pointF.x, pointF.y );

                    int j = 0;
                    while ( j < len )
                    {
                        pointF.set( last );
                        j += 3;
                        // The last sample is clamped to fraction 1, so the curve's end point is
                        // always included.
                        last = recordedPath.pointAt( (float) j < len ? ((float) j / len) : 1f );
                        points.add( last );
                    }

                    recordedPath.recycle();
                }
            }
        }
    }

    // draw zigzags
    public PathData zigzag( PathData path, ShapeStyle style, boolean overSample )
    {
        // The overSample flag is not used; sampling always goes through PathMeasure.
        return zigzagFill( path, style );
    }

    public PathData zigzagLine( PathData path, ShapeStyle style, boolean overSample )
    {
        // Forces 90-degree teeth lines, and fillShape then also changes dashOffset, so both
        // changes stay in the caller's style.
        style.fillOffset = 0f;
        Vector<PointF> points = new Vector<PointF>();
        pathToPoints( points, path, overSample );

        // fillShape hatches the sampled points and turns every line into triangular teeth.
        PathCommandList list = fillShape( points, style );
        PathData pathData = toPath( list );

        return pathData;
    }

    public float lineLength( PointPair line )
    {
        // Euclidean distance between the endpoints; for example, (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(Math.pow(line.start.x - line.end.x, 2.0) + Math.pow(line.start.y - line.end.y, 2.0));
    }
}
