package j.h.c.h.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import app.edit.command.TextRunState;
import app.geometry.PathData;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.Topic;
import app.mindmap.layout.XmlElement;

/**
 * A topic's text, as the map page saves it and as the undo history records it, reads back the same;
 * find and replace and the SVG export write it as it stands.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A list style and a character style in a saved text block read back under the numbers the block
     * was written with.
     */
    @Test
    public void savedListAndCharacterStylesReadBackWithTheirIndex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TextModel saved = new TextModel(context);
        ListStyle list = new ListStyle();
        list.setItemIndex(3);
        list.setBullet(4);
        saved.getListStyles().put(3, list);
        CharStyle bold = new CharStyle();
        bold.setIndex(5);
        bold.setBold(true);
        bold.setColor("#ff0000");
        saved.getCharStyles().put(5, bold);
        XmlElement text = XmlElement.create("Text");
        saved.writeTextBlock(null, text, 0);
        File file = folder.newFile("text.xml");
        text.writeToFile(file);

        TextModel read = new TextModel(context);
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            while (parser.getEventType() != XmlPullParser.START_TAG || !"TextBlock".equals(parser.getName())) {
                parser.next();
            }
            read.parseBody(parser, 1, 0, null);
        }
        assertEquals(1, read.getListStyles().size());
        assertEquals(1, read.getListStyles().keyAt(0));
        assertEquals(1, read.getListStyles().valueAt(0).getItemIndex());
        assertEquals(4, read.getListStyles().valueAt(0).getBullet());
        assertEquals(1, read.getCharStyles().get(1).getIndex());
        assertTrue(read.getCharStyles().get(1).isBold());
    }

    /** A text record with kind 0x10, restored, gives back the fixed width it was taken with. */
    @Test
    public void restoredRecordKeepsTheFixedWidth() {
        Context context = RuntimeEnvironment.getApplication();
        BackgroundController doc = new BackgroundController(context);
        TextRenderer renderer = new TextRenderer(context, null);
        renderer.setFixedWidth(300);
        TextRunState record = new TextRunState();
        record.kind = 0x10;
        renderer.collectLayoutData(record, doc);

        TextRenderer restored = new TextRenderer(context, null);
        restored.applyRenderData(record, new int[1], new int[1], new int[1], new TextFormat(), doc);
        assertEquals(300, restored.baseline, 0);
        assertEquals(renderer.baseSize, restored.baseSize, 0);
        assertEquals(renderer.scale, restored.scale, 0);
    }

    /** Whole-text, case-sensitive replace leaves a text that only contains the find text. */
    @Test
    public void wholeTextReplaceNeedsTheWholeText() {
        Context context = RuntimeEnvironment.getApplication();
        BackgroundController doc = new BackgroundController(context);
        TextRenderer renderer = new TextRenderer(context, null);
        renderer.setText("Topic one", false);
        assertFalse(renderer.replaceMatches(doc, "one", "two", true, true, false, null));
        assertEquals("Topic one", renderer.getTextModel().concatText());
    }

    /** A run written along a path is sized to its own width, not to its last character. */
    @Test
    public void runAlongPathKeepsItsWidth() {
        Context context = RuntimeEnvironment.getApplication();
        TextRenderer renderer = new ConnectorShape(context).ensureTextHolder();
        renderer.setText("Relation", false);
        PathData path = PathData.obtain();
        path.moveTo(0, 0);
        path.lineTo(400, 0);
        DomNode svg = DomNode.newNodeWithTagAndCollections("g");
        renderer.writeSvgText(svg, path);
        DomNode tspan = svg.getChildren().get(0).getChildren().get(0).getChildren().get(1).getChildren().get(0);
        Paint paint = renderer.applyPaint(new Paint(), renderer.getTextModel().getCharStyle(renderer.getTextModel().getParagraphs().get(0).getItems().get(0).getIndexKey()));
        assertEquals(paint.measureText("Relation"), Float.parseFloat(tspan.getAttribute("textLength")), 0.1f);
    }

    /** A shape that is not a topic writes its text as SVG like a topic does. */
    @Test
    public void shapeThatIsNoTopicWritesItsText() {
        Context context = RuntimeEnvironment.getApplication();
        ClipArtShape shape = new ClipArtShape(context);
        shape.setWidth(200);
        shape.setHeight(200);
        TextRenderer renderer = shape.ensureTextHolder();
        renderer.setText("Clip", false);
        renderer.getTextStyle().getCharFormat().setColor("#000000");
        DomNode svg = DomNode.newNodeWithTagAndCollections("g");
        renderer.writeSvg(svg, false);
        assertEquals(1, svg.getChildren().size());
    }

    /** The circle of a circled label number sits around the label, where the anchor puts it. */
    @Test
    public void circledLabelSitsOnTheLabel() {
        Context context = RuntimeEnvironment.getApplication();
        Topic topic = new Topic(context);
        topic.getShapeTextStyle().setText("|1|");
        TextRenderer renderer = topic.ensureTextHolder();
        renderer.setText("Topic", false);
        renderer.getTextStyle().getCharFormat().setColor("#000000");
        renderer.anchor.setXValue(300);
        renderer.anchor.setYValue(500);
        DomNode svg = DomNode.newNodeWithTagAndCollections("g");
        renderer.writeText(svg);
        DomNode circle = null;
        for (DomNode node : svg.getChildren()) {
            if ("circle".equals(node.getTagName())) circle = node;
        }
        float cy = Float.parseFloat(circle.getAttribute("cy"));
        float r = Float.parseFloat(circle.getAttribute("r"));
        assertTrue(cy > 500 - 2 * r && cy < 500 + 2 * r);
    }
}
