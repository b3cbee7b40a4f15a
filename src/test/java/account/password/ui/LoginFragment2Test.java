package account.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** One-tap login (CN): the carrier SDK is not available here, so the app falls back to the phone + SMS page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragment2Test {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"success\",\"data\":{}}"));
        }
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        // Last signed in with WeChat (4): a phone/password last login (1, 2) would skip the one-tap check.
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 4);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void switchAccountTriesOneTapThenOpensPhoneCodePage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.binding.changeAccountText.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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



