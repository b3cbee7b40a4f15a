/*
 * Checks that the summary item of a new subtopic's insert menu leaves exactly one summary on the
 * page.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.editor.fragment.MindMapFragment;
import app.format.types.ElementId;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;

/** Job 26: the user inserts a summary on a subtopic. */
@RunWith(RobolectricTestRunner.class)
public class InsertSummaryTest extends EditorTestBase {
    @Test
    public void summaryIsAddedToSelectedSubtopic() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();

        // The summary item of the subtopic's insert menu (a long press on it).
        EditorSession.insertMenu(fragment, EditorSession.addSubtopic(fragment), com.melnoro.mindmasterg.R.string.tip_summary);
        // The summary is added asynchronously, so the count is polled until it reaches one.
        waitFor(() -> summaryCount(page) == 1);
        assertEquals(1, summaryCount(page));
    }

    /**
     * Summaries are gathered with the boundaries and told apart by shape type; for example, one
     * boundary plus one summary gives 1.
     */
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
