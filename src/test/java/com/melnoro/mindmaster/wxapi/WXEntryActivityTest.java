/*
 * Drives a WeChat sign-in end to end under Robolectric. The test opens the login screen, ticks the
 * consent box and taps the WeChat button. It then starts WXEntryActivity with an intent shaped
 * like WeChat's auth response. It checks that the auth code reaches the local server and that the
 * canned reply becomes the logged-in session. setUp has to run first: it resets the shared device
 * flag, starts the server and logs any previous user out.
 */
package com.melnoro.mindmaster.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

/** WeChat login (CN phone): WeChat hands the auth code back to WXEntryActivity, the server logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The server's only canned reply carries user 42 and token "tok42"; the session assertions at
     * the end of the test check for these values.
     */
    @Rule
    public final LocalServer server = new LocalServer()
            .reply("", "{\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}}");

    @Before
    public void setUp() throws Exception {
        // DeviceState is a process-wide singleton, so the flag is set on every run rather than
        // left as an earlier test set it.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // Starts each run logged out; otherwise the isLoggedIn assertion could pass on a session
        // left over from another test.
        UserDataManager.logout(true);
    }

    /** What WeChat sends back after the user grants the sign-in: a SendAuth.Resp with its checksum. */
    private static Intent fromWeChat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        // Writes the response's errCode, code and state into the extras; the fields added after it
        // sit beside these in the same bundle.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx";
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 0x28000000);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        // The byte array is computed from the same content string, SDK number and package name put
        // at the lines above, so changing one of them means changing this call too.
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putInt("_wxapi_command_type", 1);
        return new Intent(AppController.getApplication(), WXEntryActivity.class).putExtras(extras);
    }

    @Test
    public void weChatAuthCodeLogsIn() throws Exception {
        AppController.getApplication().getAppViewModel().postIntValue(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work queued on the main looper during setup, so the fragment's view exists
        // before its checkbox is looked up.
        ShadowLooper.idleMainLooper();
        ((CustomCheckBox) login.fragments.get(1).requireView().findViewById(R.id.checkbox_auth)).setChecked(true);
        login.binding.loginThirdPartyBinding.ivWechat.performClick();
        ShadowLooper.idleMainLooper();

        // The intent carries code "wxcode1", which the server path check below expects to see in
        // the query.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wxcode1", "edrawsoftmindmaster_wx_login")).setup().get();
        assertTrue(entry.isFinishing());
        // Waits for the login screen to finish, so the request and session checks below run after
        // the server has been called.
        LocalServer.waitUntil(login::isFinishing);
        // The failure message prints every recorded path; the first one must be a POST that
        // carries the code from the intent.
        assertTrue(server.paths.toString(), server.paths.get(0).startsWith("POST /") && server.paths.get(0).contains("/api/weixin/android?code=wxcode1&"));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(login.isFinishing());
    }
}
