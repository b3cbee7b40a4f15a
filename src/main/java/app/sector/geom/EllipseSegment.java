/*
 * Models a whole ellipse as a path segment with type code 5: the inherited point is the center,
 * and two PathCoord fields hold the horizontal and vertical radii. fillPath adds the oval to a
 * PathData, and the position and extent calls update both the center and the radii. The values
 * round-trip through PathSeg and through an Ellipse XML element, with X and Y for the center and A
 * and B for the radii. The matrix transform and offset are inherited, so they act only on the
 * center.
 */
package app.sector.geom;

import android.graphics.RectF;

import com.melnoro.edbean.kiwi.PathSeg;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EllipseSegment extends PathSegment implements Cloneable {
    public PathCoord radiusX;
    public PathCoord radiusY;

    public EllipseSegment(PathPoint center, PathCoord radiusX2, PathCoord radiusY2, PathGeometry attributes) {
        super(5, attributes);
        setPoints(center);
        this.radiusX = radiusX2;
        this.radiusY = radiusY2;
    }

    @Override
    public PathData fillPath(PathData path) {
        // The bounding box is the center minus and plus each radius. Example: center (50,40) with
        // radii 10 and 5 gives (40,35,60,45).
        path.addOval(new RectF(this.points.getXValue() - this.radiusX.getValue(), this.points.getYValue() - this.radiusY.getValue(), this.points.getXValue() + this.radiusX.getValue(), this.points.getYValue() + this.radiusY.getValue()));
        return path;
    }

    @Override
    public void readFrom(PathSeg pathSeg) {
        // The base call reads the end point, which serves as the center here; each radius is
        // overwritten only if the PathSeg carries it.
        super.readFrom(pathSeg);
        if (pathSeg.getRadiusPtX() != null) {
            this.radiusX.readFrom(pathSeg.getRadiusPtX());
        }
        if (pathSeg.getRadiusPtY() != null) {
            this.radiusY.readFrom(pathSeg.getRadiusPtY());
        }
    }

    @Override
    public void writeXml(XmlElement xmlElement) {
        // These names must match the ones parseXml checks for.
        XmlElement xmlElement1 = XmlElement.createTagged("Ellipse");
        xmlElement.addChild(xmlElement1);
        this.points.x.writeXml(xmlElement1, "X");
        this.points.y.writeXml( xmlElement1, "Y");
        this.radiusX.writeXml( xmlElement1, "A");
        this.radiusY.writeXml( xmlElement1, "B");
    }

    @Override
    public void writeTo(PathSeg pathSeg) {
        super.writeTo(pathSeg);
        // The base call writes the type and center first.
        pathSeg.setRadiusPtX(getRadiusX().toKWReal());
        pathSeg.setRadiusPtY(getRadiusY().toKWReal());
    }

    @Override
    public void setPosition(float cpX, float cpY) {
        // The center uses the point method applyRatio, while the radii use the coordinate method
        // updateRatio.
        this.points.applyRatio(cpX, cpY);
        this.radiusX.updateRatio(cpX, cpY);
        this.radiusY.updateRatio(cpX, cpY);
    }

    @Override
    public void setExtent(float width, float height) {
        // Likewise uses applyScale for the center and resolve for each radius.
        this.points.applyScale(width, height);
        this.radiusX.resolve(width, height);
        this.radiusY.resolve(width, height);
    }

    @Override
    public EllipseSegment clone() {
        // The center and both radii are cloned. Attributes become null, and type 5 comes from the
        // constructor.
        return new EllipseSegment(this.points.clone(), this.radiusX.clone(), this.radiusY.clone(), null);
    }

    /**
     * Reads events until the Ellipse end tag, sending X and Y to the center's coordinates and A
     * and B to the radii. Other names are skipped, and a parse error is printed and ends the read.
     */
    public void parseXml(XmlPullParser xmlPullParser) {
        String name;
        try {
            int eventType = xmlPullParser.next();
            while (true) {
                if (eventType != XmlPullParser.END_TAG || !"Ellipse".equals(xmlPullParser.getName())) {
                    if (xmlPullParser.getName() != null) {
                        byte tag = -1;
                        // One-letter names hash to their char codes, so this switch only narrows
                        // the choice before equals confirms it.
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
                        switch (tag) {
                            case 0:
                                this.points.getX().parseXml(xmlPullParser);
                                break;
                            case 1:
                                this.points.getY().parseXml(xmlPullParser);
                                break;
                            case 2:
                                this.radiusX.parseXml(xmlPullParser);
                                break;
                            case 3:
                                this.radiusY.parseXml(xmlPullParser);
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
     * Returns the live PathCoord, so changes made through it alter this ellipse.
     */
    public PathCoord getRadiusX() {
        return this.radiusX;
    }

    public PathCoord getRadiusY() {
        return this.radiusY;
    }

    /**
     * A non-null result marks an ellipse, since the base returns null.
     */
    @Override
    public EllipseSegment asEllipse() {
        return this;
    }
}
