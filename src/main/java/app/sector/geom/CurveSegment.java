/*
 * Models one cubic Bézier step of a path: the inherited point is the end point, the two PathPoint
 * fields are the control handles, and the type code is 4. fillPath appends the curve to a
 * PathData, and the matrix transform, offset, position and extent calls act on all three points.
 * Each coordinate round-trips through a PathSeg via readFrom and writeTo, and through a CurveTo
 * XML element that parseXml reads back: its children X and Y hold the end point, A and B the first
 * control and C and D the second.
 */
package app.sector.geom;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.melnoro.edbean.kiwi.PathSeg;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurveSegment extends PathSegment implements Cloneable {
    public PathPoint firstControl;

    public PathPoint secondControl;

    /**
     * The end point is set after the controls via setPoints; attributes may be null, as clone
     * passes.
     */
    public CurveSegment(PathPoint firstControl2, PathPoint secondControl2, PathPoint end, PathGeometry attributes) {
        super(4, attributes);
        this.secondControl = secondControl2;
        this.firstControl = firstControl2;
        setPoints(end);
    }

    /**
     * Writes into the existing PathPoint instead of replacing it, so anyone holding the handle
     * sees the move.
     */
    public void setFirstControlPoint(PointF pointF3) {
        this.firstControl.setXValue(pointF3.x);
        this.firstControl.setYValue(pointF3.y);
    }

    public PointF getFirstControlPoint() {
        return this.firstControl.toPointF();
    }

    public void setSecondControlPoint(PointF pointF3) {
        this.secondControl.setXValue(pointF3.x);
        this.secondControl.setYValue(pointF3.y);
    }

    public PointF getSecondControlPoint() {
        return this.secondControl.toPointF();
    }

    @Override
    public PathData fillPath(PathData path) {
        // The arguments go first control, second control, then end point.
        path.cubicTo(new PointF(this.firstControl.getXValue(), this.firstControl.getYValue()), new PointF(this.secondControl.getXValue(), this.secondControl.getYValue()), new PointF(this.points.getXValue(), this.points.getYValue()));
        return path;
    }

    @Override
    public void transform(Matrix matrix) {
        this.points.transform(matrix);
        this.firstControl.transform(matrix);
        this.secondControl.transform(matrix);
    }

    @Override
    public void adjust(float deltaX, float deltaY) {
        // Unlike offset, adjust leaves the end point in place and moves only the two handles.
        this.firstControl.offset(deltaX, deltaY);
        this.secondControl.offset(deltaX, deltaY);
    }

    @Override
    public void readFrom(PathSeg pathSeg) {
        // The base call reads the end point, and each control coordinate is then replaced only if
        // the PathSeg carries it; otherwise the current value stays. These reads run even when the
        // base returned early for a PathSeg without a type.
        super.readFrom(pathSeg);
        if (pathSeg.getFirstCtrlPtX() != null) {
            this.firstControl.x.readFrom(pathSeg.getFirstCtrlPtX());
        }
        if (pathSeg.getFirstCtrlPtY() != null) {
            this.firstControl.y.readFrom(pathSeg.getFirstCtrlPtY());
        }
        if (pathSeg.getSecondCtrlPtX() != null) {
            this.secondControl.x.readFrom(pathSeg.getSecondCtrlPtX());
        }
        if (pathSeg.getSecondCtrlPtY() != null) {
            this.secondControl.y.readFrom(pathSeg.getSecondCtrlPtY());
        }
    }

    @Override
    public void writeXml(XmlElement xmlElement) {
        // The element and child names must match the ones parseXml looks for, or the values are
        // skipped on reading.
        XmlElement xmlElement1 = XmlElement.createTagged("CurveTo");
        xmlElement.addChild(xmlElement1);
        this.points.x.writeXml(xmlElement1, "X");
        this.points.y.writeXml( xmlElement1, "Y");
        this.firstControl.x.writeXml( xmlElement1, "A");
        this.firstControl.y.writeXml( xmlElement1, "B");
        this.secondControl.x.writeXml( xmlElement1, "C");
        this.secondControl.y.writeXml( xmlElement1, "D");
    }

    @Override
    public void writeTo(PathSeg pathSeg) {
        // The base call writes the type and end point, and the control coordinates follow.
        super.writeTo(pathSeg);
        pathSeg.setFirstCtrlPtX(this.firstControl.x.toKWReal());
        pathSeg.setFirstCtrlPtY(this.firstControl.y.toKWReal());
        pathSeg.setSecondCtrlPtX(this.secondControl.x.toKWReal());
        pathSeg.setSecondCtrlPtY(this.secondControl.y.toKWReal());
    }

    @Override
    public void offset(float deltaX, float deltaY) {
        // Shifts the end point and both handles by the same delta, which moves the curve without
        // changing its shape. Example: offset(5,-2) takes an end point at (10,10) to (15,8) and a
        // handle at (0,0) to (5,-2).
        this.points.x.value += deltaX;
        this.points.y.value += deltaY;
        this.firstControl.x.value += deltaX;
        this.firstControl.y.value += deltaY;
        this.secondControl.x.value += deltaX;
        this.secondControl.y.value += deltaY;
    }

    @Override
    public void setPosition(float cpX, float cpY) {
        // Applies the same applyRatio call to both handles and the end point, so all three points
        // are treated alike.
        this.firstControl.applyRatio(cpX, cpY);
        this.secondControl.applyRatio(cpX, cpY);
        this.points.applyRatio(cpX, cpY);
    }

    @Override
    public void setExtent(float belowScale, float belowMinScale) {
        // Likewise forwards the extent to all three points through applyScale.
        this.firstControl.applyScale(belowScale, belowMinScale);
        this.secondControl.applyScale(belowScale, belowMinScale);
        this.points.applyScale(belowScale, belowMinScale);
    }

    @Override
    public CurveSegment clone() {
        // Each point is cloned, so the copy shares no PathPoint with this one. Attributes become
        // null, and the constructor sets the type to 4 again.
        return new CurveSegment(this.firstControl.clone(), this.secondControl.clone(), this.points.clone(), null);
    }

    /**
     * Expects the parser on the CurveTo start tag and reads events until the matching CurveTo end
     * tag, giving each named child to its coordinate's parser and ignoring unknown names. On an
     * XML or IO error the stack trace is printed and the method returns with whatever was already
     * read.
     */
    public void parseXml(XmlPullParser xmlPullParser) {
        String name;
        try {
            int eventType = xmlPullParser.next();
            while (true) {
                if (eventType != XmlPullParser.END_TAG || !"CurveTo".equals(xmlPullParser.getName())) {
                    if (xmlPullParser.getName() != null) {
                        byte tag = -1;
                        // Dispatches on hashCode, then confirms with equals. A one-letter string's
                        // hash is its char code, so 65 to 68 are A to D and 88 and 89 are X and Y.
                        switch ((name = xmlPullParser.getName()).hashCode()) {
                            case 65:
                                if (name.equals("A")) {
                                    tag = 2;
                                    break;
                                }
                                break;
                            case 66:
                                if (name.equals("B")) {
                                    tag = 3;
                                    break;
                                }
                                break;
                            case 67:
                                if (name.equals("C")) {
                                    tag = 4;
                                    break;
                                }
                                break;
                            case 68:
                                if (name.equals("D")) {
                                    tag = 5;
                                    break;
                                }
                                break;
                            case 88:
                                if (name.equals("X")) {
                                    tag = 0;
                                    break;
                                }
                                break;
                            case 89:
                                if (name.equals("Y")) {
                                    tag = 1;
                                    break;
                                }
                                break;
                        }
                        // A tag of -1 means no recognized name, and no case handles it.
                        switch (tag) {
                            case 0:
                                this.points.x.parseXml(xmlPullParser);
                                break;
                            case 1:
                                this.points.y.parseXml(xmlPullParser);
                                break;
                            case 2:
                                this.firstControl.x.parseXml(xmlPullParser);
                                break;
                            case 3:
                                this.firstControl.y.parseXml(xmlPullParser);
                                break;
                            case 4:
                                this.secondControl.x.parseXml(xmlPullParser);
                                break;
                            case 5:
                                this.secondControl.y.parseXml(xmlPullParser);
                                break;
                        }
                    }
                    eventType = xmlPullParser.next();
                } else {
                    return;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live handle, whereas getFirstControlPoint returns a PointF built by toPointF.
     */
    public PathPoint getFirstControlHandle() {
        return this.firstControl;
    }

    public PathPoint getSecondControlHandle() {
        return this.secondControl;
    }

    /**
     * The base returns null here, so a non-null result identifies a curve.
     */
    @Override
    public CurveSegment asCurve() {
        return this;
    }
}
