/*
 * Holds one shape's shadow settings and moves them between four forms: a pair of flat integer and
 * float vectors, XML, the shadow table in the document resources, and copies. Modes read through
 * readFrom, parseXml, loadFromDocument and clone pass through rectifyMode, so values outside 0 to
 * 3 become 0. A mode of 0 makes the writers emit only the mode, or nothing at all. serialize and
 * readFrom must stay in step, because readFrom consumes values in exactly the order that serialize
 * appends them.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import app.util.TextUtil;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.kiwi.KWShapeFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shadow settings of a shape: mode, scale, offset, angle, blur and color.
 * A mode of 0 means the shadow is off.
 */
public class ShadowFormat implements Cloneable {
    /**
     * Held weakly, so getContext can return null once the context is gone; clone passes that
     * result on to the new instance.
     */
    public WeakReference<Context> contextRef;
    public EDColor color;
    public PointF offset;
    public int angle;
    public float blur;
    /**
     * 0 means disabled; 1 to 3 are the only other values that rectifyMode lets through.
     */
    public int mode = 0;
    public int scale;

    public ShadowFormat(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.offset = new PointF();
        this.color = new EDColor();
    }

    /**
     * Appends the mode. Only for a non-zero mode does it then append scale and angle as integers,
     * blur and the x and y offset as floats, and finally the color's integers, back in the integer
     * vector.
     */
    public void serialize(Vector<Integer> kiwi_structure, Vector<Float> kiwi_style) {
        kiwi_structure.add(this.mode);
        if (0 == mode)return;
        kiwi_structure.add(scale);
        kiwi_structure.add(angle);

        kiwi_style.add(blur);
        kiwi_style.add(offset.x);
        kiwi_style.add(offset.y);
        color.toIntList(kiwi_structure);
    }

    /**
     * Copies values into this object's existing offset point, while the color is replaced by a
     * clone; the mode is copied as it is, without rectifyMode.
     */
    public void copyFrom(ShadowFormat shadowFormat) {
        this.mode = shadowFormat.mode;
        this.offset.set(shadowFormat.offset);
        this.scale = shadowFormat.scale;
        this.angle = shadowFormat.angle;
        this.blur = shadowFormat.blur;
        this.color = shadowFormat.color.clone();
    }

    @Override
    public ShadowFormat clone() {
        // Unlike copyFrom, this rectifies the mode and copies the color into the fresh color
        // object.
        ShadowFormat result = new ShadowFormat(getContext());
        result.mode = rectifyMode(this.mode);
        result.scale = this.scale;
        result.angle = this.angle;
        result.blur = this.blur;
        result.color.copyFrom(this.color);
        result.offset.set(this.offset);
        return result;
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    /**
     * The two index arrays are one-element cursors advanced in place, so the caller can go on
     * reading values after this shadow. The mode is rectified before the zero test, so a stored
     * mode outside 0 to 3 ends the read after one integer.
     */
    public void readFrom(Vector<Integer> extracted, Vector<Float> float_rnd,
                                int[] extracted_index, int[] float_rnd_index) {
        int mode = extracted.get(extracted_index[0]++);
        this.mode = rectifyMode(mode);
        if (0 == this.mode) {
            return;
        }
        scale = extracted.get(extracted_index[0]++);
        angle = extracted.get(extracted_index[0]++);
        blur = float_rnd.get(float_rnd_index[0]++);
        offset.x = float_rnd.get(float_rnd_index[0]++);
        offset.y = float_rnd.get(float_rnd_index[0]++);
        this.color.fromIntList(extracted, extracted_index);
    }

    /**
     * Returns only the alpha channel of the color; setColorValue sets the same channel.
     */
    public int getColorValue() {
        return this.color.getAlpha();
    }

    public int getAngle() {
        return angle;
    }

    public float getBlur() {
        return blur;
    }

    public EDColor getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }

    public PointF getOffset() {
        return offset;
    }

    public int getScale() {
        return scale;
    }

    public boolean isDisabled() {
        return mode == 0;
    }

    /**
     * Expects the parser on the shadow's start tag. Attributes are read first, then events are
     * consumed up to the matching end tag, and any nested Color element is handed to the color. A
     * parse error is printed and leaves the fields read so far in place.
     */
    public void parseXml(XmlPullParser xp) {
        try {
            int kEventType;
            String tagName = xp.getName();
            for (int i = 0; i < xp.getAttributeCount(); i++) {
                String attributeName = xp.getAttributeName(i);
                switch (attributeName) {
                    case "Scale": scale = Integer.parseInt(xp.getAttributeValue(i)); break;
                    case "Mode" : mode = rectifyMode(Integer.parseInt(xp.getAttributeValue(i)));  break;
                    case "Blur" : blur = TextUtil.parseFloatSafe(xp.getAttributeValue(i)); break;
                    case "OffsetY" : offset.y = TextUtil.parseFloatSafe(xp.getAttributeValue(i)); break;
                    case "OffsetX" : offset.x = TextUtil.parseFloatSafe(xp.getAttributeValue(i)); break;
                    // The angle is parsed as a float and rounded, so 44.6 becomes 45.
                    case "Angle" : angle = Math.round(TextUtil.parseFloatSafe(xp.getAttributeValue(i)));  break;
                }
            }
            kEventType = xp.getEventType();
            while (!(kEventType == XmlPullParser.END_TAG && xp.getName().equals(tagName))) {
                if (kEventType == XmlPullParser.START_TAG && xp.getName() != null) {
                    switch (xp.getName()) {
                        case "Color": color.parseXml(xp, "Color");
                            break;
                    }
                }
                kEventType = xp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFromDocument(BackgroundController mindDocument, int i) {
        // An id that is missing from the document's shadow table leaves this object unchanged.
        if (mindDocument.getResources().getShadows().indexOfKey(i) <0) return;
        app.office.style.ShadowFormat shadowFormat = mindDocument.getResources().getShadows().get(i);
        mode = rectifyMode(shadowFormat.getMode());
        scale = shadowFormat.getScale();
        offset.x = shadowFormat.getOffsetX();
        offset.y = shadowFormat.getOffsetY();
        angle = shadowFormat.getAngle();
        blur = shadowFormat.getBlur();
        // The color is looked up by id in the document's color table and replaces this object's
        // color reference.
        color = mindDocument.getResources().getColor((int)shadowFormat.getColorId());
    }

    /**
     * A disabled shadow writes no Shadow element at all.
     */
    public void writeXml(XmlElement xml) {
        if (isDisabled()) return;
        XmlElement shadow = XmlElement.createTagged("Shadow");
        xml.addChild(shadow);
        shadow.attributes.put("Mode", String.valueOf(this.mode));
        if (this.mode == 0) return;
        shadow.attributes.put("Scale", String.valueOf(this.scale));
        shadow.attributes.put("OffsetX", String.valueOf(this.offset.x));
        shadow.attributes.put("OffsetY", String.valueOf(this.offset.y));
        shadow.attributes.put("Angle", String.valueOf(this.angle));
        shadow.attributes.put("Blur", String.valueOf(this.blur));
        color.writeXml(shadow, "");
    }

    /**
     * Returns -1 for a disabled shadow. Otherwise it stores a new shadow style in the document and
     * returns the id from addStyle, also writing that id into kv when kv is not null.
     */
    public int saveToDocument(BackgroundController doc, KWShapeFormat kv) {
        if (isDisabled()) return -1;
        app.office.style.ShadowFormat shadowFormat = new app.office.style.ShadowFormat();
        shadowFormat.setMode(this.mode);
        shadowFormat.setScale(this.scale);
        // Offsets and blur are truncated to integers here, so an offset of 2.7 is stored as 2.
        shadowFormat.setOffsetX((int)this.offset.x);
        shadowFormat.setOffsetY((int)this.offset.y);
        shadowFormat.setAngle(this.angle);
        shadowFormat.setBlur((int)this.blur);
        int colorId = doc.getResources().findColorId(this.color);
        shadowFormat.setColorId(colorId);
        SparseArray shadows = doc.getResources().getShadows();
        int result = doc.getResources().addStyle(shadows, shadowFormat);
        if (kv != null) {
            kv.setShadowID(result);
        }
        return result;
    }

    public void setColorValue(int i) {
        this.color.setAlpha(i);
    }

    public void setAngle(int i) {
        this.angle = i;
    }

    public void setBlur(float f) {
        this.blur = f;
    }

    /**
     * Keeps the given color object itself, so later changes through either reference affect both.
     */
    public void setColor(EDColor eDColor) {
        this.color = eDColor;
    }

    public void copyColor(EDColor eDColor) {
        this.color.copyRgbFrom(eDColor);
    }

    public void setMode(int i) {
        this.mode = i;
    }

    /**
     * Stores the given point itself, so the caller and this shadow share it.
     */
    public void setOffset(PointF pointF) {
        this.offset = pointF;
    }

    public void setScale(int i) {
        this.scale = i;
    }

    /**
     * Maps any mode outside 0 to 3 to 0, the off state: 4 and -1 both give 0, while 2 stays 2.
     */
    public static int rectifyMode(int mode) {
        if (mode < 0 || mode > 3) {
            return 0;
        }
        return mode;
    }
}
