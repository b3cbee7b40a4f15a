/*
 * Holds the list of idea groups in one IdeaSheet element and reads and writes that list as XML.
 * Each IdeaGroup start tag is handed to IdeaGroup.readXml, which consumes events up to that
 * group's end tag before this loop moves on.
 */
package app.mindmap.layout;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdeaSheet {
    public Vector<IdeaGroup> groups = new Vector<>();

    public int getCount() {
        return this.groups.size();
    }

    /**
     * Existing groups are cleared first. On a parse or I/O error the trace is printed and the
     * groups read so far are kept.
     */
    public void readXml(XmlPullParser xmlPullParser) {
        this.groups.clear();
        try {
            while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"IdeaSheet".equals(xmlPullParser.getName())) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName() != null) {
                    if (xmlPullParser.getName().equals("IdeaGroup")) {
                        IdeaGroup ideaGroup = new IdeaGroup();
                        ideaGroup.readXml(xmlPullParser);
                        this.groups.add(ideaGroup);
                    }
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void writeXml(XmlElement xmlNode) {
        XmlElement createTagged = XmlElement.createTagged("IdeaSheet");
        xmlNode.addChild(createTagged);
        for (int i = 0; i < this.groups.size(); i++) {
            this.groups.get(i).writeXml(createTagged);
        }
    }
}
