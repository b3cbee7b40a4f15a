package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.open;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.NewFolderDialog;
import app.editor.fragment.PageManagerFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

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
}
