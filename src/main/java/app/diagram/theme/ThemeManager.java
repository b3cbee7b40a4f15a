/*
 * Loads preset theme data from XML assets into five shared registries (effects, color schemes,
 * shape schemes, texts and themes) and answers lookups by id against them. The constructor creates
 * the registries and fills them through loadPresets, which reads effects, colors, shapes with
 * their extra style files, language-specific texts and finally themes. loadOldThemes adds legacy
 * entries from config/oldTheme. parseThemes reads themes embedded in another XML stream,
 * registering embedded parts with new ids and filling absent parts from the theme with id 73
 * before adding or replacing each theme. XML and IO errors are printed and stop the current load,
 * keeping whatever was read before.
 */
package app.diagram.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.Xml;

import app.analytics3.AppController;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeManager {
    /**
     * Asset-relative paths; loadPresets runs inside the constructor, so changing these public
     * fields only affects later explicit calls to loadPresets.
     */
    public String texts_cn_path = "config/PresetThemeTexts_cn.xml";
    public String texts_path = "config/PresetThemeTexts.xml";
    public String themes_path = "config/PresetThemes.xml";
    public String effects_path = "config/PresetThemeEffects.xml";
    public String colors_path = "config/PresetThemeColors.xml";
    public String shape_path = "config/PresetThemeShape.xml";
    public String shape_style_path = "config/ThemeShapeStyle.xml";
    public String fish_bone_path = "config/ThemeFishBone.xml";
    public String summary_path = "config/ThemeSummary.xml";
    /**
     * Registry of color schemes, searched by a theme's color id in getCurrentShape and by
     * parseTheme before it adds an embedded color scheme.
     */
    public ThemeColorSet shapes;
    public ThemeEffectList effects;
    public ShapeStyleLoader shapeSchemes;
    public ThemeTextList texts;
    public ThemeList themes;
    /**
     * Created empty here; indexOfTheme searches it before themes.
     */
    public ThemeList defaultThemes;
    public Context context;

    public ThemeManager(Context context) {
        this.context = context;
        this.themes = new ThemeList(context);
        this.shapes = new ThemeColorSet();
        this.effects = new ThemeEffectList(context);
        this.texts = new ThemeTextList();
        this.shapeSchemes = new ShapeStyleLoader(context);
        this.defaultThemes = new ThemeList(context);
        new ThemeEffectList(context);
        new ShapeStyleLoader(context);
        new ThemeTextList();
        // Must run after every registry above exists, since it fills effects, shapes,
        // shapeSchemes, texts and themes in place.
        loadPresets();
    }

    /**
     * Returns null when there is no current theme; otherwise looks up the color scheme named by
     * that theme's color id.
     */
    public ThemeColor getCurrentShape() {
        Theme theme = getCurrentTheme();
        if (theme == null) {
            return null;
        }
        return this.shapes.findThemeColor(theme.getColorThemeId());
    }

    public ThemeColor getShape(int id) {
        return this.shapes.findThemeColor(id);
    }

    public Theme getCurrentTheme() {
        return this.themes.getCurrentTheme();
    }

    public ThemeEffect getEffect(int id) {
        return this.effects.findById(id);
    }

    public ThemeColorSet getShapes() {
        return this.shapes;
    }

    public ThemeEffectList getEffects() {
        return this.effects;
    }

    public ShapeStyleLoader getShapeSchemes() {
        return this.shapeSchemes;
    }

    public ThemeTextList getTexts() {
        return this.texts;
    }

    public ThemeList getThemes() {
        return this.themes;
    }

    public Theme getThemeById(int id) {
        return this.themes.findById(id);
    }

    public ThemeShape getShapeScheme(int id) {
        return this.shapeSchemes.findThemeShape(id);
    }

    public ThemeText getText(int id) {
        return this.texts.findById(id);
    }

    /**
     * All five streams share one try block, so an error in any file skips the files after it while
     * registries filled earlier keep their entries; the finally block closes each opened stream,
     * and closeQuietly ignores the nulls left by skipped files.
     */
    public void loadPresets() {
        InputStream is = null;
        InputStream is2 = null;
        InputStream is3 = null;
        InputStream is4 = null;
        InputStream is5 = null;
        try {
            is = this.context.getAssets().open(this.effects_path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            this.effects.readEffects(parser);
            is2 = this.context.getAssets().open(this.colors_path);
            XmlPullParser parser2 = Xml.newPullParser();
            parser2.setInput(is2, "UTF-8");
            this.shapes.parseThemeColors(parser2);
            is3 = this.context.getAssets().open(this.shape_path);
            XmlPullParser parser3 = Xml.newPullParser();
            parser3.setInput(is3, "UTF-8");
            this.shapeSchemes.readThemeShapes(parser3);
            // These three loaders receive asset paths instead of streams opened here, so none of
            // their streams pass through this method's finally block.
            this.shapeSchemes.loadGeometryStyles(this.shape_style_path);
            this.shapeSchemes.loadShapeStyles(this.fish_bone_path);
            this.shapeSchemes.loadSummaries(this.summary_path);
            // Picks the Chinese text file when the language code equals "zh"; for example "zh"
            // selects texts_cn_path and "en" selects texts_path.
            is4 = this.context.getAssets().open(ScreenUtils.getLanguage(this.context).equals("zh") ? this.texts_cn_path : this.texts_path);
            XmlPullParser parser4 = Xml.newPullParser();
            parser4.setInput(is4, "UTF-8");
            this.texts.parse(parser4);
            is5 = this.context.getAssets().open(this.themes_path);
            XmlPullParser parser5 = Xml.newPullParser();
            parser5.setInput(is5, "UTF-8");
            this.themes.parse(parser5);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(is2);
            closeQuietly(is3);
            closeQuietly(is4);
            closeQuietly(is5);
        }
    }

    /**
     * Reads the legacy set from config/oldTheme; effects, texts and themes are passed themeListId,
     * while the shape file is read whole and no color file is read. As in loadPresets, a failure
     * stops the remaining files.
     */
    public void loadOldThemes(SparseIntArray themeListId) {
        InputStream is2 = null;
        InputStream is3 = null;
        InputStream is4 = null;
        InputStream is5 = null;
        try {
            // The factory supplies the first two parsers; the text and theme files use
            // Xml.newPullParser as loadPresets does.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            is2 = this.context.getAssets().open("config/oldTheme/PresetThemeEffects.xml");
            parser.setInput(is2, "UTF-8");
            this.effects.readEffectsFiltered(parser, themeListId);
            is3 = this.context.getAssets().open("config/oldTheme/PresetThemeShape.xml");
            XmlPullParser parser3 = factory.newPullParser();
            parser3.setInput(is3, "UTF-8");
            this.shapeSchemes.readThemeShapes(parser3);
            is4 = this.context.getAssets().open(ScreenUtils.getLanguage(this.context).equals("zh") ? "config/oldTheme/PresetThemeTexts_cn.xml" : "config/oldTheme/PresetThemeTexts.xml");
            XmlPullParser parser4 = Xml.newPullParser();
            parser4.setInput(is4, "UTF-8");
            this.texts.parseFiltered(parser4, themeListId);
            is5 = this.context.getAssets().open("config/oldTheme/PresetThemes.xml");
            XmlPullParser parser5 = Xml.newPullParser();
            parser5.setInput(is5, "UTF-8");
            this.themes.parseFiltered(parser5, themeListId);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is2);
            closeQuietly(is3);
            closeQuietly(is4);
            closeQuietly(is5);
        }
    }

    /**
     * Accepts null so callers can pass streams that were never opened; a failed close is printed,
     * not thrown.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by id value, not by object, returning the first hit in defaultThemes and only then
     * searching themes, or -1 when neither holds the id; theme must be non-null. For example, a
     * theme with id 12 stored at position 4 of themes and absent from defaultThemes yields 4.
     */
    public int indexOfTheme(Theme theme) {
        for (int i = 0; i < this.defaultThemes.size(); i++) {
            Theme t = this.defaultThemes.getThemeAt(i);
            if (t != null && t.getThemeIdValue() == theme.getThemeIdValue()) {
                return i;
            }
        }
        for (int i2 = 0; i2 < this.themes.size(); i2++) {
            Theme t2 = this.themes.getThemeAt(i2);
            if (t2 != null && t2.getThemeIdValue() == theme.getThemeIdValue()) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Expects the parser on a Theme start tag: attributes are read from that tag, then events are
     * consumed up to the Theme end tag, where the parser is left. On an XML or IO error the partly
     * filled copy is returned.
     */
    public final Theme parseTheme(XmlPullParser parser) {
        // The theme with id 73 is the template; it is cloned so the attribute and child values
        // below never change the registered template.
        Theme theme = getThemeById(73);
        if (theme == null) {
            theme = new Theme(AppController.getAppContext());
        }
        Theme _theme = theme.clone();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("ID".equals(parser.getAttributeName(i))) {
                _theme.themeId = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                // ids 201-203 and 301-303 are moved onto 25-27 and 28-30
                if (_theme.themeId >= 201 && _theme.themeId <= 203) {
                    // Worked values: 202 becomes 26 here, and 302 becomes 29 in the next check.
                    _theme.themeId -= 176;
                }
                if (_theme.themeId >= 301 && _theme.themeId <= 303) {
                    _theme.themeId -= 273;
                }
            } else if ("Effect".equals(parser.getAttributeName(i))) {
                _theme.effect = TextUtil.parseIntSafe(parser.getAttributeValue(i));
            } else if ("Name".equals(parser.getAttributeName(i))) {
                _theme.themeName = parser.getAttributeValue(i);
            } else if ("Rainbow".equals(parser.getAttributeName(i))) {
                _theme.rainbow = Theme.normalizeRainbow(TextUtil.parseIntSafe(parser.getAttributeValue(i)));
            }
        }
        try {
            // Steps off the Theme start tag; the loop then ends only on an end tag named Theme.
            int type = parser.next();
            while (true) {
                if ("Theme".equals(parser.getName()) && type == XmlPullParser.END_TAG) {
                    break;
                }
                if (type == XmlPullParser.START_TAG && !TextUtils.isEmpty(parser.getName())) {
                    String tagName = parser.getName();
                    // The sentinel matches no case of the second switch, so unknown child tags are
                    // passed over.
                    char c = '\uffff';
                    switch (tagName) {
                        case "ThemeColor":
                            c = 0;
                            break;
                        case "ThemeEffect":
                            c = 1;
                            break;
                        case "ThemeText":
                            c = 2;
                            break;
                        case "ThemeShape":
                            c = 3;
                            break;
                    }
                    switch (c) {
                        case 0:
                            ThemeColor themeColor = new ThemeColor();
                            themeColor.parseThemeColor(parser);
                            // The theme always takes the embedded part's id; if the registry
                            // already holds that id, the registered entry is kept and the parsed
                            // one is dropped, so lookups by this id return the older data. The
                            // three cases below follow the same pattern.
                            _theme.colorThemeId = themeColor.schemeId;
                            if (getShape(_theme.colorThemeId) == null) {
                                this.shapes.themeColors.add(themeColor);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            ThemeEffect effect = new ThemeEffect(this.context);
                            effect.readEffect(parser);
                            _theme.effectThemeId = effect.id;
                            // An effect is registered only when its id is new and it has shapes; a
                            // shapeless one is dropped although its id stays on the theme, which
                            // parseThemes then checks.
                            if (getEffect(_theme.effectThemeId) == null && effect.hasShapes()) {
                                this.effects.effects.add(effect);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            ThemeText themeText = new ThemeText();
                            themeText.parse(parser);
                            _theme.textThemeId = themeText.id;
                            // Texts are registered only when their id is new and they carry font
                            // schemes.
                            if (getText(_theme.textThemeId) == null && themeText.hasFontSchemes()) {
                                this.texts.themeTexts.add(themeText);
                                break;
                            } else {
                                break;
                            }
                        case 3:
                            ThemeShape themeShape = new ThemeShape();
                            themeShape.parse(parser);
                            _theme.shapeThemeId = themeShape.id;
                            if (getShapeScheme(_theme.shapeThemeId) == null) {
                                this.shapeSchemes.themeShapes.add(themeShape);
                                break;
                            } else {
                                break;
                            }
                    }
                }
                type = parser.next();
            }
            return _theme;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return _theme;
        }
    }

    /**
     * Scans the whole stream for Theme start tags; parseTheme leaves the parser on the Theme end
     * tag, and the next() at the bottom moves on from it.
     */
    public void parseThemes(XmlPullParser parser) {
        try {
            int type = parser.getEventType();
            // Looked up once before the loop; when null, every fallback below is disabled.
            Theme defaultTheme = getThemeById(73);
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "Theme".equals(parser.getName())) {
                    Theme theme = parseTheme(parser);
                    ThemeEffect effect = theme.findEffectStyle(this);
                    // a theme without a usable effect is skipped unless it has an id above 9999 and can take the default theme's effect
                    if (effect == null || !effect.hasShapes()) {
                        if (theme.getThemeIdValue() <= 9999 || defaultTheme == null) {
                            type = parser.next();
                            continue;
                        }
                        // Only themes with ids above 9999 reach here, borrowing the effect id of
                        // the theme with id 73.
                        theme.setEffectThemeId(defaultTheme.effectThemeId);
                    }
                    // When findRelation or findShape gives null and the default exists, the theme
                    // takes the default's text id or shape id.
                    if (theme.findRelation(this) == null && defaultTheme != null) {
                        theme.setTextThemeId(defaultTheme.textThemeId);
                    }
                    if (theme.findShape(this) == null && defaultTheme != null) {
                        theme.setShapeThemeId(defaultTheme.shapeThemeId);
                    }
                    // An id found by indexOfTheme is replaced at that position; otherwise the
                    // theme is appended.
                    int index = indexOfTheme(theme);
                    if (index == -1) {
                        this.themes.add(theme);
                    } else {
                        this.themes.setThemeAt(index, theme);
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
}
