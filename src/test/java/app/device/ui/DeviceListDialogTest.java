package app.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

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
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 22: Settings "Manage devices" lists the account's devices; removing one frees its slot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListDialogTest {
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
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

    /** The next request to the given path. */
    RecordedRequest next(String path) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(path)) return r;
            seen.append(' ').append(r.getMethod()).append(r.getPath());
        }
        throw new AssertionError("no request to " + path + ";" + seen);
    }

    @Test
    public void listsDevicesAndRemovesOne() throws Exception {
        final String devices = "{\"code\":0,\"status\":\"success\",\"data\":["
                + "{\"device_id\":\"pc-1\",\"device_name\":\"Office PC\",\"device_type\":\"windows\",\"platform\":\"desktop\"},"
                + "{\"device_id\":\"this-phone\",\"device_name\":\"Phone\",\"device_type\":\"android\",\"platform\":\"android\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/api/user/42/device")) return new MockResponse().setResponseCode(404);
                return new MockResponse().setBody("GET".equals(request.getMethod()) ? devices : "{\"code\":0,\"status\":\"success\"}");
            }
        });
        // As Settings "Manage devices" (and the login and editor pages) open it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DeviceListDialog().show(activity.getSupportFragmentManager(), "deviceDialog");
        settle();

        RecordedRequest list = next("/api/user/42/device");
        assertEquals("GET", list.getMethod());
        DeviceListDialog dialog = (DeviceListDialog) activity.getSupportFragmentManager().findFragmentByTag("deviceDialog");
        assertNotNull(dialog);
        RecyclerView recycler = dialog.binding.deviceRecycler;
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        DeviceListAdapter.DeviceViewHolder first = (DeviceListAdapter.DeviceViewHolder) recycler.findViewHolderForAdapterPosition(0);
        assertTrue(first.title.getText().toString().startsWith(android.os.Build.MODEL));
        DeviceListAdapter.DeviceViewHolder pc = (DeviceListAdapter.DeviceViewHolder) recycler.findViewHolderForAdapterPosition(1);
        assertEquals("Office PC", ((TextView) pc.title).getText().toString());

        pc.deleteButton.performClick();
        settle();
        RecordedRequest delete = next("/api/user/42/device/pc-1");
        assertEquals("DELETE", delete.getMethod());
        assertEquals("/api/user/42/device/pc-1", delete.getPath().replaceAll("\\?.*", ""));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
