/*
 * Holds a bullet record with two integer fields. The record is read from an XML tag's attributes,
 * written back to a tag, and converted to and from a ListStyle model. parse fills the fields from
 * the current tag and returns the tag's IX index. write emits the fields under an index the caller
 * supplies, and matches lets equal records be found by content alone.
 */
package app.office.style;

import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.ListStyle;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class BulletProps implements PropertyElement {

    public int bullet;
    public int indent;

    public BulletProps() {
    }

    @Override
    public int parse(XmlPullParser parser) {
        // Stays empty when the tag has no IX attribute, and then parse returns -1 instead of an
        // index.
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("Bullet".equals(name)) {
                bullet = TextUtil.parseIntSafe(value);
            } else if ("Indent".equals(name)) {
                indent = TextUtil.parseIntSafe(value);
            }
        }
        if (android.text.TextUtils.isEmpty(ix)) {
            return -1;
        }
        return TextUtil.parseIntSafe(ix);
    }

    @Override
    public boolean matches(PropertyElement other) {
        if ((other instanceof BulletProps)) {
            return sameAs((BulletProps) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);
        // Zero counts as unset: it is not written here, and toModel does not copy it to the
        // ListStyle. A record with both fields at zero therefore writes only IX.
        if (bullet != 0) {
            parent.setAttrString("Bullet", String.valueOf(bullet));
        }

        if (indent != 0) {
            parent.setAttrString("Indent", String.valueOf(indent));
        }
    }

    /**
     * The IX index is not compared, so records read from different indices with the same bullet
     * and indent match.
     */
    public boolean sameAs(BulletProps other) {
        if (other == null)
            return false;
        return bullet == other.bullet
                && indent == other.indent;
    }

    public ListStyle toModel() {
        ListStyle listStyle = new ListStyle();
        if (bullet != 0) {
            listStyle.setBullet(bullet);
        }

        if (indent != 0) {
            listStyle.setIndent(indent);
        }
        return listStyle;
    }

    public BulletProps(ListStyle listStyle) {
        this.bullet = listStyle.getBullet();
        this.indent = listStyle.getIndent();
    }
}
