/*
 * Opens the settings screen for a user signed in as id 42 on a local mock server. The test clicks
 * the screen's bound text entries with performClick. It checks the results through the Robolectric
 * activity shadow and the UserSession singleton. setUp resets isMindMasterG, starts the server and
 * signs in before each test, so every activity is built already signed in.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnoro.mindmaster.view.app_view.other.AboutActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.net.LocalServer;
import app.util.DeviceState;

/** The settings screen of a signed-in user: its entries open their pages, and log out ends the session. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        server.signIn(42, "tok42");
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
        // getNextStartedActivity returns the Intent recorded by startActivity without launching
        // it, so only the target class name is compared.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionAndClosesSettings() {
        SettingActivity activity = open();
        activity.binding.exitLoginText.performClick();
        // The looper is drained so any work posted by the log-out click has run before the session
        // and finishing are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
