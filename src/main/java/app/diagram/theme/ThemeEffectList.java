/*
 * Collects ThemeEffect objects read from a ThemeEffects XML element, either all of them or only
 * those whose ID passes a filter, and finds one by ID. For each ThemeEffect start tag a new object
 * is created, and its readEffect consumes the whole element before the loop advances. Effects are
 * appended in document order.
 */
package app.diagram.theme;

import android.content.Context;
import android.util.SparseIntArray;

import app.util.TextUtil;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeEffectList {
    public Context context;
    public Vector<ThemeEffect> effects;
    public ThemeEffectList(Context context) {
        this.context = context;
        this.effects = new Vector();
    }

    /**
     * Scans in list order, so with duplicate IDs the first one added is returned. Returns null
     * when no effect matches.
     */
    public ThemeEffect findById(int id) {
        for (int i = 0; i < this.effects.size(); ++i) {
            if (this.effects.get(i).id == id) {
                return this.effects.get(i);
            }
        }

        return null;
    }

    public void readEffects(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"ThemeEffects".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if ("ThemeEffect".equals(parser.getName())) {
                        ThemeEffect effect = new ThemeEffect(context);
                        // The effect is added whatever readEffect returns, so one cut short by a
                        // parse error still appears in the list.
                        effect.readEffect(parser);
                        this.effects.add(effect);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void readEffectsFiltered(XmlPullParser parser, SparseIntArray sparseIntArray) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"ThemeEffects".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if ("ThemeEffect".equals(parser.getName())) {
                        // SparseIntArray.get returns 0 for absent keys, so effects whose ID is
                        // missing from the map, or mapped to 0, are skipped. The loop simply steps
                        // over their child events.
                        String value = parser.getAttributeValue("", "ID");
                        if (sparseIntArray.get(TextUtil.parseIntSafe(value)) != 0) {
                            ThemeEffect effect = new ThemeEffect(context);
                            effect.readEffect(parser);
                            this.effects.add(effect);
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
}
