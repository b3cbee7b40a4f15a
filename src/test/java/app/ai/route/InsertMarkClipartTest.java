/*
 * Opens a map in the tablet editor through EditorTestBase and EditorSession, selects the central
 * topic by tapping it on the canvas, and inserts items from the Insert panel. One test inserts the
 * first clipart of the single listed group; the other inserts the first cell of the first mark
 * group. markOn and clipartOn scan the topic's children for the first mark or clipart. The mark
 * test then presses undo and redo and checks that the very same mark object is removed and put
 * back.
 */
package app.ai.route;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.layout;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.shown;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.clipart.group.ClipartGroup;
import app.clipart.group.ClipartGroupDetailFragment;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

/**
 * Job 28: from the editor's Insert panel the user puts a clipart or a mark on the central topic;
 * the mark is one undo step (job 25): undo takes it off, redo puts the same mark back.
 */
@RunWith(RobolectricTestRunner.class)
public class InsertMarkClipartTest extends EditorTestBase {
    private TabletShowMindFileActivity activity;

    @Test
    public void clipartFromTheInsertPanelGoesOnTheSelectedTopic() throws Exception {
        activity = open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        // Tapping the root selects it, and the Insert actions below work on the selected topic.
        tap(map.canvasView, root);

        // Insert > Clipart lists the group of clipart/config/LibNames.xml with its symbol
        EditorSession.insert(map, R.string.clipart);
        waitFor(() -> shown(activity, ClipartGroupDetailFragment.class) != null
                && shown(activity, ClipartGroupDetailFragment.class).adapter.getItemCount() == 1);
        // Exactly one group is expected, and its first item's asset path fixes which svg the tap
        // below inserts.
        ClipartGroup group = shown(activity, ClipartGroupDetailFragment.class).adapter.groups.get(0);
        assertEquals("Basic Shapes", group.getName());
        assertEquals("clipart/res/BasicShapes/BasicShapes-ArrowLeft.svg", group.getItems().get(0).getPath());
        // a tap on the group's first preview puts that clipart on the topic
        RecyclerView rows = layout(shown(activity, ClipartGroupDetailFragment.class).recyclerView);
        // Each row holds an inner list of its own. Both lists are laid out so the first cell
        // exists, and the tap goes through click to get past the debounce.
        click(layout(rows.getChildAt(0).findViewById(R.id.recyclerview_list)).getChildAt(0));
        waitFor(() -> clipartOn(root) != null);
        assertNotNull(clipartOn(root));
    }

    @Test
    public void markFromTheInsertPanelGoesOnTheSelectedTopic() throws Exception {
        activity = open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        tap(map.canvasView, root);

        // Insert > Mark lists the groups of config/MarkSheet.xml; the first cell is priority 1
        EditorSession.insert(map, R.string.tip_tab_mark);
        waitFor(() -> shown(activity, InsertMarkFragment.class) != null);
        RecyclerView rows = layout(shown(activity, InsertMarkFragment.class).binding.recyclerFile);
        // The first cell of the first group is expected to be the priority mark named 1, with its
        // image under the priority marks asset folder.
        click(layout(rows.getChildAt(0).findViewById(R.id.recyclerview_list)).getChildAt(0));
        waitFor(() -> markOn(root) != null);
        TodoMark mark = markOn(root);
        assertNotNull(mark);
        assertEquals("priority", mark.getMarkGroup());
        assertEquals("1", mark.getMarkName());
        assertEquals("file:///android_asset/marks/priority/1.png", mark.getImagePath());

        View undo = map.binding.layoutShowPageMenu.ivUndo;
        // Undo is only clicked once its button is visible.
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        waitFor(() -> markOn(root) == null);
        assertNull(markOn(root));
        map.binding.layoutShowPageMenu.ivRedo.performClick();
        waitFor(() -> markOn(root) != null);
        // assertSame rather than assertEquals: redo must bring back the very object that undo
        // removed.
        assertSame(mark, markOn(root));
    }

    private static TodoMark markOn(Topic topic) {
        for (Shape child : topic.getChildren()) {
            // Returns the first child whose asMark is non-null, or null if there is none. If a
            // topic had two marks, only the first would be seen.
            if (child.asMark() != null) return child.asMark();
        }
        return null;
    }

    private static ClipArtShape clipartOn(Topic topic) {
        for (Shape child : topic.getChildren()) {
            if (child.asClipArt() != null) return child.asClipArt();
        }
        return null;
    }

    /** TimeUtils.isFastClick drops a tap within 500 ms of the last one. */
    private static void click(View view) throws InterruptedException {
        TimeUtils.lastClickTimes.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        waitFor(() -> true);
    }
}
