package app.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.home.tabs.ActivityViewModel;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Recycle bin tab (CN build) against a local file server. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinFragmentTest {
    static final String LIST = "{\"code\":0,\"status\":\"success\",\"data\":{\"files_count\":1,\"objects\":["
            + "{\"id\":7,\"user_id\":42,\"src\":\"42/Trip.emmx\",\"etag\":\"e1\",\"size\":120,\"last_modified\":\"2024-05-01T10:00:00Z\","
            + "\"object_type\":\"file\",\"info\":{\"id\":\"c1\",\"recycle_id\":7}}]}}";
    MockWebServer server;
    final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getMethod() + " " + request.getPath();
                paths.add(line);
                if (line.startsWith("GET /api/oss/42/recycled")) {
                    return new MockResponse().setBody(LIST);
                }
                return new MockResponse().setBody("{\"code\":0,\"status\":\"success\"}");
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        // The Application started as the Global build, whose storage paths ("aws") initNetwork keeps.
        NetConfig.storageType = "oss";
        ServiceFactory.clearCache();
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

    @Test
    public void listsTrashedFilesAndRestoresOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecycleBinFragment fragment = new RecycleBinFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(20);
        RecyclerView list = fragment.getView().findViewById(com.melnoro.mindmasterg.R.id.recycleview_recycle_bin_list);
        assertTrue(paths.toString(), paths.toString().contains("GET /api/oss/42/recycled"));
        assertEquals(1, ((CloudFileAdapter) list.getAdapter()).getContentCount());

        // Long-press selects the file; the sheet's "restore" posts code 8.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Trip", ((android.widget.TextView) list.getChildAt(0).findViewById(com.melnoro.mindmasterg.R.id.tv_cloud_file_name)).getText().toString().replace(".emmx", ""));
        list.getChildAt(0).performLongClick();
        new ViewModelProvider(activity).get(ActivityViewModel.class).cardState.getPositionEvent().setValue(8);
        idle(20);
        assertTrue(paths.toString(), paths.contains("PUT /api/oss/42/recycled/7"));
    }

    void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
