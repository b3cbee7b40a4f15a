/*
 * Checks that the AI note tool fills the selected topic's note from the streamed AI socket. The
 * AiServerTest server is scripted with two text frames and an end frame. The test then moves from
 * the editor's AI tool list into GeneratedTextActivity and back to the topic.
 */
package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedTextActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.mindmap.layout.Topic;

/** Job 49: the AI note (tool type 2) for the selected topic is streamed in and saved as the topic's note. */
@RunWith(RobolectricTestRunner.class)
public class AiNoteFragmentTest extends AiServerTest {

    @Test
    public void streamedNoteIsSavedOnTheTopic() throws Exception {
        balance = 5;
        // The two text frames join to "Pack light. Book early."; the end frame reports a cost of 1
        // point.
        frames = new String[]{frame("Pack light. "), frame("Book early."), endFrame(1)};
        // The editor's AI panel: "AI note" opens the tool page with type 2.
        AiToolFragment tools = AiToolOnTopicTest.toolsOnTrip();
        TabletShowMindFileActivity editor = (TabletShowMindFileActivity) tools.requireActivity();
        // The root topic is captured before the editor is left, so its note can be checked after
        // the tool page is destroyed.
        Topic topic = EditorSession.page().getRootTopic();
        AiToolOnTopicTest.clickRow(tools.binding.optionsList, editor.getString(R.string.tip_generated_note));
        // The click only records the intent; the tool page is built from it by hand below.
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(GeneratedTextActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<GeneratedTextActivity> page = Robolectric.buildActivity(GeneratedTextActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        AiNoteFragment note = null;
        // The page's fragment list is scanned for the note fragment; a copy follows in a final
        // local so the lambda can use it.
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AiNoteFragment) note = (AiNoteFragment) f;
        }
        AiNoteFragment shown = note;
        // The wait also needs generating to be false, so Finish is clicked only after the stream
        // has ended.
        EditorSession.waitFor(() -> "Pack light. Book early.".equals(shown.binding.inputEdit.getText().toString()) && !shown.generating);
        assertEquals("Pack light. Book early.", shown.binding.inputEdit.getText().toString());

        shown.binding.finishText.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();

        // txt carries the root topic's text, and type=2 is the note tool.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Trip") && p.contains("type=2")));
        // The note reaches the topic only after the page has closed, so the check has to wait for
        // it.
        EditorSession.waitFor(() -> topic.getNote() != null && "Pack light. Book early.".equals(topic.getNote().getTextBlock().concatText()));
        assertEquals("Pack light. Book early.", topic.getNote().getTextBlock().concatText());
    }
}
