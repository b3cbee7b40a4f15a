package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ai.route.ThemeFragment;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import com.melnoro.mindmasterg.R;

/**
 * Job 23: copy, paste and clone of a topic from its bubble menu. The user copies the new subtopic,
 * selects the main idea and pastes: a copy is added under the main idea and selected. Clone on the
 * subtopic puts a copy beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleCopyPasteTest extends EditorTestBase {
    @Test
    public void copiedTopicIsPastedUnderTheSelectedOne() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        Topic sub = EditorSession.addSubtopic(map);
        // The user clears the subtopic's default text: a topic's text is copied through its XML
        // form, whose line tag and attribute names are blank in the first commit (not restored).
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        textEditor.editView.setText("");
        map.canvasView.finishEditing();
        // The commit writes the text and then lays the map out on an io thread; the edit box
        // closes once it is done.
        waitFor(() -> sub.ensureTextHolder().getTextModel().concatText().isEmpty() && textEditor.editView.getVisibility() == View.GONE);

        EditorSession.clickBubbleItem(map, R.string.bubble_copy);
        EditorSession.tap(map.canvasView, root);
        EditorSession.clickBubbleItem(map, R.string.bubble_paste);
        waitFor(() -> EditorSession.topicCount(page) == 3);
        assertEquals(3, EditorSession.topicCount(page));
        assertCopySelectedUnder(root, sub);

        EditorSession.tap(map.canvasView, sub);
        EditorSession.clickBubbleItem(map, R.string.bubble_clone);
        waitFor(() -> EditorSession.topicCount(page) == 4);
        assertEquals(4, EditorSession.topicCount(page));
        assertCopySelectedUnder(root, sub);
    }

    /** Page style on the main idea's bubble opens the format panel (the toolbar's format button). */
    @Test
    public void pageStyleOpensTheFormatPanel() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        EditorSession.tap(map.canvasView, EditorSession.page().getRootTopic());
        EditorSession.clickBubbleItem(map, R.string.tip_add_page_style);
        waitFor(() -> EditorSession.shown(map.requireActivity(), ThemeFragment.class) != null);
        assertNotNull(EditorSession.shown(map.requireActivity(), ThemeFragment.class));
    }

    /** Delete current topic on a subtopic that has one of its own: only it goes, its own moves up under the main idea. */
    @Test
    public void deleteCurrentTopicKeepsItsSubtopics() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic sub = EditorSession.addSubtopic(map);
        map.binding.ivAddSub.performClick();
        waitFor(() -> EditorSession.topicCount(page) == 3 && !MapLayoutHelper.layoutInProgress
                && PageManager.getCurrentPage().getEditor().getCurrentTopic() != sub);
        Topic subSub = PageManager.getCurrentPage().getEditor().getCurrentTopic();
        assertSame(sub, subSub.getSuperShape());

        EditorSession.tap(map.canvasView, sub);
        EditorSession.clickBubbleItem(map, R.string.tip_keyboard_delete_topic);
        waitFor(() -> EditorSession.topicCount(page) == 2);
        assertEquals(2, EditorSession.topicCount(page));
        assertSame(page.getRootTopic(), subSub.getSuperShape());
    }

    /** The selected topic is a new one (not the copied subtopic) under that parent. */
    private static void assertCopySelectedUnder(Topic parent, Topic copied) {
        Topic selected = PageManager.getCurrentPage().getEditor().getCurrentTopic();
        assertNotSame(copied, selected);
        assertSame(parent, selected.getSuperShape());
    }
}
