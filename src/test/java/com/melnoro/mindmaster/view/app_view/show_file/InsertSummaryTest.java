package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.net.LocalServer;
import app.util.DeviceState;
import app.editor.fragment.MindMapFragment;
import app.format.types.ElementId;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/** Job 26: the user inserts a summary on a subtopic. */
@RunWith(RobolectricTestRunner.class)
public class InsertSummaryTest {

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
    public void summaryIsAddedToSelectedSubtopic() throws Exception {
        TabletShowMindFileActivity activity = open();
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
        fragment.insertSummary();
        waitFor(() -> summaryCount(page) == 1);
        assertEquals(1, summaryCount(page));
    }

    private static int summaryCount(DiagramPage page) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        page.collectBoundaries(boundaries);
        int count = 0;
        for (BoundaryShape boundary : boundaries) {
            if (boundary.getShapeType() == ElementId.ID4_Summary) count++;
        }
        return count;
    }
}
