/*
 * The message centre is driven against LocalServer, which gives user 42 a canned notification
 * list: two messages, one of them unread. MineContentActivity is opened with index 5, and the
 * fragment in its content frame is cast to NotifyFragment, so the tests fail at that cast if the
 * index selects another page. The first test checks the listed rows, the unread badge built from
 * the reply's "unread" field, and the PUT that follows. The second test registers its own list
 * reply and a work-info reply before the activity starts. It then taps the first row and expects
 * MapInfoActivity to open with that work.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;

import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;

/** Message centre: the user's messages are listed, the unread count is shown and unread ones are marked read. */
@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // DeviceState is reached through getInstance, so the field is set in each test rather than
        // left as an earlier test set it.
        DeviceState.getInstance().isMindMasterG = false;
        // The "unread" value of 1 is what the badge shows. The is_read values (0 and 1) are per
        // message.
        server.reply("GET /api/user/42/notification", "{\"status\":\"success\",\"data\":{\"count\":2,\"unread\":1,\"notify\":["
                + "{\"id\":7,\"type\":\"system\",\"content\":\"Welcome\",\"created_at\":\"2024-01-01\",\"is_read\":0},"
                + "{\"id\":8,\"type\":\"system\",\"content\":\"Old news\",\"created_at\":\"2023-12-01\",\"is_read\":1}]}}");
        // The server is started before the sign-in, and user 42 and its token are the ones the
        // request paths below expect.
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void messagesAreListedWithUnreadCountAndMarkedRead() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 5);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        NotifyFragment fragment = (NotifyFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        // Both conditions are awaited because the rows and the PUT arrive asynchronously;
        // asserting as soon as the rows appear could run before the PUT.
        LocalServer.waitUntil(() -> fragment.adapter.getItemCount() > 0 && server.got("PUT"));
        assertEquals(View.VISIBLE, fragment.binding.recycleviewNotify.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.cardUnread.getVisibility());
        // The badge text is the unread number joined directly to tip_unread, with no separator.
        assertEquals("1" + activity.getString(R.string.tip_unread), fragment.binding.tvUnread.getText().toString());
        // server.paths is the failure message, so a failed assertion lists every request the
        // server received.
        assertTrue(server.paths.toString(), server.got("GET /api/user/42/notification"));
        assertTrue(server.paths.toString(), server.got("PUT /api/user/42/notification"));
    }

    /** Tapping a message that links a work fetches that work's info and opens its page. */
    @Test
    public void aMessageLinkingAWorkOpensThatWork() throws Exception {
        // The content embeds the work id 7 in its link markup, which is the id the work-info
        // request below must carry.
        server.reply("GET /api/user/42/notification", "{\"status\":\"success\",\"data\":{\"count\":1,\"unread\":0,\"notify\":["
                + "{\"id\":9,\"type\":\"system\",\"content\":\"New work \u3010[Solar System](7)\u3011\",\"created_at\":\"2024-01-02\",\"is_read\":1}]}}");
        server.reply("GET /api/user/0/work/info?work_id=7", "{\"status\":\"success\",\"data\":{\"id\":\"7\",\"title\":\"Solar System\",\"url\":\"w/7/\",\"user_id\":\"9\"}}");
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 5);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        NotifyFragment fragment = (NotifyFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        RecyclerView rows = fragment.binding.recycleviewNotify;
        // Each poll measures and lays the list out at 1080x1920, so a view holder for position 0
        // can exist once the data has arrived.
        LocalServer.waitUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.findViewHolderForAdapterPosition(0) instanceof NotifyAdapter2.NotifyViewHolder;
        });
        NotifyAdapter2.NotifyViewHolder row = (NotifyAdapter2.NotifyViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertNotNull(server.paths.toString(), row);

        // The click goes to the content text view, not to the whole row.
        row.contentText.performClick();
        // The activity starts only after the work-info reply, so the test waits for it.
        LocalServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(server.paths.toString(), server.got("GET /api/user/0/work/info?work_id=7"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(server.paths.toString(), opened);
        assertEquals(MapInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The "url" from the work-info reply, "w/7/", comes back as the EDPublish preview URL.
        EDPublish work = opened.getParcelableExtra("edPublish");
        assertEquals("w/7/", work.getPreviewUrl());
    }
}
