/*
 * Drives the map editor under Robolectric to check that the bold button turns a new subtopic's
 * selected text bold. It opens a map, adds a subtopic, waits for the text editor, types and
 * selects all, clicks bold, runs the main looper's queued tasks, then reads the StyleSpans on the
 * edit view's text.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.mindmap.textedit.ShapeTextEditor;

/** Job 24: the user makes a topic's text bold in the text editor. */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest extends EditorTestBase {
    @Test
    public void boldButtonMakesSelectedTextOfNewTopicBold() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();

        // A new subtopic opens in the text editor.
        EditorSession.addSubtopic(fragment);
        // The canvas's edit controller is cast to ShapeTextEditor so its edit view and active
        // state can be reached.
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        // Polls until the editor reports active, so the typed text goes into an open edit box.
        waitFor(textEditor::isEditorActive);
        textEditor.editView.setText("Idea");
        textEditor.editView.selectAll();
        fragment.binding.ivShowBold.performClick();
        // Runs the main looper's queued tasks so the click's effects are applied before the spans
        // are read.
        ShadowLooper.idleMainLooper();

        Spannable text = textEditor.editView.getText();
        // Only the last StyleSpan is checked: it must be bold and cover the whole text, e.g.
        // "Idea" has length 4, so the span must run from 0 to 4.
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertTrue(spans.length > 0);
        assertEquals(Typeface.BOLD, spans[spans.length - 1].getStyle());
        assertEquals(text.length(), text.getSpanEnd(spans[spans.length - 1]) - text.getSpanStart(spans[spans.length - 1]));
    }
}
