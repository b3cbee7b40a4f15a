package com.melnoro.mindmaster.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import app.account.UserDataManager;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** WeChat login (CN phone): WeChat hands the auth code back to WXEntryActivity, the server logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}}");
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserDataManager.logout(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** What WeChat sends back after the user grants the sign-in: a SendAuth.Resp with its checksum. */
    private static Intent fromWeChat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx";
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 0x28000000);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putInt("_wxapi_command_type", 1);
        return new Intent(AppController.getApplication(), WXEntryActivity.class).putExtras(extras);
    }

    @Test
    public void weChatAuthCodeLogsIn() throws Exception {
        AppController.getApplication().getAppViewModel().postIntValue(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CustomCheckBox) login.fragments.get(1).requireView().findViewById(R.id.checkbox_auth)).setChecked(true);
        login.binding.loginThirdPartyBinding.ivWechat.performClick();
        ShadowLooper.idleMainLooper();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wxcode1", "edrawsoftmindmaster_wx_login")).setup().get();
        assertTrue(entry.isFinishing());
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(paths.toString(), paths.get(0).startsWith("POST /") && paths.get(0).contains("/api/weixin/android?code=wxcode1&"));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(login.isFinishing());
    }
}
