package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.zip.ZipFile;

import app.editor.fragment.MindMapFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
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

    /**
     * The bubble's To-do on a saved subtopic puts the mark inside the topic, which grows
     * to hold it, and marks the map changed; Save writes the picture that the saved page names.
     */
    @Test
    public void newTodoMarkIsLaidOutInTheTopicAndSavedWithItsPicture() throws Exception {
        EditorSession.signInWithStorage(server);
        MindMapFragment fragment = EditorSession.openMap();
        Topic sub = EditorSession.addSubtopic(fragment);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        textEditor.editView.setText("Trail to the pass");
        View save = fragment.binding.layoutShowPageMenu.ivPageSave;
        save.performClick();
        waitFor(() -> !textEditor.isEditorActive() && EditorSession.savedPageXml().contains("Trail to the pass"));
        float width = sub.getWidth();

        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 1);
        EditorSession.tap(fragment.canvasView, sub);
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo);
        waitFor(() -> todoState(sub) == 0);
        TodoMark mark = null;
        for (Shape child : sub.getChildren()) {
            if (child.asMark() != null) mark = child.asMark();
        }
        assertTrue(sub.getBoundsFor(15) + " " + mark.getBoundsFor(15), sub.getBoundsFor(15).contains(mark.getBoundsFor(15)));
        assertTrue(sub.getWidth() + " " + width, sub.getWidth() >= width + mark.getWidth());
        assertTrue(PageManager.getCurrentPage().isModified());

        save.performClick();
        waitFor(() -> EditorSession.savedPageXml().contains("daibanFuncUsed"));
        try (ZipFile zip = new ZipFile(PageManager.getCurrentPage().getCloudFile().getFileLocalPath())) {
            String rels = new String(zip.getInputStream(zip.getEntry("rels/page_rels.xml")).readAllBytes(), "UTF-8");
            assertTrue(rels, rels.contains("../media/nodone.png") && zip.getEntry("media/nodone.png") != null);
        }
    }

    /**
     * The bubble's To-do cancel on a topic with a to-do takes the mark off: the topic
     * is its words' width again, the map is changed, the bubble offers To-do, Save writes no mark.
     */
    @Test
    public void todoCancelTakesTheMarkOff() throws Exception {
        EditorSession.signInWithStorage(server);
        MindMapFragment fragment = EditorSession.openMap();
        Topic sub = EditorSession.addSubtopic(fragment);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        textEditor.editView.setText("Trail to the pass");
        View save = fragment.binding.layoutShowPageMenu.ivPageSave;
        save.performClick();
        waitFor(() -> !textEditor.isEditorActive() && EditorSession.savedPageXml().contains("Trail to the pass"));
        float width = sub.getWidth();
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "todo_set_limit", 3);
        EditorSession.tap(fragment.canvasView, sub);
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo);
        waitFor(() -> todoState(sub) == 0);
        save.performClick();
        waitFor(() -> EditorSession.savedPageXml().contains("daibanFuncUsed"));

        EditorSession.tap(fragment.canvasView, sub);
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo_cancel);
        waitFor(() -> todoState(sub) == -1);
        assertEquals(-1, todoState(sub));
        assertEquals(width, sub.getWidth(), 0.01f);
        assertTrue(PageManager.getCurrentPage().isModified());
        save.performClick();
        waitFor(() -> !EditorSession.savedPageXml().contains("daibanFuncUsed"));
        assertTrue(EditorSession.savedPageXml().contains("Trail to the pass") && !EditorSession.savedPageXml().contains("daibanFuncUsed"));
        EditorSession.tap(fragment.canvasView, sub);
        EditorSession.clickBubbleItem(fragment, R.string.bubble_apply_todo);
        waitFor(() -> todoState(sub) == 0);
        assertEquals(0, todoState(sub));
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
