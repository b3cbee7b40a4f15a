/*
 * Collects ThemeText entries read from a ThemeTexts element and finds them by id. parse reads
 * every ThemeText. parseFiltered reads only those whose ID attribute maps to a nonzero value in
 * filteredList, so ids absent from it are skipped.
 */
package app.diagram.theme;

import android.util.SparseIntArray;

import app.util.TextUtil;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeTextList {
    public Vector<ThemeText> themeTexts;

    public ThemeTextList() {
        themeTexts = new Vector<>();
    }

    /**
     * Begins at the current event and ends on the closing ThemeTexts tag. The loop does not
     * advance after a ThemeText is read, since ThemeText.parse has already moved the parser to
     * that entry's end.
     */
    public void parse(XmlPullParser parser) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ThemeTexts".equals(parser.getName())) {
                    break;
                }
                boolean flag = true;
                if ((XmlPullParser.START_TAG == parser.getEventType()) && "ThemeText".equals(parser.getName())) {
                    ThemeText themeText = new ThemeText();
                    themeText.parse(parser);
                    themeTexts.add(themeText);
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
     * Unlike parse, this always advances one event after reading an entry.
     */
    public void parseFiltered(XmlPullParser parser, SparseIntArray filteredList) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ThemeTexts".equals(parser.getName())) {
                    break;
                }
                if ((XmlPullParser.START_TAG == parser.getEventType()) && "ThemeText".equals(parser.getName())) {
                    int id = TextUtil.parseIntSafe(parser.getAttributeValue("", "ID"));
                    if (filteredList.get(id) != 0) {
                        ThemeText themeText = new ThemeText();
                        themeText.parse(parser);
                        themeTexts.add(themeText);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match in load order, or null.
     */
    public ThemeText findById(int id) {
        for (ThemeText themeText : themeTexts) {
            if (themeText.id == id) {
                return themeText;
            }
        }
        return null;
    }

}
