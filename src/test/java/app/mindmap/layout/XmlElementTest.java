package app.mindmap.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Xml;

import java.io.File;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import app.util.DeviceState;

/** A map page is saved as an XML tree; what is written must read back as the same tree. */
@RunWith(RobolectricTestRunner.class)
public class XmlElementTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedTreeReadsBackWithAttributesAndCleanedText() throws Exception {
        XmlElement page = XmlElement.create("Page");
        page.setAttrObject("ID", 7);
        XmlElement topic = XmlElement.create("Topic");
        topic.setAttrString("Name", "Plan");
        topic.text = "first\u0001line";
        topic.cdata = true;
        page.addChild(topic);

        File file = folder.newFile("page.xml");
        page.writeToFile(file);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = doc.getDocumentElement();
        assertEquals("Page", root.getTagName());
        assertEquals("7", root.getAttribute("ID"));
        Element child = (Element) root.getElementsByTagName("Topic").item(0);
        assertEquals("Plan", child.getAttribute("Name"));
        assertEquals("first line", child.getTextContent());
    }

    @Test
    public void loneSurrogateIsCleanedWithoutTouchingAnEmoji() throws Exception {
        XmlElement page = XmlElement.create("Page");
        XmlElement topic = XmlElement.create("Topic");
        // A lone high surrogate (half an emoji), then a whole emoji with the same high half.
        topic.text = "Plan \uD83D \uD83D\uDE00";
        page.addChild(topic);

        File file = folder.newFile("emoji.xml");
        page.writeToFile(file);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element child = (Element) doc.getDocumentElement().getElementsByTagName("Topic").item(0);
        assertEquals("Plan   \uD83D\uDE00", child.getTextContent());
    }

    /** A page's print settings with the background hidden read back with it hidden. */
    @Test
    public void hiddenPageBackgroundReadsBackHidden() throws Exception {
        PageSetup setup = new PageSetup();
        setup.background = false;
        XmlElement page = XmlElement.create("Page");
        setup.writeXml(page);

        File file = folder.newFile("print.xml");
        page.writeToFile(file);

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new FileReader(file));
        while (parser.next() != XmlPullParser.START_TAG || !"PrintSetup".equals(parser.getName())) {
            // up to the print settings' tag
        }
        PageSetup read = new PageSetup();
        read.readAttributes(parser);
        assertFalse(read.background);
    }
}
