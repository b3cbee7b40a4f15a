package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ai.route.ShapeColorFragment;
import app.ai.route.ShapeStyleFragment2;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;

/** Job 37: Format → fill colour: the user gives the selected main idea a preset fill colour. */
@RunWith(RobolectricTestRunner.class)
public class TopicStyleTest extends EditorTestBase {
    @Test
    public void presetFillColourFillsTheSelectedTopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        assertEquals(root, PageManager.getCurrentPage().getEditor().getSelectedShape());

        fragment.binding.layoutShowPageMenu.ivPageSet.performClick();
        ShadowLooper.idleMainLooper();
        ShapeStyleFragment2 style = EditorSession.shown(activity, ShapeStyleFragment2.class);
        assertNotNull(style);
        style.binding.constraintFill.performClick();
        ShadowLooper.idleMainLooper();
        ShapeColorFragment colors = EditorSession.shown(activity, ShapeColorFragment.class);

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
}
