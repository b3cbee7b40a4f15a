/*
 * A path segment that starts a new subpath at one point. It draws itself as a moveTo on a
 * PathData, writes itself as a MoveTo XML element with X and Y children, reads that element back
 * into its existing point, and clones its point.
 */
package app.sector.geom;

import app.geometry.PathData;
import app.mindmap.layout.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoveSegment extends PathSegment implements Cloneable {

    public MoveSegment(final PathPoint v1, final PathGeometry v2) {
        // Type code 2 marks a move, which is the code PathGeometry's serialize, readData and
        // readFrom switch on.
        super(2, v2);
        setPoints(v1);
    }

    @Override
    public PathData fillPath(final PathData pathData) {
        // With no point, nothing is added to the path, and the same PathData is still returned.
        if (this.points != null) {
            pathData.moveTo(this.points.getXValue(), this.points.getYValue());
        }
        return pathData;
    }

    @Override
    public void writeXml(XmlElement parent) {
        XmlElement element = XmlElement.createTagged("MoveTo");
        parent.addChild(element);
        points.x.writeXml(element, "X");
        points.y.writeXml(element, "Y");
    }

    @Override
    public MoveSegment clone() {
        // The clone gets a copied point but no owning geometry.
        return new MoveSegment(points.clone(), null);
    }

    public void parseXml(XmlPullParser parser) {
        try {
            int type = parser.next();
            // Loops until the closing MoveTo tag. Any X or Y tag met on the way fills the existing
            // point's coordinates in place, and other tags are passed over.
            while (type != XmlPullParser.END_TAG || !"MoveTo".equals(parser.getName())) {
                if (parser.getName() != null) {
                    switch (parser.getName()) {
                        case "X":
                            points.getX().parseXml(parser);
                            break;
                        case "Y":
                            points.getY().parseXml(parser);
                            break;
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
