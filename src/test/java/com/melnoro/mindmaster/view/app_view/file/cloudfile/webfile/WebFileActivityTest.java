/*
 * Drives the web files screen under Robolectric against a LocalServer rule that setUp starts and
 * signs in as user 42 with token-42. Each test scripts a reply for a request path, builds the
 * activity, and then polls with LocalServer.waitUntil until the list, the toast or the result rows
 * show that reply, because answers are handled after setup returns. Rows only exist once a
 * RecyclerView has been measured and laid out, so each test runs that pass before it looks up view
 * holders by adapter position. The names helper reads row titles for the search test.
 */
package com.melnoro.mindmaster.view.app_view.file.cloudfile.webfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.DeviceState;
import app.file2.DatabaseManager;
import app.net.LocalServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 20: the web (collaboration) files page lists folders and files made online; a file opens in the web preview, is found by search and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class WebFileActivityTest {
    /**
     * The rule owns the mock server; setUp must start it before any activity is built, since the
     * screen asks for its list as soon as it is set up.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // The flag lives on the shared DeviceState singleton, so it is reset before every test
        // rather than left as an earlier test set it.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // The database is initialised with the Robolectric application before sign-in and before
        // any screen that reads it is built.
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    @Test
    public void listsWebFilesAndOpensOne() throws Exception {
        // One folder and one file: with the list footer the adapter holds three items, and the
        // folder comes first, putting the file at position 1.
        server.reply("GET /api/mm_web/list", "{\"code\":0,\"status\":\"success\",\"data\":{"
                + "\"folder\":[{\"id\":5,\"name\":\"Team\",\"folderName\":\"Team\",\"updatedAt\":1714557600}],"
                + "\"file\":[{\"id\":9,\"name\":\"Roadmap\",\"fileKey\":\"k9\",\"updatedAt\":1714557600}]}}");
        WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, new Intent()).setup().get();
        RecyclerView recycler = activity.binding.recyclerWebfile;
        // Waiting on the item count rather than on the request means the reply has been parsed and
        // bound; 3 is one folder, one file and the footer.
        LocalServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);

        // Only the start of the path is asserted, so the query may carry more parameters after
        // folder_id=0, the root listing.
        RecordedRequest list = server.mock.takeRequest(30, TimeUnit.SECONDS);
        assertTrue(list.getPath(), list.getPath().startsWith("/api/mm_web/list?folder_id=0"));
        // Without a measure and layout pass the RecyclerView attaches no rows, and
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // A folder, a file and the list footer.
        assertEquals(3, recycler.getAdapter().getItemCount());
        // Position 1 is the file, because the single folder takes position 0.
        RecyclerView.ViewHolder fileRow = recycler.findViewHolderForAdapterPosition(1);
        assertEquals("Roadmap", ((TextView) fileRow.itemView.findViewById(R.id.tv_cloud_file_name)).getText().toString());

        // Robolectric records the started activity instead of launching it, and
        // getNextStartedActivity reads that intent back.
        fileRow.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebFileShowActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key is itself a string resource; the URL must hold the file key k9, the
        // platform and the signed-in user id 42 with its token from setUp.
        assertTrue(next.getStringExtra(activity.getString(R.string.url)), next.getStringExtra(activity.getString(R.string.url)).contains("/k9?from=android&id=42&token=token-42"));
    }

    @Test
    public void deletingAWebFileFromItsSheetSendsItToTheWebRecycleBin() throws Exception {
        // With no folders the file sits at position 0, and the adapter holds two items: the file
        // and the footer.
        server.reply("GET /api/mm_web/list", "{\"code\":0,\"status\":\"success\",\"data\":{\"folder\":[],"
                + "\"file\":[{\"id\":9,\"name\":\"Roadmap\",\"fileKey\":\"k9\",\"updatedAt\":1714557600}]}}");
        WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, new Intent()).setup().get();
        RecyclerView recycler = activity.binding.recyclerWebfile;
        LocalServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // A long press selects the file and raises the operations sheet; its one entry deletes.
        recycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Idling the main looper runs the work the long press posted, so the fragment transaction
        // adding the sheet commits before the lookup by tag.
        ShadowLooper.idleMainLooper();
        app.convert.dialog.CloudFileFragment sheet = (app.convert.dialog.CloudFileFragment) activity.getSupportFragmentManager().findFragmentByTag("tabletFileOpeFragment");
        // The sheet's own list needs its own layout pass before its first row can be clicked.
        sheet.recyclerView.measure(0, 0);
        sheet.recyclerView.layout(0, 0, 1000, 400);
        sheet.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits until the server has recorded the recycle-bin request; the toast follows only once
        // the reply is handled, hence the second wait.
        server.waitFor("POST /api/mm_web/recycle/batch_create");
        LocalServer.waitUntil(() -> activity.getString(R.string.tip_delete_success).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(server.paths.toString(), server.got("POST /api/mm_web/recycle/batch_create"));
        assertEquals(activity.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingFindsWebFilesByName() throws Exception {
        // The reply's key includes the query q=road, so it answers only the search for the exact
        // text typed below.
        server.reply("GET /api/mm_web/search/resource?q=road", "{\"code\":0,\"status\":\"success\",\"data\":{\"folder\":[],"
                + "\"file\":[{\"id\":9,\"name\":\"Roadmap\",\"fileKey\":\"k9\",\"updatedAt\":1714557600}]}}");
        WebFileActivity activity = Robolectric.buildActivity(WebFileActivity.class, new Intent()).setup().get();
        activity.binding.ivFileSearch.performClick();
        // The search screen is built from the intent the search icon started, so it gets whatever
        // extras the list screen put in it.
        SearchWebFileActivity search = Robolectric.buildActivity(SearchWebFileActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        search.binding.etSearchFile.setText("road");
        // Firing the keyboard search action is what submits the query; setting the text alone
        // sends no request.
        search.binding.etSearchFile.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        server.waitFor("GET /api/mm_web/search/resource?q=road");
        RecyclerView results = search.binding.recyclerSearchWebfile;
        LocalServer.waitUntil(() -> names(results).contains("Roadmap"));

        assertTrue(names(results), names(results).contains("Roadmap"));
    }

    /** The names on a list's rows. */
    private static String names(RecyclerView rows) {
        // For each position it scrolls there and lays out again so that row is bound, then appends
        // its title in brackets; one row titled Roadmap gives "[Roadmap]". Rows with no holder or
        // no title view add nothing, and no adapter gives an empty string.
        StringBuilder names = new StringBuilder();
        // The adapter is checked on every pass, so the loop stops at once if the list has no
        // adapter.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_cloud_file_name);
            if (name != null) names.append('[').append(name.getText()).append(']');
        }
        return names.toString();
    }
}
