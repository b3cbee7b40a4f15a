package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.DeviceState;

/**
 * Job 23: a tap finds a topic by its laid-out place. Adding a subtopic sizes both topics to their
 * text and lays the map out, so each has its own place on the canvas (not the 1 by 1 box at the
 * origin every topic had before), and the theme gives each its shape, fill and line, which the
 * canvas hit test looks at: a finger tap on a topic selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapSelectTopicTest {

    @Before
    public void setUp() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
    }

    @Test
    public void tapOnSubtopicSelectsIt() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();
        fragment.binding.ivAddSub.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2);
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        Topic sub = topics.get(0) == root ? topics.get(1) : topics.get(0);
        // Adding ends by selecting the new subtopic.
        EditorSession.waitFor(() -> PageManager.getCurrentPage().getEditor().getSelectedShape() == sub);

        RectF rootBounds = root.getBoundsFor(15);
        RectF subBounds = sub.getBoundsFor(15);
        assertTrue(rootBounds.toString(), rootBounds.width() > 12 && rootBounds.height() > 12);
        assertTrue(subBounds.toString(), subBounds.width() > 12 && subBounds.height() > 12);
        // A right map puts the subtopic to the right of the main idea.
        assertTrue(rootBounds + " " + subBounds, subBounds.left > rootBounds.right);

        // Adding selected the new subtopic: a tap on the main idea moves the selection there,
        // and a tap on the subtopic brings it back.
        EditorSession.tap(fragment.canvasView, root);
        assertSame(root, PageManager.getCurrentPage().getEditor().getSelectedShape());
        EditorSession.tap(fragment.canvasView, sub);
        assertSame(sub, PageManager.getCurrentPage().getEditor().getSelectedShape());
    }
}
