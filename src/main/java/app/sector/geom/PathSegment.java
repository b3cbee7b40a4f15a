/*
 * Base for path steps: it stores a type code, shared attributes and an end point, and supplies
 * default behavior that subclasses override. By default a segment adds nothing to a path, writes
 * no XML and ignores adjust, while the transform, offset, position and extent calls move only the
 * end point. readFrom and writeTo carry the type and end coordinates to and from a PathSeg.
 */
package app.sector.geom;

import android.graphics.Matrix;

import com.melnoro.edbean.kiwi.PathSeg;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

public class PathSegment implements Cloneable {
    public int type;

    public PathGeometry attributes;

    public PathPoint points;

    /**
     * Values 0 through 5 pass unchanged; anything else, such as 7 or -1, becomes 0.
     */
    public static int clampType(int val) {
        return (val >= 0 && val <= 5) ? val : 0;
    }
    public PathData fillPath(PathData path) {
        return path;
    }

    public void adjust(float dx, float dy) {
    }

    public void transform(Matrix matrix) {
        points.transform(matrix);
    }

    public void writeXml(XmlElement xmlElement) {
    }

    public CurveSegment asCurve() {
        return null;
    }

    public EllipseSegment asEllipse() {
        return null;
    }


    /**
     * Leaves points null, so setPoints must be called before any method that touches the end
     * point.
     */
    public PathSegment(int type, PathGeometry attributes) {
        this.type = type;
        this.attributes = attributes;
    }

    @Override
    public PathSegment clone() {
        // The copy clones the end point but shares the attributes object.
        PathSegment segment = new PathSegment(type, attributes);
        segment.setPoints(points.clone());
        return segment;
    }

    public void setPoints(PathPoint points) {
        this.points = points;
    }

    public PathPoint getPoints() {
        return this.points;
    }

    public int getTypeCode() {
        return this.type;
    }

    public void offset(float dx, float dy) {
        points.x.value += dx;
        points.y.value += dy;
    }

    public void setPosition(float x, float y) {
        points.applyRatio(x, y);
    }

    public void setExtent(float width, float height) {
        points.applyScale(width, height);
    }

    public PathPoint getPointData() {
        return this.points;
    }

    public int getType() {
        return this.type;
    }

    public void readFrom( PathSeg pathSeg) {
        // A PathSeg without a type is ignored entirely. Each coordinate it does carry replaces the
        // current PathCoord with a new one, so earlier references to the old coordinate no longer
        // track this segment.
        if (pathSeg._getType() == null) return;

        if (pathSeg.getEndPtX() != null) {
            this.points.x = new PathCoord();
            this.points.x.readFrom(pathSeg.getEndPtX());
        }
        if (pathSeg.getEndPtY() != null) {
            this.points.y = new PathCoord();
            this.points.y.readFrom(pathSeg.getEndPtY());
        }
    }

    public void writeTo(PathSeg pathSeg) {
        pathSeg.setType(getType());
        pathSeg.setEndPtX(getPoints().x.toKWReal());
        pathSeg.setEndPtY(getPoints().y.toKWReal());
    }
}
