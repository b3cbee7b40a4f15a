/*
 * Holds an ordered list of path segments plus closed, no-fill and no-line flags, and moves that
 * shape between several forms: drawing into a PathData, a flat pair of int/float vectors, a
 * PathSegList and XML. Segments built here receive this geometry as their owner. The copying
 * methods fill the new list with clones of each segment rather than the originals. Readers
 * dispatch on type codes 2 to 5 for move, line, curve and ellipse, and ignore any other code the
 * switch meets.
 */
package app.sector.geom;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.melnoro.edbean.kiwi.PathSeg;
import com.melnoro.edbean.kiwi.PathSegList;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PathGeometry implements Cloneable {

    /**
     * Segments in drawing order; every reader appends them in input order.
     */
    public Vector<PathSegment> segments;
    /**
     * When true, drawTo and applyTo close the path after the last segment.
     */
    public boolean closed;
    public boolean noLine;
    public boolean noFill;

    /**
     * A new geometry starts open with both no-flags false, whereas reset makes it closed.
     */
    public PathGeometry() {
        this.segments = new Vector<PathSegment>();
    }

    /**
     * Null segments and null clones are skipped, so the copy can have fewer segments than the
     * source.
     */
    public PathGeometry(final PathGeometry other) {
        this.segments = new Vector<PathSegment>();
        for (int i = 0; i < other.segments.size(); ++i) {
            if (other.segments.get(i) != null) {
                final PathSegment clone = other.segments.get(i).clone();
                if (clone != null) {
                    this.segments.add(clone);
                }
            }
        }
        this.closed = other.closed;
        this.noLine = other.noLine;
        this.noFill = other.noFill;
    }

    /**
     * Flags are only ever set to true here, so a flag already on the list stays on.
     */
    public void exportTo(final PathSegList list) {
        if (this.closed) {
            list.setIsClosed(true);

        }
        if (this.noFill) {
            list.setIsNoFill(true);

        }
        if (this.noLine) {
            list.setIsNoLine(true);
        }
        // The segment array is written only when there is at least one segment; each entry is a
        // fresh PathSeg that its segment fills.
        final int size = this.segments.size();
        if (size > 0) {
            final PathSeg[] pathSegs = new PathSeg[size];
            for (int i = 0; i < size; ++i) {
                pathSegs[i] = new PathSeg();
                this.segments.get(i).writeTo(pathSegs[i]);
            }
            list.setPathSegs(pathSegs);
        }
    }

    public void setClosed(final boolean closed) {
        this.closed = closed;
    }

    /**
     * Unlike applyTo, this does not check entries for null, so every entry must be non-null.
     */
    public void drawTo(final PathData path) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).fillPath(path);
        }
        if (this.closed)
        {
            path.closePath();
        }
    }

    /**
     * Appends three flag ints, then, for each segment, a type-code int followed by its
     * coordinates, each written as one int and two floats. Example: a line adds 1 + 2 ints and 4
     * floats, and a curve adds 1 + 6 ints and 12 floats. The segment count itself is not written,
     * so readData must be given it as n.
     */
    public void serialize(final Vector<Integer> v1, final Vector<Float> v2) {
        v1.add(this.isClosed() ? (this.isClosed() ? 1 : 0) : 0);
        v1.add(this.isNoFill() ? (this.isNoFill() ? 1 : 0) : 0);
        v1.add(this.isNoLine() ? (this.isNoLine() ? 1 : 0) : 0);
        for (int i = 0; i < this.segments.size(); ++i) {
            final PathSegment pathSegment = this.segments.get(i);
            if (pathSegment != null) {
                // segment type codes: 2 move, 3 line, 4 curve, 5 ellipse
                switch (pathSegment.type) {
                    case 5: {
                        final EllipseSegment ellipse = pathSegment.asEllipse();
                        // If asEllipse returns null, nothing is written, not even the type code,
                        // which keeps the int and float streams in step.
                        if (ellipse != null) {
                            v1.add(pathSegment.getTypeCode());
                            pathSegment.getPointData().writeData(v1, v2);
                            ellipse.getRadiusX().writeData(v1, v2);
                            ellipse.getRadiusY().writeData(v1, v2);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        final CurveSegment curve = pathSegment.asCurve();
                        if (curve != null) {
                            v1.add(pathSegment.getTypeCode());
                            pathSegment.getPointData().writeData(v1, v2);
                            curve.getFirstControlHandle().writeData(v1, v2);
                            curve.getSecondControlHandle().writeData(v1, v2);
                            break;
                        }
                        break;
                    }
                    // Moves and lines carry only their point.
                    case 2:
                    case 3: {
                        v1.add(pathSegment.getTypeCode());
                        pathSegment.getPointData().writeData(v1, v2);
                        break;
                    }
                }
            }
        }
    }

    public void translate(final float n, final float n2) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).offset(n, n2);
        }
    }

    public void scale(final float n, final float n2) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).setPosition(n, n2);
        }
    }

    public void skew(final float n, final float n2) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).setExtent(n, n2);
        }
    }

    /**
     * A null segment is ignored.
     */
    public void addSegment(final PathSegment pathSegment) {
        if (pathSegment != null) {
            this.segments.addElement(pathSegment);
        }
    }

    /**
     * Same walk as drawTo, but skips null entries and returns the given PathData so calls can be
     * chained.
     */
    public PathData applyTo(final PathData pathData) {
        for (int i = 0; i < this.segments.size(); ++i) {
            if (this.segments.get(i) != null) {
                this.segments.get(i).fillPath(pathData);
            }
        }
        if (this.closed)
        {
            pathData.closePath();
        }
        return pathData;
    }

    /**
     * Each segment maps its own points through the matrix.
     */
    public void transform(final Matrix matrix) {
        for (int i = 0; i < this.segments.size(); ++i) {
            this.segments.get(i).transform(matrix);
        }
    }

    public PathGeometry copy() {
        final PathGeometry pathGeometry = new PathGeometry();
        for (int i = 0; i < this.segments.size(); ++i) {
            if (this.segments.get(i) != null) {
                final PathSegment clone = this.segments.get(i).clone();
                if (clone != null) {
                    pathGeometry.segments.add(clone);
                }
            }
        }
        pathGeometry.closed = this.closed;
        pathGeometry.noLine = this.noLine;
        pathGeometry.noFill = this.noFill;
        return pathGeometry;
    }

    /**
     * Replaces the contents with clones from the other geometry. Passing this geometry itself
     * clears the list first, so it ends up empty.
     */
    public void copyFrom(final PathGeometry pathGeometry) {
        this.segments.clear();
        for (int i = 0; i < pathGeometry.segments.size(); ++i) {
            if (pathGeometry.segments.get(i) != null) {
                final PathSegment clone = pathGeometry.segments.get(i).clone();
                if (clone != null) {
                    this.segments.add(clone);
                }
            }
        }
        this.closed = pathGeometry.closed;
        this.noLine = pathGeometry.noLine;
        this.noFill = pathGeometry.noFill;
    }

    /**
     * Restores an empty shape that is closed, with lines and fill both enabled.
     */
    public void reset() {
        this.closed = true;
        this.noLine = false;
        this.noFill = false;
        this.clearSegments();
    }

    /**
     * Clones every entry without null checks, so each entry must be non-null and any clone result,
     * including null, is added.
     */
    @Override
    public PathGeometry clone() {
        final PathGeometry pathGeometry = new PathGeometry();
        pathGeometry.closed = this.closed;
        pathGeometry.noFill = this.noFill;
        pathGeometry.noLine = this.noLine;
        for (int i = 0; i < this.segments.size(); ++i) {
            pathGeometry.segments.add(this.segments.get(i).clone());
        }
        return pathGeometry;
    }

    public int segmentCount() {
        return this.segments.size();
    }

    public void addCurve(final PointF pointF, final PointF pointF2, final PointF pointF3) {
        this.addCurveSegment(new PathPoint(pointF.x, pointF.y), new PathPoint(pointF2.x, pointF2.y), new PathPoint(pointF3.x, pointF3.y));
    }

    public void addCurveSegment(final PathPoint pathPoint, final PathPoint pathPoint2, final PathPoint pathPoint3) {
        this.addSegment(new CurveSegment(pathPoint, pathPoint2, pathPoint3, this));
    }

    /**
     * Maps PathData point types as follows: 0 starts a move, 1 a line, 2 a curve built from this
     * point and the next two, and 4 closes the shape. Every other type is ignored.
     */
    public void loadFrom(final PathData pathData) {
        for (int i = 0; i < pathData.points.size(); ++i) {
            if (pathData.points.get(i).type == 0){
                this.moveTo(pathData.points.get(i).p);
            } else if (pathData.points.get(i).type == 1){
                this.lineTo(pathData.points.get(i).p);
            } else if (pathData.points.get(i).type == 2) {
                // A curve needs two more points after i; with fewer, the type-2 point is dropped
                // and the loop moves on to i + 1.
                if (i < pathData.points.size() - 2) {
                    // Arguments evaluate left to right, so i + 1 is read before i += 2. Together
                    // with the loop's ++i, the next point examined is the original i + 3.
                    this.addCurve(pathData.points.get(i).p, pathData.points.get(i + 1).p, pathData.points.get(i += 2).p);
                }
            } else if (pathData.points.get(i).type == 4){
                this.closed = true;
            }
        }
    }

    /**
     * Reads the flags, then n segments, using the shared cursors array[0] for ints and array2[0]
     * for floats so that one stream can hold several geometries read in turn. A type code the
     * switch doesn't handle consumes only its own int.
     */
    public void readData(final Vector<Integer> vector, final Vector<Float> vector2, final int[] array, final int[] array2, final int n) {
        // 1 means true; any other value, including 0, means false.
        this.closed = (vector.get(array[0]++) == 1);
        this.noFill = (vector.get(array[0]++) == 1);
        this.noLine = (vector.get(array[0]++) == 1);
        for (int i = 0; i < n; ++i) {
            switch (PathSegment.clampType(vector.get(array[0]++))) {
                case 2: {
                    final PathSegment moveSegment = new MoveSegment(new PathPoint(), this);
                    moveSegment.getPointData().readData(vector, vector2, array, array2);
                    this.addSegment(moveSegment);
                    break;
                }
                case 3: {
                    final PathSegment lineSegment = new LineSegment(new PathPoint(), this);
                    lineSegment.getPointData().readData(vector, vector2, array, array2);
                    this.addSegment(lineSegment);
                    break;
                }
                case 4: {
                    // The placeholder points are overwritten in place in the order point, first
                    // handle, second handle, which is the order serialize writes them.
                    final CurveSegment curveSegment = new CurveSegment(new PathPoint(), new PathPoint(), new PathPoint(), this);
                    curveSegment.getPointData().readData(vector, vector2, array, array2);
                    curveSegment.getFirstControlHandle().readData(vector, vector2, array, array2);
                    curveSegment.getSecondControlHandle().readData(vector, vector2, array, array2);
                    this.addSegment(curveSegment);
                    break;
                }
                case 5: {
                    // The radius placeholders are filled after the centre point, in the order
                    // serialize writes them.
                    final EllipseSegment ellipseSegment = new EllipseSegment(new PathPoint(), new PathCoord(), new PathCoord(), this);
                    ellipseSegment.getPointData().readData(vector, vector2, array, array2);
                    ellipseSegment.getRadiusX().readData(vector, vector2, array, array2);
                    ellipseSegment.getRadiusY().readData(vector, vector2, array, array2);
                    this.addSegment(ellipseSegment);
                    break;
                }
            }
        }
    }

    /**
     * Returns null for an index out of range instead of throwing.
     */
    public PathSegment segmentAt(final int n) {
        if (n < this.segments.size() && n >= 0) {
            return this.segments.elementAt(n);
        }
        return null;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public boolean isEmpty() {
        return this.segments.size() == 0;
    }

    public boolean isNoFill() {
        return this.noFill;
    }

    public boolean isNoLine() {
        return this.noLine;
    }

    public void lineTo(final PointF pointF) {
        this.lineTo(new PathPoint(pointF.x, pointF.y));
    }

    public void lineTo(final PathPoint pathPoint) {
        this.addSegment(new LineSegment(pathPoint, this));
    }

    public void moveTo(final PointF pointF) {
        this.moveTo(new PathPoint(pointF.x, pointF.y));
    }

    public void moveTo(final PathPoint pathPoint) {
        this.addSegment(new MoveSegment(pathPoint, this));
    }

    /**
     * Flags are turned on when present and never turned off. Segments are appended after any
     * existing ones rather than replacing them.
     */
    public void readFrom(final PathSegList list) {
        if (list._getIsClosed() != null) {
            this.setClosed(true);

        }
        if (list._getIsNoFill() != null){
            this.noFill = true;
        }

        if (list._getIsNoLine() != null){
            this.noLine = true;
        }

        if (list.getPathSegs() != null){
            for (final PathSeg pathSeg : list.getPathSegs()) {
                // Entries without a type are skipped.
                if (pathSeg._getType() != null) {
                    switch (PathSegment.clampType((int) pathSeg.getType())) {
                        case 2: {
                            final PathSegment moveSegment = new MoveSegment(new PathPoint(), this);
                            moveSegment.readFrom(pathSeg);
                            this.segments.add(moveSegment);
                            break;
                        }
                        case 3: {
                            final PathSegment lineSegment = new LineSegment(new PathPoint(), this);
                            lineSegment.readFrom(pathSeg);
                            this.segments.add(lineSegment);
                            break;
                        }
                        case 4: {
                            final CurveSegment curveSegment = new CurveSegment(new PathPoint(), new PathPoint(), new PathPoint(), this);
                            curveSegment.readFrom(pathSeg);
                            this.segments.add(curveSegment);
                            break;
                        }
                        case 5: {
                            final EllipseSegment ellipseSegment = new EllipseSegment(new PathPoint(), new PathCoord(), new PathCoord(), this);
                            ellipseSegment.readFrom(pathSeg);
                            this.segments.add(ellipseSegment);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects the parser to be on the Geometry start tag: its attributes are read first, then tags
     * are walked up to the matching Geometry end tag. Each flag becomes true only for the value
     * "1", and a missing attribute leaves the field as it was.
     */
    public void parseXml(XmlPullParser parser) {
        try {

            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if ("Closed".equals(parser.getAttributeName(i))) {
                    closed = parser.getAttributeValue(i).equals("1");
                } else if ("NoFill".equals(parser.getAttributeName(i))) {
                    noFill = parser.getAttributeValue(i).equals("1");
                } else if ("NoLine".equals(parser.getAttributeName(i))) {
                    noLine = parser.getAttributeValue(i).equals("1");
                }
            }

            // nextTag skips whitespace but throws XmlPullParserException on other text; that is
            // caught below, and the segments read so far are kept.
            int type = parser.nextTag();
            // Each segment's parseXml consumes up to its own end tag before nextTag
            // moves on.
            while (type != XmlPullParser.END_TAG || !"Geometry".equals(parser.getName())) {
                // Start tags with unknown names are passed over, and the walk continues through
                // their contents.
                if (XmlPullParser.START_TAG == type) {
                    if (parser.getName() != null) {

                        switch (parser.getName()) {
                            case "MoveTo":
                                MoveSegment moveSegment = new MoveSegment(new PathPoint(), this);
                                moveSegment.parseXml(parser);
                                addSegment(moveSegment);
                                break;
                            case "LineTo":
                                LineSegment lineSegment = new LineSegment(new PathPoint(), this);
                                lineSegment.parseXml(parser);
                                addSegment(lineSegment);
                                break;
                            case "CurveTo":
                                CurveSegment curveSegment = new CurveSegment(new PathPoint(), new PathPoint(), new PathPoint(), this);
                                curveSegment.parseXml(parser);
                                addSegment(curveSegment);
                                break;
                            case "Ellipse":
                                EllipseSegment ellipseSegment = new EllipseSegment(new PathPoint(), new PathCoord(), new PathCoord(), this);
                                ellipseSegment.parseXml(parser);
                                addSegment(ellipseSegment);
                                break;
                        }
                    }

                }
                type = parser.nextTag();

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearSegments() {
        this.segments.clear();
    }

    /**
     * Closed is always written, as 1 or 0, while NoFill and NoLine appear only when true, since
     * parseXml leaves a missing flag unchanged.
     */
    public void writeXml(XmlElement element) {
        XmlElement elementGeometry = XmlElement.createTagged("Geometry");
        element.addChild(elementGeometry);
        elementGeometry.attributes.put("Closed", closed ? "1" : "0");
        if (noFill)
        {
            elementGeometry.attributes.put("NoFill", "1");
        }
        if (noLine)
        {
            elementGeometry.attributes.put("NoLine", "1");
        }

        // Null entries are left out of the XML.
        for (int i = 0; i < segments.size(); i++) {
            PathSegment segment = segments.elementAt(i);
            if (segment != null) {
                segment.writeXml(elementGeometry);
            }
        }

    }
}
