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
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/** Job 23: a new blank map opens in the editor host and the user adds topics to it. */
@RunWith(RobolectricTestRunner.class)
public class EditTopicsTest {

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
    public void addsSubtopicThenTopicToTappedMainIdea() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();
        assertEquals(1, topicCount(page));

        tap(fragment.canvasView, root);
        fragment.binding.ivAddSub.performClick();
        // done when the new subtopic is selected and laid out (a topic is not added during a layout)
        waitFor(() -> topicCount(page) == 2 && PageManager.getCurrentPage().getEditor().getSelectedShape() != root
                && !app.mindmap.layout.MapLayoutHelper.layoutInProgress);
        fragment.binding.ivAddSame.performClick();
        waitFor(() -> topicCount(page) == 3);

        assertEquals(3, topicCount(page));
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        int underRoot = 0;
        for (Topic topic : topics) {
            if (topic.getParentTopic() == root) underRoot++;
        }
        assertEquals(2, underRoot);
    }
}
