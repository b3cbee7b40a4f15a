/*
 * Holds a fill record: a gradient type, colors referenced by numeric ID, direction and focus, a
 * pattern style, opacity, an image reference and an ordered list of color stops. parse reads the
 * attributes of the current Fill tag, then walks the parser forward to the matching end tag and
 * collects each Stop child. write emits the non-default attributes plus one Stop child element per
 * stop. sameAs compares the stops pairwise in order, then every scalar field, and ignores IX.
 */
package app.office.style;

import android.text.TextUtils;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GradientFill implements PropertyElement{
    public String type = "";
    public long colorId = 0;
    public int direction = 0;
    public int focusX = 0;
    public int focusY = 0;
    public long style = 0;
    public long foreColorId = 0;
    public long backColorId = 0;
    public int opacity = 0;
    public int predefine = 0;
    public boolean fitTo = false;
    public int fitToFixed = 0;
    /**
     * -1 means no image. parse replaces it only when an ImageID attribute is present, and write
     * omits the attribute while the value stays -1.
     */
    public int imageId = -1;
    /**
     * Kept in document order. Order matters because sameAs compares stops index by index. getStops
     * returns this same list, so changes made through it change the fill.
     */
    public List<GradientStop> stops = new ArrayList();

    /**
     * A non-static inner class, so each stop is bound to an enclosing GradientFill instance and
     * must be created through one.
     */
    public class GradientStop {
        public int offset = 0;
        public long colorId = 0;

        public GradientStop() {
        }

        /**
         * Two stops are equal when both offset and color ID match; a null argument never matches.
         */
        public boolean sameAs(GradientStop other) {
            if (other == null)
                return false;
            return offset == other.offset
                    && colorId == other.colorId;
        }

        public int getOffset() {
            return offset;
        }

        /**
         * 读取属性
         * @param parser
         */
        public void readAttributes(XmlPullParser parser) {
            // Reads only the current tag's attributes and does not move the parser, so the
            // enclosing loop in parse keeps control of the position.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if ("Offset".equals(name)) {
                    offset = TextUtil.parseIntSafe(value);
                } else if ("ColorID".equals(name)) {
                    colorId = TextUtil.parseLongSafe(value);
                }
            }
        }

        public long getColorId() {
            return colorId;
        }

        public void setColorId(long colorId) {
            this.colorId = colorId;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    @Override
    public int parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("Type".equals(name)) {
                type = value;
            } else if ("ColorID".equals(name)) {
                colorId =  TextUtil.parseLongSafe(value);
            } else if ("Direction".equals(name)) {
                direction = TextUtil.parseIntSafe(value);
            } else if ("FocusX".equals(name)) {
                focusX = TextUtil.parseIntSafe(value);
            } else if ("FocusY".equals(name)) {
                focusY = TextUtil.parseIntSafe(value);
            } else if ("Style".equals(name)) {
                style = TextUtil.parseLongSafe(value);
            } else if ("ForeColorID".equals(name)) {
                foreColorId = TextUtil.parseLongSafe(value);
            } else if ("BackColorID".equals(name)) {
                backColorId = TextUtil.parseLongSafe(value);
            } else if ("Opacity".equals(name)) {
                opacity = TextUtil.parseIntSafe(value);
            } else if ("Predefine".equals(name)) {
                predefine = TextUtil.parseIntSafe(value);
            } else if ("ImageID".equals(name)) {
                imageId = TextUtil.parseIntSafe(value);
            } else if ("Fitto".equals(name)) {
                // Only the exact string "1" sets the flag. "0", "true" or any other value leaves
                // it false.
                fitTo = value.equals("1");
            } else if ("FitToFixed".equals(name)) {
                fitToFixed = TextUtil.parseIntSafe(value);
            }
        }

        /* 读到</Fill>为止 */
        while (true) {
            // Requires the parser to sit on the Fill start tag. The current event is checked
            // before advancing, so the first pass sees that start tag itself. The loop stops on
            // the </Fill> end tag without moving past it.
            int eventType = parser.getEventType();
            // getName() is null for text and other non-tag events, and the null check keeps those
            // events out of the name comparison.
            if (null != parser.getName() && eventType == XmlPullParser.END_TAG && "Fill".equals(parser.getName())) {
                break;
            }

            // Only Stop start tags are collected. Any other nested element is stepped over and its
            // attributes are ignored.
            if (null != parser.getName() && eventType == XmlPullParser.START_TAG && "Stop".equals(parser.getName())) {
                GradientStop gradientStop = new GradientStop();
                gradientStop.readAttributes(parser);
                stops.add(gradientStop);
            }
            parser.next();
        }

        if (TextUtils.isEmpty(ix)) {
            return -1;
        }
        return TextUtil.parseIntSafe(ix);
    }

    @Override
    public boolean matches(PropertyElement other) {
        if ((other instanceof GradientFill)) {
            return sameAs((GradientFill) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);
        if (!TextUtils.isEmpty(type)) {
            parent.setAttrString("Type", type);
        }
        // Numeric IDs are written only when non-zero. An ID of 0 is therefore omitted and, when
        // read back, leaves the field at its default of 0.
        if (colorId != 0) {
            parent.setAttrString("ColorID", String.valueOf(colorId));
        }
        if (direction != 0) {
            parent.setAttrString("Direction", String.valueOf(direction));
        }

        if (focusX != 0) {
            parent.setAttrString("FocusX", String.valueOf(focusX));
        }

        if (focusY != 0) {
            parent.setAttrString("FocusY", String.valueOf(focusY));
        }

        // Each stop becomes its own Stop child of parent. Offset and ColorID are always written,
        // even at zero, unlike the scalar attributes, which are skipped at their defaults. For
        // example, stops at offsets 0 and 100 produce two Stop children in that order.
        if (stops.size()>=1) {
            for (int i = 0; i < stops.size(); i++) {
                GradientStop stop = stops.get(i);
                XmlElement sub = XmlElement.create();
                sub.tag = "Stop";
                sub.setAttrString("Offset", String.valueOf(stop.offset));
                sub.setAttrString("ColorID",  String.valueOf(stop.colorId));
                parent.addChild(sub);
            }
        }

        if (style != 0) {
            parent.setAttrString("Style", String.valueOf(style));
        }

        if (foreColorId != 0) {
            parent.setAttrString("ForeColorID", String.valueOf(foreColorId));
        }

        if (backColorId != 0) {
            parent.setAttrString("BackColorID", String.valueOf(backColorId));
        }

        if (opacity != 0) {
            parent.setAttrString("Opacity", String.valueOf(opacity));
        }

        if (predefine != 0) {
            parent.setAttrString("Predefine", String.valueOf(predefine));
        }

        // Compared against -1 rather than 0, so an image ID of 0 is written.
        if (imageId != -1) {
            parent.setAttrString("ImageID", String.valueOf(imageId));
        }

        if (fitTo) {
            parent.setAttrString("Fitto", "1");
        }

        if (fitToFixed != 0) {
            parent.setAttrString("FitToFixed", String.valueOf(fitToFixed));
        }

    }

    public boolean sameAs(GradientFill other) {
        if (other == null)
            return false;

        // A difference in stop count returns false before any field is compared. With equal
        // counts, the first pair of unequal stops ends the check.
        if (stops.size() == other.stops.size()) {
            int size = stops.size();
            for (int i = 0; i < size; i++) {
                GradientStop stop1 = stops.get(i);
                GradientStop stop2 = other.stops.get(i);
                if (!stop1.sameAs(stop2)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return type.equals(other.type)
                && colorId == other.colorId
                && direction == other.direction
                && focusX == other.focusX
                && focusY == other.focusY
                && style == other.style
                && foreColorId == other.foreColorId
                && backColorId == other.backColorId
                && opacity == other.opacity
                && predefine == other.predefine
                && fitTo == other.fitTo
                && fitToFixed == other.fitToFixed
                && imageId == other.imageId;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getDirection() {
        return direction;
    }

    public long getBackColorId() {
        return backColorId;
    }

    public long getColorId() {
        return colorId;
    }

    public int getFitToFixed() {
        return fitToFixed;
    }

    public int getFocusX() {
        return focusX;
    }

    public int getFocusY() {
        return focusY;
    }

    public long getForeColorId() {
        return foreColorId;
    }

    public long getStyle() {
        return style;
    }

    public int getImageId() {
        return imageId;
    }

    public List<GradientStop> getStops() {
        return stops;
    }

    public int getPredefine() {
        return predefine;
    }

    public String getType() {
        return type;
    }

    public boolean isFitTo() {
        return fitTo;
    }

    public void setForeColorId(long foreColorId) {
        this.foreColorId = foreColorId;
    }

    public void setStyle(long style) {
        this.style = style;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setPredefine(int predefine) {
        this.predefine = predefine;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setBackColorId(long backColorId) {
        this.backColorId = backColorId;
    }

    public void setColorId(long colorId) {
        this.colorId = colorId;
    }

    public void setFitTo(boolean fitTo) {
        this.fitTo = fitTo;
    }

    public void setFitToFixed(int fitToFixed) {
        this.fitToFixed = fitToFixed;
    }

    public void setFocusX(int focusX) {
        this.focusX = focusX;
    }

    public void setFocusY(int focusY) {
        this.focusY = focusY;
    }
}
