/*
 * Models a straight step to an end point with type code 3: fillPath appends a lineTo, writeXml
 * emits a LineTo element with X and Y children, and parseXml reads that element back. The
 * transform, offset, position and extent calls and the PathSeg reading and writing are inherited
 * and act on the end point alone.
 */
package app.sector.geom;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LineSegment extends PathSegment implements Cloneable {
    @Override
    public PathData fillPath(PathData path) {
        path.lineTo(getPoints().getXValue(), getPoints().getYValue());
        return path;
    }

    @Override
    public void writeXml(XmlElement xmlElement) {
        XmlElement xmlElement1 = XmlElement.createTagged("LineTo");
        xmlElement.addChild(xmlElement1);
        this.points.x.writeXml(xmlElement1, "X");
        this.points.y.writeXml(xmlElement1, "Y");
    }

    /**
     * Attributes may be null, as clone passes. setPoints must follow super because the base
     * constructor leaves points unset.
     */
    public LineSegment(PathPoint end, PathGeometry attributes) {
        super(3, attributes);
        setPoints(end);
    }

    @Override
    public LineSegment clone() {
        // Deep-copies the end point, but the attributes are not carried over.
        return new LineSegment(this.points.clone(), null);
    }

    /**
     * Expects to start on the LineTo start tag and reads until its end tag, routing X and Y to the
     * end point's coordinates and ignoring other names. On a parse or IO error the stack trace is
     * printed and reading stops.
     */
    public void parseXml(XmlPullParser xmlPullParser) {
        String str;
        try {
            int eventType = xmlPullParser.next();
            while (true) {
                if (eventType != XmlPullParser.END_TAG || !"LineTo".equals(xmlPullParser.getName())) {
                    if (xmlPullParser.getName() != null) {
                        str = xmlPullParser.getName();
                        // 65535 is (char) -1, a value that no case below matches, so unrecognized
                        // names do nothing.
                        char tag = 65535;
                        switch (str.hashCode()) {
                            case 88:
                                if (str.equals("X")) {
                                    tag = 0;
                                    break;
                                }
                                break;
                            case 89:
                                if (str.equals("Y")) {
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
}
