package app.share.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/** Job 43: the file operation "Share" makes a share link for a cloud map and "copy link" puts it on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    MockWebServer server;
    final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().startsWith("/api/user/42/share/check")) {
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":true}");
                }
                if (request.getPath().startsWith("/api/user/42/srcshare")) {
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"link\":\"https://share.test/s/abc\"}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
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
    public void copiesTheShareLinkOfACloudMap() throws Exception {
        MapFile file = new MapFile();
        file.setFileDisplayName("Trip");
        file.setFileType(1);
        file.setFileCloudPath("42/Personal/Trip.emmx");
        CloudMapFileVO vo = CloudMapFileVO.fromMapFile(file).build();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(1);
        dialog.setCloudFile(vo);
        dialog.show(activity.getSupportFragmentManager(), "ShareFileDialog");
        settle();

        // Taps within 500 ms of the clock's start count as repeats.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        dialog.viewBinding.llShareCopy.performClick();
        settle();

        assertTrue(String.valueOf(paths), paths.stream().anyMatch(p -> p.startsWith("/api/user/42/srcshare") && p.contains("title=Trip")));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("https://share.test/s/abc"));
    }
}
