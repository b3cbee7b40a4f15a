/*
 * Drives LoginActivity's pages against LocalServer and provides public static helpers, taking the
 * server and activity as arguments, so other tests can reuse them. A test opens a page by index
 * through the app view model, fills its fields, ticks the checkbox_auth box and taps the page's
 * action. It then waits for a total count of recorded requests before checking a request path,
 * confirms the remember-password dialog where one appears, and waits for the activity to finish
 * with token tok42 stored in UserSession.
 */
package com.melnoro.mindmaster.view.app_view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.account.UserDataManager;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;

/** Sign-in pages of LoginActivity against a local server: each login ends with the session stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * User id 42 and token tok42 are the values assertLoggedIn and the device paths expect.
     */
    private static final String USER = "{\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"mobile\":\"13800138000\"}}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // Runs before every test, so each begins with the server started and no session.
        startSignedOut(server, USER);
    }

    /**
     * Starts the server, which answers every login with the user (42, token tok42) and lists this
     * device as the user's; the user starts signed out.
     */
    public static void startSignedOut(LocalServer server, String user) throws Exception {
        // The device entry uses Build.MODEL and the id dev1, matching the ANDROID_ID set below, so
        // this device shows as the user's.
        String devices = "{\"status\":\"success\",\"data\":[{\"device_id\":\"dev1\",\"device_name\":\"" + Build.MODEL + "\",\"device_type\":\"android\"}]}";
        // reply returns the server, so the calls chain; the empty key carries the user body, and
        // both reading and registering devices get the same list.
        server.reply("", user).reply("GET /api/user/42/device", devices).reply("POST /api/user/42/device", devices);
        Settings.Secure.putString(AppController.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        server.start();
        // logout(true) clears any session an earlier test left behind.
        UserDataManager.logout(true);
    }

    /** Waits until the server got n requests; the steps after it wait for what the answers bring. */
    public static void waitFor(LocalServer server, int n) throws Exception {
        // The count covers every request since the server started, so n is cumulative: the
        // password test waits for 1 after the tap, then 3 after confirming.
        LocalServer.waitUntil(() -> server.paths.size() >= n);
    }

    /** Opens the login screen on the page the app's view model asks for, as LoginHelper does. */
    public static LoginActivity open(int page) {
        // The page index is posted before the activity is built, so the new activity reads it when
        // choosing which fragment to show.
        AppController.getApplication().getAppViewModel().postIntValue(page);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling commits the fragment transaction so the visibility check sees the requested page.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.fragments.get(page).isVisible());
        return activity;
    }

    private static View page(LoginActivity activity, int page) {
        // requireView throws if the fragment has no view yet.
        return activity.fragments.get(page).requireView();
    }

    public static void assertLoggedIn(LocalServer server, LoginActivity activity) throws Exception {
        // Waits for the activity to finish first; only then are the stored session and token
        // checked.
        LocalServer.waitUntil(activity::isFinishing);
        assertTrue(server.paths.toString(), UserSession.getInstance().isLoggedIn());
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountPasswordLoginStoresTheSession() throws Exception {
        LoginActivity activity = open(2);
        View root = page(activity, 2);
        ((EditText) root.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) root.findViewById(R.id.et_login_password)).setText("secret1");
        ((CustomCheckBox) root.findViewById(R.id.checkbox_auth)).setChecked(true);
        root.findViewById(R.id.constraint_to_login).performClick();
        waitFor(server, 1);
        // The first request is the email login, with the at sign percent-encoded.
        assertTrue(server.paths.get(0).contains("/api/user/login?email=ann%40example.com"));

        confirmRememberPassword(activity, 2);
        // By three requests the login and the device exchange that follows confirmation have been
        // sent.
        waitFor(server, 3);
        assertLoggedIn(server, activity);
    }

    /** The server refuses the password login with no message: the user is not told the account is bound to another mobile. */
    @Test
    public void aRefusalWithoutAMessageIsNotShownAsBoundToAnotherMobile() throws Exception {
        // A refusal with no message field at all.
        server.reply("POST /api/user/login", "{\"status\":\"error\"}");
        LoginActivity activity = open(2);
        View root = page(activity, 2);
        ((EditText) root.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) root.findViewById(R.id.et_login_password)).setText("secret1");
        ((CustomCheckBox) root.findViewById(R.id.checkbox_auth)).setChecked(true);
        View login = root.findViewById(R.id.constraint_to_login);
        login.performClick();
        waitFor(server, 1);
        // The refusal gives the button back.
        LocalServer.waitUntil(login::isEnabled);

        // Also passes when no toast was shown at all.
        assertNotEquals(activity.getString(R.string.tip_had_bind_other_mobile), ShadowToast.getTextOfLatestToast());
    }

    /** A password login page asks whether to remember the password; the user confirms. */
    public static void confirmRememberPassword(LoginActivity activity, int page) throws Exception {
        // The dialog is in the page fragment's child fragment manager, not the activity's, under
        // the tag tipDetermineFragment.
        FragmentManager fragments = activity.fragments.get(page).getChildFragmentManager();
        LocalServer.waitUntil(() -> fragments.findFragmentByTag("tipDetermineFragment") != null);
        PasswordDialog dialog = (PasswordDialog) fragments.findFragmentByTag("tipDetermineFragment");
        assertNotNull(dialog);
        dialog.confirmView.performClick();
    }

    @Test
    public void registerWithPhoneCodeAndPasswordThenLogsIn() throws Exception {
        LoginActivity activity = open(6);
        View root = page(activity, 6);
        ((EditText) root.findViewById(R.id.et_login_account)).setText("13800138000");
        ((EditText) root.findViewById(R.id.et_login_password)).setText("secret123");
        ((EditText) root.findViewById(R.id.et_code)).setText("123456");
        ((CustomCheckBox) root.findViewById(R.id.checkbox_auth)).setChecked(true);
        // Registering sends its own request first; the login with the mobile is the second
        // request.
        root.findViewById(R.id.constraint_to_regis).performClick();
        waitFor(server, 2);
        assertTrue(server.paths.toString(), server.paths.get(1).contains("/api/user/login?mobile=13800138000"));

        // After registering, the remember-password dialog comes up on page 2, the password page,
        // not on page 6.
        confirmRememberPassword(activity, 2);
        waitFor(server, 4);
        assertLoggedIn(server, activity);
    }

    @Test
    public void phoneCodeLoginStoresTheSession() throws Exception {
        LoginActivity activity = open(1);
        View phonePage = page(activity, 1);
        ((EditText) phonePage.findViewById(R.id.et_login_phone)).setText("13800138000");
        ((CustomCheckBox) phonePage.findViewById(R.id.checkbox_auth)).setChecked(true);
        // Asking for a code moves to page 3, and the first request carries the phone number.
        phonePage.findViewById(R.id.tv_get_code).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.fragments.get(3).isVisible());
        waitFor(server, 1);
        assertTrue(server.paths.get(0), server.paths.get(0).contains("13800138000"));

        ((EditText) page(activity, 3).findViewById(R.id.et_login_code)).setText("123456");
        waitFor(server, 4);
        assertLoggedIn(server, activity);
    }
}
