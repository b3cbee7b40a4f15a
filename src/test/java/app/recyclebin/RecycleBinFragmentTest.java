/*
 * Robolectric tests run the Recycle bin fragment inside a bare AppCompatActivity against a
 * LocalServer rule, which records every request path and serves canned JSON replies. setUp
 * registers the bin listing, starts the server, selects the CN storage paths and signs in user 42.
 * Each test then calls openBin and acts on the list or on the activity-scoped card state, as the
 * sheet would. Outcomes are checked through server.paths, server.got and the adapter's content
 * count. A test that changes the bin registers the new reply before the step that lists it again.
 */
package app.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.convert.dialog.FileOpeViewModel;
import app.convert.dialog.LayoutModes;
import app.util.DeviceState;
import app.home.tabs.ActivityViewModel;
import app.net.LocalServer;
import app.net.url.NetConfig;
import app.recent.cloud.RecentFragmentTest;

/** Job 16: the Recycle bin tab (CN build) against a local file server: restore, delete forever. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinFragmentTest {
    /**
     * One trashed file, Trip.emmx, whose id and recycle_id are both 7; the tests expect the paths
     * .../recycled/7 and .../soft_del/7 from these ids. The search test builds a two-file list by
     * replacing files_count and the closing "}]}}" text.
     */
    static final String LIST = "{\"code\":0,\"status\":\"success\",\"data\":{\"files_count\":1,\"objects\":["
            + "{\"id\":7,\"user_id\":42,\"src\":\"42/Trip.emmx\",\"etag\":\"e1\",\"size\":120,\"last_modified\":\"2024-05-01T10:00:00Z\","
            + "\"object_type\":\"file\",\"info\":{\"id\":\"c1\",\"recycle_id\":7}}]}}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // Set explicitly, because RecentFragmentTest's Global test sets this same shared flag to
        // true.
        DeviceState.getInstance().isMindMasterG = false;
        // Registered before start and before any fragment exists, so the fragment's first listing
        // already finds this reply.
        server.reply("GET /api/oss/42/recycled", LIST);
        server.start();
        // The Application started as the Global build, whose storage paths ("aws") initNetwork keeps.
        NetConfig.storageType = "oss";
        // User 42 and this token are what the /42/ paths and the ?token= query in the assertions
        // expect.
        server.signIn(42, "token-42");
    }

    /** Opens the Recycle bin tab; returns its list once the trashed map is shown. */
    private RecyclerView openBin(AppCompatActivity activity) throws Exception {
        RecycleBinFragment fragment = new RecycleBinFragment();
        // commitNow attaches the fragment synchronously, so getView() on the next line is not
        // null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(com.melnoro.mindmasterg.R.id.recycleview_recycle_bin_list);
        // The adapter can be set, and filled, only after the listing reply arrives, so the null
        // check and the count are both polled.
        LocalServer.waitUntil(() -> list.getAdapter() != null && ((CloudFileAdapter) list.getAdapter()).getContentCount() > 0);
        return list;
    }

    @Test
    public void listsTrashedFilesAndRestoresOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = openBin(activity);
        assertTrue(server.paths.toString(), server.got("GET /api/oss/42/recycled"));
        assertEquals(1, ((CloudFileAdapter) list.getAdapter()).getContentCount());

        // Long-press selects the file; the sheet's "restore" posts code 8.
        list.measure(0, 0);
        // Nothing lays the list out on its own here; measure and layout create the row views that
        // getChildAt(0) returns.
        list.layout(0, 0, 1000, 2000);
        assertEquals("Trip", ((android.widget.TextView) list.getChildAt(0).findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_name)).getText().toString().replace(".emmx", ""));
        list.getChildAt(0).performLongClick();
        // The card state is scoped to the activity, so the fragment observes this same event.
        new ViewModelProvider(activity).get(ActivityViewModel.class).cardState.getPositionEvent().setValue(8);
        server.waitFor("PUT /api/oss/42/recycled/7");
        assertTrue(server.paths.toString(), server.paths.contains("PUT /api/oss/42/recycled/7"));
    }

    @Test
    public void deletingForeverRemovesTheFileAndReloadsTheBin() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = openBin(activity);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performLongClick();
        // Once deleted, the server lists the bin empty; the sheet's "delete forever" posts code 9.
        server.reply("GET /api/oss/42/recycled", "{\"code\":0,\"status\":\"success\",\"data\":{\"files_count\":0,\"objects\":[]}}");
        new ViewModelProvider(activity).get(ActivityViewModel.class).cardState.getPositionEvent().setValue(9);
        // All four conditions are polled together because the soft delete, the work delete, the
        // reload and the toast can finish in any order.
        LocalServer.waitUntil(() -> ((CloudFileAdapter) list.getAdapter()).getContentCount() == 0 && server.got("DELETE /api/oss/42/recycled/soft_del/7")
                && server.got("DELETE /api/user/42/work/")
                && activity.getString(com.melnoro.mindmasterg.R.string.tip_delete_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        assertTrue(server.paths.toString(), server.got("DELETE /api/oss/42/recycled/soft_del/7"));
        // The work is deleted by its recycle id in the path.
        assertTrue(server.paths.toString(), server.got("DELETE /api/user/42/work/7?token="));
        assertEquals(activity.getString(com.melnoro.mindmasterg.R.string.tip_delete_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((CloudFileAdapter) list.getAdapter()).getContentCount());
    }

    /**
     * A pull at the top of the bin lists it again; a drag past the end of the list pulls
     * the list's edge glow (RecyclerView 1.3 does so through core 1.7's EdgeEffectCompat) and
     * leaves the list as it was.
     */
    @Test
    public void pullToRefreshListsTheBinAgain() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = openBin(activity);
        // The request count taken before the pull lets skip(before) ignore the listing that
        // openBin already caused.
        int before = server.paths.size();
        // The shared helper also calls the spinner's refresh listener, so the reload runs without
        // a drawn frame.
        RecentFragmentTest.pull(activity, list);
        LocalServer.waitUntil(() -> server.paths.stream().skip(before).anyMatch(p -> p.startsWith("GET /api/oss/42/recycled")));
        assertTrue(server.paths.toString(), server.paths.stream().skip(before).anyMatch(p -> p.startsWith("GET /api/oss/42/recycled")));

        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts 10 px above the list's bottom edge and drags up 300 px in ten 30 px steps over
        // 220 ms, well past the end of a one-row list.
        float x = window.getWidth() / 2f, y = at[1] + list.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y - 300, 0));
        // The count must still be 1: the drag past the end must neither reload the bin nor change
        // its rows.
        assertEquals(1, ((CloudFileAdapter) list.getAdapter()).getContentCount());
    }

    /** The bin, listed again while search is open, is what closing search shows. */
    @Test
    public void closingSearchAfterAReloadShowsTheReloadedBin() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        RecyclerView list = openBin(activity);
        FileOpeViewModel cardState = new ViewModelProvider(activity).get(ActivityViewModel.class).cardState;
        // A ToastState with MODE_FOURTH and true opens search in this test; the same state with
        // false closes it further down.
        cardState.toastEvent.setValue(new FileOpeViewModel.ToastState(LayoutModes.MODE_FOURTH, true, ""));
        // A second map is trashed meanwhile; the screen resumes and lists the bin again.
        server.reply("GET /api/oss/42/recycled", LIST.replace("\"files_count\":1", "\"files_count\":2").replace("}]}}", "},"
                + "{\"id\":8,\"user_id\":42,\"src\":\"42/Plan.emmx\",\"etag\":\"e2\",\"size\":90,\"last_modified\":\"2024-05-02T10:00:00Z\","
                + "\"object_type\":\"file\",\"info\":{\"id\":\"c2\",\"recycle_id\":8}}]}}"));
        // Pausing and resuming makes the fragment list the bin again, so it picks up the two-file
        // reply while search is still open.
        controller.pause().resume();
        LocalServer.waitUntil(() -> ((CloudFileAdapter) list.getAdapter()).getContentCount() == 2);
        assertEquals(2, ((CloudFileAdapter) list.getAdapter()).getContentCount());

        // After search closes, the list must still hold both files from the reload, not the single
        // file shown when search was opened.
        cardState.toastEvent.setValue(new FileOpeViewModel.ToastState(LayoutModes.MODE_FOURTH, false, ""));
        assertEquals(2, ((CloudFileAdapter) list.getAdapter()).getContentCount());
    }
}
