package com.melnoro.mindmaster.view.app_view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.editdialog.EditInfoDialog;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** My profile (CN): from Settings the user renames themselves; the server stores it and the page shows it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoBasicActivityTest {
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\",\"nick_name\":\"Ann\"}";
    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                bodies.add(request.getBody().readUtf8());
                String user = request.getMethod().equals("PUT") ? USER.replace("Ann", "Bea") : USER;
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"success\",\"data\":" + user + "}");
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        Thread store = new Thread(() -> UserInfoStore.applyUserInfo(new Gson().fromJson(USER, UserInfoData.class), true));
        store.start();
        store.join();
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        settings.binding.setAccountMessageText.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        UserInfoBasicActivity activity = Robolectric.buildActivity(UserInfoBasicActivity.class, next).setup().get();
        idle();
        assertEquals("Ann", activity.binding.baseNicknameText.getText().toString());

        activity.binding.baseNicknameLayout.performClick();
        ShadowLooper.idleMainLooper();
        EditInfoDialog dialog = (EditInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("updateUserInfoDialog");
        assertNotNull(dialog);
        dialog.inputField.setText("Bea");
        dialog.confirmButton.performClick();
        idle();

        int put = paths.indexOf(paths.stream().filter(p -> p.startsWith("PUT")).findFirst().orElse(null));
        assertTrue(paths.toString(), put >= 0 && paths.get(put).endsWith("/api/user/42"));
        assertTrue(bodies.get(put), bodies.get(put).contains("\"name\":\"Bea\""));
        assertEquals("Bea", activity.binding.baseNicknameText.getText().toString());
    }
}
