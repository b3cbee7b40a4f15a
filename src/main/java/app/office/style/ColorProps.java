/*
 * Holds a color record made of a theme color number, a tint and two color strings, parsed from an
 * XML tag's attributes and written back under a given IX index. The strings are stored exactly as
 * read. They are converted with ColorUtils.toCssColor only when written. sameAs compares the
 * stored strings, so two records that write the same CSS color can still fail to match.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class ColorProps implements PropertyElement {
    public int themeColor = 0;
    public int tint = 0;
    /**
     * An empty string marks an absent V attribute, and write then skips it. The four-argument
     * constructor stores its arguments as given.
     */
    public String value = "";
    public String ref = "";

    public ColorProps() {
    }

    @Override
    public int parse(XmlPullParser parser) {
        // A field is assigned only when its attribute is present. Parsing into a reused instance
        // therefore keeps earlier values for any missing attributes.
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("ThemeColor".equals(name)) {
                themeColor = TextUtil.parseIntSafe(value);
            } else if ("Tint".equals(name)) {
                tint = TextUtil.parseIntSafe(value);
            } else if ("V".equals(name)) {
                this.value = value;
            } else if ("Ref".equals(name)) {
                this.ref = value;
            }
        }
        if (TextUtils.isEmpty(ix)) {
            return -1;
        }
        return TextUtil.parseIntSafe(ix);
    }

    @Override
    public boolean matches(PropertyElement other) {
        if ((other instanceof ColorProps)) {
            return sameAs((ColorProps) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);
        if (themeColor != 0.0f) {
            parent.setAttrString("ThemeColor", String.valueOf(themeColor));
        }

        if (tint != 0) {
            parent.setAttrString("Tint", String.valueOf(tint));
        }

        // Each color string is written only when both the stored value and its CSS conversion are
        // non-empty. A value whose conversion is empty is dropped without notice, while the field
        // keeps the raw value.
        if (!TextUtils.isEmpty(value)) {
            String cssColor = ColorUtils.toCssColor(value);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("V", cssColor);
            }
        }

        if (!TextUtils.isEmpty(ref)) {
            String cssColor = ColorUtils.toCssColor(ref);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("Ref", cssColor);
            }
        }
    }

    public boolean sameAs(ColorProps other) {
        if (other == null)
            return false;
        return themeColor == other.themeColor
                && tint == other.tint
                && value.equals(other.value)
                && ref.equals(other.ref);
    }

    public String getValue() {
        return value;
    }

    public String getRef() {
        return ref;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getTint() {
        return tint;
    }

    public ColorProps(int themeColor, int tint, String value, String ref) {
        this.themeColor = themeColor;
        this.tint = tint;
        this.value = value;
        this.ref = ref;
    }

}
