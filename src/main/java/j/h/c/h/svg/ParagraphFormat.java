/*
 * Holds one paragraph's layout settings as public mutable fields: index, line spacing, alignment
 * bit flags, left, right and first-line indents, and space before and after. readAttributes fills
 * the fields from XML attributes, and writeParagraph emits a "Paragraph" element from them.
 * copyFrom, clone and reset move values between instances or back to the defaults of lineSpacing
 * 100 and alignment 1. getLayoutAlignment turns the alignment bits into an Android
 * Layout.Alignment for text layout.
 */
package j.h.c.h.svg;

import android.text.Layout;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

// 段格式
public class ParagraphFormat implements Cloneable {
    public int index = 0;
    /**
     * Defaults to 100, and reset restores 100; readAttributes fills it from "SpLine", cutting off
     * any fraction.
     */
    public int lineSpacing = 100; // 行间距
    /**
     * Read as bit flags by getLayoutAlignment; the default 1 has neither 0x84 nor 0x02 set, so it
     * maps to ALIGN_NORMAL.
     */
    public int alignment = 1;
    public float indentLeft;//缩进左
    public float indentRight;//缩进右
    public float spaceBefore;//段前距离
    public float spaceAfter;//段后距离
    /**
     * Unlike the other indents this is an int, so an "IndFirst" value of "12.7" is stored as 12.
     */
    public int indentFirst;//首行缩进

    public int getAlignment() {
        return alignment;
    }

    /**
     * A null source leaves every field unchanged.
     */
    public void copyFrom(ParagraphFormat from) {
        if (from == null) {
            return;
        }

        this.index = from.index;
        this.indentLeft = from.indentLeft;
        this.spaceBefore = from.spaceBefore;
        this.indentRight = from.indentRight;
        this.spaceAfter = from.spaceAfter;
        this.indentFirst = from.indentFirst;
        this.lineSpacing = from.lineSpacing;
        this.alignment = from.alignment;
    }

    public float getSpaceAfter() {
        return spaceAfter;
    }
    public void reset() {
        this.index = 0;
        this.indentLeft = 0;
        this.spaceBefore = 0;
        this.indentRight = 0;
        this.spaceAfter = 0;
        this.indentFirst = 0;
        this.lineSpacing = 100;
        this.alignment = 1;
    }

    @Override
    public ParagraphFormat clone() {
        // Builds a new instance and copies each field instead of calling super.clone(), so the
        // field list here must stay in step with copyFrom and reset.
        ParagraphFormat format = new ParagraphFormat();

        format.index = this.index;
        format.indentLeft = this.indentLeft;
        format.spaceBefore = this.spaceBefore;
        format.indentRight = this.indentRight;
        format.spaceAfter = this.spaceAfter;
        format.indentFirst = this.indentFirst;
        format.lineSpacing = this.lineSpacing;
        format.alignment = this.alignment;

        return format;
    }

    /**
     * The centre test comes first, so a value with 0x80 or 0x04 set is centred even when 0x02 is
     * also set: 6 (0x04|0x02) gives ALIGN_CENTER, 2 gives ALIGN_OPPOSITE, and 0 or 1 gives
     * ALIGN_NORMAL.
     */
    public Layout.Alignment getLayoutAlignment() {
        // 按对齐标志位映射为 Layout 的对齐方式
        if ((alignment & 0x84) != 0) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if ((alignment & 0x02) != 0) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            return Layout.Alignment.ALIGN_NORMAL;
        }
    }
    public int getIndex() {
        return index;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }


    /**
     * 获取原始对齐值
     */
    public int getRawAlignment() {
        return alignment;
    }

    /**
     * 判断两个段格式是否相同
     */
    public boolean isSameFormat(ParagraphFormat other) {
        // Only index, first-line indent and alignment are compared, so two formats that differ
        // only in line spacing, left or right indent, or paragraph spacing still count as the
        // same.
        if (other == null) {
            return false;
        }

        // 比较索引
        if (this.index != other.index) {
            return false;
        }

        // 比较首行缩进
        if (this.indentFirst != other.indentFirst) {
            return false;
        }

        // 比较对齐方式
        if (this.alignment != other.alignment) {
            return false;
        }

        return true;
    }

    public float getIndentLeft() {
        return indentLeft;
    }

        public int getLineSpacingValue() {
        return this.lineSpacing;
    }
    /**
    * 读取段格式属性
    */
    public void readAttributes(XmlPullParser pullParser) {
        // Unrecognised attribute names are skipped, and a field whose attribute is absent keeps
        // its current value, so reading into a reused instance mixes old and new values unless
        // reset is called first.
        for (int i = 0; i < pullParser.getAttributeCount(); i++) {
            String attrName = pullParser.getAttributeName(i);

            switch (attrName) {
                case "IX":
                    this.index = (int) TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "SpLine":
                    this.lineSpacing = (int) TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "Align":
                    this.alignment = (int) TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "IndLeft":
                    this.indentLeft = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "IndRight":
                    this.indentRight = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "IndFirst":
                    this.indentFirst = (int) TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "SpaceBefore":
                    this.spaceBefore = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
                case "SpaceAfter":
                    this.spaceAfter = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                    break;
            }
        }
    }

    public float getIndentRight() {
        return indentRight;
    }


    /**
     * 输出段格式的XML表示
     */
    public void writeParagraph(XmlElement xmlNode, int index) {
        // IX comes from the index argument, not the field. Align and IndFirst are always written,
        // the four float values only when above zero, and line spacing is not written at all.
        XmlElement childXmlNode = XmlElement.createTagged("Paragraph");
        xmlNode.addChild(childXmlNode);

        // 设置段索引
        childXmlNode.attributes.put("IX", String.valueOf(index));
        childXmlNode.attributes.put("Align", String.valueOf(this.alignment));
        childXmlNode.attributes.put("IndFirst", String.valueOf(this.indentFirst));

        if (indentLeft > 0) {
            childXmlNode.attributes.put("IndLeft", String.valueOf(this.indentLeft));
        }


        float spaceBefore = this.spaceBefore;
        if (spaceBefore > 0) {
            childXmlNode.attributes.put("SpaceBefore", String.valueOf(spaceBefore));
        }
        if (indentRight > 0) {
            childXmlNode.attributes.put("IndRight", String.valueOf(this.indentRight));
        }

        // The local variable is reused here to hold spaceAfter; the value written below is the
        // field itself, which is the same number.
        spaceBefore = this.spaceAfter;
        if (spaceBefore > 0) {
            childXmlNode.attributes.put("SpaceAfter", String.valueOf(spaceAfter));
        }
    }
    
    /**
     * 设置索引
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 设置行间距
     */
    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;         
    }

    /**
     * 设置原始对齐值
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setIndentFirst(int indentFirst) {
        this.indentFirst = indentFirst;
    }
    
    public int getIndentFirst() {
        return indentFirst;
    }
    
    public float getSpaceBefore() {
        return spaceBefore;
    }
  }
