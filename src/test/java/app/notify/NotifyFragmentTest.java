package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/user/42/notification", "{\"status\":\"success\",\"data\":{\"count\":2,\"unread\":1,\"notify\":["
                + "{\"id\":7,\"type\":\"system\",\"content\":\"Welcome\",\"created_at\":\"2024-01-01\",\"is_read\":0},"
                + "{\"id\":8,\"type\":\"system\",\"content\":\"Old news\",\"created_at\":\"2023-12-01\",\"is_read\":1}]}}");
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void messagesAreListedWithUnreadCountAndMarkedRead() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 5);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        NotifyFragment fragment = (NotifyFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        LocalServer.waitUntil(() -> fragment.adapter.getItemCount() > 0 && server.got("PUT"));
        assertEquals(View.VISIBLE, fragment.binding.recycleviewNotify.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.cardUnread.getVisibility());
        assertEquals("1" + activity.getString(R.string.tip_unread), fragment.binding.tvUnread.getText().toString());
        assertTrue(server.paths.toString(), server.got("GET /api/user/42/notification"));
        assertTrue(server.paths.toString(), server.got("PUT /api/user/42/notification"));
    }
}
