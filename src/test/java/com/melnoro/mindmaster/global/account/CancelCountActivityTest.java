/*
 * Drives the Global account-closing flow against a local HTTP server rule. A user is stored and
 * marked signed in; the profile's delete button starts CancelCountActivity, which loads the URL
 * the server returns for the close request. A call on the page's JavaScript bridge then makes the
 * app send the closing request and finish. Replies for the specific requests are added just before
 * the step that triggers them.
 */
package com.melnoro.mindmaster.global.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;

/** Job 71 (Global): my profile → "Delete account" opens the server's account-closing page, which closes the account. */
@RunWith(RobolectricTestRunner.class)
public class CancelCountActivityTest {
    /**
     * The user id 42 in this JSON is the id in every request path the test expects.
     */
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"email\":\"ann@example.com\",\"nick_name\":\"Ann\"}";
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":" + USER + "}");

    @Before
    public void setUp() throws Exception {
        // Selects the Global flavour, whose profile screen holds the delete-account button.
        DeviceState.getInstance().isMindMasterG = true;
        server.start();
        // The test joins the thread, so the user is stored before the login state is updated
        // below.
        Thread store = new Thread(() -> UserInfoStore.applyUserInfo(new Gson().fromJson(USER, UserInfoData.class), true));
        store.start();
        store.join();
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
        // What the sign-in stored from the account service.
        PrefsUtils.putDefaultValue(AppController.getApplication(), "refresh_token", "rt-1");
    }

    @Test
    public void deleteAccountShowsTheServersClosingPageWhichClosesTheAccount() throws Exception {
        // The closing page's URL points at the same mock server, so the web view's load can be
        // checked by plain string equality.
        String page = server.mock.url("/account/close?lang=en").toString();
        server.reply("POST /api/user/42/reToken", "{\"status\":\"success\",\"data\":{\"access_token\":\"at-2\",\"refresh_token\":\"rt-2\"}}")
                .reply("POST /api/user/42/eclose", "{\"status\":\"success\",\"data\":{\"url\":\"" + page + "\"}}");
        GlobalUserInfoActivity profile = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        profile.cancelAccountButton.performClick();
        // The intent the button started is reused to build the closing activity, so whatever it
        // carries reaches that activity.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(CancelCountActivity.class.getName(), next.getComponent().getClassName());

        CancelCountActivity closing = Robolectric.buildActivity(CancelCountActivity.class, next).setup().get();
        // The URL arrives from a server request, so the test polls until the web view has loaded
        // it.
        LocalServer.waitUntil(() -> page.equals(shadowOf(closing.binding.webCancelCount).getLastLoadedUrl()));
        assertEquals(page, shadowOf(closing.binding.webCancelCount).getLastLoadedUrl());

        // The user confirms on the page: its script calls the app's bridge, and the app asks the server to close the account.
        server.reply("PUT /api/user/42/wsEclose", "{\"status\":\"success\"}");
        ((CancelCountActivity.CancelCountJsBridge) shadowOf(closing.binding.webCancelCount).getJavascriptInterface("external"))
                .WSClientFunction("{\"action\":\"WS_APP_DELETE_ACCOUNT\",\"mode\":\"1\",\"params\":{\"deleteAccount\":\"ok\"}}");
        LocalServer.waitUntil(closing::isFinishing);
        // On failure, the message lists every path the server recorded.
        assertTrue(server.paths.toString(), server.got("PUT /api/user/42/wsEclose"));
        assertTrue(closing.isFinishing());
    }
}
