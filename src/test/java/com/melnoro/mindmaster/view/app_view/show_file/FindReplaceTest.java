package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUiAutomation;

import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.pattern.editor.BubbleMenuManager;
import app.search.settings.v1.SearchDialog;
import app.util.PrefsUtils;
import app.util.TimeUtils;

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
        // The bar's window shows its tabs, field, count and icons, also at the first frame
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

    /**
     * With the main idea tapped, its bubble menu closes as the more menu opens, so a
     * finger on the Search row, drawn where the bubble was, opens the find dialog.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchRowTakesTheTapOverTheSelectedTopicsBubble() throws Exception {
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        EditorSession.tap(fragment.canvasView, EditorSession.page().getRootTopic());
        waitFor(() -> BubbleMenuManager.getInstance().popup != null && BubbleMenuManager.getInstance().popup.isShowing());

        finger(fragment.binding.layoutShowPageMenu.ivPageExport);
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        assertFalse(BubbleMenuManager.getInstance().popup.isShowing());
        TimeUtils.lastClickTimes.clear();
        finger(EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuSearch);
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("SearchDialogFragment") != null);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("SearchDialogFragment"));
    }

    /** A finger tap on the middle of the view where it is drawn, taken by the topmost window there (a popup over it too). */
    private static void finger(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Topic topic) {
        return topic.ensureTextHolder().getTextModel().concatText();
    }
}
