/*
 * Both tests queue canned replies for my files and the collect list, open the Files tab, switch
 * its tab layout to title 2, find the CollectFragment and wait until its list shows "Solar
 * System". The first test checks the collect request carried the signed-in token and that exactly
 * that one title is shown. The second puts a failing collect reply at the front of the queue and
 * pulls to refresh. It then waits for the empty view's state 9, the network tip, and for the
 * refresh spinner to stop.
 */
package app.community.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.community.feed.CommunityAdapter;
import app.convert.dialog.FileHomeFragment;
import app.convert.dialog.FilesTabTestBase;
import app.net.LocalServer;
import app.recent.cloud.RecentFragmentTest;

/** Job 58 (CN): the Files tab's Collect page lists my favourite works from the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest extends FilesTabTestBase {

    @Test
    public void listsMyFavourites() throws Exception {
        // The /api/oss/42 reply fills the Files tab itself; the collect reply supplies one work.
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        replies.add(new String[]{"GET /api/user/42/attr/collect?", "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"id\":\"9\",\"title\":\"Solar System\",\"url\":\"w/9/\",\"user_id\":\"7\",\"nick_name\":\"Bo\"}]}"});
        MainActivity activity = openFilesTab();
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileHomeFragment).findFirst().get();
        // The tab at index 2 is the Collect page.
        files.binding.tabLayout.getTitleView(2).performClick();
        CollectFragment collect = (CollectFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollectFragment).findFirst().get();
        // The list fills asynchronously from the reply, so the test polls the rendered titles.
        LocalServer.waitUntil(() -> shown(collect.listController.recyclerView).contains("Solar System"));

        // The collect request must carry the token "token-42" from sign-in as a query parameter.
        assertTrue(paths.toString(), local.got("GET /api/user/42/attr/collect?token=token-42"));
        // Equality rather than contains proves exactly one card title is shown.
        assertEquals("Solar System", shown(collect.listController.recyclerView));
    }

    /** A pull to refresh whose request fails stops the spinner and shows the network tip. */
    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        replies.add(new String[]{"GET /api/user/42/attr/collect?", "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"id\":\"9\",\"title\":\"Solar System\",\"url\":\"w/9/\",\"user_id\":\"7\",\"nick_name\":\"Bo\"}]}"});
        MainActivity activity = openFilesTab();
        FileHomeFragment files = (FileHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileHomeFragment).findFirst().get();
        files.binding.tabLayout.getTitleView(2).performClick();
        CollectFragment collect = (CollectFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollectFragment).findFirst().get();
        LocalServer.waitUntil(() -> shown(collect.listController.recyclerView).contains("Solar System"));

        // Index 0 puts the failing reply ahead of the earlier success reply for the same path.
        replies.add(0, new String[]{"GET /api/user/42/attr/collect?", "{\"code\":1,\"status\":\"fail\"}"});
        RecentFragmentTest.pull(activity, collect.listController.recyclerView);
        // the failed answer shows the network tip
        LocalServer.waitUntil(() -> collect.listController.emptyView.state == 9 && !collect.listController.refreshLayout.isRefreshing());
        assertEquals(9, collect.listController.emptyView.state);

        assertFalse(collect.listController.refreshLayout.isRefreshing());
    }

    /** The titles on the page's work cards. */
    static String shown(RecyclerView cards) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            if (holder instanceof CommunityAdapter.PublishHolder) titles.append(((CommunityAdapter.PublishHolder) holder).binding.tvTemplateItemTitle.getText());
        }
        return titles.toString();
    }
}
