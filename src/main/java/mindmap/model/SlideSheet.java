/*
 * Holds the list of slide shows with the index of the active one and a count, and reads and writes
 * them as XML or as a KWSlideSheet. readXml walks the SlideSheet element and hands each Slide
 * child to SlideShow.readXml, which reads that show's pages in turn. activeId is used as a
 * position in slides, while findSlide looks shows up by their own id. Shows without pages are left
 * out of the XML, so writeXml shifts the written active index to match.
 */
package mindmap.model;

import android.text.TextUtils;

import com.melnoro.edbean.kiwi.KWSlideSheet;
import com.melnoro.edbean.kiwi.KWSlideShow;

import app.mindmap.layout.XmlElement;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlideSheet {
    /**
     * A position in slides, not a show id.
     */
    public int activeId;//当前默认显示
    /**
     * Written as Data in XML and as Count in KWSlideSheet; starts at 1.
     */
    public int count = 1;//数据内容

    public final Vector<SlideShow> slides = new Vector<>();


    /**
     * Returns null when activeId falls outside 0 to size minus 1, for example -1 or any index into
     * an empty list.
     */
    public SlideShow getActiveSlide() {
        if (this.activeId < 0 || this.activeId >= slides.size())
            return null;
        return slides.get(this.activeId);
    }

    public int getCount() {
        return this.count;
    }


    // 是否有激活的slide
    public boolean hasActiveSlide() {
        // A show counts as active only when the index is valid and that show's order is not
        // negative.
        return getActiveSlide() != null && getActiveSlide().getOrder() >= 0;
    }

    /**
     * Expects the parser on the SlideSheet start tag and returns on its end tag. Parse and IO
     * errors are printed and end reading.
     */
    public void readXml(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("SlideSheet"))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {

                    switch (parser.getName()) {
                        case "SlideSheet": {
                            for (int j = 0; j < parser.getAttributeCount(); j++) {
                                if (parser.getAttributeName(j).equals("ID")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        activeId = Integer.parseInt(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Data")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        count = Integer.parseInt(value);
                                    }
                                }
                            }
                            // Existing shows are dropped once the sheet attributes are read, so
                            // reading replaces the list rather than adding to it.
                            slides.clear();
                            break;
                        }

                        case "Slide": {
                            // SlideShow.readXml consumes up to this show's Slide end tag, and the
                            // next() below steps past it.
                            SlideShow slideShow = new SlideShow();
                            slideShow.readXml(parser);
                            slides.add(slideShow);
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
     * Copies the active index and count when present. A null entry in the show array still adds a
     * SlideShow with default fields, so later shows keep their positions.
     */
    public void readFrom(KWSlideSheet slideSheet) {
        if (slideSheet._getActID() != null)
            this.activeId = slideSheet.getActID();
        if (slideSheet._getCount() != null)
            this.count = slideSheet.getCount();

        // A null show array leaves the current list unchanged.
        if (slideSheet.getSlideShows() != null) {
            slides.clear();
            for (KWSlideShow slideShow : slideSheet.getSlideShows()) {
                SlideShow slideShow1 = new SlideShow();
                if (slideShow != null)
                    slideShow1.readFrom(slideShow);
                slides.add(slideShow1);
            }
        }
    }


    public void writeXml(XmlElement rootNode) {
        if (rootNode == null) return;
        if (slides.size() < 1) return;

        XmlElement xmlSheet = XmlElement.createTagged("SlideSheet");
        rootNode.addChild(xmlSheet);
        // Shows with no pages are not written, so ID counts only the written shows before the
        // active one.
        int writtenId = activeId;
        // Example: activeId 2, with slides[0] empty and slides[1] holding pages, gives writtenId
        // 1.
        for (int i = 0; i < activeId && i < slides.size(); i++) {
            if (slides.get(i).pages.size() < 1) writtenId--;
        }
        xmlSheet.setAttrString("ID", String.valueOf(writtenId));
        xmlSheet.setAttrString("Data", String.valueOf(count));
        // Each show writes its own element and writes nothing when it has no pages.
        for (int i = 0; i < slides.size(); i++) {
            slides.get(i).writeXml(xmlSheet);
        }
    }

    /**
     * Writes activeId as it is, without the shift that writeXml applies.
     */
    public void writeTo(KWSlideSheet slideSheet) {
        slideSheet.setActID(this.activeId);
        slideSheet.setCount(this.count);

        // The array has one slot per show; a show with no pages returns false and leaves its slot
        // null, so every other show keeps its list position.
        KWSlideShow[] slideShows = new KWSlideShow[this.slides.size()];
        int index = 0;
        for (SlideShow slideShow : this.slides) {
            KWSlideShow kWSlideShow = new KWSlideShow();
            boolean isSave = slideShow.writeTo(kWSlideShow);
            if (isSave) {
                slideShows[index] = kWSlideShow;
            }
            index++;
        }

        slideSheet.setSlideShows(slideShows);
    }

    /**
     * Linear search by show id that returns the first match, or null.
     */
    public SlideShow findSlide(int ortID) {
        for (int i = 0; i < slides.size(); i++) {
            if (slides.get(i).getId() == ortID)
                return slides.get(i);
        }
        return null;
    }
}
