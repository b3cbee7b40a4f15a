/*
 * Holds one colour in four int fields: argb is the colour as drawn, refColor is the untinted base
 * as 0xRRGGBB without alpha, themeColor is a theme slot with 0 for none, and tint is an encoded
 * lighten or shade amount. Most setters recompute refColor from the rgb of the colour they store.
 * setTintedColor and applyTint instead derive argb from a base colour through
 * ColorUtils.mixWithWhite or mixWithBlack according to tint. The same fields travel through a
 * Parcel, an Integer vector and XML attributes, and each reader must follow its writer's fixed
 * order.
 */
package com.melnoro.edbean.edobject.geometry;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EDColor
implements Parcelable, Cloneable {
    public static final Creator<EDColor> CREATOR = new Creator<EDColor>(){

        @Override
        public EDColor createFromParcel(Parcel parcel) {
            return new EDColor(parcel);
        }

        @Override
        public EDColor[] newArray(int size) {
            return new EDColor[size];
        }
    };
    /**
     * Full colour including alpha; -1 is opaque white, which toString treats specially.
     */
    public int argb;
    /**
     * 24-bit RGB with no alpha byte; most setters derive it by masking alpha off argb, e.g.
     * 0x80FF0000 gives 0xFF0000.
     */
    public int refColor;
    /**
     * Theme slot; setters clamp negatives to 0, and 0 means unbound, which writeXml then omits.
     */
    public int themeColor;
    /**
     * Encoded by setTint and decoded by getTint; 0 means no tint.
     */
    public int tint;

    public EDColor() {
        this.themeColor = 0;
        this.tint = 0;
        // Opaque white, so refColor becomes 0xFFFFFF.
        int white = Color.WHITE;
        this.argb = white;
        this.refColor = (Color.red(white) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb);
    }

    /**
     * Channels are taken as 0..255; refColor is built from them directly and ignores alpha.
     */
    public EDColor(int red, int green, int blue, int alpha) {
        this.themeColor = 0;
        this.tint = 0;
        this.argb = Color.argb(alpha, red, green, blue);
        this.refColor = (red << 16) + (green << 8) + blue;
    }

    public EDColor(int color) {
        this.themeColor = 0;
        this.tint = 0;
        this.argb = color;
        this.refColor = (Color.red(color) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb);
    }

    public EDColor(int color, int tintValue, int theme) {
        // Starting from -1 gives alpha 255, and setTintedColor keeps the current alpha of argb, so
        // the result is opaque.
        this.argb = -1;
        this.setTintedColor(color, tintValue, theme);
    }

    public EDColor(EDColor other) {
        this.themeColor = other.themeColor;
        this.tint = other.tint;
        this.argb = other.argb;
        this.refColor = other.refColor;
    }

    /**
     * Reads in the order writeToParcel writes: argb, refColor, themeColor, tint.
     */
    public EDColor(Parcel parcel) {
        this.argb = parcel.readInt();
        this.refColor = parcel.readInt();
        this.themeColor = parcel.readInt();
        this.tint = parcel.readInt();
    }

    // Stored tint: 1..100 lightens, 101..200 is a shade (darkening) of value - 100.
    public final void setTint(int value) {
        // For example -30 is stored as 130, -250 clamps to -100 and is stored as 200, and 150
        // clamps to 100.
        if (value < 0) {
            if (value < -100) {
                value = -100;
            }
            this.tint = 100 - value;
        } else {
            this.tint = value > 100 ? 100 : value;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mixes color by the stored tint and keeps this colour's alpha; unlike setTintedColor,
     * refColor becomes the mixed result rather than color. A tint of 0, or above 200, leaves color
     * unmixed.
     */
    public void applyTint(int color, int theme) {
        int currentTint = this.tint;
        int mixed = color;
        // Tint 1..100 passes tint/100 to ColorUtils.mixWithWhite, e.g. 40 gives 0.4.
        if (currentTint > 0) {
            mixed = color;
            if (currentTint <= 100) {
                mixed = ColorUtils.mixWithWhite(color, currentTint * 0.01f);
            }
        }
        color = mixed;
        // Tint 101..200 passes (tint-100)/100 to mixWithBlack, e.g. 130 gives 0.3, applied to the
        // unlightened color.
        if (currentTint > 100) {
            color = mixed;
            if (currentTint <= 200) {
                color = ColorUtils.mixWithBlack(mixed, (currentTint - 100) * 0.01f);
            }
        }
        this.argb = Color.argb(Color.alpha(this.argb), Color.red(color), Color.green(color), Color.blue(color));
        this.refColor = (Color.red(this.argb) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb);
        // A theme of -1 leaves themeColor unchanged; other negatives are stored as 0.
        if (theme == -1) {
            return;
        }
        this.themeColor = Math.max(theme, 0);
    }

    @Override
    public EDColor clone() {
        // Starts from the default constructor and overwrites all four fields, so the copy matches
        // this one field for field.
        EDColor copy = new EDColor();
        copy.themeColor = this.themeColor;
        copy.tint = this.tint;
        copy.argb = this.argb;
        copy.refColor = this.refColor;
        return copy;
    }

    public void copyFrom(EDColor other) {
        // A null source leaves this colour unchanged.
        if (other == null) {
            return;
        }
        this.themeColor = other.themeColor;
        this.tint = other.tint;
        this.argb = other.argb;
        this.refColor = other.refColor;
    }

    /**
     * Takes the other colour's rgb, tint, theme and refColor but keeps this colour's own alpha; a
     * null argument throws NullPointerException.
     */
    public void copyRgbFrom(EDColor other) {
        this.themeColor = other.themeColor;
        this.tint = other.tint;
        this.argb = Color.argb(Color.alpha(this.argb), Color.red(other.getArgb()), Color.green(other.getArgb()), Color.blue(other.getArgb()));
        this.refColor = other.refColor;
    }

    /**
     * index is a one-element cursor: four entries are read from index[0] in the order toIntList
     * adds them, and index[0] ends 4 higher so the next object can read on from there.
     */
    public void fromIntList(Vector<Integer> vector, int[] index) {
        int position = index[0];
        index[0] = position + 1;
        this.themeColor = vector.get(position);
        position = index[0];
        index[0] = position + 1;
        this.tint = vector.get(position);
        position = index[0];
        index[0] = position + 1;
        this.refColor = vector.get(position);
        position = index[0];
        index[0] = position + 1;
        int value = vector.get(position);
        this.argb = Color.argb(value >> 24, value >> 16 & 255, value >> 8 & 255, value & 255);
    }

    public int getAlpha() {
        return Color.alpha(this.argb);
    }

    public int getArgb() {
        return this.argb;
    }

    /**
     * Drops the alpha digits of the nine-character form, so #ff336699 becomes #336699; shorter
     * results from toString are returned as they are.
     */
    public String getHexString() {
        String text = this.toString();
        String result = text;
        if (text.length() == 9) {
            result = "#" + text.substring(3);
        }
        return result;
    }

    public int getRgb() {
        // Rebuilds an opaque colour from refColor, e.g. 0x336699 gives 0xFF336699.
        int ref = this.refColor;
        return Color.rgb(ref >> 16 & 255, ref >> 8 & 255, ref & 255);
    }

    public int getTint() {
        // Reverses setTint: 130 gives -30, while 0..100 come back unchanged.
        int value = this.tint;
        if (value > 100) {
            value = 100 - value;
        }
        return value;
    }

    public int getThemeColor() {
        return this.themeColor;
    }

    public boolean equalsTheme(EDColor other) {
        // Compares only theme slot and tint, not argb or refColor, so different base colours with
        // the same slot and tint count as equal.
        return this.themeColor == other.themeColor && this.tint == other.tint;
    }

    /**
     * The parser must be at or inside the element when this is called; it reads until the end tag
     * named tagName. Fields not given by an attribute keep their previous values. On a parse or
     * I/O error the stack trace is printed and parsing stops, leaving whatever fields were already
     * set.
     */
    public void parseXml(XmlPullParser xmlPullParser, String tagName) {
        try {
            // Attributes of every start tag up to the
            // matching end tag are applied, so later ones overwrite earlier ones.
            while (!(xmlPullParser.getEventType() == XmlPullParser.END_TAG && tagName.equals(xmlPullParser.getName()))) {
                if (XmlPullParser.START_TAG == xmlPullParser.getEventType()) {
                    boolean hasRef = false;
                    for (int index = 0; index < xmlPullParser.getAttributeCount(); ++index) {
                        if ("V".equals(xmlPullParser.getAttributeName(index))) {
                            StringBuilder builder = new StringBuilder(xmlPullParser.getAttributeValue(index));
                            // Short hex forms get zeros inserted after '#', e.g. #abc becomes
                            // #000abc and #1234567 becomes #01234567; anything longer than nine
                            // characters is cut to nine, and a value not starting with '#' becomes
                            // #ffffff.
                            if (builder.indexOf("#") == 0) {
                                if (builder.length() == 8) {
                                    builder.insert(1, "0");
                                } else if (builder.length() == 6) {
                                    builder.insert(1, "0");
                                } else if (builder.length() == 4) {
                                    builder.insert(1, "000");
                                } else if (builder.length() == 2) {
                                    builder.insert(1, "00000");
                                } else if (builder.length() > 9) {
                                    builder = new StringBuilder(builder.substring(0, 9));
                                }
                            } else {
                                builder = builder.replace(0, builder.length(), "#ffffff");
                            }
                            this.argb = ColorUtils.parseColorString(builder.toString());
                        } else if ("Ref".equals(xmlPullParser.getAttributeName(index))) {
                            this.refColor = ColorUtils.parseColorString(xmlPullParser.getAttributeValue(index));
                            hasRef = true;
                        } else if ("Shade".equals(xmlPullParser.getAttributeName(index))) {
                            // Shade is negated so that setTint stores it as a shade, e.g. Shade=30
                            // becomes tint 130.
                            this.setTint(- TextUtil.parseIntSafe(xmlPullParser.getAttributeValue(index)));
                        } else if ("ThemeColor".equals(xmlPullParser.getAttributeName(index))) {
                            this.themeColor = TextUtil.parseIntSafe(xmlPullParser.getAttributeValue(index));
                        } else if ("Tint".equals(xmlPullParser.getAttributeName(index))) {
                            this.setTint(TextUtil.parseIntSafe(xmlPullParser.getAttributeValue(index)));
                        }
                    }
                    // hasRef is reset for each start tag; without a Ref attribute, the base colour
                    // is derived from argb with ColorUtils.unshade or shade, using the same
                    // fractions as applyTint.
                    if (!hasRef) {
                        int currentTint = this.tint;
                        if (currentTint == 0) {
                            this.refColor = (Color.red(this.argb) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb);
                        } else {
                            // A tint outside 1..200 keeps -1 here, giving refColor 0xFFFFFF.
                            int ref = -1;
                            if (currentTint > 0 && currentTint <= 100) {
                                ref = ColorUtils.unshade(this.argb, currentTint * 0.01f);
                            } else if (currentTint > 100 && currentTint <= 200) {
                                ref = ColorUtils.shade(this.argb, (currentTint - 100) * 0.01f);
                            }
                            this.refColor = (Color.red(ref) << 16) + (Color.green(ref) << 8) + Color.blue(ref);
                        }
                    }
                }
                // The end condition is only tested after advancing, so the start tag current on
                // entry is processed too.
                xmlPullParser.next();
            }
        }
        catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        this.themeColor = 0;
        this.tint = 0;
        // Opaque white, with refColor 0xFFFFFF.
        this.argb = -1;
        this.refColor = (Color.red(-1) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb);
    }

    public void setAlpha(int alpha) {
        // Only alpha changes; refColor, tint and theme stay as they were.
        this.argb = Color.argb(alpha, Color.red(this.argb), Color.green(this.argb), Color.blue(this.argb));
    }

    public void setArgb(int color) {
        // A plain colour clears theme and tint, and refColor takes its rgb without alpha.
        this.themeColor = 0;
        this.tint = 0;
        this.argb = color;
        this.refColor = (Color.red(color) << 16) + (Color.green(color) << 8) + Color.blue(color);
    }

    /**
     * The colour as given, bound to the theme slot themeIndex (0 for none); the tint is cleared
     * because argb is already the final colour.
     */
    public void setColor(int argb, int themeIndex) {
        this.setArgb(argb);
        this.themeColor = Math.max(themeIndex, 0);
    }

    /**
     * Stores the reference and final colour as given without mixing, so color must already carry
     * the tint; ref's alpha is dropped.
     */
    public void setTinted(int ref, int color, int tintValue, int theme) {
        this.setTint(tintValue);
        this.refColor = (Color.red(ref) << 16) + (Color.green(ref) << 8) + Color.blue(ref);
        this.argb = color;
        this.themeColor = Math.max(theme, 0);
    }

    /**
     * Here color is the base: refColor takes its rgb, and argb gets the mixed result with the
     * current alpha kept. For example, tint -50 is stored as 150, and color goes through
     * mixWithBlack with 0.5.
     */
    public void setTintedColor(int color, int tintValue, int theme) {
        this.setTint(tintValue);
        int currentTint = this.tint;
        this.refColor = (Color.red(color) << 16) + (Color.green(color) << 8) + Color.blue(color);
        int mixed = color;
        if (currentTint > 0) {
            mixed = color;
            if (currentTint <= 100) {
                mixed = ColorUtils.mixWithWhite(color, currentTint * 0.01f);
            }
        }
        color = mixed;
        if (currentTint > 100) {
            color = mixed;
            if (currentTint <= 200) {
                color = ColorUtils.mixWithBlack(mixed, (currentTint - 100) * 0.01f);
            }
        }
        this.argb = Color.argb(Color.alpha(this.argb), Color.red(color), Color.green(color), Color.blue(color));
        this.themeColor = Math.max(theme, 0);
    }

    public String toRgbaString() {
        // Alpha is written as a fraction, so 128 gives 0.5019608 and 255 gives 1.0.
        float alpha = Color.alpha(this.argb) * 1.0f;
        return "rgba(" + Color.red(this.argb) + "," + Color.green(this.argb) + "," + Color.blue(this.argb) + "," + alpha / 255.0f + ")";
    }

    @Override
    public String toString() {
        int color = this.argb;
        // Opaque white is replaced by the reference colour with full alpha, so a white argb over
        // refColor 0x336699 prints #ff336699.
        if (color == -1) {
            color = this.getRgb();
        }
        if (color == 0) {
            return "#000000";
        }
        String hex = Integer.toHexString(color).toLowerCase();
        String padded = hex;
        // Pads to six digits, and pads a seven-digit value (alpha below 0x10) to eight, e.g.
        // 0x0F123456 prints #0f123456.
        while (padded.length() < 6) {
            padded = "0" + padded;
        }
        hex = padded;
        if (padded.length() == 7) {
            hex = "0" + padded;
        }
        return "#" + hex;
    }

    public void toIntList(Vector<Integer> vector) {
        // Order must match fromIntList: theme, tint, refColor, then argb repacked from its
        // channels.
        vector.add(this.themeColor);
        vector.add(this.tint);
        vector.add(this.refColor);
        vector.add((Color.alpha(this.argb) << 24) + (Color.red(this.argb) << 16) + (Color.green(this.argb) << 8) + Color.blue(this.argb));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order must match the Parcel constructor.
        parcel.writeInt(this.argb);
        parcel.writeInt(this.refColor);
        parcel.writeInt(this.themeColor);
        parcel.writeInt(this.tint);
    }

    public void writeXml(XmlElement parent, String tag) {
        // An empty or null tag falls back to the element name Color.
        XmlElement element = TextUtils.isEmpty(tag) ? XmlElement.createTagged("Color") : XmlElement.createTagged(tag);
        parent.addChild(element);
        // An argb of 0 is written as #FF000000; any other value as eight zero-padded hex digits,
        // which parseXml reads back unchanged.
        if (this.getArgb() == 0) {
            element.attributes.put("V", "#FF000000");
        } else {
            String hex = Integer.toHexString(this.getArgb());
            while (hex.length() < 8) {
                hex = "0" + hex;
            }
            element.attributes.put("V", "#" + hex);
        }
        if (this.themeColor != 0) {
            element.attributes.put("ThemeColor", String.valueOf(this.themeColor));
        }
        // A lightening tint is written as Tint and a shade as a positive Shade, which parseXml
        // negates back. Ref is written only when tinted, as the low six hex digits of getRgb;
        // otherwise parseXml derives it from V.
        int tintValue = this.getTint();
        if (tintValue > 0) {
            element.attributes.put("Tint", String.valueOf(tintValue));
        } else if (tintValue < 0) {
            element.attributes.put("Shade", String.valueOf(-tintValue));
        }
        if (tintValue != 0) {
            String ref = Integer.toHexString(this.getRgb());
            if (ref.length() > 6) {
                ref = ref.substring(ref.length() - 6);
            }
            element.attributes.put("Ref", "#" + ref);
        }
    }
}
