/*
 * Runs the password flows of the login screen against a LocalServer whose catch-all reply is a
 * success envelope carrying USER, so every request gets that user back unless a test registers a
 * narrower reply. Each test starts signed out on the CN build, drives the fragments by clicking
 * their bound views, and then checks the requests in server.paths in the order sent, plus toasts,
 * visibility and finishing. askCodeFor is the shared step from the reset account page (fragment 4)
 * to the code page (fragment 5); it returns once the code request has arrived.
 */
package account.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.login.LoginActivityTest;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.account.UserDataManager;
import app.net.LocalServer;
import app.util.DeviceState;

/** Passwords (CN): a forgotten one is reset by a phone code; a signed-in user changes theirs from Settings; the reset page opened from outside returns there. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {
    /**
     * Serves two roles: it is the data of every default reply, and it is the signed-in user in the
     * Settings test.
     */
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\",\"hasPwd\":1}";
    /**
     * The empty-prefix reply is registered on the rule itself, so it holds for every test;
     * refusedPhoneCodeLetsTheUserSubmitAgain layers a validate-specific reply over it.
     */
    @Rule
    public final LocalServer server = new LocalServer().reply("", "{\"status\":\"success\",\"msg\":\"ok\",\"data\":" + USER + "}");

    @Before
    public void setUp() throws Exception {
        // The CN build is selected so the phone-code paths these tests expect are the ones taken.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // Clears any session a previous test left, so only the Settings test, which signs in
        // itself, runs signed in.
        UserDataManager.logout(true);
    }

    @Test
    public void signedInUserChangesPasswordFromSettings() throws Exception {
        // Signs in as USER with login type 2 before Settings is built.
        server.signIn(USER, 2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.binding.changePasswordText.performClick();
        // Settings only records the intent; LoginActivity is built from that intent so it gets the
        // extras that put the change page (fragment 13) on screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ChangePasswordFragment change = (ChangePasswordFragment) activity.fragments.get(13);
        assertTrue(change.isVisible());

        change.binding.etOldPassword.setText("oldpass1");
        change.binding.etPassword.setText("newpass1");
        change.binding.etPasswordAgain.setText("newpass1");
        // Submits old and new password; the new one is typed twice, matching.
        change.binding.constraintToNext.performClick();
        server.waitFor("PUT /");
        // The screen finishes only after the update reply is handled, so this wait orders the
        // toast and finish checks after it.
        LocalServer.waitUntil(activity::isFinishing);
        // The update goes to the signed-in user's id, 42 from USER.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("PUT /") && p.contains("/api/user/update/42?")));
        assertEquals(activity.getString(R.string.update_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Changing the password keeps the session.
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() throws Exception {
        // Opens the login screen on step 2, the login page that holds the forgot-password link.
        LoginActivity activity = LoginActivityTest.open(2);
        activity.fragments.get(2).requireView().findViewById(R.id.tv_forget_pw).performClick();
        ShadowLooper.idleMainLooper();
        ResetPasswordFragment reset = askCodeFor("13800138000", activity);
        // Index 0 is the send-code request, since the path list starts empty for each test.
        assertTrue(server.paths.toString(), server.paths.get(0).contains("/ws/mobile-captcha/send?mobile=13800138000"));

        reset.binding.etCode.setText("123456");
        reset.binding.etPassword.setText("newpass1");
        reset.binding.etPasswordAgain.setText("newpass1");
        reset.binding.constraintToNext.performClick();
        // Three requests are expected: send code, validate code, reset password.
        LoginActivityTest.waitFor(server, 3);
        // A successful reset returns to the login page (fragment 2).
        LocalServer.waitUntil(() -> activity.fragments.get(2).isVisible());
        assertTrue(server.paths.toString(), server.paths.get(1).contains("/ws/mobile-captcha/validate?mobile=13800138000&code=123456"));
        assertTrue(server.paths.toString(), server.paths.get(2).startsWith("POST") && server.paths.get(2).contains("/ws/mobile-reset-pwd?mobile=13800138000&code=123456"));
        // The latest toast text is the assertion message, so a failure shows what the screen
        // reported.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.fragments.get(2).isVisible());
    }

    @Test
    public void refusedPhoneCodeLetsTheUserSubmitAgain() throws Exception {
        // The validate endpoint now answers with an error status, which the page must treat as a
        // refused code.
        server.reply("GET /api/user/ws/mobile-captcha/validate", "{\"code\":1,\"status\":\"error\",\"msg\":\"Invalid code.\"}");
        LoginActivity activity = LoginActivityTest.open(2);
        activity.fragments.get(2).requireView().findViewById(R.id.tv_forget_pw).performClick();
        ShadowLooper.idleMainLooper();
        ResetPasswordFragment reset = askCodeFor("13800138000", activity);

        reset.binding.etCode.setText("654321");
        reset.binding.etPassword.setText("newpass1");
        reset.binding.etPasswordAgain.setText("newpass1");
        reset.binding.constraintToNext.performClick();
        // Only two requests are expected: send and validate; the refusal stops before any reset
        // request.
        LoginActivityTest.waitFor(server, 2);
        // The refused code hands the submit button back, so a corrected code can be sent.
        LocalServer.waitUntil(() -> reset.binding.constraintToNext.isEnabled());
        assertTrue(server.paths.toString(), server.paths.get(1).contains("/ws/mobile-captcha/validate?mobile=13800138000&code=654321"));
        assertTrue(reset.binding.constraintToNext.isEnabled());
        assertTrue(reset.isVisible());
    }

    @Test
    public void resetPageOpenedFromOutsideLeavesOnBack() throws Exception {
        // LoginHelper.startLoginPage opens the login screen on the account step of the reset.
        LoginActivity activity = LoginActivityTest.open(4);
        // Opening directly on step 4 skips the login page, so there is no login fragment for Back
        // to return to.
        askCodeFor("13800138000", activity);

        // Back goes to the screen that opened the login screen, not to the login pages.
        activity.onBackPressed();
        // Lets the back handling posted to the main looper run before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** On the reset's account step the user enters the phone number: the code page shows and the code is sent. */
    private ResetPasswordFragment askCodeFor(String phone, LoginActivity activity) throws Exception {
        // Fragment 4 is the reset's account step, where the phone number is typed.
        LoginInputFragment input = (LoginInputFragment) activity.fragments.get(4);
        assertTrue(input.isVisible());
        input.binding.etResetAccount.setText(phone);
        input.binding.tvNext.performClick();
        ShadowLooper.idleMainLooper();
        ResetPasswordFragment reset = (ResetPasswordFragment) activity.fragments.get(5);
        assertTrue(reset.isVisible());
        // One request, the send-code call, must arrive before the code page is returned.
        LoginActivityTest.waitFor(server, 1);
        return reset;
    }
}
