package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
import app.mindmap.layout.Topic;
import com.melnoro.mindmasterg.R;

/**
 * Job 24: the topic bubble's format brush. The user gives the new subtopic a red fill, takes the
 * format brush from its bubble menu and taps the main idea, which then has the red fill too.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatPainterTest extends EditorTestBase {
    private static final int RED = Color.parseColor("#FF0000");

    @Test
    public void formatBrushCopiesFillToTappedTopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        Topic sub = fillNewSubtopicRed(activity, fragment);
        assertNotEquals(RED, fill(root));

        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_style);
        EditorSession.tap(fragment.canvasView, root);
        waitFor(() -> fill(root) == RED);

        assertEquals(RED, fill(root));
    }

    /**
     * Job 24: the topic bubble's clear format. The subtopic's red fill is cleared from its bubble
     * menu: it takes its theme fill again, and the toolbar's undo brings the red back.
     */
    @Test
    public void clearFormatGivesTopicItsThemeFillAgain() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic sub = fillNewSubtopicRed(activity, fragment);

        EditorSession.clickBubbleItem(fragment, R.string.tip_clear_style_format);
        waitFor(() -> fill(sub) != RED);
        assertNotEquals(RED, fill(sub));

        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        waitFor(() -> fill(sub) == RED);
        assertEquals(RED, fill(sub));
    }

    /** Adding selects the new subtopic; Format → fill → the third preset (red) fills it. */
    private static Topic fillNewSubtopicRed(TabletShowMindFileActivity activity, MindMapFragment fragment) throws InterruptedException {
        Topic sub = EditorSession.addSubtopic(fragment);
        fragment.binding.layoutShowPageMenu.ivPageSet.performClick();
        ShadowLooper.idleMainLooper();
        EditorSession.shown(activity, ShapeStyleFragment2.class).binding.constraintFill.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView presets = EditorSession.shown(activity, ShapeColorFragment.class).binding.recyclerFixedColor;
        presets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        presets.layout(0, 0, 1080, presets.getMeasuredHeight());
        presets.getChildAt(2).performClick();
        waitFor(() -> fill(sub) == RED);
        return sub;
    }

    /** The topic's solid fill colour, 0 while it has none. */
    private static int fill(Topic topic) {
        return topic.getFillStyle().getFirstColor() == null ? 0 : topic.getFillStyle().getFirstColor().getArgb();
    }
}
