package account.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.LocalServer;
import app.util.DeviceState;

/** One-tap login (CN): the carrier SDK is not available here, so the app falls back to the phone + SMS page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragment2Test {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("", "{\"status\":\"success\",\"data\":{}}").start();
        // Last signed in with WeChat (4): a phone/password last login (1, 2) would skip the one-tap check.
        server.signIn(42, "tok42", 4);
    }

    @Test
    public void switchAccountTriesOneTapThenOpensPhoneCodePage() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.binding.changeAccountText.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LocalServer.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertFalse(UserSession.getInstance().isLoggedIn());

        // The one-tap check answers "not available": the login screen opens on the phone + SMS page.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(login.fragments.get(1).isVisible());

        // Reaching the one-tap page itself (step 0) hands over to the same page when the token request fails.
        login.loginViewModel.postUiState(new LoginViewModel.LoginViewState(-1, 0, true));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(login.fragments.get(1).isVisible());
        assertFalse(login.fragments.get(0).isVisible());
    }
}
