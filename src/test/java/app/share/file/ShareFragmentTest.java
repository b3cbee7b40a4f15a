/*
 * Adds ShareFragment to a bare activity against a LocalServer that lists one share for user 42,
 * then checks the request, the row count and the row's name. It cancels the share through a long
 * press, the view model's position event 12 and the confirm dialog. Finally it checks that a
 * DELETE for share 7 was sent and that a second list fetch, stubbed to be empty, leaves only the
 * footer.
 */
package app.share.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import app.file2.DatabaseManager;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;

/** Job 44: the Files "Share" tab lists my shared files, and a share can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    /**
     * One share with id 7, which the DELETE path must use, and title "Trip plan", which the first
     * row must show.
     */
    static final String SHARE = "{\"id\":7,\"uuid\":\"u7\",\"title\":\"Trip plan\",\"author\":\"me\",\"url\":\"42/share/u7/\","
            + "\"obj\":\"42/Personal/Share/Trip plan.emmx\",\"exp\":0,\"sign\":\"\",\"allow_download\":1,\"like\":0,\"dislike\":0,"
            + "\"report\":0,\"pv\":3,\"updated_at\":\"2024-05-01 10:00:00\",\"domain\":\"https://share.test/\"}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/42/share?", "{\"status\":\"success\",\"data\":[" + SHARE + "]}");
        server.start();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        server.signIn(42, "token-42");
    }

    @Test
    public void listsSharesAndCancelsOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareFragment fragment = new ShareFragment();
        // commitNow runs the transaction at once, so the fragment's binding exists on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView recycler = fragment.binding.sharesList;
        // One share plus the list footer.
        LocalServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);

        // The list request carries the signed-in token as a query parameter.
        assertTrue(server.paths.toString(), server.paths.contains("GET /api/user/42/share?token=token-42"));
        // Measuring with 0 (unspecified) and laying the list out at 1000×2000 makes it create view
        // holders. findViewHolderForAdapterPosition returns null for rows that were never laid
        // out.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Trip plan", ((TextView) row.itemView.findViewById(R.id.item_share_file_name)).getText().toString());

        // Long-press selects the share; the operations sheet then posts "cancel share" (12).
        row.itemView.performLongClick();
        // Setting the event's value stands in for the tap on the operations sheet. Idling then
        // lets the confirm dialog be added to the child fragment manager.
        fragment.viewModel.cardState.getPositionEvent().setValue(12);
        ShadowLooper.idleMainLooper();
        PasswordDialog confirm = (PasswordDialog) fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertEquals(activity.getString(R.string.confirm_to_cancel_share), confirm.titleView.getText().toString());
        // The list is stubbed as empty before confirming, so the refresh that follows the delete
        // returns no shares.
        server.reply("GET /api/user/42/share?", "{\"status\":\"success\",\"data\":[]}");
        confirm.confirmView.performClick();
        // All three conditions are awaited together: only the footer left, the DELETE sent, and a
        // second list GET made.
        LocalServer.waitUntil(() -> recycler.getAdapter().getItemCount() == 1 && server.paths.contains("DELETE /api/user/42/share/7")
                && server.paths.stream().filter(p -> p.startsWith("GET /api/user/42/share?")).count() == 2);

        assertTrue(server.paths.toString(), server.paths.contains("DELETE /api/user/42/share/7"));
        assertEquals(server.paths.toString(), 2, server.paths.stream().filter(p -> p.startsWith("GET /api/user/42/share?")).count());
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
