/*
 * Keeps a diagram theme as integer ids for the theme and for its color, effect, text and shape
 * schemes, plus a rainbow mode, an effect value and a name. Whenever styling is needed, it
 * resolves those ids to scheme objects through a ThemeManager. Values come in from XML through
 * readFromXml, from a KWObject through loadFromObject, or from another Theme through copyFrom and
 * clone. They go back out through applyTo, writeToXml and writeSimpleXml. The shape and text apply
 * methods look up the color and effect schemes and run the effect step before the color step,
 * passing the caller's colorIndex to the color scheme only when rainbow is non-zero and -1
 * otherwise.
 */
package app.diagram.theme;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.XmlAttrs;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.TextFormat;
import app.format.types.ElementId;
import app.util.TextUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only ids, rainbow mode, effect and name. The actual styles are looked up by these ids in
 * the ThemeManager's lists.
 */
public class Theme implements Cloneable {

    /**
     * Held weakly so that a Theme does not keep the Context alive; getContext returns null once
     * the Context has been collected.
     */
    public WeakReference<Context> contextRef;
    public int themeId;
    public String themeName;
    /**
     * Rainbow mode; setRainbow, and readFromXml through it, keep it within 0 to 3, and any
     * non-zero value makes hasRainbow true.
     */
    public int rainbow;
    public int effect;
    /**
     * Ids of the four schemes in ThemeManager: colorThemeId is looked up through getShape,
     * effectThemeId through getEffect, textThemeId through getText and shapeThemeId through
     * getShapeScheme.
     */
    public int colorThemeId;
    public int effectThemeId;
    public int textThemeId;
    public int shapeThemeId;

    /**
     * Starts with every id, rainbow and effect at 0 and the name "Edraw"; readFromXml and
     * loadFromObject replace only the values they actually find.
     */
    public Theme(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.themeId = 0;
        this.themeName = "Edraw";
        this.rainbow = 0;
        this.effect = 0;
        this.colorThemeId = 0;
        this.effectThemeId = 0;
        this.textThemeId = 0;
        this.shapeThemeId = 0;
    }

    // 将样式应用到给定的工作表对象
    public void applyTo(KWObject object) {
        // The theme id and the four scheme ids are always written, rainbow and effect only when
        // non-zero, and the name only when non-empty, so a zero or empty value leaves whatever the
        // object already holds.
        object.setThemeID(getThemeIdValue());
        if (hasRainbow())
            object.setRainbow(getRainbow());
        if (this.effect != 0)
            object.setEffect(this.effect);
        if(!TextUtils.isEmpty(this.themeName))
            object.setThemeName(this.themeName);
        object.setClrThemeID(this.colorThemeId);
        object.setEffThemeID(this.effectThemeId);
        object.setTextThemeID(this.textThemeId);
        object.setShpThemeID(this.shapeThemeId);
    }

    public void setColorThemeId(int id) {
        this.colorThemeId = id;
    }

    public void setEffectThemeId(int id) {
        this.effectThemeId = id;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setThemeId(int id) {
        this.themeId = id;
    }

    public void setRainbow(int rainbow) {
        // Values outside 0 to 3 are stored as 0; for example, 7 becomes 0.
        this.rainbow = normalizeRainbow(rainbow);
    }

    public void setShapeThemeId(int id) {
        this.shapeThemeId = id;
    }

    public void setTextThemeId(int id) {
        this.textThemeId = id;
    }

    public boolean applyToShape(ThemeManager session, StyleMetrics metrics, ElementId shapeType, LayoutMode mode, int branchLevel) {
        // Returns true even when no shape scheme exists for shapeThemeId and nothing is resolved.
        ThemeShape shapeStyle = this.findShape(session);
        if (shapeStyle != null)
            shapeStyle.resolveStyle(metrics, shapeType, mode, branchLevel);
        return true;
    }

    public ThemeShape findShape(ThemeManager session) {
        return session.getShapeScheme(this.shapeThemeId);
    }

    public ThemeText findRelation(ThemeManager session) {
        return session.getText(this.textThemeId);
    }

    public boolean applyStyle(BackgroundController document, ShapeStyle shapeStyle, boolean applyFillColor, String style) {
        // Both schemes come from the document's theme store; if either one is missing, nothing is
        // applied and false is returned.
        ThemeColor themeColor = this.findColorStyle(document.getThemeStore());
        ThemeEffect themeEffect = this.findEffectStyle(document.getThemeStore());
        boolean flag = false;
        if (themeEffect != null && themeColor != null) {
            // both styles are applied, whatever each one returns
            boolean effectApplied = themeEffect.applyBackground(document, shapeStyle, applyFillColor, style);
            // The color scheme gets index -1 here, whatever the rainbow value.
            if (themeColor.applyThemeFill(shapeStyle, -1, applyFillColor) || effectApplied)
                flag = true;
        }
        return flag;
    }

    public boolean applyColorStyle(ThemeManager session, ShapeStyle shapeStyle, ElementId shapeType, LayoutMode mode, int branchLevel, int colorIndex, boolean hasTransparency) {
        // Returns false only when no color scheme is found; a missing effect scheme is skipped and
        // the fill is still applied.
        ThemeColor themeColor = this.findColorStyle(session);
        if (themeColor == null)
            return false;

        // Both branches apply the effect first and then the fill, and differ only in the index
        // passed: rainbow 2 with colorIndex 3 passes 3, while rainbow 0 passes -1.
        if (this.rainbow != 0) {
            ThemeEffect themeEffect = this.findEffectStyle(session);
            if (themeEffect != null)
                themeEffect.applyShapeStyle(shapeStyle, shapeType, mode, branchLevel, hasTransparency);
            themeColor.applyThemeFill(shapeStyle, colorIndex, true);
        } else {
            ThemeEffect themeEffect = this.findEffectStyle(session);
            if (themeEffect != null)
                themeEffect.applyShapeStyle(shapeStyle, shapeType, mode, branchLevel, hasTransparency);
            themeColor.applyThemeFill(shapeStyle, -1, true);
        }
        return true;
    }

    public boolean applyShapeStyle(ThemeManager session, TextFormat format, ElementId shapeType, int branchLevel, int colorIndex, boolean hasText) {
        // Same order as applyColorStyle, but on a TextFormat: the effect's text format first, then
        // the color scheme with colorIndex under rainbow or -1 otherwise; returns false only when
        // no color scheme exists.
        ThemeColor themeColor = this.findColorStyle(session);
        if (themeColor == null)
            return false;

        if (this.hasRainbow()) {
            ThemeEffect themeEffect = this.findEffectStyle(session);
            if (themeEffect != null)
                themeEffect.applyTextFormat(format, shapeType, branchLevel, hasText);
            themeColor.applyColorToSelection(format, colorIndex, true);
        } else {
            ThemeEffect themeEffect = this.findEffectStyle(session);
            if (themeEffect != null)
                themeEffect.applyTextFormat(format, shapeType, branchLevel, hasText);
            themeColor.applyColorToSelection(format, -1, true);
        }
        return true;
    }

    public boolean applyRelationStyle(ThemeManager session, TextFormat format, ElementId shapeType, int branchLevel, int colorIndex, boolean hasText) {
        // Applies the text scheme first, then runs applyShapeStyle on the same format, so the
        // effect and color steps come after it; returns true even when every lookup fails.
        ThemeText themeText = this.findRelation(session);
        if (themeText != null)
            themeText.apply(format, shapeType, branchLevel, hasText);
        this.applyShapeStyle(session, format, shapeType, branchLevel, colorIndex, hasText);
        return true;
    }

    public void copyFrom(Theme theme) {
        // Copies every value except contextRef, so this theme keeps its own Context.
        this.themeId = theme.themeId;
        this.themeName = theme.themeName;
        this.rainbow = theme.rainbow;
        this.effect = theme.effect;
        this.colorThemeId = theme.colorThemeId;
        this.effectThemeId = theme.effectThemeId;
        this.textThemeId = theme.textThemeId;
        this.shapeThemeId = theme.shapeThemeId;
    }

    @Override
    public Theme clone() {
        // Builds a new Theme instead of calling Object.clone, and gives it the same Context if
        // that Context is still reachable.
        Theme theme = new Theme(this.getContext());
        theme.themeId = this.themeId;
        theme.themeName = this.themeName;
        theme.rainbow = this.rainbow;
        theme.effect = this.effect;
        theme.colorThemeId = this.colorThemeId;
        theme.effectThemeId = this.effectThemeId;
        theme.textThemeId = this.textThemeId;
        theme.shapeThemeId = this.shapeThemeId;
        return theme;
    }

    public int getColorThemeId() {
        return this.colorThemeId;
    }

    public ThemeColor findColorStyle(ThemeManager session) {
        // The color scheme is fetched with ThemeManager.getShape, keyed by colorThemeId; the apply
        // methods check the result for null.
        return session.getShape(this.colorThemeId);
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    // The theme's Effect attribute; 1 draws shapes and branches with a hand-drawn outline.
    public int getMode() {
        return this.effect;
    }

    /** True when the theme's Effect attribute is set (1 is the hand-drawn effect). */
    public boolean isEffectEnabled() {
        return this.effect != 0;
    }

    public ThemeEffect findEffectStyle(ThemeManager session) {
        return session.getEffect(this.effectThemeId);
    }

    public int resolveColorId(DiagramShape shape, ThemeEffect themeEffect, int otherIndex) {
        // Chooses the slot in the effect's backColors: ID4_Floating gets 4, ID4_Callout 5,
        // ID4_SummaryTopic 6, ID4_RelatConnector 7 and ID4_MainIdea 0; any other type keeps the
        // given index capped at 3, so index 5 on another type becomes 3.
        ElementId elementId = shape.getShapeType();
        if (elementId == ElementId.ID4_Floating) {
            otherIndex = 4;
        } else if (elementId == ElementId.ID4_Callout) {
            otherIndex = 5;
        } else if (elementId == ElementId.ID4_SummaryTopic) {
            otherIndex = 6;
        } else if (elementId == ElementId.ID4_RelatConnector) {
            otherIndex = 7;
        } else if (elementId == ElementId.ID4_MainIdea) {
            otherIndex = 0;
        } else if (otherIndex > 3) {
            otherIndex = 3;
        }

        // Returns 0 when that slot is empty or ensureTextHolder gives null; otherwise returns the
        // slot's ARGB value.
        return themeEffect.backColors[otherIndex] != null && shape.ensureTextHolder() != null ? themeEffect.backColors[otherIndex].getArgb() : 0;
    }

    public int resolveTextColor(DiagramShape shape, ThemeColor themeColor, ThemeEffect themeEffect, int otherIndex) {
        // Uses the same slot choice as resolveColorId, but applied to the effect's textColors.
        ElementId elementId = shape.getShapeType();
        if (elementId == ElementId.ID4_Floating) {
            otherIndex = 4;
        } else if (elementId == ElementId.ID4_Callout) {
            otherIndex = 5;
        } else if (elementId == ElementId.ID4_SummaryTopic) {
            otherIndex = 6;
        } else if (elementId == ElementId.ID4_RelatConnector) {
            otherIndex = 7;
        } else if (elementId == ElementId.ID4_MainIdea) {
            otherIndex = 0;
        } else if (otherIndex > 3) {
            otherIndex = 3;
        }

        int color;
        // A clone of the effect's text color is set on the format returned by getTextStyle and
        // passed through the color scheme with index -1, and the color left in the format is
        // returned; an empty slot or a null holder falls back to the fixed hex color.
        if (themeEffect.textColors[otherIndex] != null && shape.ensureTextHolder() != null) {
            TextFormat format = shape.ensureTextHolder().getTextStyle();
            format.setColor(themeEffect.textColors[otherIndex].clone());
            themeColor.applyColorToSelection(format, -1, true);
            color = format.getColor().getArgb();
        } else {
            color = Color.parseColor("#303030");
        }

        return color;
    }

    public int getColorThemeIndex() {
        return this.colorThemeId;
    }

    public int getThemeId() {
        return this.themeId;
    }

    public int getThemeIdValue() {
        return this.themeId;
    }

    public boolean hasRainbow() {
        return this.rainbow != 0;
    }

    public boolean sameAs(Theme other) {
        // Compares rainbow, effect and the four scheme ids only, so two themes that differ just in
        // themeId or themeName count as the same.
        return this.rainbow == other.rainbow && this.effect == other.effect && this.colorThemeId == other.colorThemeId && this.effectThemeId == other.effectThemeId && this.textThemeId == other.textThemeId && this.shapeThemeId == other.shapeThemeId;
    }

    // 从XML节点读取
    public void readFromXml(XmlPullParser item) {

        try {
            // Walks events from the parser's current position until the END_TAG named Theme,
            // matching child elements by name. End tags reach the switch too, but there
            // getAttributeCount returns -1, so the attribute loops do nothing and readValueAttr
            // returns null, which leaves the ids unchanged.
            for (int eventType = item.getEventType();
                 eventType != XmlPullParser.END_TAG || !"Theme".equals(item.getName());
                 eventType = item.next()) {

                String itemName = item.getName();
                if(itemName != null) {
                    switch (itemName) {
                        case "Theme":
                            for (int i = 0; i < item.getAttributeCount(); ++i) {
                                if ("ID".equals(item.getAttributeName(i))) {
                                    this.themeId = TextUtil.parseIntSafe(item.getAttributeValue(i));
                                    // Ids 201 to 203 and 301 to 303 are shifted down: 201 becomes
                                    // 25 and 303 becomes 30, and other ids are kept as read.
                                    if (this.themeId >= 201 && this.themeId <= 203)
                                        this.themeId -= 176;
                                    if (this.themeId >= 301 && this.themeId <= 303)
                                        this.themeId -= 273;
                                } else if ("Effect".equals(item.getAttributeName(i))) {
                                    this.effect = TextUtil.parseIntSafe(item.getAttributeValue(i));
                                } else if ("Name".equals(item.getAttributeName(i))) {
                                    this.themeName = item.getAttributeValue(i);
                                } else if ("Rainbow".equals(item.getAttributeName(i))) {
                                    // Goes through setRainbow, so an out-of-range value is stored
                                    // as 0.
                                    this.setRainbow(TextUtil.parseIntSafe(item.getAttributeValue(i)));
                                }
                            }
                            break;
                        case "ThemeColor": {
                            String str = this.readValueAttr(item);
                            if (str != null) {
                                this.colorThemeId = TextUtil.parseIntSafe(str);
                            }
                            break;
                        }
                        case "ThemeEffect": {
                            String str = this.readValueAttr(item);
                            if (str != null) {
                                this.effectThemeId = TextUtil.parseIntSafe(str);
                            }
                            break;
                        }
                        case "ThemeText": {
                            String str = this.readValueAttr(item);
                            if (str != null) {
                                this.textThemeId = TextUtil.parseIntSafe(str);
                            }
                            break;
                        }
                        case "ThemeShape": {
                            String str = this.readValueAttr(item);
                            if (str != null) {
                                this.shapeThemeId = TextUtil.parseIntSafe(str);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or IO error is only printed, and values read before it stay in place.
            e.printStackTrace();
        }
    }

    public final String readValueAttr(XmlPullParser item) {
        // Returns the first V attribute's value, or null when the element has none.
        for (int i = 0; i < item.getAttributeCount(); ++i) {
            if ("V".equals(item.getAttributeName(i))) {
                return item.getAttributeValue(i);
            }
        }
        return null;
    }

    // 从工作表对象加载。
    public void loadFromObject(KWObject object) {
        // Each value is taken only when the object's underscore getter reports it as present, so
        // absent values keep the current ones; the name is taken only when it is non-empty.
        if (object._getThemeID() != null)
            this.themeId = object.getThemeID();
        if (object._getRainbow() != null)
            this.rainbow = object.getRainbow();
        if (object._getEffect() != null)
            this.effect = object.getEffect();
        if (object._getClrThemeID() != null)
            this.colorThemeId = object.getClrThemeID();
        if (object._getEffThemeID() != null)
            this.effectThemeId = object.getEffThemeID();
        if (object._getTextThemeID() != null)
            this.textThemeId = object.getTextThemeID();
        if (object._getShpThemeID() != null)
            this.shapeThemeId = object.getShpThemeID();
        if(!TextUtils.isEmpty(object.getThemeName()))
            this.themeName = object.getThemeName();
    }

    public static int normalizeRainbow(int value) {
        // For example, 2 stays 2, while -1 or 4 become 0.
        return value >= 0 && value <= 3 ? value : 0;
    }

    public int getRainbow() {
        return this.rainbow;
    }

    public void writeToXml(ThemeManager session, XmlElement parent) {
        // Writes the ID, Rainbow and Effect attributes and the name if it is non-empty, then lets
        // each scheme found in the session append its own XML under this element; a scheme whose
        // id finds nothing is left out.
        XmlElement xmlNode = XmlElement.createTagged("Theme");
        parent.addChild(xmlNode);
        xmlNode.setAttrString("ID", String.valueOf(this.themeId));
        xmlNode.setAttrString("Rainbow", String.valueOf(this.rainbow));
        xmlNode.setAttrString("Effect", String.valueOf(this.effect));
        if(!TextUtils.isEmpty(this.themeName))
            xmlNode.setAttrString("Name", this.themeName);
        ThemeColor colorStyle = session.getShape(this.colorThemeId);
        if (colorStyle != null) {
            colorStyle.toXml(xmlNode);
        }

        ThemeEffect effectStyle = session.getEffect(this.effectThemeId);
        if (effectStyle != null) {
            effectStyle.writeTo(xmlNode, false);
        }

        ThemeText themeText = session.getText(this.textThemeId);
        if (themeText != null) {
            themeText.write(xmlNode);
        }

        ThemeShape themeShape = session.getShapeScheme(this.shapeThemeId);
        if (themeShape != null) {
            themeShape.toXml(xmlNode);
        }
    }

    /**
     * Writes only the ids as child elements, without looking anything up in the ThemeManager.
     */
    public void writeSimpleXml(XmlElement parent){
        XmlElement node = XmlElement.createTagged("Theme");
        parent.addChild(node);
        node.setAttrString("ID", String.valueOf(this.themeId));
        node.setAttrString("Rainbow", String.valueOf(this.getRainbow()));
        node.setAttrString("Effect", String.valueOf(this.effect));
        if(!TextUtils.isEmpty(this.themeName))
            node.setAttrString("Name", this.themeName);
        // These are the ThemeColor, ThemeEffect, ThemeText and ThemeShape children that
        // readFromXml looks for.
        XmlAttrs.addIntChild(node, "ThemeColor", this.colorThemeId);
        XmlAttrs.addIntChild(node, "ThemeEffect", this.effectThemeId);
        XmlAttrs.addIntChild(node, "ThemeText", this.textThemeId);
        XmlAttrs.addIntChild(node, "ThemeShape", this.shapeThemeId);
    }
}
