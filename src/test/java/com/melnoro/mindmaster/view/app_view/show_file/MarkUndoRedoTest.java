package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.ai.route.InsertFragment;
import app.ai.route.InsertMarkFragment;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;

/**
 * Jobs 28 and 25: a mark put on the central topic from the Insert panel is one undo step: the
 * toolbar's undo takes it off the topic and redo puts the same mark back.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkUndoRedoTest {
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
        EditorSession.close();
    }

    @Test
    public void undoTakesTheMarkOffAndRedoPutsItBack() throws Exception {
        activity = EditorSession.open();
        MindMapFragment map = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        View undo = map.binding.layoutShowPageMenu.ivUndo;
        View redo = map.binding.layoutShowPageMenu.ivRedo;
        EditorSession.tap(map.canvasView, root);

        // Insert > Mark, first cell (priority 1)
        map.binding.layoutShowPageMenu.ivAddOther.performClick();
        waitFor(() -> shown(InsertFragment.class));
        RecyclerView items = layout(find(InsertFragment.class).requireView().findViewById(R.id.recycler_file));
        String label = activity.getString(R.string.tip_tab_mark);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.tv_text)).getText())) {
                click(items.getChildAt(i));
            }
        }
        waitFor(() -> shown(InsertMarkFragment.class));
        RecyclerView rows = layout(find(InsertMarkFragment.class).binding.recyclerFile);
        click(layout(rows.getChildAt(0).findViewById(R.id.recyclerview_list)).getChildAt(0));
        waitFor(() -> markOn(root) != null && undo.getVisibility() == View.VISIBLE);
        TodoMark mark = markOn(root);
        assertNotNull(mark);

        undo.performClick();
        waitFor(() -> markOn(root) == null);
        assertNull(markOn(root));

        redo.performClick();
        waitFor(() -> markOn(root) != null);
        assertSame(mark, markOn(root));
        assertEquals("priority", markOn(root).getMarkGroup());
    }

    private static TodoMark markOn(Topic topic) {
        for (Shape child : topic.getChildren()) {
            if (child.asMark() != null) return child.asMark();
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
