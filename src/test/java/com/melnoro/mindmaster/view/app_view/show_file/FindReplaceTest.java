package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.search.settings.v1.SearchDialog;

/** Job 40: the user finds a topic's text from the editor's more menu, then replaces it. */
@RunWith(RobolectricTestRunner.class)
public class FindReplaceTest extends EditorTestBase {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void findsTheSubtopicAndReplacesItsText() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        // Adding ends with the new subtopic selected; the user types its text in the text editor.
        Topic sub = EditorSession.addSubtopic(fragment);
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Travel plan");
        String rootText = text(root);
        String subText = "Travel plan";

        fragment.binding.layoutShowPageMenu.ivPageExport.performClick();
        ShadowLooper.idleMainLooper();
        // Opening the menu ended the edit: its commit writes the text into the subtopic and lays
        // the map out on an io thread, and the edit box closes once it is done.
        waitFor(() -> subText.equals(text(sub)) && fragment.shapeEditView.getVisibility() == View.GONE);
        PageMenuFragment menu = EditorSession.shown(activity, PageMenuFragment.class);
        menu.binding.constraintMenuSearch.performClick();
        ShadowLooper.idleMainLooper();
        SearchDialog search = (SearchDialog) fragment.getChildFragmentManager().findFragmentByTag("SearchDialogFragment");

        search.searchInput.setText(subText);
        EditorSession.touch(search.nextButton);
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", search.resultText.getText().toString());
        assertSame(sub, PageManager.getCurrentPage().getEditor().getSelectedShape());
        // Issue 41: the bar's window shows its tabs, field, count and icons, also at the first frame
        // of its entry animation (layout_animate_ttb_enter), which a window with no frame clock keeps.
        View card = search.getDialog().getWindow().getDecorView();
        Bitmap bar = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bar));
        for (View part : new View[]{search.searchTab, search.replaceTab, search.searchInput, search.resultText, search.nextButton, search.closeButton}) {
            assertTrue(part.getResources().getResourceEntryName(part.getId()) + " is blank", drawsOnWhite(bar, card, part));
        }

        search.replaceTab.performClick();
        search.replaceInput.setText("Budget");
        search.replaceAllButton.performClick();
        waitFor(() -> "Budget".equals(text(sub)));
        assertEquals("Budget", text(sub));
        assertEquals(rootText, text(root));
    }

    /** Whether the part of the card's picture where view lies holds a pixel other than white. */
    private static boolean drawsOnWhite(Bitmap picture, View card, View view) {
        int[] from = new int[2], at = new int[2];
        card.getLocationInWindow(from);
        view.getLocationInWindow(at);
        for (int x = at[0] - from[0]; x < at[0] - from[0] + view.getWidth(); x++) {
            for (int y = at[1] - from[1]; y < at[1] - from[1] + view.getHeight(); y++) {
                if ((picture.getPixel(x, y) | 0xff000000) != Color.WHITE) return true;
            }
        }
        return false;
    }

    private static String text(Topic topic) {
        return topic.ensureTextHolder().getTextModel().concatText();
    }
}
