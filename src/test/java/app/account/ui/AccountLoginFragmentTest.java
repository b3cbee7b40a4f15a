package app.account.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.login.LoginActivityTest;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.net.LocalServer;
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
        LoginActivityTest.startSignedOut(server, USER);
    }

    @Test
    public void emailPasswordLoginStoresTheSession() throws Exception {
        LoginActivity activity = LoginActivityTest.open(9);
        View root = ((AccountLoginFragment) activity.fragments.get(9)).requireView();
        ((EditText) root.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) root.findViewById(R.id.et_login_password)).setText("secret1");
        root.findViewById(R.id.constraint_to_login).performClick();
        LoginActivityTest.waitFor(server, 1);
        assertTrue(server.paths.toString(), server.paths.get(0).contains("/api/user/login?email=ann%40example.com&pw="));

        LoginActivityTest.confirmRememberPassword(activity, 9);
        LoginActivityTest.waitFor(server, 3);
        LoginActivityTest.assertLoggedIn(server, activity);
    }

    @Test
    public void googleSignInSendsTheIdTokenAndLogsIn() throws Exception {
        LoginActivity activity = LoginActivityTest.open(9);
        activity.binding.loginThirdPartyBinding.ivGoogle.performClick();
        // No Play services here: the silent sign-in fails and the app opens Google's account picker.
        LocalServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);

        // The picker hands back the chosen account as Google's sign-in activity does.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"gtoken\",\"email\":\"ann@example.com\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        LoginActivityTest.waitFor(server, 3);
        LoginActivityTest.assertLoggedIn(server, activity);
        assertTrue(server.paths.toString(), server.paths.get(0).startsWith("POST") && server.paths.get(0).contains("/api/google?id_token=gtoken&"));
    }

    /** The email page of the profile (page 11) for an account with no email sends the code to the address typed. */
    @Test
    public void bindingAnEmailSendsTheCodeToIt() throws Exception {
        // The session's user has no email (an earlier login of this JVM may have left one).
        UserSession.getInstance().getUserInfo().setPreviewUrl("");
        LoginActivity activity = LoginActivityTest.open(11);
        View page = activity.fragments.get(11).requireView();
        ((EditText) page.findViewById(R.id.et_login_account)).setText("ann@example.com");
        page.findViewById(R.id.tv_send_code).performClick();
        LocalServer.waitUntil(() -> server.got("GET /public/api/user/emailcode/ann@example.com"));
        assertTrue(server.paths.toString(), server.got("GET /public/api/user/emailcode/ann@example.com"));
    }
}
