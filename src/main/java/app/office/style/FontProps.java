/*
 * Holds a character style: font family, size, style and position numbers, and text and background
 * colors. It moves between an XML tag's attributes, this object and a CharStyle model. parse reads
 * the current tag and returns its IX index or -1, and write emits the non-default values under the
 * index it is given. copyFrom and toModel convert from and to CharStyle. matches compares content
 * and ignores IX, so equal styles can be found among records.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.CharStyle;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文本-字符样式
 */
public class FontProps implements PropertyElement {
    public String fontFamily = "";
    /**
     * Parsed as a float, so it is written back in decimal form. For example, "12" is read as 12.0f
     * and written as "12.0".
     */
    public float size = 0;
    public int style = 0;
    public int position = 0;
    public String color = "";
    public String bgColor = "";

    public FontProps() {
    }

    @Override
    public int parse(XmlPullParser parser) {
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("Size".equals(name)) {
                size = TextUtil.parseFloatSafe(value);
            } else if ("Style".equals(name)) {
                style = TextUtil.parseIntSafe(value);
            } else if ("Pos".equals(name)) {
                position = TextUtil.parseIntSafe(value);
            } else if ("Family".equals(name)) {
                fontFamily = value;
            } else if ("Color".equals(name)) {
                color = value;
            } else if ("BkColor".equals(name)) {
                bgColor = value;
            }
        }
        if (android.text.TextUtils.isEmpty(ix)) {
            return -1;
        }
        return TextUtil.parseIntSafe(ix);
    }

    @Override
    public boolean matches(PropertyElement other) {
        if ((other instanceof FontProps)) {
            return sameAs((FontProps) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);
        if (size != 0.0f) {
            parent.setAttrString("Size", String.valueOf(size));
        }

        if (style != 0) {
            parent.setAttrString("Style",  String.valueOf(style));
        }

        if (position != 0) {
            parent.setAttrString("Pos", String.valueOf(position));
        }

        if (!fontFamily.isEmpty()) {
            parent.setAttrString("Family", fontFamily);
        }

        // Colors are converted with ColorUtils.toCssColor only on output and are dropped if the
        // conversion is empty. The field itself keeps the value as parsed.
        if (!color.isEmpty()) {
            String cssColor = ColorUtils.toCssColor(color);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("Color", cssColor);
            }
        }

        if (!bgColor.isEmpty()) {
            String cssColor = ColorUtils.toCssColor(bgColor);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("BkColor", cssColor);
            }
        }
    }

    /**
     * Overwrites every field, including ones that are empty or zero in the CharStyle, so nothing
     * from an earlier parse survives.
     */
    public void copyFrom(CharStyle charStyle) {
        fontFamily = charStyle.getFamily();
        size = charStyle.getSize();
        style = charStyle.getStyle();
        position = charStyle.getPosition();
        color = charStyle.getColor();
        bgColor = charStyle.getBkColor();
    }

    public boolean sameAs(FontProps other) {
        if (other == null)
            return false;
        // Background colors are compared after CSS conversion, but text colors are compared as
        // stored strings. Background values in different notations that convert alike therefore
        // count as equal.
        return fontFamily.equals(other.fontFamily)
                && size == other.size
                && style == other.style
                && position == other.position
                && color.equals(other.color)
                && ColorUtils.toCssColor(bgColor).equals(ColorUtils.toCssColor(other.bgColor));
    }

    /**
     * Only non-empty or non-zero fields are set on the new CharStyle; the rest keep whatever
     * CharStyle starts with.
     */
    public CharStyle toModel() {
        CharStyle charStyle = new CharStyle();
        if (!TextUtils.isEmpty(fontFamily)) {
            charStyle.setFamily(fontFamily);
        }

        if (size != 0) {
            charStyle.setSize(size);
        }

        if (style != 0) {
            charStyle.setStyle(style);
        }

        if (!TextUtils.isEmpty(color)) {
            charStyle.setColor(color);
        }

        if (!TextUtils.isEmpty(bgColor)) {
            charStyle.setBkColor(bgColor);
        }
        return charStyle;
    }

    public FontProps(CharStyle charStyle) {
        copyFrom(charStyle);
    }

}
