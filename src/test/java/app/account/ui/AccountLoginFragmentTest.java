package app.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;

/** Global build: the email + password page and the Google icon of LoginActivity log in against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginFragmentTest {
    private static final String USER = "{\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"email\":\"ann@example.com\"}}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        String devices = "{\"status\":\"success\",\"data\":[{\"device_id\":\"dev1\",\"device_name\":\"" + Build.MODEL + "\",\"device_type\":\"android\"}]}";
        server.reply("", USER).reply("GET /api/user/42/device", devices).reply("POST /api/user/42/device", devices);
        Settings.Secure.putString(AppController.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        server.start();
        UserDataManager.logout(true);
    }

    private void waitFor(int n) throws Exception {
        LocalServer.waitUntil(() -> server.paths.size() >= n);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emailPasswordLoginStoresTheSession() throws Exception {
        AppController.getApplication().getAppViewModel().postIntValue(9);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AccountLoginFragment fragment = (AccountLoginFragment) activity.fragments.get(9);
        assertTrue(fragment.isVisible());
        View root = fragment.requireView();
        ((EditText) root.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) root.findViewById(R.id.et_login_password)).setText("secret1");
        root.findViewById(R.id.constraint_to_login).performClick();
        waitFor(1);
        assertTrue(server.paths.toString(), server.paths.get(0).contains("/api/user/login?email=ann%40example.com&pw="));

        // The page asks whether to remember the password; the user confirms.
        LocalServer.waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        PasswordDialog dialog = (PasswordDialog) fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertNotNull(dialog);
        dialog.confirmView.performClick();
        waitFor(3);
        LocalServer.waitUntil(activity::isFinishing);
        assertTrue(server.paths.toString(), UserSession.getInstance().isLoggedIn());
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInSendsTheIdTokenAndLogsIn() throws Exception {
        AppController.getApplication().getAppViewModel().postIntValue(9);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.binding.loginThirdPartyBinding.ivGoogle.performClick();
        // No Play services here: the silent sign-in fails and the app opens Google's account picker.
        ShadowActivity.IntentForResult picker = null;
        for (int i = 0; i < 100 && picker == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            picker = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(picker);

        // The picker hands back the chosen account as Google's sign-in activity does.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"gtoken\",\"email\":\"ann@example.com\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitFor(3);
        LocalServer.waitUntil(activity::isFinishing);
        assertTrue(server.paths.toString(), server.paths.get(0).startsWith("POST") && server.paths.get(0).contains("/api/google?id_token=gtoken&"));
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(activity.isFinishing());
    }
}
