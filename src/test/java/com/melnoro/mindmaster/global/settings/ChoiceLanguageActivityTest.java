package com.melnoro.mindmaster.global.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.PrefsUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Picking another language sends it to the server and closes the page for the relaunch. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceLanguageActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"success\",\"data\":{}}"));
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void choosingAnotherLanguageSavesItAndCloses() throws Exception {
        ChoiceLanguageActivity activity = Robolectric.buildActivity(ChoiceLanguageActivity.class).setup().get();
        RecyclerView list = activity.languageRecycler;
        String current = AppController.getApplication().getLanguageCode();
        int row = 0;
        while (activity.adapter.languages[row].equals(current)) {
            row++;
        }
        ((ChoiceLanguageActivity.LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(row)).languageText.performClick();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().contains(activity.adapter.languages[row]));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "should_update_lang", 0));
        assertTrue(activity.isFinishing());
    }
}
