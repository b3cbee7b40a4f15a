package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Message centre: the user's messages are listed, the unread count is shown and unread ones are marked read. */
@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentTest {
    private MockWebServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getMethod() + " " + request.getPath());
                String body = "GET".equals(request.getMethod()) && request.getPath().contains("/notification")
                        ? "{\"status\":\"success\",\"data\":{\"count\":2,\"unread\":1,\"notify\":["
                        + "{\"id\":7,\"type\":\"system\",\"content\":\"Welcome\",\"created_at\":\"2024-01-01\",\"is_read\":0},"
                        + "{\"id\":8,\"type\":\"system\",\"content\":\"Old news\",\"created_at\":\"2023-12-01\",\"is_read\":1}]}}"
                        : "{\"status\":\"success\",\"data\":{}}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        // The session as PasswordLoginViewModel's success path stores it.
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void messagesAreListedWithUnreadCountAndMarkedRead() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 5);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        NotifyFragment fragment = null;
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            fragment = (NotifyFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
            if (fragment.adapter.getItemCount() > 0 && requests.stream().anyMatch(r -> r.startsWith("PUT"))) break;
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, fragment.binding.recycleviewNotify.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.cardUnread.getVisibility());
        assertEquals("1" + activity.getString(R.string.tip_unread), fragment.binding.tvUnread.getText().toString());
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET") && r.contains("/api/user/42/notification")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("PUT") && r.contains("/api/user/42/notification")));
    }
}
