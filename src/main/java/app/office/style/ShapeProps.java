/*
 * Holds font and box values (family, size, style, position, colors, width, height and an image
 * index) read from and written to an XML tag's attributes. It also converts to and from a
 * FontSpec. parse returns the tag's IX index or -1. write emits the non-default values under the
 * given index, passing colors through ColorUtils.toCssColor. matches compares every field except
 * IX. The FontSpec conversions carry only width, height and family, plus the image index when
 * reading from a FontSpec.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import app.sector.geom.ScreenScale;
import j.h.c.h.svg.FontSpec;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class ShapeProps implements PropertyElement {
    public String fontFamily = "";
    public int size = 0;
    public int style = 0;
    public int position = 0;
    /**
     * -1 marks no image. write omits ImageID only at -1, so 0 is written as a real index.
     */
    public int imageId = -1;
    public String color = "";
    public String bgColor = "";
    public long width = 0;
    public long height = 0;

    public ShapeProps() {
    }

    @Override
    public int parse(XmlPullParser parser) {
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("Width".equals(name)) {
                width = TextUtil.parseLongSafe(value);
            } else if ("Height".equals(name)) {
                height = TextUtil.parseLongSafe(value);
            } else if ("Style".equals(name)) {
                style = TextUtil.parseIntSafe(value);
            } else if ("Size".equals(name)) {
                size = TextUtil.parseIntSafe(value);
            } else if ("Pos".equals(name)) {
                position =  TextUtil.parseIntSafe(value);
            } else if ("ImageID".equals(name)) {
                imageId = TextUtil.parseIntSafe(value);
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
        if ((other instanceof ShapeProps)) {
            return sameAs((ShapeProps) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);

        if (width != 0) {
            parent.setAttrString("Width", String.valueOf(width));
        }
        if (height != 0) {
            parent.setAttrString("Height", String.valueOf(height));
        }
        if (style != 0) {
            parent.setAttrString("Style", String.valueOf(style));
        }
        if (size != 0) {
            parent.setAttrString("Size", String.valueOf(size));
        }
        if (position !=0 ) {
            parent.setAttrString("Pos", String.valueOf(position));
        }
        if (imageId != -1) {
            parent.setAttrString("ImageID", String.valueOf(imageId));
        }

        if (!TextUtils.isEmpty(fontFamily)) {
            parent.setAttrString("Family", fontFamily);
        }
        if (!TextUtils.isEmpty(color)) {
            String cssColor = ColorUtils.toCssColor(color);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("Color", cssColor);
            }
        }

        if (!TextUtils.isEmpty(bgColor)) {
            String cssColor = ColorUtils.toCssColor(bgColor);
            if (!TextUtils.isEmpty(cssColor)) {
                parent.setAttrString("BkColor", cssColor);
            }
        }
    }

    /**
     * Colors are compared as stored strings, not in the CSS form that write produces.
     */
    public boolean sameAs(ShapeProps other) {
        if (other == null)
            return false;
        return width == other.width
                && height == other.height
                && fontFamily.equals(other.fontFamily)
                && size == other.size
                && style == other.style
                && position == other.position
                && imageId == other.imageId
                && color.equals(other.color)
                && bgColor.equals(other.bgColor);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Width goes to the FontSpec indent and height to its spacing, the same pairing the
     * constructor reads back. Zero values are left unset.
     */
    public FontSpec toModel() {
        FontSpec fontSpec = new FontSpec();
        if (width != 0) {
            fontSpec.setIndent(width);
        }

        if (height != 0) {
            fontSpec.setSpacing(height);
        }

        if (!TextUtils.isEmpty(fontFamily)) {
            fontSpec.setFamily(fontFamily);
        }

        return fontSpec;
    }

    public ShapeProps(FontSpec fontSpec) {
        this(fontSpec, false);
    }

    /**
     * With scaleOnRead, indent and spacing are divided by the screen density before being stored;
     * without it, they are stored as read. For example, an indent of 301 at density 2.0 gives
     * 150.5, which the int cast truncates to 150.
     */
    public ShapeProps(FontSpec fontSpec, boolean scaleOnRead) {
        // Density is fetched even when scaleOnRead is false. In that case s stays 1 and no
        // division happens.
        float scale = ScreenScale.getDensity();
        float s = 1.0f;
        if (scaleOnRead) {
            s = scale;
        }

        float width = fontSpec.getIndent();
        if (scaleOnRead) {
            width = width / s;
        }
        float height = fontSpec.getSpacing();
        if (scaleOnRead) {
            height = height / s;
        }
        // The int cast truncates toward zero before the value widens to the long field, so the
        // stored size is limited to the int range.
        this.width = (int) width;
        this.height = (int) height;

        this.fontFamily = fontSpec.getFamily();

        // A fallback name such as "rId7" has every "rId" removed and the remainder parsed, giving
        // imageId 7. With an empty fallback name, imageId stays -1.
        if (!TextUtils.isEmpty(fontSpec.getFallbackName())) {
            String rid = fontSpec.getFallbackName().replace("rId", "");
            int index = TextUtil.parseIntSafe(rid);
            this.imageId = index;
        }
    }

}
