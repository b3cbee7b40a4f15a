package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;

/** Job 41: the editor's "more" menu switches the open map to read mode and back. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest extends EditorTestBase {
    @Test
    public void readModeFromMoreMenuHidesEditingTools() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment editor = EditorSession.map(activity);
        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());

        editor.binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        PageMenuFragment menu = EditorSession.shown(activity, PageMenuFragment.class);
        assertNotNull(menu);
        menu.binding.constraintMenuReadMode.performClick();
        EditorSession.waitFor(() -> editor.binding.layoutShowPageMenu.tvPageEditmode.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.tvPageEditmode.getVisibility());
        assertEquals(View.GONE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());
        assertEquals(activity.getString(R.string.tip_edit_only_mode), menu.binding.readModeText.getText().toString());

        // The "Edit" button of the toolbar goes back to editing.
        editor.binding.layoutShowPageMenu.tvPageEditmode.performClick();
        EditorSession.waitFor(() -> editor.binding.layoutShowPageMenu.ivPageSave.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());
        assertEquals(activity.getString(R.string.read_mode), menu.binding.readModeText.getText().toString());
    }
}
