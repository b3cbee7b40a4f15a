/*
 * Collects colour schemes and a pool of loose colours from a ThemeColors XML element.
 * parseThemeColors walks the events up to the ThemeColors end tag. Each ThemeColor element goes to
 * a new ThemeColor, which consumes it, and each ColorPool element goes to parseColorPool.
 * findThemeColor later looks a parsed scheme up by its ID.
 */
package app.diagram.theme;

import android.graphics.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeColorSet {

    /**
     * A linear search: if two schemes share an ID, the earlier one is returned, and null is
     * returned when none matches.
     */
    public ThemeColor findThemeColor(int schemeId) {
        for (ThemeColor themeColor : themeColors) {
            if (themeColor.getSchemeId() == schemeId) {
                return themeColor;
            }
        }
        return null;
    }

    public List<ThemeColor> getThemeColors() { return themeColors; }

    /**
     * Stops on the ThemeColors end tag without consuming it. Schemes are appended, so calling this
     * twice on one object adds up both sets, while the pool is cleared for each ColorPool, so the
     * last one is what remains.
     */
    public void parseThemeColors(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG
                    && "ThemeColors".equals(parser.getName()))) {
                boolean next = true;
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "ThemeColor":
                            ThemeColor color = new ThemeColor();
                            color.parseThemeColor(parser);
                            themeColors.add(color);
                            // the nested parser already stopped on the ThemeColor end tag
                            next = false;
                            break;
                        case "ColorPool":
                            colorPool.clear();
                            // next stays true after this call, so the outer loop steps past the
                            // ColorPool end tag on which parseColorPool stopped.
                            parseColorPool(parser);
                            break;
                        default:
                            next = true;
                    }
                }
                if (next) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one entry per Color element that has a V attribute holding a valid colour, in document
     * order, and stops on the ColorPool end tag. The outer loop then steps past that tag.
     */
    public final void parseColorPool(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG
                    && "ColorPool".equals(parser.getName()))) {
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "Color":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    try {
                                        // A value that Color.parseColor rejects is printed and
                                        // skipped, so the loop goes on to the remaining attributes
                                        // and elements.
                                        colorPool.add(Color.parseColor(parser.getAttributeValue(i)));
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ARGB ints in document order; it may hold duplicates.
     */
    public List<Integer> colorPool = new ArrayList<>();
    public List<ThemeColor> themeColors = new ArrayList<>();
}
