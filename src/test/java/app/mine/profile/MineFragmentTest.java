package app.mine.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;

/** The Mine tab of a signed-out user: the profile card sends the user to sign in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        UserDataManager.logout(true);
    }

    @Test
    public void guestTappingProfileCardOpensLogin() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(mine.isVisible());
        assertTrue(!UserSession.getInstance().isLoggedIn());

        mine.binding.userInfoLayout.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(7), AppController.getApplication().getAppViewModel().pageEvent.getValue());
    }
}
