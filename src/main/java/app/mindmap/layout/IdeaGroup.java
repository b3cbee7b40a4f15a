/*
 * Holds one group of ideas: a numeric id, a color string and an ordered list of idea texts. The
 * group is read from and written to an IdeaGroup XML element whose Idea children carry the text in
 * a V attribute. IdeaSheet creates one group per IdeaGroup element and calls readXml while the
 * parser is on that element's start tag.
 */
package app.mindmap.layout;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdeaGroup {
    public String color;
    public int id;
    public Vector<String> values;

    public IdeaGroup() {
        this.id = 0;
        this.color = "";
        this.values = new Vector<>();
    }

    /**
     * The list is cleared first, so rereading replaces the ideas rather than adding to them. ID
     * and Color come from the IdeaGroup start tag, and each Idea tag adds every V attribute it
     * has, in document order, until the matching end tag. A non-numeric ID throws
     * NumberFormatException, which this method does not catch.
     */
    public void readXml(XmlPullParser xmlPullParser) {
        try {
            this.values.clear();
            while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"IdeaGroup".equals(xmlPullParser.getName())) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName() != null) {
                    String name = xmlPullParser.getName();
                    int kind = -1;
                    switch (name) {
                        case "IdeaGroup":
                            kind = 0;
                            break;
                        case "Idea":
                            kind = 1;
                            break;
                    }
                    // Tags with any other name leave kind at -1 and fall into this branch, where
                    // they are ignored.
                    if (kind != 0) {
                        if (kind == 1) {
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                    this.values.add(xmlPullParser.getAttributeValue(i));
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < xmlPullParser.getAttributeCount(); j++) {
                            if ("ID".equals(xmlPullParser.getAttributeName(j))) {
                                this.id = Integer.parseInt(xmlPullParser.getAttributeValue(j));
                            } else if ("Color".equals(xmlPullParser.getAttributeName(j))) {
                                this.color = xmlPullParser.getAttributeValue(j);
                            }
                        }
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is written as decimal text so that readXml's Integer.parseInt can read it back.
     */
    public void writeXml(XmlElement xmlNode) {
        XmlElement createTagged = XmlElement.createTagged("IdeaGroup");
        xmlNode.addChild(createTagged);
        createTagged.setAttrString("ID", String.valueOf(this.id));
        createTagged.setAttrString("Color", this.color);
        for (int i = 0; i < this.values.size(); i++) {
            XmlAttrs.addStringChild(createTagged, "Idea", this.values.get(i));
        }
    }
}
