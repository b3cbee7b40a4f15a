/*
 * Keeps attributes as name-to-value pairs in a mutable map, filled from an XML pull parser or
 * merged from another map. putAll copies entries in place and overwrites equal keys. copy gives
 * the duplicate its own map, so later puts on either object do not affect the other.
 */
package app.attrs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class AttributeMap {
    public Map<String, String> attributes = new HashMap<String, String>();

    public void putAll(AttributeMap map) {
        if (map == null)
            return;
        Map<String, String> map2 = map.getAttributes();
        if (map2 == null)
            return;
        for (String key : map2.keySet()) {
            attributes.put(key, map2.get(key));
        }
    }

    public AttributeMap copy() {
        AttributeMap dup = new AttributeMap();
        Map<String, String> map2 = new HashMap<String, String>();
        Set<String> keys = attributes.keySet();
        for (String key : keys) {
            map2.put(key, this.attributes.get(key));
        }
        dup.attributes = map2;
        return dup;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    /**
     * Reads the parser's current tag. When the parser is not on a start tag, getAttributeCount
     * returns -1 and nothing is added. If a name repeats, the later value replaces the earlier
     * one.
     */
    public void readAttributes(XmlPullParser reader) {
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
        }
    }
}
