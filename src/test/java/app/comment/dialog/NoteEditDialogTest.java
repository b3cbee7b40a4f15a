package app.comment.dialog;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.shown;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.Topic;

/**
 * Job 29: Insert > Note on the selected topic; the user types the note and taps Finish. The topic
 * carries the note. Opened again, the editor shows the note to edit; undo steps back through both edits.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditDialogTest extends EditorTestBase {

    @Test
    public void aNoteTypedInTheNoteEditorGoesOnTheTopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        tap(map.canvasView, root);

        note(map, null, "Book the tickets");
        waitFor(() -> !root.getNote().isTextEmpty());
        assertEquals("Book the tickets", root.getNote().getTextBlock().concatText());

        // the note editor opens again on the topic's note, and the user edits it
        note(map, "Book the tickets", "Book the tickets and the hotel");
        waitFor(() -> root.getNote().getTextBlock().concatText().endsWith("hotel"));
        assertEquals("Book the tickets and the hotel", root.getNote().getTextBlock().concatText());

        View undo = map.binding.layoutShowPageMenu.ivUndo;
        undo.performClick();
        waitFor(() -> !root.getNote().getTextBlock().concatText().endsWith("hotel"));
        assertEquals("Book the tickets", root.getNote().getTextBlock().concatText());
        undo.performClick();
        waitFor(() -> root.getNote().isTextEmpty());
        assertTrue(root.getNote().isTextEmpty());
    }

    /** Insert > Note: the editor shows the note it was opened on; the user types the new text and taps Finish. */
    private static void note(MindMapFragment map, String shown, String typed) throws InterruptedException {
        EditorSession.insert(map, R.string.tip_note);
        waitFor(() -> shown(map.requireActivity(), NoteEditDialog.class) != null);
        NoteEditDialog dialog = shown(map.requireActivity(), NoteEditDialog.class);
        assertEquals(shown == null ? "" : shown, dialog.binding.noteEditText.getText().toString());
        dialog.binding.noteEditText.setText(typed);
        dialog.binding.tvNodeFinish.performClick();
    }
}
