package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;

/** Job 26 (callout): the user inserts a callout on a subtopic from the insert menu and types its text. */
@RunWith(RobolectricTestRunner.class)
public class InsertCalloutTest extends EditorTestBase {
    @Test
    public void calloutIsAnchoredToSelectedSubtopic() throws Exception {
        EditorSession.signInWithStorage(server);
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic sub = EditorSession.addSubtopic(fragment);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();

        // The callout item of the subtopic's insert menu (a long press on it).
        EditorSession.insertMenu(fragment, sub, com.melnoro.mindmasterg.R.string.callout);
        String subText = sub.getTextHolder().getTextModel().concatText();
        // The callout is added on a worker thread: counted once it is among the subtopic's shapes,
        // anchored to it after that; the edit box then opens on it.
        waitFor(() -> sub.getCalloutCount() == 1 && page.findShapeById(sub.getCalloutIds().get(0)).asCallout().findAnchorTopic() == sub
                && textEditor.isEditorActive() && textEditor.shape == page.findShapeById(sub.getCalloutIds().get(0)));

        assertEquals(1, sub.getCalloutCount());
        CalloutShape callout = page.findShapeById(sub.getCalloutIds().get(0)).asCallout();
        assertSame(sub, callout.findAnchorTopic());

        // The user types into the edit box and taps Save: the text is the callout's, the subtopic keeps its own.
        textEditor.editView.setText("Ask finance");
        upload = null;
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        waitFor(() -> upload != null && !textEditor.isEditorActive() && EditorSession.savedPageXml().contains("Ask finance")
                && EditorSession.uploadedAsSaved(upload));
        assertEquals("Ask finance", callout.getTextHolder().getTextModel().concatText());
        assertEquals(subText, sub.getTextHolder().getTextModel().concatText());
        String xml = EditorSession.savedPageXml();
        assertTrue(xml, xml.contains("Ask finance") && xml.contains(subText));
        assertTrue(EditorSession.uploadedAsSaved(upload));
    }
}
