package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ai.route.ShapeColorFragment;
import app.ai.route.ShapeStyleFragment2;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.PrefsUtils;

/** Job 37: Format → fill colour: the user gives the selected main idea a preset fill colour. */
@RunWith(RobolectricTestRunner.class)
public class TopicStyleTest extends EditorTestBase {
    @Test
    public void presetFillColourFillsTheSelectedTopic() throws Exception {
        EditorSession.signInWithStorage(server);
        // A user who has seen the editor's intro (it takes the touches while it shows).
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        assertEquals(root, PageManager.getCurrentPage().getEditor().getSelectedShape());
        int before = fill(root);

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
        // Issue 41: the colour alone marks the map changed, Save uploads it and undo takes it back.
        waitFor(() -> fill(root) == Color.parseColor("#FF0000") && fragment.canvasView.hasPendingChanges());

        assertEquals(Color.parseColor("#FF0000"), fill(root));
        assertTrue(fragment.canvasView.hasPendingChanges());
        upload = null;
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSave);
        String red = "<FillFormat Type=\"Solid\"><Color V=\"#ffff0000\"";
        waitFor(() -> upload != null && EditorSession.savedPageXml().contains(red) && EditorSession.uploadedAsSaved(upload));
        assertTrue(EditorSession.savedPageXml(), EditorSession.savedPageXml().contains(red));
        assertTrue(EditorSession.uploadedAsSaved(upload));
        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        waitFor(() -> undo.getVisibility() == View.VISIBLE && undo.isEnabled());
        EditorSession.touch(undo);
        waitFor(() -> fill(root) == before);
        assertEquals(before, fill(root));
    }

    /** The topic's solid fill colour, 0 while it has none. */
    private static int fill(Topic topic) {
        return topic.getFillStyle().getFirstColor() == null ? 0 : topic.getFillStyle().getFirstColor().getArgb();
    }
}
