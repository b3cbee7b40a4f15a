package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.home.tabs.MainLaunchConfig;
import app.home.tabs.MainTabController;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The AI tab of the home is a Flutter page; the stand-in page names its route. */
@RunWith(RobolectricTestRunner.class)
public class FlutterHelperTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        UserSession.loginState = 0;
    }

    @Test
    public void aiTabShowsTheAiHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The session as LoginActivity.finishWithResult stores it after a successful login.
        UserSession.getInstance().getUserInfo().setType(1001);
        UserSession.getInstance().updateLoginState(app, 1, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        MainTabController page = (MainTabController) activity.presenter;

        page.binding.mainNavigation.tabAi.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(MainLaunchConfig.stageTwo, page.binding.viewPager.getCurrentItem());
        TextView aiHome = (TextView) page.fragments.get(MainLaunchConfig.stageTwo).getView();
        assertTrue(aiHome.getText().toString(), aiHome.getText().toString().startsWith("/edrawAi/aiHome"));
    }
}
