/*
 * Contract for style records: parse reads a tag and returns its index, matches compares content,
 * and write emits it under an id.
 */
package app.office.style;

import app.mindmap.layout.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface PropertyElement {
    public int parse(XmlPullParser parser) throws XmlPullParserException, IOException;
    public boolean matches(PropertyElement other);
    public void write(XmlElement parent, int id);
}
