/*
 * Tests that a boundary and a relationship picked from a new subtopic's long-press insert menu end
 * up on the page as expected. Each test first calls pickOnASubtopic, which fills the fragment,
 * page and sub fields that the later waits and lookups read. Inserts finish asynchronously, so
 * every assertion is preceded by a waitFor on the same condition. The relationship test also taps
 * the main idea to give the connector its end, then checks that undo removes it.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import app.editor.fragment.MindMapFragment;
import app.format.types.ElementId;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;

/** Job 26 (boundary, relationship): the user picks them from the canvas's insert menu. */
@RunWith(RobolectricTestRunner.class)
public class InsertBoundaryRelationshipTest extends EditorTestBase {
    /**
     * Set by pickOnASubtopic; JUnit 4 makes a new instance per test, so these never carry over
     * between tests.
     */
    private MindMapFragment fragment;
    private DiagramPage page;
    private Topic sub;

    @Test
    public void boundaryEnclosesSelectedSubtopic() throws Exception {
        pickOnASubtopic(R.string.tip_boundary);
        waitFor(() -> boundary(page) != null);

        Vector<Topic> enclosed = new Vector<>();
        // The boundary must enclose exactly the subtopic, so the main idea or any extra topic
        // inside it fails the comparison.
        boundary(page).collectChildren(enclosed, false);
        assertEquals(Arrays.asList(sub), enclosed);
    }

    @Test
    public void relationshipJoinsSubtopicToTappedTopicAndUndoRemovesIt() throws Exception {
        pickOnASubtopic(R.string.tip_relation);
        // The relationship runs from the selected subtopic to the topic the user taps next.
        EditorSession.tap(fragment.canvasView, page.getRootTopic());
        // The wait also covers the end shape, so the assertions below never read a connector that
        // has no target yet.
        waitFor(() -> relationship(page) != null && relationship(page).getToShape() != null);

        ConnectorShape line = relationship(page);
        assertSame(sub, line.getFromShape());
        assertSame(page.getRootTopic(), line.getToShape());

        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        // The undo button is only clicked once it is visible.
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        waitFor(() -> relationship(page) == null);
        assertNull(relationship(page));
    }

    /** The user opens a blank map, adds a subtopic and picks that item from its insert menu (a long press on it). */
    private void pickOnASubtopic(int label) throws Exception {
        fragment = EditorSession.openMap();
        page = EditorSession.page();
        sub = EditorSession.addSubtopic(fragment);

        // The label is a string resource id and selects which insert menu item is picked.
        EditorSession.insertMenu(fragment, sub, label);
    }

    private static BoundaryShape boundary(DiagramPage page) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        page.collectBoundaries(boundaries);
        for (BoundaryShape b : boundaries) {
            // collectBoundaries can also return summaries, so only shapes of boundary type count
            // here.
            if (b.getShapeType() == ElementId.ID4_Boundary) return b;
        }
        return null;
    }

    private static ConnectorShape relationship(DiagramPage page) {
        for (Shape shape : page.getChildren()) {
            // Returns the first page child whose asRect() is non-null, and null if there is none,
            // which is what the undo check expects.
            if (shape.asRect() != null) return shape.asRect();
        }
        return null;
    }
}
