/*
 * Loads geometry style tables from XML asset files and looks up a style number in them. Each load
 * method clears one of three static lists, then appends one GeometryList per Geometries element.
 * The lists are shared by every instance, and a reload replaces the old entries instead of adding
 * to them. applyStyle and getStyleParams turn a style number into a list entry: numbers from 251
 * select summaries, numbers from 401 select shapes, and other numbers go through
 * ThemeShape.mapStyleToIndex into the geometry list. ThemeShape entries read from a theme document
 * are kept per instance and found by id.
 */
package app.diagram.theme;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShapeStyleLoader {
    /**
     * Used to open asset files, so it must be set before any load method runs.
     */
    public Context context;
    //对象样式
    public static List<GeometryList> geometryStyles = new ArrayList<>();
    //流程图对象样式
    public static List<GeometryList> shapeStyles = new ArrayList<>();
    //分支概要、序列样式
    public static List<GeometryList> summaryStyles = new ArrayList<>();
    public Vector<ThemeShape> themeShapes;

    public ShapeStyleLoader(Context context) {
        this.context = context;
        themeShapes = new Vector<>();
    }

    /**
     * The path is relative to the app's assets. Scanning stops at the closing ShapeStyles tag. A
     * read or parse error prints the stack and keeps whatever entries were added before it.
     */
    public void loadShapeStyles(String filePath) {
        try {
            shapeStyles.clear();

            try (InputStream is = context.getAssets().open(filePath)) {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式

            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ShapeStyles".equals(parser.getName())) {
                    break;
                }

                if ((XmlPullParser.START_TAG == parser.getEventType()) && parser.getName() != null) {
                    if (parser.getName().equals("Geometries")) {
                        GeometryList tmplist = new GeometryList();
                        tmplist.readGeometries(parser);
                        shapeStyles.add(tmplist);
                    }
                }
                parser.next();
            }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the same layout as loadShapeStyles and also ends at the closing ShapeStyles tag, but
     * fills geometryStyles.
     */
    public void loadGeometryStyles(String filePath) {
        try {
            geometryStyles.clear();

            try (InputStream is = context.getAssets().open(filePath)) {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式

            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ShapeStyles".equals(parser.getName())) {
                    break;
                }

                if ((XmlPullParser.START_TAG == parser.getEventType()) && parser.getName() != null) {
                    if (parser.getName().equals("Geometries")) {
                        GeometryList tmplist = new GeometryList();
                        tmplist.readGeometries(parser);
                        geometryStyles.add(tmplist);
                    }
                }
                parser.next();
            }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills summaryStyles and ends at the closing Summaries tag instead.
     */
    public void loadSummaries(String filePath) {
        try {
            summaryStyles.clear();

            try (InputStream is = context.getAssets().open(filePath)) {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式

            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "Summaries".equals(parser.getName())) {
                    break;
                }

                if ((XmlPullParser.START_TAG == parser.getEventType()) && parser.getName() != null) {
                    if (parser.getName().equals("Geometries")) {
                        GeometryList tmplist = new GeometryList();
                        tmplist.readGeometries(parser);
                        summaryStyles.add(tmplist);
                    }
                }
                parser.next();
            }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts at the parser's current event and ends on the closing ThemeShapes tag. After a
     * ThemeShape is parsed the loop does not advance, so the next check sees the event where
     * ThemeShape.parse left the parser.
     */
    public void readThemeShapes(XmlPullParser parser) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ThemeShapes".equals(parser.getName())) {
                    break;
                }
                boolean flag = true;
                if ((XmlPullParser.START_TAG == parser.getEventType()) && "ThemeShape".equals(parser.getName())) {
                    ThemeShape objectList = new ThemeShape();
                    objectList.parse(parser);
                    themeShapes.add(objectList);
                    flag = false;
                }
                if (flag) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the matching entry into metrics; when nothing matches, metrics is left unchanged.
     * With four summary styles, style 253 falls in 251..254 and gives index 2. Style 255 is
     * outside that range and goes to the geometry mapping instead.
     */
    public void applyStyle(int style, GeometryList metrics) {
        if (style > 250 && style < summaryStyles.size() + 251) {
            int index = style - 251;
            if (index >= summaryStyles.size())
                index = summaryStyles.size() - 1;
            metrics.copyFrom(summaryStyles.get(index));
        } else if (style > 400 && style < shapeStyles.size() + 401) {
            int index = style - 401;
            if (index >= shapeStyles.size())
                index = shapeStyles.size() - 1;
            metrics.copyFrom(shapeStyles.get(index));
        } else {
            int index = ThemeShape.mapStyleToIndex(style);
            // The mapped index may be negative or past the end; both cases are skipped.
            if (index >= 0 && index < geometryStyles.size()) {
                metrics.copyFrom(geometryStyles.get(index));
            }
        }
    }

    /**
     * Linear search that returns the first shape with that id, or null.
     */
    public ThemeShape findThemeShape(int id) {
        for (ThemeShape themeShape : themeShapes) {
            if (themeShape.id == id) {
                return themeShape;
            }
        }
        return null;
    }

    /**
     * Writes width and height into size[0] and size[1], and the left, top, right and bottom
     * borders into border[0] to border[3], so size needs two slots and border four. Returns the
     * entry's mode. There is no summary range here, so numbers from 251 to 400 go through the
     * geometry mapping.
     */
    public int getStyleParams(int ID, float[] size, float[] border) {
        if (ID > 400 && ID < shapeStyles.size() + 401) {
            int index = ID - 401;
            if (index >= shapeStyles.size())
                index = shapeStyles.size() - 1;
            size[0] = shapeStyles.get(index).getWidth();
            size[1] = shapeStyles.get(index).getHeight();
            border[0] = shapeStyles.get(index).left;
            border[1] = shapeStyles.get(index).top;
            border[2] = shapeStyles.get(index).right;
            border[3] = shapeStyles.get(index).bottom;
            return shapeStyles.get(index).mode;
        } else {
            int index = ThemeShape.mapStyleToIndex(ID);
            // An unmappable number, or an index of 100 or more, returns 0 and leaves both arrays
            // untouched.
            if (index < 0 || index >= 100 || index >= geometryStyles.size()) {
                return 0;
            }
            size[0] = geometryStyles.get(index).getWidth();
            size[1] = geometryStyles.get(index).getHeight();
            border[0] = geometryStyles.get(index).left;
            border[1] = geometryStyles.get(index).top;
            border[2] = geometryStyles.get(index).right;
            border[3] = geometryStyles.get(index).bottom;
            return geometryStyles.get(index).mode;
        }
    }
}
