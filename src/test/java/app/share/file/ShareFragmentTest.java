package app.share.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.file2.DatabaseManager;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.ui.dialog.PasswordDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 44: the Files "Share" tab lists my shared files, and a share can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    static final String SHARE = "{\"id\":7,\"uuid\":\"u7\",\"title\":\"Trip plan\",\"author\":\"me\",\"url\":\"42/share/u7/\","
            + "\"obj\":\"42/Personal/Share/Trip plan.emmx\",\"exp\":0,\"sign\":\"\",\"allow_download\":1,\"like\":0,\"dislike\":0,"
            + "\"report\":0,\"pv\":3,\"updated_at\":\"2024-05-01 10:00:00\",\"domain\":\"https://share.test/\"}";
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        // As the login success path stores it.
        UserInfoData user = new UserInfoData();
        user.userId = 42;
        user.token = "token-42";
        UserInfoStore.saveUserInfo(user);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsSharesAndCancelsOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"data\":[" + SHARE + "]}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"data\":[]}"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareFragment fragment = new ShareFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();

        RecordedRequest list = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/user/42/share?token=token-42", list.getPath());
        RecyclerView recycler = fragment.binding.sharesList;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // One share plus the list footer.
        assertEquals(2, recycler.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Trip plan", ((TextView) row.itemView.findViewById(R.id.item_share_file_name)).getText().toString());

        // Long-press selects the share; the operations sheet then posts "cancel share" (12).
        row.itemView.performLongClick();
        fragment.viewModel.cardState.getPositionEvent().setValue(12);
        ShadowLooper.idleMainLooper();
        PasswordDialog confirm = (PasswordDialog) fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertEquals(activity.getString(R.string.confirm_to_cancel_share), confirm.titleView.getText().toString());
        confirm.confirmView.performClick();
        settle();

        RecordedRequest cancel = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/user/42/share/7", cancel.getPath());
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/user/42/share?"));
        settle();
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
