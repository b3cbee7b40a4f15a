/*
 * Deletes a map through the Files tab's operation sheet. After the delete dialog is confirmed, the
 * test expects a POST to the recycled endpoint naming 42/Trip.emmx, a fresh listing request, and
 * the Trip row gone.
 */
package app.cloud.file.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.convert.dialog.FilesTabTestBase;
import app.ui.dialog.PasswordDialog;

/** Delete from the operations sheet of the Files tab (CN). */
@RunWith(RobolectricTestRunner.class)
public class CloudFileListFragmentTest extends FilesTabTestBase {

    @Test
    public void deletingAMapMovesItToTheRecycleBin() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Trip"), activity.getString(R.string.tip_delete));
        waitUntil(() -> list.getChildFragmentManager().findFragmentByTag("tipDetermineDeleteFragment") != null);

        PasswordDialog confirm = (PasswordDialog) list.getChildFragmentManager().findFragmentByTag("tipDetermineDeleteFragment");
        settle();
        // Puts a listing with an empty files array ahead of the first reply, so the reload after
        // the delete shows no maps.
        replies.add(0, new String[]{"GET /api/oss/42?", MY_FILES.replaceAll(",\"files\":\\[.*\\]", ",\"files\":[]")});
        // Counts the listings made so far, so the wait below can tell a new reload apart from
        // earlier ones.
        int listings = (int) paths.stream().filter(p -> p.startsWith("GET /api/oss/42?")).count();
        confirm.confirmView.performClick();
        waitUntil(() -> paths.stream().filter(p -> p.startsWith("GET /api/oss/42?")).count() > listings);
        waitUntil(() -> row(list.binding.recyclerView, "Trip") == null);

        // The object key is URL-encoded, so "42/Trip.emmx" appears as 42%2FTrip.emmx.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42/recycled") && p.contains("obj=42%2FTrip.emmx")));
        assertEquals(paths.toString(), null, row(list.binding.recyclerView, "Trip"));
    }
}
