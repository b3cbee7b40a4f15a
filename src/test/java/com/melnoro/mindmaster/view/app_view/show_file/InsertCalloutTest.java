package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;

/** Job 26 (callout): the user inserts a callout on a subtopic from the insert menu. */
@RunWith(RobolectricTestRunner.class)
public class InsertCalloutTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
    }

    @Test
    public void calloutIsAnchoredToSelectedSubtopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();
        tap(fragment.canvasView, root);
        fragment.binding.ivAddSub.performClick();
        waitFor(() -> topicCount(page) == 2);
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        Topic sub = topics.get(0) == root ? topics.get(1) : topics.get(0);
        // Adding selects the new subtopic.
        waitFor(() -> PageManager.getCurrentPage().getEditor().getSelectedShape() == sub);

        fragment.insertCallout();
        waitFor(() -> sub.getCalloutCount() == 1);

        assertEquals(1, sub.getCalloutCount());
        CalloutShape callout = page.findShapeById(sub.getCalloutIds().get(0)).asCallout();
        assertSame(sub, callout.findAnchorTopic());
    }
}
