package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.textedit.ShapeTextEditor;
import app.mindmap.topic.select.OutlineFragment;
import app.mindmap.topic.select.OutlineTopicViewHolder;
import app.mindmap.topic.select.TopicNode;
import app.mindmap.topic.select.TopicSelector;

/**
 * Job 39: the editor's Outline button shows the map as an outline; Enter on the main idea's row
 * adds a topic to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class OutlineModeTest extends EditorTestBase {
    @Test
    public void outlineShowsTheMapAndAddsATopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        EditorSession.addSubtopic(fragment);
        // The user types the new subtopic's text and taps Outline, which ends the edit.
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Flights");

        fragment.binding.layoutShowPageMenu.ivOutline.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        OutlineFragment outline = (OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment");
        assertTrue(outline.isVisible());
        assertTrue(fragment.isHidden());

        // Each topic of the map once, in its order, at its level, with the text typed.
        waitFor(() -> rows(outline.outlineModel).equals("0 Main idea|1 Flights"));
        assertEquals("0 Main idea|1 Flights", rows(outline.outlineModel));

        RecyclerView list = EditorSession.layout(outline.outlineList);
        OutlineTopicViewHolder row = firstRow(list);
        // The user taps the main idea's row and presses Enter at the end of its text (the caret
        // at its start adds a topic before it).
        row.contentEdit.requestFocus();
        row.contentEdit.setSelection(row.contentEdit.length());
        row.contentEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> topicCount(page) == 3);

        assertEquals(3, topicCount(page));
        EditorSession.layout(list);
        assertEquals(3, outline.outlineModel.count);
    }

    /**
     * Each row's line stands in the row's own indent column, below its expand icon and
     * left of its words, not down the middle of the list through a long subtopic's words.
     */
    @Test
    public void eachRowsLineStandsInItsIndentColumn() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        EditorSession.addSubtopic(fragment);
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Flights and hotels for the summer trip");
        fragment.binding.layoutShowPageMenu.ivOutline.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        OutlineFragment outline = (OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment");
        waitFor(() -> rows(outline.outlineModel).equals("0 Main idea|1 Flights and hotels for the summer trip"));

        RecyclerView list = EditorSession.layout(outline.outlineList);
        for (int i = 0; i < outline.outlineModel.count; i++) {
            OutlineTopicViewHolder row = (OutlineTopicViewHolder) list.findViewHolderForAdapterPosition(i);
            View line = row.lineView;
            assertEquals(row.topic.getLevel() * OutlineTopicViewHolder.INDENT_WIDTH, line.getLeft());
            assertTrue(line.getRight() <= ((View) row.contentEdit.getParent()).getLeft());
            assertTrue(line.getTop() >= row.expandIcon.getBottom());
        }
    }

    /** Bold over a selection that begins in an italic word leaves the rest of it upright. */
    @Test
    public void boldFromInsideAnItalicWordKeepsTheRestUpright() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        fragment.binding.layoutShowPageMenu.ivOutline.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment") != null);
        OutlineFragment outline = (OutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("OutlineFragment");
        waitFor(() -> rows(outline.outlineModel).equals("0 Main idea"));
        OutlineTopicViewHolder row = firstRow(EditorSession.layout(outline.outlineList));
        row.contentEdit.requestFocus();
        // The user makes "Main" italic, then "in idea" bold.
        row.contentEdit.setSelection(0, 4);
        outline.textStyleView.performClick();
        outline.italicView.performClick();
        row.contentEdit.setSelection(2, 9);
        outline.boldView.performClick();

        int italic = 0, bold = 0;
        for (StyleSpan span : row.contentEdit.getText().getSpans(6, 7, StyleSpan.class)) {
            italic |= span.getStyle() & Typeface.ITALIC;
            bold |= span.getStyle() & Typeface.BOLD;
        }
        assertEquals(0, italic);
        assertEquals(Typeface.BOLD, bold);
    }

    /** The outline's rows as "level text", joined by "|". */
    private static String rows(TopicSelector model) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < model.count; i++) {
            TopicNode row = model.getTopicAt(i);
            rows.append(i == 0 ? "" : "|").append(row.getLevel()).append(' ').append(row.getText());
        }
        return rows.toString();
    }

    private static OutlineTopicViewHolder firstRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof OutlineTopicViewHolder) return (OutlineTopicViewHolder) holder;
        }
        throw new AssertionError("no outline row among " + list.getChildCount());
    }
}
