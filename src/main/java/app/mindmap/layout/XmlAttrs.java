/*
 * Helpers that append a child element holding one value in its "V" attribute, the form
 * Shape.readValueAttr reads back. writeIndent writes nothing, so XmlElement output has no
 * indentation whitespace.
 */
package app.mindmap.layout;

import org.xmlpull.v1.XmlSerializer;

public class XmlAttrs {
    /**
     * Numbers are stored through String.valueOf, so 5 is written as "5" and 1.5f as "1.5".
     */
    public static void addIntChild(XmlElement parent, String tag, int value) {
        XmlElement element = XmlElement.createTagged(tag);
        element.attributes.put("V", String.valueOf(value));
        parent.addChild(element);
    }

    public static void addFloatChild(XmlElement parent, String tag, float value) {
        XmlElement element = XmlElement.createTagged(tag);
        element.attributes.put("V", String.valueOf(value));
        parent.addChild(element);
    }

    public static void addStringChild(XmlElement parent, String tag, String value) {
        XmlElement element = XmlElement.createTagged(tag);
        element.attributes.put("V", value);
        parent.addChild(element);
    }

    public static void writeIndent(XmlSerializer serializer, int depth) {
        // Output is written without indentation.
    }
}
