/*
 * Holds a topic's text and line styling together with a flags bitmask recording which settings the
 * style carries as its own. Most setters store a value and set one bit: 4, 8, 16, 32, 64 and 128
 * belong to char spacing, opacity, line spacing, text color, line color and border width, while
 * applyAlignment and applyRotation set or clear 1 and 2. reset and loadFromShape treat the mask
 * 0xfd, the low byte except bit 2, as one group. readFrom and writeTo move the fields through a
 * TextRunState in matching order, each block gated by bits of its kind, so the two must change
 * together.
 */
package app.mindmap.layout;

import android.text.SpannableString;
import android.text.TextUtils;

import app.edit.command.TextRunState;

import com.melnoro.edbean.edobject.geometry.EDColor;

public class TextStyle {
    public int alignment = 0;
    /**
     * Starts at 0, but reset sets it to 1.
     */
    public float lineSpacing;
    public float charSpacing;
    /**
     * reset restores this same default of 4.
     */
    public float outlineWidth = 4.f;
    public int borderWidth;
    public int opacity;
    public EDColor textColor = new EDColor();
    public EDColor lineColor = new EDColor();
    public int listLevel = 0;
    public int scale = 1;
    public String text = "";
    public int rotation;
    public int flags;

    public void setTextColor(EDColor textColor) {
        this.textColor = textColor;
        this.addFlags(32);
    }

    public void setAlignment(int alignment) {
        applyAlignment(alignment, true);
    }

    /**
     * Bit 1 is cleared when isTreeLayout is true and set otherwise, the reverse of applyRotation's
     * handling of bit 2; setAlignment takes the clearing path.
     */
    public void applyAlignment(int alignment, boolean isTreeLayout) {
        this.alignment = alignment;
        if (isTreeLayout) {
            clearFlags(1);
        } else {
            addFlags(1);
        }
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.addFlags(128);
    }

    public void setLineColor(EDColor lineColor) {
        this.lineColor = lineColor;
        this.addFlags(64);
    }

    public void setCharSpacing(float charSpacing) {
        this.charSpacing = charSpacing;
        this.addFlags(4);
    }

    /**
     * Unlike setCharSpacing, bit 4 is cleared when applyToSubShapes is false.
     */
    public void applyCharSpacing(float charSpacing, boolean applyToSubShapes) {
        this.charSpacing = charSpacing;
        if (applyToSubShapes) {
            addFlags(4);
        } else {
            clearFlags(4);
        }
    }

    /** Sets the branch line thickness; bit 16 marks it as the topic's own (own) or clears that mark. */
    public void applyScale(float lineSpacing, boolean own) {
        this.lineSpacing = lineSpacing;
        if (own) {
            addFlags(16);
        } else {
            clearFlags(16);
        }
    }

    /** True when the style carries any setting of its own (any flag set). */
    public boolean isActive() {
        return this.flags != 0;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.addFlags(16);
    }

    /**
     * setScale, setText and setListLevel leave flags alone, and setListLevel stores the level
     * without toListLevel's range check.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setListLevel(int level) {
        this.listLevel = level;
    }

    /**
     * Unlike setListLevel, this passes the level through toListLevel.
     */
    public void setListLevelAndScale(int level, int scale) {
        this.listLevel = toListLevel(level);
        this.scale = scale;
    }

    /** A numbering style as stored: 0 (none) to 8; any other value means none. */
    public static int toListLevel(int level) {
        return level < 0 || level > 8 ? 0 : level;
    }

    public void applyRotation(int rotation, boolean isTreeLayout) {
        this.rotation = rotation;
        if (isTreeLayout) {
            addFlags(2);
        } else {
            clearFlags(2);
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Reads fields back in writeTo's order. intIndex, floatIndex and stringIndex are one-element
     * cursors into spanStarts, spanSizes and spans, advanced past each value read so the caller
     * can keep reading after this style. The kind tests overlap: kind 0x100000 passes both the
     * 0x300000 and 1048576 tests, reading alignment and then the spacing block, and kind 4 passes
     * both the 4 and 12 tests, reading rotation and then flags.
     */
    public void readFrom(TextRunState stateStorage, int[] intIndex, int[] floatIndex, int[] stringIndex) {
        if ((stateStorage.kind & 0x8001) > 0) {
            this.listLevel = toListLevel(stateStorage.spanStarts.get(intIndex[0]++));
            this.scale = stateStorage.spanStarts.get(intIndex[0]++);
            this.text = stateStorage.spans.elementAt(stringIndex[0]++).toString();
        }
        if ((stateStorage.kind & 0x300000) > 0) {
            // On read alignment goes through clampLevel and list level through toListLevel, while
            // writeTo stores both as they are.
            this.alignment = LayoutConstants.clampLevel(stateStorage.spanStarts.get(intIndex[0]++));
        }
        if ((stateStorage.kind & 1048576) > 0) {
            this.lineSpacing = stateStorage.spanSizes.get(floatIndex[0]++);
            this.charSpacing = stateStorage.spanSizes.get(floatIndex[0]++);
            this.outlineWidth = stateStorage.spanSizes.get(floatIndex[0]++);
            this.borderWidth = stateStorage.spanStarts.get(intIndex[0]++);
            this.opacity = stateStorage.spanStarts.get(intIndex[0]++);
            // Each color consumes its own run of ints through the shared intIndex cursor.
            this.textColor.fromIntList(stateStorage.spanStarts, intIndex);
            this.lineColor.fromIntList(stateStorage.spanStarts, intIndex);
        }
        if ((stateStorage.kind & 4) != 0) {
            this.rotation = stateStorage.spanStarts.get(intIndex[0]++);
        }
        if ((stateStorage.kind & 12) != 0) {
            this.flags = stateStorage.spanStarts.get(intIndex[0]++);
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    /**
     * Copies every field including flags; the colors are copied into this style's existing EDColor
     * objects, while text shares the same immutable String.
     */
    public void copyFrom(TextStyle style) {
        this.alignment = style.alignment;
        this.lineSpacing = style.lineSpacing;
        this.charSpacing = style.charSpacing;
        this.outlineWidth = style.outlineWidth;
        this.borderWidth = style.borderWidth;
        this.opacity = style.opacity;
        this.textColor.copyFrom(style.textColor);
        this.lineColor.copyFrom(style.lineColor);
        this.listLevel = style.listLevel;
        this.scale = style.scale;
        this.text = style.text;
        this.rotation = style.rotation;
        this.flags = style.flags;
    }

    /**
     * Returns opacity and writes the outline width into outlineWidth[0], so the array needs at
     * least one element.
     */
    public int getOpacityInto(float[] outlineWidth) {
        outlineWidth[0] = this.outlineWidth;
        return this.opacity;
    }

    /**
     * Restores defaults but keeps rotation, and the mask ~0xfd keeps flag bit 2 and every bit
     * above 128 while clearing bits 1, 4, 8, 16, 32, 64 and 128. lineSpacing becomes 1 rather than
     * the field's initial 0, and the colors are replaced with new objects instead of being reset
     * in place.
     */
    public void reset() {
        this.alignment = 0;
        this.lineSpacing = 1.f;
        this.charSpacing = 0.f;
        this.outlineWidth = 4f;
        this.borderWidth = 0;
        this.opacity = 0;
        this.textColor = new EDColor();
        this.lineColor = new EDColor();
        this.flags &= ~0xfd;
        this.listLevel = 0;
        this.scale = 1;
        this.text = "";
    }

    /**
     * A null shape leaves everything unchanged. The setters add their own bits and applyAlignment
     * mirrors the source's bit 1, but the last two lines replace every 0xfd bit with the source's,
     * so those bits end up matching the shape's style while bit 2 and the higher bits keep this
     * style's values.
     */
    public void loadFromShape(Topic shape) {
        if (shape != null) {
            this.setCharSpacing(shape.getShapeTextStyle().getCharSpacing());
            this.setBorderWidth(shape.getShapeTextStyle().getBorderWidth());
            float[] woutlineWidth = new float[]{0};
            this.setOpacity(shape.getShapeTextStyle().getOpacityInto(woutlineWidth));
            this.setTextColor(shape.getShapeTextStyle().getTextColor().clone());
            this.setLineSpacing(shape.getShapeTextStyle().getLineSpacing());
            this.applyAlignment(shape.getShapeTextStyle().getAlignment(), !shape.getShapeTextStyle().hasFlag(1));
            this.flags &= ~0xfd;
            this.flags |= shape.getShapeTextStyle().getFlags() & 0xfd;
        }
    }

    public int getOpacity() {
        return this.opacity;
    }

    public float getOutlineWidth() {
        return this.outlineWidth;
    }

    public EDColor getTextColor() {
        return this.textColor;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public EDColor getLineColor() {
        return this.lineColor;
    }

    public float getCharSpacing() {
        return this.charSpacing;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Appends fields in the order readFrom consumes them; a block is written only when its kind
     * test passes, so the reader must use the same kind to stay aligned.
     */
    public void writeTo(TextRunState stateStorage) {
        if ((stateStorage.kind & 0x8001) > 0) {
            stateStorage.spanStarts.add(this.listLevel);
            stateStorage.spanStarts.add(this.scale);
            stateStorage.spans.add(new SpannableString(this.text));
        }
        if ((stateStorage.kind & 0x300000) > 0) {
            stateStorage.spanStarts.add(this.alignment);
        }
        if ((stateStorage.kind & 1048576) > 0) {
            stateStorage.spanSizes.add(this.lineSpacing);
            stateStorage.spanSizes.add(this.charSpacing);
            stateStorage.spanSizes.add(this.outlineWidth);
            stateStorage.spanStarts.add(this.borderWidth);
            stateStorage.spanStarts.add(this.opacity);

            this.textColor.toIntList(stateStorage.spanStarts);
            this.lineColor.toIntList(stateStorage.spanStarts);
        }
        if ((stateStorage.kind & 4) != 0) {
            stateStorage.spanStarts.add(this.rotation);
        }
        if ((stateStorage.kind & 12) != 0) {
            stateStorage.spanStarts.add(this.flags);
        }
    }

    public boolean hasListLevel() {
        return this.listLevel > 0;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(this.text);
    }

    /**
     * True when any bit of flag is set, so hasFlag(3) holds with only bit 1 set.
     */
    public boolean hasFlag(int flag) {
        return (flag & this.flags) != 0;
    }

    public String getText() {
        return this.text;
    }

    public int getScale() {
        return this.scale;
    }

    /**
     * Removes every '|' from text; null or empty text gives "". Example: "a|b|" becomes "ab".
     */
    public String getDisplayText() {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            String temp = text;
            if (temp.contains("|")) {
                temp = temp.replace("|", "");
            }
            return temp;
        }
    }

    public int getListLevel() {
        return this.listLevel;
    }

    public void clearFlags(int flag) {
        this.flags &= ~flag;
    }

    /**
     * An opacity above 0 sets bit 8, while 0 or a negative value clears it, so a zero opacity is
     * never marked as the style's own.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (opacity > 0) {
            this.addFlags(8);
        } else {
            this.clearFlags(8);
        }
    }

    /**
     * Unlike the other value setters, leaves flags untouched.
     */
    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
}
