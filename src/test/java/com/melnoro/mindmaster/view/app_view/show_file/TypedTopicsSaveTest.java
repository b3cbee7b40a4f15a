package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import com.melnoro.edbean.view.edview2.EDCanvasView;

/**
 * Job 23 (CN): the texts typed into new topics (a subtopic and a topic from the toolbar, a floating
 * topic from a double tap on empty page) end on Save and are in the saved page and its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedTopicsSaveTest extends EditorTestBase {
    @Test
    public void textsTypedIntoNewTopicsAreSavedAndUploaded() throws Exception {
        EditorSession.signInWithStorage(server);
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        EditorSession.addSubtopic(fragment);
        type(fragment, textEditor, "Flights");

        fragment.binding.ivAddSame.performClick();
        waitFor(() -> topicCount(page) == 3 && textEditor.isEditorActive());
        type(fragment, textEditor, "Hotels");

        RectF root = page.getRootTopic().getBoundsFor(15);
        EditorSession.doubleTap(fragment.canvasView, root.centerX(), root.bottom + 80);
        waitFor(() -> topicCount(page) == 4 && textEditor.isEditorActive());
        type(fragment, textEditor, "Visa");

        String xml = EditorSession.savedPageXml();
        assertTrue(xml, xml.contains("Flights") && xml.contains("Hotels") && xml.contains("Visa"));
        File archive = new File(PageManager.getCurrentPage().getCloudFile().getFileLocalPath());
        assertArrayEquals(Files.readAllBytes(archive.toPath()), upload.getBody().readByteArray());
    }

    /**
     * While the user types into a new subtopic, the edit box stays over the topic as the
     * canvas draws it, and the map stays where it was, also after Save.
     */
    @Test
    public void editBoxStaysOverTheTypedTopicAndTheMapStaysAfterSave() throws Exception {
        EditorSession.signInWithStorage(server);
        MindMapFragment fragment = EditorSession.openMap();
        EDCanvasView canvas = fragment.canvasView;
        ShapeTextEditor textEditor = (ShapeTextEditor) canvas.getEDShapeEditController();
        Topic sub = EditorSession.addSubtopic(fragment);
        Object holder = sub.getTextHolder();
        PointF scroll = new PointF(canvas.scrollOffsetX, canvas.scrollOffsetY);

        textEditor.editView.setText("Hotels Lisbon");
        // The edit box's sync thread gives the topic the text's new size and then sizes and moves
        // the box to it.
        waitFor(() -> sub.getTextHolder() != holder
                && textEditor.editView.getMinWidth() == (int) (sub.getTextHolder().getSize()[0] * canvas.zoom));
        RectF drawn = canvas.mapRect(sub.getBoundsFor(15));
        assertTrue(drawn + " " + textEditor.editView.getX() + "," + textEditor.editView.getY(),
                drawn.contains(textEditor.editView.getX(), textEditor.editView.getY()));

        type(fragment, textEditor, "Hotels Lisbon");
        assertEquals(scroll, new PointF(canvas.scrollOffsetX, canvas.scrollOffsetY));
    }

    /**
     * A second new map whose main idea reads as the first's is named apart from it on Save (its
     * record would take the first's path), so its save is written and uploaded too.
     */
    @Test
    public void secondNewMapIsSavedAndUploaded() throws Exception {
        EditorSession.signInWithStorage(server);
        for (String text : new String[]{"Flights", "Hotels"}) {
            MindMapFragment fragment = EditorSession.openMap();
            EditorSession.addSubtopic(fragment);
            type(fragment, (ShapeTextEditor) fragment.canvasView.getEDShapeEditController(), text);
            assertNotNull(text, upload);
            File archive = new File(PageManager.getCurrentPage().getCloudFile().getFileLocalPath());
            assertArrayEquals(text, Files.readAllBytes(archive.toPath()), upload.getBody().readByteArray());
            EditorSession.close();
        }
    }

    /**
     * The user types the text into the open editor and taps Save; done when the save with the text
     * is uploaded.
     */
    private void type(MindMapFragment fragment, ShapeTextEditor textEditor, String text) throws InterruptedException {
        textEditor.editView.setText(text);
        upload = null;
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        waitFor(() -> upload != null && !textEditor.isEditorActive() && EditorSession.savedPageXml().contains(text)
                && EditorSession.uploadedAsSaved(upload));
        assertTrue(text, EditorSession.savedPageXml().contains(text));
    }
}
