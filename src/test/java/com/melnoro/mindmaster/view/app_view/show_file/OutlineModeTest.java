package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.topic.select.OutlineFragment;
import app.mindmap.topic.select.OutlineTopicViewHolder;
import app.net.LocalServer;
import app.util.DeviceState;

/**
 * Job 39: the editor's Outline button shows the map as an outline; Enter on the main idea's row
 * adds a topic to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlineModeTest {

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
    public void outlineShowsTheMapAndAddsATopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();

        fragment.binding.layoutShowPageMenu.ivOutline.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        OutlineFragment outline = (OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment");
        assertTrue(outline.isVisible());
        assertTrue(fragment.isHidden());

        RecyclerView list = layout(outline.outlineList);
        OutlineTopicViewHolder row = firstRow(list);
        row.contentEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> topicCount(page) == 2);

        assertEquals(2, topicCount(page));
        layout(list);
        assertEquals(2, outline.outlineModel.count);
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static OutlineTopicViewHolder firstRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof OutlineTopicViewHolder) return (OutlineTopicViewHolder) holder;
        }
        throw new AssertionError("no outline row among " + list.getChildCount());
    }
}
