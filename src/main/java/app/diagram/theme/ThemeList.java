/*
 * Keeps a document's themes in order and hands out theme ids. addTheme drops duplicates and
 * assigns an id, while parse and parseFiltered append each Theme read from XML as it stands. The
 * current theme is the one whose id matches the global default, or else the first in the list. The
 * id counter is static, so every list draws from one sequence.
 */
package app.diagram.theme;

import android.content.Context;
import android.util.SparseIntArray;

import app.mindmap.doc.layout.BackgroundController;
import app.util.TextUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeList {
    public static int nextId;
    /**
     * Held weakly: getContext returns null once the context is collected, and Themes parsed after
     * that are built with null.
     */
    public WeakReference<Context> contextRef;
    public Vector<Theme> themes;

    public ThemeList(Context context) {
        contextRef = new WeakReference<>(context);
        themes = new Vector<>();
    }

    public int add(Theme theme) {
        return this.addTheme(theme, false);
    }

    /**
     * When an equal theme is already present, its id is returned and the argument is not added.
     * Otherwise a zero id is replaced by a fresh one, the theme is appended and the result is 0. A
     * null theme gives -1.
     */
    public int addTheme(Theme theme, boolean fromTemplate) {
        if (theme == null) {
            return -1;
        }
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).sameAs(theme)) {
                return themes.get(i).getThemeIdValue();
            }
        }
        if (theme.getThemeIdValue() == 0) {
            theme.setThemeId(generateId(fromTemplate));
        }
        themes.add(theme);
        return 0;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public int size() {
        return themes.size();
    }

    public Theme getCurrentTheme() {
        Theme theme = findById(BackgroundController.globalSettings().getDefaultTheme());
        if (theme != null) {
            return theme;
        }
        if (themes.size() > 0) {
            return themes.get(0);
        }
        return null;
    }

    public Vector<Theme> getThemes() {
        return themes;
    }

    public void parse(XmlPullParser parser) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "Themes".equals(parser.getName())) {
                    break;
                }
                if ((XmlPullParser.START_TAG == parser.getEventType()) && "Theme".equals(parser.getName())) {
                    Theme theme = new Theme(getContext());
                    theme.readFromXml(parser);
                    themes.add(theme);
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads only the Theme elements whose ID maps to a nonzero value in filteredList.
     * SparseIntArray returns 0 for absent keys, so ids missing from it are skipped.
     */
    public void parseFiltered(XmlPullParser parser, SparseIntArray filteredList) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "Themes".equals(parser.getName())) {
                    break;
                }
                if ((XmlPullParser.START_TAG == parser.getEventType()) && "Theme".equals(parser.getName())) {
                    int id = TextUtil.parseIntSafe(parser.getAttributeValue("", "ID"));
                    if (filteredList.get(id) != 0) {
                        Theme theme = new Theme(getContext());
                        theme.readFromXml(parser);
                        themes.add(theme);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public Theme getThemeAt(int index) {
        if (index < 0 || index >= themes.size()) {
            return null;
        }
        return themes.get(index);
    }
    public Theme findById(int id) {
        for (Theme theme : themes) {
            if (theme.themeId == id) {
                return theme;
            }
        }
        return null;
    }
    public void setThemeAt(int index, Theme theme) {
        if (theme == null) {
            return;
        }
        themes.setElementAt(theme, index);
    }

    /**
     * Template ids are lifted into the 10000 range only while the counter is under 10000. With
     * nextId 5 and fromTemplate true this returns 10006 and leaves nextId at 10006; with
     * fromTemplate false it returns 6. An id already in use makes the loop move through higher
     * counter values until it finds a free one.
     */
    public int generateId(boolean fromTemplate) {
        int id = nextId;
        if (id < 10000) {
            id += fromTemplate ? 10000 : 0;
        }
        id++;
        nextId = id;
        // the counter stays one ahead of the id handed out
        while (findById(id) != null) {
            id = nextId;
            nextId = id + 1;
        }
        return id;
    }

}
