package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.other;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.graphics.RectF;
import android.view.DragEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import app.editor.fragment.MindMapFragment;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import app.format.types.ElementId;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import com.melnoro.edbean.view.edview2.EDCanvasView;

/**
 * Job 26 (floating topic) and job 23 (drag): text dragged from another app onto the map's empty
 * canvas becomes a floating topic there; dropped on a topic it becomes that topic's subtopic, with
 * its connector made by type name.
 */
@RunWith(RobolectricTestRunner.class)
public class DropTextTopicTest extends EditorTestBase {
    @Test
    public void textDroppedOnEmptyCanvasBecomesAFloatingTopic() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        RectF root = page.getRootTopic().getBoundsFor(15);

        drag(map.canvasView, "Floating idea", root.right + 300, root.bottom + 300);
        waitFor(() -> topicCount(page) == 2);

        Topic floating = other(page);
        assertEquals(ElementId.ID4_Floating, floating.getShapeType());
        assertEquals("Floating idea", floating.getTextHolder().getTextModel().textWithNewlines());
    }

    @Test
    public void textDroppedOnATopicBecomesItsSubtopic() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        // A drop finds its target topic in the radial layouts (MapLayoutHelper.searchDropTarget):
        // a map laid out as a circle.
        page.setLayoutModeAndRefresh(LayoutMode.OLyt_Circle, true);
        RectF bounds = root.getBoundsFor(15);

        drag(map.canvasView, "Sub idea", bounds.centerX(), bounds.centerY());
        waitFor(() -> topicCount(page) == 2);

        Topic sub = other(page);
        assertEquals(ElementId.ID4_MainTopic, sub.getShapeType());
        assertSame(root, sub.getSuperShape());
        // its connector, made from the type name "MMConnector", joins it to the main idea
        MindMapConnector line = sub.getToSuperNode();
        assertNotNull(line);
        assertEquals(root.getIdValue(), line.getSuperId());
    }

    /**
     * Another app's text dragged to a page point and dropped there; the view itself sends the
     * canvas ACTION_DRAG_ENTERED when the drag first reaches it.
     */
    private static void drag(EDCanvasView canvas, String text, float pageX, float pageY) {
        ClipData clip = ClipData.newPlainText("text", text);
        float x = pageX * canvas.zoom - canvas.scrollOffsetX;
        float y = pageY * canvas.zoom - canvas.scrollOffsetY;
        for (int action : new int[] {DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                    .setClipDescription(clip.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? clip : null).build());
        }
    }
}
