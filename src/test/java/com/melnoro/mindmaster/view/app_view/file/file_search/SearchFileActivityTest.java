/*
 * Tests search started from the Files tab's search icon, building on FilesTabTestBase for
 * openFilesTab, the queued replies, the recorded paths, waitFor, waitUntil, row and MY_FILES. Each
 * test queues an empty listing for the Plans folder, in plain and percent-encoded prefix forms,
 * and MY_FILES for the listing without a prefix. The search screen is built from the intent the
 * icon started, the query "trip" is submitted through the keyboard search action, and the test
 * waits until the server has been asked for Plans and the result list shows a Trip row. The second
 * test then clears the query and checks that the history tag is laid out at its measured height.
 */
package com.melnoro.mindmaster.view.app_view.file.file_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.custom_view.AutoNewLineLinearLayout;
import com.melnoro.mindmasterg.R;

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
        // An empty listing in the server's shape, no folders and no files, so the walk into Plans
        // goes no deeper.
        String empty = "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}";
        replies.add(new String[]{"GET /api/oss/42?prefix=42/Plans/", empty});
        // The same prefix with its slashes percent-encoded, so the reply matches whichever form
        // the client sends.
        replies.add(new String[]{"GET /api/oss/42?prefix=42%2FPlans%2F", empty});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity home = openFilesTab();
        // Keeps the last FileHomeFragment found; it stays null if the tab holds none.
        FileHomeFragment files = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileHomeFragment) files = (FileHomeFragment) f;
        }
        files.binding.fileNavigation.fileSearchIcon.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchFileActivity.class.getName(), intent.getComponent().getClassName());

        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, intent).setup().get();
        // Drops the requests made while the Files tab opened, so the waits and assertions below
        // see only what the search sent.
        paths.clear();
        search.binding.searchInput.setText("trip");
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the first prefixed listing; the next wait also needs a Plans request and a
        // visible result list holding Trip.
        waitFor("GET /api/oss/42?prefix=42");
        waitUntil(() -> paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42?prefix=42") && p.contains("Plans"))
                && search.binding.collectRecyclerView.getVisibility() == View.VISIBLE && row(search.binding.collectRecyclerView, "Trip") != null);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /api/oss/42?prefix=42") && p.contains("Plans")));
        assertEquals(View.VISIBLE, search.binding.collectRecyclerView.getVisibility());
        assertNotNull(row(search.binding.collectRecyclerView, "Trip"));
    }

    /** The search is kept as a tag under the search box, shown whole: laid out at its full height. */
    @Test
    public void showsAPastSearchAsAWholeTag() throws Exception {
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
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        search.binding.searchInput.setText("trip");
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> search.binding.collectRecyclerView.getVisibility() == View.VISIBLE && row(search.binding.collectRecyclerView, "Trip") != null);
        // Clearing the box brings back the history section, now holding the query just made.
        search.binding.searchClearIcon.performClick();

        assertEquals(View.VISIBLE, search.binding.historySearchLayout.getVisibility());
        AutoNewLineLinearLayout tags = search.binding.historyTagsLayout;
        // Measured at an exact width of 1000 and an unbounded height, so the tags layout sizes
        // itself to its wrapped rows; layout then gives it exactly that height.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 1000, tags.getMeasuredHeight());
        View tag = tags.getChildAt(0);
        assertEquals("trip", ((TextView) tag.findViewById(R.id.tv_tag_text)).getText().toString());
        // A tag squeezed by its parent would be laid out shorter than it measured; equal heights
        // show it whole.
        assertEquals(tag.getMeasuredHeight(), tag.getHeight());
    }
}
