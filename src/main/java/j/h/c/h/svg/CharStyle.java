/*
 * Describes the formatting of a run of characters: font family, size, a bit set of bold, italic,
 * underline and strike flags, foreground and background color strings, a position and an index.
 * readAttributes fills it from the current XML element's attributes, and writeTo emits a Character
 * element with the same attribute names. sameAs and similarTo compare two styles with different
 * strictness, and clone or copyFrom duplicate every field. The constructor calls reset, so a new
 * instance starts with FontUtil.fontFamily and size 12.
 */
package j.h.c.h.svg;

import android.graphics.Color;
import android.text.TextUtils;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class CharStyle implements Cloneable { // 样式编辑
    // 索引
    public int index;
    // 字体名称
    public String family = "";
    // 文字大小
    public float size;
    // 文字样式 0 - 未定义;1 - bold;2 - italic;4 - underline;8 - strike.
    public int styleFlags;
    // 颜色
    public String color = "";
    // 背景色
    public String bkColor = "";
    // 位置
    public int position;

    public CharStyle() {
        // Overwrites the field initializers, so family comes from FontUtil.fontFamily and size is
        // 12 rather than zero.
        reset();
    }

    public void setBkColor(String bkColor) {
        this.bkColor = bkColor;
    }

    public void setBold(boolean bold) {
        if (bold) {
            styleFlags |= 1;
        } else {
            // -2 is ~1, so this clears only the bold bit; e.g. flags 7 become 6, with italic and
            // underline kept. The other setters use -3, -9 and -5 the same way.
            styleFlags &= -2;
        }
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItalic(boolean italic) {
        if (italic) {
            styleFlags |= 2;
        } else {
            styleFlags &= -3;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStrikeOut(boolean strikeOut) {
        if (strikeOut) {
            styleFlags |= 8;
        } else {
            styleFlags &= -9;
        }
    }

    public void setStyle(int style) {
        styleFlags = style;
    }

    public void setUnderline(boolean underline) {
        if (underline) {
            styleFlags |= 4;
        } else {
            styleFlags &= -5;
        }
    }

    public void decrementSize() {
        float current = size;
        // Sizes at or below zero are set to zero rather than decremented further; a positive size
        // drops by one, e.g. 12 becomes 11.
        if (current <= 0.0f) {
            size = 0.0f;
        } else {
            size = current - 1.0f;
        }
    }

    public void incrementSize() {
        size += 1.0f;
    }

    public void copyFrom(CharStyle charStyle) { // 复制样式
        // A null source leaves this style unchanged.
        if (charStyle != null) {
            index = charStyle.index;
            family = charStyle.getFamily();
            size = charStyle.size;
            styleFlags = charStyle.styleFlags;
            color = charStyle.color;
            bkColor = charStyle.bkColor;
            position = charStyle.position;
        }
    }

    public void reset() {
        index = 0;
        family = FontUtil.fontFamily;
        size = 12.0f;
        styleFlags = 0;
        color = "";
        bkColor = "";
        position = 0;
    }

    public void clearBkColor() { // 清除背景色
        bkColor = "";
    }

    @Override
    public CharStyle clone() { // 克隆样式
        // The new instance runs reset first, but all seven fields are then overwritten, so the
        // copy matches this style field for field.
        CharStyle charStyle = new CharStyle();
        charStyle.index = index;
        charStyle.family = getFamily();
        charStyle.size = size;
        charStyle.styleFlags = styleFlags;
        charStyle.color = color;
        charStyle.bkColor = bkColor;
        charStyle.position = position;
        return charStyle;
    }

    public boolean sameAs(CharStyle charStyle) { // 判断样式是否相同
        // Strings are compared ignoring case, and size must match exactly; index is not compared,
        // so styles at different indices can still be equal. A null argument throws
        // NullPointerException.
        return ((styleFlags == charStyle.styleFlags)
                && (size == charStyle.size)
                && family.equalsIgnoreCase(charStyle.family)
                && color.equalsIgnoreCase(charStyle.color)
                && bkColor.equalsIgnoreCase(charStyle.bkColor)
                && position == charStyle.position);
    }

    public String getBkColor() {
        return bkColor;
    }

    public String bkColorRgba() {
        // Parses the color into an ARGB int and splits its channels; alpha is scaled to 0..1, e.g.
        // alpha 255 gives 1.0 and 128 gives about 0.502. colorRgba does the same for the text
        // color.
        int parseColorString = ColorUtils.parseColorString(bkColor);
        return "rgba("
                + Color.red(parseColorString) + ","
                + Color.green(parseColorString) + ","
                + Color.blue(parseColorString) + ","
                + (Color.alpha(parseColorString) * 1.0f / 255.0f) + ")";
    }

    public String getFamily() {
        return family;
    }

    public float getSize() {
        return size;
    }

    public String getSizeText() {
        int indexOf;
        // Cuts the text at the decimal point, e.g. 12.5f prints as "12.5" and returns "12".
        String text = String.valueOf(size);
        return ((indexOf = text.indexOf(".")) >= 0) ? text.substring(0, indexOf) : text;
    }

    public String getColor() {
        return color;
    }

    public String colorRgba() {
        int parseColorString = ColorUtils.parseColorString(color);
        return "rgba("
                + Color.red(parseColorString) + ","
                + Color.green(parseColorString) + ","
                + Color.blue(parseColorString) + ","
                + (Color.alpha(parseColorString) * 1.0f / 255.0f) + ")";
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public int getStyle() {
        return styleFlags;
    }

    public boolean hasBkColor() { // 是否有背景色
        // True only when the string is non-empty and its parsed alpha is non-zero, the same alpha
        // test writeTo uses before writing BkColor.
        return (TextUtils.isEmpty(getBkColor())
                || Color.alpha(ColorUtils.parseColorString(getBkColor())) == 0)
                ? false : true;
    }

    public boolean isBold() { // 是否加粗
        return (styleFlags & 1) > 0;
    }

    public boolean isItalic() { // 是否斜体
        return (styleFlags & 2) > 0;
    }

    public boolean similarTo(CharStyle charStyle) { // 相似
        if (charStyle == null)
            return false;

        // Size may differ by up to 0.1, but flags must match exactly. Colors are compared by
        // parsed value after lowercasing, so a difference in letter case does not matter, and a
        // null on either side skips that check. Family and index are not compared.
        if ((double) Math.abs(size - charStyle.size) > 0.1d
                || styleFlags != charStyle.styleFlags)
            return false;

        if (color != null && charStyle.color != null
                && ColorUtils.parseColorString(color.toLowerCase())
                != ColorUtils.parseColorString(charStyle.color.toLowerCase()))
            return false;

        if (bkColor != null && charStyle.bkColor != null
                && ColorUtils.parseColorString(bkColor.toLowerCase())
                != ColorUtils.parseColorString(charStyle.bkColor.toLowerCase()))
            return false;

        return (position == charStyle.position);
    }

    public boolean isStrikeOut() { // 是否删除线
        return (styleFlags & 8) > 0;
    }

    public boolean isUnderline() { // 下划线
        return (styleFlags & 4) > 0;
    }

    public void readAttributes(XmlPullParser xmlPullParser) { // 读字体信息
        // Attribute names are matched exactly, and unknown ones are ignored; fields whose
        // attributes are absent keep their current values. IX and Pos use Integer.parseInt, so a
        // non-numeric value throws NumberFormatException.
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            String textValue = xmlPullParser.getAttributeName(i);
            switch (textValue) {
                case "Style":
                    // ORed into the existing flags, so bits already set, e.g. by an earlier
                    // StrikeOut attribute, are kept.
                    styleFlags |= Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "StrikeOut":
                    if (xmlPullParser.getAttributeValue(i).equals("1")
                            || xmlPullParser.getAttributeValue(i).equals("TRUE"))
                        setStrikeOut(true);
                    break;
                case "IX":
                    index = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "Family":
                    family = xmlPullParser.getAttributeValue(i);
                    break;
                case "Size":
                    // Parsed as a float and then truncated, so "10.5" yields 10.
                    size = (int) TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
                    break;
                case "BkColor":
                    bkColor = xmlPullParser.getAttributeValue(i);
                    break;
                case "Pos":
                    position = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                    break;
                case "Color":
                    color = xmlPullParser.getAttributeValue(i);
                    break;
                default:
                    break;
            }
        }
    }

    public void clearColor() { // 清空颜色
        color = "";
    }

    public void writeTo(XmlElement xmlNode, int i) {
        XmlElement createTagged = XmlElement.createTagged("Character");
        xmlNode.addChild(createTagged);
        // IX comes from the parameter i, not from the index field.
        createTagged.attributes.put("IX", String.valueOf(i));
        if (!TextUtils.isEmpty(getFamily())) {
            createTagged.attributes.put("Family", getFamily());
        }
        createTagged.attributes.put("Size", String.valueOf(size));
        // Only the italic, bold and underline bits are rebuilt here; strike is written as its own
        // StrikeOut attribute. Style is written whenever any flag is set, so flags 8 alone give
        // Style "0" plus StrikeOut "1", and flags 9 give Style "1" plus StrikeOut "1".
        int style = isItalic() ? 2 : 0;
        if (isBold()) {
            style |= 1;
        }
        if (isUnderline()) {
            style |= 4;
        }
        if (getStyle() != 0) {
            createTagged.attributes.put("Style", String.valueOf(style));
        }
        if (isStrikeOut()) {
            createTagged.attributes.put("StrikeOut", "1");
        }
        if (position != 0) {
            createTagged.attributes.put("Pos", String.valueOf(position));
        }
        // Color is always written, while BkColor is skipped when its parsed alpha is zero.
        createTagged.attributes.put("Color", ColorUtils.normalizeHex(color));
        if (Color.alpha(ColorUtils.parseColorString(bkColor)) != 0) {
            createTagged.attributes.put("BkColor", ColorUtils.normalizeHex(bkColor));
        }
    }
}
