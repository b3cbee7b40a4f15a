/*
 * Holds one named slide show with an id and its ordered pages, and converts it between XML and
 * KWSlideShow form by handing each page to SlidePage. readXml takes the Slide element's ID and
 * Name and passes every SlidePage child to SlidePage.readXml, which consumes that page up to its
 * end tag. Both write paths skip a show with no pages, and writeTo reports this by returning false
 * so that SlideSheet leaves the slot empty.
 */
package mindmap.model;

import android.text.TextUtils;

import com.melnoro.edbean.kiwi.KWSlidePage;
import com.melnoro.edbean.kiwi.KWSlideShow;

import app.mindmap.layout.XmlElement;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlideShow {
    public int id;
    public int order;
    /**
     * Stays null until set from the XML Name attribute or from a non-empty KWSlideShow name.
     */
    public String name;

    public final Vector<SlidePage> pages = new Vector<>();

    public int getId() {
        return id;
    }
    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares by identity (==), not equals, and returns -1 for null or for a page that is not in
     * this show.
     */
    public int indexOfPage(SlidePage page) {
        if (page == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == page)
                return i;
        }
        return -1;
    }

    /**
     * Expects the parser on the Slide start tag and returns on the first Slide end tag; page
     * elements are read by SlidePage.readXml. Parse and IO errors are printed and end reading.
     */
    public void readXml(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("Slide"))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {

                    switch (parser.getName()) {
                        case "Slide": {
                            //属性
                            for (int j = 0; j < parser.getAttributeCount(); j++) {
                                if (parser.getAttributeName(j).equals("ID")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        // The ID may carry a fraction, which is cut at the first
                                        // dot: "4.0" gives 4.
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        id = Integer.parseInt(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Name")) {
                                    name = parser.getAttributeValue(j);
                                }
                            }
                            break;
                        }

                        case "SlidePage": {
                            SlidePage slidePage = new SlidePage();
                            // SlidePage.readXml leaves the parser on the SlidePage end tag, and
                            // the next() below steps past it.
                            slidePage.readXml(parser);
                            pages.add(slidePage);
                            break;
                        }

                        default:
                            break;
                    }
                }

                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a non-empty name and a present id, cast to int. A non-null page array replaces all
     * pages, each converted by SlidePage.readFrom; a null array keeps the current pages.
     */
    public void readFrom(KWSlideShow slideShow) {
        if (!TextUtils.isEmpty(slideShow.getName())) {
            this.name = slideShow.getName();
        }
        if (slideShow._getId() != null)
            this.id = (int) slideShow.getId();

        if (slideShow.getSlidePages() != null) {
            pages.clear();
            for (KWSlidePage slidePage : slideShow.getSlidePages()) {
                SlidePage slidePage1 = new SlidePage();
                slidePage1.readFrom(slidePage);
                pages.add(slidePage1);
            }
        }
    }

    public void writeXml(XmlElement xmlNode) {
        if (xmlNode == null) return;
        // A show with no pages writes nothing, and SlideSheet.writeXml allows for this when it
        // writes the active index.
        if (pages.size() < 1) return;

        XmlElement xmlSlide = XmlElement.createTagged("Slide");
        xmlNode.addChild(xmlSlide);
        xmlSlide.setAttrString("Name", name);
        xmlSlide.setAttrString("ID", String.valueOf(id));


        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).writeXml(xmlSlide);
        }
    }

    /**
     * Returns false and leaves slideShow untouched when there are no pages; otherwise it sets the
     * name, the id and one KWSlidePage per page, in order.
     */
    public boolean writeTo(KWSlideShow slideShow) {
        if (pages.size() < 1) return false;
        slideShow.setName(this.name);
        slideShow.setId(this.id);

        KWSlidePage[] slidePages = new KWSlidePage[pages.size()];
        int index = 0;
        for (SlidePage pages1 : pages) {
            slidePages[index] = new KWSlidePage();
            pages1.writeTo(slidePages[index]);
            index++;
        }

        slideShow.setSlidePages(slidePages);
        return true;
    }

    /**
     * Returns the first page whose refId equals the given value, or null.
     */
    public SlidePage findPageById(int refId) {
        for (int i = 0; i < pages.size(); i++) {
            if (refId == pages.get(i).getRefId()) {
                return pages.get(i);
            }
        }
        return null;
    }
}
