package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import app.ai.route.LayoutPickerFragment;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;

/** Job 36: a layout picked on the Format panel's layout tab lays the map out anew. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPickerTest {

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
    public void pickingAnotherLayoutMovesTheSubtopic() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment map = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();
        tap(map.canvasView, root);
        map.binding.ivAddSub.performClick();
        waitFor(() -> topicCount(page) == 2 && !MapLayoutHelper.layoutInProgress);
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        Topic sub = topics.get(0) == root ? topics.get(1) : topics.get(0);
        tap(map.canvasView, root);
        PointF before = new PointF(sub.getPosition().getXValue(), sub.getPosition().getYValue());
        assertEquals(LayoutMode.OLyt_RightMap, root.getLayout());

        map.binding.layoutShowPageMenu.ivPageSet.performClick();
        waitFor(() -> find(activity, LayoutPickerFragment.class) != null && find(activity, LayoutPickerFragment.class).isResumed());
        LayoutPickerFragment picker = find(activity, LayoutPickerFragment.class);
        RecyclerView grid = picker.binding.recyclerviewLayout;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // the main idea is offered every supported layout; the tree one is picked
        int pick = picker.layoutModes.indexOf(LayoutMode.OLyt_Tree);
        TimeUtils.lastClickTimes.clear();
        grid.findViewHolderForAdapterPosition(pick).itemView.performClick();
        waitFor(() -> root.getLayout() == LayoutMode.OLyt_Tree && !MapLayoutHelper.layoutInProgress);

        assertEquals(LayoutMode.OLyt_Tree, root.getLayout());
        // the subtopic stood right of the main idea; in the tree layout it hangs below it
        assertTrue(sub.getPosition().getYValue() > before.y);
    }

    private static <T extends Fragment> T find(TabletShowMindFileActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
