package com.melnoro.mindmaster.view.app_view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.other.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The settings screen of a signed-in user: its entries open their pages, and log out ends the session. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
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
        // The session as PasswordLoginViewModel's success path stores it.
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aboutEntryOpensAboutPage() {
        SettingActivity activity = open();
        activity.binding.aboutText.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionAndClosesSettings() {
        SettingActivity activity = open();
        activity.binding.exitLoginText.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
