package app.recent.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.convert.dialog.FileHomeFragment;
import app.convert.dialog.FilesTabTestBase;
import app.net.LocalServer;
import app.net.url.NetConfig;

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

