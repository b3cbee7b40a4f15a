package com.melnoro.mindmaster.view.app_view.file.file_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.convert.dialog.FileHomeFragment;
import app.convert.dialog.FilesTabTestBase;

/** Searching my files from the Files tab's search icon (CN): the folders are walked on the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchFileActivityTest extends FilesTabTestBase {

    @Test
    public void findsAMapByPartOfItsName() throws Exception {
        String empty = "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}";
        replies.add(new String[]{"GET /api/oss/42?prefix=42/Plans/", empty});
        replies.add(new String[]{"GET /api/oss/42?prefix=42%2FPlans%2F", empty});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity home = openFilesTab();
        FileHomeFragment files = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileHomeFragment) files = (FileHomeFragment) f;
        }
        files.binding.fileNavigation.fileSearchIcon.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchFileActivity.class.getName(), intent.getComponent().getClassName());

        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, intent).setup().get();
        paths.clear();
        search.binding.searchInput.setText("trip");
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("GET /api/oss/42?prefix=42");
        waitUntil(() -> paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42?prefix=42") && p.contains("Plans"))
                && search.binding.collectRecyclerView.getVisibility() == View.VISIBLE && row(search.binding.collectRecyclerView, "Trip") != null);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42?prefix=42") && p.contains("Plans")));
        assertEquals(View.VISIBLE, search.binding.collectRecyclerView.getVisibility());
        assertNotNull(row(search.binding.collectRecyclerView, "Trip"));
    }
}
