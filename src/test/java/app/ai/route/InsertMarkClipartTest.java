package app.ai.route;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.clipart.group.ClipartGroup;
import app.clipart.group.ClipartGroupDetailFragment;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;

/**
 * Job 28: from the editor's Insert panel the user puts a clipart or a mark on the central topic;
 * the mark is one undo step (job 25): undo takes it off, redo puts the same mark back.
 */
@RunWith(RobolectricTestRunner.class)
public class InsertMarkClipartTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private TabletShowMindFileActivity activity;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            activity.finish();
        }
    }

    @Test
    public void clipartFromTheInsertPanelGoesOnTheSelectedTopic() throws Exception {
        activity = open();
        MindMapFragment map = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        tap(map.canvasView, root);

        // Insert > Clipart lists the group of clipart/config/LibNames.xml with its symbol
        map.binding.layoutShowPageMenu.ivAddOther.performClick();
        waitFor(() -> shown(InsertFragment.class));
        clickInsertItem(R.string.clipart);
        waitFor(() -> shown(ClipartGroupDetailFragment.class)
                && find(ClipartGroupDetailFragment.class).adapter.getItemCount() == 1);
        ClipartGroup group = find(ClipartGroupDetailFragment.class).adapter.groups.get(0);
        assertEquals("Basic Shapes", group.getName());
        assertEquals("clipart/res/BasicShapes/BasicShapes-ArrowLeft.svg", group.getItems().get(0).getPath());
        // a tap on the group's first preview puts that clipart on the topic
        RecyclerView rows = layout(find(ClipartGroupDetailFragment.class).recyclerView);
        click(layout(rows.getChildAt(0).findViewById(R.id.recyclerview_list)).getChildAt(0));
        waitFor(() -> clipartOn(root) != null);
        assertNotNull(clipartOn(root));
    }

    @Test
    public void markFromTheInsertPanelGoesOnTheSelectedTopic() throws Exception {
        activity = open();
        MindMapFragment map = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        tap(map.canvasView, root);

        // Insert > Mark lists the groups of config/MarkSheet.xml; the first cell is priority 1
        map.binding.layoutShowPageMenu.ivAddOther.performClick();
        waitFor(() -> shown(InsertFragment.class));
        clickInsertItem(R.string.tip_tab_mark);
        waitFor(() -> shown(InsertMarkFragment.class));
        RecyclerView rows = layout(find(InsertMarkFragment.class).binding.recyclerFile);
        click(layout(rows.getChildAt(0).findViewById(R.id.recyclerview_list)).getChildAt(0));
        waitFor(() -> markOn(root) != null);
        TodoMark mark = markOn(root);
        assertNotNull(mark);
        assertEquals("priority", mark.getMarkGroup());
        assertEquals("1", mark.getMarkName());
        assertEquals("file:///android_asset/marks/priority/1.png", mark.getImagePath());

        View undo = map.binding.layoutShowPageMenu.ivUndo;
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        waitFor(() -> markOn(root) == null);
        assertNull(markOn(root));
        map.binding.layoutShowPageMenu.ivRedo.performClick();
        waitFor(() -> markOn(root) != null);
        assertSame(mark, markOn(root));
    }

    private static TodoMark markOn(Topic topic) {
        for (Shape child : topic.getChildren()) {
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

    private void clickInsertItem(int labelRes) throws InterruptedException {
        RecyclerView list = layout(find(InsertFragment.class).requireView().findViewById(R.id.recycler_file));
        String label = activity.getString(labelRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.tv_text)).getText())) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** TimeUtils.isFastClick drops a tap within 500 ms of the last one. */
    private static void click(View view) throws InterruptedException {
        TimeUtils.lastClickTimes.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        waitFor(() -> true);
    }

    private static RecyclerView layout(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private boolean shown(Class<? extends Fragment> type) {
        Fragment f = find(type);
        return f != null && f.isResumed() && f.getView() != null;
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
