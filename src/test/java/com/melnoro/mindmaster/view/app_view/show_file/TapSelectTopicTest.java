package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/**
 * Job 23: a tap finds a topic by its laid-out place. Adding a subtopic sizes both topics to their
 * text and lays the map out, so each has its own place on the canvas (not the 1 by 1 box at the
 * origin every topic had before), and the theme gives each its shape, fill and line, which the
 * canvas hit test looks at: a finger tap on a topic selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapSelectTopicTest extends EditorTestBase {
    @Test
    public void tapOnSubtopicSelectsIt() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        Topic root = EditorSession.page().getRootTopic();
        // Adding ends by selecting the new subtopic.
        Topic sub = EditorSession.addSubtopic(fragment);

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
        // The tap also ended the subtopic's edit, whose commit lays the map out on an io thread;
        // the edit box closes once it is done.
        EditorSession.waitFor(() -> fragment.shapeEditView.getVisibility() == View.GONE);
        EditorSession.tap(fragment.canvasView, sub);
        assertSame(sub, PageManager.getCurrentPage().getEditor().getSelectedShape());
    }
}
