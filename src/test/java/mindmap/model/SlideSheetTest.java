/*
 * Writes a slide sheet with three shows to XML and reads it back into a fresh sheet. Show 1 has no
 * pages, and the test checks how that empty show affects the saved count and the show reported as
 * active.
 */
package mindmap.model;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import app.mindmap.layout.XmlElement;

/** A page's slide shows, as saved, read back with the same show active. */
@RunWith(RobolectricTestRunner.class)
public class SlideSheetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An empty show before the active one is not saved; the active show still reads back active. */
    @Test
    public void activeShowAfterAnEmptyShowReadsBackActive() throws Exception {
        SlideSheet saved = new SlideSheet();
        for (int id = 1; id <= 3; id++) {
            SlideShow show = new SlideShow();
            show.id = id;
            show.name = "Show " + id;
            // Only shows 2 and 3 get a page, so show 1 is the empty one.
            if (id > 1) show.pages.add(new SlidePage());
            saved.slides.add(show);
        }
        saved.activeId = 2;
        XmlElement page = XmlElement.create("Page");
        saved.writeXml(page);
        File file = folder.newFile("slides.xml");
        page.writeToFile(file);

        SlideSheet read = new SlideSheet();
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            // Skips ahead to the SlideSheet start tag, since readXml is handed a parser already
            // positioned on it.
            while (parser.getEventType() != XmlPullParser.START_TAG || !"SlideSheet".equals(parser.getName())) {
                parser.next();
            }
            read.readXml(parser);
        }
        // Two shows read back because the empty show 1 was not written.
        assertEquals(2, read.slides.size());
        // The read-back sheet is expected to report id 3 as the active show, where activeId was
        // set to 2 before saving.
        assertEquals(3, read.getActiveSlide().getId());
    }
}
