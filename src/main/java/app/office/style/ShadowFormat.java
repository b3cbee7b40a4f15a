/*
 * Holds one shadow style entry: mode, scale, x and y offset, angle, blur and a color id. parse
 * reads the current start tag's attributes and returns its IX index, write emits the non-zero
 * fields plus IX, and matches compares every field so StyleTable can reuse an equal entry instead
 * of adding another.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class ShadowFormat implements PropertyElement{
    public int mode = 0;
    public int scale = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int angle = 0;
    public int blur = 0;
    public long colorId = 0;

    @Override
    public int parse(XmlPullParser parser) {
        // -1 signals a missing or empty IX; StyleTable.parseElement stores nothing in that case.
        int index = -1;
        String indexStr = "";
        // Unknown attributes are ignored and missing ones leave the field unchanged, so a fresh
        // instance keeps 0 for each of them.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if("IX".equals(name)) {
                indexStr = value;
            } else if("Mode".equals(name)) {
                mode = TextUtil.parseIntSafe(value);
            } else if("Scale".equals(name)) {
                scale = TextUtil.parseIntSafe(value);
            } else if("OffsetX".equals(name)) {
                offsetX = TextUtil.parseIntSafe(value);
            } else if("OffsetY".equals(name)) {
                offsetY = TextUtil.parseIntSafe(value);
            } else if("Angle".equals(name)) {
                angle = TextUtil.parseIntSafe(value);
            } else if("Blur".equals(name)) {
                blur = TextUtil.parseIntSafe(value);
            } else if("ColorID".equals(name)) {
                colorId = TextUtil.parseLongSafe(value);
            }
        }
        if(!TextUtils.isEmpty(indexStr)) {
            index = TextUtil.parseIntSafe(indexStr);
        }
        return index;
    }

    @Override
    public boolean matches(PropertyElement item) {
        // Another PropertyElement type or null never matches, so only shadow entries are compared
        // field by field.
        if (item instanceof ShadowFormat) {
            ShadowFormat shadowFormat = (ShadowFormat) item;
            return isSameAs(shadowFormat);
        } else {
            return false;
        }
    }

    @Override
    public void write(XmlElement node, int currIndex) {
        // IX is the caller's key, so a save followed by a reload puts the entry back under the
        // same key.
        node.setAttrObject("IX", currIndex);
        // Zero fields are skipped and a missing attribute parses back as 0. For example offsetX 0
        // and offsetY 4 write only OffsetY="4" and read back identically.
        if(mode != 0) {
            node.setAttrString("Mode", String.valueOf(mode));
        }
        if(scale != 0) {
            node.setAttrString("Scale", String.valueOf(scale));
        }
        if(offsetX != 0) {
            node.setAttrString("OffsetX", String.valueOf(offsetX));
        }
        if(offsetY != 0) {
            node.setAttrString("OffsetY", String.valueOf(offsetY));
        }
        if(angle != 0) {
            node.setAttrString("Angle", String.valueOf(angle));
        }
        if(blur != 0) {
            node.setAttrString("Blur", String.valueOf(blur));
        }
        if(colorId != 0) {
            node.setAttrString("ColorID", String.valueOf(colorId));
        }
    }

    public boolean isSameAs(ShadowFormat item) {
        if (item == null) {
            return false;
        }
        // All seven fields are primitives, so plain == is enough and a null item is the only
        // special case.
        return this.mode == item.mode && this.scale == item.scale &&
                this.offsetX == item.offsetX && this.offsetY == item.offsetY &&
                this.angle == item.angle && this.blur == item.blur && this.colorId == item.colorId;
    }

    /**
     * Plain accessors over the public fields.
     */
    public int getAngle() {
        return angle;
    }

    public int getBlur() {
        return blur;
    }

    public long getColorId() {
        return colorId;
    }

    public int getMode() {
        return mode;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Setters do no checks; a stored entry changed through them changes in place inside the table.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setColorId(long colorId) {
        this.colorId = colorId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

}
