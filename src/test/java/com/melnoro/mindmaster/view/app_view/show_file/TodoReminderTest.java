package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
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
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo);
        assertNotNull(upsell(activity));
        assertEquals(-1, todoState(root));
        ((DialogFragment) upsell(activity)).dismiss();
        ShadowLooper.idleMainLooper();

        // One left: the topic gets an open to-do mark and the use is counted.
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 1);
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo);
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
}
