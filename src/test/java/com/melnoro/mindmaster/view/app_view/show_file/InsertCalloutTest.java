package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Topic;

/** Job 26 (callout): the user inserts a callout on a subtopic from the insert menu. */
@RunWith(RobolectricTestRunner.class)
public class InsertCalloutTest extends EditorTestBase {
    @Test
    public void calloutIsAnchoredToSelectedSubtopic() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic sub = EditorSession.addSubtopic(fragment);

        // The callout item of the subtopic's insert menu (a long press on it).
        EditorSession.insertMenu(fragment, sub, com.melnoro.mindmasterg.R.string.callout);
        // The callout is added on a worker thread: counted once it is among the subtopic's shapes,
        // and anchored to it after that.
        waitFor(() -> sub.getCalloutCount() == 1 && page.findShapeById(sub.getCalloutIds().get(0)).asCallout().findAnchorTopic() == sub);

        assertEquals(1, sub.getCalloutCount());
        CalloutShape callout = page.findShapeById(sub.getCalloutIds().get(0)).asCallout();
        assertSame(sub, callout.findAnchorTopic());
    }
}
