package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.pattern.editor.BubbleMenuManager;
import app.pattern.editor.MenuPopup;
import app.util.PrefsUtils;
import com.melnoro.mindmasterg.R;

/**
 * Job 32: a free user marks a topic as a to-do from the topic's bubble menu only while free uses
 * are left; with none left the upgrade dialog shows and no mark is added.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoReminderTest extends EditorTestBase {
    @Test
    public void todoMarksTopicOnlyWhileFreeUsesAreLeft() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        // A new map opens with its main idea selected.
        Topic root = EditorSession.page().getRootTopic();

        // No free to-do left: the upgrade dialog shows and the topic gets no mark.
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 0);
        clickBubbleItem(fragment, R.string.bubble_apply_todo);
        assertNotNull(upsell(activity));
        assertEquals(-1, todoState(root));
        ((DialogFragment) upsell(activity)).dismiss();
        ShadowLooper.idleMainLooper();

        // One left: the topic gets an open to-do mark and the use is counted.
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 1);
        clickBubbleItem(fragment, R.string.bubble_apply_todo);
        waitFor(() -> todoState(root) == 0);
        assertEquals(0, todoState(root));
        assertNull(upsell(activity));
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 3));
    }

    /** The state of the topic's to-do mark: -1 without one, 0 open, 1 done. */
    private static int todoState(Topic topic) {
        for (Shape child : topic.getChildren()) {
            if (child.asMark() != null && child.asMark().isTodoEnabled()) return child.asMark().state;
        }
        return -1;
    }

    private static Fragment upsell(TabletShowMindFileActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberPrivilegeDialog) return f;
        }
        return null;
    }

    /**
     * The bubble menu of the selected topic, shown as the canvas's single-tap handler shows it (a tap
     * on the canvas finds no topic here: the topics' bounds are still empty), its
     * full grid opened with its expand arrow, and the labelled item tapped.
     */
    private static void clickBubbleItem(MindMapFragment fragment, int title) {
        BubbleMenuManager.getInstance().show(fragment.canvasView, null);
        BubbleMenuManager.getInstance().showMenu();
        ShadowLooper.idleMainLooper();
        MenuPopup popup = BubbleMenuManager.getInstance().popup;
        if (popup.mode == 1) {
            popup.binding.collapsedBinding.expandedMenuIcon.performClick();
            ShadowLooper.idleMainLooper();
        }
        RecyclerView grid = popup.binding.expandedBinding.gridMenuList;
        View root = popup.getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        String label = RuntimeEnvironment.getApplication().getString(title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView text = item.findViewById(R.id.tv_menu_item);
            if (text != null && label.contentEquals(text.getText())) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no bubble item " + label + " among " + grid.getChildCount());
    }
}
