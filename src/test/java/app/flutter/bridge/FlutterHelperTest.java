/*
 * Builds the home activity for a user signed in on the local server, taps the AI tab, and checks
 * that the pager lands on the stage-two page, whose view shows a route beginning
 * "/edrawAi/aiHome". The server must be started in setUp before the activity is built, and
 * tearDown clears the static login state.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.home.tabs.MainLaunchConfig;
import app.home.tabs.MainTabController;
import app.net.LocalServer;
import app.util.DeviceState;

/** The AI tab of the home is a Flutter page; the stand-in page names its route. */
@RunWith(RobolectricTestRunner.class)
public class FlutterHelperTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("", null).start();
    }

    @After
    public void tearDown() {
        // loginState is static, so it would outlive this test unless it is reset here.
        UserSession.loginState = 0;
    }

    @Test
    public void aiTabShowsTheAiHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        server.signIn(1001, "token-1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Runs the work posted during setup, so presenter and its fragments exist before they are
        // read.
        ShadowLooper.idleMainLooper();
        MainTabController page = (MainTabController) activity.presenter;

        page.binding.mainNavigation.tabAi.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(MainLaunchConfig.stageTwo, page.binding.viewPager.getCurrentItem());
        // The cast holds only if the AI page's root view is a TextView; its text doubles as the
        // failure message.
        TextView aiHome = (TextView) page.fragments.get(MainLaunchConfig.stageTwo).getView();
        assertTrue(aiHome.getText().toString(), aiHome.getText().toString().startsWith("/edrawAi/aiHome"));
    }
}
