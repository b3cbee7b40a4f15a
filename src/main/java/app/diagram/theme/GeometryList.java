/*
 * Holds a list of path geometries plus the box, edge and tail measurements that frame them. The
 * list is filled either by reading a Geometries XML element from a pull parser or by copying
 * another instance. readGeometries reads the container attributes and hands each Geometry child to
 * PathGeometry.parseXml, appending the results in document order. copyFrom replaces both the list
 * and every scalar field.
 */
package app.diagram.theme;

import app.sector.geom.PathGeometry;
import app.util.TextUtil;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeometryList {
    public int id=0;
    public int mode=0;
    /**
     * Width, height and the four edge values keep these defaults until a read or copy replaces
     * them. readGeometries overwrites only the attributes that are present, so a Geometries tag
     * without Width keeps 200.
     */
    public float width=200;
    public float height=100;
    public float left=1;
    public float right=1;
    public float top=1;
    public float bottom=1;
    /**
     * This is the live list that getGeometries hands out. Its order is the order in which
     * geometries were read or copied.
     */
    public Vector<PathGeometry> geometries = new Vector();
    public float tailWidth;
    public float tailHeight;
    public float miter;

    public void copyFrom(GeometryList other) {
        // The list is cleared first, so the copy replaces the current content instead of appending
        // to it.
        this.geometries.clear();

        for(int i = 0; i < other.geometries.size(); ++i) {
            // Null entries in the source are dropped, so the copy can hold fewer geometries than
            // other: a source of [a, null, b] yields two.
            if (other.geometries.get(i) != null) {
                // Each kept entry is rebuilt through the PathGeometry copy constructor, so this
                // list never holds the source's own objects.
                PathGeometry pg = new PathGeometry(other.geometries.get(i));
                this.geometries.add(pg);
            }
        }

        this.id = other.id;
        this.mode = other.mode;
        this.left = other.left;
        this.right = other.right;
        this.top = other.top;
        this.bottom = other.bottom;
        this.width = other.width;
        this.height = other.height;
        this.tailHeight =  other.tailHeight;
        this.tailWidth = other.tailWidth;
        this.miter = other.miter;
    }

    public void clearGeometries() {
        this.geometries.clear();
    }

    public int getGeometryCount() {
        return this.geometries.size();
    }

    /**
     * Returns the field itself, so adding or removing through the result changes this object.
     */
    public Vector<PathGeometry> getGeometries() {
        return this.geometries;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Expects the parser at or before the Geometries start tag and consumes events up to the
     * matching Geometries end tag. XML and IO errors are printed and swallowed, and whatever was
     * read so far is kept. A non-numeric ID or Mode throws NumberFormatException out of the
     * method, because only those two checked exceptions are caught. Existing geometries are not
     * cleared, so repeated reads append.
     */
    public void readGeometries(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"Geometries".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType && parser.getName() != null) {
                    PathGeometry geometry;

                    if (parser.getName().equals("Geometries")) {
                        // Attributes not named below are ignored, and any attribute that is absent
                        // leaves its field unchanged.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            switch (parser.getAttributeName(i)) {
                                case "ID":
                                    id = Integer.parseInt(parser.getAttributeValue(i));
                                    break;
                                case "Mode":
                                    mode = Integer.parseInt(parser.getAttributeValue(i));
                                    break;
                                case "Left":
                                    left = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Top":
                                    top = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Right":
                                    right = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Bottom":
                                    bottom = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Width":
                                    width = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Height":
                                    height = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "TailWidth":
                                    tailWidth = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "TailHeight":
                                    tailHeight = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                                case "Miter":
                                    miter = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                    break;
                            }
                        }
                    } else if (parser.getName().equals("Geometry")) {
                        // Each Geometry start tag creates a fresh object, and the loop then
                        // advances from wherever parseXml left the parser.
                        geometry = new PathGeometry();
                        geometry.parseXml(parser);
                        this.geometries.add(geometry);
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
