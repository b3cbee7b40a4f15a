/*
 * Holds a list's bullet style, indent and item index. readAttributes loads them from the current
 * XML element, and writeTo emits them as a List element with the same three attribute names, so a
 * write followed by a read restores all three. Paragraph.updatePrefix turns bullet into a visible
 * prefix.
 */
package j.h.c.h.svg;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class ListStyle implements Cloneable { // 样式
    /**
     * Defaults to 1, one of the styles for which updatePrefix sets a fixed prefix.
     */
    public int bullet = 1; // 项目样式
    public int indent; // 缩进
    public int itemIndex; // 索引

    @Override
    public ListStyle clone() {
        ListStyle listStyle = new ListStyle();
        listStyle.itemIndex = this.itemIndex;
        listStyle.bullet = this.bullet;
        listStyle.indent = this.indent;
        return listStyle;
    }

    public int getBullet() {
        return this.bullet;
    }

    public int getIndent() {
        return this.indent;
    }

    public int getItemIndex() {
        return this.itemIndex;
    }

    public void readAttributes(XmlPullParser parser) {
        // Unknown attributes are ignored, and absent ones keep their current values; every value
        // is parsed through TextUtil.parseIntSafe.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String textValue = parser.getAttributeName(i);
            switch (textValue) {
                case "Indent":
                    this.indent = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                    break;
                case "IX":
                    this.itemIndex = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                    break;
                case "Bullet":
                    this.bullet = TextUtil.parseIntSafe(parser.getAttributeValue(i));
                    break;
                default:
                    break;
            }
        }
    }

    public void writeTo(XmlElement xmlNode) {
        XmlElement createTagged = XmlElement.createTagged("List");
        xmlNode.addChild(createTagged);
        // All three attributes are written unconditionally, even at their defaults.
        createTagged.attributes.put("IX", String.valueOf(this.itemIndex));
        createTagged.attributes.put("Bullet", String.valueOf(this.bullet));
        createTagged.attributes.put("Indent", String.valueOf(this.indent));
    }

    public void setBullet(int bullet) {
        this.bullet = bullet;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
