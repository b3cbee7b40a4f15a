/*
 * Exercises linking phone and WeChat to an account in the CN build against a local server whose
 * answer method builds every reply. Device requests get a one-device list; all other requests get
 * a user whose fields depend on the noPhone switch and on whether a DELETE has been received.
 * setUp gives the device the id dev1, starts the server and signs in with the full user, so each
 * test begins logged in with a phone and a WeChat link.
 */
package app.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.BindPhoneFragment;
import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;
import app.ui.dialog.PasswordDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Account links (CN): an email account without a phone binds one; a user with a phone unbinds WeChat in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindViewModelTest {
    /**
     * The full user has both a mobile number and a WeChat id, so it needs no phone binding and
     * shows WeChat as bound.
     */
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\",\"weixin\":\"wxopen1\"}";
    /**
     * Volatile because the test thread writes it while the server's thread reads it in answer.
     */
    private volatile boolean noPhone;
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // The server forgets the WeChat link once it was asked to drop it.
            String user = noPhone ? "{\"user_id\":42,\"token\":\"tok42\",\"email\":\"ann@example.com\"}" : got("DELETE") ? USER.replace("wxopen1", "") : USER;
            // The device list names dev1 with this device's model, matching the ANDROID_ID set in
            // setUp.
            return new MockResponse().setBody(line.contains("/device")
                    ? "{\"status\":\"success\",\"data\":[{\"device_id\":\"dev1\",\"device_name\":\"" + Build.MODEL + "\",\"device_type\":\"android\"}]}"
                    : "{\"status\":\"success\",\"msg\":\"ok\",\"data\":" + user + "}");
        }
    };

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // dev1 is written as the device's id before the server starts, so it matches the device
        // the server lists.
        Settings.Secure.putString(AppController.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        server.start();
        server.signIn(USER, 4);
    }

    /** An email account without a phone is asked to bind one before the login ends (CN). */
    @Test
    public void emailLoginWithoutPhoneBindsOne() throws Exception {
        // The test needs a fresh login, so the session set up in setUp is dropped first.
        UserDataManager.logout(true);
        // With the switch on, the login reply has an email but no mobile, which is what sends the
        // app to phone binding.
        noPhone = true;
        // The value posted here selects page 2 of LoginActivity, the one whose fields are filled
        // below.
        AppController.getApplication().getAppViewModel().postIntValue(2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = login.fragments.get(2).requireView();
        ((EditText) page.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) page.findViewById(R.id.et_login_password)).setText("secret1");
        ((CustomCheckBox) page.findViewById(R.id.checkbox_auth)).setChecked(true);
        page.findViewById(R.id.constraint_to_login).performClick();
        LocalServer.waitUntil(() -> login.fragments.get(2).getChildFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        ((PasswordDialog) login.fragments.get(2).getChildFragmentManager().findFragmentByTag("tipDetermineFragment")).confirmView.performClick();
        LocalServer.waitUntil(() -> login.fragments.get(7).isVisible());
        BindPhoneFragment bind = (BindPhoneFragment) login.fragments.get(7);
        assertTrue(server.paths.toString(), bind.isVisible());

        page = bind.requireView();
        ((EditText) page.findViewById(R.id.et_login_account)).setText("13800138000");
        page.findViewById(R.id.tv_send_code).performClick();
        LocalServer.waitUntil(() -> server.paths.toString().contains("/ws/mobile-captcha/send?mobile=13800138000"));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains("/ws/mobile-captcha/send?mobile=13800138000")));
        ((EditText) page.findViewById(R.id.et_code)).setText("123456");
        // The switch is turned off before binding, so the user fetched after the bind carries the
        // mobile number.
        noPhone = false;
        page.findViewById(R.id.constraint_bind_mobile).performClick();
        LocalServer.waitUntil(login::isFinishing);
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("POST /") && p.contains("/ws/bind-mobile?mobile=13800138000&code=123456")));
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The session's getShareLink returns the bound number, showing the user was reloaded after
        // binding.
        assertEquals("13800138000", UserSession.getInstance().getUserInfo().getShareLink());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unbindWeChatInSettings() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String bound = activity.getString(R.string.has_binding);
        // The state text reads has_binding only after the user with the WeChat id has loaded.
        LocalServer.waitUntil(() -> bound.equals(activity.binding.bindWechatStateText.getText().toString()));
        assertEquals(bound, activity.binding.bindWechatStateText.getText().toString());

        activity.binding.bindWechatLayout.performClick();
        // Both the changed label and the recorded DELETE are awaited, as the label is read from
        // the reloaded user.
        LocalServer.waitUntil(() -> activity.getString(R.string.un_binding).equals(activity.binding.bindWechatStateText.getText().toString())
                && server.paths.stream().anyMatch(p -> p.startsWith("DELETE /") && p.contains("/api/weixin/user/42?token=tok42")));
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("DELETE /") && p.contains("/api/weixin/user/42?token=tok42")));
        assertEquals(activity.getString(R.string.un_binding), activity.binding.bindWechatStateText.getText().toString());
        // Dropping WeChat keeps the user logged in, as the phone still identifies the account.
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
