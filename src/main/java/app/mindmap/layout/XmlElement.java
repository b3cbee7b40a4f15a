/*
 * XmlElement is an in-memory XML element tree. Writers such as Shape.writeXml build it, and it is
 * written out through an XmlSerializer. addChild sets each child's depth one below its parent.
 * serialize writes the tag, the attributes and the text (with invalid characters replaced), then
 * the children recursively, and afterwards empties the child list. writeToFile wraps one such tree
 * in a UTF-8 document.
 */
package app.mindmap.layout;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

public class XmlElement implements Cloneable {
    public Map<String, String> attributes;
    public Vector<XmlElement> children;
    public int depth;
    public boolean cdata;
    public String tag;
    public String text;

    public XmlElement() {
        this.cdata = false;
        this.depth = 0;
        this.attributes = new HashMap<>();
        this.children = new Vector<>();
    }


    public static XmlElement createTagged(String tag) {
        XmlElement element = create();
        element.tag = tag;
        element.attributes = new HashMap<>();
        element.children = new Vector<>();
        return element;
    }

    public static String stripInvalidChars(String input) {
        Matcher matcher = Pattern.compile("(?<![\ud800-\udbff])[\udc00-\udfff]|[\ud800-\udbff](?![\udc00-\udfff])|[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F-\\x9F\\uFEFF\\uFFFE\\uFFFF]+").matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Each match is substituted only at the position where it was found.
            matcher.appendReplacement(sb, " ");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static XmlElement create() {
        return new XmlElement();
    }

    public static XmlElement create(String tag) {
        return createTagged(tag);
    }

    public void setAttrObject(String name, Object object) {
        this.attributes.put(name, String.valueOf(object));
    }

    public void setAttrString(String name, String value) {
        this.attributes.put(name, value);
    }

    public void addChild(XmlElement xmlElement) {
        // depth is only passed to writeIndent, which writes nothing.
        xmlElement.depth = this.depth + 1;
        this.children.add(xmlElement);
    }

    @Override
    public XmlElement clone() {
        XmlElement element = create();
        element.text = this.text;
        element.tag = this.tag;
        element.attributes.putAll(this.attributes);
        // Shallow copy: the same child element objects are shared, and cdata and depth are not
        // copied.
        element.children.addAll(this.children);
        return element;
    }

    public boolean isLeaf() {
        return this.children.isEmpty();
    }

    public void writeToFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "utf-8");
            serializer.startDocument("utf-8", null);
            serialize(serializer);
            serializer.endDocument();
            serializer.flush();
        } finally {
            out.close();
        }
    }

    /**
     * An IOException is printed rather than thrown, so the caller cannot tell whether the save
     * succeeded.
     */
    public void saveQuietly(File file) {
        try {
            writeToFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void serialize(XmlSerializer serializer) throws IOException {
        XmlAttrs.writeIndent(serializer, this.depth);
        serializer.startTag(null, this.tag);
        for (String key : this.attributes.keySet()) {
            // Empty attribute names are skipped and null values are written as "".
            if (!TextUtils.isEmpty(key)) {
                String value = this.attributes.get(key);
                if (value == null) {
                    value = "";
                }
                serializer.attribute(null, key, value);
            }
        }
        if (!TextUtils.isEmpty(this.text)) {
            if (this.cdata) {
                serializer.cdsect(stripInvalidChars(this.text));
            } else {
                serializer.text(stripInvalidChars(this.text));
            }
        }
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((XmlElement) it.next()).serialize(serializer);
        }
        if (this.children.size() > 0) {
            XmlAttrs.writeIndent(serializer, this.depth);
        }
        serializer.endTag(null, this.tag);
        // After writing, the children are dropped, so a second serialize emits only the tag, the
        // attributes and the text.
        this.children.clear();
    }
}
