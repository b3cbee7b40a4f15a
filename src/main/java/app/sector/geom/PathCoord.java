/*
 * A single coordinate holding a current value, a type code from 0 to 7 and a ratio that says how
 * to recompute the value from two reference lengths n and n2. Type 0 is a fixed value. resolve
 * turns the ratio into a value, and updateRatio does the reverse for types 1 and 2. The same three
 * fields move through flat int/float vectors, KWReal objects and the XML attributes V, B and P.
 */
package app.sector.geom;

import com.melnoro.edbean.kiwi.KWReal;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class PathCoord implements Cloneable {

    public int type;
    public float ratio;

    public float value;

    public PathCoord() {
        this.type = 0;
        this.ratio = 0.0f;
        this.value = 0.0f;
    }

    public PathCoord copy() {
        final PathCoord pathCoord = new PathCoord();
        pathCoord.type = this.type;
        pathCoord.ratio = this.ratio;
        pathCoord.value = this.value;
        return pathCoord;
    }

    public void copyFrom(final PathCoord pathCoord) {
        this.type = pathCoord.type;
        this.ratio = pathCoord.ratio;
        this.value = pathCoord.value;
    }

    @Override
    public PathCoord clone() {
        final PathCoord pathCoord = new PathCoord();
        pathCoord.type = this.type;
        pathCoord.ratio = this.ratio;
        pathCoord.value = this.value;
        return pathCoord;
    }

    /**
     * Reads one int at cursor array[0] and two floats at array2[0], advancing both cursors. Value
     * is read before ratio, which matches the order writeData uses.
     */
    public void readData(final Vector<Integer> vector, final Vector<Float> vector2, final int[] array, final int[] array2) {
        this.type = validType(vector.get(array[0]++));
        this.value = vector2.get(array2[0]++);
        this.ratio = vector2.get(array2[0]++);
    }

    /**
     * Type and ratio are set only for a nonzero type, as in writeXml, so a fixed coordinate
     * carries just its value.
     */
    public KWReal toKWReal() {
        final KWReal real = new KWReal();
        real.setV(this.value);
        if (this.type != 0) {
            real.setBv(this.type);
            real.setR(this.ratio);
        }
        return real;
    }

    /**
     * Codes outside 0 to 7 collapse to 0; for example, 9 or -1 both give 0.
     */
    public static int validType(final int n) {
        if (n < 0 || n > 7) {
            return 0;
        }
        return n;
    }

    public void addValue(final float n) {
        this.value += n;
    }

    public void parseXml(final XmlPullParser xmlPullParser) {
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            if ("V".equals(xmlPullParser.getAttributeName(i))) {
                this.value = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
            } else if (xmlPullParser.getAttributeName(i).equals("B")) {
                // A non-integer B value makes Integer.parseInt throw NumberFormatException out of
                // this method, unlike V and P, which go through parseFloatSafe.
                this.type = validType(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
            } else if (xmlPullParser.getAttributeName(i).equals("P")) {
                this.ratio = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
            }
        }
    }

    public void writeXml(XmlElement xmlElement, String s) {
        XmlElement elementX = XmlElement.createTagged(s);
        elementX.attributes.put("V", String.valueOf(value));
        if (type != 0) {
            elementX.attributes.put("B", String.valueOf(type));
            elementX.attributes.put("P", String.valueOf(ratio));
        }

        xmlElement.addChild(elementX);
    }

    /**
     * Each field changes only when the KWReal has it set. The type is copied as given, without
     * validType.
     */
    public void readFrom(final KWReal kwReal) {
        if (kwReal._getV() != null) {
            this.value = kwReal.getV();
        }
        if (kwReal._getBv() != null) {
            this.type = kwReal.getBv();

        }
        if (kwReal._getR() != null) {
            this.ratio = kwReal.getR();
        }
    }

    public void setValue(final float value) {
        this.value = value;
    }

    public void subtractValue(final float v) {
        this.value -= v;
    }

    /**
     * Appends type, then value, then ratio: one int and two floats per coordinate.
     */
    public void writeData(final Vector<Integer> vector, final Vector<Float> vector2) {
        vector.add(this.type);
        vector2.add(this.value);
        vector2.add(this.ratio);
    }

    /**
     * Recomputes the ratio from the current value. Type 1 divides by n and type 2 by n2; for
     * example, value 50 with n 200 gives ratio 0.25. A zero or negative divisor leaves the ratio
     * unchanged, and other types are never touched.
     */
    public void updateRatio(final float n, final float n2) {
        if (this.type == 1 && n > 0.0f) {
            this.ratio = this.value / n;
        }
        if (this.type == 2 && n2 > 0.0f) {
            this.ratio = this.value / n2;
        }
    }

    /**
     * Types 1 and 2 undo updateRatio, types 3 and 4 offset back from n or n2, and types 5 to 7 use
     * a fraction of the smaller of n and n2. Example: type 6 with n 300, n2 200 and ratio 0.1
     * gives 300 - 200 * 0.1 = 280. Type 0 keeps its value.
     */
    public void resolve(final float n, final float n2) {
        switch (this.type) {
            case 1: {
                this.value = this.ratio * n;
                break;
            }
            case 2: {
                this.value = this.ratio * n2;
                break;
            }
            case 3: {
                this.value = n - this.ratio;
                break;
            }
            case 4: {
                this.value = n2 - this.ratio;
                break;
            }
            case 5: {
                this.value = Math.min(n, n2) * this.ratio;
                break;
            }
            case 6: {
                this.value = n - Math.min(n, n2) * this.ratio;
                break;
            }
            case 7: {
                this.value = n2 - Math.min(n, n2) * this.ratio;
                break;
            }
        }
    }

    public PathCoord(final float value) {
        this.type = 0;
        this.ratio = 0.0f;
        this.value = value;
    }

    /**
     * The type is stored as given, without validType, and the ratio starts at 0 until updateRatio
     * or a read sets it.
     */
    public PathCoord(final float value, final int type) {
        this.type = type;
        this.ratio = 0.0f;
        this.value = value;
    }

    public float getValue() {
        return this.value;
    }

}
