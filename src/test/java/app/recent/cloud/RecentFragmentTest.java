package app.recent.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.convert.dialog.FileHomeFragment;
import app.convert.dialog.FileHomeFragment2;
import app.convert.dialog.FilesTabTestBase;
import app.net.LocalServer;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;

/** Job 7 (CN): the Files tab's Recent page lists the server's recent records and clears them. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest extends FilesTabTestBase {

    @Test
    public void listsRecentRecordsAndClearsThem() throws Exception {
        // The Application started as the Global build, whose storage paths ("aws") initNetwork keeps.
        NetConfig.storageType = "oss";
        // My profile, as the home page reads it; the recent list keeps the records in my own space, "ann/Personal/".
        String profile = "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"token-42\",\"user_name\":\"ann\"}}";
        replies.add(new String[]{"GET /api/user/42?", profile});
        replies.add(new String[]{"GET /api/user/42/basic", profile});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        replies.add(new String[]{"GET /api/oss/42/obj/openrecord", "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"id\":5,\"user_id\":42,\"obj_id\":\"301\",\"opened_at\":\"2024-05-02 09:00:00\","
                + "\"obj\":{\"id\":\"301\",\"user_id\":42,\"obj\":\"ann/Personal/Holiday.emmx\",\"size\":120}}]}"});
        MainActivity activity = openFilesTab();
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileHomeFragment).findFirst().get();
        files.binding.tabLayout.getTitleView(1).performClick();
        RecentFragment recent = (RecentFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecentFragment).findFirst().get();
        LocalServer.waitUntil(() -> shown(recent).contains("Holiday"));
        assertTrue(paths.toString(), local.got("GET /api/oss/42/obj/openrecord"));
        assertEquals(1, recent.files.size());

        files.binding.fileNavigation.clearAllText.performClick();
        waitFor("DELETE /api/oss/42/obj/openrecord");

        assertTrue(paths.toString(), paths.contains("DELETE /api/oss/42/obj/openrecord?&record_ids[]=5"));
        assertEquals("", shown(recent));
    }

    /**
     * In the Global app, pull to refresh keeps the Recent page's rows. A map opened in a folder of
     * my files is filed under that folder, so a listing of my files, which names the folder and not
     * the map, leaves its row as it is (it was filed under My files itself, and the listing marked
     * it gone).
     */
    @Test
    public void globalPullToRefreshKeepsTheRows() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        local.signIn("{\"user_id\":42,\"token\":\"token-42\",\"user_name\":\"ann\"}", 2);
        replies.add(new String[]{"GET /api/aws/42?", MY_FILES.replace("42/", "ann/Personal/")});
        replies.add(new String[]{"GET /api/aws/42/obj/openrecord", "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"id\":5,\"user_id\":42,\"obj_id\":\"301\",\"opened_at\":\"2024-05-02 09:00:00\","
                + "\"obj\":{\"id\":\"301\",\"user_id\":42,\"obj\":\"ann/Personal/Plans/Holiday.emmx\",\"size\":120}}]}"});
        MainActivity activity = openFilesTab();
        FileHomeFragment2 files = (FileHomeFragment2) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileHomeFragment2).findFirst().get();
        files.binding.tabFileCenter.getTitleView(1).performClick();
        RecentFragment recent = (RecentFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecentFragment).findFirst().get();
        LocalServer.waitUntil(() -> shown(recent).contains("Holiday"));
        // My files is listed again (a pull there, or a return to the page).
        int listings = paths.size();
        fileList(activity.getSupportFragmentManager().getFragments()).refreshFileList(true);
        LocalServer.waitUntil(() -> paths.stream().skip(listings).anyMatch(p -> p.startsWith("GET /api/aws/42?")));
        settle();

        assertEquals("Holiday", shown(recent));

        int before = paths.size();
        pull(activity, recent.recyclerView);
        LocalServer.waitUntil(() -> paths.stream().skip(before).anyMatch(p -> p.startsWith("GET /api/aws/42/obj/openrecord")));
        settle();

        assertTrue(paths.toString(), paths.stream().skip(before).anyMatch(p -> p.startsWith("GET /api/aws/42/obj/openrecord")));
        assertEquals("Holiday", shown(recent));
    }

    /**
     * A finger pulls the list down from its top; once the spinner takes the pull, its refresh
     * listener is called, as the spinner calls it when its settle animation ends on screen
     * (Robolectric draws no frames, so that animation never ends here).
     */
    public static void pull(android.app.Activity activity, View list) throws Exception {
        int[] at = new int[2];
        LocalServer.waitUntil(() -> {
            list.getLocationInWindow(at);
            return at[0] == 0;
        });
        View window = activity.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float y = at[1] + 10;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + 300, 0));
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getParent();
        assertTrue("the pull reaches the spinner", spinner.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner)).onRefresh();
    }

    /** The names on the Recent page's rows. */
    static String shown(RecentFragment page) {
        RecyclerView rows = page.recyclerView;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder instanceof RecentFileAdapter.ViewHolder) names.append(((RecentFileAdapter.ViewHolder) holder).nameText.getText());
        }
        return names.toString();
    }
}

