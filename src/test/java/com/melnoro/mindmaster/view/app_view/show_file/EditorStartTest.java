package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import com.melnoro.mindmasterg.R;

/**
 * Jobs 23-41: the editor's start-up. Once the opened map's page is shown the map is in edit mode
 * with its bottom bar, and the bubble menu's Edit on the main idea opens its text for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStartTest extends EditorTestBase {
    @Test
    public void openedMapIsEditableAndBubbleEditOpensTheTopicText() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        waitFor(() -> map.isEditModeActive);
        assertTrue(map.isEditModeActive);
        assertEquals(View.VISIBLE, map.binding.constraintDocumentOpe.getVisibility());

        Topic root = EditorSession.page().getRootTopic();
        EditorSession.tap(map.canvasView, root);
        EditorSession.clickBubbleItem(map, R.string.bubble_edit);
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        waitFor(textEditor::isEditorActive);
        assertTrue(textEditor.isEditorActive());
        assertEquals(root.getTextHolder().getTextModel().concatText(), textEditor.editView.getText().toString());
    }
}
