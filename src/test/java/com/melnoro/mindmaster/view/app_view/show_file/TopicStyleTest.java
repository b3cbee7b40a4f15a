package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ai.route.ShapeColorFragment;
import app.ai.route.ShapeStyleFragment2;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;

/** Job 37: Format → fill colour: the user gives the selected main idea a preset fill colour. */
@RunWith(RobolectricTestRunner.class)
public class TopicStyleTest {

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
    public void presetFillColourFillsTheSelectedTopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        assertEquals(root, PageManager.getCurrentPage().getEditor().getSelectedShape());

        fragment.binding.layoutShowPageMenu.ivPageSet.performClick();
        ShadowLooper.idleMainLooper();
        ShapeStyleFragment2 style = find(activity.getSupportFragmentManager(), ShapeStyleFragment2.class);
        assertNotNull(style);
        style.binding.constraintFill.performClick();
        ShadowLooper.idleMainLooper();
        ShapeColorFragment colors = find(activity.getSupportFragmentManager(), ShapeColorFragment.class);

        RecyclerView presets = colors.binding.recyclerFixedColor;
        presets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        presets.layout(0, 0, 1080, presets.getMeasuredHeight());
        presets.getChildAt(2).performClick();
        waitFor(() -> fill(root) == Color.parseColor("#FF0000"));

        assertEquals(Color.parseColor("#FF0000"), fill(root));
    }

    /** The topic's solid fill colour, 0 while it has none. */
    private static int fill(Topic topic) {
        return topic.getFillStyle().getFirstColor() == null ? 0 : topic.getFillStyle().getFirstColor().getArgb();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
