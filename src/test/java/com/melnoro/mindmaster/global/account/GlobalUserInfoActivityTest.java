package com.melnoro.mindmaster.global.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.dialog.TipInputDialog;
import app.net.LocalServer;
import app.util.DeviceState;

/** My profile (Global): the user renames themselves; the server stores it and the page shows it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalUserInfoActivityTest {
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"email\":\"ann@example.com\",\"nick_name\":\"Ann\"}";
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"data\":" + USER + "}")
            .reply("PUT", "{\"status\":\"success\",\"data\":" + USER.replace("Ann", "Bea") + "}");

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.start();
        server.signIn(USER, 2);
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        GlobalUserInfoActivity activity = Robolectric.buildActivity(GlobalUserInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", activity.nicknameText.getText().toString());

        activity.nicknameRow.performClick();
        ShadowLooper.idleMainLooper();
        TipInputDialog dialog = (TipInputDialog) activity.getSupportFragmentManager().findFragmentByTag("ModifyNicknameDialog");
        assertNotNull(dialog);
        dialog.inputView.setText("Bea");
        dialog.confirmView.performClick();
        LocalServer.waitUntil(() -> "Bea".contentEquals(activity.nicknameText.getText()));
        assertTrue(server.paths.toString(), server.got("PUT /api/user/42?name=Bea&"));
        assertEquals("Bea", activity.nicknameText.getText().toString());
    }
}
