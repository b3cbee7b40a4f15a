/*
 * A @Before step opens the editor through EditorSession and taps the root topic so that Insert
 * acts on it. Each test inserts through the Insert menu, drives the dialog's binding views, and
 * waits for the topic's model to change. It then reopens the sheet to check the listed row,
 * dismisses the sheet and undoes through the toolbar. The activity, map fragment and root topic
 * are kept in fields that both tests and the undo helper share.
 */
package app.comment.dialog;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.layout;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.shown;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.Topic;

/**
 * Job 30: Insert > Hyperlink and Insert > Comment on the selected topic. The user adds a link or
 * writes a comment, confirms it and closes the sheet; the topic carries it, one undo step each. The
 * sheet opened again lists the link, which opens in the browser, or the comment thread.
 * (Insert > Attachment is a member feature: InsertFragmentTest shows the upgrade.)
 */
@RunWith(RobolectricTestRunner.class)
public class HyperlinkCommentTest extends EditorTestBase {
    private TabletShowMindFileActivity activity;
    private MindMapFragment map;
    private Topic root;

    @Before
    public void openMap() throws Exception {
        activity = EditorSession.open();
        map = EditorSession.map(activity);
        root = EditorSession.page().getRootTopic();
        // Tapping the root on the canvas selects it; the Insert actions below apply to the
        // selection.
        tap(map.canvasView, root);
    }

    @Test
    public void aLinkAddedInTheLinkSheetGoesOnTheTopic() throws Exception {
        EditorSession.insert(map, R.string.tip_hyperlink);
        waitFor(() -> shown(activity, HyperlinkDialog.class) != null);
        HyperlinkDialog dialog = shown(activity, HyperlinkDialog.class);
        // The order is newImage, then typing, then finishText, then containerLayout. The link is
        // checked only after all four.
        dialog.binding.newImage.performClick();
        dialog.binding.hyperlinkEdit.setText("https://example.com/plan");
        dialog.binding.finishText.performClick();
        dialog.binding.containerLayout.performClick();
        // The topic changes after the sheet's clicks are handled, so the test polls until exactly
        // one link is present.
        waitFor(() -> root.getHyperlinks().size() == 1);
        assertEquals(1, root.getHyperlinks().size());
        assertEquals("https://example.com/plan", root.getHyperlinks().getLinks().get(0).getAddr());

        // the sheet opened again lists the topic's link; a tap on it opens the page
        EditorSession.insert(map, R.string.tip_hyperlink);
        waitFor(() -> shown(activity, HyperlinkDialog.class) != null);
        // The rows are laid out before counting, so getChildCount reflects the item views for the
        // topic's one link.
        RecyclerView rows = layout(shown(activity, HyperlinkDialog.class).binding.hyperlinkRecycler);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.constraint_hyperlink_content).performClick();
        // getNextStartedActivity consumes the intent that tapping the row started.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/plan", browse.getDataString());
        shown(activity, HyperlinkDialog.class).dismiss();
        // A single undo is expected to remove the link entirely, leaving the list empty.
        undo(() -> root.getHyperlinks().isEmpty());
    }

    @Test
    public void aCommentWrittenInTheCommentSheetGoesOnTheTopic() throws Exception {
        EditorSession.insert(map, R.string.tip_comment);
        waitFor(() -> shown(activity, CommentDialog.class) != null);
        CommentDialog dialog = shown(activity, CommentDialog.class);
        dialog.binding.sendIcon.performClick();
        dialog.binding.editComment.setText("Check the budget");
        dialog.binding.finishText.performClick();
        dialog.binding.containerLayout.performClick();
        waitFor(() -> root.getComments().size() == 1);
        assertEquals(1, root.getComments().size());
        // The comment's text must match exactly what was typed.
        assertEquals("Check the budget", root.getComments().getComments().get(0).getText());

        // the sheet opened again shows the topic's comment thread
        EditorSession.insert(map, R.string.tip_comment);
        waitFor(() -> shown(activity, CommentDialog.class) != null);
        RecyclerView rows = layout(shown(activity, CommentDialog.class).binding.commentList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Check the budget", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_comment_content)).getText().toString());
        shown(activity, CommentDialog.class).dismiss();
        // Again, one undo step is expected to take the whole comment off.
        undo(() -> root.getComments().isEmpty());
    }

    /** The toolbar's undo takes the edit off again. */
    private void undo(java.util.function.BooleanSupplier undone) throws InterruptedException {
        // Waits until the toolbar's undo button is visible, clicks it once, waits for the
        // condition, then asserts it, so a wait that runs out fails here rather than later.
        View undo = map.binding.layoutShowPageMenu.ivUndo;
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        waitFor(undone);
        assertTrue(undone.getAsBoolean());
    }
}
