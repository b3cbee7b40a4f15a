package app.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmasterg.R;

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
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Global build: the email + password page of LoginActivity logs in against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginFragmentTest {
    private static final String USER = "{\"status\":\"success\",\"data\":{\"user_id\":42,\"token\":\"tok42\",\"nick_name\":\"Ann\",\"email\":\"ann@example.com\"}}";
    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                if (request.getPath().contains("/device")) {
                    return json("{\"status\":\"success\",\"data\":[{\"device_id\":\"dev1\",\"device_name\":\"" + Build.MODEL + "\",\"device_type\":\"android\"}]}");
                }
                return json(USER);
            }
        });
        server.start();
        Settings.Secure.putString(AppController.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserDataManager.logout(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private void waitFor(int n) throws Exception {
        for (int i = 0; i < 100 && paths.size() < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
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
        assertTrue(paths.toString(), paths.get(0).contains("/api/user/login?email=ann%40example.com&pw="));

        // The page asks whether to remember the password; the user confirms.
        PasswordDialog dialog = (PasswordDialog) fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertNotNull(dialog);
        dialog.confirmView.performClick();
        waitFor(3);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(paths.toString(), UserSession.getInstance().isLoggedIn());
        assertEquals("tok42", UserSession.getInstance().getToken());
        assertTrue(activity.isFinishing());
    }
}
