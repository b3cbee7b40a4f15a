package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.editor.fragment.NewFolderDialog;
import app.editor.fragment.PageManagerFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.ui.dialog.PasswordDialog;
import app.util.PrefsUtils;
import app.util.TimeUtils;

/** Job 38: the user adds a second page from the page bar. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends EditorTestBase {
    @Test
    public void newPageFromPageBarIsAddedAndCurrent() throws Exception {
        TabletShowMindFileActivity activity = open();
        // The page bar alone, as the page menu shows it.
        PageManagerFragment pageBar = new PageManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pageBar).commitNow();
        BackgroundController doc = PageManager.getCurrentPage();
        assertEquals(1, doc.getPages().size());

        pageBar.binding.ivPageNew.performClick();
        ShadowLooper.idleMainLooper();
        NewFolderDialog dialog = (NewFolderDialog) pageBar.getChildFragmentManager().findFragmentByTag("renamePageFragment");
        dialog.saveView.performClick();
        waitFor(() -> doc.getPages().size() == 2);

        assertEquals(2, doc.getPages().size());
        assertSame(doc.getPages().get(1), doc.getEditor().getCurrentPage());
    }

    /** More -> Page: the user taps the panel's "+" where it is drawn and saves the offered name; a second page is added. */
    @Test
    public void tappingPlusInThePagesPanelAddsAPage() throws Exception {
        // A user who has seen the editor's intro (it takes the touches while it shows).
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = open();
        EditorSession.map(activity).binding.layoutShowPageMenu.ivPageExport.performClick();
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage.performClick();
        waitFor(() -> EditorSession.shown(activity, PageManagerFragment.class) != null);
        PageManagerFragment pages = EditorSession.shown(activity, PageManagerFragment.class);
        View plus = pages.binding.ivPageNew;
        waitFor(() -> plus.getWidth() > 0 && plus.getHeight() > 0);
        BackgroundController doc = PageManager.getCurrentPage();

        EditorSession.touch(plus);
        waitFor(() -> pages.getChildFragmentManager().findFragmentByTag("renamePageFragment") != null);
        ((NewFolderDialog) pages.getChildFragmentManager().findFragmentByTag("renamePageFragment")).saveView.performClick();
        waitFor(() -> doc.getPages().size() == 2);

        assertEquals(2, doc.getPages().size());
    }

    /** More -> Page; the user adds "Costs", types a new subtopic's text there, then taps the first page's row. */
    @Test
    public void tappingTheFirstPageAfterAddingOneSwitchesBack() throws Exception {
        PageManagerFragment pages = pageManagerWithCosts();
        BackgroundController doc = PageManager.getCurrentPage();
        MindMapFragment map = EditorSession.map((TabletShowMindFileActivity) pages.requireActivity());
        Topic rent = EditorSession.addSubtopic(map);
        map.shapeEditView.setText("Rent");

        row(pages, 0).findViewById(R.id.tv_page_name).performClick();
        waitFor(() -> doc.getEditor().getCurrentPage() == doc.getPages().get(0));

        assertSame(doc.getPages().get(0), doc.getEditor().getCurrentPage());
        // The switch ended the edit: the text is the subtopic's, on Costs, and the edit box has gone.
        waitFor(() -> "Rent".equals(rent.getTextHolder().getTextModel().concatText()) && map.shapeEditView.getVisibility() == View.GONE);
        assertEquals("Rent", rent.getTextHolder().getTextModel().concatText());
        assertEquals(View.GONE, map.shapeEditView.getVisibility());
        // The page shows where the opened map showed it: its main idea in the middle.
        waitFor(() -> EditorSession.mainIdeaOffCentre(map.canvasView) < 1);
        assertEquals(0f, EditorSession.mainIdeaOffCentre(map.canvasView), 1f);
    }

    /** Deleting the page the user is on ("Costs", row menu -> Delete -> Confirm) opens another page. */
    @Test
    public void deletingTheCurrentPageOpensAnother() throws Exception {
        PageManagerFragment pages = pageManagerWithCosts();
        BackgroundController doc = PageManager.getCurrentPage();
        DiagramPage costs = doc.getPages().get(1);

        row(pages, 1).findViewById(R.id.iv_page_menu).performClick();
        pages.popupBinding.tvPageDelete.performClick();
        ShadowLooper.idleMainLooper();
        ((PasswordDialog) pages.getChildFragmentManager().findFragmentByTag("tipDetermineFragment")).confirmView.performClick();
        waitFor(() -> doc.getEditor().getCurrentPage() != costs);

        assertEquals(1, doc.getPages().size());
        assertSame(doc.getPages().get(0), doc.getEditor().getCurrentPage());
        MindMapFragment map = EditorSession.map((TabletShowMindFileActivity) pages.requireActivity());
        waitFor(() -> EditorSession.mainIdeaOffCentre(map.canvasView) < 1);
        assertEquals(0f, EditorSession.mainIdeaOffCentre(map.canvasView), 1f);
    }

    /** A subscriber with three pages, the middle one open, deletes the first (row menu -> Delete -> Confirm): the check stays on the open page. */
    @Test
    public void deletingAnEarlierPageKeepsTheCheckOnTheOpenPage() throws Exception {
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "subscription", 1);
        PageManagerFragment pages = pageManagerWithCosts();
        BackgroundController doc = PageManager.getCurrentPage();
        DiagramPage costs = doc.getPages().get(1);
        TimeUtils.lastClickTimes.clear();
        pages.binding.ivPageNew.performClick();
        waitFor(() -> pages.getChildFragmentManager().findFragmentByTag("renamePageFragment") != null);
        ((NewFolderDialog) pages.getChildFragmentManager().findFragmentByTag("renamePageFragment")).saveView.performClick();
        waitFor(() -> doc.getPages().size() == 3 && doc.getEditor().getCurrentPage() == doc.getPages().get(2));
        row(pages, 1).findViewById(R.id.tv_page_name).performClick();
        waitFor(() -> doc.getEditor().getCurrentPage() == costs);

        row(pages, 0).findViewById(R.id.iv_page_menu).performClick();
        pages.popupBinding.tvPageDelete.performClick();
        ShadowLooper.idleMainLooper();
        ((PasswordDialog) pages.getChildFragmentManager().findFragmentByTag("tipDetermineFragment")).confirmView.performClick();
        waitFor(() -> doc.getPages().size() == 2 && row(pages, 0).findViewById(R.id.iv_page_check).getVisibility() == View.VISIBLE);

        assertSame(costs, doc.getEditor().getCurrentPage());
        assertEquals(View.VISIBLE, row(pages, 0).findViewById(R.id.iv_page_check).getVisibility());
        assertEquals(View.INVISIBLE, row(pages, 1).findViewById(R.id.iv_page_check).getVisibility());
    }

    /**
     * The user adds a subtopic on "Costs", types its text and, still typing, goes to the first page
     * and back: Undo shows for Costs's changes only, also once the text is written to Costs.
     */
    @Test
    public void pageSwitchedToShowsItsOwnUndo() throws Exception {
        PageManagerFragment pages = pageManagerWithCosts();
        BackgroundController doc = PageManager.getCurrentPage();
        MindMapFragment map = EditorSession.map((TabletShowMindFileActivity) pages.requireActivity());
        View undo = map.binding.layoutShowPageMenu.ivUndo;
        Topic rent = EditorSession.addSubtopic(map);
        waitFor(() -> undo.getVisibility() == View.VISIBLE);
        map.shapeEditView.setText("Rent");

        row(pages, 0).findViewById(R.id.tv_page_name).performClick();
        waitFor(() -> doc.getEditor().getCurrentPage() == doc.getPages().get(0) && "Rent".equals(rent.getTextHolder().getTextModel().concatText()));
        assertNotEquals(View.VISIBLE, undo.getVisibility());
        row(pages, 1).findViewById(R.id.tv_page_name).performClick();
        waitFor(() -> doc.getEditor().getCurrentPage() == doc.getPages().get(1) && undo.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, undo.getVisibility());
    }

    /**
     * On a freshly opened map the panel's row has its menu: the user renames the page with the
     * panel's name field and Finish, then taps the row's menu and Copy; the copy comes after it.
     */
    @Test
    public void aFreshMapsPageIsRenamedAndCopiedByTaps() throws Exception {
        PageManagerFragment pages = pagesPanel();
        BackgroundController doc = PageManager.getCurrentPage();
        RecyclerView list = pages.binding.recycleviewPageEdit;
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getWidth() > 0);
        View menu = list.getChildAt(0).findViewById(R.id.iv_page_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        pages.binding.etPageEdit.setText("Plan");
        EditorSession.touch(pages.binding.tvPageFinish);
        waitFor(() -> "Plan".equals(doc.getPages().get(0).getName()));
        assertEquals("Plan", doc.getPages().get(0).getName());
        EditorSession.touch(menu);
        waitFor(() -> pages.popupWindow.isShowing() && pages.popupBinding.tvPageCopy.getWidth() > 0);
        EditorSession.touch(pages.popupBinding.tvPageCopy);
        waitFor(() -> doc.getPages().size() == 2);

        assertEquals(2, doc.getPages().size());
        assertSame(doc.getPages().get(1), doc.getEditor().getCurrentPage());
    }

    /** After a page is added the panel's undo is on and takes it away; its redo is then on and brings it back. */
    @Test
    public void thePanelsUndoAndRedoFollowAnAddedPage() throws Exception {
        PageManagerFragment pages = pagesPanel();
        BackgroundController doc = PageManager.getCurrentPage();
        View undo = pages.binding.ivPageUndo;
        View redo = pages.binding.ivPageRedo;
        EditorSession.touch(pages.binding.ivPageNew);
        waitFor(() -> pages.getChildFragmentManager().findFragmentByTag("renamePageFragment") != null);
        ((NewFolderDialog) pages.getChildFragmentManager().findFragmentByTag("renamePageFragment")).saveView.performClick();
        waitFor(() -> doc.getPages().size() == 2 && undo.isEnabled());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        EditorSession.touch(undo);
        waitFor(() -> doc.getPages().size() == 1 && redo.isEnabled());
        assertEquals(1, doc.getPages().size());
        assertTrue(redo.isEnabled());
        EditorSession.touch(redo);
        waitFor(() -> doc.getPages().size() == 2 && !redo.isEnabled());

        assertEquals(2, doc.getPages().size());
        assertFalse(redo.isEnabled());
    }

    /** A user who has seen the editor's intro opens a blank map and taps More, then Page, where they are drawn. */
    static PageManagerFragment pagesPanel() throws Exception {
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = open();
        View more = EditorSession.map(activity).binding.layoutShowPageMenu.ivPageExport;
        waitFor(() -> more.getWidth() > 0);
        EditorSession.touch(more);
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null
                && EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage.getWidth() > 0);
        EditorSession.touch(EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage);
        waitFor(() -> EditorSession.shown(activity, PageManagerFragment.class) != null
                && EditorSession.shown(activity, PageManagerFragment.class).binding.ivPageNew.getWidth() > 0);
        return EditorSession.shown(activity, PageManagerFragment.class);
    }

    /** Opens a blank map, its page manager from the "more" menu, and adds a page named "Costs" there. */
    static PageManagerFragment pageManagerWithCosts() throws Exception {
        TabletShowMindFileActivity activity = open();
        MindMapFragment editor = EditorSession.map(activity);
        editor.binding.layoutShowPageMenu.ivPageExport.performClick();
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage.performClick();
        waitFor(() -> EditorSession.shown(activity, PageManagerFragment.class) != null);
        PageManagerFragment pages = EditorSession.shown(activity, PageManagerFragment.class);
        BackgroundController doc = PageManager.getCurrentPage();

        pages.binding.ivPageNew.performClick();
        ShadowLooper.idleMainLooper();
        NewFolderDialog dialog = (NewFolderDialog) pages.getChildFragmentManager().findFragmentByTag("renamePageFragment");
        dialog.nameEdit.setText("Costs");
        dialog.saveView.performClick();
        waitFor(() -> doc.getPages().size() == 2 && doc.getEditor().getCurrentPage() == doc.getPages().get(1));
        assertEquals("Costs", doc.getPages().get(1).getName());
        // The new page shows its main idea in the middle, as a newly opened map does; the user
        // moves the map off the middle before going on.
        waitFor(() -> EditorSession.mainIdeaOffCentre(editor.canvasView) < 1);
        assertEquals(0f, EditorSession.mainIdeaOffCentre(editor.canvasView), 1f);
        editor.canvasView.scrollCanvasTo(editor.canvasView.scrollOffsetX + 100, editor.canvasView.scrollOffsetY + 80);
        return pages;
    }

    /** The page list's row at that position, laid out on the screen. */
    private static View row(PageManagerFragment pages, int position) {
        RecyclerView list = EditorSession.layout(pages.binding.recycleviewPageEdit);
        TimeUtils.lastClickTimes.clear();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
