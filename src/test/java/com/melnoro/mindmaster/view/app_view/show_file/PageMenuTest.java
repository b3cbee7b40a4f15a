package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.util.DeviceState;

/** Job 41: the editor's "more" menu switches the open map to read mode and back. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest {

    @Before
    public void setUp() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
    }

    @Test
    public void readModeFromMoreMenuHidesEditingTools() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment editor = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        assertEquals(View.VISIBLE, editor.binding.layoutShowPageMenu.ivPageSave.getVisibility());

        editor.binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> moreMenu(activity) != null && moreMenu(activity).isResumed());
        PageMenuFragment menu = moreMenu(activity);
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

    /** The menu pager's first page; its adapter keeps the pages in the activity's fragments. */
    private static PageMenuFragment moreMenu(TabletShowMindFileActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof PageMenuFragment) return (PageMenuFragment) page;
        }
        return null;
    }
}
