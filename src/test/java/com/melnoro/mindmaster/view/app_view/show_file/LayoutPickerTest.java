package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import java.util.Vector;


import com.melnoro.edbean.edobject.Enum.LayoutMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ai.route.LayoutPickerFragment;
import app.diagram.theme.ShapeStyleLoader;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/** Job 36: a layout picked on the Format panel's layout tab lays the map out anew. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPickerTest extends EditorTestBase {
    @Test
    public void pickingAnotherLayoutMovesTheSubtopic() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        Topic sub = EditorSession.addSubtopic(map);
        tap(map.canvasView, root);
        // The tap ended the subtopic's edit, whose commit lays the map out on an io thread; the
        // edit box closes once it is done.
        waitFor(() -> map.shapeEditView.getVisibility() == View.GONE);
        PointF before = new PointF(sub.getPosition().getXValue(), sub.getPosition().getYValue());
        assertEquals(LayoutMode.OLyt_RightMap, root.getLayout());

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> EditorSession.shown(activity, LayoutPickerFragment.class) != null);
        LayoutPickerFragment picker = EditorSession.shown(activity, LayoutPickerFragment.class);
        // the main idea is offered every supported layout; the tree one is picked
        EditorSession.pickLayout(picker, LayoutMode.OLyt_Tree);
        waitFor(() -> root.getLayout() == LayoutMode.OLyt_Tree && !MapLayoutHelper.layoutInProgress
                && sub.getPosition().getYValue() > before.y);

        assertEquals(LayoutMode.OLyt_Tree, root.getLayout());
        // a subtopic placed by the earlier layout follows the main idea's new layout
        assertEquals(LayoutMode.OLyt_RightTree, sub.getLayout());
        // the subtopic stood right of the main idea; in the tree layout it hangs below it
        assertTrue(before.y + " -> " + sub.getPosition().getYValue(), sub.getPosition().getYValue() > before.y);
    }

    /** The fishbone layout picked for the main idea lays it out with the fishbone topic style (401). */
    @Test
    public void aFishboneMapHasItsShapeStylesLoaded() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        tap(map.canvasView, root);

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> EditorSession.shown(activity, LayoutPickerFragment.class) != null);
        LayoutPickerFragment picker = EditorSession.shown(activity, LayoutPickerFragment.class);
        EditorSession.pickLayout(picker, LayoutMode.OLyt_FishRight);
        waitFor(() -> root.getLayout() == LayoutMode.OLyt_FishRight && !MapLayoutHelper.layoutInProgress);

        assertEquals(LayoutMode.OLyt_FishRight, root.getLayout());
        assertEquals(401, ShapeStyleLoader.shapeStyles.get(0).id);
    }

    /**
     * Bubble layout on a main idea with six branches: the second branch's own subtopics fan out
     * on its outer side, away from the main idea (they were chained around it).
     */
    @Test
    public void bubbleBranchKeepsItsSubtopicsOnItsOuterSide() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        Vector<Topic> branches = new Vector<>();
        for (int i = 0; i < 6; i++) branches.add(addSubtopicUnder(map, root));
        Vector<Topic> leaves = new Vector<>();
        for (int i = 0; i < 6; i++) {
            for (int k = i == 1 ? 4 : 1; k > 0; k--) {
                Topic leaf = addSubtopicUnder(map, branches.get(i));
                if (i == 1) leaves.add(leaf);
            }
        }
        tap(map.canvasView, root);
        waitFor(() -> map.shapeEditView.getVisibility() == View.GONE && !MapLayoutHelper.layoutInProgress);

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> EditorSession.shown(activity, LayoutPickerFragment.class) != null);
        EditorSession.pickLayout(EditorSession.shown(activity, LayoutPickerFragment.class), LayoutMode.OLyt_Bubble);
        waitFor(() -> root.getLayout() == LayoutMode.OLyt_Bubble && !MapLayoutHelper.layoutInProgress);

        float branch = distance(root, branches.get(1));
        for (Topic leaf : leaves) {
            assertTrue(distance(root, leaf) + " <= " + branch, distance(root, leaf) > branch);
        }
    }

    /** The user taps the topic and adds a subtopic to it with the toolbar's button; returns the new one. */
    private static Topic addSubtopicUnder(MindMapFragment map, Topic parent) throws InterruptedException {
        DiagramPage page = EditorSession.page();
        int count = EditorSession.topicCount(page);
        tap(map.canvasView, parent);
        waitFor(() -> map.shapeEditView.getVisibility() == View.GONE && !MapLayoutHelper.layoutInProgress
                && PageManager.getCurrentPage().getEditor().getSelectedShape() == parent);
        map.binding.ivAddSub.performClick();
        waitFor(() -> EditorSession.topicCount(page) == count + 1 && !MapLayoutHelper.layoutInProgress
                && PageManager.getCurrentPage().getEditor().getCurrentTopic().getSuperShape() == parent);
        return PageManager.getCurrentPage().getEditor().getCurrentTopic();
    }

    private static float distance(Topic a, Topic b) {
        return (float) Math.hypot(a.getPosition().getXValue() - b.getPosition().getXValue(),
                a.getPosition().getYValue() - b.getPosition().getYValue());
    }
}
